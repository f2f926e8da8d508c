/*
 * Shows the sub-tasks of one task as a paged, pull-to-refresh list grouped by creation month.
 * onCreate reads taskId from the intent and calls getDatas, which builds a signed JSON request and
 * hands it to TaskDetailPage; replies reach the handler, which fills listTasks and updates the
 * footer. The list view's tag holds the paging state (1 more pages expected, 3 all loaded, 4
 * empty), and the scroll listener reads it to decide whether reaching the footer requests the next
 * page. isRefreshState and scroolState stop a second refresh or load-more from starting while one
 * is pending. Tapping a row opens TaskDetailActivity, and an OK result from it reloads the first
 * page.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.Task;
import com.synerex.mobile.entity.TaskDetailPage;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CustomProgressDialog;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * @类名称  ：TaskSubActivity
 */
public class TaskSubActivity extends WrapActivity {

	/**
	 * Request codes checked in onActivityResult; an OK result for either one reloads page one as a
	 * first load.
	 */
	private final int REQUESTCODE_NEWTASK_JUMP = 2;
	private final int REQUESTCODE_TASKDETAIL_JUMP = 3;
	private Dialog dialog;
	private View activityView ;// activity view;
	private TextView tv_finish;

	/**
	 * Backing list for the adapter: first load and refresh clear and refill it, load-more appends
	 * to it, and the adapter holds this same list object.
	 */
	private ArrayList<Task> listTasks;
	private TextView foot_more;   //底部显示控件
	private ProgressBar foot_progress; //底部加载进图条
	private View footer; //load more footer
	/**
	 * Set by onRefresh and cleared by the handler, so another pull while a request is outstanding
	 * is ignored.
	 */
	private boolean isRefreshState;//是否是刷新或跟多状态
	private PullToRefreshNativeListView listView;
	/**
	 * Built with handler in initComponents; the handler's arg1 cases 5, 6 and 7 match the
	 * handler_type values that getDatas passes to getData.
	 */
	private TaskDetailPage taskDetailPage;
	private MyAdapter myAdapter;
	AppContext cta;
	private String taskId;
	private ImageView task_water;
	boolean edit;
	private TextView task_line_ver;
	/**
	 * handler 更新 UI 操作
	 */
	@SuppressLint({ "NewApi", "HandlerLeak" })
	private Handler handler = new Handler(){

		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			// what 0 and 1 end a request without list data and reset the refresh state; what 2
			// carries a TaskDetailPage, and arg1 tells first load (5), pull refresh (6) or load
			// more (7).
			switch (msg.what) {
			case 0:
			case 1:

				isRefreshState = false;
				showLoadProgress(false);
				foot_more.setText(R.string.load_full);
				listView.onRefreshComplete(getString(R.string.pull_to_refresh_update)+new java.util.Date().toLocaleString());//恢复LISTVIEW的默认状态
				break;

			case 2://收到列表数据
				task_water.setVisibility(View.INVISIBLE);
				task_line_ver.setVisibility(View.VISIBLE);
				switch (msg.arg1) {
				case 5://首次加载
				case 6://下拉刷新
					if(msg.obj instanceof TaskDetailPage){
						// First load and refresh replace the rows: clear, refill, then build a new
						// adapter on the same listTasks.
						clearListDatas();

						listTasks.addAll(((TaskDetailPage)msg.obj).getRecords());
						setListData(listTasks);//list data

						handleFooterMore(msg);
					}
					isRefreshState = false;
					break;
				case 7://加载更多
					if(msg.obj instanceof TaskDetailPage)
					{
						// Load-more only fires when listTasks already holds rows, so myAdapter was
						// set by an earlier 5 or 6 message.
						appendListData((TaskDetailPage)msg.obj);//append data
						handleFooterMore(msg);
					}
					break;
				}
				myAdapter.notifyDataSetChanged();
				break;
			}
			// Closes the waiting dialog after any reply, whatever its what value.
			dismissDialog();
		}
		;

		//清除所有列表数据
		private void clearListDatas() {

			listTasks.clear();
		}

