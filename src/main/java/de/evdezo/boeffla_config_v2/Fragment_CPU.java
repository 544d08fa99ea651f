package de.evdezo.boeffla_config_v2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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

public class Fragment_CPU extends Fragment 
{
    // boolean to block listener functionality temporarily
    boolean block_listeners = true;

    // define all UI items
    Button button_cpu_uv_apply;
    Button button_cpu_uv_cancel;
    Button button_uv_details_reset;
    Button button_uv_plus[];
    Button button_uv_minus[];
    Button button_uv_voltage[];
    IntelliSpinner spinner_idlemode;
    IntelliSpinner spinner_mc_powersave;
    Spinner spinner_uv_profile;
    ArrayAdapter<String> dataIdlemode;
    ArrayAdapter<String> dataVoltagesProfile;
    ArrayAdapter<String> dataMcPowersave;
    SeekBar seekbar_cpu_max_freq;
    SeekBar seekbar_cpu_min_freq;
    SeekBar seekbar_uv[];
    TextView textview_cpu_min_freq;
    TextView textview_cpu_max_freq;
    TextView text_uv_frequency[];
    TextView textView_cpu_uv_warning;
    TextView textView_cpu_uv_not_implemented;
    TableLayout table;
    LinearLayout confirmationlayout;
    TableRow tablerow[];
    Toast toast;
    KernelConfig kernelconfig;
    
    private SharedPreferences mSharedPrefs;
    
    // Default voltage parameter settings, overridden by kernel parameters if available
    private static Integer UV_MIN = 600;
    private static Integer UV_MAX = 1500;
    private static Integer UV_STEPS = 25;
    
    
    // last spinner positions, used in profile spinner to identify if it was a real user selection
    Integer intLastPos_spinner_uv_profile = -1;
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        // Start listener blocking
        block_listeners=true;

        // Load UV parameters
        try
        {
        	// Kernel limits are taken only when all three values (min, max, step) are present;
        	// otherwise the defaults stay. A parse failure can leave some already replaced and
        	// others at their defaults.
        	if(kernelconfig.statics.param_cpu_uv.length >= 3)
        	{
        		UV_MIN = Integer.parseInt(kernelconfig.statics.param_cpu_uv[0]);
        		UV_MAX = Integer.parseInt(kernelconfig.statics.param_cpu_uv[1]);
        		UV_STEPS = Integer.parseInt(kernelconfig.statics.param_cpu_uv[2]);
        	}
        }
        catch (Exception e)
        {
        	// only log the error (default UV parameters remain valid)
        	FS_Helper.writeLogException(e);
        }
        
        // get ui elements which need to be worked on
        textview_cpu_max_freq = (TextView) getView().findViewById(R.id.textView_cpumaxfreq);
        textview_cpu_min_freq = (TextView) getView().findViewById(R.id.textView_cpuminfreq);
        seekbar_cpu_max_freq = (SeekBar) getView().findViewById(R.id.seekBar_cpumaxfreq);
        seekbar_cpu_min_freq = (SeekBar) getView().findViewById(R.id.seekBar_cpuminfreq);
        spinner_uv_profile = (Spinner) getView().findViewById(R.id.spinner_uv_profile);
        spinner_idlemode = (IntelliSpinner) getView().findViewById(R.id.spinner_idlemode);
        spinner_mc_powersave = (IntelliSpinner) getView().findViewById(R.id.spinner_mc_powersave);
        button_cpu_uv_apply = (Button) getView().findViewById(R.id.button_cpu_uv_apply);
        button_cpu_uv_cancel = (Button) getView().findViewById(R.id.button_cpu_uv_cancel);
		button_uv_details_reset = (Button) getView().findViewById(R.id.button_uv_details_reset);
        confirmationlayout = (LinearLayout) getView().findViewById(R.id.layout_confirmation_buttons);
        textView_cpu_uv_warning = (TextView) getView().findViewById(R.id.textView_cpu_uv_warning);
		textView_cpu_uv_not_implemented = (TextView) getView().findViewById(R.id.textView_cpu_uv_not_implemented);
        
