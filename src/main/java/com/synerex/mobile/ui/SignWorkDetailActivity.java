/*
 * Shows a paged, pull-to-refresh list of people for one attendance exception category: late
 * arrival, missed start-of-day punch, early leave or missed end-of-day punch. onCreate reads the
 * category, object id and date from the launching intent. switchTitle turns the category into the
 * screen title and the type and status request fields. initData then wires the list and adapter
 * and starts the first load. getDatas builds a timestamped, signed JSON request and runs a
 * GetDataTask, which parses the rows into ContactPeople in the background and then replaces or
 * appends the adapter's rows on the UI thread, depending on the shared currentpage field.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.RoundImage;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshBase;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignWorkDetailActivity extends WrapActivity {

	/**
	 * Rebuilt by every GetDataTask in doInBackground and read in onPostExecute; on page 1 the
	 * adapter takes this very list instance as its data.
	 */
	List<ContactPeople> contactPeoples;
	private PullToRefreshListView listView;
	private String title;
	private int titleId;
	private int type;
	private int status;
	private String objectId;
	private String createTime;
	/**
	 * 1-based page number sent as startNumber; getDatas stores it, pull-up increments it, and
	 * onPostExecute reads it to choose between replacing and appending rows.
	 */
	private int currentpage;
	private WaitDialog waitDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.sign_report_work_detail);
		
		// The launching intent must carry extras. Without a titleId, title stays null, type and
		// status stay 0, and initData sets up no list and loads nothing.
		Bundle b = getIntent().getExtras();
		if (b.containsKey("titleId")) {
			titleId = b.getInt("titleId");
			switchTitle(titleId);
		}
		// Both keys must be present together; if either is missing, objectId and createTime stay
		// null for every request.
		if (b.containsKey("objectId") && b.containsKey("createTime")) {
			objectId = b.getString("objectId");
			createTime = b.getString("createTime");
		}
		// Runs after switchTitle so that title already holds the text shown in the header.
		initTopMenu();
		initData();
	}

	/**
	 * Maps the category to request fields, e.g. 3 gives early leave with type 2 and status 3. Any
	 * id outside 1 to 4 leaves all three fields unchanged.
	 */
	public void switchTitle(int titleId) {
		if (titleId == 1) {
			title = "上班迟到";
			type = 1;
			status = 3;
		} else if (titleId == 2) {
			title = "上班未打卡";
			type = 1;
			status = 1;
		} else if (titleId == 3) {
			title = "下班早退";
			type = 2;
			status = 3;
		} else if (titleId == 4) {
			title = "下班未打卡";
			type = 2;
			status = 1;
		}

	}

	/**
	 * All four categories get identical setup; any other titleId skips both list setup and the
	 * initial load.
	 */
	private void initData() {
		listView = (PullToRefreshListView) findViewById(R.id.lv_sign_report_work_detail);
		switch (titleId) {
		case 1:
			initPullToRefreshListView(listView);
			break;
		case 2:
			initPullToRefreshListView(listView);
			break;
		case 3:
			initPullToRefreshListView(listView);
			break;
		case 4:
			initPullToRefreshListView(listView);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();

		leftTitle.removeAllViews();
		rightTitle.removeAllViews();

		TextView tvTitle = (TextView) findViewById(R.id.title_maintitle);
		tvTitle.setText(title);

		Button back_button = addLeftButton();
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The wait dialog is created once and reused by later loads; it is closed when a GetDataTask
	 * finishes, or at once when there is no connection.
	 */
	private void addDate(){
		if (waitDlg == null) {
			waitDlg = new WaitDialog(this);
			waitDlg.setStyle(1);
		}
		waitDlg.setText("正在加载数据，请稍等");
		waitDlg.show();
		getDatas(1, 1);
	}
	
	/**
	 * Mode.BOTH enables pull-down to reload page 1 and pull-up for the next page. The adapter must
	 * be assigned before addDate, because onPostExecute writes into simpleAdapter.
	 */
	public void initPullToRefreshListView(PullToRefreshListView rtflv) {
		rtflv.setMode(PullToRefreshBase.Mode.BOTH);
		rtflv.setOnRefreshListener(new MyOnRefreshListener2(rtflv));
		simpleAdapter = new SignnopeopleAdapter(this);
		listView.setAdapter(simpleAdapter);
		simpleAdapter.notifyDataSetChanged();
		listView.setOnItemClickListener(clickItem);
		
		addDate();
	}

	class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {

		public MyOnRefreshListener2(PullToRefreshListView ptflv) {
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Time label shown on the pull-down header as the moment of the last refresh.
			String label = DateUtils.formatDateTime(
					getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
					| DateUtils.FORMAT_SHOW_DATE
					| DateUtils.FORMAT_ABBREV_ALL);

			// 更新下拉组件上一次数据更新的时间
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// Resetting to page 1 makes onPostExecute clear and replace the rows instead of
			// appending.
			getDatas(1, 1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// E.g. after page 1 has loaded, currentpage becomes 2 and the rows that come back are
			// appended below the existing ones.
			currentpage++;
			getDatas(currentpage, 1);
		}

	}

	public void getDatas(int currentpage, int action) {
		// Stored before the request so that onPostExecute can tell a first page from a later one.
		this.currentpage = currentpage;
		// 判断网络是否良好
		PhoneState phoneState = new PhoneState(this);
		// When offline no request is made, and both the dialog and the refresh spinner are stopped
		// so the screen does not stay in a loading state.
		if (phoneState.isConnectedToInternet()) {
			String timeString = Util.formatTimeString();
			// The timestamp goes out Base64-encoded, and sign is the Base64 of the MD5 of a fixed
			// prefix followed by the same time string, so both fields come from one timeString.
			String timestamp_base64 = Base64Utils.encode(timeString.getBytes());
			String sign_start = "server" + timeString;
			String sign_md5 = Util.md5(sign_start);
			String sign_base64 = Base64Utils.encode(sign_md5.getBytes());
			JSONObject payLoad = new JSONObject();
			try {
				payLoad.put("timestamp", timestamp_base64);
				payLoad.put("sign", sign_base64);
				payLoad.put("service_Type", "SignInSearchService");
				payLoad.put("service_Method", "signInRecordDetailList");
				// Logged-in user id from shared preferences, or an empty string when none is
				// stored.
				payLoad.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				payLoad.put("objectId", objectId);
				payLoad.put("createTime", createTime);
				payLoad.put("type", type);
				// 上班未打卡，下班未打卡 status状态为1
				// 上班迟到、下班早退   status状态为3
				payLoad.put("status", status);
				// Page number and the fixed page size of 25 are sent as strings.
				payLoad.put("startNumber", String.valueOf(currentpage));
				payLoad.put("pageSize", String.valueOf(25));

				// A fresh task is built for each request, since an AsyncTask instance can be
				// executed only once.
				GetDataTask getDataTask = new GetDataTask(payLoad);
				getDataTask.execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			if (null != waitDlg) {
				if (waitDlg.isShowing()) {
					waitDlg.close();
				}
			}
			listView.onRefreshComplete();
		}

	}

	class GetDataTask extends AsyncTask<Void, Void, JSONObject> {
		private JSONObject mParamJson;

		public GetDataTask(JSONObject paramJson) {
			this.mParamJson = paramJson;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				// Any failure, whether network, response parsing or a missing field, ends in the
				// catch blocks and returns null.
				String result = ReqServer._postJson("http://www.server.example:12544", mParamJson);
				JSONObject json = new JSONObject(result);
				JSONArray jsonArray = json.getJSONArray("objectList");
				contactPeoples = new ArrayList<ContactPeople>();
				List<JSONObject> docJsonList = JsonRpcUtils.resolveJsonArray(jsonArray);
				for (int i = 0; i < docJsonList.size(); i++) {
					JSONObject obj = docJsonList.get(i);
					// Each element must have all five string fields; a missing one makes getString
					// throw, which discards the whole page.
					String username = obj.getString("username");
					String headId = obj.getString("headId");
					String departmentName = obj.getString("departmentName");
					String pos = obj.getString("pos");
					String createTime = obj.getString("createTime");
					ContactPeople cp = new ContactPeople();
					cp.setUserName(username);
					cp.setHeadId(headId);
					cp.setDepartmentName(departmentName);
					cp.setCreateTime(createTime);
					cp.setPos(pos);

					contactPeoples.add(cp);
				}
				// The whole response is returned so that onPostExecute can check its result code.
				return json;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			if (waitDlg.isShowing()) {
				waitDlg.close();
			}
			listView.onRefreshComplete();
			// On failure the shared list is dropped and the adapter keeps its current rows.
			if (result == null) {
				contactPeoples = null;
			} else {
				super.onPostExecute(result);
				try {
					// Only a result of "0" changes the list; any other code leaves the displayed
					// rows as they were.
					if (result.getString("result").equals("0")) {
						if (currentpage == 1) {
							simpleAdapter.clear();
							// From here the adapter and contactPeoples share one list instance.
							simpleAdapter.setDataList(contactPeoples);
						}else{
							simpleAdapter.addPeopleLists(contactPeoples);
						}
						simpleAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}

	}

	private AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> a, View v, int position, long id) {

		}
	};

	SignnopeopleAdapter simpleAdapter;
	private Context context;

	/**
	 * Backs the list with ContactPeople rows, one inflated row layout per view, reused through a
	 * Holder tag.
	 */
	private class SignnopeopleAdapter extends BaseAdapter {
		private Activity activity;
		private List<ContactPeople> peoplelists = new ArrayList<ContactPeople>();

		public SignnopeopleAdapter(Activity act) {
			this.activity = act;
		}

		public void clear() {
			peoplelists.clear();
		}

		public void setDataList(List<ContactPeople> peoplelists) {
			// Keeps the given list itself rather than a copy.
			this.peoplelists = peoplelists;
		}

		public void addPeopleLists(List<ContactPeople> peoplelists) {
			for (ContactPeople l : peoplelists) {
				this.peoplelists.add(l);
			}
		}

		@Override
		public int getCount() {
			return peoplelists.size();
		}

		@Override
		public ContactPeople getItem(int position) {
			return peoplelists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// A new Holder inflates its own row in its initializer, so its view is ready to be
			// tagged and returned.
			if (convertView == null) {
				holder = new Holder();
				convertView = holder.view;
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			ContactPeople contact = getItem(position);
			
			holder.tv_sign_report_work_detail_username.setText(contact.getUserName());
			holder.tv_sign_report_work_detail_department.setText(contact.getDepartmentName());
			// The avatar is loaded asynchronously through the shared ImageLoader, keyed by the
			// person's headId.
			ImageLoader.getInstance().displayImage("http://www.server.example/rest/download/" + contact.getHeadId(), holder.iv_sign_user_header, Util.getContactsViewPagerOption());
			holder.tv_sign_report_work_detail_pos.setText(contact.getPos());
			holder.tv_sign_report_work_detail_date.setText(contact.getCreateTime());

			return convertView;
		}

		/**
		 * Its instance initializer inflates the row layout and looks up the child views once, so
		 * later getView calls only rebind text and the image.
		 */
		private class Holder {
			public View view;
			private TextView tv_sign_report_work_detail_username;
			private TextView tv_sign_report_work_detail_department;
			private RoundImage iv_sign_user_header;
			private TextView tv_sign_report_work_detail_pos;
			private TextView tv_sign_report_work_detail_date;
			
			{
				view = LayoutInflater.from(SignWorkDetailActivity.this).inflate(R.layout.sign_report_work_detail_item, null);
				tv_sign_report_work_detail_username = (TextView) view.findViewById(R.id.tv_sign_report_work_detail_username);
				tv_sign_report_work_detail_department=  (TextView) view.findViewById(R.id.tv_sign_report_work_detail_department);
				
				iv_sign_user_header=(RoundImage)view.findViewById(R.id.iv_sign_user_header);
				tv_sign_report_work_detail_pos = (TextView) view.findViewById(R.id.tv_sign_report_work_detail_pos);
				tv_sign_report_work_detail_date = (TextView) view.findViewById(R.id.tv_sign_report_work_detail_date);
			}
		}

	}

}
