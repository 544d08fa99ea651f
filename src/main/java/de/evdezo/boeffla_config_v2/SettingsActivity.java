/*
 * Runs the app's settings screen and turns each setting into an effect on the device or on the
 * app's stored data. onCreate loads the preference layout, looks up each item by key, and attaches
 * one shared click listener to nine items and a change listener to the two donation fields. It
 * then sets up the four checkboxes from the intent extras and from whether their marker files
 * exist. The click listener maps the clicked key to its action, and the change listener checks the
 * donation email and key together once both are filled.
 */
package de.evdezo.boeffla_config_v2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class SettingsActivity extends PreferenceActivity {

	// Shell commands
	private static final String SHELL_DELETE_STARTCONFIG_FILE = "busybox rm -f /data/.boeffla/startconfig";

	// File locations
	private static final String INITD_ENABLER_FILE = "/data/.boeffla/enable-initd";
	/**
	 * Whether each of these files exists is the stored state of its checkbox: the click handler
	 * creates the file with CONFIG_FILE_CONTENT or deletes it with root, and onCreate reads its
	 * existence back to set the tick.
	 */
	private static final String BUSYBOX_ENABLER_FILE = "/data/.boeffla/enable-busybox";
	private static final String FRANDOM_ENABLER_FILE = "/data/.boeffla/enable-frandom";
	private static final String DEFAULT_ZRAM_DISABLER_FILE = "/data/.boeffla/disable-default-zram";
	
	// Preferences names
	private static final String NAME_PREF_RESET_APP = "preference_reset_app";
	/**
	 * These must equal the keys in R.xml.activity_settings, because findPreference returns null
	 * for an unknown key and the listener registration in onCreate would then throw.
	 */
	private static final String NAME_PREF_RESET_WARNINGS = "preference_reset_warnings";
	private static final String NAME_PREF_ENABLE_INITD = "preference_enable_initd";
	private static final String NAME_PREF_ENABLE_BUSYBOX = "preference_enable_busybox";
	private static final String NAME_PREF_ENABLE_FRANDOM = "preference_enable_frandom";
	private static final String NAME_PREF_DISABLE_DEFAULT_ZRAM = "preference_disable_default_zram";
	private static final String NAME_PREF_SCAN_CONFLICTS = "preference_scan_conflicts";
	private static final String NAME_PREF_ABOUT = "preference_about";
	private static final String NAME_PREF_CREDITS = "preference_credits";

	// file content of config files created 
	private static final String CONFIG_FILE_CONTENT = "Set by Boeffla-Config"; 

	// objects
	private DB_Helper mDatabase;
    /**
     * Default shared preferences, set in onCreate; both listeners read the checkbox values and the
     * donation fields from here, so onCreate must run before any click or change arrives.
     */
    private SharedPreferences mSharedPrefs;

	/**
	 * Filled by findPreference in onCreate; the click listener compares the clicked preference's
	 * key against these items' keys to choose an action.
	 */
	private Preference mPreference_reset_app;
	private Preference mPreference_scan_conflicts;
	private Preference mPreference_reset_warnings;
	private Preference mPreference_about;
	private Preference mPreference_credits;
	private CheckBoxPreference mPreference_enable_initd;
	private CheckBoxPreference mPreference_enable_busybox;
	private CheckBoxPreference mPreference_enable_frandom;
	private CheckBoxPreference mpreference_disable_default_zram;
	
	/**
	 * Only hands the new configuration to the superclass; nothing on this screen is rebuilt here.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        // The layout has to be added before any findPreference call, and the listener field below
        // already exists because field initializers run before onCreate.
        super.onCreate(savedInstanceState);
    	
        // create database handler and connect to database
        mDatabase = new DB_Helper(this);

        // define shared preferences
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // load layout from xml
        addPreferencesFromResource(R.xml.activity_settings);

        // define preferences and item listeners, if required
        mPreference_reset_app = (Preference)findPreference(NAME_PREF_RESET_APP);
        mPreference_scan_conflicts = (Preference)findPreference(NAME_PREF_SCAN_CONFLICTS);
        mPreference_reset_warnings = (Preference)findPreference(NAME_PREF_RESET_WARNINGS);
        mPreference_about = (Preference)findPreference(NAME_PREF_ABOUT);
        mPreference_credits = (Preference)findPreference(NAME_PREF_CREDITS);
        mPreference_enable_initd = (CheckBoxPreference)findPreference(NAME_PREF_ENABLE_INITD);
        mPreference_enable_busybox = (CheckBoxPreference)findPreference(NAME_PREF_ENABLE_BUSYBOX);
        mPreference_enable_frandom = (CheckBoxPreference)findPreference(NAME_PREF_ENABLE_FRANDOM);
        mpreference_disable_default_zram = (CheckBoxPreference)findPreference(NAME_PREF_DISABLE_DEFAULT_ZRAM);

        // All nine items share one listener object, which works out the action from the clicked
        // preference's key.
        mPreference_reset_app.setOnPreferenceClickListener(MyOnPreferenceClickListener);
        mPreference_scan_conflicts.setOnPreferenceClickListener(MyOnPreferenceClickListener);
        mPreference_reset_warnings.setOnPreferenceClickListener(MyOnPreferenceClickListener);
        mPreference_about.setOnPreferenceClickListener(MyOnPreferenceClickListener);
        mPreference_credits.setOnPreferenceClickListener(MyOnPreferenceClickListener);
        mPreference_enable_initd.setOnPreferenceClickListener(MyOnPreferenceClickListener);
        mPreference_enable_busybox.setOnPreferenceClickListener(MyOnPreferenceClickListener);
        mPreference_enable_frandom.setOnPreferenceClickListener(MyOnPreferenceClickListener);
        mpreference_disable_default_zram.setOnPreferenceClickListener(MyOnPreferenceClickListener);

        // bind email and donation key preferences to the preference value change listener
        getPreferenceScreen().findPreference("preference_donation_email").setOnPreferenceChangeListener(new MyOnPreferenceChangeListener());
        getPreferenceScreen().findPreference("preference_donation_key").setOnPreferenceChangeListener(new MyOnPreferenceChangeListener());
        
        // get some values from main activity
    	Intent intent = getIntent();
    	// getBoolean returns false for any extra that is absent, so a missing capability flag
    	// disables its checkbox.
    	Bundle bundle = intent.getExtras();
    	
    	// Adjust about item for donation version
    	if (bundle.getBoolean("proversion"))
			mPreference_about.setTitle(getText(R.string.app_name_pro));
    	
    	// Enable / disable initd checkbox depending on ROM being CM or based CM
		if (bundle.getBoolean(Const.INTENT_DATA_IS_CM))
			mPreference_enable_initd.setChecked(FS_Helper.checkFileExists(INITD_ENABLER_FILE));
		else
		{
			// Clearing and disabling the checkbox means it cannot be clicked, so the click handler
			// never creates or deletes the initd file on a ROM without the flag.
			mPreference_enable_initd.setChecked(false);
			mPreference_enable_initd.setEnabled(false);
		}

		// Enable / disable and checkbox for busybox, depending on if this command is defined in kernel capabilities or not
    	if (bundle.getBoolean(Const.INTENT_DATA_IS_ENABLE_BUSYBOX))
			mPreference_enable_busybox.setChecked(FS_Helper.checkFileExists(BUSYBOX_ENABLER_FILE));
    	else
    	{
    		mPreference_enable_busybox.setChecked(false);
    		mPreference_enable_busybox.setEnabled(false);
    	}
    	
		// Enable / disable and checkbox for frandom, depending on if this command is defined in kernel capabilities or not
    	if (bundle.getBoolean(Const.INTENT_DATA_IS_ENABLE_FRANDOM))
			mPreference_enable_frandom.setChecked(FS_Helper.checkFileExists(FRANDOM_ENABLER_FILE));
    	else
    	{
    		mPreference_enable_frandom.setChecked(false);
    		mPreference_enable_frandom.setEnabled(false);
    	}

		// Enable / disable and checkbox for default zram, depending on if this command is defined in kernel capabilities or not
		if (bundle.getBoolean(Const.INTENT_DATA_IS_ENABLE_DEFAULT_ZRAM))
			mpreference_disable_default_zram.setChecked(FS_Helper.checkFileExists(DEFAULT_ZRAM_DISABLER_FILE));
    	else
    	{
    		mpreference_disable_default_zram.setChecked(false);
    		mpreference_disable_default_zram.setEnabled(false);
    	}
    }
	    
	public Preference.OnPreferenceClickListener MyOnPreferenceClickListener = new Preference.OnPreferenceClickListener()
	{
		// A checkbox has already stored its toggled value under its key when this runs, so each
		// checkbox branch reads mSharedPrefs to learn the new state rather than the old one.
		public boolean onPreferenceClick(Preference pref)
		{			
			if (pref.getKey() == mPreference_enable_initd.getKey())
			{
				// Example: ticking the box stores true, so the file is created; unticking stores
				// false, and the file is deleted.
				if (mSharedPrefs.getBoolean(NAME_PREF_ENABLE_INITD, false))
					FS_Helper.createFileWithRoot(INITD_ENABLER_FILE, CONFIG_FILE_CONTENT);
				else
					FS_Helper.deleteFileWithRoot(INITD_ENABLER_FILE);
			}

			if (pref.getKey() == mPreference_enable_busybox.getKey())
			{
				if (mSharedPrefs.getBoolean(NAME_PREF_ENABLE_BUSYBOX, false))
					FS_Helper.createFileWithRoot(BUSYBOX_ENABLER_FILE, CONFIG_FILE_CONTENT);
				else
					FS_Helper.deleteFileWithRoot(BUSYBOX_ENABLER_FILE);
			}
			
			if (pref.getKey() == mPreference_enable_frandom.getKey())
			{
				if (mSharedPrefs.getBoolean(NAME_PREF_ENABLE_FRANDOM, false))
					FS_Helper.createFileWithRoot(FRANDOM_ENABLER_FILE, CONFIG_FILE_CONTENT);
				else
					FS_Helper.deleteFileWithRoot(FRANDOM_ENABLER_FILE);
			}

			if (pref.getKey() == mpreference_disable_default_zram.getKey())
			{
				if (mSharedPrefs.getBoolean(NAME_PREF_DISABLE_DEFAULT_ZRAM, false))
					FS_Helper.createFileWithRoot(DEFAULT_ZRAM_DISABLER_FILE, CONFIG_FILE_CONTENT);
				else
					FS_Helper.deleteFileWithRoot(DEFAULT_ZRAM_DISABLER_FILE);
			}

			// The scan is started with true as its second argument; what that flag selects is
			// decided inside ScanConflictingApps.
			if (pref.getKey() == mPreference_scan_conflicts.getKey())
				ScanConflictingApps.checkForConflictingApps(pref.getContext(), true);

			if (pref.getKey() == mPreference_reset_app.getKey())
			{
	            // Nothing is reset until the user confirms; cancel only closes the dialog.
	            final AlertDialog.Builder alert = new AlertDialog.Builder(pref.getContext());
	            
	            alert.setTitle(R.string.dialog_settings_reset);
	            alert.setMessage(R.string.dialog_settings_reset_message);
	            
	            alert.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() 
	            {
	    			public void onClick(DialogInterface dialog, int whichButton) 
	    			{
	    				// clean startup configuration, database and preferences
			            mDatabase.reset_database();
						new SysFS_Helper().execCommand(SHELL_DELETE_STARTCONFIG_FILE, "");

						SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
						SharedPreferences.Editor editor = sharedPrefs.edit();
						editor.clear();
						// commit writes synchronously, so the cleared preferences are on disk
						// before the restart below.
						editor.commit();
						
						FS_Helper.writeLog("Reset complete app");
						
						// restart app
	    		        AppConfig appconfig = new AppConfig(mDatabase, alert.getContext(), "", "");
						// A fresh AppConfig is built on the just-reset database with empty
						// strings; its reboot call performs the restart.
						appconfig.reboot(); 
	    			}
	            });

	            alert.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() 
	            {
	    			public void onClick(DialogInterface dialog, int whichButton) 
	    			{
	    			}
	            });
	            alert.show();	
			}
			
			if (pref.getKey() == mPreference_reset_warnings.getKey())
			{
				// Only these five keys are removed and all other settings are kept; once a key is
				// gone, later reads get their default, so the hidden warnings can appear again.
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.remove(Const.PREFERENCE_HIDE_CPU_UV_WARNING);
				editor.remove(Const.PREFERENCE_HIDE_GPU_UV_WARNING);
				editor.remove(Const.PREFERENCE_HIDE_CHARGING_WARNING);
				editor.remove(Const.PREFERENCE_HIDE_LMK_WARNING);
				editor.remove(Const.PREFERENCE_LAST_APP_VERSION);
				editor.commit();
				
    			Toast toast = Toast.makeText(pref.getContext(), R.string.toast_reset_warnings, Toast.LENGTH_LONG);
    			toast.show();
    			FS_Helper.writeLog("Reset all warnings");
			}

			
			if (pref.getKey() == mPreference_about.getKey())
			{
				
            	// show intro / disclaimer
            	AlertDialog.Builder aboutAlert = new AlertDialog.Builder(SettingsActivity.this); 
            	// The title joins two string resources around a bracketed version, for example
            	// "Intro (2.1)" if those are their texts.
            	aboutAlert.setTitle(getText(R.string.dialog_intro) + " (" + getText(R.string.app_version) + ")");
            	aboutAlert.setMessage(getText(R.string.dialog_intro_message).toString() + getText(R.string.dialog_intro_disclaimer).toString());
            	// Not cancelable, so back or an outside tap won't close it; only the OK button
            	// does.
            	aboutAlert.setCancelable(false);
            	aboutAlert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() 
           		{
    	            public void onClick(DialogInterface dialog, int whichButton) 
    	            {	
    	            }
            	});
		    
            	aboutAlert.show();	
			}

			if (pref.getKey() == mPreference_credits.getKey())
			{
				
            	// show credits
            	AlertDialog.Builder creditsAlert = new AlertDialog.Builder(SettingsActivity.this); 
            	creditsAlert.setTitle(R.string.dialog_credits);
            	creditsAlert.setMessage(R.string.dialog_credits_message);
            	// Same as the about dialog: only OK closes it.
            	creditsAlert.setCancelable(false);
            	creditsAlert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() 
           		{
    	            public void onClick(DialogInterface dialog, int whichButton) 
    	            {	
    	            }
            	});
		    
            	creditsAlert.show();	
			}

			// Returning false leaves the click unconsumed, so the preference's own click handling
			// still applies.
			return false;
		}
    };
    	    
    public class MyOnPreferenceChangeListener implements Preference.OnPreferenceChangeListener
    {
		/**
		 * @param preference The preference item that was changed
		 * @param newValue The new value of the preference item
		 */
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) 
		{
			// Only one of the two fields changes per call, and its new value is not stored yet, so
			// the other one is read from mSharedPrefs.
			String email;
			String key;
			
			// get email and key into string variables
			if (preference.getKey().equals("preference_donation_email"))
			{
				// Example: entering an email while the stored key is "" gives a key of length 0,
				// so no check and no dialog follow.
				email = newValue.toString();
				key = mSharedPrefs.getString("preference_donation_key", "");
			}
			else
			{
				email = mSharedPrefs.getString("preference_donation_email", "");
				key = newValue.toString();
			}
			
			// if both contain text, check their match
			if (email.length() != 0 && key.length() != 0)
			{
				// The result only chooses which dialog to show; the value is stored either way.
				if (!Donation_Helper.CheckKey(email, key))
				{
					AlertDialog.Builder alert = new AlertDialog.Builder(SettingsActivity.this);
		            
		            alert.setTitle(R.string.dialog_invalid_credentials);
		            alert.setMessage(R.string.dialog_invalid_credentials_message);
		            
		            alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() 
		            {
		    			public void onClick(DialogInterface dialog, int whichButton) 
		    			{
		    			}
		            });

		            alert.show();	
				}
				else
				{
					AlertDialog.Builder alert = new AlertDialog.Builder(SettingsActivity.this);
		            
		            alert.setTitle(R.string.dialog_valid_credentials);
		            alert.setMessage(R.string.dialog_valid_credentials_message);
		            
		            alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() 
		            {
		    			public void onClick(DialogInterface dialog, int whichButton) 
		    			{
		    			}
		            });

		            alert.show();	
				}
			}
			
			// this needs to return true to actually change the value as well
			return true;
		}
	    	
    }
}
