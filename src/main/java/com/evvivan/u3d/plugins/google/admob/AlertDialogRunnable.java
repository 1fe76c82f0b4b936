/*
 * Builds and shows a system alert dialog from stored texts, an icon code and a callback, and is
 * run on the UI thread with the activity held by AdUtils. A null title or message falls back to
 * the system alert title or to an empty message. Null or empty button texts leave that button out.
 * Each button's listener passes callbackData to the callback: positive buttons call onPositive,
 * the neutral button calls onNeutral and negative buttons call onNegative.
 */
package com.evvivan.u3d.plugins.google.admob;

import android.app.AlertDialog;

class AlertDialogRunnable implements Runnable {
		
		private final String title;
		private final DialogCallback callback;
		private final String message;
		private final String positiveText;
		private final String neutralText;
		private final String negativeText;
		private final int iconType;
		private final String callbackData;
		
		AlertDialogRunnable(
				int iconType,
				String title,
				String message,
				String positive,
				String neutral,
				String negative,
				DialogCallback callback,
				String callbackData) {
			
			this.iconType = iconType;
			this.title = title;
			this.message = message;
			this.positiveText = positive;
			this.neutralText = neutral;
			this.negativeText = negative;
			this.callback = callback;			
			this.callbackData = callbackData;
		}
		
		@Override
		public void run() {
			AlertDialog.Builder builder = 
					new AlertDialog.Builder(AdUtils.activity);
			
			int iconResId = android.R.drawable.ic_dialog_alert;
			// Codes 0 to 5 pick a system icon; any other code keeps the alert icon set above.
			switch (iconType) {
			case 0:
				iconResId = android.R.drawable.ic_dialog_alert;
				break;
			case 1:
				iconResId = android.R.drawable.ic_dialog_info;
				break;
			case 2:
				iconResId = android.R.drawable.ic_dialog_email;
				break;
			case 3:
				iconResId = android.R.drawable.ic_dialog_dialer;
				break;
			case 4:
				iconResId = android.R.drawable.ic_dialog_map;
				break;
			case 5:
				iconResId = android.R.drawable.btn_star;
				break;
			}
			builder.setIcon(iconResId);
			
			if (title != null) {
				builder.setTitle(title);
			} else {
				builder.setTitle(android.R.string.dialog_alert_title);
			}
			
			if (message != null) {
				builder.setMessage(message);
			} else {
				builder.setMessage("");
			}
			
			if (positiveText != null && 
					!positiveText.equals("")) {
				// "SYS_OK" and "SYS_YES", matched case-insensitively, use the system's localized
				// labels; any other text becomes the label as written.
				if (positiveText.equalsIgnoreCase("SYS_OK")) {
					builder.setPositiveButton(
							android.R.string.ok, 
							new OkClickListener(callback, callbackData));
				} else if (positiveText.equalsIgnoreCase("SYS_YES")) {
					builder.setPositiveButton(
							android.R.string.yes, 
							new YesClickListener(callback, callbackData));
				} else {
					builder.setPositiveButton(
							positiveText, 
							new CustomPositiveClickListener(callback, callbackData));
				}
			}
			
			if (neutralText != null && 
					!neutralText.equals("")) {
				// Unlike the other two buttons, the neutral label is trimmed.
				builder.setNeutralButton(
						neutralText.trim(),
						new NeutralClickListener(callback, callbackData));
			}
			
			if (negativeText != null && 
					!negativeText.equals("")) {
				// "SYS_CANCEL" and "SYS_NO", matched case-insensitively, use system labels; other
				// text is used as given.
				if (negativeText.equalsIgnoreCase("SYS_CANCEL")) {
					builder.setNegativeButton(
							android.R.string.cancel, 
							new CancelClickListener(callback, callbackData));
				} else if (negativeText.equalsIgnoreCase("SYS_NO")) {
					builder.setNegativeButton(
							android.R.string.no, 
							new NoClickListener(callback, callbackData));
				} else {
					builder.setNegativeButton(
							negativeText, 
							new CustomNegativeClickListener(callback, callbackData));
				}
			}
			
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		
	}
