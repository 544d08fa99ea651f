package de.evdezo.boeffla_config_v2;

/**
 * Plain holder for per-kernel parameter lists and lists of values. Its fields are package-private
 * and have no defaults, so any field that was never assigned stays null.
 */
public class StaticSettings 
{
	// Boeffla-Kernel settings
	String[] param_cpu_uv;						// Parameter used for writing undervolting settings
	String[] param_gpu_uv;						// Same for GPU voltage control
	String[] param_charge_rates; 				// Parameter used for charge rate settings
	String[] param_led; 						// Parameter used for LED settings	
	String[] param_lmk; 						// Parameter used for LMK settings
	String[] param_boeffla_sound;				// Parameter used for Boeffla-Sound settings
	String[] param_touchwake;					// Parameter used for touchwake settings
	String[] lov_governor;						// List of values for CPU governors	
	/**
	 * Unlike most fields here, this one and zram_max_devices hold a single string rather than an
	 * array.
	 */
	String lov_modules;							// List of values for module control
	String[] lov_scheduler;						// List of values scheduler
	String[] lov_cpu_freq;						
	String[] lov_gpu_freq;
	String[] lov_gpu_freq_profiles;
	String[] lov_gpu_volt_profiles;
	String[] lov_cpu_voltages_profile;
	String[] lov_gov_profiles;
	String[] param_zram;
	String zram_max_devices;
	String[]lov_system_tweaks;
	String[] param_readahead;
	String[] param_early_suspend_delay;

	// Others
	String[] lov_presets;	
	String[] lov_eq_gain_profiles;
}
