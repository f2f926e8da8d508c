/*
 * Backs an adapter view of image thumbnails kept in a mutable list of LoadedImage. The constructor
 * reads the logged-in user id and the screen metrics, which getView and the URL builder rely on
 * later. Each cell is a square a third of the screen wide. It shows the item's in-memory bitmap if
 * there is one, otherwise it loads one through the Universal Image Loader from a signed download
 * URL. A tap turns every photo into an ImageEntity and opens the detail activity at the tapped
 * index.
 */
package com.synerex.mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ImageEntity;
import com.synerex.mobile.ui.ImageDetailsActivity;
import com.synerex.mobile.ui.LoadedImage;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DynamicImageAdapter extends BaseAdapter {

	public List<LoadedImage> photos;
	private Context context;
	private AppContext cta;
	private LayoutInflater inflater;
	/**
	 * Both are set once in the constructor; only screenWidth is used, to size cells.
	 */
	public int screenWidth = 0;
	public int screenHeight = 0;
	private String userId;
	private LoadedImage loadImage;

	public DynamicImageAdapter(Activity context) {
		super();
		this.context = context;
		// The cast assumes the application object is an AppContext; any other application class
		// throws ClassCastException here.
		cta = ((AppContext) context.getApplicationContext());
		// 获取用户id
		userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID,
				"");

		WindowManager windowManager = context.getWindowManager();

		DisplayMetrics dm = new DisplayMetrics();

		windowManager.getDefaultDisplay().getMetrics(dm);

		screenWidth = dm.widthPixels;

		screenHeight = dm.heightPixels;
		photos = new ArrayList<LoadedImage>();
	}

	/**
	 * Neither this nor removePhoto calls notifyDataSetChanged, so the caller must call it for the
	 * view to refresh.
	 */
	public void addPhoto(LoadedImage photo) {
		photos.add(photo);
	}

	public void removePhoto(LoadedImage photo) {
		// List.remove uses equals and drops only the first match.
		photos.remove(photo);
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A fresh timestamp is taken per call, so the timestamp and sign parameters change between
	 * calls for the same fileId. The sign is the Base64 of Util.md5 applied to "server" followed
	 * by that timestamp. If no user id was stored, userId is an empty string.
	 */
	public String getHttpImageFileAddress(String loadImageId) {
		String downloadUrl = "http://www.files.example/FileUtils/filedownload!filedown?";
		String formatTimestamp = Util.formatTimeString();
		String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
				.getBytes());

		String sign_start = "server" + formatTimestamp;
		String signMd5 = Util.md5(sign_start);
		String signBase64 = Base64Utils.encode(signMd5.getBytes());

		return downloadUrl + "timestamp=" + formatTimestamp_base64 + "&sign="
				+ signBase64 + "&userId=" + userId + "&fileId=" + loadImageId
				+ "&deviceType=4&netType=1";

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder holder = null;
		if (null == convertView) {
			holder = new Viewholder();
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.message_imageview, null);

			holder.show_photo = (ImageView) convertView
					.findViewById(R.id.message_item_imageview);
			// Applied only when a row is inflated, so recycled views keep it; for example, a width
			// of 1080 gives 1080 / 3 - 40 = 320 px square.
			holder.show_photo.setLayoutParams(new LinearLayout.LayoutParams(
					screenWidth / 3 - 40, screenWidth / 3 - 40));
			holder.show_photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView.setTag(holder);
		} else {
			holder = (Viewholder) convertView.getTag();
		}
		// This field is overwritten on each call and only holds the last item bound.
		loadImage = photos.get(position);
		holder.show_photo.setTag(loadImage.getFileid());

		String tmpImageUrl = loadImage.getFileid();
		String tmpThumbImageUrl = loadImage.getThumbFileId();
		// The order of preference is the cached bitmap, then the thumbnail id, then the full file
		// id.
		if (loadImage.getBitmap() != null) {
			holder.show_photo.setImageBitmap(loadImage.getBitmap());
		} else {
			if (tmpThumbImageUrl != null) {
				ImageLoader.getInstance().displayImage(
						getHttpImageFileAddress(tmpThumbImageUrl),
						holder.show_photo, Util.getViewPagerOption());
			} else {
				ImageLoader.getInstance().displayImage(
						getHttpImageFileAddress(tmpImageUrl),
						holder.show_photo, Util.getViewPagerOption());
			}
		}

		return convertView;
	}

	public AdapterView.OnItemClickListener messageImageClickItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ArrayList<ImageEntity> list = new ArrayList<ImageEntity>();
			// Every photo is copied, not just the tapped one, so image_position indexes into this
			// list and the detail screen can page through all of them.
			for (LoadedImage li : photos) {
				ImageEntity entity = new ImageEntity();
				entity.setFileId(li.getFileid());
				entity.setFileName(li.getFileName());
				entity.setFilePath(li.getFilePath());
				entity.setFileLength(li.getSizeNum());
				entity.setUserId(userId);
				entity.setFileThumbId(li.getThumbFileId());
				list.add(entity);
			}
			Intent intent = new Intent(context, ImageDetailsActivity.class);
			// The list is passed as a Serializable extra, so ImageEntity must be serializable at
			// runtime.
			intent.putExtra("imageEntityList", list);
			intent.putExtra("image_position", position);
			context.startActivity(intent);
		}
	};

	/**
	 * Caches the ImageView so findViewById runs only when a row is inflated.
	 */
	class Viewholder {
		private ImageView show_photo;
	}

}
