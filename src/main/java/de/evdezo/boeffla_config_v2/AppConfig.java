/*
 * Gathers kernel, device and memory information and runs maintenance actions by reading sysfs and
 * proc files through getSysfs and by running shell commands, most of them through the kernel's
 * controller script, with the inherited execCommand variants. The constructor does all one-time
 * detection: it decides pro_version from a donation key and three content providers, then reads
 * the kernel version, specs, feature list, number of zram devices and ASV level. It caches these
 * in fields that the simple getters return unchanged. The other getters read live values on each
 * call and turn them into display strings such as megabytes, percentages or an h:mm:ss uptime.
 * Only AppSettings.active_profile is loaded from and stored to the settings database.
 */
package de.evdezo.boeffla_config_v2;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// ----------------------------------------------------------------------------------------------------
// Class which implements the global configuration
// ----------------------------------------------------------------------------------------------------

public class AppConfig extends SysFS_Helper
{
	// base command of the kernel controller script
	private static final String CONTR_BASE = "/res/bc/bccontroller.sh ";
	
	// sysfs configuration settings
	private static final String SYSFS_UPTIME = "/proc/uptime";
	
	/**
	 * Files of up to four zram devices. The constructor takes a readable zram3 disksize as the
	 * sign that all four exist, and the zram getters read devices 1 to 3 only in that case.
	 */
	private static final String SYSFS_ZRAM_INITSTATE = "/sys/block/zram0/initstate";
	private static final String SYSFS_ZRAM_DISKSIZE0 = "/sys/block/zram0/disksize";
	private static final String SYSFS_ZRAM_ORIG_DATASIZE0 = "/sys/block/zram0/orig_data_size";
	private static final String SYSFS_ZRAM_COMP_DATASIZE0 = "/sys/block/zram0/compr_data_size";
	private static final String SYSFS_ZRAM_DISKSIZE1 = "/sys/block/zram1/disksize";
	private static final String SYSFS_ZRAM_ORIG_DATASIZE1 = "/sys/block/zram1/orig_data_size";
	private static final String SYSFS_ZRAM_COMP_DATASIZE1 = "/sys/block/zram1/compr_data_size";
	private static final String SYSFS_ZRAM_DISKSIZE2 = "/sys/block/zram2/disksize";
	private static final String SYSFS_ZRAM_ORIG_DATASIZE2 = "/sys/block/zram2/orig_data_size";
	private static final String SYSFS_ZRAM_COMP_DATASIZE2 = "/sys/block/zram2/compr_data_size";
	private static final String SYSFS_ZRAM_DISKSIZE3 = "/sys/block/zram3/disksize";
	private static final String SYSFS_ZRAM_ORIG_DATASIZE3 = "/sys/block/zram3/orig_data_size";
	private static final String SYSFS_ZRAM_COMP_DATASIZE3 = "/sys/block/zram3/compr_data_size";
	
	private static final String SYSFS_CHARGE_INFO = "/sys/kernel/charge_levels/charge_info";
	
	private static final String SYSFS_BS_VERSION = "/sys/class/misc/boeffla_sound/version";
	
	/**
	 * Read once in the constructor, and an empty numeric part is shown as n/a.
	 */
	private static final String SYSFS_CPU_ASV_LEVEL = "/sys/devices/system/cpu/cpu0/cpufreq/asv_level";
	private static final String SYSFS_CPU_TEMPERATURE = "/sys/devices/platform/s5p-tmu/temperature";
	/**
	 * Parsed as alternating frequency and time values, both for the live table in
	 * get_time_in_state and for the saved reference string from get_time_in_state_reference.
	 */
	private static final String SYSFS_CPU_TIME_IN_STATE = "/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state";
	/**
	 * Only tested for being non-empty, which get_HasExternalSD takes as presence of the external
	 * card's block device.
	 */
	private static final String SYSFS_SCHEDULER_EXT = "/sys/block/mmcblk1/queue/scheduler";
	private static final String SYSFS_SWAPPINESS = "/proc/sys/vm/swappiness";
	
	/**
	 * Read through a cat command in get_kernelversion_string_sysfs rather than through getSysfs.
	 */
	private static final String SYSFS_KERNEL_VERSION = "/proc/version";
	
	// driver command to get current ums mode
	private static final String COMMAND_GET_UMS_MODE = CONTR_BASE + "get_ums";
	
	// commands to set ums mode
	private static final String COMMAND_APPLY_UMS_MODE = CONTR_BASE + "apply_ums ";
	
	// command to get memory info
	private static final String COMMAND_MEMORY_FREE = "busybox free -m";

	// Boeffla kernel version check string
	private static final String VERSION_STRING_CHECK = "Boeffla-Kernel-";
	
	// test version strings
	private static final String TEST_VERSION_SUBSTRING1 = "-alpha"; 
	/**
	 * Matched against the lowercased driver version string, and a hit on any of the three marks
	 * the kernel as not stable.
	 */
	private static final String TEST_VERSION_SUBSTRING2 = "-beta"; 
	private static final String TEST_VERSION_SUBSTRING3 = "-rc";  

	// driver commands to get boeffla kernel features and configuration
	private static final String COMMAND_GET_KERNEL_VERSION_OLD = CONTR_BASE + "get_kernel_version";
	/**
	 * The constructor uses the newer version command, and only
	 * check_for_incompatible_boeffla_kernel runs the older one.
	 */
	private static final String COMMAND_GET_KERNEL_VERSION = CONTR_BASE + "get_kernel_version2";
	/**
	 * Output is split on semicolons into hardware, type, target and download URL, in that order.
	 */
	private static final String COMMAND_GET_KERNEL_SPECS = CONTR_BASE + "get_kernel_specs";
	/**
	 * Kept as raw text, and feature checks are plain substring searches in it.
	 */
	private static final String COMMAND_GET_KERNEL_FEATURES = CONTR_BASE + "get_kernel_features";

	// command to get cm kernel modules
	private static final String COMMAND_LIST_CM_MODULES = "ls /system/lib/modules";
	
	// keys which are stored to or retrieved from settings database
	private static final String KEY_ACTIVE_PROFILE = "ActiveProfile";
	
