package de.evdezo.boeffla_config_v2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows presets passed by the caller and returns the one chosen.
 */
public class PresetActivity extends Activity {

    ListView mListview;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
		
	}		

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Set activity title and layout
		setTitle(R.string.activitytitle_preset);
		setContentView(R.layout.activity_preset);	
		
		// Get ListView object from xml
		mListview = (ListView) findViewById(R.id.ListView_presets);
		
    	// Determine on click listener
    	mListview.setOnItemClickListener(new MyOnItemClickListener());
    }
    
	@Override
	protected void onResume() {

		super.onResume();

    	//define a new List object for mapping  data
		ArrayList<HashMap<String, String>> listPresets = new ArrayList<HashMap<String, String>>(2);

    	// get preset list from the invoking intent information
        Bundle mExtras = this.getIntent().getExtras();
        // Assumes the starting intent carries a "presetlist" string array; without extras this
        // throws.
        String[] PresetsArray = mExtras.getStringArray(Const.INTENT_DATA_PRESET_LIST);

        // Fill list with preset data
        for (int i=0; i<PresetsArray.length; i++) { 
        	
        	// Each entry is split on "~" into a name and a description; for example
        	// "Name~Desc^more" gives two parts.
        	String[] Preset = PresetsArray[i].split("~");
        	
        	// Entries without exactly one "~" are skipped silently, so the list may be shorter
        	// than the array or empty.
        	if (Preset.length == 2) {
	        	HashMap<String, String> mapPreset = new HashMap<String, String>();
	        	mapPreset.put("line1", Preset[0].trim());
	        	// A "^" in the description becomes a line break, so "a^b" shows on two lines.
	        	Preset[1] = Preset[1].replace("^", "\n");
	        	mapPreset.put("line2", Preset[1].trim());
	        	listPresets.add(mapPreset);
        	}
		}
        
        // Define adapter with two lines based on layout file
        String[] from = { "line1", "line2"};
        SimpleAdapter adapter = new SimpleAdapter(this, listPresets,
          android.R.layout.simple_list_item_2, from, new int[] {android.R.id.text1, android.R.id.text2 });

        // The adapter is rebuilt on every resume, so the list always reflects the current intent
        // extras.
        mListview.setAdapter(adapter);
	}
		
	
	//********************************** Class for onclick listener for preset list ******************************************	
	public class MyOnItemClickListener implements ListView.OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    	
			// retrieve string of clicked item of preset list
      	    TextView textPreset =(TextView)view.findViewById(android.R.id.text1);
      	    
      	    Intent data = new Intent();
      	    Bundle bundle = new Bundle();
      	    // Only the trimmed name from the first line is returned, not the description or
      	    // position.
      	    bundle.putString(Const.INTENT_DATA_PRESET, textPreset.getText().toString());
      	    data.putExtras(bundle);
      	    // The result must be set before finish() so the calling activity receives it.
      	    PresetActivity.this.setResult(RESULT_OK, data);  	    
            
      	    FS_Helper.writeLog("Preset applied: " + textPreset.getText().toString());	
              
      	    finish();
		}	
	}
}
