package de.evdezo.boeffla_config_v2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * GPU fragment
 */
public class Fragment_GPU extends Fragment {

	// initialize variables
	KernelConfig kernelconfig;
	private static Integer UV_MIN = 500000;
	private static Integer UV_MAX = 1300000;
	private static Integer UV_STEPS = 25000;
	private SharedPreferences mSharedPrefs;
	boolean block_listeners = true;
	Button button_gpu_uv_apply, button_gpu_uv_cancel, button_gpu_frequencies_reset, button_gpu_voltages_reset;
	Button [] button_gpu_voltage_minus, button_gpu_voltage_plus;
	VoltageButton [] button_gpu_voltage;
	LinearLayout confirmationlayout;
	Spinner spinner_gpu_frequencies_profile, spinner_gpu_voltages_profile;   
	ArrayAdapter<String> dataVoltagesProfile, dataFrequenciesProfile;
	Toast toast;     
	TextView textView_gpu_uv_warning, textView_gpu_uv_not_implemented, textView_gpu_freq_not_implemented;
    TextView[] text_gpu_frequency, text_gpu_frequency_value, text_gpu_voltage;
    TableLayout table_gpu_frequencies, table_gpu_voltages;
    TableRow[] tablerow_gpu_frequency, tablerow_gpu_voltage;
    SeekBar[] seekbar_gpu_frequency, seekbar_gpu_voltage; 
    Integer intLastPos_gpu_frequencies_profile = -1;
    Integer intLastPos_gpu_voltages_profile = -1;
    
	// Called on first creation and when restoring state.
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
	
		// Listeners stay blocked until refresh_screen in onResume clears the flag. Callbacks fired
		// while the spinners and seekbars are being set up are ignored.
		block_listeners = true;
		
		try
		{
			// Determine boundaries of voltage control from parameters file if specified in file,
			// otherwise, use default values.
			if (kernelconfig.statics.param_gpu_uv.length >=3)
			{
				UV_MIN = Integer.parseInt(kernelconfig.statics.param_gpu_uv[0]);
				UV_MAX = Integer.parseInt(kernelconfig.statics.param_gpu_uv[1]);
				UV_STEPS = Integer.parseInt(kernelconfig.statics.param_gpu_uv[2]);
			}
		}
		catch (Exception e)
		{
			// log the error
			de.evdezo.boeffla_config_v2.FS_Helper.writeLogException(e);
		}
		
	    // Define Spinners
		spinner_gpu_frequencies_profile = (Spinner) getView().findViewById(R.id.spinner_gpu_frequencies_profile);
		spinner_gpu_voltages_profile = (Spinner) getView().findViewById(R.id.spinner_gpu_voltages_profile);
	
        // Define Buttons
		button_gpu_uv_apply = (Button) getView().findViewById(R.id.button_gpu_uv_apply);
		button_gpu_uv_cancel = (Button) getView().findViewById(R.id.button_gpu_uv_cancel);
	    button_gpu_frequencies_reset = (Button) getView().findViewById(R.id.button_gpu_frequencies_reset);
		button_gpu_voltages_reset = (Button) getView().findViewById(R.id.button_gpu_voltages_reset);
		
	    // Define other objects
		confirmationlayout = (LinearLayout) getView().findViewById(R.id.layout_gpu_confirmation_buttons);
		textView_gpu_uv_warning = (TextView) getView().findViewById(R.id.textView_gpu_uv_warning);
		textView_gpu_freq_not_implemented = (TextView) getView().findViewById(R.id.textView_gpu_freq_not_implemented);
		textView_gpu_uv_not_implemented = (TextView) getView().findViewById(R.id.textView_gpu_uv_not_implemented);

		// get list of gpu voltages profiles into array
 		List<String> arrVoltagesProfile = new ArrayList<String>();
 	    arrVoltagesProfile.add("None");
 	    for (Integer i=0; i<kernelconfig.statics.lov_gpu_volt_profiles.length; i++) arrVoltagesProfile.add(kernelconfig.statics.lov_gpu_volt_profiles[i]);

 	    // do spinner initialisations
 		dataVoltagesProfile = new ArrayAdapter<String>
 				(spinner_gpu_voltages_profile.getContext(), android.R.layout.simple_spinner_item, arrVoltagesProfile);
 		dataVoltagesProfile.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
 		spinner_gpu_voltages_profile.setAdapter(dataVoltagesProfile);
 		spinner_gpu_voltages_profile.setOnItemSelectedListener(new OnItemSelected_voltage_profile());

