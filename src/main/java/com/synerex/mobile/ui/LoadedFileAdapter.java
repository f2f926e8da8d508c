/*
 * Shows a list of file items as square tiles and opens a file when its tile is tapped. Callers add
 * LoadedImage entries through addPhoto, and each entry's position in photos is its adapter
 * position. getView sizes each tile from the screen width taken in the constructor. It then shows
 * either a bitmap already held by the item, a remote image fetched by the shared ImageLoader from
 * a signed URL built by getHttpImageFileAddress, or a fixed icon picked by file extension. The
 * owner must register messageImageClickItem as the click listener; it starts a
 * LoadDocumentDataTask with the user id read once at construction.
 */
package com.synerex.mobile.ui;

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

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class LoadedFileAdapter extends BaseAdapter {
    private Context context;
    private AppContext cta;
    private LayoutInflater inflater;
    /**
     * Holds whichever item the latest getView call bound, so it is overwritten on every call and
     * says nothing about other rows.
     */
    private LoadedImage loadImage;
    public ArrayList<LoadedImage> photos = new ArrayList<LoadedImage>();
    /**
     * Set once in the constructor, in pixels, and every tile side is derived from it.
     */
    public int screenWidth = 0;
    private String userId;

    public LoadedFileAdapter(Activity context) {
        this.context = context;
        cta = (AppContext) context.getApplicationContext();
        // Read once. It falls back to an empty string when no login id is stored and is reused in
        // both the download URL and the click task.
        userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
        // 获取图片显示的默认大小
        WindowManager windowManager = context.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();

        windowManager.getDefaultDisplay().getMetrics(dm);
        // widthPixels reflects the orientation at construction, so tiles keep this size until a
        // new adapter is built.
        screenWidth = dm.widthPixels;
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

    /**
     * Each URL carries a fresh timestamp, Base64 of its bytes, and a sign that is Base64 of the
     * MD5 hex of "server" plus the raw timestamp. userId and fileId are appended without URL
     * encoding.
     */
    public String getHttpImageFileAddress(String fileId) {
        String uploadUrl = "http://www.server.example/FileUtils/filedownload!filedown?";
        String formatTimestamp = Util.formatTimeString();// 时间戳

        String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
                .getBytes());
        String sign_start = "server" + formatTimestamp;
        String signMd5 = Util.md5(sign_start);
        String signBase64 = Base64Utils.encode(signMd5.getBytes());

        // 拼接表单
        uploadUrl += "timestamp=" + formatTimestamp_base64 + "&sign="
                + signBase64 + "&userId=" + userId + "&fileId=" + fileId
                + "&deviceType=4&netType=1";

        return uploadUrl;
    }

    /**
     * 图片加载
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Viewholder holder;
        // Inflation and view lookup happen only for a new row; recycled rows reuse the holder
        // stored in the view tag.
        if (convertView == null) {
            holder = new Viewholder();
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.message_imageview, null);
            holder.show_photo = (ImageView) convertView
                    .findViewById(R.id.message_item_imageview);
            // Side length is screenWidth / 4 - 40 pixels; for example, a 1080-pixel-wide screen
            // gives 270 - 40 = 230-pixel square tiles.
            holder.show_photo.setLayoutParams(new LinearLayout.LayoutParams(
                    screenWidth / 4 - 40, screenWidth / 4 - 40));
            holder.show_photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            convertView.setTag(holder);
        } else {
            holder = (Viewholder) convertView.getTag();
        }

        loadImage = photos.get(position);
        holder.show_photo.setTag(loadImage.getFileid());
        String tmpImageUrl = loadImage.getFileid();
        if (loadImage != null && loadImage.getFileName() != null) {
            // A bitmap already held by the item wins over any extension check, so no download or
            // icon lookup happens for it.
            if (loadImage.getBitmap() != null) {
                holder.show_photo.setImageBitmap(loadImage.getBitmap());
            } else {// 确定文件类型

                // Extension lists are checked in a fixed order (image, package, text, pdf, word,
                // excel, ppt), the first match decides the icon, and anything unmatched gets the
                // default icon.
                if (Util.checkEndsWithInStringArray(
                        loadImage.getFileName(), context
                                .getResources().getStringArray(
                                        R.array.fileEndingImage))) {// 图片
                    if (holder.show_photo.getTag() != null
                            && holder.show_photo.getTag().equals(tmpImageUrl)) {
                        // Only image files are fetched over the network; display options come from
                        // Util.getViewPagerOption.
                        ImageLoader.getInstance().displayImage(
                                getHttpImageFileAddress(loadImage.getFileid()),
                                holder.show_photo, Util.getViewPagerOption());
                    }
                } else if (Util
                        .checkEndsWithInStringArray(
                                loadImage.getFileName(),
                                context.getResources().getStringArray(
                                        R.array.fileEndingPackage))) {// 压缩文件
                    holder.show_photo.setImageResource(R.drawable.rar);
                } else if (Util
                        .checkEndsWithInStringArray(
                                loadImage.getFileName(),
                                context.getResources().getStringArray(
                                        R.array.fileEndingText))) {// txt 文件
                    holder.show_photo.setImageResource(R.drawable.txt);
                } else if (Util
                        .checkEndsWithInStringArray(
                                loadImage.getFileName(),
                                context.getResources().getStringArray(
                                        R.array.fileEndingPdf))) { // pdf文件
                    holder.show_photo.setImageResource(R.drawable.pdf);
                } else if (Util
                        .checkEndsWithInStringArray(loadImage
                                .getFileName(), context.getResources()
                                .getStringArray(R.array.fileEndingWord))) {// word
                    holder.show_photo.setImageResource(R.drawable.word);
                } else if (Util
                        .checkEndsWithInStringArray(loadImage
                                .getFileName(), context.getResources()
                                .getStringArray(R.array.fileEndingExcel))) { // excel
                    holder.show_photo.setImageResource(R.drawable.xls);
                } else if (Util
                        .checkEndsWithInStringArray(loadImage
                                .getFileName(), context.getResources()
                                .getStringArray(R.array.fileEndingPpt))) { // ppt
                    holder.show_photo.setImageResource(R.drawable.ppt);
                } else {// 没有找到文件类型
                    holder.show_photo.setImageResource(R.drawable.default_icon);
                }

            }

        }

        return convertView;
    }

    /**
     * 点击文件项时下载并打开文件
     */
    protected AdapterView.OnItemClickListener messageImageClickItem = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            // The position is used directly as an index into photos, so the list must not change
            // between display and click.
            LoadedImage li = photos.get(position);
            new LoadDocumentDataTask(context, li.getFileid(), li.getFileName(),
                    userId, li.getSizeNum()).execute();

        }
    };

    /**
     * Caches the tile's ImageView so recycled rows skip findViewById.
     */
    class Viewholder {
        private ImageView show_photo;


    }

}
