package de.evdezo.boeffla_config_v2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Profiles are rows (profile, key, value) in kernel_settings, and app preferences are (key, value)
 * rows in app_settings. A profile shows up in read_profile_list only while it has a Description
 * row. sqlEscapeString adds the surrounding quotes before text is concatenated into SQL.
 */
public class DB_Helper extends SQLiteOpenHelper
{
	// --------------------------------------------------------------------------------------------
	// constants
	// --------------------------------------------------------------------------------------------

	// boeffla config database name
	private static final String BOEFFLACONFIG_DB = "boefflaconfig.db";

	// json segments
	public static final String JSON_SEGMENT_HEADER = "header";
	public static final String JSON_SEGMENT_DATA = "data";

	// json standard header fields
	public static final String JSON_PROFILE_HEADER_TYPE = "type";
	public static final String JSON_PROFILE_HEADER_SINGLE = "SingleProfile";
	public static final String JSON_HEADERFIELD_PROFILE_NAME = "ProfileName";

	// json standard data fields
	public static final String JSON_DATAFIELD_DESCRIPTION = "Description";

	// --------------------------------------------------------------------------------------------
	// member variables
	// --------------------------------------------------------------------------------------------

	SQLiteDatabase mDB = this.getWritableDatabase();
	/**
	 * Field initializers run after super(...). So the name and version are set before
	 * getWritableDatabase opens the file and, on first use, calls onCreate. Every
	 * write_kernel_setting call reuses mContent.
	 */
	ContentValues mContent = new ContentValues();

	// --------------------------------------------------------------------------------------------
	// constructor
	// --------------------------------------------------------------------------------------------

	public DB_Helper(Context context)
	{
		// Version 1 with an empty onUpgrade: schema changes take effect only on a fresh database
		// or after reset_database.
		super(context, BOEFFLACONFIG_DB, null, 1);
		return;
	}

	// --------------------------------------------------------------------------------------------
	// public methods
	// --------------------------------------------------------------------------------------------

	// change profile name
	protected void change_profile_name(String strProfileOld, String strProfileNew)
	{
		// escape strings for SQL
		strProfileOld = DatabaseUtils.sqlEscapeString(strProfileOld);
		// Rows under the new name are deleted first, so the rename replaces that profile instead
		// of merging two profiles' rows.
		strProfileNew = DatabaseUtils.sqlEscapeString(strProfileNew);

		// remove records with new name
		mDB.execSQL("DELETE FROM kernel_settings WHERE profile=" + strProfileNew);

		// change old name into new name
		mDB.execSQL("UPDATE kernel_settings set profile=" + strProfileNew + " WHERE profile="
				+ strProfileOld);

		return;
	}

	// create a new profile as copy of an existing
	protected void createCopyProfile(String strProfile, String strDescription, String strCopyFrom)
	{
		// escape strings for SQL
		strProfile = DatabaseUtils.sqlEscapeString(strProfile);
		strDescription = DatabaseUtils.sqlEscapeString(strDescription);
		// The copy takes the source's settings but not its Description, which comes from the
		// argument instead.
		strCopyFrom = DatabaseUtils.sqlEscapeString(strCopyFrom);

		// delete existing settings for current profile (name is already escaped)
		mDB.execSQL("DELETE FROM kernel_settings WHERE profile=" + strProfile);

		// write description
		mDB.execSQL("INSERT INTO kernel_settings (profile, key, value) VALUES (" + strProfile
				+ ", 'Description'," + strDescription + ")");

		// copy all other kernel settings
		mDB.execSQL("INSERT INTO kernel_settings (profile, key, value) SELECT " + strProfile + ", key, value FROM kernel_settings WHERE profile="
				+ strCopyFrom + " AND key <> 'Description'");

		return;
	}
	
	// create a new profile from JSON
	protected boolean createProfileFromJSON(String strProfile, String strDescription, JSONObject json)
	{
		boolean success = false;
		
		// escape strings for SQL
		strProfile = DatabaseUtils.sqlEscapeString(strProfile);
		strDescription = DatabaseUtils.sqlEscapeString(strDescription);

		// delete existing settings for current profile (name is already escaped)
		mDB.execSQL("DELETE FROM kernel_settings WHERE profile=" + strProfile);
		
		// if we have an error, delete all remaining data in database for this profile again 
		// and report an error
		try {
			
			// A missing header or data segment throws and lands in the catch, which deletes the
			// profile's rows again.
			JSONObject json_header = json.getJSONObject(JSON_SEGMENT_HEADER);
			JSONObject json_data = json.getJSONObject(JSON_SEGMENT_DATA);

			// only process if json file is type single profile
			if (json_header.getString(JSON_PROFILE_HEADER_TYPE).equals(JSON_PROFILE_HEADER_SINGLE))
			{
				// delete existing settings for current profile
				mDB.execSQL("DELETE FROM kernel_settings WHERE profile=" + strProfile);

				// write description
				mDB.execSQL("INSERT INTO kernel_settings (profile, key, value) VALUES (" + strProfile
						+ ", 'Description', " + strDescription + ")");

				// copy all other kernel settings
				Iterator<String> keys = json_data.keys();

				while (keys.hasNext())
				{
					String key = keys.next();
					// getString turns numbers and booleans into text. A Description key in data is
					// skipped, so the description argument wins.
					String value = json_data.getString(key);

					// do not process again the description
					if (!key.equals(JSON_DATAFIELD_DESCRIPTION))
						mDB.execSQL("INSERT INTO kernel_settings (profile, key, value) VALUES ("
								+ strProfile + ", "
								+ DatabaseUtils.sqlEscapeString(key) + ", "
								+ DatabaseUtils.sqlEscapeString(value) + ")");
				}

				// Reached only for a SingleProfile header. Any other type returns false, with the
				// profile's rows already removed above.
				success = true;
			}
			
		} catch (Exception e) {
			FS_Helper.writeLogException(e);
			mDB.execSQL("DELETE FROM kernel_settings WHERE profile=" + strProfile);
		}

		return(success);
	}
	
