/*
 * Shows and edits the kernel's CPU governor, governor profile, internal and external I/O
 * schedulers, readahead buffer sizes and the ext4 tweaks switch. onActivityCreated takes the
 * shared kernelconfig and appconfig from MainActivity, reads the readahead limits, binds the
 * widgets, fills the spinners and attaches the listeners. refresh_screen then copies
 * kernelconfig.setting into the widgets. The listeners act only on user changes: they update
 * kernelconfig.setting and persist it through write_settings with the delay preference. The
 * tunables button opens TunablesActivity, whose result comes back through onActivityResult and is
 * stored and written in the same way.
 */
package de.evdezo.boeffla_config_v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

//*******************************************************************************************************************
// Main screen fragment - governor and IO scheduler settings
//*******************************************************************************************************************

public class Fragment_Governor_IO extends Fragment
{
    /**
     * False until the first onResume. onActivityCreated refreshes the screen only while it is
     * false, and onResume refreshes only once it is true, so the first display is filled once and
     * each later resume re-reads the settings.
     */
    private boolean mInitialisationSuccessful = false;
    private SharedPreferences mSharedPrefs;

    // readahead constants
    private static int READAHEAD_INT_MIN = 128;
    /**
     * These limits are static, so values parsed from the kernel config in onActivityCreated
     * replace them for every instance and stay in place afterwards. With the defaults the internal
     * seekbar has (3072 - 128) / 128 = 23 steps.
     */
    private static int READAHEAD_INT_MAX = 3072;
    private static int READAHEAD_INT_STEPS = 128;

    /**
     * The external card has its own minimum, maximum and step, with the same defaults and the same
     * grid arithmetic as the internal ones.
     */
    private static int READAHEAD_EXT_MIN = 128;
    private static int READAHEAD_EXT_MAX = 3072;
    private static int READAHEAD_EXT_STEPS = 128;

	//*******************************************************************************************************************
	// Overridden functions
	//*******************************************************************************************************************

