/*
 * Runs KernelConfig against the device's kernel nodes. readKernel fills its statics, stock values
 * and live settings from the kernel. One test checks what was read, one edits the settings and
 * follows write_settings into the nodes, the profile database and the start-up config, and one
 * shows correct_settings putting a non-numeric profile value back to stock. Edits are made on
 * kernelconfig.setting itself, and those are the values write_settings writes.
 */
package de.evdezo.boeffla_config_v2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// KernelConfig against the phone stand-in: it reads the kernel and writes settings back to the
// kernel, the profile database and the start-up config.
@RunWith(RobolectricTestRunner.class)
public class KernelConfigTest extends DeviceTest
{
	/**
	 * The active profile is set before any read; then statics, stock values and live sysfs values
	 * are read in turn, so every test starts from the same state.
	 */
	private KernelConfig readKernel(DB_Helper db)
	{
		KernelConfig kernelconfig = new KernelConfig(db, "2.0.0");
		kernelconfig.set_active_profile("Default");
		kernelconfig.read_statics();
		kernelconfig.get_stock_settings();
		kernelconfig.read_settings_sysfs();
		return kernelconfig;
	}

	@Test
	public void readsTheKernel()
	{
		KernelConfig kernelconfig = readKernel(new DB_Helper(RuntimeEnvironment.getApplication()));
		KernelSettings s = kernelconfig.setting;

		assertEquals("pegasusq", s.governor);
		assertTrue(s.governor_tunables.contains("up_threshold~85;"));
		assertEquals("cfq", s.scheduler_int);
		// The CPU arrays run in parallel: index 0 is 1600 with 1400 mV, as the kernel's table
		// starts with 1600mhz: 1400 mV.
		assertEquals(15, s.cpu_voltages.length);
		assertEquals("1600", s.cpu_frequencies[0]);
		assertEquals("1400", s.cpu_voltages[0]);
		assertArrayEquals(new String[] {"160", "266", "350", "440", "533"}, s.gpu_frequencies);
		assertEquals("875000", s.gpu_voltages[0]);
		assertArrayEquals(new String[] {"50", "50"}, s.headphone_vol);
		assertEquals("1", s.zram);
		assertEquals("4", s.zram_num_devices);
		// The size is in bytes: 104857600 over 4 devices is 26214400 each, the 25 MB per device
		// that the overview tab shows.
		assertEquals("104857600", s.zram_size);
		assertEquals("1", s.ext4_tweaks);
		assertEquals("1", s.exfat);
		assertEquals("0", s.cifs);
		assertEquals(6, s.lmk.length);

		assertEquals("4", kernelconfig.statics.zram_max_devices);
		assertEquals("1600000", kernelconfig.statics.lov_cpu_freq[0]);
		assertEquals("pegasusq", kernelconfig.stock_setting.governor);
		assertEquals("1400", kernelconfig.stock_setting.cpu_voltages[0]);
	}

	@Test
	public void writesToKernelProfileAndStartConfig() throws Exception
	{
		DB_Helper db = new DB_Helper(RuntimeEnvironment.getApplication());
		KernelConfig kernelconfig = readKernel(db);
		KernelSettings s = kernelconfig.setting;

		s.governor = "ondemand";
		s.scheduler_int = "row";
		s.cpu_voltages[0] = "1375";
		s.gpu_frequencies[4] = "440";
		s.equalizer_gains = new String[] {"12", "8", "3", "-1", "1"};
		s.cifs = "1";
		s.ext4_tweaks = "0";
		s.zram_size = "209715200";
		// The last argument ends up as the boot delay, busybox sleep 5s, in the start-up config.
		kernelconfig.write_settings(true, true, true, "5");

		assertEquals("ondemand", node("/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor"));
		assertEquals("noop deadline cfq [row] bfq sio zen fiops", node("/sys/block/mmcblk0/queue/scheduler"));
		// Only step 0 was edited, so step 1 keeps its 1350.
		assertTrue(node("/sys/devices/system/cpu/cpu0/cpufreq/UV_mV_table").startsWith("1600mhz: 1375 mV 1500mhz: 1350 mV"));
		assertTrue(node("/sys/class/misc/gpu_clock_control/gpu_control").endsWith("Step4: 440"));
		assertEquals("12 8 3 -1 1", node("/sys/class/misc/boeffla_sound/eq_gains"));
		// The new total is split over the 4 devices, so zram3 gets 209715200 / 4 = 52428800.
		assertEquals("52428800", node("/sys/block/zram3/disksize"));
		assertTrue(node("/proc/swaps").contains("/dev/block/zram3"));
		// cifs set to 1 loads the module, and ext4_tweaks set to 0 leaves no commit= option on the
		// /data mount.
		assertTrue(kernelconfig.execCommand("busybox lsmod", " ").contains("cifs"));
		assertTrue(!kernelconfig.execCommand("busybox mount | busybox grep /data", " ").contains("commit="));

		// the profile holds the new values
		KernelConfig reread = new KernelConfig(db, "2.0.0");
		reread.set_active_profile("Default");
		// A fresh object that reads only the database shows the values reached the profile and not
		// just the object in memory.
		reread.read_settings_db();
		assertEquals("ondemand", reread.setting.governor);
		assertEquals("1375", reread.setting.cpu_voltages[0]);

		// the start-up config sets them at boot, after the delay, and names the profile
		String startconfig = FS_Helper.loadFileToString(Const.START_CONFIG_FILE);
		assertTrue(startconfig.contains("busybox sleep 5s"));
		assertTrue(startconfig.contains("echo 'ondemand' > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor"));
		assertTrue(startconfig.contains("echo 'row' > /sys/block/mmcblk0/queue/scheduler"));
		assertTrue(startconfig.contains("echo 'Default' >/data/.boeffla/startconfig_done"));
	}

	@Test
	public void aProfileValueThatIsNoNumberIsResetToStock()
	{
		DB_Helper db = new DB_Helper(RuntimeEnvironment.getApplication());
		KernelConfig kernelconfig = readKernel(db);
		kernelconfig.setting.cpu_max_freq = "1200000";
		kernelconfig.write_settings(true, false, false, "0");
		// The database value is overwritten after the write, so the profile now holds a frequency
		// that is not a number.
		db.write_kernel_setting("Default", "SYSFS_CPU_MAX_FREQ", "fast");

		kernelconfig.read_settings_db();
		kernelconfig.correct_settings();
		// The value becomes the stock 1400000, not the 1200000 written before.
		assertEquals("1400000", kernelconfig.setting.cpu_max_freq);
	}
}
