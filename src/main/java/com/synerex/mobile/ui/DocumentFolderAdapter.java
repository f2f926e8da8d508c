/*
 * Shows folders followed by files as one list. Positions below the folder count map to folderlist
 * and the rest map to filelist, shifted by that count. getView reuses rows through a ViewHolder
 * kept in each row's tag and sets which fields and icons show according to the type codes given to
 * the constructor. Each row's more button stores the tapped item in clickDf or clickMf and opens a
 * popup for it. While flag is set, checkboxes record ticks by index in fodSelected or filSelected,
 * and every toggle rebuilds foldList or filList keyed by item id.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.DocumentFolder;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.util.Util;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

/**
 * 文件列表适配器
 * */
public class DocumentFolderAdapter extends BaseAdapter {

	/**
	 * The hosting screen. Its concrete class decides which hideInput is called before a popup
	 * opens and whether a folder row may show its more button.
	 */
	private Activity context = null;
	private LayoutInflater inflater = null;
	public List<DocumentFolder> folderlist = null;
	public List<MessageFile> filelist = null;
	/**
	 * Reassigned on every getView call, so after binding it always points to the most recently
	 * bound row, not to the row whose listener later fires.
	 */
	ViewHolder holder = null;
	public String[] subArrs, fileArrs;
	
	/**
	 * Selected folders and files keyed by their ids, rebuilt on each checkbox toggle. They are not
	 * created here, so the owner must assign them before a checkbox is toggled.
	 */
	public HashMap<String, DocumentFolder> foldList;
	public HashMap<String, MessageFile> filList;
	private int foldtype, filetype, fileMovetype;
	/**
	 * Tick state per list index, filled by init. Every index of the matching list needs an entry,
	 * because a missing key unboxes to null and throws.
	 */
	public HashMap<Integer, Boolean> fodSelected;
	public HashMap<Integer, Boolean> filSelected;
	public String selectId = null;
	/**
	 * When true, getView shows checkboxes for selection. When false, they are hidden.
	 */
	public boolean flag = false;
	
	private DocumentFolderMoreView dfoldmore;
	private DocumentFileMoreView dfilemore;
	/**
	 * The folder or file whose more button was tapped last, handed to the popup that opens for it.
	 */
	public DocumentFolder clickDf;
	public MessageFile clickMf;
	public DocumentFolder getClickDf() {
		return clickDf;
	}

	public void setClickDf(DocumentFolder clickDf) {
		this.clickDf = clickDf;
	}

	public MessageFile getClickMf() {
		return clickMf;
	}

	public void setClickMf(MessageFile clickMf) {
		this.clickMf = clickMf;
	}

	AppContext cta;
	private String userId;
	
	/**
	 * Reads the logged-in user's id from the application's shared preferences, defaulting to an
	 * empty string. Folder rows compare their owner against this id.
	 */
	public DocumentFolderAdapter(Activity ctx, List<DocumentFolder> Datalist, List<MessageFile> filelist, 
			String[] arrs, String[] fileArrs, int foldt, int filet, int filem) {
		this.context = ctx;
		this.folderlist = Datalist;
		this.filelist = filelist;
		this.subArrs = arrs;
		this.fileArrs = fileArrs;
		this.foldtype = foldt;
		this.filetype = filet;
		this.fileMovetype = filem;
		cta = (AppContext) this.context.getApplicationContext();
		this.userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		init();
	}

