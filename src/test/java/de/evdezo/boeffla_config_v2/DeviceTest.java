package de.evdezo.boeffla_config_v2;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import java.nio.file.Paths;

import org.junit.Before;
import org.robolectric.shadows.ShadowEnvironment;

// Base of the tests that run against the phone stand-in (stubs/device/run): each test starts on
// the device as stubs/device/tree has it, with the storage at the phone's path.
public abstract class DeviceTest
{
	/**
	 * Ends in a slash, so callers append file names directly.
	 */
	protected static final String STORAGE = "/storage/emulated/0/";

	@Before
	public void resetDevice() throws Exception
	{
		// Runs before every test, so no test sees another's writes to the device; a nonzero exit
		// means the tests are not running inside the runner.
		Process reset = new ProcessBuilder("stubs/device/run", "--reset").inheritIO().start();
		assertEquals("stubs/device/run --reset (are the tests running inside stubs/device/run?)", 0, reset.waitFor());
		// The app's external storage is pointed at the same path the device tree uses, so files
		// the app writes there are found under STORAGE.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(STORAGE));
	}

	// a kernel node or file as the root shell reads it
	protected static String node(String path)
	{
		// This reads through the root shell, so a missing node gives "" instead of an exception.
		return new SysFS_Helper().getSysfs(path);
	}

	// a setting of a profile in the database
	protected static String setting(DB_Helper db, String profile, String key)
	{
		// Column 0 holds the key and column 1 the value. If a key repeats the last row wins, and
		// an absent key gives null.
		Cursor c = db.read_kernel_settings(profile);
		String value = null;
		while (c.moveToNext())
			if (c.getString(0).equals(key))
				value = c.getString(1);
		c.close();
		return value;
	}
}
