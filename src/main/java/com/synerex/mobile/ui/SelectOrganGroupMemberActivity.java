/*
 * An Android screen that lets the user pick group members, either one responsible person
 * ("respons") or several participants ("takepart"), depending on the "whichSelect" extra. onCreate
 * reads the group from the "group_member" extra, binds the views and sends a signed member search
 * through OrganGroupMember. The reply arrives in the handler, which fills groupList and calls
 * setListData to install the single-choice ContactAdapter or the multi-choice ContactsAdapter.
 * Every pick is mirrored in a thumbnail grid backed by one of two ImageAdapters, and tapping a
 * thumbnail undoes the pick in the list as well. Both title buttons pack the current choice into
 * the result Intent and finish the activity.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.OrganGroupMember;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.RoundImage;
import com.synerex.mobile.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 类名: SelectOrganGroupMemberActivity
 * 功能描述：群组成员选择页面
 *
 */

public class SelectOrganGroupMemberActivity extends WrapActivity {
	/**
	 * Read from shared preferences in onCreate; it is an empty string when no login id is stored.
	 */
	private String loginUserId="";
	private Activity activity;
	/**
	 * Feeds newselect_gridview in responsible mode and holds at most one person, because
	 * addContactPeople replaces rather than appends once it has an entry.
	 */
	private ImageAdapter responseAdapter;
	/**
	 * Feeds newselect_gridview in takepart mode and may hold any number of people.
	 */
	private ImageAdapter takepartAdapter;
	private TextView fast_position;// 快速定位的文本
	private SideBar alpha;
	// 标题栏上面的textview
	private TextView textView;// 中间的标题
	private GridView newselect_gridview;
	
	// 当前群组以及选中的负责人
	private ContactPeople cp_var;
    /**
     * The row last tapped in responsible mode. It is returned as "contactpeople" only while the
     * thumbnail grid still holds an entry.
     */
    private ContactPeople cp_response;
 // 处理业务逻辑
 	private OrganGroupMember memberGroup;
 	// 群组成员数据
 		private List<ContactPeople> groupList;
 	// 选择类型：respons 或 takepart
	private String whichSelect;
	 private LinearLayout selectorgan_group_gv_ll;
	 private RelativeLayout organ_client_selectall_rl;
	 private CheckBox organ_quanxuan_select_cb;

