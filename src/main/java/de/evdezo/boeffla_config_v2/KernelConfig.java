/*
 * Reads, compares and applies kernel tuning values through sysfs files, device nodes and a
 * controller shell script, keeping three KernelSettings snapshots: stock_setting, prev_setting
 * (the last known kernel state) and setting (the values being edited). read_settings_sysfs fills
 * prev_setting and copies it into setting, and read_settings_db can then overlay what the database
 * holds for the profile chosen with set_active_profile. write_settings stores setting in the
 * database and writes only the fields that differ from prev_setting. It then copies setting into
 * prev_setting whether or not it wrote, and can also build a boot-time script. read_statics must
 * run before get_stock_settings, which takes the zRAM device count from statics.
 */
package de.evdezo.boeffla_config_v2;

import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Every file read, node write and shell call here goes through calls inherited from SysFS_Helper
 * (getSysfs, setSysfs, execCommand, the tokenize_ helpers and the addConfig builder); this class
 * decides which values go where and in what order.
 */
public class KernelConfig extends SysFS_Helper
{
	// private constants
	private static final String EXEC_COMMAND_LINE_SEPARATOR_SPACE = " ";
	private static final String CONTR_BASE = "/res/bc/bccontroller.sh ";
	/**
	 * This and the following command prefixes that end in a space get their argument, usually
	 * passed through quoteForShell, appended directly; apply_eq_bands is the one among them that
	 * write_settings runs without any argument.
	 */
	private static final String CONTR_CONF_PRESETS = "/res/bc/bccontroller.sh conf_presets ";
	private static final String CONTR_CONF_CPU_VOLT = "/res/bc/bccontroller.sh conf_cpu_volt ";
	private static final String CONTR_CONF_GPU_FREQ = "/res/bc/bccontroller.sh conf_gpu_freq ";
	private static final String CONTR_CONF_GPU_VOLT = "/res/bc/bccontroller.sh conf_gpu_volt ";
	private static final String CONTR_CONF_EQ_GAINS = "/res/bc/bccontroller.sh conf_eq_gains ";
	private static final String CONTR_GET_TUNABLES = "/res/bc/bccontroller.sh get_tunables ";
	private static final String CONTR_APPLY_GOVERNOR_PROFILE = "/res/bc/bccontroller.sh apply_governor_profile ";
	private static final String CONTR_APPLY_EXT4_TWEAKS = "/res/bc/bccontroller.sh apply_ext4_tweaks ";
	/**
	 * The param_ commands take no argument; read_statics runs each one once and stores its output,
	 * split by tokenize_separator, in the matching statics.param_ field.
	 */
	private static final String CONTR_PARAM_BOEFFLA_SOUND = "/res/bc/bccontroller.sh param_boeffla_sound";
	private static final String CONTR_PARAM_CPU_UV = "/res/bc/bccontroller.sh param_cpu_uv";
	private static final String CONTR_PARAM_GPU_UV = "/res/bc/bccontroller.sh param_gpu_uv";
	private static final String CONTR_PARAM_LED = "/res/bc/bccontroller.sh param_led";
	private static final String CONTR_PARAM_TOUCHWAKE = "/res/bc/bccontroller.sh param_touchwake";
	private static final String CONTR_PARAM_EARLY_SUSPEND_DELAY = "/res/bc/bccontroller.sh param_early_suspend_delay";
	private static final String CONTR_PARAM_READAHEAD = "/res/bc/bccontroller.sh param_readahead";
	private static final String CONTR_PARAM_ZRAM = "/res/bc/bccontroller.sh param_zram";
	private static final String CONTR_PARAM_CHARGE_RATES = "/res/bc/bccontroller.sh param_charge_rates";
	private static final String CONTR_PARAM_LMK = "/res/bc/bccontroller.sh param_lmk";
	private static final String CONTR_APPLY_SYSTEM_TWEAKS = "/res/bc/bccontroller.sh apply_system_tweaks ";
	private static final String CONTR_APPLY_ZRAM = "/res/bc/bccontroller.sh apply_zram ";
	private static final String CONTR_APPLY_CIFS = "/res/bc/bccontroller.sh apply_cifs ";
	private static final String CONTR_APPLY_NFS = "/res/bc/bccontroller.sh apply_nfs ";
	private static final String CONTR_APPLY_XBOX = "/res/bc/bccontroller.sh apply_xbox ";
	private static final String CONTR_APPLY_USB_ETHERNET = "/res/bc/bccontroller.sh apply_usb_ethernet ";
	private static final String CONTR_APPLY_EXFAT = "/res/bc/bccontroller.sh apply_exfat ";
	private static final String CONTR_APPLY_NTFS = "/res/bc/bccontroller.sh apply_ntfs ";
	private static final String CONTR_APPLY_EQ_BANDS = "/res/bc/bccontroller.sh apply_eq_bands ";
	/**
	 * The lov_ commands take no argument either; read_statics splits their output into choice
	 * lists, except lov_modules, whose output is kept as raw text.
	 */
	private static final String CONTR_LOV_GOV_PROFILES = "/res/bc/bccontroller.sh lov_gov_profiles";
	private static final String CONTR_LOV_CPU_VOLT_PROFILES = "/res/bc/bccontroller.sh lov_cpu_volt_profiles";
	private static final String CONTR_LOV_GPU_FREQ_PROFILES = "/res/bc/bccontroller.sh lov_gpu_freq_profiles";
	private static final String CONTR_LOV_GPU_VOLT_PROFILES = "/res/bc/bccontroller.sh lov_gpu_volt_profiles";
	private static final String CONTR_LOV_GPU_FREQ = "/res/bc/bccontroller.sh lov_gpu_freq";
	private static final String CONTR_LOV_EQ_GAIN_PROFILES = "/res/bc/bccontroller.sh lov_eq_gain_profiles";
	private static final String CONTR_LOV_PRESETS = "/res/bc/bccontroller.sh lov_presets";
	private static final String CONTR_LOV_MODULES = "/res/bc/bccontroller.sh lov_modules";
	private static final String CONTR_LOV_SYSTEM_TWEAKS = "/res/bc/bccontroller.sh lov_system_tweaks";

	/**
	 * Added to the startconfig right after the governor line, so the boot script pauses half a
	 * second before the governor profile is written.
	 */
	private static final String SHELL_SLEEP_500MS = "busybox sleep 0.5s";
	/**
	 * read_settings_sysfs runs this pipeline and sets ext4_tweaks to "1" when the output contains
	 * "commit=", otherwise to "0".
	 */
	private static final String SHELL_EXT4_TWEAKS = "busybox mount | busybox grep /data";
	/**
	 * At the end of every startconfig the boot script echoes the active profile name into this
	 * file and then chmods it to 666.
	 */
	private static final String START_CONFIG_DONE_FILE = "/data/.boeffla/startconfig_done";
	/**
	 * write_settings replaces this file's whole contents with the generated startconfig through
	 * one echo and redirection.
	 */
	private static final String STARTCONFIG_FILEPATH = "/data/.boeffla/startconfig";
	/**
	 * Run by the constructor, so the folder exists with open permissions before the startconfig or
	 * the done file are written into it.
	 */
	private static final String SHELL_CREATE_BOEFFLA_FOLDER = "busybox mkdir /data/.boeffla; busybox chmod 777 /data/.boeffla";
	private static final String SHELL_PERMISSIONS_DONE_FILE = "busybox chmod 666 /data/.boeffla/startconfig_done";
	/**
	 * Its output is scanned by count_zRam_active_devices, which looks for the highest zram device
	 * name it contains.
	 */
	private static final String SHELL_ZRAM_NUM_DEVICES= "cat /proc/swaps";
	/**
	 * read_settings_sysfs marks each module setting "1" when the module name occurs anywhere in
	 * this output.
	 */
	private static final String SHELL_MODULES= "busybox lsmod";

	/**
	 * Governor, frequency limits and the voltage table use cpu0's nodes only.
	 */
	private static final String SYSFS_GOVERNOR = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor";
	private static final String SYSFS_AVAILBABLE_GOVERNORS = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_available_governors";
	/**
	 * createTunablesString appends the active governor name, a slash and a tunable name to this
	 * base to get each tunable's node path.
	 */
	private static final String SYSFS_GOVERNOR_TUNABLES_BASE = "/sys/devices/system/cpu/cpufreq/";
	/**
	 * Read through find_between_brackets into scheduler_int and scheduler_ext; the raw mmcblk0
	 * text also feeds statics.lov_scheduler.
	 */
	private static final String SYSFS_SCHEDULER_INT = "/sys/block/mmcblk0/queue/scheduler";
	private static final String SYSFS_SCHEDULER_EXT = "/sys/block/mmcblk1/queue/scheduler";

	private static final String SYSFS_CPU_MAX_FREQ = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq";
	private static final String SYSFS_CPU_MIN_FREQ = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_min_freq";
	/**
	 * Read as alternating frequency and voltage tokens, but written back as the space-joined
	 * voltages alone, in the order the frequencies were read.
	 */
	private static final String SYSFS_CPU_VOLTAGES = "/sys/devices/system/cpu/cpu0/cpufreq/UV_mV_table";
	private static final String SYSFS_CPU_IDLE_MODE = "/sys/module/cpuidle_exynos4/parameters/enable_mask";
	private static final String SYSFS_CPU_MC_POWERSAVE = "/sys/devices/system/cpu/sched_mc_power_savings";

	/**
	 * The /dev/bk_ nodes hold plain text that getSysfs reads back unchanged and write_settings
	 * compares as strings.
	 */
	private static final String SYSFS_GOVERNOR_PROFILE = "/dev/bk_governor_profile";
	private static final String SYSFS_CPU_VOLTAGES_PROFILE = "/dev/bk_cpu_voltages_profile";
	
	/**
	 * read_statics takes every other numeric token from this file, starting with the first, as the
	 * list of selectable CPU frequencies.
	 */
	private static final String SYSFS_LOV_CPU_FREQ = "/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state";
	
	/**
	 * Not final: when the alternative gpu_control node exists, the constructor points this and
	 * SYSFS_GPU_UV_TABLE at the _2 paths, and because both are static the switch holds for every
	 * instance.
	 */
	private static String SYSFS_GPU_FREQUENCIES = "/sys/class/misc/gpu_clock_control/gpu_control";
	private static String SYSFS_GPU_UV_TABLE = "/sys/class/misc/gpu_voltage_control/gpu_control";
	private static final String SYSFS_GPU_FREQUENCIES_2 = "/sys/class/misc/gpu_control/gpu_clock_control";
	private static final String SYSFS_GPU_FREQUENCIES_PROFILE = "/dev/bk_gpu_frequencies_profile";
	private static final String SYSFS_GPU_UV_TABLE_2 = "/sys/class/misc/gpu_control/gpu_voltage_control";
	private static final String SYSFS_GPU_VOLTAGES_PROFILE = "/dev/bk_gpu_voltages_profile";
	
	/**
	 * Each sound node maps to one field read in read_settings_sysfs_boeffla_sound and compared
	 * field by field in write_settings.
	 */
	private static final String SYSFS_BS = "/sys/class/misc/boeffla_sound/boeffla_sound";
	/**
	 * Takes two values joined by a space, while speaker_volume below receives its single setting
	 * written twice.
	 */
	private static final String SYSFS_BS_HEADPHONE_VOL = "/sys/class/misc/boeffla_sound/headphone_volume";
	private static final String SYSFS_BS_SPEAKER_VOL = "/sys/class/misc/boeffla_sound/speaker_volume";
	private static final String SYSFS_BS_SPEAKER_TUNING = "/sys/class/misc/boeffla_sound/speaker_tuning";
	private static final String SYSFS_BS_PRIVACY_MODE = "/sys/class/misc/boeffla_sound/privacy_mode";
	private static final String SYSFS_BS_EQ = "/sys/class/misc/boeffla_sound/eq";
	/**
	 * eq_gains holds the space-joined gain list, while the name of the gain profile in use is kept
	 * separately in the /dev node below.
	 */
	private static final String SYSFS_BS_EQ_GAINS = "/sys/class/misc/boeffla_sound/eq_gains";
	private static final String SYSFS_BS_EQ_GAINS_PROFILE = "/dev/bk_eq_gains_profile";
	private static final String SYSFS_BS_DAC_DIRECT = "/sys/class/misc/boeffla_sound/dac_direct";
	private static final String SYSFS_BS_DAC_OVERSAMPLING = "/sys/class/misc/boeffla_sound/dac_oversampling";
	private static final String SYSFS_BS_FLL_TUNING = "/sys/class/misc/boeffla_sound/fll_tuning";
	private static final String SYSFS_BS_STEREO_EXP = "/sys/class/misc/boeffla_sound/stereo_expansion";
	private static final String SYSFS_BS_MONO_DOWNMIX = "/sys/class/misc/boeffla_sound/mono_downmix";
	private static final String SYSFS_BS_MIC_LEVEL_GENERAL = "/sys/class/misc/boeffla_sound/mic_level_general";
	private static final String SYSFS_BS_MIC_LEVEL_CALL = "/sys/class/misc/boeffla_sound/mic_level_call";
	
	/**
	 * LED values are read through retrieve_numeric and written back as plain text when they
	 * differ.
	 */
	private static final String SYSFS_LED_FADE = "/sys/class/sec/led/led_fade";
	private static final String SYSFS_LED_INTENSITY = "/sys/class/sec/led/led_intensity";
	private static final String SYSFS_LED_SPEED = "/sys/class/sec/led/led_speed";
	private static final String SYSFS_TOUCHBOOST= "/sys/class/misc/touchboost_switch/touchboost_switch";
	private static final String SYSFS_TOUCHBOOST_FREQ = "/sys/class/misc/touchboost_switch/touchboost_freq";

	private static final String SYSFS_TOUCHWAKE = "/sys/class/misc/touchwake/enabled";
	private static final String SYSFS_TOUCHWAKE_DELAY = "/sys/class/misc/touchwake/delay";
	private static final String SYSFS_TOUCHWAKE_CHARGER_MODE= "/sys/class/misc/touchwake/charger_mode";
	private static final String SYSFS_KNOCKON = "/sys/class/misc/touchwake/knockon";
	private static final String SYSFS_KNOCKON_DELAY = "/sys/class/misc/touchwake/knockon_delay";
	
