/*
 * Holds one full set of kernel setting values as public strings and string arrays, each starting
 * empty, so a new object never holds null. copy_from_all takes over every field of another set; it
 * copies the governor tunables and the sound group through copy_from_tunables and
 * copy_from_boeffla_sound, which can also be called alone to take over just those groups. Arrays
 * are cloned, so element changes on a copy never reach the source, while strings can be shared
 * because they cannot change.
 */
package de.evdezo.boeffla_config_v2;

// One set of kernel settings: the stock, the previous and the current values that KernelConfig keeps.
public class KernelSettings
{
	// CPU, governor and I/O
	public String governor = "";
	public String governor_profile = "";
	public String governor_tunables = "";
	public String scheduler_int = "";
	public String scheduler_ext = "";
	public String sdcard_int = "";
	public String sdcard_ext = "";
	public String ext4_tweaks = "";
	public String cpu_max_freq = "";
	public String cpu_min_freq = "";
	/**
	 * Arrays start with zero elements rather than null; the clone calls in the copy methods would
	 * throw on a null one.
	 */
	public String[] cpu_frequencies = new String[0];
	public String[] cpu_voltages = new String[0];
	public String cpu_voltages_profile = "";
	public String cpu_idle_mode = "";
	public String cpu_mc_powersave = "";

	// GPU
	public String[] gpu_frequencies = new String[0];
	public String[] gpu_voltages = new String[0];
	public String gpu_frequencies_profile = "";
	public String gpu_voltages_profile = "";

	// Boeffla sound
	public String boeffla_sound = "";
	/**
	 * headphone_vol and equalizer_gains are the sound group's arrays, both cloned in
	 * copy_from_boeffla_sound.
	 */
	public String[] headphone_vol = new String[0];
	public String speaker_vol = "";
	public String speaker_tuning = "";
	public String privacy_mode = "";
	public String equalizer = "";
	public String[] equalizer_gains = new String[0];
	public String equalizer_gains_profile = "";
	public String dac_direct = "";
	public String dac_oversampling = "";
	public String fll_tuning = "";
	public String stereo_expansion = "";
	public String mono_downmix = "";
	public String mic_level_general = "";
	public String mic_level_call = "";

	// LED, touch and display
	public String led_mode = "";
	public String led_intensity = "";
	public String led_speed = "";
	public String touchboost = "";
	public String touchboost_freq = "";
	public String touchwake = "";
	public String touchwake_delay = "";
	public String touchwake_charger_mode = "";
	public String knockon = "";
	public String knockon_delay = "";
	public String early_suspend_delay = "";
	public String sharpnessfix = "";
	public String mdnie_overwrite = "";
	public String mdnie_mode = "";
	public String mdnie_scenario = "";
	public String mdnie_negative = "";
	public String touch_led_force_disable = "";
	public String touch_led_handling = "";
	public String touch_led_touchscreen = "";

	// system, memory, charging, modules, logging
	public String system_tweaks = "";
	public String zram = "";
	public String zram_size = "";
	public String zram_num_devices = "";
	public String swappiness_overwrite = "";
	public String swappiness = "";
	/**
	 * lmk is the system group's only array and is cloned like the others when copied.
	 */
	public String[] lmk = new String[0];
	public String ac_charge = "";
	public String usb_charge = "";
	public String wireless_charge = "";
	public String ignore_safety_margin = "";
	public String ignore_unstable_power = "";
	public String cifs = "";
	public String nfs = "";
	public String xbox = "";
	public String usb_ethernet = "";
	public String exfat = "";
	public String ntfs = "";
	public String android_logger = "";
	public String kernel_logger = "";

