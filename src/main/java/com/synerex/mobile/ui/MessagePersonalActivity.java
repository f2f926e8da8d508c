/*
 * Shows another user's profile page: a header with photo, name, department, post and SMS and call
 * buttons, above three tabs for that user's messages, tasks and documents. onCreate reads the
 * logged-in user id from the "USER_INFORMATION" preferences and the profile owner's id from the
 * intent, then getMessage asks MessageSingleData for data. Its reply arrives on handler, which
 * fills the message list and calls updateUI to fill the header and build the tabs. Selecting the
 * task or document tab calls getTask or getDoc, whose replies come back on taskhandler and
 * dochandler. Each request is a JSON object with a base64 timestamp, a signature derived from it,
 * the service names, both user ids and fixed paging.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.adapter.TasklistAdapter;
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
import com.synerex.mobile.util.TaskFileComparator;
import com.synerex.mobile.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人主页
 */

public class MessagePersonalActivity extends WrapActivity
{
	/**
	 * The adapter is rebuilt on every message reply around personList, which is cleared and
	 * refilled each time.
	 */
	public MessageDynamicAdapter personAdapter;
	public ArrayList<MessageDynamic> personList;

	/**
	 * userId is the logged-in user and is sent as "id"; fromUserId is the profile owner and is
	 * sent as "userId" only when non-null.
	 */
	private String userId, fromUserId;
	public Activity activity;

	private RoundImage person_user_photo;
	private TextView person_user_name, person_user_department, person_user_post;
	private TextView person_view_top, person_view_bottom,textView;
	/**
	 * Set by updateUI from the loaded profile; until then the SMS and call buttons only show a
	 * toast.
	 */
	private String phone;
	private ImageView person_sms, person_call;
	private ListView tab_person_dy_listview, tab_person_task_listview, tab_person_doc_listview;
	private TabHost tabHost;
	private TaskDetailPage taskpage;
	private ArrayList<Task> listTasks;

	private MessageSingleData singledata;
	private DocumentFile docpage;
	private ArrayList<MessageFile> doclist;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The preferences object stored on the application is reassigned here before the login id
		// is read from it; a missing id reads as an empty string.
		cta = (AppContext) getApplicationContext();
		cta.sharedPreferences = getSharedPreferences("USER_INFORMATION",
				MODE_PRIVATE);
		userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		// Null when the intent carries no "userId" extra; the request builders then leave that key
		// out.
		fromUserId = (String) getIntent().getSerializableExtra("userId");

		setContentView(R.layout.message_personal_layout);

		activity = this;

		// Each loader gets the handler its replies are posted to. initView must run before the
		// first request, because the handlers write into the views it looks up.
		singledata = new MessageSingleData(handler);
		personList = new ArrayList<MessageDynamic>();

		listTasks = new ArrayList<Task>();
		taskpage = new TaskDetailPage(taskhandler);
		doclist=new ArrayList<MessageFile>();
		docpage=new DocumentFile(dochandler);
		initView();

