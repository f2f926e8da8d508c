/*
 * Shows the signed-in user's friends, fetched from the server, as a letter-grouped list with check
 * boxes, and sends the checked users in one invitation request. onCreate creates the shared
 * selectedList and then calls initComponents, which starts LoadInvitedPersonTask only when the
 * device is online. That task builds a sorted ContactPeople list and hands it to FriendAdapter,
 * whose check boxes add entries to and remove them from selectedList. The top-right finish button
 * reads selectedList and starts InvitedFriendTask. A successful invite sets RESULT_OK and closes
 * the screen.
 */
package com.synerex.mobile.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CharacterParser;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.PinyinComparator;
import com.synerex.mobile.util.RoundImage;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择好友到公司
 */
public class SelectFriendToComActivity extends WrapActivity {
	private CharacterParser characterParser;
	private ListView lvContact;
	private FriendAdapter adapter;
	private PinyinComparator pinyinComparator;
	/**
	 * Users currently checked in the list; the adapter's check boxes fill it and
	 * getSelectedUserIds reads it when the invite is sent.
	 */
	private List<ContactPeople> selectedList;
	UserLogDao userLogDao ;
	/**
	 * Reused for each log entry written by the finish button and by a failed invite.
	 */
	UserLog userLog=null;
	private RelativeLayout blank_prom_icon_rl;
	private TextView blank_prom_icon_tip;
	private TextView blank_prom_icon_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invited_person);
		// Created before initComponents so the adapter and the finish button always find a
		// non-null list.
		selectedList = new ArrayList<ContactPeople>();
		// Falls back to the application context when the base class has not set cta, because the
		// DAO, preferences and network check below all go through it.
		if (cta == null) {
			cta = (AppContext)getApplicationContext();
		}
		userLogDao = cta.getUserLogDao(this);
		initComponents();
	}
    private void initComponents() {
        this.lvContact = (ListView) findViewById(R.id.new_lvContacts);
        this.characterParser = CharacterParser.getInstance();
        this.pinyinComparator = new PinyinComparator();
        this.lvContact.setDivider(null);
        blank_prom_icon_rl=(RelativeLayout)findViewById(R.id.blank_prom_icon_rl);
        blank_prom_icon_tip=(TextView)findViewById(R.id.blank_prom_icon_tip);
        blank_prom_icon_tv=(TextView)findViewById(R.id.blank_prom_icon_tv);
        this.lvContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position,
        			long id) {

        	}
        });
        // When offline, only a toast is shown and no load starts, so the list and the empty-state
        // views keep their layout defaults.
        PhoneState phoneState = new PhoneState(cta);
        if (!phoneState.isConnectedToInternet()) {
        	Toast.makeText(getApplicationContext(),"请检查网络状态是否正常" ,
        			Toast.LENGTH_SHORT).show();
        	return;
        }
        new LoadInvitedPersonTask().execute();
    }
    
    /**
     * Fetches the friend list off the UI thread and returns the server's result code, or null when
     * any exception occurs, so onPostExecute can tell a failure from an empty answer.
     */
    private class LoadInvitedPersonTask extends AsyncTask<Void, Void, String> {
        private WaitDialog waitDlg;
        private List<ContactPeople> lists;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (waitDlg == null) {
				waitDlg = new WaitDialog(SelectFriendToComActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在加载数据，请稍后");
			}
			waitDlg.show();
		}
    	
		@Override
		protected String doInBackground(Void... params) {
            // The request is signed with the current day: timestamp is Base64 of the yyyyMMdd
            // date, and sign is Base64 of the md5 of "server" followed by that date, so a call
            // made on a different day yields a different signature.
            String result = null;
            SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
            String formatTimestamp = s.format(new Date());
            String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
            String sign_start = new StringBuilder("server").append(formatTimestamp).toString() ;
            String signMd5 = Util.md5(sign_start);
            String signBase64 = Base64Utils.encode(signMd5.getBytes());
            JSONObject paramJson = new JSONObject();
   	     	try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "InviteApiSearchService");
   	        	paramJson.put("service_Method", "friendUserList");
	   	        // Sends an empty id when no user id is stored in preferences.
	   	        paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));				
	   	       JSONObject himmapInfoJson = new JSONObject(ReqServer._postJson("http://app.example:12544", paramJson));
				result = himmapInfoJson.getString("result");
				// The list is built only for result "0"; for any other code lists stays null, and
				// onPostExecute then shows the empty-state view.
				if("0".equals(result)) {
					if(lists == null) {
						lists = new ArrayList<ContactPeople>();
					}
            	   JSONArray jArray= himmapInfoJson.getJSONArray("searchUserList");
            	   List<JSONObject> contactsList = JsonRpcUtils.resolveJsonArray(jArray);
            	   for(JSONObject jsonPr : contactsList){
                	    ContactPeople pro = new ContactPeople();

                	    String userId = jsonPr.getString("userId");
                	    String headId = jsonPr.getString("headId");
                	    String gender = jsonPr.getString("gender");
           	            String userName = jsonPr.getString("username");
                	     // Entries without a usable name are skipped, because the name drives both
                	     // the displayed nick and the sort letter.
                	     if(userName == null || userName.trim().equals("")){
                	    	 continue;
                	     }
           	            String createTime = jsonPr.getString("createTime");
                	    String type = jsonPr.getString("type");
                	  	pro.setGender(gender);
                	    pro.setUserId(userId);
       	                pro.setUserName(userName);
       	                pro.setHeadId(headId);
       	                pro.setCreateTime(createTime);
       	                pro.setStatus(type);
                        //汉字转成拼音
                        String pinyin = characterParser.getSelling(userName);
                        pro.setPinyin(pinyin);
                        // The first pinyin letter becomes the group letter, for example "zhangsan"
                        // gives "Z", while a pinyin starting with a digit such as "1abc" gives
                        // "#". An empty pinyin makes substring throw, which ends the whole load
                        // through the catch below.
                        String sortString = pinyin.substring(0, 1).toUpperCase();
                        //正则表达式，判断首字母是否是英文字母
                        if (sortString.matches("[A-Z]")) {
                             pro.setSortLetters(sortString.toUpperCase());
                        } else {
                             pro.setSortLetters("#");
                        }
                        lists.add(pro);
        				// Sorting after every add leaves the list ordered by pinyinComparator once
        				// the loop ends, and the adapter's group headers depend on that order.
        				if(!lists.isEmpty()){
        					Collections.sort(lists, pinyinComparator);
        				}
            	   }
	   	        }
		     } catch (Exception e) {
		    	 e.printStackTrace();
		    	 // Returning null makes onPostExecute only close the dialog and leave the screen
		    	 // untouched.
		    	 return null;
		     } 
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
			}
			// Null means an exception occurred, so no toast is shown and neither the list nor the
			// empty-state view is switched.
			if (result != null) {
				if ("0".equals(result)) {
					adapter = new FriendAdapter(lists);
	            	lvContact.setAdapter(adapter);	   	        
				} else {
					//加载错误错误信息
					Toast.makeText(getApplicationContext(),"加载失败" + result,
								Toast.LENGTH_SHORT).show();
				}
				// Runs for both success and error codes, so an error code or an empty answer shows
				// the blank prompt and hides the list.
				if(lists != null && !lists.isEmpty()){
					blank_prom_icon_rl.setVisibility(View.GONE);
					lvContact.setVisibility(View.VISIBLE);
				}else{
					blank_prom_icon_rl.setVisibility(View.VISIBLE);
					blank_prom_icon_tip.setText(getResources().getString(R.string.blank_resource_text));
					lvContact.setVisibility(View.GONE);
				}
			}
		}    	
    }
    
    @Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Clears the title bar's default views before this screen adds its own back and finish
		// buttons.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView title_maintitle = (TextView) findViewById(R.id.title_maintitle);
		title_maintitle.setText("选择好友");
		Button btn_back = addLeftButton();
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SelectFriendToComActivity.this.finish();
			}
		});
		TextView selectContacts_button = addRightButton();
		// The finish button logs the action as status "1" as soon as the device is online, before
		// checking whether anyone is selected, and starts the invite only when selectedList is
		// non-empty.
		selectContacts_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

                PhoneState phoneState = new PhoneState(cta);
                if (!phoneState.isConnectedToInternet()) {
    				Toast.makeText(getApplicationContext(),"请检查网络状态是否正常" ,
    						Toast.LENGTH_SHORT).show();
    				return;
    			}else{
    				userLog = new UserLog("212012","选择好友完成",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
    						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(),
                            DateUtil.getCurrentDateTime(),"1",null,null,"4");
    				userLogDao.saveUserLog(userLog);
    			}
				if (selectedList.isEmpty()) {
					Toast.makeText(getApplicationContext(), "请选择好友",
							Toast.LENGTH_SHORT).show();
				} else {
					new InvitedFriendTask().execute();
				}
			}
		});
	}
    
    /**
     * Reuses the base class's tv_finish view, labelled "完成" and tagged, and adds it to the right
     * side of the title bar.
     */
    public TextView addRightButton() {
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("完成");
		tv_finish.setTag("select_contact");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}

    /**
     * Binds the sorted friend list to rows with a group letter, an avatar, a name and a check box.
     * It reports a group's header position through the SectionIndexer methods.
     */
    private class FriendAdapter extends BaseAdapter implements
			SectionIndexer {
		private List<ContactPeople> list = null;

		public FriendAdapter(List<ContactPeople> list) {
			this.list = list;
		}

		public void updateListView(List<ContactPeople> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		public int getCount() {
			// A null list counts as empty, so the ListView can ask for a count before any data
			// arrives.
			return (list != null) ? list.size() : 0;
		}

		public ContactPeople getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.selected_invited_item, null);
				holder.tvCatalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);
				holder.ivAvatar = (RoundImage) convertView.findViewById(R.id.contactitem_avatar_iv);
				holder.tvNick = (TextView) convertView.findViewById(R.id.contactitem_nick);
				holder.tvDepartment = (TextView) convertView.findViewById(R.id.contactitem_depar);
				holder.cb = (CheckBox) convertView.findViewById(R.id.select_cb);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

	    	final ContactPeople contact = getItem(position);
	    	int section = getSectionForPosition(position);
			// A letter header is shown only on the first row of each group. For example, if rows 3
			// to 5 all start with "L", only row 3 gets the header. This depends on the list being
			// sorted so that each group is contiguous.
			if (position == getPositionForSection(section)) {
				holder.tvCatalog.setVisibility(View.VISIBLE);
				holder.tvCatalog.setText(contact.getSortLetters());
			} else {
				holder.tvCatalog.setVisibility(View.GONE);
			}
			
			// A headId of "1" selects a bundled icon chosen by gender. Any other headId is loaded
			// from the server's download path, with a gender-specific loader option.
			if(contact.getHeadId().equals("1")){
				if(contact.getGender() != null && contact.getGender().equals("0")){
					holder.ivAvatar.setImageResource(R.drawable.male_icon);
				} else if(contact.getGender() != null && contact.getGender().equals("1")){
					holder.ivAvatar.setImageResource(R.drawable.female_icon);
				} else {
					holder.ivAvatar.setImageResource(R.drawable.male_icon);
				}
			}else{
				if(contact.getGender() != null && contact.getGender().equals("0")){
					ImageLoader.getInstance().displayImage("http://app.example/rest/download/" + contact.getHeadId(),holder.ivAvatar,
							Util.getMaleContactsViewPagerOption());
				} else if(contact.getGender() != null && contact.getGender().equals("1")){
					ImageLoader.getInstance().displayImage("http://app.example/rest/download/" + contact.getHeadId(),holder.ivAvatar,
							Util.getFemaleContactsViewPagerOption());
				} else {
					ImageLoader.getInstance().displayImage("http://app.example/rest/download/" + contact.getHeadId(),holder.ivAvatar,
							Util.getContactsViewPagerOption());
				}
			}
			
			
			holder.tvNick.setText(contact.getUserName());
	    	String company_depart = contact.getUserDepartment();
	    	// Company and department are concatenated only when both are present; otherwise the
	    	// department alone is shown, possibly null.
	    	if(contact.getCompanyName() != null && company_depart != null){
	    		company_depart = new StringBuilder(contact.getCompanyName()).append(contact.getUserDepartment()).toString();
	    	}
	    	final ContactPeople cp = getItem(position);
			holder.tvDepartment.setText(company_depart);
			// Recycled rows keep the previous row's check state, so the box is reset from
			// selectedList on every bind. A new listener captures this position's contact.
			holder.cb.setChecked(selectedList.contains(cp));
			holder.cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					// The click has already toggled the box, so its new state decides whether the
					// contact is added or removed.
					if (cb.isChecked()) {
						selectedList.add(cp);
					} else {// 当前未勾选，判断记录中是否有这个数据，如果有则移除
						if (!cb.isChecked() && selectedList.contains(cp)) {
							selectedList.remove(cp);
						}
					}
				}
			});
			return convertView;
		}
		
		/**
		 * Caches the row's child views so recycled rows skip repeated findViewById calls.
		 */
		private class ViewHolder {
			RoundImage ivAvatar;
			TextView tvNick;
			TextView tvCatalog;// 目录
			CheckBox cb;
			TextView tvDepartment;
		}


		/**
		 * Uses the character code of the group letter as the section number, for example "Z" gives
		 * 90 and "#" gives 35.
		 */
		public int getSectionForPosition(int position) {
			return list.get(position).getSortLetters().charAt(0);
		}

		/**
		 * Returns the first row whose upper-cased group letter matches the section, or -1 when no
		 * row does.
		 */
		public int getPositionForSection(int section) {
			for (int i = 0; i < getCount(); i++) {
				String sortStr = list.get(i).getSortLetters();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}


		private String getAlpha(String str) {
			String sortStr = str.trim().substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortStr.matches("[A-Z]")) {
				return sortStr;
			} else {
				return "#";
			}
		}

		@Override
		public Object[] getSections() {
			return null;
		}

	}
    
    /**
     * Sends the invitation for every checked user and returns the parsed server response, or null
     * when the call or JSON building fails.
     */
    class InvitedFriendTask extends AsyncTask<Void, Void, JSONObject> {
		private WaitDialog waitDlg;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (waitDlg == null) {
				waitDlg = new WaitDialog(SelectFriendToComActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在邀请好友,请稍后");
			}
			waitDlg.show();
		}
		
		@Override
		protected JSONObject doInBackground(Void... params) {

            SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
            String  formatTimestamp = s.format(new Date());
            String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
            String sign_start = "server" + formatTimestamp ;
            // Signs like the load request, except that the md5 text is upper-cased before Base64
            // encoding.
            String signMd5 = Util.md5(sign_start).toUpperCase();
            String signBase64 = Base64Utils.encode(signMd5.getBytes());
            JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "CompanyService");
	    		paramJson.put("service_Method", "inviteUser");
	    		paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
	    		// regionId is added only when a cached login user exists and its region id is
	    		// non-empty.
	    		if(Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){
	    			ContactPeople contact= (ContactPeople)Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
	    			if(!TextUtils.isEmpty(contact.getRegionId())){
	    				paramJson.put("regionId", contact.getRegionId());
	    			}
	    		}
	    		// getSelectedUserIds returns null for an empty selection, and JSONObject.put with
	    		// a null value drops the key. The finish button only starts this task with a
	    		// non-empty selection.
	    		paramJson.put("userId", getSelectedUserIds());
				paramJson.put("deviceType", "4");
	    		try {
					// Network or parse errors are caught here, so the method falls through to
					// return null.
					return new JSONObject(ReqServer._postJson("http://app.example:12544", paramJson));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;		
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
			}
			if (result != null) {
				try {
					// On result "0", the task flags OrganCompanyActivity as changed, sets
					// RESULT_OK for the caller and closes this screen. Any other code keeps the
					// screen open and logs status "0" with the full response text.
					if ("0".equals(result.getString("result"))) {
						Toast.makeText(getApplicationContext(),"邀请成功"
								, Toast.LENGTH_SHORT).show();
						OrganCompanyActivity.isChange = true;
						setResult(RESULT_OK);
						SelectFriendToComActivity.this.finish();
					} else {

						Toast.makeText(getApplicationContext(),"邀请失败"
								, Toast.LENGTH_SHORT).show();
						userLog = new UserLog("212012","选择好友完成",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
								cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(),
	                            DateUtil.getCurrentDateTime(),"0","邀请失败",result.toString(),"4");
						userLogDao.saveUserLog(userLog);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
    
    /**
     * Joins the selected user ids with commas in selection order, for example ids "12" then "34"
     * give "12,34". It returns null when nothing is selected.
     */
    private String getSelectedUserIds(){
		String invited_user = null;
		if(selectedList != null && !selectedList.isEmpty()){
			StringBuilder sb = null;
			for(ContactPeople cp : selectedList){
				if(sb == null){
					sb = new StringBuilder();
					sb.append(cp.getUserId());
				}else{
					sb.append(",");
					sb.append(cp.getUserId());
				}
			}
			if(sb != null){
				invited_user = sb.toString();
			}
		}
		return invited_user;
	}
}
