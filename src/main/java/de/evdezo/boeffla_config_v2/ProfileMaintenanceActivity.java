/*
 * Shows the stored kernel-setting profiles from DB_Helper in a list, returns the tapped profile's
 * name to the calling activity, and offers per-row actions through a context menu: copy, rename,
 * edit description, reset to stock, create a launcher shortcut, export to a JSON file and delete.
 * Two buttons create a new stock profile or open FileBrowserActivity to pick a profile file, and
 * onActivityResult passes the chosen path to loadProfileDialog for import. Each dialog method
 * stores its target profile in mHelperProfile, and its OK handler reads it back later.
 * mActiveProfile, taken from the start intent, drives highlighting, blocks deletion and triggers
 * the early return after a rename. Every change ends in refresh_screen, which closes the old
 * cursor and rebuilds the list adapter.
 */
package de.evdezo.boeffla_config_v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import org.json.JSONObject;

public class ProfileMaintenanceActivity extends Activity
{

	/**
	 * Used as the suffix of exported file names, as the file browser filter, and stripped from an
	 * imported file name to propose the new profile name.
	 */
	private static final String FILE_EXTENSION_PROFILE = "bcprofile";

	
	/**
	 * Profile the most recently opened dialog works on; each dialog method overwrites it when it
	 * opens, and its OK handler reads it later. An empty value in copyProfileDialog means the new
	 * profile is built from stock settings.
	 */
	private String mHelperProfile = "";
	/**
	 * Name handed in by the caller; it stays empty when the intent carries no extras, so no row is
	 * highlighted and the active-profile guards never match.
	 */
	private String mActiveProfile = "";
	private Toast mToast;
	private ListView mListview;
	private Button mButton_create_profile;
	private Button mButton_load_profile;
	private Button mButton_load_profile_foreign;
	private DB_Helper mDatabase;
	/**
	 * Cursor columns mapped onto text1 and text2 of the two-line row layout; read_profile_list
	 * must return both, plus the _id column CursorAdapter needs for the row ids used by the
	 * listeners.
	 */
	private static final String COLUMN_NAME_PROFILE = "profile";
	private static final String COLUMN_NAME_VALUE = "value";
	/**
	 * Current list adapter; its cursor is closed both when refresh_screen replaces it and in
	 * onDestroy.
	 */
	private CustomSimpleCursorAdapter mDataProfiles;
	private SharedPreferences mSharedPrefs;

	
    /** Activity Lifecycle */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        // The database helper and list view must be set up before refresh_screen runs at the end,
        // since it queries one and fills the other.
        super.onCreate(savedInstanceState);
   	 
    	// get database connection
		mDatabase = new DB_Helper(this);
    	
		// get shared preferences from preferences activity
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		
    	// configure title of activity
    	setTitle(R.string.activitytitle_profile_maintenance);
    	
		// configure layout
        setContentView(R.layout.activity_profile_maintenance);

		// handle screen elements
		mListview = (ListView) findViewById(R.id.ListView_profiles);
		mButton_create_profile = (Button) findViewById(R.id.button_create_profile);
		mButton_load_profile = (Button) findViewById(R.id.button_load_profile);
		mButton_load_profile_foreign = (Button) findViewById(R.id.button_load_profile_foreign);

		// register listeners
    	mListview.setOnItemClickListener(new MyOnItemClickListener());
        // A long press inflates the context menu; the chosen item arrives in onContextItemSelected
        // with the row id in its AdapterContextMenuInfo.
        mListview.setOnCreateContextMenuListener(new MyOnCreateContextMenuListener());
		// Each button gets its own listener instance, but all share one class that switches on the
		// view id.
		mButton_create_profile.setOnClickListener(new CustomOnClickListener());
		mButton_load_profile.setOnClickListener(new CustomOnClickListener());
		mButton_load_profile_foreign.setOnClickListener(new CustomOnClickListener());

		// determine active profile passed via intent
    	Intent intent = getIntent();
    	Bundle bundle = intent.getExtras();
    	// The active profile is read only when extras exist; if the key itself is absent,
    	// getString yields null.
    	if (bundle != null)
    		mActiveProfile = getIntent().getExtras().getString(Const.INTENT_DATA_CURR_PROFILE);
    	