        // initialise max frequency seekbar
        seekbar_cpu_max_freq.setMax(kernelconfig.statics.lov_cpu_freq.length - 1);
        seekbar_cpu_max_freq.setOnSeekBarChangeListener(new CPUFreqSeekBarChangeListener());
        
        // initialise min frequency seekbar
        seekbar_cpu_min_freq.setMax(kernelconfig.statics.lov_cpu_freq.length - 1);
        seekbar_cpu_min_freq.setOnSeekBarChangeListener(new CPUFreqSeekBarChangeListener());

        // initialise idle mode spinner
        List<String> arrIdleMode = new ArrayList<String>();
        arrIdleMode.add("Idle only");
        arrIdleMode.add("AFTR only");
        arrIdleMode.add("Idle + LPA");
        arrIdleMode.add("AFTR + LPA");
        
        dataIdlemode = new ArrayAdapter<String>(spinner_idlemode.getContext(), android.R.layout.simple_spinner_item, arrIdleMode);
        dataIdlemode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);        
        
        spinner_idlemode.setAdapter(dataIdlemode);
        spinner_idlemode.setOnItemSelectedListener(new OnCustomItemSelectedListener());
        
        // initialise multi core powersave spinner
        List<String> arrMcPowersave = new ArrayList<String>();
        arrMcPowersave.add("Off");
        arrMcPowersave.add("On");
        arrMcPowersave.add("Aggressive");
        
        dataMcPowersave = new ArrayAdapter<String>(spinner_mc_powersave.getContext(), android.R.layout.simple_spinner_item, arrMcPowersave);
        dataMcPowersave.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);        
        
        spinner_mc_powersave.setAdapter(dataMcPowersave);
        spinner_mc_powersave.setOnItemSelectedListener(new OnCustomItemSelectedListener());
                
        // initialise voltage profile spinner
        List<String> arrVoltagesProfile = new ArrayList<String>();
        arrVoltagesProfile.add("None");
        for(Integer i=0; i<kernelconfig.statics.lov_cpu_voltages_profile.length; i++)
        	arrVoltagesProfile.add(kernelconfig.statics.lov_cpu_voltages_profile[i]);
        
        dataVoltagesProfile = new ArrayAdapter<String>(spinner_uv_profile.getContext(), android.R.layout.simple_spinner_item, arrVoltagesProfile);
        dataVoltagesProfile.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);        
        
        spinner_uv_profile.setAdapter(dataVoltagesProfile);
        spinner_uv_profile.setOnItemSelectedListener(new OnItemSelected_voltage_profile());
        
        // attach button listeners for controls so far
        button_uv_details_reset.setOnClickListener(new OnClick_Reset());
        button_cpu_uv_apply.setOnClickListener(new OnClick_ConfirmationButtons());
        button_cpu_uv_cancel.setOnClickListener(new OnClick_ConfirmationButtons());
        textView_cpu_uv_warning.setOnLongClickListener(new CustomOnLongClickListener());
        
        // initialise table view and the specific table rows / elements of it
        text_uv_frequency = new TextView[kernelconfig.setting.cpu_voltages.length];
        // All per-step widget arrays have the same length as the current voltage table, so one
        // index addresses the same frequency row in each.
        tablerow = new TableRow[kernelconfig.setting.cpu_voltages.length];
        button_uv_minus = new Button[kernelconfig.setting.cpu_voltages.length];
        button_uv_plus = new Button[kernelconfig.setting.cpu_voltages.length];
        button_uv_voltage = new Button[kernelconfig.setting.cpu_voltages.length];
        seekbar_uv = new SeekBar[kernelconfig.setting.cpu_voltages.length];
        
        table = (TableLayout) getView().findViewById(R.id.table_cpu_uv);
        
        TableLayout.LayoutParams layoutparams1 = new TableLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
        layoutparams1.gravity = Gravity.CENTER;

        TableLayout.LayoutParams layoutparams2 = new TableLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
        layoutparams2.gravity = Gravity.CENTER_VERTICAL;
        
        TableRow.LayoutParams layoutparams3 = new TableRow.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
        layoutparams3.width  = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
        layoutparams3.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38, getResources().getDisplayMetrics());
        
        TableRow.LayoutParams layoutparams4 = new TableRow.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
        layoutparams4.weight = 1;
        
        TableRow.LayoutParams layoutparams5 = new TableRow.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
        layoutparams5.width  = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, getResources().getDisplayMetrics());
        layoutparams5.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38, getResources().getDisplayMetrics());
           
        // load frequencies per CPU step and produce widget set
        for (Integer i=0; i <kernelconfig.setting.cpu_voltages.length; i++)
        {
        	text_uv_frequency[i] = new TextView(getActivity());
        	text_uv_frequency[i].setGravity(Gravity.CENTER);
        	text_uv_frequency[i].setText(kernelconfig.setting.cpu_frequencies[i] + " MHz");
        	text_uv_frequency[i].setLayoutParams(layoutparams1);
        	// Each step adds two table children, the centred frequency label and then the control
        	// row. Within the row, the order is voltage button, minus, seekbar, plus.
        	table.addView(text_uv_frequency[i]);
        	
        	tablerow[i] = new TableRow(getActivity());
        	tablerow[i].setGravity(Gravity.CENTER_VERTICAL);
        	tablerow[i].setLayoutParams(layoutparams2);
        	
        	button_uv_voltage[i] = new Button(getActivity(), null, android.R.attr.buttonStyleSmall);
        	button_uv_voltage[i].setLayoutParams(layoutparams5);
        	button_uv_voltage[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        	button_uv_voltage[i].setOnClickListener(new OnClick_Voltage());
        	tablerow[i].addView(button_uv_voltage[i]);
        	
        	button_uv_minus[i] = new Button(getActivity(), null, android.R.attr.buttonStyleSmall);
        	button_uv_minus[i].setText("-");
        	button_uv_minus[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        	button_uv_minus[i].setLayoutParams(layoutparams3);
        	button_uv_minus[i].setOnClickListener(new OnClick_Minus());
        	tablerow[i].addView(button_uv_minus[i]);
        	
        	seekbar_uv[i] = new SeekBar(getActivity());
        	seekbar_uv[i].setLayoutParams(layoutparams4);
        	// Number of steps between the limits: the defaults 600 to 1500 in steps of 25 give
        	// (1500-600)/25 = 36, so progress runs 0..36. Uses the UV limits already loaded from
        	// the kernel above, so the load must stay before this loop.
        	seekbar_uv[i].setMax((UV_MAX - UV_MIN)/UV_STEPS);
        	seekbar_uv[i].setOnSeekBarChangeListener(new UVSeekBarChangeListener());
        	Drawable drawableThumb = this.getResources().getDrawable(R.drawable.seekbar_thumb);
        	seekbar_uv[i].setThumb(drawableThumb);
        	tablerow[i].addView(seekbar_uv[i]);
        	
        	button_uv_plus[i] = new Button(getActivity(), null, android.R.attr.buttonStyleSmall);
        	button_uv_plus[i].setText("+");
        	button_uv_plus[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        	button_uv_plus[i].setLayoutParams(layoutparams3);
        	button_uv_plus[i].setOnClickListener(new OnClick_Plus());
        	tablerow[i].addView(button_uv_plus[i]);
        	
        	table.addView(tablerow[i]);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	// get reference to kernel configuration of main activity and preferences
    	kernelconfig = ((MainActivity)getActivity()).kernelconfig;
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
	
		return inflater.inflate(R.layout.fragment_cpu, container, false);
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	
        refresh_screen();
    }
    
    
    // check if voltage profile needs to be applied (i.e. something different to "None" has been selected)
    private boolean check_if_voltage_profile()
    {
    	// Position 0 is the "None" entry added first in onActivityCreated, so any other position
    	// means a predefined profile.
    	return (spinner_uv_profile.getSelectedItemPosition() != 0);
    }
    
    
    // show or hide apply and cancel buttons
    private void control_confirmation_area(Boolean visible) 
    {
        if (visible)
        	confirmationlayout.setVisibility(View.VISIBLE);
        else
        	confirmationlayout.setVisibility(View.GONE);
    }

    
    // enable or disable controls for undervolting
    private void control_voltage_ui(boolean is_enabled)
    {
    	// enable or disable controls for voltage tuning
    	button_uv_details_reset.setEnabled(is_enabled);
    	
    	for (int i=0; i<button_uv_minus.length; i++)
    	{
   	        button_uv_minus[i].setEnabled(is_enabled);
   	        button_uv_plus[i].setEnabled(is_enabled);
   	        seekbar_uv[i].setEnabled(is_enabled);
    	}
    }

    
    // load voltages from settings
    private void load_voltages_from_settings()
    {
    	for (int i=0; i < kernelconfig.setting.cpu_voltages.length; i++)
    		button_uv_voltage[i].setText(kernelconfig.setting.cpu_voltages[i]);
    }
    

    // update screen in this fragment
    private void refresh_screen() 
    {
    	Integer freq;
    	String strfreq;
    	Integer i;
    	
    	// start listener blocking
    	block_listeners = true;
    	
    	// if flag is set to ignore the CPU undervolting warning message, do this now
    	if (mSharedPrefs.getBoolean(Const.PREFERENCE_HIDE_CPU_UV_WARNING, false))	
    		textView_cpu_uv_warning.setVisibility(View.GONE);
    		
    	// load cpu_max_freq and trigger scrolling to position of the value
		freq = Integer.parseInt(kernelconfig.setting.cpu_max_freq);
		strfreq = freq.toString();
		i = Arrays.asList(kernelconfig.statics.lov_cpu_freq).indexOf(strfreq);
		// The frequency list and the seekbar run in opposite directions: progress 0 is the last
		// list entry. With 5 entries, list index 1 maps to progress 5-1-1 = 3. If the value is not
		// in the list, indexOf gives -1 and the progress becomes the length, which the seekbar
		// clamps to its maximum.
		i = kernelconfig.statics.lov_cpu_freq.length - 1 - i;
		seekbar_cpu_max_freq.setProgress(i);
		
		// output in MHz
		freq = freq / 1000;
		textview_cpu_max_freq.setText(freq.toString() + "\nMHz");
		
		// load cpu_min_freq and trigger scrolling to position of the value
		freq = Integer.parseInt(kernelconfig.setting.cpu_min_freq);
		strfreq = freq.toString();
		i = Arrays.asList(kernelconfig.statics.lov_cpu_freq).indexOf(strfreq);
		i = kernelconfig.statics.lov_cpu_freq.length - 1 - i;
		seekbar_cpu_min_freq.setProgress(i);
		
		// output in MHz
		freq = freq / 1000;
		textview_cpu_min_freq.setText(freq.toString() + "\nMHz");

		// if idle mode is enabled, load setting and apply to spinner, otherwise disable spinner
		// and clear dataset so that the spinner remains empty
		if (!kernelconfig.setting.cpu_idle_mode.equals(""))
		{
	    	i = Integer.parseInt(kernelconfig.setting.cpu_idle_mode);
	    	if ((i >= 0) && (i <= 3))
	    		spinner_idlemode.setIntelliSelection(i);
		}
		else
		{
			dataIdlemode.clear();
			spinner_idlemode.setEnabled(false);
		}
		

		// if multi core powersave mode is enabled, load setting and apply to spinner, otherwise disable spinner
		// and clear dataset so that the spinner remains empty
		if (!kernelconfig.setting.cpu_mc_powersave.equals(""))
		{
	    	i = Integer.parseInt(kernelconfig.setting.cpu_mc_powersave);
	    	if ((i >= 0) && (i <= 2))
	    		spinner_mc_powersave.setIntelliSelection(i);
		}
		else
		{
			dataMcPowersave.clear();
			spinner_mc_powersave.setEnabled(false);
		}

    	// if voltage table is not empty, load current setting for voltage table
		// and apply to spinner from array adapter, otherwise disable spinner and
		// reset button and show the not implemented message
		if (kernelconfig.setting.cpu_voltages.length != 0)
		{
			textView_cpu_uv_not_implemented.setVisibility(View.GONE);
			// getPosition returns -1 for a stored profile name not in the list, and falls back to
			// "None".
			i = dataVoltagesProfile.getPosition(kernelconfig.setting.cpu_voltages_profile);
			if(i >= 0)
				spinner_uv_profile.setSelection(i);
			else
				spinner_uv_profile.setSelection(0);
	    	load_voltages_from_settings();
	    	refresh_uv_seekbars();
	    	
			// if predefined profile is enabled, disable voltage input buttons
	    	if(check_if_voltage_profile())
	    		control_voltage_ui(false);
		}
		else
		{
			spinner_uv_profile.setEnabled(false);
			button_uv_details_reset.setEnabled(false);
			textView_cpu_uv_not_implemented.setVisibility(View.VISIBLE);
		}
		
		// hide voltage apply and cancel buttons
		control_confirmation_area(false);
		
		// End listener blocking
    	block_listeners=false;
    }
    
    
    // update UV seekbars
    private void refresh_uv_seekbars()
    {
    	for (int i=0; i < button_uv_voltage.length; i++)
    	{
     		// Integer division rounds down to the step below, so a voltage between steps shows on
     		// the lower step: with UV_MIN 600 and UV_STEPS 25, a voltage of 1012 gives
     		// (1012-600)/25 = 16, which is 1000 on the bar.
     		Integer progress = (Integer.parseInt(button_uv_voltage[i].getText().toString()) - UV_MIN)/UV_STEPS;
     		seekbar_uv[i].setProgress(progress);
    	}
    }
        
    
    // write voltages to settings
    private void write_voltages_to_settings()
    {
    	for (int i=0; i < button_uv_voltage.length; i++)
   			kernelconfig.setting.cpu_voltages[i] = button_uv_voltage[i].getText().toString();
    }
    
    
    // ===========================================================================
    // Listeners
    // ===========================================================================
    
    
    // Button event handler: CPU undervolting -----------------------------------
    
    public class OnClick_Voltage implements OnClickListener 
    {
    	int i;
		String input_voltage;
    	
    	public void onClick(View v)
    	{
	        // when block flag is set, immediately return
	        if (block_listeners) 
	        	return;
    		
    		// when voltage profile is selected, immediately return (in this case manual override not allowed)
    		if(check_if_voltage_profile()) 
    			return;
    		
    		// Identifies the row by looking up the clicked view among the voltage buttons; the
    		// same index addresses the other per-row arrays.
    		i = Arrays.asList(button_uv_voltage).indexOf(v);
       		
    		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	    builder.setTitle(R.string.dialog_enter_voltage);

    	    // Create line in dialog for input
    	    final EditText input = new EditText(getActivity());
    	    input.setInputType(InputType.TYPE_CLASS_NUMBER);
    	    input.setText(button_uv_voltage[i].getText().toString());
    	    builder.setView(input);

    	    // Set buttons
    	    builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() 
    	    { 
    	        @Override
    	        public void onClick(DialogInterface dialog, int which) 
    	        { 
    	        	input_voltage = input.getText().toString();
    	            
    	            // if the voltage entered is empty or too high/low, show error message
    	        	if(input_voltage.length() == 0 || (Integer.parseInt(input_voltage) > UV_MAX) || (Integer.parseInt(input_voltage) < UV_MIN))
    	        	{
    	                Toast toast = Toast.makeText(input.getContext(), R.string.toast_invalid_voltage, Toast.LENGTH_SHORT); 
    	                toast.show();
    	        	}
    	        	else
    	        	{
   	            	    // The text changes only if the new value differs, so entering the current
   	            	    // voltage does not show Apply/Cancel.
   	            	    if(!button_uv_voltage[i].getText().equals(input_voltage))
	            	    	{
     		       		    	button_uv_voltage[i].setText(input_voltage);
	            	            refresh_uv_seekbars();
	            	            control_confirmation_area(true);
	            	    	}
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
    
    // Button event handler: Plus pressed for a voltage step
    public class OnClick_Plus implements OnClickListener 
    {
    	public void onClick(View v)
    	{
	        // when block flag is set, immediately return
	        if (block_listeners) 
	        	return;
	        
    		int i = Arrays.asList(button_uv_plus).indexOf(v);
        	Integer voltage = Integer.parseInt(button_uv_voltage[i].getText().toString());
        	voltage = voltage + UV_STEPS;
        	// Clamps at the kernel maximum; a value already at UV_MAX stays there but still shows
        	// the confirmation buttons.
        	if(voltage > UV_MAX) 
        		voltage = UV_MAX;
        	button_uv_voltage[i].setText(voltage.toString());
        	refresh_uv_seekbars();
        	control_confirmation_area(true);
    	}
    }

    
    // Button event handler: Minus pressed for a voltage step
    public class OnClick_Minus implements OnClickListener 
    {
    	public void onClick(View v)
    	{
	        // when block flag is set, immediately return
	        if (block_listeners) 
	        	return;
	        
    		int i = Arrays.asList(button_uv_minus).indexOf(v);
        	Integer voltage = Integer.parseInt(button_uv_voltage[i].getText().toString());
        	voltage = voltage - UV_STEPS;
        	// Clamps at the kernel minimum, in the same way as the plus button.
        	if(voltage < UV_MIN) 
        		voltage = UV_MIN;
        	button_uv_voltage[i].setText(voltage.toString());
        	refresh_uv_seekbars();
        	control_confirmation_area(true);
    	}
    }
    
    // ====================================================================================================================

    // Button event handler: Clicked reset button on details page
    public class OnClick_Reset implements OnClickListener 
    {
    	public void onClick(View v)
    	{
	        // when block flag is set, immediately return
	        if (block_listeners) 
	        	return;
	        
    		// Stock and current tables must match in length, or the loop would go out of bounds;
    		// otherwise only an error toast is shown.
    		if (kernelconfig.stock_setting.cpu_voltages.length == kernelconfig.setting.cpu_voltages.length)
    		{
    			for (int i=0; i < kernelconfig.setting.cpu_voltages.length; i++)
    	        	button_uv_voltage[i].setText(kernelconfig.stock_setting.cpu_voltages[i]);
    	        refresh_uv_seekbars();
		        control_confirmation_area(true);
    		}
    		else
    		{
                Toast toast = Toast.makeText(v.getContext(), R.string.toast_reset_error, Toast.LENGTH_LONG); 
                toast.show();
    		}
    	}
    }
    
    // ====================================================================================================================
    
    // Button event handler: Apply or cancel undervoltage setting
    public class OnClick_ConfirmationButtons implements OnClickListener 
    {
    	public void onClick(View v)
    	{
	        // when block flag is set, immediately return
	        if (block_listeners) 
	        	return;
	
	        // react depending on which view / button
	        Toast toast;
	        
	        switch (v.getId())
	        {
	            // apply voltage changes
	        	case R.id.button_cpu_uv_apply:
	        		write_voltages_to_settings();
	                // The preference_delay value defaults to "0" when not set and is passed to the
	                // settings writer as a string.
	                kernelconfig.write_settings(true, true, true, mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
	                
	                control_confirmation_area(false);
	                
	                toast = Toast.makeText(v.getContext(), R.string.toast_voltages_applied, Toast.LENGTH_SHORT); 
	                toast.show();
	        	    break;
	
	        	// cancel voltage changes
	        	case R.id.button_cpu_uv_cancel:
	        		// Cancel restores the button texts from the settings, which still hold the
	        		// last applied voltages because edits only change the buttons.
	        		load_voltages_from_settings();
	        		refresh_uv_seekbars();

	        		control_confirmation_area(false);
	        		
	                toast = Toast.makeText(v.getContext(), R.string.toast_voltages_reset, Toast.LENGTH_SHORT); 
	                toast.show();
	        		
	        		break;
	        }
    	}
    }
    
    // ====================================================================================================================
    
    // Long click listener for special modes
    public class CustomOnLongClickListener implements OnLongClickListener
    {
		public boolean onLongClick(View view)
		{
	        switch (view.getId())
	        {
	        	case R.id.textView_cpu_uv_warning:
	                textView_cpu_uv_warning.setVisibility(View.GONE);
	                // Persists the choice so refresh_screen hides the warning on every later
	                // visit.
	                mSharedPrefs.edit().putBoolean(Const.PREFERENCE_HIDE_CPU_UV_WARNING, true).commit();
	        		break;
	        }
	        
	        // Returning false leaves the long click unconsumed.
	        return false;
		}
    }
    
    // ====================================================================================================================
    
    // SeekBar event handler: Voltage
    public class UVSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener 
    {
    	@Override
       	public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) 
    	{
	        // when block flag is set, immediately return
	        if (block_listeners)
	        	return;
	
	        // only read input value if value has been changed from user
	        if (fromUser)
	        {
	     		int i = Arrays.asList(seekbar_uv).indexOf(seekbar);
	     		// Inverse of refresh_uv_seekbars: progress 16 with UV_MIN 600 and UV_STEPS 25
	     		// gives 600 + 25*16 = 1000. This only updates the button text; the setting is
	     		// written when Apply is pressed.
	     		button_uv_voltage[i].setText(Integer.toString(UV_MIN + (UV_STEPS*progress)));
	        }
    	}

		@Override
		public void onStartTrackingTouch(SeekBar seekbar) 
		{
			// do nothing
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekbar) 
		{
	        // when block flag is set, immediately return
	        if (block_listeners)
	        	return;

	        // show apply and cancel buttons
       		control_confirmation_area(true);
		}
    }
    
    
    // ====================================================================================================================
    
    // SeekBars event handler: Frequencies
    public class CPUFreqSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener 
    {
    	@Override
       	public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) 
    	{
	        // when block flag is set, immediately return
	        if (block_listeners)
	        	return;
	
	        // react according to which seekbar was used
	        Integer i;
	        Integer freq;
	        
	        if (seekbar == seekbar_cpu_max_freq)
	        {
	     		// Reverses the seekbar position back to a list index, mirroring refresh_screen:
	     		// with 5 entries, progress 3 reads list entry 1.
	     		i = kernelconfig.statics.lov_cpu_freq.length - 1 - progress;
	     		freq = Integer.parseInt(kernelconfig.statics.lov_cpu_freq[i]);

	     		// output in MHz
	     		freq = freq / 1000;
	    		textview_cpu_max_freq.setText(freq.toString() + "\nMHz");

	    		kernelconfig.setting.cpu_max_freq = kernelconfig.statics.lov_cpu_freq[i];
	        }

	        if (seekbar == seekbar_cpu_min_freq)
	        {
				// check if min freq is higher than max freq and if yes, adjust it
				if (seekbar_cpu_min_freq.getProgress() > seekbar_cpu_max_freq.getProgress())
					seekbar_cpu_min_freq.setProgress(seekbar_cpu_max_freq.getProgress());
				else
				{
					i = kernelconfig.statics.lov_cpu_freq.length - 1 - progress;
					freq = Integer.parseInt(kernelconfig.statics.lov_cpu_freq[i]);

					// output in MHz
					freq = freq / 1000;
					textview_cpu_min_freq.setText(freq.toString() + "\nMHz");
					
					kernelconfig.setting.cpu_min_freq = kernelconfig.statics.lov_cpu_freq[i];
				}
	        }
    	}

		@Override
		public void onStartTrackingTouch(SeekBar seekbar) 
		{
			// do nothing
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekbar) 
		{
	        // when block flag is set, immediately return
	        if (block_listeners)
	        	return;

	        // write settings file
	        kernelconfig.write_settings(true, true, true, mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
		}
    }
    
    // ====================================================================================================================
    
    // Spinner event handler: Idle mode, multicore powersave
    public class OnCustomItemSelectedListener implements OnItemSelectedListener 
    {
    	Integer pos;
    	
    	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
    	{
    		switch (parent.getId())
    		{
    			case R.id.spinner_idlemode:
			    	// Ignores selections IntelliSpinner does not report as user-made, such as the
			    	// setIntelliSelection call in refresh_screen. This listener does not check
			    	// block_listeners.
			    	if (spinner_idlemode.fromUser())
			    	{
			            // save settings
	    	        	pos = parent.getSelectedItemPosition();
	    	        	// Stores the list position as the mode value, so the order of the spinner
	    	        	// entries must match the values the kernel uses, 0 to 3.
	    	        	kernelconfig.setting.cpu_idle_mode = pos.toString();
	    	    		kernelconfig.write_settings(true, true, true, mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
			    	}
    				break;
    				
    			case R.id.spinner_mc_powersave:

    				if (spinner_mc_powersave.fromUser())
    				{
    	            	// Save Settings
    		            pos = parent.getSelectedItemPosition();
    		            // As with idle mode, the position is the value stored: 0 off, 1 on, 2
    		            // aggressive.
    		            kernelconfig.setting.cpu_mc_powersave = pos.toString();
    					kernelconfig.write_settings(true, true, true, mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
    	            	
    					// display message in case of aggressive or standard multi core powersave setting
    	            	if (kernelconfig.setting.cpu_mc_powersave.equals("1") || kernelconfig.setting.cpu_mc_powersave.equals("2"))
    	            	{
    	            		Messagebox_Helper.DisplayMessagebox(view.getContext(), getText(R.string.dialog_multicore_powersave).toString(), getText(R.string.dialog_multicore_powersave_message).toString());
    	            	}
    				}
    				
    				break;
    		}
    	}
    	
    	public void onNothingSelected(AdapterView<?> parent) 
    	{
    		// do nothing
    	}
    	
    }
    
    
    // ====================================================================================================================
    
    // Spinner event handler: Voltage profile
    public class OnItemSelected_voltage_profile implements OnItemSelectedListener 
    {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
		{
	        // when block flag is set, immediately return
	        if (block_listeners) 
	        	return;

	        // The first callback after the adapter is set (last position still -1) and any repeat
	        // of the same position are treated as not coming from the user. They only record the
	        // position, so the saved profile is not written again.
	        if ((intLastPos_spinner_uv_profile == -1) || (intLastPos_spinner_uv_profile == position))
	        {
	        	// when spinner selection is identical and not by user, immediately return
	        	intLastPos_spinner_uv_profile = position;
	        	return;
	        }
	        	
	        // remember position for the next check
	        intLastPos_spinner_uv_profile = position;
	        
        	// Save new value into settings
	        kernelconfig.setting.cpu_voltages_profile = parent.getSelectedItem().toString();
        	
			// if predefined profile is enabled, disable voltage input buttons and otherwise write new settings
	    	if(!check_if_voltage_profile())
	    	{
	    		// Switching back to "None" re-enables manual editing and saves only the profile
	    		// name; the voltages set by the previous profile are kept.
	    		control_voltage_ui(true);
	            kernelconfig.write_settings(true, true, true, mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
	    	}
	    	else
	    	{
	    		control_voltage_ui(false);
	    		
	    		control_confirmation_area(false);
	    		
	    		String cpu_uv_deltas[] = kernelconfig.get_cpu_voltages_profile(kernelconfig.setting.cpu_voltages_profile);
	            // The profile is applied only when it has exactly one delta per voltage step and
	            // the stock table as many steps; otherwise nothing changes beyond the UI being locked.
	            if(kernelconfig.setting.cpu_voltages.length == cpu_uv_deltas.length && kernelconfig.stock_setting.cpu_voltages.length == cpu_uv_deltas.length)
	            {
	            	for(Integer i=0; i<cpu_uv_deltas.length; i++)
	            	{
		            	// Profile values are deltas added to the stock voltages, not absolute
		            	// voltages: stock 1100 with a delta of -50 gives 1050. The sum is not
		            	// clamped to UV_MIN..UV_MAX.
		            	Integer voltage = Integer.parseInt(kernelconfig.stock_setting.cpu_voltages[i]);
		            	voltage = voltage + Integer.parseInt(cpu_uv_deltas[i]);
		            	button_uv_voltage[i].setText(voltage.toString());
	            	}
	            	
	            	refresh_uv_seekbars();
	            	
	            	// Profile voltages are written straight away without the Apply/Cancel step,
	            	// which is why the confirmation area was hidden above.
	            	write_voltages_to_settings();
	                kernelconfig.write_settings(true, true, true, mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
	            }
	            else
	            {
	                toast = Toast.makeText(parent.getContext(), R.string.toast_defect_profile, Toast.LENGTH_SHORT); 
	                toast.show();
	            }
	    	}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) 
		{
			// do nothing
		}
    }

}
