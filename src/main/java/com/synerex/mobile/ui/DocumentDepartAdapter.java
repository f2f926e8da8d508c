/*
 * Adapter that lists document folders only, one row per entry of folderlist, showing a folder
 * icon, the name and the first 16 characters of the create time. Rows are recycled through a
 * ViewHolder stored in the view's tag. init gives each position an unselected entry in fodSelected
 * and runs from the constructor; callers that replace folderlist can call it again so the map
 * matches the new size.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.DocumentFolder;
import com.synerex.mobile.entity.MessageFile;

import java.util.HashMap;
import java.util.List;

/**
 * 文档管理文件夹列表适配器
 */
class DocumentDepartAdapter extends BaseAdapter {
	private Activity context = null;
	private LayoutInflater inflater = null;
	public List<DocumentFolder> folderlist = null;
	ViewHolder holder = null;
	public DocumentFolder clickDf;
	public HashMap<String, MessageFile> filList;
	public HashMap<String, DocumentFolder> foldList;
	/**
	 * Selection state keyed by row position, not by folder id.
	 */
	public HashMap<Integer, Boolean> fodSelected;
	public String[] subArrs;
	public String selectId = null;
	public boolean flag = false;
	private int from;
	private DocumentFolderMoreView dfoldmore;

	public DocumentFolder getClickDf() {
		return clickDf;
	}

	public void setClickDf(DocumentFolder clickDf) {
		this.clickDf = clickDf;
	}

	public DocumentDepartAdapter(Activity context,
			List<DocumentFolder> folderlist, String[] subArrs) {
		this.context = context;
		this.folderlist = folderlist;
		this.subArrs = subArrs;
		// foldList starts empty, while filList stays null unless assigned from outside.
		foldList = new HashMap<String, DocumentFolder>();
		init();
	}

	void init() { // 初始化时,所有对应项都不被选中
		fodSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < folderlist.size(); i++) {
			fodSelected.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return folderlist.size();
	}

	@Override
	public Object getItem(int position) {
		return folderlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	class ViewHolder {
		private ImageView doc_item_icon = null;
		private TextView item_folder_name;
		private TextView item_folder_create_time;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = null;
		// A recycled view already carries its ViewHolder, so layout inflation happens only for new
		// rows.
		if (convertView == null) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.document_folder_list_item, null);
			holder = new ViewHolder();
			holder.doc_item_icon = (ImageView) v
					.findViewById(R.id.doc_item_icon);
			holder.item_folder_name = (TextView) v.findViewById(R.id.item_folder_name);
			holder.item_folder_create_time = (TextView) v.findViewById(R.id.item_folder_create_time);
			v.setTag(holder);
		} else {
			v = convertView;
			holder = (ViewHolder) v.getTag();
		}
		DocumentFolder dff = folderlist.get(position);
		int imageRes = R.drawable.folder_icon;	
		holder.doc_item_icon.setImageResource(imageRes);
		holder.item_folder_name.setText(dff.getFileFolderName());
		holder.item_folder_create_time.setText(userTime(dff.getCreateTime()));
		return v;
	}

	/**
	 * Requires a create time of at least 16 characters, otherwise substring throws.
	 */
	public String userTime(String create) {
		return create.substring(0, 16);
	}

}
