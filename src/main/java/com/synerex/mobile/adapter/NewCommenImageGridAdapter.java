/*
 * Shows a grid of image thumbnails built from a list of LoadedImage items, and opens a detail
 * screen when a cell is tapped. The constructor reads the screen size and the logged-in user id
 * from the application preferences. Callers then fill the grid through addPhoto. getView sizes
 * each cell to about a third of the screen width and builds a signed download address for the
 * thumbnail, or for the full file when there is no thumbnail id. It hands that address to the
 * shared ImageLoader after a short delay. On a tap, the click listener rebuilds imageEntityList
 * from photos and passes it, with the tapped position, to ImageDetailsActivity.
 */
package com.synerex.mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class NewCommenImageGridAdapter extends BaseAdapter {

    /**
     * Pixel size of the default display, read once in the constructor; getView uses screenWidth to
     * size every square cell.
     */
    public int screenWidth = 0;
    public int screenHeight = 0;
    /**
     * Rebuilt from photos at each tap and sent to the detail screen as an intent extra.
     */
    private List<ImageEntity> imageEntityList = null;

    private Activity activity;
    private AppContext cta;
    private String userId;

    /**
     * Backing list for getCount, getItem and getView; addPhoto appends to it, and its order is the
     * grid order.
     */
    public ArrayList<LoadedImage> photos;

    public NewCommenImageGridAdapter(Activity a) {

        this.activity = a;

        cta = (AppContext) a.getApplicationContext();
        WindowManager windowManager = a.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Falls back to an empty string when no login id is stored; the id goes into every
        // download address and every ImageEntity.
        userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
        photos = new ArrayList<LoadedImage>();

        imageEntityList = new ArrayList<ImageEntity>();

    }

    /**
     * Meant to be set as the grid's item click listener. Converting photos at tap time means the
     * detail screen sees every photo added so far, and the grid position indexes the extra list
     * directly because both follow photos in order.
     */
    public AdapterView.OnItemClickListener messageImageClickItem = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            initImageEntity(photos);
            Intent intent_enter = new Intent(activity, ImageDetailsActivity.class);
            // With no photos the activity still starts, but carries neither extra.
            if (imageEntityList != null && !imageEntityList.isEmpty()) {
                // The cast holds because the constructor creates an ArrayList, so the list goes
                // through the Serializable overload of putExtra.
                intent_enter.putExtra("imageEntityList", (ArrayList<ImageEntity>) imageEntityList);
                intent_enter.putExtra("image_position", position);
            }
            activity.startActivity(intent_enter);
        }

    };

    /**
     * Replaces the contents of imageEntityList with one ImageEntity per LoadedImage, copying file
     * id, name, size and the current user id. A null or empty input returns early and leaves the
     * earlier entries in place.
     */
    private void initImageEntity(List<LoadedImage> liList) {
        if (liList != null && !liList.isEmpty()) {
            if (imageEntityList != null) {
                imageEntityList.clear();
            }
            for (LoadedImage li : liList) {
                ImageEntity entity = new ImageEntity();
                entity.setFileId(li.getFileid());
                entity.setFileName(li.getFileName());
                entity.setFileLength(li.getSizeNum());
                entity.setUserId(userId);
                // The thumbnail id is copied only when non-empty, so otherwise the entity keeps
                // its default.
                if (!TextUtils.isEmpty(li.getThumbFileId())) {
                    entity.setFileThumbId(li.getThumbFileId());
                }
                imageEntityList.add(entity);
            }
        }

    }

    public void addPhoto(LoadedImage photo) {
        photos.add(photo);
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

    class ImageViewholder {
        public ImageView show_photo;
        public View view;
    }

    /**
     * Builds a download address from the current time. The Util.formatTimeString text is
     * Base64-encoded as the timestamp parameter. The same text, appended to a fixed prefix, is
     * hashed by Util.md5 and Base64-encoded as sign. Each call reads the clock again, and fileId
     * is appended as given, with no encoding.
     */
    public String getHttpImageFileAddress(String fileId) {

        String downloadUrl = "http://www.files.example/FileUtils/filedownload!filedown?";
        String formatTimestamp = Util.formatTimeString();
        String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
        String sign_start = "SIGN_KEY_PLACEHOLDER" + formatTimestamp;
        String signMd5 = Util.md5(sign_start);
        String signBase64 = Base64Utils.encode(signMd5.getBytes());
        return downloadUrl + "timestamp=" + formatTimestamp_base64 + "&sign=" + signBase64 + "&userId="
                + userId + "&fileId=" + fileId + "&deviceType=4&netType=1";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageViewholder holder;

        // Only new cells are inflated and sized; recycled cells get their holder back from the
        // view tag.
        if (convertView == null) {
            convertView = ((LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.message_imageview, null);
            holder = new ImageViewholder();
            holder.show_photo = (ImageView) convertView.findViewById(R.id.message_item_imageview);
            // Square side is a third of the screen width minus 40 px, using integer division; a
            // 1080 px wide screen gives 1080 / 3 - 40 = 320 px.
            holder.show_photo.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 3 - 40, screenWidth / 3 - 40));
            holder.show_photo.setScaleType(ImageView.ScaleType.CENTER_CROP);

            convertView.setTag(holder);

        } else {
            holder = (ImageViewholder) convertView.getTag();
        }

        LoadedImage loadImage = photos.get(position);
        // The thumbnail address is built first; if the item has no thumbnail id, the address is
        // rebuilt from the full file id.
        String imageUrl = getHttpImageFileAddress(loadImage.getThumbFileId());
        if (TextUtils.isEmpty(loadImage.getThumbFileId())) {
            imageUrl = getHttpImageFileAddress(loadImage.getFileid());
        }

        final String loadImageUrl = imageUrl;

        final ImageViewholder viewholder = holder;
        final DisplayImageOptions.Builder options = Util.getSmallPicBuilder();
        if (!TextUtils.isEmpty(loadImageUrl)) {

            // The Handler is created on the thread running getView, so the load starts on that
            // thread's looper 200 ms later.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    ImageLoader.getInstance().displayImage(
                            loadImageUrl,
                            viewholder.show_photo,
                            options.build(),
                            new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view,
                                        Bitmap loadedImage) {

                                    // Puts the loaded bitmap into the holder's view when loading
                                    // completes; the other callbacks do nothing.
                                    viewholder.show_photo.setImageBitmap(loadedImage);

                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            }
                            );
                }
            }, 200);
        }

        return convertView;
    }

}
