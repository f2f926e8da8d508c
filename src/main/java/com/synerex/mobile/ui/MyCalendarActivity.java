/*
 * Shows a month calendar that marks the days on which the selected user has entries, lists the
 * work reports for a chosen day, and offers a sliding side menu of people whose calendars can be
 * viewed. onCreate sets up the menu, then initComponent, addListener and initDate, which starts
 * the first month query and the shared-person query. Three background tasks post signed JSON
 * requests and update the widgets on the UI thread. They share currentUserId (whose calendar is
 * shown), markedMonth (months already requested), selectedDate (the day for reports) and reports.
 * Switching person in the menu clears all marks and requested months so that months are fetched
 * again for that person.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.adapter.WorkReportAdapter;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.slidermenu.lib.SlidingMenu;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.CalendarWeight;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCalendarActivity extends WrapActivity {

	private ListView workReport_listview;

	private CalendarWeight calendar;

	private TextView calendar_month;

	private TextView calendar_today_tv;

	private TextView currentMonth_task_tv;

	private ListView personList_lv;

	private SlidingMenu slidingMenu = null;

	private PersonAdapter adapter;

	/**
	 * Starts as the logged-in user's id and is replaced by a tapped person's id; every month and
	 * report request sends it, and PersonAdapter highlights the row whose id matches.
	 */
	private String currentUserId;// 当前选中的用户id

	/**
	 * Keys of the form year + "-" + unpadded month (month 3 gives "<year>-3"), added before a
	 * month request runs so the same month is not requested twice; a failed request removes its
	 * key again.
	 */
	private List<String> markedMonth = new ArrayList<String>();

	private WorkReportAdapter workAdapter;

	/**
	 * Filled in the background by GetWorkReport and handed to workAdapter only after a successful
	 * result.
	 */
	private List<String> reports;

	/**
	 * Day whose work reports are requested, as produced by the calendar widget; GetWorkReport
	 * appends a start and end time to it.
	 */
	private String selectedDate;
	UserLogDao userLogDao;
	UserLog userLog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_calendar);
		// The DAO and current user id must be set before initComponent and the listeners, because
		// the adapter and the click handlers read them.
		userLogDao = cta.getUserLogDao(this);
		currentUserId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		slidingMenu = new SlidingMenu(this);// 初始化slidingMenu
		slidingMenu.setMode(1);
		slidingMenu.setTouchModeAbove(0);
		slidingMenu.setMenu(R.layout.calendar_about_me);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		// The behind offset is three fifths of the screen width, taken from the base activity's
		// screenWidth.
		slidingMenu.setBehindOffset(screenWidth * 3 / 5);
		slidingMenu.attachToActivity(this,
				1);
		// Views must be found before addListener attaches handlers to them and before initDate
		// reads the calendar's year and month.
		initComponent();
		addListener();
		initDate();
	}

	private void initComponent() {
		workAdapter = new WorkReportAdapter(this);
		workReport_listview = (ListView) findViewById(R.id.workReport_listview);
		workReport_listview.setAdapter(workAdapter);
		calendar = (CalendarWeight) findViewById(R.id.calendar);
		calendar_month = (TextView) findViewById(R.id.calendar_month);
		calendar_today_tv = (TextView) findViewById(R.id.calendar_today_tv);
		currentMonth_task_tv = (TextView) findViewById(R.id.currentMonth_task_tv);
		calendar_month.setText(calendar.getCalendarYear() + "年"
				+ calendar.getCalendarMonth() + "月");
		currentMonth_task_tv.setText(calendar.getCalendarYear() + "年"
				+ calendar.getCalendarMonth() + "月");

		personList_lv = (ListView) findViewById(R.id.shareperson_lv);
		adapter = new PersonAdapter();
		personList_lv.setAdapter(adapter);
		personList_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the person who is already selected does nothing; a different person
				// triggers a full reload of that person's marks for the month on screen.
				if (!currentUserId.equals(adapter.getItem(position).getUserId())) {
					currentUserId = adapter.getItem(position).getUserId();
					adapter.notifyDataSetChanged();
					// Marks and requested-month keys both belong to the previous person, so both
					// are cleared; without clearing markedMonth the addMark and initDate checks
					// would skip the months already seen.
					calendar.removeAllMarks();
					markedMonth.clear();
					if (new PhoneState(cta).isConnectedToInternet()) {
						new GetTaskAsMonthTask(calendar.getCalendarYear(),
								calendar.getCalendarMonth()).execute();
					} else {
						showDialog("请检查网络状态是否正常", MyCalendarActivity.this);
					}
				}
			}
		});
	};
	/**
	 * Dispatches on view id: the share item records a usage log and opens CalendarShareActivity
	 * with edit set to true and from set to "1"; the add item opens TaskNewActivity. Other ids are
	 * ignored.
	 */
	public void Onclick(View v)
	{
	    switch (v.getId()) {
		case R.id.share_tv:
			// Each tracked click builds a UserLog with an event code, a label, the logged-in id
			// and name and the current time, then saves it through userLogDao.
			userLog = new UserLog("700018", "点共享", cta.sharedPreferences.getString(
	    			cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil
	    	    			.getCurrentDateTime(),"1",null,null, "4");
			userLogDao.saveUserLog(userLog);
	    	Intent i = new Intent(MyCalendarActivity.this, CalendarShareActivity.class);
	    	 i.putExtra("edit", true);
	    	 i.putExtra("from", "1");
	 	    startActivity(i);
			break;
		case R.id.add_task_tv:
			Intent intent = new Intent(this, TaskNewActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	private void addListener() {
		calendar_today_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Redraws the calendar and moves the single highlight to today; the title uses a
				// zero-padded month here, unlike the unpadded text set by the date-changed
				// listener.
				calendar.showCalendar();
				calendar.removeAllBgColor();
				calendar.setCalendarDayBgColor(
						calendar.format(new Date()),
						R.drawable.item_blue);
				calendar_month.setText(new SimpleDateFormat("yyyy年MM月")
						.format(new Date()));
				// Today's reports are only fetched when a network is present; offline, the
				// highlight moves but the report list keeps its old content.
				selectedDate = calendar.format(new Date());
				if (NetUtils.hasNetwork(MyCalendarActivity.this)) {
					new GetWorkReport().execute();
				}
				
				userLog = new UserLog("700015", "点进今天", cta.sharedPreferences.getString(
		    			cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil
		    	    			.getCurrentDateTime(),"1",null,null, "4");
				userLogDao.saveUserLog(userLog);
			}
		});
		// Keeps both month labels in step with the month the widget shows after paging.
		calendar.setOnCalendarDateChangedListener(new CalendarWeight.OnCalendarDateChangedListener() {
			public void onCalendarDateChanged(int year, int month) {
				calendar_month.setText(year + "年" + month + "月");
				currentMonth_task_tv.setText(year + "年" + month + "月");
			}
		});
		RelativeLayout calendar_last_month = (RelativeLayout) findViewById(R.id.calendar_last_month);
		calendar_last_month.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				userLog = new UserLog("700016", "点左箭头", cta.sharedPreferences.getString(
		    			cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil
		    	    			.getCurrentDateTime(),"1",null,null, "4");
				userLogDao.saveUserLog(userLog);
				calendar.lastMonth();
			}
		});

		RelativeLayout calendar_next_month = (RelativeLayout) findViewById(R.id.calendar_next_month);
		calendar_next_month.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				userLog = new UserLog("700017", "点右箭头", cta.sharedPreferences.getString(
		    			cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil
		    	    			.getCurrentDateTime(),"1",null,null, "4");
				userLogDao.saveUserLog(userLog);
				calendar.nextMonth();
			}
		});

		// Taps on days of the neighbouring months shown in the grid page the calendar instead of
		// selecting the day; only days of the shown month are highlighted and queried.
		calendar.setOnCalendarClickListener(new CalendarWeight.OnCalendarClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onCalendarClick(int row, int col, String dateFormat) {
				// Takes the text between the first and last hyphen of the tapped date as its month
				// number.
				int month = Integer.parseInt(dateFormat.substring(
						dateFormat.indexOf("-") + 1,
						dateFormat.lastIndexOf("-")));

				// Example: showing month 1 and tapping a day of month 12 gives 1 - 12 = -11, so
				// the calendar goes back; showing month 12 and tapping month 1 gives 12 - 1 = 11,
				// which falls to the next test, where 1 - 12 = -11 moves forward.
				if (calendar.getCalendarMonth() - month == 1// 跨年跳转
						|| calendar.getCalendarMonth() - month == -11) {
					calendar.lastMonth();

				} else if (month - calendar.getCalendarMonth() == 1 // 跨年跳转
						|| month - calendar.getCalendarMonth() == -11) {
					calendar.nextMonth();

				} else {
					// All highlights are cleared first so that only the tapped day stays marked.
					calendar.removeAllBgColor();
					calendar.setCalendarDayBgColor(dateFormat,
							R.drawable.item_blue);
					selectedDate = dateFormat;
					if (NetUtils.hasNetwork(MyCalendarActivity.this)) {
						new GetWorkReport().execute();
					} else {
						Toast.makeText(MyCalendarActivity.this, "请检查网络连接状况",
								2000).show();

					}
				}
			}
		});
		// Called when the widget wants marks; the key is built from the widget's current year and
		// month, and a month already in markedMonth is not requested again.
		calendar.setOnAddMarkListener(new CalendarWeight.OnAddMarkListener() {
			@Override
			public void addMark(int year, int month) {
				if (!markedMonth.contains(calendar.getCalendarYear() + "-"
						+ calendar.getCalendarMonth())) {
					if (new PhoneState(cta).isConnectedToInternet()) {
						new GetTaskAsMonthTask(calendar.getCalendarYear(),
								calendar.getCalendarMonth()).execute();
					} else {
						showDialog("请检查网络状态是否正常", MyCalendarActivity.this);
					}
				}
			}
		});
	}

	/**
	 * On the first call markedMonth is empty, so both the month marks and the shared-person list
	 * are requested; offline, a dialog is shown and neither is loaded.
	 */
	public void initDate() {
		if (!markedMonth.contains(calendar.getCalendarYear() + "-"
				+ calendar.getCalendarMonth())) {
			if (new PhoneState(cta).isConnectedToInternet()) {
				new GetTaskAsMonthTask(calendar.getCalendarYear(),
						calendar.getCalendarMonth()).execute();
				new GetSharedPersonTask().execute();
			} else {
				showDialog("请检查网络状态是否正常", MyCalendarActivity.this);
			}
		}

	}

	/**
	 * Rebuilds both title bars: the left button closes the screen, and the right button records a
	 * usage log and opens the sliding menu of shared people.
	 */
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		((TextView) findViewById(R.id.title_maintitle)).setText("日历");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		TextView rightBtn = addRightButton();
		rightBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				userLog = new UserLog("700014", "点右上角查看打开共享名单", cta.sharedPreferences.getString(
		    			cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil
		    	    			.getCurrentDateTime(),"1",null,null, "4");
				userLogDao.saveUserLog(userLog);

				slidingMenu.showMenu();
			}
		});
	};

	/**
	 * Reuses the base activity's tv_finish view, relabelled and added to the right title area,
	 * rather than creating a new view.
	 */
	@Override
	public TextView addRightButton() {
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("查看");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}

	/**
	 * Creates a back button with a left padding of 10 dip and fixed 4/10/4 pixel padding on the
	 * other sides of the container.
	 */
	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector,
				leftTitle);
		leftTitle.setPadding(DimenUtil.dip(this, 10.0F), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}

	/**
	 * Loads up to 100 people from the first page of the shared-user list for the logged-in user
	 * and appends them to the side menu adapter.
	 */
	class GetSharedPersonTask extends AsyncTask<Void, Void, String> {
		private List<ContactPeople> list;

		@Override
		protected String doInBackground(Void... params) {

			// The timestamp is today's date as yyyyMMdd; the other tasks use Util.formatTimeString
			// instead.
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			// The signature is the Base64 of the MD5 hex of "server" followed by the plain
			// timestamp, while the timestamp itself is sent Base64-encoded.
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			String string;
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "CalendarSearchService");
				paramJson.put("service_Method", "shareUserMyList");
				paramJson.put("id",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("startNumber", String.valueOf(1));
				paramJson.put("pageSize", String.valueOf(100));
				JSONObject result = new JSONObject((ReqServer._postJson(
						"http://calendar-server.example:12544",
						paramJson)));
				// A result of "0" means success; any other code is passed on to onPostExecute,
				// which shows a load-failure toast.
				if (result.getString("result").equals("0")) {
					JSONArray personJsonArray = result
							.getJSONArray("userList");
					List<JSONObject> taskList = JsonRpcUtils
							.resolveJsonArray(personJsonArray);
					// list is only created on the success path, and onPostExecute reads it only
					// when the result is "0".
					if (list == null) {
						list = new ArrayList<ContactPeople>();
					}
					for (JSONObject jsonPr : taskList) {
						ContactPeople people = new ContactPeople();
						people.setUserId(jsonPr.getString("userId"));
						people.setUserName(jsonPr.getString("username"));
						people.setHeadId(jsonPr.getString("headId"));
						list.add(people);
					}
					return result.getString("result");
				} else {
					return result.getString("result");
				}

			} catch (Exception e) {
				Log.e("TAG", "===_______________GetTaskListTask Exception");
			}
			// Any exception, including a missing JSON field, ends here with null, which
			// onPostExecute only logs.
			return string = null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				Log.v("TAG", "==________result is null");
			} else if (result.equals("0")) {
				adapter.addAll(list);
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(MyCalendarActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
				Log.v("TAG", "==___加载数据失败:" + result);
			}
		}
	}

	/**
	 * Holds the people in the side menu; the constructor seeds it with the cached login-user
	 * contact when that cache exists, so fetched people follow it.
	 */
	class PersonAdapter extends BaseAdapter {

		private List<ContactPeople> list = new ArrayList<ContactPeople>();

		public PersonAdapter() {
			if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
				ContactPeople contact = (ContactPeople) Util.webUtil
						.readObject(CommonData.SAVE_LOGIN_USER_DATA);
				list.add(contact);
			}
		}

		/**
		 * Appends without removing duplicates, so calling it again repeats entries.
		 */
		public void addAll(List<ContactPeople> list) {
			this.list.addAll(list);
		}

		public void add(ContactPeople cp) {
			list.add(cp);
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public ContactPeople getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		/**
		 * Reuses row views through a Holder stored as the view tag, inflating a new row only when
		 * convertView is null.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = holder.view;
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// The row matching currentUserId is drawn in black and the others in dim grey, which
			// is why the click handler calls notifyDataSetChanged after changing the id.
			if (currentUserId.equals(getItem(position).getUserId())) {
				holder.userName_tv.setTextColor(getResources().getColor(
						R.color.black));
			} else {
				holder.userName_tv.setTextColor(getResources().getColor(
						R.color.DimGray));
			}
			holder.userName_tv.setText(getItem(position).getUserName());
			Util.updateUserHead(holder.userHead_iv, getItem(position));
			return convertView;
		}

		/**
		 * Inflates person_item when constructed and keeps its name and head views, so getView does
		 * not look them up again.
		 */
		class Holder {
			View view = LayoutInflater.from(MyCalendarActivity.this).inflate(
					R.layout.person_item, null);
			TextView userName_tv = (TextView) view
					.findViewById(R.id.userName_tv);
			ImageView userHead_iv = (ImageView) view
					.findViewById(R.id.userHead_iv);
		}
	}


	/**
	 * Fetches the days of one month on which the current user has entries and turns them into full
	 * date strings for calendar.addMarks.
	 */
	private class GetTaskAsMonthTask extends AsyncTask<String, Void, String> {
		private String currentMonth;
		private List<String> list;
		private String month;
		private int year;

		/**
		 * Example: for month 3, currentMonth becomes "03" while month becomes "<year>-3"; month is
		 * both the markedMonth key and the createTime sent to the server.
		 */
		public GetTaskAsMonthTask(int year, int currentMonth) {
			if (currentMonth < 10) {
				this.currentMonth = "0" + currentMonth;
			} else {
				this.currentMonth = currentMonth + "";
			}
			this.year = year;
			month = year + "-" + currentMonth;
			list = new ArrayList<String>();
		}

		@Override
		protected void onPreExecute() {
			// The key is added on the UI thread before the request starts, so a second addMark for
			// the same month during the request is skipped.
			markedMonth.add(month);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils
						.encode(formatTimestamp.getBytes());
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				JSONObject paramJson = new JSONObject();
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "CalendarSearchService");
				paramJson.put("service_Method", "calendarMonth");
				paramJson.put("id", currentUserId);
				paramJson.put("createTime", month);
				JSONObject result = new JSONObject((ReqServer._postJson(
						"http://calendar-server.example:12544",
						paramJson)));
				if ("0".equals(result.getString("result"))) {
					String days = result.getString("day");
					if (!StringUtils.isNullOrEmpty(days)) {
						// The server answers with a comma-separated list of day numbers; an empty
						// or null value leaves list empty and no marks are added.
						String[] daylist = days.split(",");
						list = new ArrayList<String>();
						for (int i = 0; i < daylist.length; i++) {
							// Days below 10 get a leading zero, so day "5" of month 3 becomes
							// "<year>-03-05" and day "12" becomes "<year>-03-12"; a non-numeric
							// entry throws and the task returns null.
							if (Integer.valueOf(daylist[i]) < 10) {
								list.add(year + "-" + currentMonth + "-0"
										+ daylist[i]);
							} else {
								list.add(year + "-" + currentMonth + "-"
										+ daylist[i]);
							}
						}
					}
					return result.getString("result");
				} else {
					return result.getString("result");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On null the key is removed so a later addMark or initDate can retry; an error code
			// keeps the key, so that month is not asked for again.
			if (result == null) {
				markedMonth.remove(month);
			} else if ("0".equals(result)) {
				calendar.addMarks(list, 0);
			} else {
				Log.e("TAG", "_______==" + result);
			}
		}
	}

	/**
	 * Loads the work report contents of the current user for selectedDate and shows them in the
	 * report list.
	 */
	private class GetWorkReport extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils
						.encode(formatTimestamp.getBytes());
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				JSONObject paramJson = new JSONObject();
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "workReportSearchService");
				paramJson.put("service_Method", "workItemList");
				paramJson.put("id", currentUserId);
				// The query covers the whole selected day, from 00:00:00 to 23:59:59.
				paramJson.put("startDate", selectedDate + " 00:00:00");
				paramJson.put("endDate", selectedDate + " 23:59:59");
				JSONObject result = new JSONObject((ReqServer._postJson(
						"http://calendar-server.example:12544",
						paramJson)));
				Log.d(MyCalendarActivity.class.getSimpleName(), result + "");
				if ("0".equals(result.getString("result"))) {
					JSONArray personJsonArray = result
							.getJSONArray("workItemList");
					List<JSONObject> taskList = JsonRpcUtils
							.resolveJsonArray(personJsonArray);
					// The shared reports list is cleared before being filled, so it holds only the
					// latest day's contents.
					if (reports == null) {
						reports = new ArrayList<String>();
					}
					reports.clear();
					for (JSONObject jsonPr : taskList) {
						reports.add(jsonPr.getString("content"));
					}
					return result.getString("result");
				} else {
					return result.getString("result");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Both a null result and a server error code show the same failure toast and leave the
			// previous reports displayed.
			if (result == null) {
				Toast.makeText(MyCalendarActivity.this, "获取日报失败", Toast.LENGTH_SHORT).show();
			} else if ("0".equals(result)) {
				workAdapter.setDateList(reports);
				workAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(MyCalendarActivity.this, "获取日报失败", Toast.LENGTH_SHORT).show();
				Log.e("TAG", "_______==" + result);
			}
		}
	}

}
