/*
 * Shows the tasks of one day for one user. onCreate reads the DATE and USERID extras, binds an
 * empty list adapter and, when a connection exists, starts GetTaskListTask, which posts a signed
 * JSON request off the main thread and turns the returned task array into Task objects.
 * onPostExecute, back on the UI thread, hands those tasks to MyTaskAdapter, whose getView picks an
 * icon, a source label and a remaining-time badge for each row. Tapping a row opens
 * TaskDetailActivity with the Task as a serializable extra, and every call to finish reports
 * RESULT_OK before closing.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.Task;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class CalendarTaskListActivity extends WrapActivity {
	/**
	 * Holds the DATE extra, used both as the header text and as the createTime field of the
	 * request.
	 */
	private String date;
	private String userId;
	private TextView date_tv;
	private ListView tastlist_lv;
	private MyTaskAdapter adapter;
	/**
	 * Request code passed with the detail screen launch so its result can be told apart.
	 */
	private final int REQUESTCODE_TASKDETAIL_JUMP = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_task_list);
		initComponent();
		// The fetch runs only with a connection; otherwise a dialog is shown and the list stays
		// empty.
		if (new PhoneState(cta).isConnectedToInternet()) {
			new GetTaskListTask().execute(new Void[] {});
		} else {
			showDialog("请检查网络状态是否正常", this);
		}
	}

	private void initComponent() {
		date = getIntent().getStringExtra("DATE");
		userId = getIntent().getStringExtra("USERID");
		date_tv = (TextView) findViewById(R.id.date_tv);
		// Either extra may be null; a null date leaves the header text as the layout defines it.
		if (date != null) {
			date_tv.setText(date);
		}
		tastlist_lv = (ListView) findViewById(R.id.tastlist_lv);
		adapter = new MyTaskAdapter();
		tastlist_lv.setAdapter(adapter);
		tastlist_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Guards getItem, which indexes the backing list directly and would throw for a
				// position outside it.
				if (position < adapter.getCount() && position >= 0) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					Task task = adapter.getItem(position);
					bundle.putSerializable("task", task);
					intent.putExtras(bundle);
					intent.setClass(CalendarTaskListActivity.this,
							TaskDetailActivity.class);
					startActivityForResult(intent,
							REQUESTCODE_TASKDETAIL_JUMP);
				}
			}
		});
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Clears whatever the base class put in both title slots so only the single back button
		// remains.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView title = (TextView) findViewById(R.id.title_maintitle);
		title.setText("任务列表");
		Button back = addLeftButton();
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private class GetTaskListTask extends AsyncTask<Void, Void, String> {
		/**
		 * Filled in doInBackground and read in onPostExecute; AsyncTask makes the worker thread's
		 * writes visible to the UI thread.
		 */
		private List<Task> list;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String resultCode = null;
			// The timestamp is today's date as eight digits in yyyyMMdd form, sent Base64-encoded,
			// and the sign is Base64 of Util.md5 applied to "server" plus that same string, so
			// both fields always describe one day.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = dateFormat.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			String signBase64 = Base64Utils.encode(Util.md5(
					"server" + formatTimestamp).getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "CalendarSearchService");
				paramJson.put("service_Method", "calendarDay");
				paramJson.put("id", userId);
				paramJson.put("createTime", date);
				// The response must carry a "result" field; "0" means success and any other value
				// is passed through unchanged as the result code.
				JSONObject result = new JSONObject(ReqServer._postJson(
						"http://www.calendarsvc.example:12544", paramJson));
				if (result.getString("result").equals("0")) {
					List<JSONObject> taskList = JsonRpcUtils
							.resolveJsonArray(result.getJSONArray("taskList"));
					if (list == null) {
						list = new ArrayList<Task>();
					}
					// Each getString throws when a key is missing, which jumps to the catch and
					// fails the whole load; tasks parsed before that point are never shown, since
					// onPostExecute only adds them on "0".
					for (JSONObject jsonPr : taskList) {
						Task ts = new Task();
						String taskId = jsonPr.getString("taskId");
						String createId = jsonPr.getString("createId");
						String headerId = jsonPr.getString("headerId");
						String tasklabel = jsonPr.getString("tasklabel");
						String taskName = jsonPr.getString("taskName");
						String levels = jsonPr.getString("levels");
						String subtasks = jsonPr.getString("subtasks");
						String status = jsonPr.getString("status");
						String periodNum = jsonPr.getString("periodNum");
						String remindTime = jsonPr.getString("remindTime");
						String startDate = jsonPr.getString("startDate");
						String endDate = jsonPr.getString("endDate");
						String createTime = jsonPr.getString("createTime");
						String deviceType = jsonPr.getString("deviceType");
						ts.setTaskId(taskId);
						ts.setCreateId(createId);
						ts.setHeaderId(headerId);
						ts.setTasklabel(tasklabel);
						ts.setTaskName(taskName);
						ts.setLevels(levels);
						ts.setSubtasks(subtasks);
						ts.setStatus(status);
						ts.setPeriodNum(periodNum);
						ts.setRemindTime(remindTime);
						ts.setStartDate(startDate);
						ts.setEndDate(endDate);
						ts.setCreateTime(createTime);
						ts.setDeviceType(deviceType);
						list.add(ts);
					}
					resultCode = result.getString("result");
				} else {
					resultCode = result.getString("result");
				}
			} catch (Exception e) {
				// Any network or JSON failure collapses to a null code, which onPostExecute only
				// logs.
				resultCode = null;
				Log.e("TAG", "===_______________GetTaskListTask Exception");
			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				Log.v("TAG", "==________result is null");
			} else if (result.equals("0")) {
				// 获取数据成功
				adapter.addAll(list);
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(CalendarTaskListActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
				Log.v("TAG", "==___加载数据失败:" + result);
			}
		}

	}

	class MyTaskAdapter extends BaseAdapter {
		/**
		 * Backing rows in arrival order; this class only ever adds to it.
		 */
		private List<Task> taskLists = new ArrayList<Task>();

		public void addAll(List<Task> list) {
			taskLists.addAll(list);
		}

		public void add(Task task) {
			taskLists.add(task);
		}

		@Override
		public int getCount() {
			return taskLists.size();
		}

		@Override
		public Task getItem(int position) {
			return taskLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply its position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Standard view recycling: a new Holder inflates its own row and is stored as the tag,
			// so a reused view gets its child references back without lookups.
			if (convertView == null) {
				holder = new Holder();
				convertView = holder.view;
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			Task task = getItem(position);
			// The logged-in user id is read for every row, defaulting to an empty string when
			// absent.
			String userid = cta.sharedPreferences.getString(cta.LOGIN_USER_ID,
					"");
			// Rows led by the user get the response icon, rows only created by the user get the
			// faqi icon, and all others get the takepart icon.
			if (task.getHeaderId().equals(userid)
					|| (task.getCreateId().equals(userid) && task.getHeaderId()
							.equals(userid))) {
				holder.task_icon_iv.setImageResource(R.drawable.response_task);
			} else if (task.getCreateId().equals(userid)) {
				holder.task_icon_iv.setImageResource(R.drawable.faqi_task);
			} else {
				holder.task_icon_iv.setImageResource(R.drawable.takepart_task);
			}
			holder.taskName_tv.setText(task.getTaskName());

			// Keeps the first 16 characters, so a value shaped like yyyy-MM-dd HH:mm:ss shows up
			// to the minutes; shorter values leave the text view untouched.
			if (!TextUtils.isEmpty(task.getCreateTime())
					&& task.getCreateTime().length() >= 16) {
				holder.creatTime_tv.setText(task.getCreateTime().substring(0,
						16));
			}

			// Device codes 1 to 5 map to source labels; any other code sets no label.
			if (task.getDeviceType().equals("4")) {
				holder.comeFrom_tv.setText("来自android");
			} else if (task.getDeviceType().equals("5")) {
				holder.comeFrom_tv.setText("来自web");
			} else if (task.getDeviceType().equals("1")) {
				holder.comeFrom_tv.setText("来自phone");
			} else if (task.getDeviceType().equals("2")) {
				holder.comeFrom_tv.setText("来自ipad");
			} else if (task.getDeviceType().equals("3")) {
				holder.comeFrom_tv.setText("来自ipadmini");
			}

			// The badge is drawn only when a status exists; the value from Util.getTaskStateImg is
			// applied as a background color, with the text forced to white.
			if (task.getStatus() != null) {
				int taskstate_img = Util.getTaskStateImg(
						CalendarTaskListActivity.this, task);
				holder.remainderTime_tv.setText(Util.getTaskRemainDay(task));
				holder.remainderTime_tv.setBackgroundColor(taskstate_img);
				holder.remainderTime_tv.setTextColor(getResources().getColor(
						R.color.white));

			}

			return convertView;
		}

		class Holder {
			/**
			 * Inflated without a parent, so each holder owns exactly one row view.
			 */
			View view = LayoutInflater.from(CalendarTaskListActivity.this)
					.inflate(R.layout.task_item, null);
			ImageView task_icon_iv;
			TextView taskName_tv, creatTime_tv, comeFrom_tv, remainderTime_tv;

			public Holder() {
				task_icon_iv = (ImageView) view
						.findViewById(R.id.task_icon_iv);
				taskName_tv = (TextView) view.findViewById(R.id.taskName_tv);

				creatTime_tv = (TextView) view.findViewById(R.id.creatTime_tv);
				comeFrom_tv = (TextView) view.findViewById(R.id.comeFrom_tv);
				remainderTime_tv = (TextView) view
						.findViewById(R.id.remainderTime_tv);
			}
		}

	}

	@Override
	public void finish() {
		// Every close, whether from the back button or elsewhere, returns RESULT_OK with an intent
		// naming MyCalendarActivity; the slide animation is set right after super.finish so it
		// applies to this exit.
		Intent intent = new Intent(this, MyCalendarActivity.class);
		this.setResult(RESULT_OK, intent);
		super.finish();
		overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);

	}

}
