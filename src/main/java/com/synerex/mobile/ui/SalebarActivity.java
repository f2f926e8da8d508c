/*
 * Shows the sales results as a pull-to-refresh list loaded from the server. onCreate sets up the
 * list through initPullToRefreshListView, which creates the adapter and starts the first load via
 * initDate and getDatas. getDatas builds a signed request and runs GetDataTask: its background
 * step parses the reply into the shared cbList field, and its UI step moves cbList into the
 * adapter and switches the blank-state panel. Tapping a row opens a detail screen, and the bean it
 * returns replaces the object list of the row with the same objectId. Coming back from the
 * configuration screen reloads the whole list.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.adapter.SalebarAdapter;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ConfigurationBean;
import com.synerex.mobile.entity.SaleObjectBean;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshBase;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SalebarActivity extends WrapActivity {

	private PullToRefreshListView salebar_listview;
	private SalebarAdapter adapter;
	private WaitDialog waitDlg;
	/**
	 * Written by getDatas and read in onPostExecute to decide whether the adapter is cleared
	 * before new rows are added.
	 */
	private int currentpage;
	private final int SALEPERDETAIL = 1;
	private final int SALECONFIGURATION = 2;
	
	private RelativeLayout blank_prom_icon_rl;
	private TextView blank_prom_icon_tip;//blank_prom_icon 提示文字
	private TextView blank_prom_icon_tv;
	UserLogDao userLogDao;
	UserLog userLog = null;

	/**
	 * Works like initDate but takes its own progress message; both create waitDlg lazily with
	 * style 1 and request page 1.
	 */
	private void addDate(String contentStr) {
		if (waitDlg == null) {
			waitDlg = new WaitDialog(this);
			waitDlg.setStyle(1);
		}
		waitDlg.setText(contentStr);
		waitDlg.show();
		getDatas(1, 1);
	}

	public void initDate() {
		if (waitDlg == null) {
			waitDlg = new WaitDialog(this);
			waitDlg.setStyle(1);
		}
		waitDlg.setText("正在加载数据，请稍等");
		waitDlg.show();
		getDatas(1, 1);
	}

	public void initPullToRefreshListView(PullToRefreshListView rtflv) {
		rtflv.setMode(PullToRefreshBase.Mode.BOTH);
		rtflv.setOnRefreshListener(new MyOnRefreshListener2(rtflv));
		adapter = new SalebarAdapter(this,
				cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""));
		salebar_listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		initDate();
	}

	/**
	 * With no connection, any open wait dialog is closed and no request is sent, so the list stays
	 * as it was. The action argument is not read.
	 */
	public void getDatas(int pageIndex, int action) {
        currentpage = pageIndex;
        if (!new PhoneState(this).isConnectedToInternet()) {
            if(waitDlg != null &&waitDlg.isShowing()){
                waitDlg.close();
            }
        }else {
			//时间戳格式化 base64
            String formatTimestamp = Util.formatTimeString();
            String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
            // Unlike the feedback request, the time string comes from Util.formatTimeString and
            // the MD5 digest is not upper-cased before Base64 encoding.
            String signTold = "server" + formatTimestamp;
            //sign  md5 and base64
            String signMd5 = Util.md5(signTold);
            String signBase64 = Base64Utils.encode(signMd5.getBytes());
            JSONObject paramJson = new JSONObject();
            try {
                paramJson.put("timestamp", formatTimestamp_base64);
                paramJson.put("sign", signBase64);
                paramJson.put("service_Type", "SaleSearchService");
                paramJson.put("service_Method", "saleList");
                paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""));
                new GetDataTask(paramJson).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

	}

	/**
	 * Reuses tv_finish as a visible "配置" button in the right title area and returns it so
	 * initTopMenu can attach the click handler.
	 */
	@Override
	public TextView addRightButton() {
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("配置");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.salebar);
		userLogDao = cta.getUserLogDao(this);
		salebar_listview = (PullToRefreshListView) findViewById(R.id.salebar_listview);
		blank_prom_icon_rl = (RelativeLayout) findViewById(R.id.blank_prom_icon_rl);
		blank_prom_icon_tip = (TextView) findViewById(R.id.blank_prom_icon_tip);
		blank_prom_icon_tv = (TextView) findViewById(R.id.blank_prom_icon_tv);
		initPullToRefreshListView(salebar_listview);
		salebar_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SalebarActivity.this, SalePerDetailActivity.class);
				// One is subtracted from the list position to get the adapter index, so the row at
				// position 1 reads adapter item 0.
				intent.putExtra("CONFIGURATION", adapter.getItem(position - 1));
				startActivityForResult(intent, SALEPERDETAIL);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SALEPERDETAIL:
				// With RESULT_OK the returned intent is assumed non-null. Only the first row whose
				// objectId matches is updated, then the method returns; if no row matches, nothing
				// changes.
				ConfigurationBean mCb = (ConfigurationBean) data.getSerializableExtra("SaleData");
				if(mCb != null){
					for (ConfigurationBean cb : adapter.getList()) {
						if (cb.getObjectId().equals(mCb.getObjectId())) {
							cb.setObjectList(mCb.getObjectList());
							adapter.notifyDataSetChanged();
							return;
						}
					}
				}
				break;
			case SALECONFIGURATION:
				// A confirmed return from the configuration screen reloads page 1 with its own
				// wait message.
				addDate("正在更新数据，请稍等");
				break;
			}
		}
	}
	
	/**
	 * Filled with new beans by each task's background step, then read and set back to null by that
	 * task's onPostExecute.
	 */
	private List<ConfigurationBean> cbList;//将解析的json封装成List<ConfigurationBean>

	class GetDataTask extends AsyncTask<Void, Void, JSONObject> {
		private JSONObject mParamJson;

		public GetDataTask(JSONObject paramJson) {
			mParamJson = paramJson;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(final Void... unused) {
			try {
				JSONObject result = new JSONObject(ReqServer._postJson("http://www.server.example:12544", mParamJson));
			    cbList = new CopyOnWriteArrayList<>();
			    // Each sale entry must have all eight string fields and an objectList array; one
			    // missing key throws and the whole load returns null. The server's username and
			    // userId become createUserName and createId.
			    List<JSONObject>  saleList = JsonRpcUtils.resolveJsonArray(result.getJSONArray("saleList"));
				for (JSONObject part : saleList) {
					ConfigurationBean cb = new ConfigurationBean();
					String objectId = part.getString("objectId");
					String title = part.getString("title");
					String num = part.getString("num");
					String describe = part.getString("describe");
					String periodNum = part.getString("periodNum");
					String day = part.getString("day");
					String createName = part.getString("username");
					String createId = part.getString("userId");
					cb.setObjectId(objectId);
					cb.setTitle(title);
					cb.setNum(num);
					cb.setCreateId(createId);
					cb.setDescribe(describe);
					cb.setPeriodNum(periodNum);
					cb.setDay(day);
					cb.setCreateUserName(createName);
					List<JSONObject> dataList = JsonRpcUtils.resolveJsonArray(part.getJSONArray("objectList"));
					List<SaleObjectBean> sobList = new ArrayList<SaleObjectBean>();
					for(JSONObject data : dataList){
						SaleObjectBean sob = new SaleObjectBean();
						sob.setCreateTime(data.getString("createTime"));
						sob.setNum(data.getString("num"));
						sobList.add(sob);
					}
					cb.setObjectList(sobList);
					cbList.add(cb);
				}
				// The raw reply is returned only so onPostExecute can check its result code; the
				// parsed rows go through cbList.
				return result;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// waitDlg already exists here, because initDate creates it before the first request.
			if(waitDlg.isShowing())
				waitDlg.close(); 
			salebar_listview.onRefreshComplete();
			// A failed load leaves the adapter and the blank panel unchanged.
			if (result == null) {
				cbList = null;
			}else{
				super.onPostExecute(result);
				try {
					// Rows are added only when the result is "0", and page 1 clears the adapter
					// first, so a refresh replaces the list instead of extending it.
					if (result.getString("result").equals("0")) {
						if (currentpage == 1)
							adapter.clear();
						adapter.addSaleprofits(cbList); 
						// 数据变化，列表会变化
						adapter.notifyDataSetChanged();
					}
					// Any other result code still reaches this check, so an empty adapter shows
					// the blank-resource panel.
					if(cbList == null || adapter.isEmpty()){
						blank_prom_icon_rl.setVisibility(View.VISIBLE);
						blank_prom_icon_tip.setText(getResources().getString(R.string.blank_resource_text));
					}else{
						blank_prom_icon_rl.setVisibility(View.GONE);
					}
					cbList = null;
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} 
		}
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView title = (TextView) findViewById(R.id.title_maintitle);
		title.setText("销售业绩");
		Button left_btn = addLeftButton();
		left_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SalebarActivity.this.finish();
			}
		});
		TextView configButton = addRightButton();
		configButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap is logged before the configuration screen opens for a result.
				userLog = new UserLog("800002", "点击右上角的配置",cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""),cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""),DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),"1",null,null,"4");
    			userLogDao.saveUserLog(userLog);
				Intent intent = new Intent(SalebarActivity.this, ConfigurationActivity.class);
				startActivityForResult(intent, SALECONFIGURATION);
			}
		});
	}

	class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {

		public MyOnRefreshListener2(PullToRefreshListView ptflv) {
		}

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Uses the current time, formatted with abbreviated date and time, as the pull-down
			// "last updated" label.
			String label = DateUtils.formatDateTime(
					getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			getDatas(1, 1);
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Pulling up also requests page 1, so it reloads and replaces the same first page.
			getDatas(1, 1);
		}
	}

}
