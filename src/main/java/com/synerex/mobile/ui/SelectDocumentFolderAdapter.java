/*
 * Feeds one list view with folders first and then files, so each position below folderlist.size()
 * is a folder and every later one is a file at pos minus that size. The constructor keeps the
 * lists it is given both as the working lists and as newfolderlist/newfilelist, the full source
 * that filterFolderData and filterFileData search. Filtering only swaps the working lists, so the
 * caller must refresh the view afterwards. Folder rows show no check box, while file rows show one
 * checked from isSelectFile().
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.DocumentFolder;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.util.CharacterParser;
import com.synerex.mobile.util.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectDocumentFolderAdapter extends BaseAdapter {
	private Activity context = null;
	private LayoutInflater inflater = null;
	public List<DocumentFolder> folderlist = null;
	public List<MessageFile> filelist = null;
	ViewHolder holder = null;

	public HashMap<String, DocumentFolder> foldList;
	public HashMap<String, MessageFile> filList;
	public String selectId = null;
	private boolean isSelected = false;
	/**
	 * Maps each list index to false. init() fills it from the list sizes given to the constructor,
	 * and filtering does not rebuild it.
	 */
	public HashMap<Integer, Boolean> fodSelected;
	public HashMap<Integer, Boolean> filSelected;

	private int first = 0;
	public List<DocumentFolder> newfolderlist = null;
	public List<MessageFile> newfilelist = null;
	private CharacterParser characterParser;

	/**
	 * Java assigns references here, so the adapter works on the caller's list objects rather than
	 * copies. Since first starts at 0, the snapshot lists are set on every construction.
	 */
	public SelectDocumentFolderAdapter(Activity context,List<DocumentFolder> folderlist, List<MessageFile> filelist) {
		this.context = context;
		this.folderlist = folderlist;
		this.filelist = filelist;
		foldList = new HashMap();
		filList = new HashMap();
		characterParser = CharacterParser.getInstance();
		init();
		if(first==0){
			first++;
			newfilelist = filelist;
			newfolderlist = folderlist;
		}
	}

	public void setIsSelected(boolean b) {
		isSelected = b;
	}

	/**
	 * Fills positions 0 to size minus 1 of each list with false. For example, 2 folders give keys
	 * 0 and 1.
	 */
	void init() {
		fodSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < folderlist.size(); i++) {
			fodSelected.put(i, false);
		}
		filSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < filelist.size(); i++) {
			filSelected.put(i, false);
		}
	}

	/**
	 * Folders and files share one position range. For example, 3 folders and 5 files give 8 rows.
	 */
	public int getCount() {
			return  filelist.size()+folderlist.size();
	}

	/**
	 * With 3 folders, pos 4 falls in the file range and returns filelist.get(1).
	 */
	public Object getItem(int pos) {
		return pos < folderlist.size() ? folderlist.get(pos) : filelist.get(pos-folderlist.size());
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	public long getItemId(int pos) {
		return 0;
	}

	/**
	 * Inflates the row and its ViewHolder only when there is no recycled view. Otherwise it reads
	 * the holder back from the tag. The shared holder field is overwritten on each call.
	 */
	@Override
	public View getView(int pos, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.select_document_list_item,null);
			holder = new ViewHolder();
			holder.new_document_selectquan_cb = (CheckBox) convertView.findViewById(R.id.new_document_selectquan_cb);
			holder.doc_item_icon = (ImageView) convertView.findViewById(R.id.doc_item_icon);
			holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
			holder.item_size = (TextView) convertView.findViewById(R.id.item_size);
			holder.item_file_number = (TextView) convertView.findViewById(R.id.item_file_number);
			holder.item_create_time = (TextView) convertView.findViewById(R.id.item_create_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Folder rows hide the size and file-count views. File rows must set visibility again
		// because a recycled row may come from a folder.
		if(pos<folderlist.size()){
			holder.new_document_selectquan_cb.setVisibility(View.GONE);
			DocumentFolder dff = folderlist.get(pos);
			int imageRes = R.drawable.folder_icon;
			holder.doc_item_icon.setImageResource(imageRes);
			holder.item_name.setText(dff.getFileFolderName());
			holder.item_size.setVisibility(View.GONE);
			holder.item_file_number.setVisibility(View.GONE);
			holder.item_create_time.setText(userTime(dff.getCreateTime()));
		}else {
			holder.new_document_selectquan_cb.setVisibility(View.VISIBLE);
			MessageFile df = filelist.get(pos-folderlist.size());
			// Both check states are set because a recycled check box keeps whatever state its last
			// row left.
			if(df.isSelectFile()){
				holder.new_document_selectquan_cb.setChecked(true);
			}else{
				holder.new_document_selectquan_cb.setChecked(false);
			}
			holder.doc_item_icon.setImageResource(gainFileType(df.getFilename()));
			holder.item_name.setText(df.getFilename());
			// A size below 1000 is shown as is with "K". Anything else is divided by 1024 and
			// shown with "M", so 2048 shows as "2.0M" and 999 as "999.0K".
			double size = Double.valueOf(df.getSizeNum());
			holder.item_size.setVisibility(View.VISIBLE);
			if(size<1000){
				holder.item_size.setText(updateNumber(size)+ "K");
			}else {
				holder.item_size.setText(updateNumber(size/1024)+ "M");
			}
			holder.item_file_number.setVisibility(View.GONE);
			holder.item_create_time.setText(userTime(df.getCreateTime()));
		}
		return convertView;
	}
	/**
	 * Formats with exactly one decimal place, so 3.14159 becomes "3.1" and 5 becomes "5.0".
	 */
	private  String updateNumber(double number){  
        DecimalFormat df=new DecimalFormat("0.0");  
        return df.format(number);  
    }   

	/**
	 * Replaces folderlist with the matches, or with newfolderlist when filterStr is empty. A name
	 * matches if it contains filterStr or if characterParser.getSelling(name) starts with
	 * filterStr in lower case. Each call filters the full newfolderlist, so a shorter filterStr
	 * brings back the rows a longer one hid.
	 */
	public void filterFolderData(String filterStr){
		List<DocumentFolder> filterFolderDateList = new ArrayList<DocumentFolder>();
		if(TextUtils.isEmpty(filterStr)){
			filterFolderDateList = newfolderlist;
		}else{
			filterFolderDateList.clear();
			for(DocumentFolder sortModel : newfolderlist){
				String name = sortModel.getFileFolderName();
				// indexOf is a case-sensitive substring test on the raw name. Only the filter is
				// lowercased for the getSelling prefix test.
				if(name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString().toLowerCase())){
					filterFolderDateList.add(sortModel);
				}
			}
		}
		folderlist = (ArrayList<DocumentFolder>) filterFolderDateList;
	}
	/**
	 * Filters filenames by the same two tests as the folder filter, against the full newfilelist.
	 * An empty or null filterStr restores newfilelist whole.
	 */
	public void filterFileData(String filterStr){
		List<MessageFile> filterDateList = new ArrayList<MessageFile>();
		if(TextUtils.isEmpty(filterStr)){
			filterDateList = newfilelist;
		}else{
			filterDateList.clear();
			for(MessageFile sortModel : newfilelist){
				String name = sortModel.getFilename();
				if(name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString().toLowerCase())){
					filterDateList.add(sortModel);
				}
			}
		}
		filelist = (ArrayList<MessageFile>) filterDateList;
	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated row.
	 */
	class ViewHolder {
		private ImageView doc_item_icon = null;
		private TextView item_name;
		private TextView item_size;
		private TextView item_file_number;
		private TextView item_create_time;
		private CheckBox new_document_selectquan_cb;
	}

	// 判断文件路径后缀，确定图标
	private int gainFileType(String filePath) {
		int fileType = R.drawable.rar;// 包
		if (Util.checkEndsWithInStringArray(filePath, context.getResources().getStringArray(R.array.fileEndingImage))) {
			fileType = R.drawable.png; // 照片
		} else if (Util.checkEndsWithInStringArray(filePath, context.getResources().getStringArray(R.array.fileEndingPackage))) {
			fileType = R.drawable.rar; // 包
		} else if (Util.checkEndsWithInStringArray(filePath,
				context.getResources().getStringArray(R.array.fileEndingAudio))) {
			fileType = R.drawable.rar; // 音频
		} else if (Util.checkEndsWithInStringArray(filePath,
				context.getResources().getStringArray(R.array.fileEndingText))) {
			fileType = R.drawable.txt; // .txt
		} else if (Util.checkEndsWithInStringArray(filePath,
				context.getResources().getStringArray(R.array.fileEndingPdf))) {
			fileType = R.drawable.pdf; // pdf
		} else if (Util.checkEndsWithInStringArray(filePath,
				context.getResources().getStringArray(R.array.fileEndingWord))) {
			fileType = R.drawable.word; // word
		} else if (Util.checkEndsWithInStringArray(filePath,
				context.getResources().getStringArray(R.array.fileEndingExcel))) {
			fileType = R.drawable.xls; // excel
		} else if (Util.checkEndsWithInStringArray(filePath,
				context.getResources().getStringArray(R.array.fileEndingPpt))) {
			fileType = R.drawable.ppt; // ppt
		} else {
			fileType = R.drawable.default_icon; // 其它
		}
		return fileType;
	}

	/**
	 * Keeps the first 16 characters, so a 19-character value loses its last 3. A string shorter
	 * than 16 makes substring throw StringIndexOutOfBoundsException.
	 */
	public String userTime(String create) {
		return create.substring(0, 16);
	}
}