	// Donation content provider information
	private static final String DONATION_CONTENT_PROVIDER_URI1 = "content://de.example.boeffla_config_donation.contentproviderid/getcode";
	private static final String DONATION_CONTENT_PROVIDER_URI2 = "content://de.example.boeffla_config_donation2.contentproviderid/getcode";
	private static final String DONATION_CONTENT_PROVIDER_URI3 = "content://de.example.boeffla_config_donation3.contentproviderid/getcode";
	/**
	 * The value a donation provider's getType must return for pro mode to be enabled.
	 */
	private static final String DONATION_KEYPHRASE = "DONATION_KEYPHRASE_PLACEHOLDER";
	
	// exec command line separator (in case of using commands as one line script we need to use newline, in case of single commands use space)
	private static final String EXEC_COMMAND_LINE_SEPARATOR_NEWLINE = "\n";
	private static final String EXEC_COMMAND_LINE_SEPARATOR_SPACE = " ";
	
	// Strings to format CPU information
	private static final String TIME_IN_STATE_1 = "%s MHz: %s s = %s%% \n";
	/**
	 * The deep sleep line takes seconds and a percentage. The reference line shows either the
	 * reference uptime or that values count from boot.
	 */
	private static final String TIME_IN_STATE_2 = "Deep slp: %s s = %s%% \n";
	private static final String TIME_IN_STATE_3 = "(Ref: %s s)";
	private static final String TIME_IN_STATE_4 = "(Ref: Boot)";

	// Some static commands
	private static final String COMMAND_GET_BUSYBOX1 = "ls /sbin/busyb*";
	/**
	 * Each listing is only searched for the word busybox to produce a yes or no log line.
	 */
	private static final String COMMAND_GET_BUSYBOX2 = "ls /system/bin/busyb*";
	private static final String COMMAND_GET_BUSYBOX3 = "ls /system/xbin/busyb*";
	
	// Paths to backup of initd
	private static final String PATH_INITD_BACKUP = Environment.getExternalStorageDirectory().toString() + "/boeffla-kernel-data/boeffla-initd-backup-";
	/**
	 * Appended after the timestamp in clean_initd.
	 */
	private static final String PATH_INITD_EXTENSION = ".tar.gz";

	// Paths to debug info
	private static final String PATH_DEBUG_INFO_FILE = Environment.getExternalStorageDirectory().toString() + "/boeffla-kernel-data/boeffla-debug-";

	// Configuration helper variables
	public AppSettings setting;
	/**
	 * Supplies read_app_setting and write_app_setting for the persisted settings.
	 */
	private DB_Helper mDatabase;
	/**
	 * Empty unless the driver's version output contains the Boeffla marker. It is set once in the
	 * constructor.
	 */
	private String mKernelVersionString;
	private String mKernelHardware;
	private String mKernelType;
	private String mKernelTarget;
	private String mKernelURL;
	/**
	 * Raw output of the feature command, searched by check_for_kernel_feature.
	 */
	private String mKernelFeatures;
	/**
	 * False when the version string contains any test-build marker.
	 */
	private boolean mIsStable;
	/**
	 * Numeric part of the ASV sysfs value, or n/a when that part is empty.
	 */
	private String mASV_level;
	/**
	 * Either 4 or 1, decided once in the constructor from whether zram3's disksize can be read.
	 */
	private Integer mNumZramDevices;
	
	/**
	 * Boxed so that null can mean not yet checked. get_HasExternalSD fills it on first use.
	 */
	private Boolean mHasExternalSD;