    // create
	@Override
		public void onActivityCreated(Bundle savedInstanceState)
		{    	
		// Call parent
		super.onActivityCreated(savedInstanceState);

		// get app and kernel config objects
        kernelconfig = ((MainActivity)getActivity()).kernelconfig;
        appconfig = ((MainActivity)getActivity()).appconfig;

        // Get shared preferences
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Get read ahead min, max and step values from static config
        try
        {
            // The expected order is internal min, max and step, then external min, max and step.
            // With fewer than six entries the defaults stay. If a later entry fails to parse, the
            // fields already assigned keep their new values, and the exception is only logged.
            if (kernelconfig.statics.param_readahead.length >= 6)
            {
                READAHEAD_INT_MIN = Integer.parseInt(kernelconfig.statics.param_readahead[0]);
                READAHEAD_INT_MAX = Integer.parseInt(kernelconfig.statics.param_readahead[1]);
                READAHEAD_INT_STEPS = Integer.parseInt(kernelconfig.statics.param_readahead[2]);
                READAHEAD_EXT_MIN = Integer.parseInt(kernelconfig.statics.param_readahead[3]);
                READAHEAD_EXT_MAX = Integer.parseInt(kernelconfig.statics.param_readahead[4]);
                READAHEAD_EXT_STEPS = Integer.parseInt(kernelconfig.statics.param_readahead[5]);
            }
        }
        catch (Exception ex)
        {
            // The exception is logged and setup goes on with whatever limits are in effect.
            FS_Helper.writeLogException(ex);
        }
                
        // read field access handles
    	governor = (IntelliSpinner) getView().findViewById(R.id.spinner_governor);
        governorprofile = (IntelliSpinner) getView().findViewById(R.id.spinner_governor_profile);
    	scheduler_int = (IntelliSpinner) getView().findViewById(R.id.spinner_scheduler_int);
    	scheduler_ext = (IntelliSpinner) getView().findViewById(R.id.spinner_scheduler_ext);
    	seekbar_int = (SeekBar) getView().findViewById(R.id.seekbar_int);
        seekbar_ext = (SeekBar) getView().findViewById(R.id.seekbar_ext);
        readahead_int = (TextView) getView().findViewById(R.id.textview_readahead_int);
        readahead_ext = (TextView) getView().findViewById(R.id.textview_readahead_ext);
        button_reset_readahead = (Button) getView().findViewById(R.id.button_reset_readahead);
        switch_ext4tweaks = (IntelliSwitch) getView().findViewById(R.id.switch_ext4tweaks);
        button_open_tunables = (Button) getView().findViewById(R.id.button_open_tunables);

        // fill dropdown lists for governors and schedulers
        List<String> arrGovernors = new ArrayList<String>();
		// The governor spinner lists the statics entries in their given order. refresh_screen
		// finds the current governor by string position in this adapter.
		for (Integer i = 0; i < kernelconfig.statics.lov_governor.length; i++)
			arrGovernors.add(kernelconfig.statics.lov_governor[i]);

		// refresh_screen relies on this adapter to look up the stored governor, so it must exist
		// before the first refresh.
		dataGovernorList = new ArrayAdapter<String>(governor.getContext(), android.R.layout.simple_spinner_item, arrGovernors);
		dataGovernorList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		governor.setAdapter(dataGovernorList);
		governor.setOnItemSelectedListener(new CustomOnItemSelectedListener());
        
        // One list of scheduler names backs both the internal and the external spinner adapters.
        List<String> arrSchedulers = new ArrayList<String>();
		for (Integer i = 0; i < kernelconfig.statics.lov_scheduler.length; i++)
			arrSchedulers.add(kernelconfig.statics.lov_scheduler[i]);
		
		dataSchedulerList_int = new ArrayAdapter<String>(scheduler_int.getContext(), android.R.layout.simple_spinner_item, arrSchedulers);
		dataSchedulerList_int.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		scheduler_int.setAdapter(dataSchedulerList_int);
		scheduler_int.setOnItemSelectedListener(new CustomOnItemSelectedListener());

        // Without an external SD card, dataSchedulerList_ext stays null and the external spinner
        // gets no adapter or listener. refresh_screen tests the same condition before it touches
        // them.
        if (appconfig.get_HasExternalSD())
        {
            dataSchedulerList_ext = new ArrayAdapter<String>(scheduler_ext.getContext(), android.R.layout.simple_spinner_item, arrSchedulers);
            dataSchedulerList_ext.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            scheduler_ext.setAdapter(dataSchedulerList_ext);
            scheduler_ext.setOnItemSelectedListener(new CustomOnItemSelectedListener());
        }

        // seekbars
        seekbar_int.setMax((READAHEAD_INT_MAX - READAHEAD_INT_MIN) / READAHEAD_INT_STEPS);
        // The maximum set just above is a count of steps, not bytes. Progress p maps back to p *
        // step + min in CustomOnSeekBarChangeListener; for example, p = 7 gives 7 * 128 + 128 =
        // 1024.
        seekbar_int.setOnSeekBarChangeListener(new CustomOnSeekBarChangeListener());
        seekbar_ext.setMax((READAHEAD_EXT_MAX - READAHEAD_EXT_MIN) / READAHEAD_EXT_STEPS);
        seekbar_ext.setOnSeekBarChangeListener(new CustomOnSeekBarChangeListener());

        // switches
        switch_ext4tweaks.setOnCheckedChangeListener(new CustomOnCheckedChangeListener());

        // buttons
        button_open_tunables.setOnClickListener(new CustomOnClickListener());
        // One listener class serves both buttons and tells them apart by view id.
        button_reset_readahead.setOnClickListener(new CustomOnClickListener());

        // refresh values on screen
        if (!mInitialisationSuccessful) refresh_screen();
    }
    
