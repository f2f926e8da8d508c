/*
 * Shows a searchable, paged list of companies and sends a request to join the one the user taps. A
 * search term from the text box or the title button is stored in searchName, and getDatas posts a
 * signed query built from it and the current page to the server on a GetDataTask. When the task
 * finishes, it either replaces the adapter's list (page 1) or appends to it, depending on the
 * shared currentpage field. Tapping a row opens a popup where a message is typed, and
 * AddCompanyTask submits it; a "0" result closes the activity with RESULT_OK.
 */
package com.synerex.mobile.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.CootastWindow;
import com.synerex.mobile.view.WaitDialog;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshBase;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshBase.Mode;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshBase.OnRefreshListener2;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinCompanyActivity extends WrapActivity {
	private PullToRefreshListView companys_lv;
	private EditText query;
	List<ContactPeople> companyList;
	private CompanyAdapter adapter;
	/**
	 * Page last requested; set by getDatas and read later in GetDataTask.onPostExecute to choose
	 * between replacing and appending rows.
	 */
	private int currentpage;
	InputMethodManager imm = null;
	/**
	 * Search filter sent as "name" in every list request; an empty string is sent when no search
	 * is active.
	 */
	private String searchName = "";
	private ImageButton clearSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join_company);
		findView();
		// Without a network the list gets no adapter or listeners, so no first page is requested.
		if (NetUtils.hasNetwork(JoinCompanyActivity.this)) {
			if (companys_lv != null)
				initPullToRefreshListView(companys_lv);
		} else
			Toast.makeText(this, "请检查网络连接状况！ ", 1000).show();
	}

	private void addDate() {// 加载数据列表
		getDatas(1, 1);// 适用与第一次加载
	}

	/**
	 * Wires pull-to-refresh in both directions, the adapter over companyList, touch and click
	 * handlers, then loads page 1; companyList must already be created by findView.
	 */
	public void initPullToRefreshListView(PullToRefreshListView rtflv) {
		// 设置刷新模式
		rtflv.setMode(Mode.BOTH);
		// 设置刷新事件监听器
		rtflv.setOnRefreshListener(new MyOnRefreshListener2(rtflv));
		// 设置listview
		adapter = new CompanyAdapter(JoinCompanyActivity.this, companyList);
		rtflv.setAdapter(adapter);

		// listview空白部分滑动事件
		rtflv.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftInput();
				// Returning false leaves the touch unconsumed, so the list still scrolls after the
				// keyboard is hidden.
				return false;
			}
		});
		rtflv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position is shifted down by one before indexing the adapter, so row
				// positions are treated as one ahead of the company list.
				ContactPeople cp = adapter.getItem(position - 1);
				openPop(cp);
			}

		});
		addDate();
	}

	/**
	 * Builds and sends the list request only when PhoneState reports a connection; otherwise
	 * nothing happens and any refresh indicator is not reset here. The sign is Base64 of the MD5
	 * text of "server" plus the timestamp, while the timestamp itself is sent Base64 encoded.
	 */
	public void getDatas(int pageIndex, int action) {
		currentpage = pageIndex;
		PhoneState phone = new PhoneState(
				JoinCompanyActivity.this);
		if (phone.isConnectedToInternet()) {
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());

			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);

				paramJson.put("service_Type", "CompanySearchService");
				paramJson.put("service_Method", "companyList");
				paramJson.put("id", cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
				// The page number goes out as startNumber, with a fixed page size of 25, so page 3
				// asks for the third block of 25 names.
				paramJson.put("startNumber", String.valueOf(pageIndex));
				paramJson.put("name", searchName);
				paramJson.put("pageSize", String.valueOf(25));
				new GetDataTask(paramJson).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void findView() {
		query = (EditText) findViewById(R.id.query);
		query.setHint("请输入企业名称");
		clearSearch = (ImageButton) findViewById(R.id.search_clear);
		query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		query.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
				} else {
					clearSearch.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Enter, Send or Search takes the raw box text as the filter and reloads from page 1;
		// unlike the title button, it does not filter the text or reject an empty one.
		query.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					searchName = query.getText().toString();
					getDatas(1, 1);
					handled = true;
				}
				return handled;
			}
		});
		clearSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The filter is reset before the reload so the request carries an empty name, and
				// the box is cleared afterwards.
				searchName = "";
				getDatas(1, 1);
				query.getText().clear();
			}
		});

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		companys_lv = (PullToRefreshListView) findViewById(R.id.companys_lv);
		// Created before initPullToRefreshListView runs, since the adapter is built over this same
		// list instance.
		companyList = new ArrayList<ContactPeople>();
		PhoneState info = new PhoneState(cta);
		if (!info.isConnectedToInternet()) {
			Toast.makeText(getApplicationContext(), "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
		}
	}

	// 隐藏软键盘(可用于Acitvity，不可用于Fragment)
	private void hideSoftInput() {
		// Hides the keyboard only when the window is not already set to hide it and some view has
		// focus, because the hide call needs that view's window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null) {
				InputMethodManager inputMethodManager = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Clears any title views the base class added before placing this screen's own back and
		// confirm buttons.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		((TextView) findViewById(R.id.title_maintitle)).setText("加入企业");
		Button leftButton = addLeftButton();
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideSoftInput();
				JoinCompanyActivity.this.finish();
			}
		});

		TextView right = addRightButton();

		right.setText("确定");
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The typed name is passed through Util.StringFilter, and an empty result shows a
				// toast instead of sending a request.
				String name = Util.StringFilter(query.getText().toString());
				if (!TextUtils.isEmpty(name)) {
					searchName = name;
					getDatas(1, 1);
				} else {
					Toast.makeText(cta, "请输入公司名称", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Inflates the join popup, centres it over body at screen width minus 50 pixels, and lets the
	 * input method show for the message field; submit starts an AddCompanyTask for the chosen
	 * company only when a connection is present.
	 */
	private void openPop(final ContactPeople cp) {
		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.verify_join_pop, null);
		final LinearLayout content_ll = (LinearLayout) view
				.findViewById(R.id.content_ll);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) content_ll
				.getLayoutParams();
		final EditText information_tv = (EditText) view
				.findViewById(R.id.information_tv);
		TextView submit_tv = (TextView) view.findViewById(R.id.submit_tv);
		submit_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PhoneState info = new PhoneState(cta);
				if (!info.isConnectedToInternet()) {
					Toast.makeText(getApplicationContext(), "请检查网络状态是否正常", Toast.LENGTH_SHORT)
							.show();
				} else {
					new AddCompanyTask(cp).execute(information_tv.getText()
							.toString());
				}
			}
		});

		CootastWindow pop = new CootastWindow(this, view);
		pop.setBackgroundDrawable(0x60000000);// 设置背景
		pop.SetClickingView(content_ll);
		pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		lp.width = screenWidth - 50;// 设置宽度
		content_ll.setLayoutParams(lp);
		pop.showAtLocation(body, Gravity.CENTER, 0, 0);
	}

	/**
	 * Posts a join request for one company with the popup text as its message and returns the
	 * server's "result" string, or null when the request or parsing throws.
	 */
	private class AddCompanyTask extends AsyncTask<String, Void, String> {
		private ContactPeople cp;
		private WaitDialog waitDlg;
		public AddCompanyTask(ContactPeople cp) {
			this.cp = cp;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (waitDlg == null) {
				waitDlg = new WaitDialog(JoinCompanyActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在提交数据,请稍候");
			}
			waitDlg.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Uses a yyyyMMdd date as the timestamp, signed the same way as the list request:
			// Base64 of MD5 of "server" plus that date.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = formatter.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);

				paramJson.put("service_Type", "CompanyService");
				paramJson.put("service_Method", "joinCompany");
				paramJson.put("id", cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
				paramJson.put("regionId", cp.getRegionId());
				paramJson.put("content", params[0]);

				String reqStr = ReqServer._postJson("http://api.server.example:12544",
						paramJson);
				JSONObject resultJson = new JSONObject(reqStr);
				return resultJson.getString("result");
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
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
			}
			// Only the string "0" counts as success; a null result from a failed request takes the
			// failure toast path.
			if ("0".equals(result)) {
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(JoinCompanyActivity.this, "加入公司失败", Toast.LENGTH_SHORT).show();
				Log.v("TAG", "result is ___" + result);
			}
		}
	}

	/**
	 * Serves rows from lists, which starts as the activity's companyList and is swapped for each
	 * new first page by setList.
	 */
	private class CompanyAdapter extends BaseAdapter {
		Context context;
		public CompanyAdapter(Context context, List<ContactPeople> l) {
			this.context = context;
			this.lists = l;
		}

		public void addCompanys(List<ContactPeople> gathers) {
			if (gathers != null) {
				lists.addAll(gathers);
				notifyDataSetChanged();
			}
		}

		/**
		 * Empties the current list in place without notifying; callers follow it with setList,
		 * which notifies.
		 */
		public void clear() {
			lists.clear();
		}

		public void setList(List<ContactPeople> list) {
			lists = list;
			notifyDataSetChanged();
		}

		public List<ContactPeople> lists = new ArrayList<ContactPeople>();

		@Override
		public int getCount() {
			// A null list is reported as zero rows.
			return lists == null ? 0 : lists.size();
		}

		@Override
		public ContactPeople getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// A new Holder inflates a row and is stored as the view's tag, so recycled rows reuse
			// its text view instead of looking it up again.
			if (convertView == null) {
				holder = new Holder();
				convertView = holder.v;
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			ContactPeople cp = getItem(position);
			if (!TextUtils.isEmpty(cp.getRegionName())) {
				holder.companyName_tv.setText(cp.getRegionName());
			}
			return convertView;
		}

		private class Holder {
			View v;
			TextView companyName_tv;

			public Holder() {
				v = LayoutInflater.from(getApplicationContext()).inflate(
						android.R.layout.simple_list_item_1, null);
				companyName_tv = (TextView) v
						.findViewById(android.R.id.text1);
				companyName_tv.setTextColor(getResources().getColor(
						R.color.holo_DoderBlue));
				companyName_tv.setGravity(Gravity.CENTER);
			}

		}

	}

	/**
	 * Fetches one page of companies off the main thread and maps each entry's "name" and
	 * "regionId" into a ContactPeople, keeping the mapped list in lists for onPostExecute.
	 */
	class GetDataTask extends AsyncTask<Void, Void, JSONObject> {
		private JSONObject mParamJson;
		private List<ContactPeople> lists;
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
				String reqStr = ReqServer._postJson("http://api.server.example:12544",
						mParamJson);
				JSONObject object = new JSONObject(reqStr);

				JSONArray jArray = object.getJSONArray("companyList");

				List<JSONObject> companyJsonList = JsonRpcUtils
						.resolveJsonArray(jArray);
				lists = new ArrayList<ContactPeople>();
				for (JSONObject res : companyJsonList) {
					ContactPeople pro = new ContactPeople();
					pro.setRegionName(res.getString("name"));
					pro.setRegionId(res.getString("regionId"));
					lists.add(pro);
				}
				return object;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any network or parse error yields null, which onPostExecute treats as no data.
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Stops the refresh indicator first, so it is stopped even when the request failed or
			// returned a non-zero result.
			companys_lv.onRefreshComplete();
			if (result == null) {
				lists = null;
			} else {
				super.onPostExecute(result);
				try {
					if (result.getString("result").equals("0")) {
						// Page 1 replaces the rows with the fresh list; any later page is
						// appended. A result other than "0" leaves the rows unchanged.
						if (currentpage == 1) {
							adapter.clear();
							adapter.setList(lists);
						} else {
							adapter.addCompanys(lists);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	class MyOnRefreshListener2 implements OnRefreshListener2<ListView> {

		public MyOnRefreshListener2(PullToRefreshListView ptflv) {
		}

		/**
		 * Pull-down stamps the header with the current date and time and reloads page 1, which
		 * replaces the rows.
		 */
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(
					getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

			getDatas(1, 1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-up advances currentpage by one and requests that page; getDatas stores the same
			// value again, so a response for page 2 is appended.
			getDatas(++currentpage, 1);
		}
	}
}