	// delete a profile
	protected void delete_profile(String strProfile)
	{
		// escape string for SQL
		strProfile = DatabaseUtils.sqlEscapeString(strProfile);

		// execute delete
		mDB.execSQL("DELETE FROM kernel_settings WHERE profile=" + strProfile);

		return;
	}
	
	// get profile description from database
	protected String get_profile_description(String strProfile)
	{
		// Returns an empty string when the profile has no Description row.
		String strResult = "";

		// escape string for SQL
		strProfile = DatabaseUtils.sqlEscapeString(strProfile);

		// execute query
		Cursor c = mDB.rawQuery(
				"SELECT value FROM kernel_settings WHERE profile=" + strProfile
						+ " AND key='Description'", null);

		// get result if existing
		if (c.moveToFirst())
			strResult = c.getString(0);
		c.close();

		return (strResult);
	}

	// get number of profile settings from database
	protected Integer get_profile_settingcount(String strProfile)
	{
		// count() always yields one row, so an unknown profile gives 0.
		Integer intResult = 0;

		// escape string for SQL
		strProfile = DatabaseUtils.sqlEscapeString(strProfile);

		// execute query
		Cursor c = mDB.rawQuery(
				"SELECT count(profile) FROM kernel_settings WHERE profile=" + strProfile,	null);

		// get result if existing
		if (c.moveToFirst())
			intResult = Integer.parseInt(c.getString(0));
		c.close();

		return (intResult);
	}

	// read application preference from database
	protected String read_app_setting(String strKey)
	{
		String strValue = "";

		// escape string for SQL
		strKey = DatabaseUtils.sqlEscapeString(strKey);

		// prepare database query to obtain value
		String query = "SELECT value FROM app_settings WHERE key=" + strKey;

		// read value from database
		Cursor cursor = mDB.rawQuery(query, null);

		// only if a value exists, return it
		if (cursor.moveToFirst())
			strValue = cursor.getString(0);
		cursor.close();

		return (strValue);
	}

	// read kernel settings from database
	protected Cursor read_kernel_settings(String strProfile)
	{
		// escape string for SQL
		strProfile = DatabaseUtils.sqlEscapeString(strProfile);

		// prepare database query to obtain value
		String query = "SELECT key, value FROM kernel_settings " +
				"WHERE profile=" + strProfile;

		// read values from database
		Cursor cursor = mDB.rawQuery(query, null);
		// The caller owns the cursor and has to close it.
		return(cursor);
	}
	
	// read profile name by row id
	protected String read_profile_by_rowid(Long id)
	{
		String strResult = "";

		// execute query
		Cursor c = mDB.rawQuery(
				"SELECT profile FROM kernel_settings WHERE rowid = '" + id.toString() + "';", null);

		// get result if existing
		if (c.moveToFirst())
			strResult = c.getString(0);
		c.close();

		return (strResult);
	}

	// read user defined profile list from database
	// returns a cursor with the columns:
	// rowid ("_id"), profile, value
	// ordered by profile name ascending
	protected Cursor read_profile_list()
	{
		// create and obtain cursor to required profiles
		Cursor cursor = mDB.rawQuery("SELECT rowid _id, profile, value FROM kernel_settings WHERE key = 'Description' " +
									 "ORDER BY profile ASC;",
									 null);
		// The rowid is aliased as _id, the column name CursorAdapter requires. Each profile
		// appears once as long as it holds one Description row. The caller closes the cursor.
		return(cursor);
	}
	
