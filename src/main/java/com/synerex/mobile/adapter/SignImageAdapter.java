/*
 * Shows a grid of images from a list of LoadedImage items, each cell about half the screen wide.
 * The constructor reads the screen size and the logged-in user id. Callers add, remove or clear
 * photos without any data-change notification here. getView builds a signed download address for
 * the thumbnail, or for the full file when the thumbnail id is null, and hands it to the shared
 * ImageLoader.
 */
package com.synerex.mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.ui.LoadedImage;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SignImageAdapter extends BaseAdapter{
	public List<LoadedImage> photos;
	private Context context;
	/**
	 * Holds only the item bound most recently in getView; it is overwritten on every call.
	 */
	private LoadedImage loadImage;
	private LayoutInflater inflater;
	public int screenWidth = 0;
	public int screenHeight = 0;
	private AppContext cta;
    private String userId;
	
	public SignImageAdapter(Activity a) {
		this.context = a;
		cta = (AppContext) a.getApplicationContext();
		// Empty when no login id is stored; the id is appended to every download address.
		userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		WindowManager windowManager = a.getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		photos = new ArrayList<LoadedImage>();
	}
	
	public void clearPhoto(){
		this.photos.clear();
	}
	
	public void addPhoto(LoadedImage photo) {
        photos.add(photo);
    }
    
    public void removePhoto(LoadedImage photo) {
        photos.remove(photo);
    }
    
    /**
     * Removes by index, unlike the overload above, which removes by equality.
     */
    public void removePhoto(int position){
    	photos.remove(position);
    }
    public int getCount()
	{
        return photos.size();
    }

    public Object getItem( int position )
	{
        return photos.get(position);
    }

    public long getItemId( int position )
	{
        return position;
    }
  //获取http的链接地址
    public String getHttpImageFileAddress(String ImageFile_id){
         //链接url+当前时间base64编码+签名(md5后base64编码)
         String uploadUrl = "http://www.files.example/FileUtils/filedownload!filedown?";
         // Each call reads the clock again, and the file id is appended as given, with no
         // encoding.
         String formatTimestamp = Util.formatTimeString();
         String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
         String sign_start = "SIGN_KEY_PLACEHOLDER" + formatTimestamp;
         String signMd5 = (Util.md5(sign_start));
         String signBase64 = Base64Utils.encode(signMd5.getBytes());
         return uploadUrl+"timestamp=" + formatTimestamp_base64+"&sign=" + signBase64 +"&userId=" + userId+"&fileId=" +ImageFile_id +"&deviceType=4&netType=1";
     }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Viewholder holder;
		
		if(convertView==null){
        	
        	holder=new Viewholder();
            
            inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView=inflater.inflate(R.layout.message_imageview,null);
            holder.show_photo=(ImageView)convertView.findViewById(R.id.message_item_imageview);
            // Square side is half the screen width minus 40 px; a 1080 px wide screen gives 1080 /
            // 2 - 40 = 500 px.
            holder.show_photo.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2-40, screenWidth / 2-40));
            holder.show_photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            
            convertView.setTag(holder);
           
        }else{
			
			holder=(Viewholder)convertView.getTag();
           
        }

        loadImage = photos.get(position);
        
        holder.show_photo.setTag(loadImage.getFileid());
        String tmpImageUrl = loadImage.getFileid();
        // Only null counts as missing below, so an empty thumbnail id still takes the thumbnail
        // branch.
        String tmpThumbImageUrl=loadImage.getThumbFileId();
        
        //如果存在缩略图，则加载缩略图，否则加载大图
        if(tmpThumbImageUrl != null){
            
            ImageLoader.getInstance().displayImage(getHttpImageFileAddress(tmpThumbImageUrl), holder.show_photo, Util.getViewPagerOption());
        }else{
            
            ImageLoader.getInstance().displayImage(getHttpImageFileAddress(tmpImageUrl), holder.show_photo, Util.getViewPagerOption());
        }
		return convertView;
	}
	
	class Viewholder  {
		   private ImageView show_photo;
	}

}