	private static final String SYSFS_EARLY_SUSPEND_DELAY = "/sys/kernel/early_suspend/early_suspend_delay";
	private static final String SYSFS_SHARPNESS = "/sys/class/misc/mdnie_preset/mdnie_preset";
	
	private static final String SYSFS_TOUCH_LED_FORCE_DISABLE = "/sys/class/sec/sec_touchkey/force_disable";
	private static final String SYSFS_TOUCH_LED_HANDLING = "/sys/class/sec/sec_touchkey/touch_led_handling";
	private static final String SYSFS_TOUCH_LED_TOUCHSCREEN = "/sys/class/sec/sec_touchkey/touch_led_on_screen_touch";
	
	/**
	 * When this flag is "1", write_settings always enters the block for the mode, scenario and
	 * negative nodes and the startconfig writes all three; with "0" the startconfig skips them.
	 */
	private static final String SYSFS_MDNIE_OVERWRITE = "/dev/bk_mdnie_overwrite";
	private static final String SYSFS_MDNIE_MODE = "/sys/class/mdnie/mdnie/mode";
	private static final String SYSFS_MDNIE_SCENARIO = "/sys/class/mdnie/mdnie/scenario";
	private static final String SYSFS_MDNIE_NEGATIVE = "/sys/class/mdnie/mdnie/negative";
	
	/**
	 * Read-ahead sizes for the internal and external block devices, read through retrieve_numeric.
	 */
	private static final String SYSFS_SDCARD_INT = "/sys/block/mmcblk0/bdi/read_ahead_kb";
	private static final String SYSFS_SDCARD_EXT = "/sys/block/mmcblk1/bdi/read_ahead_kb";
	
	/**
	 * Holds the system tweaks mode; write_settings also runs apply_system_tweaks with the same
	 * value, and the startconfig does so unless the mode is "Off".
	 */
	private static final String SYSFS_SYSTEM_TWEAKS = "/dev/bk_system_tweaks";
	/**
	 * Each disksize node gets the total zRAM size divided by the device count, and nodes beyond
	 * the count get "0".
	 */
	private static final String SYSFS_ZRAM_SIZE0 = "/sys/block/zram0/disksize";
	private static final String SYSFS_ZRAM_SIZE1 = "/sys/block/zram1/disksize";
	private static final String SYSFS_ZRAM_SIZE2 = "/sys/block/zram2/disksize";
	/**
	 * read_statics treats an empty read of this node as a kernel with one zRAM device and any
	 * other result as four devices.
	 */
	private static final String SYSFS_ZRAM_SIZE3 = "/sys/block/zram3/disksize";
	/**
	 * While this overwrite flag is "1", swappiness is written on every write_settings call and
	 * into every startconfig.
	 */
	private static final String SYSFS_SWAPPINESS_OVERWRITE = "/dev/bk_swappiness_overwrite";
	private static final String SYSFS_SWAPPINESS = "/proc/sys/vm/swappiness";
	
	/**
	 * The bk_orig_ nodes are read only by get_stock_settings, to fill the stock values that are
	 * not hard-coded there.
	 */
	private static final String SYSFS_ORIG_CPU_UV_TABLE = "/dev/bk_orig_cpu_voltage";
	private static final String SYSFS_ORIG_GPU_FREQUENCIES = "/dev/bk_orig_gpu_clock";
	private static final String SYSFS_ORIG_GPU_UV_TABLE = "/dev/bk_orig_gpu_voltage";
	private static final String SYSFS_ORIG_AC_CHARGE = "/dev/bk_orig_charge_level_ac";
	private static final String SYSFS_ORIG_USB_CHARGE = "/dev/bk_orig_charge_level_usb";
	private static final String SYSFS_ORIG_WIRELESS_CHARGE = "/dev/bk_orig_charge_level_wireless";
	private static final String SYSFS_ORIG_MODULES = "/dev/bk_orig_modules";
	/**
	 * Charge levels per power source; read_settings_sysfs reads them through retrieve_numeric and
	 * correct_settings requires each to be an integer.
	 */
	private static final String SYSFS_AC_CHARGE = "/sys/kernel/charge_levels/charge_level_ac";
	private static final String SYSFS_USB_CHARGE = "/sys/kernel/charge_levels/charge_level_usb";
	private static final String SYSFS_WIRELESS_CHARGE = "/sys/kernel/charge_levels/charge_level_wireless";

	private static final String SYSFS_IGNORE_SAFETY_MARGIN = "/sys/kernel/charge_levels/ignore_safety_margin";
	private static final String SYSFS_IGNORE_UNSTABLE_POWER = "/sys/kernel/charge_levels/ignore_unstable_power";
	
	/**
	 * Logger switches, read through retrieve_numeric and set to "1" in the stock settings.
	 */
	private static final String SYSFS_ANDROID_LOGGER = "/sys/kernel/logger_mode/logger_mode";
	private static final String SYSFS_KERNEL_LOGGER = "/sys/kernel/printk_mode/printk_mode";
	
	private static final String SYSFS_ORIG_LMK = "/dev/bk_orig_minfree";
	/**
	 * Written as a comma-joined list, unlike the other arrays in this class, which are
	 * space-joined.
	 */
	private static final String SYSFS_LMK = "/sys/module/lowmemorykiller/parameters/minfree";

	// private variables
	private String setting_profile;
	/**
	 * Used only by read_settings_db and write_settings, always with setting_profile as key, which
	 * set_active_profile must have set beforehand.
	 */
	private DB_Helper database;
	/**
	 * Written into the header comment of the generated startconfig.
	 */
	private String mAppVersion;
	
    // public variables
	public KernelSettings stock_setting = new KernelSettings();		// stock settings
	/**
	 * Baseline of what the kernel is believed to hold: write_settings writes a field only when
	 * setting differs from it, then copies setting over it.
	 */
	public KernelSettings prev_setting = new KernelSettings();		// previous settings read from kernel
	/**
	 * Working values for callers to edit; read_settings_sysfs fills them from the kernel and
	 * read_settings_db overlays stored profile values.
	 */
	public KernelSettings setting = new KernelSettings();			// current settings read from kernel or DB
	/**
	 * Choice lists and capability data filled by read_statics; write_settings never stores them in
	 * the database.
	 */
	public StaticSettings statics = new StaticSettings();			// static settings that do not need to be stored in database
	

	
	// Constructor
	public KernelConfig(DB_Helper db, String appVersion)
	{
		// store parameters
		database = db;
		// Construction itself runs the folder-creation command and a file check, so the GPU paths
		// are settled before any method reads or writes the GPU tables.
		mAppVersion = appVersion;
		
        // make sure that the Boeffla folder exists with write access.
        execCommand(SHELL_CREATE_BOEFFLA_FOLDER, EXEC_COMMAND_LINE_SEPARATOR_SPACE);
        
        // determine version of GPU frequency control and adjust variables accordingly
		if (FS_Helper.checkFileExists(SYSFS_GPU_FREQUENCIES_2))
		{
			// Both paths switch together, so GPU frequencies and voltages are always read and
			// written through the same control interface.
			SYSFS_GPU_FREQUENCIES = SYSFS_GPU_FREQUENCIES_2;
			SYSFS_GPU_UV_TABLE = SYSFS_GPU_UV_TABLE_2;
		}
	}

	
	// get_cpu_voltages_profile: return CPU profile definitions from kernel
	public String[] get_cpu_voltages_profile(String strProfile)
	{
		// The profile name goes through quoteForShell, so a name with spaces or quotes reaches
		// conf_cpu_volt as one argument; tokenize_numeric splits the output into the profile's
		// values.
		return tokenize_numeric(execCommand(CONTR_CONF_CPU_VOLT + quoteForShell(strProfile), EXEC_COMMAND_LINE_SEPARATOR_SPACE));
	}

	
	// get_equalizer_gains_profile: return equalizer gains profile definitions from kernel
	public String[] get_equalizer_gains_profile(String strProfile)
	{
		// Same pattern as the CPU profile lookup, here with conf_eq_gains, returning the numeric
		// tokens printed for the named gain profile.
		return tokenize_numeric(execCommand(CONTR_CONF_EQ_GAINS + quoteForShell(strProfile), EXEC_COMMAND_LINE_SEPARATOR_SPACE));
	}

	
	// get_gpu_frequencies_profile: return GPU freq. profile definitions from kernel
	public String[] get_gpu_frequencies_profile(String strProfile)
	{
		// Returns the numeric tokens that conf_gpu_freq prints for the named GPU frequency
		// profile.
		return tokenize_numeric(execCommand(CONTR_CONF_GPU_FREQ + quoteForShell(strProfile), EXEC_COMMAND_LINE_SEPARATOR_SPACE));
	}

	
	// get_gpu_voltages_profile: return GPU volt profile definitions from kernel
	public String[] get_gpu_voltages_profile(String strProfile)
	{
		// Returns the numeric tokens that conf_gpu_volt prints for the named GPU voltage profile.
		return tokenize_numeric(execCommand(CONTR_CONF_GPU_VOLT + quoteForShell(strProfile), EXEC_COMMAND_LINE_SEPARATOR_SPACE));
	}

	
	// get_preset_settings: return kernel settings from kernel configuration file
	public String[] get_preset_settings(String strPreset)
	{
		// Unlike the profile lookups, the preset output goes through tokenize_separator rather
		// than tokenize_numeric, so callers get the preset's entries as separated text.
		return tokenize_separator(execCommand(CONTR_CONF_PRESETS + quoteForShell(strPreset), EXEC_COMMAND_LINE_SEPARATOR_SPACE));
	}

	
	// read_settings_db: retrieve all application settings from database
    public void read_settings_db()
	{
		// retrieve cursor to all settings defined for profile
		Cursor cursor = database.read_kernel_settings(setting_profile);
		
		// get all existing settings for this profile from database, copy to settings object
		if (cursor.moveToFirst())
		{
			// loop through settings of profile; get name, and value columns for each record and set data fields
			do
			{
				// read setting name from first field
				String name = cursor.getString(0);
				// Column 0 holds a key written by write_settings and column 1 its value; a key
				// with no matching branch below is skipped, and fields without a row keep their
				// current values.
				String value = cursor.getString(1);

				// set data fields of settings object based on settings names
				if (name.equals("SYSFS_GOVERNOR"))
					setting.governor = value;
				else if (name.equals("SYSFS_GOVERNOR_PROFILE"))
					setting.governor_profile = value;
				else if (name.equals("CONTR_GET_TUNABLES"))
					setting.governor_tunables = value;
				else if (name.equals("SYSFS_SCHEDULER_INT"))
					setting.scheduler_int = value;
				else if (name.equals("SYSFS_SCHEDULER_EXT"))
					setting.scheduler_ext = value;
				else if (name.equals("SYSFS_SDCARD_INT"))
					setting.sdcard_int = value;
				else if (name.equals("SYSFS_SDCARD_EXT"))
					setting.sdcard_ext = value;
				else if (name.equals("SYSFS_EXT4_TWEAKS"))
					setting.ext4_tweaks = value;
				else if (name.equals("SYSFS_CPU_MAX_FREQ"))
	            	setting.cpu_max_freq = value;
				else if (name.equals("SYSFS_CPU_MIN_FREQ"))
	            	setting.cpu_min_freq = value;
				else if (name.equals("SYSFS_CPU_VOLTAGES_PROFILE"))
	            	setting.cpu_voltages_profile = value;
	            else if (name.equals("SYSFS_CPU_UV_TABLE"))
	            	setting.cpu_voltages = tokenize_numeric(value);
	            else if (name.equals("SYSFS_CPU_IDLE_MODE"))
	            	setting.cpu_idle_mode = value;
				else if (name.equals("SYSFS_CPU_MC_POWERSAVE"))
	            	setting.cpu_mc_powersave = value;
	            else if (name.equals("SYSFS_GPU_FREQUENCIES_PROFILE"))
	            	setting.gpu_frequencies_profile = value;
	            else if (name.equals("SYSFS_GPU_FREQUENCIES"))
	            	setting.gpu_frequencies = tokenize_numeric(value);
	            else if (name.equals("SYSFS_GPU_VOLTAGES_PROFILE"))
	            	setting.gpu_voltages_profile = value;
	            else if (name.equals("SYSFS_GPU_UV_TABLE"))
	            	setting.gpu_voltages = tokenize_numeric(value);
	            else if (name.equals("SYSFS_BS"))
					setting.boeffla_sound = value;
	            else if (name.equals("SYSFS_BS_HEADPHONE_VOL"))
					setting.headphone_vol = tokenize_numeric(value);
				else if (name.equals("SYSFS_BS_SPEAKER_VOL"))
					setting.speaker_vol = value;
				else if (name.equals("SYSFS_BS_SPEAKER_TUNING"))
					setting.speaker_tuning = value;
				else if (name.equals("SYSFS_BS_PRIVACY_MODE"))
					setting.privacy_mode = value;
				else if (name.equals("SYSFS_BS_EQ"))
					setting.equalizer = value;
				else if (name.equals("SYSFS_BS_EQ_GAINS"))
					setting.equalizer_gains = tokenize_numeric(value);
				else if (name.equals("SYSFS_BS_EQ_GAINS_PROFILE"))
					setting.equalizer_gains_profile = value;
				else if (name.equals("SYSFS_BS_DAC_DIRECT"))
					setting.dac_direct = value;
				else if (name.equals("SYSFS_BS_DAC_OVERSAMPLING"))
					setting.dac_oversampling = value;
				else if (name.equals("SYSFS_BS_FLL_TUNING"))
					setting.fll_tuning = value;
				else if (name.equals("SYSFS_BS_STEREO_EXP"))
	            	setting.stereo_expansion = value;
	            else if (name.equals("SYSFS_BS_MONO_DOWNMIX"))
	            	setting.mono_downmix = value;
	            else if (name.equals("SYSFS_BS_MIC_LEVEL_GENERAL"))
	            	setting.mic_level_general = value;
	            else if (name.equals("SYSFS_BS_MIC_LEVEL_CALL"))
	            	setting.mic_level_call = value;
				else if (name.equals("SYSFS_LED_FADE"))
	            	setting.led_mode = value;
				else if (name.equals("SYSFS_LED_INTENSITY"))
	            	setting.led_intensity = value;
				else if (name.equals("SYSFS_LED_SPEED"))
	            	setting.led_speed = value;
				else if (name.equals("SYSFS_TOUCHBOOST"))
	            	setting.touchboost = value;
				else if (name.equals("SYSFS_TOUCHBOOST_FREQ"))
	            	setting.touchboost_freq = value;
				else if (name.equals("SYSFS_TOUCHWAKE"))
	            	setting.touchwake = value;
				else if (name.equals("SYSFS_TOUCHWAKE_DELAY"))
	            	setting.touchwake_delay = value;
				else if (name.equals("SYSFS_TOUCHWAKE_CHARGER_MODE"))
	            	setting.touchwake_charger_mode = value;
				else if (name.equals("SYSFS_KNOCKON"))
	            	setting.knockon = value;
				else if (name.equals("SYSFS_KNOCKON_DELAY"))
	            	setting.knockon_delay = value;
				else if (name.equals("SYSFS_EARLY_SUSPEND_DELAY"))
	            	setting.early_suspend_delay = value;
				else if (name.equals("SYSFS_SHARPNESS"))
	            	setting.sharpnessfix = value;
				else if (name.equals("SYSFS_MDNIE_OVERWRITE"))
	            	setting.mdnie_overwrite = value;
				else if (name.equals("SYSFS_MDNIE_MODE"))
	            	setting.mdnie_mode = value;
				else if (name.equals("SYSFS_MDNIE_SCENARIO"))
	            	setting.mdnie_scenario = value;
				else if (name.equals("SYSFS_MDNIE_NEGATIVE"))
	            	setting.mdnie_negative = value;
				else if (name.equals("SYSFS_TOUCH_LED_FORCE_DISABLE"))
	            	setting.touch_led_force_disable = value;
				else if (name.equals("SYSFS_TOUCH_LED_HANDLING"))
	            	setting.touch_led_handling = value;
				else if (name.equals("SYSFS_TOUCH_LED_TOUCHSCREEN"))
	            	setting.touch_led_touchscreen = value;
				else if (name.equals("SYSFS_SYSTEM_TWEAKS"))
	            	setting.system_tweaks = value;
				else if (name.equals("SYSFS_ZRAM_SIZE"))
					setting.zram_size = value;
				else if (name.equals("SYSFS_ZRAM"))
	            	setting.zram = value;
				else if (name.equals("SYSFS_ZRAM_NUM_DEVICES"))
					setting.zram_num_devices = value;
				else if (name.equals("SYSFS_SWAPPINESS_OVERWRITE"))
					setting.swappiness_overwrite = value;
				else if (name.equals("SYSFS_SWAPPINESS"))
					setting.swappiness = value;
				else if (name.equals("SYSFS_AC_CHARGE"))
	            	setting.ac_charge = value;
				else if (name.equals("SYSFS_USB_CHARGE"))
	            	setting.usb_charge = value;
				else if (name.equals("SYSFS_WIRELESS_CHARGE"))
	            	setting.wireless_charge = value;
				else if (name.equals("SYSFS_IGNORE_SAFETY_MARGIN"))
	            	setting.ignore_safety_margin = value;
				else if (name.equals("SYSFS_IGNORE_UNSTABLE_POWER"))
					setting.ignore_unstable_power = value;
				else if (name.equals("CONTR_APPLY_CIFS"))
	            	setting.cifs = value;
				else if (name.equals("CONTR_APPLY_NFS"))
	            	setting.nfs = value;
				else if (name.equals("CONTR_APPLY_XBOX"))
	            	setting.xbox = value;
				else if (name.equals("CONTR_APPLY_USB_ETHERNET"))
	            	setting.usb_ethernet = value;
				else if (name.equals("CONTR_APPLY_EXFAT"))
	            	setting.exfat = value;
				else if (name.equals("CONTR_APPLY_NTFS"))
	            	setting.ntfs = value;
				else if (name.equals("SYSFS_ANDROID_LOGGER"))
	            	setting.android_logger = value;
				else if (name.equals("SYSFS_KERNEL_LOGGER"))
	            	setting.kernel_logger = value;
				else if (name.equals("SYSFS_LMK"))
					setting.lmk = tokenize_numeric(value);
			} while (cursor.moveToNext());
		}
		// Reached whether or not any row existed: with no rows moveToFirst returns false, setting
		// stays unchanged and the cursor is still closed.
		cursor.close();
	}
	

