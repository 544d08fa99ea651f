package de.evdezo.boeffla_config_v2;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import java.util.Locale;

/**
 * Handles the boot broadcast. It clears the stored references and stops at once unless the kernel
 * version output contains VERSION_STRING_CHECK. Otherwise it waits in a background thread for the
 * kernel's done file.
 */
public class BootUpReceiver extends BroadcastReceiver
{
	// constants
	private static final String CONTR_BASE = "/res/bc/bccontroller.sh ";
	private static final String COMMAND_GET_KERNEL_VERSION = CONTR_BASE
			+ "get_kernel_version2";
	private static final String EXEC_COMMAND_LINE_SEPARATOR_SPACE = " ";
	private static final String SYSFS_KERNEL_VERSION = "/proc/version";
	private static final String VERSION_STRING_CHECK = "Boeffla-Kernel-";

	// member variables
	private SharedPreferences mSharedPrefs;

	// constants
	private static final Integer BOOTUP_WAIT_TIME_SEC = 20;

	// --------------------------------------------------------------------------------------------
	// Implementations of BroadcastReceiver class methods
	// --------------------------------------------------------------------------------------------

	// receiver called due to the boot completed event
	@Override
	public void onReceive(final Context context, Intent intent)
	{
		String strVersion;
		String strKernelVersion;

		// Prepare log writing
		FS_Helper.prepareLog();

		// Write log when we achieved autostart
		FS_Helper.writeLog("Auto-Start:"
				+ context.getResources().getString(R.string.app_name) + " "
				+ context.getResources().getString(R.string.app_version));

		// obtain shared preference access
		mSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		// reset time in state and uptime reference for fresh start
		mSharedPrefs.edit()
				.putString(Const.PREFERENCE_TIME_IN_STATE_REFERENCE, "")
				.commit();
		mSharedPrefs
				.edit()
				.putString(Const.PREFERENCE_UPTIME_REFERENCE, "")
				.commit();

		// check if expired
		if (Expiration_Helper.checkExpired())
			FS_Helper.writeLog("Warning: App is expired.");

		// obtain kernel version via SysFS
		SysFS_Helper sysfs = new SysFS_Helper();
		strKernelVersion = sysfs.execCommandNoRoot("cat " + SYSFS_KERNEL_VERSION,
				EXEC_COMMAND_LINE_SEPARATOR_SPACE);
		FS_Helper.writeLog("Kernel version: " + strKernelVersion);

		// check if Boeffla Kernel is running. If not, ignore
		strVersion = sysfs.execCommandNoRoot(COMMAND_GET_KERNEL_VERSION,
				EXEC_COMMAND_LINE_SEPARATOR_SPACE);
		// The marker may appear anywhere in the output; without it the receiver returns before any
		// wait or notification.
		if (strVersion.indexOf(VERSION_STRING_CHECK) == -1) {
			FS_Helper.writeLog("No appropriate Boeffla-Kernel found, exiting.");
			return;
		}

		// get configured boot up delay
		int intDelay = 0; // standard

		// An empty value skips parsing, and a non-numeric one leaves the delay at 0.
		if (mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0").length() != 0) {
			try {
				intDelay = Integer.parseInt(mSharedPrefs.getString(
						Const.PREFERENCE_DELAY, "0"));
			} catch (NumberFormatException e) {
				// do nothing here
			}
		}

		// if delay is not between 1 and max, then set to zero
		if ((intDelay < 1) || (intDelay > Const.MAX_BOOTUP_DELAY))
			intDelay = 0;

		// wait till kernel has finished initializing, check every second, in a thread of its own
		// so that the receiver returns at once (the system stops a receiver that blocks)
		// waiting time is configured bootup delay plus 20 seconds
		final int intMaxWait = BOOTUP_WAIT_TIME_SEC + intDelay;
		// Example: a delay of 30 gives 50 seconds; a delay of 0, 75 or -5 gives 20.
		FS_Helper
				.writeLog(String
						.format(Locale.US,
								"Waiting %d seconds for kernel to finish applying settings...",
								intMaxWait));
		// showNotification reads mSharedPrefs from this thread, so the field has to be set before
		// start().
		new Thread(new Runnable() {
			public void run() {
				// Each failed check sleeps one second, so the wait lasts about intMaxWait seconds
				// in total.
				for (int i = 0; i < intMaxWait; i++) {
					if (FS_Helper.checkFileExists(Const.START_CONFIG_DONE_FILE)) {
						FS_Helper.writeLog("Found kernel to be ready, showing notification message and quit.");

						// get the name of the started profile
						String strProfile = FS_Helper
								.loadFileToString(Const.START_CONFIG_DONE_FILE);

						// show notification
						showNotification(strProfile, context);
						// Returning here shows at most one notification and skips the timeout log
						// below.
						return;
					} else
						waitmilliseconds(1000);
				}

				// if ready file is still not existing, do not show notification
				FS_Helper.writeLog("Could not find kernel to be ready in planned time, aborting.");
			}
		}).start();
	}

	// waiting delay
	private void waitmilliseconds(Integer intWaitTime)
	{
		try {
			// An interrupted sleep is only logged; the loop goes on with the next check.
			Thread.sleep(intWaitTime);
		} catch (Exception e) {
			FS_Helper.writeLogException(e);
		}
	}

	// show notification
	private void showNotification(String strProfile, Context context)
	{
		// check if notification is not wanted by configuration, then exit
		if (mSharedPrefs.getBoolean("preference_no_startup_notification",
				false))
			return;

		// create pending intent for opening the app
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				new Intent(context, MainActivity.class), 0);

		// set up notification
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context)
				.setSmallIcon(R.drawable.bk1_small_ok)
				.setContentTitle(
						context.getString(R.string.notification_boeffla_config_autostart))
				.setContentText(
						String.format(
								context.getString(R.string.notification_profile_applied),
								strProfile));
		// Tapping the notification opens MainActivity, and auto-cancel then removes it.
		mBuilder.setContentIntent(contentIntent);
		mBuilder.setAutoCancel(true);

		// display notification
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 1 makes a later notification replace this one instead of adding a second.
		mNotificationManager.notify(1, mBuilder.build());

		FS_Helper.writeLog("Startup notification displayed");
	}
}