	// ----------------------------------------------------------------------------------------------------
	// constructor
	// ----------------------------------------------------------------------------------------------------
	public AppConfig(DB_Helper database, Context context, String Email, String Key)
	{
		// pro_version starts as false, and the checks below can only raise it to true, never lower
		// it.
		setting = new AppSettings();
		
		// These empty values remain for hardware, type, target and URL if reading the specs below
		// throws, because that catch only logs.
		mHasExternalSD = null;
		mKernelVersionString = "";
		mKernelHardware = "";
		mKernelType = "";
		mKernelTarget = "";
		mKernelURL = "";
		mKernelFeatures = "";
		mIsStable = true;

		// save reference to database helper
		mDatabase = database;

		// set pro version mode depending on given key
		if ((Email.length() != 0) && (Key.length() != 0) && (Donation_Helper.CheckKey(Email, Key)))
		{
			// Reached only when both email and key are non-empty and Donation_Helper.CheckKey
			// accepts the pair. The length checks run first, so CheckKey is not called for empty
			// values.
			setting.pro_version = true;
		}

		// content provider - try to retrieve key from each new apk variant of the donation package
		Uri contentUri = Uri.parse(DONATION_CONTENT_PROVIDER_URI1);
		// acquireContentProviderClient returns null when no provider is registered for the
		// authority, so a variant that is not installed is simply skipped.
		ContentProviderClient cpc = context.getContentResolver().acquireContentProviderClient(contentUri);
			
		if (cpc != null)
		{
			try
			{
				// The provider's getType result is used as the key and compared with the
				// keyphrase. If it returns null, equals throws and the catch leaves pro_version
				// unchanged.
				String key = cpc.getType(contentUri);
				if (key.equals(DONATION_KEYPHRASE))
				{
					setting.pro_version = true;
				}
			}
			catch (Exception e)
			{
				// An error from one provider is logged and does not stop the checks of the other
				// providers.
				FS_Helper.writeLogException(e);
			}
		}
			
		// content provider - try to retrieve key from each new apk variant of the donation package
		contentUri = Uri.parse(DONATION_CONTENT_PROVIDER_URI2);
		// Same probe for the second variant, and any single match is enough to enable pro mode.
		cpc = context.getContentResolver().acquireContentProviderClient(contentUri);
			
		if (cpc != null)
		{
			try
			{
				String key = cpc.getType(contentUri);
				if (key.equals(DONATION_KEYPHRASE))
				{
					setting.pro_version = true;
				}
			}
			catch (Exception e)
			{
				FS_Helper.writeLogException(e);
			}
		}

		// content provider - try to retrieve key from each new apk variant of the donation package
		contentUri = Uri.parse(DONATION_CONTENT_PROVIDER_URI3);
		// Third variant, handled the same way as the first two.
		cpc = context.getContentResolver().acquireContentProviderClient(contentUri);
			
		if (cpc != null)
		{
			try
			{
				String key = cpc.getType(contentUri);
				if (key.equals(DONATION_KEYPHRASE))
				{
					setting.pro_version = true;
				}
			}
			catch (Exception e)
			{
				FS_Helper.writeLogException(e);
			}
		}
		
		
		String cmdResult;
		
		// execute busybox check (just for logging purposes)
		cmdResult = execCommandNoLog(COMMAND_GET_BUSYBOX1, EXEC_COMMAND_LINE_SEPARATOR_SPACE);
		// Only the yes or no result of indexOf is logged, not the listing itself.
		FS_Helper.writeLog("Busybox in /sbin: " + ((cmdResult.indexOf("busybox") == -1) ? "no" : "yes"));
		
		cmdResult = execCommandNoLog(COMMAND_GET_BUSYBOX2, EXEC_COMMAND_LINE_SEPARATOR_SPACE);
		FS_Helper.writeLog("Busybox in /system/bin: " + ((cmdResult.indexOf("busybox") == -1) ? "no" : "yes"));
		
		cmdResult = execCommandNoLog(COMMAND_GET_BUSYBOX3, EXEC_COMMAND_LINE_SEPARATOR_SPACE);
		FS_Helper.writeLog("Busybox in /system/xbin: " + ((cmdResult.indexOf("busybox") == -1) ? "no" : "yes"));		

		// log kernel version
		FS_Helper.writeLog("Kernel version: " + get_kernelversion_string_sysfs());
		
		// try to execute specific Boeffla driver command and check if included in output, retrieve kernel version if supported
		mKernelVersionString = execCommandNoRoot(COMMAND_GET_KERNEL_VERSION, EXEC_COMMAND_LINE_SEPARATOR_SPACE);
		// Output without the Boeffla-Kernel- marker is discarded, so on a non-Boeffla kernel the
		// version string stays empty.
		if (mKernelVersionString.indexOf(VERSION_STRING_CHECK) == -1)
		{
			mKernelVersionString = "";
		}
		
		// Lowercasing with Locale.US makes the match case-insensitive, so a version ending in -RC2
		// counts as -rc. An empty version string contains none of the markers, so a non-Boeffla
		// kernel is reported as stable.
		if ((mKernelVersionString.toLowerCase(Locale.US).indexOf(TEST_VERSION_SUBSTRING1) == -1)
		&&	(mKernelVersionString.toLowerCase(Locale.US).indexOf(TEST_VERSION_SUBSTRING2) == -1)
		&&	(mKernelVersionString.toLowerCase(Locale.US).indexOf(TEST_VERSION_SUBSTRING3) == -1))
		{
			mIsStable = true;
		}
		else
		{
			mIsStable = false;
		}
		
		// retrieve relevant kernel specs as known by driver
		try
		{
			// get kernel specs
			String strResult = execCommandNoLog(COMMAND_GET_KERNEL_SPECS, EXEC_COMMAND_LINE_SEPARATOR_SPACE);
			// The raw output is logged before parsing, so it is already in the log if parsing
			// throws.
			FS_Helper.writeLog("Kernel specs: " + strResult);

			// String.split returns one element for output without semicolons, and one empty
			// element for empty output, so hardware is taken from that element instead of the
			// default. Missing later fields fall back to the defaults below. For example, A;B
			// gives hardware A, type B, and the default target and URL.
			String[] strSpecs = strResult.split(";");

			if (strSpecs.length >= 1)
				mKernelHardware = strSpecs[0].trim();
			else
				mKernelHardware = Const.KERNEL_HARDWARE_S3;

			if (strSpecs.length >= 2)
				mKernelType = strSpecs[1].trim();
			else
				mKernelType = Const.KERNEL_TYPE_SAMSUNG;

			if (strSpecs.length >= 3)
				mKernelTarget = strSpecs[2].trim();
			else
				mKernelTarget = "jb41";

			if (strSpecs.length >= 4)
				mKernelURL = strSpecs[3].trim();
			else
				mKernelURL = "http://downloads.example/sgs3/kernel/";
		}
		catch (Exception e)
		{
			// If anything here throws, hardware, type, target and URL keep the empty strings set
			// at the start.
			FS_Helper.writeLogException(e);
		}
		
		// get kernel features as known by driver
		mKernelFeatures = execCommandNoLog(COMMAND_GET_KERNEL_FEATURES, EXEC_COMMAND_LINE_SEPARATOR_SPACE);
		
		// check number of zRam devices
		if (!getSysfs(SYSFS_ZRAM_DISKSIZE3).equals(""))
		{
			// Only the fourth device is probed: a non-empty zram3 disksize counts as four devices,
			// and anything else as one. The three zram size getters use this count to decide how
			// many values to read.
			mNumZramDevices = 4;
		}
		else
		{
			mNumZramDevices = 1;
		}
		FS_Helper.writeLog("zRam devices: " + mNumZramDevices.toString());
		
		// retrieve ASV level
		mASV_level = retrieve_numeric(getSysfs(SYSFS_CPU_ASV_LEVEL));
		// An empty result from retrieve_numeric is replaced by n/a for display and logging.
		if (mASV_level.equals(""))
			mASV_level = "n/a";
		FS_Helper.writeLog("ASV level: " + mASV_level);
	}	

	
	// ----------------------------------------------------------------------------------------------------
	// Check whether the legacy driver command identifies a Boeffla kernel or not
	// ----------------------------------------------------------------------------------------------------
	public boolean check_for_incompatible_boeffla_kernel()
	{
		// Runs the older version command and returns true when its output contains the Boeffla
		// marker. This does not depend on what the constructor found with the newer command.
		String kernelVersion = execCommandNoRoot(COMMAND_GET_KERNEL_VERSION_OLD, EXEC_COMMAND_LINE_SEPARATOR_SPACE);
		return (kernelVersion.indexOf(VERSION_STRING_CHECK) != -1);
	}
	
	
	// ----------------------------------------------------------------------------------------------------
	// Archive current kernel
	// ----------------------------------------------------------------------------------------------------
	public void archive_kernel(String strPathBootimg, String strArchiveFilename)
	{
		// Both paths go through quoteShellArg, so each reaches the script as one argument even if
		// it contains spaces or quotes.
		execCommand(CONTR_BASE + "archive_kernel " + quoteShellArg(strPathBootimg) + " " + quoteShellArg(strArchiveFilename), EXEC_COMMAND_LINE_SEPARATOR_SPACE);
	}


