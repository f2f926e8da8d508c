/*
 * Shows a QR code for the string passed in the launching intent's "Url" extra. onCreate reads the
 * extra and then calls findView, which encodes the string into a Bitmap with EncodingHandler. The
 * top bar is reduced to a title and a back button that finishes the activity.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.synerex.mobile.R;
import com.synerex.mobile.util.EncodingHandler;

/***
 * 展示二维码页面
 *
 */
public class ShowCodeActivity extends WrapActivity {

	ImageView showCode;
	String copyUrl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_code); 
		Intent intent = getIntent();
		if (null != intent) {
			// getExtras returns null when the intent has no extras, so the launcher must always
			// supply the "Url" extra.
			copyUrl = intent.getExtras().getString("Url");
		}
		findView();
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Both title areas are cleared before the single back button is added.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		((TextView) findViewById(R.id.title_maintitle)).setText("二维码");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
           	finish();
           }
		});
	}

	
	
	
	
	
	private void findView(){
		showCode = (ImageView)findViewById(R.id.show_code);
		 try {
			 // An empty or null URL shows a toast instead of an image.
			 if( !TextUtils.isEmpty(copyUrl)){
				Bitmap mBitmap = EncodingHandler.cretaeBitmap(copyUrl,ShowCodeActivity.this);
			 	showCode.setImageBitmap(mBitmap);
			 }else{
				 Toast.makeText(this, "没有获取到二维码", 1000).show();
			 }
		 } catch (WriterException e) {
			 e.printStackTrace();
		 }	
	 
	}
	
}
