/*
 * Shows the people the logged-in user has invited, either coworkers or friends depending on an
 * intent flag, as a list loaded from a JSON service. initComponents reads the flag, wires the list
 * and empty-state views, and starts LoadInvitedPersonTask only when PhoneState reports a
 * connection. The task sends a date-signed request off the UI thread and turns each returned entry
 * with a non-blank username into a ContactPeople. On the UI thread it hands that list to
 * InvitedAdapter or shows the empty-state layout. Tapping a row opens ContactDetailActivity for
 * that contact.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvitedPersonActivity extends WrapActivity {
	private ListView lvContact;
	private TextView headTitle;
	private InvitedAdapter adapter;
	private RelativeLayout blank_prom_icon_rl;
	private TextView blank_prom_icon_tv,blank_prom_icon_tip;
	/**
	 * Read once from the intent; it picks both the screen title and which remote service and
	 * method the task calls.
	 */
	private boolean isCompanyRec = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invited_person);
		initComponents();
	}
	
	private void initComponents(){
		
		// headTitle is assigned only in initTopMenu, so this code needs initTopMenu to have run
		// before initComponents.
		isCompanyRec = getIntent().getBooleanExtra("isCompanyRec", false);
		if(isCompanyRec){
			headTitle.setText("邀请记录(同事)");
		}else{
			headTitle.setText("邀请记录(好友)");
		}
		lvContact = (ListView) findViewById(R.id.new_lvContacts);
		lvContact.setDivider(null);
		blank_prom_icon_rl = (RelativeLayout) findViewById(R.id.blank_prom_icon_rl);		
		blank_prom_icon_tip = (TextView) findViewById(R.id.blank_prom_icon_tip);
		blank_prom_icon_tv =  (TextView) findViewById(R.id.blank_prom_icon_tv);

		lvContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows exist only after onPostExecute has set the adapter, so adapter is non-null
				// whenever a click arrives.
				ContactPeople cp = adapter.getItem(position);
				Intent intent = new Intent();
				Bundle bundleContact = new Bundle();
				bundleContact.putSerializable("contact", cp);
				bundleContact.putBoolean("edit", false);
				intent.putExtras(bundleContact);
				intent.setClass(cta, ContactDetailActivity.class);
				startActivity(intent);
			}
		});
		PhoneState ps = new PhoneState(cta);
		// With no connection only a toast appears: the task never runs, so the list and
		// empty-state views keep their layout defaults.
		if(!ps.isConnectedToInternet()){
			Toast.makeText(getApplicationContext(), "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
		}else{
			new LoadInvitedPersonTask().execute();						
		}
	}
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Clears the inherited title containers so that only this screen's back button is shown;
		// the generic title set below is later replaced by initComponents.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		headTitle = (TextView)findViewById(R.id.title_maintitle);
		headTitle.setText("邀请记录");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
	}
	
	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector,
				leftTitle);
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}
	
	/**
	 * Returns the server's result code, or null on any exception; lists is filled on the
	 * background thread and read in onPostExecute on the UI thread.
	 */
	private class LoadInvitedPersonTask extends AsyncTask<Void, Void, String> {

		private List<ContactPeople> lists;
		private WaitDialog waitDlg;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// An AsyncTask instance executes only once, so the lazy creation here runs once per
			// task.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(InvitedPersonActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在加载数据，请稍后");
			}
			waitDlg.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			// Request signature: base64 of md5("server" + current date)
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			// The yyyyMMdd pattern yields an eight-digit day string, so both the timestamp and the
			// signature change once per day; the timestamp is also sent base64-encoded.
			String formatTimestamp = s.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				if(isCompanyRec){
					paramJson.put("service_Type", "CompanySearchService");
					paramJson.put("service_Method", "searchUserList");
				}else{
					paramJson.put("service_Type", "InviteApiSearchService");
					paramJson.put("service_Method", "friendUserList");
				}			
				// Uses an empty id if no login id is stored in the preferences.
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));	
				JSONObject result = new JSONObject(ReqServer._postJson("http://server.example:12544", paramJson));
				// "0" means success; any other code is passed through so onPostExecute can show it
				// in the failure toast.
				if ("0".equals(result.getString("result"))) {
					if (lists == null) {
						lists = new ArrayList<ContactPeople>();
					}
					// Both services are read from the same "searchUserList" array key.
					JSONArray jArray = result.getJSONArray("searchUserList");
					List<JSONObject> contactsList = JsonRpcUtils
							.resolveJsonArray(jArray);
					for (JSONObject jsonPr : contactsList) {
						ContactPeople pro = new ContactPeople();
						// getString throws on a missing key, which sends the whole parse to the
						// catch and returns null, so one malformed entry drops the entire list.
						String userId = jsonPr.getString("userId");	
						String headId = jsonPr.getString("headId");	
						String gender = jsonPr.getString("gender");
						String userName = jsonPr.getString("username");
						// Entries whose username is null or blank are skipped and never reach the
						// adapter.
						if(userName!=null && !userName.trim().equals("")){
							String createTime = jsonPr.getString("createTime");
							String type = jsonPr.getString("type");
							pro.setGender(gender);
							pro.setUserId(userId);
							pro.setUserName(userName);
							pro.setCreateTime(createTime);
							pro.setStatus(type);
							pro.setHeadId(headId);
							lists.add(pro);
						}
					}
					return result.getString("result");
				} else {
					return result.getString("result");
				}
			} catch (Exception e) {
				e.printStackTrace();
				try {
					return null;
				} catch (Exception e2) {
					e.printStackTrace();
					return null;
				}
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
			}
			// A null result clears lists and changes no views, so neither a toast nor the empty
			// state is shown.
			if(result == null){
				lists = null;
			}else{
				if ("0".equals(result)) {
					adapter = new InvitedAdapter();
					adapter.setLists(lists);
					lvContact.setAdapter(adapter);
				} else {
					// On a non-zero code lists was never created, so the empty-state layout is
					// also shown below.
					Toast.makeText(getApplicationContext(), "加载失败" + result,
							Toast.LENGTH_SHORT).show();
				}
				// A success whose entries all had blank names also reaches the empty state.
				if( lists == null ||  lists.isEmpty()){
					blank_prom_icon_rl.setVisibility(View.VISIBLE);
					blank_prom_icon_tip.setText("这里什么都没有，赶紧邀请吧");
					lvContact.setVisibility(View.GONE);
				}else{
					lvContact.setVisibility(View.VISIBLE);
					blank_prom_icon_rl.setVisibility(View.GONE);
				}			
			}

		}
	}
	/**
	 * The field initializer inflates invited_item, so each new Holder creates a fresh row view;
	 * getView builds one only when no recycled view is passed in.
	 */
	class Holder {
		View view = LayoutInflater.from(cta).inflate(
				R.layout.invited_item, null);
		TextView username_tv = (TextView) view.findViewById(R.id.username_tv);
		TextView time_tv = (TextView) view.findViewById(R.id.time_tv);
		TextView from_tv =(TextView) view.findViewById(R.id.from_tv);
		ImageView user_head_iv = (ImageView) view.findViewById(R.id.user_head_iv);
	}
	private class InvitedAdapter extends BaseAdapter {

		private List<ContactPeople> lists;

		public void setLists(List<ContactPeople> lists) {
			this.lists = lists;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			// A null list counts as empty, so the ListView shows no rows before setLists is
			// called.
			return lists == null ? 0 : lists.size();
		}

		@Override
		public ContactPeople getItem(int position) {
			// No bounds or null check; the ListView calls this only for positions below getCount.
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = holder.view;
				// The holder is kept in the tag so recycled rows reuse its looked-up views instead
				// of calling findViewById again.
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}	
			ContactPeople cp = getItem(position);
			holder.username_tv.setText(cp.getUserName());
			// Keeps the first 16 characters; a value shaped like "2000-01-01 12:30:45" would
			// display as "2000-01-01 12:30".
			holder.time_tv.setText(cp.getCreateTime().substring(0,16));
			// The status field holds the server's "type": codes "1" to "4" each select a channel
			// label, and any other value falls back to the friends label.
			if("1".equals(cp.getStatus())){
				holder.from_tv.setText("邮箱");
			}else if("2".equals(cp.getStatus())){
				holder.from_tv.setText("手机");
			}else if("3".equals(cp.getStatus())){
				holder.from_tv.setText("微信");
			}else if("4".equals(cp.getStatus())){
				holder.from_tv.setText("QQ");
			}else{
				holder.from_tv.setText("好友");
			}
			// A headId of "1" uses a built-in drawable: gender "0" picks male_icon, "1"
			// female_icon, and anything else, null included, male_icon.
			if(cp.getHeadId().equals("1")){
				if (cp.getGender()!=null && cp.getGender().equals("0")) {
					holder.user_head_iv.setImageResource(R.drawable.male_icon);
				} else if(cp.getGender()!=null && cp.getGender().equals("1")){
					holder.user_head_iv.setImageResource(R.drawable.female_icon);
				} else{
					holder.user_head_iv.setImageResource(R.drawable.male_icon);
				}
			}else{
				// Any other headId is appended to the download path and loaded by ImageLoader;
				// gender only chooses which Util display options are used.
				if(cp.getGender()!=null && cp.getGender().equals("0")){
					ImageLoader.getInstance().displayImage("http://server.example/rest/download/"+cp.getHeadId(), holder.user_head_iv, Util.getMaleContactsViewPagerOption());
				} else if(cp.getGender()!=null && cp.getGender().equals("1")){
					ImageLoader.getInstance().displayImage("http://server.example/rest/download/"+cp.getHeadId(), holder.user_head_iv, Util.getFemaleContactsViewPagerOption());
				} else{
					ImageLoader.getInstance().displayImage("http://server.example/rest/download/"+cp.getHeadId(), holder.user_head_iv, Util.getContactsViewPagerOption());
				}		
			}
			return convertView;
		}

		
	}
}