		/*
		 * 处理footer more显示
		 */
		private void handleFooterMore(Message msg)
		{
			// Stays -1 only if reading the record count throws; otherwise it is the size of the
			// page just received.
			int getCount = -1;
			try
			{
				TaskDetailPage obj=(TaskDetailPage)msg.obj;
				getCount=obj.getRecords().size();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			if(listTasks.size() >= 0)
			{
				// Page size is 25: a page of 24 records marks the list complete (tag 3), while
				// exactly 25 sets tag 1 so scrolling to the footer asks for the next page.
				if(getCount < 25){//不足一页，所有数据都已加载完成
					listView.setTag(Integer.valueOf(3));
					myAdapter.notifyDataSetChanged();
					foot_more.setText(R.string.load_full);
				}
				else if(getCount == 25)
				{
					listView.setTag(Integer.valueOf(1));
					myAdapter.notifyDataSetChanged();
					foot_more.setText(R.string.load_more);//恢复底部状态
				}
			}
			else if(getCount == -1)
			{//加载失败
				listView.setTag(Integer.valueOf(1));
				foot_more.setText(R.string.load_error);
			}
			// Checked last, so an empty list overrides the earlier tag with 4, which the scroll
			// listener does not treat as loadable.
			if(myAdapter.getCount() == 0)
			{//没有数据
				listView.setTag(Integer.valueOf(4));
				foot_more.setText(R.string.load_empty);
			}
			foot_progress.setVisibility(ProgressBar.GONE);//隐藏footer中progress
			showLoadProgress(false);

			// Only a pull refresh collapses the refresh header and jumps back to the first row.
			if (msg.arg1 == 6) {
				listView.onRefreshComplete(getString(R.string.pull_to_refresh_update)+new java.util.Date().toLocaleString());//恢复LISTVIEW的默认状态
				listView.setSelection(0);//listview 焦点 跳转到 第一行数据
			}

		}
	};

