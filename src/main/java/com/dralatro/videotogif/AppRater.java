/*
 * Counts launches in the private "apprater" preferences and, once the count passes
 * LAUNCHES_UNTIL_PROMPT, shows a three-button dialog on every launch. The count is reset or a stop
 * flag is set only when the user presses one of those buttons.
 */
package com.dralatro.videotogif;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts launches and, past LAUNCHES_UNTIL_PROMPT, asks to rate the app in the store. "Later"
 * starts the count again; rating or "never" ends the asking.
 */
public class AppRater {

	static final int LAUNCHES_UNTIL_PROMPT = 5;

	public static void appLaunched(final Activity activity) {
		final SharedPreferences prefs = activity.getSharedPreferences("apprater", Activity.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}

		// The count is saved before the check. With 5, launches one to five only count, and the
		// sixth is the first to ask. If the dialog is closed without a button, every later launch
		// asks again.
		long launchCount = prefs.getLong("launch_count", 0) + 1;
		prefs.edit().putLong("launch_count", launchCount).apply();

		if (launchCount > LAUNCHES_UNTIL_PROMPT) {
			new AlertDialog.Builder(activity)
					.setTitle(R.string.rate_title)
					.setMessage(R.string.rate_message)
					.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Once this flag is set, every later call returns at the top check.
							prefs.edit().putBoolean("dontshowagain", true).apply();
							activity.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + activity.getPackageName())));
						}
					})
					.setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Resetting to 0 instead of setting the flag restarts the wait, so the
							// next five launches pass silently.
							prefs.edit().putLong("launch_count", 0).apply();
						}
					})
					.setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							prefs.edit().putBoolean("dontshowagain", true).apply();
						}
					})
					.show();
		}
	}
}
