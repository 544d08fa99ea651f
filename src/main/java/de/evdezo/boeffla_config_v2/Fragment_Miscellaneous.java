package de.evdezo.boeffla_config_v2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Settings page for zram, swappiness, charge rates, the six low memory killer levels, module
 * switches, loggers and the system tweaks profile. Most controls write to the kernel as soon as
 * they change. The memory killer levels are only written when the user presses apply.
 */
public class Fragment_Miscellaneous extends Fragment
{
	// constants
	private static Integer ZRAM_MIN = 104857600;											// minimum zram size in byte
	/**
	 * These limits are static, so values parsed from the kernel in onActivityCreated stay in place
	 * for every later instance of this fragment. With these defaults the zram seekbar has
	 * (838860800-104857600)/20971520 = 35 steps, each 20 MB, covering 100 MB to 800 MB.
	 */
	private static Integer ZRAM_MAX = 838860800;											// maximum zram size in byte
	private static Integer ZRAM_STEPS = 20971520;											// zram size steps in byte

	/**
	 * With these defaults the AC seekbar max is (1600-100)/25 = 60. Progress 0 means 100 mA and
	 * progress 60 means 1600 mA.
	 */
	private static Integer AC_RATE_MIN = 100;												// minimum AC charge rate in mA
	private static Integer AC_RATE_MAX = 1600;												// maximum AC charge rate in mA
	private static Integer AC_RATE_STEPS = 25;												// AC charge rate steps in mA

	/**
	 * A minimum of 0 gives a USB seekbar max of 1600/25 = 64.
	 */
	private static Integer USB_RATE_MIN = 0;												// minimum USB charge rate in mA
	private static Integer USB_RATE_MAX = 1600;												// maximum USB charge rate in mA
	private static Integer USB_RATE_STEPS = 25;												// USB charge rate steps in mA

	/**
	 * With these defaults the wireless seekbar max is (1000-100)/25 = 36.
	 */
	private static Integer WIRELESS_RATE_MIN = 100;											// minimum wireless charge rate in mA
	private static Integer WIRELESS_RATE_MAX = 1000;										// maximum wireless charge rate in mA
	private static Integer WIRELESS_RATE_STEPS = 25;										// wireless charge rate steps in mA

	/**
	 * The values are in MB and are converted to pages only when they go to the kernel. The seekbar
	 * max is (300-5)/1 = 295.
	 */
	private static Integer LMK_MIN = 5;														// minimum LowMemoryDaemon RAM values in MB
	private static Integer LMK_MAX = 300;													// maximum LowMemoryDaemon RAM values in MB
	private static Integer LMK_STEPS = 1;													// LowMemoryDaemon RAM values steps in MB

	// other variables
	boolean block_listeners=true;
	/**
	 * -1 marks that the spinner has not reported a selection yet. The first selection callback
	 * only records the position and does not save.
	 */
	Integer intLastPos_spinner_system_tweaks=-1;											// "old" value of spinner ... needed to avoid initial trigger on app start
	ArrayAdapter<String> dataSystemtweaks;													// needed for filling of spinner

	// application instance variables
	AppConfig appconfig;
	KernelConfig kernelconfig;

	// preferences instance variable
    private SharedPreferences mSharedPrefs;

    // screen elements
	// ... switches
	Switch switch_zram, switch_swappiness_overwrite, switch_cifs, switch_nfs, switch_xbox, switch_usb_ethernet, switch_exfat,
		   switch_ntfs, switch_android_logger, switch_kernel_logger, switch_ignore_unstable_power, switch_ignore_safety_margin;

	// ... seekbar
	SeekBar seekBar_zram_size, seekBar_swappiness, seekBar_ac_rate, seekBar_usb_rate, seekBar_wireless_rate, seekBar_zram_num_devices;
	/**
	 * All six array slots are looked up in onActivityCreated, but loops use
	 * kernelconfig.setting.lmk.length. That length must not exceed 6.
	 */
	SeekBar seekBar_lmk[] = new SeekBar[6];

	// ... textviews
	TextView textView_swappiness, textView_zram_size, textView_ac_rate, textView_usb_rate, textView_lmk_warning,
			 textView_charge_warning, textView_wireless_rate, textView_zram_num_devices;
	TextView textView_lmk[] = new TextView[6];

	// ... buttons
	Button button_lmk_minus[] = new Button[6];
	Button button_lmk_plus[] = new Button[6];
	Button button_reset_chargerates, button_reset_lmk;

	// ... other
	LinearLayout confirmationlayout;
	Spinner spinner_system_tweaks;

	
	
