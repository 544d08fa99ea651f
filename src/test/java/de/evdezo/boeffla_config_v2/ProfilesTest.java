/*
 * Exercises ProfileMaintenanceActivity, the file browser and ProfileShortcutActivity against one
 * profile database. Tests seed profiles through DB_Helper and drive the screens through the list,
 * its context menu and the text dialogs. Afterwards they check the database, the toasts, the
 * kernel nodes and the start-up config. The currentprofile extra tells the maintenance screen
 * which profile is active. Rows are found by the name in cursor column 1, not by a fixed position.
 */
package de.evdezo.boeffla_config_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

// Profiles and the profile shortcut, as the app joins them.
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest extends AppTest
{
	/**
	 * Makes a new helper on each call; all of them open the application's database, so seeded rows
	 * show up in the activity.
	 */
	private DB_Helper db()
	{
		return new DB_Helper(RuntimeEnvironment.getApplication());
	}

	private static ProfileMaintenanceActivity profiles(Intent intent)
	{
		// setup takes the activity through its start-up lifecycle before idle is called.
		ProfileMaintenanceActivity activity = Robolectric.buildActivity(ProfileMaintenanceActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	private static ProfileMaintenanceActivity profiles()
	{
		return profiles(new Intent(RuntimeEnvironment.getApplication(), ProfileMaintenanceActivity.class).putExtra("currentprofile", "Default"));
	}

	private static int position(ProfileMaintenanceActivity activity, String profile)
	{
		// Compares column 1 of each row's cursor with the name and returns -1 when no row has it,
		// which tests use to show a profile is gone.
		ListView list = (ListView) activity.findViewById(R.id.ListView_profiles);
		for (int i = 0; i < list.getCount(); i++)
			if (((Cursor) list.getItemAtPosition(i)).getString(1).equals(profile))
				return i;
		return -1;
	}

	// choose an item of the profile's context menu, as a long press on its row does
	private static void contextMenu(ProfileMaintenanceActivity activity, String profile, int item)
	{
		ListView list = (ListView) activity.findViewById(R.id.ListView_profiles);
		// The position and the list's row id go into the menu info the activity reads, as a long
		// press would supply them; no target view is given.
		final int position = position(activity, profile);
		final long id = list.getItemIdAtPosition(position);
		activity.onContextItemSelected(new RoboMenuItem(item)
		{
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo()
			{
				return new AdapterView.AdapterContextMenuInfo(null, position, id);
			}
		});
		idle();
	}

	// fill the text fields of the dialog showing and press OK
	private static void answer(String... texts)
	{
		// EditText fields are taken in depth-first layout order and filled from the first; fields
		// beyond the given texts keep their content, and more texts than fields throws.
		List<View> fields = new ArrayList<View>();
		collect(dialog().getWindow().getDecorView(), fields);
		for (int i = 0; i < texts.length; i++)
			((EditText) fields.get(i)).setText(texts[i]);
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
	}

	private static void collect(View view, List<View> fields)
	{
		// An EditText is not a ViewGroup, so the recursion stops at each field.
		if (view instanceof EditText)
			fields.add(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			collect(((ViewGroup) view).getChildAt(i), fields);
	}

	@Test
	public void profilesAreCreatedCopiedRenamedAndDescribed()
	{
		ProfileMaintenanceActivity activity = profiles();
		// Default is listed first.
		assertEquals(0, position(activity, "Default"));

		activity.findViewById(R.id.button_create_profile).performClick();
		idle();
		answer("Night", "quiet");
		assertEquals("New profile created", ShadowToast.getTextOfLatestToast());
		// The new profile already holds a CPU minimum frequency of 200000.
		assertEquals("200000", setting("Night", "SYSFS_CPU_MIN_FREQ"));

		activity.findViewById(R.id.button_create_profile).performClick();
		idle();
		answer("Night", "again");
		// A second profile with a name already taken is refused.
		assertEquals("Profile not created", shadowOf(dialog()).getTitle());

		contextMenu(activity, "Night", R.id.menu_copy_selected_profile);
		answer("Day", "bright");
		contextMenu(activity, "Day", R.id.menu_edit_name);
		answer("Morning");
		contextMenu(activity, "Morning", R.id.menu_edit_description);
		answer("early");
		assertEquals("early", db().get_profile_description("Morning"));
		// Night's settings survive the copy to Day and the rename to Morning, and the old name Day
		// is gone from the list.
		assertEquals("200000", setting("Morning", "SYSFS_CPU_MIN_FREQ"));
		assertEquals(-1, position(activity, "Day"));
	}

	private String setting(String profile, String key)
	{
		return setting(db(), profile, key);
	}

	@Test
	public void defaultAndActiveProfilesAreGuardedOthersResetAndDeleted()
	{
		db().createCopyProfile("Night", "quiet", "Default");
		db().write_kernel_setting("Night", "SYSFS_GOVERNOR", "ondemand");
		db().createCopyProfile("Day", "bright", "Default");
		// Day is made the active profile so that the guard against deleting the active profile can
		// be reached.
		ProfileMaintenanceActivity activity = profiles(new Intent().putExtra("currentprofile", "Day"));

		contextMenu(activity, "Default", R.id.menu_edit_name);
		assertEquals("Not possible | The Default profile cannot be renamed.", dialogText());
		contextMenu(activity, "Default", R.id.menu_delete_profile);
		assertEquals("Not possible | The Default profile cannot be deleted.", dialogText());
		contextMenu(activity, "Day", R.id.menu_delete_profile);
		assertEquals("Not possible | The active profile cannot be deleted.", dialogText());

		contextMenu(activity, "Night", R.id.menu_reset_profile);
		// Reset puts Night's ondemand back to pegasusq, the governor read from the device.
		assertEquals("pegasusq", setting("Night", "SYSFS_GOVERNOR"));
		contextMenu(activity, "Night", R.id.menu_delete_profile);
		// Deleting asks first; after the positive answer the row leaves the list and no settings
		// remain.
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(-1, position(activity, "Night"));
		assertEquals(0, (int) db().get_profile_settingcount("Night"));
	}

	@Test
	public void exportedProfileLoadsBackThroughTheFileBrowserOwnAndForeign() throws Exception
	{
		db().createCopyProfile("Night", "quiet", "Default");
		db().write_kernel_setting("Night", "SYSFS_GOVERNOR", "ondemand");
		db().write_kernel_setting("Night", "SYSFS_CPU_UV_TABLE", "1000 1000");
		ProfileMaintenanceActivity activity = profiles();

		contextMenu(activity, "Night", R.id.menu_export_profile);
		// The export goes to the data folder in storage, as the profile name with the .bcprofile
		// ending.
		String file = STORAGE + "boeffla-kernel-data/Night.bcprofile";
		assertEquals("Profile saved to " + file, ShadowToast.getTextOfLatestToast());

		int[] buttons = {R.id.button_load_profile, R.id.button_load_profile_foreign};
		String[] names = {"Own", "Foreign"};
		// Both load buttons go through the browser: its first entry is picked, the returned path
		// is handed back as RESULT_OK, and the name and description dialog saves a new profile.
		for (int i = 0; i < 2; i++)
		{
			activity.findViewById(buttons[i]).performClick();
			Intent browse = shadowOf(activity).getNextStartedActivity();
			FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, browse).setup().get();
			ListView files = (ListView) browser.findViewById(R.id.fileListView);
			shadowOf(files).performItemClick(0);
			assertEquals(file, shadowOf(browser).getResultIntent().getStringExtra("filePathRet"));

			shadowOf(activity).receiveResult(browse, Activity.RESULT_OK, shadowOf(browser).getResultIntent());
			idle();
			answer(names[i], "loaded");
			assertEquals("ondemand", setting(names[i], "SYSFS_GOVERNOR"));
		}
		assertEquals("1000 1000", setting("Own", "SYSFS_CPU_UV_TABLE"));
		// An own load keeps the saved voltage table, while a foreign load keeps the governor but
		// takes a table starting 1400 1350, the device's first two steps.
		assertTrue(setting("Foreign", "SYSFS_CPU_UV_TABLE").startsWith("1400 1350"));
		assertEquals("Foreign profile loaded", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shortcutIsRequestedAndChosenProfileIsAppliedByTheMainScreen() throws Exception
	{
		MainActivity main = startMain();
		// the sound switched off: Night, a copy of the active profile, keeps no sound values
		click(tab(main, 4), R.id.switch_boeffla_sound);
		db().createCopyProfile("Night", "quiet", "Default");
		db().write_kernel_setting("Night", "SYSFS_GOVERNOR", "ondemand");

		clickMenu(main, R.id.menu_profile);
		Intent request = shadowOf(main).getNextStartedActivity();
		ProfileMaintenanceActivity activity = profiles(request);

		contextMenu(activity, "Night", R.id.menu_create_shortcut);
		// The shortcut is requested as a launcher broadcast whose inner intent starts
		// ProfileShortcutActivity with the profile name.
		Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals("Night", launch.getStringExtra("profile"));
		assertEquals(ProfileShortcutActivity.class.getName(), launch.getComponent().getClassName());

		// Tapping a profile finishes the screen with a result; handing that result to the main
		// screen applies Night to the kernel and names it in the start config.
		shadowOf((ListView) activity.findViewById(R.id.ListView_profiles)).performItemClick(position(activity, "Night"));
		assertTrue(activity.isFinishing());
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
		assertTrue(waitFor(Const.START_CONFIG_FILE, "'Night'").contains("echo 'Night' >/data/.boeffla/startconfig_done"));
		assertEquals("ondemand", node("/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor"));
	}

	@Test
	public void profileShortcutAppliesItsProfileOrTellsItIsMissing() throws Exception
	{
		db().createCopyProfile("Night", "quiet", "Default");
		db().write_kernel_setting("Night", "SYSFS_GOVERNOR", "ondemand");
		// The cases are a missing extra, an unknown name and a real profile; the missing extra
		// shows a blank name in the toast.
		String[] profiles = {null, "Gone", "Night"};
		String[] toasts = {"Profile  does not exist", "Profile Gone does not exist", "Profile Night applied"};

		for (int i = 0; i < profiles.length; i++)
		{
			Intent intent = new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), ProfileShortcutActivity.class);
			if (profiles[i] != null)
				intent.putExtra("profile", profiles[i]);
			ProfileShortcutActivity activity = Robolectric.buildActivity(ProfileShortcutActivity.class, intent).setup().get();
			idle();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertTrue(activity.isFinishing());
		}
		// Only the Night run changes the governor, and the start config then names Night.
		assertEquals("ondemand", node("/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor"));
		assertTrue(FS_Helper.loadFileToString(Const.START_CONFIG_FILE).contains("echo 'Night' >/data/.boeffla/startconfig_done"));
	}
}