	// set_active_profile: set profile to be used for setting functions as primary search key of database
	public void set_active_profile(String strProfile)
	{
		// Only stores the key; setting is not reloaded here, that is the job of read_settings_db.
		setting_profile = strProfile;
	}
	
	
	// write_settings: writes kernel settings to database, profile and kernel
	public void write_settings(boolean toDatabase, boolean toSysfs, boolean toStartConfig, String delay) 
	{
		// for all database queries, convert array strings to strings
		String str_cpu_uv_table = convert_for_sysfs(setting.cpu_voltages, " ");
		// Every array is joined once up front so the same strings go to the database, to sysfs and
		// to the startconfig; e.g. cpu_voltages ["1300", "1250"] becomes "1300 1250".
		String str_gpu_frequencies = convert_for_sysfs(setting.gpu_frequencies, " ");
		String str_gpu_uv_table = convert_for_sysfs(setting.gpu_voltages, " ");
		String str_headphone_vol = convert_for_sysfs(setting.headphone_vol, " ");
		String str_eq_gains = convert_for_sysfs(setting.equalizer_gains, " ");
	    // The LMK list uses commas, e.g. ["2048", "4096", "8192"] becomes "2048,4096,8192".
	    String str_lmk = convert_for_sysfs(setting.lmk, ",");
		
        // should we update the database?
        if (toDatabase)
        {
        	// prepare for write
        	database.write_prepare(setting_profile);
        	
        	// begin transaction
			database.begin_kernel_settings_transaction();
        	
        	// update all database entries
        	// CPU related
        	database.write_kernel_setting(setting_profile, "SYSFS_GOVERNOR", setting.governor);
        	// Each call stores one key-value pair for setting_profile inside the transaction;
        	// every key here has a matching branch in read_settings_db, so a new setting needs an
        	// entry in both places.
        	database.write_kernel_setting(setting_profile, "SYSFS_GOVERNOR_PROFILE", setting.governor_profile);
        	database.write_kernel_setting(setting_profile, "CONTR_GET_TUNABLES", setting.governor_tunables);
        	database.write_kernel_setting(setting_profile, "SYSFS_SCHEDULER_INT", setting.scheduler_int);
        	database.write_kernel_setting(setting_profile, "SYSFS_SCHEDULER_EXT", setting.scheduler_ext);
        	database.write_kernel_setting(setting_profile, "SYSFS_SDCARD_INT", setting.sdcard_int);
        	database.write_kernel_setting(setting_profile, "SYSFS_SDCARD_EXT", setting.sdcard_ext);
        	database.write_kernel_setting(setting_profile, "SYSFS_EXT4_TWEAKS", setting.ext4_tweaks);
			database.write_kernel_setting(setting_profile, "SYSFS_CPU_MAX_FREQ", setting.cpu_max_freq);
			database.write_kernel_setting(setting_profile, "SYSFS_CPU_MIN_FREQ", setting.cpu_min_freq);
			database.write_kernel_setting(setting_profile, "SYSFS_CPU_VOLTAGES_PROFILE", setting.cpu_voltages_profile);
			// Only the voltages are stored; read_settings_db turns them back into an array in the
			// same order, while cpu_frequencies is never loaded from the database.
			database.write_kernel_setting(setting_profile, "SYSFS_CPU_UV_TABLE", str_cpu_uv_table);
			database.write_kernel_setting(setting_profile, "SYSFS_CPU_IDLE_MODE", setting.cpu_idle_mode);
			database.write_kernel_setting(setting_profile, "SYSFS_CPU_MC_POWERSAVE", setting.cpu_mc_powersave);
			// GPU related
			database.write_kernel_setting(setting_profile, "SYSFS_GPU_FREQUENCIES_PROFILE", setting.gpu_frequencies_profile);
			// GPU values are stored one per step as space-joined text and split again by
			// tokenize_numeric when read back.
			database.write_kernel_setting(setting_profile, "SYSFS_GPU_FREQUENCIES", str_gpu_frequencies);
			database.write_kernel_setting(setting_profile, "SYSFS_GPU_VOLTAGES_PROFILE", setting.gpu_voltages_profile);
			database.write_kernel_setting(setting_profile, "SYSFS_GPU_UV_TABLE", str_gpu_uv_table);
			// Sound related
			database.write_kernel_setting(setting_profile, "SYSFS_BS", setting.boeffla_sound);
			// Both headphone values share one database entry.
			database.write_kernel_setting(setting_profile, "SYSFS_BS_HEADPHONE_VOL", str_headphone_vol);
			database.write_kernel_setting(setting_profile, "SYSFS_BS_SPEAKER_VOL", setting.speaker_vol);
			database.write_kernel_setting(setting_profile, "SYSFS_BS_SPEAKER_TUNING", setting.speaker_tuning);
			database.write_kernel_setting(setting_profile, "SYSFS_BS_PRIVACY_MODE", setting.privacy_mode);
			database.write_kernel_setting(setting_profile, "SYSFS_BS_EQ", setting.equalizer);
			database.write_kernel_setting(setting_profile, "SYSFS_BS_EQ_GAINS", str_eq_gains);
			database.write_kernel_setting(setting_profile, "SYSFS_BS_EQ_GAINS_PROFILE", setting.equalizer_gains_profile);
			database.write_kernel_setting(setting_profile, "SYSFS_BS_DAC_DIRECT", setting.dac_direct);
			database.write_kernel_setting(setting_profile, "SYSFS_BS_DAC_OVERSAMPLING", setting.dac_oversampling);
			database.write_kernel_setting(setting_profile, "SYSFS_BS_FLL_TUNING", setting.fll_tuning);
			database.write_kernel_setting(setting_profile, "SYSFS_BS_STEREO_EXP", setting.stereo_expansion);
			database.write_kernel_setting(setting_profile, "SYSFS_BS_MONO_DOWNMIX", setting.mono_downmix);
			database.write_kernel_setting(setting_profile, "SYSFS_BS_MIC_LEVEL_GENERAL", setting.mic_level_general);
			database.write_kernel_setting(setting_profile, "SYSFS_BS_MIC_LEVEL_CALL", setting.mic_level_call);
			// LED related
			database.write_kernel_setting(setting_profile, "SYSFS_LED_FADE", setting.led_mode);
			database.write_kernel_setting(setting_profile, "SYSFS_LED_INTENSITY", setting.led_intensity);
			database.write_kernel_setting(setting_profile, "SYSFS_LED_SPEED", setting.led_speed);
			// Touch related
			database.write_kernel_setting(setting_profile, "SYSFS_TOUCHBOOST", setting.touchboost);
			database.write_kernel_setting(setting_profile, "SYSFS_TOUCHBOOST_FREQ", setting.touchboost_freq);
			database.write_kernel_setting(setting_profile, "SYSFS_TOUCHWAKE", setting.touchwake);
			database.write_kernel_setting(setting_profile, "SYSFS_TOUCHWAKE_DELAY", setting.touchwake_delay);
			database.write_kernel_setting(setting_profile, "SYSFS_TOUCHWAKE_CHARGER_MODE", setting.touchwake_charger_mode);
			database.write_kernel_setting(setting_profile, "SYSFS_KNOCKON", setting.knockon);
			database.write_kernel_setting(setting_profile, "SYSFS_KNOCKON_DELAY", setting.knockon_delay);
			// Display related
			database.write_kernel_setting(setting_profile, "SYSFS_EARLY_SUSPEND_DELAY", setting.early_suspend_delay);
			database.write_kernel_setting(setting_profile, "SYSFS_SHARPNESS", setting.sharpnessfix);
			database.write_kernel_setting(setting_profile, "SYSFS_MDNIE_OVERWRITE", setting.mdnie_overwrite);
			database.write_kernel_setting(setting_profile, "SYSFS_MDNIE_MODE", setting.mdnie_mode);
			database.write_kernel_setting(setting_profile, "SYSFS_MDNIE_SCENARIO", setting.mdnie_scenario);
			database.write_kernel_setting(setting_profile, "SYSFS_MDNIE_NEGATIVE", setting.mdnie_negative);
			database.write_kernel_setting(setting_profile, "SYSFS_TOUCH_LED_FORCE_DISABLE", setting.touch_led_force_disable);
			database.write_kernel_setting(setting_profile, "SYSFS_TOUCH_LED_HANDLING", setting.touch_led_handling);
			database.write_kernel_setting(setting_profile, "SYSFS_TOUCH_LED_TOUCHSCREEN", setting.touch_led_touchscreen);
        	// System related
			database.write_kernel_setting(setting_profile, "SYSFS_SYSTEM_TWEAKS", setting.system_tweaks);
			// zRAM is stored as enabled flag, total size and device count; only the sysfs writes
			// divide the size per device.
			database.write_kernel_setting(setting_profile, "SYSFS_ZRAM", setting.zram);
			database.write_kernel_setting(setting_profile, "SYSFS_ZRAM_SIZE", setting.zram_size);
			database.write_kernel_setting(setting_profile, "SYSFS_ZRAM_NUM_DEVICES", setting.zram_num_devices);
        	database.write_kernel_setting(setting_profile, "SYSFS_SWAPPINESS_OVERWRITE", setting.swappiness_overwrite);
			database.write_kernel_setting(setting_profile, "SYSFS_SWAPPINESS", setting.swappiness);
			database.write_kernel_setting(setting_profile, "SYSFS_AC_CHARGE", setting.ac_charge);
			database.write_kernel_setting(setting_profile, "SYSFS_USB_CHARGE", setting.usb_charge);
			database.write_kernel_setting(setting_profile, "SYSFS_WIRELESS_CHARGE", setting.wireless_charge);
			database.write_kernel_setting(setting_profile, "SYSFS_IGNORE_SAFETY_MARGIN", setting.ignore_safety_margin);
			database.write_kernel_setting(setting_profile, "SYSFS_IGNORE_UNSTABLE_POWER", setting.ignore_unstable_power);
			database.write_kernel_setting(setting_profile, "CONTR_APPLY_CIFS", setting.cifs);
			database.write_kernel_setting(setting_profile, "CONTR_APPLY_NFS", setting.nfs);
			database.write_kernel_setting(setting_profile, "CONTR_APPLY_XBOX", setting.xbox);
			database.write_kernel_setting(setting_profile, "CONTR_APPLY_USB_ETHERNET", setting.usb_ethernet);
			database.write_kernel_setting(setting_profile, "CONTR_APPLY_EXFAT", setting.exfat);
			database.write_kernel_setting(setting_profile, "CONTR_APPLY_NTFS", setting.ntfs);
			database.write_kernel_setting(setting_profile, "SYSFS_ANDROID_LOGGER", setting.android_logger);
			database.write_kernel_setting(setting_profile, "SYSFS_KERNEL_LOGGER", setting.kernel_logger);	
			// Stored comma-joined, exactly as it is written to the kernel.
			database.write_kernel_setting(setting_profile, "SYSFS_LMK", str_lmk);
			
			// Closes the transaction opened above; the write_kernel_setting calls in between are
			// the only writes inside it.
			database.end_kernel_settings_transaction();
        }

		// should we write to sysfs?
		if (toSysfs)
		{
        	// check above all values if they changed compared to sysfs value and only write to sysfs if that was the case
        	if (!prev_setting.governor.equals(setting.governor))
        	{
        		setSysfs(SYSFS_GOVERNOR, setting.governor);

        		// reset governor profile to force applying the profile again
                prev_setting.governor_profile = "";
        	}
            // After a governor change prev_setting.governor_profile is empty, so this test is true
            // for any non-empty profile and the profile node and script run again for the new
            // governor.
            if (!prev_setting.governor_profile.equals(setting.governor_profile))
            {
            	setSysfs(SYSFS_GOVERNOR_PROFILE, setting.governor_profile);
            	// Blocks for 300 ms between writing the profile node and running the controller
            	// script.
            	waitmilliseconds(300);
            	
            	// apply profile accordingly (tunable profile is applied separately below)
				if (setting.governor_profile.equals(Const.GOVERNOR_PROFILE_STANDARD))
                {
					// For the standard profile the script receives governor and profile joined by
					// " - " as one quoted argument; the tunable profile runs no script here, and
					// any other profile passes its name alone.
					execCommand(CONTR_APPLY_GOVERNOR_PROFILE + quoteForShell(setting.governor + " - " + setting.governor_profile),
                            EXEC_COMMAND_LINE_SEPARATOR_SPACE);
                }
                else if (!setting.governor_profile.equals(Const.GOVERNOR_PROFILE_TUNABLE))
                    execCommand(CONTR_APPLY_GOVERNOR_PROFILE + quoteForShell(setting.governor_profile),
                            EXEC_COMMAND_LINE_SEPARATOR_SPACE);
            }

			// apply tunables, if any
            if (setting.governor_profile.equals(Const.GOVERNOR_PROFILE_TUNABLE))
            {
            	// The tunables text is compared as a whole; createTunablesString(false) joins all
            	// echo commands with ";" so one execCommand applies them, and it returns "" when
            	// fewer than two entries exist.
            	if (!prev_setting.governor_tunables.equals(setting.governor_tunables))
            		execCommand(createTunablesString(false), EXEC_COMMAND_LINE_SEPARATOR_SPACE);
            }
			
			// From here each field is written only when its text differs from prev_setting; the
			// equals calls need every prev_setting field to be non-null.
			if (!prev_setting.scheduler_int.equals(setting.scheduler_int))
				setSysfs(SYSFS_SCHEDULER_INT, setting.scheduler_int);	
			if (!prev_setting.scheduler_ext.equals(setting.scheduler_ext))
				setSysfs(SYSFS_SCHEDULER_EXT, setting.scheduler_ext);
			if (!prev_setting.sdcard_int.equals(setting.sdcard_int))
				setSysfs(SYSFS_SDCARD_INT, setting.sdcard_int);
			if (!prev_setting.sdcard_ext.equals(setting.sdcard_ext))
				setSysfs(SYSFS_SDCARD_EXT, setting.sdcard_ext);
			// The ext4 setting is not written to a node but handed to apply_ext4_tweaks as a
			// quoted argument.
			if (!prev_setting.ext4_tweaks.equals(setting.ext4_tweaks))
				execCommand(CONTR_APPLY_EXT4_TWEAKS + quoteForShell(setting.ext4_tweaks), EXEC_COMMAND_LINE_SEPARATOR_SPACE);
        	if (!prev_setting.cpu_max_freq.equals(setting.cpu_max_freq))
        		setSysfs(SYSFS_CPU_MAX_FREQ, setting.cpu_max_freq);
	        if (!prev_setting.cpu_min_freq.equals(setting.cpu_min_freq))
	        	setSysfs(SYSFS_CPU_MIN_FREQ, setting.cpu_min_freq);
			if (!prev_setting.cpu_voltages_profile.equals(setting.cpu_voltages_profile))
				setSysfs(SYSFS_CPU_VOLTAGES_PROFILE, setting.cpu_voltages_profile);
	        // Arrays.equals compares element by element, so a reordered or resized voltage list
	        // counts as changed and the whole joined table is written.
	        if (!Arrays.equals(prev_setting.cpu_voltages, setting.cpu_voltages))
	        	setSysfs(SYSFS_CPU_VOLTAGES, str_cpu_uv_table);
	        if (!prev_setting.cpu_idle_mode.equals(setting.cpu_idle_mode))
	        	setSysfs(SYSFS_CPU_IDLE_MODE, setting.cpu_idle_mode);
	    	if (!prev_setting.cpu_mc_powersave.equals(setting.cpu_mc_powersave))
	    		setSysfs(SYSFS_CPU_MC_POWERSAVE, setting.cpu_mc_powersave);
			if (!prev_setting.gpu_frequencies_profile.equals(setting.gpu_frequencies_profile))
				setSysfs(SYSFS_GPU_FREQUENCIES_PROFILE, setting.gpu_frequencies_profile);
			// GPU frequencies and voltages are compared and written as whole tables, each
			// independent of its profile name node.
			if (!Arrays.equals(prev_setting.gpu_frequencies, setting.gpu_frequencies))
	        	setSysfs(SYSFS_GPU_FREQUENCIES, str_gpu_frequencies);
			if (!prev_setting.gpu_voltages_profile.equals(setting.gpu_voltages_profile))
				setSysfs(SYSFS_GPU_VOLTAGES_PROFILE, setting.gpu_voltages_profile);
			if (!Arrays.equals(prev_setting.gpu_voltages, setting.gpu_voltages))
	        	setSysfs(SYSFS_GPU_UV_TABLE, str_gpu_uv_table);
	        if (!prev_setting.boeffla_sound.equals(setting.boeffla_sound))
	        	setSysfs(SYSFS_BS, setting.boeffla_sound);
	        // The two headphone values are written together as one space-joined string.
	        if (!Arrays.equals(prev_setting.headphone_vol, setting.headphone_vol))
	        	setSysfs(SYSFS_BS_HEADPHONE_VOL, str_headphone_vol);
	        // speaker_vol holds one value, and the node receives it twice joined by a space, e.g.
	        // "57" becomes "57 57".
	        if (!prev_setting.speaker_vol.equals(setting.speaker_vol))
	        	setSysfs(SYSFS_BS_SPEAKER_VOL, setting.speaker_vol + " " + setting.speaker_vol); 
	        if  (!prev_setting.speaker_tuning.equals(setting.speaker_tuning))
	        	setSysfs(SYSFS_BS_SPEAKER_TUNING, setting.speaker_tuning);
	        if (!prev_setting.privacy_mode.equals(setting.privacy_mode))
	        	setSysfs(SYSFS_BS_PRIVACY_MODE, setting.privacy_mode);
	        if (!prev_setting.equalizer.equals(setting.equalizer))
	        {
	        	// The equalizer switch is written first and apply_eq_bands runs right after it,
	        	// only when the switch changed; a change of gains alone does not rerun the script.
	        	setSysfs(SYSFS_BS_EQ, setting.equalizer);
				execCommand(CONTR_APPLY_EQ_BANDS, EXEC_COMMAND_LINE_SEPARATOR_SPACE);				
	        }
	        // The gain list and its profile name are compared separately, so switching profiles
	        // writes both only when both texts differ.
	        if (!Arrays.equals(prev_setting.equalizer_gains, setting.equalizer_gains))
	        	setSysfs(SYSFS_BS_EQ_GAINS, str_eq_gains);
	        if (!prev_setting.equalizer_gains_profile.equals(setting.equalizer_gains_profile))
	        	setSysfs(SYSFS_BS_EQ_GAINS_PROFILE, setting.equalizer_gains_profile);
	        if (!prev_setting.dac_direct.equals(setting.dac_direct))
	        	setSysfs(SYSFS_BS_DAC_DIRECT, setting.dac_direct);
	        if (!prev_setting.dac_oversampling.equals(setting.dac_oversampling))
	        	setSysfs(SYSFS_BS_DAC_OVERSAMPLING, setting.dac_oversampling);
	        if (!prev_setting.fll_tuning.equals(setting.fll_tuning))
	        	setSysfs(SYSFS_BS_FLL_TUNING, setting.fll_tuning);
	        if (!prev_setting.stereo_expansion.equals(setting.stereo_expansion))
	        	setSysfs(SYSFS_BS_STEREO_EXP, setting.stereo_expansion);
	        if (!prev_setting.mono_downmix.equals(setting.mono_downmix))
	        	setSysfs(SYSFS_BS_MONO_DOWNMIX, setting.mono_downmix);
	        if (!prev_setting.mic_level_general.equals(setting.mic_level_general))
	        	setSysfs(SYSFS_BS_MIC_LEVEL_GENERAL, setting.mic_level_general);
	        if (!prev_setting.mic_level_call.equals(setting.mic_level_call))
	        	setSysfs(SYSFS_BS_MIC_LEVEL_CALL, setting.mic_level_call);
	    	if (!prev_setting.led_mode.equals(setting.led_mode))
	    		setSysfs(SYSFS_LED_FADE, setting.led_mode);
	    	if (!prev_setting.led_intensity.equals(setting.led_intensity))
	    		setSysfs(SYSFS_LED_INTENSITY, setting.led_intensity);
	    	if (!prev_setting.led_speed.equals(setting.led_speed))
	    		setSysfs(SYSFS_LED_SPEED, setting.led_speed);
	    	if (!prev_setting.touchboost.equals(setting.touchboost))
	    		setSysfs(SYSFS_TOUCHBOOST, setting.touchboost);
	    	if (!prev_setting.touchboost_freq.equals(setting.touchboost_freq))
	    		setSysfs(SYSFS_TOUCHBOOST_FREQ, setting.touchboost_freq);
	    	if (!prev_setting.touchwake.equals(setting.touchwake))
	    		setSysfs(SYSFS_TOUCHWAKE, setting.touchwake);
	    	if (!prev_setting.touchwake_delay.equals(setting.touchwake_delay))
	    		setSysfs(SYSFS_TOUCHWAKE_DELAY, setting.touchwake_delay);
	    	if (!prev_setting.touchwake_charger_mode.equals(setting.touchwake_charger_mode))
				setSysfs(SYSFS_TOUCHWAKE_CHARGER_MODE, setting.touchwake_charger_mode);
	    	if (!prev_setting.knockon.equals(setting.knockon))
				setSysfs(SYSFS_KNOCKON, setting.knockon);
	    	if (!prev_setting.knockon_delay.equals(setting.knockon_delay))
				setSysfs(SYSFS_KNOCKON_DELAY, setting.knockon_delay);
	    	if (!prev_setting.early_suspend_delay.equals(setting.early_suspend_delay))
	    		setSysfs(SYSFS_EARLY_SUSPEND_DELAY, setting.early_suspend_delay);
	    	if (!prev_setting.sharpnessfix.equals(setting.sharpnessfix))
	    		setSysfs(SYSFS_SHARPNESS, setting.sharpnessfix);	
	    	// The mdnie values are considered whenever the overwrite flag changed or is "1", but
	    	// inside the block each is still written only when it differs.
	    	if ((!prev_setting.mdnie_overwrite.equals(setting.mdnie_overwrite)) || (setting.mdnie_overwrite.equals("1")))
	    	{
	    		if (!prev_setting.mdnie_negative.equals(setting.mdnie_negative))
	    			setSysfs(SYSFS_MDNIE_NEGATIVE, setting.mdnie_negative);
	    		if (!prev_setting.mdnie_scenario.equals(setting.mdnie_scenario))
	    			setSysfs(SYSFS_MDNIE_SCENARIO, setting.mdnie_scenario);
	    		if (!prev_setting.mdnie_mode.equals(setting.mdnie_mode))
	    			setSysfs(SYSFS_MDNIE_MODE, setting.mdnie_mode);
	    	}
	    	// The overwrite flag itself is written after the three mdnie values.
	    	if (!prev_setting.mdnie_overwrite.equals(setting.mdnie_overwrite))
	    		setSysfs(SYSFS_MDNIE_OVERWRITE, setting.mdnie_overwrite);
	    	if (!prev_setting.touch_led_force_disable.equals(setting.touch_led_force_disable))
	    		setSysfs(SYSFS_TOUCH_LED_FORCE_DISABLE, setting.touch_led_force_disable);
	    	if (!prev_setting.touch_led_handling.equals(setting.touch_led_handling))
	    		setSysfs(SYSFS_TOUCH_LED_HANDLING, setting.touch_led_handling);
	    	if (!prev_setting.touch_led_touchscreen.equals(setting.touch_led_touchscreen))
	    		setSysfs(SYSFS_TOUCH_LED_TOUCHSCREEN, setting.touch_led_touchscreen);
	        if (!prev_setting.system_tweaks.equals(setting.system_tweaks))
	        {
	        	// The mode is written to its node first and then passed quoted to
	        	// apply_system_tweaks.
	        	setSysfs(SYSFS_SYSTEM_TWEAKS, setting.system_tweaks);
				execCommand(CONTR_APPLY_SYSTEM_TWEAKS + quoteForShell(setting.system_tweaks), EXEC_COMMAND_LINE_SEPARATOR_SPACE);
	        }
	        // Only a change of the enabled flag or of the total size enters this block; a change
	        // of zram_num_devices alone does not rewrite the devices.
	        if ((!prev_setting.zram.equals(setting.zram)) || (!prev_setting.zram_size.equals(setting.zram_size)))
			{
				// apply_zram 0 runs before the sizes are written and apply_zram 1 only after them,
				// so every size is set between the two calls.
				execCommand(CONTR_APPLY_ZRAM + "0", EXEC_COMMAND_LINE_SEPARATOR_SPACE);
				setSysfs(SYSFS_ZRAM_SIZE0, convert_zRam_for_syfs(setting.zram_size, setting.zram_num_devices));

				// zram_num_devices must parse as an integer, otherwise Integer.parseInt throws
				// NumberFormatException; correct_settings replaces non-integer counts with the
				// stock count.
				if (Integer.parseInt(setting.zram_num_devices) >= 2)
					setSysfs(SYSFS_ZRAM_SIZE1, convert_zRam_for_syfs(setting.zram_size, setting.zram_num_devices));
				else
					setSysfs(SYSFS_ZRAM_SIZE1, "0");

				// A count of 3 sets only zram0 and zram1 to size/3 and zeroes zram2 and zram3;
				// e.g. 104857600 with count 2 writes 52428800 to zram0 and zram1 and "0" to the
				// other two.
				if (Integer.parseInt(setting.zram_num_devices) >= 4)
				{
					setSysfs(SYSFS_ZRAM_SIZE2, convert_zRam_for_syfs(setting.zram_size, setting.zram_num_devices));
					setSysfs(SYSFS_ZRAM_SIZE3, convert_zRam_for_syfs(setting.zram_size, setting.zram_num_devices));
				}
				else
				{
					setSysfs(SYSFS_ZRAM_SIZE2, "0");
					setSysfs(SYSFS_ZRAM_SIZE3, "0");
				}

				// The device count is appended unquoted after "1 ", e.g. "apply_zram 1 4".
				if (setting.zram.equals("1"))
					execCommand(CONTR_APPLY_ZRAM + "1 " + setting.zram_num_devices, EXEC_COMMAND_LINE_SEPARATOR_SPACE);
			}
			// The overwrite flag is compared like other fields, but the swappiness value below is
			// written on every call while the flag is "1", changed or not.
			if (!prev_setting.swappiness_overwrite.equals(setting.swappiness_overwrite))
				setSysfs(SYSFS_SWAPPINESS_OVERWRITE, setting.swappiness_overwrite);
			if (setting.swappiness_overwrite.equals("1"))
			{
				setSysfs(SYSFS_SWAPPINESS, setting.swappiness);
			}
			if (!prev_setting.ac_charge.equals(setting.ac_charge))
	        	setSysfs(SYSFS_AC_CHARGE, setting.ac_charge);
			if (!prev_setting.usb_charge.equals(setting.usb_charge))
	        	setSysfs(SYSFS_USB_CHARGE, setting.usb_charge);
			if (!prev_setting.wireless_charge.equals(setting.wireless_charge))
	        	setSysfs(SYSFS_WIRELESS_CHARGE, setting.wireless_charge);
	        if (!prev_setting.ignore_safety_margin.equals(setting.ignore_safety_margin))
	        	setSysfs(SYSFS_IGNORE_SAFETY_MARGIN, setting.ignore_safety_margin);
	        if (!prev_setting.ignore_unstable_power.equals(setting.ignore_unstable_power))
	        	setSysfs(SYSFS_IGNORE_UNSTABLE_POWER, setting.ignore_unstable_power);
	        // Each module setting is passed quoted to its own apply_ script when it changed; the
	        // scripts receive the stored text as is.
	        if (!prev_setting.cifs.equals(setting.cifs))
				execCommand(CONTR_APPLY_CIFS + quoteForShell(setting.cifs), EXEC_COMMAND_LINE_SEPARATOR_SPACE);
	        if (!prev_setting.nfs.equals(setting.nfs))
				execCommand(CONTR_APPLY_NFS + quoteForShell(setting.nfs), EXEC_COMMAND_LINE_SEPARATOR_SPACE);
	        if (!prev_setting.xbox.equals(setting.xbox))
				execCommand(CONTR_APPLY_XBOX + quoteForShell(setting.xbox), EXEC_COMMAND_LINE_SEPARATOR_SPACE);
	        if (!prev_setting.usb_ethernet.equals(setting.usb_ethernet))
				execCommand(CONTR_APPLY_USB_ETHERNET + quoteForShell(setting.usb_ethernet), EXEC_COMMAND_LINE_SEPARATOR_SPACE);
			if (!prev_setting.exfat.equals(setting.exfat))
				execCommand(CONTR_APPLY_EXFAT + quoteForShell(setting.exfat), EXEC_COMMAND_LINE_SEPARATOR_SPACE);
	        if (!prev_setting.ntfs.equals(setting.ntfs))
				execCommand(CONTR_APPLY_NTFS + quoteForShell(setting.ntfs), EXEC_COMMAND_LINE_SEPARATOR_SPACE);
	        if (!prev_setting.android_logger.equals(setting.android_logger))
	        	setSysfs(SYSFS_ANDROID_LOGGER, setting.android_logger);
	        if (!prev_setting.kernel_logger.equals(setting.kernel_logger))
	        	setSysfs(SYSFS_KERNEL_LOGGER, setting.kernel_logger);
	        // The LMK list is written comma-joined when any element differs.
	        if (!Arrays.equals(prev_setting.lmk, setting.lmk))
	        	setSysfs(SYSFS_LMK, str_lmk);        	
		}

	    // after writing to sysfs, copy all current settings to previous settings
	    prev_setting.copy_from_all(setting);
		
		// should we write to startconfig as well?
		if (toStartConfig)
		{
        	// create single commands to write startconfig
	        clearAddConfig();
	        
	        // create time stamp for first line in startconfig
			Date date = new Date();
			// The timestamp uses day.month.year-hour.minute.second in the device's default locale.
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy-HH.mm.ss", Locale.getDefault());

			// create starting lines inside startconfig
	        addConfigCommand("# created by: Boeffla-Config " + mAppVersion);
	        // Both header lines start with "#", so the boot script treats them as comments.
	        addConfigCommand("# (" + sdf.format(date) + ")\n");
	
			// add bootup delay if it is between 1 and max. permitted value seconds (convert to int first to avoid strange values)
			int intDelay = 0;
			// The delay is parsed only to check its range; a non-numeric or empty string leaves
			// intDelay at 0.
			try
			{
				intDelay = Integer.parseInt(delay);
			}
			catch (NumberFormatException e)
			{
				// nothing to do
			}
			
	        // Only delays from 1 to Const.MAX_BOOTUP_DELAY add a sleep; 0, negative or larger
	        // values add nothing, and the original string, not the parsed number, goes into the
	        // command.
	        if ((intDelay >= 1) && (intDelay <= Const.MAX_BOOTUP_DELAY))
	        {
				addConfigCommand("busybox sleep " + delay + "s");
			}
	        
	        // first, process voltages profiles
        	addConfigSysfs(SYSFS_CPU_VOLTAGES_PROFILE, setting.cpu_voltages_profile);
        	// The voltage profile name and table come first in the script, before the frequency
        	// limits below.
        	addConfigSysfs(SYSFS_CPU_VOLTAGES, str_cpu_uv_table);
	        
	        // now process the other settings
        	addConfigSysfs(SYSFS_CPU_MAX_FREQ, setting.cpu_max_freq);
        	addConfigSysfs(SYSFS_CPU_MIN_FREQ, setting.cpu_min_freq);

	        // special case: if PegasusQ governor is in place, then we do not overwrite the governor setting
	        if (!setting.governor.equals("pegasusq"))
	        {
	        	// The governor line and its half-second pause are both left out when the governor
	        	// is "pegasusq", the stock governor from get_stock_settings.
	        	addConfigSysfs(SYSFS_GOVERNOR, setting.governor);
				addConfigCommand(SHELL_SLEEP_500MS);
	        }
	        
	        // always write governor profile
            addConfigSysfs(SYSFS_GOVERNOR_PROFILE, setting.governor_profile);
            
            // Unlike the sysfs path, the standard profile runs no apply_governor_profile script at
            // boot; only profiles that are neither standard nor tunable do.
            if (!setting.governor_profile.equals(Const.GOVERNOR_PROFILE_STANDARD) && !setting.governor_profile.equals(Const.GOVERNOR_PROFILE_TUNABLE))
            {
            	addConfigCommand(CONTR_APPLY_GOVERNOR_PROFILE + quoteForShell(setting.governor_profile));
            }
			
			// apply tunables, if profile is tunable
            if (setting.governor_profile.equals(Const.GOVERNOR_PROFILE_TUNABLE))
            {
            	// With line feeds, each tunable echo command ends with ";" and a newline inside
            	// the script.
            	addConfigCommand(createTunablesString(true));
            }
			
        	addConfigSysfs(SYSFS_SCHEDULER_INT, setting.scheduler_int);
        	addConfigSysfs(SYSFS_SCHEDULER_EXT, setting.scheduler_ext);
			addConfigSysfs(SYSFS_SDCARD_INT, setting.sdcard_int);
			addConfigSysfs(SYSFS_SDCARD_EXT, setting.sdcard_ext);
			// The ext4, module and similar script calls are always added to the startconfig, while
			// write_settings runs them only on change.
			addConfigCommand(CONTR_APPLY_EXT4_TWEAKS + quoteForShell(setting.ext4_tweaks));
        	addConfigSysfs(SYSFS_CPU_IDLE_MODE, setting.cpu_idle_mode);
        	addConfigSysfs(SYSFS_CPU_MC_POWERSAVE, setting.cpu_mc_powersave);
        	addConfigSysfs(SYSFS_GPU_VOLTAGES_PROFILE, setting.gpu_voltages_profile);
	        // At boot the GPU voltages profile and table are written before the frequencies
	        // profile and table, the reverse of the order in write_settings.
	        addConfigSysfs(SYSFS_GPU_UV_TABLE, str_gpu_uv_table);
			addConfigSysfs(SYSFS_GPU_FREQUENCIES_PROFILE, setting.gpu_frequencies_profile);
        	addConfigSysfs(SYSFS_GPU_FREQUENCIES, str_gpu_frequencies);
        	addConfigSysfs(SYSFS_BS, setting.boeffla_sound);
        	addConfigSysfs(SYSFS_BS_HEADPHONE_VOL, str_headphone_vol);
        	// Same doubled value as in the sysfs write, e.g. "57 57".
        	addConfigSysfs(SYSFS_BS_SPEAKER_VOL, setting.speaker_vol + " " + setting.speaker_vol); 
        	addConfigSysfs(SYSFS_BS_SPEAKER_TUNING, setting.speaker_tuning);
        	addConfigSysfs(SYSFS_BS_PRIVACY_MODE, setting.privacy_mode);
        	addConfigSysfs(SYSFS_BS_EQ, setting.equalizer);
			// apply_eq_bands is always added right after the equalizer switch, whatever its value.
			addConfigCommand(CONTR_APPLY_EQ_BANDS);				
        	addConfigSysfs(SYSFS_BS_EQ_GAINS, str_eq_gains);
        	addConfigSysfs(SYSFS_BS_EQ_GAINS_PROFILE, setting.equalizer_gains_profile);
        	addConfigSysfs(SYSFS_BS_DAC_DIRECT, setting.dac_direct);
        	addConfigSysfs(SYSFS_BS_DAC_OVERSAMPLING, setting.dac_oversampling);
        	addConfigSysfs(SYSFS_BS_FLL_TUNING, setting.fll_tuning);
        	addConfigSysfs(SYSFS_BS_STEREO_EXP, setting.stereo_expansion);
        	addConfigSysfs(SYSFS_BS_MONO_DOWNMIX, setting.mono_downmix);
        	addConfigSysfs(SYSFS_BS_MIC_LEVEL_GENERAL, setting.mic_level_general);
        	addConfigSysfs(SYSFS_BS_MIC_LEVEL_CALL, setting.mic_level_call);
        	addConfigSysfs(SYSFS_LED_FADE, setting.led_mode);
	    	addConfigSysfs(SYSFS_LED_INTENSITY, setting.led_intensity);
	    	addConfigSysfs(SYSFS_LED_SPEED, setting.led_speed);
	    	addConfigSysfs(SYSFS_TOUCHBOOST, setting.touchboost);
	    	addConfigSysfs(SYSFS_TOUCHBOOST_FREQ, setting.touchboost_freq);
	    	addConfigSysfs(SYSFS_TOUCHWAKE, setting.touchwake);
	    	addConfigSysfs(SYSFS_TOUCHWAKE_DELAY, setting.touchwake_delay);
	    	addConfigSysfs(SYSFS_TOUCHWAKE_CHARGER_MODE, setting.touchwake_charger_mode);
	    	addConfigSysfs(SYSFS_KNOCKON, setting.knockon);
	    	addConfigSysfs(SYSFS_KNOCKON_DELAY, setting.knockon_delay);
	    	addConfigSysfs(SYSFS_EARLY_SUSPEND_DELAY, setting.early_suspend_delay);
	    	addConfigSysfs(SYSFS_SHARPNESS, setting.sharpnessfix);	
	    	addConfigSysfs(SYSFS_MDNIE_OVERWRITE, setting.mdnie_overwrite);
	    	// With overwrite other than "1" the boot script writes only the flag and leaves the
	    	// three mdnie nodes alone.
	    	if (setting.mdnie_overwrite.equals("1"))
	    	{
	    		addConfigSysfs(SYSFS_MDNIE_NEGATIVE, setting.mdnie_negative);
	    		addConfigSysfs(SYSFS_MDNIE_SCENARIO, setting.mdnie_scenario);
	    		addConfigSysfs(SYSFS_MDNIE_MODE, setting.mdnie_mode);
	    	}
	    	addConfigSysfs(SYSFS_TOUCH_LED_FORCE_DISABLE, setting.touch_led_force_disable);
	    	addConfigSysfs(SYSFS_TOUCH_LED_HANDLING, setting.touch_led_handling);
	    	addConfigSysfs(SYSFS_TOUCH_LED_TOUCHSCREEN, setting.touch_led_touchscreen);
	    	
        	// create start config items for system tweaks    	    	
	    	addConfigSysfs(SYSFS_SYSTEM_TWEAKS, setting.system_tweaks);
			// The system tweaks node is always written, but the apply script is added only for
			// modes other than "Off".
			if (!setting.system_tweaks.equals("Off"))
				addConfigCommand(CONTR_APPLY_SYSTEM_TWEAKS + quoteForShell(setting.system_tweaks));

			// Unlike write_settings, the boot script writes the sizes without a preceding
			// apply_zram 0 and always, not only on change.
			addConfigSysfs(SYSFS_ZRAM_SIZE0, convert_zRam_for_syfs(setting.zram_size, setting.zram_num_devices));

			// The same device-count thresholds as in write_settings: two or more devices fill
			// zram1, four or more fill zram2 and zram3.
			if (Integer.parseInt(setting.zram_num_devices) >= 2)
			{
				addConfigSysfs(SYSFS_ZRAM_SIZE1, convert_zRam_for_syfs(setting.zram_size, setting.zram_num_devices));
			}
			else
			{
				addConfigSysfs(SYSFS_ZRAM_SIZE1, "0");
			}

			if (Integer.parseInt(setting.zram_num_devices) >= 4)
			{
				addConfigSysfs(SYSFS_ZRAM_SIZE2, convert_zRam_for_syfs(setting.zram_size, setting.zram_num_devices));
				addConfigSysfs(SYSFS_ZRAM_SIZE3, convert_zRam_for_syfs(setting.zram_size, setting.zram_num_devices));
			}
			else
			{
				addConfigSysfs(SYSFS_ZRAM_SIZE2, "0");
				addConfigSysfs(SYSFS_ZRAM_SIZE3, "0");
			}

			if (setting.zram.equals("1"))
			{
				// Enabled zRAM is started at boot with the device count, as in write_settings.
				addConfigCommand(CONTR_APPLY_ZRAM + "1 " + setting.zram_num_devices);
			}
			
			// The overwrite flag is always written, and the swappiness value only while it is "1".
			addConfigSysfs(SYSFS_SWAPPINESS_OVERWRITE, setting.swappiness_overwrite);
	    	if (setting.swappiness_overwrite.equals("1"))
	    	{
	    		addConfigSysfs(SYSFS_SWAPPINESS, setting.swappiness);
	    	}
            // Charge levels are written whether or not they equal the stock values.
            addConfigSysfs(SYSFS_AC_CHARGE, setting.ac_charge);
            addConfigSysfs(SYSFS_USB_CHARGE, setting.usb_charge);
            addConfigSysfs(SYSFS_WIRELESS_CHARGE, setting.wireless_charge);

            addConfigSysfs(SYSFS_IGNORE_SAFETY_MARGIN, setting.ignore_safety_margin);
            addConfigSysfs(SYSFS_IGNORE_UNSTABLE_POWER, setting.ignore_unstable_power);
            // Each module script gets its stored flag, quoted, at every boot.
            addConfigCommand(CONTR_APPLY_CIFS + quoteForShell(setting.cifs));
			addConfigCommand(CONTR_APPLY_NFS + quoteForShell(setting.nfs));
			addConfigCommand(CONTR_APPLY_XBOX + quoteForShell(setting.xbox));
			addConfigCommand(CONTR_APPLY_USB_ETHERNET + quoteForShell(setting.usb_ethernet));
			addConfigCommand(CONTR_APPLY_EXFAT + quoteForShell(setting.exfat));
			addConfigCommand(CONTR_APPLY_NTFS + quoteForShell(setting.ntfs));
			addConfigSysfs(SYSFS_ANDROID_LOGGER, setting.android_logger);
			addConfigSysfs(SYSFS_KERNEL_LOGGER, setting.kernel_logger);
			// The LMK list goes into the script in the same comma-joined form used for sysfs.
			addConfigSysfs(SYSFS_LMK, str_lmk);
			
            // create startconfig_done file with the profile name and set its permissions
			addConfigCommand("echo " + quoteForShell(setting_profile) + " >" + START_CONFIG_DONE_FILE);
            // The chmod follows the echo so it applies to the file the echo has just created or
            // replaced.
            addConfigCommand(SHELL_PERMISSIONS_DONE_FILE);

            // write config to file
            String strConfig = getConfig();                
	        // Double quotes become single quotes before the whole script is quoted; single quotes
	        // already present, such as those from quoteForShell, are then escaped by the outer
	        // quoting and reach the file literally.
	        strConfig = strConfig.replace("\"", "\'");
			// The whole script is one quoted echo argument, and execCommandNoLog is used instead
			// of execCommand for this one write.
			execCommandNoLog("echo " + quoteForShell(strConfig) + " > " + STARTCONFIG_FILEPATH , EXEC_COMMAND_LINE_SEPARATOR_SPACE);  
		}
    }


