/*
 * Shows overall and per-month, per-quarter and per-year income and cost totals, and opens the list
 * or add screens for them. When a network connection is present, onCreate starts GetDatasTask,
 * which posts a signed request off the UI thread and keeps the returned figures in its own fields.
 * Its onPostExecute then copies those figures into the TextViews that initComponents looked up.
 * Any RESULT_OK from a child screen runs the same task again, so the totals are reloaded after an
 * edit, add or delete.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionsActivity extends WrapActivity{
	
	/**
	 * Period codes passed to CollectionsListActivity as the "TYPE" extra, which that screen also
	 * sends to the server as the list type.
	 */
	public static final int MONTH_COLLECTIONS=1;
	public static final int QUARTER_COLLECTIONS=2;
	public static final int YEAR_COLLECTIONS=3;
	
	/**
	 * Both request codes are 1, and onActivityResult never reads requestCode, so a result from the
	 * list screen and one from the add screen are handled the same way.
	 */
	private final int COLLECTIONLIST = 1;
	private final int ADDCOLLECTION=1;
	
	private TextView incomeAll_tv,costAll_tv,count_tv,incomeMonth_tv,costMonth_tv,incomeQuarter_tv,costQuarter_tv,
									incomeYear_tv,costYear_tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collections_activity);
		
		initComponents();
		
		PhoneState ps = new PhoneState(cta);
		if (!ps.isConnectedToInternet()) {
			Toast.makeText(this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
		}else{
			new GetDatasTask().execute();
		}
		
	}
	
	/**
	 * Must run after setContentView, since every lookup searches the collections_activity layout.
	 */
	private void initComponents(){
		incomeAll_tv=(TextView)findViewById(R.id.incomeAll_tv);
		costAll_tv=(TextView)findViewById(R.id.costAll_tv);
		count_tv=(TextView)findViewById(R.id.count_tv);
		
		incomeMonth_tv=(TextView)findViewById(R.id.incomeMonth_tv);
		costMonth_tv=(TextView)findViewById(R.id.costMonth_tv);
		incomeQuarter_tv=(TextView)findViewById(R.id.incomeQuarter_tv);
		costQuarter_tv=(TextView)findViewById(R.id.costQuarter_tv);
		incomeYear_tv=(TextView)findViewById(R.id.incomeYear_tv);
		costYear_tv=(TextView)findViewById(R.id.costYear_tv);
	}
	
	/**
	 * Receives the clicked view and chooses the action by its id; ids not listed are ignored.
	 */
	public void Onclick(View v){
		switch (v.getId()) {
		case R.id.month_rl:
			ShowCollectionList(MONTH_COLLECTIONS);
			break;
		case R.id.Quarter_rl:
			ShowCollectionList(QUARTER_COLLECTIONS);
			break;
		case R.id.year_rl:
			ShowCollectionList(YEAR_COLLECTIONS);
			break;
		case R.id.add_tv:
			addContract();
			break;
		default:
			break;
		}
	}
	
	private void ShowCollectionList(int type){
		Intent collectionIntent=new Intent(CollectionsActivity.this,CollectionsListActivity.class);
		collectionIntent.putExtra("TYPE", type);
		startActivityForResult(collectionIntent, COLLECTIONLIST);
	}
	
	private void addContract(){
		Intent collectionIntent=new Intent(CollectionsActivity.this,AddCollectionActivity.class);
		startActivityForResult(collectionIntent, ADDCOLLECTION);
	}
	
	/**
	 * Only a RESULT_OK result triggers a reload. CollectionsListActivity returns it when anything
	 * changed while it was open, and a cancelled child causes no network call.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 if (Activity.RESULT_OK == resultCode) {
			 PhoneState ps = new PhoneState(cta);
				if (!ps.isConnectedToInternet()) {
					Toast.makeText(this, "跟新数据失败,请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
				}else{
					new GetDatasTask().execute();
				}
         }
	}
	
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView toptitle = (TextView) this.findViewById(R.id.title_maintitle);
		toptitle.setText("收款");
		Button button = this.addLeftButton();
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CollectionsActivity.this.finish();
			}
		});
		
	}
	
	/**
	 * Holds the parsed figures in its own fields between doInBackground and onPostExecute, so each
	 * run starts with no figures from an earlier run.
	 */
	private class GetDatasTask extends AsyncTask<Void, Void, String>{
		WaitDialog waitDlg;
		private String incomeAll,costAll,incomeMonth,costMonth,incomeQuarter,costQuarter,
		incomeYear,costYear ;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (null == waitDlg) {
				waitDlg = new WaitDialog(CollectionsActivity.this);
				// 转盘
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在获取数据");
			if (!waitDlg.isShowing())
				waitDlg.show();
		}

		/**
		 * Builds the same signed envelope as the other tasks: the formatted time Base64-encoded as
		 * timestamp, and sign set to the Base64 of Util.md5 applied to "server" plus that time. It
		 * returns the server's result code. It returns null on any exception, including a network
		 * error, a body that is not JSON, or a missing key.
		 */
		@Override
		protected String doInBackground(Void... params) {
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson=new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "ReceiveSearchService");
				paramJson.put("service_Method", "home");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				String result = ReqServer._postJson("http://collections-server.example:12544", paramJson);
				JSONObject json = new JSONObject(result);
				 // A non-"0" code is returned without reading any figures, so onPostExecute shows
				 // it in the error toast.
				 if (!"0".equals(json.getString("result"))) {
					 return json.getString("result");
				 }else{
					 Log.v("TAG", json.toString());
					 // Every key is read with getString, so if a single figure is missing a
					 // JSONException is thrown and the whole load is reported as failed.
					 incomeAll=json.getString("incomeAll");
					 costAll=json.getString("costAll");
					 incomeMonth=json.getString("incomeMonth");
					 costMonth=json.getString("costMonth");
					 incomeQuarter=json.getString("incomeQuarter");
					 costQuarter=json.getString("costQuarter");
					 incomeYear=json.getString("incomeYear");
					 costYear=json.getString("costYear");
					 return json.getString("result");
				 }
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			if (waitDlg.isShowing()) {
				waitDlg.close();
			}
			if (null==result) {
				Toast.makeText(CollectionsActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
			}else if ("0".equals(result)) {
				// Empty figures leave the view's current text as it is, rather than blanking it.
				if (!TextUtils.isEmpty(incomeAll)) {
					incomeAll_tv.setText(incomeAll);
				}
				if (!TextUtils.isEmpty(costAll)) {
					costAll_tv.setText(costAll);
				}
				// The net figure is computed on the client and both strings must parse as floats;
				// for example incomeAll "1500.5" and costAll "200" display "1300.5".
				if (!TextUtils.isEmpty(incomeAll)&&!TextUtils.isEmpty(costAll)) {
					count_tv.setText(""+(Float.valueOf(incomeAll)-Float.valueOf(costAll)));
				}
				
				if (!TextUtils.isEmpty(incomeMonth)) {
					incomeMonth_tv.setText(incomeMonth);
				}
				if (!TextUtils.isEmpty(costMonth)) {
					costMonth_tv.setText(costMonth);
				}
				if (!TextUtils.isEmpty(incomeQuarter)) {
					incomeQuarter_tv.setText(incomeQuarter);
				}
				if (!TextUtils.isEmpty(costQuarter)) {
					costQuarter_tv.setText(costQuarter);
				}
				if (!TextUtils.isEmpty(incomeYear)) {
					incomeYear_tv.setText(incomeYear);
				}
				if (!TextUtils.isEmpty(costYear)) {
					costYear_tv.setText(costYear);
				}
			}else{
				Toast.makeText(CollectionsActivity.this, "获取数据失败("+result+")", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
}