	/**
	 * listview 刷新事件接口
	 */
	public PullToRefreshNativeListView.OnRefreshListener refreshListener = new PullToRefreshNativeListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// Offline, a dialog asks the user to check the network and nothing is fetched; online,
			// a pull is ignored while isRefreshState is still set by an earlier one.
			if(new PhoneState(TaskSubActivity.this).isConnectedToInternet()==true){
				if(!isRefreshState)//如果不是正在刷新或加载更多
				{
					isRefreshState = true;//标记当前状态为刷新状态

					// Page 1 with type 6, so the handler replaces the rows and resets the header.
					getDatas(1,6);
				}	
			}
			else
			{
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(TaskSubActivity.this);
				builder.setMessage("请检查网络状态是否正常");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(
							DialogInterface dialog,
							int whichButton) {
					}
				});
				builder.show();
			}

			// Clearing scroolState here lets load-more start again after a pull.
			scroolState = false;
		}
	};

	/**
	 * listview 滚动事件接口
	 */
	private boolean scroolState = false;
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Forwarded first so the pull-to-refresh view keeps its own scroll tracking.
			listView.onScrollStateChanged(view, scrollState);


			if(!scroolState)
			{//没有正在滚动
				if (listTasks.size() == 0) {//没有数据
					return;
				}

				boolean loadMore = false;//是否更新数据
				try {
					// The footer counts as reached when its adapter position equals the last
					// visible position; any exception here leaves loadMore false.
					view.getPositionForView(footer);
					if(view.getPositionForView(footer) == view.getLastVisiblePosition() )
					{
						loadMore = true;
					}
				} catch (Exception e) {
				}
				// Only tag 1 allows a request; tags 3 and 4 stop paging.
				int lvDataState = StringUtils.toInt(listView.getTag());
				if(!scroolState && loadMore && lvDataState == 1)
				{
					scroolState = true;

					foot_more.setText(R.string.load_ing);//改变更新文本状态
					foot_progress.setVisibility(ProgressBar.VISIBLE);//显示底部更新中的进度状态

					int count = listTasks.size();//得到当前数据总数量

					int currentPage = 0;//当前页数
					if (count > 0) {
						// Pages already held, rounded up: 25 rows give 1, so page 2 is requested;
						// 50 rows give 2, so page 3.
						currentPage = (count-1) / 25 + 1;
					} else {
						currentPage = count / 25 + 1;
					}

					showLoadProgress(true);

					// Type 7 makes the handler append instead of replace.
					getDatas(currentPage+1,7);

				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);//LISTVIEW 滚动
		}
	};

	/**
	 * listview 单击事件
	 */
	private AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Row positions are offset by one from listTasks: position 1 opens listTasks[0], and
			// position 0 and positions beyond listTasks.size() are ignored.
			if(position <= listTasks.size() && position > 0){

				Intent intent = new Intent();
				Task  task = listTasks.get(position-1);
				intent.putExtra("task", task);
				// The detail screen opens with edit false; an OK result brings a reload through
				// onActivityResult.
				intent.putExtra("edit", false);
				intent.setClass(TaskSubActivity.this,TaskDetailActivity.class);
				startActivityForResult(intent,REQUESTCODE_TASKDETAIL_JUMP);
			}

		}
	};

	/**
	 * 刷新设置列表数据 
	 */
	private void setListData(List<Task> list) {
		// A new adapter is built on each first load or refresh; its constructor keeps the
		// reference to list, not a copy.
		myAdapter = new MyAdapter(this,list);

		listView.setAdapter(myAdapter);
	}

	/**
	 * 加载更多列表数据注
	 */
	private void appendListData(TaskDetailPage taskDetailPage) {
		listTasks.addAll(taskDetailPage.getRecords());

		// After setListData the adapter already refers to listTasks, so this keeps them the same
		// object; clearing scroolState re-arms load-more.
		myAdapter.list = listTasks;
		scroolState = false;
		myAdapter.notifyDataSetChanged();


	}

	/**
	 * 是否显示底部加载更多TextView进度框
	 */
	private void showLoadProgress(boolean show) {
		if (show) {
			foot_progress.setVisibility(ProgressBar.VISIBLE);
		} else {
			foot_progress.setVisibility(ProgressBar.GONE);
		}
	}

	/**
	 * @Description: 关闭（等待）进度条对话框 
	 * @return void
	 */
	private void dismissDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * @Description: 获取子任务列表数据
	 */
	private void getDatas(int page_index,int handler_type) {

		// Offline, only a toast is shown and no request is made.
		if(NetUtils.hasNetwork(this)){

			// Signing: timestamp is the current day formatted yyyyMMdd and Base64-encoded; sign is
			// Base64 of the MD5 text of a fixed prefix plus that same day string, so both come
			// from the one formatTimestamp.
			SimpleDateFormat s=new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date()) ;
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "server"+formatTimestamp;
			String signMd5= Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson=new JSONObject();
			// A failing put is swallowed, and the request is still sent with whatever fields were
			// set before it.
			try {
				paramJson.put("timestamp",formatTimestamp_base64);
				paramJson.put("sign",signBase64);
				paramJson.put("service_Type","TaskSearchService");
				paramJson.put("service_Method", "subtaskList");

				// The logged-in user id from shared preferences, or an empty string when none is
				// stored.
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("taskId", taskId);
				paramJson.put("type", "0");
				// startNumber carries the page index itself (1, 2, 3 ...), not a row offset;
				// pageSize 25 matches the limit checked in handleFooterMore.
				int startNum =  page_index;
				paramJson.put("startNumber",String.valueOf(startNum));
				paramJson.put("pageSize", String.valueOf(25));
			}  catch (Exception e) {
			}
			taskDetailPage.getData(paramJson, page_index,handler_type);

		}
		else
		{
			Toast.makeText(this, "请检查网络连接状况", 1500).show();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		activityView = getLayoutInflater().inflate(R.layout.tasksub, null);
		setContentView(activityView);
		// initComponents must follow setContentView because it looks views up in this layout; cta
		// must be set before getDatas, which reads the user id through it.
		initComponents();
		cta = (AppContext)getApplicationContext();
		Intent intent = getIntent();
		if(intent != null){
			taskId = intent.getStringExtra("taskId");
			// edit defaults to true when the extra is missing.
			edit = intent.getBooleanExtra("edit", true);

		}
		// Type 5 fills the list like a refresh but does not collapse the header or scroll to the
		// top.
		getDatas(1, 5);//（首次加载）

	}

	/**
	 * inJustDecodeBounds makes decodeResource fill only outWidth and outHeight of the blank
	 * drawable without allocating a bitmap.
	 */
	private BitmapFactory.Options initImageOption(){
		BitmapFactory.Options options=new BitmapFactory.Options();
		options.inJustDecodeBounds=true;
		BitmapFactory.decodeResource(this.getResources(), R.drawable.blank, options);
		return options;
	}
	/**
	 * 初始化all控件
	 */
	private void initComponents() {

		dialog = new CustomProgressDialog(this, R.style.custom_dialog_background_style);

		footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footer.findViewById(R.id.listview_foot_progress);

		task_water = (ImageView) findViewById(R.id.task_water);
		task_line_ver = (TextView) findViewById(R.id.task_line_ver);
		listView = (PullToRefreshNativeListView) findViewById(R.id.task_listview);
		listView.addFooterView(footer);//添加底部视图 必须在setAdapter前

		// All three listeners are fields initialised during construction, so they are already set
		// when onCreate runs.
		listView.setOnItemClickListener(clickItem);
		listView.setOnRefreshListener(refreshListener);
		listView.setOnScrollListener(scrollListener);

		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();

		// Created before any request is made, since the handler clears and fills it when the first
		// reply arrives.
		listTasks = new ArrayList<Task>();		

		// The handler was created during construction on the main thread, so handleMessage runs
		// there and may touch views.
		taskDetailPage = new  TaskDetailPage(handler);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn,R.drawable.return_btn_selector, leftTitle);
		// The left padding is 10dp converted with DimenUtil, while the other three sides are raw
		// pixels.
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4,10, 4);//左侧按钮上下左右间距
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}


	@Override
	public TextView addRightButton() {
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("发布");
		rightTitle.addView(tv_finish);

		return tv_finish;	

	}

	/**
	 * 设置根据图片原始大小设置定制后显示大小
	 */

	@SuppressWarnings("deprecation")
	@Override
	protected void setImageByOriginalSize(View view,int resId,ViewGroup layout)
	{
		Drawable d = getResources().getDrawable(resId);
		view.setBackgroundDrawable(d);
		// Intrinsic size divided by 1.2 and truncated: a 60×48 drawable gives 50×40.
		int dipWidth = (int)(d.getIntrinsicWidth()  / 1.2);
		int dipHeight = (int) (d.getIntrinsicHeight()  / 1.2);
		// The LayoutParams class matches the parent layout type so the view accepts them when
		// added to that layout.
		if(layout instanceof RelativeLayout){
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dipWidth ,dipHeight);
			view.setLayoutParams(lp);
		}
		else if(layout instanceof LinearLayout){
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dipWidth ,dipHeight);
			view.setLayoutParams(lp);
		}
		else if(layout instanceof FrameLayout){
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dipWidth ,dipHeight);
			view.setLayoutParams(lp);
		}
		else{
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(dipWidth ,dipHeight);
			view.setLayoutParams(lp);
		}
	}

	/**
	 * 初始化顶部menu
	 */

	@Override
	protected void initTopMenu(){
		super.initTopMenu();
		// Both title areas are emptied before the back button is added, so repeated calls do not
		// stack buttons.
		this.leftTitle.removeAllViews();
		this.rightTitle.removeAllViews();
		((TextView) findViewById(R.id.title_maintitle)).setText("子任务");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				finish();
			}
		});
	}

	/**
	 * Rows read from list, which is the activity's listTasks; getItemId returns 0 for every row,
	 * so item ids carry no meaning.
	 */
	public class MyAdapter extends BaseAdapter {

		private Context context = null;
		private List<Task> list = null;

		public MyAdapter(Context context,List<Task> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder viewHolder;
			// A new row is inflated by Holder only when no recycled view is passed; otherwise the
			// holder is fetched from the view's tag.
			if (convertView == null) {
				viewHolder = new Holder();
				convertView =viewHolder.view;
				convertView.setTag(viewHolder);
			}
			else{
				viewHolder = (Holder)convertView.getTag();
			}

			/*
			 * 获取列表数据index指定的值
			 */
			Task task = list.get(position);//返回对应索引值数据

			//日期字符串月份部分： 只比较每月-----因此截取字符串为月
			String createtime = task.getCreateTime().length() >= 7 ? task.getCreateTime().substring(5, 7) : "";//任务创建日期字符串中的月份

			// For a creation time shaped yyyy-MM-dd..., substring(5, 7) yields MM; strings shorter
			// than 7 characters give an empty key.
			String catalogDate=createtime;

			// The month header shows on the first row and wherever the month differs from the
			// previous row: months 07, 07, 08 show headers on rows 0 and 2 only.
			if(position == 0){
				viewHolder.project_taskitem_catalog.setVisibility(View.VISIBLE);
				viewHolder.project_taskitem_catalog.setText(catalogDate+"月");
			}
			else{

				Task task_last = list.get(position-1);
				String createtime_last = task_last.getCreateTime().length() >= 7 ? task_last.getCreateTime().substring(5, 7) : "";//上一条任务创建日期字符串中的月份
				String lastcatalogDate= createtime_last;

				//如果此条任务的月份和上一条任务的月份相同
				if(catalogDate.equals(lastcatalogDate)){
					viewHolder.project_taskitem_catalog.setVisibility(View.GONE);
				}
				else{
					viewHolder.project_taskitem_catalog.setVisibility(View.VISIBLE);
					viewHolder.project_taskitem_catalog.setText(catalogDate+"月");
				}	
			}

			// The header id check comes first, so a user who is both header and creator gets the
			// response_task icon; creator only gets faqi_task, anyone else takepart_task.
			String userid = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
			if(task.getHeaderId().equals(userid) ||(task.getCreateId().equals(userid)&&task.getHeaderId().equals(userid))){
				viewHolder.projecttask_single_image.setImageResource(R.drawable.response_task);
			}
			else if(task.getCreateId().equals(userid)){
				viewHolder.projecttask_single_image.setImageResource(R.drawable.faqi_task);
			}
			else{
				viewHolder.projecttask_single_image.setImageResource(R.drawable.takepart_task);
			}


			//任务状态和名称
			if(task.getStatus()!=null){

				// getTaskStateImg's result is applied as a background colour, and the badge text
				// is the remaining-days label from getTaskRemainDay.
				int taskstate_img = Util.getTaskStateImg(TaskSubActivity.this,task);

				viewHolder.project_task_state.setText(Util.getTaskRemainDay(task));
				viewHolder.project_task_state.setBackgroundColor(taskstate_img);
				viewHolder.project_task_state.setTextColor(context.getResources().getColor(R.color.white));

				viewHolder.project_task_name.setText(task.getTaskName());	
			}

			//默认任务显示创建时间
			if(!TextUtils.isEmpty(task.getCreateTime()) && task.getCreateTime().length() >= 16 ){
				// First 16 characters, such as yyyy-MM-dd HH:mm taken from a longer timestamp.
				viewHolder.project_task_createday_tv.setText(task.getCreateTime().substring(0, 16));
			}

			//创建来源DeviceType
			if(task.getDeviceType().equals("4")){
				// DeviceType codes 4, 5, 1, 2 and 3 map to android, web, phone, ipad and ipadmini;
				// other codes set no text here.
				viewHolder.project_task_from_tv.setText("android");
			}
			else if(task.getDeviceType().equals("5")){
				viewHolder.project_task_from_tv.setText("web");;
			}
			else if(task.getDeviceType().equals("1")){
				viewHolder.project_task_from_tv.setText("phone");
			}
			else if(task.getDeviceType().equals("2")){
				viewHolder.project_task_from_tv.setText("ipad");
			}
			else if(task.getDeviceType().equals("3")){
				viewHolder.project_task_from_tv.setText("ipadmini");
			}



			// getSubtasks must be a numeric string, since Integer.parseInt throws
			// NumberFormatException otherwise, including on an empty string.
			if(Integer.parseInt(task.getSubtasks())>0){
				viewHolder.project_subtask_total_tv.setText(task.getSubtasks()+"个");
				viewHolder.project_subtask_total_tv.setVisibility(View.VISIBLE);
			}
			else{
				viewHolder.project_subtask_total_tv.setVisibility(View.GONE);//不显示
			}



			// A remind time of at least 16 characters shows both the reminder text and the urgency
			// marker; otherwise both are hidden.
			if(!TextUtils.isEmpty(task.getRemindTime()) && task.getRemindTime().length() >= 16 ){
				viewHolder.project_task_tixing.setText(task.getRemindTime().substring(0, 16));
				viewHolder.project_task_tixing.setVisibility(View.VISIBLE);
				viewHolder.project_task_urgency_tv.setVisibility(View.VISIBLE);
			}
			else{
				viewHolder.project_task_tixing.setVisibility(View.GONE);
				viewHolder.project_task_urgency_tv.setVisibility(View.GONE);
			}



			// PeriodNum 0 to 4 select the normal, weekly, monthly, quarterly and yearly labels.
			if(task.getPeriodNum().equals("0")){
				viewHolder.project_task_period.setText("正常");
			}
			else if(task.getPeriodNum().equals("1")){
				viewHolder.project_task_period.setText("每周");
			}
			else if(task.getPeriodNum().equals("2")){
				viewHolder.project_task_period.setText("每月");
			}
			else if(task.getPeriodNum().equals("3")){
				viewHolder.project_task_period.setText("每季");
			}
			else if(task.getPeriodNum().equals("4")){
				viewHolder.project_task_period.setText("每年");
			}

			return convertView;
		}
	}

	/**
	 * Inflates project_task_item once per new row and caches its child views so recycled rows skip
	 * findViewById.
	 */
	public class Holder{

		public View view;
		public ImageView projecttask_single_image = null;//任务类型图标
		public TextView project_taskitem_catalog = null;//月份分组标题
		public TextView project_task_state;//状态
		public TextView project_task_name;
		public  TextView project_task_createday_tv;//任务创建时间



		public TextView project_task_from_tv;//任务创建来源 
		public  TextView project_subtask_total_tv;
		public  TextView project_task_tixing;
		public  TextView project_task_period;
		public  TextView project_task_urgency_tv;
		public TextView task_count_tv;

		public RelativeLayout tasklist_rl;


		public Holder(){
			// Inflated with a null parent, so the root's XML layout params are not applied until
			// the list attaches the row.
			view = LayoutInflater.from(TaskSubActivity.this).inflate(R.layout.project_task_item, null);
			tasklist_rl = (RelativeLayout)view.findViewById(R.id.tasklist_rl);

			projecttask_single_image = (ImageView)view.findViewById(R.id.projecttask_single_image);//任务类型图标
			project_task_name  = (TextView)view.findViewById(R.id.project_task_name);
			project_taskitem_catalog = (TextView)view.findViewById(R.id.project_taskitem_catalog);

			project_task_createday_tv = (TextView)view.findViewById(R.id.project_task_createday_tv);
			project_task_from_tv = (TextView)view.findViewById(R.id.project_task_from_tv);//任务创建来源 


			project_task_state = (TextView)view.findViewById(R.id.project_task_state);

			project_subtask_total_tv = (TextView)view.findViewById(R.id.project_subtask_total_tv);

			project_task_tixing = (TextView)view.findViewById(R.id.project_task_tixing);
			project_task_period = (TextView)view.findViewById(R.id.project_task_period);
			project_task_urgency_tv = (TextView)view.findViewById(R.id.project_task_urgency_tv);
			task_count_tv = (TextView)view.findViewById(R.id.task_count_tv);
		}
	}

	/**
	 * 从新建任务或任务详情返回后重新加载数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Only OK results reload; any other result keeps the current rows and scroll position.
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode==REQUESTCODE_NEWTASK_JUMP&&resultCode==RESULT_OK){
			getDatas(1,5);//（首次加载）
		}
		else if(requestCode==REQUESTCODE_TASKDETAIL_JUMP&&resultCode==RESULT_OK){
			getDatas(1,5);//（首次加载）
		}
	}


}
