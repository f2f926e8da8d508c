/*
 * Shows an end-of-intro screen whose single button chooses the next screen from the cached login
 * data and forwards the isHuanxinUser flag it was started with. A cached user whose validation
 * status is "2" goes to MainActivity, any other cached user to FragmentChangeActivity, and with no
 * cache the user goes to LoginActivity; this screen then finishes.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.ui.fragments.FragmentChangeActivity;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.Util;

public class GoindexendActivity extends Activity {
	
	private Button login_indexstart_bt;
	private boolean isHuanxinUser = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isHuanxinUser = this.getIntent().getBooleanExtra("isHuanxinUser", false);
		initView();
	}
	
	@Override
	public void onResume() {
		super.onResume();	
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	private void initView(){
		setContentView(R.layout.index_end);
		login_indexstart_bt = (Button) findViewById(R.id.login_indexstart_bt);
		login_indexstart_bt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					
					if(Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA))
					{
						ContactPeople contact = (ContactPeople)Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
						if(contact.getValidationStatus()!=null&&contact.getValidationStatus().equals("2"))
						{
							//审核通过
							intent.setClass(GoindexendActivity.this, MainActivity.class);
						}else {
							intent.setClass(GoindexendActivity.this, FragmentChangeActivity.class);
						}
					}else {
						intent.setClass(GoindexendActivity.this, LoginActivity.class);
					}
					// Starts the target as a new task, and the finish call that follows removes
					// this screen from the back stack.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("isHuanxinUser", isHuanxinUser);
					startActivity(intent);
					GoindexendActivity.this.finish();
				}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Only the back key's ACTION_DOWN is handled here, by finishing the screen; every other
		// key goes to the default handling.
		if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN )  
		{
			GoindexendActivity.this.finish();
		} 		
		else
			result = super.onKeyDown(keyCode, event);
		
		return result ;
	}

	
}