	// ----------------------------------------------------------------------------------------------------
	// Create backup of init.d and clean init.d afterwards
	// ----------------------------------------------------------------------------------------------------
	public String clean_initd()
	{
		// generate filename with the following schema: <shell path>/boeffla-kernel-data/boeffla-initd-backup-DD.MM.YYYY-HH.MM.SS.tar.gz
		Date date = new Date();
		// The pattern day.month.year-hour.minute.second puts the creation time into the backup
		// name.
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy-HH.mm.ss", Locale.getDefault());

		// The external storage prefix is rewritten by convertToShellPath, so the script receives
		// the /data/media form of the path.
		String strFile = convertToShellPath(PATH_INITD_BACKUP) + sdf.format(date) + PATH_INITD_EXTENSION;

		execCommand(CONTR_BASE + "action_clean_initd '" + strFile + "'", EXEC_COMMAND_LINE_SEPARATOR_SPACE);
		
		// Returns the path exactly as it was handed to the script, so it is in its rewritten form
		// when the prefix matched.
		return strFile;
	}

	
	// ----------------------------------------------------------------------------------------------------
	// Create debug info file
	// ----------------------------------------------------------------------------------------------------
	public String debug_info_file()
	{
		// generate filename with the following schema: <shell path>/boeffla-kernel-data/boeffla-debug-DD.MM.YYYY-HH.MM.SS.txt
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy-HH.mm.ss", Locale.getDefault());

		// Same naming scheme as clean_initd, but with the debug prefix and a .txt extension.
		String strFile = convertToShellPath(PATH_DEBUG_INFO_FILE) + sdf.format(date) + ".txt";

		execCommand(CONTR_BASE + "action_debug_info_file '" + strFile + "'", EXEC_COMMAND_LINE_SEPARATOR_SPACE);
		
		// Returns the shell form of the path, which can differ from the external storage path
		// reported by Environment.
		return strFile;
	}
		

	// ----------------------------------------------------------------------------------------------------
	// Extract cm kernel
	// ----------------------------------------------------------------------------------------------------
	public void extract_cm_kernel(String strPathKernelZip, String strLocalPath)
	{
		// Each argument is quoted separately. The script receives the zip path first, then the
		// target directory.
		execCommand(CONTR_BASE + "extract_cm_kernel " + quoteShellArg(strPathKernelZip) + " " + quoteShellArg(strLocalPath), EXEC_COMMAND_LINE_SEPARATOR_SPACE);
	}


	// ----------------------------------------------------------------------------------------------------
	// Extract kernel
	// ----------------------------------------------------------------------------------------------------
	public void extract_kernel(String strPathKernelTar, String strLocalPath)
	{
		// Same argument order as extract_cm_kernel: the tar path first, then the target directory,
		// each quoted.
		execCommand(CONTR_BASE + "extract_kernel " + quoteShellArg(strPathKernelTar) + " " + quoteShellArg(strLocalPath), EXEC_COMMAND_LINE_SEPARATOR_SPACE);
	}


	// ----------------------------------------------------------------------------------------------------
	// Extract modem
	// ----------------------------------------------------------------------------------------------------
	public void extract_modem(String strPathModemTar, String strLocalPath)
	{
		// The modem tar path comes first and the target directory second, each passed as one shell
		// word.
		execCommand(CONTR_BASE + "extract_modem " + quoteShellArg(strPathModemTar) + " " + quoteShellArg(strLocalPath), EXEC_COMMAND_LINE_SEPARATOR_SPACE);
	}

	// ----------------------------------------------------------------------------------------------------
	// Extract recovery
	// ----------------------------------------------------------------------------------------------------
	public void extract_recovery(String strPathRecoveryTar, String strLocalPath)
	{
		// The recovery tar path comes first and the target directory second, each passed as one
		// shell word.
		execCommand(CONTR_BASE + "extract_recovery " + quoteShellArg(strPathRecoveryTar) + " " + quoteShellArg(strLocalPath), EXEC_COMMAND_LINE_SEPARATOR_SPACE);
	}
	
	// ----------------------------------------------------------------------------------------------------
	// Fix permissions
	// ----------------------------------------------------------------------------------------------------
	public void fix_permissions()
	{
		execCommand(CONTR_BASE + "action_fix_permissions", EXEC_COMMAND_LINE_SEPARATOR_SPACE);
	}
	
	
	// ----------------------------------------------------------------------------------------------------
	// Flash cm kernel
	// ----------------------------------------------------------------------------------------------------
	public void flash_cm_kernel(String strPath)
	{
		// The single path is quoted as one shell word.
		execCommand(CONTR_BASE + "flash_cm_kernel " + quoteShellArg(strPath), EXEC_COMMAND_LINE_SEPARATOR_SPACE);
	}

	
	// ----------------------------------------------------------------------------------------------------
	// Flash kernel
	// ----------------------------------------------------------------------------------------------------
	public void flash_kernel(String strPathBootimg)
	{
		// The boot image path is quoted as one shell word.
		execCommand(CONTR_BASE + "flash_kernel " + quoteShellArg(strPathBootimg), EXEC_COMMAND_LINE_SEPARATOR_SPACE);
	}


	// ----------------------------------------------------------------------------------------------------
	// Flash modem
	// ----------------------------------------------------------------------------------------------------
	public void flash_modem(String strPathModembin)
	{
		execCommand(CONTR_BASE + "flash_modem " + quoteShellArg(strPathModembin), EXEC_COMMAND_LINE_SEPARATOR_SPACE);
	}

	// ----------------------------------------------------------------------------------------------------
	// Flash Recovery
	// ----------------------------------------------------------------------------------------------------
	public void flash_recovery(String strPathRecoveryimg)
	{
		execCommand(CONTR_BASE + "flash_recovery " + quoteShellArg(strPathRecoveryimg), EXEC_COMMAND_LINE_SEPARATOR_SPACE);
	}
	