	private ListView organ_group_list;// 成员的 listview
	private ContactsAdapter contactsAdapter =null;
	private ContactAdapter contactAdapter=null;
	 
	
	/**
	 * Thumbnail tap: removes the person from the grid and clears their mark in the list, so the
	 * two views stay in agreement.
	 */
	private AdapterView.OnItemClickListener selectContactItem_gridview = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (whichSelect.equals("respons")) {
				cp_response = (ContactPeople) parent
						.getItemAtPosition(position);
				removeContactPeople(cp_response);
				// Clearing the flag and notifying ContactAdapter redraws that row's radio button
				// as off.
				cp_response.setSelectresponse(false);
				contactAdapter.notifyDataSetChanged();
			} else {
				ContactPeople cp_takepart = (ContactPeople) parent
						.getItemAtPosition(position);
				removeContactPeople(cp_takepart);
				// With no multi-choice list there is nothing to unmark. The grid removal above has
				// already happened.
				if (contactsAdapter == null
						|| contactsAdapter.contactsList.isEmpty()) {
					return;
				}
				List<ContactPeople> cpList = contactsAdapter.contactsList;
				for (ContactPeople cpv : cpList) {
					// Matches by user id rather than by object, and stops at the first row with
					// that id.
					if (cpv.getUserId().equals(cp_takepart.getUserId())) {
						cpv.setChecked(false);
						break;
					}
				}
				contactsAdapter.contactsList = cpList;
				contactsAdapter.notifyDataSetChanged();
			}
		}
	};
		//接收服务端返回的群组人员列表
		@SuppressLint("HandlerLeak")
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 2://客户端发出请求，得到服务端数据
					switch (msg.arg1) {
					    case 5:
					    case 6:
						//群人员列表
						if(msg.obj instanceof OrganGroupMember){
							// Clearing before addAll replaces the contents, so a repeated reply
							// does not stack members. The same list object is handed to the
							// adapters.
							groupList.clear();
							OrganGroupMember ogm = (OrganGroupMember)msg.obj;
							groupList.addAll(ogm.getRecords());
							ogm.getId();
							//在这里设置listview 的数据
							setListData(groupList);
						}
						break;
					}
					break;
				}
			}
		};
		
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The application context cast to AppContext gives access to the shared preferences and
		// the login-id key.
		cta = (AppContext) getApplicationContext();
		loginUserId=cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Without extras, whichSelect stays null.
			whichSelect = bundle.getString("whichSelect");
		}
		// The layout must be set before findViews looks up its widgets.
		setContentView(R.layout.selectorgan_group);
        cp_var = (ContactPeople) getIntent().getSerializableExtra("group_member");
        
        if(cp_var!=null){
        	groupList = new ArrayList<ContactPeople>(); 
			// The handler is passed in so the reply is delivered to handleMessage above.
			memberGroup = new OrganGroupMember(handler); 
        	activity=this;
			findViews();
			// Requests page 1 with action 5. The handler accepts arg1 5 or 6.
			getData(1,5);//设置参数
        }
	}
	/**
	 * Removes each given person from the thumbnail adapter of the current mode. ArrayList.remove
	 * uses equals and drops only the first match, and a person not in the grid is skipped. The
	 * grid container is hidden once the last thumbnail is gone.
	 */
	private void removeContactPeople(ContactPeople... value) {
		if (whichSelect.equals("respons")) {

			for (ContactPeople cp_var : value) {
				responseAdapter.removePhoto(cp_var);
			}
			if (responseAdapter.isEmpty()) {
				selectorgan_group_gv_ll.setVisibility(View.GONE);
			}
			responseAdapter.notifyDataSetChanged();

		} else {
			for (ContactPeople cp_var : value) {

				takepartAdapter.removePhoto(cp_var);
			}
			if (takepartAdapter.isEmpty()) {
				selectorgan_group_gv_ll.setVisibility(View.GONE);
			}
			takepartAdapter.notifyDataSetChanged();

			}
		}
	
	/**
	 * Adds one person to the thumbnail adapter of the current mode and makes the grid container
	 * visible.
	 */
	private void addContactPeople(ContactPeople value) {

		if (whichSelect.equals("respons")) {

			// Example: with count 0 the person is appended (count 1). On the next pick, count 1
			// leads to updatePhoto, which clears and adds, so the count stays at 1 with the new
			// person.
			if (responseAdapter.getCount() < 1) {

				responseAdapter.addPhoto(value);

			} else {
				responseAdapter.updatePhoto(value);

			}
			if (!responseAdapter.isEmpty()) {
				selectorgan_group_gv_ll.setVisibility(View.VISIBLE);
			}
			responseAdapter.notifyDataSetChanged();

		} else {
			// Appends without checking for an existing entry, so adding the same person twice
			// gives two thumbnails.
			takepartAdapter.addPhoto(value);

			if (!takepartAdapter.isEmpty()) {
				selectorgan_group_gv_ll.setVisibility(View.VISIBLE);
			}
			takepartAdapter.notifyDataSetChanged();

		}

	}	

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		// findViews writes the group name into this view, so it must be found before findViews
		// runs.
		textView = (TextView) findViewById(R.id.title_maintitle);
		Button left_button = addLeftButton();
		TextView textView_finish = addRightButton();
		textView_finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// In responsible mode, cp_response is returned only if the grid is non-empty.
				// Otherwise the intent carries no extras.
				if (whichSelect.equals("respons")) {
					if (!responseAdapter.photos.isEmpty()) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("contactpeople",
								cp_response);
						intent.putExtras(bundle);
					}
				} else if (contactsAdapter != null
						&& !contactsAdapter.contactsList.isEmpty()) {
					List<ContactPeople> cpList = contactsAdapter.contactsList;
					List<ContactPeople> selectCplist = new ArrayList<ContactPeople>();
					for (int i = 0; i < cpList.size(); i++) {
						ContactPeople cp = cpList.get(i);
						if (cp.isChecked()) {
							selectCplist.add(cp);
						}
					}
					if (!selectCplist.isEmpty()) {
						// The cast selects the putExtra(String, Serializable) overload; ArrayList
						// is serializable.
						intent.putExtra("listContacts",
								(Serializable) selectCplist);
					}
				}
				// RESULT_OK is set even when nothing was chosen, so the caller has to look for the
				// extras.
				SelectOrganGroupMemberActivity.this.setResult(Activity.RESULT_OK,
						intent);
				SelectOrganGroupMemberActivity.this.finish();// 销毁此activity

			}

		});
		// Back does not discard the choice: it builds the same result as the finish button.
		left_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if (whichSelect.equals("respons")) {
					if (!responseAdapter.photos.isEmpty()) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("contactpeople",
								cp_response);
						intent.putExtras(bundle);
					}
				} else if (contactsAdapter != null
						&& !contactsAdapter.contactsList.isEmpty()) {
					List<ContactPeople> cpList = contactsAdapter.contactsList;
					List<ContactPeople> selectCplist = new ArrayList<ContactPeople>();
					for (int i = 0; i < cpList.size(); i++) {
						ContactPeople cp = cpList.get(i);
						if (cp.isChecked()) {
							selectCplist.add(cp);
						}
					}
					if (!selectCplist.isEmpty()) {
						intent.putExtra("listContacts",
								(Serializable) selectCplist);
					}
				}
				SelectOrganGroupMemberActivity.this.setResult(Activity.RESULT_OK,
						intent);
				SelectOrganGroupMemberActivity.this.finish();// 销毁此activity

			}

		});
	}
	@Override
	public TextView addRightButton() {
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("完成");
		tv_finish.setTag("select_contact");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}
	
	/**
	 * Binds the list, side bar, select-all box and thumbnail grid, and creates both thumbnail
	 * adapters before any server reply can need them.
	 */
	private void findViews() {
		selectorgan_group_gv_ll=(LinearLayout)findViewById(R.id.selectorgan_group_gv_ll);
		organ_client_selectall_rl=(RelativeLayout)findViewById(R.id.organ_client_selectall_rl);
        if(whichSelect.equals("respons")){
        	// INVISIBLE rather than GONE keeps the select-all row's space in the layout.
        	organ_client_selectall_rl.setVisibility(View.INVISIBLE);
        }
		// 全选
		organ_quanxuan_select_cb=(CheckBox)findViewById(R.id.organ_quanxuan_select_cb);
		// Checking marks every row and appends each one to the grid, whether or not it is already
		// there. Unchecking clears every mark and removes each person once.
		organ_quanxuan_select_cb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (organ_quanxuan_select_cb.isChecked()) {
					if (contactsAdapter == null
							|| contactsAdapter.contactsList.isEmpty()) {
						return;
					}
					List<ContactPeople> cpList = contactsAdapter.contactsList;
					for (int i = 0; i < cpList.size(); i++) {
						ContactPeople cp = cpList.get(i);
						cp.setChecked(true);
						addContactPeople(cp);
					}
					// Pointing the grid at takepartAdapter makes the new thumbnails appear.
					newselect_gridview.setAdapter(takepartAdapter);
					contactsAdapter.notifyDataSetChanged();
				} else {
					if (contactsAdapter == null
							|| contactsAdapter.contactsList.isEmpty()) {
						return;
					}
					List<ContactPeople> cpList = contactsAdapter.contactsList;
					for (int i = 0; i < cpList.size(); i++) {
						ContactPeople cp = cpList.get(i);
						cp.setChecked(false);
						removeContactPeople(cp);
					}
					contactsAdapter.notifyDataSetChanged();
					return;
				}
			}
		});

		// The side bar shows the touched letter in fast_position and scrolls the list through
		// MyOnTouchingLetterChangedListener.
		alpha = (SideBar) findViewById(R.id.organ_client_scroller);
		fast_position = (TextView) findViewById(R.id.fast_position);
		alpha.setTextView(fast_position);
		alpha.setOnTouchingLetterChangedListener(new MyOnTouchingLetterChangedListener());

		textView.setText(cp_var.getGroupname());
		// 列表控件
		organ_group_list = (ListView) findViewById(R.id.organ_group_list);
		responseAdapter = new ImageAdapter(this);
		takepartAdapter = new ImageAdapter(this);
		newselect_gridview = (GridView) findViewById(R.id.newselect_gridview);
		// Thumbnail taps go to selectContactItem_gridview.
		newselect_gridview.setOnItemClickListener(selectContactItem_gridview);

	}
	
	@Override
	protected void onPause() {
		super.onPause();

	}
	/**
	 * 得到数据的方式从服务器端，只是做了刷新处理
	 */
	private void getData(int pageIndex,int action){
    	//做获取服务器端的数据操作
		SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
        // Uses the device's default time zone to pick the date.
        String formatTimestamp = s.format(new Date());
        String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
        String sign_start = "server"+formatTimestamp;
        String signMd5 = Util.md5(sign_start);
        String signBase64 = Base64Utils.encode(signMd5.getBytes());
    	//--发送到服务器
    	JSONObject paramJson = new JSONObject();
    	try {
    		paramJson.put("timestamp", formatTimestamp_base64);
    		paramJson.put("sign", signBase64);
			paramJson.put("service_Type", "SearchService");
			paramJson.put("service_Method", "searchGroupUserList");
			// The same login id as loginUserId, read again from preferences.
			paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
			paramJson.put("groupId", cp_var.getGroupId());
			
    	} catch (Exception e) {}
    	// Returns at once; the reply reaches the handler.
    	memberGroup.getData(paramJson, pageIndex,action);  
	}
	
	   /**
	    * Installs the list adapter for the current mode. Each reply builds a new adapter over the
	    * shared groupList.
	    */
	   private void setListData(List<ContactPeople> cplist){
		   if(whichSelect.equals("respons")){
			   contactAdapter = new ContactAdapter(this, cplist);
			   organ_group_list.setAdapter(contactAdapter);
			   organ_group_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						cp_response = (ContactPeople) parent
								.getItemAtPosition(position);
						// Selecting clears every row's flag first, so at most one row is flagged.
						// Tapping the flagged row again unflags it and removes its thumbnail.
						if (!cp_response.isSelectresponse()) {
							// 表明不是选中状态
							List<ContactPeople> clistcp = contactAdapter.contactsList;
							for (ContactPeople cp : clistcp) {
								cp.setSelectresponse(false);
							}
							cp_response.setSelectresponse(true);

							addContactPeople(cp_response);
							// Setting the adapter on every pick makes the grid show the single
							// chosen person.
							newselect_gridview.setAdapter(responseAdapter);

						} else {
							// 表明是选中状态
							cp_response.setSelectresponse(false);
							removeContactPeople(cp_response);

						}
						contactAdapter.notifyDataSetChanged();
					}
				});
				}else if(whichSelect.equals("takepart")){
					   contactsAdapter = new ContactsAdapter(this, cplist);
					   organ_group_list.setAdapter(contactsAdapter);
					   // In takepart mode every member starts out selected: the select-all box is
					   // checked, and each row is marked and added to the grid.
					   organ_quanxuan_select_cb.setChecked(true);
                  // contactsAdapter was just assigned, so this test only returns for an empty
                  // member list.
                  if (contactsAdapter == null
							|| contactsAdapter.contactsList.isEmpty()) {
						return;
					}
					List<ContactPeople> cpList = contactsAdapter.contactsList;
					for (int i = 0; i < cpList.size(); i++) {
						ContactPeople cp = cpList.get(i);
						cp.setChecked(true);
						addContactPeople(cp);
					}
					newselect_gridview.setAdapter(takepartAdapter);
					contactsAdapter.notifyDataSetChanged();
				}
	    }
	
	
    @SuppressLint("DefaultLocale")
	class ContactsAdapter extends BaseAdapter implements SectionIndexer {
		private List<ContactPeople> contactsList;
		private Context mContext;
		private String mNicks[];

		public void updateListView(List<ContactPeople> list){  
			  this.contactsList = list;  
			  notifyDataSetChanged();  
			 } 
		public ContactsAdapter(Context mContext,
				List<ContactPeople> contactsList) {
			this.mContext = mContext;
			this.contactsList = contactsList;
		}

		@Override
		public int getCount() {
			return this.contactsList.size();
		}

		@Override
		public Object getItem(int position) {
			return this.contactsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Returns the character code of the first sort letter. Example: sort letters "B" give
			// section 66.
			return contactsList.get(position).getSortLetters().charAt(0);
		}

		@Override
		public int getPositionForSection(int section) {
			// Linear scan for the first row whose uppercased first letter equals the section. It
			// returns -1 when none matches, and then the side bar does not move.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = contactsList.get(i).getSortLetters();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public Object[] getSections() {
			// No section objects are supplied; only the position lookups are used.
			return null;
		}

		private String getAlpha(String str) {
			String sortStr = str.trim().substring(0, 1).toUpperCase();
			if (sortStr.matches("[A-Z]")) {
				return sortStr;
			} else {
				return "#";
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// The checkbox listener is attached only when a row view is created. It reads the
			// person from the checkbox tag, which every bind resets, so a recycled view acts on
			// the row it currently shows.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.new_contacts_item, null);
				viewHolder.tvCatalog = (TextView) convertView
						.findViewById(R.id.new_contactsitem_catalog);
				viewHolder.ivAvatar = (RoundImage) convertView
						.findViewById(R.id.new_contactsitem_avatar_iv);
				viewHolder.tvNick = (TextView) convertView
						.findViewById(R.id.new_contactsitem_nick);
				viewHolder.tvDepartment = (TextView) convertView
						.findViewById(R.id.new_contactsitem_depar);
				viewHolder.checkboxContacts = (CheckBox) convertView
						.findViewById(R.id.new_contacts_select_cb);
				convertView.setTag(viewHolder);
				/*复选框的点击事件*/
				viewHolder.checkboxContacts.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;
						ContactPeople country = (ContactPeople) cb.getTag();
						// The mark is stored on the person so it survives view recycling and is
						// what the finish button reads.
						country.setChecked(cb.isChecked());
						if (cb.isChecked()) { 
							country.setChecked(true);
							addContactPeople(country);
							newselect_gridview.setAdapter(takepartAdapter);
							// The first pick also makes the grid itself visible and points it at
							// takepartAdapter.
							newselect_gridview.setVisibility(View.VISIBLE);
						}else if (!cb.isChecked()) {
							country.setChecked(false);
							removeContactPeople(country);
						}
						
					}
				});
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ContactPeople contact = (ContactPeople) getItem(position);
			int section = getSectionForPosition(position);
			
            // The header is shown only on the first row with that letter. Example: rows B, B, C
            // give headers on rows 0 and 2.
            if (position == getPositionForSection(section)) {
				viewHolder.tvCatalog.setVisibility(View.VISIBLE);
				viewHolder.tvCatalog.setText(contact.getSortLetters());
			} else {
				viewHolder.tvCatalog.setVisibility(View.GONE);
			}
			/**
			 * 从网络端得到头像文件
			 */
			if (contact.getHeadId().equals("1")) {
				if (contact.getGender()!=null && contact.getGender().equals("0")) {
					viewHolder.ivAvatar.setImageResource(R.drawable.male_icon);
				} else if (contact.getGender()!=null && contact.getGender().equals("1")) {
					viewHolder.ivAvatar.setImageResource(R.drawable.female_icon);
				} else {
					viewHolder.ivAvatar.setImageResource(R.drawable.male_icon);
				}
			} else {
				if (contact.getGender()!=null && contact.getGender().equals("0")) {
					ImageLoader.getInstance().displayImage(
	                		 "http://www.server.example/rest/download/"+ contact.getHeadId(),
	                		 viewHolder.ivAvatar, Util.getMaleContactsViewPagerOption());
				} else if (contact.getGender()!=null && contact.getGender().equals("1")) {
					ImageLoader.getInstance().displayImage(
	                		 "http://www.server.example/rest/download/"+ contact.getHeadId(),
	                		 viewHolder.ivAvatar, Util.getFemaleContactsViewPagerOption());
				} else {
					ImageLoader.getInstance().displayImage(
	                		 "http://www.server.example/rest/download/"+ contact.getHeadId(),
	                		 viewHolder.ivAvatar, Util.getContactsViewPagerOption());
				}
			}

			viewHolder.tvNick.setText(contact.getUserName());
			viewHolder.tvDepartment.setText(contact.getUserDepartment());
			// Reset from the person on every bind, because a recycled view still shows the old
			// row's state.
			viewHolder.checkboxContacts.setChecked(contact.isChecked());
			/**
			 * 设置checkboxContacts的tag再取赋值给ConstactPeople
			 */
			 viewHolder.checkboxContacts.setTag(contact);
			return convertView;
		}

	}
	/**
	 * 成员列表条目的控件
	 */
	class ViewHolder {
		TextView tvCatalog;
		RoundImage ivAvatar;
		TextView tvNick;
		TextView tvDepartment;
		RadioButton contactRadioButton;
		CheckBox checkboxContacts;

	}

	/**
	 * Jumps the list to the touched letter, using the multi-choice adapter if it has rows and
	 * otherwise the single-choice one.
	 */
	private class MyOnTouchingLetterChangedListener implements
			SideBar.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(String s) {
			// 先看多选列表，再看单选列表
			if(contactsAdapter != null && !contactsAdapter.isEmpty()){
				int position = contactsAdapter.getPositionForSection(s.charAt(0));

				if (position != -1) {
					organ_group_list.setSelection(position);
				}
			}else if(contactAdapter != null && !contactAdapter.isEmpty()){
				int position = contactAdapter.getPositionForSection(s.charAt(0));

				if (position != -1) {
					organ_group_list.setSelection(position);
				}
			}
		}
	}
	/**
	 * Single-choice member list. The radio button mirrors each person's responsible flag, and row
	 * taps are handled by the item listener set in setListData, not by the radio button.
	 */
	class ContactAdapter extends BaseAdapter implements SectionIndexer {
		private List<ContactPeople> contactsList;
		private Context mContext;

		public void updateListView(List<ContactPeople> list) {
			this.contactsList = list;
			notifyDataSetChanged();
		}

		public ContactAdapter(Context mContext,
				List<ContactPeople> contactsList) {
			this.mContext = mContext;
			this.contactsList = contactsList;
		}

		@Override
		public int getCount() {
			return this.contactsList.size();
		}

		@Override
		public Object getItem(int position) {
			return this.contactsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Same section rule as ContactsAdapter: the character code of the first sort letter.
		 */
		@Override
		public int getSectionForPosition(int position) {
			return contactsList.get(position).getSortLetters().charAt(0);
		}

		@Override
		public int getPositionForSection(int section) {
			for (int i = 0; i < getCount(); i++) {
				String sortStr = contactsList.get(i).getSortLetters();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.new_contact_item, null);
				viewHolder.tvCatalog = (TextView) convertView
						.findViewById(R.id.new_contactitem_catalog);
				viewHolder.ivAvatar = (RoundImage) convertView
						.findViewById(R.id.new_contactitem_avatar_iv);
				viewHolder.tvNick = (TextView) convertView
						.findViewById(R.id.new_contactitem_nick);
				viewHolder.tvDepartment = (TextView) convertView
						.findViewById(R.id.new_contactitem_depar);
				viewHolder.contactRadioButton = (RadioButton) convertView
						.findViewById(R.id.new_contact_selectquan_rb);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ContactPeople contact = contactsList.get(position);
			int section = getSectionForPosition(position);

			// The header appears only on the first row of each letter, as in ContactsAdapter.
			if (position == getPositionForSection(section)) {
				viewHolder.tvCatalog.setVisibility(View.VISIBLE);
				viewHolder.tvCatalog.setText(contact.getSortLetters());
			} else {
				viewHolder.tvCatalog.setVisibility(View.GONE);
			}
			/**
			 * 从网络端得到头像文件
			 */
			if (contact.getHeadId().equals("1")) {
				if (contact.getGender()!=null && contact.getGender().equals("0")) {
					viewHolder.ivAvatar.setImageResource(R.drawable.male_icon);
				} else if (contact.getGender()!=null && contact.getGender().equals("1")) {
					viewHolder.ivAvatar.setImageResource(R.drawable.female_icon);
				} else {
					viewHolder.ivAvatar.setImageResource(R.drawable.male_icon);
				}
			} else {
				if (contact.getGender()!=null && contact.getGender().equals("0")) {
					ImageLoader.getInstance().displayImage(
	                		 "http://www.server.example/rest/download/"+ contact.getHeadId(),
	                		 viewHolder.ivAvatar, Util.getMaleContactsViewPagerOption());
				} else if (contact.getGender()!=null && contact.getGender().equals("1")) {
					ImageLoader.getInstance().displayImage(
	                		 "http://www.server.example/rest/download/"+ contact.getHeadId(),
	                		 viewHolder.ivAvatar, Util.getFemaleContactsViewPagerOption());
				} else {
					ImageLoader.getInstance().displayImage(
	                		 "http://www.server.example/rest/download/"+ contact.getHeadId(),
	                		 viewHolder.ivAvatar, Util.getContactsViewPagerOption());
				}
			}

			viewHolder.tvNick.setText(contact.getUserName());
			viewHolder.tvDepartment.setText(contact.getUserDepartment());

			// Set on every bind so a recycled row never keeps another person's radio state.
			if (contact.isSelectresponse()) {
				// 选中
				viewHolder.contactRadioButton.setChecked(true);

			} else {
				viewHolder.contactRadioButton.setChecked(false);

			}

			return convertView;
		}

	}
	/**
	 * 群成员选择图片的缩略图
	 */
	class ImageAdapter extends BaseAdapter {
		private ArrayList<ContactPeople> photos = new ArrayList<ContactPeople>();
		private Context mContext;

		public ImageAdapter(Context context) {
			mContext = context;
		}

		public void clearData() {
			this.photos.clear();
		}

		/**
		 * Replaces the whole content with one person; responsible mode uses this to keep a single
		 * entry.
		 */
		public void updatePhoto(ContactPeople cp) {
			photos.clear();
			photos.add(cp);
		}

		/**
		 * 
		 * @description 添加图片
		 */
		public void addPhoto(ContactPeople photo) {

			photos.add(photo);

		}

		/**
		 * 
		 * @description 移除图片
		 */
		public void removePhoto(ContactPeople photo) {
			// Removes the first element equal to the person; does nothing if none is found.
			photos.remove(photo);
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
		 * Within ImageAdapter, this name refers to this holder, not the activity's ViewHolder.
		 */
		public class ViewHolder {
			public RoundImage show_photo;
			public TextView task_takepart_tv;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = ((LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.task_takepart_member, null);
				holder = new ViewHolder();

				holder.show_photo = (RoundImage) convertView
						.findViewById(R.id.task_takepart_iv);
				holder.task_takepart_tv = (TextView) convertView
						.findViewById(R.id.task_takepart_name_tv);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ContactPeople cp_va = (ContactPeople) getItem(position);

			holder.task_takepart_tv.setText(cp_va.getUserName());

			// Avatar rule as in the lists: "1" uses a bundled icon, and other ids load from the
			// server.
			if (cp_va.getHeadId().equals("1")) {
				if (cp_va.getGender()!=null && cp_va.getGender().equals("0")) {
					holder.show_photo.setImageResource(R.drawable.male_icon);
				} else if (cp_va.getGender()!=null && cp_va.getGender().equals("1")) {
					holder.show_photo.setImageResource(R.drawable.female_icon);
				} else {
					holder.show_photo.setImageResource(R.drawable.male_icon);
				}
			} else {
				if (cp_va.getGender()!=null && cp_va.getGender().equals("0")) {
					ImageLoader.getInstance().displayImage(
			        		 "http://www.server.example/rest/download/"+ cp_va.getHeadId(),
			        		 holder.show_photo, Util.getMaleContactsViewPagerOption());
				} else if (cp_va.getGender()!=null && cp_va.getGender().equals("1")) {
					ImageLoader.getInstance().displayImage(
			        		 "http://www.server.example/rest/download/"+ cp_va.getHeadId(),
			        		 holder.show_photo, Util.getFemaleContactsViewPagerOption());
				} else {
					ImageLoader.getInstance().displayImage(
			        		 "http://www.server.example/rest/download/"+ cp_va.getHeadId(),
			        		 holder.show_photo, Util.getContactsViewPagerOption());
				}
			}

			return convertView;
		}

	}


}
