/*
 * Shows the kernel's sound settings, held in MainActivity's kernelconfig object, and sends each
 * accepted change back through kernelconfig.write_settings. When the activity is created, the
 * fragment reads the slider ranges, binds the widgets, sizes the seekbars and attaches four
 * listener classes. On each resume, refresh_screen copies the current settings into the widgets.
 * The block_listeners flag links refresh_screen to the checkbox, click and seekbar listeners:
 * while it is true, widget changes made in code are not written back, and it becomes false only
 * when refresh_screen ends. Seekbars hold value minus range minimum as progress, and position 0 of
 * the equalizer spinner means no profile.
 */
package de.evdezo.boeffla_config_v2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Boefflasound extends Fragment
{	
	// helper boefflasound
	private static int HEADPHONE_MIN = 20;
	/**
	 * Each MIN/MAX pair bounds one family of sliders. The fields are static and not final, so
	 * limits parsed in onActivityCreated replace these defaults for every instance of this
	 * fragment in the process.
	 */
	private static int HEADPHONE_MAX = 63;
	private static int SPEAKER_MIN = 20;
	private static int SPEAKER_MAX = 63;
	/**
	 * Equalizer gains can be negative, but the seekbar still starts at 0. With the default -12..12
	 * the bar has max 24, and progress 12 means a gain of 0.
	 */
	private static int EQ_MIN = -12;
	private static int EQ_MAX = 12;
	private static int MIC_MIN = 0;
	private static int MIC_MAX = 31;
	private static int STEREO_EXP_MIN = 0;
	private static int STEREO_EXP_MAX = 31;
	
	
	// define control variables
	Switch switch_boeffla_sound, switch_eq, switch_eq_satprevent, switch_speaker_tuning, switch_privacy_mode, switch_dac_direct;
	Switch switch_dac_oversampling, switch_fll_tuning, switch_mono_downmix;
	CheckBox checkBox_lock_volumes;
	SeekBar seekbar_headphone_vol_l, seekbar_headphone_vol_r, seekbar_speaker_vol;
	SeekBar seekBar_eq_gain1, seekBar_eq_gain2, seekBar_eq_gain3, seekBar_eq_gain4, seekBar_eq_gain5;
	SeekBar seekBar_mic_general, seekBar_mic_call, seekBar_stereo_expansion; 
	Spinner spinner_eq_profile;
	TextView textview_headphone_vol_l, textview_headphone_vol_r, textview_speaker_vol;
	TextView textView_eq_gain1, textView_eq_gain2, textView_eq_gain3, textView_eq_gain4, textView_eq_gain5;
	TextView textView_mic_general, textView_mic_call, textView_stereo_expansion; 
	Button button_reset_microphone_gains, button_reset_volumes;
	/**
	 * Entry 0 of this adapter is "None" and the later entries are the kernel's profile names.
	 * refresh_screen looks up a stored profile name here to choose the spinner position.
	 */
	ArrayAdapter<String> dataEQProfiles;
	
	/**
	 * Configuration object taken from MainActivity. Its setting fields are strings that the
	 * listeners edit in place before asking it to write them out.
	 */
	KernelConfig kernelconfig;
	
	// other vars
	boolean block_listeners = true;

	// shared preferences
	private SharedPreferences mSharedPrefs;

	// Integer for last position clicked spinner and debounce
	Integer intLastPos_spinner_eq_profile = -1;

	/**
	 * Runs after onCreateView, so getView() already returns the inflated layout. block_listeners
	 * stays true from here until the first refresh_screen, called from onResume, finishes.
	 */
	@Override
    public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// disable listeners for the moment
	   	block_listeners = true;

		// get global variables
		kernelconfig = ((MainActivity)getActivity()).kernelconfig;
		// Read on every write to get the delay value passed to write_settings; the default is "0".
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// get min and max value defaults from helper
    	try
    	{
    		// Limits are taken only when the kernel reports at least ten values. They come in a
    		// fixed order (headphone, speaker, equalizer, microphone, stereo expansion), with min
    		// before max. Fewer values leave the defaults in place.
    		if (kernelconfig.statics.param_boeffla_sound.length >= 10)
    		{
    			HEADPHONE_MIN = Integer.parseInt(kernelconfig.statics.param_boeffla_sound[0]);
    			HEADPHONE_MAX = Integer.parseInt(kernelconfig.statics.param_boeffla_sound[1]);
    			SPEAKER_MIN = Integer.parseInt(kernelconfig.statics.param_boeffla_sound[2]);
    			SPEAKER_MAX = Integer.parseInt(kernelconfig.statics.param_boeffla_sound[3]);
    			EQ_MIN = Integer.parseInt(kernelconfig.statics.param_boeffla_sound[4]);
    			EQ_MAX = Integer.parseInt(kernelconfig.statics.param_boeffla_sound[5]);
    			MIC_MIN = Integer.parseInt(kernelconfig.statics.param_boeffla_sound[6]);
    			MIC_MAX = Integer.parseInt(kernelconfig.statics.param_boeffla_sound[7]);
        		STEREO_EXP_MIN = Integer.parseInt(kernelconfig.statics.param_boeffla_sound[8]);
        		STEREO_EXP_MAX = Integer.parseInt(kernelconfig.statics.param_boeffla_sound[9]);
    		}
    	}
    	catch (Exception ex)
    	{
       		// A value that fails to parse stops the sequence at that point. Limits assigned before
       		// it keep their new values, the rest keep their defaults, and setup carries on with
       		// that mix.
       		FS_Helper.writeLogException(ex);
    	}

		// connect variables to UI elements
    	switch_boeffla_sound = (Switch)getView().findViewById(R.id.switch_boeffla_sound);
    	switch_eq = (Switch)getView().findViewById(R.id.switch_eq);
       	switch_eq_satprevent = (Switch)getView().findViewById(R.id.Switch_eq_satprevent); 
       	switch_speaker_tuning = (Switch)getView().findViewById(R.id.Switch_speaker_tuning); 
        switch_privacy_mode = (Switch)getView().findViewById(R.id.Switch_privacy_mode);
        switch_dac_direct = (Switch)getView().findViewById(R.id.Switch_dac_direct);
        switch_dac_oversampling = (Switch)getView().findViewById(R.id.Switch_dac_oversampling);
        switch_fll_tuning = (Switch)getView().findViewById(R.id.Switch_fll_tuning);
        switch_mono_downmix = (Switch)getView().findViewById(R.id.Switch_mono_downmix);
        checkBox_lock_volumes = (CheckBox)getView().findViewById(R.id.checkBox_lock_volumes);
        seekbar_headphone_vol_l = (SeekBar)getView().findViewById(R.id.seekbar_headphone_vol_l);
        seekbar_headphone_vol_r = (SeekBar)getView().findViewById(R.id.seekbar_headphone_vol_r);
        seekbar_speaker_vol = (SeekBar)getView().findViewById(R.id.seekbar_speaker_vol);
        seekBar_eq_gain1 = (SeekBar)getView().findViewById(R.id.seekBar_eq_gain1);
   	    seekBar_eq_gain2 = (SeekBar)getView().findViewById(R.id.seekBar_eq_gain2);
   	    seekBar_eq_gain3 = (SeekBar)getView().findViewById(R.id.seekBar_eq_gain3);
   	    seekBar_eq_gain4 = (SeekBar)getView().findViewById(R.id.seekBar_eq_gain4);
   	    seekBar_eq_gain5 = (SeekBar)getView().findViewById(R.id.seekBar_eq_gain5);
   	    seekBar_mic_general = (SeekBar)getView().findViewById(R.id.SeekBar_mic_general);
   	    seekBar_mic_call = (SeekBar)getView().findViewById(R.id.SeekBar_mic_call);
   	    seekBar_stereo_expansion = (SeekBar)getView().findViewById(R.id.SeekBar_stereo_expansion);
        spinner_eq_profile = (Spinner)getView().findViewById(R.id.spinner_eq_profile);
        textview_headphone_vol_l = (TextView)getView().findViewById(R.id.textview_headphone_vol_l);
        textview_headphone_vol_r = (TextView)getView().findViewById(R.id.textview_headphone_vol_r);
        textview_speaker_vol = (TextView)getView().findViewById(R.id.textview_speaker_vol);
        textView_eq_gain1 = (TextView)getView().findViewById(R.id.TextView_eq_gain1);
   	    textView_eq_gain2 = (TextView)getView().findViewById(R.id.TextView_eq_gain2);
   	    textView_eq_gain3 = (TextView)getView().findViewById(R.id.TextView_eq_gain3);
   	    textView_eq_gain4 = (TextView)getView().findViewById(R.id.TextView_eq_gain4);
   	    textView_eq_gain5 = (TextView)getView().findViewById(R.id.TextView_eq_gain5);
   	    textView_mic_general = (TextView)getView().findViewById(R.id.TextView_mic_general);
   	    textView_mic_call = (TextView)getView().findViewById(R.id.TextView_mic_call);
   	    textView_stereo_expansion = (TextView)getView().findViewById(R.id.TextView_stereo_expansion);
   	    button_reset_microphone_gains = (Button)getView().findViewById(R.id.button_reset_microphone_gains);
   	    button_reset_volumes = (Button)getView().findViewById(R.id.button_reset_volumes);
    	    
        // add custom on check changed listener to switches
 		switch_boeffla_sound.setOnCheckedChangeListener(new CustomOnCheckedChangeListener());
       	
		// All switches and the lock checkbox get instances of the same listener class, which tells
		// them apart by view id.
		switch_eq.setOnCheckedChangeListener(new CustomOnCheckedChangeListener());
       	switch_eq_satprevent.setOnCheckedChangeListener(new CustomOnCheckedChangeListener());
        switch_speaker_tuning.setOnCheckedChangeListener(new CustomOnCheckedChangeListener());
        switch_privacy_mode.setOnCheckedChangeListener(new CustomOnCheckedChangeListener());
        switch_dac_direct.setOnCheckedChangeListener(new CustomOnCheckedChangeListener());
        switch_dac_oversampling.setOnCheckedChangeListener(new CustomOnCheckedChangeListener());
        switch_fll_tuning.setOnCheckedChangeListener(new CustomOnCheckedChangeListener());
        switch_mono_downmix.setOnCheckedChangeListener(new CustomOnCheckedChangeListener());          
        checkBox_lock_volumes.setOnCheckedChangeListener(new CustomOnCheckedChangeListener());

		// add custom on seekbar changed listeners to seekbars
        seekbar_headphone_vol_l.setMax(HEADPHONE_MAX - HEADPHONE_MIN);
        // Each bar's max is set to the width of its range before the listener is attached, so
        // progress 0 is the minimum. With the default 20..63 the headphone bars run 0..43, and a
        // volume of 40 shows as progress 20.
        seekbar_headphone_vol_l.setOnSeekBarChangeListener(new CustomOnSeekBarChangeListener());
        seekbar_headphone_vol_r.setMax(HEADPHONE_MAX - HEADPHONE_MIN);
        seekbar_headphone_vol_r.setOnSeekBarChangeListener(new CustomOnSeekBarChangeListener());
        seekbar_speaker_vol.setMax(SPEAKER_MAX - SPEAKER_MIN);
        seekbar_speaker_vol.setOnSeekBarChangeListener(new CustomOnSeekBarChangeListener());
        seekBar_eq_gain1.setMax(EQ_MAX - EQ_MIN);
        seekBar_eq_gain1.setOnSeekBarChangeListener(new CustomOnSeekBarChangeListener());
   	    seekBar_eq_gain2.setMax(EQ_MAX - EQ_MIN);
   	    seekBar_eq_gain2.setOnSeekBarChangeListener(new CustomOnSeekBarChangeListener());
   	    seekBar_eq_gain3.setMax(EQ_MAX - EQ_MIN);
   	    seekBar_eq_gain3.setOnSeekBarChangeListener(new CustomOnSeekBarChangeListener());
   	    seekBar_eq_gain4.setMax(EQ_MAX - EQ_MIN);
   	    seekBar_eq_gain4.setOnSeekBarChangeListener(new CustomOnSeekBarChangeListener());
   	    seekBar_eq_gain5.setMax(EQ_MAX - EQ_MIN);
   	    seekBar_eq_gain5.setOnSeekBarChangeListener(new CustomOnSeekBarChangeListener());
   	    seekBar_mic_general.setMax(MIC_MAX - MIC_MIN);
   	    seekBar_mic_general.setOnSeekBarChangeListener(new CustomOnSeekBarChangeListener());
   	    seekBar_mic_call.setMax(MIC_MAX - MIC_MIN);
   	    seekBar_mic_call.setOnSeekBarChangeListener(new CustomOnSeekBarChangeListener());
   	    seekBar_stereo_expansion.setMax(STEREO_EXP_MAX - STEREO_EXP_MIN);
   	    seekBar_stereo_expansion.setOnSeekBarChangeListener(new CustomOnSeekBarChangeListener());
   	    
        // add custom on click listener to button
        button_reset_microphone_gains.setOnClickListener(new CustomOnClickListener());
        button_reset_volumes.setOnClickListener(new CustomOnClickListener());

        
        // Populate spinners
		List <String>arrEQProfiles = new ArrayList<String>();
		// Position 0 is reserved for no profile, which check_if_eq_profile relies on. Kernel
		// profile names start at position 1.
		arrEQProfiles.add("None");
		
		
		   // An empty profile list leaves "None" as the only spinner entry.
		   for (Integer i = 0; i < kernelconfig.statics.lov_eq_gain_profiles.length; i++)
		{
			arrEQProfiles.add(kernelconfig.statics.lov_eq_gain_profiles[i]);
		}
	
		
		dataEQProfiles = new ArrayAdapter<String>(spinner_eq_profile.getContext(), android.R.layout.simple_spinner_item, arrEQProfiles);
		dataEQProfiles.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_eq_profile.setAdapter(dataEQProfiles);

		// add custom on item selected listener to spinner
		spinner_eq_profile.setOnItemSelectedListener(new CustomOnItemSelectedListener());
		
    }

	/**
	 * Only inflates the layout; widget lookup waits until onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_boefflasound, container, false);
	}
    
	/**
	 * Reloads the settings into the widgets each time the screen comes back, which also re-enables
	 * the guarded listeners.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		// refresh screen
		refresh_screen();
	}
    
    
	/**
	 * Position 0 is "None"; any other position is a kernel profile, whose gains lock the equalizer
	 * sliders.
	 */
	private boolean check_if_eq_profile()
	{
		// if a profile is active, equalizer will not be adjustable so return true
		// if no profile is active, return false
		if (spinner_eq_profile.getSelectedItemPosition() != 0)
			return true;
		else
			return false;
	}
    
	/**
	 * Touches only the five gain bars and their labels, so the profile lock can be applied after
	 * control_full_ui has run.
	 */
	private void control_equalizer_ui(boolean is_enabled)
	{
		// enable or disable UI elements for equalizer gains according to specified boolean value
		
        seekBar_eq_gain1.setEnabled(is_enabled);
   	    seekBar_eq_gain2.setEnabled(is_enabled);
   	    seekBar_eq_gain3.setEnabled(is_enabled);
   	    seekBar_eq_gain4.setEnabled(is_enabled);
   	    seekBar_eq_gain5.setEnabled(is_enabled);
   	    textView_eq_gain1.setEnabled(is_enabled);
   	    textView_eq_gain2.setEnabled(is_enabled);
   	    textView_eq_gain3.setEnabled(is_enabled);
   	    textView_eq_gain4.setEnabled(is_enabled);
   	    textView_eq_gain5.setEnabled(is_enabled);
	}
	
	/**
	 * The master boeffla sound switch is not touched here, so it keeps the state refresh_screen
	 * gave it. When the dac_direct setting is empty, the DAC direct switch stays disabled whatever
	 * is_enabled says.
	 */
	private void control_full_ui(boolean is_enabled)
	{
		// enable or disable all UI elements according to specified boolean value
		
		switch_eq.setEnabled(is_enabled);
    	switch_eq_satprevent.setEnabled(is_enabled);
        switch_speaker_tuning.setEnabled(is_enabled);
        switch_privacy_mode.setEnabled(is_enabled);
        
		// potentially disable dac direct radio button (if no direct control available) 
		if (kernelconfig.setting.dac_direct.equals(""))
			switch_dac_direct.setEnabled(false);
		else
			switch_dac_direct.setEnabled(is_enabled);
        
		switch_dac_oversampling.setEnabled(is_enabled);
        switch_fll_tuning.setEnabled(is_enabled);
        switch_mono_downmix.setEnabled(is_enabled);          
       	checkBox_lock_volumes.setEnabled(is_enabled);
        seekbar_headphone_vol_l.setEnabled(is_enabled);
        seekbar_headphone_vol_r.setEnabled(is_enabled);
        seekbar_speaker_vol.setEnabled(is_enabled);
   	    seekBar_mic_general.setEnabled(is_enabled);
   	    seekBar_mic_call.setEnabled(is_enabled);
   	    seekBar_stereo_expansion.setEnabled(is_enabled);
        spinner_eq_profile.setEnabled(is_enabled);
        seekBar_eq_gain1.setEnabled(is_enabled);
   	    seekBar_eq_gain2.setEnabled(is_enabled);
   	    seekBar_eq_gain3.setEnabled(is_enabled);
   	    seekBar_eq_gain4.setEnabled(is_enabled);
   	    seekBar_eq_gain5.setEnabled(is_enabled);
        textview_headphone_vol_l.setEnabled(is_enabled);
        textview_headphone_vol_r.setEnabled(is_enabled);
        textview_speaker_vol.setEnabled(is_enabled);
   	    textView_mic_general.setEnabled(is_enabled);
   	    textView_mic_call.setEnabled(is_enabled);
   	    textView_stereo_expansion.setEnabled(is_enabled);
   	    button_reset_microphone_gains.setEnabled(is_enabled);
   	    button_reset_volumes.setEnabled(is_enabled);
        
   	    // The equalizer labels are switched only through this call. Any profile lock must
   	    // therefore be applied after it, as refresh_screen does.
   	    control_equalizer_ui(is_enabled);
	}
    

    
    /**
     * Shows a yes/no dialog. Only the yes button copies the stock call and general microphone
     * levels into the current settings.
     */
    private void doMicrophoneGainsReset()
    {
        // ask user for confirmation
    	AlertDialog.Builder alert = new AlertDialog.Builder(button_reset_microphone_gains.getContext());
     
    	alert.setTitle(R.string.dialog_reset_stock);
    	alert.setMessage(R.string.dialog_reset_stock_message);

   		alert.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener()
   		{
   			public void onClick(DialogInterface dialog, int whichButton)
   			{
   				// if confirmed, reset values

   				kernelconfig.setting.mic_level_call = kernelconfig.stock_setting.mic_level_call;
   	   			kernelconfig.setting.mic_level_general = kernelconfig.stock_setting.mic_level_general;
   	   			
   	   			// The screen is refreshed first, under block_listeners, so the bars move to the
   	   			// stock values without their listeners firing. A single write then sends the
   	   			// result.
   	   			refresh_screen();
   	   			kernelconfig.write_settings(true, true, true, mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
   			}
   		});
           
   		// Answering no leaves the settings unchanged.
   		alert.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener()
   		{
   			public void onClick(DialogInterface dialog, int whichButton) { }
   		});
           
   		alert.show();
	}

    
    
    /**
     * Same confirm-then-reset flow as doMicrophoneGainsReset, applied to both headphone channels
     * and the speaker volume.
     */
    private void doVolumesReset()
    {
        // ask user for confirmation
    	AlertDialog.Builder alert = new AlertDialog.Builder(button_reset_microphone_gains.getContext());
     
    	alert.setTitle(R.string.dialog_reset_stock);
    	alert.setMessage(R.string.dialog_reset_stock_message);

   		alert.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener()
   		{
   			public void onClick(DialogInterface dialog, int whichButton)
   			{
   				// if confirmed, reset values

   				kernelconfig.setting.headphone_vol[0] = kernelconfig.stock_setting.headphone_vol[0];
   	   			kernelconfig.setting.headphone_vol[1] = kernelconfig.stock_setting.headphone_vol[1];
   	   			kernelconfig.setting.speaker_vol = kernelconfig.stock_setting.speaker_vol;
				refresh_screen();
   	   			kernelconfig.write_settings(true, true, true, mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
   			}
   		});
           
   		alert.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener()
   		{
   			public void onClick(DialogInterface dialog, int whichButton) { }
   		});
           
   		alert.show();
	}
    
    
	/**
	 * Copies kernelconfig.setting into every widget. block_listeners is raised first so the
	 * setChecked and setProgress calls below neither change settings nor trigger writes. It is
	 * lowered at the end, which is what arms the guarded listeners after startup. The detailed
	 * controls are filled in only while boeffla_sound is "1"; otherwise they are disabled and keep
	 * whatever they showed before.
	 */
	private void refresh_screen()
	{
		// disable listeners
		block_listeners = true;
    	
		// set elements to current configuration
   		switch_boeffla_sound.setChecked(kernelconfig.setting.boeffla_sound.equals("1"));
   	    // An empty setting disables the master switch. Nothing in this fragment enables it again,
   	    // since control_full_ui never touches it.
   	    if (kernelconfig.setting.boeffla_sound.equals(""))
   	    	switch_boeffla_sound.setEnabled(false);

   	    // if boeffla sound is on, remove UI lock 
   	    if (kernelconfig.setting.boeffla_sound.equals("1"))
		{
   	    	// set profile
   			int i = dataEQProfiles.getPosition(kernelconfig.setting.equalizer_gains_profile);
   			// getPosition returns -1 for a name that is not in the list, such as an empty or
   			// unknown profile. That case falls back to "None".
   			if (i >= 0)
   				spinner_eq_profile.setSelection(i);
   			else
   				spinner_eq_profile.setSelection(0);

   	    	
   	    	// equalizer switch ("0"=off "1"="boost max cut max" "2"="boost only") 
			switch_eq.setChecked(!kernelconfig.setting.equalizer.equals("0"));
			// Equalizer mode "1" turns both switches on, "2" turns on only the main switch, and
			// "0" turns both off.
			switch_eq_satprevent.setChecked(kernelconfig.setting.equalizer.equals("1")); 
        
			
			// other switches
			switch_speaker_tuning.setChecked(kernelconfig.setting.speaker_tuning.equals("1")); 
	        switch_privacy_mode.setChecked(kernelconfig.setting.privacy_mode.equals("1"));
	        switch_dac_direct.setChecked(kernelconfig.setting.dac_direct.equals("1"));
	        switch_dac_oversampling.setChecked(kernelconfig.setting.dac_oversampling.equals("1"));
	        switch_fll_tuning.setChecked(kernelconfig.setting.fll_tuning.equals("1"));
	        switch_mono_downmix.setChecked(kernelconfig.setting.mono_downmix.equals("1"));          

	        // for volume seekbars, set lock to automatic if both lr values are equal
	        checkBox_lock_volumes.setChecked(kernelconfig.setting.headphone_vol[0].equals(kernelconfig.setting.headphone_vol[1]));
	        
	        // set seekbar values (progress is value minus minimum)
	        seekbar_headphone_vol_l.setProgress(Integer.parseInt(kernelconfig.setting.headphone_vol[0]) - HEADPHONE_MIN); 
	        // Every setting parsed here must be a decimal integer string, or parseInt throws. For
	        // example, a right volume of "45" with minimum 20 gives progress 25.
	        seekbar_headphone_vol_r.setProgress(Integer.parseInt(kernelconfig.setting.headphone_vol[1]) - HEADPHONE_MIN);
	        seekbar_speaker_vol.setProgress(Integer.parseInt(kernelconfig.setting.speaker_vol) - SPEAKER_MIN);
	        // Signed gains work the same way: "-3" with EQ_MIN -12 gives progress 9.
	        seekBar_eq_gain1.setProgress(Integer.parseInt(kernelconfig.setting.equalizer_gains[0]) - EQ_MIN);
	        seekBar_eq_gain2.setProgress(Integer.parseInt(kernelconfig.setting.equalizer_gains[1]) - EQ_MIN);
	        seekBar_eq_gain3.setProgress(Integer.parseInt(kernelconfig.setting.equalizer_gains[2]) - EQ_MIN);
	        seekBar_eq_gain4.setProgress(Integer.parseInt(kernelconfig.setting.equalizer_gains[3]) - EQ_MIN);
	        seekBar_eq_gain5.setProgress(Integer.parseInt(kernelconfig.setting.equalizer_gains[4]) - EQ_MIN);
	        seekBar_mic_general.setProgress(Integer.parseInt(kernelconfig.setting.mic_level_general) - MIC_MIN);
	        seekBar_mic_call.setProgress(Integer.parseInt(kernelconfig.setting.mic_level_call) - MIC_MIN);
	        seekBar_stereo_expansion.setProgress(Integer.parseInt(kernelconfig.setting.stereo_expansion) - STEREO_EXP_MIN);
	        
	        // set seekbar texts (equal to position + offset)
	        textview_headphone_vol_l.setText(kernelconfig.setting.headphone_vol[0]);
	        textview_headphone_vol_r.setText(kernelconfig.setting.headphone_vol[1]);
	        textview_speaker_vol.setText(kernelconfig.setting.speaker_vol); 
	        textView_eq_gain1.setText(kernelconfig.setting.equalizer_gains[0]);
	        textView_eq_gain2.setText(kernelconfig.setting.equalizer_gains[1]);
	        textView_eq_gain3.setText(kernelconfig.setting.equalizer_gains[2]);
	        textView_eq_gain4.setText(kernelconfig.setting.equalizer_gains[3]);
	        textView_eq_gain5.setText(kernelconfig.setting.equalizer_gains[4]);
	        textView_mic_general.setText(kernelconfig.setting.mic_level_general);
	        textView_mic_call.setText(kernelconfig.setting.mic_level_call); 
	        textView_stereo_expansion.setText(kernelconfig.setting.stereo_expansion); 

			// activate ui
			control_full_ui(true);

	    	// if equalizer uses a profile, lock equalizer ui
			if (check_if_eq_profile())
				control_equalizer_ui(false);
		}
   	    else

   	    {
   	    	// otherwise disable all settings
   	   		control_full_ui(false);
   	   		
   	    	// set spinner eq gain profile to none
   	    	spinner_eq_profile.setSelection(0);
   	    }

   	    // enable listeners again
   	    block_listeners = false;
	}
	
	//-------------------------------------------------------------------------------------------------------------------
	// Listener functions
	//-------------------------------------------------------------------------------------------------------------------

	public class CustomOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
	{
		/**
		 * Ignores changes made while setup or refresh_screen is running. Most cases store the new
		 * state as "1"/"0" and break to the shared write at the end. The master switch and the
		 * lock checkbox return instead and handle writing themselves.
		 */
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// do nothing if listeners are blocked 
	    	if (block_listeners == true)
	    		return;
	    	
			// The buttonView id selects the setting to change, so a new switch needs both a case
			// here and a listener attached in onActivityCreated.
			switch (buttonView.getId())
			{
         		case R.id.switch_boeffla_sound:
         		{
         			// enable / disable boeffla sound itself
         			kernelconfig.setting.boeffla_sound = ((isChecked) ? "1" : "0");
         			
         			// Turning on writes the enabled flag first, then reads the sound values back
         			// from sysfs. refresh_screen then shows what the kernel now holds.
         			if (isChecked)
         			{
         				// if switch on, write new state to parameter first, then
         	   			// you need to switch the sound to get all parameters working
         				kernelconfig.write_settings(true, true, true, mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
         				kernelconfig.read_settings_sysfs_boeffla_sound();

         				// refresh screen so that current sound settings are considered
         				refresh_screen();
         			}
         			else
         			{
         				// if switch off, reset all boeffla sound values which implicitly switches 
             			// off boeffla sound, too
             			kernelconfig.setting.headphone_vol[0] = "";
             			// Turning off blanks every sound value to an empty string. refresh_screen
             			// does not parse these while boeffla_sound is "0", so the blanks never
             			// reach parseInt there.
             			kernelconfig.setting.headphone_vol[1] = "";
             			kernelconfig.setting.speaker_vol = "";
             			kernelconfig.setting.mono_downmix = "";
             			kernelconfig.setting.equalizer = "";
             			kernelconfig.setting.equalizer_gains[0] = "";
             			kernelconfig.setting.equalizer_gains[1] = "";
             			kernelconfig.setting.equalizer_gains[2] = "";
             			kernelconfig.setting.equalizer_gains[3] = "";
             			kernelconfig.setting.equalizer_gains[4] = "";
             			kernelconfig.setting.mic_level_general = "";
             			kernelconfig.setting.mic_level_call = "";
             			kernelconfig.setting.speaker_tuning = "";
        	            kernelconfig.setting.privacy_mode = "";
        	            kernelconfig.setting.dac_direct = "";
        	            kernelconfig.setting.dac_oversampling = "";
        	            kernelconfig.setting.fll_tuning = "";
        	            kernelconfig.setting.stereo_expansion = "";
             			
        	            // After this write the controls are disabled directly, without going
        	            // through refresh_screen.
        	            kernelconfig.write_settings(true, true, true, mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
        	            // disable UI
        	            control_full_ui(false);
        	            // set spinner eq gain profile to "none"
            	    	spinner_eq_profile.setSelection(0);
         			}
         		}
         		// Returning skips the shared write below, because both branches above have already
         		// written.
         		return;

         		// Sets "1" or "0" and moves the saturation switch to match. If that changes the
         		// saturation switch, its listener runs at once. When turning on, it finds
         		// switch_eq checked, stores "1" and writes; this case then writes again.
         		case R.id.switch_eq:
      	   			kernelconfig.setting.equalizer = ((isChecked) ? "1" : "0");
      	   			switch_eq_satprevent.setChecked(isChecked);
      	   			break;

      	   	   	case R.id.Switch_eq_satprevent:
      	   	   		
      	   	   		// The saturation switch chooses between "1" (on) and "2" (off) only while the
      	   	   		// equalizer is on. With the equalizer off the value is left as it is, although
      	   	   		// the shared write still runs.
      	   	   		if (switch_eq.isChecked())
      	   	   			kernelconfig.setting.equalizer = ((isChecked) ? "1" : "2");
      	   			break;
      	   			
      	   		case R.id.Switch_speaker_tuning:
      	   			kernelconfig.setting.speaker_tuning = ((isChecked) ? "1" : "0");
      	   			break;
      	   			
      	   		case R.id.Switch_privacy_mode:
      	   			kernelconfig.setting.privacy_mode = ((isChecked) ? "1" : "0");
      	   			break;
      	   			
      	   		case R.id.Switch_dac_direct:
      	   			kernelconfig.setting.dac_direct = ((isChecked) ? "1" : "0");
      	   			break;

      	   		case R.id.Switch_dac_oversampling:
      	   			kernelconfig.setting.dac_oversampling = ((isChecked) ? "1" : "0");
      	   			break;

      	   		case R.id.Switch_fll_tuning:
      	   			kernelconfig.setting.fll_tuning = ((isChecked) ? "1" : "0");
      	   			break;

      	   		case R.id.Switch_mono_downmix:
      	   			kernelconfig.setting.mono_downmix = ((isChecked) ? "1" : "0");
      	   			break;
      	   			
      	   		// Checking the lock copies the left progress to the right bar. That setProgress
      	   		// runs the seekbar listener, which updates headphone_vol[1] and its label.
      	   		// Unchecking only stops the mirroring.
      	   		case R.id.checkBox_lock_volumes:

      	   			// volume lock activated? If left value is different to right value, set right value identical to left value
      	   			if (isChecked)
      	   			{
      	   				if (seekbar_headphone_vol_l.getProgress() != seekbar_headphone_vol_r.getProgress())
      	   					seekbar_headphone_vol_r.setProgress(seekbar_headphone_vol_l.getProgress());
      	   			}

      	   			// Returns without writing, so a volume copied by the lock reaches the kernel
      	   			// only with the next write.
      	   			return;
			}
			
			// write config into kernel and settings
			kernelconfig.write_settings(true, true, true, mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
		}
	}
	
    
    /**
     * Sends both reset buttons to their confirmation dialogs, which do their own writing, and does
     * nothing while block_listeners is set.
     */
    public class CustomOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View V)
		{
			// do nothing if listeners are blocked 
	    	if (block_listeners == true)
	    		return;

			switch (V.getId())
			{
	    		case R.id.button_reset_volumes:
	    			doVolumesReset();
	    			break;

	    		case R.id.button_reset_microphone_gains:
	    			doMicrophoneGainsReset();
	    			break;
			}
		}
	}

    
    // Class CustomOnItemSelectedListener
    public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener
    {
    	/**
    	 * Unlike the other listeners, this one does not check block_listeners. Instead,
    	 * intLastPos_spinner_eq_profile, which starts at -1, makes the first call only record its
    	 * position and ignores any call that repeats the last position.
    	 */
    	@Override
    	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    	{
			Toast toast;
			
			switch (parent.getId())
			{
				case R.id.spinner_eq_profile:
					
					// Is it a new profile selected? The first selection after startup is ignored.
					if (intLastPos_spinner_eq_profile == -1 || intLastPos_spinner_eq_profile == position) 
					{
						intLastPos_spinner_eq_profile = position;
						break;
					}
					
					// Recorded before handling, so selecting this same position again is ignored.
					// For example, going from "None" (0) to position 2 passes the check above, and
					// a later call with 2 stops there.
					intLastPos_spinner_eq_profile = position;
					
					// if there is no profile active equalizer is adjustable
					if (check_if_eq_profile() == false)
					{
						// enable user UI for equalizer, unless boeffla sound is off
						control_equalizer_ui(kernelconfig.setting.boeffla_sound.equals("1"));

						// write profile setting into kernel and settings
						kernelconfig.setting.equalizer_gains_profile = parent.getSelectedItem().toString();
						// With no profile, the stored name becomes the entry text "None" and the
						// current gains are kept.
						kernelconfig.write_settings(true, true, true, mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
					}
					else
					{
						// if any profile is selected, change equalizer gain values according to profile and lock equalizer
						control_equalizer_ui(false);

						// write profile setting into kernel and settings
						kernelconfig.setting.equalizer_gains_profile = parent.getSelectedItem().toString();
						// The profile name is written before its gains are applied, so a profile
						// with the wrong gain count still leaves its name stored.
						kernelconfig.write_settings(true, true, true, mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));

						// apply profile on equalizer settings
			            String[] eq_gains = kernelconfig.get_equalizer_gains_profile(kernelconfig.setting.equalizer_gains_profile);

						// check correct length of filed - if not correct length, alert is thrown and no changes are made
						if (kernelconfig.setting.equalizer_gains.length != eq_gains.length)
						{
							// Display message toast (using correct context) and show
							toast = Toast.makeText(parent.getContext(), R.string.toast_defect_profile, Toast.LENGTH_SHORT);
							// A profile whose gain count differs from the length of
							// equalizer_gains only raises a toast and leaves the gains alone.
							// Otherwise the gains are copied in, refresh_screen shows them under
							// block_listeners, and a second write sends them.
							toast.show();
						}
						else
						{
							// update equalizer gains
							for (int i = 0; i < eq_gains.length; i++)
								kernelconfig.setting.equalizer_gains[i] = eq_gains[i];
							
							// refresh UI
							refresh_screen();
							
							// write config into kernel and settings
							kernelconfig.write_settings(true, true, true, mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
						}
					}
					
					break;
		 	}
    	}

    	@Override
    	public void onNothingSelected(AdapterView<?> arg0) {}
    }
	
	
	
	/**
	 * Turns a bar's progress into the real value by adding its range minimum. It stores the value
	 * as a string in the matching setting and updates the label while the user drags. Writing
	 * waits for onStopTrackingTouch, so one drag produces one write rather than one per step.
	 */
	public class CustomOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener
	{
		@Override
		public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
		{
			// do nothing if listeners are blocked 
	    	if (block_listeners == true)
	    		return;

	    	// define integer value for seekbar
	    	Integer i;
	    	
			// An unknown id matches no case and changes nothing. A new bar needs its own case with
			// the right minimum and setting field.
			switch (seekbar.getId())
			{
	    		case R.id.seekbar_headphone_vol_l:
	    			// For example, progress 25 with HEADPHONE_MIN 20 stores and shows "45". With
	    			// the lock on, moving the right bar re-enters this listener for the right bar.
	    			// There the two progress values already match, so the mirroring stops after
	    			// one step.
	    			i = progress + HEADPHONE_MIN;
	   	   			kernelconfig.setting.headphone_vol[0] = i.toString();
	   	   			textview_headphone_vol_l.setText(i.toString());	    

	   	   			// volume lock activated? If left value is different to right value, set right value identical to left value
	   	   			if (checkBox_lock_volumes.isChecked())
	   	   				if (seekbar_headphone_vol_l.getProgress() != seekbar_headphone_vol_r.getProgress())
	   	   					seekbar_headphone_vol_r.setProgress(progress);
	 
	   	   			break;
	   	   			
	    		// Mirror of the left case: with the lock on, the left bar follows the right one
	    		// and fills headphone_vol[0].
	    		case R.id.seekbar_headphone_vol_r:
	    			i = progress + HEADPHONE_MIN;
	   	   			kernelconfig.setting.headphone_vol[1] = i.toString();
	   	   			textview_headphone_vol_r.setText(i.toString());	

	   	   			// volume lock activated? If right value is different to left value, set left value identical to right value
	   	   			if (checkBox_lock_volumes.isChecked())
	   	   				if (seekbar_headphone_vol_l.getProgress() != seekbar_headphone_vol_r.getProgress())
	   	   					seekbar_headphone_vol_l.setProgress(progress);
	   	   			
	   	   			break;

	    		case R.id.seekbar_speaker_vol:
	    			i = progress + SPEAKER_MIN;
	   	   			kernelconfig.setting.speaker_vol = i.toString();
	   	   			textview_speaker_vol.setText(i.toString());	    		
	   	   			break;
	   	   			
	   	   		case R.id.seekBar_eq_gain1:
	   	   			// Gains can fall below zero: progress 9 with EQ_MIN -12 gives "-3".
	   	   			i = progress + EQ_MIN;
	   	   			kernelconfig.setting.equalizer_gains[0] = i.toString();
	   	   			textView_eq_gain1.setText(i.toString());    		
	   	   			break;
	   	   			
	   	   		case R.id.seekBar_eq_gain2:
	   	   			i = progress + EQ_MIN;
	   	   			kernelconfig.setting.equalizer_gains[1] = i.toString();
	   	   			textView_eq_gain2.setText(i.toString());    		
	   	   			break;

	   	   		case R.id.seekBar_eq_gain3:
	   	   			i = progress + EQ_MIN;
	   	   			kernelconfig.setting.equalizer_gains[2] = i.toString();
	   	   			textView_eq_gain3.setText(i.toString());    		
	   	   			break;

	   	   		case R.id.seekBar_eq_gain4:
	   	   			i = progress + EQ_MIN;
	   	   			kernelconfig.setting.equalizer_gains[3] = i.toString();
	   	   			textView_eq_gain4.setText(i.toString());    		
	   	   			break;

	   	   		case R.id.seekBar_eq_gain5:
	   	   			i = progress + EQ_MIN;
	   	   			kernelconfig.setting.equalizer_gains[4] = i.toString();
	   	   			textView_eq_gain5.setText(i.toString());    		
	   	   			break;
	   	   			
	   	   		case R.id.SeekBar_mic_general:
	   	   			i = progress + MIC_MIN;
	   	   			kernelconfig.setting.mic_level_general = i.toString();
	   	   			textView_mic_general.setText(i.toString());    		
	   	   			break;
	   	   			
	   	   		case R.id.SeekBar_mic_call:
	   	   			i = progress + MIC_MIN;
	   	   			kernelconfig.setting.mic_level_call = i.toString();
	   	   			textView_mic_call.setText(i.toString());    		
	   	   			break;
	   	   			
	   	   		case R.id.SeekBar_stereo_expansion:
	   	   			i = progress + STEREO_EXP_MIN;
	   	   			kernelconfig.setting.stereo_expansion = i.toString();
	   	   			textView_stereo_expansion.setText(i.toString());    		
	   	   			break;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar arg0) {}

		/**
		 * Called when the user lets go of a bar. setProgress calls made in code, such as lock
		 * mirroring, refresh_screen or the resets, do not reach this write.
		 */
		@Override
		public void onStopTrackingTouch(SeekBar seekbar)
		{
			// do nothing if listeners are blocked 
	    	if (block_listeners == true)
	    		return;

	    	// write config into kernel and settings
			kernelconfig.write_settings(true, true, true, mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
		}
	}
}
