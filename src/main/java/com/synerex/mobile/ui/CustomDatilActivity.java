/*
 * Shows one customer passed in under the intent extra "CUSTOMER" and switches between three
 * panels: follow-up records with a comment box, detailed info, and the customer's contacts. Each
 * panel's data is fetched by its own AsyncTask, which posts a signed JSON request and, on result
 * "0", fills the matching adapter or the detail views. A per-panel loaded flag is set when a fetch
 * starts and cleared on failure, so a later tap retries but a finished load is not repeated.
 * Top-bar actions open child screens for adding a contact or editing the customer, whose results
 * return through onActivityResult, or delete the customer. finish() always hands the current
 * customer and a change flag back to the caller.
 */
package com.synerex.mobile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.Customer;
import com.synerex.mobile.entity.CustomerContacter;
import com.synerex.mobile.entity.FollowRecord;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CalendarUtil;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.RoundImage;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.EditDialog;
import com.synerex.mobile.view.ListPopupView;
import com.synerex.mobile.view.ListPopupView.OnItemOnClickListener;
import com.synerex.mobile.view.WaitDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the parent activity for the shared cta object (its sharedPreferences hold the
 * logged-in user id), the title containers leftTitle and rightTitle, tv_finish and showDialog.
 */
public class CustomDatilActivity extends WrapActivity{
	
	/**
	 * Starts as the object from the launching intent. onActivityResult replaces it after an edit,
	 * and GetPersonDetailTask writes the URL, phone, fax and address into it. finish() returns it
	 * to the caller.
	 */
	private Customer customer; 
	/**
	 * Backs recordList_lv; add and remove tasks change its list in place, then call
	 * notifyDataSetChanged.
	 */
	private RecordAdapter adapter;
	/**
	 * Backs contact_lv; row clicks and long presses read contacts back from it by position.
	 */
	private ContactAdapter contactAdapter;
	
	private EditText comment_et;//提交记录的编辑框
	private LinearLayout more_detail_ll,comment_ll;
	
