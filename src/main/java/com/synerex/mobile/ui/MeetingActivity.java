/*
 * Shows a paged, pull-to-refresh list of meetings for the logged-in user's region, fetched from a
 * JSON server, and lets the user open a meeting, start one or view history. onCreate reads the
 * cached login user, findView chooses between a blank prompt and the list, and
 * initPullToRefreshListView wires the adapter and requests the first page. getDatas records
 * currentpage and builds a signed request that GetDataTask posts off the main thread, turning
 * objectList into Meeting objects. onPostExecute replaces the adapter contents for page 1 and
 * appends them for later pages, and a RESULT_OK return from the add, detail or history screens
 * reloads page 1.
 */
package com.synerex.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.adapter.MeetingAdapter;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.Meeting;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.ListPopupView;
import com.synerex.mobile.view.WaitDialog;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshBase;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingActivity extends WrapActivity {
	private Context context;
	private PullToRefreshListView listView;
	private MeetingAdapter adapter;
	/**
	 * Sent unchanged as the request's type field on every load; it starts as "1".
	 */
	public String type = "1";
	private TextView rightBtn, title;
	/**
	 * Request codes for startActivityForResult; onActivityResult treats all three the same way and
	 * reloads page 1.
	 */
	public static final int ADD = 1;
	public static final int DETAIL = 2;
	public static final int HISTORY_MEETING = 3;
	private WaitDialog waitDlg;
	private AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is skipped and the rest are shifted by one, so with 3 meetings positions
			// 1 to 3 map to indices 0 to 2; taps outside that range do nothing.
			if (position <= adapter.meetings.size() && position > 0) {
				Intent intent = new Intent(context, MeetingDetailActivity.class);
				Meeting meeting = adapter.meetings.get(position - 1);
				intent.putExtra("Meeting", meeting);
				intent.putExtra("edit", true);
				startActivityForResult(intent, DETAIL);
			}
		}
	};
	/**
	 * Page index of the most recent request, set before the response arrives; pull-up reads it to
	 * pick the next page and onPostExecute reads it to choose between replace and append.
	 */
	private int currentpage;
	private View activityView;
	private RelativeLayout blank_prom_icon_rl;
	private TextView blank_prom_icon_tip;
	private TextView blank_prom_icon_tv;
	private String regionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		activityView = getLayoutInflater().inflate(R.layout.meeting, null);
		setContentView(activityView);
		// Everything below depends on the cached login user; without it the views are not looked
		// up and no data is loaded.
		if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
			ContactPeople contact = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
			regionId = contact.getRegionId();
			findView();
			// The warning is only a toast and loading still goes ahead; getDatas checks
			// connectivity again on its own.
			if (!NetUtils.hasDataConnection(context)) {
				Toast.makeText(context, "请检查网络连接状况", Toast.LENGTH_LONG).show();
			}
			// An empty region skips adapter setup so no request is sent; findView has already
			// shown the join-company prompt in that case.
			if (!TextUtils.isEmpty(regionId)) {
				initPullToRefreshListView(listView);
			}
		}
	}

	private void findView() {
		listView = (PullToRefreshListView) findViewById(R.id.meeting_listview);
		blank_prom_icon_rl = (RelativeLayout) findViewById(R.id.blank_prom_icon_rl);
		blank_prom_icon_tip = (TextView) findViewById(R.id.blank_prom_icon_tip);
		blank_prom_icon_tv = (TextView) findViewById(R.id.blank_prom_icon_tv);
		if (TextUtils.isEmpty(regionId)) {
			blank_prom_icon_rl.setVisibility(View.VISIBLE);
			blank_prom_icon_tv.setVisibility(View.VISIBLE);
			blank_prom_icon_tip.setText(getResources().getString(R.string.blank_join_company_text));
			// Uses the rightBtn created by addRightButton, so the top menu must be built before
			// findView runs.
			rightBtn.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.VISIBLE);
			blank_prom_icon_rl.setVisibility(View.GONE);
		}
		// The prompt's action opens OrganCompanyActivity with the goCreate extra so the user can
		// create or join a company.
		blank_prom_icon_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_createCom = new Intent(MeetingActivity.this, OrganCompanyActivity.class);
				intent_createCom.putExtra("goCreate", "goCreate");
				startActivity(intent_createCom);
			}
		});
	}

	public void initPullToRefreshListView(PullToRefreshListView listView) {
		// BOTH turns on pull-down, which reloads page 1, and pull-up, which asks for the next
		// page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new MyOnRefreshListener2(listView));
		adapter = new MeetingAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(clickItem);
		addDate();
	}

	/**
	 * Initial load of page 1, which onPostExecute treats as a full replacement of the list.
	 */
	private void addDate() {
		getDatas(1, 1);
	}

	class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {

		/**
		 * The list passed in is not kept; the callbacks work through the activity's own fields.
		 */
		public MyOnRefreshListener2(PullToRefreshListView ptflv) {
			super();
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			// 显示最后更新的时间
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// 执行加载任务
			getDatas(1, 1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// With currentpage 2 this requests page 3, and because it is not page 1 the result is
			// appended.
			getDatas(currentpage + 1, 1);
		}
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		title = (TextView) findViewById(R.id.title_maintitle);
		title.setText("会议列表");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The right button comes from the overridden addRightButton and opens the popup menu.
		rightBtn = addRightButton();
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTitlePop();
			}
		});

	}

	@Override
	public TextView addRightButton() {
		rightBtn = new TextView(this);
		setImageByOriginalSize(rightBtn, R.drawable.btn_create, rightTitle);
		// Left and top padding are raw pixels, while the right padding is converted from 10 dp.
		rightTitle.setPadding(10, 4, DimenUtil.dip(MeetingActivity.this, 10.0F), 4);
		rightTitle.addView(rightBtn);
		rightBtn.setGravity(Gravity.RIGHT);
		return rightBtn;
	}

	/**
	 * The button is tilted first, then the popup is shown; dismissing it in any way tilts the
	 * button back through addCancleAni.
	 */
	public void openTitlePop() {
		addClickAni();
		ListPopupView pop = new ListPopupView(MeetingActivity.this);
		pop.addItem("发起会议");
		pop.addItem("历史会议");
		pop.setItemOnClickListener(new ListPopupView.OnItemOnClickListener() {
			Intent intent = null;

			@Override
			public void onItemClick(String item, int position) {
				// Item order matches the addItem calls above: 0 starts a new meeting, 1 opens the
				// history.
				switch (position) {
				case 0:
					intent = new Intent(context, MeetingAddActivity.class);
					startActivityForResult(intent, ADD);
					break;
				case 1: // 历史会议
					intent = new Intent(context, MeetingHistoryActivity.class);
					startActivityForResult(intent, HISTORY_MEETING);
					break;
				}
			}
		});
		pop.setOnCloseListner(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				addCancleAni();
			}
		});
		pop.showAtLocation(rightTitle, Gravity.BOTTOM, 0, 0);
	}

	// 点击时的动画
	private void addClickAni() {
		// Rotates 0 to -45 degrees about the button's own centre over 500 ms; setFillAfter keeps
		// it tilted until addCancleAni runs, and the tag 1 marks the open state.
		RotateAnimation animation = new RotateAnimation(0, -45, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(500);
		animation.setFillAfter(true);
		rightBtn.clearAnimation();
		rightBtn.startAnimation(animation);
		rightBtn.setTag(1);
	}

	// 被点击后的收回动画
	private void addCancleAni() {
		// Mirror of addClickAni, rotating -45 back to 0 and setting the tag to 0.
		RotateAnimation animation = new RotateAnimation(-45, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(500);
		animation.setFillAfter(true);
		rightBtn.clearAnimation();
		rightBtn.startAnimation(animation);
		rightBtn.setTag(0);
	}

	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector, leftTitle);
		leftTitle.setPadding(DimenUtil.dip(MeetingActivity.this, 10.0F), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results leave the current list as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ADD: // 发布会议完成建列表
			case DETAIL:// 详情返回
			case HISTORY_MEETING:// 历史会议返回
				getDatas(1, 1);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 获取会议信息
	 * 
	 * @param pageIndex
	 */
	public void getDatas(int pageIndex, int action) {
		// When offline only the refresh spinner is stopped; currentpage is left unchanged, so the
		// next pull-up retries the same next page.
		if (new PhoneState(this).isConnectedToInternet()) {
			currentpage = pageIndex;
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());

			// The sign is the MD5 of "server" followed by the raw timestamp, then Base64-encoded;
			// the timestamp is sent Base64-encoded as well, so both fields come from the same
			// formatted time.
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());

			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "MettingRoomSearchService");
				paramJson.put("service_Method", "getBookList");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("regionId", regionId);
				paramJson.put("type", type);
				// startNumber carries the page index itself rather than an item offset: page 2
				// sends "2" with pageSize "25".
				int startNum = pageIndex;
				paramJson.put("startNumber", String.valueOf(startNum));
				paramJson.put("pageSize", String.valueOf(25));
				new GetDataTask(paramJson).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			listView.onRefreshComplete();
		}
	}

	/**
	 * Fetches and parses one page in the background and keeps the parsed list in meetings for
	 * onPostExecute to hand to the adapter.
	 */
	class GetDataTask extends AsyncTask<Void, Void, JSONObject> {
		private JSONObject mParamJson;
		List<Meeting> meetings;

		public GetDataTask(JSONObject paramJson) {
			this.mParamJson = paramJson;
		}

		@Override
		protected void onPreExecute() {
			// The wait dialog is a shared activity field, so a task only creates one when none is
			// open, and the first task to finish closes it.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(context);
				waitDlg.setStyle(1);
				waitDlg.setText("正在加载数据,请稍等");
				waitDlg.show();
			}
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				// A missing objectList or any missing field in a row throws, and the whole page
				// then yields null rather than a partial list.
				JSONObject object = new JSONObject(ReqServer._postJson("http://server.example:12544", mParamJson));
				JSONArray jsonArray = object.getJSONArray("objectList");
				meetings = new ArrayList<Meeting>();
				List<JSONObject> docJsonList = JsonRpcUtils.resolveJsonArray(jsonArray);
				for (int i = 0; i < docJsonList.size(); i++) {
					JSONObject obj = docJsonList.get(i);
					Meeting m = new Meeting();
					m.setObjectId(obj.getString("objectId"));
					m.setTitle(obj.getString("name"));
					m.setStarttime(obj.getString("startTime"));
					m.setEndtime(obj.getString("endTime"));
					m.setCode(obj.getString("num"));
					meetings.add(m);
				}
				// The raw response is returned so that onPostExecute can read its result code; the
				// rows travel separately in meetings.
				return object;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
				waitDlg = null;
			}
			// The refresh indicator is stopped on both success and failure so the pull gesture can
			// be used again.
			listView.onRefreshComplete();
			// A null result leaves the adapter and the blank prompt untouched.
			if (result == null) {
				meetings = null;
			} else {
				super.onPostExecute(result);
				try {
					// "0" means success; page 1 replaces the whole list and later pages are added
					// to the end.
					if (result.getString("result").equals("0")) {
						if (currentpage == 1) {
							adapter.clear();
							adapter.setDateList(meetings);
						} else {
							adapter.addMeetings(meetings);
						}
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(context, "获取会议列表失败", Toast.LENGTH_SHORT).show();
					}
					// The blank prompt is shown whenever the adapter ends up empty, including
					// after a failure code on the first load.
					if (null != meetings && !adapter.isEmpty()) {
						blank_prom_icon_rl.setVisibility(View.GONE);
					} else {
						blank_prom_icon_rl.setVisibility(View.VISIBLE);
						blank_prom_icon_tip.setText(getResources().getString(R.string.blank_resource_text));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