		// Only the message tab is loaded up front; the task and document tabs fetch their data
		// when selected.
		getMessage(1, 5);
	}

	private void initView()
	{
		person_user_photo = (RoundImage) findViewById(R.id.person_user_photo);
		person_user_name = (TextView) findViewById(R.id.person_user_name);
		person_user_department = (TextView) findViewById(R.id.person_user_department);
		person_user_post = (TextView) findViewById(R.id.person_user_post);

		person_sms = (ImageView) findViewById(R.id.person_sms);
		person_call = (ImageView) findViewById(R.id.person_call);

		tab_person_dy_listview = (ListView) findViewById(R.id.tab_person_dy_listview);
		tab_person_task_listview = (ListView) findViewById(R.id.tab_person_task_listview);
		tab_person_doc_listview = (ListView) findViewById(R.id.tab_person_doc_listview);

		person_sms.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// A missing or empty number shows a toast instead of launching an intent with a
				// bare "smsto:" URI.
				if (phone == null || phone.equals(""))
				{
					Toast.makeText(activity, "该用户暂时没有联系号码", Toast.LENGTH_SHORT)
							.show();
				}
				else
				{
					Uri uri = Uri.parse("smsto:" + phone);
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					startActivity(intent);
				}
			}
		});
		person_call.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// 用intent启动拨打电话
				Intent intent = new Intent(Intent.ACTION_CALL);
				// The intent is built before the check but started only when a number exists;
				// ACTION_CALL places the call directly instead of opening the dialer, which needs
				// the CALL_PHONE permission on Android.
				if (phone == null || phone.equals(""))
				{
					Toast.makeText(activity, "该用户暂时没有联系号码", Toast.LENGTH_SHORT)
							.show();
				}
				else
				{
					intent.setData(Uri.parse("tel:" + phone));
					startActivity(intent);
				}
			}
		});
	}

	private void updateUI(MessageSingleData msdata)
	{
		if(msdata!=null){
			// textView is the title view found in initTopMenu, so the screen title becomes the
			// user's name.
			textView.setText(msdata.getSingleusername());
			// With no head id the blank drawable is shown; otherwise the image is downloaded by id
			// through the shared ImageLoader with the view-pager display options.
			if (msdata.getSingleheadId() == null || msdata.getSingleheadId().equals(""))
			{
				person_user_photo.setImageResource(R.drawable.blank);
			}
			else
			{
				// 显示图片的配置
				ImageLoader.getInstance().displayImage(
						"http://www.taskserver.example/rest/download/"
								+ msdata.getSingleheadId(), person_user_photo,
						Util.getViewPagerOption());
			}
		}

		person_user_name.setText(msdata.getSingleusername());
		person_user_department.setText(msdata.getSingledepartmentName());
		if (msdata.getSinglepos() == null || msdata.getSinglepos().equals(""))
		{
			// An empty or missing post is shown as "无" rather than left blank.
			person_user_post.setText("无");
		}
		else
		{
			person_user_post.setText(msdata.getSinglepos());
		}
		phone = msdata.getSinglemobilephone();
		// 创建tabHost
		tabHost = (TabHost) findViewById(R.id.tabhost);
		// A TabHost found by id, outside TabActivity, must have setup() called before tabs are
		// added.
		tabHost.setup();
		// updateUI runs on every message reply, so old indicators are removed before the three
		// tabs are added again.
		if (tabHost.getTabWidget().getChildCount() > 0)
		{
			tabHost.getTabWidget().removeAllViews();
		}
		// Each indicator shows the count above its label; a null count hides the count line.
		tabHost.addTab(tabHost
				.newTabSpec("dy")
				.setIndicator(
						createView(msdata.getSinglemessageNum(), "消息"))
				.setContent(R.id.tab_person_dy));
		tabHost.addTab(tabHost
				.newTabSpec("work")
				.setIndicator(createView(msdata.getSingletaskNum(), "任务"))
				.setContent(R.id.tab_person_work));
		tabHost.addTab(tabHost
				.newTabSpec("file")
				.setIndicator(createView(msdata.getSinglefileNum(), "文档"))
				.setContent(R.id.tab_person_file));
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
		{
			@Override
			public void onTabChanged(String tabId)
			{
				// The message tab needs no request because its list is filled with the header;
				// every switch to "work" or "file" sends a new request.
				if (!tabId.equals("dy"))
				{
					if (tabId.equals("work"))
					{
						getTask(1, 5);
					} else if(tabId.equals("file")) {
						getDoc(1, 5);
					}
				}
			}
		});
	}

	/**
	 * Inflates a new indicator view on each call; person_view_top and person_view_bottom are
	 * overwritten each time, so afterwards they refer only to the last indicator built.
	 */
	private View createView(String top, String bottom)
	{

		View parent = View.inflate(this, R.layout.message_personal_view, null);
		person_view_top = (TextView) parent.findViewById(R.id.person_view_top);
		person_view_bottom = (TextView) parent
				.findViewById(R.id.person_view_bottom);
		if (top == null)
		{
			person_view_top.setVisibility(View.GONE);
		}
		else
		{
			person_view_top.setText(top);
		}
		person_view_bottom.setText(bottom);
		return parent;
	}
	@Override
	protected void initTopMenu()
	{
		super.initTopMenu();
		// The base menu's left and right areas are emptied so only the back button added below
		// remains, and it finishes the activity.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		
		textView=(TextView)findViewById(R.id.title_maintitle);
		Button button=addLeftButton();
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (fromUserId != null)
		{
			fromUserId = null;
		}
	}
	
	public void getMessage(int pageIndex, int action)
	{
		PhoneState mPhoneState = new PhoneState(activity);
		if (mPhoneState.isConnectedToInternet())
		{
			// The signature is the md5 of "server" followed by the timestamp, then base64-encoded;
			// the timestamp itself is also sent base64-encoded.
			String timestamp = Util.formatTimeString();
			String timestamp_base64 = Base64Utils.encode(timestamp.getBytes());
			String sign_start = "server" + timestamp;
			String sign_md5 = Util.md5(sign_start);
			String sign_base64 = Base64Utils.encode(sign_md5.getBytes());
			String service_Type = "SearchService";
			String service_Method = "messageSingleList";

			JSONObject paramJson = new JSONObject();
			try
			{

				paramJson.put("timestamp", timestamp_base64);
				paramJson.put("sign", sign_base64);
				paramJson.put("service_Type", service_Type);
				paramJson.put("service_Method", service_Method);
				paramJson.put("id", userId);
				if (fromUserId != null)
				{
					paramJson.put("userId", fromUserId);
				}
				// Paging is fixed at start 1 and size 100 whatever pageIndex is; pageIndex and
				// action are passed only to the loader.
				paramJson.put("startNumber", "1");
				paramJson.put("pageSize", "100");

				singledata.getData(paramJson, pageIndex, action);

			}
			catch (JSONException e)
			{
				// On a JSON error the stack trace is printed, no request is sent and no dialog
				// appears.
				e.printStackTrace();
			}
		}
		else
		{

			// When offline, a dialog is shown and nothing is sent.
			showDialog("请检查网络状态是否正常", this);
		}

	}


	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{

			// Only what 2 is handled. arg1 0 or 1 shows a server error dialog. arg1 5 or 6 with a
			// MessageSingleData payload replaces the list and redraws the header. Anything else is
			// ignored.
			switch (msg.what)
			{
			case 2:
				switch (msg.arg1)
				{
				case 0:
				case 1:
					showDialog("服务器请求发生异常，请检查网络状态是否正常", activity);
					break;
				case 5:
				case 6:
					if (msg.obj instanceof MessageSingleData)
					{
						// The list is cleared before refilling, so repeated replies do not add
						// duplicates.
						personList.clear();
						MessageSingleData msd = (MessageSingleData) msg.obj;
						personList.addAll(msd.getSinglemdList());

						setMessageList(personList);
						updateUI(msd);

					}
					break;
				}
				break;
			}
		}
	};

	private void setMessageList(final List<MessageDynamic> person)
	{
		// The click listener reads from the same list given to the adapter, so a row position maps
		// straight to the MessageDynamic sent as "message_detail" to MessageCommentActivity.
		personAdapter = new MessageDynamicAdapter(MessagePersonalActivity.this,
				person, userId);

		tab_person_dy_listview.setAdapter(personAdapter);
		personAdapter.notifyDataSetChanged();
		tab_person_dy_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id)
					{
						Intent intent = new Intent(activity,
								MessageCommentActivity.class);
						MessageDynamic md = person.get(position);
						intent.putExtra("message_detail", md);
						startActivity(intent);
					}
				});
	}

	/**** 任务代码 ********/

	public void getTask(int pageIndex, int action)
	{
		// Builds the same request as getMessage but with method "taskSingleList"; taskpage posts
		// the reply to taskhandler.
		PhoneState mPhoneState = new PhoneState(activity);
		if (mPhoneState.isConnectedToInternet())
		{
			String timestamp = Util.formatTimeString();
			String timestamp_base64 = Base64Utils.encode(timestamp.getBytes());
			String sign_start = "server" + timestamp;
			String sign_md5 = Util.md5(sign_start);
			String sign_base64 = Base64Utils.encode(sign_md5.getBytes());
			String service_Type = "SearchService";
			String service_Method = "taskSingleList";

			JSONObject paramJson = new JSONObject();
			try
			{

				paramJson.put("timestamp", timestamp_base64);
				paramJson.put("sign", sign_base64);
				paramJson.put("service_Type", service_Type);
				paramJson.put("service_Method", service_Method);
				paramJson.put("id", userId);
				if (fromUserId != null)
				{
					paramJson.put("userId", fromUserId);
				}
				paramJson.put("startNumber", "1");
				paramJson.put("pageSize", "100");

				taskpage.getData(paramJson, pageIndex, action);

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		else
		{

			showDialog("请检查网络状态是否正常", this);
		}

	}

	private Handler taskhandler = new Handler()
	{
		public void handleMessage(Message msg)
		{

			// Unlike handler, arg1 0 and 1 are not reported here. Only a TaskDetailPage payload
			// with arg1 5 or 6 replaces listTasks.
			switch (msg.what)
			{
			case 2:
				switch (msg.arg1)
				{
				case 5:
				case 6:
					if (msg.obj instanceof TaskDetailPage)
					{
						TaskDetailPage taskDetailPage = (TaskDetailPage) msg.obj;
						listTasks.clear();
						listTasks.addAll(taskDetailPage.getRecords());
						setTaskList(listTasks);
					}
					break;
				}
				break;
			}
		}
	};

	private void setTaskList(final List<Task> tasks)
	{
		// Row clicks arrive through the adapter's own OnItemClick callback, not the ListView. The
		// task at that position goes to TaskDetailActivity as the serializable "task" extra.
		final TasklistAdapter myAdapter = new TasklistAdapter(this);
		myAdapter.setDateList(tasks);
		tab_person_task_listview.setAdapter(myAdapter);
		myAdapter.notifyDataSetChanged();
		myAdapter.setOnItemClickListener(new TasklistAdapter.OnItemClick()
		{
			@Override
			public void onItemClick(int position)
			{
				Intent intent = new Intent(activity, TaskDetailActivity.class);
				Bundle bundle = new Bundle();
				Task task = myAdapter.getItem(position);
				bundle.putSerializable("task", task);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results with request code 25 are handled; the picked ContactPeople
		// arrives under "contactpeople".
		if(resultCode == android.app.Activity.RESULT_OK)
		{
			switch (requestCode)
			{
			case 25:
				Bundle bundle = data.getExtras();
				ContactPeople cpeople = (ContactPeople) bundle.getSerializable("contactpeople");
				String id =cpeople.getUserId();
				// _id starts empty, so a non-empty contact id becomes its whole value; an empty id
				// leaves it empty.
				String _id ="";
				if(!StringUtils.isEmpty(id))
				{
					if (_id == null || _id.equals(""))
					{
						_id +=  id;
					}
					else
					{
						_id += "," + id;
					}
				}
				// Shares the file that dockadapter returns from getClickMf, so dockadapter must
				// already exist, which happens once the document tab has loaded.
				new DocumentShareTask(activity, userId, dockadapter.getClickMf().getFileId(), null, null, null, _id, null).execute();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Assigned in setDocList and read when a share result comes back.
	 */
	private DocSingleAdapter dockadapter;
	/****** 文档********/
	public void getDoc(int pageIndex, int action)
	{
		// Builds the same request as getMessage but with method "fileSingleList"; docpage posts
		// the reply to dochandler.
		PhoneState mPhoneState = new PhoneState(activity);
		if (mPhoneState.isConnectedToInternet())
		{
			String timestamp = Util.formatTimeString();
			String timestamp_base64 = Base64Utils.encode(timestamp.getBytes());
			String sign_start = "server" + timestamp;
			String sign_md5 = Util.md5(sign_start);
			String sign_base64 =Base64Utils.encode(sign_md5.getBytes());
			String service_Type = "SearchService";
			String service_Method = "fileSingleList";

			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", timestamp_base64);
				paramJson.put("sign", sign_base64);
				paramJson.put("service_Type",service_Type );
				paramJson.put("service_Method", service_Method);
				paramJson.put("id", userId);
				if(fromUserId!=null){
					paramJson.put("userId", fromUserId);
				}
				paramJson.put("startNumber", "1");
				paramJson.put("pageSize","100");
				
				docpage.getData(paramJson, pageIndex, action);
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		} else{
			
			showDialog("请检查网络状态是否正常", this);
		}
		
	}
	private Handler dochandler=new Handler()
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what)
			{
				case 2:
					switch (msg.arg1)
					{
					case 5:
					case 6:
						// Only a DocumentFile payload with arg1 5 or 6 replaces doclist; other
						// replies are ignored.
						if (msg.obj instanceof DocumentFile)
						{
							DocumentFile documentFile = (DocumentFile) msg.obj;
							doclist.clear();
							doclist.addAll(documentFile.getRecords());
							setDocList(doclist);
						}
						break;
					}
					break;
			}
		}
	};
	private void setDocList(final List<MessageFile> mfile)
	{
		// The list is sorted in place first so the month array lines up with the order the adapter
		// shows. Each entry holds characters 5 and 6 of the create time, so a "yyyy-MM-dd HH:mm"
		// string gives "MM". A time shorter than 7 characters throws.
		String[] endDateArrs = new String[mfile.size()];
		Collections.sort(mfile, new TaskFileComparator());
		for(int i=0;i<endDateArrs.length;i++){
			MessageFile file=mfile.get(i);
			String createtime=file.getCreateTime().substring(5,7);
			endDateArrs[i]=createtime;
		}
		dockadapter=new DocSingleAdapter(activity,mfile,endDateArrs);
		tab_person_doc_listview.setAdapter(dockadapter);
		if(dockadapter!=null){
			dockadapter.notifyDataSetChanged();
		}
		// Row clicks are consumed and do nothing.
		tab_person_doc_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
			}
		});
	}
	
	
	/**
	 * Binds MessageFile rows to document_list_item through a ViewHolder. fileArrs is indexed in
	 * step with filelist, so both must have the same length. clickMf holds the file picked for
	 * sharing.
	 */
	public class DocSingleAdapter extends BaseAdapter
	{
		private Activity context = null;
		private LayoutInflater inflater = null;
		public List<MessageFile> filelist = null;
		ViewHolder holder = null;
		public boolean flag = false;
		public String[] fileArrs;
		private DocumentFileMoreView dfmoreview;
		public DocSingleAdapter(Activity context, List<MessageFile> filelist,String[] fileArrs)
		{
			this.context = context;
			this.filelist = filelist;
			this.fileArrs = fileArrs;
		}
		
		public MessageFile getClickMf()
		{
			return clickMf;
		}

		public void setClickMf(MessageFile clickMf)
		{
			this.clickMf = clickMf;
		}

		public MessageFile clickMf;	
		@Override
		public int getCount()
		{
			return filelist.size();
		}
	
		@Override
		public Object getItem(int position)
		{
			return filelist.get(position);
		}
	
		@Override
		public long getItemId(int position)
		{
			// Every row reports id 0, so the id passed to click listeners carries no meaning.
			return 0;
		}
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Recycled rows reuse the holder stored in their tag; new rows are inflated and their
			// views looked up once.
			if (convertView == null)
			{
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.document_list_item,null);

				holder = new ViewHolder();
				holder.doc_item_check = (CheckBox) convertView.findViewById(R.id.doc_item_check);
				holder.doc_item_icon = (ImageView) convertView.findViewById(R.id.doc_item_icon);
				holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
				holder.item_size = (TextView) convertView.findViewById(R.id.item_size);
				holder.item_file_number = (TextView)convertView.findViewById(R.id.item_file_number);
				holder.item_creater = (TextView)convertView.findViewById(R.id.item_creater);
				holder.item_creater_depart = (TextView)convertView.findViewById(R.id.item_creater_depart);
				holder.item_create_time = (TextView)convertView.findViewById(R.id.item_create_time);
				holder.item_more_layout = (LinearLayout)convertView.findViewById(R.id.item_more_layout);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			final MessageFile df = filelist.get(position);
			final String fileArr = fileArrs[position];

			holder.doc_item_icon.setImageResource(gainFileType(df.getFileType()));
			holder.item_name.setText(df.getFilename());
			// sizeNum is parsed as a number. Below 1000 it is shown as K, otherwise it is divided
			// by 1024 and shown as M: "512" gives " 512.0K" and "2048" gives " 2.0M". A value that
			// does not parse throws NumberFormatException.
			double size = Double.valueOf(df.getSizeNum());
			if (size < 1000)
			{
				holder.item_size.setText(" "+updateNumber(size) + "K");
			} else
			{
				holder.item_size.setText(" "+updateNumber(size / 1024) + "M");
			}
			
			// The number, department and "more" areas are hidden for every row; the checkbox is
			// left as inflated.
			holder.item_file_number.setVisibility(View.GONE);
			holder.item_creater.setText(df.getUsername());
			holder.item_creater_depart.setVisibility(View.GONE);
			holder.item_create_time.setText(userTime(df.getCreateTime()));
			holder.item_more_layout.setVisibility(View.GONE);
			 return convertView;
		}

		private String updateNumber(double d)
		{
			// Always one decimal place, so 2 is shown as "2.0".
			DecimalFormat df = new DecimalFormat("0.0");
			return df.format(d);
		}
		
		
		/**
		 * Matches exact lowercase extensions including the dot, so ".docx" or ".JPG" get the
		 * default icon; a null type throws.
		 */
		private int gainFileType(String type)
		{
			int imageRes = 0;
			if (type.equals(".doc"))
				imageRes = R.drawable.word;
			else if (type.equals(".xls") || type.equals(".xlsx"))
				imageRes = R.drawable.xls;
			else if (type.equals(".ppt") || type.equals(".pptx"))
				imageRes = R.drawable.ppt;
			else if (type.equals(".txt"))
				imageRes = R.drawable.txt;
			else if (type.equals(".pdf"))
				imageRes = R.drawable.pdf;
			else if (type.equals(".png") || type.equals(".jpg"))
				imageRes = R.drawable.png;
			else
				imageRes = R.drawable.default_icon;
			return imageRes;
		}
		
		public String userTime(String create)
		{
			// Keeps the first 16 characters, such as "yyyy-MM-dd HH:mm" of a longer timestamp; a
			// shorter string throws StringIndexOutOfBoundsException.
			return create.substring(0, 16);
		}
	
		
	
		/**
		 * Caches one row's views so getView does not look them up again for recycled rows.
		 */
		class ViewHolder
		{
			private CheckBox doc_item_check; 
			private ImageView doc_item_icon = null;
			private TextView item_name, item_size,item_file_number,item_creater,item_creater_depart,item_create_time;
			private LinearLayout item_more_layout;
		}
	}
}