	/**
	 * Marks every current folder and file index as unticked. If a list changes size afterwards,
	 * this must run again so the selection maps cover every index.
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

	@Override
	public int getCount() {
		// Folders and files share one position range, folders first.
		return folderlist.size() + filelist.size();
	}

	@Override
	public Object getItem(int position) {
		// With 3 folders and 2 files, position 4 is not below 3, so it returns filelist.get(4 -
		// 3), the second file.
		if (position < folderlist.size()) {
			return folderlist.get(position);
		} else {
			return filelist.get(position - folderlist.size());
		}
	}

	@Override
	public long getItemId(int position) {

		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Only a new row is inflated and looked up. A recycled row already carries its holder in
		// its tag.
		if (convertView == null) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.document_list_item, null);

			holder = new ViewHolder();
			holder.doc_item_check = (CheckBox) convertView
					.findViewById(R.id.doc_item_check);
			holder.doc_item_icon = (ImageView) convertView
					.findViewById(R.id.doc_item_icon);
			holder.item_name = (TextView) convertView
					.findViewById(R.id.item_name);
			holder.item_size = (TextView) convertView
					.findViewById(R.id.item_size);
			holder.item_file_number = (TextView) convertView
					.findViewById(R.id.item_file_number);
			holder.item_create = (TextView) convertView
					.findViewById(R.id.item_create);
			holder.item_creater = (TextView) convertView
					.findViewById(R.id.item_creater);
			holder.item_creater_depart = (TextView) convertView
					.findViewById(R.id.item_creater_depart);
			holder.item_create_time = (TextView) convertView
					.findViewById(R.id.item_create_time);
			holder.item_more_layout = (LinearLayout) convertView
					.findViewById(R.id.item_more_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		//默认不显示以下文本
		if ((filetype == 27) || (filetype == 30)) {
			holder.item_create.setVisibility(View.VISIBLE);
			holder.item_creater.setVisibility(View.VISIBLE);
		} else {
			holder.item_create.setVisibility(View.GONE);
			holder.item_creater.setVisibility(View.GONE);
			holder.item_create_time.setGravity(Gravity.LEFT);
		}
		holder.item_creater_depart.setVisibility(View.GONE);

		// Folder row. The checkbox index here is the raw position, since folders come first.
		if (position < folderlist.size()) {
			final DocumentFolder dff = folderlist.get(position);
			showFolderCheck(position);

			int imageRes = R.drawable.folder_icon;
			// For folder type 29 the creator reads as administrator. The visibility set here is
			// replaced by the checks below.
			if (foldtype == 29) {
				holder.item_more_layout.setVisibility(View.GONE);
				holder.item_creater.setText("管理员");
			}

			holder.doc_item_icon.setImageResource(imageRes);
			holder.item_name.setText(dff.getFileFolderName());
			holder.item_size.setVisibility(View.GONE);
			holder.item_file_number.setVisibility(View.GONE);
			holder.item_create_time.setText(userTime(dff.getCreateTime()));

			// This choice is also overridden by the ownership check that follows.
			if (foldtype == 24) {
				holder.item_more_layout.setVisibility(View.VISIBLE);
			} else {
				holder.item_more_layout.setVisibility(View.GONE);
			}
			holder.item_more_layout.setTag(position);
			
			// Final rule for a folder's more button: it shows only when the folder's user id
			// equals the logged-in user and the screen is neither admin screen. A null user id
			// hides it.
			if (dff != null) {
				if (dff.getUserId() != null) {
					if (dff.getUserId().equals(userId)) {
						if (!(context instanceof DocumentAdminActivity) && !(context instanceof DocumentAdminFolderActivity))
							holder.item_more_layout.setVisibility(View.VISIBLE);
						else
							holder.item_more_layout.setVisibility(View.GONE);
					} else {
						holder.item_more_layout.setVisibility(View.GONE);
					}
				} else {
					holder.item_more_layout.setVisibility(View.GONE);
				}
			}

			holder.item_more_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Asks each known screen type to hide its keyboard before the popup opens.
					// Other screen types skip this step.
					if (context instanceof DocumentPersonActivity)
						((DocumentPersonActivity)context).hideInput();
					else if (context instanceof DocumentShareActivity)
						((DocumentShareActivity)context).hideInput();
					else if (context instanceof DocumentTrainActivity)
						((DocumentTrainActivity)context).hideInput();
					else if (context instanceof DocumentFolderActivity)
						((DocumentFolderActivity)context).hideInput();
					
					
					setClickDf(dff);
					dfoldmore = new DocumentFolderMoreView(context, getClickDf(), foldtype);
			        // The anchor comes from the shared holder, so it is whichever row was bound
			        // last. It only serves to attach the popup at the bottom of the window.
			        dfoldmore.showAtLocation(holder.item_file_number, Gravity.BOTTOM,0,0); 
				}
			});

		} else {
			// File row. Its index in filelist and in filSelected is the position minus the folder
			// count.
			final MessageFile df = filelist.get(position - folderlist.size());
			showFileCheck(position - folderlist.size());

			holder.doc_item_icon.setImageResource(gainFileType(df.getFilename()));
			holder.item_name.setText(df.getFilename());
			// A size below 1000 is shown as K and anything larger is divided by 1024 and shown as
			// M. For example, 512 gives " 512.0K" and 2048 gives " 2.0M".
			double size = Double.valueOf(df.getSizeNum());
			holder.item_size.setVisibility(View.VISIBLE);
			if (size < 1000) {
				holder.item_size.setText(" " + updateNumber(size) + "K");
			} else {
				holder.item_size.setText(" " + updateNumber(size / 1024) + "M");
			}
			// For file type 30, files show administrator as creator and have no more button.
			// Otherwise they show the uploader and always offer one.
			if (filetype == 30) {
				holder.item_creater.setText("管理员");
				holder.item_more_layout.setVisibility(View.GONE);
			} else {
				holder.item_creater.setText(df.getUsername());
				holder.item_more_layout.setVisibility(View.VISIBLE);
			}

			holder.item_file_number.setVisibility(View.GONE);
			holder.item_create_time.setText(userTime(df.getCreateTime()));

			holder.item_more_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (context instanceof DocumentPersonActivity)
						((DocumentPersonActivity)context).hideInput();
					else if (context instanceof DocumentShareActivity)
						((DocumentShareActivity)context).hideInput();
					else if (context instanceof DocumentTaskChildActivity)
						((DocumentTaskChildActivity)context).hideInput();
					else if (context instanceof DocumentTaskFileActivity)
						((DocumentTaskFileActivity)context).hideInput();
					else if (context instanceof DocumentTrainActivity)
						((DocumentTrainActivity)context).hideInput();
					else if (context instanceof DocumentFolderActivity)
						((DocumentFolderActivity)context).hideInput();
					
					setClickMf(df);
					dfilemore = new DocumentFileMoreView(context, getClickMf(), filetype, fileMovetype, filelist);
			        dfilemore.showAtLocation(holder.item_file_number, Gravity.BOTTOM,0,0); 
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Formats with exactly one decimal place, rounding half to even, so 1.25 becomes "1.2" and 3
	 * becomes "3.0".
	 */
	private String updateNumber(double d) {
		DecimalFormat df = new DecimalFormat("0.0");
		return df.format(d);
	}