    // activity result
	@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data)
		{
		super.onActivityResult(requestCode, resultCode, data);

        // react on return parameters of the different activities
        switch(requestCode)
        {
            // TunablesActivity
            case Const.ACTIVITY_ID_TUNABLES:
                if (resultCode == Activity.RESULT_OK)
                {
                    // The request code matches startActivityForResult in the tunables button
                    // handler. Only a RESULT_OK return carries the "tunables" extra, and it is
                    // written out at once.
                    kernelconfig.setting.governor_tunables = data.getExtras().getString(Const.INTENT_DATA_TUNABLES);
                    // The third argument is the delay preference as a string, defaulting to "0"
                    // when it is not set. Every write in this class passes the same arguments.
                    kernelconfig.write_settings(true, true, true,
                            mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
                }
                break;
        }
	}
	
    // create view
	@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
		{
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_governor_io, container, false); 
	}	

    // resume
    @Override
        public void onResume()
        {
        super.onResume();

        // Skipping the first resume avoids a second refresh right after onActivityCreated has
        // already filled the screen.
        if (!mInitialisationSuccessful)
            mInitialisationSuccessful = true;
        else
            refresh_screen();
    }
    
    // refresh screen
    public void refresh_screen()
    {
    	// Each spinner is placed on the position of its stored string. If the string is not in the
    	// adapter, getPosition returns -1 and the first entry is shown; the setting itself is left
    	// unchanged.
    	Integer i;

        // governor (avoid errors if strings do not match)
        i = dataGovernorList.getPosition(kernelconfig.setting.governor);
        if (i >= 0)
        	governor.setIntelliSelection(i);
        else
        	governor.setIntelliSelection(0); 
        
        // governor profiles
        refreshGovernorProfileSpinner();

        // schedulers internal
        i = dataSchedulerList_int.getPosition(kernelconfig.setting.scheduler_int);
        if (i >= 0)
	        scheduler_int.setIntelliSelection(i);
        else
        	scheduler_int.setIntelliSelection(0);

        // schedulers external
        if (appconfig.get_HasExternalSD())
        {
            // Reached only with an external SD card, so the external adapter has been created by
            // then.
            i = dataSchedulerList_ext.getPosition(kernelconfig.setting.scheduler_ext);
            if (i >= 0)
                scheduler_ext.setIntelliSelection(i);
            else
                scheduler_ext.setIntelliSelection(0);
            scheduler_ext.setEnabled(true);
        }
        else
        {
            // Without an external card the external scheduler spinner stays visible but disabled.
            scheduler_ext.setEnabled(false);
        }

        // readahead buffer internal
        i = (Integer.parseInt(kernelconfig.setting.sdcard_int) - READAHEAD_INT_MIN) / READAHEAD_INT_STEPS;
        // The stored size is converted back to a step index by integer division, so "1024" gives
        // (1024 - 128) / 128 = 7. A value off the grid, such as "1000", lands on step 6, while the
        // text view still shows the stored "1000". Integer.parseInt throws NumberFormatException
        // on a non-numeric string.
        seekbar_int.setProgress(i);
        readahead_int.setText(kernelconfig.setting.sdcard_int);

        // readahead buffer external
        if (appconfig.get_HasExternalSD())
        {
            i = (Integer.parseInt(kernelconfig.setting.sdcard_ext) - READAHEAD_EXT_MIN) / READAHEAD_EXT_STEPS;
            seekbar_ext.setProgress(i);
            readahead_ext.setText(kernelconfig.setting.sdcard_ext);
            seekbar_ext.setEnabled(true);
        }
        else
        {
            // The external seekbar is disabled, and its text view is left as it was.
            seekbar_ext.setEnabled(false);
        }

        // Only the exact string "1" checks the switch; any other value leaves it unchecked.
        switch_ext4tweaks.setIntelliChecked(kernelconfig.setting.ext4_tweaks.equals("1"));
    }
	
	//*******************************************************************************************************************
	// Other functions
	//*******************************************************************************************************************
	
    // reset read ahead values to default value
    private void doReadaheadBufferReset()
    {
		// Asks for confirmation before the readahead sizes are reset.
		AlertDialog.Builder alert = new AlertDialog.Builder(button_reset_readahead.getContext());

		alert.setTitle(R.string.dialog_reset_stock);
		alert.setMessage(R.string.dialog_reset_stock_message);   
  
		alert.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() 
		{
		public void onClick(DialogInterface dialog, int whichButton) 
			{
			// On confirmation both the internal and the external sizes take the stock values, and
			// refresh_screen moves the seekbars and texts before the settings are written. The
			// external value is reset even when no external card is present.
			kernelconfig.setting.sdcard_int = kernelconfig.stock_setting.sdcard_int;
            kernelconfig.setting.sdcard_ext = kernelconfig.stock_setting.sdcard_ext;
            refresh_screen();
            kernelconfig.write_settings(true, true, true,
                    mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
		  }
		});

		// Declining closes the dialog and changes nothing.
		alert.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() 
		{
		  public void onClick(DialogInterface dialog, int whichButton) 
		  {
		  }
		});		

		alert.show();			
	}
	
    
    // show donation dialog
    private void showDonationDialog(Context context)
    {
    // Shown in place of the tunables editor when the app is not the pro version.
    AlertDialog donationAlert = new AlertDialog.Builder(context)
		        .setPositiveButton(R.string.button_ok, null)
		        .setMessage(R.string.dialog_donation_only_message)
		        .setTitle(R.string.dialog_donation_only)
		        .create();
		
    // Sets the OK button again, with an empty listener, so that pressing it only closes the
    // dialog.
    donationAlert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.button_ok), new DialogInterface.OnClickListener() 
    {
                public void onClick(DialogInterface dialog, int whichButton) 
                {
                }
            });

    // The message view is looked up only after show(), once the dialog content has been built.
    // Making its links clickable needs that view.
    donationAlert.show();

    // make links in dialog clickable
    ((TextView)donationAlert.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
	}   

    // refresh content of governor profiles spinner
    protected void refreshGovernorProfileSpinner()
    {
        // The profile list depends on the governor currently selected in the spinner, so it is
        // rebuilt after the governor changes and on each refresh.
        int i;

        // Recreate filter for governor profiles
        String gov = governor.getSelectedItem().toString() + " -";

        // The first two entries are always the standard and tunable profiles. After them come the
        // statics profiles that start with the governor name followed by " -". For a governor "X",
        // only entries beginning with "X -" match, because indexOf must return 0.
        List<String> arrGovernorProfiles = new ArrayList<String>();
        arrGovernorProfiles.add(Const.GOVERNOR_PROFILE_STANDARD);
        arrGovernorProfiles.add(Const.GOVERNOR_PROFILE_TUNABLE);

        for (i = 0; i < kernelconfig.statics.lov_gov_profiles.length; i++)
        {
            if (kernelconfig.statics.lov_gov_profiles[i].indexOf(gov) == 0)
                arrGovernorProfiles.add(kernelconfig.statics.lov_gov_profiles[i]);
        }

        // The old adapter is dropped and a new one is built from the filtered list on every call.
        governorprofile.resetSpinner();
        dataGovernorProfileList = new ArrayAdapter<String>(governorprofile.getContext(), android.R.layout.simple_spinner_item, arrGovernorProfiles);
        dataGovernorProfileList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        governorprofile.setAdapter(dataGovernorProfileList);
        governorprofile.setOnItemSelectedListener(new CustomOnItemSelectedListener());

        // set the current selection
        i = dataGovernorProfileList.getPosition(kernelconfig.setting.governor_profile);

        // If the stored profile does not belong to the new list, the first entry (the standard
        // profile) is displayed instead. The tunables button below still follows the stored
        // profile, not the displayed one.
        if (i >= 0)
            governorprofile.setIntelliSelection(i);
        else
            governorprofile.setIntelliSelection(0);

        // enable or disable open tunables button
        button_open_tunables.setEnabled(kernelconfig.setting.governor_profile.equals(Const.GOVERNOR_PROFILE_TUNABLE));
    }

    // save settings related to governor with a progress dialog displayed
    private void saveSettingsWithProgressDialog()
    {
        // get main activity and show a progress dialog
        final ProgressDialog progDialog = ProgressDialog.show(((MainActivity)getActivity()),
                getText(R.string.dialog_applying_settings), getText(R.string.dialog_please_wait), true);

        // Start thread to save settings and dismiss progress dialog thereafter
        new Thread()
        {
            // Runs write_settings off the UI thread while the indeterminate progress dialog is
            // shown.
            public void run() {
                try
                {
                    // Save settings now
                    kernelconfig.write_settings(true, true, true,
                            mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
                }
                catch (Exception ex)
                {
                    FS_Helper.writeLogException(ex);
                }

                // Reached whether or not the write threw, because the exception is caught above,
                // so the dialog is always dismissed.
                progDialog.dismiss();
            }
        }.start();
    }

    
	//*******************************************************************************************************************
	// Member declarations
	//*******************************************************************************************************************
	KernelConfig kernelconfig;
	/**
	 * Both are null until onActivityCreated takes them from MainActivity. Every handler and
	 * refresh method uses them.
	 */
	AppConfig appconfig;

    // view objects
    IntelliSpinner governor;
	IntelliSpinner governorprofile;
	IntelliSpinner scheduler_int;
    IntelliSpinner scheduler_ext;
    TextView readahead_int;
    TextView readahead_ext;
    SeekBar seekbar_int;
    SeekBar seekbar_ext;
	Button button_reset_readahead;
    Button button_open_tunables;
    IntelliSwitch switch_ext4tweaks;

    // dynamic spinner content handles
    ArrayAdapter<String> dataGovernorList;
    /**
     * Replaced on each refreshGovernorProfileSpinner call.
     */
    ArrayAdapter<String> dataGovernorProfileList;
    ArrayAdapter<String> dataSchedulerList_int;
    ArrayAdapter<String> dataSchedulerList_ext;
    
	
	//*******************************************************************************************************************
	// Classes
	//*******************************************************************************************************************
	

	// Class Listeners
	//============================================
	// On item selected
	public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener
	{
		/**
		 * Each case acts only when that spinner's fromUser() reports true, and otherwise ignores
		 * the event. Selections made in code therefore cause no writes.
		 */
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
			{	
			// react on selected value in spinner object  
			switch (parent.getId())
			{
            case R.id.spinner_governor:
                // A governor change also resets the profile to standard and rebuilds the profile
                // list for the new governor. It then saves in the background with a progress
                // dialog.
                if (governor.fromUser())
                {
                    kernelconfig.setting.governor = parent.getSelectedItem().toString();
                    kernelconfig.setting.governor_profile = Const.GOVERNOR_PROFILE_STANDARD;

                    refreshGovernorProfileSpinner();
                    saveSettingsWithProgressDialog();
                }
                break;

            case R.id.spinner_governor_profile:
                if (governorprofile.fromUser())
                {
                    // save last governor profile before modification, but only if not "tunable" was used
                    // this way it makes sure that after the end of tunables editing the previous governor
                    // profile is used again (if tunables were edited at all)
                    if (kernelconfig.setting.governor_profile.indexOf(Const.GOVERNOR_PROFILE_TUNABLE) == -1)
                    {
                        // The stored value is passed later to TunablesActivity as the last
                        // governor profile extra. Any profile name containing the tunable string
                        // is never stored.
                        mSharedPrefs.edit().putString(Const.PREFERENCE_LAST_GOV_PROFILE,
                                kernelconfig.setting.governor_profile).commit();
                    }

                    kernelconfig.setting.governor_profile = parent.getSelectedItem().toString();
                    // The tunables button is enabled only while the tunable profile itself is
                    // selected.
                    button_open_tunables.setEnabled(kernelconfig.setting.governor_profile.equals(Const.GOVERNOR_PROFILE_TUNABLE));
                    saveSettingsWithProgressDialog();
                }
                break;

            case R.id.spinner_scheduler_int:
                if (scheduler_int.fromUser())
                {
                    // Scheduler changes are written directly on the UI thread, without a progress
                    // dialog.
                    kernelconfig.setting.scheduler_int = parent.getSelectedItem().toString();
                    kernelconfig.write_settings(true, true, true,
                            mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
                }
                break;

            case R.id.spinner_scheduler_ext:
                if (scheduler_ext.fromUser())
                {
                    kernelconfig.setting.scheduler_ext = parent.getSelectedItem().toString();
                    kernelconfig.write_settings(true, true, true,
                            mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
                }
                break;
			}
		}

        /**
         * Clearing a selection changes no setting.
         */
        public void onNothingSelected(AdapterView<?> parent) 
			{
		  }
	}

	// Seekbars
	public class CustomOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener
	{
        public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) 
			{	
			// Programmatic progress changes from refresh_screen report fromUser false and are
			// ignored.
			if (fromUser)
			{
				// what to do when progress bar moved - internal or external readahead buffer
				switch (seekbar.getId())
					{
					case R.id.seekbar_int:
						// Converts the step index back to a size: progress 7 gives 7 * 128 + 128 =
						// 1024 with the default limits. Only the setting and the label change
						// here; nothing is written yet.
						Integer i_int = (seekbar.getProgress() * READAHEAD_INT_STEPS) + READAHEAD_INT_MIN;
						String str_int = i_int.toString();
						readahead_int.setText(str_int);
						kernelconfig.setting.sdcard_int = str_int;
						break;
                    case R.id.seekbar_ext:
                        // Same mapping as for the internal card, using the external min and step.
                        Integer i_ext = (seekbar.getProgress() * READAHEAD_EXT_STEPS) + READAHEAD_EXT_MIN;
                        String str_ext = i_ext.toString();
                        readahead_ext.setText(str_ext);
                        kernelconfig.setting.sdcard_ext = str_ext;
                        break;
					}
			}
		}

	    public void onStartTrackingTouch(SeekBar seekbar) 
			{
		  }

	    public void onStopTrackingTouch(SeekBar seekbar) 
			{
            // One write is made for each completed drag, after the finger is lifted, whichever
            // seekbar it was. Progress changes made without a touch drag reach the setting, but
            // are not written here.
            kernelconfig.write_settings(true, true, true,
                    mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
		  }
	}

	// Switches
	public class CustomOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
	{
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
			// which switch triggered
			switch (buttonView.getId())
				{
				case R.id.switch_ext4tweaks:
					if (switch_ext4tweaks.fromUser())
					{
						// Stored as the string "1" or "0", the same form that refresh_screen
						// checks.
						kernelconfig.setting.ext4_tweaks = isChecked ? "1" : "0";
						kernelconfig.write_settings(true, true, true,
                                mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
					}
					break;					
				}			
		}
	}
	
	// Buttons
	public class CustomOnClickListener implements View.OnClickListener 
		{ 
		public void onClick(View v) 
			{ 
			// what to do when button pressed
			switch (v.getId())
				{
				case R.id.button_reset_readahead:
					// Only opens the confirmation dialog; the reset itself happens on Yes.
					doReadaheadBufferReset();
					break;

                case R.id.button_open_tunables:
                    // Without the pro version the tunables are not read, and only the donation
                    // dialog appears.
                    if (!appconfig.setting.pro_version)
                    {
                        showDonationDialog(v.getContext());
                    }
                    else
                    {
                        // read tunables from sysfs
                        kernelconfig.read_settings_sysfs_tunables();

                        // if no tunables are available, only show a hint
                        if (kernelconfig.setting.governor_tunables.equals(""))
                        {
                            // An empty tunables string after the sysfs read stands for no
                            // tunables, so no activity is started.
                            Toast toast = Toast.makeText(v.getContext(), R.string.toast_no_tunables, Toast.LENGTH_LONG);
                            toast.show();
                        }
                        else
                        {
                            // open tunables activity
                            Intent newTunablesActivity = new Intent(getActivity(), TunablesActivity.class);
                            // The tunables string goes to TunablesActivity, and its RESULT_OK
                            // reply returns through onActivityResult under ACTIVITY_ID_TUNABLES.
                            // "---" is sent as the last profile when none has been stored.
                            newTunablesActivity.putExtra(Const.INTENT_DATA_TUNABLES, kernelconfig.setting.governor_tunables);
                            newTunablesActivity.putExtra(Const.INTENT_DATA_LAST_GOV_PROFILE, mSharedPrefs.getString(Const.PREFERENCE_LAST_GOV_PROFILE, "---"));
                            newTunablesActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            // With NO_HISTORY the tunables screen is not kept on the back stack
                            // once it is left.
                            newTunablesActivity.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivityForResult(newTunablesActivity, Const.ACTIVITY_ID_TUNABLES);
                        }
                    }
                    break;
				}
			}
		}
}
