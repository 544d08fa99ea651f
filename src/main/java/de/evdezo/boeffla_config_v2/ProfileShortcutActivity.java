package de.evdezo.boeffla_config_v2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.Locale;

// Recieves the profile name suplied through a shortcut in extras and applies that settings package driectly.
public class ProfileShortcutActivity extends Activity {
	public KernelConfig kernelconfig;
	public AppConfig appconfig;
	
	private SharedPreferences mSharedPrefs;
	private DB_Helper mDatabase;
	private ProgressDialog mProgDialog;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
        // Get application preferences
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Set desired content view and adjust locale if configured
        setContentView(R.layout.activity_profile_shortcut);
        // Runs after setContentView, so the layout inflated just before keeps the old locale until
        // the next inflation.
        switch_locale();
	}
	
	
    // Change application locale if requested
    private void switch_locale()
    {
	    // Only acts when the user forced English in preferences; otherwise the system locale stays
	    // in effect.
	    if (mSharedPrefs.getBoolean("preference_force_english", false))
	    {
		    Locale locale = new Locale("en_en");
		    Locale.setDefault(locale);
		    Configuration config = new Configuration();
		    config.locale = locale;
		    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());	
	    }
    }
    
    /**
     * All the work happens in onResume, so each resume (not only the first create) repeats the
     * root check and the profile apply.
     */
    @Override
    protected void onResume() {
        super.onResume();
        
        // logging
        FS_Helper.writeLog("Apply profile start:" + getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.app_version));

        // If the app is expired, log a warning - it will still run
        if (Expiration_Helper.checkExpired() == true)
        {
        	FS_Helper.writeLog("Warning: App is expired.");
        }
        
        // Open sqlite database
        mDatabase = new DB_Helper(this);
 	   
        // Create kernel and application configuration instances
        kernelconfig = new KernelConfig(mDatabase, getText(R.string.app_version).toString());
        // Empty strings are passed for the two trailing arguments; only the database and the
        // context are needed here.
        appconfig = new AppConfig(mDatabase, this, "", "");
           
        // Show toast and finish in case no root access
        if (!Root_Main.isAccessGiven())
        {
        	FS_Helper.writeLog("No root found, exiting.");

   			// Display toast
   			Toast toast = Toast.makeText(this, R.string.toast_no_root, Toast.LENGTH_SHORT);
   			toast.show();
   			
            // finish() does not return; the else chain keeps the later branches from running once
            // this one has finished.
            finish();    
        }
        
        // Finish in case kernel is not appropriate
        else if (appconfig.get_kernelversion_string().equals(""))
        {
        	FS_Helper.writeLog("No appropriate Boeffla-Kernel found.");
            finish();
        }
        
        else
        {        
        	FS_Helper.writeLog("Found kernel:" + appconfig.get_kernelversion_string());

	        // Retrieve the profile name to be applied
        	final Intent intent = getIntent();
        	Bundle bundle = intent.getExtras();
	        // Missing extras, a missing "profile" key and an empty name all get the same log line
	        // and a toast with an empty name.
	        if (bundle == null)
	        {       	
	        	FS_Helper.writeLog("Problem retrieving profile to be aplied, exiting.");

       			// Display toast
       			Toast toast = Toast.makeText(this, String.format(getString(R.string.toast_profile_not_exist), ""), Toast.LENGTH_LONG);
       			toast.show();    
	        	
	        	finish();
	        }
	        else
	        {
	        	final String profile = bundle.getString(Const.INTENT_DATA_PROFILE); 
	            if (profile == null)
	            {
	            	FS_Helper.writeLog("Problem retrieving profile to be aplied, exiting.");

           			// Display toast
           			Toast toast = Toast.makeText(this, String.format(getString(R.string.toast_profile_not_exist), ""), Toast.LENGTH_LONG);
           			toast.show();

	            	finish();
	            }
	            else if (profile.equals(""))
	            {
	            	FS_Helper.writeLog("Problem retrieving profile to be aplied, exiting.");

           			// Display toast
           			Toast toast = Toast.makeText(this, String.format(getString(R.string.toast_profile_not_exist), ""), Toast.LENGTH_LONG);
           			toast.show();

	            	finish();
	            }
	            else if (mDatabase.get_profile_settingcount(profile) < 1)
	            {
	            	FS_Helper.writeLog("Profile does not exist anymore, exiting.");

	       			// Display toast
           			Toast toast = Toast.makeText(this, String.format(getString(R.string.toast_profile_not_exist), profile), Toast.LENGTH_LONG);
           			toast.show();

              	   	finish();           	  
	            }
	            else
	            {
	            	// Log the shortcut profile
		        	FS_Helper.writeLog(String.format("Applying shortcut profile: %s", profile));

		        	// Indeterminate, modal progress dialog; it is dismissed only in onPostExecute,
		        	// once the background work has returned.
		        	mProgDialog = ProgressDialog.show(this, getString(R.string.dialog_applying_settings), getString(R.string.dialog_please_wait), true);
					
		            new AsyncTask<Void, Void, Void>()
		            {
		            	boolean failed = false;

		            	@Override
		            	protected Void doInBackground(Void... params)
		            	{
		            		// Order matters: the app settings are saved with the new active
		            		// profile first, then the current sysfs values are read, then the
		            		// profile's stored values are read from the database over them before
		            		// writing.
		            		try
		            		{
		            			// Refresh app config and set the active profile
		            			appconfig.read_settings_db();
		            			appconfig.setting.active_profile = profile;            			
		            			appconfig.write_settings_db();
		            			
		            			// Refresh kernel config in order to receive current kernel config from sysfs
		                        kernelconfig.read_settings_sysfs();
		            			kernelconfig.set_active_profile(appconfig.setting.active_profile);
		            			kernelconfig.read_settings_db();

		            			// Write profile settings
		            			kernelconfig.write_settings(false, true, true, mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
		            		}
		            		catch (Exception e)
		            		{
		            			// A failure is logged, and onPostExecute tells that the profile is defective
		            			FS_Helper.writeLogException(e);
		            			failed = true;
		            		}
		            		return(null);
		            	}
		            	@Override
		        		protected void onPostExecute(Void result)
						{
		           			// Display toast
	           				Toast toast = Toast.makeText(ProfileShortcutActivity.this, failed ? getString(R.string.toast_defect_profile) : String.format(getString(R.string.toast_profile_applied), profile), Toast.LENGTH_LONG);
	           				toast.show();

	        	        	// Finally finish this activity again
	        	        	FS_Helper.writeLog("Shortcut profile applied, finishing now.");
	        	        	mProgDialog.dismiss();
	        	            finish();
		        		}
		            }.execute((Void)null);
	            }
	        }
        }
    }
}
