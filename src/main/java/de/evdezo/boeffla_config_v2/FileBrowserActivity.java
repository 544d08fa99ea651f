/*
 * Lets the user walk the file system from the "directoryPath" extra, or from / when there is none,
 * and pick a file that ends with the wanted extension. showDirectory refills mEntries, the list
 * that backs the adapter, and records mCurrentDirectory for the up button. A tap on a folder calls
 * showDirectory again. A tap on a file sets RESULT_OK with the file's absolute path and finishes
 * the activity.
 */
package de.evdezo.boeffla_config_v2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * File browser: lists the folders and the files with the wanted extension, returns the chosen file
 * in "filePathRet"
 */
public class FileBrowserActivity extends Activity
{
	private String mFilterExtension;
	private File mCurrentDirectory;
	private final List<File> mEntries = new ArrayList<File>();
	private ArrayAdapter<File> mAdapter;
	private TextView mCurrentDirectoryTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filebrowser);

		Intent intent = getIntent();
		// The dot is added here, so callers pass the extension without one; for example "zip"
		// filters on ".zip".
		mFilterExtension = "." + intent.getStringExtra("filterExtension");
		if (intent.getCharSequenceExtra("windowTitle") != null)
			setTitle(intent.getCharSequenceExtra("windowTitle"));

		mCurrentDirectoryTextView = (TextView) findViewById(R.id.currentDirectoryTextView);
		ListView fileListView = (ListView) findViewById(R.id.fileListView);

		// each line shows a folder or a file icon before the name
		mAdapter = new ArrayAdapter<File>(this, R.layout.activity_filebrowser_listitem, R.id.fileexplorer_linetext, mEntries)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// super.getView fills the text from File.toString, which is the whole path; the
				// lines below replace it with just the name and add the icon.
				TextView text = (TextView) super.getView(position, convertView, parent);
				File file = getItem(position);

				text.setText(file.getName());
				text.setCompoundDrawablesWithIntrinsicBounds(file.isDirectory() ? R.drawable.folder_icon : R.drawable.file_icon, 0, 0, 0);
				return text;
			}
		};
		fileListView.setAdapter(mAdapter);

		fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Positions match mEntries because the adapter shows that same list.
				File file = mEntries.get(position);

				if (file.isDirectory())
					showDirectory(file);
				else
				{
					setResult(RESULT_OK, new Intent().putExtra("filePathRet", file.getAbsolutePath()));
					finish();
				}
			}
		});

		((ImageButton) findViewById(R.id.upDirectoryImageButton)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// At the root there is no parent, so the button does nothing.
				if (mCurrentDirectory.getParentFile() != null)
					showDirectory(mCurrentDirectory.getParentFile());
			}
		});

		String strDirectory = intent.getStringExtra("directoryPath");
		showDirectory(new File(strDirectory == null ? "/" : strDirectory));
	}

	// list the folders, then the files with the wanted extension, each sorted by name
	private void showDirectory(File directory)
	{
		File[] files = directory.listFiles();

		// This is set before the null check. After an unreadable folder, the up button therefore
		// starts from that folder, while the list still shows the old entries.
		mCurrentDirectory = directory;
		if (files == null)
		{
			Toast.makeText(this, R.string.toast_fileexplorer_read_error, Toast.LENGTH_LONG).show();
			return;
		}

		// File compares by path name, so the entries of one folder sort by name. Folders are added
		// in a first pass and matching files in a second, which puts every folder above every
		// file.
		Arrays.sort(files);
		mEntries.clear();
		for (File file : files)
			if (file.isDirectory())
				mEntries.add(file);
		for (File file : files)
			if (file.isFile() && file.getName().endsWith(mFilterExtension))
				mEntries.add(file);
		mAdapter.notifyDataSetChanged();

		String strText = directory.getAbsolutePath();
		// The empty note only tells of the filtered list; a folder holding only non-matching files
		// shows it too.
		if (mEntries.isEmpty())
			strText += "\n" + getString(R.string.fileexplorer_directory_empty);
		mCurrentDirectoryTextView.setText(strText);
	}
}
