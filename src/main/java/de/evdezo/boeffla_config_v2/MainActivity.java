package de.evdezo.boeffla_config_v2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends FragmentActivity {
	
	// global definitions
	private static final String URL_APP_VERSION = "http://updates.example/bc_update/version";
	/**
	 * The app version file must contain this marker after the version field. Its absence means an
	 * incomplete or foreign response, and no update is offered.
	 */
	private static final String APP_VERSION_CHECKSTRING = "<boeffla-config-version-end>";
	private static final String URL_APP_CHANGELOG = "http://updates.example/bc_update/changelog.htm";
	private static final String URL_APP_FILE = "http://updates.example/bc_update/boeffla-config-v2.apk";
	private static final String FLASH_VERSION_FILE = "versions";
	/**
	 * The kernel versions file must contain this marker in its third field before stable and test
	 * versions are accepted.
	 */
	private static final String FLASH_VERSION_CHECKSTRING = "<boeffla-versions-end>";
	private static final String URL_FLASH_STABLE = "stable/";
	private static final String URL_FLASH_TEST = "test/";
	private static final String FLASH_FILENAME_MODEM = "modem.bin";
	private static final String FLASH_FILENAME_RECOVERY = "recovery.img";
	private static final String FLASH_FILENAME_KERNEL_SAMSUNG = "boot.img";
	private static final String FLASH_FILENAME_CHECKSUM = "checksum";
	private static final String FLASH_FILENAME_KERNEL_CM = "cm-kernel.zip";
	private static final String TEMPLATE_CM_KERNEL_IMG_FILENAME = "boeffla-kernel-CM-%s.zip";
	private static final String TEMPLATE_SAMSUNG_KERNEL_IMG_FILENAME = "boeffla-kernel-%s";
	/**
	 * Ends with "/" so that plain file names can be appended directly. Evaluated once when the
	 * class is loaded.
	 */
	private static final String INTERNAL_SD_PATH = Environment.getExternalStorageDirectory() + "/";
	private static final String BOEFFLA_KERNEL_DATA_PATH = INTERNAL_SD_PATH + "boeffla-kernel-data/";
	private static final String BC_TEMPFILE = "bctempfile";
	private static final String KERNEL_IMG_NAME = "boot.img";
	private static final String FILE_EXTENSION_TAR_MD5 = "tar.md5";
	private static final String FILE_EXTENSION_ZIP = "zip";
	private static final String CHANGELOG_FILE = "changelog.htm";
	private static final String CONFIG_FILE_CONTENT = "Set by Boeffla-Config";
	/**
	 * Marker file written when the user agrees in the missing-root dialog. Its content is the
	 * fixed text CONFIG_FILE_CONTENT.
	 */
	private static final String AUTOROOT_FILE = Environment.getExternalStorageDirectory() + "/" + "autoroot";

	
	// public data elements
	public AppConfig appconfig;
	public KernelConfig kernelconfig;
	public String tagFragment_Overview;
	/**
	 * Empty until updateCheckKernel reads the versions file. While either field is empty, the
	 * check is repeated on resume and when the overview tab is selected.
	 */
	public String currentStableVersion = "";
	public String currentTestVersion = "";
	

	// private data elements
	private SharedPreferences mSharedPrefs;
	private ProgressDialog mProgDialog;
	private String currentAppVersion = "";
	/**
	 * Makes the configured start tab apply only on the first resume of this activity instance, not
	 * every time the user returns.
	 */
	private boolean mDefaultScreenSet = false;
	/**
	 * Set only at the very end of a complete onCreate. Until then onResume and onResumeFragments
	 * do nothing, because the pager and configs may not exist yet.
	 */
	private boolean mInitialisationSuccessful = false;
	private DB_Helper mDatabase;
	private SectionsPagerAdapter mSectionsPagerAdapter;
	private CustomViewPager mViewPager;
		
	
    /*
     * 
     *  Default Android activity handling methods
     *  
     */	

    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
    }
    
    
    /**
     * Startup gate: without root, or without a compatible kernel, or with a pending startup
     * config, a dialog is shown and initialisation stops. mInitialisationSuccessful then stays
     * false and appconfig may stay null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    	
        // write log entry
        FS_Helper.writeLog("Start " + this.getText(R.string.app_name) + " " + this.getText(R.string.app_version));
        
		// get handle for shared preferences
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		// check if root access has been granted to app being executed
        FS_Helper.writeLog("Check for root...");
        // Without root, neither the database nor the config objects are created, so appconfig
        // stays null. onPrepareOptionsMenu checks for that.
        if (!Root_Main.isAccessGiven())
        {
            FS_Helper.writeLog("No root found.");
        	
        	AlertDialog.Builder alert = new AlertDialog.Builder(this);		
			alert.setTitle(R.string.dialog_title_missing_root);			
			alert.setMessage(R.string.dialog_message_missing_root);
			
			// user has to answer the dialog
			alert.setCancelable(false);

			alert.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

			        FS_Helper.createFile(AUTOROOT_FILE, CONFIG_FILE_CONTENT);
			        // The app ends after writing the marker file; it does not restart itself.
			        finish();
				}
			});
			
			alert.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}
			});
			
			alert.show();
        }  // root available
        else
        {
            FS_Helper.writeLog("Root found.");        	
        	
			// create database and kernel/config object
			mDatabase = new DB_Helper(this);
			kernelconfig = new KernelConfig(mDatabase, this.getText(R.string.app_version).toString());
			appconfig = new AppConfig(mDatabase, this, mSharedPrefs.getString("preference_donation_email", ""), mSharedPrefs.getString("preference_donation_key", ""));

			// check kernel version - if no compatible Boeffla-Kernel and//or busybox found, display error and exit
	        FS_Helper.writeLog("Check for Boeffla-Kernel...");
			// An empty kernel version string means no compatible kernel was recognised. The dialog
			// offers only OK, which closes the app.
			if (appconfig.get_kernelversion_string().equals(""))
			{		
				AlertDialog.Builder alert = new AlertDialog.Builder(this);		
				alert.setCancelable(false);				
				
				// check if an incompatible boeffla kernel is used - if so, display message and exit
				if (appconfig.check_for_incompatible_boeffla_kernel())
				{
					FS_Helper.writeLog("Incompatible Boeffla-Kernel found.");						
					alert.setTitle(R.string.dialog_title_incompatible_app);
					
					// message is clickable, create linkable message
					TextView msg = new TextView(this);
					msg.setTextSize(18);	
					msg.setPadding(30, 50, 30, 50);
					
					SpannableString s = new SpannableString(getText(R.string.dialog_message_incompatible_app));	
					Linkify.addLinks(s, Linkify.WEB_URLS);			
					msg.setText(s);
					msg.setMovementMethod(LinkMovementMethod.getInstance());
					
					alert.setView(msg);
				}
				else
				{
					FS_Helper.writeLog("No appropriate Boeffla-Kernel or busybox under /sbin found.");																
					alert.setTitle(R.string.dialog_title_no_compatible_kernel_busybox);
					// The sysfs version string is shown so the user can see which kernel was
					// found.
					alert.setMessage(String.format(getString(R.string.dialog_message_no_compatible_kernel_busybox), appconfig.get_kernelversion_string_sysfs()));
				}
				
				// cancel 
				alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
				
				alert.show();	
			}
			else
			{
				// Compatible kernel found - continue
	            FS_Helper.writeLog("Compatible Boeffla-Kernel found.");	
				
				// switch into different language if desired
	            switch_locale();

	            // if startup config file exists, but no indication that the configuration has been applied, ask if we should do that
				// or bypass this for the next startup
				if (FS_Helper.checkFileExists(Const.START_CONFIG_FILE) && !FS_Helper.checkFileExists(Const.START_CONFIG_DONE_FILE) && !mSharedPrefs.getBoolean(Const.PREFERENCE_BYPASS_CONFIG_CHECK, false))
				{
					AlertDialog.Builder alert = new AlertDialog.Builder(this);		
					alert.setTitle(R.string.dialog_title_config_pending);			
					alert.setMessage(R.string.dialog_message_config_pending);
					
					// user has to answer the dialog
					alert.setCancelable(false);

					alert.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// restart app with option to bypass config check
							mSharedPrefs.edit().putBoolean(Const.PREFERENCE_BYPASS_CONFIG_CHECK, true).commit();
							// The bypass flag was written with commit(), which writes
							// synchronously, because restart ends the process right away. On the
							// next start, the pending-config question is skipped once.
							restart(700);
							finish();
						}
					});
					
					alert.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}
					});
					
					alert.show();
				}
	
				// get app specific settings from SQLite database
				else
				{
					// make sure that on next startup, the bypass is reset
					mSharedPrefs.edit().putBoolean(Const.PREFERENCE_BYPASS_CONFIG_CHECK, false).commit();

		            // Reached only when the pending-config question does not apply. The bypass was
		            // reset just above, so the question comes back on the following start.
		            FS_Helper.writeLog("Read app settings...");	
					appconfig.read_settings_db();
					
					// set app subtitle if pro version
					if (appconfig.setting.pro_version)
					{
						getActionBar().setSubtitle(R.string.app_subtitle_pro);
						FS_Helper.writeLog("Pro version found.");						
					}

					setContentView(R.layout.activity_main);
					
			        // Create the adapter that will return a fragment for each of the primary sections
			        // of the app.
			        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
			        
		            // Set up the ViewPager with the sections adapter and add a listener that
		            // when the user swipes between sections, the respective tab gets activated
			        mViewPager = (CustomViewPager) findViewById(R.id.pager);
			        mViewPager.setAdapter(mSectionsPagerAdapter);
			        mViewPager.setOnPageChangeListener(new CustomOnPageChangeListener());

		            FS_Helper.writeLog("Read current settings...");	
					
		            // get settings from static kernel items from database
					kernelconfig.set_active_profile(appconfig.setting.active_profile);
					// Order matters: statics and stock values must be loaded before the sysfs
					// read, and the active profile must be set before either.
					kernelconfig.read_statics();
					kernelconfig.get_stock_settings();
		            
					// get setting from sysfs from kernel any change to default profile
					kernelconfig.read_settings_sysfs();
					
					// if there are no database settings for the default profile, initialise the default profile
					// based on current sysfs kernel nodes
					if (mDatabase.get_profile_settingcount(appconfig.setting.active_profile) <= 2)
					{
						// A profile with two or fewer stored settings is treated as empty and is
						// filled from the values just read from sysfs.
						kernelconfig.write_settings(true, false, true, mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
					}
	
					// prepare tabs and open overview
					ActionBar bar = getActionBar();
					// Tabs are added in the same order as the pager pages 0 to 6 in
					// SectionsPagerAdapter. The index stored in preference_start_screen refers to
					// this order too.
					bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
					ActionBar.Tab tab0 = bar.newTab().setText(R.string.title_fragment_overview);
					ActionBar.Tab tab1 = bar.newTab().setText(R.string.title_fragment_governor_io);
					ActionBar.Tab tab2 = bar.newTab().setText(R.string.title_fragment_cpu);
					ActionBar.Tab tab3 = bar.newTab().setText(R.string.title_fragment_gpu);
					ActionBar.Tab tab4 = bar.newTab().setText(R.string.title_fragment_boefflasound);
					ActionBar.Tab tab5 = bar.newTab().setText(R.string.title_fragment_display_led);
					ActionBar.Tab tab6 = bar.newTab().setText(R.string.title_fragment_miscellaneous);
					tab0.setTabListener(new MyTabsListener());
					tab1.setTabListener(new MyTabsListener());
					tab2.setTabListener(new MyTabsListener());
					tab3.setTabListener(new MyTabsListener());
					tab4.setTabListener(new MyTabsListener());
					tab5.setTabListener(new MyTabsListener());
					tab6.setTabListener(new MyTabsListener());
					bar.addTab(tab0);
					bar.addTab(tab1);
					bar.addTab(tab2);
					bar.addTab(tab3);
					bar.addTab(tab4);
					bar.addTab(tab5);
					bar.addTab(tab6);

					// first run and if version is new -> show changes dialog
					if (!mSharedPrefs.getString(Const.PREFERENCE_LAST_APP_VERSION, "").equals(this.getText(R.string.app_version).toString()))
					{
						// set app version
						mSharedPrefs.edit().putString(Const.PREFERENCE_LAST_APP_VERSION, this.getText(R.string.app_version).toString()).commit();
				    	
						// check for conflicting apps
						ScanConflictingApps.checkForConflictingApps(this, false);

						// The new app version was stored just above, before this dialog, so the
						// intro appears only once per app version even if the app is closed while
						// the dialog is open.
						AlertDialog.Builder alert = new AlertDialog.Builder(this);		
						alert.setTitle(getText(R.string.dialog_intro) + " (" + this.getText(R.string.app_version) + ")");			
						alert.setMessage(this.getText(R.string.dialog_intro_message).toString() + this.getText(R.string.dialog_intro_disclaimer).toString());
				    	alert.setCancelable(false);
				    			    	
				    	alert.setPositiveButton(R.string.button_accept, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// An empty second intro text skips the extra warning dialog.
								if (!getText(R.string.dialog_intro_message2).equals(""))
								{

							    	// additional intro message, displayed with red text
									AlertDialog.Builder alert2 = new AlertDialog.Builder(MainActivity.this);		
									alert2.setTitle(getText(R.string.dialog_intro_title2));			
									alert2.setMessage(getText(R.string.dialog_intro_message2).toString());
									alert2.setIcon(android.R.drawable.ic_dialog_alert);
							    	alert2.setCancelable(false);

							    	alert2.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) { }
	
									});
						
									AlertDialog dialog2 = alert2.show();
									
									// this will make the text color red
									TextView messageText = (TextView)dialog2.findViewById(android.R.id.message);
									// The message view exists only after show(), so the red colour
									// can only be set on the dialog that show() returned.
									messageText.setTextColor(Color.RED);
								}
							}
    					});

    			    	alert.show();
					}

					// app expired?
					if (Expiration_Helper.checkExpired())
					{
	    			    FS_Helper.writeLog("Warning: App is expired.");

						AlertDialog.Builder alert = new AlertDialog.Builder(this);		
						alert.setMessage(R.string.dialog_app_expired_message);
				    	alert.setCancelable(false);
				    			    	
				    	alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) 
							{
								try 
								{

								    // Pressing OK keeps the UI thread busy for one second before
								    // the dialog closes.
								    Thread.sleep(1000);
								}
								catch (InterruptedException e) {}
							}
    					});
    					
    					// show randomly between 2 and 4 message boxes in a row
    					Random r = new Random();
    					// nextInt(3) returns 0 to 2, so 2 to 4 dialogs are shown. Their titles
    					// count down, for example 3, 2, 1.
    					Integer i = r.nextInt(3) + 2;
    					
    					while (i > 0)
    					{
    						alert.setTitle(getText(R.string.dialog_app_expired) + " (" + i.toString() + ")");
    						// Each show() builds a separate dialog from the builder, so the title
    						// set just before it applies only to that dialog.
    						alert.show();
    						i--;
    					}
					}
					
					// check for app updates from the web
					updateCheckApp();
		            
					// initialisation successful
					mInitialisationSuccessful = true;
		            FS_Helper.writeLog("Initialisation complete.");
				}			
			}    		
        } // root available        
    }



    @Override
    protected void onDestroy()
    {
    	super.onDestroy();

        // write log
        FS_Helper.writeLog("Exiting " + this.getText(R.string.app_name));
    }
    
    
    @Override
    protected void onResume() 
    {
    	super.onResume();

    	// onResume also runs when initialisation stopped at a startup dialog. The guard keeps it
    	// away from the uninitialised pager and configs.
    	if (mInitialisationSuccessful)
    	{    
        	// check state of kernel from the web
        	updateCheckKernel();
    		
	    	// if not done before, set the default screen depending on preferences setting
	    	if (!mDefaultScreenSet)
	    	{
	    		int screen = 0;
	
	    		// Marked as done before parsing, so a stored value that does not parse is logged
	    		// once and the overview stays selected.
	    		mDefaultScreenSet = true;
	    		
	    		try
	    		{
	    			// The preference is stored as a string. A non-numeric value keeps screen at 0.
	    			screen = Integer.parseInt(mSharedPrefs.getString("preference_start_screen", "0"));
	    		}
	    		catch (Exception exc)
	            {
	                FS_Helper.writeLogException(exc);
	            }
	    		
	    		// 0 = start screen overview, otherwise select the tab with this index
	    		if (screen != 0)
	    		{
	    			// The index must refer to one of the seven tabs added in onCreate.
	    			ActionBar.Tab tab = getActionBar().getTabAt(screen);		
	    			tab.select();
	    		}
	    	}
    	}
    }
    
    
    /**
     * super.onResumeFragments is called only after a complete initialisation, so fragments are not
     * resumed before the pager and configs exist.
     */
    protected void onResumeFragments()
    {
    	if (mInitialisationSuccessful)
    	{
    		// invalidate options menu and there display profile in menu text
    		invalidateOptionsMenu();
    		
    		// activate swipe actions if selected in settings
    		mViewPager.setSwipeDisabled(mSharedPrefs.getBoolean("preference_disable_swiping", false));
    		
    		// call proper superclass method of onResumeFragments
    		super.onResumeFragments();  		
    	}
    }
    
    
    
    /*
     * 
     *  Menu handling methods
     *  
     */	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		
		return true;
	}

	
	/**
	 * Items not handled here go to the superclass. Pro-only file flashes show the donation dialog
	 * for non-pro users instead of the file browser.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		Intent newActivity;
		Intent browserIntent;
		boolean consumed = false;
		
	    switch (item.getItemId()) 
	    {
		    case R.id.menu_settings:

				newActivity = new Intent(this, SettingsActivity.class);
		        // The settings screen receives the pro state and the kernel capabilities, so it
		        // can offer only options this kernel supports.
		        newActivity.putExtra("proversion", appconfig.setting.pro_version);
		        
		        // only allow the following kernel features if feasible for this kernel and device
		        newActivity.putExtra(Const.INTENT_DATA_IS_CM, appconfig.get_kernel_type().equals(Const.KERNEL_TYPE_CM));

		        newActivity.putExtra(Const.INTENT_DATA_IS_ENABLE_BUSYBOX, appconfig.check_for_kernel_feature(Const.FEATURE_ENABLE_BUSYBOX));
		        newActivity.putExtra(Const.INTENT_DATA_IS_ENABLE_FRANDOM, appconfig.check_for_kernel_feature(Const.FEATURE_ENABLE_FRANDOM));
		        newActivity.putExtra(Const.INTENT_DATA_IS_ENABLE_DEFAULT_ZRAM, appconfig.check_for_kernel_feature(Const.FEATURE_ENABLE_DEFAULT_ZRAM));
		        
		        startActivityForResult(newActivity, Const.ACTIVITY_ID_SETTINGS);
	            consumed = true;
	            break;


		    case R.id.menu_presets:

		    	newActivity = new Intent(this, PresetActivity.class);		    	
		        newActivity.putExtra(Const.INTENT_DATA_PRESET_LIST, kernelconfig.statics.lov_presets);		    	
				startActivityForResult(newActivity, Const.ACTIVITY_ID_PRESET);
				consumed = true;
		        break;


		    case R.id.menu_help:

				// show web site with app help
				browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.help_url)));
				startActivity(browserIntent);
				consumed = true;
				break;

				
		    case R.id.menu_app_changelog:

				// show web site with app changelog
				browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_APP_CHANGELOG));
				startActivity(browserIntent);
				consumed = true;
				break;
				
				
			case R.id.menu_kernel_changelog:
				
				// create complete url with build target (kernel)
				String changelog_url = appconfig.get_kernel_url() + appconfig.get_kernel_target() + "/" + CHANGELOG_FILE;				
				// The kernel URL may contain a %s placeholder, which String.format fills with the
				// build target. A URL without a placeholder comes back unchanged.
				changelog_url = String.format(changelog_url, appconfig.get_kernel_target());
				
				// show web site with kernel changelog
				browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(changelog_url));
				startActivity(browserIntent);
				consumed = true;
				break;
	            
			case R.id.menu_kernel_homepage:

				// show kernel homepage
				browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.kernel_homepage_url)));
				startActivity(browserIntent);
				consumed = true;
				break;

				
		    case R.id.menu_exit:
		        
		    	finish();
		    	consumed = true;
		        break;


		    case R.id.menu_profile:

		    	newActivity = new Intent(this, ProfileMaintenanceActivity.class);		    	
		        newActivity.putExtra(Const.INTENT_DATA_CURR_PROFILE, appconfig.setting.active_profile);
				startActivityForResult(newActivity, Const.ACTIVITY_ID_PROFILE_MAINTENANCE);
				consumed = true;
		        break;
		        
		        
	        case R.id.menu_action_load_flash:
	        	// ask which kernel type to load (stable or test)
	        	
	        	AlertDialog.Builder alert = new AlertDialog.Builder(this);		
	        	
	        	alert.setTitle(R.string.dialog_kernel_type_header);
	        	
	        	if (currentStableVersion.equals("") || currentTestVersion.equals(""))
	        	{
	        		alert.setMessage(R.string.dialog_kernel_type_noversion);
	        	}
	        	else
	        	{
	        		alert.setMessage(String.format(getString(R.string.dialog_kernel_type), currentStableVersion, currentTestVersion));
	        	}
	        	
	        	// Negative is the stable download and positive the test download. The button
	        	// indices checked after show() rely on this mapping.
	        	alert.setNegativeButton(R.string.dialog_kernel_stable, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						if (appconfig.get_kernel_type().equals(Const.KERNEL_TYPE_CM))
						{
							// load and flash CM kernel
							new LoadFlashCMStep1().execute(URL_FLASH_STABLE, currentStableVersion);
						}
						else
						{
							// Samsung kernel flash
							new LoadFlashSamsungStep1().execute(URL_FLASH_STABLE, currentStableVersion);
						}
					}
	        	});

				alert.setPositiveButton(R.string.dialog_kernel_test, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						if (appconfig.get_kernel_type().equals(Const.KERNEL_TYPE_CM))
						{
							// load and flash CM kernel
							new LoadFlashCMStep1().execute(URL_FLASH_TEST, currentTestVersion);
						}
						else
						{
							// Samsung kernel flash
							new LoadFlashSamsungStep1().execute(URL_FLASH_TEST, currentTestVersion);
						}
					}
				});

				alert.setNeutralButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				
				// Buttons exist only once the dialog is created and shown, so they can be disabled
				// only after show().
				AlertDialog dialog = alert.create();
				dialog.show();

				// disable download link if no version available on server
	        	if (currentStableVersion.indexOf(".") == -1)
	        	{
	        		// A version without a dot, including the empty string before the check has
	        		// finished, counts as unavailable, and its download button is disabled.
	        		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
	        	}

	        	if (currentTestVersion.indexOf(".") == -1)
	        	{
	        		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
	        	}
	        	
				consumed = true;	        		        	
	            break;


	        case R.id.menu_action_flash_kernel_tar:

	        	if (appconfig.setting.pro_version)
	        	{
	        		Intent fileExploreIntent = new Intent("SELECT_FILE_ACTION", null, this, FileBrowserActivity.class);
	        		fileExploreIntent.putExtra("filterExtension", FILE_EXTENSION_TAR_MD5);
	        		fileExploreIntent.putExtra("directoryPath", getFlashDefaultDirectory());
	        		fileExploreIntent.putExtra("windowTitle", this.getText(R.string.windowtitle_select_kernel_tar));
	        		startActivityForResult(fileExploreIntent, Const.ACTIVITY_ID_FILEEXPLORER_FLASH_KERNEL_TAR);
	        	}
	        	else
	        	{
					showDonationDialog(this);
	        	}

	        	consumed = true;
	            break;


	        case R.id.menu_action_flash_kernel_zip:

	        	if (appconfig.setting.pro_version)
	        	{
	        		Intent fileExploreIntent = new Intent("SELECT_FILE_ACTION", null, this, FileBrowserActivity.class);
	        		fileExploreIntent.putExtra("filterExtension", FILE_EXTENSION_ZIP);
	        		fileExploreIntent.putExtra("directoryPath", getFlashDefaultDirectory());
	        		fileExploreIntent.putExtra("windowTitle", this.getText(R.string.windowtitle_select_kernel_zip));
	        		startActivityForResult(fileExploreIntent, Const.ACTIVITY_ID_FILEEXPLORER_FLASH_KERNEL_ZIP);
	        	}
	        	else
	        	{
	        		showDonationDialog(this);
	        	}

	        	consumed = true;
	            break;


	        case R.id.menu_action_flash_kernel_sd:

	        	// check what kernel is currently in use and then run corresponding methods to search for suited flash files in folder
	        	if (appconfig.get_kernel_type().equals(Const.KERNEL_TYPE_CM))
	        	{
	        		extractFlashCMKernelRootFolder();
	        	}
	        	else
	        	{
	        		extractFlashSamsungKernelRootFolder();
	        	}

	        	consumed = true;
	            break;


	        case R.id.menu_action_flash_cwm_tar:

	        	if (appconfig.setting.pro_version)
	        	{
	        		Intent fileExploreIntent = new Intent("SELECT_FILE_ACTION", null, this, FileBrowserActivity.class);
	        		fileExploreIntent.putExtra("filterExtension", FILE_EXTENSION_TAR_MD5);
	        		fileExploreIntent.putExtra("directoryPath", getFlashDefaultDirectory());
	        		fileExploreIntent.putExtra("windowTitle", this.getText(R.string.windowtitle_select_cwm_tar));
	        		startActivityForResult(fileExploreIntent, Const.ACTIVITY_ID_FILEEXPLORER_FLASH_RECOVERY);
	        	}
	        	else
	        	{
	        		showDonationDialog(this);	        		
	        	}
	        	
	        	consumed = true;
	            break;


	        case R.id.menu_action_flash_modem_tar:

	        	if (appconfig.setting.pro_version)
	        	{
	        		Intent fileExploreIntent = new Intent("SELECT_FILE_ACTION", null, this, FileBrowserActivity.class);
	        		fileExploreIntent.putExtra("filterExtension", FILE_EXTENSION_TAR_MD5);
	        		fileExploreIntent.putExtra("directoryPath", getFlashDefaultDirectory());
	        		fileExploreIntent.putExtra("windowTitle", this.getText(R.string.windowtitle_select_modem_tar));
	        		startActivityForResult(fileExploreIntent, Const.ACTIVITY_ID_FILEEXPLORER_FLASH_MODEM);
	        	}
	        	else
	        	{
	        		showDonationDialog(this);
	        	}
	        	
	        	consumed = true;	        	
		        break;

		        
		    case R.id.menu_action_wipe_caches_reboot:	        	

		    	alert = new AlertDialog.Builder(this);		
    			alert.setTitle(R.string.dialog_wipe_cache_reboot);			
    			alert.setMessage(R.string.dialog_wipe_cache_reboot_message);

		        alert.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// The progress dialog is shown before the thread starts and is not
						// dismissed here. It stays up while wipe_caches_reboot runs.
						mProgDialog =  ProgressDialog.show(MainActivity.this, getString(R.string.progress_dialog_wipe_caches), getString(R.string.dialog_please_wait), true);
						Thread thread = new Thread()
					    {
					        @Override
					        public void run()
					        {
					            appconfig.wipe_caches_reboot();
					        }
					    };
					    
					    thread.start();					  
					}
				});
				
				alert.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				
				alert.show();
		    	consumed = true;
		        break;
		        
		        
		    case R.id.menu_action_wipe_cache_partition:	
				
				alert = new AlertDialog.Builder(this);		
    			alert.setTitle(R.string.dialog_wipe_cache_partition);			
    			alert.setMessage(R.string.dialog_wipe_cache_partition_message);

		        alert.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// Runs the wipe off the UI thread. The progress dialog is opened in
						// onPreExecute and closed in onPostExecute.
						new AsyncTask<Void, Void, Void>() {

							@Override
							protected void onPreExecute() {

								// show a dialog box while clearing the cache partition
								mProgDialog =  ProgressDialog.show(MainActivity.this, getString(R.string.progress_dialog_wipe_cache_partition), getString(R.string.dialog_please_wait), true);
								super.onPreExecute();
							}


							@Override
							protected Void doInBackground(Void... params) {

								appconfig.wipe_cache_partition();
								return null;
							}

				    		@Override
				    		protected void onPostExecute(Void result) {

				    			// notify finished
				    			mProgDialog.dismiss();

				    			// display success message
			    			    Toast toast = Toast.makeText(MainActivity.this, R.string.toast_cache_partition_wiped, Toast.LENGTH_LONG);
			    			    toast.show();
				    			super.onPostExecute(result);
				    		}

						}.execute((Void) null);
					}
				});
				
				alert.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				
				alert.show();
				consumed = true;
	    	    break;


		    case R.id.menu_action_wipe_clipboard:	
				
				alert = new AlertDialog.Builder(this);		
    			alert.setTitle(R.string.dialog_wipe_clipboard_cache);			
    			alert.setMessage(R.string.dialog_wipe_clipboard_cache_message);

		        alert.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						new AsyncTask<Void, Void, Void>() {

							@Override
							protected void onPreExecute() {

								// show a dialog box while clearing
								mProgDialog =  ProgressDialog.show(MainActivity.this, getString(R.string.progress_dialog_wipe_clipboard_cache), getString(R.string.dialog_please_wait), true);
								super.onPreExecute();
							}


							@Override
							protected Void doInBackground(Void... params) {

								appconfig.wipe_clipboard_cache();
								return null;
							}

				    		@Override
				    		protected void onPostExecute(Void result) {

				    			// notify finished
				    			mProgDialog.dismiss();

				    			// display success message
			    			    Toast toast = Toast.makeText(MainActivity.this, R.string.toast_clipboard_cache_wiped, Toast.LENGTH_LONG);
			    			    toast.show();
				    			super.onPostExecute(result);
				    		}

						}.execute((Void) null);
					}
				});
				
				alert.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				
				alert.show();
				consumed = true;
		        break;

		        
			case R.id.menu_action_clean_initd:

				alert = new AlertDialog.Builder(this);		
    			alert.setTitle(R.string.dialog_clean_initd);			
    			alert.setMessage(R.string.dialog_clean_initd_message);
    			
		        alert.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// clean init.d
						String cleanResult = appconfig.clean_initd();
						
						// display list of files removed (can be empty list as well)
						AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);	
						
						alert.setTitle(R.string.dialog_initd_cleaned);			
						alert.setMessage(getString(R.string.dialog_initd_cleaned_message) + cleanResult);
						
						alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						});
						
						alert.show();
					}
				});
				
				alert.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				
				alert.show();
				consumed = true;
	            break;


			case R.id.menu_action_fix_permissions:
				
				AlertDialog.Builder alert2 = new AlertDialog.Builder(this);		
				alert2.setTitle(R.string.dialog_fix_permissions);			
				alert2.setMessage(R.string.dialog_fix_permissions_message);
				
				alert2.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() 
				{
					ProgressDialog progDialog;

					public void onClick(DialogInterface dialog, int whichButton) {

						// The progress dialog is held in this listener rather than in mProgDialog,
						// so onPostExecute dismisses exactly the dialog it opened.
						progDialog  = ProgressDialog.show(MainActivity.this, getString(R.string.progressdialog_fixing_permissions), getString(R.string.dialog_please_wait), true);

						new AsyncTask<Void, Void, Void>() {

				    		@Override
				    		protected Void doInBackground(Void... params) {

				    			appconfig.fix_permissions();
								return null;
							}

				    		@Override
				    		protected void onPostExecute(Void result) {
				    		    progDialog.dismiss();

				    			// fix successful -> display message
			    			    Toast toast = Toast.makeText(MainActivity.this, R.string.toast_fix_permissions, Toast.LENGTH_LONG);
			    			    toast.show();				    			
				    		}

						}.execute((Void) null);
					}
				});
				
				alert2.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				
				alert2.show();
				consumed = true;
	            break;

				
			case R.id.menu_action_fstrim:

				AlertDialog.Builder alert3 = new AlertDialog.Builder(this);		
				alert3.setTitle(R.string.dialog_fstrim);			
				alert3.setMessage(R.string.dialog_fstrim_message);
				
				alert3.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() 
				{
					ProgressDialog progDialog;

					public void onClick(DialogInterface dialog, int whichButton) {

						progDialog  = ProgressDialog.show(MainActivity.this, getString(R.string.progressdialog_fstrim), getString(R.string.dialog_please_wait), true);

						new AsyncTask<Void, Void, String>() {

				    		@Override
				    		protected String doInBackground(Void... params) {

				    			return appconfig.fstrim();
							}

				    		@Override
				    		protected void onPostExecute(String strResult) {
				    		    progDialog.dismiss();

				    		    // convert any bytes finding in the output to MB
				    		    strResult = strResult.replace(" was", "");
				    		    // Every run of digits in the fstrim output is rewritten, whatever
				    		    // it counts. " was" is removed first, and "Bytes" is renamed to
				    		    // "MB" only after all numbers are converted.
				    		    Matcher m = Pattern.compile("[0-9]+").matcher(strResult);
				    		    StringBuffer sbResult = new StringBuffer();
				    		    while(m.find())
				    		    {
				    		    	String strValue = m.group();
				    		    	Double dblValue = Double.parseDouble(strValue);
				    		    	// Each digit run is read as bytes and shown in MB with two
				    		    	// decimals. For example, 1073741824 / 1048576 = 1024, times
				    		    	// 100 is 102400, and the rounded value / 100.0 gives "1024.0";
				    		    	// 1572864 gives "1.5".
				    		    	m.appendReplacement(sbResult, Double.toString(Math.round(dblValue / 1048576 * 100) / 100.0));
				    		    }
				    		    // appendTail copies the text after the last number, so trailing
				    		    // words such as "Bytes" are kept for the replace below.
				    		    strResult = m.appendTail(sbResult).toString();
				    		    strResult = strResult.replace("Bytes", "MB");
				    		    
				    			// display FSTrim result
				    			AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);	
								
								alert.setTitle(R.string.dialog_fstrim_result);			
								alert.setMessage(getText(R.string.dialog_fstrim_result_message) + strResult);
								
								alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								});
								
								alert.show();
				    		}

						}.execute((Void) null);
					}
				});
				
				alert3.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				
				alert3.show();
				consumed = true;
				break;				

				
		    case R.id.menu_action_reboot_cwm:	        	

		    	alert = new AlertDialog.Builder(this);		
    			alert.setTitle(R.string.dialog_reboot);			
    			alert.setMessage(R.string.dialog_reboot_cwm_message);
    			
		        alert.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						appconfig.reboot_recovery();
					}
				});
				
				alert.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				
				alert.show();
		    	consumed = true;
		        break;

		        
			case R.id.menu_action_reboot_download:

				alert = new AlertDialog.Builder(this);		
    			alert.setTitle(R.string.dialog_reboot);			
    			alert.setMessage(R.string.dialog_reboot_download_message);
    			
		        alert.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						appconfig.reboot_download();
					}
					
				});
				
				alert.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				
				alert.show();
				consumed = true;
	            break;

	            
			case R.id.menu_action_debug_info_file:

				alert = new AlertDialog.Builder(this);		
    			alert.setTitle(R.string.dialog_debug_info_file);			
    			alert.setMessage(R.string.dialog_debug_info_file_message);
    			
		        alert.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
						// display the full filename of the newly generated debug info file
						String debugFilePath = convertToRomPath(appconfig.debug_info_file());
						
						AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);	
						
						alert.setTitle(R.string.dialog_file_created);			
						alert.setMessage(String.format(getString(R.string.dialog_file_created_message), debugFilePath));
						
						alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						});
						
						alert.show();
					}
					
				});
				
				alert.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				
				alert.show();
				consumed = true;
	            break;	            

	    }

	    if( consumed )
	        return true;
	    else
	        return super.onOptionsItemSelected(item);	    
	}

	
	/**
	 * Also called before initialisation has finished, so everything is skipped while appconfig is
	 * null.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		if (appconfig != null)
		{
			// re-read settings from database (that profile might have changed)
			appconfig.read_settings_db();
			
			// Change profile menu title according to profile in use
			menu.findItem(R.id.menu_profile).setTitle("[" + appconfig.setting.active_profile + "]");

			// set visibility of flash menu items depending on kernel type
			menu.findItem(R.id.menu_action_flash_kernel_tar).setVisible(!appconfig.get_kernel_type().equals(Const.KERNEL_TYPE_CM));		
			// Only one kernel file flash is visible: zip for CM kernels, tar for the other kernel
			// type.
			menu.findItem(R.id.menu_action_flash_kernel_zip).setVisible(appconfig.get_kernel_type().equals(Const.KERNEL_TYPE_CM));
			
			// if kernel url is not a web address, disable stable and test flash options
			if (appconfig.get_kernel_url().indexOf("http://") == -1)
			{
				menu.findItem(R.id.menu_action_load_flash).setEnabled(false);
			}
			
			// n8010 does not have a modem
			if (appconfig.get_kernel_hardware().equals(Const.KERNEL_HARDWARE_N8010))
			{
				menu.findItem(R.id.menu_action_flash_modem_tar).setEnabled(false);
			}	
			
			// wipe cache partition only if kernel supports it
			if (!appconfig.check_for_kernel_feature(Const.FEATURE_WIPE_CACHE))
			{
				menu.findItem(R.id.menu_action_wipe_cache_partition).setTitle(R.string.menu_action_wipe_cache_partition);
				menu.findItem(R.id.menu_action_wipe_cache_partition).setEnabled(false);
			}
		}
		
		return true;
	}


	
	/*
	 * 
	 * Tab specific methods
	 * 
	 */
	
    // This class is required to implement a custom OnPageChangeListener
    protected class CustomOnPageChangeListener implements ViewPager.OnPageChangeListener
    {
    	@Override
        public void onPageScrolled(int position, float positionOffset,	int positionOffsetPixels) {}

    	@Override
        public void onPageScrollStateChanged(int state) {}

    	/**
    	 * Keeps the action bar tab in step with the swiped page. onTabSelected moves the pager
    	 * only when the positions differ, so the two listeners do not call each other in a loop.
    	 */
    	@Override
        public void onPageSelected(int position) {
            ActionBar.Tab a = getActionBar().getTabAt(position);		
            a.select();
        }
    }
    
    
	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter 
	{

		/**
		 * Page positions 0 to 6 match the tab order in onCreate. Any other position yields null.
		 */
		public SectionsPagerAdapter(FragmentManager fm) 
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position) 
		{
			// getItem is called to instantiate the fragment for the given page.

			Fragment fragment = null;
			
			switch(position)
			{
				case 0:
					fragment = new Fragment_Overview();
					break;
				case 1:
					fragment = new Fragment_Governor_IO();
					break;
				case 2:
					fragment = new Fragment_CPU();
					break;
				case 3:
					fragment = new Fragment_GPU();
					break;
				case 4:
					fragment = new Fragment_Boefflasound();
					break;
				case 5:
					fragment = new Fragment_Display_LED();
					break;
				case 6:
					fragment = new Fragment_Miscellaneous();
					break;
			}
			
			return fragment;
		}

		/**
		 * Must equal the number of tabs and of cases in getItem.
		 */
		@Override
		public int getCount() 
		{
			// Show 7 total pages.
			return 7;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			// No page titles, because the titles are shown by the action bar tabs.
			return null;
		}
	}




	protected class MyTabsListener implements ActionBar.TabListener {

		@Override
		public void onTabReselected(android.app.ActionBar.Tab tab,
				FragmentTransaction ft) {

			// do nothing

		}

		@Override
		public void onTabSelected(android.app.ActionBar.Tab tab,
				FragmentTransaction ft) {

			// Tab position doubles as the pager index.
			int tabPos = tab.getPosition();

			// if pager position is not the same as the tab pos, make them the same (= swipe to that position)
			if (mViewPager.getCurrentItem() != tabPos)
			{
				// Moving the pager only on a difference stops tab selection and page change from
				// calling each other forever.
				mViewPager.setCurrentItem(tabPos);
			}

			// if the overview tab is displayed, check if we have a newer kernel for download
			if (tabPos == 0)
			{
				// Selecting the overview retries the kernel version check, which returns at once
				// when both versions are already known.
				updateCheckKernel();
			}
		
		}

		@Override
		public void onTabUnselected(android.app.ActionBar.Tab tab,
				FragmentTransaction ft) {

			// do nothing
		}

	}


	
    /*
     * 
     * Custom methods
     *
     */    
	    
	
	public void restart(int delay) 
	{ 
		// Schedules a fresh start of this activity with the same intent and then kills the
		// process. That way the preferences just committed, such as the forced locale, are read
		// from scratch.
		PendingIntent intent = PendingIntent.getActivity(getBaseContext(), 0,
				new Intent(getIntent()), 0); 
		
		AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// RTC counts in wall-clock milliseconds, so restart(700) fires 0.7 seconds after the call.
		// The alarm has to be set before System.exit, because nothing runs after it.
		manager.set(AlarmManager.RTC, System.currentTimeMillis() + delay, intent); 
		// Exits the whole process with status 2. Any code after a call to restart in the same
		// handler is never reached.
		System.exit(2); 
	} 
	
	
	/**
	 * Resets all preset-related values to stock first, so any group missing from a short preset
	 * array keeps stock values and nothing stays from the previous profile. Preset layout: 0
	 * governor, 1 governor profile, 2-3 internal and external scheduler, 4 CPU max frequency, 5
	 * CPU voltage profile, 6 GPU frequency profile, 7 GPU voltage profile.
	 */
	private void apply_preset(String strPreset)
	{
		// first of all set all relevant values to stock
		kernelconfig.setting.governor = kernelconfig.stock_setting.governor;
		kernelconfig.setting.governor_profile = kernelconfig.stock_setting.governor_profile;

		kernelconfig.setting.scheduler_int = kernelconfig.stock_setting.scheduler_int;
		kernelconfig.setting.scheduler_ext = kernelconfig.stock_setting.scheduler_ext;

		kernelconfig.setting.cpu_max_freq = kernelconfig.stock_setting.cpu_max_freq;
		kernelconfig.setting.cpu_voltages_profile = kernelconfig.stock_setting.cpu_voltages_profile;
		
		int i;
		// Copies only as many CPU voltages as both arrays hold, so arrays of different length
		// cannot go out of bounds.
		for( i = 0; i < Math.min(kernelconfig.setting.cpu_voltages.length, kernelconfig.stock_setting.cpu_voltages.length); i++)
		{
			kernelconfig.setting.cpu_voltages[i] = kernelconfig.stock_setting.cpu_voltages[i];
		}
		
		kernelconfig.setting.gpu_frequencies_profile = kernelconfig.stock_setting.gpu_frequencies_profile;
		for( i = 0; i < kernelconfig.setting.gpu_frequencies.length; i++)
		{
			kernelconfig.setting.gpu_frequencies[i] = kernelconfig.stock_setting.gpu_frequencies[i];
		}
		
		kernelconfig.setting.gpu_voltages_profile = kernelconfig.stock_setting.gpu_voltages_profile;
		for( i = 0; i < kernelconfig.setting.gpu_voltages.length; i++)
		{
			kernelconfig.setting.gpu_voltages[i] = kernelconfig.stock_setting.gpu_voltages[i];
		}
		

		// then get preset settings from database
		String[] presetSettings;
		// Each group below is applied only if the array reaches its indices. An array of length 5,
		// for example, sets governor and schedulers but leaves the CPU values at stock.
		presetSettings = kernelconfig.get_preset_settings(strPreset);
		

		// Governor and Profile - static text fields, just copy
		if (presetSettings.length >= 2)
		{
			kernelconfig.setting.governor = presetSettings[0];
			kernelconfig.setting.governor_profile = presetSettings[1];
		}

		// Scheduler I/O - static text fields, just copy
		if (presetSettings.length >= 4)
		{
			kernelconfig.setting.scheduler_int = presetSettings[2];
			kernelconfig.setting.scheduler_ext = presetSettings[3];
		}

		// CPU - static text fields, just copy
		if (presetSettings.length >= 6)
		{
			kernelconfig.setting.cpu_max_freq = presetSettings[4];
			kernelconfig.setting.cpu_voltages_profile = presetSettings[5];			
			
			// get uv table deltas for selected profile
			// if profile not found or array size does not match, it will not find any deltas
			String[] cpu_uv_deltas = kernelconfig.get_cpu_voltages_profile(kernelconfig.setting.cpu_voltages_profile);
			
			// Deltas are applied only when the profile table, the current table and the stock
			// table all have the same length. Otherwise the stock voltages copied above remain.
			if (kernelconfig.setting.cpu_voltages.length == cpu_uv_deltas.length && kernelconfig.stock_setting.cpu_voltages.length == cpu_uv_deltas.length)
			{
				// calculate proper uv levels from deltas and apply
				for(i = 0; i < cpu_uv_deltas.length; i++)
				{
					// A voltage is stock plus delta; for example, stock "1250" with delta "-50"
					// becomes "1200". Both strings must parse as integers, or parseInt throws.
					Integer voltage = Integer.parseInt(kernelconfig.stock_setting.cpu_voltages[i]);
					voltage = voltage + Integer.parseInt(cpu_uv_deltas[i]);
					kernelconfig.setting.cpu_voltages[i] = voltage.toString();
				}
			}
		}
		
		// GPU - static text frequency and voltage profile fields, just copy
		if (presetSettings.length >= 8)
		{
			kernelconfig.setting.gpu_frequencies_profile = presetSettings[6];
			kernelconfig.setting.gpu_voltages_profile = presetSettings[7];
			
			// get frequency table for selected profile
			// if profile not found or array size does not match, it will not find any frequencies
			String[] gpu_freq = kernelconfig.get_gpu_frequencies_profile(kernelconfig.setting.gpu_frequencies_profile);
			// The GPU frequency table is copied only when its length matches the current table. An
			// unknown profile gives a mismatch and keeps stock frequencies.
			if (kernelconfig.setting.gpu_frequencies.length == gpu_freq.length)
			{
				// copy frequencies for selected profile
				for(i = 0; i < gpu_freq.length; i++)
				{
					kernelconfig.setting.gpu_frequencies[i] = gpu_freq[i].toString();
				}
			}

			// get uv table deltas for selected profile
			// if profile not found or array size does not match, it will not find any deltas
			String[] gpu_uv_deltas = kernelconfig.get_gpu_voltages_profile(kernelconfig.setting.gpu_voltages_profile);
			
			// As for the CPU, each GPU voltage becomes stock plus delta. For example, stock "950"
			// with delta "25" gives "975".
			if (kernelconfig.setting.gpu_voltages.length == gpu_uv_deltas.length)
			{
				// calculate proper uv levels from deltas and apply
				for(i = 0; i < gpu_uv_deltas.length; i++)
				{
					Integer voltage = Integer.parseInt(kernelconfig.stock_setting.gpu_voltages[i]);
					voltage = voltage + Integer.parseInt(gpu_uv_deltas[i]);
					kernelconfig.setting.gpu_voltages[i] = voltage.toString();
				}
			}					
		}		
		
		// finally write all settings
		kernelconfig.write_settings(true, true, true, mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
	}
	

	/*
	 * 
	 * Download to string (synchronous)
	 * 
	 */
	
	private String doDownloadToString(String strUrl)
	{
		// Returns the whole response body as text, or "" if the connection fails. A failure in the
		// middle of reading returns what was read so far, which is why callers look for an end
		// marker before trusting the content.
		String result = "";

		try
		{
			URL url = new URL(strUrl);
			URLConnection connection = url.openConnection();
			// Both headers ask intermediate caches for a fresh copy, so a newly published version
			// or checksum is seen at once.
			connection.addRequestProperty("Cache-Control", "no-cache");
			connection.addRequestProperty("Pragma", "no-cache");
			connection.connect();		
			try (InputStream input = new BufferedInputStream(connection.getInputStream(),	8192))
			{
				byte data[] = new byte[1024];
				int bytesRead;

				while ((bytesRead = input.read(data)) != -1) 
				{
					// Each chunk is decoded on its own and appended; the loop ends when read
					// returns -1 at end of stream.
					result += new String(data, 0, bytesRead);
				}
			}
		}
		catch (Exception exc)
		{
			FS_Helper.writeLogException(exc);			
		}
		
		return result;
	}
	
	
	/*
	 * 
	 * extract and flash CM kernel
	 * 
	 */

	private void extractFlashCMKernel(String strFilePath)
	{
		// Flashes a user-selected CM zip. The archive is copied under a fixed temporary name and
		// extracted into a fresh unique directory, so a boot.img left from earlier runs cannot be
		// taken for this one. The temporary archive is deleted before the existence check decides.
		final String strFlashFilePath = strFilePath;
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);		
		
		alert.setTitle(R.string.dialog_confirmation);
		alert.setMessage(String.format(getString(R.string.dialog_flash_kernel_message), strFlashFilePath));
		
		alert.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// copy archive file to internal SD card with temporary file name
				FS_Helper.copyFile(strFlashFilePath, INTERNAL_SD_PATH + BC_TEMPFILE);
				
				// create a new unique temp directory name under internal sdcard to extract the kernel
				final String tempDirectory = FS_Helper.createTempDirectory(INTERNAL_SD_PATH);
				
				// extract the boot image from the archive
				appconfig.extract_cm_kernel(convertToShellPath(INTERNAL_SD_PATH) + BC_TEMPFILE, convertToShellPath(tempDirectory));
				
				// log file size
				FS_Helper.writeLog("Flash image size: " + FS_Helper.getFileSize(tempDirectory + "/" + KERNEL_IMG_NAME));
				
				// delete temporary archive file
				FS_Helper.deleteFile(INTERNAL_SD_PATH + BC_TEMPFILE);
				
				// if the kernel file has been found, flash it and reboot
				if (FS_Helper.checkFileExists(tempDirectory + "/" + KERNEL_IMG_NAME))
				{
					
					mProgDialog =  ProgressDialog.show(MainActivity.this, getString(R.string.progress_dialog_flashing), getString(R.string.dialog_please_wait), true);
					Thread thread = new Thread()
				    {
				        @Override
				        public void run()
				        {
							// Archive and directory paths given to appconfig go through
							// convertToShellPath, while FS_Helper calls keep the plain storage
							// path.
							appconfig.flash_cm_kernel(convertToShellPath(tempDirectory));
							FS_Helper.writeLog("Flash complete, CM kernel modules: " + appconfig.get_cm_kernel_modules());
							
							// delete temporary kernel files
							FS_Helper.deleteDirectoryWithRoot(convertToShellPath(tempDirectory));
							
							// if desired, wipe caches and reboot
							if (mSharedPrefs.getBoolean("preference_kernelflash_wipecache", false))
							{
								appconfig.wipe_caches_reboot();
							}
							else
							{
								appconfig.reboot();
							}
				        }
				    };
				    
				    thread.start();
				}
				else
				{
					// delete temporary flash files
					FS_Helper.deleteDirectoryWithRoot(convertToShellPath(tempDirectory));
					
					FS_Helper.writeLog("Flash aborted, flash image not found");					
					
					// show error message - extraction did not work
					AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);		
					
					alert.setTitle(R.string.dialog_error);
					alert.setMessage(String.format(getString(R.string.dialog_extract_kernel_failed_message), strFlashFilePath));
					
					alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {}
					});
					
					alert.show();
				}				
			}
		});
		
		alert.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {}
		});
		
		alert.show();
	}


	/*
	 * 
	 * extract and flash CM kernel (from root folder of internal SD card)
	 * 
	 */

	private void extractFlashCMKernelRootFolder()
	{
		// search for the newest appropriate zip file in the internal sdcard root and get full file name
		final String strKernelFile = FS_Helper.getLatestKernelFlashFile(INTERNAL_SD_PATH, true);
		
		// if no file was found, display an error, otherwise show confirmation dialog before proceeding with flash
		if (strKernelFile.equals(""))
		{
			// An empty name from getLatestKernelFlashFile means no suitable zip was found.
			// Otherwise the name is relative to INTERNAL_SD_PATH and is prefixed with it below.
			AlertDialog.Builder alert = new AlertDialog.Builder(this);		
			alert.setTitle(getString(R.string.dialog_error));
			
			// strKernelFile is always empty in this branch, so the formatted argument is empty.
			alert.setMessage(String.format(getString(R.string.dialog_no_zip_found), strKernelFile));
			
			alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			
			alert.show();				
		}
		else
		{
			// confirm if we should flash the kernel file found
			AlertDialog.Builder alert = new AlertDialog.Builder(this);		
			alert.setTitle(R.string.dialog_confirmation);
			alert.setMessage(String.format(getString(R.string.dialog_flash_kernel_root_message), strKernelFile));
			
			alert.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					// copy archive file to internal SD card with temporary file name
					FS_Helper.copyFile(INTERNAL_SD_PATH + strKernelFile, INTERNAL_SD_PATH + BC_TEMPFILE);
					
					// create a new unique temp directory name under internal sdcard to extract the kernel
					final String tempDirectory = FS_Helper.createTempDirectory(INTERNAL_SD_PATH);
					
					// extract the boot image from the archive
					appconfig.extract_cm_kernel(convertToShellPath(INTERNAL_SD_PATH) + BC_TEMPFILE, convertToShellPath(tempDirectory));
					
					// log file size
					FS_Helper.writeLog("Flash image size: " + FS_Helper.getFileSize(tempDirectory + "/" + KERNEL_IMG_NAME));

					// delete temporary archive file
					FS_Helper.deleteFile(INTERNAL_SD_PATH + BC_TEMPFILE);
					
					// if the kernel file has been found, flash it and reboot
					if (FS_Helper.checkFileExists(tempDirectory + "/" + KERNEL_IMG_NAME))
					{
						// flash kernel in a thread to be able to display a progress dialog
						mProgDialog =  ProgressDialog.show(MainActivity.this, getString(R.string.progress_dialog_flashing), getString(R.string.dialog_please_wait), true);
						Thread thread = new Thread()
					    {
					        @Override
					        public void run()
					        {
								appconfig.flash_cm_kernel(convertToShellPath(tempDirectory));

								// delete temporary kernel files
								FS_Helper.deleteDirectoryWithRoot(convertToShellPath(tempDirectory));
								
								FS_Helper.writeLog("Flash complete, CM kernel modules: " + appconfig.get_cm_kernel_modules());
								
								// if desired, wipe caches and reboot
								if (mSharedPrefs.getBoolean("preference_kernelflash_wipecache", false))
								{
									appconfig.wipe_caches_reboot();
								}
								else
								{
									appconfig.reboot();
								}
					        }
					    };
					    
					    thread.start();
					}
					else
					{
						FS_Helper.writeLog("Flash aborted, flash image not found");
						
						// delete temporary flash files
						FS_Helper.deleteDirectoryWithRoot(convertToShellPath(tempDirectory));
						
						// show error message - extraction did not work
						AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);		
						
						alert.setTitle(R.string.dialog_error);
						alert.setMessage(String.format(getString(R.string.dialog_extract_kernel_failed_message), strKernelFile));
						
						alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {}
						});
						
						alert.show();
					}				
				}
			});
			
			alert.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {}
			});
			
			alert.show();
		}
	}
	

	/*
	 * 
	 * extract and flash modem
	 * 
	 */

	private void extractFlashModem(String strFilePath)
	{
		// The previous modem.bin in the SD root is deleted before extraction, so the existence
		// check afterwards reflects only this archive.
		final String strFlashFilePath = strFilePath;
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);		
		
		alert.setTitle(R.string.dialog_confirmation);
		alert.setMessage(String.format(getString(R.string.dialog_flash_modem_message), strFlashFilePath));
		
		alert.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// delete modem image from internal SD card (if existing)
				FS_Helper.deleteFile(INTERNAL_SD_PATH + FLASH_FILENAME_MODEM);

				// copy archive file to internal SD card with temporary file name
				FS_Helper.copyFile(strFlashFilePath, INTERNAL_SD_PATH + BC_TEMPFILE);

				// extract the modem image from the archive
				appconfig.extract_modem(convertToShellPath(INTERNAL_SD_PATH) + BC_TEMPFILE, convertToShellPath(INTERNAL_SD_PATH));
				
				// log file size
				FS_Helper.writeLog("Flash image size: " + FS_Helper.getFileSize(INTERNAL_SD_PATH + FLASH_FILENAME_MODEM));
								
				// delete temporary archive file
				FS_Helper.deleteFile(INTERNAL_SD_PATH + BC_TEMPFILE);
				
				// if the modem file has been found, flash it and reboot
				if (FS_Helper.checkFileExists(INTERNAL_SD_PATH + FLASH_FILENAME_MODEM))
				{
					
					mProgDialog =  ProgressDialog.show(MainActivity.this, getString(R.string.progress_dialog_flashing), getString(R.string.dialog_please_wait), true);
					Thread thread = new Thread()
				    {
				        @Override
				        public void run()
				        {
							appconfig.flash_modem(convertToShellPath(INTERNAL_SD_PATH) + FLASH_FILENAME_MODEM);
							
							// delete temporary modem file
							FS_Helper.deleteFile(INTERNAL_SD_PATH + FLASH_FILENAME_MODEM);
									
							FS_Helper.writeLog("Flash complete, rebooting.");
							
							// A modem flash always ends with a normal reboot; the wipe-cache
							// preference is not consulted.
							appconfig.reboot();
				        }
				    };
				    
				    thread.start();
				}
				else
				{
					FS_Helper.writeLog("Flash aborted, flash image not found");					

					// show error message - extraction did not work
					AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);		
					
					alert.setTitle(R.string.dialog_error);
					alert.setMessage(String.format(getString(R.string.dialog_extract_modem_failed_message), strFlashFilePath));
					
					alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {}
					});
					
					alert.show();
				}				
			}
		});
		
		alert.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {}
		});
		
		alert.show();
	}


	/*
	 * 
	 * extract and flash recovery
	 * 
	 */

	private void extractFlashRecovery(String strFilePath)
	{
		// A leftover recovery.img is deleted first, so only an image extracted from this archive
		// passes the existence check.
		final String strFlashFilePath = strFilePath;
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);		
		
		alert.setTitle(R.string.dialog_confirmation);
		alert.setMessage(String.format(getString(R.string.dialog_flash_recovery_message), strFlashFilePath));
		
		alert.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// delete recovery image from internal SD card (if existing)
				FS_Helper.deleteFile(INTERNAL_SD_PATH + FLASH_FILENAME_RECOVERY);

				// copy archive file to internal SD card with temporary file name
				FS_Helper.copyFile(strFlashFilePath, INTERNAL_SD_PATH + BC_TEMPFILE);
				
				// extract the recovery image from the archive
				appconfig.extract_recovery(convertToShellPath(INTERNAL_SD_PATH) + BC_TEMPFILE, convertToShellPath(INTERNAL_SD_PATH));
				
				// log file size
				FS_Helper.writeLog("Flash image size: " + FS_Helper.getFileSize(INTERNAL_SD_PATH + FLASH_FILENAME_RECOVERY));
				
				// delete temporary archive file
				FS_Helper.deleteFile(INTERNAL_SD_PATH + BC_TEMPFILE);
				
				// if the recovery file has been found, flash it and reboot
				if (FS_Helper.checkFileExists(INTERNAL_SD_PATH + FLASH_FILENAME_RECOVERY))
				{
					
					mProgDialog =  ProgressDialog.show(MainActivity.this, getString(R.string.progress_dialog_flashing), getString(R.string.dialog_please_wait), true);
					Thread thread = new Thread()
				    {
				        @Override
				        public void run()
				        {
							appconfig.flash_recovery(convertToShellPath(INTERNAL_SD_PATH) + FLASH_FILENAME_RECOVERY);
							
							// delete temporary recovery file
							FS_Helper.deleteFile(INTERNAL_SD_PATH + FLASH_FILENAME_RECOVERY);
							
							FS_Helper.writeLog("Flash complete, rebooting.");
							
							// if desired, boot into recovery, otherwise normal
							if (mSharedPrefs.getBoolean("preference_reboot_recovery", false))
							{
								appconfig.reboot_recovery();
							}
							else
							{
								appconfig.reboot();
							}
				        }
				    };
				    
				    thread.start();
				}
				else
				{
					FS_Helper.writeLog("Flash aborted, flash image not found");					

					// show error message - extraction did not work
					AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);		
					
					alert.setTitle(R.string.dialog_error);
					alert.setMessage(String.format(getString(R.string.dialog_extract_recovery_failed_message), strFlashFilePath));
					
					alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {}
					});
					
					alert.show();
				}				
			}
		});
		
		alert.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {}
		});
		
		alert.show();
	}


	/*
	 * 
	 * extract and flash Samsung kernel
	 * 
	 */

	private void extractFlashSamsungKernel(String strFilePath)
	{
		// A leftover boot.img in the SD root is deleted first, so only an image from this archive
		// is flashed.
		final String strFlashFilePath = strFilePath;
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);		
		
		alert.setTitle(R.string.dialog_confirmation);
		alert.setMessage(String.format(getString(R.string.dialog_flash_kernel_message), strFlashFilePath));
		
		alert.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// delete image from internal SD card (if existing)
				FS_Helper.deleteFile(INTERNAL_SD_PATH + KERNEL_IMG_NAME);

				// copy archive file to internal SD card with temporary file name
				FS_Helper.copyFile(strFlashFilePath, INTERNAL_SD_PATH + BC_TEMPFILE);
				
				// extract the boot image from the archive
				appconfig.extract_kernel(convertToShellPath(INTERNAL_SD_PATH) + BC_TEMPFILE, convertToShellPath(INTERNAL_SD_PATH));
				
				// log file size
				FS_Helper.writeLog("Flash image size: " + FS_Helper.getFileSize(INTERNAL_SD_PATH + KERNEL_IMG_NAME));
				
				// delete temporary archive file
				FS_Helper.deleteFile(INTERNAL_SD_PATH + BC_TEMPFILE);
				
				// if the kernel file has been found, flash it and reboot
				if (FS_Helper.checkFileExists(INTERNAL_SD_PATH + KERNEL_IMG_NAME))
				{
					
					mProgDialog =  ProgressDialog.show(MainActivity.this, getString(R.string.progress_dialog_flashing), getString(R.string.dialog_please_wait), true);
					Thread thread = new Thread()
				    {
				        @Override
				        public void run()
				        {
							appconfig.flash_kernel(convertToShellPath(INTERNAL_SD_PATH) + KERNEL_IMG_NAME);
							
							// delete temporary kernel file
							FS_Helper.deleteFile(INTERNAL_SD_PATH + KERNEL_IMG_NAME);
							
							FS_Helper.writeLog("Flash complete, rebooting.");
							
							// if desired, wipe caches and reboot
							if (mSharedPrefs.getBoolean("preference_kernelflash_wipecache", false))
							{
								appconfig.wipe_caches_reboot();
							}
							else
							{
								appconfig.reboot();
							}
				        }
				    };
				    
				    thread.start();
				}
				else
				{
					FS_Helper.writeLog("Flash aborted, flash image not found");
					
					// show error message - extraction did not work
					AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);		
					
					alert.setTitle(R.string.dialog_error);
					alert.setMessage(String.format(getString(R.string.dialog_extract_kernel_failed_message), strFlashFilePath));
					
					alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {}
					});
					
					alert.show();
				}				
			}
		});
		
		alert.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {}
		});
		
		alert.show();
	}


	/*
	 * 
	 * extract and flash Samsung kernel (from root folder of internal SD card)
	 * 
	 */

	private void extractFlashSamsungKernelRootFolder()
	{
		// search for the newest appropriate tar file in the internal sdcard root and get full file name
		final String strKernelFile = FS_Helper.getLatestKernelFlashFile(INTERNAL_SD_PATH, false);
		
		// if no file was found, display an error, otherwise show confirmation dialog before proceeding with flash
		if (strKernelFile.equals(""))
		{
			// An empty result means no suitable tar file exists in the internal SD root. A
			// non-empty name is relative to that folder.
			AlertDialog.Builder alert = new AlertDialog.Builder(this);		
			alert.setTitle(getString(R.string.dialog_error));
			
			alert.setMessage(String.format(getString(R.string.dialog_no_tar_found), strKernelFile));
			
			alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			
			alert.show();				
		}
		else
		{
			// confirm if we should flash the kernel file found
			AlertDialog.Builder alert = new AlertDialog.Builder(this);		
			alert.setTitle(R.string.dialog_confirmation);
			alert.setMessage(String.format(getString(R.string.dialog_flash_kernel_root_message), strKernelFile));
			
			alert.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					// delete image from internal SD card (if existing)
					FS_Helper.deleteFile(INTERNAL_SD_PATH + KERNEL_IMG_NAME);

					// copy archive file to internal SD card with temporary file name
					FS_Helper.copyFile(INTERNAL_SD_PATH + strKernelFile, INTERNAL_SD_PATH + BC_TEMPFILE);
					
					// extract the boot image from the archive
					appconfig.extract_kernel(convertToShellPath(INTERNAL_SD_PATH) + BC_TEMPFILE, convertToShellPath(INTERNAL_SD_PATH));
					
					// log file size
					FS_Helper.writeLog("Flash image size: " + FS_Helper.getFileSize(INTERNAL_SD_PATH + KERNEL_IMG_NAME));

					// delete temporary archive file
					FS_Helper.deleteFile(INTERNAL_SD_PATH + BC_TEMPFILE);
					
					// if the kernel file has been found, flash it and reboot
					if (FS_Helper.checkFileExists(INTERNAL_SD_PATH + KERNEL_IMG_NAME))
					{
						// flash kernel in a thread to be able to display a progress dialog
						mProgDialog =  ProgressDialog.show(MainActivity.this, getString(R.string.progress_dialog_flashing), getString(R.string.dialog_please_wait), true);
						Thread thread = new Thread()
					    {
					        @Override
					        public void run()
					        {
								appconfig.flash_kernel(convertToShellPath(INTERNAL_SD_PATH) + KERNEL_IMG_NAME);
								
								// delete temporary kernel file
								FS_Helper.deleteFile(INTERNAL_SD_PATH + KERNEL_IMG_NAME);
								
								FS_Helper.writeLog("Flash complete, rebooting.");
								
								// if desired, wipe caches and reboot
								if (mSharedPrefs.getBoolean("preference_kernelflash_wipecache", false))
								{
									appconfig.wipe_caches_reboot();
								}
								else
								{
									appconfig.reboot();
								}
					        }
					    };
					    
					    thread.start();
					}
					else
					{
						FS_Helper.writeLog("Flash aborted, flash image not found");
						
						// show error message - extraction did not work
						AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);		
						
						alert.setTitle(R.string.dialog_error);
						alert.setMessage(String.format(getString(R.string.dialog_extract_kernel_failed_message), strKernelFile));
						
						alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {}
						});
						
						alert.show();
					}				
				}
			});
			
			alert.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {}
			});
			
			alert.show();
		}
	}




	
	/*
	 * 
	 * Show donation dialog only
	 * 
	 */
	private void showDonationDialog(Context context)
	{
		// The OK listener given to the builder is replaced below by setButton with an empty
		// listener; both just close the dialog.
		AlertDialog donationAlert = new AlertDialog.Builder(context)
		.setPositiveButton(R.string.button_ok, null)
		.setMessage(R.string.dialog_donation_only_message)
		.setTitle(R.string.dialog_donation_only)
		.create();

		donationAlert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.button_ok), new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) {} 
		});

		// The message view exists only after show(), so links in the donation text become
		// clickable only once the dialog has been shown.
		donationAlert.show();
		((TextView)donationAlert.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
	}    	



	/*
	 * 
	 * Switch locale to English if desired
	 * 
	 */
	private void switch_locale()
	{
		// Only changes the locale when the force-English preference is set. The default locale and
		// the base context resources are both replaced, so strings read afterwards come from the
		// English resources.
		if (mSharedPrefs.getBoolean("preference_force_english", false))
		{
			FS_Helper.writeLog("Locale switched to English");						

			Locale locale = new Locale("en_en"); 
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			// The title was already set with the old resources, so it is set again below from the
			// updated ones.
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
			
			// set app title again in the new language
			getActionBar().setTitle(this.getText(R.string.app_name));
		}
	}

	
	/*
	 * 
	 * Check internet for newer kernel
	 * 
	 */
	public void updateCheckKernel()
	{
		// Fetches the kernel versions at most until both are known; after that every call returns
		// at once. Without an active connection it returns and tries again on the next resume or
		// overview selection.
		try
		{
			// Proceed only if we still need to get the info and if there is a network connection
			if (currentStableVersion.equals("") || currentTestVersion.equals(""))
			{
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
				if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) 
				{
					return;
				}
			}
			else
			{
				return;
			}
		}
		catch (Exception exc)
		{
	    	FS_Helper.writeLogException(exc);
	    	return;
		}

		new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... params) 
			{
				try
				{
					// download version info
					String url = appconfig.get_kernel_url() + appconfig.get_kernel_target() + "/"+ FLASH_VERSION_FILE;
					
					// Expected format is "stable;test;" followed by the end marker, for example
					// "2.1;2.2;" plus FLASH_VERSION_CHECKSTRING. Fewer than three fields throw an
					// index exception, which is logged and leaves both versions empty.
					String[] strTemp = doDownloadToString(url).split(";");

					// if versions found and end marker found, set global vars
					if (strTemp[0] != null && strTemp[1] != null && strTemp[2] != null && strTemp[2].indexOf(FLASH_VERSION_CHECKSTRING) != -1)
					{
						// Both versions are set together and only when the marker is present, so a
						// half-read file leaves the old values.
						currentStableVersion = strTemp[0];
						currentTestVersion = strTemp[1];
					}
				}
				catch (Exception exc)
				{
			    	FS_Helper.writeLogException(exc);
				}
				
				return null;
			}
		
			@Override
			protected void onPostExecute(Void result) {
				
				// refresh overview screen if currently applied
				Fragment_Overview f = (Fragment_Overview) MainActivity.this.getSupportFragmentManager().findFragmentByTag(tagFragment_Overview);
				
				if (f != null)
				{
					f.refresh_screen();
				}
			}
		
		}.execute((Void) null);
	}
	
	
	/*
	 * 
	 * Check internet for newer app
	 * 
	 */
	public void updateCheckApp()
	{
		// Looks for a newer app once per successful start; without an active connection nothing is
		// fetched.
		try
		{
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) 
			{
				return;
			}
		}
		catch (Exception exc)
		{
	    	FS_Helper.writeLogException(exc);
	    	return;
		}

		new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... params) 
			{
				try
				{
					// Expected format is the version, ";", then the end marker. A reply with a
					// single field throws on strTemp[1] and is only logged.
					String[] strTemp = doDownloadToString(URL_APP_VERSION).split(";");

					if (strTemp[0] != null && strTemp[1] != null)
					{
						if(strTemp[1].indexOf(APP_VERSION_CHECKSTRING) != -1)
						{
							currentAppVersion = strTemp[0];
						}
						else
						{
							// A missing marker clears the web version, and the update dialog is
							// not shown.
							currentAppVersion = "";
						}
						
						FS_Helper.writeLog("App version on web: " + currentAppVersion);						
					}
				}
				catch (Exception exc)
				{
			    	FS_Helper.writeLogException(exc);
				}
				
				return null;
			}
		
			@Override
			protected void onPostExecute(Void result) {
				
		        if (!currentAppVersion.equals(""))
		        {
		        	// compare local and web versions part by part, numbers by their value
		        	String[] localParts = getText(R.string.app_version).toString().split("\\."), webParts = currentAppVersion.split("\\.");
		        	// Versions are split on dots and compared part by part. When both parts are
		        	// all digits they are compared as numbers, so "2.9" is older than "2.10".
		        	// Otherwise they are compared as text, ignoring case, so "1.2a" is older than
		        	// "1.2b".
		        	int compare = 0;
		        	// The loop stops at the first differing part or at the end of the shorter
		        	// version.
		        	for (int i = 0; compare == 0 && i < Math.min(localParts.length, webParts.length); i++)
		        		compare = localParts[i].matches("\\d+") && webParts[i].matches("\\d+") ? Long.valueOf(localParts[i]).compareTo(Long.valueOf(webParts[i])) : localParts[i].compareToIgnoreCase(webParts[i]);
		        	// If all shared parts are equal, the version with more parts counts as newer:
		        	// local "2.1" against web "2.1.1" gives 2 - 3 = -1, so the update dialog
		        	// appears. Equal versions give 0 and no dialog.
		        	if ((compare == 0 ? localParts.length - webParts.length : compare) < 0)
		        	{
		        		// new version available - inform user
						AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);		
						alert.setTitle(R.string.dialog_new_app);
						alert.setMessage(String.format(getText(R.string.dialog_new_app_message).toString(), currentAppVersion, getText(R.string.app_version).toString()));
						alert.setCancelable(false);

						alert.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_APP_FILE));
								startActivity(browserIntent);
							}    	
						});

						alert.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {}    	
						});

						alert.show();
		        	}
		        }
			}
		
		}.execute((Void) null);
	}
	
	
    /*
     * 
     * On activity result - handling of return values
	 * code 0: profile maintenance
	 * code 1: preferences
     * 
     */	

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Request codes come from Const. Flash requests act only on RESULT_OK and a non-null
        // "filePathRet" extra.
        super.onActivityResult(requestCode, resultCode, data);
 
        String profile;
        
        switch (requestCode) 
        { 
        
        	case Const.ACTIVITY_ID_PROFILE_MAINTENANCE: 
        	{
                if (resultCode == Activity.RESULT_OK) 
                {
                	// RESULT_OK from profile maintenance is expected to carry the chosen profile
                	// name in the extras.
                	profile = data.getExtras().getString(Const.INTENT_DATA_PROFILE);
                	appconfig.setting.active_profile = profile;
                	appconfig.write_settings_db();

	    			// re-read kernel settings from sysfs
			    	kernelconfig.read_settings_sysfs();
			    	
			    	// get settings from db again after kernel settings (necessary, if profile CPU voltages differ, 
	    			// we would not know yet which voltage to apply)
			    	kernelconfig.set_active_profile(appconfig.setting.active_profile);
	    			// Database values are read after sysfs, so stored profile values win over
	    			// current kernel values, and read_settings_db needs the active profile set
	    			// just before.
	    			kernelconfig.read_settings_db();

					// kernel settings - correct if required for active kernel due to kernel differences
					kernelconfig.correct_settings();
					
                	FS_Helper.writeLog("Applying settings for profile: " + appconfig.setting.active_profile);

					// The progress dialog is dismissed in onPostExecute even when write_settings
					// throws, because the exception is caught in doInBackground.
					mProgDialog =  ProgressDialog.show(MainActivity.this, getString(R.string.dialog_applying_settings), getString(R.string.dialog_please_wait), true);
					
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {

							try
							{
								// write settings to kernel from db
								kernelconfig.write_settings(false, true, true, mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
							}
							catch (Exception exc)
					        {
					            FS_Helper.writeLogException(exc);
					        }

							return null;
						}
						
						@Override
			    		protected void onPostExecute(Void result) {
			    			
							// notify finished and update display
							mProgDialog.dismiss();

			    			Fragment_Overview f = (Fragment_Overview) MainActivity.this.getSupportFragmentManager().findFragmentByTag(tagFragment_Overview);
			    			
			    			if (f != null)
			    			{
			    				f.refresh_screen();
			    			}
			    		}

					}.execute((Void) null);
                }
                break;
            }
            
            
        	// Runs for any result code, because the preferences are stored as soon as they change,
        	// even when settings is left with Back.
        	case Const.ACTIVITY_ID_SETTINGS: 
        	{
				// write settings after the preferences have been changed
				kernelconfig.write_settings(false, false, true, mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));

                // if the language has changed (just forced to English), then restart the app
                if (!Locale.getDefault().getLanguage().equals("en_en") && mSharedPrefs.getBoolean("preference_force_english", false))
				{
					// Restarts only when the forced-English preference and the current default
					// language disagree, in either direction. The comparison string must stay
					// identical to the one switch_locale passes to new Locale, or the app would
					// restart on every return from settings.
					restart(700);
				}
				else if(Locale.getDefault().getLanguage().equals("en_en") && !mSharedPrefs.getBoolean("preference_force_english", false))
				{
					restart(700);
				}

                break;
            }

        	case Const.ACTIVITY_ID_PRESET: 
        	{
                if (resultCode == Activity.RESULT_OK) 
                {
                	String preset = data.getExtras().getString(Const.INTENT_DATA_PRESET);
                	apply_preset(preset);
                }
                break;
            }
            
        	case Const.ACTIVITY_ID_FILEEXPLORER_FLASH_KERNEL_TAR: 
        	{
                if (resultCode == Activity.RESULT_OK) 
                {
                	// the selected file will be passed back in the event
                    if(data.getStringExtra("filePathRet") != null)
                    {
                    	extractFlashSamsungKernel(data.getStringExtra("filePathRet"));
                    }
                }
                break;
            }

        	case Const.ACTIVITY_ID_FILEEXPLORER_FLASH_KERNEL_ZIP: 
        	{
                if (resultCode == Activity.RESULT_OK) 
                {
                	// the selected file will be passed back in the event
                    if(data.getStringExtra("filePathRet") != null)
                    {
                    	extractFlashCMKernel(data.getStringExtra("filePathRet"));
                    }
                }
                break;
            }           

        	
        	case Const.ACTIVITY_ID_FILEEXPLORER_FLASH_RECOVERY: 
        	{
                if (resultCode == Activity.RESULT_OK) 
                {
                	// the selected file will be passed back in the event
                    if(data.getStringExtra("filePathRet") != null)
                    {
                    	extractFlashRecovery(data.getStringExtra("filePathRet"));
                    }
                }
                break;
            } 
            
        	
        	case Const.ACTIVITY_ID_FILEEXPLORER_FLASH_MODEM: 
        	{
                if (resultCode == Activity.RESULT_OK) 
                {
                	// the selected file will be passed back in the event
                    if(data.getStringExtra("filePathRet") != null)
                    {
                    	extractFlashModem(data.getStringExtra("filePathRet"));
                    }
                }
                break;
            } 
        }
    }

    
    /*
     * 
     * File path modification methods
     * 
     */
    
	// helper function: get default path for flash files
	private String getFlashDefaultDirectory()
	{
		// An empty preference falls back to the external storage root.
		String strTmp = mSharedPrefs.getString(Const.PREFERENCE_FLASH_DEFAULT_DIRECTORY, "");
		if (strTmp.equals(""))
		{
			strTmp = Environment.getExternalStorageDirectory().toString();
		}
		
		return strTmp;
	}        

	
	// helper function: convert direct path to internal sd card to shell compatible path
	private String convertToShellPath(String strPath)
	{
		// For example, "/storage/emulated/0/boot.img" becomes "/data/media/0/boot.img". Paths
		// without "/storage/emulated" come back unchanged.
		return strPath.replace("/storage/emulated", "/data/media");
	}

	
	// helper function: convert shell path of internal sd card to file browser compatible path
	private String convertToRomPath(String strPath)
	{
		// Reverses convertToShellPath only for user 0: "/data/media/0/x" becomes the external
		// storage path followed by "/x".
		return strPath.replace("/data/media/0", Environment.getExternalStorageDirectory().getPath());
	}        
    
       
    /*
     * 
     * CM kernel image handling
     * 
     */

	// download CM kernel zip
	// returns empty string if the download was not successful, the md5 sum of the file downloaded otherwise
    class LoadFlashCMStep1 extends AsyncTask<String, Integer, String>
    {
        /**
         * Parameters are the stable or test sub-folder and the version shown to the user. The
         * progress dialog is created in onPreExecute, before doInBackground reads it.
         */
        ProgressDialog progDialog1;
		String subDir;
		String version;
		
		@Override
		protected String doInBackground(String... strings)
		{
            FS_Helper.writeLog("Load kernel image file start");				

            this.subDir = strings[0];
            this.version = strings[1];
            
            String sum = "";
            Boolean isDownloadCancelled = false; 
            
            try
            {
	            // download kernel zip file
				MessageDigest digest = MessageDigest.getInstance("md5");
	            
				URL url = new URL(appconfig.get_kernel_url() + appconfig.get_kernel_target() + "/" + subDir + FLASH_FILENAME_KERNEL_CM);
				URLConnection connection = url.openConnection();
				connection.addRequestProperty("Cache-Control", "no-cache");
				connection.addRequestProperty("Pragma", "no-cache");
				connection.connect();
				
				// determine file length and initialise progress meter
				progDialog1.setProgress(0);
				// getContentLength returns -1 when the server does not send a length.
				int lenghtOfFile = connection.getContentLength();
				FS_Helper.writeLog(String.format(Locale.US, "File size found: %d", lenghtOfFile));
				
				// if size is not known, change to indeterminate dialog
				if (lenghtOfFile == -1)
				{
					runOnUiThread(new Runnable() {
						public void run() {
							// Dialog changes must run on the UI thread, hence runOnUiThread from
							// the background task.
							progDialog1.setIndeterminate(true);
							progDialog1.setProgressNumberFormat(null);
							progDialog1.setProgressPercentFormat(null);
						}
					});
				}
				
				// read and write file and publish progress to progress dialog
				try (InputStream input = new BufferedInputStream(connection.getInputStream(),	8192);
					OutputStream output = new FileOutputStream(BOEFFLA_KERNEL_DATA_PATH + FLASH_FILENAME_KERNEL_CM))
				{
					byte data[] = new byte[1024];
					long total = 0;
					Integer count;
				
					while ((count = input.read(data)) != -1)
					{
						total = total + count;
					
						// publish ongoing progress
	           	        if (progDialog1 != null)
	           	        {
	           	        	// The total is cast to int for the progress callback. lenghtOfFile is
	           	        	// passed as is, -1 included.
	           	        	publishProgress((int)total, lenghtOfFile);
	           	        }
           	        
						output.write(data, 0, count);
						digest.update(data, 0, count);
					
						// check if cancel was pressed in progress dialog and if so, break while loop
						if (!progDialog1.isShowing())
						{
							// The dialog can be closed with Back, since only outside touches are
							// blocked. A dialog that is no longer showing counts as cancelled, and
							// the loop stops.
							isDownloadCancelled = true;
							break;
						}
					}
				
					output.flush();
				}

				// Finalise MD5 calculation
				byte[] md5sum = digest.digest();
				
				// The signum of 1 makes BigInteger read the 16 digest bytes as an unsigned number,
				// so the hex form never carries a minus sign.
				BigInteger bigInt = new BigInteger(1,md5sum);
				String md5 = bigInt.toString(16);
				// toString(16) drops leading zeros, so a digest whose first byte is 0x0a yields
				// only 31 digits. %32s pads it with spaces, and the replace turns those into '0'
				// to restore the 32-character lowercase form that step 2 searches for.
				sum = String.format("%32s", md5).replace(' ', '0');
            }
            catch (Exception exc)
            {
            	FS_Helper.writeLogException(exc);
            }
            
            // A cancelled download returns "", so no checksum step follows even though a digest of
            // the partial file was computed.
            if (isDownloadCancelled)
            {
            	sum = "";
            }
            
           return sum;
		}

		@Override
		protected void onPostExecute(String result)
		{
            FS_Helper.writeLog("Load kernel zip file complete");				

			// no checksum while the dialog still shows (was not cancelled): the download failed
			if (result.equals("") && progDialog1.isShowing())
				Toast.makeText(MainActivity.this, R.string.dialog_download_failed, Toast.LENGTH_LONG).show();
			// The toast appears only if the dialog is still showing, which tells a failed download
			// apart from a cancelled one.
			progDialog1.dismiss();
			
			// Only a non-empty digest starts step 2, with sub-folder, version and digest in that
			// order.
			if (!result.equals(""))
			{
				LoadFlashCMStep2 b = new LoadFlashCMStep2();
				b.execute(subDir, version, result);
			}
			
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute()
		{
            progDialog1 = new ProgressDialog(MainActivity.this);
			progDialog1.setTitle(getString(R.string.progress_dialog_load_flash));
			progDialog1.setMessage(getString(R.string.progress_dialog_download_kernel_zip));
			progDialog1.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Outside touches must not close the dialog, because a closed dialog is read as a
			// cancel request.
			progDialog1.setCanceledOnTouchOutside(false);
			progDialog1.show();
			super.onPreExecute();
		}

        @Override
        protected void onProgressUpdate(Integer... values) {
       		if (progDialog1.isIndeterminate())
        	{
        		progDialog1.setProgressNumberFormat(values[0].toString() + " Bytes");
        	}
        	else
        	{
        		// The byte count is widened to long before multiplying by 100, because an int
        		// product would overflow once more than 21,474,836 bytes had been read. For
        		// example, 5,242,880 of 10,485,760 bytes gives 524,288,000 / 10,485,760 = 50
        		// percent. When the length is unknown (-1), doInBackground asks for indeterminate
        		// mode before reading, so the other branch shows a plain byte count instead.
        		progDialog1.setProgress((int) (((long) values[0] * 100) / values[1]));
        	}
            super.onProgressUpdate(values);
        }        
    }

    
    // check checksum
    // md5File - hex value of file
	// returns nothing
    class LoadFlashCMStep2 extends AsyncTask<String, Void, String>
    {
        /**
         * Parameters are sub-folder, version and the digest computed in step 1. The returned
         * checksum text is compared in onPostExecute.
         */
        ProgressDialog progDialog1;
		String md5File, subDir, version;
		
		@Override
		protected String doInBackground(String... strings)
		{
			FS_Helper.writeLog("Load checksum file start");				

            this.subDir = strings[0];
            this.version = strings[1];
			this.md5File = strings[2];           
            
            // Get checksum from web
            return doDownloadToString(appconfig.get_kernel_url() + appconfig.get_kernel_target() + "/" + subDir + FLASH_FILENAME_CHECKSUM);
		}

		@Override
		protected void onPostExecute(String result)
		{
			FS_Helper.writeLog("Load checksum file complete");				
			progDialog1.dismiss();
			
			// Compare checksum and continue only if they match
			if (result.indexOf(md5File) != -1 && md5File.length() == 32)
			{
				// Reached only when the checksum text contains the 32-character lowercase digest
				// somewhere; an uppercase digest in the file would not match. A failed checksum
				// download returns "", so indexOf is -1 and the failure branch runs. The length
				// check keeps an empty or short md5File from matching any text.
				AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);		
				alert.setTitle(getString(R.string.dialog_download_ok));
				alert.setMessage(getString(R.string.dialog_checksum_ok));
				
				alert.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
						// calculate file name to archive the kernel zip with
						String strFilenameWithExt = "";
						
						// if we know the version, use the version string
						if (!version.equals(""))
						{
							// With a known version, the archive is named from the template, for
							// example version "5.0" gives "boeffla-kernel-CM-5.0.zip".
							strFilenameWithExt = String.format(TEMPLATE_CM_KERNEL_IMG_FILENAME, version);							
						}
						else
						{
							// determine current date+time and use this as the kernel archive name							
							Date date = new Date();
							// Without a version, the date and time name the archive. The pattern
							// uses dots and a dash only, so the name contains no path separators
							// or colons.
							SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy-HH.mm.ss", Locale.getDefault());
							strFilenameWithExt = String.format(TEMPLATE_CM_KERNEL_IMG_FILENAME, sdf.format(date));							
						}
						
						final String strFilename = strFilenameWithExt;
						
			        	new AsyncTask<Void, Void, Void>() {

							@Override
							protected void onPreExecute() {

								super.onPreExecute();
						        mProgDialog =  ProgressDialog.show(MainActivity.this, getString(R.string.progress_dialog_flashing), getString(R.string.dialog_please_wait), true);
							}


							@Override
							protected Void doInBackground(Void... params) {

								// copy archive file to internal SD card with temporary file name
								FS_Helper.copyFile(BOEFFLA_KERNEL_DATA_PATH + FLASH_FILENAME_KERNEL_CM, INTERNAL_SD_PATH + BC_TEMPFILE);
								
								// create a new unique temp directory name under internal sdcard to extract the kernel
								String tempDirectory = FS_Helper.createTempDirectory(INTERNAL_SD_PATH);
								
								// extract the boot image from the archive
								appconfig.extract_cm_kernel(convertToShellPath(INTERNAL_SD_PATH) + BC_TEMPFILE, convertToShellPath(tempDirectory));
		
								// log file size
								FS_Helper.writeLog("Flash image size: " + FS_Helper.getFileSize(tempDirectory + "/" + KERNEL_IMG_NAME));
								
								// delete temporary archive file
								FS_Helper.deleteFile(INTERNAL_SD_PATH + BC_TEMPFILE);
								
								// if the kernel file has been found, flash it and reboot
								if (FS_Helper.checkFileExists(tempDirectory + "/" + KERNEL_IMG_NAME))
								{
									appconfig.flash_cm_kernel(convertToShellPath(tempDirectory));

									FS_Helper.writeLog("Flash complete, CM kernel modules: " + appconfig.get_cm_kernel_modules());

									// delete temporary kernel files
									FS_Helper.deleteDirectoryWithRoot(convertToShellPath(tempDirectory));
									
									// rename archived files
					    			FS_Helper.deleteFile(BOEFFLA_KERNEL_DATA_PATH + strFilename);
					    			// Any archive with the same name is deleted first, so the
					    			// rename does not collide with an earlier download of that
					    			// version.
					    			FS_Helper.renameFile(BOEFFLA_KERNEL_DATA_PATH + FLASH_FILENAME_KERNEL_CM, BOEFFLA_KERNEL_DATA_PATH + strFilename);
					    				    							
									FS_Helper.writeLog("Flash complete, rebooting.");
									
									// if desired, wipe caches and reboot
									if (mSharedPrefs.getBoolean("preference_kernelflash_wipecache", false))
									{
										appconfig.wipe_caches_reboot();
									}
									else
									{
										appconfig.reboot();
									}
								}
								else
								{
									// delete temporary flash files
									FS_Helper.deleteDirectoryWithRoot(convertToShellPath(tempDirectory));
									
									FS_Helper.writeLog("Flash aborted, flash image not found");					
								}
																
								return null;
							}

							@Override
				    		protected void onPostExecute(Void result) {

								super.onPostExecute(result);
								
				    			// notify finished
								mProgDialog.dismiss();

								// something must have failed, as we are here - show error
								AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);		
								
								alert.setTitle(R.string.dialog_error);
								// No file name is known here, so the message is formatted with an
								// empty string.
								alert.setMessage(String.format(getString(R.string.dialog_extract_kernel_failed_message), ""));
								
								alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {}
								});
								
								alert.show();
							}
	
						}.execute();						
					}
				});
				
				alert.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {}
				});
				
				alert.show();
			}
			else
			{
				// checksum does not match -> inform user
				AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);		
				alert.setTitle(getString(R.string.dialog_download_failed));
				alert.setMessage(getString(R.string.dialog_checksum_failure));
				
				alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {}
				});
				
				alert.show();
			}
			
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute()
		{
            progDialog1 = new ProgressDialog(MainActivity.this);
			progDialog1.setTitle(getString(R.string.progress_dialog_load_flash));
			progDialog1.setMessage(getString(R.string.progress_dialog_download_checksum));
			progDialog1.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progDialog1.setCanceledOnTouchOutside(false);
			// The checksum download has no byte progress, so the bar is shown full from the start.
			progDialog1.setProgress(100);
			progDialog1.show();
			super.onPreExecute();
		}

    }


    /*
     *
     * Samsung Kernel image handling
     *
     */

	// download Samsung boot image
	// returns empty string if the download was not successful, the md5 sum of the file downloaded otherwise
    class LoadFlashSamsungStep1 extends AsyncTask<String, Integer, String>
    {
        ProgressDialog progDialog1;
		String subDir;
		String version;
		
		@Override
		protected String doInBackground(String... strings)
		{
            // Any earlier boot.img in the kernel data folder is deleted first, so a failed
            // download cannot leave an old image to be flashed.
            FS_Helper.writeLog("Load kernel image file start");				

            this.subDir = strings[0];
            this.version = strings[1];
            
            Boolean isDownloadCancelled = false; 
            String sum = "";
            
            // delete temporary image file
            FS_Helper.deleteFile(BOEFFLA_KERNEL_DATA_PATH + KERNEL_IMG_NAME);		            
            
            try
            {
	            // download boot.img file
				MessageDigest digest = MessageDigest.getInstance("md5");
	            
				URL url = new URL(appconfig.get_kernel_url() + appconfig.get_kernel_target() + "/" + subDir + FLASH_FILENAME_KERNEL_SAMSUNG);
				URLConnection connection = url.openConnection();
				connection.addRequestProperty("Cache-Control", "no-cache");
				connection.addRequestProperty("Pragma", "no-cache");
				connection.connect();
				
				// determine file length and initialise progress meter
				progDialog1.setProgress(0);
				int lenghtOfFile = connection.getContentLength();
				FS_Helper.writeLog(String.format(Locale.US, "File size found: %d", lenghtOfFile));
				
				// if size is not known, change to indeterminate dialog
				if (lenghtOfFile == -1)
				{
					runOnUiThread(new Runnable() {
						public void run() {
							progDialog1.setIndeterminate(true);
							progDialog1.setProgressNumberFormat(null);
							progDialog1.setProgressPercentFormat(null);
						}
					});
				}
				
				// read and write file and publish progress to progress dialog
				try (InputStream input = new BufferedInputStream(connection.getInputStream(),	8192);
					OutputStream output = new FileOutputStream(BOEFFLA_KERNEL_DATA_PATH + KERNEL_IMG_NAME))
				{
					byte data[] = new byte[1024];
					long total = 0;
					Integer count;
				
					while ((count = input.read(data)) != -1)
					{
						total = total + count;
					
						// publish ongoing progress
	           	        if (progDialog1 != null)
	           	        {
	           	        	publishProgress((int)total, lenghtOfFile);
	           	        }
           	        
						output.write(data, 0, count);
						digest.update(data, 0, count);
					
						// check if cancel was pressed in progress dialog and if so, break while loop
						if (!progDialog1.isShowing())
						{
							isDownloadCancelled = true;
							break;
						}
					}
				
					output.flush();
				}

				// Finalise MD5 calculation
				byte[] md5sum = digest.digest();
				
				// Unsigned read of the digest, as in the CM download, so no minus sign appears in
				// the hex.
				BigInteger bigInt = new BigInteger(1,md5sum);
				String md5 = bigInt.toString(16);
				// Pads a short hex string back to 32 lowercase characters. A digest starting with
				// byte 0x00 gives 30 digits, which become two leading '0' characters.
				sum = String.format("%32s", md5).replace(' ', '0');
            }
            catch (Exception exc)
            {
            	FS_Helper.writeLogException(exc);
            }
            
            if (isDownloadCancelled)
            {
            	sum = "";
            }
            
           return sum;
		}

		@Override
		protected void onPostExecute(String result)
		{
            FS_Helper.writeLog("Load kernel image file complete");				

			// no checksum while the dialog still shows (was not cancelled): the download failed
			if (result.equals("") && progDialog1.isShowing())
				Toast.makeText(MainActivity.this, R.string.dialog_download_failed, Toast.LENGTH_LONG).show();
			progDialog1.dismiss();
			
			if (!result.equals(""))
			{
				LoadFlashSamsungStep2 b = new LoadFlashSamsungStep2();
				b.execute(subDir, version, result);
			}
			
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute()
		{
            progDialog1 = new ProgressDialog(MainActivity.this);
			progDialog1.setTitle(getString(R.string.progress_dialog_load_flash));
			progDialog1.setMessage(getString(R.string.progress_dialog_download_kernel_img));
			progDialog1.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progDialog1.setCanceledOnTouchOutside(false);
			progDialog1.show();
			super.onPreExecute();
		}

        @Override
        protected void onProgressUpdate(Integer... values) {
       		if (progDialog1.isIndeterminate())
        	{
        		progDialog1.setProgressNumberFormat(values[0].toString() + " Bytes");
        	}
        	else
        	{
        		// Same percentage as in LoadFlashCMStep1. The long cast keeps files above
        		// 21,474,836 bytes from overflowing; for example, 2,097,152 of 8,388,608 bytes
        		// gives 25.
        		progDialog1.setProgress((int) (((long) values[0] * 100) / values[1]));
        	}
            super.onProgressUpdate(values);
        }        
    }

    // check checksum
    // md5File - hex value of file
	// returns nothing
    class LoadFlashSamsungStep2 extends AsyncTask<String, Void, String>
    {
        ProgressDialog progDialog1;
		String md5File, subDir, version;
		
		@Override
		protected String doInBackground(String... strings)
		{
			FS_Helper.writeLog("Load checksum file start");				

            this.subDir = strings[0];
            this.version = strings[1];
			this.md5File = strings[2];           
            
            // Get checksum from web
            return doDownloadToString(appconfig.get_kernel_url() + appconfig.get_kernel_target() + "/" + subDir + FLASH_FILENAME_CHECKSUM);
		}

		@Override
		protected void onPostExecute(String result)
		{
			FS_Helper.writeLog("Load checksum file complete");				
			progDialog1.dismiss();
			
			// Compare checksum and continue only if they match
			if (result.indexOf(md5File) != -1 && md5File.length() == 32)
			{
				// Same rule as the CM path: the downloaded checksum text must contain this exact
				// 32-character lowercase digest, or the failure dialog is shown.
				AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);		
				alert.setTitle(getString(R.string.dialog_download_ok));
				alert.setMessage(getString(R.string.dialog_checksum_ok));
				
				alert.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
						// calculate file name to archive the boot image with
						String strFilenameWithoutExt = "";
						
						// if we know the version, use the version string
						if (!version.equals(""))
						{
							// The template adds no extension; archive_kernel output is later
							// looked up as this name plus ".tar.md5".
							strFilenameWithoutExt = String.format(TEMPLATE_SAMSUNG_KERNEL_IMG_FILENAME, version);							
						}
						else
						{
							// determine current date+time and use this as the kernel filename							
							Date date = new Date();
							// The fallback name uses date and time with dots and a dash only,
							// which keeps it valid as a file name.
							SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy-HH.mm.ss", Locale.getDefault());
							strFilenameWithoutExt = String.format(TEMPLATE_SAMSUNG_KERNEL_IMG_FILENAME, sdf.format(date));							
						}

						// The dialog is shown on the UI thread before the flash thread starts, and
						// is not dismissed by it.
						mProgDialog =  ProgressDialog.show(MainActivity.this, getString(R.string.progress_dialog_flashing), getString(R.string.dialog_please_wait), true);
						final String strFilename = strFilenameWithoutExt;
						// FLASH_FILENAME_KERNEL_SAMSUNG and KERNEL_IMG_NAME are both "boot.img".
						// The copy below reads the file that step 1 wrote under KERNEL_IMG_NAME,
						// and the delete that follows removes that same download, so the two
						// constants must stay equal.
						Thread thread = new Thread()
					    {
					        @Override
					        public void run()
					        {
								// copy image file to internal SD card with real file name
								FS_Helper.copyFile(BOEFFLA_KERNEL_DATA_PATH + FLASH_FILENAME_KERNEL_SAMSUNG, INTERNAL_SD_PATH + KERNEL_IMG_NAME);
								
								// delete temporary image file
								FS_Helper.deleteFile(BOEFFLA_KERNEL_DATA_PATH + KERNEL_IMG_NAME);
								
								// log file size
								FS_Helper.writeLog("Flash image size: " + FS_Helper.getFileSize(INTERNAL_SD_PATH + KERNEL_IMG_NAME));
								
								// flash kernel
								appconfig.flash_kernel(convertToShellPath(INTERNAL_SD_PATH) + KERNEL_IMG_NAME);

								// archive boot image with desired name
								appconfig.archive_kernel(convertToShellPath(INTERNAL_SD_PATH) + KERNEL_IMG_NAME, convertToShellPath(INTERNAL_SD_PATH) + strFilename);

								// move the archive into the kernel data folder
								String strFilenameWithExt = strFilename + "." + FILE_EXTENSION_TAR_MD5;
								
								// archive_kernel leaves strFilename plus ".tar.md5" in the
								// internal SD root. Copying it and then deleting the source moves
								// it into the kernel data folder.
								FS_Helper.copyFile(INTERNAL_SD_PATH + strFilenameWithExt, BOEFFLA_KERNEL_DATA_PATH + strFilenameWithExt);
								FS_Helper.deleteFile(INTERNAL_SD_PATH + strFilenameWithExt);
								
								FS_Helper.writeLog("Flash complete, rebooting.");
								
								// if desired, wipe caches and reboot
								if (mSharedPrefs.getBoolean("preference_kernelflash_wipecache", false))
								{
									appconfig.wipe_caches_reboot();
								}
								else
								{
									appconfig.reboot();
								}
					        }
					    };
					    
					    thread.start();
					}
				});
				
				alert.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {}
				});
				
				alert.show();
			}
			else
			{
				// checksum does not match -> inform user
				AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);		
				alert.setTitle(getString(R.string.dialog_download_failed));
				alert.setMessage(getString(R.string.dialog_checksum_failure));
				
				alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {}
				});
				
				alert.show();
			}
			
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute()
		{
            progDialog1 = new ProgressDialog(MainActivity.this);
			progDialog1.setTitle(getString(R.string.progress_dialog_load_flash));
			progDialog1.setMessage(getString(R.string.progress_dialog_download_checksum));
			progDialog1.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progDialog1.setCanceledOnTouchOutside(false);
			progDialog1.setProgress(100);
			progDialog1.show();
			super.onPreExecute();
		}

    }
}
