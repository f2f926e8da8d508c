/*
 * Shows a colleague's profile page with three tabs: their messages, their tasks and their
 * documents. onCreate reads the logged-in user's id and the viewed user's id from the intent, then
 * requests the message list. Each request object reports back through its own Handler: handler,
 * taskhandler or dochandler. The message reply fills the header and builds the tabs. The task and
 * document lists are fetched only when their tab is selected. The two inner adapters group rows
 * under month headers, using a month array that must line up with the sorted list.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.DocumentFile;
import com.synerex.mobile.entity.MessageDynamic;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.entity.MessageSingleData;
import com.synerex.mobile.entity.Task;
import com.synerex.mobile.entity.TaskDetailPage;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.RoundImage;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.TaskEndDateComparator;
import com.synerex.mobile.util.TaskFileComparator;
import com.synerex.mobile.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CircletopicPersonalActivity extends WrapActivity {
	private TabHost tabHost;
	private String phone;
	private ListView tab_person_dy_listview;
	/**
	 * Replaced by a new adapter on every message reply in setMessageList rather than refreshed in
	 * place.
	 */
	public MessageDynamicAdapter personAdapter;
	private ImageView person_sms;
	private ImageView person_call;
	private ImageView person_im;
	private TextView person_view_top;
	private TextView person_view_bottom;
	private ListView tab_person_task_listview;
	private ListView tab_person_doc_listview;
	/**
	 * Id of the logged-in user, read from the USER_INFORMATION preferences; it defaults to an
	 * empty string when none is stored.
	 */
	private String userId;
	private TextView textView;
	/**
	 * Alternative intent extras carrying the viewed user's id; the request builders send whichever
	 * is set as "userId", and messageComment wins when both are present.
	 */
	private String messageDetail, messageComment;
	private DocSingleAdapter dockadapter;
	private PersonTaskAdapter taskadapter;
	/**
	 * The same list instance is sorted in place and handed to PersonTaskAdapter, so list positions
	 * in the click handler match adapter rows.
	 */
	private ArrayList<Task> listTasks;
	private TaskDetailPage taskpage;
	private ArrayList<MessageFile> doclist;
	private DocumentFile docpage;
	/**
	 * Public and cleared, then refilled, on each successful message reply, so the message adapter
	 * sees current content.
	 */
	public ArrayList<MessageDynamic> personList;
	private RoundImage person_user_photo;
	private TextView person_user_name, person_user_department, person_user_post;
	private MessageSingleData singledata;
	public Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shared preferences handle is stored on the application object, so the task adapter
		// can read the login id from it later.
		cta = (AppContext) this.getApplicationContext();
		cta.sharedPreferences = getSharedPreferences(
				"USER_INFORMATION", MODE_PRIVATE);
		userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		messageDetail = (String) getIntent().getSerializableExtra(
				"message_detail");
		messageComment = (String) getIntent().getSerializableExtra(
				"message_comment");
		setContentView(R.layout.circletopic_personal_layout);
		activity = CircletopicPersonalActivity.this;
		// Each data object is built with its matching Handler, so its results arrive back on the
		// main thread through that Handler.
		singledata = new MessageSingleData(handler);
		personList = new ArrayList<MessageDynamic>();
		listTasks = new ArrayList<Task>();
		taskpage = new TaskDetailPage(taskhandler);
		doclist = new ArrayList<MessageFile>();
		docpage = new DocumentFile(dochandler);
		// Views must be looked up before any reply arrives, because the handlers write into them
		// directly.
		initView();
		// Only the message tab is loaded up front; the other two tabs load on selection in
		// updateUI's tab listener.
		getMessage(1, 5);
	}

	private void initView() {
		person_user_photo = (RoundImage) this
				.findViewById(R.id.person_user_photo);
		person_user_name = (TextView) this.findViewById(R.id.person_user_name);
		person_user_department = (TextView) this
				.findViewById(R.id.person_user_department);
		person_user_post = (TextView) this.findViewById(R.id.person_user_post);

		person_im = (ImageView) findViewById(R.id.person_im);
		person_sms = (ImageView) findViewById(R.id.person_sms);
		person_call = (ImageView) findViewById(R.id.person_call);
		tab_person_dy_listview = (ListView) findViewById(R.id.tab_person_dy_listview);
		tab_person_task_listview = (ListView) findViewById(R.id.tab_person_task_listview);
		tab_person_doc_listview = (ListView) findViewById(R.id.tab_person_doc_listview);

		// SMS and call both depend on phone, which is filled only after the first message reply
		// reaches updateUI; before that, or with no number, they show a toast instead.
		person_sms.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (phone == null || phone.equals("")) {
					Toast.makeText(activity, "该用户暂时没有联系号码",
							Toast.LENGTH_SHORT).show();
				} else {
					// The smsto: scheme with ACTION_SENDTO opens a compose screen addressed to the
					// number without sending anything by itself.
					Uri uri = Uri.parse("smsto:" + phone);
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					startActivity(intent);
				}
			}
		});

		person_call.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_CALL dials straight away rather than opening the dialer, which on Android
				// requires the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL);
				if (phone == null || phone.equals("")) {
					Toast.makeText(activity, "该用户暂时没有联系号码",
							Toast.LENGTH_SHORT).show();
				} else {
					intent.setData(Uri.parse("tel:" + phone));
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Fills the header from a message reply: title, avatar, name, department, post and phone
	 * number. It then rebuilds the three tabs, showing the counts from the same reply.
	 */
	@SuppressWarnings("deprecation")
	private void updateUI(MessageSingleData msdata) {
		if (msdata != null) {
			textView.setText(msdata.getSingleusername());
			if (!((msdata.getSingleheadId() == null) || msdata.getSingleheadId()
					.equals(""))) {
				// The avatar is fetched by head id from the server download endpoint; without a
				// head id the blank drawable is shown, so a recycled image never lingers.
				ImageLoader.getInstance().displayImage(
						"http://www.taskcloud.example/rest/download/"
								+ msdata.getSingleheadId(),
						person_user_photo, Util
								.getViewPagerOption());
			} else {
				person_user_photo.setImageResource(R.drawable.blank);
			}
		}

		person_user_name.setText(msdata.getSingleusername());
		person_user_department.setText(msdata.getSingledepartmentName());
		if ((msdata.getSinglepos() == null) || msdata.getSinglepos().equals("")) {
			// An empty or missing post shows the placeholder text in place of a blank field.
			person_user_post.setText("无");
		} else {
			person_user_post.setText(msdata.getSinglepos());
		}
		// Stored for the SMS and call buttons; it stays null until this runs.
		phone = msdata.getSinglemobilephone();
		tabHost = (TabHost) findViewById(R.id.tabhost);
		// setup() is required before adding tabs to a TabHost that is not inside a TabActivity.
		tabHost.setup();
		// updateUI can run more than once (reply codes 5 and 6), so old indicators are removed
		// first to avoid duplicated tabs.
		if (tabHost.getTabWidget().getChildCount() > 0) {
			tabHost.getTabWidget().removeAllViews();
		}
		// Each tab indicator is a two-line view from createView. A null count hides the top line,
		// so a tab with no count shows only its label.
		tabHost.addTab(tabHost
				.newTabSpec("dy")
				.setIndicator(
						createView(msdata.getSinglemessageNum(),
								"消息"))
				.setContent(R.id.tab_person_dy));
		tabHost.addTab(tabHost
				.newTabSpec("work")
				.setIndicator(
						createView(msdata.getSingletaskNum(),
								"任务"))
				.setContent(R.id.tab_person_work));
		tabHost.addTab(tabHost
				.newTabSpec("file")
				.setIndicator(
						createView(msdata.getSinglefileNum(),
								"文档"))
				.setContent(R.id.tab_person_file));
		// Tasks and documents are requested again every time their tab is selected, and each reply
		// replaces the whole list.
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// the message tab is already loaded in onCreate
				if (tabId.equals("dy")) {

				} else if (tabId.equals("work")) {
					getTask(1, 5);
				} else if (tabId.equals("file")) {
					getDoc(1, 5);
				}
			}
		});
	}

	/**
	 * Inflates one tab indicator: count on top, label below. The person_view_top and
	 * person_view_bottom fields are overwritten on each call, so they only ever point at the last
	 * tab built.
	 */
	private View createView(String top, String bottom) {
		View parent = View.inflate(CircletopicPersonalActivity.this,
				R.layout.message_personal_view, null);
		person_view_top = (TextView) parent.findViewById(R.id.person_view_top);
		person_view_bottom = (TextView) parent
				.findViewById(R.id.person_view_bottom);
		if (top == null) {
			person_view_top.setVisibility(View.GONE);
		} else {
			person_view_top.setText(top);
		}
		person_view_bottom.setText(bottom);
		return parent;
	}

	/**
	 * Puts the shared tv_finish view into the right title area with a follow label. The listener
	 * attached in initTopMenu is empty, so tapping it does nothing.
	 */
	@Override
	public TextView addRightButton() {
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("关注");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}

	/**
	 * Clears both title areas before adding buttons, so a repeated call does not stack extra back
	 * or follow buttons. It also captures the title TextView that updateUI fills with the user
	 * name.
	 */
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		textView = (TextView) this.findViewById(R.id.title_maintitle);
		Button button = addLeftButton();
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CircletopicPersonalActivity.this.finish();
			}
		});
		TextView followButton = addRightButton();
		followButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Drops references to the two intent id strings when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (messageDetail != null) {
			messageDetail = null;
		}
		if (messageComment != null) {
			messageComment = null;
		}
	}

	/**
	 * Result handler for the message request. Only what == 2 is acted on. arg1 values 0 and 1 show
	 * a network error dialog; 5 and 6 rebuild the list and the header, and any other value is
	 * ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			MessageSingleData msd = null;
			switch (msg.what) {
			case 2:
				switch (msg.arg1) {
				case 0:
				case 1:
					showDialog("服务器请求发生异常，请检查网络状态是否正常", CircletopicPersonalActivity.this);
					break;
				case 5:
				case 6:
					if (msg.obj instanceof MessageSingleData) {
						// The list is cleared before addAll, so a second reply replaces rows
						// instead of appending them.
						personList.clear();
						msd = (MessageSingleData) msg.obj;
						personList.addAll(msd.getSinglemdList());
						setMessageList(personList);
						// updateUI runs after setMessageList, so the tabs are rebuilt on top of a
						// message list that is already bound.
						updateUI(msd);
					}
					break;
				}
				break;
			}
		}
	};

	/**
	 * Builds a signed JSON request for the viewed user's messages. The paging arguments are only
	 * forwarded to getData; the body always asks for start 1 with page size 100. Without a network
	 * connection a dialog is shown and nothing is sent.
	 */
	public void getMessage(int pagerindex, int pagerAction) {
		PhoneState state = new PhoneState(activity);
		if (state.isConnectedToInternet()) {
			// request signature: md5 of key + timestamp, then base64
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp",
						formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "SearchService");
				paramJson.put("service_Method",
						"messageSingleList");
				// "id" carries the logged-in user and "userId" the user being viewed; if both
				// intent extras are set, the second put overwrites the first.
				paramJson.put("id", userId);
				if (messageDetail != null) {
					paramJson.put("userId", messageDetail);
				}
				if (messageComment != null) {
					paramJson.put("userId", messageComment);
				}
				paramJson.put("startNumber",
						"1");
				paramJson.put("pageSize", "100");
				singledata.getData(paramJson, pagerindex, pagerAction);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			showDialog("请检查网络状态是否正常", this);
		}
	}

	/**
	 * A fresh adapter is set on every reply; the item click listener does nothing, so message rows
	 * are not tappable.
	 */
	private void setMessageList(List<MessageDynamic> person) {
		personAdapter = new MessageDynamicAdapter(
				CircletopicPersonalActivity.this, person, userId);
		tab_person_dy_listview.setAdapter(personAdapter);
		personAdapter.notifyDataSetChanged();
		tab_person_dy_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	/**
	 * Result handler for the task request. Only what == 2 with arg1 5 or 6 is handled, and errors
	 * are silently dropped. It refills listTasks in place, so the click handler's positions stay
	 * valid.
	 */
	private Handler taskhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				switch (msg.arg1) {
				case 5:
				case 6:
					if (msg.obj instanceof TaskDetailPage) {
						listTasks.clear();
						TaskDetailPage td = (TaskDetailPage) msg.obj;
						listTasks.addAll(td.getRecords());
						setTaskList(listTasks);
					}
					break;
				}
			}
		}
	};

	/**
	 * Same signing and fixed paging as getMessage, but calls the taskSingleList method and replies
	 * to taskhandler.
	 */
	public void getTask(int pagerindex, int pagerindexfrom) {
		PhoneState state = new PhoneState(activity);
		if (state.isConnectedToInternet()) {
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp",
						formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "SearchService");
				paramJson.put("service_Method",
						"taskSingleList");
				paramJson.put("id", userId);
				if (messageDetail != null) {
					paramJson.put("userId", messageDetail);
				}
				if (messageComment != null) {
					paramJson.put("userId", messageComment);
				}
				paramJson.put("startNumber",
						"1");
				paramJson.put("pageSize", "100");
				taskpage.getData(paramJson, pagerindex, pagerindexfrom);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			showDialog("请检查网络状态是否正常", this);
		}
	}

	/**
	 * The sort must come before the month array is built, because the adapter reads
	 * endDateArr[position] and endDateArr[position - 1] against the sorted list.
	 */
	private void setTaskList(List<Task> tasks) {
		String[] endDateArrs = new String[tasks.size()];
		// Sorted in place with TaskEndDateComparator; tasks here is listTasks itself, so the item
		// click lookup sees the same order.
		Collections.sort(tasks, new TaskEndDateComparator());
		
		for (int i = 0; i < endDateArrs.length; i++) {
			Task task = tasks.get(i);
			// Characters 5 and 6 of the create time are taken as the month. The adapter shows them
			// with a month suffix, so the time must be at least 7 characters long or substring
			// throws.
			String createtime = task.getCreateTime().substring(5, 7);
			endDateArrs[i] = createtime;
		}
		taskadapter = new PersonTaskAdapter(CircletopicPersonalActivity.this,
				tasks, endDateArrs, R.layout.project_task_item);
		tab_person_task_listview.setAdapter(taskadapter);
		taskadapter.notifyDataSetChanged();
		// Opens TaskDetailActivity with the tapped Task passed as a serializable extra under the
		// key "task".
		tab_person_task_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CircletopicPersonalActivity.this,
						TaskDetailActivity.class);
				Bundle bundle = new Bundle();
				Task task = listTasks.get(position);
				bundle.putSerializable("task", task);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * Row view cache for PersonTaskAdapter, stored as each recycled row's tag so findViewById runs
	 * only when a row is first inflated.
	 */
	public static class ViewHolder {
		public ImageView projecttask_single_image = null;
		public TextView project_taskitem_catalog = null;
		public TextView project_task_name = null;
		public TextView project_task_createday_tv;
		public TextView project_task_from_tv;
		public TextView project_subtask_total_tv;
		public TextView project_task_state;
		public TextView project_task_tixing;
		public TextView project_task_period;
	}

	/**
	 * 自定义adapter
	 */
	public class PersonTaskAdapter extends BaseAdapter {

		private Context context = null;
		private LayoutInflater inflater = null;
		private List<Task> list = null;
		private int resource;
		/**
		 * Month keys parallel to list, one per task in the same order; getView compares neighbours
		 * in it to decide where a month header goes.
		 */
		public String[] endDateArr;

		public PersonTaskAdapter(Context context, List<Task> list,
				String[] endDateArray, int resource) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
			this.endDateArr = endDateArray;
			this.resource = resource;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * Every row reports id 0; clicks are resolved by position, not by id.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Binds one task row. It shows a month header when the row's month differs from the row
		 * above, picks a role icon and fills the state, name, time, device, subtask, reminder and
		 * period fields.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String endDate = endDateArr[position];
			String catalogDate;
			String lastcatalogDate;
			ViewHolder viewHolder;

			// Inflate and cache the child views only for a new row; recycled rows reuse the
			// ViewHolder kept in their tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(resource, null);
				viewHolder.projecttask_single_image = (ImageView) convertView
						.findViewById(R.id.projecttask_single_image);

				viewHolder.project_task_name = (TextView) convertView
						.findViewById(R.id.project_task_name);
				viewHolder.project_taskitem_catalog = (TextView) convertView
						.findViewById(R.id.project_taskitem_catalog);
				viewHolder.project_task_createday_tv = (TextView) convertView
						.findViewById(R.id.project_task_createday_tv);
				viewHolder.project_task_from_tv = (TextView) convertView
						.findViewById(R.id.project_task_from_tv);
				viewHolder.project_task_state = (TextView) convertView
						.findViewById(R.id.project_task_state);
				viewHolder.project_subtask_total_tv = (TextView) convertView
						.findViewById(R.id.project_subtask_total_tv);
				viewHolder.project_task_tixing = (TextView) convertView
						.findViewById(R.id.project_task_tixing);
				viewHolder.project_task_period = (TextView) convertView
						.findViewById(R.id.project_task_period);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final Task task = list.get(position);
			catalogDate = endDate;
			// Header grouping example: with months ["03","03","02"], row 0 shows "03月", row 1
			// hides its header because it matches row 0, and row 2 shows "02月".
			if (position == 0) {
				viewHolder.project_taskitem_catalog
						.setVisibility(View.VISIBLE);
				viewHolder.project_taskitem_catalog.setText(catalogDate + "月");
			} else {
				lastcatalogDate = endDateArr[position - 1];
				if (catalogDate.equals(lastcatalogDate)) {
					viewHolder.project_taskitem_catalog.setVisibility(View.GONE);
				} else {
					viewHolder.project_taskitem_catalog
							.setVisibility(View.VISIBLE);
					viewHolder.project_taskitem_catalog
							.setText(catalogDate + "月");
				}
			}
			// The login id is read again here for each row. If the user is the task's header the
			// response icon is shown; else if the user created it, the initiated icon; otherwise,
			// the participant icon.
			String userid = cta.sharedPreferences.getString(cta.LOGIN_USER_ID,"");
			if (task.getHeaderId().equals(userid)
					|| ( task.getCreateId().equals(userid) && task.getHeaderId().equals(userid))) {
				viewHolder.projecttask_single_image
						.setImageResource(R.drawable.response_task);
			} else if (task.getCreateId().equals(userid)) {
				viewHolder.projecttask_single_image
						.setImageResource(R.drawable.faqi_task);
			} else {
				viewHolder.projecttask_single_image
						.setImageResource(R.drawable.takepart_task);
			}
			// The remaining-days text and the background colour both come from Util and are set
			// only when the task has a status.
			if (task.getStatus() != null) {
				int taskstate_img = Util.getTaskStateImg(CircletopicPersonalActivity.this, task);
				viewHolder.project_task_state.setText(Util.getTaskRemainDay(task));
				viewHolder.project_task_state.setBackgroundColor(taskstate_img);
				viewHolder.project_task_state.setTextColor(getResources()
						.getColor(R.color.white));
			}
			viewHolder.project_task_name.setText(task.getTaskName());
			// Characters 5 up to 16 of the create time are shown, dropping the first five; an
			// empty time leaves the text as it was.
			if (!task.getCreateTime().equals("")) {
				viewHolder.project_task_createday_tv.setText(task.getCreateTime()
						.substring(5, 16));
			}

			// Device type codes "1" to "5" map to a source label; any other code sets no label.
			if (task.getDeviceType().equals("4")) {
				viewHolder.project_task_from_tv.setText("android");
			} else if (task.getDeviceType().equals("5")) {
				viewHolder.project_task_from_tv.setText("web");
			} else if (task.getDeviceType().equals("1")) {
				viewHolder.project_task_from_tv.setText("phone");
			} else if (task.getDeviceType().equals("2")) {
				viewHolder.project_task_from_tv.setText("ipad");
			} else if (task.getDeviceType().equals("3")) {
				viewHolder.project_task_from_tv.setText("ipadmini");
			}
			// The subtask count is parsed as an int, so a null or non-numeric value throws here; a
			// count above zero shows for example "3个", and zero hides the view.
			if (Integer.parseInt(task.getSubtasks()) > 0) {
				viewHolder.project_subtask_total_tv.setVisibility(View.VISIBLE);
				viewHolder.project_subtask_total_tv.setText(
						task.getSubtasks() + "个");
			} else {
				viewHolder.project_subtask_total_tv.setVisibility(View.GONE);
			}
			// The reminder is shown, cut to characters 5 to 16, only when it is present and not
			// empty; otherwise the view is hidden.
			if (task.getRemindTime() != null && !task.getRemindTime().equals("")) {
				viewHolder.project_task_tixing.setVisibility(View.VISIBLE);
				viewHolder.project_task_tixing.setText(task.getRemindTime()
						.substring(5, 16));
			} else {
				viewHolder.project_task_tixing.setVisibility(View.GONE);
			}

			// Period codes "0" to "4" map to normal, weekly, monthly, quarterly and yearly labels.
			if (task.getPeriodNum().equals("0")) {
				viewHolder.project_task_period.setText("正常");
			} else if (task.getPeriodNum().equals("1")) {
				viewHolder.project_task_period.setText("每周");
			} else if (task.getPeriodNum().equals("2")) {
				viewHolder.project_task_period.setText("每月");
			} else if (task.getPeriodNum().equals("3")) {
				viewHolder.project_task_period.setText("每季");
			} else if (task.getPeriodNum().equals("4")) {
				viewHolder.project_task_period.setText("每年");
			}
			return convertView;
		}

	}

	/**
	 * Handles the result of the share contact picker. Request code 25 is the value
	 * DocSingleAdapter passes to DocumentFileMoreView.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Shares the file last chosen in the document list, kept in dockadapter's clickMf,
			// with the picked contact's user id.
			case 25:
				ContactPeople contactPeople = (ContactPeople) data.getExtras()
						.getSerializable("contactpeople");
				String contactId = contactPeople.getUserId();
				// ids starts empty, so it ends up as the contact id alone, or empty when the
				// contact has no id.
				String ids = "";
				if (!StringUtils.isEmpty(contactId)) {
					if ((ids != null) && (!ids.equals(""))) {
						ids = ids + ",";
					}
					ids = ids + contactId;
				}
				new DocumentShareTask(activity, userId,
						dockadapter.getClickMf().getFileId(), null, null, null, ids,
						null).execute();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Same signing and fixed paging as getMessage, but calls the fileSingleList method and replies
	 * to dochandler.
	 */
	public void getDoc(int pagerindex, int pagerindexfrom) {
		PhoneState state = new PhoneState(activity);
		if (state.isConnectedToInternet()) {
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp",
						formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "SearchService");
				paramJson.put("service_Method",
						"fileSingleList");
				paramJson.put("id", userId);
				if (messageDetail != null) {
					paramJson.put("userId", messageDetail);
				}
				if (messageComment != null) {
					paramJson.put("userId", messageComment);
				}
				paramJson.put("startNumber",
						"1");
				paramJson.put("pageSize", "100");
				docpage.getData(paramJson, pagerindex, pagerindexfrom);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			showDialog("请检查网络状态是否正常", this);
		}
	}

	/**
	 * Result handler for the document request. It handles only what == 2 with arg1 5 or 6,
	 * refilling doclist in place before rebuilding the adapter.
	 */
	private Handler dochandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				switch (msg.arg1) {
				case 5:
				case 6:
					if (msg.obj instanceof DocumentFile) {
						doclist.clear();
						DocumentFile df1 = (DocumentFile) msg.obj;
						doclist.addAll(df1.getRecords());
						setDocList(doclist);
					}
					break;
				}
			}
		}
	};

	/**
	 * Same month-grouping setup as setTaskList. The list is sorted with TaskFileComparator first,
	 * so fileArrs lines up with adapter positions.
	 */
	private void setDocList(List<MessageFile> mfile) {

		String[] endDateArrs = new String[mfile.size()];
		Collections.sort(mfile, new TaskFileComparator());
		for (int i = 0; i < endDateArrs.length; i++) {
			MessageFile messageFile = mfile.get(i);
			// Month key from characters 5 and 6 of the file's create time; the time needs at least
			// 7 characters.
			String createtime = messageFile.getCreateTime().substring(5, 7);
			endDateArrs[i] = createtime;
		}
		dockadapter = new DocSingleAdapter(activity, mfile, endDateArrs);
		tab_person_doc_listview.setAdapter(dockadapter);
		if (dockadapter != null) {
			dockadapter.notifyDataSetChanged();
		}

		tab_person_doc_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	/**
	 * Document list adapter with month headers, type icons, sizes and a "more" popup. The file
	 * chosen in the popup is kept in clickMf, where onActivityResult reads it.
	 */
	public class DocSingleAdapter extends BaseAdapter {

		private Activity context = null;
		private DocumentFileMoreView dfmoreview;
		private LayoutInflater inflater = null;
		/**
		 * Set when a row's more area is tapped and read later by onActivityResult; it stays null
		 * until the first tap.
		 */
		public MessageFile clickMf;
		public List<MessageFile> filelist = null;
		public String[] fileArrs;
		/**
		 * A single holder field shared by all rows; getView reassigns it for each row it binds.
		 */
		ViewHolder holder = null;

		public boolean flag = false;

		public DocSingleAdapter(Activity context, List<MessageFile> filelist,
				String[] fileArrs) {
			this.context = context;
			this.filelist = filelist;
			this.fileArrs = fileArrs;

		}

		public MessageFile getClickMf() {
			return clickMf;
		}

		public void setClickMf(MessageFile clickMf) {
			this.clickMf = clickMf;
		}

		@Override
		public int getCount() {
			return filelist.size();
		}

		@Override
		public Object getItem(int position) {
			return filelist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Binds one document row. It hides the file-number, number and department views, shows a
		 * month header when the month changes, and fills icon, name, size, creator and time.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater
						.inflate(R.layout.document_list_item, null);
				holder = new ViewHolder();
				holder.doc_head_layout = (RelativeLayout) convertView
						.findViewById(R.id.doc_head_layout);
				holder.doc_head_month = (TextView) convertView
						.findViewById(R.id.doc_head_month);
				holder.doc_head_file_number = (TextView) convertView
						.findViewById(R.id.doc_head_file_number);
				holder.doc_item_check = (CheckBox) convertView
						.findViewById(R.id.doc_item_check);
				holder.doc_item_icon = (ImageView) convertView
						.findViewById(R.id.doc_item_icon);
				holder.item_name = (TextView) convertView
						.findViewById(R.id.item_name);
				holder.item_size = (TextView) convertView
						.findViewById(R.id.item_size);
				holder.item_file_number = (TextView) convertView
						.findViewById(R.id.item_file_number);
				holder.item_creater = (TextView) convertView
						.findViewById(R.id.item_creater);
				holder.item_creater_depart = (TextView) convertView
						.findViewById(R.id.item_creater_depart);
				holder.item_create_time = (TextView) convertView
						.findViewById(R.id.item_create_time);
				holder.item_more_layout = (LinearLayout) convertView
						.findViewById(R.id.item_more_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Hidden on every bind, so recycled rows never show a stale header count.
			holder.doc_head_file_number.setVisibility(View.GONE);

			final MessageFile df = filelist.get(position);
			String endDate = fileArrs[position];
			String catalogDate;
			String lastcatalogDate;
			catalogDate = endDate;
			if (position == 0) {
				holder.doc_head_layout.setVisibility(View.VISIBLE);
				holder.doc_head_month.setText(catalogDate + "月");
			} else {
				lastcatalogDate = fileArrs[position - 1];
				if (catalogDate.equals(lastcatalogDate)) {
					holder.doc_head_layout.setVisibility(View.GONE);
				} else {
					holder.doc_head_layout.setVisibility(View.VISIBLE);
					holder.doc_head_month.setText(catalogDate + "月");
				}
			}
			holder.doc_item_icon.setImageResource(gainFileType(df.getFileType()));
			holder.item_name.setText(df.getFilename());
			// The size string is parsed as a double, so a null or non-numeric size throws here.
			double size = Double.valueOf(df.getSizeNum());
			// Below 1024 the size is shown as KB; otherwise it is divided by 1024 and shown as MB.
			// For example, 512 gives "(512.0KB)" and 2048 gives "(2.0MB)".
			if (size < 1024) {
				holder.item_size.setText("(" + updateNumber(size) + "KB" + ")");
			} else {
				holder.item_size.setText("(" + updateNumber((size / 1024))
						+ "MB" + ")");
			}
			holder.item_file_number.setVisibility(View.GONE);
			holder.item_creater.setText(df.getUsername());
			holder.item_creater_depart.setVisibility(View.GONE);

			holder.item_create_time.setText(userTime(df.getCreateTime()));
			holder.item_more_layout.setVisibility(View.VISIBLE);
			// Remembers this row's file, then opens DocumentFileMoreView at the bottom of the
			// screen with request codes 25 and 31 and the full file list.
			holder.item_more_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setClickMf(df);
					dfmoreview = new DocumentFileMoreView(context,
							getClickMf(), 25, 31, filelist);
					dfmoreview.showAtLocation(holder.item_file_number,
							Gravity.BOTTOM, 0, 0);
				}
			});
			return convertView;
		}

		/**
		 * Always one decimal place: 1.25 gives "1.2" under DecimalFormat's default half-even
		 * rounding, and 3 gives "3.0".
		 */
		private String updateNumber(double d) {
			DecimalFormat df = new DecimalFormat("0.0");// 格式化小数，不足的补0

			return df.format(d);
		}

		/**
		 * Separate from the outer static ViewHolder; inside this adapter the name ViewHolder
		 * refers to this inner class.
		 */
		class ViewHolder {
			private RelativeLayout doc_head_layout;
			private TextView doc_head_month = null;
			private TextView doc_head_file_number = null;
			private CheckBox doc_item_check;// 选择框
			private ImageView doc_item_icon = null;// 图标
			private TextView item_name;// 文件名字
			private TextView item_size;// 文件大小
			private TextView item_file_number;
			private TextView item_creater;// 创建人
			private TextView item_creater_depart;// 创建人部门
			private TextView item_create_time;// 创建时间
			private LinearLayout item_more_layout;// 更多
		}

		/**
		 * Maps an extension that includes its leading dot to an icon; any other extension gets the
		 * default icon, and a null type throws.
		 */
		private int gainFileType(String type) {
			int imageRes = R.drawable.default_icon;
			if (type.equals(".doc")) {
				imageRes = R.drawable.word;
			} else if (type.equals(".xls") || type.equals(".xlsx")) {
				imageRes = R.drawable.xls;
			} else if (type.equals(".ppt") || type.equals(".pptx")) {
				imageRes = R.drawable.ppt;
			} else if (type.equals(".txt")) {
				imageRes = R.drawable.txt;
			} else if (type.equals(".pdf")) {
				imageRes = R.drawable.pdf;
			} else if (type.equals(".png") || type.equals(".jpg")) {
				imageRes = R.drawable.png;
			}
			return imageRes;
		}

		/**
		 * Returns characters 5 up to 16 of the create time; shorter strings throw.
		 */
		public String userTime(String creaeTime) {
			return creaeTime.substring(5, 16);
		}

	}
}