    	// initialise screen
    	refresh_screen();
    }
    
    

	/** Menu interaction */    
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
    	// get supporting parameters
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();    	
    	// The row id is resolved to a profile name once, and kept final so the delete confirmation
    	// callback can still use it after this method has returned.
    	final String strSelectedProfile = mDatabase.read_profile_by_rowid(info.id);
    	String strFilePath;
		AlertDialog.Builder alert;
		
    	
    	switch (item.getItemId()) 
    	{
    		case R.id.menu_copy_selected_profile:
    			copyProfileDialog(strSelectedProfile);    			
    			break;
    			
    		case R.id.menu_edit_name:
    			// The default profile may not be renamed; the dialog's OK button does nothing but
    			// close it.
    			if (strSelectedProfile.equals(Const.PROFILE_NAME_DEFAULT))
    			{
					alert = new AlertDialog.Builder(this);
					alert.setTitle(R.string.dialog_invalid_profile);
					alert.setMessage(R.string.dialog_default_profile_change_message);
					alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {}
					});
					alert.show();
    			}
    			else
    				EditNameDialog(strSelectedProfile);
    			break;
    			
    		case R.id.menu_edit_description:
    			EditDescriptionsDialog(strSelectedProfile);
    			break;

    		case R.id.menu_reset_profile:
    			// Stock values are written before refresh_screen so the list shows the updated
    			// profile.
    			setProfileToStock(strSelectedProfile);
    			refresh_screen();
    			mToast = Toast.makeText(this, R.string.toast_profile_reset, Toast.LENGTH_LONG);
    			mToast.show();
    			break;

    		// The inner intent is what the shortcut will launch: ProfileShortcutActivity with the
    		// profile name. The outer intent is broadcast to the launcher with the install action,
    		// using the same name as label and the app icon.
    		case R.id.menu_create_shortcut:
    			// What Intent should a Shortcut call?
    			Intent shortcutIntent = new Intent(this, ProfileShortcutActivity.class);
    			
    			// put name of the profile to be activated
    			shortcutIntent.putExtra(android.content.Intent.EXTRA_SHORTCUT_NAME, strSelectedProfile);
    			shortcutIntent.putExtra(Const.INTENT_DATA_PROFILE, strSelectedProfile);
    			shortcutIntent.setAction(Intent.ACTION_MAIN);

    			// construct intent for creation of shortcut
    			Intent intent = new Intent();
    			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
    			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, strSelectedProfile);
    			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher));
    			intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

    			// send broadcast for creation of shortcut
    			sendBroadcast(intent);
    			break;

    			
    		case R.id.menu_export_profile:
    			JSONObject json = mDatabase.readProfileToJSON(strSelectedProfile);
    			// For a profile named "Gaming" the path is KERNEL_DATA_DIRECTORY +
    			// "Gaming.bcprofile"; any existing file there is deleted first, then recreated
    			// with the profile's JSON text.
    			strFilePath = Const.KERNEL_DATA_DIRECTORY + strSelectedProfile + "." + FILE_EXTENSION_PROFILE; 
    	    	FS_Helper.deleteFile(strFilePath);
    	    	FS_Helper.createFile(strFilePath, json.toString());
    	    	mToast = Toast.makeText(this, String.format(getString(R.string.toast_profile_saved), strFilePath), Toast.LENGTH_LONG);
    	    	mToast.show();    	    				    			
    			break;    			

    		case R.id.menu_delete_profile:
    			// Deletion is refused for the default profile and for the active one; any other
    			// profile needs a Yes in a confirmation dialog before anything changes.
    			if (strSelectedProfile.equals(Const.PROFILE_NAME_DEFAULT))
    			{
					alert = new AlertDialog.Builder(this);
					alert.setTitle(R.string.dialog_invalid_profile);
					alert.setMessage(R.string.dialog_default_profile_delete_message);
					alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {}
					});
					alert.show();
    			}
    			else if (strSelectedProfile.equals(mActiveProfile))
    			{
					alert = new AlertDialog.Builder(this);
					alert.setTitle(R.string.dialog_invalid_profile);
					alert.setMessage(R.string.dialog_active_profile_delete_message);
					alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {}
					});
					alert.show();
    			}
    			else
    			{
					alert = new AlertDialog.Builder(this);
					alert.setTitle(R.string.dialog_confirmation);
					alert.setMessage(R.string.dialog_confirm_profile_delete_message);
					alert.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// The database delete and list refresh happen only on Yes. Next, the
							// shortcut intent is rebuilt with the same extras and action as at
							// creation, without the icon, and broadcast with the uninstall action
							// so the launcher can match and remove it.
							mDatabase.delete_profile(strSelectedProfile);
            				refresh_screen();
							
            				// prepare intent for removal of profile shortcut
        	    			Intent shortcutIntent = new Intent(ProfileMaintenanceActivity.this, ProfileShortcutActivity.class);
        	    			shortcutIntent.putExtra(android.content.Intent.EXTRA_SHORTCUT_NAME, strSelectedProfile);
        	    			shortcutIntent.putExtra(Const.INTENT_DATA_PROFILE, strSelectedProfile);
        	    			shortcutIntent.setAction(Intent.ACTION_MAIN);
        	    			
        	    			// construct intent for removal of shortcut
        	    			Intent intent = new Intent();
        	    			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        	    			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, strSelectedProfile);
        	    			intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");

        	    			// send broadcast for removal of shortcut
        	    			sendBroadcast(intent);
        	    			
                			mToast = Toast.makeText(ProfileMaintenanceActivity.this, R.string.toast_profile_deleted, Toast.LENGTH_LONG);
                			mToast.show();
						}
					});
					alert.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {}
					});
					alert.show();
    			}
    			break;

    	        			
    	       		
    		default:
    	}
    	// Every item, handled or not, ends by returning the superclass result.
    	return super.onContextItemSelected(item);
    }    
    
    

	/** Context Menu helper class - create profile list item context menu */
    public class MyOnCreateContextMenuListener implements View.OnCreateContextMenuListener
    {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
		{
	    	MenuInflater inflater = getMenuInflater();
	    	// Every row gets the same menu; which row was pressed is only looked up later from the
	    	// item's menu info.
	    	inflater.inflate(R.menu.profile_list_context, menu);
		}
    }
    
    

	/** Listener helper classes ***/
    public class MyOnItemClickListener implements AdapterView.OnItemClickListener
    {
    	
 		/**
 		 * Tapping a row ends this screen: the row id is turned into a profile name, passed back
 		 * with RESULT_OK under INTENT_DATA_PROFILE, logged, and the activity finishes.
 		 */
 		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
		{
			// get profile table entry belonging to clicked list element
			String strProfile = mDatabase.read_profile_by_rowid(id);
			
			// prepare and return profile data as result
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString(Const.INTENT_DATA_PROFILE, strProfile);
			data.putExtras(bundle);
			setResult(Activity.RESULT_OK, data);
			
			FS_Helper.writeLog("Profile maintenance, selected: " + strProfile);
			finish();
		}
    	
    }		
    
    
	public class CustomOnClickListener implements View.OnClickListener
	{
		
		@Override
		public void onClick(View v)
		{
			Intent fileExploreIntent;
			
			switch (v.getId())
			{
				case R.id.button_create_profile:
					// An empty source name makes copyProfileDialog create a profile from stock
					// settings rather than a copy.
					copyProfileDialog("");
					break;
					
				case R.id.button_load_profile:
				case R.id.button_load_profile_foreign:
					// Both load buttons open the same file browser, limited to profile files in
					// the kernel data directory; they differ only in request code, which
					// onActivityResult turns into the foreign flag.
					fileExploreIntent = new Intent("SELECT_FILE_ACTION", null, ProfileMaintenanceActivity.this, FileBrowserActivity.class);
					fileExploreIntent.putExtra("filterExtension", FILE_EXTENSION_PROFILE);
					fileExploreIntent.putExtra("directoryPath", Const.KERNEL_DATA_DIRECTORY);
					fileExploreIntent.putExtra("windowTitle", getText(R.string.windowtitle_select_profile_file));
					// request code 9: own profile, 10: foreign profile
					if (v.getId() == R.id.button_load_profile)
						ProfileMaintenanceActivity.this.startActivityForResult(fileExploreIntent, Const.ACTIVITY_ID_FILEEXPLORER_LOAD_PROFILE);
					else
						ProfileMaintenanceActivity.this.startActivityForResult(fileExploreIntent, Const.ACTIVITY_ID_FILEEXPLORER_LOAD_PROFILE_FOREIGN);
					break;

			}
		}
		
	}
	 

    
	/** create a new profile as copy of an existing one 
	 * or if no profile specified as the "Stock" profile */
    private void copyProfileDialog(String strCopyProfile)
    {
    	// Kept in the field so the OK handler, which runs after this method returns, knows which
    	// profile to copy from.
    	mHelperProfile = strCopyProfile;
    	
    	// initialise dialog window
    	AlertDialog.Builder dialogWindow = new AlertDialog.Builder(this);
    	dialogWindow.setTitle(R.string.dialog_create_new_profile);

    	// provide default entry field for new profile name
    	final EditText input1 = new EditText(this);
    	input1.setInputType(InputType.TYPE_CLASS_TEXT);
    	input1.setText(R.string.dialog_profile_prefilled_new);
    	
    	// proved entry field for new profile description
    	final EditText input2 = new EditText(this);
    	input2.setInputType(InputType.TYPE_CLASS_TEXT);
    	input2.setText(R.string.dialog_profile_descr_prefilled_new);
    	
    	LinearLayout layout = new LinearLayout(this);
    	layout.setOrientation(LinearLayout.VERTICAL);
    	layout.addView(input1);
    	layout.addView(input2);
    	dialogWindow.setView(layout);

    	// provide ok button
    	dialogWindow.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener(){
    		public void onClick(DialogInterface dialog, int which) 
    		{
    			// A name that already has stored settings counts as taken; the user gets an error
    			// dialog and nothing is created.
    			if (mDatabase.get_profile_settingcount(input1.getText().toString()) > 0)
    			{
					AlertDialog.Builder alert = new AlertDialog.Builder(ProfileMaintenanceActivity.this);
					alert.setTitle(R.string.dialog_profile_creation_error);
					alert.setMessage(R.string.dialog_profile_creation_error_message);
					alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {}
					});
					alert.show();
    			}
    			else
    			{
    				// create copy of profile data
    				mDatabase.createCopyProfile(input1.getText().toString(), input2.getText().toString(), mHelperProfile);
    				
    				// stock profile chosen? then reset this profile
    				if (mHelperProfile.equals(""))
    					setProfileToStock(input1.getText().toString());
    				
    				refresh_screen();
    				mToast = Toast.makeText(ProfileMaintenanceActivity.this, R.string.toast_new_profile_created, Toast.LENGTH_LONG);
    				mToast.show();
    			}
    		}
    	});

    	// provide cancel button
    	dialogWindow.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {dialog.cancel();}
    	});

    	// dialog done, now show it
    	dialogWindow.show();
    }
    
    
    
 
	/** change a profiles description */
    private void EditDescriptionsDialog(String strProfile)
    {
    	// Remembered for the OK handler; the field is prefilled with the profile's current
    	// description.
    	mHelperProfile = strProfile;
    	
    	// initialise dialog window
    	AlertDialog.Builder dialogWindow = new AlertDialog.Builder(this);
    	dialogWindow.setTitle(R.string.dialog_edit_description);

    	// provide entry field prefilled with current profile description
    	final EditText input = new EditText(this);
    	input.setInputType(InputType.TYPE_CLASS_TEXT);
    	input.setText(mDatabase.get_profile_description(mHelperProfile));
    	
    	LinearLayout layout = new LinearLayout(this);
    	layout.setOrientation(LinearLayout.VERTICAL);
    	layout.addView(input);
    	dialogWindow.setView(layout);

    	// provide ok button
    	dialogWindow.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() 
    	{
    		public void onClick(DialogInterface dialog, int which) 
    		{
				// The entered text is stored as it is; an empty description is accepted, unlike an
				// empty name in EditNameDialog.
				mDatabase.set_profile_description(mHelperProfile, input.getText().toString());
				
				refresh_screen();
				mToast = Toast.makeText(ProfileMaintenanceActivity.this, R.string.toast_description_edited, Toast.LENGTH_LONG);
				mToast.show();
    		}
    	});

    	// provide cancel button
    	dialogWindow.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {dialog.cancel();}
    	});

    	// dialog done, now show it
    	dialogWindow.show();
    }
    

    
	/** change a profiles name */
    private void EditNameDialog(String strProfile)
    {
    	// The name field is prefilled with the current name, so OK without edits renames the
    	// profile to itself.
    	mHelperProfile = strProfile;
    	
    	// initialise dialog window
    	AlertDialog.Builder dialogWindow = new AlertDialog.Builder(this);
    	dialogWindow.setTitle(R.string.dialog_edit_name);

    	// provide default entry field for new profile name
    	final EditText input = new EditText(this);
    	input.setInputType(InputType.TYPE_CLASS_TEXT);
    	input.setText(mHelperProfile);
    	
    	LinearLayout layout = new LinearLayout(this);
    	layout.setOrientation(LinearLayout.VERTICAL);
    	layout.addView(input);
    	dialogWindow.setView(layout);

    	// provide ok button
    	dialogWindow.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() 
    	{
    		public void onClick(DialogInterface dialog, int which) 
    		{
    			// An empty name is rejected with a toast only; the dialog still closes, so the
    			// user must reopen it from the context menu.
    			if (input.getText().toString().length() != 0)
    			{
    				mDatabase.change_profile_name(mHelperProfile, input.getText().toString());
    				
    				refresh_screen();
    				mToast = Toast.makeText(ProfileMaintenanceActivity.this, R.string.toast_name_edited, Toast.LENGTH_LONG);
    				mToast.show();

    				// if the currently active profile had its name changed, then we need
    				// to return to the main menu and already set the changed name as current profile
    				if (mHelperProfile.equals(mActiveProfile))
    				{
    					Intent data = new Intent();
    					Bundle bundle = new Bundle();
    					bundle.putString(Const.INTENT_DATA_PROFILE, input.getText().toString());
    					data.putExtras(bundle);
    					ProfileMaintenanceActivity.this.setResult(Activity.RESULT_OK, data);
    					finish();
    				}
    			}
    			else
    			{
    				mToast = Toast.makeText(ProfileMaintenanceActivity.this, R.string.toast_name_error, Toast.LENGTH_LONG);
    				mToast.show();
    			}
    		}
    	});

    	// provide cancel button
    	dialogWindow.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {dialog.cancel();}
    	});
    	
    	

    	// dialog done, now show it
    	dialogWindow.show();
    }
    
    
    

	/** create a new profile from a loaded copy of an external file */
    private void loadProfileDialog(String strFilePath, final boolean blnForeignProfile)
    {
    	// The file is read and checked before the dialog appears, and the parsed JSON is kept for
    	// the OK handler; any failure shows a toast and no dialog opens.
    	File file;
    	String newProfile;
    	String mHelperFilePath = strFilePath;
    	
    	// get profile name from file to be imported
    	file = new File(strFilePath);
    	// For "/dir/Gaming.bcprofile" the proposed name is "Gaming"; replace removes every
    	// ".bcprofile" in the name, not only the suffix.
    	newProfile = file.getName().replace("." + FILE_EXTENSION_PROFILE, "");
    	
    	// initialise dialog window
    	AlertDialog.Builder dialogWindow = new AlertDialog.Builder(this);
    	dialogWindow.setTitle(R.string.dialog_load_new_profile);

    	// provide default entry field for new profile name
    	final EditText input1 = new EditText(this);
    	input1.setInputType(InputType.TYPE_CLASS_TEXT);
    	input1.setText(newProfile);
    	
    	// proved entry field for new profile description
    	final EditText input2 = new EditText(this);
    	input2.setInputType(InputType.TYPE_CLASS_TEXT);

    	LinearLayout layout = new LinearLayout(this);
    	layout.setOrientation(LinearLayout.VERTICAL);
    	layout.addView(input1);
    	layout.addView(input2);
    	dialogWindow.setView(layout);

    	// try to get description from input file
		String data = FS_Helper.loadFileToString(mHelperFilePath);
		final JSONObject json;
		try
		{
			// get json information
			json = new JSONObject(data);
			if (!json.getJSONObject(DB_Helper.JSON_SEGMENT_HEADER).getString(DB_Helper.JSON_PROFILE_HEADER_TYPE).equals(DB_Helper.JSON_PROFILE_HEADER_SINGLE))
			{
				mToast = Toast.makeText(this, R.string.toast_new_profile_load_error, Toast.LENGTH_LONG);
				mToast.show();
				return;
			}
			
			// get description information
			String description = json.getJSONObject(DB_Helper.JSON_SEGMENT_DATA).getString(DB_Helper.JSON_DATAFIELD_DESCRIPTION);
			// The description stored in the file's data segment prefills the second field; the
			// user can change it before import.
			if (description != null) input2.setText(description);
		}
		catch (Exception e)
		{
			mToast = Toast.makeText(this, R.string.toast_new_profile_load_error, Toast.LENGTH_LONG);
			mToast.show();
			FS_Helper.writeLogException(e);
			return;
		}
    	
    	// provide ok button
    	dialogWindow.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener(){
    		public void onClick(DialogInterface dialog, int which) 
    		{
    			// Same name check as for copies: an existing name only brings up the error dialog,
    			// and the file is not imported.
    			if (mDatabase.get_profile_settingcount(input1.getText().toString()) > 0)
    			{
					AlertDialog.Builder alert = new AlertDialog.Builder(ProfileMaintenanceActivity.this);
					alert.setTitle(R.string.dialog_profile_creation_error);
					alert.setMessage(R.string.dialog_profile_creation_error_message);
					alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {}
					});
					alert.show();
    			}
    			else
    			{
    				// create profile from loaded JSON object
    				if (mDatabase.createProfileFromJSON(input1.getText().toString(), input2.getText().toString(), json))
    				{
    					// A foreign profile is imported first, then voltages and lmk are replaced
    					// by stock values; the list is refreshed whether creation succeeded or
    					// not.
    					if (blnForeignProfile)
    					{
    						setProfileCorrectForeignImport(input1.getText().toString());
	    					mToast = Toast.makeText(ProfileMaintenanceActivity.this, R.string.toast_new_profile_loaded_foreign, Toast.LENGTH_LONG);
	    					mToast.show();    						
    					}
    					else
    					{
	    					mToast = Toast.makeText(ProfileMaintenanceActivity.this, R.string.toast_new_profile_loaded, Toast.LENGTH_LONG);
	    					mToast.show();    						
    					}
    				}
    				else
    				{
    					mToast = Toast.makeText(ProfileMaintenanceActivity.this, R.string.toast_new_profile_load_error, Toast.LENGTH_LONG);
    					mToast.show();    						
    				}
    				
	    			refresh_screen();
    			}
    			
    		}
    	});

    	// provide cancel button
    	dialogWindow.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {dialog.cancel();}
    	});
    	

    	// dialog done, now show it
    	dialogWindow.show();
    }
    
    

	/** closes the cursor of the profile list */
	@Override
	protected void onDestroy()
	{
		// Only the last adapter's cursor is still open here; earlier ones were closed by
		// refresh_screen.
		if (mDataProfiles != null)
			mDataProfiles.getCursor().close();
		super.onDestroy();
	}


	/** initialises the screen */    
    private void refresh_screen()
    {
    	// shows list of profiles; the cursor of the list before is closed
    	if (mDataProfiles != null)
    		mDataProfiles.getCursor().close();
    	Cursor curProfiles = mDatabase.read_profile_list();
		String[] col = new String[]{	COLUMN_NAME_PROFILE, COLUMN_NAME_VALUE};
		// Each row shows the profile column as its first line and the value column as its second,
		// both styled by getView in CustomSimpleCursorAdapter.
		mDataProfiles = new CustomSimpleCursorAdapter(this, android.R.layout.simple_list_item_2, curProfiles, col,
  			new int[] {android.R.id.text1, android.R.id.text2}, 0);
    	mListview.setAdapter(mDataProfiles);
    }


    
	/** Handle results from the selection */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only the two file-browser request codes with RESULT_OK matter; a cancelled browse or a
		// missing "filePathRet" extra does nothing, and the code decides whether the import is
		// foreign.
		super.onActivityResult(requestCode, resultCode, data);

    	// selection of file to load into new profile
		if ((requestCode == Const.ACTIVITY_ID_FILEEXPLORER_LOAD_PROFILE) && (resultCode == RESULT_OK))
		{
			if (!(data.getStringExtra("filePathRet")==null))
				loadProfileDialog(data.getStringExtra("filePathRet"), false); 
		}

    	// selection of foreign profile file to load into new profile
		if ((requestCode == Const.ACTIVITY_ID_FILEEXPLORER_LOAD_PROFILE_FOREIGN) && (resultCode == RESULT_OK))
		{
			if (!(data.getStringExtra("filePathRet")==null))
				loadProfileDialog(data.getStringExtra("filePathRet"), true); 
		}
	}
	
	

	/** apply stock settings to profile */
    private void setProfileToStock(String strProfile)
    {
        // initialise kernel configuration helper
    	KernelConfig kernelconfig = new KernelConfig(mDatabase, getText(R.string.app_version).toString());

    	// read all available information about underlying kernel and get preference settings
        kernelconfig.read_statics();
        kernelconfig.get_stock_settings();
        
        // write stock settings to profile
        kernelconfig.setting.copy_from_all(kernelconfig.stock_setting);
    	mDatabase.reset_profile(strProfile);
	    kernelconfig.set_active_profile(strProfile);
    	kernelconfig.write_settings(true, false, false, mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
    }
    
    
	
	/** correct an imported foreign profile: replace voltages and lmk settings by stock values */
    private void setProfileCorrectForeignImport(String strProfile)
    {
        // initialise kernel configuration helper
    	KernelConfig kernelconfig = new KernelConfig(mDatabase, getText(R.string.app_version).toString());

    	// read all available information about underlying kernel and get preference settings
        kernelconfig.read_statics();
        kernelconfig.get_stock_settings();
        
        // start from stock settings, then load the imported profile
        kernelconfig.setting.copy_from_all(kernelconfig.stock_setting);
        
	    kernelconfig.set_active_profile(strProfile);
	    kernelconfig.read_settings_db();
	    
	    // These five fields are the only ones taken from stock; all other imported values are kept
	    // as read from the database.
	    kernelconfig.setting.cpu_voltages_profile = kernelconfig.stock_setting.cpu_voltages_profile;
	    kernelconfig.setting.cpu_voltages = kernelconfig.stock_setting.cpu_voltages;
	    kernelconfig.setting.gpu_voltages_profile = kernelconfig.stock_setting.gpu_voltages_profile;
	    kernelconfig.setting.gpu_voltages = kernelconfig.stock_setting.gpu_voltages;
	    kernelconfig.setting.lmk = kernelconfig.stock_setting.lmk;
	    
    	mDatabase.reset_profile(strProfile);
    	kernelconfig.write_settings(true, false, false, mSharedPrefs.getString(Const.PREFERENCE_DELAY, "0"));
    }
    
    
	/**
	 * Adds highlighting of the active profile on top of the plain two-line cursor adapter.
	 */
	public class CustomSimpleCursorAdapter extends SimpleCursorAdapter 
	{
		public CustomSimpleCursorAdapter(Context context,int layout, Cursor c, String[] from, int[] to, int flags)
		{
			super(context, layout, c, from, to, flags);
		}

		@Override
		public View getView(int pos, View inView, ViewGroup parent) 
		{
			// Rows are recycled, so both branches must set a colour; otherwise a reused view that
			// once showed the active profile would stay highlighted for another name.
			View v = super.getView(pos, inView, parent);
			
			// set text color for current active profile to highlight it
			TextView t1 = (TextView) v.findViewById(android.R.id.text1);
			TextView t2 = (TextView) v.findViewById(android.R.id.text2);
    		// The first line holds the profile name; only a row whose name equals mActiveProfile
    		// gets the active colour on both lines.
    		if (t1.getText().equals(mActiveProfile))
			{
				t1.setTextColor(getResources().getColor(R.color.active_profile));
				t2.setTextColor(getResources().getColor(R.color.active_profile));
			}
    		else
			{
				t1.setTextColor(getResources().getColor(android.R.color.secondary_text_dark));
				t2.setTextColor(getResources().getColor(android.R.color.secondary_text_dark));
			}
			
			return v;
		} 
	}
	

  
}
