/*
 * Shows a toast through AdUtils.activity, translating small integer codes into Android gravity and
 * duration values. Callers post it with runOnUiThread, because toasts are created on the UI
 * thread.
 */
package com.evvivan.u3d.plugins.google.admob;

import android.view.Gravity;
import android.widget.Toast;

//========================================================================================
class ToastShower implements Runnable {
//========================================================================================
	private final int gravityCode;
	private final int durationCode;
	private final String message;
	private final int xOffset;
	private final int yOffset;

	ToastShower(final int gravity, final int duration, final String msg,
			final int xOffset, final int yOffset) {
		this.gravityCode = gravity;
		this.durationCode = duration;
		this.message = msg;
		this.xOffset = xOffset;
		this.yOffset = yOffset;
	}

	@Override
	//----
	public void run() {
	//----
		int gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		// Codes 0..8 walk a 3x3 grid row by row from the top left; for example, 5 is right and
		// vertically centred. Any other code keeps bottom centre, the same as 7.
		switch (gravityCode) {
		case 0:
			gravity = Gravity.LEFT | Gravity.TOP;
			break;
		case 1:
			gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
			break;
		case 2:
			gravity = Gravity.RIGHT | Gravity.TOP;
			break;
		case 3:
			gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			break;
		case 4:
			gravity = Gravity.CENTER;
			break;
		case 5:
			gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			break;
		case 6:
			gravity = Gravity.LEFT | Gravity.BOTTOM;
			break;
		case 7:
			gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			break;
		case 8:
			gravity = Gravity.RIGHT | Gravity.BOTTOM;
			break;
		}
		// Only code 1 selects LENGTH_LONG. Every other value leaves Toast.LENGTH_SHORT.
		int duration = Toast.LENGTH_SHORT;
		if (durationCode != 0) {
			if (durationCode == 1) {
				duration = Toast.LENGTH_LONG;
			}
		}
		// This uses AdUtils.activity, which is captured when AdUtils is initialised, not the
		// current activity. The offsets shift the toast away from the chosen gravity position.
		Toast toast = Toast.makeText(AdUtils.activity, message, duration);
		toast.setGravity(gravity, xOffset, yOffset);
		toast.show();
	}
}
