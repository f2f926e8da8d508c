/*
 * Shows a paged, pull-to-refresh list of the signed-in user's tasks, grouped under month headers;
 * tapping a row returns that Task to the caller and finishes. getDatas builds a signed JSON
 * request and hands it to a TaskDetailPage, which reports back through the handler; the action
 * code it passes (5 initial load, 6 refresh, 7 next page) matches the arg1 values the handler
 * switches on. The handler either replaces or extends listTasks, re-sorts it and feeds MyAdapter,
 * and the listView tag records whether another page may be fetched. The scroll listener reads that
 * tag to request the next page, and the flags isRefreshState and scroolState keep a second refresh
 * or page load from starting while one is pending. initComponents must run before the first
 * getDatas, because the handler and the request both use the views, listTasks and taskDetailPage
 * it creates.
 */
package com.synerex.mobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.Task;
import com.synerex.mobile.entity.TaskDetailPage;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CustomProgressDialog;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.TaskEndDateComparator;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.TitlePopup;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Activity listing tasks; the picked task is returned to the caller.
 * 
 */
public class TaskChatlistActivity extends WrapActivity {

	/**
	 * The tag on this view holds the paging state: 1 means another page may be loaded, 3 means the
	 * last page is in, and 4 means the list is empty; only 1 lets the scroll listener fetch more.
	 */
	private PullToRefreshNativeListView listView;
	/**
	 * This single list backs the adapter after every load: refreshes clear and refill it, and page
	 * loads append to it and re-sort it.
	 */
	private ArrayList<Task> listTasks;
	private ProgressDialog pd;
	private MyAdapter myAdapter;
	private View progress;	
	private View footer;
	private TaskDetailPage taskDetailPage;
	private TextView foot_more;
	private View activityView;
	private ProgressBar foot_progress;
	private Dialog dialog;
	private ImageView task_water;
	/**
	 * Sent as "type" in each request; the title popup sets it to "0" or "4".
	 */
	private String  taskType="0";
	Button button_type;
	private TitlePopup titlePopup;
	protected LinearLayout centerTitle;
	private ImageView title_maintitle_drop_iv;
	private TextView task_line_ver;
	private TextView textView;
	String search_type="0";
	/**
	 * Set when a pull-to-refresh starts and cleared by the handler, so overlapping refreshes are
	 * ignored.
	 */
	private boolean isRefreshState = false;
	private final int REQUESTCODE_NEWTASK_JUMP = 2; 
	private final int REQUESTCODE_TASKDETAIL_JUMP = 3; 
	/**
	 * True while a next-page request is pending; appendListData and a refresh clear it again.
	 */
	private boolean scroolState = false;
	AppContext cta;
	
