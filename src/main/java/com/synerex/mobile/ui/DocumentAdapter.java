/*
 * Adapter that lists DocumentFolder rows, each with a fixed folder icon, the folder name and the
 * creation time cut to minutes. Rows reuse inflated views through a ViewHolder stored as the view
 * tag. It also exposes public maps for chosen folders, files and per-position selection flags,
 * filled elsewhere; only the per-position flags are initialised here.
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

class DocumentAdapter extends BaseAdapter {

	private Activity context = null;
	private LayoutInflater inflater = null;
	public List<DocumentFolder> folderlist = null;
	ViewHolder holder = null;
	private int from;
	public HashMap<String, DocumentFolder> foldList;// 选中的文件夹
	public HashMap<String, MessageFile> filList;// 选中的附件
	/**
	 * Keyed by list position; init marks each position false, so it must be rebuilt if folderlist
	 * changes size.
	 */
	public HashMap<Integer, Boolean> fodSelected;
	public String selectId = null;
	public boolean flag = false;
	public String[] subArrs;
	private DocumentFolderMoreView dfoldmore;
	public DocumentFolder clickDf;
	/*
	 * 实例化对象
	 */
	public DocumentAdapter( Activity context, List<DocumentFolder> folderlist,String[] subArrs) {
		super();
		this.context = context;
		this.folderlist = folderlist;
		this.subArrs = subArrs;
		foldList = new HashMap<String, DocumentFolder>();
		init();
	}
	public DocumentFolder getClickDf() {
		return clickDf;
	}

	public void setClickDf(DocumentFolder clickDf) {
		this.clickDf = clickDf;
	}
	
	void init() {
		fodSelected = new HashMap<Integer, Boolean>();
		for (int i=0; i<folderlist.size(); i++) {
				fodSelected.put(i, false);
		}
	}



	public int getCount() {
		return folderlist.size();
	}

	public Object getItem(int position) {
		return folderlist.get(position);
	}

	/**
	 * Every row reports id 0, so callers must use the position, not the id, to tell rows apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A new row is inflated only when convertView is null; otherwise the tagged holder is reused
	 * and every field is rebound, so no data from an earlier row shows through.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.document_folder_list_item, null);
			holder = new ViewHolder();
			holder.doc_item_icon = (ImageView)convertView.findViewById(R.id.doc_item_icon);
			holder.item_folder_name = (TextView)convertView.findViewById(R.id.item_folder_name);
			holder.item_folder_create_time = (TextView)convertView.findViewById(R.id.item_folder_create_time);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder)convertView.getTag();
		final DocumentFolder dff = folderlist.get(position);
		int imageRes = R.drawable.folder_icon;
		holder.doc_item_icon.setImageResource(imageRes);
		holder.item_folder_name.setText(dff.getFileFolderName());
		holder.item_folder_create_time.setText(userTime(dff.getCreateTime()));
		return convertView;
	}

	class ViewHolder {
		private ImageView doc_item_icon = null;
		private TextView item_folder_name;
		private TextView item_folder_create_time;
	}

	/**
	 * 俩处时间的显示，截取到分钟
	 * 
	 * @param create
	 */
	public String userTime(String create) {
		// Keeps the first 16 characters, e.g. "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd HH:mm". A
		// shorter string throws StringIndexOutOfBoundsException.
		return create.substring(0, 16);
	}

	
}
