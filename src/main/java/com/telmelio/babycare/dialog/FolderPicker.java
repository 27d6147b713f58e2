/*
 * Browses the storage folders one level at a time, starting from the storage root. The constructor
 * builds the view and wires the list clicks, then calls showFolder, which keeps mFolder, the path
 * label and the list rows in step. mFolder is the one piece of state: each click replaces it, and
 * getPath reads it after OK.
 */
package com.telmelio.babycare.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telmelio.babycareplus.R;
import com.telmelio.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lets the user walk the storage folders and pick one. It starts at the storage root; ".." goes
 * up, a folder name goes into it. OK hands the listener this dialog, and getPath() then returns
 * the folder shown.
 */
public class FolderPicker extends AlertDialog {
	private final TextView mTextViewPath;
	private final ArrayAdapter<String> mAdapter;
	private File mFolder;

	public FolderPicker(Context context, DialogInterface.OnClickListener listener, int theme) {
		super(context, theme);
		View view = LayoutInflater.from(context).inflate(R.layout.folder_picker, null);
		mTextViewPath = (TextView) view.findViewById(R.id.folder_picker_path);
		ListView listView = (ListView) view.findViewById(R.id.folder_picker_list);
		mAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				String name = mAdapter.getItem(position);
				// Only row 0 can be the up row, because showFolder adds it before the folders. The
				// name check tells it apart from a folder row that is first when no up row was
				// added.
				if (position == 0 && name.equals(getContext().getString(R.string.folder_picker_up))) {
					showFolder(mFolder.getParentFile());
				} else {
					showFolder(new File(mFolder, name));
				}
			}
		});
		setTitle(context.getString(R.string.choose_a_folder));
		setView(view);
		setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), listener);
		// A null listener means Cancel only closes the dialog.
		setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel),
				(DialogInterface.OnClickListener) null);
		showFolder(new File(FileUtils.getStoragePath(context, true)));
	}

	private void showFolder(File folder) {
		mFolder = folder;
		mTextViewPath.setText(folder.getPath());
		List<String> names = new ArrayList<>();
		// listFiles gives null for a folder that cannot be listed, so the list then holds at most
		// the up row.
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory() && !child.isHidden()) {
					names.add(child.getName());
				}
			}
		}
		// For example, visible folders "b" and "A" are listed as "A", "b" after the up row.
		String[] sorted = names.toArray(new String[0]);
		Arrays.sort(sorted, String.CASE_INSENSITIVE_ORDER);
		mAdapter.clear();
		// With no parent (the file system root) or an unreadable parent there is no up row, so the
		// user cannot climb further.
		if (folder.getParentFile() != null && folder.getParentFile().canRead()) {
			mAdapter.add(getContext().getString(R.string.folder_picker_up));
		}
		mAdapter.addAll(sorted);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * This is the folder last shown, so the value is meaningful only when read from the OK
	 * listener.
	 */
	public String getPath() {
		return mFolder.getPath();
	}
}