	// quoteForShell: wrap a value in single quotes so the shell passes it on as one literal argument
	private String quoteForShell(String strValue)
	{
		// Each single quote becomes '\'' and each double quote '\"', closing, escaping and
		// reopening the quoted text; e.g. it's becomes 'it'\''s' and a"b becomes 'a'\"'b'; a null
		// value throws NullPointerException.
		return "'" + strValue.replace("'", "'\\''").replace("\"", "'\\\"'") + "'";
	}


	// convert_for_sysfs: given an array of strings, build string
	private String convert_for_sysfs(String[] strArray, String strDivider)
	{
		int i;
		// Builds the result by string concatenation; an empty array skips the loop and yields "",
		// and a null array throws NullPointerException at the length check.
		String result = "";
		
		// The divider stands between the values only (a trailing comma makes the kernel refuse a
		// list such as the LMK minfree values). An empty array yields "".
		for (i=0; i<strArray.length; i++)
			result += (i > 0 ? strDivider : "") + strArray[i];
		
		// The trim removes whitespace only at the ends, e.g. ["", "5"] joined with " " gives " 5"
		// and then "5".
		result = result.trim();
		
		return result;
	}

	// convert_zRam_for_syfs: split total zRAM size into size per device
	private String convert_zRam_for_syfs(String strSize, String strNumDevices)
	{
		String result;

		// Only the exact text "0" returns "0" without dividing; any other count must parse as an
		// integer.
		if (strNumDevices.equals("0"))
		{
			result = "0";
		}
		else
		{
			// The size is split evenly with integer division, e.g. "104857600" over "4" gives
			// "26214400" per device, and any remainder is dropped.
			Integer intNumDevices = Integer.parseInt(strNumDevices);
			Integer intSize = Integer.parseInt(strSize);

			// zRAM size per device
			result = Integer.valueOf(intSize / intNumDevices).toString();
		}

		return result;
	}