	// read user defined profile to JSON format
	protected JSONObject readProfileToJSON(String strProfile)
	{
		JSONObject json_result = new JSONObject();
		JSONObject json_header = new JSONObject();
		JSONObject json_data = new JSONObject();
		
		try {
			json_header.put(JSON_PROFILE_HEADER_TYPE, JSON_PROFILE_HEADER_SINGLE);
			json_header.put(JSON_HEADERFIELD_PROFILE_NAME, strProfile);
			
			Cursor c = mDB.rawQuery("SELECT key, value FROM kernel_settings WHERE profile="
					+ DatabaseUtils.sqlEscapeString(strProfile), null);
			if (c.moveToFirst())
			{
				// JSONObject.put replaces values, so for duplicate keys within a profile the last
				// row read wins.
				do
					json_data.put(c.getString(0), c.getString(1));
				while (c.moveToNext());
			}
			
			c.close();
			
			json_result.put(JSON_SEGMENT_HEADER, json_header);
			json_result.put(JSON_SEGMENT_DATA, json_data);
		}
		catch(Exception e)
		{
			FS_Helper.writeLogException(e);
		}
		
		return(json_result);
	}
	
	
	// reset database to factory default
	protected void reset_database()
	{
		// drop existing tables
		mDB.execSQL("DROP TABLE app_settings;");
		// Removes every profile and app setting; onCreate then restores only the Default profile
		// and ActiveProfile. DROP fails if either table is missing.
		mDB.execSQL("DROP TABLE kernel_settings;");

		// create them again
		this.onCreate(mDB);

		return;
	}

	// reset specific profile from database
	protected void reset_profile(String strProfile)
	{
		// escape string for SQL
		strProfile = DatabaseUtils.sqlEscapeString(strProfile);

		// remove all settings except description from profile
		mDB.execSQL("DELETE FROM kernel_settings WHERE profile=" + strProfile
				+ " AND key <> 'Description';");

		// copy settings of the 'Original' profile back
		mDB.execSQL("INSERT INTO kernel_settings (profile, key, value) SELECT " + strProfile + ", key, value FROM kernel_settings WHERE profile='Original' AND key <> 'Description'");

		return;
	}

	// set profile description in database
	protected void set_profile_description(String strProfile, String strDescription)
	{
		// escape string for SQL
		strProfile = DatabaseUtils.sqlEscapeString(strProfile);
		strDescription = DatabaseUtils.sqlEscapeString(strDescription);

		// remove old existing profile description
		mDB.execSQL("DELETE FROM kernel_settings WHERE profile=" + strProfile
				+ " AND key='Description'");

		// write new profile description
		mDB.execSQL(
				"INSERT INTO kernel_settings (profile, key, value) VALUES (" + strProfile
						+ ", 'Description', " + strDescription + ")");
	}

	// write application settings to database
	protected void write_app_setting(String strKey, String strValue)
	{
		// escape strings for SQL
		strKey = DatabaseUtils.sqlEscapeString(strKey);
		// app_settings has no unique constraint on key, so deleting before inserting is what keeps
		// one row per key.
		strValue = DatabaseUtils.sqlEscapeString(strValue);

		// setting already existing? then remove old parameter to add new afterwards
		mDB.execSQL("DELETE FROM app_settings WHERE key=" + strKey);

		// write new parameter into database
		mDB.execSQL("INSERT INTO app_settings (key, value) VALUES (" + strKey + ", " + strValue + ")");

		return;
	}

	/**
	 * Inserts through ContentValues, so no escaping is needed. An earlier row with the same key
	 * stays, so clearing the profile with write_prepare first avoids duplicates.
	 */
	protected void write_kernel_setting(String strProfile, String strKey, String strValue)
	{
		// write kernel setting into database
		mContent.clear();
		mContent.put("profile", strProfile);
		mContent.put("key", strKey);
		mContent.put("value", strValue);
		mDB.insert("kernel_settings", null, mContent);

		return;
	}

	// begin transaction for writing kernel settings
	protected void begin_kernel_settings_transaction()
	{
		// Android transactions belong to the calling thread. Begin and end must run on the same
		// thread, and every begin needs a matching end_kernel_settings_transaction.
		mDB.beginTransaction();
		
		return;
	}

	// commit and end transaction for writing kernel settings
	protected void end_kernel_settings_transaction()
	{
		// Always marks success, so everything written since begin is committed.
		mDB.setTransactionSuccessful();
		mDB.endTransaction();
		
		return;
	}

	// delete all kernel settings for specific profile from database
	protected void write_prepare(String strProfile)
	{
		// escape string for SQL
		strProfile = DatabaseUtils.sqlEscapeString(strProfile);

		// remove all settings except description from profile
		mDB.execSQL("DELETE FROM kernel_settings WHERE profile=" + strProfile
				+ " AND key <> 'Description';");
		
		return;
	}
	
	// --------------------------------------------------------------------------------------------
	// Implementations of SQLiteOpenHelper class methods
	// --------------------------------------------------------------------------------------------

	// actions on database creation
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// kernel settings
		db.execSQL("CREATE TABLE kernel_settings (id INTEGER PRIMARY KEY AUTOINCREMENT, profile TEXT, key TEXT, value TEXT);");

		// application settings database
		db.execSQL("CREATE TABLE app_settings (id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT);");

		// write default record
		db.execSQL("INSERT INTO kernel_settings (profile, key, value) VALUES ('Default', 'Description','Default profile');");
		// Seeds the profile named by Const.PROFILE_NAME_DEFAULT and marks it active;
		// reset_database depends on this.
		db.execSQL("INSERT INTO app_settings (key, value) VALUES ('ActiveProfile','Default');");

		return;
	}

	// actions on database version change
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// do nothing at the moment
		return;
	}
}
