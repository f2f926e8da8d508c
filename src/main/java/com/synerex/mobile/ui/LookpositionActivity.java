/*
 * Shows the logged-in user the people whose location they may view, and the position records of
 * one chosen person, both fetched from a JSON service. onCreate reads an optional GoOut_Register
 * extra. Without it, the screen lists viewable people. Each row's track button clears and refills
 * the record list for that person, and its position button asks the server to locate them. With
 * the extra, the people list is hidden and only that user's records are loaded. Each request runs
 * on a new thread, is signed the same way, and passes its parsed reply to a main-thread Handler
 * that fills an adapter.
 */
package com.synerex.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.adapter.PositionrecordAdapter;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.GoOut_Register;
import com.synerex.mobile.entity.PositionUser;
import com.synerex.mobile.entity.Signdept;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.RoundImage;
import com.synerex.mobile.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LookpositionActivity extends WrapActivity{
	private TextView record_hint_tv;//没有查看位置人员
	private ListView lookpeople_lv;//可查看人员ListView
	private ListView today_position_lv;//可查看人员轨迹
	//人员列表适配器
	private PositionpeopleAdapter positionpeopleAdapter;
	//轨迹列表适配器
	private PositionrecordAdapter positionrecordAdapter;
	TextView textView;
	/**
	 * Set only when the launching intent carries a GoOut_Register; when non-null, findView
	 * switches the screen to single-person mode and the share-user handler may hide the hint.
	 */
	private GoOut_Register goOutRegister;
	List<Signdept> depList = null;
	List<ContactPeople>noUserList = null;
	/**
	 * Opens the detail screen for the tapped record, passing the PositionUser found at the same
	 * position in the record adapter.
	 */
	private OnItemClickListener clickItem_record = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			PositionUser pu = positionrecordAdapter.getItem(position);
			Intent inten_dept = new Intent(LookpositionActivity.this,
					PositiondetailActivity.class);
			inten_dept.putExtra("positionuser", pu);
			LookpositionActivity.this.startActivity(inten_dept);
		}
		
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.look_position);
		Intent intent = getIntent();
		if(intent != null){
			goOutRegister = (GoOut_Register) intent.getSerializableExtra("GoOutRegister");
		}
		// findView looks up views in the layout just set; when the extra is present it also writes
		// the title through textView, so initTopMenu must already have assigned that field.
		findView();
		// The viewable-people request is sent even in single-person mode, where its list stays
		// hidden.
		getSeePeopleList();
	}

 

	@Override
	public TextView addRightButton() {
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("历史记录");
	    rightTitle.addView(tv_finish);
	    return tv_finish;
	}
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Both title containers are emptied first so the buttons added below are the only ones
		// shown.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		textView = (TextView) findViewById(R.id.title_maintitle);
		textView.setText("查看位置");
		Button button = addLeftButton();
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				 

				Intent intent = getIntent();
				// Returns RESULT_OK with the intent that started this screen, the same result the
				// back key gives in onKeyDown.
				setResult(RESULT_OK, intent);
				finish();
				 
			}
		});
		
		TextView historyButton = addRightButton();
        historyButton.setOnClickListener(new OnClickListener() {
			
 
			@Override
			public void onClick(View v) {
				 
				Intent intent_go = new Intent(LookpositionActivity.this, PositionHistoryActivity.class);
				LookpositionActivity.this.startActivity(intent_go);
			}
		});
          
	}
    private void findView(){
    	record_hint_tv = (TextView) findViewById(R.id.record_hint_tv);
    	lookpeople_lv = (ListView) findViewById(R.id.lookpeople_lv);
    	today_position_lv = (ListView) findViewById(R.id.today_position_lv);
    	// The record adapter is created first because the people adapter keeps a reference to it
    	// for its track buttons.
    	positionrecordAdapter = new PositionrecordAdapter(this, R.layout.position_record_item);
    	positionpeopleAdapter = new PositionpeopleAdapter(this, R.layout.position_people_item,positionrecordAdapter);
    	lookpeople_lv.setAdapter(positionpeopleAdapter);
    	today_position_lv.setAdapter(positionrecordAdapter);
    	today_position_lv.setOnItemClickListener(clickItem_record);
    	// Single-person mode: the hint and people list are hidden, and only the given user's
    	// records are requested.
    	if(goOutRegister != null){
    		textView.setText(goOutRegister.getUserName()+"的位置");
    		record_hint_tv.setVisibility(View.GONE);
        	lookpeople_lv.setVisibility(View.GONE);
        	today_position_lv.setVisibility(View.VISIBLE);
        	// Hiding the right title also hides the history button, so it is offered only in list
        	// mode.
        	rightTitle.setVisibility(View.INVISIBLE);
    		getRecordPeopleList(goOutRegister.getUserId());
    	}
    }
    
    /**
     * 获取可查看位置人员
     */
    public void getSeePeopleList(){
    	// The network call runs off the main thread and the reply returns through shareUserHandler
    	// with what 2; on any exception the trace is printed, no message is sent, and the list
    	// stays empty.
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The timestamp is today's date as eight digits, sent Base64-encoded; for that
				// date string d the sign is Base64(md5("server" + d)), recomputed on each request.
				SimpleDateFormat s=new SimpleDateFormat("yyyyMMdd");
				String formatTimestamp=s.format(new Date()); 
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
				String sign_start = "server"+formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				JSONObject paramJson=new JSONObject();
				try { 
					paramJson.put("timestamp", formatTimestamp_base64);
			        paramJson.put("sign", signBase64);
			        paramJson.put("service_Type", "LocationSearchService");
					paramJson.put("service_Method", "viewShareUserList");
			        // The logged-in user's id from shared preferences, or an empty string if none
			        // is stored.
			        paramJson.put("id",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
			        JSONObject resultJson = new JSONObject(ReqServer._postJson("http://www.service.example:12544", paramJson));
			        shareUserHandler.sendMessage(shareUserHandler.obtainMessage(2, resultJson));
			        
				} catch (Exception e) {
					 
					e.printStackTrace();
				}
			}
		}).start();
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the same result as the title's left button and consumes the
		// event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
				 
	        	Intent intent = getIntent();
				setResult(RESULT_OK, intent);
				finish();

        	
        	return true;
        }
		else {
			return super.onKeyDown(keyCode, event);
		}
	}
    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs on
     * the UI thread and may touch the adapter and views.
     */
    Handler shareUserHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
				
	    		case 1:
	    			Toast.makeText(LookpositionActivity.this, "获取列表数据失败", Toast.LENGTH_SHORT).show();
	    			break;
				case 2:
					// msg.obj is the reply posted by getSeePeopleList; its objectList array holds
					// one entry per viewable person.
					JSONObject obj = (JSONObject) msg.obj;
					try {
						JSONArray objArray = obj.getJSONArray("objectList");	
						List<JSONObject> docJsonList = JsonRpcUtils.resolveJsonArray(objArray);
						for(JSONObject signJson : docJsonList)
						{
							// Every key read here must be present: getString throws JSONException
							// on a missing key, which ends the loop and leaves earlier entries in
							// the adapter.
							PositionUser pu = new PositionUser();
							pu.setHeadId(signJson.getString("headId"));
							pu.setUserId(signJson.getString("userId"));
							pu.setUsername(signJson.getString("username"));
							pu.setPos(signJson.getString("pos"));
							pu.setStatus(signJson.getString("status"));
							// Entries are appended and never cleared here, so each call adds to
							// what is already listed.
							positionpeopleAdapter.add(pu);
						}
						positionpeopleAdapter.notifyDataSetChanged();
						// The hint is hidden here only when at least one person was added and the
						// screen is in single-person mode.
						if(!positionpeopleAdapter.isEmpty()){
							if(goOutRegister != null){
							 
								record_hint_tv.setVisibility(View.GONE);
							}
							
						}
						
						
					} catch (JSONException e) {
						e.printStackTrace();
					}  
					break;
			}	
		}	
	};
	/**
	 * 获取可查看人员轨迹
	 */
	public void getRecordPeopleList(final String userId){
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				SimpleDateFormat s=new SimpleDateFormat("yyyyMMdd");
				String formatTimestamp=s.format(new Date()); 
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
				String sign_start = "server"+formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				JSONObject paramJson=new JSONObject();
				try { 
					paramJson.put("timestamp", formatTimestamp_base64);
			        paramJson.put("sign", signBase64);
			        paramJson.put("service_Type", "LocationSearchService");
					paramJson.put("service_Method", "viewShareUserTodayList");
			        paramJson.put("id",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
			        paramJson.put("userId", userId);
			        JSONObject resultJson = new JSONObject(ReqServer._postJson("http://www.service.example:12544", paramJson));
			        footRecordHandler.sendMessage(footRecordHandler.obtainMessage(2, resultJson));
				} catch (Exception e) {
					 
					e.printStackTrace();
				}
			}
		}).start();
    }
	Handler footRecordHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
				
	    		case 1:
	    			Toast.makeText(LookpositionActivity.this, "获取列表数据失败", Toast.LENGTH_SHORT).show();
	    			break;
				case 2:
					JSONObject obj = (JSONObject) msg.obj;
					try {
						// Records come from viewList; each one also carries address, creation time
						// and coordinates as strings, which the detail screen receives through
						// clickItem_record.
						JSONArray objArray = obj.getJSONArray("viewList");	
						List<JSONObject> docJsonList = JsonRpcUtils.resolveJsonArray(objArray);
						for(JSONObject signJson : docJsonList)
						{
							PositionUser pu = new PositionUser();
							pu.setHeadId(signJson.getString("headId"));
							pu.setUserId(signJson.getString("userId"));
							pu.setUsername(signJson.getString("username"));
							pu.setPos(signJson.getString("pos"));
							pu.setAddress(signJson.getString("address"));
							pu.setCreateTime(signJson.getString("createTime"));
							pu.setLatitude(signJson.getString("latitude"));
							pu.setLongitude(signJson.getString("longitude"));
							
							positionrecordAdapter.add(pu);
						}
						positionrecordAdapter.notifyDataSetChanged();
						
					} catch (JSONException e) {
						e.printStackTrace();
					}  
					break;
			}	
		}	
	};
	class PositionpeopleAdapter extends ArrayAdapter<PositionUser> {
		private PositionrecordAdapter positionrecordAdapter;
		private Context localContext;
		private AppContext cta;
		/**
		 * Leaves positionrecordAdapter and cta unset; findView uses only the second constructor.
		 */
		public PositionpeopleAdapter(Context context, int resource,
				List<PositionUser> pus) {
			super(context, resource, pus);
			localContext = context;
			 
		}
		/**
		 * Keeps the record adapter so a row's track button can clear it, and the application
		 * context whose shared preferences supply the user id for requestPositionUser.
		 */
		public PositionpeopleAdapter(Context context, int resource,PositionrecordAdapter positionrecordAdapter) {
			super(context, resource);
			localContext = context;
			this.positionrecordAdapter = positionrecordAdapter;
			 cta = (AppContext) localContext.getApplicationContext();
		}

		@Override
		public View getView(int position , View convertView , ViewGroup parent) {
			PositionPeopleHolder holder = null;
			// Rows are recycled: a row is inflated and its views cached in a PositionPeopleHolder
			// only when there is none to reuse; otherwise the holder is read back from the tag.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) localContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.position_people_item, null);
				 
				holder = new PositionPeopleHolder();
				holder.people_head_iv = (RoundImage) convertView.findViewById(R.id.people_head_iv);
				holder.peopleName_tv = (TextView) convertView.findViewById(R.id.peopleName_tv);
				holder.department_tv = (TextView) convertView.findViewById(R.id.department_tv);
				holder.position_tv = (TextView) convertView.findViewById(R.id.position_tv);
				holder.foot_tv = (TextView) convertView.findViewById(R.id.foot_tv);
				convertView.setTag(holder);
			} else {
				holder = (PositionPeopleHolder) convertView.getTag();
			}
			// Listeners are set again on every bind because a recycled row may now show another
			// person; each one captures this call's pu_var.
			final PositionUser pu_var = getItem(position);
			holder.peopleName_tv.setText(pu_var.getUsername());
			holder.department_tv.setText(pu_var.getPos());
			// A status of "0" hides the track button for that person; any other value shows it.
			if(pu_var.getStatus().equals("0")){
				holder.foot_tv.setVisibility(View.GONE);
			}else{
				holder.foot_tv.setVisibility(View.VISIBLE);
			}
			holder.position_tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					requestPositionUser(pu_var.getUserId());
					 
				}
			});
			holder.foot_tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clears the previous person's records before loading this person's, since
					// getRecordPeopleList only appends.
					if(positionrecordAdapter != null && !positionrecordAdapter.isEmpty()){
						positionrecordAdapter.clear();
						
					}
					getRecordPeopleList(pu_var.getUserId());
					 
				}
			});
			// The avatar is loaded asynchronously from a download URL that ends with the person's
			// headId.
			ImageLoader.getInstance().displayImage("http://www.service.example/rest/download/"+pu_var.getHeadId(), holder.people_head_iv, Util.getContactsViewPagerOption());
			return convertView;
		}
		//请求位置更新接口
		private void requestPositionUser(final String userId) {
			new Thread(new Runnable() {

				 

				@Override
				public void run() {
					SimpleDateFormat s=new SimpleDateFormat("yyyyMMdd");
					String formatTimestamp=s.format(new Date()); 
					String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
					String sign_start = "server"+formatTimestamp;
					String signMd5 = Util.md5(sign_start);
					String signBase64 = Base64Utils.encode(signMd5.getBytes());
					JSONObject paramJson=new JSONObject();
					try { 
						paramJson.put("timestamp", formatTimestamp_base64);
				        paramJson.put("sign", signBase64);
				        paramJson.put("service_Type", "LocationService");
						paramJson.put("service_Method", "locationUser");
				        paramJson.put("id",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				        paramJson.put("userId", userId);
				        JSONObject resultJson = new JSONObject(ReqServer._postJson("http://www.service.example:12544", paramJson));
				        if(resultJson.getString("result").equals("0")){
				        	positionHandler.sendMessage(positionHandler.obtainMessage(2, resultJson));
				        }
					} catch (Exception e) {
						 
						e.printStackTrace();
					}
				}
			}).start();
			
		}
		/**
		 * Built when findView creates the adapter on the main thread, so its toasts are shown from
		 * the UI thread.
		 */
		Handler positionHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				switch(msg.what)
				{
					
		    		case 1:
		    			Toast.makeText(localContext, "请求位置信息发送失败", Toast.LENGTH_SHORT).show();
		    			break;
					case 2:
						Toast.makeText(localContext, "请求位置信息已发送", Toast.LENGTH_SHORT).show();
		 
						break;
				}	
			}	
		}; 
	}
	/**
	 * Caches one row's views so getView does not repeat findViewById on reused rows.
	 */
	class PositionPeopleHolder {
		RoundImage people_head_iv;//人员头像
		TextView peopleName_tv,department_tv,position_tv,foot_tv;
		//人员姓名 部门 查看位置 查看足迹
		}

}
