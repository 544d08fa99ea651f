/*
 * Fills the overview tab with the kernel and app versions, the newest stable and test versions
 * held by MainActivity, and a table of device readings from the shared AppConfig.
 * onActivityCreated must run before refresh_screen, because it takes appconfig from the activity,
 * binds the views and registers the fragment's tag; each refresh then rebuilds the whole table.
 * The two buttons store or clear a time-in-state and uptime reference in the default shared
 * preferences, which refresh_screen hands to get_time_in_state. The check box writes the USB mass
 * storage mode.
 */
package de.evdezo.boeffla_config_v2;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/*
 * Overview fragment: versions, readings of the device, web versions of the kernel
 */
public class Fragment_Overview extends Fragment
{
	// initialize variables
	AppConfig appconfig;
	private SharedPreferences mSharedPrefs;
	TextView textView_version, textView_updateversions;
	TableLayout table_overview;
	CheckBox checkBox_ums;
	Button button_set_reference, button_reset_reference;

	// create view
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Without this, onCreateOptionsMenu is never called, and the refresh item would not
		// appear.
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.fragment_overview, container, false);
	}

	// create
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// get app config and tell the main activity under which tag this fragment is found
		MainActivity activity = (MainActivity) getActivity();
		appconfig = activity.appconfig;
		activity.tagFragment_Overview = getTag();

		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);

		// read field access handles
		textView_version = (TextView) getView().findViewById(R.id.textView_version);
		textView_updateversions = (TextView) getView().findViewById(R.id.textView_updateversions);
		table_overview = (TableLayout) getView().findViewById(R.id.table_overview);
		checkBox_ums = (CheckBox) getView().findViewById(R.id.checkBox_ums);
		button_set_reference = (Button) getView().findViewById(R.id.button_set_reference);
		button_reset_reference = (Button) getView().findViewById(R.id.button_reset_reference);

		// listeners
		checkBox_ums.setOnClickListener(new OnClickListener());
		button_set_reference.setOnClickListener(new OnClickListener());
		button_reset_reference.setOnClickListener(new OnClickListener());

		refresh_screen();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.fragment_overview, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.menu_fragment_overview_update)
		{
			refresh_screen();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// refresh screen
	public void refresh_screen()
	{
		MainActivity activity = (MainActivity) getActivity();

		// versions of kernel and app
		textView_version.setText(getString(R.string.label_kernel_version) + " " + appconfig.get_kernelversion_string() + "\n"
				+ getString(R.string.label_app_version) + " " + getString(R.string.app_version));

		// newest versions on the web, highlighted if the running kernel's branch has a newer one
		if (activity.currentStableVersion.equals("") || activity.currentTestVersion.equals(""))
		{
			textView_updateversions.setText(R.string.versions_update_checker_error);
		}
		else
		{
			// Only the version of the branch the running kernel belongs to decides the highlight.
			String strBranchVersion = appconfig.get_isStable() ? activity.currentStableVersion : activity.currentTestVersion;

			textView_updateversions.setText(getString(R.string.versions_update_checker) + " "
					+ getString(R.string.kernel_branch_stable) + " " + activity.currentStableVersion + ", "
					+ getString(R.string.kernel_branch_test) + " " + activity.currentTestVersion);
			// The kernel version string is searched for "-<version>-". Example: with branch
			// version 1.6 and "Kernel-1.6-x", "-1.6-" is found and the color stays; with 1.7 it is
			// not found, and the text takes the update color.
			if (appconfig.get_kernelversion_string().indexOf("-" + strBranchVersion + "-") == -1)
				textView_updateversions.setTextColor(getResources().getColor(R.color.updateversion_text));
		}

		// readings of the device
		String[] strMemory = appconfig.get_memory_free();
		// Status "1" reads as enabled; any other value reads as disabled.
		String strZram = getString(appconfig.get_zram_status().equals("1") ? R.string.label_enabled : R.string.label_disabled);

		// If building the details throws, the error is logged and only the status word is shown.
		try
		{
			strZram = strZram + "\n" + String.format(getString(R.string.zram_details_label),
					appconfig.get_zram_disksize(), appconfig.get_zram_orig_datasize(), appconfig.get_zram_comp_datasize());
		}
		catch (Exception e)
		{
			FS_Helper.writeLogException(e);
		}

		// addRow only appends, so the old rows are cleared first; otherwise every refresh would
		// repeat them.
		table_overview.removeAllViews();
		addRow(R.string.label_uptime, appconfig.get_uptime());
		addRow(R.string.label_time_in_state, appconfig.get_time_in_state(
				mSharedPrefs.getString(Const.PREFERENCE_TIME_IN_STATE_REFERENCE, ""),
				mSharedPrefs.getString(Const.PREFERENCE_UPTIME_REFERENCE, "")));
		addRow(R.string.label_cpu_temperature, appconfig.get_cpu_temperature() + " °C");
		addRow(R.string.label_asv_level, appconfig.get_asv_level());
		addRow(R.string.label_charge_info, appconfig.get_charge_info());
		addRow(R.string.label_boeffla_sound_version, appconfig.get_boeffla_sound_version());
		addRow(R.string.label_overview_zram_status, strZram);
		// Values 0 to 2 of get_memory_free fill the memory row and values 3 to 5 the swap row,
		// each shown in MB.
		addRow(R.string.mem_details, strMemory[0] + " / " + strMemory[1] + " / " + strMemory[2] + " MB");
		addRow(R.string.swap_details, strMemory[3] + " / " + strMemory[4] + " / " + strMemory[5] + " MB");
		addRow(R.string.label_overview_swappiness, appconfig.get_swappiness());

		// usb mass storage mode
		checkBox_ums.setChecked(appconfig.get_ums_mode().equals("1"));
	}

	// add a row with a label and its value to the overview table
	private void addRow(int label, String strValue)
	{
		TableRow row = new TableRow(getActivity());
		TextView textLabel = new TextView(getActivity());
		TextView textValue = new TextView(getActivity());

		textLabel.setText(label);
		// setPadding works in pixels; 20 on the right keeps the label off its value, and 10 at the
		// bottom spaces the rows.
		textLabel.setPadding(0, 0, 20, 10);
		textValue.setText(strValue);
		row.addView(textLabel);
		row.addView(textValue);
		table_overview.addView(row);
	}

	// Buttons and check box
	public class OnClickListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.checkBox_ums:
					appconfig.set_ums_mode(checkBox_ums.isChecked() ? "1" : "0");
					break;

				case R.id.button_set_reference:
					// commit writes before returning, so the refresh_screen just below already
					// reads the new reference.
					mSharedPrefs.edit()
						.putString(Const.PREFERENCE_TIME_IN_STATE_REFERENCE, appconfig.get_time_in_state_reference())
						.putString(Const.PREFERENCE_UPTIME_REFERENCE, appconfig.get_uptime_reference())
						.commit();
					refresh_screen();
					break;

				case R.id.button_reset_reference:
					// Empty strings equal the defaults refresh_screen reads with, so a reset acts
					// as if no reference had ever been set.
					mSharedPrefs.edit()
						.putString(Const.PREFERENCE_TIME_IN_STATE_REFERENCE, "")
						.putString(Const.PREFERENCE_UPTIME_REFERENCE, "")
						.commit();
					refresh_screen();
					break;
			}
		}
	}
}
