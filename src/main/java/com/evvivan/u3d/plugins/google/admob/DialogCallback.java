/*
 * Receives the dialog's callback data for whichever button group was pressed.
 */
package com.evvivan.u3d.plugins.google.admob;

interface DialogCallback {
		void onPositive(String data);
		void onNeutral(String data);
		void onNegative(String data);
	}
