/*
 * Shows a form for entering or editing a payment receipt and sends it to a server. onCreate reads
 * an optional CollectionBean from the "COLLECTIONS" extra, binds the views, attaches listeners and
 * fills the form from that bean. As the user types, both amount fields are rewritten into fixed
 * two-decimal form. Customer and contract are picked in other activities and come back through
 * onActivityResult, and the time comes from a picker dialog. The save button calls addCollection,
 * which copies the form into the bean and runs AddCollectionTask; on result "0" the bean is
 * returned to the caller and the screen closes.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.CollectionBean;
import com.synerex.mobile.entity.ContractBean;
import com.synerex.mobile.entity.Customer;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CalendarUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售管理-添加收款
 */
public class SaleAddConfigActivity extends WrapActivity {
	/**
	 * The record being edited, or null for a new one until addCollection creates it; the same
	 * instance is posted and then handed back in the result intent.
	 */
	private CollectionBean collectionBean;
	
	private ScrollView content_sv;
	private EditText realIncome_et;
	private EditText hopeIncome_et;
	private EditText content_et;
	private TextView createTime_tv;
	private TextView contract_tv;
	private TextView custom_tv;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult tells the two pickers apart by
	 * these values.
	 */
	private final int SELECTCONTRACT = 1;
	private final int SELECTCUSTOM = 2;
	/**
	 * Selections made on this screen; they stay null unless a picker returns one, so an edited
	 * bean keeps its existing customer and contract ids.
	 */
	private ContractBean contractBean;
	private Customer customer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_collections);
		
		collectionBean = (CollectionBean) getIntent().getSerializableExtra("COLLECTIONS");
		initComponents();
		addListener();
		initUI();
	}
	
	private void initUI() {
		if(collectionBean != null) {
			// setText runs the amount watcher, so the stored text is reformatted; a value with two
			// decimals such as "12.50" becomes "1250" and then "12.50" again, so it shows
			// unchanged.
			realIncome_et.setText(collectionBean.getIncome());
			realIncome_et.setSelection(realIncome_et.length());
			hopeIncome_et.setText(collectionBean.getCost());
			try {
				// The stored time is converted from CalendarUtil.defaultDateFormat to the display
				// pattern; on a parse failure the field is left as the layout set it.
				createTime_tv.setText(CalendarUtil.getInstance().transFormat(collectionBean.getCreateTime(), CalendarUtil.defaultDateFormat, "yyyy年MM月dd日 HH:mm"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			if(!TextUtils.isEmpty(collectionBean.getContent())) {
				content_et.setText(collectionBean.getContent());
			}
			if(!TextUtils.isEmpty(collectionBean.getCustomerName())) {
				custom_tv.setText(collectionBean.getCustomerName());
			}
			if(!TextUtils.isEmpty(collectionBean.getContractName())) {
				contract_tv.setText(collectionBean.getContractName());
			}
		}
	}

	private void initComponents() {
		content_sv = (ScrollView) findViewById(R.id.content_sv);
		realIncome_et = (EditText) findViewById(R.id.realIncome_et);
		hopeIncome_et = (EditText) findViewById(R.id.hopeIncome_et);
		content_et = (EditText) findViewById(R.id.content_et);
		createTime_tv = (TextView) findViewById(R.id.createTime_tv);
		contract_tv = (TextView) findViewById(R.id.contract_tv);
		custom_tv = (TextView) findViewById(R.id.custom_tv);
		
		// Focus starts on the received-amount field with the cursor at its end, ready for typing.
		realIncome_et.setFocusable(true);
		realIncome_et.setFocusableInTouchMode(true);
		realIncome_et.requestFocus();
		realIncome_et.setSelection(realIncome_et.length());
	}
	private void addListener() {
		// Any touch on the scroll area hides the keyboard; returning false lets the ScrollView
		// still handle the touch and scroll.
		content_sv.setOnTouchListener(new View.OnTouchListener() {	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftInput();
				return false;
			}
		});
		realIncome_et.addTextChangedListener(new TextWatcher() {
			// Guards against re-entry: the setText below fires afterTextChanged again, and while
			// this flag is true that nested call returns at once.
			private boolean isChanged = false;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (isChanged) {
					return;
				}
				String str = s.toString();
				isChanged = true;
				String cuttedStr = str.trim();
				// Only the last '.' is removed, so the digits shift as whole cents; if there is no
				// dot the trimmed text is used.
				for (int i = str.length() - 1; i >= 0; i--) {
					char c = str.charAt(i);
					if ('.' == c) {
						cuttedStr = str.substring(0, i) + str.substring(i + 1);
						break;
					}
				}
				int NUM = cuttedStr.length();
				int zeroIndex = -1;// 左边0标示符
				// 判断最左边为0的个数
				for (int i = 0; i < NUM - 2; i++) {
					char c = cuttedStr.charAt(i);
					if (c != '0') {
						zeroIndex = i;
						break;
					}
					if (i == NUM - 3) {
						zeroIndex = i;
						break;
					}
				}
				if (zeroIndex != -1) {
					cuttedStr = cuttedStr.substring(zeroIndex);
				}
				// Pads short input so there is always one whole digit and two decimals; empty text
				// becomes "000", shown as "0.00", and deleting from "0.15" gives "01", padded to
				// "001", shown as "0.01".
				while (cuttedStr.length() < 3) {
					cuttedStr = "0" + cuttedStr;
				}

				cuttedStr = cuttedStr.substring(0, cuttedStr.length() - 2) + "."
						+ cuttedStr.substring(cuttedStr.length() - 2);
				// Moving the cursor to the end keeps new digits entering on the right.
				realIncome_et.setText(cuttedStr);
				realIncome_et.setSelection(realIncome_et.length());
				isChanged = false;
			}
		});
		// Same cent-shifting formatter as the received-amount field, with its own guard flag.
		hopeIncome_et.addTextChangedListener(new TextWatcher() {
			private boolean isChanged = false;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (isChanged) {
					return;
				}
				String str = s.toString();
				isChanged = true;
				String cuttedStr = str.trim();
				for (int i = str.length() - 1; i >= 0; i--) {
					char c = str.charAt(i);
					if ('.' == c) {
						cuttedStr = str.substring(0, i) + str.substring(i + 1);
						break;
					}
				}
				int NUM = cuttedStr.length();
				int zeroIndex = -1;// 左边0标示符
				// 判断最左边为0的个数
				for (int i = 0; i < NUM - 2; i++) {
					char c = cuttedStr.charAt(i);
					if (c != '0') {
						zeroIndex = i;
						break;
					}
					if (i == NUM - 3) {
						zeroIndex = i;
						break;
					}
				}
				if (zeroIndex != -1) {
					cuttedStr = cuttedStr.substring(zeroIndex);
				}
				while (cuttedStr.length() < 3) {
					cuttedStr = "0" + cuttedStr;
				}

				cuttedStr = cuttedStr.substring(0, cuttedStr.length() - 2) + "."
						+ cuttedStr.substring(cuttedStr.length() - 2);
				hopeIncome_et.setText(cuttedStr);
				hopeIncome_et.setSelection(hopeIncome_et.length());
				isChanged = false;
			}
		});
	}
	
	/**
	 * Sends clicks to an action by view id; other ids are ignored.
	 */
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.createTime_ll:
				openDateTimepickerDlg(createTime_tv);
				break;
			case R.id.custom_ll:
				selectCustom(view);
				break;
			case R.id.contract_ll:
				selectContract(view);
				break;
		}
	}

	private void selectCustom(View view) {
		Intent intent = new Intent(this, SelectCustomActivity.class);
		startActivityForResult(intent, SELECTCUSTOM);
	}
	
	private void selectContract(View view) {
		Intent intent = new Intent(this, SelectContractActivity.class);
		startActivityForResult(intent, SELECTCONTRACT);
	}

	/**
	 * 选择日期时间对话框
	 * @param view 显示所选时间的控件
	 */
	private void openDateTimepickerDlg(final View view) {
		new MyDateTimePickerDialog(this, new MyDateTimePickerDialog.OnDateTimeSetListener() {
			@Override
			public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour,
					int minute) {
				// Each part is padded to two digits, for example month 3 becomes "03", so the
				// string fits the "yyyy-MM-dd HH:mm:ss" pattern it is parsed with.
				String monthOfYearStr = String.valueOf(monthOfYear);
				String dayOfMonthStr = String.valueOf(dayOfMonth);
				String hourStr = String.valueOf(hour);
				String minuteStr = String.valueOf(minute);

				if (monthOfYearStr.length() == 1) {
					monthOfYearStr = "0" + monthOfYearStr;
				}

				if (dayOfMonthStr.length() == 1) {
					dayOfMonthStr = "0" + dayOfMonthStr;
				}
				
				if(hourStr.length() == 1) {
					hourStr = "0" + hour;
				}
				if(minuteStr.length() == 1) {
					minuteStr = "0" + minute;
				}

				String dateStr = year + "-" + monthOfYearStr + "-"
						+ dayOfMonthStr + " " + hourStr + ":" + minuteStr + ":00";
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				try {
					checkTimes(df.parse(dateStr), view);
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}
		}).show();
	}

	/**
	 * 格式化并显示选择的时间
	 * @param chooseDate 选择的日期
	 * @param view
	 */
	private void checkTimes(Date chooseDate, View view) {
		// The display pattern here is the one addCollection parses the field with when it saves.
		if (chooseDate != null) {
			DateFormat df = new SimpleDateFormat("yyyy年MM月dd HH:mm");

			((TextView)view).setText(df.format(chooseDate));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers change nothing. A missing intent makes the method return early, and a
		// missing extra leaves the previous selection.
		if(Activity.RESULT_OK == resultCode) {
			if(SELECTCONTRACT == requestCode) {
				if(data == null) return;
				contractBean = (ContractBean) data.getSerializableExtra("CONTRACT");
				if(contractBean != null) {
					contract_tv.setText(contractBean.getTitle());
				}
			}
			if(SELECTCUSTOM == requestCode) {
				if(data == null) return;
				customer = (Customer) data.getSerializableExtra("CUSTOMER");
				if(customer != null) {
					custom_tv.setText(customer.getName());
				}
			}
		}
	}
	private void addCollection() {
		// "0.00" is what the watcher shows for empty input, so this blocks saving when no expected
		// amount was entered; the received amount may stay zero.
		if("0.00".equals(hopeIncome_et.getText().toString())) {
			Toast.makeText(SaleAddConfigActivity.this, "请填写预收金额", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// When editing, the received bean is reused so its objectId is posted and the server
		// updates that record; otherwise a new bean without objectId is built.
		if(collectionBean == null) {
			collectionBean = new CollectionBean();
		}
		// The received-amount field is saved as income and the expected-amount field as cost.
		collectionBean.setIncome(realIncome_et.getText().toString());
		collectionBean.setCost(hopeIncome_et.getText().toString());
		// With no time chosen, the current time is stored in CalendarUtil's default format;
		// otherwise the shown text is converted back, and a parse failure leaves the bean's
		// previous time.
		if(TextUtils.isEmpty(createTime_tv.getText().toString())) {
			collectionBean.setCreateTime(CalendarUtil.getInstance().dateFormat(new Date()));
		} else {
			try {
				collectionBean.setCreateTime(CalendarUtil.getInstance().transFormat(createTime_tv.getText().toString(), 
						"yyyy年MM月dd HH:mm", CalendarUtil.defaultDateFormat));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		if(customer != null) {
			collectionBean.setCustomerId(customer.getId());
			collectionBean.setCustomerName(customer.getName());
		}
		if(contractBean != null) {
			collectionBean.setContractId(contractBean.getObjectId());
			collectionBean.setContractName(contractBean.getTitle());
		}
		// Empty notes are stored as "" rather than left unset, so the request below leaves out
		// "content" for them.
		if(!TextUtils.isEmpty(content_et.getText().toString())) {
			collectionBean.setContent(content_et.getText().toString());
		} else {
			collectionBean.setContent("");
		}
		
		// The bean has already been updated at this point, even when the request is not sent
		// because there is no connection.
		if(!(new PhoneState(cta).isConnectedToInternet())) {
			Toast.makeText(this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
		} else {
			new AddCollectionTask().execute();
		}
	}
	/**
	 * 增加收款异步任务
	 */
	private class AddCollectionTask extends AsyncTask<Void, Void, String> {
		/**
		 * Built and shown in onPreExecute, so onPostExecute can close it without a null check.
		 */
		private WaitDialog waitDlg;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(waitDlg == null) {
				waitDlg = new WaitDialog(SaleAddConfigActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在添加收款");
			if(!waitDlg.isShowing()) {
				waitDlg.show();
			}
		}
		@Override
		protected String doInBackground(Void... params) {
			// The timestamp is sent Base64-encoded, and the signature is Base64 of the MD5 of
			// "server" followed by the same timestamp, so both come from one value.
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "ReceiveService");
				// The same "edit" method serves create and update; the optional "objectId" field
				// tells them apart.
				paramJson.put("service_Method", "edit"); 
				// The logged-in user's id comes from shared preferences, defaulting to "" when
				// absent.
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				if(!TextUtils.isEmpty(collectionBean.getObjectId())) {
					paramJson.put("objectId", collectionBean.getObjectId());
				}
				paramJson.put("income", collectionBean.getIncome());
				paramJson.put("cost", collectionBean.getCost());
				if(!TextUtils.isEmpty(collectionBean.getCustomerId())) {
					paramJson.put("customerId", collectionBean.getCustomerId());
				}
				if(!TextUtils.isEmpty(collectionBean.getContractId())) {
					paramJson.put("contractId", collectionBean.getContractId());
				}
				if(!TextUtils.isEmpty(collectionBean.getContent())) {
					paramJson.put("content", collectionBean.getContent());
				}
				paramJson.put("createTime", collectionBean.getCreateTime());
				
				JSONObject result = new JSONObject(ReqServer._postJson("http://server.example:12544", paramJson));
				// A result of "0" means success; the returned objectId is stored so the caller
				// gets the saved record's id. It is copied only when the value is the string "0".
				if("0".equals(result.get("result"))) {
					collectionBean.setObjectId(result.getString("objectId"));
				}
				return result.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any exception, including a network or JSON parse failure, ends here, and the null
			// result is shown as a plain failure message.
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(waitDlg.isShowing()) {
				waitDlg.close();
			}
			if(result == null) {
				Toast.makeText(SaleAddConfigActivity.this, "添加收款失败", Toast.LENGTH_SHORT).show();
			} else if("0".equals(result)) {
				Toast.makeText(SaleAddConfigActivity.this, "添加收款成功", Toast.LENGTH_SHORT).show();
				Intent data = new Intent();
				data.putExtra("COLLECTIONS", collectionBean);
				SaleAddConfigActivity.this.setResult(RESULT_OK, data);
				SaleAddConfigActivity.this.finish();
			} else {
				// Any other result code is shown in brackets after the failure message.
				Toast.makeText(SaleAddConfigActivity.this, "添加收款失败("+ result + ")", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * 初始化头部View（页面标题 + 左右按钮组成）
	 */
	@Override
	protected void initTopMenu() {
		super.initTopMenu();

		// Clears the buttons the base class added before adding this screen's back and save
		// buttons.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		((TextView)findViewById(R.id.title_maintitle)).setText("新增");
		
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Back closes without setting a result, so the caller receives no bean.
				hideSoftInput();
				finish();
			}
		});
		

		TextView tv_faqi = addRightButton();
		tv_faqi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addCollection();
			}
		});
	}
	/**
	 * 初始化右边保存按钮
	 */
	@Override
	public TextView addRightButton() {
		// Reuses the base class's tv_finish view and puts it into the right title area as the save
		// button.
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("保存");
		rightTitle.addView(tv_finish);
		return tv_finish;

	}
	/**
	 * 初始化左边返回按钮
	 */	
	@Override
	public Button addLeftButton() {

		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector,
				leftTitle);

		// Only the left padding is converted from dip; the other three values are raw pixels.
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);

		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}
	
	/**
	 * 隐藏软键盘 
	 */
	private void hideSoftInput() {  
		// Nothing is done when the window's soft input mode is the hidden state, and the keyboard
		// is only hidden when a view has focus, since its window token is needed.
		if (getWindow().getAttributes().softInputMode !=   
		WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {  
			//隐藏软键盘  
			if(getCurrentFocus() != null) {
				InputMethodManager inputMethodManager =   
						(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);  
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
			}
		}  
	}
}
