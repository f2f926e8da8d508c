/*
 * Lets the user type a company name and, after a server check, create that company. The title
 * bar's confirm button filters the name and starts QueryCompanyTask. If the search returns
 * matches, the user is sent to IndexReceiveJoinActivity. Otherwise a confirmation dialog runs
 * CreateCompanyTask. On success that task updates the cached login user's region. Every outcome of
 * the create request opens IndexReceiveJoinActivity and closes this screen, and both tasks read
 * the text field on the UI thread.
 */
package com.synerex.mobile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建公司页面
 */
public class IndexCreateCompanyActivity extends WrapActivity {
	/**
	 * Root layout of the form; touching anywhere on it hides the soft keyboard.
	 */
	private LinearLayout create_company_ll;
	/**
	 * Shown only while the name field holds text.
	 */
	private ImageButton search_clear;
	private EditText company_name_et;
	//是否为环信用户
	private boolean isHuanxinUser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to false when the launching intent lacks the extra; it is passed on unchanged
		// to IndexReceiveJoinActivity after a create request.
		isHuanxinUser=this.getIntent().getBooleanExtra("isHuanxinUser", false);
		setContentView(R.layout.create_company);
		// Must follow setContentView, because findView looks up views in that layout and would get
		// nulls before it.
		findView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool;
		// Only the key-down of Back finishes the screen; returning true consumes the event so the
		// superclass does not handle it too.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			finish();
			bool = true;
		} else {
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}
	
	private void findView() {
		create_company_ll = (LinearLayout) findViewById(R.id.create_company_ll);
		company_name_et = (EditText) findViewById(R.id.company_name_et);
		search_clear = (ImageButton) findViewById(R.id.search_clear);
		company_name_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// INVISIBLE rather than GONE keeps the button's space in the layout, so the field
				// does not shift as text appears.
				if (s.length() > 0) {
					search_clear.setVisibility(View.VISIBLE);
				} else {
					search_clear.setVisibility(View.INVISIBLE);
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
		
		search_clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing fires the text watcher with length 0, which hides this button again.
				company_name_et.getText().clear();
			}
		});
		create_company_ll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftInput();
				// Returning false leaves the touch unconsumed, so other handlers still receive it.
				return false;
			}
		});
	}
	
	private void hideSoftInput() {
		// Skips the work when the window's soft input mode is already the hidden state; a focused
		// view is needed to supply the window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			View view = getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	
	/**
	 * Asks for confirmation before creating. Network state is checked only when the positive
	 * button is tapped; if offline, a toast is shown and nothing is sent.
	 */
	private void createCompany(final String name){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定创建“" + name + "”该公司");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						if(!new PhoneState(cta).isConnectedToInternet()){
							Toast.makeText(getApplicationContext(), "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
						}else{
							new CreateCompanyTask().execute(name);
						}
					}
				});
		// A null listener means Cancel only dismisses the dialog.
		builder.setNegativeButton("取消", null);
		builder.show();
		
	}
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Removes views added by the superclass before this screen adds its own buttons.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView Ctitle = (TextView) findViewById(R.id.title_maintitle);
		Ctitle.setText("创建企业");
		Button left = addLeftButton();
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		

		TextView rightbtn = addRightButton();
		rightbtn.setText("确定");
		rightbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is filtered before the emptiness check, so input that filters down to
				// nothing gets the "enter a company name" prompt instead of a query.
				final String name = Util.StringFilter(company_name_et.getText().toString());
				if (!TextUtils.isEmpty(name)) {
					new QueryCompanyTask().execute(name);
				}else{
					Toast.makeText(cta, "请输入公司名称", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Searches for companies matching the name; list is filled only when the server answers "0".
	 */
	private class QueryCompanyTask extends AsyncTask<String, Void, String> {
		private WaitDialog waitDlg;
		private List<ContactPeople> list;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// An AsyncTask instance runs once, so in practice each query builds a new dialog here.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(IndexCreateCompanyActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在查询,请稍候");
			}
			waitDlg.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// The signature is the day stamp (yyyyMMdd) prefixed with "server", MD5-hashed, then
			// Base64-encoded; the same day stamp is also sent Base64-encoded as timestamp.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = dateFormat.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			// 需要加密的字符串
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "CompanySearchService");
				paramJson.put("service_Method", "companyList");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				// Asks for one page: start 1, size 400, so at most 400 matches come back and later
				// pages are never requested.
				paramJson.put("startNumber", 1);
				paramJson.put("name", params[0]);
				paramJson.put("pageSize", 400);
				// 后台调用公司数据列表接口
				JSONObject result = new JSONObject(ReqServer._postJson("http://api.example:12544",paramJson));
				// On code "0" each companyList entry becomes a ContactPeople whose region name and
				// id hold the company's name and regionId; any other code is returned as-is.
				if("0".equals(result.getString("result"))){
					JSONArray jArray =result.getJSONArray("companyList");
					List<JSONObject> companyJsonList = JsonRpcUtils.resolveJsonArray(jArray);
					list = new ArrayList<ContactPeople>();
					for (JSONObject jsonPr : companyJsonList) {
						ContactPeople pro = new ContactPeople();
						pro.setRegionName(jsonPr.getString("name"));
						pro.setRegionId(jsonPr.getString("regionId"));
						list.add(pro);
					}
				}else{
					return result.getString("result");
				}
				return result.getString("result");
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
			// The join screen is chosen only for "0" with at least one match. An empty list, any
			// other code, or null from a failure all lead to the create confirmation.
			if ("0".equals(result)) {
				if(list.size()>0){
					Toast.makeText(IndexCreateCompanyActivity.this, "该公司已经存在,请加入改公司", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(IndexCreateCompanyActivity.this, IndexReceiveJoinActivity.class);
					startActivity(intent);
					IndexCreateCompanyActivity.this.finish();
				}else {
					// The name is read again from the field, so edits made while the query ran are
					// what gets created.
					final String name = Util.StringFilter(company_name_et.getText().toString());
					createCompany(name);
				}
			}else{
				Log.v("TAG", "result is ___"+result);	
				final String name = Util.StringFilter(company_name_et.getText().toString());
				createCompany(name);
			}
		}
	}
	
	/**
	 * Submits the create request and routes to the join screen whatever the outcome.
	 */
	private class CreateCompanyTask extends AsyncTask<String, Void, String> {
		private WaitDialog waitDlg;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (waitDlg == null) {
				waitDlg = new WaitDialog(IndexCreateCompanyActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在提交数据");
			}
			waitDlg.show();
		}

		@Override
		protected String doInBackground(String... params) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = dateFormat.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			// 需要加密的字符串
			String sign_start = "server" + formatTimestamp;
			// Unlike the query's signature, the MD5 hex here is upper-cased before Base64
			// encoding.
			String signMd5 = Util.md5(sign_start).toUpperCase();
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "CompanyService");
				paramJson.put("service_Method", "createCompany");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("name", params[0]);
				/*
				 * 返回值：0 创建成功 1 创建的公司名称已存在
				 * */
				// 后台调用创建公司接口
				JSONObject result = new JSONObject(ReqServer._postJson("http://api.example:12544",paramJson));
				if("0".equals(result.getString("result"))) {
					// Only an already cached login user is updated: regionId comes from the
					// response and regionName from the submitted name, and the object is saved
					// back under the same key.
					if(Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){
						ContactPeople contact = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
						contact.setRegionId(result.getString("regionId"));
						contact.setRegionName(params[0]);
						Util.webUtil.saveObject(contact, CommonData.SAVE_LOGIN_USER_DATA);
					}
				}
				// Throws JSONException when "result" is absent, which the catch turns into null.
				return result.getString("result");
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
			// Known codes are 0 (created), 1 (name exists) and 14 (already joined another company,
			// pending review). Only the toast differs between them; unknown codes and null show
			// none, yet still navigate and finish.
			if ("0".equals(result)) {
				Toast.makeText(IndexCreateCompanyActivity.this, "创建公司成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(IndexCreateCompanyActivity.this, IndexReceiveJoinActivity.class);
				intent.putExtra("isHuanxinUser", isHuanxinUser);
				startActivity(intent);
				IndexCreateCompanyActivity.this.finish();
			}else if("1".equals(result)){
				Toast.makeText(IndexCreateCompanyActivity.this, "该公司已存在", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(IndexCreateCompanyActivity.this, IndexReceiveJoinActivity.class);
				intent.putExtra("isHuanxinUser", isHuanxinUser);
				startActivity(intent);
				IndexCreateCompanyActivity.this.finish();
			}else if("14".equals(result)){
				Toast.makeText(IndexCreateCompanyActivity.this, "已经加入其他公司，待审核状态", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(IndexCreateCompanyActivity.this, IndexReceiveJoinActivity.class);
				intent.putExtra("isHuanxinUser", isHuanxinUser);
				startActivity(intent);
				IndexCreateCompanyActivity.this.finish();
			}else{
				Intent intent = new Intent(IndexCreateCompanyActivity.this, IndexReceiveJoinActivity.class);
				intent.putExtra("isHuanxinUser", isHuanxinUser);
				startActivity(intent);
				IndexCreateCompanyActivity.this.finish();
			}
		}
	}
}
