/*
 * Lists DocumentFolder entries, showing each folder's name and creation time, and offers a Filter
 * that narrows the list by name prefix. The adapter and its FolderFilter share state: the filter
 * keeps the list the adapter held when getFolderFilter was first called. Each filter result
 * replaces the adapter's folders field, followed by notifyDataSetChanged. Later filtering always
 * starts from that kept list, whatever the adapter currently shows.
 */
package com.synerex.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.DocumentFolder;

import java.util.ArrayList;
import java.util.List;

public class DocumentNewFolderAdapter extends BaseAdapter {
	Context context;
	public List<DocumentFolder> folders = null;
	private FolderFilter folderfilter;

	/**
	 * Created once on first call and reused afterwards. A list set later through setDataList is
	 * not seen by an existing filter.
	 */
	public Filter getFolderFilter() {
		if (folderfilter == null) {
			folderfilter = new FolderFilter(folders);
		}
		return folderfilter;
	}

	/**
	 * Empties whichever list folders points to now. After an empty-constraint filter, that is the
	 * same object the filter keeps as its source.
	 */
	public void clear() {
		folders.clear();
	}

	public void setDataList(List<DocumentFolder> folders) {
		this.folders = folders;
	}

	/**
	 * Appends one by one into the current list without notifying the view. After a non-empty
	 * filter, this list is the filtered copy, not the filter's source.
	 */
	public void addFolders(List<DocumentFolder> folders) {
		for (int i = 0; i < folders.size(); i++) {
			this.folders.add(folders.get(i));
		}
	}

	class Holder {
		TextView foldername;
		TextView createtime;
	}

	public DocumentNewFolderAdapter(Context context) {
		super();
		folders = new ArrayList<DocumentFolder>();
		this.context = context;
	}

	@Override
	public int getCount() {
		return folders.size();
	}

	@Override
	public Object getItem(int position) {
		return folders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Holder holder = null;
		if (null == convertView) {
			convertView = inflater.inflate(
					R.layout.document_folder_list_item, null);
			holder = new Holder();
			holder.foldername = (TextView) convertView
					.findViewById(R.id.item_folder_name);
			holder.createtime = (TextView) convertView
					.findViewById(R.id.item_folder_create_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		DocumentFolder f = folders.get(position);

		holder.foldername.setText(f.getFileFolderName());
		holder.createtime.setText(f.getCreateTime());
		return convertView;
	}

	private class FolderFilter extends Filter {
		public List<DocumentFolder> folders = null;

		public FolderFilter(List<DocumentFolder> folders) {
			this.folders = folders;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// A null or empty constraint returns the source list object itself rather than a copy.
			if (constraint == null || constraint.length() == 0) {
				results.values = folders;
				results.count = folders.size();
			} else {
				List<DocumentFolder> dflist = new ArrayList<DocumentFolder>();
				for (DocumentFolder df : folders) {
					// Matching is a case-insensitive prefix test. For example, "re" matches
					// "Reports" but not "Draft reports".
					if (df.getFileFolderName().toUpperCase()
							.startsWith(constraint.toString().toUpperCase())) {
						dflist.add(df);
					}
				}
				results.values = dflist;
				results.count = dflist.size();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Swaps the adapter's list for the result, so getCount and getView show only the
			// matches until the next filtering.
			DocumentNewFolderAdapter.this.folders = (List<DocumentFolder>) results.values;
			notifyDataSetChanged();
		}
	}
}
