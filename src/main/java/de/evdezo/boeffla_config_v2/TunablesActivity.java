package de.evdezo.boeffla_config_v2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class TunablesActivity extends Activity
{
	// constant definitions
	private static final int TEXT_SIZE_TUNABLES_SP = 14;
	/**
	 * Raw "name~value;" string as received from the caller.
	 */
	private String mTunables;

	// create control variables
	TableLayout table_tunables;
	TextView textView_base_profile;
	Button button_tunables_ok;
	Button button_tunables_cancel;
	LinearLayout layout_confirmation_buttons;
	TableRow tablerow_tunable[];
	TextView name[];
	EditText value[];
	
	// called when screen orientation has changed
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	// called at creation of activity
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Set activity title and view
		setTitle(R.string.activitytitle_tunables);
        setContentView (R.layout.activity_tunables);
        
        // Create OK/Cancel buttons
        button_tunables_ok = (Button) findViewById(R.id.button_tunables_ok);
        button_tunables_cancel = (Button) findViewById(R.id.button_tunables_cancel);
        layout_confirmation_buttons = (LinearLayout) findViewById(R.id.layout_confirmation_buttons); 
    	textView_base_profile = (TextView) findViewById(R.id.textView_base_profile);
    	
    	// Allocate button listeners for OK/Cancel buttons
    	button_tunables_ok.setOnClickListener(new MyOnClickListener());
    	button_tunables_cancel.setOnClickListener(new MyOnClickListener());
    	
		table_tunables = (TableLayout) findViewById(R.id.table_tunables); 
	}
	
	
	// called if activity is resumed
	@Override
	protected void onResume() 
	{
		super.onResume();
		
    	// "last_governor" is read again on every resume, the tunables only once, so that a resume
    	// keeps the values being edited; the calling intent must carry both, or this throws.
    	textView_base_profile.setText(getIntent().getExtras().getString(Const.INTENT_DATA_LAST_GOV_PROFILE));
    	if (mTunables != null)
    		return;
    	
    	// delete views from table first 
		table_tunables.removeAllViews();
		
		// get tunables
		mTunables = getIntent().getExtras().getString(Const.INTENT_DATA_TUNABLES);
		String[] tunables = mTunables.split(";");
		
		// No ';'-separated entry at all shows nothing, not even the "no tunables" message,
		// and leaves name null, so OK would then fail in the click handler.
		if(tunables.length < 1) return;
		
		tablerow_tunable = new TableRow[tunables.length];
		name = new TextView[tunables.length];
		value = new EditText[tunables.length];
		
		TableRow.LayoutParams layoutparams1 = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		TableRow.LayoutParams layoutparams2 = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// set width of the value fields to 100 dp independent of resolution
		layoutparams2.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
		
		for (int i = 0; i < tunables.length; i++)
		{
			// Each entry must be "name~value"; entries with any other number of '~' parts get no
			// row and a null name slot, so OK drops them from the result.
			String[] tunable = tunables[i].split("~");
			if (tunable.length == 2)
			{
				tablerow_tunable[i] = new TableRow(this);
				name[i] = new TextView(this); 
				value[i] = new EditText(this); 
						
				name[i].setLayoutParams(layoutparams1);
				name[i].setText(tunable[0]);
				name[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_TUNABLES_SP);
				
				value[i].setLayoutParams(layoutparams2);
				value[i].setText(tunable[1]);
				// Number input stops the keyboard from offering letters, but the field can still
				// be left empty, which returns "name~;" for that entry.
				value[i].setInputType(InputType.TYPE_CLASS_NUMBER);
				value[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_TUNABLES_SP);
				
				tablerow_tunable[i].addView(name[i]);
				tablerow_tunable[i].addView(value[i]);
				
				table_tunables.addView(tablerow_tunable[i]);					
			}
			else
				name[i] = null;
		}
		
		// Counts only rows added above; the table was emptied at the start of onResume, so zero
		// means no entry parsed into a pair.
		if (table_tunables.getChildCount() == 0)
		{
			// No tunables
			TextView textview_message = new TextView(this);
			
			TableLayout.LayoutParams layoutMessage = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.MATCH_PARENT);
			layoutMessage.setMargins(30, 30, 30, 30);
			textview_message.setLayoutParams(layoutMessage);
			
			textview_message.setText(R.string.message_no_tunables);
			table_tunables.addView(textview_message);
			
			// With nothing to edit, only Cancel can close the screen.
			button_tunables_ok.setEnabled(false);
		}
		
		// Moves focus to the button bar so no value field gets focus on start.
		layout_confirmation_buttons.requestFocusFromTouch();
	}
	
	
	// OnClick listener for all control buttons
	public class MyOnClickListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View view)
		{
			String tunablesResult="";
		    
		    switch (view.getId())  
		    {
		    	case R.id.button_tunables_ok:
	    			
	    			// Rebuilds the string in the same "name~value;" format it was read in,
	    			// skipping null slots, so every kept entry ends with ';'. If no entry was
	    			// kept, the result is an empty string.
	    			for(int i=0; i<name.length;i++)
	    				if (name[i] != null)
	    					tunablesResult = tunablesResult + name[i].getText().toString() + "~" + 
	    					   		 		 value[i].getText().toString() + ";";
	    			
	    			// put result into bundle and return to calling activity
	    			Intent data = new Intent();
	    			Bundle bundle = new Bundle();
	    			bundle.putString(Const.INTENT_DATA_TUNABLES, tunablesResult);
	    			data.putExtras(bundle);
	    			setResult(Activity.RESULT_OK, data);
	    			
	    			// Write to debug log
	    			FS_Helper.writeLog("New tunables set");
	    			
	    			finish();
	    			break;
		    	
		    	case R.id.button_tunables_cancel:
		    		
		    		// Cancel returns no data, so the caller keeps its old tunables.
		    		setResult(Activity.RESULT_CANCELED, null);
		    		finish();
		    		break;
		    	
		    	default:
		    		break;
		    }
		}
	}	
}
