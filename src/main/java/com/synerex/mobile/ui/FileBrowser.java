/*
 * A list view that browses folders, starting at external storage. browseTo rebuilds the entry
 * names for a folder and refreshes the adapter. A click either moves into the chosen folder or up,
 * or reports the chosen file to the listener. Folders are shown with a trailing "/", and ".." is
 * listed whenever the folder has a parent.
 */
package com.synerex.mobile.ui;

import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A list of the folders and files of a folder, starting at the external storage; ".." goes up. */
public class FileBrowser extends ListView implements AdapterView.OnItemClickListener {
	private static final String UP = "..";
	/**
	 * Backing list of the adapter. browseTo edits it in place and then notifies, so the adapter
	 * must keep this same list.
	 */
	private final List<String> names = new ArrayList<String>();
	private final ArrayAdapter<String> adapter;
	private File current;
	private OnFileBrowserListener listener;

	public FileBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names);
		setAdapter(adapter);
		setOnItemClickListener(this);
		browseTo(Environment.getExternalStorageDirectory());
	}

	public void setOnFileBrowserListener(OnFileBrowserListener listener) {
		this.listener = listener;
	}

	private void browseTo(File dir) {
		current = dir;
		names.clear();
		if (dir.getParentFile() != null)
			names.add(UP);
		// list() returns null for a folder it cannot read. Only ".." is then shown, when the
		// folder has a parent.
		String[] list = dir.list();
		if (list != null) {
			Arrays.sort(list);
			// Entries are sorted by name. A folder "Download" is shown as "Download/", and new
			// File(current, "Download/") in onItemClick still resolves to that folder.
			for (String n : list)
				names.add(new File(dir, n).isDirectory() ? n + "/" : n);
		}
		adapter.notifyDataSetChanged();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String name = names.get(position);
		File f = UP.equals(name) ? current.getParentFile() : new File(current, name);
		if (f.isDirectory()) {
			browseTo(f);
			// The listener hears about a folder after the list already shows its contents.
			if (listener != null)
				listener.onDirItemClick(f.getAbsolutePath());
		} else if (listener != null) {
			listener.onFileItemClick(f.getAbsolutePath());
		}
	}
}
