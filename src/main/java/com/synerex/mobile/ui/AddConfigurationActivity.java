/*
 * Lets the user create or edit one configuration record, made of a title, a target number, a unit,
 * a period and a set of users who can see it, and submits it to a remote JSON service. onCreate
 * reads the intent extras, and initComponents builds the form. When an existing ConfigurationBean
 * is passed, GetDatasTask fetches its details and fills the form through initUI. GridAdapter shows
 * the chosen users, and its lists field is the list that gets submitted. The top right button logs
 * the action and calls addConfiguration, which validates the form and runs AddConfigrationTask. On
 * success the bean goes back to the caller with RESULT_OK. The isEdit flag, which GridAdapter also
 * reads, controls whether users can be added or removed.
 */
package com.synerex.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ConfigurationBean;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.Meeting;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.RoundImage;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.DropMenuPop;
import com.synerex.mobile.view.EditDialog;
import com.synerex.mobile.view.WaitDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddConfigurationActivity extends WrapActivity {
	private LinearLayout configuration_hint_ll;//审核提示
	private EditText title_et;//标题
	private EditText num_et;
	private TextView unit_tv;//单位
	private TextView cycle_tv;//周期
	private TextView createName_tv;
	private LinearLayout createUser_ll;
	private View line_view;
	private TextView topTitle;
	private TextView rightBtn;
	private GridView gridView;
	private GridAdapter adapter;
	/**
	 * Request code for the contact picker started from the grid's add cell; onActivityResult
	 * matches it to handle the returned list.
	 */
	private final int SELECTWITHPERSON = 2;
	//周期编号
	private int periodNum = 2;
	/**
	 * Null in add mode until addConfiguration creates it. In edit mode it comes from the intent,
	 * GetDatasTask fills it from the server, and it is returned to the caller after a successful
	 * submit.
	 */
	private ConfigurationBean mConfiguration;
	private List<ContactPeople> selectPersonList;
	Meeting meeting;
	UserLogDao userLogDao;
	UserLog userLog = null;
	
	private String username;
	private String userId;
	/**
	 * isDetail forces read-only mode. setDisEdit clears isEdit, and GridAdapter reads isEdit to
	 * hide the add and remove cells and to refuse deletions. isSetUp only shows the hint row.
	 */
	private boolean isDetail = false;
	private boolean isEdit = true;//默认为添加
	private boolean isSetUp = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isSetUp = getIntent().getBooleanExtra("isSetUp",false);
		setContentView(R.layout.add_configuration);
		// Falls back to an empty string when no one is logged in. The id is compared with the
		// record's creator id and sent as "id" in both requests.
		userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		username = cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, "");
		if(getIntent().getSerializableExtra("cp_parts") != null){
			// Unchecked cast, so the extra must hold ContactPeople items or iteration fails later.
			selectPersonList = (List<ContactPeople>) getIntent().getSerializableExtra("cp_parts");
		}
		if(getIntent().getSerializableExtra("Meeting") != null){
			meeting = (Meeting) getIntent().getSerializableExtra("Meeting");
		}
		userLogDao=cta.getUserLogDao(this);
		//是否是从编辑页面跳转过来的
		mConfiguration = (ConfigurationBean) getIntent().getSerializableExtra("CONFIGURATION");
		isDetail = getIntent().getBooleanExtra("isDetail", false);
		// initComponents must run first, because initselectPersonList writes to title_et and to
		// the adapter it creates.
		initComponents();
		initselectPersonList();
	}

	/**
	 * Prefills the title from a passed Meeting and seeds the grid with the passed contacts. With
	 * no contacts it returns early and leaves the grid showing only the add and remove cells.
	 */
	private void initselectPersonList() {
		if(meeting != null){
			title_et.setText(meeting.getTitle());
		}
		if(selectPersonList == null || selectPersonList.isEmpty())return;
		if(adapter != null && !adapter.isEmpty()){
			adapter.clear();
		}
		for(ContactPeople cp : selectPersonList){
			adapter.add(cp);
		}
		// After this, adapter.lists is selectPersonList itself, a different list from the
		// adapter's internal backing list. That is why a deletion removes the contact from both.
		adapter.lists = selectPersonList;
		adapter.notifyDataSetChanged();
	}

	/**
	 * 注意createName_tv 创建者用户名处理
	 */
	private void initComponents() {
		configuration_hint_ll=(LinearLayout) findViewById(R.id.configuration_hint_ll);
		if(isSetUp){
			configuration_hint_ll.setVisibility(View.VISIBLE);
		}else {
			configuration_hint_ll.setVisibility(View.GONE);
		}

		title_et = (EditText) findViewById(R.id.title_et);
		num_et = (EditText) findViewById(R.id.num_et);
		cycle_tv = (TextView) findViewById(R.id.cycle_tv);
		createName_tv = (TextView) findViewById(R.id.createName_tv);
		unit_tv = (TextView) findViewById(R.id.unit_tv);

		line_view = findViewById(R.id.line_view);
		createUser_ll = (LinearLayout) findViewById(R.id.createUser_ll);
		gridView = (GridView) findViewById(R.id.gridview);
		List<ContactPeople> localMemberList = new ArrayList<ContactPeople>();
		// Hides the keyboard on any touch in the content area. Returning false lets the touch
		// still reach the child views.
		findViewById(R.id.content_ll).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftInput();
				return false;
			}
		});

		adapter = new GridAdapter(this, R.layout.grid, localMemberList);
		gridView.setAdapter(adapter);
		// When the grid is in delete mode, a press anywhere on the grid leaves delete mode and
		// consumes the event. So that tap does not also delete a contact or open a screen.
		gridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					if (adapter.isInDeleteMode) {
						adapter.isInDeleteMode = false;
						adapter.notifyDataSetChanged();
						return true;
					}
					break;
				}
				default:
					break;
				}
				return false;
			}
		});

		if (mConfiguration != null) {
			topTitle.setText("配置详情");
			// Only the creator may edit; anyone else, or any caller that asked for detail only,
			// gets a read-only form.
			if (!mConfiguration.getCreateId().equals(userId) || isDetail) {//不是创建者或仅查看详情时不可编辑
				setDisEdit();
			}
			title_et.setText(mConfiguration.getTitle());
			title_et.setSelection(title_et.length());
			createUser_ll.setVisibility(View.VISIBLE);
			line_view.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(mConfiguration.getCreateUserName())) {
				createName_tv.setText(mConfiguration.getCreateUserName());
			} 
			// Without an objectId the form is filled straight from the passed bean. Otherwise the
			// fields are filled once GetDatasTask finishes and calls initUI.
			if(TextUtils.isEmpty(mConfiguration.getObjectId())){
				initUI();
			}
			// Without a connection only a toast is shown, so the form keeps just the title and
			// creator set above.
			if(!new PhoneState(cta).isConnectedToInternet()){
				Toast.makeText(this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
			}else{
				new GetDatasTask().execute();
			}
		} else {
			// In add mode the creator is the logged-in user.
			createName_tv.setText(username);
		}
	}

	/**
	 * 设置不可编辑
	 */
	private void setDisEdit() {
		// Hides the submit button, disables both inputs and makes the unit, cycle and visible-user
		// rows ignore clicks.
		rightBtn.setVisibility(View.GONE);
		isEdit = false;
		title_et.setEnabled(false);
		num_et.setEnabled(false);
		findViewById(R.id.unit_rl).setClickable(false);
		findViewById(R.id.cycle_rl).setClickable(false);
		findViewById(R.id.visible_rl).setClickable(false);
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		// Copies the bean into the views. If the creator name is empty, the creator row and its
		// divider are hidden.
		title_et.setText(mConfiguration.getTitle());
		title_et.setSelection(title_et.length());
		num_et.setText(mConfiguration.getNum());
		unit_tv.setText(mConfiguration.getDescribe());
		if (!TextUtils.isEmpty(mConfiguration.getCreateUserName())) {
			createName_tv.setText(mConfiguration.getCreateUserName());
		} else {
			createUser_ll.setVisibility(View.GONE);
			line_view.setVisibility(View.GONE);
		}
		// Turns the stored period code into a label and sets periodNum; for example "3" gives 季度
		// and periodNum 3. An unknown code leaves both unchanged, so periodNum keeps its default
		// of 2.
		if ("1".equals(mConfiguration.getPeriodNum())) {
			cycle_tv.setText("周");
			periodNum = 1;
		} else if ("2".equals(mConfiguration.getPeriodNum())) {
			cycle_tv.setText("月");
			periodNum = 2;
		} else if ("3".equals(mConfiguration.getPeriodNum())) {
			cycle_tv.setText("季度");
			periodNum = 3;
		} else if ("4".equals(mConfiguration.getPeriodNum())) {
			cycle_tv.setText("年");
			periodNum = 4;
		} else if ("5".equals(mConfiguration.getPeriodNum())) {
			cycle_tv.setText("天");
			periodNum = 5;
		}
	}

	/**
	 * Handles taps on the unit and cycle rows; other view ids are ignored. The keyboard is hidden
	 * before the menu opens.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.unit_rl:
			hideSoftInput();
			choiceUnit(v);
			break;

		case R.id.cycle_rl:
			hideSoftInput();
			choiceCycle(v);
			break;
		}
	}

	/**
	 * Shows the fixed units in a drop menu. The last entry, 自定义, opens a text dialog instead of
	 * setting the unit; for example position 1 sets 万元 and position 4 opens the dialog.
	 */
	private void choiceUnit(View v) {
		DropMenuPop pop = new DropMenuPop(this);
		final String[] strs = new String[]{"天","万元","%","用户","自定义"};
		for (int i = 0; i < strs.length; i++) {
			pop.addItem(strs[i]);
		}
		pop.setOnItemClickListener(new DropMenuPop.OnitemClickListener() {
			@Override
			public void onItemClick(int position,String content) {
				if(position != strs.length-1)
					unit_tv.setText(strs[position]);
				else
					openEditView();
			}
		});
		pop.show(v);
	}
	/***
	 * 打开EditView
	 * 
	 */
	private void openEditView() {
		// The entered text, up to 10 characters, becomes the unit when the dialog's left button is
		// pressed.
		EditDialog ed = new EditDialog(this);
		ed.setProgressParams(LinearLayout.LayoutParams.WRAP_CONTENT);
		ed.setTitle("自定义");
		ed.setHint("名称");
		ed.setMaxLength(10);
		ed.setLeftListener(new EditDialog.LeftListener() {
			@Override
			public void OnLeftClickListener(String content) {
				unit_tv.setText(content);
			}
			
		});
		ed.show();
	}
	/**
	 * The menu order differs from the period codes. Position 0 (天) maps to 5 and every other
	 * position keeps its own index, so 周 is 1, 月 is 2, 季度 is 3 and 年 is 4, matching the mapping in
	 * initUI.
	 */
	private void choiceCycle(View v) {
		DropMenuPop pop = new DropMenuPop(this);
		final String[] strs = new String[] { "天","周", "月", "季度", "年"};
		for (int i = 0; i < strs.length; i++) {
			pop.addItem(strs[i]);
		}
		pop.setOnItemClickListener(new DropMenuPop.OnitemClickListener() {
			@Override
			public void onItemClick(int position,String content) {
				if(position == 0){
					periodNum = 5;
					cycle_tv.setText(strs[position]);
				}else{
					periodNum = position;
					cycle_tv.setText(strs[position]);
				}
			}
		});
		pop.show(v);
	}

	/**
	 * Acts only when the window's soft input mode is not set to hidden and some view has focus,
	 * because the focused view supplies the window token.
	 */
	private void hideSoftInput() {
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				&& getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the grid unchanged.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case SELECTWITHPERSON:
			// 处理选择参与人员后返回数据
			if (data != null) {
				// Replaces the grid with the picked contacts and points adapter.lists at the
				// returned list, so that list is what addConfiguration validates and submits.
				List<ContactPeople> personList = (ArrayList<ContactPeople>) data.getSerializableExtra("listContacts");
				if (adapter != null && !adapter.isEmpty()) {
					adapter.clear();
				}
				for (ContactPeople cp : personList) {
					adapter.add(cp);
				}
				adapter.lists = personList;
				adapter.notifyDataSetChanged();
			}

			break;
		}
	}

	/**
	 * Checks the title, the number, the unit and the visible users in that order; the first empty
	 * one shows a toast and stops the submit. Only then are the values copied into the bean and
	 * sent.
	 */
	private void addConfiguration() {
		if (TextUtils.isEmpty(title_et.getText().toString())) {
			Toast.makeText(this, "请填写标题", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(num_et.getText().toString())) {
			Toast.makeText(this, "请填写指标", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(unit_tv.getText().toString())) {
			Toast.makeText(this, "请填写单位", Toast.LENGTH_SHORT).show();
		} else if (adapter.lists == null || adapter.lists.isEmpty()) {
			Toast.makeText(this, "请选择可见人", Toast.LENGTH_SHORT).show();
		} else {
			// Created only in add mode. In edit mode the existing bean keeps its objectId, so
			// AddConfigrationTask includes it in the request.
			if(mConfiguration == null){
				mConfiguration = new ConfigurationBean();
			}
			mConfiguration.setTitle(title_et.getText().toString());
			mConfiguration.setNum(num_et.getText().toString());
			mConfiguration.setDescribe(unit_tv.getText().toString());
			mConfiguration.setUserList(adapter.lists);
			// The period is stored as its numeric code string, for example "5" for 天.
			mConfiguration.setPeriodNum(String.valueOf(periodNum));
			if (!new PhoneState(cta).isConnectedToInternet()) {
				Toast.makeText(this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
			} else {
				new AddConfigrationTask().execute();
			}
		}
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		topTitle = (TextView) findViewById(R.id.title_maintitle);
		topTitle.setText("添加");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput();
				finish();
			}
		});

		rightBtn = addRightButton();
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The action log is saved on every press, before validation. So a press that fails
				// validation is still recorded, with the edit code when a bean exists and the add
				// code otherwise.
				if(mConfiguration != null){
					userLog=new UserLog("811018", "点确定提交修改",
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
							cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
							DateUtil.getCurrentDateTime(),
							DateUtil.getCurrentDateTime(), "1", null,
							null,"4");
					userLogDao.saveUserLog(userLog);
				}else{
					userLog=new UserLog("810009", "点提交完成添加",
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
							cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
							DateUtil.getCurrentDateTime(),
							DateUtil.getCurrentDateTime(), "1", null,
							null,"4");
					userLogDao.saveUserLog(userLog);
				}
				addConfiguration();
			}
		});
	}

	@Override
	public TextView addRightButton() {
		// Reuses the base class's finish text view as the right button instead of creating a new
		// view.
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("完成");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}

	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector, leftTitle);
		// The left padding is converted from dp, while the other three values are raw pixels.
		leftTitle.setPadding(DimenUtil.dip(this, 10.0F), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}

	/**
	 * ids(多个id，英文逗号分隔)
	 */
	private String getIds(List<ContactPeople> list) {
		StringBuilder sb = null;
		if (list == null || list.isEmpty()) {// 没有可见人员时返回null
			return null;
		}

		for (ContactPeople cp : list) {
			if (sb == null) {
				sb = new StringBuilder();
				sb.append(cp.getUserId());
			} else {
				sb.append(",");
				sb.append(cp.getUserId());
			}
		}
		return sb.toString();
	}

	/**
	 * 添加自定义指标
	 */
	private class AddConfigrationTask extends AsyncTask<Void, Void, JSONObject> {
		private WaitDialog waitDlg;

		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(AddConfigurationActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在上传数据");
			}
			waitDlg.show();
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// The timestamp is sent Base64-encoded. The sign is the Base64 of Util.md5 applied to
			// a fixed prefix plus the same timestamp string, so both must come from one
			// formatTimeString call.
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "SaleService");
				paramJson.put("service_Method", "config");
				paramJson.put("id", userId);
				// objectId is sent only for an existing record; a new record omits it.
				if(!TextUtils.isEmpty(mConfiguration.getObjectId())){
					paramJson.put("objectId", mConfiguration.getObjectId());
				}
				paramJson.put("title", mConfiguration.getTitle());
				paramJson.put("num", mConfiguration.getNum());
				paramJson.put("describe", mConfiguration.getDescribe());
				paramJson.put("periodNum", mConfiguration.getPeriodNum());
				// 处理可见人员ids
				String ids = getIds(mConfiguration.getUserList());
				// partIds is left out when there is no id string, although addConfiguration only
				// starts this task when the list is non-empty.
				if(!TextUtils.isEmpty(ids))
					paramJson.put("partIds", ids);
				// Any failure while building the request, posting it or parsing the reply returns
				// null. onPostExecute then only closes the dialog and shows no message.
				return new JSONObject(ReqServer._postJson("http://www.api-server.example:12544", paramJson));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
			}
			if (result != null) {
				try {
					// On result "0" the server's objectId is stored on the bean, so a newly added
					// record also carries its id back to the caller.
					if ("0".equals(result.getString("result"))) {
						mConfiguration.setObjectId(result.getString("objectId"));

						Intent data = new Intent();
						data.putExtra("CONFIGURATION", mConfiguration);
						setResult(RESULT_OK, data);
						finish();
					} else {
						// Chooses between the edit and add log entries by whether the bean has an
						// objectId. Each entry records status "0", a message and the raw response,
						// and the toast appends the server's result code.
						if(!TextUtils.isEmpty(mConfiguration.getObjectId())){
							userLog=new UserLog("811018", "点确定提交修改",
									cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
									cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
									DateUtil.getCurrentDateTime(),
									DateUtil.getCurrentDateTime(), "0", "修改配置失败",
									result.toString(),"4");
							userLogDao.saveUserLog(userLog);
							Toast.makeText(AddConfigurationActivity.this, "修改配置失败"+result.getString("result"), Toast.LENGTH_SHORT).show();
						}else{
							userLog=new UserLog("810009", "点提交完成添加",
									cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
									cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
									DateUtil.getCurrentDateTime(),
									DateUtil.getCurrentDateTime(), "0", "添加配置失败",
									result.toString(),"4");
							userLogDao.saveUserLog(userLog);
							Toast.makeText(AddConfigurationActivity.this, "添加配置失败"+result.getString("result"), Toast.LENGTH_SHORT).show();
						}
						Log.v("TAG", result.getString("result"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	// 获取指标详情
	private class GetDatasTask extends AsyncTask<Void, Void, String> {
		private WaitDialog waitDlg;
		private List<ContactPeople> peopleLists;

		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(AddConfigurationActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在获取数据");
			waitDlg.show();

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				JSONObject paramJson = new JSONObject();
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "SaleSearchService");
				paramJson.put("service_Method", "configDetail");
				paramJson.put("id", userId);
				paramJson.put("objectId", mConfiguration.getObjectId());
				JSONObject response = null;
				response = new JSONObject(ReqServer._postJson("http://www.api-server.example:12544", paramJson));// 获取数据
				String result = response.getString("result");
				// Every listed key must be present. A missing key throws JSONException, the task
				// returns null, and the user sees no error toast.
				if ("0".equals(result)) {
					mConfiguration.setTitle(response.getString("title"));
					mConfiguration.setNum(response.getString("num"));
					mConfiguration.setDescribe(response.getString("describe"));
					mConfiguration.setPeriodNum(response.getString("periodNum"));
					mConfiguration.setCreateId(response.getString("createId"));
					mConfiguration.setCreateUserName(response.getString("username"));
					mConfiguration.setCreateHeadId(response.getString("headId"));
					JSONArray mJsonArray = response.getJSONArray("userList");
					List<JSONObject> userList = JsonRpcUtils.resolveJsonArray(mJsonArray);
					if (peopleLists == null) {
						peopleLists = new ArrayList<ContactPeople>();
					}

					for (JSONObject jsnews : userList) {
						ContactPeople c = new ContactPeople();
						c.setUserId(jsnews.getString("userId"));
						c.setUserName(jsnews.getString("username"));
						c.setHeadId(jsnews.getString("headId"));
						peopleLists.add(c);
					}
					return result;
				} else {
					// A code other than "0" is returned so onPostExecute can show the load-failure
					// toast.
					return response.getString("result");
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

			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
			}
			if (result != null) {
				if ("0".equals(result)) {
					// The fetched users are added to the adapter without clearing it first, and
					// both the bean and adapter.lists are pointed at the same fetched list.
					if (peopleLists != null && !peopleLists.isEmpty()) {
						mConfiguration.setUserList(peopleLists);
						for (ContactPeople cp : peopleLists) {
							adapter.add(cp);
						}
						adapter.lists = peopleLists;
						adapter.notifyDataSetChanged();
					}
					// The form fields are filled even when the user list came back empty.
					initUI();
				} else {
					Toast.makeText(AddConfigurationActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
					Log.v("TAG", "==_______result is " + result);
				}

			}
		}
	}

	/**
	 * Draws the contacts followed by two control cells, an add cell and then a remove cell. For
	 * example, with 3 contacts getCount is 5: positions 0 to 2 are contacts, 3 is add and 4 is
	 * remove.
	 */
	class GridAdapter extends ArrayAdapter<ContactPeople> {

		// 正在删除模式
		public boolean isInDeleteMode;
		/**
		 * The list that is submitted and handed to the picker. It can be a different list from the
		 * adapter's backing list once it has been reassigned.
		 */
		private List<ContactPeople> lists;
		private int res;

		public GridAdapter(final Context context, final int textViewResourceId, final List<ContactPeople> objects) {
			super(context, textViewResourceId, objects);
			lists = objects;
			res = textViewResourceId;
			isInDeleteMode = false;
		}

		@Override
		public int getCount() {
			// The two extra positions are the add and remove control cells.
			return super.getCount() + 2;
		}

		@Override
		public long getItemId(final int id) {
			return id;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(res, null);
			}
			RoundImage headImage = (RoundImage) convertView.findViewById(R.id.button_avatar);
			TextView username_tv = (TextView) convertView.findViewById(R.id.group_username_tv);
			// The remove cell is set up only when at least one contact exists. With no contacts
			// getCount is 2 and this cell gets no setup here.
			if (position == getCount() - 1) {// 最后一条
				if (getCount() > 2) {// 当为最后一条为移除联系人按钮
					headImage.setImageResource(R.drawable.smiley_minus_btn);
					username_tv.setText("");
					// In delete mode both control cells become invisible, leaving only the
					// contacts and their delete badges.
					if (isInDeleteMode) {
						// 正在删除模式下，隐藏“-”图标
						convertView.setVisibility(View.INVISIBLE);
					} else {
						convertView.setVisibility(View.VISIBLE);
						convertView.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
					}

					headImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 进入删除模式
							isInDeleteMode = true;
							notifyDataSetChanged();
						}
					});
					headImage.setImageResource(R.drawable.smiley_minus_btn);
					if(isEdit){
						headImage.setVisibility(View.VISIBLE);
					}else{
						headImage.setVisibility(View.GONE);
					}
				}
			} else if (position == getCount() - 2) {// 添加图标
				headImage.setImageResource(R.drawable.smiley_add_btn);
				username_tv.setText("");
				if (isInDeleteMode) {
					// 正在删除模式下，隐藏“+”图标
					convertView.setVisibility(View.INVISIBLE);
				} else {
					convertView.setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
				}
				headImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 添加参与人员
						Intent intent_takepart = new Intent(AddConfigurationActivity.this, NewSelectContactActivity.class);
						Bundle bundle_takepart = new Bundle();
						bundle_takepart.putString("whichSelect", "takepart");
						// The current selection is passed under CONTACT only when it is non-empty.
						if (adapter.lists != null && !adapter.lists.isEmpty()) {
							bundle_takepart.putSerializable("CONTACT", (Serializable)adapter.lists);
						}
						intent_takepart.putExtras(bundle_takepart);
						startActivityForResult(intent_takepart, SELECTWITHPERSON);
					}
				});
				headImage.setImageResource(R.drawable.smiley_add_btn);
				if(isEdit){
					headImage.setVisibility(View.VISIBLE);
				}else{
					headImage.setVisibility(View.GONE);
				}
			} else {
				headImage.setVisibility(View.VISIBLE);
				// Contact cells are shown regardless of isEdit; isEdit only decides whether their
				// delete badge can appear.
				final ContactPeople cp = getItem(position);
				if (cp != null) {
					username_tv.setText(cp.getUserName());
					Util.updateImageView(headImage, getItem(position).getHeadId(), R.drawable.blank);
					convertView.setVisibility(View.VISIBLE);
					// The delete badge shows only when the grid is in delete mode and the screen
					// is editable.
					if (isInDeleteMode && isEdit) {
						// 如果是可删除模式下，显示减号
						convertView.findViewById(R.id.badge_delete).setVisibility(View.VISIBLE);
					} else {
						convertView.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
					}
					notifyDataSetChanged();

					headImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (isInDeleteMode) {
								if (isEdit) {
									// 如果是删除模式下，删除当前联系人
									isInDeleteMode = false;
									remove(cp);
									lists.remove(cp);
									notifyDataSetChanged();
								} else {
									Toast.makeText(AddConfigurationActivity.this, "您无权编辑人员", Toast.LENGTH_LONG).show();
								}
							} else {
								// Outside delete mode, tapping a contact opens its details with
								// editing turned off.
								Intent intent=new Intent();
								Bundle bundleContact=new Bundle();
								bundleContact.putSerializable("contact", cp);
								bundleContact.putBoolean("edit", false);
								intent.putExtras(bundleContact);
								intent.setClass(cta, ContactDetailActivity.class);
								startActivity(intent);
							}
						}
					});
				}
			}
			return convertView;
		}
	}
}
