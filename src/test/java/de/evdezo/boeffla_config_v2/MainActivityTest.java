/*
 * Starts MainActivity through the AppTest helpers and checks what the user sees and what reaches
 * the device. It covers the start-up dialogs and the refusals for no root, an unusable kernel and
 * a pending start config. Then it runs one test per tab, in tab order, each following a control to
 * its kernel node and often to the start-up config. dialogText answers in the form 'title |
 * message', and the exact-string checks depend on that form.
 */
package de.evdezo.boeffla_config_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// The main screen as the user meets it, against the phone and server stand-ins.
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest
{
	/**
	 * Collects the text of every TextView under the view, depth first, one per line; a view that
	 * is neither a TextView nor a group adds nothing, and the loop ends at once for it.
	 */
	private static String texts(View view)
	{
		if (view instanceof TextView)
			return ((TextView) view).getText() + "\n";
		String text = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			text += texts(((ViewGroup) view).getChildAt(i));
		return text;
	}

	/**
	 * Selects the item equal to the given text; with no match the spinner stays as it was, and
	 * with several matches the last one wins.
	 */
	private static void select(Fragment fragment, int spinnerId, String item)
	{
		Spinner spinner = (Spinner) fragment.getView().findViewById(spinnerId);
		for (int i = 0; i < spinner.getCount(); i++)
			if (spinner.getItemAtPosition(i).equals(item))
				spinner.setSelection(i);
		idle();
	}

	private static String startconfig()
	{
		return FS_Helper.loadFileToString(Const.START_CONFIG_FILE);
	}

	@Test
	public void firstStartShowsSevenTabsNoticesAndTakesTheProfileFromTheKernel()
	{
		// Removing the stored last version makes this start count as the first one, which brings
		// up the welcome dialog.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.remove("preference_last_app_version").commit();
		MainActivity activity = startMain();

		ActionBar bar = activity.getActionBar();
		assertEquals(7, bar.getTabCount());
		assertEquals("Miscellaneous", bar.getTabAt(6).getText());

		String shown = "";
		// Text is gathered from every dialog shown, so the checks don't depend on which dialog is
		// on top.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			shown += texts(d.getWindow().getDecorView());
		assertTrue(shown.contains("Welcome (2.0.0)"));
		// This notice follows from Expiration_Helper.checkExpired answering true, as CoreTest
		// expects.
		assertTrue(shown.contains("This app version has expired"));
		assertTrue(shown.contains("Version 2.1.0 is available (installed: 2.0.0)"));

		KernelConfig profile = new KernelConfig(new DB_Helper(RuntimeEnvironment.getApplication()), "2.0.0");
		profile.set_active_profile("Default");
		// Reading Default back from the database shows it was filled on first start with the
		// kernel's pegasusq governor.
		profile.read_settings_db();
		assertEquals("pegasusq", profile.setting.governor);
		assertTrue(startconfig().contains("echo 'Default' >/data/.boeffla/startconfig_done"));
	}

	@Test
	public void withoutRootTheAppOffersToPrepareIt() throws Exception
	{
		// Binding /bin/false over su makes every su call fail; the finally block unmounts it so
		// later tests have root again.
		Process noRoot = new ProcessBuilder("mount", "--bind", "/bin/false", "/usr/bin/su").start();
		assertEquals(0, noRoot.waitFor());
		try
		{
			new SysFS_Helper().execCommand("exit", " ");
			MainActivity activity = startMain();
			assertEquals("No root | No root access was given. Prepare root on the next start?", dialogText());

			clickDialogButton(DialogInterface.BUTTON_POSITIVE);
			// Accepting leaves an autoroot marker in the storage root and closes the app.
			assertTrue(new File(STORAGE + "autoroot").exists());
			assertTrue(activity.isFinishing());
		}
		finally
		{
			new ProcessBuilder("umount", "/usr/bin/su").start().waitFor();
		}
	}

	@Test
	public void aKernelTheAppCannotWorkWithIsRefused() throws Exception
	{
		// A version string without the expected kernel name is refused outright.
		FS_Helper.createFile("/res/bc/stub/kernel_version", "Linux-3.0\n");
		startMain();
		assertTrue(dialogText().startsWith("No compatible kernel | No compatible Boeffla kernel or busybox was found. Kernel: Linux version"));

		// a Boeffla kernel whose controller is older than this app
		FS_Helper.createFile("/res/bc/stub/kernel_version", "Boeffla-Kernel-1.2-Samsung-i9300\n");
		FS_Helper.createFile("/res/bc/stub/legacy_controller", "");
		// With a matching kernel name and legacy_controller present, the refusal asks for another
		// app version instead.
		startMain();
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("This kernel needs another version of the app"));
	}

	@Test
	public void aStartConfigNotYetAppliedIsAskedAbout() throws Exception
	{
		FS_Helper.createFile(Const.START_CONFIG_FILE, "# pending\n");
		new File(Const.START_CONFIG_DONE_FILE).delete();

		MainActivity activity = startMain();
		assertEquals("Configuration pending", shadowOf(dialog()).getTitle());
		// No tabs are built while the pending start config waits for an answer.
		assertEquals(0, activity.getActionBar().getTabCount());
	}

	@Test
	public void overviewShowsReadingsVersionsAndTheTimeInStateReference()
	{
		MainActivity activity = startMain();
		Fragment overview = tab(activity, 0);
		String text = texts(overview.getView());

		assertTrue(text.contains("Kernel: Boeffla-Kernel-1.6-Samsung-i9300"));
		assertTrue(text.contains("45 °C"));
		// Four zram devices of 25 MB each: the 104857600 bytes that KernelConfigTest reads, split
		// four ways.
		assertTrue(text.contains("Size 25 / 25 / 25 / 25 MB"));
		assertTrue(text.contains("Newest kernels: stable 1.7, test 1.8-beta1"));
		assertTrue(text.contains("(Ref: Boot)"));

		// Setting a reference replaces Boot with the moment it was set, and reset returns to Boot.
		click(overview, R.id.button_set_reference);
		assertTrue(texts(overview.getView()).contains("(Ref: "));
		assertFalse(texts(overview.getView()).contains("(Ref: Boot)"));
		click(overview, R.id.button_reset_reference);
		assertTrue(texts(overview.getView()).contains("(Ref: Boot)"));

		click(overview, R.id.checkBox_ums);
		assertEquals("1", node("/res/bc/stub/ums"));
	}

	@Test
	public void governorChoiceReachesKernelAndStartConfig() throws Exception
	{
		Fragment governor = tab(startMain(), 1);

		select(governor, R.id.spinner_governor, "ondemand");
		assertTrue(waitFor(Const.START_CONFIG_FILE, "ondemand").contains("echo 'ondemand' > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor"));
		assertEquals("ondemand", node("/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor"));

		// the tunables editor is behind the donation check
		select(governor, R.id.spinner_governor_profile, "tunable");
		click(governor, R.id.button_open_tunables);
		assertEquals("Donation version only", shadowOf(dialog()).getTitle());
	}

	@Test
	public void cpuVoltageStepReachesTheKernelOnApply()
	{
		Fragment cpu = tab(startMain(), 2);
		TableLayout table = (TableLayout) cpu.getView().findViewById(R.id.table_cpu_uv);

		// an emptied voltage field is refused
		((TableRow) table.getChildAt(1)).getChildAt(0).performClick();
		idle();
		((EditText) shadowOf(dialog()).getView()).setText("");
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Invalid voltage", ShadowToast.getTextOfLatestToast());

		((TableRow) table.getChildAt(1)).getChildAt(1).performClick();
		idle();
		assertEquals(View.VISIBLE, cpu.getView().findViewById(R.id.layout_confirmation_buttons).getVisibility());
		click(cpu, R.id.button_cpu_uv_apply);

		// The tap on the second cell of row 1 changed step 0 so that apply writes 1375, 25 below
		// the 1400 read from the kernel.
		assertTrue(node("/sys/devices/system/cpu/cpu0/cpufreq/UV_mV_table").startsWith("1600mhz: 1375 mV 1500mhz: 1350 mV"));
		assertTrue(startconfig().contains("echo '1375 1350 1300"));
	}

	@Test
	public void gpuFrequencyProfileReachesTheKernel()
	{
		// the kernel's stock step 0 is a frequency that the slider does not offer
		FS_Helper.createFile("/dev/bk_orig_gpu_clock", "Step0: 100\nStep1: 266\nStep2: 350\nStep3: 440\nStep4: 533\n");
		Fragment gpu = tab(startMain(), 3);

		// Reset writes the stock file's steps as they are, the 100 included.
		click(gpu, R.id.button_gpu_frequencies_reset);
		assertEquals("Step0: 100 Step1: 266 Step2: 350 Step3: 440 Step4: 533", node("/sys/class/misc/gpu_clock_control/gpu_control"));

		select(gpu, R.id.spinner_gpu_frequencies_profile, "266/350");
		// The profile sets all five steps, with step 0 at 160 rather than the stock 100, and its
		// name is stored beside the clock file.
		assertEquals("Step0: 160 Step1: 266 Step2: 266 Step3: 350 Step4: 350", node("/sys/class/misc/gpu_clock_control/gpu_control"));
		assertEquals("266/350", node("/dev/bk_gpu_frequencies_profile"));
	}

	@Test
	public void equalizerProfileReachesTheKernel()
	{
		Fragment sound = tab(startMain(), 4);

		select(sound, R.id.spinner_eq_profile, "Bass extreme");
		assertEquals("12 8 3 -1 1", node("/sys/class/misc/boeffla_sound/eq_gains"));

		// with the sound off, the equalizer stays locked
		click(sound, R.id.switch_boeffla_sound);
		assertFalse(sound.getView().findViewById(R.id.seekBar_eq_gain1).isEnabled());
	}

	@Test
	public void ledFadingReachesTheKernel()
	{
		Fragment display = tab(startMain(), 5);

		click(display, R.id.switch_led_fade);
		assertEquals("1", node("/sys/class/sec/led/led_fade"));
		assertTrue(startconfig().contains("echo '1' > /sys/class/sec/led/led_fade"));
	}

	@Test
	public void lowMemoryKillerValueReachesTheKernelOnApply()
	{
		Fragment misc = tab(startMain(), 6);

		click(misc, R.id.button_lmk1_plus);
		assertEquals("9", ((TextView) misc.getView().findViewById(R.id.textView_lmk1)).getText().toString());
		click(misc, R.id.button_lmk_apply);
		// The shown 9 reaches minfree as 2304, which is 9 × 256, ahead of the other five values.
		assertEquals("2304,3072,4096,6144,7168,8192", node("/sys/module/lowmemorykiller/parameters/minfree"));
	}
}
