/*
 * Shows one of three fixed app groups, picked by the "from" extra, and marks the ones already in
 * the caller's list, then hands the selection back. onCreate reads the "from" and "Apps" extras,
 * initComponents builds the adapter, and getData fills it. getData writes to the title TextView
 * that initTopMenu looks up, so initTopMenu must run first. Leaving by the title-bar button or the
 * back key returns the entries whose flag isn't "1" under "NewApps" with RESULT_OK.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.adapter.ApplicationListAdapter;
import com.synerex.mobile.constant.ApplicationSource;
import com.synerex.mobile.entity.ApplicationEntity;
import com.synerex.mobile.util.DimenUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApplicationClassifyActivity extends WrapActivity {

	private ListView application_classify_list;
	private List<ApplicationEntity> newApps;
	ApplicationListAdapter adapter;
	/**
	 * Ids for the group shown when from is "1"; each one is resolved through
	 * ApplicationSource.matchAppData.
	 */
	private int[] policy={6,5,4,15,12,7,13,14,16};//各地行政云
	/**
	 * Ids for the group shown when from is "2".
	 */
	private int[] work={1,2,8,3,26,25,24};//工作云
	/**
	 * Ids for the group shown for any other value of from.
	 */
	private int[] sale={9,17,18,19,20,21,22,11,10,23};//销售云
	private List<ApplicationEntity> newLists=new ArrayList<ApplicationEntity>();
    TextView textView;
    private InputMethodManager inputMethodManager;
	String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.application_classify_list);
		if (getIntent().getStringExtra("from")!= null) {
			from=getIntent().getStringExtra("from");
		}
		if (getIntent().getSerializableExtra("Apps")!= null) {
			// newApps is filled only once; getCurrentApps later rewrites this same list.
			if (newApps==null) {
				newApps=(List<ApplicationEntity>) getIntent().getSerializableExtra("Apps");
			}
		}
		initComponents();
		
	}

	private void initComponents() {
		
		//软件盘
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		application_classify_list=(ListView) findViewById(R.id.application_classify_list);
		adapter=new ApplicationListAdapter(ApplicationClassifyActivity.this);
		application_classify_list.setAdapter(adapter);
		getData(from);
        
	}
	/**
	 * Builds one entity per id of the chosen group, then sets flag "2" on each entry whose id
	 * appears in the caller's list. Example: from "2" builds 7 entries from work; if the caller
	 * passed ids 1 and 3, those two entries get flag "2".
	 */
	private void getData(String from){
		int[] apps = null;
		if (from.equals("1")) {
			textView.setText("行政云");
			apps=policy;
		}else if (from.equals("2")){
			textView.setText("工作云");
			apps=work;
		}else {
			textView.setText("销售云");
			apps=sale;
		}
		// Cleared so that repeated calls don't add duplicate entries.
		newLists.clear();
		for (int i = 0; i < apps.length; i++) {
			int appId=apps[i];
			ApplicationEntity app = ApplicationSource.matchAppData(appId);
			newLists.add(app);
		    
		}
		for (int i = 0; i < newApps.size(); i++) {
			ApplicationEntity entity=newApps.get(i);
			for (ApplicationEntity app : newLists) {
				if (entity.getId().equals(app.getId())) {
					app.setFlag("2");
				}
			}
		}
		adapter.setLists(newLists);
	}
	
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		textView = (TextView) findViewById(R.id.title_maintitle);

		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the keyboard before leaving unless the window is already set to keep it
				// hidden.
				if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
					if (getCurrentFocus() != null)
						inputMethodManager.hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
				}
				Intent intent = getIntent();
				// The filtered list goes back to the caller under "NewApps".
				intent.putExtra("NewApps",(Serializable) getCurrentApps(adapter.list));
				setResult(RESULT_OK, intent);
				finish();
			}

		});
	}

	/**
	 * 添加返回按钮
	 * 
	 * @return
	 */
	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector,
				leftTitle);
		// Left padding is converted from dip; the other three sides are raw pixels.
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}

    
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns the same result as the title-bar button, and super is still called
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = getIntent();
			intent.putExtra("NewApps",(Serializable) getCurrentApps(adapter.list));
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Rebuilds newApps in place from apps and keeps each entry whose flag isn't "1"; the returned
	 * list is newApps itself. Example: flags "2" and "1" keep only the first entry.
	 */
	public List<ApplicationEntity> getCurrentApps(List<ApplicationEntity> apps){
		newApps.clear();
		for (ApplicationEntity app : apps) {
			if (!app.getFlag().equals("1")) {
				newApps.add(app);
			}
		}
		return newApps;
	}
}