	// ----------------------------------------------------------------------------------------------------
	// FSTRIM
	// ----------------------------------------------------------------------------------------------------
	public String fstrim()
	{
		// Unlike the other actions, this uses the newline separator and returns the command output
		// to the caller.
		return execCommand(CONTR_BASE + "action_fstrim", EXEC_COMMAND_LINE_SEPARATOR_NEWLINE);
	}
	
	
	// ----------------------------------------------------------------------------------------------------
	// Get Boeffla sound version
	// ----------------------------------------------------------------------------------------------------
	public String get_boeffla_sound_version()
	{
		// Returns the raw sysfs text without numeric filtering.
		return getSysfs(SYSFS_BS_VERSION);
	}

	// ----------------------------------------------------------------------------------------------------
	// Check whether we have an external SDcard or not (checking kernel scheduler settings of
	// mmcblk1 as method)
	// ----------------------------------------------------------------------------------------------------
	public boolean get_HasExternalSD()
	{
		// Computed on the first call only. Later calls return the cached answer even if a card has
		// been inserted or removed since.
		if (mHasExternalSD == null)
		{
			mHasExternalSD = ! getSysfs(SYSFS_SCHEDULER_EXT).equals("");
		}
		
		return mHasExternalSD;
	}

	// ----------------------------------------------------------------------------------------------------
	// Check whether kernel is stable or not
	// ----------------------------------------------------------------------------------------------------
	public boolean get_isStable()
	{
		// Value fixed by the constructor from the test-build markers.
		return mIsStable;
	}

	
	// ----------------------------------------------------------------------------------------------------
	// Get kernel hardware type
	// ----------------------------------------------------------------------------------------------------
	public String get_kernel_hardware()
	{
		return mKernelHardware;
	}
	

	// ----------------------------------------------------------------------------------------------------
	// Get kernel target type
	// ----------------------------------------------------------------------------------------------------
	public String get_kernel_target()
	{
		return mKernelTarget;
	}
	

	// ----------------------------------------------------------------------------------------------------
	// Get kernel type
	// ----------------------------------------------------------------------------------------------------
	public String get_kernel_type()
	{
		return mKernelType;
	}
	

	// ----------------------------------------------------------------------------------------------------
	// Get kernel download url
	// ----------------------------------------------------------------------------------------------------
	public String get_kernel_url()
	{
		return mKernelURL;
	}

	// ----------------------------------------------------------------------------------------------------
	// Get ASV Level
	// ----------------------------------------------------------------------------------------------------
	public String get_asv_level()
	{
		return mASV_level;
	}
	
	
	// ----------------------------------------------------------------------------------------------------
	// Checks if kernel supports given feature or not
	// ----------------------------------------------------------------------------------------------------
	public boolean check_for_kernel_feature(String strFeature)
	{
		// Plain substring test on the raw feature output, so a name that appears inside a longer
		// entry also matches. An empty argument always returns true, because indexOf of an empty
		// string is 0.
		return (mKernelFeatures.indexOf(strFeature) != -1);
	}


	// ----------------------------------------------------------------------------------------------------
	// Get Boeffla kernel version string (as retrieved by the driver, empty if no Boeffla kernel)
	// ----------------------------------------------------------------------------------------------------
	public String get_kernelversion_string()
	{
		// Empty when the driver output lacked the Boeffla marker.
		return mKernelVersionString;
	}


	// ----------------------------------------------------------------------------------------------------
	// Get Kernel Version String (output of command 'cat /proc/version')
	// ----------------------------------------------------------------------------------------------------
	public String get_kernelversion_string_sysfs()
	{
		// Runs cat on each call instead of caching. The constructor uses it once, only for
		// logging.
		return execCommandNoRoot("cat " + SYSFS_KERNEL_VERSION, EXEC_COMMAND_LINE_SEPARATOR_SPACE);
	}

	
	// ----------------------------------------------------------------------------------------------------
	// Get memory free data
	// ----------------------------------------------------------------------------------------------------
	public String[] get_memory_free()
	{
		// Six slots: indexes 0 to 2 take the first three numbers of the Mem: line and 3 to 5 those
		// of the Swap: line, in the megabytes that free -m reports.
		String[] strResult = new String[6];
		try
		{
			// obtain current memory use of Android system
			String strTemp = execCommandNoLog(COMMAND_MEMORY_FREE, EXEC_COMMAND_LINE_SEPARATOR_SPACE);
			// Tokenizing starts at the Mem: label so its numbers come first. If the label is
			// missing, indexOf returns -1, substring throws, and the catch leaves all six entries
			// null.
			String[] strValues = tokenize_numeric(strTemp.substring(strTemp.indexOf("Mem:")));
			// Fewer than three numbers fills the slots with dashes instead.
			if (strValues.length >= 3)
			{
				strResult[0] = strValues[0];
				strResult[1] = strValues[1];
				strResult[2] = strValues[2];
			}
			else
			{
				strResult[0] = "-";
				strResult[1] = "-";
				strResult[2] = "-";
			}
	
			// obtain current swap use of Android system
			strValues = tokenize_numeric(strTemp.substring(strTemp.indexOf("Swap:")));
			// If Swap: is absent, the exception leaves slots 3 to 5 null while slots 0 to 2 stay
			// filled.
			if (strValues.length >= 3)
			{
				strResult[3] = strValues[0];
				strResult[4] = strValues[1];
				strResult[5] = strValues[2];
			}
			else
			{
				strResult[3] = "-";
				strResult[4] = "-";
				strResult[5] = "-";
			}
		}
		catch (Exception e)
		{
			FS_Helper.writeLogException(e);
		}

		// The array itself is never null, but its entries can be null after an exception.
		return strResult;
	}
	
	
	// ----------------------------------------------------------------------------------------------------
	// Get swappiness
	// ----------------------------------------------------------------------------------------------------
	public String get_swappiness()
	{
		// Only the numeric part of the swappiness value is returned.
		return retrieve_numeric(getSysfs(SYSFS_SWAPPINESS));
	}
	