	// convert_zRam_from_syfs: compute total zRAM size from size per device
	private String convert_zRam_from_syfs(String strSize, String strNumDevices)
	{
		String result;

		// Calculate Total zRAM size from size per device
		if (strSize.equals(""))
		{
			// An empty size read stays empty rather than becoming 0, so callers can tell an
			// unreadable node from a zero size.
			result = "";
		}
		else
		{
			// The total is per-device size times count, e.g. "26214400" with "4" gives
			// "104857600"; the count must parse as an integer.
			Integer intNumDevices = Integer.parseInt(strNumDevices);
			Integer intSize = Integer.parseInt(strSize);

			// Total zRAM size
			result = Integer.valueOf(intSize * intNumDevices).toString();
		}

		return result;
	}

	// count_zRam_active_devices: return number of active zRam devices
	private String count_zRam_active_devices(String strText)
	{
		// Returns "0" to "8" as text, the number of devices implied by the highest zram name
		// found.
		String result = "";

		// Checking from zram7 down lets the highest name decide, e.g. a listing with zram0 and
		// zram1 returns "2", and one naming only zram3 still returns "4".
		if (strText.indexOf("zram7") != -1)
		{
			result = "8";
		}
		else if (strText.indexOf("zram6") != -1)
		{
			result = "7";
		}
		else if (strText.indexOf("zram5") != -1)
		{
			result = "6";
		}
		else if (strText.indexOf("zram4") != -1)
		{
			result = "5";
		}
		else if (strText.indexOf("zram3") != -1)
		{
			result = "4";
		}
		else if (strText.indexOf("zram2") != -1)
		{
			result = "3";
		}
		else if (strText.indexOf("zram1") != -1)
		{
			result = "2";
		}
		else if (strText.indexOf("zram0") != -1)
		{
			result = "1";
		}
		else
		{
			result = "0";
		}

		return result;
	}

