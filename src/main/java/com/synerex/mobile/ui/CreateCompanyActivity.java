/*
 * Lets a signed-in user enter a company name, asks the server whether companies matching it exist,
 * and, if none match or the search fails, confirms and sends a create request. The title bar's
 * confirm button starts QueryCompanyTask, whose onPostExecute calls createCompany, whose dialog
 * starts CreateCompanyTask once the device is online. The isCreComp flag is toggled on the UI
 * thread by two alternately visible layouts and read by the create task on its worker thread. On
 * success the cached login user is updated and the activity finishes with RESULT_OK and the new
 * regionId.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class CreateCompanyActivity extends WrapActivity {

	private EditText company_name_et;
	private ImageButton search_clear;
	private LinearLayout create_company_ll;
	private RelativeLayout createteam_rl, createteam_not_rl;
	/**
	 * Starts as "1" with createteam_rl visible; tapping either layout flips the flag and swaps
	 * which layout is visible, so the two always change together. The value is sent as-is in the
	 * create request.
	 */
	private String isCreComp = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_company);
		findView();
	}

	private void findView() {
		createteam_rl = (RelativeLayout) findViewById(R.id.createteam_rl);
		createteam_not_rl = (RelativeLayout) findViewById(R.id.createteam_not_rl);
		createteam_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isCreComp = "0";
				createteam_rl.setVisibility(View.GONE);
				createteam_not_rl.setVisibility(View.VISIBLE);
			}
		});
		createteam_not_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isCreComp = "1";
				createteam_rl.setVisibility(View.VISIBLE);
				createteam_not_rl.setVisibility(View.GONE);
			}
		});
		create_company_ll = (LinearLayout) findViewById(R.id.create_company_ll);
		company_name_et = (EditText) findViewById(R.id.company_name_et);
		search_clear = (ImageButton) findViewById(R.id.search_clear);
		company_name_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button appears only while there is text; INVISIBLE rather than GONE
				// keeps its space reserved.
				if (s.length() > 0) {
					search_clear.setVisibility(View.VISIBLE);
				} else {
					search_clear.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		search_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				company_name_et.getText().clear();
			}
		});

		// Returning false lets the touch continue to other handlers, so closing the keyboard is
		// the only effect here.
		create_company_ll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftInput();
				return false;
			}
		});
	}

	private void hideSoftInput() {
		// Skipped when the window's soft input mode is the hidden state or nothing has focus,
		// because the window token comes from the focused view.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN && getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Callers pass an already filtered name; connectivity is checked when the user confirms, not
	 * when the dialog is built.
	 */
	private void createCompany(final String name) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定创建“" + name + "”该公司");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (!new PhoneState(cta).isConnectedToInternet()) {
					Toast.makeText(getApplicationContext(), "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
				} else {
					new CreateCompanyTask().execute(name);
				}
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Clears the inherited title buttons so that only the back and confirm buttons added below
		// are shown.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		((TextView) findViewById(R.id.title_maintitle)).setText("创建企业");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftInput();
				finish();
			}
		});

		TextView right = addRightButton();
		right.setText("确定");
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The filter runs before the emptiness check, so input that the filter reduces to
				// nothing gets the prompt instead of a search.
				String name = Util.StringFilter(company_name_et.getText().toString());
				if (!TextUtils.isEmpty(name)) {
					new QueryCompanyTask().execute(name);
				} else {
					Toast.makeText(cta, "请输入公司名称", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Sends the create request; regionId is set on the worker thread and read in onPostExecute to
	 * build the result intent.
	 */
	private class CreateCompanyTask extends AsyncTask<String, Void, String> {

		private WaitDialog waitDlg;
		private String regionId;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (waitDlg == null) {
				waitDlg = new WaitDialog(CreateCompanyActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在提交数据");
			}
			waitDlg.show();
		}

		@Override
		protected String doInBackground(String... params) {

			// Both values come from one date string in the device's default time zone: timestamp
			// is its Base64, and sign is the Base64 of the uppercased MD5 of "server" plus that
			// date. QueryCompanyTask builds the same sign without uppercasing.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = dateFormat.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start).toUpperCase();
			String signBase64 = Base64Utils.encode(signMd5.getBytes());

			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "CompanyService");
				paramJson.put("service_Method", "createCompany");
				// Falls back to an empty id when no login user id is stored.
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("isCreComp", isCreComp);
				paramJson.put("name", params[0]);
				JSONObject result = new JSONObject(ReqServer._postJson("http://server.example:12544", paramJson));
				// Only "0" means success, and only then are regionId and the cache touched.
				if ("0".equals(result.getString("result"))) {
					regionId = result.getString("regionId");
					// 更新本地登录用户人员信息
					if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
						ContactPeople contact = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
						contact.setCategory("2");
						contact.setRegionId(result.getString("regionId"));
						contact.setRegionName(params[0]);
						Util.webUtil.saveObject(contact, CommonData.SAVE_LOGIN_USER_DATA);
					}
				}
				// Returns the server's code for every outcome; any exception, such as a missing
				// "result" key or an unparsable response, ends in null instead.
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

			// "0" returns regionId to the caller and closes; "1" means the company exists; "14"
			// means the user already joined another company pending review. Any other code or null
			// is only logged, leaving the screen open.
			if ("0".equals(result)) {
				Toast.makeText(CreateCompanyActivity.this, "创建公司成功", Toast.LENGTH_SHORT).show();
				Intent intent_data = new Intent();
				intent_data.putExtra("regionId", regionId);
				setResult(RESULT_OK, intent_data);
				finish();
			} else if ("1".equals(result)) {
				Toast.makeText(CreateCompanyActivity.this, "该公司已存在", Toast.LENGTH_SHORT).show();
			} else if ("14".equals(result)) {
				Toast.makeText(CreateCompanyActivity.this, "已经加入其他公司，待审核状态", Toast.LENGTH_SHORT).show();
			} else {
				Log.v("TAG", "result is ___" + result);
			}
		}
	}

	/**
	 * Searches for companies by name before creation; list is filled on the worker thread and read
	 * in onPostExecute.
	 */
	private class QueryCompanyTask extends AsyncTask<String, Void, String> {

		private WaitDialog waitDlg;
		private List<ContactPeople> list;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (waitDlg == null) {
				waitDlg = new WaitDialog(CreateCompanyActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在查询,请稍候");
			}
			waitDlg.show();
		}

		@Override
		protected String doInBackground(String... params) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = dateFormat.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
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
				// Asks for the first page starting at 1 with up to 400 matches.
				paramJson.put("startNumber", 1);
				paramJson.put("name", params[0]);
				paramJson.put("pageSize", 400);
				JSONObject result = new JSONObject(ReqServer._postJson("http://server.example:12544", paramJson));
				// A non-zero code returns before list is built, so list stays null; onPostExecute
				// reads it only when the code is "0".
				if (!"0".equals(result.getString("result"))) {
					return result.getString("result");
				}
				JSONArray jArray = result.getJSONArray("companyList");
				// Each entry keeps only its name and regionId in a ContactPeople.
				List<JSONObject> companyJsonList = JsonRpcUtils.resolveJsonArray(jArray);
				list = new ArrayList<ContactPeople>();
				for (JSONObject jsonPr : companyJsonList) {
					ContactPeople pro = new ContactPeople();
					pro.setRegionName(jsonPr.getString("name"));
					pro.setRegionId(jsonPr.getString("regionId"));
					list.add(pro);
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

			// Any match, however partial, stops creation with a toast; an empty list goes on to
			// the confirmation dialog.
			if ("0".equals(result)) {
				if (list.size() > 0) {
					Toast.makeText(CreateCompanyActivity.this, "该公司已经存在,请加入改公司", Toast.LENGTH_SHORT).show();
				} else {
					// The name is read again from the field rather than taken from the task
					// parameter, so edits made during the search are used.
					String name = Util.StringFilter(company_name_et.getText().toString());
					createCompany(name);
				}
			} else {
				Log.v("TAG", "result is ___" + result);
				String name = Util.StringFilter(company_name_et.getText().toString());
				createCompany(name);
			}
		}
	}

}