	private ListView recordList_lv,contact_lv;
	private TextView  record_tv,moreDetail_tv,contact_tv;//跟进记录、详细资料、联系人
	private TextView name_tv,url_tv,telephone_tv,fax_tv,address_tv;//详细条目的内容TextView
	private TextView type_tv,stage_tv;
	private TextView customName_tv;
	private ImageView custom_head_iv;
	/**
	 * Request codes for startActivityForResult; the two must differ so onActivityResult can tell
	 * which child screen returned.
	 */
	private final int UPDATECUSTOMER = 9;
	private final int ADDCUSTOMCONTACT = 8;
	/**
	 * One flag per panel, set in each fetch task's onPreExecute and reset to false only on
	 * failure, so Onclick starts at most one successful load per panel.
	 */
	private boolean isLoadedRecord = false,isLoadedPerson = false,isLoadedContact = false;
	/**
	 * Change marker returned under "FLAG": "0" while nothing changed, "1" after a successful edit,
	 * "2" after the customer was deleted.
	 */
	private String flag = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_detail);
		
		// May be null if the extra is absent; initUI checks for that before touching it.
		customer = (Customer)getIntent().getSerializableExtra("CUSTOMER");
		
		// Views must be looked up before initUI writes the customer's name, icon and labels into
		// them.
		initComponents();
		initUI();
		// Only the follow-up records are fetched at creation; the detail and contact panels wait
		// until their tabs are tapped in Onclick.
		if(new PhoneState(cta).isConnectedToInternet()){
			new GetFollowRecordTask().execute();
		}else{
			Toast.makeText(CustomDatilActivity.this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Fills the header from customer. Type codes "1" to "4" each pick a size label; any other type
	 * leaves type_tv unchanged. Progress codes "1" to "7" pick a stage label, and every other
	 * value, null included, falls through to the last label.
	 */
	private void initUI(){
		if(customer != null){
			customName_tv.setText(customer.getName());
			// With no file id the default customer icon is shown; otherwise Util.updateImageView
			// is given that icon as its fallback.
			if(!StringUtils.isNullOrEmpty(customer.getFileId())){
				Util.updateImageView(custom_head_iv, customer.getFileId(), R.drawable.custom_icon);
			}else{
				custom_head_iv.setImageResource(R.drawable.custom_icon);
			}
			
			if("1".equals(customer.getType())){
				type_tv.setText("大型");
			}else if("2".equals(customer.getType())){
				type_tv.setText("中型");
			}else if("3".equals(customer.getType())){
				type_tv.setText("小型");
			}else if("4".equals(customer.getType())){
				type_tv.setText("微型");
			}
			
			if("1".equals(customer.getProgress())){
				stage_tv.setText("电话");
			}else if("2".equals(customer.getProgress())){
				stage_tv.setText("初访");
			}else if("3".equals(customer.getProgress())){
				stage_tv.setText("跟进");
			}else if("4".equals(customer.getProgress())){
				stage_tv.setText("报价");
			}else if("5".equals(customer.getProgress())){
				stage_tv.setText("洽谈");
			}else if("6".equals(customer.getProgress())){
				stage_tv.setText("签约");
			}else if("7".equals(customer.getProgress())){
				stage_tv.setText("售后");
			}else{
				stage_tv.setText("流失");
			}
			
		}
	}
	
	/**
	 * Looks up every view once and attaches both adapters. It must run before any task's
	 * onPostExecute, because those write into these fields.
	 */
	private void initComponents() {
		//底部的添加记录、详细资料和联系人
		comment_ll = (LinearLayout)findViewById(R.id.comment_ll);
		more_detail_ll = (LinearLayout)findViewById(R.id.more_detail_ll);
		record_tv = (TextView)findViewById(R.id.record_tv);
		moreDetail_tv = (TextView)findViewById(R.id.moreDetail_tv);
		contact_tv = (TextView)findViewById(R.id.contact_tv);
		
		type_tv = (TextView)findViewById(R.id.type_tv);
		stage_tv = (TextView)findViewById(R.id.stage_tv);
		customName_tv = (TextView)findViewById(R.id.customName_tv);
		custom_head_iv = (ImageView)findViewById(R.id.custom_head_iv);
		
		//详细资料的列表项内容
		name_tv = (TextView)findViewById(R.id.name_tv);
		url_tv = (TextView)findViewById(R.id.url_tv);
		telephone_tv = (TextView)findViewById(R.id.telephone_tv);
		fax_tv = (TextView)findViewById(R.id.fax_tv);
		address_tv = (TextView)findViewById(R.id.address_tv);
		comment_et = (EditText)findViewById(R.id.comment_et);
		
		recordList_lv = (ListView)findViewById(R.id.recordlist_lv);
		contact_lv = (ListView)findViewById(R.id.contact_lv);
		
		
		adapter = new RecordAdapter();
		recordList_lv.setAdapter(adapter);
		contactAdapter = new ContactAdapter();
		contact_lv.setAdapter(contactAdapter);
		// Tapping a contact opens its detail screen with the CustomerContacter from the adapter
		// under "CUSTOMERCONTACTER".
		contact_lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CustomDatilActivity.this,ContactPeopleDetailActivity.class);
				intent.putExtra("CUSTOMERCONTACTER", contactAdapter.getItem(position));
				startActivity(intent);
			}
		});
		
		// Long press asks whether to delete the contact. Returning true consumes the event, so the
		// click listener above does not also fire.
		contact_lv.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				deleteCustomComtact(contactAdapter.getItem(position));
				return true;
			}
		});
	}
	
	//长按联系人是否删除该客户联系人
	private void deleteCustomComtact(final CustomerContacter cc){
		// Confirmation dialog. The network is checked only when "yes" is pressed, and on success
		// DeleteCustomerContacterTask removes cc from contactAdapter.
		AlertDialog.Builder builder = new AlertDialog.Builder(CustomDatilActivity.this);
		builder.setMessage("是否刪除 " + cc.getUsername() + " 该客户联系人?");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if(new PhoneState(cta).isConnectedToInternet()){
					new DeleteCustomerContacterTask(cc).execute();
				}else{
					showDialog("请检查网络状态是否正常", CustomDatilActivity.this);
				}
			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				//取消后将对话框关闭
			}
		});
		builder.show();
	}
	
	/**
	 * Has the public (View) signature that a layout's android:onClick attribute needs. Each tab
	 * first switches the visible panel, then fetches that panel's data only if its loaded flag is
	 * still false.
	 */
	public void Onclick(View view){
		switch(view.getId()){
		case R.id.record_tv :
			switchContent(view);
			if(!isLoadedRecord){
				if(new PhoneState(cta).isConnectedToInternet()){
					new GetFollowRecordTask().execute();
				}else{
					Toast.makeText(CustomDatilActivity.this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
				}
			}
			break;
			
		case R.id.moreDetail_tv :
			switchContent(view);
			if(!isLoadedPerson){
				if(new PhoneState(cta).isConnectedToInternet()){
					new GetPersonDetailTask().execute();
				}else{
					Toast.makeText(CustomDatilActivity.this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.contact_tv :
			switchContent(view);
			if(!isLoadedContact){
				if(new PhoneState(cta).isConnectedToInternet()){
					new GetCustomerContactTask().execute();
				}else{
					Toast.makeText(CustomDatilActivity.this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		// The send icon beside the comment box posts the typed text as a new follow-up record.
		case R.id.commit_iv :
			commitRecord(view);
			break;
		default :
			break;
		}
	}
	
	/**
	 * Builds a FollowRecord for the current customer from the comment box. The user id comes from
	 * shared preferences (default ""). Name and head id come from the cached login user only when
	 * that cache exists; otherwise they stay unset. On success UpdateRecordTask clears the box and
	 * puts the record at the top of the list.
	 */
	private void commitRecord(View view) {
		final String content = comment_et.getText().toString();
		if(StringUtils.isNullOrEmpty(content)){
			Toast.makeText(CustomDatilActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
		}else{
			if(new PhoneState(cta).isConnectedToInternet()){
				FollowRecord record = new FollowRecord();
				record.setUserId(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				record.setCustomId(customer.getId());
				record.setContent(content);
				if(Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){
					ContactPeople contact = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
					record.setUsername(contact.getUserName());
					record.setHeadId(contact.getHeadId());
				}
				// Device type "4" is the code RecordAdapter.getView shows as the Android client
				// label.
				record.setDeviceType("4");
				
				new UpdateRecordTask(record).execute();
			}else{
				Toast.makeText(CustomDatilActivity.this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Highlights the tapped tab in blue and greys the other two. It shows exactly one of the three
	 * panels, and the comment box is visible only together with the record list.
	 */
	private void switchContent(View view) {
		switch(view.getId()){
		case R.id.record_tv :
			record_tv.setTextColor(getResources().getColor(R.color.blue));
			moreDetail_tv.setTextColor(getResources().getColor(R.color.DimGray));
			contact_tv.setTextColor(getResources().getColor(R.color.DimGray));
			recordList_lv.setVisibility(View.VISIBLE);
			comment_ll.setVisibility(View.VISIBLE);
			contact_lv.setVisibility(View.GONE);
			more_detail_ll.setVisibility(View.GONE);
			break;
		case R.id.moreDetail_tv :
			moreDetail_tv.setTextColor(getResources().getColor(R.color.blue));
			record_tv.setTextColor(getResources().getColor(R.color.DimGray));
			contact_tv.setTextColor(getResources().getColor(R.color.DimGray));
			recordList_lv.setVisibility(View.GONE);
			comment_ll.setVisibility(View.GONE);
			contact_lv.setVisibility(View.GONE);
			more_detail_ll.setVisibility(View.VISIBLE);
			break;
		case R.id.contact_tv :
			contact_tv.setTextColor(getResources().getColor(R.color.blue));
			record_tv.setTextColor(getResources().getColor(R.color.DimGray));
			moreDetail_tv.setTextColor(getResources().getColor(R.color.DimGray));
			recordList_lv.setVisibility(View.GONE);
			comment_ll.setVisibility(View.GONE);
			contact_lv.setVisibility(View.VISIBLE);
			more_detail_ll.setVisibility(View.GONE);
			break;
		default :
			break;
		}
	}

	/**
	 * Copies the customer's detail fields into the detail panel. Called after GetPersonDetailTask
	 * succeeds and after an edit returns.
	 */
	private void fillDetailUI() {
		name_tv.setText(customer.getName());
		url_tv.setText(customer.getUrl());
		telephone_tv.setText(customer.getTelephone());
		fax_tv.setText(customer.getFax());
		address_tv.setText(customer.getAddress());
		
		//点击URL后，缺少协议头时自动加上http://
		if(!TextUtils.isEmpty(url_tv.getText()))
		{
			url_tv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// 1写意图动作
					String url = url_tv.getText().toString();
					if (!url.startsWith("http://") && !url.startsWith("https://")) {
						url = "http://" + url;
					}
					intent.setAction(Intent.ACTION_VIEW); // ACTION_VIEW 界面展示
					// 2给意图携带数据
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					// 3激活软件
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Only RESULT_OK results are handled. An edit replaces customer with the copy returned under
	 * "CUSTOM", redraws the header and detail panel, and marks flag "1". A new contact is inserted
	 * at the top of the contact list.
	 */
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode){
		case RESULT_OK:
			if(requestCode == UPDATECUSTOMER){
				customer = (Customer)data.getSerializableExtra("CUSTOM");
				initUI();
				fillDetailUI();
				flag = "1";
			}
			// The data null check keeps a result without extras from crashing the contact insert.
			if (ADDCUSTOMCONTACT == requestCode&&data!=null){
		    	CustomerContacter cc = (CustomerContacter) data.getSerializableExtra("CUSTOMERCONTACTER");
		    	contactAdapter.add(0, cc);
		    	contactAdapter.notifyDataSetChanged();
			}
			break;

		default :
			break;
		}
	}
	
	/**
	 * Clears both title containers before adding buttons, so repeated calls do not stack duplicate
	 * views.
	 */
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		
		((TextView) findViewById(R.id.title_maintitle)).setText("客户资料");
		Button button = addLeftButton();
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏输入法
				if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
					if (getCurrentFocus() != null) {
						InputMethodManager inputManager = 
								(InputMethodManager) CustomDatilActivity.this.getSystemService(CustomDatilActivity.this.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(CustomDatilActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				} 
				finish();
			}
		});
		TextView rightBtn = addRightButton();
		rightBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Popup positions map to actions in insertion order: 0 add contact, 1 edit
				// customer, 2 delete customer.
				ListPopupView pop = new ListPopupView(CustomDatilActivity.this);
				pop.addItem("添加联系人");
				pop.addItem("修改客户资料");
				pop.addItem("删除客户");
				pop.setItemOnClickListener(new OnItemOnClickListener() {

					@Override
					public void onItemClick(String item, int position) {
						if(position == 0) {
							Intent intent =new Intent(CustomDatilActivity.this,AddCustomContactActivity.class);
					    	intent.putExtra("CUSTOMER", customer);
					    	startActivityForResult(intent,ADDCUSTOMCONTACT);
						} else if (1 == position){
							Intent intent =new Intent(CustomDatilActivity.this,AddCustomerActivity.class);
					    	intent.putExtra("CUSTOMER", customer);
					    	// Tells the edit screen whether GetPersonDetailTask has already filled
					    	// the URL, phone, fax and address on the customer being passed.
					    	intent.putExtra("IsLoaded", isLoadedPerson);
					    	startActivityForResult(intent,UPDATECUSTOMER);
						} else if (2 == position) {
							deleteCustomer();
						}
					}
				});
				pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
		});
		
	}

	/**
	 * Confirmation before deleting the whole customer. On server success DeleteCustomerTask sets
	 * flag "2" and finishes the activity.
	 */
	private void deleteCustomer(){
		AlertDialog.Builder builder = new AlertDialog.Builder(CustomDatilActivity.this);
		builder.setMessage("确定删除 " + customer.getName() + " 该客户?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if(!new PhoneState(cta).isConnectedToInternet()){
					Toast.makeText(CustomDatilActivity.this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
				}else {
					new DeleteCustomerTask().execute();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				//取消后将对话框关闭
			}
		});
		builder.show();
	}
	
	/**
	 * Reuses the inherited tv_finish view as the right-hand menu button instead of creating a new
	 * one.
	 */
	@Override
	public TextView addRightButton() {
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("编辑");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}


	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector, leftTitle);
		// The left padding is converted from 10dp to pixels; the other three values are raw
		// pixels.
		leftTitle.setPadding(DimenUtil.dip(this, 10.0F), 4, 10, 4);
		leftTitle.addView(backBtn);

		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}
	
	//回复该跟进记录
		private void replyRecord(final FollowRecord record){
			EditDialog editDlg = new EditDialog(CustomDatilActivity.this);
			editDlg.setProgressParams(LayoutParams.WRAP_CONTENT);
			editDlg.setTitle("回复 " + record.getUsername());
			editDlg.setMaxInputLenth(50);
			editDlg.setLeftListener(new EditDialog.LeftListener() {
				
				@Override
				public void OnLeftClickListener(String content) {
					if(StringUtils.isNullOrEmpty(content)){
						Toast.makeText(CustomDatilActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
					}else{
						if(new PhoneState(cta).isConnectedToInternet()){
							FollowRecord newRecord = new FollowRecord();
							newRecord.setContent(content);
							newRecord.setCustomId(customer.getId());
							newRecord.setUserId(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
							if(Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){
								ContactPeople contact = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
								newRecord.setUsername(contact.getUserName());
								newRecord.setHeadId(contact.getHeadId());
							}
							newRecord.setReplyId(record.getUserId());
							newRecord.setReplyname(record.getUsername());
							newRecord.setDeviceType("4");
							new UpdateRecordTask(newRecord).execute();
						}else{
							Toast.makeText(CustomDatilActivity.this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			editDlg.show();
		}
		//删除该跟进记录
		private void deleteRecord(final FollowRecord record){
			AlertDialog.Builder builder = new AlertDialog.Builder(CustomDatilActivity.this);
			builder.setMessage("确定删除该记录？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					if(!new PhoneState(cta).isConnectedToInternet()){
						Toast.makeText(CustomDatilActivity.this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
					} else {
						new DeleteRecordTask(record).execute();
					}
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					//取消后将对话框关闭
				}
			});
			builder.show();
		}
	
	/**
	 * Every exit goes through here, including the back button, whose default handling calls
	 * finish(). It always sets RESULT_OK with the customer under "CUSTOM" and flag under "FLAG",
	 * replacing any result set earlier, such as the one in DeleteCustomerTask.
	 */
	@Override
	public void finish() {
		Intent data = new Intent();
		data.putExtra("CUSTOM", customer);
		data.putExtra("FLAG", flag);
		setResult(RESULT_OK, data);
		super.finish();
	}

	/**
	 * 更新跟进记录的adapter
	 * */
	private class RecordAdapter extends BaseAdapter {
		private List<FollowRecord> records;
		
		public RecordAdapter(){
			records = new ArrayList<FollowRecord>();
		}
		
		public void setLists(List<FollowRecord> lists){
			this.records = lists;
		}
		
		public void add(int position,FollowRecord record){
			records.add(position,record);
		}
		
		/**
		 * Removes by equals(). The record passed in comes from getItem, so the same instance is
		 * found.
		 */
		public void remove(FollowRecord record){
			records.remove(record);
		}

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public FollowRecord getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}
		
		/**
		 * Uses the holder pattern: a new row is inflated only when no recycled view is offered,
		 * and the holder travels in the view's tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if(convertView == null){
				holder = new Holder();
				convertView = holder.view;
				convertView.setTag(holder);
			}
			else{
				holder = (Holder)convertView.getTag();
			}
			final FollowRecord record = getItem(position);
			
			//设置头像
			if(!StringUtils.isNullOrEmpty(record.getHeadId())){
				Util.updateImageView(holder.head_icon_iv, record.getHeadId(), R.drawable.blank);
			} else {
				holder.head_icon_iv.setImageResource(R.drawable.blank);
			}
			
			//设置跟进人姓名
			if(!StringUtils.isNullOrEmpty(record.getUsername())){
				holder.name_tv.setText(record.getUsername());
			} 
			
			
			//设置回复人
			if(!StringUtils.isNullOrEmpty(record.getReplyname())){
				// A reply overwrites the plain name with the author's name followed by the reply
				// name in parentheses.
				holder.name_tv.setText(record.getUsername() + "(" + "回复" + record.getReplyname() + ")");
			}
			
			//设置记录时间
			if(!StringUtils.isNullOrEmpty(record.getCreateTime())){
				// Drops the first five characters of the time. For the "yyyy-MM-dd HH:mm:ss" form
				// set by UpdateRecordTask, that removes "yyyy-" and leaves "MM-dd HH:mm:ss". A
				// string shorter than five characters would throw.
				holder.time_tv.setText(record.getCreateTime().substring(5, record.getCreateTime().length()));
			}
			
			//设置跟进来自what
			if(!StringUtils.isNullOrEmpty(record.getDeviceType())){
				// Codes "1" to "5" each map to a client label; an unknown code leaves whatever
				// text the recycled row had.
				String type = record.getDeviceType();
				if("4".equals(type)){holder.comeForm_tv.setText("来自android客服端");}
				else if("1".equals(type)){holder.comeForm_tv.setText("来自iphone客服端");}
				else if("2".equals(type)){holder.comeForm_tv.setText("来自ipad客服端");}
				else if("5".equals(type)){holder.comeForm_tv.setText("来自WEB客服端");}
				else if("3".equals(type)){holder.comeForm_tv.setText("来自ipad mini客服端");}
			}
			
			//设置记录内容
			if(!StringUtils.isNullOrEmpty(record.getContent())){
				holder.content_tv.setText(record.getContent());
			}
			
			//如果是自己添加的跟进记录，显示删除按钮，否则显示回复按钮
			if(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "").equals(record.getUserId())){
				holder.delete_tv.setVisibility(View.VISIBLE);
				holder.reply_tv.setVisibility(View.GONE);
			}else{
				holder.delete_tv.setVisibility(View.GONE);
				holder.reply_tv.setVisibility(View.VISIBLE);
			}
			
			// Listeners are rebound on every call because a recycled row may now show a different
			// record, and each closure captures this row's record.
			holder.delete_tv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					deleteRecord(record);
				}
			});
			holder.reply_tv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					replyRecord(record);
				}
			});
			return convertView;
		}
		
		/**
		 * Each holder inflates its own row layout without a parent and keeps references to the
		 * child views.
		 */
		class Holder {
			protected View view; 
			protected ImageView head_icon_iv;
			protected TextView name_tv,time_tv,content_tv;
			protected TextView comeForm_tv,reply_tv,delete_tv;
			
			public Holder(){
				view = LayoutInflater.from(CustomDatilActivity.this).inflate(R.layout.custom_record_item, null);
				head_icon_iv = (ImageView) view.findViewById(R.id.head_icon_iv);
				name_tv = (TextView) view.findViewById(R.id.name_tv);
				time_tv = (TextView) view.findViewById(R.id.time_tv);
				comeForm_tv = (TextView) view.findViewById(R.id.comeForm_tv);
				content_tv = (TextView) view.findViewById(R.id.content_tv);
				reply_tv = (TextView) view.findViewById(R.id.reply_tv);
				delete_tv = (TextView) view.findViewById(R.id.delete_tv);
			}
		}
	}
	
	/****************** 联系人列表的adapter ********************/
	
	private class ContactAdapter extends BaseAdapter {
		private List<CustomerContacter> contactList = new ArrayList<CustomerContacter>();
		
		public ContactAdapter(){
			contactList = new ArrayList<CustomerContacter>();
		}
		
		public void setLists(List<CustomerContacter> lists){
			this.contactList = lists;
		}
		
		public void add(int position,CustomerContacter cc){
			contactList.add(position,cc);
		}
		
		public void remove(CustomerContacter cc){
			contactList.remove(cc);
		}

		@Override
		public int getCount() {
			return contactList.size();
		}

		@Override
		public CustomerContacter getItem(int position) {
			return contactList.get(position);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if(convertView == null){
				holder = new Holder();
				convertView = holder.view;
				convertView.setTag(holder);
			}
			else{
				holder = (Holder)convertView.getTag();
			}
			final CustomerContacter cc = getItem(position);
			//设置头像
			if(!StringUtils.isNullOrEmpty(cc.getHeadId())){
				if("1".equals(cc.getHeadId())){
					holder.ivAvatar.setImageResource(R.drawable.male_icon);
				} else if("18".equals(cc.getHeadId())){
					holder.ivAvatar.setImageResource(R.drawable.female_icon);
				} else {
					Util.updateImageView(holder.ivAvatar, cc.getHeadId(), R.drawable.male_icon);
				}
			} else {
				holder.ivAvatar.setImageResource(R.drawable.male_icon);
			}
			
			//设置联系人姓名
			holder.tvNick.setText(getItem(position).getUsername());
			
			//设置职务
			if(!StringUtils.isNullOrEmpty(cc.getPos())){
				holder.tvDepartment.setText(cc.getPos());
			}
			
			// Message and dial icons appear only for contacts with a mobile number; otherwise both
			// are hidden so a recycled row does not keep them.
			if(!StringUtils.isNullOrEmpty(cc.getMobilephone())){
				holder.messageIv.setVisibility(View.VISIBLE);
				holder.dialIv.setVisibility(View.VISIBLE);
				
				holder.messageIv.setOnClickListener(new OnClickListener() {
	
					@Override
					public void onClick(View v) {
						// Rechecks the number at click time, though the icons are only visible
						// when it is non-empty.
						if(cc.getMobilephone()==null || cc.getMobilephone().equals("")){
							Toast.makeText(CustomDatilActivity.this, "该用户暂时没有联系号码", Toast.LENGTH_SHORT).show();
						} else {
							Uri uri = Uri.parse("smsto:" + cc.getMobilephone());
							Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
							startActivity(intent);
						}
					}
				});
				holder.dialIv.setOnClickListener(new OnClickListener() {
	
					@Override
					public void onClick(View v) {
						// ACTION_CALL places the call directly instead of opening the dialer with
						// the number filled in.
						Intent intent = new Intent(Intent.ACTION_CALL);
						if(cc.getMobilephone()==null || cc.getMobilephone().equals("")){
							Toast.makeText(CustomDatilActivity.this, "该用户暂时没有联系号码", Toast.LENGTH_SHORT).show();
						} else {
							intent.setData(Uri.parse("tel:" + cc.getMobilephone()));
							startActivity(intent);
						}
					}
				});
			} else {
				holder.messageIv.setVisibility(View.GONE);
				holder.dialIv.setVisibility(View.GONE);
			}
			
			
			return convertView;
		}
		
		class Holder {
			protected View view; 
			protected RoundImage ivAvatar;
			protected TextView tvNick,tvDepartment;
			protected ImageView messageIv,dialIv;
			
			public Holder(){
				view = LayoutInflater.from(CustomDatilActivity.this).inflate(R.layout.contact_item, null);
				// The catalog header in the shared contact row layout is always hidden on this
				// screen.
				TextView tvCatalog = (TextView) view.findViewById(R.id.contactitem_catalog);
				tvCatalog.setVisibility(View.GONE);
				ivAvatar = (RoundImage) view.findViewById(R.id.contactitem_avatar_iv);
				tvNick = (TextView) view.findViewById(R.id.contactitem_nick);
				tvDepartment = (TextView) view.findViewById(R.id.contactitem_depar);
				messageIv = (ImageView) view.findViewById(R.id.contact_message);
				dialIv = (ImageView) view.findViewById(R.id.contact_dial);
			}
		}
	}
	
	
	/**
	 * Deletes one contact of this customer through service "deleteUser", sending the logged-in
	 * user as "id" and the contact's id as "userId". Returns the server's "result" string, or null
	 * if building, sending or parsing the request threw.
	 */
	class DeleteCustomerContacterTask extends AsyncTask<Void, Void, String> {

		private WaitDialog waitDlg;
		
		private CustomerContacter cc;
		
		public DeleteCustomerContacterTask(CustomerContacter cc){
			this.cc = cc;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh task has no dialog yet, so one is created and styled before use.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(CustomDatilActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在刪除客戶联系人");
			if (!waitDlg.isShowing()) {
				waitDlg.show();
			}
		}
		
		@Override
		protected String doInBackground(Void... params) {
			// 准备参数
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());

			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
				
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "CustomerService");
				paramJson.put("service_Method", "deleteUser");
				paramJson.put("id", 
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("userId", cc.getId());

				JSONObject resJson = new JSONObject(
						ReqServer._postJson("http://server.example:12544", paramJson));
				return resJson.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (waitDlg.isShowing())
				waitDlg.close();
			if (result == null) {
				Toast.makeText(CustomDatilActivity.this, "客户联系人删除失败", Toast.LENGTH_SHORT).show();
			} else {
				if ("0".equals(result)) {
					Toast.makeText(CustomDatilActivity.this, "客户联系人删除成功", Toast.LENGTH_SHORT).show();
					contactAdapter.remove(cc);
					contactAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(CustomDatilActivity.this, "客户联系人删除失败" + result, Toast.LENGTH_SHORT)
							.show();
				}
			}

		}

	}
	
	
	/****************** B/S 请求系列方法 ********************/
	private class DeleteCustomerTask extends AsyncTask<Void, Void, String>{
		
		private WaitDialog waitDlg;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (waitDlg == null) {
				waitDlg = new WaitDialog(CustomDatilActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在添加客户");
			if (!waitDlg.isShowing()) {
				waitDlg.show();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// 准备参数
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());

			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
				
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "CustomerService");
				paramJson.put("service_Method", "delete");
				paramJson.put("id", 
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("customerId", customer.getId());

				JSONObject resJson = new JSONObject(
						ReqServer._postJson("http://server.example:12544", paramJson));
				return resJson.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (waitDlg.isShowing())
				waitDlg.close();
			
			
			if (result == null) {
				Toast.makeText(CustomDatilActivity.this, "客户删除失败", Toast.LENGTH_SHORT).show();
			} else {
				if ("0".equals(result)) {
					Toast.makeText(CustomDatilActivity.this, "客户删除成功", Toast.LENGTH_SHORT).show();
					Intent data = new Intent();
					data.putExtra("CUSTOM", customer);
					setResult(RESULT_OK, data);
					flag = "2";
					finish();
				} else {
					Toast.makeText(CustomDatilActivity.this, "客户删除失败" + result, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

	}
	
	//删除该跟进记录
	private class DeleteRecordTask extends AsyncTask<Void, Void, String>{
		private WaitDialog waitDlg;
		private FollowRecord record;
		
		public DeleteRecordTask(FollowRecord record){
			this.record = record;
		}

		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(CustomDatilActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在删除数据");
			waitDlg.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// 准备参数
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());

			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
				
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "CustomerService");
				paramJson.put("service_Method", "commentDelete");
				paramJson.put("id", record.getUserId());
				paramJson.put("comId", record.getId());
				JSONObject resJson = new JSONObject(
						ReqServer._postJson("http://server.example:12544", paramJson));
				return resJson.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (waitDlg.isShowing())
				waitDlg.close();
			if (result == null) {
				Toast.makeText(CustomDatilActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
			} else {
				if ("0".equals(result)) {
					Toast.makeText(CustomDatilActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
					adapter.remove(record);
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(CustomDatilActivity.this, "删除失败" + result, Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	}
	
	// 上传跟进记录
	private class UpdateRecordTask extends AsyncTask<Void, Void, String>{

		private WaitDialog waitDlg;
		private FollowRecord record;
		
		public UpdateRecordTask(FollowRecord record){
			this.record = record;
		}
		
		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(CustomDatilActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在提交数据");
			waitDlg.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// 准备参数
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());

			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
				
			JSONObject paramJson = new JSONObject();
			JSONObject resJson;
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "CustomerService");
				paramJson.put("service_Method", "comment");
				paramJson.put("id", record.getUserId());
				paramJson.put("customerId",record.getCustomId());
				paramJson.put("content", record.getContent());
				// "userId" is sent only for replies, carrying the id of the user being replied to.
				if(!StringUtils.isNullOrEmpty(record.getReplyId())){
					paramJson.put("userId", record.getReplyId());
				}
				paramJson.put("deviceType", record.getDeviceType());
				resJson = new JSONObject(ReqServer._postJson("http://server.example:12544", paramJson));
				String result = resJson.getString("result");
				if("0".equals(result)){
					record.setId(resJson.getString("comId"));
					// Uses the "yyyy-MM-dd HH:mm:ss" format because RecordAdapter.getView cuts the
					// first five characters off this string.
					record.setCreateTime(CalendarUtil.getInstance().dateFormat(new Date(), "yyyy-MM-dd HH:mm:ss"));
				}
				return result;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (waitDlg.isShowing())
				waitDlg.close();
			if (result == null) {
				Toast.makeText(CustomDatilActivity.this, "数据提交失败", Toast.LENGTH_SHORT).show();
			} else {
				if ("0".equals(result)) {
					// Clears the comment box on success, for replies too, and puts the new record
					// at the top of the list.
					comment_et.setText("");
					Toast.makeText(CustomDatilActivity.this, "数据提交成功", Toast.LENGTH_SHORT).show();
					adapter.add(0, record);
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(CustomDatilActivity.this, "数据提交失败" + result, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	//获取跟进记录
	private class GetFollowRecordTask extends AsyncTask<Void, Void, String>{
		private WaitDialog waitDlg;
		private List<FollowRecord> lists;
		
		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(CustomDatilActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在加载数据,请稍后");
			waitDlg.show();
			// Marked as loaded before the request runs, so tapping the tab again during the load
			// does not start a second task.
			isLoadedRecord = true;
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			try{
				// 准备参数
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
	
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
					
				JSONObject paramJson = new JSONObject();
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "CustomerSearchService");
				paramJson.put("service_Method", "comList");
				paramJson.put("id", 
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("customerId", customer.getId());
				paramJson.put("startNumber", String.valueOf(1));
				paramJson.put("pageSize", String.valueOf(100));
				
				JSONObject resJson = new JSONObject(ReqServer._postJson("http://server.example:12544", paramJson));
				String result = resJson.getString("result");
				if("0".equals(result)){
					JSONArray mJsonArray = resJson.getJSONArray("comList");
					List<JSONObject> recordList = JsonRpcUtils.resolveJsonArray(mJsonArray);
					if(lists == null){
						lists = new ArrayList<FollowRecord>();
					}
					
					// getString throws if any item lacks one of these keys. The whole load then
					// returns null, the flag is reset, and no records are shown.
					for (JSONObject jsnews : recordList) {
						FollowRecord fr = new FollowRecord();
						fr.setId(jsnews.getString("comId"));
						fr.setUserId(jsnews.getString("userId"));
						fr.setHeadId(jsnews.getString("headId"));
						fr.setUsername(jsnews.getString("username"));
						fr.setCreateTime(jsnews.getString("createTime"));
						fr.setContent(jsnews.getString("content"));
						fr.setDeviceType(jsnews.getString("deviceType"));
						fr.setReplyId(jsnews.getString("replyId"));
						fr.setReplyname(jsnews.getString("replyname"));
						lists.add(fr);
					}
				}
				return result;
			}catch(JSONException e){
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On success the list replaces the adapter's contents; an empty result shows a toast
			// but keeps the flag set, so the empty list is not fetched again.
			if (waitDlg != null && waitDlg.isShowing())
				waitDlg.close();
			if (result == null) {
				Log.v("TAG", "==_______result is null");
				isLoadedRecord = false;
			} else {
				if ("0".equals(result)) {
					if(lists == null || lists.isEmpty()){
						Toast.makeText(CustomDatilActivity.this, "没有跟进记录数据", Toast.LENGTH_SHORT).show();
					}else{
						adapter.setLists(lists);
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(CustomDatilActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
					isLoadedRecord = false;
					Log.v("TAG", "==_______result is " + result);
				}
			}
		}
	}
	
	/**
	 * Loads up to 100 contacts through "searchUserList" and follows the same flag and failure
	 * rules as GetFollowRecordTask.
	 */
	private class GetCustomerContactTask extends AsyncTask<Void, Void, String>{
		private WaitDialog waitDlg;
		private List<CustomerContacter> lists;
		
		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(CustomDatilActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在加载联系人数据");
			waitDlg.show();
			isLoadedContact = true;
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			try{
				// 准备参数
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
	
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
					
				JSONObject paramJson = new JSONObject();
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "CustomerSearchService");
				paramJson.put("service_Method", "searchUserList");
				paramJson.put("customerId", customer.getId());
				paramJson.put("id", 
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("startNumber", String.valueOf(1));
				paramJson.put("pageSize", String.valueOf(100));
				
				JSONObject resJson = new JSONObject(ReqServer._postJson("http://server.example:12544", paramJson));
				String result = resJson.getString("result");
				if("0".equals(result)){
					JSONArray mJsonArray = resJson.getJSONArray("searchUserList");
					List<JSONObject> recordList = JsonRpcUtils.resolveJsonArray(mJsonArray);
					if(lists == null){
						lists = new ArrayList<CustomerContacter>();
					}
					
					for (JSONObject jsnews : recordList) {
						CustomerContacter cc = new CustomerContacter();
						// Both id and userId are taken from the same "userId" key; the id is what
						// DeleteCustomerContacterTask later sends.
						cc.setId(jsnews.getString("userId"));
						cc.setUserId(jsnews.getString("userId"));
						cc.setUsername(jsnews.getString("username"));//姓名
						cc.setHeadId(jsnews.getString("headId"));
						cc.setDepartmentName(jsnews.getString("departmentName"));
						cc.setPos(jsnews.getString("pos"));//职务
						cc.setMobilephone(jsnews.getString("mobilephone"));
						cc.setEmail(jsnews.getString("email"));//邮箱
						lists.add(cc);
					}
				}
				return result;
			}catch(JSONException e){
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (waitDlg != null && waitDlg.isShowing())
				waitDlg.close();
			if (result == null) {
				Log.v("TAG", "==_______result is null");
				isLoadedContact = false;
			} else {
				if ("0".equals(result)) {
					if(lists == null || lists.isEmpty()){
						Toast.makeText(CustomDatilActivity.this, "没有联系人数据", Toast.LENGTH_SHORT).show();
					}else{
						contactAdapter.setLists(lists);
						contactAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(CustomDatilActivity.this, "加载联系人失败", Toast.LENGTH_SHORT).show();
					isLoadedContact = false;
					Log.v("TAG", "==_______result is " + result);
				}
			}
		}
	}

	/**
	 * Fetches the customer's detail fields through "detail" and returns the whole response object,
	 * so onPostExecute can read the result code and several fields from it.
	 */
	private class GetPersonDetailTask extends AsyncTask<Void, Void, JSONObject>{
		private WaitDialog waitDlg;
		
		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(CustomDatilActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在获取详细资料");
			waitDlg.show();
			isLoadedPerson = true;
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// 准备参数
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());

			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
				
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "CustomerSearchService");
				paramJson.put("service_Method", "detail");
				paramJson.put("id", 
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("customerId", customer.getId());
				return new JSONObject(
						ReqServer._postJson("http://server.example:12544", paramJson));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (waitDlg != null && waitDlg.isShowing())
				waitDlg.close();
			if (result == null) {
				isLoadedPerson = false;
			} else {
				try {
					// On "0" the four fields are written into customer before fillDetailUI reads
					// them back out. A missing key throws here and is caught, which leaves the
					// flag set and the detail panel unfilled.
					if ("0".equals(result.getString("result"))) {
						customer.setUrl(result.getString("url"));
						customer.setTelephone(result.getString("telephone"));
						customer.setFax(result.getString("fax"));
						customer.setAddress(result.getString("address"));
						fillDetailUI();
					} else {
						// A non-zero result resets the flag so the next tap on the detail tab
						// retries.
						isLoadedPerson = false;
						Toast.makeText(CustomDatilActivity.this, "获取客户详情失败" + result.getString("result"), 
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
