package de.evdezo.boeffla_config_v2;

import static org.junit.Assert.assertEquals;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Paths;

import org.junit.Before;
import org.robolectric.shadows.ShadowEnvironment;

// Base of the tests that run against the phone stand-in (stubs/device/run): each test starts on
// the device as stubs/device/tree has it, with the storage at the phone's path.
public abstract class DeviceTest
{
	protected static final String STORAGE = "/storage/emulated/0/";

	@Before
	public void resetDevice() throws Exception
	{
		Process reset = new ProcessBuilder("stubs/device/run", "--reset").inheritIO().start();
		assertEquals("stubs/device/run --reset (are the tests running inside stubs/device/run?)", 0, reset.waitFor());
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(STORAGE));
	}

	// a kernel node or file as the root shell reads it
	protected static String node(String path)
	{
		return new SysFS_Helper().getSysfs(path);
	}

	protected static void writeFile(String path, String content) throws IOException
	{
		FileWriter writer = new FileWriter(path);
		writer.write(content);
		writer.close();
	}
}
