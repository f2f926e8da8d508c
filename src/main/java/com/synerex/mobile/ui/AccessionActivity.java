/*
 * Lists probation reports and resignation applications. Any summary passed in the intent shows at
 * once, then a background task posts a signed request and replaces the list with the server's
 * entries. The add button's popup starts one of two forms, and results from those forms or from
 * the detail screen insert a new entry or update the opened one. showList refreshes the adapter
 * and the empty-list placeholder after each change.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.constant.IWebParams;
import com.synerex.mobile.entity.AccessionSummary;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.ListPopupView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

//入职离职：试用期报告和离职申请列表
public class AccessionActivity extends WrapActivity {

	/**
	 * Request codes for startActivityForResult; onActivityResult tells only DETAIL apart from the
	 * other two.
	 */
	private final int NEW_ACCESSION = 1, NEW_DISMISSION = 2, DETAIL = 3;
	private List<AccessionSummary> list = new ArrayList<AccessionSummary>();
	private BaseAdapter adapter;
	private View blank_prom_icon_rl;
	/**
	 * The row opened in the detail screen, used to write back its new state on return.
	 */
	private int selectPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accession);
		blank_prom_icon_rl = findViewById(R.id.blank_prom_icon_rl);
		ListView lv = (ListView) findViewById(R.id.accession_lv);
		adapter = new BaseAdapter() {
			public int getCount() { return list.size(); }
			public Object getItem(int p) { return list.get(p); }
			public long getItemId(int p) { return p; }
			public View getView(int p, View v, ViewGroup parent) {
				if (v == null) v = getLayoutInflater().inflate(R.layout.accession_item, null);
				AccessionSummary s = list.get(p);
				((TextView) v.findViewById(R.id.accession_title_tv)).setText(s.getSummaryName());
				((TextView) v.findViewById(R.id.accession_name_tv)).setText(s.getCp_commit() == null ? "" : s.getCp_commit().getUserName());
				((TextView) v.findViewById(R.id.accession_date_tv)).setText(s.getSummaryCommitDate());
				// Any state other than the pass and not-pass constants, null included, is shown as
				// awaiting approval.
				String st = s.getSummaryState();
				((TextView) v.findViewById(R.id.accession_state_tv)).setText(IWebParams.EMPLOYMENT_STATE_PASS.equals(st) ? "已通过"
						: IWebParams.EMPLOYMENT_STATE_NOTPASS.equals(st) ? "未通过" : "待审批");
				return v;
			}
		};
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectPosition = position;
				Intent intent = new Intent(AccessionActivity.this, AccessionDetailActivity.class);
				intent.putExtra("accessionId", list.get(position).getSummaryId());
				startActivityForResult(intent, DETAIL);
			}
		});
		// A summary handed in by the caller appears at once, but a successful load clears the list
		// and drops it.
		AccessionSummary s = (AccessionSummary) getIntent().getSerializableExtra("accessionSummary");
		if (s != null) list.add(s);
		new LoadListTask().execute();
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		((TextView) findViewById(R.id.title_maintitle)).setText("入职离职");
		addLeftButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		TextView add = new TextView(this);
		setImageByOriginalSize(add, R.drawable.btn_create, rightTitle);
		rightTitle.addView(add);
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ListPopupView pop = new ListPopupView(AccessionActivity.this);
				pop.addItem("试用期报告");
				pop.addItem("离职申请");
				pop.setItemOnClickListener(new ListPopupView.OnItemOnClickListener() {
					public void onItemClick(String item, int position) {
						// Popup position 0 starts the probation report form, and any other
						// position starts the resignation form.
						if (position == 0)
							startActivityForResult(new Intent(AccessionActivity.this, NewaccessionsummaryActivity.class), NEW_ACCESSION);
						else
							startActivityForResult(new Intent(AccessionActivity.this, NewdismissionsummaryActivity.class), NEW_DISMISSION);
					}
				});
				pop.showAtLocation(rightTitle, Gravity.BOTTOM, 0, 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null || data.getSerializableExtra("accessionSummary") == null) return;
		AccessionSummary s = (AccessionSummary) data.getSerializableExtra("accessionSummary");
		// A detail result only copies the new state into the entry opened earlier, while a form
		// result inserts the new summary at index 0 so it shows first.
		if (requestCode == DETAIL) list.get(selectPosition).setSummaryState(s.getSummaryState());
		else list.add(0, s);
		showList();
	}

	private void showList() {
		blank_prom_icon_rl.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	class LoadListTask extends AsyncTask<Void, Void, List<AccessionSummary>> {
		@Override
		protected List<AccessionSummary> doInBackground(Void... params) {
			// The timestamp field and the signed string both use this one formatted time, so they
			// must come from the same call; both values are sent Base64-encoded.
			String formatTimestamp = Util.formatTimeString();
			try {
				JSONObject paramJson = new JSONObject();
				paramJson.put("timestamp", Base64Utils.encode(formatTimestamp.getBytes()));
				paramJson.put("sign", Base64Utils.encode(Util.md5("server" + formatTimestamp).getBytes()));
				paramJson.put("service_Type", IWebParams.SERVICE_TYPE_SEARCH_EMPLOYMENT);
				paramJson.put("service_Method", IWebParams.SERVICE_TYPE_EMPLOYMENT_COMMIT_LIST);
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				JSONObject result = new JSONObject(ReqServer._postJson("http://server.example:12544", paramJson));
				// Any result code other than "0" counts as failure and returns null; a missing
				// result key throws and is caught below.
				if (!result.getString("result").equals("0")) return null;
				List<AccessionSummary> res = new ArrayList<AccessionSummary>();
				// A missing employmentList or any missing key in an entry throws JSONException, so
				// one bad entry fails the whole load.
				for (JSONObject o : JsonRpcUtils.resolveJsonArray(result.getJSONArray("employmentList"))) {
					AccessionSummary s = new AccessionSummary();
					s.setSummaryId(o.getString("objectId"));
					s.setSummaryName(o.getString("title"));
					s.setSummaryState(o.getString("status"));
					s.setType(o.getString("type"));
					s.setSummaryCommitDate(o.getString("createTime"));
					ContactPeople cp = new ContactPeople();
					cp.setUserId(o.getString("userId"));
					cp.setUserName(o.getString("username"));
					s.setCp_commit(cp);
					res.add(s);
				}
				return res;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<AccessionSummary> res) {
			// On failure the existing entries stay; on success they are replaced wholesale by the
			// server's list.
			if (res == null) {
				Toast.makeText(AccessionActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
			} else {
				list.clear();
				list.addAll(res);
			}
			// Runs in both branches so the placeholder matches the list even after a failed load.
			showList();
		}
	}
}
