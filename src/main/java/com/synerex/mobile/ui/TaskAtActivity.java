/*
 * Shows the signed-in user's tasks as a paged, pull-to-refresh list grouped by creation month. A
 * tapped task either opens its detail screen or, when the caller asked for a pick, is returned to
 * the caller. getDatas builds a signed JSON query for 25 tasks and hands it to the TaskDetailPage
 * built around handler. The handler's arg1 cases match the action codes passed in: 5 for a first
 * load or reload, 6 for a pull refresh, 7 for the next page. The list view's tag holds the paging
 * state, and listTasks is the one list shared by the handler, the listeners and the adapter.
 */
package com.synerex.mobile.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.Task;
import com.synerex.mobile.entity.TaskDetailPage;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CustomProgressDialog;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.TaskEndDateComparator;
import com.synerex.mobile.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class TaskAtActivity extends WrapActivity {
	private PullToRefreshNativeListView listView;
	private ProgressDialog pd;
	private ArrayList<Task> listTasks;
	private TaskDetailPage taskDetailPage;
	private View footer;
	private TextView foot_more;
	private ProgressBar foot_progress;
	private MyAdapter myAdapter; // 定义适配器
	private Dialog dialog;
	private View progress;
	/**
	 * True while a pull-to-refresh request is outstanding. It is set in refreshListener and
	 * cleared in handler, so repeated pulls do not send duplicate requests.
	 */
	private boolean isRefreshState = false;
	private String whichTask; // 为"task"时，选中任务后直接返回结果
	/**
	 * Both request codes lead to a full reload in onActivityResult when the started screen returns
	 * RESULT_OK.
	 */
	private final int REQUESTCODE_NEWTASK_JUMP=2;
	private final int REQUESTCODE_TASKDETAIL_JUMP=3;
	private ImageView task_water;
	private TextView task_line_ver;
	private View activityView;
	/**
	 * Application object whose sharedPreferences supply the logged-in user id, read in getDatas
	 * and in the adapter.
	 */
	AppContext cta;
	
	/**
	 * Sorts the tasks and builds a month label per row, then replaces the adapter. The label array
	 * is index-aligned with the sorted list, which is why sorting comes first.
	 */
	private void setListData(List<Task> tasks) {
		
		String[] endDateArrs = new String[tasks.size()];

		Collections.sort(tasks, new TaskEndDateComparator());
		
		
		for (int i = 0; i < endDateArrs.length; i++) {
				Task ta = tasks.get(i);

				// Takes the MM part of a "yyyy-MM-dd..." string; a create time shorter than 7
				// characters gets an empty label.
				String createtime = ta.getCreateTime().length() >= 7 ? ta.getCreateTime().substring(5, 7) : "";
				
				endDateArrs[i] = createtime;
			}
		
		
		myAdapter = new MyAdapter(this, tasks, endDateArrs,R.layout.project_task_item);
		
		listView.setAdapter(myAdapter);

	}

	/**
	 * Appends a fetched page, re-sorts the whole list and rebuilds the labels. The existing
	 * adapter is updated in place rather than recreated, so the scroll position is kept.
	 */
	private void appendListData(TaskDetailPage tdp) {
		listTasks.addAll(tdp.getRecords());

		String[] endDateArrs = new String[listTasks.size()];
		Collections.sort(listTasks, new TaskEndDateComparator());
		for (int i = 0; i < endDateArrs.length; i++) {

			Task pro = listTasks.get(i);

			String createtime = pro.getCreateTime().length() >= 7 ? pro.getCreateTime().substring(5, 7) : "";

			endDateArrs[i] = createtime;

		}

		myAdapter.endDateArr = endDateArrs;
		myAdapter.list = listTasks;
		// notifyDataSetChanged()是强制adapter刷新listview
		scroolState = false;
		myAdapter.notifyDataSetChanged();

	}
	/**
	 * Pull-to-refresh reloads page 1 with action 6, but only when online and not already
	 * refreshing.
	 */
	public PullToRefreshNativeListView.OnRefreshListener refreshListener = new PullToRefreshNativeListView.OnRefreshListener() {
		public void onRefresh() {
			if (new PhoneState(TaskAtActivity.this).isConnectedToInternet()) {
				if (!isRefreshState) {
					showLoadProgress(true);
					isRefreshState = true;

					getDatas(1, 6);

				}
			} else {
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(TaskAtActivity.this);
				builder.setMessage("请检查网络状态是否正常");

				builder.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						});

				builder.show();
				// Ends the refresh header at once, since no request was sent and no message will
				// arrive to end it.
				listView.onRefreshComplete();
			}
			scroolState = false;
		}
	};
	private void showLoadProgress(boolean b) {
		if (b) {
			foot_progress.setVisibility(View.VISIBLE);
		} else {
			foot_progress.setVisibility(View.GONE);
		}
	}
	
	private void dismissDialog(){
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
	
	/**
	 * Applies results on the UI thread. what 0 and 1 end a load without new data; what 2 carries a
	 * TaskDetailPage in obj.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Resets the refresh state and marks the footer as fully loaded, so a failed or empty
			// request does not leave the spinner running.
			case 0:
			case 1:
			{
				isRefreshState = false;
				showLoadProgress(false);
				foot_more.setText(R.string.load_full);
				listView.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
				
			}
				break;
			// Hides the placeholder image. Actions 5 and 6 replace listTasks and rebuild the
			// adapter; action 7 appends a page to the current list.
			case 2: {
				task_water.setVisibility(View.INVISIBLE);
				task_line_ver.setVisibility(View.VISIBLE);
				switch (msg.arg1) {
				case 5:
				case 6:
					if(msg.obj instanceof TaskDetailPage){
						clearListDatas();
						TaskDetailPage tps = (TaskDetailPage) msg.obj;
						listTasks.addAll(tps.getRecords());
						setListData(listTasks);
						handleFooterMore(msg);
					}
					
					isRefreshState = false;
					break;
				case 7:
					if (msg.obj instanceof TaskDetailPage) {
						TaskDetailPage tps = (TaskDetailPage) (msg.obj);
						appendListData(tps);
						 handleFooterMore(msg);
					}
					break;
				}
				myAdapter.notifyDataSetChanged();
			}
				break;
			}
			// Runs for every message, whatever its case.
			dismissDialog();
		}

		private void clearListDatas() {
			listTasks.clear();
		}

		// Sets the footer text and the list tag from the size of the page just received. Tag 1
		// allows the next scroll load, tag 3 means all data is loaded, and tag 4 means there are
		// no tasks.
		private void handleFooterMore(Message msg) {
			int getCount = -1;
			try {
				TaskDetailPage obj = (TaskDetailPage) msg.obj;
				getCount = obj.getRecords().size();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			if (listTasks.size() >= 0) {
				// A short page ends paging: 12 records gives tag 3, while exactly 25 gives tag 1
				// and the "load more" text.
				if (getCount < 25) {
					listView.setTag(3); // 3:数据已全部取到，暂停上拉加载
					myAdapter.notifyDataSetChanged();
					foot_more.setText(R.string.load_full);
				} else if (getCount == 25) {
					listView.setTag(1);
					myAdapter.notifyDataSetChanged();
					foot_more.setText(R.string.load_more);
				}
			} else {
				if (getCount == -1) {
					listView.setTag(1);
					foot_more.setText(R.string.load_error);
				}
			}
			// An empty adapter overrides the earlier choice with tag 4 and the empty text.
			if (myAdapter.getCount() == 0) {
				listView.setTag(4);// 4 已没数据，暂停上拉加载
				foot_more.setText(R.string.load_empty);
			}

			foot_progress.setVisibility(View.GONE);
			showLoadProgress(false);
			// Only a pull refresh stamps the refresh time into the header and jumps back to the
			// first row.
			if (msg.arg1 == 6) {
				listView.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
				listView.setSelection(0);
			}
		}

	};

	/**
	 * True while a next-page request is in flight. It blocks further scroll loads until
	 * appendListData clears it.
	 */
	private boolean scroolState = false;

	/**
	 * Loads the next page when scrolling stops with the footer visible. Pull-to-refresh calls are
	 * forwarded first so the header keeps tracking.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			listView.onScrollStateChanged(view, scrollState);
			if (scroolState)
				return;
			if (listTasks.size() == 0)
				return;
			boolean scrollEnd = false;
			// The footer being the last visible position means the list is at its end. Any
			// exception here is treated as not at the end.
			try {
				view.getPositionForView(footer);
				if (view.getPositionForView(footer) == view.getLastVisiblePosition())
					scrollEnd = true;
			} catch (Exception e) {
				scrollEnd = false;
			}

			// Paging only continues while handleFooterMore has left tag 1.
			int lvDataState = StringUtils.toInt(listView.getTag());
			if (scroolState == false && scrollEnd && lvDataState == 1) {
				scroolState = true;
				foot_more.setText(R.string.load_ing);
				foot_progress.setVisibility(View.VISIBLE);
				int size = listTasks.size();
				// Counts the full pages already held, then requests the one after. For example, 25
				// tasks give page 1 and a request for 2; 50 give page 2 and a request for 3.
				int page = 0;
				if (size > 0)
					page = (size - 1) / 25 + 1;
				else
					page = size / 25 + 1;
				showLoadProgress(true);
				getDatas(page + 1, 7);

			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	};
	
	/**
	 * Position 0 is treated as the header row, so task rows start at 1 and are shifted down by
	 * one. Positions outside 1 to listTasks.size() are ignored.
	 */
	private AdapterView.OnItemClickListener clickItem=new AdapterView.OnItemClickListener() { 
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			if (position > listTasks.size()) {
			    // Bad position - click didn't come from a child of the ListView
			    return;
			} else if (position <= 0) {
			    // Headerview itself
			    return;
			} else if (position > 0) {
			    // Subtract one for header, one for zero-based
			    position--;
			}
			
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			Task task=listTasks.get(position);
			bundle.putSerializable("task", task);
			intent.putExtras(bundle);
			
			
			
			// When started with whichTask "task", the chosen task goes back as the result and the
			// screen closes. Otherwise the detail screen opens for a result.
			if(whichTask !=null && whichTask.equals("task")){
				TaskAtActivity.this.setResult(RESULT_OK,intent);
				TaskAtActivity.this.finish();
			}
			else{
			intent.setClass(TaskAtActivity.this, TaskDetailActivity.class);

			startActivityForResult(intent,REQUESTCODE_TASKDETAIL_JUMP);
			}
			
		}
	};
	
	/**
	 * Builds the request for one page of 25 tasks and passes it with the page index and action
	 * code to taskDetailPage.
	 */
	private void getDatas(int pageIndex, int action) {
		SimpleDateFormat s=new SimpleDateFormat("yyyyMMdd");
		String  formatTimestamp =s.format(new Date());
		
		// The timestamp is today's date as yyyyMMdd, sent Base64-encoded. The sign is Base64 of
		// the MD5 of "server" followed by that same date.
		String formatTimestamp_base64=Base64Utils.encode(formatTimestamp.getBytes());//获取时间戳并转化为base64格式
		String sign_start="server"+formatTimestamp;//签名原文：server+时间戳
		String signMd5 = Util.md5(sign_start);//对sign_start做md5
		String signBase64=Base64Utils.encode(signMd5.getBytes());
		
		JSONObject paramJson = new JSONObject();
		try {
			paramJson.put("timestamp",formatTimestamp_base64);
			paramJson.put("sign", signBase64);
			paramJson.put("service_Type", "TaskSearchService");
			paramJson.put("service_Method", "taskList");
			paramJson.put("id",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
			paramJson.put("type", "0");
			// startNumber is sent as the page index itself, so the second page sends "2".
			int startNum = pageIndex;
			paramJson.put("startNumber", String.valueOf(startNum));
			paramJson.put("pageSize", String.valueOf(25));
		} catch (Exception e) {
		}

		taskDetailPage.getData(paramJson, pageIndex, action);

	}
	
	/**
	 * Inflates the layout, wires up the views and the handler, reads the optional whichTask extra,
	 * then starts the first load with action 5.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		activityView = getLayoutInflater().inflate(R.layout.tasksub, null);
		setContentView(activityView);
		
		cta=(AppContext) getApplicationContext();
		initComponents();
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			whichTask=bundle.getString("whichTask");
		}
		getDatas(1, 5);
	}
	
	/**
	 * Creates the loading dialog, footer, list listeners and the TaskDetailPage. The footer is
	 * added here, before setListData attaches an adapter.
	 */
	private void initComponents() {
		dialog=new CustomProgressDialog(this,R.style.custom_dialog_background_style);
		
		footer = this.getLayoutInflater().inflate(R.layout.listview_footer, null);
		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);	
		foot_progress = (ProgressBar) footer.findViewById(R.id.listview_foot_progress);
		task_water = (ImageView)this.findViewById(R.id.task_water);
		task_line_ver = (TextView)this.findViewById(R.id.task_line_ver);
		listView = (PullToRefreshNativeListView) this.findViewById(R.id.task_listview);
		
		listView.addFooterView(footer);
		listView.setOnItemClickListener(clickItem);
		listView.setOnRefreshListener(refreshListener);
		listView.setOnScrollListener(scrollListener);
		
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// 任务list
		listTasks = new ArrayList<Task>();
		
		// taskDetailPage keeps this handler, so it must be created after handler is initialised.
		taskDetailPage = new TaskDetailPage(handler);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent can time each visit to this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector, leftTitle);
		leftTitle.setPadding(DimenUtil.dip(this, 10.0F), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}

	@Override
	protected void setImageByOriginalSize(View view, int resourceId, ViewGroup layout) {
		Drawable d;
		
		d = getResources().getDrawable(resourceId);
		view.setBackgroundDrawable(d);
		// A drawable 60 pixels wide becomes 50 pixels wide; the cast truncates any fraction.
		int dipWidth = (int)(d.getIntrinsicWidth() / 1.2);
		int dipHeight = (int)(d.getIntrinsicHeight() / 1.2);
		if(layout instanceof RelativeLayout)
			view.setLayoutParams(new RelativeLayout.LayoutParams(dipWidth, dipHeight));
		else if(layout instanceof LinearLayout)
			view.setLayoutParams(new LinearLayout.LayoutParams(dipWidth, dipHeight));
		else if(layout instanceof FrameLayout)
			view.setLayoutParams(new FrameLayout.LayoutParams(dipWidth, dipHeight));
		else
			view.setLayoutParams(new ViewGroup.LayoutParams(dipWidth, dipHeight));
	}

	/**
	 * Replaces the inherited title bar contents with the title text and a back button that
	 * finishes the activity.
	 */
	@Override
