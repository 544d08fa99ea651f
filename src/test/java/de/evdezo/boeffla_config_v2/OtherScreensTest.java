package de.evdezo.boeffla_config_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// Presets, the tunables editor, settings, flashing from a chosen file and the file browser, as
// the app joins them.
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest extends AppTest
{
	// start the screen that the main screen's menu item starts
	private static Activity fromMenu(MainActivity main, int item, Class<? extends Activity> screen)
	{
		clickMenu(main, item);
		// peekNextStartedActivity leaves the intent queued, so returnTo can later take it as the
		// request it answers.
		Activity activity = Robolectric.buildActivity(screen, shadowOf(main).peekNextStartedActivity()).setup().get();
		idle();
		return activity;
	}

	private static void returnTo(MainActivity main, Activity activity)
	{
		// Hands the screen's result code and intent back to the main screen as if the screen had
		// finished.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		idle();
	}

	@Test
	public void chosenPresetIsAppliedToTheKernel() throws Exception
	{
		MainActivity main = startMain();
		Activity presets = fromMenu(main, R.id.menu_presets, PresetActivity.class);
		ListView list = (ListView) presets.findViewById(R.id.ListView_presets);
		assertEquals(3, list.getCount());

		shadowOf(list).performItemClick(0);
		returnTo(main, presets);

		waitFor(Const.START_CONFIG_FILE, "undervolt -25mV");
		assertEquals("pegasusq - battery", node("/dev/bk_governor_profile"));
		assertEquals("noop deadline cfq [row] bfq sio zen fiops", node("/sys/block/mmcblk0/queue/scheduler"));
		assertEquals("1200000", node("/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq"));
		assertEquals("undervolt -25mV", node("/dev/bk_cpu_voltages_profile"));
		assertTrue(node("/sys/devices/system/cpu/cpu0/cpufreq/UV_mV_table").startsWith("1600mhz: 1375 mV"));
		assertEquals("Step0: 160 Step1: 160 Step2: 266 Step3: 266 Step4: 266", node("/sys/class/misc/gpu_clock_control/gpu_control"));
	}

	@Test
	public void editedTunablesReachTheKernel() throws Exception
	{
		MainActivity main = startMain();
		Fragment_Governor_IO governor = (Fragment_Governor_IO) tab(main, 1);
		Intent intent = new Intent(main, TunablesActivity.class)
			.putExtra("tunables", main.kernelconfig.setting.governor_tunables).putExtra("last_governor", "standard");
		ActivityController<TunablesActivity> controller = Robolectric.buildActivity(TunablesActivity.class, intent).setup();
		TunablesActivity editor = controller.get();

		TableLayout table = (TableLayout) editor.findViewById(R.id.table_tunables);
		// One row for each of the 11 tunables the kernel's pegasusq governor exposes.
		assertEquals(11, table.getChildCount());
		for (int i = 0; i < table.getChildCount(); i++)
		{
			TableRow row = (TableRow) table.getChildAt(i);
			if (((TextView) row.getChildAt(0)).getText().toString().equals("up_threshold"))
				((EditText) row.getChildAt(1)).setText("90");
		}
		// the edit outlives a pause (screen off and on)
		controller.pause().resume();
		editor.findViewById(R.id.button_tunables_ok).performClick();

		// The profile is set to tunable, as choosing it would, before the editor's result reaches
		// the fragment.
		main.kernelconfig.setting.governor_profile = "tunable";
		governor.onActivityResult(3, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		assertEquals("90", node("/sys/devices/system/cpu/cpufreq/pegasusq/up_threshold"));

		// a single tunable is shown and comes back
		intent.putExtra("tunables", "up_threshold~80;");
		editor = Robolectric.buildActivity(TunablesActivity.class, intent).setup().get();
		editor.findViewById(R.id.button_tunables_ok).performClick();
		assertEquals("up_threshold~80;", shadowOf(editor).getResultIntent().getStringExtra("tunables"));

		// tunables without values get the message and no OK
		intent.putExtra("tunables", "sampling_rate;up_threshold");
		editor = Robolectric.buildActivity(TunablesActivity.class, intent).setup().get();
		assertFalse(editor.findViewById(R.id.button_tunables_ok).isEnabled());
	}

	/**
	 * Clicks the preference at its position in the root list, the way a tap does. Preferences
	 * nested in sub-screens are not reached.
	 */
	private static void click(android.preference.PreferenceActivity settings, String key)
	{
		PreferenceScreen screen = settings.getPreferenceScreen();
		for (int i = 0; i < screen.getRootAdapter().getCount(); i++)
			if (screen.getRootAdapter().getItem(i) == screen.findPreference(key))
				settings.getListView().performItemClick(null, i, 0);
		idle();
	}

	@Test
	public void settingsSwitchStartUpFilesCheckCredentialsAndAreWrittenOnReturn() throws Exception
	{
		MainActivity main = startMain();
		SettingsActivity settings = (SettingsActivity) fromMenu(main, R.id.menu_settings, SettingsActivity.class);
		for (String key : new String[] {"preference_start_screen", "preference_delay", "preference_enable_initd", "preference_reset_app", "preference_about"})
			assertNotNull(key, settings.findPreference(key));

		click(settings, "preference_enable_busybox");
		assertTrue(new File("/data/.boeffla/enable-busybox").exists());
		click(settings, "preference_enable_busybox");
		assertFalse(new File("/data/.boeffla/enable-busybox").exists());
		// With busybox turned off, the init.d preference is disabled.
		assertFalse(settings.findPreference("preference_enable_initd").isEnabled());

		Preference email = settings.findPreference("preference_donation_email");
		Preference key = settings.findPreference("preference_donation_key");
		// The key is stored first, so the email change checks the pair and rejects it.
		settings.getPreferenceManager().getSharedPreferences().edit().putString("preference_donation_key", "0123456789ab").commit();
		email.getOnPreferenceChangeListener().onPreferenceChange(email, "someone@example.org");
		assertEquals("Invalid credentials", shadowOf(dialog()).getTitle());

		click(settings, "preference_reset_warnings");
		assertEquals("Warnings will show again", ShadowToast.getTextOfLatestToast());
		click(settings, "preference_credits");
		assertEquals("Credits", shadowOf(dialog()).getTitle());
		click(settings, "preference_scan_conflicts");
		assertEquals("Conflicting apps | No conflicting apps found.", dialogText());

		// The delay is changed in the preferences only; the start-up config is rewritten when the
		// main screen gets the result.
		settings.getPreferenceManager().getSharedPreferences().edit().putString("preference_delay", "7").commit();
		returnTo(main, settings);
		assertTrue(FS_Helper.loadFileToString(Const.START_CONFIG_FILE).contains("busybox sleep 7s"));
		assertFalse(new AppConfig(new DB_Helper(main), main, "someone@example.org", "0123456789ab").setting.pro_version);
	}

	@Test
	public void flashingFromAChosenFileNeedsTheDonationVersion()
	{
		MainActivity main = startMain();
		for (int item : new int[] {R.id.menu_action_flash_kernel_tar, R.id.menu_action_flash_kernel_zip, R.id.menu_action_flash_cwm_tar, R.id.menu_action_flash_modem_tar})
		{
			clickMenu(main, item);
			assertEquals("Donation version only", shadowOf(dialog()).getTitle());
			dialog().dismiss();
			// Refused items start no screen at all.
			assertEquals(null, shadowOf(main).getNextStartedActivity());
		}
	}

	@Test
	public void fileBrowserListsFoldersAndWantedFilesGoesUpAndDownAndTellsErrors() throws Exception
	{
		new File(STORAGE + "kernels").mkdir();
		FS_Helper.createFile(STORAGE + "kernels/boeffla-kernel-1.9.tar.md5", "x");
		FS_Helper.createFile(STORAGE + "notes.txt", "x");
		Intent intent = new Intent("SELECT_FILE_ACTION", null, RuntimeEnvironment.getApplication(), FileBrowserActivity.class)
			.putExtra("filterExtension", "tar.md5").putExtra("directoryPath", STORAGE).putExtra("windowTitle", "Select kernel tar file");
		FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, intent).setup().get();
		ListView files = (ListView) browser.findViewById(R.id.fileListView);
		TextView directory = (TextView) browser.findViewById(R.id.currentDirectoryTextView);

		assertEquals("Select kernel tar file", browser.getTitle().toString());
		// notes.txt is filtered out by extension, leaving the folders boeffla-kernel-data at
		// position 0 and kernels at position 1.
		assertEquals(2, files.getCount());
		shadowOf(files).performItemClick(1);
		assertEquals(STORAGE + "kernels", directory.getText().toString());
		browser.findViewById(R.id.upDirectoryImageButton).performClick();
		shadowOf(files).performItemClick(0);
		// An empty folder shows "(empty)" on a second line under its path.
		assertEquals(STORAGE + "boeffla-kernel-data\n(empty)", directory.getText().toString());

		intent.putExtra("directoryPath", STORAGE + "missing");
		browser = Robolectric.buildActivity(FileBrowserActivity.class, intent).setup().get();
		// A start folder that cannot be read gives a toast; going up from it reaches the storage
		// root, shown without a trailing slash.
		assertEquals("The folder cannot be read", ShadowToast.getTextOfLatestToast());
		browser.findViewById(R.id.upDirectoryImageButton).performClick();
		// Looked up again because the old reference belongs to the first browser.
		directory = (TextView) browser.findViewById(R.id.currentDirectoryTextView);
		assertEquals("/storage/emulated/0", directory.getText().toString());
	}
}
