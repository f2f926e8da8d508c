/*
 * Shows file entries (LoadedImage) in a grid-like list, one file-type icon, name and size per
 * cell, and opens a file when its cell is tapped. The constructor reads the logged-in user id from
 * the application's shared preferences and measures the screen width, which sets each cell's
 * square icon size. getView fills cells from the files list. messageFileClickItem reads the same
 * list by position and starts a LoadDocumentDataTask with that entry's id, name, size and the
 * stored user id.
 */
package com.synerex.mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.ui.LoadDocumentDataTask;
import com.synerex.mobile.ui.LoadedImage;
import com.synerex.mobile.util.Util;

import java.util.ArrayList;

public class DynamicFileAdapter extends BaseAdapter {

	public ArrayList<LoadedImage> files;
	private Context context;
	private AppContext cta;
	private LayoutInflater inflater;
	/**
	 * Measured once in the constructor. Rotating the device does not update it for this adapter
	 * instance.
	 */
	public int screenWidth = 0;
	public int screenHeight = 0;
	private String userId;
	/**
	 * Holds whatever entry getView bound last; it is overwritten on every call.
	 */
	private LoadedImage loadImage;

	public DynamicFileAdapter(Activity context) {
		super();
		this.context = context;
		cta = ((AppContext) context.getApplicationContext());
		// 获取用户id
		userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");

		WindowManager windowManager = context.getWindowManager();

		DisplayMetrics dm = new DisplayMetrics();

		windowManager.getDefaultDisplay().getMetrics(dm);

		screenWidth = dm.widthPixels;

		screenHeight = dm.heightPixels;
		files = new ArrayList<LoadedImage>();
	}

	/**
	 * Appends without notifying the view, so the caller must call notifyDataSetChanged to show new
	 * entries.
	 */
	public void addPhoto(LoadedImage photo) {
		files.add(photo);
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder holder = null;
		if (null == convertView) {
			holder = new Viewholder();
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.message_fileview_new, null);

			holder.show_photo = (ImageView) convertView
					.findViewById(R.id.message_item_file_iv);
			// Makes the icon square at a quarter of the screen width minus 40 px. On a 1080 px
			// wide screen that is 1080 / 4 - 40 = 230 px.
			holder.show_photo.setLayoutParams(new LinearLayout.LayoutParams(
					screenWidth / 4 - 40, screenWidth / 4 - 40));
			holder.file_detail_rl = (RelativeLayout) convertView
					.findViewById(R.id.file_detail_rl);
			ViewGroup.LayoutParams params = holder.file_detail_rl
					.getLayoutParams();
			// The detail block gets the same height as the icon, so the text lines up with the
			// icon in each cell.
			params.height = screenWidth / 4 - 40;
			holder.file_detail_rl.setLayoutParams(params);
			holder.show_photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.show_name = (TextView) convertView
					.findViewById(R.id.message_item_file_tv);
			holder.file_createtime_tv = (TextView) convertView
					.findViewById(R.id.message_item_file_createtime_tv);
			convertView.setTag(holder);
		} else {
			holder = (Viewholder) convertView.getTag();
		}
		loadImage = files.get(position);
		holder.show_name.setText(loadImage.getFileName());

		// Tags the icon with the file id so other code can tell which file a recycled icon shows.
		holder.show_photo.setTag(loadImage.getFileid());
		// The size text is shown only when a size string is present, and hidden otherwise so the
		// row does not keep a previous item's size.
		if (null != loadImage && null != loadImage.getSizeNum()) {
			holder.file_createtime_tv.setText(loadImage.getSizeNum());
			holder.file_createtime_tv.setVisibility(View.VISIBLE);
		} else {
			holder.file_createtime_tv.setVisibility(View.GONE);
		}

		// The extension lists are checked in this order, and the first array whose ending matches
		// the file name chooses the icon. Names matching none of them get default_icon. When the
		// name is null, the icon is left untouched.
		if (null != loadImage && null != loadImage.getFileName()) {
			if (Util.checkEndsWithInStringArray(loadImage.getFileName(),
					context.getResources().getStringArray(
							R.array.fileEndingPackage))) {
				holder.show_photo.setImageResource(R.drawable.rar);
			} else if (Util.checkEndsWithInStringArray(loadImage.getFileName(),
					context.getResources().getStringArray(
							R.array.fileEndingText))) {
				holder.show_photo.setImageResource(R.drawable.txt);
			} else if (Util.checkEndsWithInStringArray(loadImage.getFileName(),
					context.getResources().getStringArray(
							R.array.fileEndingPdf))) {
				holder.show_photo.setImageResource(R.drawable.pdf);
			} else if (Util.checkEndsWithInStringArray(loadImage.getFileName(),
					context.getResources().getStringArray(
							R.array.fileEndingWord))) {
				holder.show_photo.setImageResource(R.drawable.word);
			} else if (Util.checkEndsWithInStringArray(loadImage.getFileName(),
					context.getResources().getStringArray(
							R.array.fileEndingExcel))) {
				holder.show_photo.setImageResource(R.drawable.xls);
			} else if (Util.checkEndsWithInStringArray(loadImage.getFileName(),
					context.getResources()
							.getStringArray(R.array.fileEndingPpt))) {
				holder.show_photo.setImageResource(R.drawable.ppt);
			} else if (Util.checkEndsWithInStringArray(loadImage.getFileName(),
					context.getResources().getStringArray(
							R.array.fileEndingImage))) {
				holder.show_photo.setImageResource(R.drawable.document_file_image);
			} else {
				holder.show_photo.setImageResource(R.drawable.default_icon);
			}
		}

		return convertView;
	}

	class Viewholder {
		private ImageView show_photo;
		private TextView show_name;
		private TextView file_createtime_tv;
		private RelativeLayout file_detail_rl;
	}

	/**
	 * Uses the click position as an index into files, so the position must match the order in
	 * which addPhoto filled the list.
	 */
	public AdapterView.OnItemClickListener messageFileClickItem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			LoadedImage li = files.get(position);
			new LoadDocumentDataTask(context, li.getFileid(), li.getFileName(),
					userId, li.getSizeNum()).execute();
		}

	};
}