	// createTunablesString: create commands to write tunables to kernel without surrounding command etc.
	// returns empty string if tunables can not be read
	private String createTunablesString(boolean blnWithLineFeed)
	{
		// Builds one echo command per tunable for the active governor, so createTunablesString
		// depends on setting.governor and setting.governor_tunables being current.
		String cmd = "";
		String lineEnd;
		
		// With line feeds the commands suit the multi-line startconfig; without them they stay on
		// one line for a single execCommand.
		if (blnWithLineFeed)
			lineEnd = ";\n";
		else
			lineEnd = ";";
		
		// retrieve current tunables, quit with empty string if not successful
		String[] tunables = tokenize_separator(setting.governor_tunables);
		
		// Fewer than two entries return "", so a list holding only one tunable writes nothing.
		if (tunables.length < 2)
			return "";

		// compose command string for all tunables
		for (int i = 0; i < tunables.length; i++)
		{
			// Each entry must be name~value; an entry with no "~" or more than one splits into a
			// different length and is skipped.
			String[] tunable = tunables[i].split("~");
			if (tunable.length == 2)
			{
				// Both the value and the full path are quoted, e.g. up_threshold~80 under pegasusq
				// becomes echo '80' > '/sys/devices/system/cpu/cpufreq/pegasusq/up_threshold'
				// followed by lineEnd.
				cmd += "echo " + quoteForShell(tunable[1]) + " > " + quoteForShell(SYSFS_GOVERNOR_TUNABLES_BASE + setting.governor + "/" + tunable[0]) + lineEnd;
			}
		}
		
		// Returns "" when no entry had the name~value form.
		return cmd;
	}	
	
	
	// read sysfs settings and store to previous array of settings
	protected void read_settings_sysfs()
	{
		// CPU related
		prev_setting.governor = getSysfs(SYSFS_GOVERNOR);
		// The governor must be read first, because the tunables read on the next line asks the
		// controller for the tunables of prev_setting.governor.
		prev_setting.governor_profile = getSysfs(SYSFS_GOVERNOR_PROFILE);
		read_settings_sysfs_tunables();
		// Schedulers come from the bracketed entry of each scheduler node, via
		// find_between_brackets.
		prev_setting.scheduler_int = find_between_brackets(getSysfs(SYSFS_SCHEDULER_INT));
		prev_setting.scheduler_ext = find_between_brackets(getSysfs(SYSFS_SCHEDULER_EXT));
		// Frequency limits and most single values go through retrieve_numeric before being stored.
		prev_setting.cpu_max_freq = retrieve_numeric(getSysfs(SYSFS_CPU_MAX_FREQ));
		prev_setting.cpu_min_freq = retrieve_numeric(getSysfs(SYSFS_CPU_MIN_FREQ));

		// for CPU voltages, store separate cpu frequency and voltages in separate arrays
		String[] strtemp_list = tokenize_numeric(getSysfs(SYSFS_CPU_VOLTAGES));
		
		// The table is split into pairs, e.g. tokens [1400000, 1300, 1200000, 1250] give
		// frequencies [1400000, 1200000] and voltages [1300, 1250]; an odd trailing token is
		// dropped by the integer division.
		prev_setting.cpu_frequencies = new String[strtemp_list.length / 2];
		prev_setting.cpu_voltages = new String[strtemp_list.length / 2];

		for (int i = 0; i < strtemp_list.length / 2; i++)
		{
			prev_setting.cpu_frequencies[i] = strtemp_list[i * 2];
			prev_setting.cpu_voltages[i] = strtemp_list[i * 2 + 1];
		}

		// Profile names from /dev nodes are stored exactly as getSysfs returns them, without
		// retrieve_numeric.
		prev_setting.cpu_voltages_profile = getSysfs(SYSFS_CPU_VOLTAGES_PROFILE);
        prev_setting.cpu_idle_mode = retrieve_numeric(getSysfs(SYSFS_CPU_IDLE_MODE));
		prev_setting.cpu_mc_powersave = retrieve_numeric(getSysfs(SYSFS_CPU_MC_POWERSAVE));
		
		// GPU related
		strtemp_list = getSysfs(SYSFS_GPU_FREQUENCIES).split(" ");

		// determine number of steps
		int intGpuSteps = 0;
		// The step count is the number of space-separated words containing "Step" in the raw
		// frequency text, and it sizes both GPU arrays.
		for (int i = 0; i < strtemp_list.length; i++)
		{
			if (strtemp_list[i].indexOf("Step") != -1)
				intGpuSteps++;
		}

		// initialise arrays accordingly
		prev_setting.gpu_frequencies = new String[intGpuSteps];
		// Frequencies and voltages share this step count, so both arrays always have the same
		// length.
		prev_setting.gpu_voltages = new String[intGpuSteps];

		// get gpu frequencies and store in array
		strtemp_list = tokenize_numeric(getSysfs(SYSFS_GPU_FREQUENCIES));

		// Each step is expected to yield a step number and a value, so the value sits at odd index
		// i*2+1; e.g. numeric tokens [1, 160, 2, 266] give 160 and 266.
		for (int i = 0; i < intGpuSteps; i++)
		{
			prev_setting.gpu_frequencies[i] = strtemp_list[i * 2 + 1];
		}

		// get gpu voltages and store in array
		strtemp_list = tokenize_numeric(getSysfs(SYSFS_GPU_UV_TABLE));

		// The voltage table must hold at least twice as many numeric tokens as there are steps, or
		// the index runs past the array and throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < intGpuSteps; i++)
		{
			prev_setting.gpu_voltages[i] = strtemp_list[i * 2 + 1];
		}

		// get gpu voltages and frequencies profiles
		prev_setting.gpu_voltages_profile = getSysfs(SYSFS_GPU_VOLTAGES_PROFILE);
		// Both GPU profile names are stored as raw text from their /dev nodes.
		prev_setting.gpu_frequencies_profile = getSysfs(SYSFS_GPU_FREQUENCIES_PROFILE);
	    
		// Boeffla sound related
		read_settings_sysfs_boeffla_sound();
		
		// LED related
		prev_setting.led_mode = retrieve_numeric(getSysfs(SYSFS_LED_FADE));
    	// LED, touch and display values below are all stored through retrieve_numeric.
    	prev_setting.led_intensity = retrieve_numeric(getSysfs(SYSFS_LED_INTENSITY));
    	prev_setting.led_speed = retrieve_numeric(getSysfs(SYSFS_LED_SPEED));
		
    	// Touch related
		prev_setting.touchboost = retrieve_numeric(getSysfs(SYSFS_TOUCHBOOST));
		prev_setting.touchboost_freq = retrieve_numeric(getSysfs(SYSFS_TOUCHBOOST_FREQ));
		prev_setting.touchwake = retrieve_numeric(getSysfs(SYSFS_TOUCHWAKE));
		prev_setting.touchwake_delay = retrieve_numeric(getSysfs(SYSFS_TOUCHWAKE_DELAY));
		prev_setting.touchwake_charger_mode = retrieve_numeric(getSysfs(SYSFS_TOUCHWAKE_CHARGER_MODE));
		prev_setting.knockon = retrieve_numeric(getSysfs(SYSFS_KNOCKON));
		prev_setting.knockon_delay = retrieve_numeric(getSysfs(SYSFS_KNOCKON_DELAY));
		
		// Screen related
		prev_setting.early_suspend_delay = retrieve_numeric(getSysfs(SYSFS_EARLY_SUSPEND_DELAY));
		prev_setting.sharpnessfix = retrieve_numeric(getSysfs(SYSFS_SHARPNESS));			
    	prev_setting.mdnie_overwrite = retrieve_numeric(getSysfs(SYSFS_MDNIE_OVERWRITE));
    	prev_setting.mdnie_mode = retrieve_numeric(getSysfs(SYSFS_MDNIE_MODE));
    	prev_setting.mdnie_scenario = retrieve_numeric(getSysfs(SYSFS_MDNIE_SCENARIO));
    	prev_setting.mdnie_negative = retrieve_numeric(getSysfs(SYSFS_MDNIE_NEGATIVE));
    	prev_setting.touch_led_force_disable = retrieve_numeric(getSysfs(SYSFS_TOUCH_LED_FORCE_DISABLE));
    	prev_setting.touch_led_handling = retrieve_numeric(getSysfs(SYSFS_TOUCH_LED_HANDLING));
    	prev_setting.touch_led_touchscreen = retrieve_numeric(getSysfs(SYSFS_TOUCH_LED_TOUCHSCREEN));
    	
    	// System related
    	prev_setting.system_tweaks = getSysfs(SYSFS_SYSTEM_TWEAKS);
    	// ext4 state is derived from the /data mount options instead of a node.
    	String strtemp = execCommand(SHELL_EXT4_TWEAKS, EXEC_COMMAND_LINE_SEPARATOR_SPACE);
    	// "1" when the mount line contains "commit=", otherwise "0".
    	prev_setting.ext4_tweaks = (strtemp.indexOf("commit=") == -1) ? "0" : "1";
		prev_setting.sdcard_int = retrieve_numeric(getSysfs(SYSFS_SDCARD_INT));
		prev_setting.sdcard_ext = retrieve_numeric(getSysfs(SYSFS_SDCARD_EXT));

		// module related
		strtemp = execCommand(SHELL_MODULES, EXEC_COMMAND_LINE_SEPARATOR_SPACE);
    	// Module flags come from substring matches on the lsmod output, so any listed module whose
    	// name contains the searched text counts.
    	prev_setting.cifs = (strtemp.indexOf("cifs") == -1) ? "0" : "1";
    	prev_setting.nfs = (strtemp.indexOf("nfs") == -1) ? "0" : "1";
    	prev_setting.xbox = (strtemp.indexOf("xpad") == -1) ? "0" : "1";
    	prev_setting.usb_ethernet = (strtemp.indexOf("asix") == -1) ? "0" : "1";
    	prev_setting.exfat = (strtemp.indexOf("exfat") == -1) ? "0" : "1";
    	prev_setting.ntfs = (strtemp.indexOf("ntfs") == -1) ? "0" : "1";
		prev_setting.ac_charge = retrieve_numeric(getSysfs(SYSFS_AC_CHARGE));
		prev_setting.usb_charge = retrieve_numeric(getSysfs(SYSFS_USB_CHARGE));
		prev_setting.wireless_charge = retrieve_numeric(getSysfs(SYSFS_WIRELESS_CHARGE));
		prev_setting.ignore_safety_margin = retrieve_numeric(getSysfs(SYSFS_IGNORE_SAFETY_MARGIN));
		prev_setting.ignore_unstable_power = retrieve_numeric(getSysfs(SYSFS_IGNORE_UNSTABLE_POWER));
		prev_setting.android_logger = retrieve_numeric(getSysfs(SYSFS_ANDROID_LOGGER));
		prev_setting.kernel_logger = retrieve_numeric(getSysfs(SYSFS_KERNEL_LOGGER));
		// The device count comes from /proc/swaps, e.g. a listing naming zram0 to zram3 gives "4".
		prev_setting.zram_num_devices = count_zRam_active_devices(execCommand(SHELL_ZRAM_NUM_DEVICES, EXEC_COMMAND_LINE_SEPARATOR_SPACE));
		// zRAM counts as enabled whenever at least one zram device is listed.
		prev_setting.zram = ((prev_setting.zram_num_devices.equals("0")) ? "0" : "1");
		// The stored size is the total, e.g. a zram0 disksize of 26214400 with count "4" gives
		// "104857600", which matches how write_settings divides it again.
		prev_setting.zram_size = convert_zRam_from_syfs(retrieve_numeric(getSysfs(SYSFS_ZRAM_SIZE0)), prev_setting.zram_num_devices);
    	prev_setting.swappiness_overwrite = retrieve_numeric(getSysfs(SYSFS_SWAPPINESS_OVERWRITE));
		// Swappiness is read from the kernel whatever the overwrite flag says.
		prev_setting.swappiness = retrieve_numeric(getSysfs(SYSFS_SWAPPINESS));

		// Low memory killer related
		prev_setting.lmk = tokenize_numeric(getSysfs(SYSFS_LMK));

		// after reading sysfs and storing to previous settings, copy all into current settings values
		setting.copy_from_all(prev_setting);	
	}

	
	/**
	 * Reads only the sound nodes into prev_setting and copies just those fields into setting;
	 * read_settings_sysfs calls it in the middle of its own read and later copies everything
	 * again.
	 */
	protected void read_settings_sysfs_boeffla_sound()
	{
		prev_setting.boeffla_sound = retrieve_numeric(getSysfs(SYSFS_BS));
        // Headphone volume keeps all its numeric tokens as an array, while the other sound values
        // are single numbers.
        prev_setting.headphone_vol = tokenize_numeric(getSysfs(SYSFS_BS_HEADPHONE_VOL));
		prev_setting.speaker_vol = retrieve_numeric(getSysfs(SYSFS_BS_SPEAKER_VOL));
		prev_setting.speaker_tuning = retrieve_numeric(getSysfs(SYSFS_BS_SPEAKER_TUNING));
		prev_setting.privacy_mode = retrieve_numeric(getSysfs(SYSFS_BS_PRIVACY_MODE));
		prev_setting.equalizer = retrieve_numeric(getSysfs(SYSFS_BS_EQ));
		prev_setting.equalizer_gains = tokenize_numeric(getSysfs(SYSFS_BS_EQ_GAINS));
		// The gain profile name is kept as raw node text.
		prev_setting.equalizer_gains_profile = getSysfs(SYSFS_BS_EQ_GAINS_PROFILE);
		prev_setting.dac_direct = retrieve_numeric(getSysfs(SYSFS_BS_DAC_DIRECT));
		prev_setting.dac_oversampling = retrieve_numeric(getSysfs(SYSFS_BS_DAC_OVERSAMPLING));
		prev_setting.fll_tuning = retrieve_numeric(getSysfs(SYSFS_BS_FLL_TUNING));
		prev_setting.stereo_expansion = retrieve_numeric(getSysfs(SYSFS_BS_STEREO_EXP));
		prev_setting.mono_downmix = retrieve_numeric(getSysfs(SYSFS_BS_MONO_DOWNMIX));
		prev_setting.mic_level_general = retrieve_numeric(getSysfs(SYSFS_BS_MIC_LEVEL_GENERAL));
		prev_setting.mic_level_call = retrieve_numeric(getSysfs(SYSFS_BS_MIC_LEVEL_CALL));
		
		// after reading sysfs and storing to previous settings, copy only boeffla sound settings into current settings values
		setting.copy_from_boeffla_sound(prev_setting);
	}

	
	/**
	 * Rebuilds prev_setting.governor_tunables from the controller output for
	 * prev_setting.governor, so prev_setting.governor must be set before it is called.
	 */
	protected void read_settings_sysfs_tunables()
	{
		// Starts empty so an empty or failed controller read leaves no tunables, which makes
		// createTunablesString produce nothing.
		prev_setting.governor_tunables = "";
	 	// The governor name is quoted as one argument to get_tunables.
	 	String strTunables = execCommand(CONTR_GET_TUNABLES + quoteForShell(prev_setting.governor), EXEC_COMMAND_LINE_SEPARATOR_SPACE);
	 	
	 	if (!strTunables.equals(""))
	 	{
		 	
		 	// filter tunables - remove any that contain the string "profile"
		 	String[] strtemp = strTunables.split(";");
		 	
		 	// Entries whose lowercase text contains "profile" are dropped and each kept one gets
		 	// ";" after it, e.g. "a~1;gov_profile~2;b~3" becomes "a~1;b~3;".
		 	for (int i=0; i<strtemp.length;i++)
		 	{
		 		// if item does not contain profile, add to the string
		 		if (strtemp[i].toLowerCase(Locale.ENGLISH).indexOf("profile") < 0)
		 			prev_setting.governor_tunables += strtemp[i] + ";";
		 	}
	 	}
	 	
		// after reading sysfs and storing to previous settings, copy only tunable settings into current settings values
	 	setting.copy_from_tunables(prev_setting);
	}
	
	
	// read static settings and store accordingly
	protected void read_statics()
	{
		String[] strtemp_list;
		
		// get list of available governor profiles
		statics.lov_gov_profiles = tokenize_separator(execCommand(CONTR_LOV_GOV_PROFILES, EXEC_COMMAND_LINE_SEPARATOR_SPACE));

		// get list of available governors, sort
		statics.lov_governor = tokenize_textnum(getSysfs(SYSFS_AVAILBABLE_GOVERNORS));
		// Sorting uses natural String order, so the list is alphabetical with uppercase names
		// before lowercase ones.
		Arrays.sort(statics.lov_governor);

		// get list of available schedulers, sort
		// (only the list from mmcblk0 is read)
		statics.lov_scheduler = tokenize_textnum(getSysfs(SYSFS_SCHEDULER_INT));
		// The scheduler choices are sorted the same way.
		Arrays.sort(statics.lov_scheduler);
		
		// get list of available cpu voltage profiles
		statics.lov_cpu_voltages_profile = tokenize_separator(execCommand(CONTR_LOV_CPU_VOLT_PROFILES, EXEC_COMMAND_LINE_SEPARATOR_SPACE));

		// get list of available cpu frequencies
		strtemp_list = tokenize_numeric(getSysfs(SYSFS_LOV_CPU_FREQ));

		// time_in_state lists frequency and time pairs, so the even tokens are the frequencies,
		// e.g. [1400000, 120, 1200000, 45] gives [1400000, 1200000].
		statics.lov_cpu_freq = new String[strtemp_list.length / 2];
		for (int i = 0; i < strtemp_list.length / 2; i++)
		{
			statics.lov_cpu_freq[i] = strtemp_list[i * 2];
		}
		
		// get list of available gpu frequency profiles
		statics.lov_gpu_freq_profiles = tokenize_separator(execCommand(CONTR_LOV_GPU_FREQ_PROFILES, EXEC_COMMAND_LINE_SEPARATOR_SPACE));

		// get list of available gpu voltage profiles
		statics.lov_gpu_volt_profiles = tokenize_separator(execCommand(CONTR_LOV_GPU_VOLT_PROFILES, EXEC_COMMAND_LINE_SEPARATOR_SPACE));
		
		// get list of available gpu frequencies
		statics.lov_gpu_freq = tokenize_separator(execCommand(CONTR_LOV_GPU_FREQ, EXEC_COMMAND_LINE_SEPARATOR_SPACE));
    	
    	// get list of equalizer gain profiles
		statics.lov_eq_gain_profiles = tokenize_separator(execCommand(CONTR_LOV_EQ_GAIN_PROFILES, EXEC_COMMAND_LINE_SEPARATOR_SPACE));
    	
    	// get list of system tweaks modes
		statics.lov_system_tweaks = tokenize_separator(execCommand(CONTR_LOV_SYSTEM_TWEAKS, EXEC_COMMAND_LINE_SEPARATOR_SPACE));
		
		// get list of preset profiles supported by kernel
		statics.lov_presets = tokenize_separator(execCommand(CONTR_LOV_PRESETS, EXEC_COMMAND_LINE_SEPARATOR_SPACE));

		// get list of parameter modules supported by kernel
		statics.lov_modules = execCommand(CONTR_LOV_MODULES, EXEC_COMMAND_LINE_SEPARATOR_SPACE);

		// get and store the parameters supported by kernel
		statics.param_readahead = tokenize_separator(execCommand(CONTR_PARAM_READAHEAD, EXEC_COMMAND_LINE_SEPARATOR_SPACE));
		// Each param_ list is stored as returned by tokenize_separator.
		statics.param_boeffla_sound = tokenize_separator(execCommand(CONTR_PARAM_BOEFFLA_SOUND, EXEC_COMMAND_LINE_SEPARATOR_SPACE));
		statics.param_cpu_uv = tokenize_separator(execCommand(CONTR_PARAM_CPU_UV, EXEC_COMMAND_LINE_SEPARATOR_SPACE));
		statics.param_gpu_uv = tokenize_separator(execCommand(CONTR_PARAM_GPU_UV, EXEC_COMMAND_LINE_SEPARATOR_SPACE));
		statics.param_led = tokenize_separator(execCommand(CONTR_PARAM_LED, EXEC_COMMAND_LINE_SEPARATOR_SPACE));
		statics.param_touchwake = tokenize_separator(execCommand(CONTR_PARAM_TOUCHWAKE, EXEC_COMMAND_LINE_SEPARATOR_SPACE));
		statics.param_early_suspend_delay = tokenize_separator(execCommand(CONTR_PARAM_EARLY_SUSPEND_DELAY, EXEC_COMMAND_LINE_SEPARATOR_SPACE));
		statics.param_zram = tokenize_separator(execCommand(CONTR_PARAM_ZRAM, EXEC_COMMAND_LINE_SEPARATOR_SPACE));
		statics.param_charge_rates = tokenize_separator(execCommand(CONTR_PARAM_CHARGE_RATES, EXEC_COMMAND_LINE_SEPARATOR_SPACE));
		statics.param_lmk = tokenize_separator(execCommand(CONTR_PARAM_LMK, EXEC_COMMAND_LINE_SEPARATOR_SPACE));

		// ZRAM max devices
		if (getSysfs(SYSFS_ZRAM_SIZE3).equals(""))
		{
			// An empty read of zram3's disksize is taken as a single-device kernel.
			statics.zram_max_devices = "1";
		}
		else
		{
			// Any other result means four devices, which matches the four disksize nodes that
			// write_settings handles.
			statics.zram_max_devices = "4";
		}
	}
	
	
	// wait the milliseconds given in parameter
	private void waitmilliseconds(Integer intWaitTime)
	{
	    // Thread.sleep takes the unboxed value, so a null argument throws NullPointerException
	    // before the try block is entered.
	    try
	    {  
	    	Thread.sleep(intWaitTime);  
	    } 
	    catch (Exception e) 
	    {
	    	// Any exception, such as an interruption, ends the wait early and is only logged; the
	    	// method then returns normally.
	    	FS_Helper.writeLogException(e);
	    }
	}
	