 		// get list of gpu frequencies profiles into array
 		List<String> arrFrequenciesProfile = new ArrayList<String>();
 	    arrFrequenciesProfile.add("None");
 	    for (Integer i=0; i<kernelconfig.statics.lov_gpu_freq_profiles.length; i++) arrFrequenciesProfile.add(kernelconfig.statics.lov_gpu_freq_profiles[i]);

		// do spinner initialisations
		dataFrequenciesProfile = new ArrayAdapter<String>
				(spinner_gpu_frequencies_profile.getContext(), android.R.layout.simple_spinner_item, arrFrequenciesProfile);
		dataFrequenciesProfile.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_gpu_frequencies_profile.setAdapter(dataFrequenciesProfile);
		spinner_gpu_frequencies_profile.setOnItemSelectedListener(new OnItemSelected_frequencies_profile());

		// button listeners
		button_gpu_frequencies_reset.setOnClickListener(new OnClick_Reset());
		button_gpu_voltages_reset.setOnClickListener(new OnClick_Reset());
		button_gpu_uv_apply.setOnClickListener(new OnClick_ConfirmationButtons());
		button_gpu_uv_cancel.setOnClickListener(new OnClick_ConfirmationButtons());

		// long clicks
		textView_gpu_uv_warning.setOnLongClickListener(new CustomOnLongClickListener());
		
		//----- Table with gpu frequency controls -------------------------------------------
		
		// define arrays with all gpu frequency power level elements
     	text_gpu_frequency = new TextView[kernelconfig.setting.gpu_frequencies.length];
     	tablerow_gpu_frequency = new TableRow[kernelconfig.setting.gpu_frequencies.length];
     	text_gpu_frequency_value = new TextView[kernelconfig.setting.gpu_frequencies.length];
     	seekbar_gpu_frequency = new SeekBar[kernelconfig.setting.gpu_frequencies.length];

     	table_gpu_frequencies = (TableLayout) getView().findViewById(R.id.table_gpu_frequencies);

