/*
 * Starts MainActivity as the launcher would inside Robolectric, then reports what a user would
 * see. Storage and async execution are set before launch, the main looper is drained, and the last
 * dialog still showing becomes the view that is drawn into a PNG.
 */
package de.evdezo.boeffla_config_v2;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// The start (README), not one of the tests: does the host's part of starting the app. It
// launches MainActivity as the launcher does, lets it run, prints the title, the tabs and every
// dialog showing, and saves a screenshot of the top window to target/start.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0/"));
		// Runs each AsyncTask on the calling thread, so background work started during setup
		// finishes before anything below reads its results.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		// Runs messages posted during the create, start and resume callbacks, such as dialogs
		// shown later.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Title: " + activity.getTitle());
		ActionBar bar = activity.getActionBar();
		for (int i = 0; bar != null && i < bar.getTabCount(); i++)
			System.out.println("Tab " + i + ": " + bar.getTabAt(i).getText());

		// Each dialog still showing replaces this view, so the screenshot shows the last of them,
		// or the activity if none is showing.
		View top = activity.getWindow().getDecorView();
		for (Dialog dialog : ShadowDialog.getShownDialogs())
		{
			if (!dialog.isShowing())
				continue;
			CharSequence title = dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getTitle() : "";
			TextView message = (TextView) dialog.findViewById(android.R.id.message);
			System.out.println("Dialog: " + title + " | " + (message == null ? "" : message.getText()));
			top = dialog.getWindow().getDecorView();
		}

		// Math.max keeps the bitmap at least 1x1, because a view with width 0 would make
		// createBitmap fail.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, top.getWidth()), Math.max(1, top.getHeight()), Bitmap.Config.ARGB_8888);
		top.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so target/ must already exist.
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/start.png");
	}
}