	// ***** Event procedures *****
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_miscellaneous, container, false);
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		int i;

		// block listeners while loading data
		block_listeners = true;
		
	    // load kernel and application config
		kernelconfig = ((MainActivity) getActivity()).kernelconfig;
	    appconfig = ((MainActivity) getActivity()).appconfig;

	    // get handle for shared preferences
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// Each group of limits is replaced only when the kernel supplies enough entries. A parse
		// failure stops the remaining groups, and those keep their previous values. The charge
		// rates array is read in two tiers: 6 entries cover AC and USB, and 9 entries add
		// wireless.
		try
		{	
			// update those constants based on the kernel parameters
			if (kernelconfig.statics.param_zram.length>=3)
			{
				ZRAM_MIN = Integer.parseInt(kernelconfig.statics.param_zram[0]);			// minimum zram size in byte
				ZRAM_MAX = Integer.parseInt(kernelconfig.statics.param_zram[1]);			// maximum zram size in byte
				ZRAM_STEPS = Integer.parseInt(kernelconfig.statics.param_zram[2]);		// zram size steps in byte
			}
			
			if (kernelconfig.statics.param_charge_rates.length>=6)
			{
				AC_RATE_MIN = Integer.parseInt(kernelconfig.statics.param_charge_rates[0]);				// minimum AC charge rate in mA
				AC_RATE_MAX = Integer.parseInt(kernelconfig.statics.param_charge_rates[1]);			// maximum AC charge rate in mA
				AC_RATE_STEPS = Integer.parseInt(kernelconfig.statics.param_charge_rates[2]);			// AC charge rate steps in mA
	
				USB_RATE_MIN = Integer.parseInt(kernelconfig.statics.param_charge_rates[3]);; // minimum USB charge rate in mA
				USB_RATE_MAX = Integer.parseInt(kernelconfig.statics.param_charge_rates[4]);			// maximum USB charge rate in mA
				USB_RATE_STEPS = Integer.parseInt(kernelconfig.statics.param_charge_rates[5]);			// USB charge rate steps in mA
			}

			// Wireless limits are read only when at least 9 charge rate entries exist. Otherwise
			// the wireless defaults above stay in effect.
			if (kernelconfig.statics.param_charge_rates.length>=9)
			{
				WIRELESS_RATE_MIN = Integer.parseInt(kernelconfig.statics.param_charge_rates[6]);		// minimum wireless charge rate in mA
				WIRELESS_RATE_MAX = Integer.parseInt(kernelconfig.statics.param_charge_rates[7]);		// maximum wireless charge rate in mA
				WIRELESS_RATE_STEPS = Integer.parseInt(kernelconfig.statics.param_charge_rates[8]);	// wireless charge rate steps in mA
			}
			
			if (kernelconfig.statics.param_lmk.length>=3)
			{
				LMK_MIN = Integer.parseInt(kernelconfig.statics.param_lmk[0]);				// minimum LowMemoryDaemon RAM values in MB
				LMK_MAX = Integer.parseInt(kernelconfig.statics.param_lmk[1]);				// maximum LowMemoryDaemon RAM values in MB
				LMK_STEPS = Integer.parseInt(kernelconfig.statics.param_lmk[2]);			// LowMemoryDaemon RAM values steps in MB
			}
		}
		catch(Exception e)
		{
			FS_Helper.writeLogException(e);
		}


		switch_zram = (Switch) getView().findViewById(R.id.switch_zram);
		switch_swappiness_overwrite = (Switch) getView().findViewById(R.id.switch_swappiness_overwrite);
		switch_cifs = (Switch) getView().findViewById(R.id.switch_cifs);
		switch_nfs = (Switch) getView().findViewById(R.id.switch_nfs);
		switch_xbox = (Switch) getView().findViewById(R.id.switch_xbox);
		switch_usb_ethernet = (Switch) getView().findViewById(R.id.switch_usb_ethernet);
		switch_exfat = (Switch) getView().findViewById(R.id.switch_exfat);
		switch_ntfs = (Switch) getView().findViewById(R.id.switch_ntfs);
		switch_android_logger = (Switch) getView().findViewById(R.id.switch_android_logger);
		switch_kernel_logger = (Switch) getView().findViewById(R.id.switch_kernel_logger);
		switch_ignore_unstable_power = (Switch) getView().findViewById(R.id.switch_ignore_unstable_power);
		switch_ignore_safety_margin = (Switch) getView().findViewById(R.id.switch_ignore_safety_margin);
		spinner_system_tweaks = (Spinner) getView().findViewById(R.id.spinner_system_tweaks);
		seekBar_zram_num_devices = (SeekBar) getView().findViewById(R.id.seekBar_zram_num_devices);
		seekBar_zram_size = (SeekBar) getView().findViewById(R.id.seekBar_zram_size);
		seekBar_swappiness = (SeekBar) getView().findViewById(R.id.seekBar_swappiness);
		seekBar_ac_rate = (SeekBar) getView().findViewById(R.id.seekBar_ac_rate);
		seekBar_usb_rate = (SeekBar) getView().findViewById(R.id.seekBar_usb_rate);
		seekBar_wireless_rate = (SeekBar) getView().findViewById(R.id.seekBar_wireless_rate);
		seekBar_lmk[0] = (SeekBar) getView().findViewById(R.id.seekBar_lmk1);
		seekBar_lmk[1] = (SeekBar) getView().findViewById(R.id.seekBar_lmk2);
		seekBar_lmk[2] = (SeekBar) getView().findViewById(R.id.seekBar_lmk3);
		seekBar_lmk[3] = (SeekBar) getView().findViewById(R.id.seekBar_lmk4);
		seekBar_lmk[4] = (SeekBar) getView().findViewById(R.id.seekBar_lmk5);
		seekBar_lmk[5] = (SeekBar) getView().findViewById(R.id.seekBar_lmk6);
		textView_zram_num_devices = (TextView) getView().findViewById(R.id.textView_zram_num_devices);
		textView_zram_size = (TextView) getView().findViewById(R.id.textView_zram_size);
		textView_swappiness = (TextView) getView().findViewById(R.id.textView_swappiness);
		textView_ac_rate = (TextView) getView().findViewById(R.id.textView_ac_rate);
		textView_usb_rate = (TextView) getView().findViewById(R.id.textView_usb_rate);
		textView_wireless_rate = (TextView) getView().findViewById(R.id.textView_wireless_rate);
		textView_charge_warning = (TextView) getView().findViewById(R.id.textView_charge_warning);
		textView_lmk_warning = (TextView) getView().findViewById(R.id.textView_lmk_warning);
		button_reset_chargerates = (Button) getView().findViewById(R.id.button_reset_chargerates);
		button_reset_lmk = (Button) getView().findViewById(R.id.button_reset_lmk);
		
		textView_lmk[0] = (TextView) getView().findViewById(R.id.textView_lmk1);
		textView_lmk[1] = (TextView) getView().findViewById(R.id.textView_lmk2);
		textView_lmk[2] = (TextView) getView().findViewById(R.id.textView_lmk3);
		textView_lmk[3] = (TextView) getView().findViewById(R.id.textView_lmk4);
		textView_lmk[4] = (TextView) getView().findViewById(R.id.textView_lmk5);
		textView_lmk[5] = (TextView) getView().findViewById(R.id.textView_lmk6);

		button_lmk_minus[0] = (Button) getView().findViewById(R.id.button_lmk1_minus);
		button_lmk_minus[1] = (Button) getView().findViewById(R.id.button_lmk2_minus);
		button_lmk_minus[2] = (Button) getView().findViewById(R.id.button_lmk3_minus);
		button_lmk_minus[3] = (Button) getView().findViewById(R.id.button_lmk4_minus);
		button_lmk_minus[4] = (Button) getView().findViewById(R.id.button_lmk5_minus);
		button_lmk_minus[5] = (Button) getView().findViewById(R.id.button_lmk6_minus);
		
		button_lmk_plus[0] = (Button) getView().findViewById(R.id.button_lmk1_plus);
		button_lmk_plus[1] = (Button) getView().findViewById(R.id.button_lmk2_plus);
		button_lmk_plus[2] = (Button) getView().findViewById(R.id.button_lmk3_plus);
		button_lmk_plus[3] = (Button) getView().findViewById(R.id.button_lmk4_plus);
		button_lmk_plus[4] = (Button) getView().findViewById(R.id.button_lmk5_plus);
		button_lmk_plus[5] = (Button) getView().findViewById(R.id.button_lmk6_plus);

		confirmationlayout = (LinearLayout) getView().findViewById(R.id.layout_lmk_confirmation_buttons);
	    
        
	    // set zram num devices seekbar value range
	    seekBar_zram_num_devices.setMax(convertSeekbarZramDevicesFromFS(kernelconfig.statics.zram_max_devices));
	    
	    // set zram size seekbar value range
	    seekBar_zram_size.setMax((ZRAM_MAX-ZRAM_MIN)/ZRAM_STEPS);
	    
	    // set swappiness seekbar value range
	    seekBar_swappiness.setMax(100);
	    
	    // set ac rate seekbar value range
	    seekBar_ac_rate.setMax((AC_RATE_MAX-AC_RATE_MIN)/AC_RATE_STEPS);

	    // set usb rate seekbar value range
	    seekBar_usb_rate.setMax((USB_RATE_MAX-USB_RATE_MIN)/USB_RATE_STEPS);

	    // set wireless rate seekbar value range
	    seekBar_wireless_rate.setMax((WIRELESS_RATE_MAX-WIRELESS_RATE_MIN)/WIRELESS_RATE_STEPS);

	    // set lmk seekbar value ranges
	    for (i=0; i<kernelconfig.setting.lmk.length; i++)
	    	seekBar_lmk[i].setMax((LMK_MAX-LMK_MIN)/LMK_STEPS);

	    
	    // Generate listeners
	    // ... zram seekbars
	    seekBar_zram_num_devices.setOnSeekBarChangeListener(new CustomOnSeekBarChangeListener());
	    seekBar_zram_size.setOnSeekBarChangeListener(new CustomOnSeekBarChangeListener());
	    
	    // ... swappiness seekbars
	    seekBar_swappiness.setOnSeekBarChangeListener(new CustomOnSeekBarChangeListener());
	    
	    // ... charge rate seekbars
	    seekBar_ac_rate.setOnSeekBarChangeListener(new CustomOnSeekBarChangeListener());
	    seekBar_usb_rate.setOnSeekBarChangeListener(new CustomOnSeekBarChangeListener());
	    seekBar_wireless_rate.setOnSeekBarChangeListener(new CustomOnSeekBarChangeListener());

	    
	    // ... seekbars low memory daemon
	    for (i=0; i<kernelconfig.setting.lmk.length; i++)
	    	seekBar_lmk[i].setOnSeekBarChangeListener(new LMKOnSeekBarChangeListener());

	    // ... switches
	    switch_zram.setOnCheckedChangeListener(new CustomOnCheckedChangeListener());
	    switch_swappiness_overwrite.setOnCheckedChangeListener(new CustomOnCheckedChangeListener());
	    switch_cifs.setOnCheckedChangeListener(new CustomOnCheckedChangeListener());
	    switch_nfs.setOnCheckedChangeListener(new CustomOnCheckedChangeListener());
	    switch_xbox.setOnCheckedChangeListener(new CustomOnCheckedChangeListener());
	    switch_usb_ethernet.setOnCheckedChangeListener(new CustomOnCheckedChangeListener());
	    switch_exfat.setOnCheckedChangeListener(new CustomOnCheckedChangeListener());
	    switch_ntfs.setOnCheckedChangeListener(new CustomOnCheckedChangeListener());
	    switch_android_logger.setOnCheckedChangeListener(new CustomOnCheckedChangeListener());
	    switch_kernel_logger.setOnCheckedChangeListener(new CustomOnCheckedChangeListener());
	    switch_ignore_unstable_power.setOnCheckedChangeListener(new CustomOnCheckedChangeListener());
	    switch_ignore_safety_margin.setOnCheckedChangeListener(new CustomOnCheckedChangeListener());
	    
	    // ... onLongClick
	    textView_charge_warning.setOnLongClickListener(new CustomOnLongClickListener());
	    textView_lmk_warning.setOnLongClickListener(new CustomOnLongClickListener());

	    // ... buttons
	    button_reset_chargerates.setOnClickListener(new CustomOnClickListener());
	    button_reset_lmk.setOnClickListener(new CustomOnClickListener());
	    getView().findViewById(R.id.button_lmk_apply).setOnClickListener(new CustomOnClickListener());
	    getView().findViewById(R.id.button_lmk_cancel).setOnClickListener(new CustomOnClickListener());

	    
	    
	    // ... low memory daemon plus and minus buttons
	    for (i=0; i<kernelconfig.setting.lmk.length; i++)
	    {
	    	button_lmk_plus[i].setOnClickListener(new OnClick_Plus());
	    	button_lmk_minus[i].setOnClickListener(new OnClick_Minus());
	    }
	    
		// Generate list for spinner
		List<String> arrSystemtweaks = new ArrayList<String>();
		for (i=0; i<kernelconfig.statics.lov_system_tweaks.length; i++)
			arrSystemtweaks.add(kernelconfig.statics.lov_system_tweaks[i]);
	
		// Create adapter for spinner and apply to spinner
		dataSystemtweaks = new ArrayAdapter<String>(spinner_system_tweaks.getContext(),
				 android.R.layout.simple_spinner_item, arrSystemtweaks);
		dataSystemtweaks.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_system_tweaks.setAdapter(dataSystemtweaks);
		
	    // for spinner listener, we need to differentiate between first and other runs and react only on other runs
		spinner_system_tweaks.setOnItemSelectedListener(new OnItemSelected_system_tweaks());
		
	}

	

	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// display information according to kernel config
		refresh_screen();
	}

	
	

	// ***** Screen handling *****
	
	private void control_confirmation_area(Boolean visible)
	{
		// switches confirmation layout area on/off
		if (visible)
			confirmationlayout.setVisibility(View.VISIBLE);
		else
			confirmationlayout.setVisibility(View.GONE);
	}
	

	
	/**
	 * The value is divided by 1024*1024 and the result is truncated. For example, 104857600 bytes
	 * gives "100".
	 */
	private String convert_byte_to_mega(String byteCount)
	{
		Integer bytes = Integer.parseInt(byteCount);
		return Integer.valueOf(bytes/(1024*1024)).toString();
	}
	
	
	
	/**
	 * One MB is 256 pages, which matches 4 KiB pages. For example, 100 MB gives 25600 pages.
	 */
	private Integer convertMBToPages(Integer intMB)
	{
		// convert mb to pages for lmk value
		return intMB * 256;
	}

	
	
	/**
	 * The result is truncated, so 25601 pages displays as 100 MB. Saving again after an apply
	 * rounds the kernel value down to whole MB.
	 */
	private Integer convertPagesToMB(Integer intPages)
	{
		// convert pages to mb for seekbar control
		return intPages / 256;
	}
	

	
	private void doChargeRatesReset()
	{
		// Ask, if charge rates shall be reset to stock values
		AlertDialog.Builder alert = new AlertDialog.Builder(button_reset_chargerates.getContext());
		alert.setTitle(R.string.dialog_reset_stock);
		alert.setMessage(R.string.dialog_reset_stock_message);

		// Handling YES select
		alert.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {

		    	// reset values
		    	kernelconfig.setting.ac_charge = kernelconfig.stock_setting.ac_charge;
		    	kernelconfig.setting.usb_charge = kernelconfig.stock_setting.usb_charge;
		    	kernelconfig.setting.wireless_charge = kernelconfig.stock_setting.wireless_charge;
				refresh_screen();
		    	
		    	// write settings
		    	kernelconfig.write_settings(true, true, true, mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
		    }
		});

		// Handling NO select
		alert.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    }
		});

		alert.show();
	}
	
	
	
	private void doLMKReset()
	{
		// Ask, if lmk shall be reset to stock values
		AlertDialog.Builder alert = new AlertDialog.Builder(button_reset_lmk.getContext());
		alert.setTitle(R.string.dialog_reset_stock);
		alert.setMessage(R.string.dialog_reset_stock_message);

		// Handling YES select
		alert.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {

		    	// reset values (only if array sizes match, otherwise something weird must have happened)
		    	if (kernelconfig.stock_setting.lmk.length == kernelconfig.setting.lmk.length)
		    	{
			    	for (int i=0; i<kernelconfig.setting.lmk.length; i++)
				    	kernelconfig.setting.lmk[i] = kernelconfig.stock_setting.lmk[i];
			    	
		    		// control visibility of confirmation area
					control_confirmation_area(false);
		    	
		    		// update display
					refresh_screen();
			    	
			    	// write settings
			    	kernelconfig.write_settings(true, true, true, mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
		    	}
		    	else
		    	{
		    		Toast toast = Toast.makeText(button_reset_lmk.getContext(), R.string.toast_reset_error, Toast.LENGTH_LONG);
		    		toast.show();
		    	}
		    }
		});

		// Handling NO select
		alert.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    }
		});

		alert.show();
	}
	
	
	
	private void  refresh_screen()
	{
		// Everything below runs with listeners blocked. setChecked and setProgress calls here must
		// not write settings back to the kernel.
		int i;
		
		// Switch off listeners for the time of configuring the screen
		block_listeners=true;


		// Check for warnings if previous message should be shown again or not
	    if (mSharedPrefs.getBoolean(Const.PREFERENCE_HIDE_CHARGING_WARNING, false)) textView_charge_warning.setVisibility(View.GONE);
	    if (mSharedPrefs.getBoolean(Const.PREFERENCE_HIDE_LMK_WARNING, false)) textView_lmk_warning.setVisibility(View.GONE);

		
		// system tweaks
		if (dataSystemtweaks.getCount() > 1) 
		{
			spinner_system_tweaks.setSelection(dataSystemtweaks.getPosition(kernelconfig.setting.system_tweaks));
			if (spinner_system_tweaks.getSelectedItemPosition()<0) spinner_system_tweaks.setSelection(0);
			spinner_system_tweaks.setEnabled(true);
		}
		else 
			spinner_system_tweaks.setEnabled(false);
		
		
		// zram
	    if (kernelconfig.setting.zram_size.equals("") || appconfig.check_for_kernel_feature(Const.FEATURE_NO_ZRAM_CONFIG))
	    {
			switch_zram.setEnabled(false);
			seekBar_zram_size.setEnabled(false);
			seekBar_zram_num_devices.setEnabled(false);
	    }
		else
	    {
	    	switch_zram.setChecked(kernelconfig.setting.zram.equals("1"));
    	
			// An out-of-range size is clamped and written into the setting itself, not just into
			// the display. Later writes send the clamped value.
			if (Integer.parseInt(kernelconfig.setting.zram_size) > ZRAM_MAX) kernelconfig.setting.zram_size = ZRAM_MAX.toString();
			if (Integer.parseInt(kernelconfig.setting.zram_size) < ZRAM_MIN) kernelconfig.setting.zram_size = ZRAM_MIN.toString();
			seekBar_zram_size.setProgress((Integer.parseInt(kernelconfig.setting.zram_size)-ZRAM_MIN)/ZRAM_STEPS);
			// Size and device count can only be changed while zram is switched off.
			seekBar_zram_size.setEnabled(!switch_zram.isChecked());
			textView_zram_size.setText(convert_byte_to_mega(kernelconfig.setting.zram_size));

			// zram number of devices, if value outside of defined range switch back to max devices
			if ((Integer.parseInt(kernelconfig.setting.zram_num_devices) > Integer.parseInt(kernelconfig.statics.zram_max_devices)) 
			    || (Integer.parseInt(kernelconfig.setting.zram_num_devices) < 1))
					kernelconfig.setting.zram_num_devices = kernelconfig.statics.zram_max_devices;
			seekBar_zram_num_devices.setProgress(convertSeekbarZramDevicesFromFS(kernelconfig.setting.zram_num_devices));
			seekBar_zram_num_devices.setEnabled(!switch_zram.isChecked());
			Integer numDevices = Integer.parseInt(kernelconfig.setting.zram_num_devices); 
			textView_zram_num_devices.setText(numDevices.toString());
	    }
		
		
		// swappiness
		switch_swappiness_overwrite.setChecked(kernelconfig.setting.swappiness_overwrite.equals("1"));
		// Swappiness runs 0 to 100, so progress equals the value directly.
		seekBar_swappiness.setProgress(Integer.parseInt(kernelconfig.setting.swappiness));
		seekBar_swappiness.setEnabled(switch_swappiness_overwrite.isChecked());
		textView_swappiness.setText(kernelconfig.setting.swappiness);


		// Adaptive Lowmemory Killer seekbar and text values
		for (i=0; i<kernelconfig.setting.lmk.length; i++)
			seekBar_lmk[i].setProgress((convertPagesToMB(Integer.parseInt(kernelconfig.setting.lmk[i])) - LMK_MIN)/LMK_STEPS);

		for (i=0; i<kernelconfig.setting.lmk.length; i++)
			textView_lmk[i].setText((convertPagesToMB(Integer.parseInt(kernelconfig.setting.lmk[i]))).toString());
		

		// Charge rates
		button_reset_chargerates.setEnabled(false);
		
		if (!kernelconfig.setting.ac_charge.equals(""))
		{
		    seekBar_ac_rate.setProgress((Integer.parseInt(kernelconfig.setting.ac_charge) - AC_RATE_MIN) / AC_RATE_STEPS);
		    textView_ac_rate.setText(kernelconfig.setting.ac_charge);
		    button_reset_chargerates.setEnabled(true);
		}  
		else
			seekBar_ac_rate.setEnabled(false);

		if (!kernelconfig.setting.usb_charge.equals(""))
		{
		    seekBar_usb_rate.setProgress((Integer.parseInt(kernelconfig.setting.usb_charge) - USB_RATE_MIN) / USB_RATE_STEPS);
		    textView_usb_rate.setText(kernelconfig.setting.usb_charge);
		    button_reset_chargerates.setEnabled(true);
		}  
		else
			seekBar_usb_rate.setEnabled(false);

		if (!kernelconfig.setting.wireless_charge.equals(""))
		{
		    seekBar_wireless_rate.setProgress((Integer.parseInt(kernelconfig.setting.wireless_charge) - WIRELESS_RATE_MIN) / WIRELESS_RATE_STEPS);
		    textView_wireless_rate.setText(kernelconfig.setting.wireless_charge);
		    button_reset_chargerates.setEnabled(true);
		}  
		else
			seekBar_wireless_rate.setEnabled(false);
		
		if (!kernelconfig.setting.ignore_safety_margin.equals(""))
			switch_ignore_safety_margin.setChecked(kernelconfig.setting.ignore_safety_margin.equals("1"));
		else
			switch_ignore_safety_margin.setEnabled(false);;

		if (!kernelconfig.setting.ignore_unstable_power.equals(""))
			switch_ignore_unstable_power.setChecked(kernelconfig.setting.ignore_unstable_power.equals("1"));
		else
			switch_ignore_unstable_power.setEnabled(false);;
		
		
		// Various switches depending on if the modules are available or not
		if (kernelconfig.statics.lov_modules.indexOf("cifs")==-1 && !kernelconfig.statics.lov_modules.equals("")) 
			switch_cifs.setEnabled(false);
		else
			switch_cifs.setChecked(kernelconfig.setting.cifs.equals("1"));

		if (kernelconfig.statics.lov_modules.indexOf("nfs")==-1 && !kernelconfig.statics.lov_modules.equals("")) 
			switch_nfs.setEnabled(false);
		else
			switch_nfs.setChecked(kernelconfig.setting.nfs.equals("1"));

		if (kernelconfig.statics.lov_modules.indexOf("xpad")==-1 && !kernelconfig.statics.lov_modules.equals("")) 
			switch_xbox.setEnabled(false);
		else
			switch_xbox.setChecked(kernelconfig.setting.xbox.equals("1"));
		
		if (kernelconfig.statics.lov_modules.indexOf("asix")==-1 && !kernelconfig.statics.lov_modules.equals("")) 
			switch_usb_ethernet.setEnabled(false);
		else
			switch_usb_ethernet.setChecked(kernelconfig.setting.usb_ethernet.equals("1"));
		
		// Unlike the other modules, ntfs must be present in the list. An empty list disables this
		// switch.
		if (kernelconfig.statics.lov_modules.indexOf("ntfs")!=-1) 
			switch_ntfs.setChecked(kernelconfig.setting.ntfs.equals("1"));
		else
			switch_ntfs.setEnabled(false);

		if (kernelconfig.statics.lov_modules.indexOf("exfat")==-1 && !kernelconfig.statics.lov_modules.equals("")) 
			switch_exfat.setEnabled(false);
		else
			switch_exfat.setChecked(kernelconfig.setting.exfat.equals("1"));
			
		
		// Logger switches - only active if available
		if (!kernelconfig.setting.android_logger.equals(""))
			switch_android_logger.setChecked(kernelconfig.setting.android_logger.equals("1"));
		else
		{
			switch_android_logger.setChecked(true);
			switch_android_logger.setEnabled(false);
		}

		if (!kernelconfig.setting.kernel_logger.equals(""))
			switch_kernel_logger.setChecked(kernelconfig.setting.kernel_logger.equals("1"));
		else
		{
			switch_kernel_logger.setChecked(true);
			switch_kernel_logger.setEnabled(false);
		}
		
		// Disable confirmation Layout for Adaptive Low Memory Killer configuration (in case it was visible)
		control_confirmation_area(false);
		
	    // Switch listeners on again
		block_listeners=false;
	}


	
	
	// Convert FS value for zram max number of devices to seekbar value and vice versa
	protected Integer convertSeekbarZramDevicesFromFS(String fsValue)
	{
		Integer value = Integer.parseInt(fsValue);
		Integer progress = 0;
		switch(value)
		{
		case 1: progress=0; break;
		case 2: progress=1; break;
		case 4: progress=2; break;
		case 8: progress=3; break;
		}
		
		return progress;
	}

	
	/**
	 * This is the inverse of the mapping above. Any index outside 0 to 3 becomes "1".
	 */
	protected String convertSeekbarZramDevicesToFS(Integer progress)
	{
		String result;
		switch (progress)
		{
		   case 0: result="1"; break;
		   case 1: result="2"; break;
		   case 2: result="4"; break;
		   case 3: result="8"; break;
		   default: result="1";
		}
		
		return result;
	}
	
	
	// Show information dialog
	private void doShowInfoDialog(int intMessage)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder((MainActivity) getActivity());
		alert.setTitle(R.string.dialog_title_information);
		alert.setMessage(intMessage);

		// Handling OK select
		alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    }
		});

		alert.show();
	}
	
	
	// Save settings, show wait dialog
	private void saveSettingsWithProgressDialog()
	{
		// show progress dialog
		final ProgressDialog progDialog = ProgressDialog.show(
				(MainActivity) getActivity(), getText(R.string.dialog_applying_settings),
				getText(R.string.dialog_please_wait), true);
		
		new Thread()
		{
			public void run()
			{
				try
				{
					// write settings
					kernelconfig.write_settings(true, true, true, mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
				}
				catch (Exception e)
				{
					FS_Helper.writeLogException(e);
				}
				
				progDialog.dismiss();
			}
			
		}.start();
	}
	
	
	
	
	// ***** Listeners *****

	// seekbar listener
	public class CustomOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener
	{
		@Override
		public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
		{
			// fromUser filters out setProgress calls made by code, including those from the plus
			// and minus buttons. Only real drags update the settings.
			if (block_listeners || !fromUser) return;
			
			switch(seekbar.getId())
			{
				case R.id.seekBar_ac_rate:
					// For example, progress 20 gives 25*20+100 = 600 mA.
					Integer i = AC_RATE_STEPS * progress + AC_RATE_MIN;
					kernelconfig.setting.ac_charge = i.toString();
					textView_ac_rate.setText(kernelconfig.setting.ac_charge);
					break;
					
				case R.id.seekBar_usb_rate:
					i = USB_RATE_STEPS * progress + USB_RATE_MIN;
					kernelconfig.setting.usb_charge = i.toString();
					textView_usb_rate.setText(kernelconfig.setting.usb_charge);
					break;

				case R.id.seekBar_wireless_rate:
					i = WIRELESS_RATE_STEPS * progress + WIRELESS_RATE_MIN;
					kernelconfig.setting.wireless_charge = i.toString();
					textView_wireless_rate.setText(kernelconfig.setting.wireless_charge);
					break;

				case R.id.seekBar_zram_num_devices:
					kernelconfig.setting.zram_num_devices = convertSeekbarZramDevicesToFS(progress);
					textView_zram_num_devices.setText(kernelconfig.setting.zram_num_devices);
					break;

				case R.id.seekBar_zram_size:
					// For example, progress 5 gives 20971520*5+104857600 = 209715200 bytes, shown
					// as "200".
					i = ZRAM_STEPS * progress + ZRAM_MIN;
					kernelconfig.setting.zram_size = i.toString();
					textView_zram_size.setText(convert_byte_to_mega(kernelconfig.setting.zram_size));
					break;
					
				case R.id.seekBar_swappiness:
					i = progress;
					kernelconfig.setting.swappiness = i.toString();
					textView_swappiness.setText(kernelconfig.setting.swappiness);
					break;

			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar arg0) {}

		@Override
		public void onStopTrackingTouch(SeekBar seekbar)
		{
			// The values were already stored during onProgressChanged. Writing only when the touch
			// ends avoids one kernel write per step while dragging.
			if (block_listeners) return;

			// write settings
		    kernelconfig.write_settings(true, true, true, mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));

		}
	}
	
	
	// seekbar listener for Adaptive Low Memory Killer
	public class LMKOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener
	{
		@Override
		public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
		{
			// Only the text is updated here. setting.lmk changes when apply copies these texts
			// back, so until then the text views hold the pending values.
			if (block_listeners || !fromUser) return;
			
			// changes to lmk, so we need to switch confirmation area on
			control_confirmation_area(true);
			// The index is found by identity in the seekbar array, so the same i addresses the
			// matching text view.
			int i = Arrays.asList(seekBar_lmk).indexOf(seekbar);
			textView_lmk[i].setText(Integer.toString(LMK_STEPS * progress + LMK_MIN));
		}

		@Override
		public void onStartTrackingTouch(SeekBar arg0) {}

		@Override
		public void onStopTrackingTouch(SeekBar seekbar)
		{
			// do nothing, it is saved by apply button
		}
	}
	
	
	
	// plus and minus buttons for low mem daemon sections
	public class OnClick_Plus implements Button.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if (block_listeners) return;
			
			int i = Arrays.asList(button_lmk_plus).indexOf(v);
		    // Does nothing at the upper end, so the confirmation area only appears when a value
		    // actually changes.
		    if (seekBar_lmk[i].getProgress()!=seekBar_lmk[i].getMax())
		    {
				// This setProgress is not fromUser, so LMKOnSeekBarChangeListener ignores it. The
				// text is therefore set here as well.
				seekBar_lmk[i].setProgress(seekBar_lmk[i].getProgress() + 1);
		    	textView_lmk[i].setText(Integer.toString(seekBar_lmk[i].getProgress()*LMK_STEPS+LMK_MIN));
				control_confirmation_area(true);
			}
		}
	}



	public class OnClick_Minus implements Button.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if (block_listeners) return;

			int i = Arrays.asList(button_lmk_minus).indexOf(v);
			// Does nothing at progress 0, which is the LMK_MIN floor.
			if (seekBar_lmk[i].getProgress()>0)
			{
				seekBar_lmk[i].setProgress(seekBar_lmk[i].getProgress() - 1);
		    	textView_lmk[i].setText(Integer.toString(seekBar_lmk[i].getProgress()*LMK_STEPS+LMK_MIN));
				control_confirmation_area(true);
			}
		}
	}

	
	
	// spinner selection
	public class OnItemSelected_system_tweaks implements Spinner.OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// A save happens only after the first callback and only when the position differs from
			// the last one. Reselecting the same entry does nothing.
			if (intLastPos_spinner_system_tweaks != -1 && (intLastPos_spinner_system_tweaks != position))
			{
				intLastPos_spinner_system_tweaks = position;
				kernelconfig.setting.system_tweaks = parent.getSelectedItem().toString();

		    	// show progress dialog while saving settings
		    	saveSettingsWithProgressDialog();
			}
			else
				intLastPos_spinner_system_tweaks =  position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	}
	
	   
	   
	// switch listeners

	public class CustomOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{

			if (block_listeners) return;
			
			switch(buttonView.getId())
			{
				case R.id.switch_zram:
					kernelconfig.setting.zram = (isChecked ? "1" : "0");
					// Size and device count are locked while zram is on, which matches the rule in
					// refresh_screen.
					seekBar_zram_size.setEnabled(!switch_zram.isChecked());
					seekBar_zram_num_devices.setEnabled(!switch_zram.isChecked());

			    	// show progress dialog while saving settings
			    	saveSettingsWithProgressDialog();
			    	// The return skips the write at the bottom, because the background thread
			    	// already writes the settings for this switch.
			    	return;

				case R.id.switch_swappiness_overwrite:
					kernelconfig.setting.swappiness_overwrite = (isChecked ? "1" : "0");
					seekBar_swappiness.setEnabled(switch_swappiness_overwrite.isChecked());

					// The information dialog appears only when the override is switched off.
					if (!switch_swappiness_overwrite.isChecked())
						doShowInfoDialog(R.string.dialog_message_swappiness);
					break;

				case R.id.switch_ignore_unstable_power:
					kernelconfig.setting.ignore_unstable_power = (isChecked ? "1" : "0");
					break;
					
				case R.id.switch_ignore_safety_margin:
					kernelconfig.setting.ignore_safety_margin = (isChecked ? "1" : "0");
					break;

				case R.id.switch_cifs:
					kernelconfig.setting.cifs = (isChecked ? "1" : "0");
					break;

				case R.id.switch_nfs:
					kernelconfig.setting.nfs = (isChecked ? "1" : "0");
					break;

				case R.id.switch_xbox:
					kernelconfig.setting.xbox = (isChecked ? "1" : "0");
					break;
					
				case R.id.switch_usb_ethernet:
					kernelconfig.setting.usb_ethernet = (isChecked ? "1" : "0");
					break;

				case R.id.switch_exfat:
					kernelconfig.setting.exfat = (isChecked ? "1" : "0");

					// special treatment for exfat, show an information dialog on every change
					if (!switch_exfat.isChecked())
						doShowInfoDialog(R.string.dialog_message_exfat1);
					else
						doShowInfoDialog(R.string.dialog_message_exfat2);
					
					break;

				case R.id.switch_ntfs:
					kernelconfig.setting.ntfs = (isChecked ? "1" : "0");
					break;

				case R.id.switch_android_logger:
					kernelconfig.setting.android_logger = (isChecked ? "1" : "0");
					break;

				case R.id.switch_kernel_logger:
					kernelconfig.setting.kernel_logger = (isChecked ? "1" : "0");
					break;
			}
	
			// write settings
		    kernelconfig.write_settings(true, true, true, mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));

		}
	}

	
	
	
	// button listeners for reset charge rates and reset Low Memory Daemon values

	public class CustomOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if (block_listeners) return;

			switch (v.getId())
			{
				// Reset charge rates
				case R.id.button_reset_chargerates:
					
					doChargeRatesReset();
					break;
	
					
				// Reset Low Memory Daemon values only
				case R.id.button_reset_lmk:
					
					doLMKReset();
					break;
					
				// confirm adjusted values for Adaptive Low Memory Killer
				case R.id.button_lmk_apply:
					// first take over changed values from sliders
				    for (int i=0; i<kernelconfig.setting.lmk.length; i++)
				    	kernelconfig.setting.lmk[i] = Integer.toString(convertMBToPages(Integer.parseInt(textView_lmk[i].getText().toString())));
				    
			    	// write settings
			    	kernelconfig.write_settings(true, true, true, mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
	
			    	// make confirmation buttons disappear as new values now really have become the underlying kernel values
					control_confirmation_area(false);
					break;
					
				// cancel adjustments values for Adaptive Low Memory Killer
				case R.id.button_lmk_cancel:
			    	// reset the sliders according to real kernel values
					refresh_screen();
					control_confirmation_area(false);
					break;
			}
		}
	}
	

	
	// long click listener for warnings
	public class CustomOnLongClickListener implements View.OnLongClickListener
	{
		@Override
		public boolean onLongClick(View view)
		{
			switch (view.getId())
			{
				// Charging warning - do not show again on long click
				case R.id.textView_charge_warning:
					textView_charge_warning.setVisibility(View.GONE);
				    mSharedPrefs.edit().putBoolean(Const.PREFERENCE_HIDE_CHARGING_WARNING, true).commit();
				    break;

				// Lowmemory Killer caution - do not show again on long click
				case R.id.textView_lmk_warning:
					textView_lmk_warning.setVisibility(View.GONE);
				    mSharedPrefs.edit().putBoolean(Const.PREFERENCE_HIDE_LMK_WARNING, true).commit();
					break;
			}
			
			// Returning false leaves the long click unconsumed, so the view's other handling still
			// runs.
			return false;
		}
	}

}