	// ----------------------------------------------------------------------------------------------------
	// Get CPU temperature
	// ----------------------------------------------------------------------------------------------------
	public String get_cpu_temperature()
	{
		// Numeric part of the raw temperature value, returned without scaling.
		return retrieve_numeric(getSysfs(SYSFS_CPU_TEMPERATURE));
	}
	

	// ----------------------------------------------------------------------------------------------------
	// Get charge info string
	// ----------------------------------------------------------------------------------------------------
	public String get_charge_info()
	{
		return getSysfs(SYSFS_CHARGE_INFO);
	}


	// ----------------------------------------------------------------------------------------------------
	// Get CPU time in state (current reference values for subsequent calculation, as a string)
	// ----------------------------------------------------------------------------------------------------
	public String get_time_in_state_reference()
	{
		// Raw text that a caller can keep and later pass back to get_time_in_state as
		// time_in_state_ref.
		return getSysfs(SYSFS_CPU_TIME_IN_STATE);
	}


	// ----------------------------------------------------------------------------------------------------
	// Get Uptime (reference values for later subtraction from current values)
	// ----------------------------------------------------------------------------------------------------
	public String get_uptime_reference()
	{
		// Raw uptime text that a caller can later pass to get_time_in_state as uptime_ref, so
		// measurements start from that moment.
		return getSysfs(SYSFS_UPTIME);
	}

	
	// ----------------------------------------------------------------------------------------------------
	// Get CPU time in state (formatted depending on corresponding frequencies)
	// Optional reference time to substract from current time in state value
	// ----------------------------------------------------------------------------------------------------
	public String get_time_in_state(String time_in_state_ref, String uptime_ref)
	{
		// Builds one line per frequency, then a deep sleep line and a reference line. Times are
		// measured against uptime since boot or, when references are given, against the interval
		// since the reference moment.
		String result = "";
		
		String[] strUptime;
		String[] strUptime_ref;
		String[] strTime_in_state;
		String[] strTime_in_state_ref;
		Integer frequency;
		Integer seconds;
		Double percentage;
		Double deep_sleep = 0.0;
		Double state_time = 0.0;
		Double uptime = 0.0;
		Double uptime_reference = 0.0;
		
		// calculate uptime first
		strUptime = tokenize_numeric(getSysfs(SYSFS_UPTIME));
		// Read as flat alternating values: frequency, time, frequency, time, and so on.
		strTime_in_state = tokenize_numeric(getSysfs(SYSFS_CPU_TIME_IN_STATE));

		// adjust uptime (subtract reference values if needed)
		uptime = Double.parseDouble(strUptime[0]);
		// A reference with no tokens leaves the reference uptime at 0, so the full uptime since
		// boot is used.
		strUptime_ref = tokenize_numeric(uptime_ref);
		if (strUptime_ref.length > 0)
		{
			uptime_reference = Double.parseDouble(strUptime_ref[0]);
		}
		// From here on, uptime is the interval being reported. For example, 5000 s now minus a
		// 4000 s reference gives 1000 s.
		uptime = uptime - uptime_reference;
				
		// adjust time in state values (subtract reference values if needed)
		strTime_in_state_ref = tokenize_numeric(time_in_state_ref);
		
		// loop through states, sum up all values and substract a possible reference value first
		for (int i=0; i<strTime_in_state.length/2; i++)
		{
			// Integer division, so 1400000 becomes 1400 in the MHz line.
			frequency = Integer.parseInt(strTime_in_state[i*2]) / 1000;
			// Integer division drops the remainder, so 12345 becomes 123 seconds.
			seconds = Integer.parseInt(strTime_in_state[i*2 + 1]) / 100;
			// The reference is subtracted only when both tables have the same number of values.
			// Each entry is divided by 100 separately, so 12345 minus a reference of 2345 gives
			// 123 - 23 = 100 seconds.
			if (strTime_in_state.length == strTime_in_state_ref.length)
			{
				seconds = seconds - (Integer.parseInt(strTime_in_state_ref[i*2 + 1]) / 100);
			}
			// Running total of time spent in the listed states, used afterwards to derive deep
			// sleep.
			state_time += seconds;
			// Rounded to two decimals. For example, 100 s of a 1000 s uptime gives round(1000.0) /
			// 100.0 = 10.0 percent.
			percentage = Math.round( (seconds/uptime*100.0)*100.0 )/100.0;
			
			result = result + (String.format(TIME_IN_STATE_1, frequency.toString(), seconds.toString(), percentage.toString()));
		}

		// calculate deep sleep time and percentage
		deep_sleep = (double) (Math.round(uptime-state_time));
		// Deep sleep is the part of uptime that no state accounts for, rounded to whole seconds.
		// For example, 1000 - 700 gives 300 s and 30.0 percent. A negative gap is clamped to zero.
		if (deep_sleep <= 0.0)
		{
			deep_sleep = 0.0;
		}
		percentage = Math.round( (deep_sleep/uptime*100.0)*100.0 )/100.0;
		result = result + (String.format(TIME_IN_STATE_2, deep_sleep.toString(), percentage.toString()));
		
		// append reference time in seconds so obtained results can be verified
		if (uptime_reference != 0.0)
		{
			// Only a non-zero reference uptime is printed. Zero, including when no reference was
			// passed, selects the boot label.
			result = result + (String.format(TIME_IN_STATE_3, uptime_reference.toString()));
		}
		else
		{
			result = result + TIME_IN_STATE_4;
		}
		return result;
	}
	
	
	// ----------------------------------------------------------------------------------------------------
	// Get USB mass storage mode
	// ----------------------------------------------------------------------------------------------------
	public String get_ums_mode()
	{
		// Numeric part of the controller's get_ums output.
		return retrieve_numeric(execCommandNoLog(COMMAND_GET_UMS_MODE, EXEC_COMMAND_LINE_SEPARATOR_SPACE));
	}

	
	// ----------------------------------------------------------------------------------------------------
	// Get Uptime
	// ----------------------------------------------------------------------------------------------------
	public String get_uptime()
	{
		// Formats uptime as hours:mm:ss followed by the raw seconds, so a first token of 3725.4
		// gives 1:02:05 (3725.4 s). Hours are not wrapped into days, so 90000 s shows as 25:00:00.
		String strUptimeRaw = getSysfs(SYSFS_UPTIME);
		String strResult;
		

		// get time in seconds as double value and calculate hours, minutes, seconds
		String[] result = tokenize_numeric(strUptimeRaw);
		Double time = Double.parseDouble(result[0]);
		
		// Hours come from the full value and the remainder feeds the minutes: 3725.4 / 3600 = 1.03
		// and 3725.4 % 3600 = 125.4.
		Double doubHours = time / 3600.0;
		time = time % 3600.0;
		// 125.4 / 60 = 2.09 minutes, and the second modulo leaves 5.4 seconds.
		Double doubMinutes = time / 60.0;
		time = time % 60.0;
		Double doubSeconds = time; 
		
		// get rid of decimals
		doubHours = Math.floor(doubHours);
		// Flooring truncates rather than rounds, so 5.9 seconds shows as 05, not 06.
		doubMinutes = Math.floor(doubMinutes);
		doubSeconds = Math.floor(doubSeconds);
		
		// create strings from minutes and seconds to ensure they always shown with two digits
		Integer intHours = doubHours.intValue();
		Integer intMinutes = doubMinutes.intValue();
		Integer intSeconds = doubSeconds.intValue();
		
		// Prefixing 00 and keeping the last two characters pads to two digits, so 2 becomes 002
		// and then 02. The values stay below 60, so no digit is cut off.
		String strMinutes = "00" + intMinutes.toString();
		String strSeconds = "00" + intSeconds.toString();
		
		strUptimeRaw = intHours.toString() + ":" + strMinutes.substring(strMinutes.length()-2) + ":"
				+ strSeconds.substring(strSeconds.length()-2);
		
		// result[0] is the token as read, so the bracketed value keeps its original decimals.
		strResult = strUptimeRaw + " (" + result[0] + " s)";
		
		return strResult;
	}


