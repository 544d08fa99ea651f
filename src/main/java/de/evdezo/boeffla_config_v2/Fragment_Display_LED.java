/*
 * Binds the display, LED and touch controls of one screen to the string settings held in the
 * shared kernel configuration object, and writes them back when the user changes them.
 * onActivityCreated first replaces the static range limits with the kernel's reported parameters,
 * then finds each view, sizes every seek bar from those limits and fills the two mDNIe dropdowns
 * with the entries "0" to "9". Each onResume calls refresh_screen, which copies the current
 * settings into the controls while block_listeners is raised, so the listeners ignore those
 * programmatic changes. The three listener classes map user input back to setting strings and call
 * write_settings; seek bars write only when a drag ends.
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
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fragment_Display_LED extends Fragment {

	
	// constants
	
	// mDNIe
	private static int MDNIE_MODES = 9;
	/**
	 * Together with MDNIE_MODES, this is an inclusive upper bound: the dropdown loops run from 0
	 * up to and including it, so each list holds ten entries.
	 */
	private static int MDNIE_SCENARIOS = 9;

	// LED control
	private static int LED_SPEED_MIN = 0;
	/**
	 * Each range is a triple of minimum, maximum and step, kept in static, non-final fields:
	 * onActivityCreated overwrites them from the kernel's parameter arrays, so the values here
	 * apply only until then, and a change made by one instance is seen by every instance.
	 */
	private static int LED_SPEED_MAX = 15;
	private static int LED_SPEED_STEPS = 1;

	private static int LED_BRIGHTNESS_MIN = 0;
	private static int LED_BRIGHTNESS_MAX = 130;
	/**
	 * With these defaults, brightness runs from 0 to 130 in steps of 5, so its seek bar gets
	 * (130-0)/5 = 26 as its maximum, which gives 27 positions.
	 */
	private static int LED_BRIGHTNESS_STEPS = 5;

	// Touch wake
	private static int TOUCH_WAKE_DELAY_MIN = 0;
	/**
	 * With the defaults, the touch wake bar gets a maximum of (600000-0)/5000 = 120.
	 */
	private static int TOUCH_WAKE_DELAY_MAX = 600000;
	private static int TOUCH_WAKE_DELAY_STEPS = 5000;

	/**
	 * Here the minimum is not zero: the bar maximum is (2000-100)/100 = 19, and progress 0 stands
	 * for 100.
	 */
	private static int KNOCKON_DELAY_MIN = 100;
	private static int KNOCKON_DELAY_MAX = 2000;
	private static int KNOCKON_DELAY_STEPS = 100;
	
	// early suspend
	private static int EARLY_SUSPEND_DELAY_MIN = 0;
	/**
	 * With the defaults, the bar maximum is (700-0)/25 = 28.
	 */
	private static int EARLY_SUSPEND_DELAY_MAX = 700;
	private static int EARLY_SUSPEND_DELAY_STEPS = 25;

	
	// declarations

	// kernel configuration
	KernelConfig kernelconfig;

	// preferences
	private SharedPreferences mSharedPrefs;

	// listeners on / off parameter
	boolean block_listeners = true;

	// display and LED views
	Switch switch_led_fade;
	Switch switch_touch_boost;
	Switch switch_touch_wake;
	Switch switch_touch_wake_charger_mode;
	Switch switch_sharpness_tweak;
	Switch switch_knockon;

	Switch switch_mdnie_overwrite;
	Switch switch_mdnie_negative;
	
	Switch switch_touch_led_force_disable;
	Switch switch_touch_led_handling;
	Switch switch_touch_led_touchscreen;

	SeekBar seekBar_led_speed;
	SeekBar seekBar_led_brightness;
	SeekBar seekBar_touchboost_freq;
	SeekBar seekBar_touch_wake_delay;
	SeekBar seekBar_knockon_delay;
	SeekBar seekBar_early_suspend_delay;

	TextView textView_led_speed;
	TextView textView_led_brightness;
	TextView textView_touchboost_freq;
	TextView textView_touch_wake_delay;
	TextView textView_knockon_delay;
	TextView textView_early_suspend_delay;

	IntelliSpinner spinner_mdnie_mode;
	IntelliSpinner spinner_mdnie_scenario;

	/**
	 * These are the adapters and backing lists for the two mDNIe dropdowns; onActivityCreated
	 * clears the lists before refilling them, so running it again on the same instance does not
	 * duplicate entries.
	 */
	ArrayAdapter<String> dataMdnieMode;
	ArrayAdapter<String> dataMdnieScenario;
	List<String> arrMdnieMode = new ArrayList<String>();
	List<String> arrMdnieScenario = new ArrayList<String>();


	//******************************************************************
	// Lifecycle
	//******************************************************************

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		
		// create main view
		return inflater.inflate(R.layout.fragment_display_led, container, false);
	}


	/**
	 * This runs after onCreateView, so getView() returns the inflated layout here; the host
	 * activity must be a MainActivity, and this fragment holds the same kernelconfig object as
	 * that activity.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initialise parameter
		block_listeners = true;

		// get access to global objects
		kernelconfig = ((MainActivity)getActivity()).kernelconfig;
		// The preference store supplies the delay string that is handed to every write_settings
		// call in this fragment.
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// fetch parameter settings
		try
		{
			// Each group is applied only when the kernel's array is long enough; otherwise the
			// earlier values stay. A parse failure or a null array jumps to the catch, which keeps
			// any fields already assigned and leaves the remaining fields unchanged.
			if (kernelconfig.statics.param_led.length >= 6)
			{
				LED_SPEED_MIN = Integer.parseInt(kernelconfig.statics.param_led[0]);
				LED_SPEED_MAX = Integer.parseInt(kernelconfig.statics.param_led[1]);
				LED_SPEED_STEPS = Integer.parseInt(kernelconfig.statics.param_led[2]);
				LED_BRIGHTNESS_MIN = Integer.parseInt(kernelconfig.statics.param_led[3]);
				LED_BRIGHTNESS_MAX = Integer.parseInt(kernelconfig.statics.param_led[4]);
				LED_BRIGHTNESS_STEPS =  Integer.parseInt(kernelconfig.statics.param_led[5]);
			}
	
			if (kernelconfig.statics.param_touchwake.length >= 3)
			{
				TOUCH_WAKE_DELAY_MIN = Integer.parseInt(kernelconfig.statics.param_touchwake[0]);
				TOUCH_WAKE_DELAY_MAX = Integer.parseInt(kernelconfig.statics.param_touchwake[1]);
				TOUCH_WAKE_DELAY_STEPS =  Integer.parseInt(kernelconfig.statics.param_touchwake[2]);
			}
			
			// param_touchwake carries two triples: entries 0 to 2 hold the touch wake delay and
			// entries 3 to 5 hold the knock-on delay, so a three-entry array updates only the
			// first triple.
			if (kernelconfig.statics.param_touchwake.length >= 6)
			{
				KNOCKON_DELAY_MIN = Integer.parseInt(kernelconfig.statics.param_touchwake[3]);
				KNOCKON_DELAY_MAX = Integer.parseInt(kernelconfig.statics.param_touchwake[4]);
				KNOCKON_DELAY_STEPS =  Integer.parseInt(kernelconfig.statics.param_touchwake[5]);
			}
			
			if (kernelconfig.statics.param_early_suspend_delay.length >= 3)
			{
				EARLY_SUSPEND_DELAY_MIN = Integer.parseInt(kernelconfig.statics.param_early_suspend_delay[0]);
				EARLY_SUSPEND_DELAY_MAX = Integer.parseInt(kernelconfig.statics.param_early_suspend_delay[1]);
				EARLY_SUSPEND_DELAY_STEPS =  Integer.parseInt(kernelconfig.statics.param_early_suspend_delay[2]);
			}
		}
		catch (Exception e)
		{
			// A failure is only logged; initialisation continues with whatever limits are set at
			// that point.
			FS_Helper.writeLogException(e);
		}
		
		// get view handles for display elements
		switch_led_fade = (Switch) getView().findViewById(R.id.switch_led_fade);
		switch_touch_boost= (Switch) getView().findViewById(R.id.switch_touch_boost);
		switch_touch_wake = (Switch) getView().findViewById(R.id.switch_touch_wake);
		switch_touch_wake_charger_mode = (Switch) getView().findViewById(R.id.switch_touch_wake_charger_mode);
		switch_knockon = (Switch) getView().findViewById(R.id.switch_knockon);
		switch_sharpness_tweak = (Switch) getView().findViewById(R.id.switch_sharpness_tweak);

		switch_mdnie_overwrite = (Switch) getView().findViewById(R.id.switch_mdnie_overwrite);
		switch_mdnie_negative = (Switch) getView().findViewById(R.id.switch_mdnie_negative);
		
		switch_touch_led_force_disable = (Switch) getView().findViewById(R.id.switch_touch_led_force_disable);
		switch_touch_led_handling = (Switch) getView().findViewById(R.id.switch_touch_led_handling);
		switch_touch_led_touchscreen = (Switch) getView().findViewById(R.id.switch_touch_led_touchscreen);
		
		seekBar_led_speed = (SeekBar) getView().findViewById(R.id.seekBar_led_speed);
		seekBar_led_brightness = (SeekBar) getView().findViewById(R.id.seekBar_led_brightness);
		seekBar_touchboost_freq = (SeekBar) getView().findViewById(R.id.seekBar_touchboost_freq);
		seekBar_touch_wake_delay = (SeekBar) getView().findViewById(R.id.seekBar_touch_wake_delay);
		seekBar_knockon_delay = (SeekBar) getView().findViewById(R.id.seekBar_knockon_delay);
		seekBar_early_suspend_delay = (SeekBar) getView().findViewById(R.id.seekBar_early_suspend_delay);

		textView_led_speed = (TextView) getView().findViewById(R.id.textView_led_speed);
		textView_led_brightness = (TextView) getView().findViewById(R.id.textView_led_brightness);
		textView_touchboost_freq = (TextView) getView().findViewById(R.id.textView_touchboost_freq);
		textView_touch_wake_delay = (TextView) getView().findViewById(R.id.textView_touch_wake_delay);
		textView_knockon_delay = (TextView) getView().findViewById(R.id.textView_knockon_delay);
		textView_early_suspend_delay = (TextView) getView().findViewById(R.id.textView_early_suspend_delay);

		spinner_mdnie_scenario = (IntelliSpinner) getView().findViewById(R.id.spinner_mdnie_scenario);
		spinner_mdnie_mode = (IntelliSpinner) getView().findViewById(R.id.spinner_mdnie_mode);
		
		// display element initialisation
		seekBar_led_speed.setMax((LED_SPEED_MAX-LED_SPEED_MIN)/LED_SPEED_STEPS);
		// Seek bars store a zero-based step index, not the value itself: the maximum is the number
		// of steps between the limits, so each step size must be non-zero, since it is a divisor.
		seekBar_led_speed.setOnSeekBarChangeListener(new CustomOnSeekBarChangeListener());

		seekBar_led_brightness.setMax((LED_BRIGHTNESS_MAX-LED_BRIGHTNESS_MIN)/LED_BRIGHTNESS_STEPS);
		seekBar_led_brightness.setOnSeekBarChangeListener(new CustomOnSeekBarChangeListener());

		// The touch boost bar indexes the kernel's list of CPU frequency strings rather than a
		// numeric range, so its maximum is the last index of that list.
		seekBar_touchboost_freq.setMax(kernelconfig.statics.lov_cpu_freq.length-1);
		seekBar_touchboost_freq.setOnSeekBarChangeListener(new CustomOnSeekBarChangeListener());
		
		seekBar_touch_wake_delay.setMax((TOUCH_WAKE_DELAY_MAX-TOUCH_WAKE_DELAY_MIN)/TOUCH_WAKE_DELAY_STEPS);
		seekBar_touch_wake_delay.setOnSeekBarChangeListener(new CustomOnSeekBarChangeListener());

		seekBar_knockon_delay.setMax((KNOCKON_DELAY_MAX-KNOCKON_DELAY_MIN)/KNOCKON_DELAY_STEPS);
		seekBar_knockon_delay.setOnSeekBarChangeListener(new CustomOnSeekBarChangeListener());
		
		seekBar_early_suspend_delay.setMax((EARLY_SUSPEND_DELAY_MAX-EARLY_SUSPEND_DELAY_MIN)/EARLY_SUSPEND_DELAY_STEPS);
		seekBar_early_suspend_delay.setOnSeekBarChangeListener(new CustomOnSeekBarChangeListener());

		// Each view gets its own listener instance; all of them share the fragment's fields and
		// branch on the view id.
		switch_led_fade.setOnCheckedChangeListener(new CustomOnCheckedChangeListener());
		switch_touch_boost.setOnCheckedChangeListener(new CustomOnCheckedChangeListener());
		switch_touch_wake.setOnCheckedChangeListener(new CustomOnCheckedChangeListener());
		switch_touch_wake_charger_mode.setOnCheckedChangeListener(new CustomOnCheckedChangeListener());
		switch_knockon.setOnCheckedChangeListener(new CustomOnCheckedChangeListener());
		switch_sharpness_tweak.setOnCheckedChangeListener(new CustomOnCheckedChangeListener());

		switch_mdnie_overwrite.setOnCheckedChangeListener(new CustomOnCheckedChangeListener());
		switch_mdnie_negative.setOnCheckedChangeListener(new CustomOnCheckedChangeListener());

		switch_touch_led_force_disable.setOnCheckedChangeListener(new CustomOnCheckedChangeListener());
		switch_touch_led_handling.setOnCheckedChangeListener(new CustomOnCheckedChangeListener());
		switch_touch_led_touchscreen.setOnCheckedChangeListener(new CustomOnCheckedChangeListener());

		spinner_mdnie_mode.setOnItemSelectedListener(new CustomOnItemSelectedListener());
		spinner_mdnie_scenario.setOnItemSelectedListener(new CustomOnItemSelectedListener());

		// mDnie mode populate dropdown
		arrMdnieMode.clear();
		// The loop runs from 0 to MDNIE_MODES inclusive and yields "0" to "9", so position n holds
		// the text of n; this lets refresh_screen and the spinner listener use the mode number
		// directly as the position.
		for (Integer i=0; i<=MDNIE_MODES; i++)
		{
			arrMdnieMode.add(i.toString().trim());
		}
		
		dataMdnieMode = new ArrayAdapter<String>(spinner_mdnie_mode.getContext(), android.R.layout.simple_spinner_item, arrMdnieMode);
		dataMdnieMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_mdnie_mode.setAdapter(dataMdnieMode);
		spinner_mdnie_mode.setOnItemSelectedListener(new CustomOnItemSelectedListener());

		// mDnie scenario populate dropdown
		arrMdnieScenario.clear();
		for (Integer i=0; i<=MDNIE_SCENARIOS; i++)
		{
			arrMdnieScenario.add(i.toString().trim());
		}
		
		dataMdnieScenario = new ArrayAdapter<String>(spinner_mdnie_mode.getContext(), android.R.layout.simple_spinner_item, arrMdnieScenario);
		dataMdnieScenario.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_mdnie_scenario.setAdapter(dataMdnieScenario);
		spinner_mdnie_scenario.setOnItemSelectedListener(new CustomOnItemSelectedListener());
		
	}

	
	/**
	 * Because it refreshes on every resume, the controls show the current contents of the shared
	 * settings whenever the fragment returns; this is also the first point where block_listeners
	 * drops to false, so no listener acts between onActivityCreated and here.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// refresh the display
		refresh_screen();
	}
	
	
	/**
	 * Integer division truncates: "1400000" gives "1400" and "7500" gives "7". A non-numeric
	 * string throws a NumberFormatException back to the caller.
	 */
	private String divide_by_thousand(String value) {
	    Integer i = Integer.parseInt(value);
		return Integer.valueOf(i/1000).toString();
	}

	//******************************************************************
	// Helper methods
	//******************************************************************
	
	private void refresh_screen()
	{
		// block listeners
		block_listeners = true;
		
		// reset display controls to kernel config values
		if (!kernelconfig.setting.led_speed.equals(""))
		{
			// Each block shows a setting only when the kernel reported a value; an empty string
			// disables the matching controls instead. Because block_listeners is true throughout,
			// the setChecked and setProgress calls here write nothing back.
			switch_led_fade.setChecked(kernelconfig.setting.led_mode.equals("1"));
			// A value becomes a step index as (value - MIN) / STEPS, truncated: speed 7 with a
			// minimum of 0 and a step of 1 gives progress 7.
			seekBar_led_speed.setProgress((Integer.parseInt(kernelconfig.setting.led_speed) - LED_SPEED_MIN )/LED_SPEED_STEPS);
			// Brightness 67 with a step of 5 gives progress 13, which maps back to 65 if the bar
			// is moved later; the label still shows the raw 67.
			seekBar_led_brightness.setProgress((Integer.parseInt(kernelconfig.setting.led_intensity) - LED_BRIGHTNESS_MIN )/LED_BRIGHTNESS_STEPS);
			textView_led_speed.setText(kernelconfig.setting.led_speed);
			textView_led_brightness.setText(kernelconfig.setting.led_intensity);
		}
		else
		{
			// This method has no matching setEnabled(true) for these controls, so once disabled
			// here they stay disabled.
			switch_led_fade.setEnabled(false);
			seekBar_led_speed.setEnabled(false);
			seekBar_led_brightness.setEnabled(false);
		}

		if (!kernelconfig.setting.touchboost.equals(""))
		{
			switch_touch_boost.setChecked(kernelconfig.setting.touchboost.equals("1"));
			Integer i; Integer freq ; String strfreq = ""; 
            // Parsing and formatting again drops any leading zeros, so the string can match an
            // entry of lov_cpu_freq exactly.
            freq = Integer.parseInt(kernelconfig.setting.touchboost_freq);
            strfreq=freq.toString();
            i = Arrays.asList(kernelconfig.statics.lov_cpu_freq).indexOf(strfreq);
            // The bar runs opposite to list order: with four frequencies, index 1 becomes progress
            // 4-1-1 = 2, and onProgressChanged maps progress 2 back to index 1.
            i =  kernelconfig.statics.lov_cpu_freq.length-1-i;
            seekBar_touchboost_freq.setProgress(i);
            // The label shows the frequency divided by 1000, truncated.
            textView_touchboost_freq.setText(divide_by_thousand(kernelconfig.setting.touchboost_freq));
		}
		else
		{
			switch_touch_boost.setEnabled(false);
			seekBar_touchboost_freq.setEnabled(false);
		}

		if (!kernelconfig.setting.touchwake.equals(""))
		{
			switch_touch_wake.setChecked(kernelconfig.setting.touchwake.equals("1"));
			seekBar_touch_wake_delay.setProgress((Integer.parseInt(kernelconfig.setting.touchwake_delay) - TOUCH_WAKE_DELAY_MIN )/TOUCH_WAKE_DELAY_STEPS);
			textView_touch_wake_delay.setText(divide_by_thousand(kernelconfig.setting.touchwake_delay));
		}
		else
		{
			switch_touch_wake.setEnabled(false);
			seekBar_touch_wake_delay.setEnabled(false);
		}

		if (!kernelconfig.setting.touchwake_charger_mode.equals(""))
		{
			switch_touch_wake_charger_mode.setChecked(kernelconfig.setting.touchwake_charger_mode.equals("1"));
		    // Charger mode and knock-on depend on touch wake: they are enabled only while touch
		    // wake is checked, and the touch wake listener toggles them again later.
		    switch_touch_wake_charger_mode.setEnabled(switch_touch_wake.isChecked());
		}
		else
		{
			switch_touch_wake_charger_mode.setEnabled(false);
		}

		if (!kernelconfig.setting.knockon.equals(""))
		{
			switch_knockon.setChecked(kernelconfig.setting.knockon.equals("1"));
			switch_knockon.setEnabled(switch_touch_wake.isChecked());
			// A knock-on delay of 500, with a minimum of 100 and a step of 100, gives progress
			// (500-100)/100 = 4.
			seekBar_knockon_delay.setProgress((Integer.parseInt(kernelconfig.setting.knockon_delay) - KNOCKON_DELAY_MIN )/KNOCKON_DELAY_STEPS);
			seekBar_knockon_delay.setEnabled(switch_touch_wake.isChecked());
			textView_knockon_delay.setText(kernelconfig.setting.knockon_delay);
		}
		else
		{
			switch_knockon.setEnabled(false);
			seekBar_knockon_delay.setEnabled(false);
		}
		
		// Early suspend has only a delay bar and no on/off switch.
		if (!kernelconfig.setting.early_suspend_delay.equals(""))
		{
			seekBar_early_suspend_delay.setProgress((Integer.parseInt(kernelconfig.setting.early_suspend_delay) - EARLY_SUSPEND_DELAY_MIN )/EARLY_SUSPEND_DELAY_STEPS);
			textView_early_suspend_delay.setText(kernelconfig.setting.early_suspend_delay);
		}
		else
		{
			seekBar_early_suspend_delay.setEnabled(false);
		}

		if (!kernelconfig.setting.sharpnessfix.equals(""))
		{
			switch_sharpness_tweak.setChecked(kernelconfig.setting.sharpnessfix.equals("1"));
		}
		else
		{
			switch_sharpness_tweak.setEnabled(false);
		}

 		// The overwrite switch is set without an empty check; an empty setting just leaves it
 		// unchecked.
 		switch_mdnie_overwrite.setChecked(kernelconfig.setting.mdnie_overwrite.equals("1"));

 		Integer i = 0;
		// Prefixing "0" lets an empty setting parse as 0 and leaves numbers unchanged: "5" becomes
		// "05", which parses to 5.
		i = Integer.parseInt("0" + kernelconfig.setting.mdnie_mode);
		// Kernel values beyond the entries "0".."9" do not fit the spinner, so a fallback entry is
		// looked up (the first entry, where there is none) instead of selecting past the end.
		if (i >= spinner_mdnie_mode.getCount())
			i = Math.max(0, arrMdnieMode.indexOf("Standard"));
		spinner_mdnie_mode.setIntelliSelection(i);
		// The spinner is usable only while overwrite is on and the kernel reports a mode.
		spinner_mdnie_mode.setEnabled(switch_mdnie_overwrite.isChecked() && !kernelconfig.setting.mdnie_mode.equals(""));

		i = Integer.parseInt("0" + kernelconfig.setting.mdnie_scenario);
		if (i >= spinner_mdnie_scenario.getCount())
			i = Math.max(0, arrMdnieScenario.indexOf("Standard"));
		spinner_mdnie_scenario.setIntelliSelection(i);
		spinner_mdnie_scenario.setEnabled(switch_mdnie_overwrite.isChecked() && !kernelconfig.setting.mdnie_scenario.equals(""));

		// Negative mode follows the same rule as the two dropdowns: it is usable only while
		// overwrite is on and the kernel reports a value.
		switch_mdnie_negative.setChecked(kernelconfig.setting.mdnie_negative.equals("1"));
		switch_mdnie_negative.setEnabled(switch_mdnie_overwrite.isChecked() && !kernelconfig.setting.mdnie_negative.equals(""));
			
		
		if (!kernelconfig.setting.touch_led_force_disable.equals(""))
		{
			switch_touch_led_force_disable.setChecked(kernelconfig.setting.touch_led_force_disable.equals("1"));
		}
		else
		{
			switch_touch_led_force_disable.setEnabled(false);
		}
		
		// While force disable is "1", both dependent LED switches are greyed out; the blocks below
		// may disable them further when their own setting is empty, but they never re-enable them.
		switch_touch_led_handling.setEnabled(!kernelconfig.setting.touch_led_force_disable.equals("1"));
		switch_touch_led_touchscreen.setEnabled(!kernelconfig.setting.touch_led_force_disable.equals("1"));

		if (!kernelconfig.setting.touch_led_handling.equals(""))
		{
			switch_touch_led_handling.setChecked(kernelconfig.setting.touch_led_handling.equals("1"));
		}
		else
		{
			switch_touch_led_handling.setEnabled(false);
		}

		if (!kernelconfig.setting.touch_led_touchscreen.equals(""))
		{
			switch_touch_led_touchscreen.setChecked(kernelconfig.setting.touch_led_touchscreen.equals("1"));
		}
		else
		{
			switch_touch_led_touchscreen.setEnabled(false);
		}

		// unblock listeners
		block_listeners = false;
	}

	
	//******************************************************************
	// Inner classes
	//******************************************************************

	// On item selected listener for all spinner views
	public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		/**
		 * Both spinners write their selection immediately, and the position equals the mode or
		 * scenario number because the lists hold "0" to "9". This listener checks fromUser()
		 * rather than block_listeners.
		 */
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			// check which view invoked with listener and act accordingly
			switch (parent.getId())
			{
			case R.id.spinner_mdnie_mode:

				// user action?
				if (!spinner_mdnie_mode.fromUser()) return;

				Integer pos = parent.getSelectedItemPosition();
				kernelconfig.setting.mdnie_mode = pos.toString();
				// The stored Const.PREFERENCE_DELAY string, with "0" as the default, is passed as
				// the last argument of each write.
				kernelconfig.write_settings(true, true, true, mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
				break;

			case R.id.spinner_mdnie_scenario:

				// user action?
				if (!spinner_mdnie_scenario.fromUser()) return;

				pos = parent.getSelectedItemPosition();
				kernelconfig.setting.mdnie_scenario = pos.toString();
				kernelconfig.write_settings(true, true, true, mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
				break;
			}
		}


		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			// not used
		}

	}


	// On seekbar change listener for all seek bar views
	public class CustomOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener  {

		/**
		 * This ignores fromUser and relies on block_listeners alone. It only updates the setting
		 * in memory and its label; the kernel write waits for onStopTrackingTouch, so dragging
		 * through many positions leads to one write.
		 */
		@Override
		public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {

			// return immediately in case listeners shall be blocked
			if (block_listeners) return;

			// check which seek bar changed and update display plus backend env changes accordingly
			switch (seekbar.getId()) {

			case R.id.seekBar_led_speed:
				// A step index becomes a value again as STEPS * progress + MIN, which reverses the
				// mapping used in refresh_screen.
				Integer i = LED_SPEED_STEPS *progress + LED_SPEED_MIN;
				kernelconfig.setting.led_speed = i.toString();
				textView_led_speed.setText(kernelconfig.setting.led_speed);
				break;

			case R.id.seekBar_led_brightness:
				// With the defaults, brightness progress 13 gives 5*13+0 = 65.
				i = LED_BRIGHTNESS_STEPS *progress + LED_BRIGHTNESS_MIN;
				kernelconfig.setting.led_intensity = i.toString();
				textView_led_brightness.setText(kernelconfig.setting.led_intensity);
				break;

			case R.id.seekBar_touchboost_freq:
				// This reverse mapping matches refresh_screen: progress 0 selects the last list
				// entry, and the maximum progress selects entry 0. The setting receives the list
				// string itself.
				i = kernelconfig.statics.lov_cpu_freq.length -1 - progress;
				kernelconfig.setting.touchboost_freq = kernelconfig.statics.lov_cpu_freq[i];
				Integer freq = 0;
				freq = Integer.parseInt(kernelconfig.statics.lov_cpu_freq[i]); 
                freq = Integer.valueOf(freq/1000);
                textView_touchboost_freq.setText(divide_by_thousand(kernelconfig.setting.touchboost_freq));
				break;
		
			// With the defaults, progress 3 gives 5000*3+0 = 15000, which the label shows as "15".
			case R.id.seekBar_touch_wake_delay:
				i = TOUCH_WAKE_DELAY_STEPS *progress + TOUCH_WAKE_DELAY_MIN;
				kernelconfig.setting.touchwake_delay = i.toString();
				textView_touch_wake_delay.setText(divide_by_thousand(kernelconfig.setting.touchwake_delay));
				break;
				
			// Progress 0 gives KNOCKON_DELAY_MIN, so with the defaults the delay never drops below
			// 100.
			case R.id.seekBar_knockon_delay:
				i = KNOCKON_DELAY_STEPS *progress + KNOCKON_DELAY_MIN;
				kernelconfig.setting.knockon_delay = i.toString();
				textView_knockon_delay.setText(kernelconfig.setting.knockon_delay);
				break;
			
			case R.id.seekBar_early_suspend_delay:
				i = EARLY_SUSPEND_DELAY_STEPS *progress + EARLY_SUSPEND_DELAY_MIN;
				kernelconfig.setting.early_suspend_delay = i.toString();
				textView_early_suspend_delay.setText(kernelconfig.setting.early_suspend_delay);
				break;
			

			}
		}


		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// not used
		}


		/**
		 * The whole configuration is written once the user releases any seek bar.
		 */
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			// return immediately in case listeners shall be blocked
			if (block_listeners) return;

			// write kernel settings file
			kernelconfig.write_settings(true, true, true, mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
		}

	}


	// On checked change listener for all switch views
	public class CustomOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

		/**
		 * Every accepted change writes the full configuration after the switch statement,
		 * including the branches that also open a dialog.
		 */
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			// return immediately in case listeners shall be blocked
			if (block_listeners) return;

			// check which switch changed and update display plus backend env changes accordingly
			switch (buttonView.getId())
			{
			case R.id.switch_led_fade:
				kernelconfig.setting.led_mode = isChecked ? "1" : "0";
				break;
			case R.id.switch_touch_boost:
				kernelconfig.setting.touchboost = isChecked ? "1" : "0";
				break;
			// Dependent controls are re-enabled only when the kernel reported a value for them,
			// which matches the empty-string rule in refresh_screen.
			case R.id.switch_touch_wake:
				kernelconfig.setting.touchwake = isChecked ? "1" : "0";
				if (!kernelconfig.setting.touchwake_charger_mode.equals(""))
					switch_touch_wake_charger_mode.setEnabled(switch_touch_wake.isChecked());
				if (!kernelconfig.setting.knockon.equals(""))
				{
				    switch_knockon.setEnabled(switch_touch_wake.isChecked());
				    seekBar_knockon_delay.setEnabled(switch_touch_wake.isChecked());
				}
				break;
			case R.id.switch_touch_wake_charger_mode:
				kernelconfig.setting.touchwake_charger_mode = isChecked ? "1" : "0";
				break;
			case R.id.switch_knockon:
				kernelconfig.setting.knockon = isChecked ? "1" : "0";
			    break;
			case R.id.switch_sharpness_tweak:
				kernelconfig.setting.sharpnessfix = isChecked ? "1" : "0";
			    break;
			// Toggling overwrite re-evaluates the three mDNIe controls with the same rule
			// refresh_screen uses; the information dialog appears only when overwrite is switched
			// on.
			case R.id.switch_mdnie_overwrite:
				kernelconfig.setting.mdnie_overwrite = isChecked ? "1" : "0";
				spinner_mdnie_mode.setEnabled(switch_mdnie_overwrite.isChecked() && !kernelconfig.setting.mdnie_mode.equals(""));
				spinner_mdnie_scenario.setEnabled(switch_mdnie_overwrite.isChecked() && !kernelconfig.setting.mdnie_scenario.equals(""));
				switch_mdnie_negative.setEnabled(switch_mdnie_overwrite.isChecked() && !kernelconfig.setting.mdnie_negative.equals(""));
				
				// display information message in case overwriting activated
				if (switch_mdnie_overwrite.isChecked())
					doShowInfoDialog(R.string.dialog_message_mdnie);
				
				break;
			case R.id.switch_mdnie_negative:
				kernelconfig.setting.mdnie_negative = isChecked ? "1" : "0";
				break;
			// refresh_screen runs here to work out again which LED switches are enabled; it raises
			// and then lowers block_listeners itself, and the write after the switch statement
			// still follows.
			case R.id.switch_touch_led_force_disable:
				kernelconfig.setting.touch_led_force_disable = isChecked ? "1" : "0";

				// display information in case LED force disabled while handling is off, then refresh
				if (switch_touch_led_force_disable.isChecked() && !switch_touch_led_handling.isChecked()) { 
					doShowInfoDialog(R.string.label_touch_led_force_disable_message);
				}
				refresh_screen();
				break;
			case R.id.switch_touch_led_handling:
				kernelconfig.setting.touch_led_handling = isChecked ? "1" : "0";
				break;
			case R.id.switch_touch_led_touchscreen:
				kernelconfig.setting.touch_led_touchscreen = isChecked ? "1" : "0";
				break;
			}
			
			// write kernel config settings
			kernelconfig.write_settings(true, true, true, mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
		}

	}


	// Display info dialog
	private void doShowInfoDialog(int intMessage)
	{
		// This builds a one-button dialog from string resource ids; the OK handler is empty
		// because pressing the button already closes the dialog.
		AlertDialog.Builder alert = new AlertDialog.Builder((MainActivity)getActivity());
		alert.setTitle(R.string.dialog_title_information);
		alert.setMessage(intMessage);

		alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
			  }
		});

		alert.show();	
	}
	
}