protected void initTopMenu() {
		
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		
		TextView tv_title=(TextView) this.findViewById(R.id.title_maintitle);
		tv_title.setText("任务");
		
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			TaskAtActivity.this.finish();
			}
		});
	}
	
	/**
	 * A result of RESULT_OK from either the new-task or the detail screen reloads page 1 with
	 * action 5, replacing the list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==REQUESTCODE_NEWTASK_JUMP && resultCode==RESULT_OK){
			getDatas(1, 5);
		}else if(requestCode==REQUESTCODE_TASKDETAIL_JUMP && resultCode==RESULT_OK){
			getDatas(1, 5);
		}
		
	}
	
	/**
	 * Binds tasks to rows. Each row shows a month header when its month label differs from the row
	 * above.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context context = null;
		private LayoutInflater inflater = null;
		private List<Task> list = null;
		/**
		 * Month label per row, index-aligned with list; it must be replaced whenever list is
		 * re-sorted or extended.
		 */
		public String[] endDateArr = null;

		private int resource=0;
		
		public MyAdapter(Context context, List<Task> list, String[] endDateArr,int resource) {
			this.context = context;
			this.list = list;
			this.inflater = LayoutInflater.from(context);
			this.endDateArr=endDateArr;
			this.resource=resource;
		};

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * Every row reports id 0.
		 */
		public long getItemId(int arg0) {
			return 0;
		}
		
		/**
		 * Reuses rows through ViewHolder. Each call sets every view that varies between tasks so
		 * recycled rows show the right data.
		 */
		public View getView(final int position, View convertView,
				ViewGroup arg2) {
			final String endDate=endDateArr[position];
			ViewHolder cVH;
			if (convertView == null) {
				cVH = new ViewHolder();
				convertView = inflater.inflate(resource, null);
				cVH.projecttask_single_image = (ImageView) convertView.findViewById(R.id.projecttask_single_image);
				
				// 按创建月份分类
				cVH.project_taskitem_catalog = (TextView) convertView.findViewById(R.id.project_taskitem_catalog);

				// 任务名称
				cVH.project_task_name = (TextView) convertView.findViewById(R.id.project_task_name);
				
				cVH.project_task_createday_tv=(TextView) convertView.findViewById(R.id.project_task_createday_tv);
				cVH.project_task_from_tv=(TextView) convertView.findViewById(R.id.project_task_from_tv);
				cVH.project_task_state=(TextView) convertView.findViewById(R.id.project_task_state);
				cVH.project_subtask_total_tv=(TextView) convertView.findViewById(R.id.project_subtask_total_tv);
				cVH.project_task_tixing=(TextView) convertView.findViewById(R.id.project_task_tixing);
				cVH.project_task_period=(TextView) convertView.findViewById(R.id.project_task_period);
				
				convertView.setTag(cVH);
			} else {
				cVH = (ViewHolder) convertView.getTag();
			}
			final Task task = list.get(position);
			// 设置分类
			String catalogDate = endDate;
			// With labels "03", "03", "02", headers show on rows 0 and 2 and row 1 hides its
			// header.
			if (position == 0) {// list的最上部
				cVH.project_taskitem_catalog.setVisibility(View.VISIBLE);
				cVH.project_taskitem_catalog.setText(catalogDate+"月");
			} else {
				String lastcatalogDate = endDateArr[position - 1];
				// 如果分类与上一项相同，则不显示此项分类，相当于把相同分类的项归类了。
				if (catalogDate.equals(lastcatalogDate)) {
					cVH.project_taskitem_catalog.setVisibility(View.GONE);
				} else {
					cVH.project_taskitem_catalog.setVisibility(View.VISIBLE);
					cVH.project_taskitem_catalog.setText(catalogDate+"月");
				}
			}
			
			String userid=cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
			// The icon depends on the user's role: head of the task first, then creator, otherwise
			// participant.
			if(task.getHeaderId().equals(userid)||(task.getCreateId().equals(userid) && task.getHeaderId().equals(userid))){
				cVH.projecttask_single_image.setImageResource(R.drawable.response_task);
			}else if(task.getCreateId().equals(userid)){
				cVH.projecttask_single_image.setImageResource(R.drawable.faqi_task);
			}else{
				cVH.projecttask_single_image.setImageResource(R.drawable.takepart_task);
			}
			
			
			// Tasks with a status show remaining days on a coloured background chosen by Util.
			if(task.getStatus()!=null){
				int bgcolor=Util.getTaskStateImg(TaskAtActivity.this,task);
				cVH.project_task_state.setText(Util.getTaskRemainDay(task));
				cVH.project_task_state.setBackgroundColor(bgcolor);
				cVH.project_task_state.setTextColor(TaskAtActivity.this.getResources().getColor(R.color.white));
				cVH.project_task_name.setText(task.getTaskName());
			}
			cVH.project_task_name.setText(task.getTaskName());
			
			if(!TextUtils.isEmpty(task.getCreateTime()) && task.getCreateTime().length()>=16){
				cVH.project_task_createday_tv.setText(task.getCreateTime().substring(0, 16));
			}
			// Maps device type codes 1–5 to a source name. Other codes leave the recycled view's
			// previous text in place.
			if(task.getDeviceType().equals("4")){
				cVH.project_task_from_tv.setText("android");
			}else if(task.getDeviceType().equals("5")){
				cVH.project_task_from_tv.setText("web");
			}else if(task.getDeviceType().equals("1")){
				cVH.project_task_from_tv.setText("phone");
			}else if(task.getDeviceType().equals("2")){
				cVH.project_task_from_tv.setText("ipad");
			}else if(task.getDeviceType().equals("3")){
				cVH.project_task_from_tv.setText("ipadmini");
			}
			// The subtask count must be a numeric string, because parseInt throws on anything
			// else. It is shown only when positive.
			if(Integer.parseInt(task.getSubtasks())>0){
				cVH.project_subtask_total_tv.setVisibility(View.VISIBLE);
				cVH.project_subtask_total_tv.setText(task.getSubtasks()+"个");
			}else{
				cVH.project_subtask_total_tv.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(task.getRemindTime()) && task.getRemindTime().length()>=16){
				cVH.project_task_tixing.setVisibility(View.VISIBLE);
				cVH.project_task_tixing.setText(task.getRemindTime().substring(0, 16));
			}else{
				cVH.project_task_tixing.setVisibility(View.GONE);
			}
			
			// Maps period codes 0–4 to a repeat label. Other codes leave the previous text in
			// place.
			if(task.getPeriodNum().equals("0")){
				cVH.project_task_period.setText("正常");
			}else if(task.getPeriodNum().equals("1")){
				cVH.project_task_period.setText("每周");
			}else if(task.getPeriodNum().equals("2")){
				cVH.project_task_period.setText("每月");
			}else if(task.getPeriodNum().equals("3")){
				cVH.project_task_period.setText("每季");
			}else if(task.getPeriodNum().equals("4")){
				cVH.project_task_period.setText("每年");
			}
			
			return convertView;
		}
	}
	
	/**
	 * Caches one row's child views in the row's tag, so findViewById runs only when a row is first
	 * inflated.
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
}