	// correct all non-numeric kernel configuration settings to stock values
	public void correct_settings()
	{
		// Must run after get_stock_settings, since every fallback comes from stock_setting; apart
		// from scheduler_ext, which is only replaced when empty, each check here is that the text
		// parses as an integer.
		int i;
		
		// check external scheduler
		if (setting.scheduler_ext.equals(""))
			setting.scheduler_ext = stock_setting.scheduler_ext;

		// check all other numeric settings to be integer
		if (!isInteger(setting.sdcard_ext))
			setting.sdcard_ext = stock_setting.sdcard_ext;
		// isInteger accepts any text Integer.parseInt takes, e.g. "1400000" or "-5", and rejects
		// "", "1.4e6" or null.
		if (!isInteger(setting.cpu_max_freq))
			setting.cpu_max_freq = stock_setting.cpu_max_freq;
		if (!isInteger(setting.cpu_min_freq))
			setting.cpu_min_freq = stock_setting.cpu_min_freq;
		// headphone_vol holds two entries, left and right; without them it takes the stock pair
		if (setting.headphone_vol.length < 2)
			setting.headphone_vol = stock_setting.headphone_vol.clone();
		// The clone gives setting its own two-element array, so correcting an element here does
		// not also change stock_setting.headphone_vol.
		if (!isInteger(setting.headphone_vol[0]))
			setting.headphone_vol[0] = stock_setting.headphone_vol[0];
		if (!isInteger(setting.headphone_vol[1]))
			setting.headphone_vol[1] = stock_setting.headphone_vol[1];
		if (!isInteger(setting.speaker_vol))
			setting.speaker_vol = stock_setting.speaker_vol;
		// Gains are corrected in place by index; an invalid entry at index 5 or above has no stock
		// counterpart, since get_stock_settings sets five, and would throw
		// ArrayIndexOutOfBoundsException.
		for (i=0; i<setting.equalizer_gains.length; i++)
			if (!isInteger(setting.equalizer_gains[i]))
				setting.equalizer_gains[i] = stock_setting.equalizer_gains[i];
		if (!isInteger(setting.mic_level_general))
			setting.mic_level_general = stock_setting.mic_level_general;
		if (!isInteger(setting.mic_level_call))
			setting.mic_level_call = stock_setting.mic_level_call;
		if (!isInteger(setting.stereo_expansion))
			setting.stereo_expansion = stock_setting.stereo_expansion;
    	if (!isInteger(setting.led_intensity))
    		setting.led_intensity = stock_setting.led_intensity;
    	if (!isInteger(setting.led_speed))
    		setting.led_speed = stock_setting.led_speed;
		if (!isInteger(setting.touchboost_freq))
			setting.touchboost_freq = stock_setting.touchboost_freq;
		if (!isInteger(setting.touchwake_delay))
			setting.touchwake_delay = stock_setting.touchwake_delay;
		if (!isInteger(setting.early_suspend_delay))
			setting.early_suspend_delay = stock_setting.early_suspend_delay;
		if (!isInteger(setting.ac_charge))
			setting.ac_charge = stock_setting.ac_charge;
		if (!isInteger(setting.usb_charge))
			setting.usb_charge = stock_setting.usb_charge;
		if (!isInteger(setting.wireless_charge))
			setting.wireless_charge = stock_setting.wireless_charge;
		// Both zRAM size and device count must be integers, because write_settings parses them
		// with Integer.parseInt.
		if (!isInteger(setting.zram_size))
			setting.zram_size = stock_setting.zram_size;
		if (!isInteger(setting.zram_num_devices))
			setting.zram_num_devices = stock_setting.zram_num_devices;
		if (!isInteger(setting.swappiness))
			setting.swappiness = stock_setting.swappiness;
		// LMK entries are corrected by index the same way, against the stock list read from the
		// orig LMK node.
		for (i=0; i<setting.lmk.length; i++)
			if (!isInteger(setting.lmk[i]))
				setting.lmk[i] = stock_setting.lmk[i];
	}
	
	
	// get_stock_settings: get original kernel settings
	public void get_stock_settings() 
	{
		// CPU related
		stock_setting.governor = "pegasusq";
		// pegasusq as stock governor is also the governor the startconfig leaves unwritten.
		stock_setting.governor_profile = Const.GOVERNOR_PROFILE_STANDARD;
		// skip governor tunables
		stock_setting.governor_tunables = "";
		stock_setting.scheduler_int = "cfq";
		stock_setting.scheduler_ext = "cfq";
		// Stock frequency limits are fixed text, not read from the kernel.
		stock_setting.cpu_max_freq = "1400000";
		stock_setting.cpu_min_freq = "200000";
		
		// Stock voltages come from the orig copy of the voltage table and are split into pairs
		// exactly as in read_settings_sysfs.
		String[] strtemp_list = tokenize_numeric(getSysfs(SYSFS_ORIG_CPU_UV_TABLE));
		
		stock_setting.cpu_frequencies = new String[strtemp_list.length / 2];
		stock_setting.cpu_voltages = new String[strtemp_list.length / 2];

		for (int i = 0; i < strtemp_list.length / 2; i++)
		{
			stock_setting.cpu_frequencies[i] = strtemp_list[i * 2];
			stock_setting.cpu_voltages[i] = strtemp_list[i * 2 + 1];
		}

		stock_setting.cpu_voltages_profile = "None";
        stock_setting.cpu_idle_mode = "2";
		stock_setting.cpu_mc_powersave = "0";

		// GPU related

		// read gpu steps from orignal GPU frequency control copy
		strtemp_list = getSysfs(SYSFS_ORIG_GPU_FREQUENCIES).split(" ");
		
		// determine number of steps
		int intGpuSteps = 0;
		// The GPU step count comes from the orig frequency copy, counted the same way as in
		// read_settings_sysfs.
		for (int i = 0; i < strtemp_list.length; i++)
		{
			if (strtemp_list[i].indexOf("Step") != -1)
				intGpuSteps++;
		}
		
		stock_setting.gpu_frequencies = new String[intGpuSteps];
		stock_setting.gpu_voltages = new String[intGpuSteps];

		// get gpu frequencies and store in array
		strtemp_list = tokenize_numeric(getSysfs(SYSFS_ORIG_GPU_FREQUENCIES));

		// Values again sit at odd indices i*2+1 of the numeric tokens, one per step.
		for (int i = 0; i < intGpuSteps; i++)
		{
			stock_setting.gpu_frequencies[i] = strtemp_list[i * 2 + 1];
		}

		// get gpu voltages and store in array
		strtemp_list = tokenize_numeric(getSysfs(SYSFS_ORIG_GPU_UV_TABLE));

		for (int i = 0; i < intGpuSteps; i++)
		{
			stock_setting.gpu_voltages[i] = strtemp_list[i * 2 + 1];
		}
		
		stock_setting.gpu_voltages_profile = "None";
		stock_setting.gpu_frequencies_profile = "None";

		// Boeffla sound related
		stock_setting.boeffla_sound = "0";
        // Exactly two entries, which correct_settings depends on when it falls back to them.
        stock_setting.headphone_vol = new String[2];
		stock_setting.headphone_vol[0] = "50";
		stock_setting.headphone_vol[1] = "50";
        stock_setting.speaker_vol = "57";
        stock_setting.speaker_tuning = "0";
        stock_setting.privacy_mode = "0";
		stock_setting.equalizer = "0";
        // Five zero gains; correct_settings can fall back for indexes 0 to 4 only.
        stock_setting.equalizer_gains = new String[5];
        stock_setting.equalizer_gains[0] = "0";
        stock_setting.equalizer_gains[1] = "0";
        stock_setting.equalizer_gains[2] = "0";
        stock_setting.equalizer_gains[3] = "0";
        stock_setting.equalizer_gains[4] = "0";
        // An empty gain profile name is the stock state.
        stock_setting.equalizer_gains_profile = "";
		stock_setting.dac_direct = "0";
		stock_setting.dac_oversampling = "0";
		stock_setting.fll_tuning = "0";
		stock_setting.stereo_expansion = "0";
		stock_setting.mono_downmix = "0";
		stock_setting.mic_level_general = "28";
		stock_setting.mic_level_call = "25";
		
		// LED related
		stock_setting.led_mode = "0";
    	stock_setting.led_intensity = "40";
    	stock_setting.led_speed = "1";
		
    	// Touch related
		stock_setting.touchboost = "1";
		stock_setting.touchboost_freq = "800000";
		stock_setting.touchwake = "0";
		stock_setting.touchwake_delay = "45";
		stock_setting.touchwake_charger_mode = "0";
		stock_setting.early_suspend_delay = "100";
		
		// Display related
		stock_setting.sharpnessfix = "0";
    	stock_setting.mdnie_overwrite = "0";
    	stock_setting.mdnie_mode = "1";
    	stock_setting.mdnie_scenario = "0";
    	stock_setting.mdnie_negative = "0";
    	stock_setting.touch_led_force_disable = "0";
    	stock_setting.touch_led_handling = "0";
    	stock_setting.touch_led_touchscreen = "1";
    	
    	// System related
		stock_setting.system_tweaks = "Off";
		stock_setting.ext4_tweaks = "1";
        stock_setting.sdcard_int = "256";
        stock_setting.sdcard_ext = "256";

        // read original modules list, check if modules of interest are existing
        String strtemp = getSysfs(SYSFS_ORIG_MODULES);
		// Stock module flags are substring matches on the orig module list, the same tests
		// read_settings_sysfs applies to live lsmod output.
		stock_setting.cifs = (strtemp.indexOf("cifs") == -1) ? "0" : "1";
		stock_setting.nfs = (strtemp.indexOf("nfs") == -1) ? "0" : "1";
		stock_setting.xbox = (strtemp.indexOf("xpad") == -1) ? "0" : "1";
		stock_setting.usb_ethernet = (strtemp.indexOf("asix") == -1) ? "0" : "1";
		stock_setting.exfat = (strtemp.indexOf("exfat") == -1) ? "0" : "1";
		stock_setting.ntfs = (strtemp.indexOf("ntfs") == -1) ? "0" : "1";
		
		// Stock charge levels are read from the orig nodes rather than hard-coded.
		stock_setting.ac_charge = retrieve_numeric(getSysfs(SYSFS_ORIG_AC_CHARGE));
		stock_setting.usb_charge = retrieve_numeric(getSysfs(SYSFS_ORIG_USB_CHARGE));
		stock_setting.wireless_charge = retrieve_numeric(getSysfs(SYSFS_ORIG_WIRELESS_CHARGE));

        stock_setting.ignore_safety_margin = "0";
        stock_setting.ignore_unstable_power = "0";

        stock_setting.android_logger = "1";
        stock_setting.kernel_logger = "1";

		stock_setting.zram = "0";
		// Stock zRAM size is a total, e.g. with four devices each gets 26214400.
		stock_setting.zram_size = "104857600";
		// Taken from statics, so read_statics must have run; otherwise this takes whatever
		// statics.zram_max_devices held before.
		stock_setting.zram_num_devices = statics.zram_max_devices;

		stock_setting.swappiness_overwrite = "0";
		// Swappiness overwrite is off by default, so the stock swappiness of 60 is not written
		// unless the flag is turned on.
		stock_setting.swappiness = "60";
		stock_setting.lmk = tokenize_numeric(getSysfs(SYSFS_ORIG_LMK));
	}
	

	// isInteger: helper function to check whether a string is numeric only 
	private boolean isInteger(String strText)
	{
		// Returns true only when Integer.parseInt succeeds, so values beyond the int range such as
		// "3000000000" count as non-integer.
		boolean blnResult;
		
		try
		{
			// The parsed value is discarded; only whether parsing throws matters.
			Integer.parseInt(strText);
			blnResult = true;
		}
		catch (Exception e)
		{
			// Any exception, including the NumberFormatException thrown for null or empty text,
			// yields false.
			blnResult = false;
		}
		
		return blnResult;
	}
}
