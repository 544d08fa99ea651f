/*
 * Each check builds a new AppConfig from the application context and a DB_Helper. The first test
 * checks what AppConfig takes from the kernel version file, and how a beta or an unrecognised
 * version string changes that. The second checks the device readings and the USB mass storage
 * setter. The third checks that BootUpReceiver returns quickly and later posts a notification
 * naming the applied profile once the start-up config file appears.
 */
package de.evdezo.boeffla_config_v2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

// AppConfig's kernel identity and readings, and the boot receiver, against the phone stand-in.
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest extends DeviceTest
{
	private AppConfig appConfig()
	{
		Application app = RuntimeEnvironment.getApplication();
		return new AppConfig(new DB_Helper(app), app, "", "");
	}

	@Test
	public void kernelIdentityAndFeatures() throws Exception
	{
		AppConfig appconfig = appConfig();

		assertEquals("Boeffla-Kernel-1.6-Samsung-i9300", appconfig.get_kernelversion_string());
		assertTrue(appconfig.get_isStable());
		assertEquals("i9300", appconfig.get_kernel_hardware());
		assertEquals("samsung", appconfig.get_kernel_type());
		assertEquals("jb43", appconfig.get_kernel_target());
		assertEquals("http://downloads.example/sgs3/kernel/", appconfig.get_kernel_url());
		assertTrue(appconfig.check_for_kernel_feature(Const.FEATURE_WIPE_CACHE));
		assertFalse(appconfig.check_for_kernel_feature(Const.FEATURE_NO_ZRAM_CONFIG));
		assertTrue(appconfig.get_HasExternalSD());
		assertFalse(appconfig.setting.pro_version);

		// The version file is rewritten, and a new AppConfig is built afterwards; a version
		// carrying "-beta2" reads as not stable.
		FS_Helper.createFile("/res/bc/stub/kernel_version", "Boeffla-Kernel-1.7-beta2-Samsung-i9300\n");
		assertFalse(appConfig().get_isStable());

		// a kernel without the version string is not one the app works with
		FS_Helper.createFile("/res/bc/stub/kernel_version", "Linux 3.0\n");
		// A new AppConfig again, built after the rewrite, so the plain Linux version string is the
		// one examined.
		appconfig = appConfig();
		assertEquals("", appconfig.get_kernelversion_string());
		assertFalse(appconfig.check_for_incompatible_boeffla_kernel());
	}

	@Test
	public void readingsOfTheDevice() throws Exception
	{
		AppConfig appconfig = appConfig();

		// The uptime has the form hours:mm:ss with the raw seconds in brackets; for example,
		// 3723.45 s reads "1:02:03 (3723.45 s)". With empty references, the time-in-state list
		// starts with the 1600 MHz line at 0 s.
		assertTrue(appconfig.get_uptime().matches("\\d+:\\d\\d:\\d\\d \\([0-9.]+ s\\)"));
		assertTrue(appconfig.get_time_in_state("", "").startsWith("1600 MHz: 0 s = 0.0% \n"));
		assertEquals("45", appconfig.get_cpu_temperature());
		assertEquals("3", appconfig.get_asv_level());
		assertEquals("1", appconfig.get_zram_status());
		assertEquals("25 / 25 / 25 / 25", appconfig.get_zram_disksize());
		assertEquals("0.3 / 0.3 / 0.3 / 0.3", appconfig.get_zram_comp_datasize());
		assertEquals("60", appconfig.get_swappiness());
		String[] memory = appconfig.get_memory_free();
		// Only values 3 to 5 are compared, the ones the overview shows in its swap row.
		assertArrayEquals(new String[] {"100", "0", "100"}, new String[] {memory[3], memory[4], memory[5]});

		appconfig.set_ums_mode("1");
		assertEquals("1", appconfig.get_ums_mode());
	}

	@Test
	public void bootReceiverNamesTheAppliedProfile() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The done file is removed first, so the receiver starts without it.
		FS_Helper.deleteFile(Const.START_CONFIG_DONE_FILE);

		// the receiver returns at once while the kernel is still applying its start-up config
		long start = System.currentTimeMillis();
		new BootUpReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The 5000 ms bound means the receiver must not block here until the config file appears.
		assertTrue(System.currentTimeMillis() - start < 5000);

		// the kernel has applied the profile (the file appears whole)
		FS_Helper.createFile("/data/.boeffla/done", "Night\n");
		FS_Helper.renameFile("/data/.boeffla/done", Const.START_CONFIG_DONE_FILE);
		// Notification id 1 is checked every 100 ms, up to 50 times, which gives the receiver
		// about 5 s to post it.
		for (int i = 0; i < 50 && shadowOf(manager).getNotification(1) == null; i++)
			Thread.sleep(100);
		Notification notification = shadowOf(manager).getNotification(1);
		assertEquals("Boeffla-Config: kernel settings applied", shadowOf(notification).getContentTitle().toString());
		// The text must contain the profile name written into the done file.
		assertTrue(shadowOf(notification).getContentText().toString().contains("Night"));
	}
}