	class ViewHolder {
		private CheckBox doc_item_check;
		private ImageView doc_item_icon = null;
		private TextView item_name;
		private TextView item_size;
		private TextView item_file_number;
		private TextView item_create;
		private TextView item_creater;
		private TextView item_creater_depart;
		private TextView item_create_time;
		private LinearLayout item_more_layout;
	}

	/**
	 * Matches the file name's ending against extension lists from resources, checked in the fixed
	 * order below, and the first match wins. Packages and audio share the rar icon, and a name
	 * matching no list gets the default icon.
	 */
	private int gainFileType(String file) {
		int i = R.drawable.rar;
		String[] imge = context.getResources().getStringArray(R.array.fileEndingImage);
		String[] packg = context.getResources().getStringArray(R.array.fileEndingPackage);
		String[] audio = context.getResources().getStringArray(R.array.fileEndingAudio);
		String[] text = context.getResources().getStringArray(R.array.fileEndingText);
		String[] pdf = context.getResources().getStringArray(R.array.fileEndingPdf);
		String[] word = context.getResources().getStringArray(R.array.fileEndingWord);
		String[] excel = context.getResources().getStringArray(R.array.fileEndingExcel);
		String[] ppt = context.getResources().getStringArray(R.array.fileEndingPpt);

		if (Util.checkEndsWithInStringArray(file, imge)) {
			i = R.drawable.png;
		} else if (Util.checkEndsWithInStringArray(file, packg)) {
			i = R.drawable.rar;
		} else if (Util.checkEndsWithInStringArray(file, audio)) {
			i = R.drawable.rar;
		} else if (Util.checkEndsWithInStringArray(file, text)) {
			i = R.drawable.txt;
		} else if (Util.checkEndsWithInStringArray(file, pdf)) {
			i = R.drawable.pdf;
		} else if (Util.checkEndsWithInStringArray(file, word)) {
			i = R.drawable.word;
		} else if (Util.checkEndsWithInStringArray(file, excel)) {
			i = R.drawable.xls;
		} else if (Util.checkEndsWithInStringArray(file, ppt)) { 
			i = R.drawable.ppt;
		} else {
			i = R.drawable.default_icon;
		}
		return i;
	}

	/**
	 * Binds the checkbox of a folder row at the given folderlist index.
	 */
	private void showFolderCheck(final int position) {
		if (flag) {
			holder.doc_item_check.setVisibility(View.VISIBLE);
			// The listener is set before setChecked, so restoring the ticked state on a recycled
			// row fires this position's listener, not the listener of the row it showed before.
			holder.doc_item_check
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean arg1) {
							fodSelected.put(position, arg1);
							// Rebuilds the whole id map from every index rather than changing one
							// entry, so foldList always mirrors fodSelected.
							for (int i = 0; i < folderlist.size(); i++) {
								DocumentFolder df = folderlist.get(i);
								if (fodSelected.get(i) == true) {
									foldList.put(df.getFileFolderId(), df);
								} else {
									foldList.remove(df.getFileFolderId());
								}
							}
							// Redraws the list so the rows reflect the new selection.
							notifyDataSetChanged();
						}
					});
			holder.doc_item_check.setChecked(fodSelected.get(position));
		} else {
			holder.doc_item_check.setVisibility(View.GONE);
		}
	}

	/**
	 * Same as showFolderCheck, but for files keyed by file id. The position must already be offset
	 * by the folder count.
	 */
	private void showFileCheck(final int position) {
		if (flag) {
			holder.doc_item_check.setVisibility(View.VISIBLE);
			holder.doc_item_check
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean arg1) {
							filSelected.put(position, arg1);
							for (int i = 0; i < filelist.size(); i++) {
								MessageFile mf = filelist.get(i);
								if (filSelected.get(i) == true) {
									filList.put(mf.getFileId(), mf);
								} else {
									filList.remove(mf.getFileId());
								}
							}
							notifyDataSetChanged();
						}
					});
			holder.doc_item_check.setChecked(filSelected.get(position));
		} else {
			holder.doc_item_check.setVisibility(View.GONE);
		}
	}

	/**
	 * Keeps the first 16 characters of the creation time. Null or a shorter string throws.
	 */
	public String userTime(String create) {
		return create.substring(0, 16);
	}
}
