package de.evdezo.boeffla_config_v2;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// Base of the tests of the app's screens: background tasks run at once, the app's first start is
// behind it unless a test asks for it, and helpers act as the user would.
public abstract class AppTest extends DeviceTest
{
	@Before
	public void runTasksAtOnce()
	{
		// AsyncTasks run on the calling thread, so their results are there when the call returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putString("preference_last_app_version", "2.0.0").commit();
	}

	protected static void idle()
	{
		// Runs everything queued on the main looper, so posted UI work is done before anything is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static MainActivity startMain()
	{
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		idle();
		return activity;
	}

	// the fragment of tab i, after the user selected the tab
	protected static Fragment tab(MainActivity activity, int i)
	{
		activity.getActionBar().getTabAt(i).select();
		idle();
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>".
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
	}

	protected static void click(Fragment fragment, int id)
	{
		fragment.getView().findViewById(id).performClick();
		idle();
	}

	protected static void clickMenu(FragmentActivity activity, int id)
	{
		shadowOf(activity).clickMenuItem(id);
		idle();
	}

	protected static AlertDialog dialog()
	{
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String dialogText()
	{
		AlertDialog dialog = dialog();
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		// If the dialog has no message view, only the title is returned.
		return shadowOf(dialog).getTitle() + " | " + (message == null ? "" : message.getText());
	}

	protected static void clickDialogButton(int which)
	{
		dialog().getButton(which).performClick();
		idle();
	}

	// wait until the node or file path (read by the root shell) contains text, and return it
	protected static String waitFor(String path, String text) throws Exception
	{
		// Up to 100 tries 100 ms apart, 10 s in all. After that the last reading is returned even
		// without the text.
		for (int i = 0; i < 100 && !node(path).contains(text); i++)
			Thread.sleep(100);
		// Idles afterwards, so UI work posted meanwhile is done too.
		idle();
		return node(path);
	}
}
