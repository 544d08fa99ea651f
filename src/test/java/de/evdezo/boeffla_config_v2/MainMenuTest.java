/*
 * Drives the main menu of a started MainActivity. Each maintenance action is confirmed and then
 * looked for in the controller's action log or in the result dialog. Kernel flashing from storage
 * and from the web is followed to the boot partition, and the web menu items must open the
 * browser. Flash tests wait for a reboot entry in the log before reading the partition.
 */
package de.evdezo.boeffla_config_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The main menu: maintenance actions, flashing from storage and from the web, web pages, exit.
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest extends AppTest
{
	/**
	 * Flashing writes the kernel image here, and node reads it back for comparison.
	 */
	private static final String BOOT_PARTITION = "/dev/block/mmcblk0p5";

	/**
	 * Opens a menu item and accepts its confirmation dialog.
	 */
	private static void confirm(MainActivity activity, int menuId)
	{
		clickMenu(activity, menuId);
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Runs a host command with its output shown in the test log and returns the exit code.
	 */
	private static int run(String... command) throws Exception
	{
		return new ProcessBuilder(command).inheritIO().start().waitFor();
	}

	@Test
	public void maintenanceActionsReachTheController() throws Exception
	{
		MainActivity activity = startMain();

		confirm(activity, R.id.menu_action_wipe_cache_partition);
		confirm(activity, R.id.menu_action_wipe_clipboard);
		confirm(activity, R.id.menu_action_fix_permissions);
		confirm(activity, R.id.menu_action_reboot_cwm);
		confirm(activity, R.id.menu_action_reboot_download);
		confirm(activity, R.id.menu_action_wipe_caches_reboot);
		String log = waitFor("/res/bc/stub/actions.log", "wipe_caches_reboot");
		// wipe_cache is matched with a trailing space, because without it the wipe_caches_reboot
		// entry would also match.
		for (String action : new String[] {"wipe_cache ", "wipe_clipboard_cache", "fix_permissions", "reboot_cwm", "reboot_download", "wipe_caches_reboot"})
			assertTrue(action, log.contains(action));

		confirm(activity, R.id.menu_action_fstrim);
		assertTrue(dialogText().matches("(?s)fstrim result \\| Trimmed:\n/system: [0-9.]+ MB trimmed\n/data: [0-9.]+ MB trimmed"));

		confirm(activity, R.id.menu_action_clean_initd);
		// The dialog names the backup under /data/media/0; that prefix is swapped for the storage
		// path without its final slash, so /data/media/0/a.tar.gz becomes
		// /storage/emulated/0/a.tar.gz.
		String backup = dialogText().replaceFirst("(?s).*backup: ", "").replace("/data/media/0", STORAGE.substring(0, STORAGE.length() - 1));
		assertTrue(backup.matches(STORAGE + "boeffla-kernel-data/boeffla-initd-backup-.*\\.tar\\.gz") && new File(backup).exists());
		assertEquals(0, new File("/system/etc/init.d").list().length);

		confirm(activity, R.id.menu_action_debug_info_file);
		String debugFile = dialogText().replaceFirst("(?s).*File created: ", "");
		assertTrue(debugFile.startsWith(STORAGE + "boeffla-kernel-data/boeffla-debug-") && new File(debugFile).exists());
	}

	@Test
	public void newestKernelOnStorageIsExtractedAndFlashed() throws Exception
	{
		MainActivity activity = startMain();
		clickMenu(activity, R.id.menu_action_flash_kernel_sd);
		// With no kernel tar in the storage root, the action stops at an error dialog.
		assertEquals("Error | No kernel tar file was found in the storage root.", dialogText());

		FS_Helper.createFile("/tmp/boot.img", "kernel 1.8 from storage\n");
		// The archive holds only boot.img and has the .tar.md5 ending used by the archived
		// download below.
		assertEquals(0, run("tar", "-cf", STORAGE + "boeffla-kernel-1.8.tar.md5", "-C", "/tmp", "boot.img"));
		confirm(activity, R.id.menu_action_flash_kernel_sd);

		waitFor("/res/bc/stub/actions.log", "reboot");
		assertEquals("kernel 1.8 from storage", node(BOOT_PARTITION));
	}

	@Test
	public void kernelFromTheWebIsCheckedFlashedAndArchived() throws Exception
	{
		MainActivity activity = startMain();
		String www = System.getenv("STUB_DEVICE_COPY") + "/www/sgs3/kernel/jb43/";

		// a download whose checksum does not match is not flashed
		FS_Helper.createFile(www + "test/checksum", "00000000000000000000000000000000  boot.img\n");
		clickMenu(activity, R.id.menu_action_load_flash);
		assertEquals("Load and flash kernel | Stable version: 1.7\nTest version: 1.8-beta1", dialogText());
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("The checksum of the download does not match. Nothing was flashed.", dialogText().replaceFirst(".* \\| ", ""));

		clickMenu(activity, R.id.menu_action_load_flash);
		// The negative button picks the stable version, whose checksum still matches.
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Download finished | Download and checksum OK. Flash the kernel now?", dialogText());
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);

		waitFor("/res/bc/stub/actions.log", "reboot");
		assertEquals(node(www + "stable/boot.img"), node(BOOT_PARTITION));
		// The flashed stable kernel is also kept as a tar named with its version number.
		assertTrue(new File(STORAGE + "boeffla-kernel-data/boeffla-kernel-1.7.tar.md5").exists());
	}

	@Test
	public void webPagesOpenInTheBrowserAndExitFinishes()
	{
		MainActivity activity = startMain();
		int[] items = {R.id.menu_help, R.id.menu_app_changelog, R.id.menu_kernel_changelog, R.id.menu_kernel_homepage};
		String[] urls = {"http://updates.example/bc_update/help.htm", "http://updates.example/bc_update/changelog.htm",
				"http://downloads.example/sgs3/kernel/jb43/changelog.htm", "http://downloads.example/"};

		// Each item must start a VIEW intent for its own page, matched pairwise with the two
		// arrays.
		for (int i = 0; i < items.length; i++)
		{
			clickMenu(activity, items[i]);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(urls[i], intent.getDataString());
		}

		clickMenu(activity, R.id.menu_exit);
		assertTrue(activity.isFinishing());
	}
}