	// ----------------------------------------------------------------------------------------------------
	// Get zram compressed data size
	// ----------------------------------------------------------------------------------------------------
	public String get_zram_comp_datasize()
	{
		// Returns one value for a single device, or four values joined by ' / ' when the
		// constructor counted four zram devices. parseDouble throws if a read yields an empty
		// string.
		String strSizes;
		Double d;

		// get first values
		d = Double.parseDouble(getSysfs(SYSFS_ZRAM_COMP_DATASIZE0));
		// Bytes are converted to MiB and rounded to two decimals. For example, 5242880 / 1048576 =
		// 5.0 and 1572864 gives 1.5.
		d = Math.round( (d / (1024.0 * 1024.0)) * 100.0 ) / 100.0;
		strSizes = d.toString();
		
		// multi zram only (4 devices)?
		if (mNumZramDevices == 4)
		{
			// get all other values
			d = Double.parseDouble(getSysfs(SYSFS_ZRAM_COMP_DATASIZE1));
			// Devices 1 to 3 use the same conversion, and the joined values follow the device
			// numbers in order.
			d = Math.round( (d / (1024.0 * 1024.0)) * 100.0 ) / 100.0;
			if (d < 0.01)
				d = 0.00;
			strSizes = strSizes + " / " + d.toString();
			
			d = Double.parseDouble(getSysfs(SYSFS_ZRAM_COMP_DATASIZE2));
			d = Math.round( (d / (1024.0 * 1024.0)) * 100.0 ) / 100.0;
			if (d < 0.01)
				d = 0.00;
			strSizes = strSizes + " / " + d.toString();
			
			d = Double.parseDouble(getSysfs(SYSFS_ZRAM_COMP_DATASIZE3));
			d = Math.round( (d / (1024.0 * 1024.0)) * 100.0 ) / 100.0;
			if (d < 0.01)
				d = 0.00;
			strSizes = strSizes + " / " + d.toString();
		}
		
		return strSizes;
	}


	// ----------------------------------------------------------------------------------------------------
	// Get zram disk size
	// ----------------------------------------------------------------------------------------------------
	public String get_zram_disksize()
	{
		String strSizes;
		Double d;
		Integer i;

		// get first values
		d = Double.parseDouble(getSysfs(SYSFS_ZRAM_DISKSIZE0));
		// Whole megabytes rather than two decimals: 536870912 bytes / 1048576 gives 512.
		i = (int) Math.round(d / (1024.0 * 1024.0));
		strSizes = i.toString();
		
		// multi zram only (4 devices)?
		if (mNumZramDevices == 4)
		{
			// get all other values
			d = Double.parseDouble(getSysfs(SYSFS_ZRAM_DISKSIZE1));
			i = (int) Math.round(d / (1024.0 * 1024.0));
			// Joined in device order, so four devices read as zram0 / zram1 / zram2 / zram3.
			strSizes = strSizes + " / " + i.toString();
			
			d = Double.parseDouble(getSysfs(SYSFS_ZRAM_DISKSIZE2));
			i = (int) Math.round(d / (1024.0 * 1024.0));
			strSizes = strSizes + " / " + i.toString();
			
			d = Double.parseDouble(getSysfs(SYSFS_ZRAM_DISKSIZE3));
			i = (int) Math.round(d / (1024.0 * 1024.0));
			strSizes = strSizes + " / " + i.toString();
		}
		
		return strSizes;
	}
	
	
	// ----------------------------------------------------------------------------------------------------
	// Get zram uncompressed data size
	// ----------------------------------------------------------------------------------------------------
	public String get_zram_orig_datasize()
	{
		String strSizes;
		Double d;

		// get first values
		d = Double.parseDouble(getSysfs(SYSFS_ZRAM_ORIG_DATASIZE0));
		// Same two-decimal MiB conversion and one-or-four rule as get_zram_comp_datasize, applied
		// to the uncompressed sizes.
		d = Math.round( (d / (1024.0 * 1024.0)) * 100.0 ) / 100.0;
		strSizes = d.toString();
		
		// multi zram only (4 devices)?
		if (mNumZramDevices == 4)
		{
			// get all other values
			d = Double.parseDouble(getSysfs(SYSFS_ZRAM_ORIG_DATASIZE1));
			d = Math.round( (d / (1024.0 * 1024.0)) * 100.0 ) / 100.0;
			if (d < 0.01)
				d = 0.00;
			strSizes = strSizes + " / " + d.toString();
			
			d = Double.parseDouble(getSysfs(SYSFS_ZRAM_ORIG_DATASIZE2));
			d = Math.round( (d / (1024.0 * 1024.0)) * 100.0 ) / 100.0;
			if (d < 0.01)
				d = 0.00;
			strSizes = strSizes + " / " + d.toString();
			
			d = Double.parseDouble(getSysfs(SYSFS_ZRAM_ORIG_DATASIZE3));
			d = Math.round( (d / (1024.0 * 1024.0)) * 100.0 ) / 100.0;
			if (d < 0.01)
				d = 0.00;
			strSizes = strSizes + " / " + d.toString();
		}
		
		return strSizes;
	}
	