	/**
	 * s must be non-null, and so must each of its array fields. Passing this object itself leaves
	 * every value the same, with arrays replaced by equal new arrays.
	 */
	public void copy_from_all(KernelSettings s)
	{
		governor = s.governor;
		governor_profile = s.governor_profile;
		scheduler_int = s.scheduler_int;
		scheduler_ext = s.scheduler_ext;
		sdcard_int = s.sdcard_int;
		sdcard_ext = s.sdcard_ext;
		ext4_tweaks = s.ext4_tweaks;
		cpu_max_freq = s.cpu_max_freq;
		cpu_min_freq = s.cpu_min_freq;
		// clone gives a new array holding the same strings. Example: after copying, setting
		// cpu_voltages[0] on this object leaves s.cpu_voltages[0] as it was.
		cpu_frequencies = s.cpu_frequencies.clone();
		cpu_voltages = s.cpu_voltages.clone();
		cpu_voltages_profile = s.cpu_voltages_profile;
		cpu_idle_mode = s.cpu_idle_mode;
		cpu_mc_powersave = s.cpu_mc_powersave;
		gpu_frequencies = s.gpu_frequencies.clone();
		gpu_voltages = s.gpu_voltages.clone();
		gpu_frequencies_profile = s.gpu_frequencies_profile;
		gpu_voltages_profile = s.gpu_voltages_profile;
		led_mode = s.led_mode;
		led_intensity = s.led_intensity;
		led_speed = s.led_speed;
		touchboost = s.touchboost;
		touchboost_freq = s.touchboost_freq;
		touchwake = s.touchwake;
		touchwake_delay = s.touchwake_delay;
		touchwake_charger_mode = s.touchwake_charger_mode;
		knockon = s.knockon;
		knockon_delay = s.knockon_delay;
		early_suspend_delay = s.early_suspend_delay;
		sharpnessfix = s.sharpnessfix;
		mdnie_overwrite = s.mdnie_overwrite;
		mdnie_mode = s.mdnie_mode;
		mdnie_scenario = s.mdnie_scenario;
		mdnie_negative = s.mdnie_negative;
		touch_led_force_disable = s.touch_led_force_disable;
		touch_led_handling = s.touch_led_handling;
		touch_led_touchscreen = s.touch_led_touchscreen;
		system_tweaks = s.system_tweaks;
		zram = s.zram;
		zram_size = s.zram_size;
		zram_num_devices = s.zram_num_devices;
		swappiness_overwrite = s.swappiness_overwrite;
		swappiness = s.swappiness;
		lmk = s.lmk.clone();
		ac_charge = s.ac_charge;
		usb_charge = s.usb_charge;
		wireless_charge = s.wireless_charge;
		ignore_safety_margin = s.ignore_safety_margin;
		ignore_unstable_power = s.ignore_unstable_power;
		cifs = s.cifs;
		nfs = s.nfs;
		xbox = s.xbox;
		usb_ethernet = s.usb_ethernet;
		exfat = s.exfat;
		ntfs = s.ntfs;
		android_logger = s.android_logger;
		kernel_logger = s.kernel_logger;

		// The two groups are copied through their own methods, so a whole-set copy and a
		// single-group copy handle those fields the same way; a field added to either group needs
		// adding in one place only.
		copy_from_tunables(s);
		copy_from_boeffla_sound(s);
	}

	/**
	 * Takes over only the governor tunables and leaves every other field as it is.
	 */
	public void copy_from_tunables(KernelSettings s)
	{
		governor_tunables = s.governor_tunables;
	}

	/**
	 * Takes over only the sound group, cloning its two arrays as copy_from_all does for the rest.
	 */
	public void copy_from_boeffla_sound(KernelSettings s)
	{
		boeffla_sound = s.boeffla_sound;
		headphone_vol = s.headphone_vol.clone();
		speaker_vol = s.speaker_vol;
		speaker_tuning = s.speaker_tuning;
		privacy_mode = s.privacy_mode;
		equalizer = s.equalizer;
		equalizer_gains = s.equalizer_gains.clone();
		equalizer_gains_profile = s.equalizer_gains_profile;
		dac_direct = s.dac_direct;
		dac_oversampling = s.dac_oversampling;
		fll_tuning = s.fll_tuning;
		stereo_expansion = s.stereo_expansion;
		mono_downmix = s.mono_downmix;
		mic_level_general = s.mic_level_general;
		mic_level_call = s.mic_level_call;
	}
}