     	// define layout parameters for elements
    	TableLayout.LayoutParams layoutparams1 = new TableLayout.LayoutParams(
    			 	TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
    	layoutparams1.gravity = Gravity.CENTER;

    	TableLayout.LayoutParams layoutparams2 = new TableLayout.LayoutParams(
			 	 	TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
    	layoutparams2.gravity = Gravity.CENTER_VERTICAL;

    	TableRow.LayoutParams layoutparams3 = new TableRow.LayoutParams(
			 	 	TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
    	layoutparams3.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());

    	TableRow.LayoutParams layoutparams4 = new TableRow.LayoutParams(
			 	 	TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
    	layoutparams4.weight = 1;

    	for (Integer i=0; i<kernelconfig.setting.gpu_frequencies.length; i++)
     	{
    		// define text control
     		text_gpu_frequency[i] = new TextView(getActivity());
            text_gpu_frequency[i].setGravity(Gravity.CENTER);
            text_gpu_frequency[i].setText(getText(R.string.label_frequency) + " " + i.toString());
            text_gpu_frequency[i].setLayoutParams(layoutparams1);
            table_gpu_frequencies.addView(text_gpu_frequency[i]);
            
            // define tablerow control
            tablerow_gpu_frequency[i] = new TableRow(getActivity());
            tablerow_gpu_frequency[i].setGravity(Gravity.CENTER_VERTICAL);
            tablerow_gpu_frequency[i].setLayoutParams(layoutparams2);
	
            // define text value
            text_gpu_frequency_value[i] = new TextView(getActivity());
            text_gpu_frequency_value[i].setLayoutParams(layoutparams3);
    		tablerow_gpu_frequency[i].addView(text_gpu_frequency_value[i]);

            // define seekbar
    		seekbar_gpu_frequency[i] = new SeekBar(getActivity());
    		seekbar_gpu_frequency[i].setLayoutParams(layoutparams4);

    		// one seekbar step per available gpu frequency
    		seekbar_gpu_frequency[i].setMax(kernelconfig.statics.lov_gpu_freq.length - 1);
            
            seekbar_gpu_frequency[i].setOnSeekBarChangeListener(new FreqSeekBarChangeListener());
            Drawable drawableThumb = ( getResources().getDrawable(R.drawable.seekbar_thumb));
            seekbar_gpu_frequency[i].setThumb(drawableThumb);
    		tablerow_gpu_frequency[i].addView(seekbar_gpu_frequency[i]);
    		
            // add table row with elements to table
    		table_gpu_frequencies.addView(tablerow_gpu_frequency[i]);
     	}

		//----- Table with gpu voltage controls ---------------------------------------------
		
    	// define arrays with all voltage level elements
     	text_gpu_voltage = new TextView[kernelconfig.setting.gpu_voltages.length];
     	tablerow_gpu_voltage = new TableRow[kernelconfig.setting.gpu_voltages.length];
     	button_gpu_voltage_minus = new Button[kernelconfig.setting.gpu_voltages.length];
     	button_gpu_voltage_plus = new Button[kernelconfig.setting.gpu_voltages.length];
     	button_gpu_voltage = new VoltageButton[kernelconfig.setting.gpu_voltages.length];
     	seekbar_gpu_voltage = new SeekBar[kernelconfig.setting.gpu_voltages.length];
     	table_gpu_voltages = (TableLayout) getView().findViewById(R.id.table_gpu_voltages);

     	// define layout parameters for elements
    	TableLayout.LayoutParams layoutparamsv1 = new TableLayout.LayoutParams(
		 	TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		layoutparamsv1.gravity = Gravity.CENTER;

		TableLayout.LayoutParams layoutparamsv2 = new TableLayout.LayoutParams(
		 	TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		layoutparamsv2.gravity = Gravity.CENTER_VERTICAL;

		TableRow.LayoutParams layoutparamsv3 = new TableRow.LayoutParams(
			 TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		layoutparamsv3.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
		layoutparamsv3.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38, getResources().getDisplayMetrics());
	
		TableRow.LayoutParams layoutparamsv4 = new TableRow.LayoutParams(
			 TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		layoutparamsv4.weight = 1;

		TableRow.LayoutParams layoutparamsv5 = new TableRow.LayoutParams(
			 TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		layoutparamsv5.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, getResources().getDisplayMetrics());
		layoutparamsv5.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38, getResources().getDisplayMetrics());

		for (Integer i=0; i<kernelconfig.setting.gpu_voltages.length; i++)
      	{
			// define text control
     		text_gpu_voltage[i] = new TextView(getActivity());
            text_gpu_voltage[i].setGravity(Gravity.CENTER);
            text_gpu_voltage[i].setText(getText(R.string.label_frequency) + " " + i.toString());
            text_gpu_voltage[i].setLayoutParams(layoutparamsv1);
            table_gpu_voltages.addView(text_gpu_voltage[i]);

            // define tablerow control
            tablerow_gpu_voltage[i] = new TableRow(getActivity());
            tablerow_gpu_voltage[i].setGravity(Gravity.CENTER_VERTICAL);
            tablerow_gpu_voltage[i].setLayoutParams(layoutparamsv2);
            
            // define voltage button first
            button_gpu_voltage[i] = new VoltageButton(getActivity(), null, android.R.attr.buttonStyleSmall);
            button_gpu_voltage[i].setLayoutParams(layoutparamsv5);
            button_gpu_voltage[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
   	     	button_gpu_voltage[i].setOnClickListener(new OnClick_Voltage());
   	     	tablerow_gpu_voltage[i].addView(button_gpu_voltage[i]);
            
            // define minus button
   	     	button_gpu_voltage_minus[i] = new Button(getActivity(), null, android.R.attr.buttonStyleSmall);
   	     	button_gpu_voltage_minus[i].setText("-");
   	     	button_gpu_voltage_minus[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
   	     	button_gpu_voltage_minus[i].setLayoutParams(layoutparamsv3);
   	     	button_gpu_voltage_minus[i].setOnClickListener(new OnClick_Minus());
   	     	tablerow_gpu_voltage[i].addView(button_gpu_voltage_minus[i]);

   	     	// define seek bar
     		seekbar_gpu_voltage[i] = new SeekBar(getActivity());
     		seekbar_gpu_voltage[i].setLayoutParams(layoutparamsv4);
     		// one seekbar step per voltage step between minimum and maximum
     		seekbar_gpu_voltage[i].setMax((UV_MAX - UV_MIN)/UV_STEPS);
            seekbar_gpu_voltage[i].setOnSeekBarChangeListener(new UVSeekBarChangeListener());
            Drawable drawableThumb = ( getResources().getDrawable(R.drawable.seekbar_thumb));
            seekbar_gpu_voltage[i].setThumb(drawableThumb);
     		tablerow_gpu_voltage[i].addView(seekbar_gpu_voltage[i]);
     		
 	     	// define plus button
	     	button_gpu_voltage_plus[i] = new Button(getActivity(), null, android.R.attr.buttonStyleSmall);
	     	button_gpu_voltage_plus[i].setText("+");
	     	button_gpu_voltage_plus[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
	     	button_gpu_voltage_plus[i].setLayoutParams(layoutparamsv3);
	     	button_gpu_voltage_plus[i].setOnClickListener(new OnClick_Plus());
	     	tablerow_gpu_voltage[i].addView(button_gpu_voltage_plus[i]);
     		
            // add table row with elements to table
            table_gpu_voltages.addView(tablerow_gpu_voltage[i]);
      	}
	}
	
	
	// Inflate the layout for this fragment.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// get object for access to kernel config
		kernelconfig = ((MainActivity) getActivity()).kernelconfig;

		// get shared preferences
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// do layout
		return inflater.inflate(R.layout.fragment_gpu, container, false);
	}

	
	// Define what to do when the user re-enters this app.
	@Override
	public void onResume() 
	{
		super.onResume();
	
		// refresh screen
		refresh_screen();
	}	

	
	//------------------------------------------------------------------------------------

	// helper: is a frequencies profile is selected in frequencies spinner?
	private boolean check_if_frequencies_profile()
	{
		if (spinner_gpu_frequencies_profile.getSelectedItemPosition() == 0)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	
	// helper: is a voltage profile is selected in voltages spinner?
	private boolean check_if_voltage_profile()
	{
		if (spinner_gpu_voltages_profile.getSelectedItemPosition() == 0)
		{
			return false;
		}
		else
		{
			return true;
		}
	}


	// helper: show / hide the confirmation area
	private void control_confirmation_area(Boolean visible)
	{
		if (visible)
			confirmationlayout.setVisibility(View.VISIBLE);
		else
			confirmationlayout.setVisibility(View.GONE);
	}
	
	
	// helper: enable / disable frequency ui
	private void control_frequency_ui(boolean is_enabled)
	{
		button_gpu_frequencies_reset.setEnabled(is_enabled);
		
        for (int i = 0; i < seekbar_gpu_frequency.length; i++)
        {
        	seekbar_gpu_frequency[i].setEnabled(is_enabled);
        }
	}


	// helper: enable / disable voltages ui
	private void control_voltages_ui(boolean is_enabled)
	{
		button_gpu_voltages_reset.setEnabled(is_enabled);

        for (int i = 0; i < seekbar_gpu_voltage.length; i++)
        {
        	seekbar_gpu_voltage[i].setEnabled(is_enabled);
        	button_gpu_voltage_minus[i].setEnabled(is_enabled);
        	button_gpu_voltage_plus[i].setEnabled(is_enabled);
        }
	}
	
	// load voltage values from settings to buttons
	private void load_voltages_from_settings()
	{
    	for (int i = 0; i < kernelconfig.setting.gpu_voltages.length; i++)
    	{
    		button_gpu_voltage[i].setTextmV(kernelconfig.setting.gpu_voltages[i]);
    	}
	}
	
	
	// helper: refresh gpu frequencies elements
	private void refresh_gpu_frequencies()
	{
		// the seekbar listeners stay blocked here, so that a moved seekbar does not change the setting
		boolean block_listeners_before = block_listeners;
		block_listeners = true;
    	for (int i = 0; i < kernelconfig.setting.gpu_frequencies.length; i++)
    	{
   	     	// indexOf returns -1 if the current frequency is not in the list of allowed values.
   	     	// The seekbar then shows its lowest position while the label shows the real value.
   	     	Integer progress = Arrays.asList(kernelconfig.statics.lov_gpu_freq).indexOf(kernelconfig.setting.gpu_frequencies[i]);
   	     	seekbar_gpu_frequency[i].setProgress(progress);
   	     	text_gpu_frequency_value[i].setText(kernelconfig.setting.gpu_frequencies[i] + " MHz");
    	}
		block_listeners = block_listeners_before;
	}
	
	
	// Set screen to values from configuration
	private void refresh_screen()
	{
		// activate the block for onselectlistener events and other ui events
		block_listeners = true;
		
		// check if user does not want to see uv warning
		if (mSharedPrefs.getBoolean(Const.PREFERENCE_HIDE_GPU_UV_WARNING, false))
			textView_gpu_uv_warning.setVisibility(View.GONE);
			
		// check if voltage control is implemented in kernel, yes --> handle
		if (kernelconfig.setting.gpu_voltages.length != 0)
		{
			textView_gpu_uv_not_implemented.setVisibility(View.GONE);
				
			// refresh voltages spinner
			Integer i = dataVoltagesProfile.getPosition(kernelconfig.setting.gpu_voltages_profile);
			// A stored profile name that is missing from the list falls back to position 0
			// ("None").
			if (i>= 0)
				spinner_gpu_voltages_profile.setSelection(i);
			else
				spinner_gpu_voltages_profile.setSelection(0);
			load_voltages_from_settings();
			refresh_uv_seekbars();
			// While a profile is active, the manual voltage controls stay disabled. Values come
			// only from the profile.
			if (check_if_voltage_profile())
				control_voltages_ui(false);
		} 
		else
		{
			spinner_gpu_voltages_profile.setEnabled(false);
			button_gpu_voltages_reset.setEnabled(false);
			textView_gpu_uv_not_implemented.setVisibility(View.VISIBLE);
		}
			
		// check if frequency control is implemented in kernel, yes --> handle
		if (kernelconfig.setting.gpu_frequencies.length != 0)
		{
			textView_gpu_freq_not_implemented.setVisibility(View.GONE);
		
			// refresh frequencies spinner
			Integer i = dataFrequenciesProfile.getPosition(kernelconfig.setting.gpu_frequencies_profile);
			if (i >= 0)
				spinner_gpu_frequencies_profile.setSelection(i);
			else
				spinner_gpu_frequencies_profile.setSelection(0);
		    refresh_gpu_frequencies();
		    if (check_if_frequencies_profile())
				control_frequency_ui(false);
		}
		else
		{
			spinner_gpu_frequencies_profile.setEnabled(false);
			button_gpu_frequencies_reset.setEnabled(false);
			textView_gpu_freq_not_implemented.setVisibility(View.VISIBLE);
		}
		
        // Force unloading of confirmation area
        control_confirmation_area(false);

		// disable the block for onselectlistener events and other ui events
		block_listeners = false;
	}
	
	// this sets the voltage bars according to the UV settings
	private void refresh_uv_seekbars()
	{
		for (int i = 0; i < button_gpu_voltage.length; i++)
        {
			// The seekbar position is the voltage's step index above UV_MIN, e.g. with
			// 500000/25000, 950000 µV gives (950000-500000)/25000 = 18. Values below UV_MIN give a
			// negative progress, and values off the step grid are truncated by integer division.
			Integer progress = (Integer.parseInt(button_gpu_voltage[i].getTextmV())-UV_MIN)/UV_STEPS;
            seekbar_gpu_voltage[i].setProgress(progress);
        }
	}
	
	
	// this sets the voltage settings from the voltage bar values
	private void write_voltages_to_settings()
	{
		for (int i = 0; i < button_gpu_voltage.length; i++)
        {
			// The value written is the button value in µV, always a whole multiple of 1000.
			kernelconfig.setting.gpu_voltages[i] = button_gpu_voltage[i].getTextmV();
        }
	}

	
	//------------------------------------------------------------------------------------

	// Voltage button extension for use in the UV list (displays the value divided by 1000)
	public class VoltageButton extends Button
	{
	    public VoltageButton(Context context) 
	    {
	        super(context);
	    }

	    public VoltageButton(Context context, AttributeSet attrs, int defStyle)
	    {
			super(context, attrs, defStyle);
	    }

	    public String getTextmV()
	    {
	    	// The button shows millivolts while the settings hold the value times 1000, so a label
	    	// of "950" is returned as "950000". The label must be a plain integer or parsing
	    	// throws.
	    	Integer value = Integer.parseInt(this.getText().toString());
	    	return Integer.valueOf(value*1000).toString();
	    }
	    
	    public void setTextmV(CharSequence text)
	    {
	    	// Integer division drops the remainder, so "962500" shows as "962" and reads back as
	    	// "962000". A value that is not a multiple of 1000 changes on the round trip through
	    	// the button.
	    	Integer value = Integer.parseInt(text.toString());
	    	this.setText(Integer.valueOf(value/1000).toString());
	    }
	}
	
	
	//------------------------------------------------------------------------------------
	
	// Frequency scale seekbar change listeners
	public class FreqSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener 
	{
		public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
		{
			if (!block_listeners)
			{
				// get index of changed slider
				Integer i = Arrays.asList(seekbar_gpu_frequency).indexOf(seekbar);

				// set value text according to position of seekbar
				text_gpu_frequency_value[i].setText(kernelconfig.statics.lov_gpu_freq[progress] + " MHz");
		        kernelconfig.setting.gpu_frequencies[i] = kernelconfig.statics.lov_gpu_freq[progress];
			}
		}
		
		public void onStartTrackingTouch(SeekBar seekbar) 
		{
		}
		
		public void onStopTrackingTouch(SeekBar seekbar) 
		{
			if (!block_listeners)
			{
				// write data to config file
		        kernelconfig.write_settings(true, true, true, mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
			}
		}
	}

	
	// Voltage seekbar change listeners
	public class UVSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener 
	{
		public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
		{
			if (!block_listeners)
			{
				// Programmatic setProgress calls from refresh_uv_seekbars arrive with fromUser
				// false and are skipped here. This keeps the rounded button label from being
				// overwritten by the slider position.
				if (fromUser)
				{
					// get index of changed slider
					Integer i = Arrays.asList(seekbar_gpu_voltage).indexOf(seekbar);
	
					// set value text according to position of seekbar (mV)
					button_gpu_voltage[i].setTextmV(Integer.toString(UV_MIN + (progress * UV_STEPS)));
				}
			}
		}
		
		public void onStartTrackingTouch(SeekBar seekbar) 
		{
		}
		
		public void onStopTrackingTouch(SeekBar seekbar) 
		{
			if (!block_listeners)
			{
				control_confirmation_area(true);
			}
		}
	}

	
	// Reset from profile listener
	public class OnClick_Reset implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			if (!block_listeners)
			{				
				switch (v.getId())
				{
					case R.id.button_gpu_frequencies_reset:
						// Check if same array sizes --> avoid FC
						if (kernelconfig.stock_setting.gpu_frequencies.length == kernelconfig.setting.gpu_frequencies.length)
						{
					    	for (int i = 0; i < kernelconfig.setting.gpu_frequencies.length; i++)
					    		kernelconfig.setting.gpu_frequencies[i] = kernelconfig.stock_setting.gpu_frequencies[i];
					    	refresh_gpu_frequencies();
					        kernelconfig.write_settings(true, true, true, mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
						}
				    	else
				    	{
				    		// something went wrong
				    		Toast toast = Toast.makeText(v.getContext(), R.string.toast_reset_error, Toast.LENGTH_LONG);
				    		toast.show();
				    	}
						
						break;
						
					case R.id.button_gpu_voltages_reset:
						// Check if same array sizes --> avoid FC
						if (kernelconfig.stock_setting.gpu_voltages.length == kernelconfig.setting.gpu_voltages.length)
						{
					    	for (int i = 0; i < kernelconfig.setting.gpu_voltages.length; i++)
					    		button_gpu_voltage[i].setTextmV(kernelconfig.stock_setting.gpu_voltages[i]);
					    	refresh_uv_seekbars();
						    control_confirmation_area(true);
						}
				    	else
				    	{
				    		// something went wrong
				    		Toast toast = Toast.makeText(v.getContext(), R.string.toast_reset_error, Toast.LENGTH_LONG);
				    		toast.show();
				    	}
						break;
				}
			}
		}
	}


	// Minus button listener
	public class OnClick_Minus implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			if (!block_listeners)
			{
				// find out which button has been clicked
				int i = Arrays.asList(button_gpu_voltage_minus).indexOf(v);

				// read and reduce voltage, limit to minimum
				Integer voltage = Integer.parseInt(button_gpu_voltage[i].getTextmV());
				voltage = voltage - UV_STEPS;
				// Clamp to the lower bound, so repeated presses stop at UV_MIN.
				if (voltage < UV_MIN)
					voltage = UV_MIN;
				
				button_gpu_voltage[i].setTextmV(voltage.toString());
				
				refresh_uv_seekbars();
	
		        control_confirmation_area(true);
			}
		}
	}

	
	// Plus button listener
	public class OnClick_Plus implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			if (!block_listeners)
			{
				// find out which button has been clicked
				int i = Arrays.asList(button_gpu_voltage_plus).indexOf(v);

				// read and raise voltage, limit to maximum
				Integer voltage = Integer.parseInt(button_gpu_voltage[i].getTextmV());
				voltage = voltage + UV_STEPS;
				// Clamp to the upper bound, so repeated presses stop at UV_MAX.
				if (voltage > UV_MAX)
					voltage = UV_MAX;

				button_gpu_voltage[i].setTextmV(voltage.toString());
				
				refresh_uv_seekbars();

		        control_confirmation_area(true);
			}
		}
	}

	
	// Voltage button listener
	public class OnClick_Voltage implements View.OnClickListener 
	{
		Integer value;
		String input_voltage;
		int i;

		@Override
		public void onClick(View v) 
		{
			if (!block_listeners)
			{
				// only accept input in non profile mode
				if (!check_if_voltage_profile())
				{
					// find out which button has been clicked
					i = Arrays.asList(button_gpu_voltage).indexOf(v);

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			       
					builder.setTitle(R.string.dialog_enter_voltage);
			
					final EditText input = new EditText(getActivity());
					
					input.setInputType(InputType.TYPE_CLASS_NUMBER);
					input.setText(button_gpu_voltage[i].getText().toString());
					
					builder.setView(input);
					
					builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							// get user voltage input
							try
							{
								value = Integer.parseInt(input.getText().toString());
							}
							catch (NumberFormatException e)
							{
								// show error toast message if input is not a number
								Toast toast = Toast.makeText(input.getContext(), R.string.toast_invalid_voltage, Toast.LENGTH_SHORT);
								toast.show();
								return;
							}
							// The dialog takes millivolts. Converting to the stored unit gives,
							// for example, 900 → 900000, which is then checked against UV_MIN and
							// UV_MAX.
							value = value * 1000;
							input_voltage = value.toString();
							
							// check if bigger than maximum or lower than minimum
							if ((Integer.parseInt(input_voltage) <= UV_MAX) && (Integer.parseInt(input_voltage) >= UV_MIN))
							{
								// only if different than current setting
								if (!button_gpu_voltage[i].getTextmV().equals(input_voltage))
								{
									button_gpu_voltage[i].setTextmV(input_voltage);
									
									refresh_uv_seekbars();
									
									control_confirmation_area(true);
								}
							}
							else
							{
								// show error toast message if voltage invalid
								Toast toast = Toast.makeText(input.getContext(), R.string.toast_invalid_voltage, Toast.LENGTH_SHORT);
								toast.show();
							}
						}
					});
			
					builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.cancel();
						}
					});
			
					builder.show();
				}
			}
		}
	}

	
	// Confirmation button listener
	public class OnClick_ConfirmationButtons implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			if (!block_listeners)
			{
				switch (v.getId())
				{
					// On apply click, take over voltages and write to config files
					case R.id.button_gpu_uv_apply:
					{
						// apply voltage settings
						write_voltages_to_settings();
			            kernelconfig.write_settings(true, true, true, mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
	
			            control_confirmation_area(false);
			            
			            // show toast message
			            Toast toast = Toast.makeText(v.getContext(), R.string.toast_voltages_applied, Toast.LENGTH_SHORT);
			            toast.show();
						break;
					}
						
					// On cancel click, reverse actions	
					case R.id.button_gpu_uv_cancel:
					{
						// take over settings from config (= undo changes)
						load_voltages_from_settings();
						refresh_uv_seekbars();
						control_confirmation_area(false);

						// show toast message
			            Toast toast = Toast.makeText(v.getContext(), R.string.toast_voltages_reset, Toast.LENGTH_SHORT);
			            toast.show();
						break;
					}
				}
			}
		}
	}
	
	
	//------------------------------------------------------------------------------------
	
	// Frequency profile spinner listener
	public class OnItemSelected_frequencies_profile implements AdapterView.OnItemSelectedListener 
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
		{
			if (!block_listeners)
			{
				// if this is not only the initial instance, do action
				if ((intLastPos_gpu_frequencies_profile == -1) || (intLastPos_gpu_frequencies_profile == position))
				{
					// initialize the last profile id with selected id, so we only run through initial instance
					intLastPos_gpu_frequencies_profile = position;
				}
				else
				{
					// set currently selected item as last item
					intLastPos_gpu_frequencies_profile = position;
					
					// depending on position now lock / unlock ui items and save
					kernelconfig.setting.gpu_frequencies_profile = parent.getSelectedItem().toString();
	
			        if (!check_if_frequencies_profile()) 
			        {
			        	control_frequency_ui(true);
						kernelconfig.write_settings(true, true, true, mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
			        } 
			        else 
			        {
			        	control_frequency_ui(false);
			        	
			        	// write profile name to config file
			        	kernelconfig.setting.gpu_frequencies_profile = parent.getSelectedItem().toString();
						kernelconfig.write_settings(true, true, true, mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
			        	
						// get corresponding frequencies from profiles file
						String[] gpu_freq = kernelconfig.get_gpu_frequencies_profile(kernelconfig.setting.gpu_frequencies_profile); 
						
						// only proceed if array is of same size
						if (kernelconfig.setting.gpu_frequencies.length == gpu_freq.length)
						{
							// now set frequencies in local and global configuration
					    	for (Integer i = 0; i < gpu_freq.length ; i++)
					    	{
					    		// take over into local config
					    		kernelconfig.setting.gpu_frequencies[i] = gpu_freq[i];
					    	}
					    	
					    	// apply gpu frequency settings and refresh ui
					    	refresh_gpu_frequencies();
					    	
					    	// write global settings
							kernelconfig.write_settings(true, true, true, mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
						}
						else
						{
				    		// something went wrong
				    		toast = Toast.makeText(parent.getContext(), R.string.toast_defect_profile, Toast.LENGTH_SHORT);
				    		toast.show();
						}
			        }
				}
			}
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) 
		{
		}
	}

	
	// Voltage profile spinner listener
	public class OnItemSelected_voltage_profile implements AdapterView.OnItemSelectedListener 
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
		{
			if (!block_listeners)
			{
				// if this is not only the initial instance, do action
				if ((intLastPos_gpu_voltages_profile == -1) || (intLastPos_gpu_voltages_profile == position))
				{
					// initialize the last profile id with selected id, so we only run through initial instance
					intLastPos_gpu_voltages_profile = position;
				}
				else
				{
					// set currently selected item as last item
					intLastPos_gpu_voltages_profile = position;

					// depending on position now lock / unlock ui items and save
					kernelconfig.setting.gpu_voltages_profile = parent.getSelectedItem().toString();
	
			        if (!check_if_voltage_profile()) 
			        {
			        	control_voltages_ui(true);
			            kernelconfig.write_settings(true, true, true, mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
			        } 
			        else 
			        {
			        	control_voltages_ui(false);
			        	control_confirmation_area(false);
			        	
			        	// take over profile name into settings
			        	kernelconfig.setting.gpu_voltages_profile = parent.getSelectedItem().toString();
						
						// get corresponding voltage deltas from profiles file
						String[] gpu_uv_deltas = kernelconfig.get_gpu_voltages_profile(kernelconfig.setting.gpu_voltages_profile); 
						
						// only proceed if array is of same size
						if (kernelconfig.setting.gpu_voltages.length == gpu_uv_deltas.length)
						{
							// stock voltage plus profile delta for each level
					    	for (Integer i = 0; i < gpu_uv_deltas.length ; i++)
					    	{
					    		// A profile holds deltas, not absolute values. Each level becomes
					    		// the stock voltage plus the delta, e.g. 950000 + (-50000) =
					    		// 900000. The result is not clamped to UV_MIN or UV_MAX.
					    		Integer voltage = Integer.parseInt(kernelconfig.stock_setting.gpu_voltages[i]);
					    		voltage = voltage + Integer.parseInt(gpu_uv_deltas[i]);
					    		button_gpu_voltage[i].setTextmV(voltage.toString());
					    	}

					    	refresh_uv_seekbars();
					    	// The voltages are taken from the button labels, so the per-level
					    	// values are rounded down to whole millivolts before they are stored
					    	// and written.
					    	write_voltages_to_settings();
					    	kernelconfig.write_settings(true, true, true, mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
						}
						else
						{
				    		// something went wrong
				    		toast = Toast.makeText(parent.getContext(), R.string.toast_defect_profile, Toast.LENGTH_SHORT);
				    		toast.show();
						}
			        }
				}
			}
		}
	   
	   
		@Override
		public void onNothingSelected(AdapterView<?> parent) 
		{
		}
	}

	
    /*
     * OnLongClickListeners
     */
    public class CustomOnLongClickListener implements View.OnLongClickListener 
    {
        @Override
        public boolean onLongClick(View view) 
        {
            switch (view.getId()) 
            {
	            case R.id.textView_gpu_uv_warning:
	            	// hide textbox and save to preferences
	            	textView_gpu_uv_warning.setVisibility(View.GONE);
	            	mSharedPrefs.edit().putBoolean(Const.PREFERENCE_HIDE_GPU_UV_WARNING, true).commit();
	            	break;
            }
            
            // Returning false means the long click is not marked as consumed.
            return false;
        }
    };

}
