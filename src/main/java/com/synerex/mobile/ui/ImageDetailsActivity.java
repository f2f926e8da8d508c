/*
 * Full-screen pager over a list of ImageEntity objects passed in the intent, opened at the index
 * in image_position, with a one-based page counter. Each page inflates a zoomable image view.
 * Entries with a local file path are decoded at once and downsampled to about screen size. Other
 * entries are fetched with Universal Image Loader, after a 200 ms delay, from a signed download
 * URL built by loadUrl.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.ImageEntity;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.ViewPagerFixed;
import com.synerex.mobile.widget.photoview.ZoomImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片放大浏览
 */
@SuppressLint("NewApi")
public class ImageDetailsActivity extends Activity implements ViewPager.OnPageChangeListener {
	private ViewPagerFixed viewPager;// 图片的容器
	private List<ImageEntity> imageEntityList = new ArrayList<ImageEntity>();// 图片地址的List
	private TextView pageText;//当前页数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_details);
		int  imagePosition = getIntent().getIntExtra("image_position", 0);
		// Replaces the empty initial list with the serialized one from the intent; getCount
		// returns 0 if this extra is absent.
		imageEntityList = (List<ImageEntity>) getIntent().getSerializableExtra("imageEntityList");
		pageText = (TextView)findViewById(R.id.page_text);
		viewPager = (ViewPagerFixed) findViewById(R.id.view_pager);
		ViewPagerAdapter pagerAdapter = new ViewPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(imagePosition);
		viewPager.setOnPageChangeListener(this);
		viewPager.setEnabled(false);
		// The counter is one-based: starting position 2 in a list of 5 shows 3/5.
		pageText.setText((imagePosition + 1) + "/" + imageEntityList.size());
	}
	
	class ViewPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return imageEntityList != null ? imageEntityList.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are keyed by their own view, because instantiateItem returns the inflated
			// view.
			return arg0 == arg1;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final ImageEntity imageEntity = imageEntityList.get(position);
			View view = LayoutInflater.from(ImageDetailsActivity.this).inflate(R.layout.zoom_image_layout, null);
			final ZoomImageView zoomImageView = (ZoomImageView) view.findViewById(R.id.zoom_image_view);
			// The options stay a builder until the delayed load builds them. RGB_565 uses two
			// bytes per pixel instead of four, and empty_photo is shown for an empty URI or a
			// failed load.
			final DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
	        options.imageScaleType(ImageScaleType.NONE);
			options.resetViewBeforeLoading(true).cacheOnDisc(true).cacheInMemory(true);
	        options.bitmapConfig(Bitmap.Config.RGB_565);
	        options.showImageForEmptyUri(R.drawable.empty_photo);
	        options.showImageOnFail(R.drawable.empty_photo);
	        if(imageEntity.getFilePath() != null) {
	        	BitmapFactory.Options opt1 = new BitmapFactory.Options();
	                 
	            // Bounds-only pass that fills outWidth and outHeight without allocating pixels.
	            opt1.inJustDecodeBounds = true;
	            BitmapFactory.decodeFile(imageEntity.getFilePath(), opt1);
	            int reqWidth = ImageDetailsActivity.this.getResources().getDisplayMetrics().widthPixels;
	            int reqHeight = ImageDetailsActivity.this.getResources().getDisplayMetrics().heightPixels;
	            int sampleSize = 1;
	            // Doubles the sample size while one more halving still leaves both sides at least
	            // screen size: a 4320x7680 image on a 1080x1920 screen stops at 4 and decodes to
	            // 1080x1920.
	            while (opt1.outWidth / (sampleSize * 2) >= reqWidth && opt1.outHeight / (sampleSize * 2) >= reqHeight) {
	                sampleSize *= 2;
	            }
	            opt1.inSampleSize = sampleSize;
	            opt1.inJustDecodeBounds = false;
	            Bitmap mBitmap = BitmapFactory.decodeFile(imageEntity.getFilePath(), opt1);
	            // A failed decode returns null and leaves the page blank.
	            if (mBitmap != null) {
	               zoomImageView.setImageBitmap(mBitmap);
	            }
	        }else {
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// Once loading completes, the listener sets the loaded bitmap on the zoom
						// view.
						ImageLoader.getInstance().displayImage(loadUrl(imageEntity), zoomImageView, options.build(),new ImageLoadingListener(){

					        @Override
					        public void onLoadingStarted(String imageUri, View view) {

					        }

					        @Override
					        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

					        }

					        @Override
					        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					        	zoomImageView.setImageBitmap(loadedImage);
					        }

					        @Override
					        public void onLoadingCancelled(String imageUri, View view) {

					        }
					    });
					}
				}, 200);
			}
			// The view is attached to the pager and also returned as the page key that
			// isViewFromObject compares.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			container.removeView(view);
		}
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Keeps the counter in step with swipes, one-based like the initial text.
		pageText.setText((arg0 + 1) + "/" + imageEntityList.size());
	}
	
	/**
	 * Returns the path part of a local file path, or otherwise a signed download URL;
	 * instantiateItem only calls it for entries without a file path.
	 */
	private String loadUrl(ImageEntity imageEntity) {
		if(imageEntity.getFilePath() != null) {
			Uri resoureUri = Uri.parse(imageEntity.getFilePath());
			return resoureUri.getPath();
		}else {//生成带签名的下载地址
		String timestamp = Util.formatTimeString();//时间戳
		String base64TimeStamp = Base64Utils.encode(timestamp.getBytes());//base64编码后的时间戳
		// The timestamp is sent base64-encoded, and the signature is the MD5 string of "server"
		// followed by the same raw timestamp, base64-encoded in turn.
		String sign = "server" + timestamp;//连接字符串，md5加密后进行base64编码
		String md5Sign = Util.md5(sign);//md5加密
		String base64Sign = Base64Utils.encode(md5Sign.getBytes());//base64编码
		String userId = imageEntity.getUserId();//userId
		String fileId = imageEntity.getFileId();//fileId
		// userId and fileId come straight from the entity, while deviceType and netType are fixed
		// values.
		return "http://files.example/FileUtils/filedownload!filedown?" + "timestamp=" + base64TimeStamp + "&sign=" + base64Sign + "&userId=" + userId + "&fileId=" + fileId + "&deviceType=" + 4 + "&netType=" + 1;
		}
	}

}
