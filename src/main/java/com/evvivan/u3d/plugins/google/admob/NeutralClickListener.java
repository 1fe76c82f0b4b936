/*
 * Handles the neutral button by dismissing the dialog and, when a callback was given, passing the
 * stored data to onNeutral.
 */
package com.evvivan.u3d.plugins.google.admob;

import android.content.DialogInterface;

class NeutralClickListener implements DialogInterface.OnClickListener {
		
		private final DialogCallback callback;
		private final String message;
		
		NeutralClickListener(DialogCallback callback, String message) {
			this.callback = callback;
			this.message = message;
		}
		
		@Override
		public void onClick(DialogInterface d, int which) {
			d.dismiss();
			if (callback != null) {
				callback.onNeutral(message);
			}
		}
	}