	// ----------------------------------------------------------------------------------------------------
	// Get Zram status
	// ----------------------------------------------------------------------------------------------------
	public String get_zram_status()
	{
		// Numeric part of zram0's initstate only. The other devices are not consulted.
		return retrieve_numeric(getSysfs(SYSFS_ZRAM_INITSTATE));
	}


	// ----------------------------------------------------------------------------------------------------
	// read all settings from settings database which are not complex structures
	// ----------------------------------------------------------------------------------------------------
	public void read_settings_db()
	{
		// Only active_profile is loaded. pro_version is not stored in the database and is decided
		// again in each constructor.
		setting.active_profile = mDatabase.read_app_setting(KEY_ACTIVE_PROFILE);
	}

	
	// ----------------------------------------------------------------------------------------------------
	// Reboot device
	// ----------------------------------------------------------------------------------------------------
	public void reboot()
	{
		execCommand(CONTR_BASE + "action_reboot", EXEC_COMMAND_LINE_SEPARATOR_SPACE);
	}
	
	
	// ----------------------------------------------------------------------------------------------------
	// Reboot device into download mode
	// ----------------------------------------------------------------------------------------------------
	public void reboot_download()
	{
		execCommand(CONTR_BASE + "action_reboot_download", EXEC_COMMAND_LINE_SEPARATOR_SPACE);
	}
	
	
	
	// ----------------------------------------------------------------------------------------------------
	// Reboot device into CWM
	// ----------------------------------------------------------------------------------------------------
	public void reboot_recovery()
	{
		execCommand(CONTR_BASE + "action_reboot_cwm", EXEC_COMMAND_LINE_SEPARATOR_SPACE);
	}

	
	// ----------------------------------------------------------------------------------------------------
	// Set USB mass storage mode
	// ----------------------------------------------------------------------------------------------------
	public void set_ums_mode(String strMode)
	{
		// The mode string is appended directly after the trailing space of COMMAND_APPLY_UMS_MODE.
		execCommand(COMMAND_APPLY_UMS_MODE + strMode, EXEC_COMMAND_LINE_SEPARATOR_SPACE);
	}
	
	
	// ----------------------------------------------------------------------------------------------------
	// Get kernel modules on cm kernel
	// ----------------------------------------------------------------------------------------------------
	public String get_cm_kernel_modules()
	{
		// execute without root rights
		return execCommandNoRoot(COMMAND_LIST_CM_MODULES, EXEC_COMMAND_LINE_SEPARATOR_SPACE);
	}

	
	// ----------------------------------------------------------------------------------------------------
	// Wipe all caches and reboot
	// ----------------------------------------------------------------------------------------------------
	public void wipe_caches_reboot()
	{
		execCommand(CONTR_BASE + "action_wipe_caches_reboot", EXEC_COMMAND_LINE_SEPARATOR_SPACE);
	}


	// ----------------------------------------------------------------------------------------------------
	// Wipe cache partition
	// ----------------------------------------------------------------------------------------------------
	public void wipe_cache_partition()
	{
		execCommand(CONTR_BASE + "action_wipe_cache", EXEC_COMMAND_LINE_SEPARATOR_SPACE);
	}
	
	
	// ----------------------------------------------------------------------------------------------------
	// Wipe clipboard cache
	// ----------------------------------------------------------------------------------------------------
	public void wipe_clipboard_cache()
	{
		execCommand(CONTR_BASE + "action_wipe_clipboard_cache", EXEC_COMMAND_LINE_SEPARATOR_SPACE);
	}
	
	
	// ----------------------------------------------------------------------------------------------------	
	// write all settings to settings database which are not complex structures
	// ----------------------------------------------------------------------------------------------------
	public void write_settings_db()
	{
		// Counterpart of read_settings_db: writes only active_profile, under the same key.
		mDatabase.write_app_setting(KEY_ACTIVE_PROFILE, setting.active_profile);
	}


	// ----------------------------------------------------------------------------------------------------	
	// private method to convert sdcard path into shell path (e.g. /storage/emulated => /data/media)
	// ----------------------------------------------------------------------------------------------------
	private String convertToShellPath(String strPath)
	{
		// Replaces every occurrence of the prefix, so /storage/emulated/0/x becomes
		// /data/media/0/x. Other paths pass through unchanged.
		return strPath.replace("/storage/emulated", "/data/media");
	}


	// ----------------------------------------------------------------------------------------------------	
	// private method to pass a value as a single shell argument (single quoted)
	// ----------------------------------------------------------------------------------------------------
	private String quoteShellArg(String strArg)
	{
		// Wraps the value in single quotes and turns each embedded quote into close quote, escaped
		// quote, reopen. For example, it's becomes 'it'\''s', which the shell reads back as it's.
		return "'" + strArg.replace("'", "'\\''") + "'";
	}


	// ----------------------------------------------------------------------------------------------------
	// Settings class used as data structure to keep settings in memory
	// ----------------------------------------------------------------------------------------------------
	protected class AppSettings
	{
		/**
		 * Boxed, but the constructor below sets it to false, so it starts non-null.
		 */
		Boolean pro_version;		
		/**
		 * Null until read_settings_db loads it.
		 */
		String active_profile;
		
		AppSettings()
		{
			// set defaults
			pro_version = false;
		}
	}	
}
