/*
 * Handles the system Yes button by dismissing the dialog and, when a callback was given, passing
 * the stored data to onPositive.
 */
package com.evvivan.u3d.plugins.google.admob;

import android.content.DialogInterface;

class YesClickListener implements DialogInterface.OnClickListener {
		
		private final DialogCallback callback;
		private final String message;
		
		YesClickListener(DialogCallback callback, String message) {
			this.callback = callback;
			this.message = message;
		}
		
		@Override
		public void onClick(DialogInterface d, int which) {
			d.dismiss();
			if (callback != null) {
				callback.onPositive(message);
			}
		}
	}