	/**
	 * Runs on the main thread, so every list and footer update happens here, on the thread the
	 * views belong to.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Case 0 falls through to case 1, so both end any refresh state and mark the footer as
			// fully loaded.
			case 0:
			case 1:// load data error
				isRefreshState = false;
				showLoadProgress(false);
				foot_more.setText(R.string.load_full);
				listView.onRefreshComplete(getString(R.string.pull_to_refresh_update)+ new Date().toLocaleString());
				break;
			// Case 2 carries a result; the watermark image is hidden and the divider shown even
			// before arg1 is checked.
			case 2:
				task_water.setVisibility(View.INVISIBLE);
				task_line_ver.setVisibility(View.VISIBLE);
				switch (msg.arg1) {
				// Actions 5 (initial) and 6 (refresh) replace the whole list and build a new
				// adapter through setListData.
				case 5:
				case 6:
					if (msg.obj instanceof TaskDetailPage) {
						clearListDatas();
						listTasks.addAll(((TaskDetailPage) msg.obj).getRecords());
						setListData(listTasks);
						handleFooterMore(msg);
					}
					isRefreshState = false;														
					break;
				// Action 7 adds a further page to the existing list without replacing the adapter.
				case 7:if (msg.obj instanceof TaskDetailPage) {
					appendListData((TaskDetailPage)msg.obj);
					handleFooterMore(msg);
				}
				break;

			default:
				break;
			}
			// Runs for every case-2 message, after the list has been rebuilt or extended.
			myAdapter.notifyDataSetChanged(); // refresh the list
			}
			// The progress dialog is dismissed for every message, whether it carried a result or
			// an error.
			dismissDialog();
		}

		private void clearListDatas() {
			listTasks.clear();
		}
		/*
		 * Handle listView footer's actions
		 */
		private void handleFooterMore(Message msg) {
			// A page size of 25 is assumed here and in getDatas and the scroll listener; the three
			// must stay in step.
			int recordCount = -1;
			try {
				TaskDetailPage obj = (TaskDetailPage) msg.obj;
				recordCount = obj.getRecords().size();
			} catch (NumberFormatException e) {

				// recordCount stays -1 when the records could not be read
				e.printStackTrace();
			}
			// Worked case: 25 records returned gives tag 1 and the "load more" label; 12 records
			// gives tag 3 and "load full".
			if (listTasks.size() >= 0) {
				// if less than a full page has been returned, then there is no need to more button
				if (recordCount < 25) {
					listView.setTag(3);
					myAdapter.notifyDataSetChanged();
					foot_more.setText(R.string.load_full);
				}
				// if exists 25 data has been returned,we should provide more button.
				else if (recordCount == 25) {
					listView.setTag(1);
					myAdapter.notifyDataSetChanged();
					foot_more.setText(R.string.load_more);
				}
			}
			// no records read, set the flag to "more" to indicate there is another page
			else if (recordCount == -1) {
				listView.setTag(1);
				foot_more.setText(R.string.load_error);
			}

			// An empty adapter overrides the earlier choice with tag 4, so scrolling never
			// requests another page.
			if (myAdapter.getCount() == 0) {
				listView.setTag(4);
				foot_more.setText(R.string.load_empty);
			}
			foot_progress.setVisibility(View.GONE);//shutdown progress animation
			
			
			showLoadProgress(false);

			// Only a refresh (action 6) closes the pull-to-refresh header with a timestamp and
			// jumps back to the first row.
			if (msg.arg1 == 6) {
				listView.onRefreshComplete(getString(R.string.pull_to_refresh_update)+ new Date().toLocaleString());
				listView.setSelection(0);
			}
		}
	};
	/**
	 * Sorts the tasks and builds a parallel array of month strings, then installs a new adapter on
	 * the list view.
	 */
	private void setListData(List<Task> tasks){
		String[] endDateArrs = new String[tasks.size()];
		// The sort must come before the loop so that index i in the month array matches index i in
		// the sorted list.
		Collections.sort(tasks, new TaskEndDateComparator());
		for (int i = 0; i < endDateArrs.length; i++) {
			Task ta = tasks.get(i);
			// Characters 5 and 6 of the creation time are the month field; strings shorter than 7
			// characters get an empty month.
			String createtime = ta.getCreateTime().length() >= 7 ? ta.getCreateTime().substring(5, 7) : "";
			endDateArrs[i] =createtime;
		}
		 // A new adapter is made on every full load, and it keeps the same list object that is
		 // passed in.
		 myAdapter = new MyAdapter(this, tasks, endDateArrs, R.layout.project_task_item);
		listView.setAdapter(myAdapter);
	}
	/**
	 * Adds a page to listTasks, re-sorts the whole list, and rebuilds the month array so headers
	 * stay correct across page boundaries.
	 */
	private void appendListData(TaskDetailPage tdp) {
		listTasks.addAll(tdp.getRecords());
		//添加进listTasks，并取每项的月份
		String[] endDateArrs = new String[listTasks.size()];
		//按taskEndDate排序
		Collections.sort(listTasks, new TaskEndDateComparator());

		for (int i = 0; i < endDateArrs.length; i++) {
			Task pro = listTasks.get(i);
			String createtime = pro.getCreateTime().length() >= 7 ? pro.getCreateTime().substring(5, 7) : "";
			endDateArrs[i] =createtime;
		}

		// The array is replaced rather than extended, because after re-sorting, the new rows may
		// fall anywhere in the list.
		myAdapter.endDateArr = endDateArrs;

		// 还要设置一下myAdapter中的list属性
		myAdapter.list = listTasks;
		// 加载完成，允许继续滚动加载
		scroolState = false;

		myAdapter.notifyDataSetChanged();

	}

	private void showLoadProgress(boolean b) {
		if(b){
			foot_progress.setVisibility(View.VISIBLE);
		}else{
			foot_progress.setVisibility(View.GONE);
		}
	}
	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	/**
	 * pageIndex becomes the "startNumber" parameter, and action tells the handler how to merge the
	 * result.
	 */
	private void getDatas(int pageIndex,int action){
		//当前系统时间
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
        // The timestamp is today's date in yyyyMMdd form and is sent Base64-encoded.
        String formatTimestamp  = s.format(new Date());
        String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
        // The sign is "server" followed by the same date string, hashed with MD5 and then
        // Base64-encoded, so it changes once a day.
        String sign_start = "server"+formatTimestamp;
        String signMd5 = Util.md5(sign_start);
        String signBase64 = Base64Utils.encode(signMd5.getBytes());
        JSONObject paramJson = new JSONObject();
        try {
        	paramJson.put("timestamp", formatTimestamp_base64);
        	paramJson.put("sign", signBase64);
        	paramJson.put("service_Type","TaskSearchService");
			paramJson.put("service_Method", "taskList");
			paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
			paramJson.put("type", taskType);
			// The value sent as startNumber is the page number passed in, not a row offset; the
			// first page is 1.
			int startNum = pageIndex;
			paramJson.put("startNumber", String.valueOf(startNum));
			paramJson.put("pageSize", String.valueOf(25));
		}catch (Exception e) {}
		// A JSON error is swallowed above, so the request is still sent with whatever fields were
		// put before the error.
		taskDetailPage.getData(paramJson, pageIndex, action);
	}

	/**
	 * The layout must be set and cta assigned before initComponents looks up views and before
	 * getDatas reads the user id from cta.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 activityView = getLayoutInflater().inflate(R.layout.tasksub,
		 null);
		 setContentView(activityView);
		 cta = (AppContext) getApplicationContext();
		initComponents();
		getDatas(1, 5);
	}
	
	/**
	 * With inJustDecodeBounds set, decoding fills only the size fields of the options and
	 * allocates no bitmap.
	 */
	private BitmapFactory.Options initImageOption(){
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(this.getResources(), R.drawable.blank, options);				

		return options;
	}

	/**
	 * Creates the progress dialog, the footer and the list listeners, then the backing list and
	 * the data loader bound to the handler.
	 */
	private void initComponents() {
		dialog = new CustomProgressDialog(this, R.style.custom_dialog_background_style);
		
		//tasklistview init
		footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footer.findViewById(R.id.listview_foot_progress);
		task_water = (ImageView) findViewById(R.id.task_water);
		task_line_ver = (TextView) findViewById(R.id.task_line_ver);
		listView = (PullToRefreshNativeListView)findViewById(R.id.task_listview);
		// The footer is added before any adapter is set, which older Android list views require.
		listView.addFooterView(footer);
		listView.setOnItemClickListener(clickItem);
		listView.setOnRefreshListener(refreshListener);
		listView.setOnScrollListener(scrollListener);
		
		// Stored for initTopMenu, which sizes the centre title from this width.
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		listTasks=new ArrayList<Task>();
		taskDetailPage = new TaskDetailPage(handler);
	}
	
	/**
	 * A pull-to-refresh reloads page 1 with action 6 when the device is online; otherwise it shows
	 * an alert.
	 */
	public PullToRefreshNativeListView.OnRefreshListener refreshListener = new PullToRefreshNativeListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			if (new PhoneState(TaskChatlistActivity.this).isConnectedToInternet()) {
				// Ignores a new pull while a refresh is still pending; the handler clears the
				// flag.
				if (!isRefreshState) {
					showLoadProgress(true);
					isRefreshState = true;
					getDatas( 1, 6);
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(TaskChatlistActivity.this);
				builder.setMessage("请检查网络状态是否正常");
				// The button has an empty listener, so pressing it only closes the alert.
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						
					}
				});
				builder.show();
			}
			// Reset in both branches, so a pull also unblocks scroll paging after a page load that
			// never returned.
			scroolState= false;
		}
	};

	/**
	 * Returns a colour value, not an image, chosen from the task's status and end date and
	 * compared with the current time.
	 */
	public  int  getTaskStateImg(Task task){
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// A missing or empty end date is checked first, so such a task gets the in-progress
			// colour even when its status is "2".
			if (task.getEndDate()== null ||  task.getEndDate().equals("")) {
				return getResources().getColor(R.color.taskprocess);
			}
			
		if (task.getStatus()!=null &&  task.getStatus().equals("2")) {
			 return  getResources().getColor(R.color.taskfinish);
		}else if (task.getEndDate().equals("2050-01-01 00:00:00")) {
			 return  getResources().getColor(R.color.taskdelay);
		}else
		{
			Date endDate =df.parse(task.getEndDate());
			Date date = new Date();
			// A future end date gets the in-progress colour; a deadline now or in the past gets
			// orange.
			if (endDate.getTime() > date.getTime()) {
				 return  getResources().getColor(R.color.taskprocess);
				
			}else{
			 return  getResources().getColor(R.color.orange);
			}
		}
		
		} catch ( ParseException e1) {
			e1.printStackTrace();
		}
		// Reached only when the end date cannot be parsed with the pattern above, and falls back
		// to the in-progress colour.
		return getResources().getColor(R.color.taskprocess);
	}
	/**
	 * Loads the next page when scrolling stops with the footer as the last visible row and the tag
	 * allows more.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Forwarded first so that the pull-to-refresh header keeps working, even when paging
			// is blocked below.
			listView.onScrollStateChanged(view, scrollState);
			
			if(scroolState)
				return;
			if (listTasks.size()==0) {
				return;
			}
			boolean scrollEnd = false;
			
			try {
				// If the footer is not attached, the exception is ignored and scrollEnd stays
				// false.
				view.getPositionForView(footer);
				if (view.getPositionForView(footer) ==
					view.getLastVisiblePosition())
					scrollEnd = true;
			} catch (Exception e) {
				
			}
			// Converts the tag set by handleFooterMore back to a number; only 1 passes the check
			// below.
			int lvDataState = StringUtils.toInt(listView.getTag());
			
			if (!scroolState && scrollEnd && lvDataState == 1) {			
				scroolState = true;
				foot_more.setText(R.string.load_ing);
				foot_progress.setVisibility(View.VISIBLE);
				int pageIndex = 0;
				int first_pageNum = 0;
				// The list is never empty here, so the pages already held are (size-1)/25+1. For
				// example, 25 tasks gives 1 and requests page 2, and 30 tasks gives 2 and requests
				// page 3.
				int all_pageNum = listTasks.size();
				if (all_pageNum > 0) {
					first_pageNum = (all_pageNum-1)/25+1;
				}else {
					first_pageNum = all_pageNum/25+1;
				}
				pageIndex = first_pageNum+1;
				showLoadProgress(true);
				getDatas(pageIndex, 7);	
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}; 
	
	/**
	 * Returns the tapped task to the calling activity as the "task" extra with RESULT_OK, then
	 * closes.
	 */
	private AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// List positions are shifted by one row: position 0 is skipped, position n maps to
			// listTasks[n-1], and the footer position (size+1) is excluded.
			if (position <= listTasks.size() && position >0) {
			Intent intent = new Intent();   
			Task task = listTasks.get(position-1);
			intent.putExtra("task", task); 
			TaskChatlistActivity.this.setResult(RESULT_OK, intent); 
			finish();
			}
		}
	};

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	public static class ViewHolder {
		public ImageView projecttask_single_image = null;
		public TextView project_taskitem_catalog = null;
		public TextView project_task_name = null;
		public TextView project_task_createday_tv;
		public TextView project_task_from_tv;
		public TextView project_task_state;
		public TextView project_subtask_total_tv;
		public TextView project_task_tixing;
		public TextView project_task_period;
	}
	/**
	 * Binds tasks to rows; list and endDateArr must have the same length and order, because
	 * getView indexes both by position.
	 */
	public class MyAdapter extends BaseAdapter{

		private Context context = null;
		private LayoutInflater inflater = null;
		/**
		 * Month strings parallel to list; appendListData replaces this array directly.
		 */
		public String[] endDateArr;
		private int resource;
		/**
		 * 结果集
		 */
		private List<Task> list = null;

		public MyAdapter(Context context, List<Task> list,String[] endDateArray,
				int resource) {
			this.context = context;
			this.list = list;
			this.inflater = LayoutInflater.from(context);
			this.endDateArr=endDateArray;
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

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; callers rely on the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// The month for this row was already worked out when the list was sorted.
			String endDate = endDateArr[position];

			ViewHolder viewHolder = null;
			// A new row is inflated only when there is no view to recycle; otherwise the cached
			// holder is reused.
			if (view == null) {
				viewHolder = new ViewHolder();
				view = inflater.inflate(resource, null);
				viewHolder.projecttask_single_image = (ImageView) view.findViewById(R.id.projecttask_single_image);
				viewHolder.project_task_name = (TextView) view.findViewById(R.id.project_task_name);
				viewHolder.project_taskitem_catalog = (TextView) view.findViewById(R.id.project_taskitem_catalog);
				viewHolder.project_task_createday_tv = (TextView) view.findViewById(R.id.project_task_createday_tv);
				viewHolder.project_task_from_tv = (TextView) view.findViewById(R.id.project_task_from_tv);
				viewHolder.project_task_state = (TextView) view.findViewById(R.id.project_task_state);
				viewHolder.project_subtask_total_tv = (TextView) view.findViewById(R.id.project_subtask_total_tv);
				viewHolder.project_task_tixing = (TextView) view.findViewById(R.id.project_task_tixing);
				viewHolder.project_task_period = (TextView) view.findViewById(R.id.project_task_period);
				view.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) view.getTag();
			}

			Task task = list.get(position);
			String catalogDate = endDate;//设置每个item的分类月份
			// The month header shows on the first row and wherever the month differs from the row
			// before. For example, the months "03","03","02" give headers on rows 0 and 2.
			if (position==0) {
				viewHolder.project_taskitem_catalog.setVisibility(View.VISIBLE);
				viewHolder.project_taskitem_catalog.setText(catalogDate+"月");

			}
			else {
				//因为上面已经排序过了，所以后面的只要比较跟前一个月份是否相同就可以。相同的话就隐藏。
				String lastcatalogDate = endDateArr[position-1];
				if(catalogDate.equals(lastcatalogDate)){
					viewHolder.project_taskitem_catalog.setVisibility(View.GONE);
				}
				else {
					viewHolder.project_taskitem_catalog.setVisibility(View.VISIBLE);
					viewHolder.project_taskitem_catalog.setText(catalogDate+"月");
				}
			}
			String userid = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
			// Rows where the user is the header id get one icon, rows the user only created get
			// another, and all other rows get the third.
			if (task.getHeaderId().equals(userid) || (task.getCreateId().equals(userid)&& task.getHeaderId().equals(userid))) {
				viewHolder.projecttask_single_image.setImageResource(R.drawable.response_task);
			}else if (task.getCreateId().equals(userid)) {
				viewHolder.projecttask_single_image.setImageResource(R.drawable.faqi_task);
			}else {
				viewHolder.projecttask_single_image.setImageResource(R.drawable.takepart_task);
			}
			
			// State text and colour are set only for tasks with a status; the remaining-days text
			// comes from Util.
			if (task.getStatus() != null) {
				int taskstate_img=getTaskStateImg(task);
				viewHolder.project_task_state.setText(Util.getTaskRemainDay(task));
				viewHolder.project_task_state.setBackgroundColor(taskstate_img);
				viewHolder.project_task_state.setTextColor(getResources().getColor(R.color.white));
				viewHolder.project_task_name.setText(task.getTaskName());
			}
			viewHolder.project_task_name.setText(task.getTaskName());//任务名
			// A non-empty creation time must have at least 16 characters, because substring(5, 16)
			// needs them.
			if (!task.getCreateTime().equals("")) {
				viewHolder.project_task_createday_tv.setText(task.getCreateTime().substring(5, 16));//创建日期
			}

			//设备来源
				if (task.getDeviceType().equals("4")) {
					viewHolder.project_task_from_tv.setText("android");
				}else if (task.getDeviceType().equals("5")) {
					viewHolder.project_task_from_tv.setText("web");
				}else if (task.getDeviceType().equals("1")) {
					viewHolder.project_task_from_tv.setText("phone");
				}else if (task.getDeviceType().equals("2")) {
					viewHolder.project_task_from_tv.setText("ipad");
				}else if (task.getDeviceType().equals("3")) {
					viewHolder.project_task_from_tv.setText("ipadmini");
				}

			// getSubtasks must hold an integer string; Integer.parseInt throws on anything else.
			if (Integer.parseInt(task.getSubtasks()) >0) {
				viewHolder.project_subtask_total_tv.setVisibility(View.VISIBLE);
				viewHolder.project_subtask_total_tv.setText(task.getSubtasks()+"个");
			}else{
				viewHolder.project_subtask_total_tv.setVisibility(View.GONE);
			}
			if(task.getRemindTime()!= null && !task.getRemindTime().equals("")){
				viewHolder.project_task_tixing.setVisibility(View.VISIBLE);
				viewHolder.project_task_tixing.setText(task.getRemindTime().substring(5, 16));
			}else {
				viewHolder.project_task_tixing.setVisibility(View.GONE);
			}
			// Codes "0" to "4" map to the normal, weekly, monthly, quarterly and yearly labels.
			if (task.getPeriodNum().equals("0")) {
				viewHolder.project_task_period.setText("正常");
			}else if (task.getPeriodNum().equals("1")) {
				viewHolder.project_task_period.setText("每周");
			}else if (task.getPeriodNum().equals("2")) {
				viewHolder.project_task_period.setText("每月");
			}else if (task.getPeriodNum().equals("3")) {
				viewHolder.project_task_period.setText("每季");
			}else if (task.getPeriodNum().equals("4")) {
				viewHolder.project_task_period.setText("每年");
			}
			return view;
		}
		
				
		
	}

	// sets the drawable as background and sizes the view to the drawable's size divided by 1.2
	@Override
	protected void setImageByOriginalSize(View view,int imageId,ViewGroup layout){
		// For example, a drawable with an intrinsic size of 120×60 gives a view of 100×50.
		Drawable drawable = getResources().getDrawable(imageId);		
		view.setBackgroundDrawable(drawable);
		int dipWidth = (int) (drawable.getIntrinsicWidth()/1.2);
		int dipHeight = (int) (drawable.getIntrinsicHeight()/1.2);
		// The LayoutParams class is matched to the parent layout type so that the parent accepts
		// the params.
		if(layout instanceof RelativeLayout)
			view.setLayoutParams(new RelativeLayout.LayoutParams(dipWidth,dipHeight));
		else if(layout instanceof LinearLayout)
			view.setLayoutParams(new LinearLayout.LayoutParams(dipWidth,dipHeight));
		else if(layout instanceof FrameLayout)
			view.setLayoutParams(new FrameLayout.LayoutParams(dipWidth,dipHeight));
		else
			view.setLayoutParams(new ViewGroup.LayoutParams(dipWidth,dipHeight));
	}
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Clears the inherited left and right title areas before adding this screen's own
		// controls.
		leftTitle.removeAllViews(); 
		rightTitle.removeAllViews(); 
		centerTitle=(LinearLayout)findViewById(R.id.basecenter_title);
		// The centre title takes half the screen width; for example, 1080 gives 540.
		centerTitle.setLayoutParams(new LinearLayout.LayoutParams((int) (screenWidth*5.0/10), LinearLayout.LayoutParams.MATCH_PARENT));
		updateTitle("任务");
		
	}

	/**
	 * Sets the title and the popup that switches between all and collected tasks.
	 */
	public void updateTitle(String titlename) {
		// Rebuilds the title bar: a drop indicator, a two-item popup opened from the centre title,
		// and a left button that finishes the activity.
		leftTitle.removeAllViews(); 
		rightTitle.removeAllViews(); 
		title_maintitle_drop_iv = (ImageView)findViewById(R.id.title_maintitle_drop_iv);
		title_maintitle_drop_iv.setVisibility(View.VISIBLE);
		textView = (TextView)findViewById(R.id.title_maintitle);
		textView.setText(titlename);
		//实例化标题栏弹窗
		titlePopup = new TitlePopup(this, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titlePopup.addAction("任务");
		titlePopup.addAction("收藏");
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {    
			@Override
			public void onItemClick(String item, int position) {
				// Position 0 selects type "0" (all tasks) and position 1 selects type "4"
				// (collected tasks).
				switch (position) {
				case 0:
					taskType="0";
					textView.setText( getResources().getString(R.string.all_task));
					break;
				case 1:
					taskType="4";
					textView.setText(getResources().getString(R.string.re_collext));
					break;
				default:
					break;
				}
				// Reloads page 1 with action 6 after any pick, so the list scrolls to the top once
				// the data arrives.
				getDatas(1, 6);
			}    
		});  		
		// The centre title opens the popup anchored to itself.
		centerTitle.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				titlePopup.show(v);
			}
		});

		Button leftbtn = addLeftButton(); 
		leftbtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) { 
				finish();
			}
		});


	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		// Either request code, when it returns RESULT_OK, reloads page 1 as an initial load.
		if (requestCode == REQUESTCODE_NEWTASK_JUMP && resultCode == RESULT_OK) {
			getDatas(1, 5);
		}
		else if (requestCode == REQUESTCODE_TASKDETAIL_JUMP && resultCode == RESULT_OK) {
			getDatas(1, 5);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// The analytics resume and pause calls are paired across the activity's visible lifetime.
		MobclickAgent.onResume(this); 
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); 
	}
}
