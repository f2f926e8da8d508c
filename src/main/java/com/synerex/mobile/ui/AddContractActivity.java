/*
 * Provides a form screen for creating a contract or editing an existing one, with attachments. The
 * form is filled from an optional contract, clue or chance passed in the intent. Customer, team
 * members, sign time and attachments are picked through other screens, and their results come back
 * through onActivityResult. Saving runs addContract, which validates the form, builds contractBean
 * and writes a user log entry. It then runs a chain of AsyncTasks: UploadVoteImgPost uploads local
 * files, UpdateContractTask posts the contract and receives its objectId, and AttachFileTask links
 * the collected file ids to that objectId. The three tasks share contractBean, attachIdList and
 * one waitDlg, so the dialog stays open from one step to the next.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.Chance;
import com.synerex.mobile.entity.Clue;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.ContractBean;
import com.synerex.mobile.entity.Customer;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.entity.NativeImage;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.ui.MyDateTimePickerDialog.OnDateTimeSetListener;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.PictureUtil;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.CootastWindow;
import com.synerex.mobile.view.WaitDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AddContractActivity extends WrapActivity{
	/**
	 * Built only when the user saves. It carries the objectId returned by the server and is handed
	 * back to the caller by the back button.
	 */
	private ContractBean contractBean;
	private EditText contractname_et;
	private TextView customer_tv;
	private EditText contract_account_et;
	private TextView contract_signtime_tv;
	private TextView contract_team_tv;
	private EditText contract_describe_et;
	private EditText contract_content_et;
	
	
	private RelativeLayout bottom_rl;
	
	private WaitDialog waitDlg;
    /**
     * Comma-joined user ids of the selected team members, for example "3,7". It is sent as userIds
     * only when non-empty.
     */
    private String userIds;
	List<ContactPeople> userLists;
	Customer customer;
	/**
	 * Id of the chosen customer. addContract refuses to save while it is empty. It is set from the
	 * edited contract, a clue, a chance or the customer picker.
	 */
	private String customerId;
	TextView textView;
//	文件操作
	private ScrollView scrollview_sv;
	private OCJGridView file_gridview;
    private ImageDocAdapter showdocadapter;
	List<MessageFile> messageFiles;
	private CootastWindow pop;
	/**
	 * Path of the file the camera was asked to write. It is also copied to Util.mCurrentPhotoPath
	 * so doCameraResult can fall back to that copy when this field is null.
	 */
	private String mCurrentPhotoPath;
	/**
	 * File ids to link to the contract. addContract first fills it with personal document ids,
	 * then UploadVoteImgPost appends the ids of newly uploaded files.
	 */
	private ArrayList<String> attachIdList = new ArrayList<String>();
	private TextView delete_tv;
	UserLogDao userLogDao;
	UserLog userLog = null;
	/**
	 * Request codes for the team picker and customer picker. Both are matched in onActivityResult
	 * next to the literal codes 13, 70, 100 and 101.
	 */
	private static final int SELECTWITHPERSON = 11;
	public static final int SELECT_CUSTOMER = 10;
	/**
	 * Non-null only in edit mode. It switches the title, prefills the fields, adds objectId to the
	 * request and selects the log code and toast texts.
	 */
	ContractBean contract;
	Clue clue = null;
	Chance chance = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_contractact);
		// The contract extra must be read before initComponents, because initComponents prefills
		// the fields from it.
		userLogDao = cta.getUserLogDao(this);
		Intent intent = getIntent();
		if(intent.getSerializableExtra("Contract") != null) {
			contract=(ContractBean)intent.getSerializableExtra("Contract");
		}
		// initComponents uses textView in edit mode, so it depends on initTopMenu having already
		// assigned textView. Clue and chance data are applied afterwards because they write into
		// views created here.
		initComponents();
		if(intent.getSerializableExtra("Clue") != null) {
			clue = (Clue) intent.getSerializableExtra("Clue");
			fillClueData(clue);
		}
		if(intent.getSerializableExtra("Chance") != null) {
			// If both a clue and a chance are passed, the chance is applied last, so its values
			// overwrite those of the clue.
			chance = (Chance) intent.getSerializableExtra("Chance");
			fillChanceData(chance);
		}
		
	}
	
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		textView=(TextView)findViewById(R.id.title_maintitle);
		textView.setText("新增合同");
		Button button = addLeftButton();
		// Back returns contractBean with RESULT_OK even when nothing was saved. In that case the
		// extra is null, or it holds a bean from a failed save attempt.
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideSoftInput();
				Intent intent = getIntent();
				intent.putExtra("Contract",contractBean);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		TextView rightBtn = addRightButton();
		rightBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addContract();
			}
		});
	}
	
	/**
	 * 执行隐藏键盘的操作
	 */
	private void hideSoftInput() {
		// Hides the keyboard only when the window's soft input mode is not already the hidden
		// state and some view holds focus, because the window token comes from the focused view.
		if((getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)) {
			if(getCurrentFocus() != null) {
				InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	
	public TextView addNewRightButton() {
		// tv_finish comes from the base activity. It is made visible, labelled and added to the
		// right title bar.
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("保存");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}
	
	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		// Replaces the base back button with one sized to its drawable. The left padding is in
		// dip, while the other paddings are raw pixels.
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector, leftTitle);
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}

	/**
	 * Copies the clue's name, customer, description and content into the form. The clue's customer
	 * id becomes customerId, so the customer check in addContract passes without using the picker.
	 */
	private void fillClueData(Clue clue){
		if(clue != null){
			contractname_et.setText(clue.getClueName());
			customerId = clue.getCustomerId();
			customer_tv.setText(clue.getCustomerName());
			contract_describe_et.setText(clue.getDescribe());
			contract_content_et.setText(clue.getContent());
		}
	}
	
	private void fillChanceData(Chance chance){
		if(chance != null){
			contractname_et.setText(chance.getChanceName());
			customerId = chance.getCustomerId();
			customer_tv.setText(chance.getCustomerName());
			contract_describe_et.setText(chance.getDescribe());
			contract_content_et.setText(chance.getContent());
		}
	}
	
	@SuppressWarnings("deprecation")
	private void initComponents(){
		contractname_et = (EditText) findViewById(R.id.contractname_et);
		customer_tv = (TextView) findViewById(R.id.customer_tv);
		contract_account_et = (EditText) findViewById(R.id.contract_account_et);
		contract_signtime_tv = (TextView) findViewById(R.id.contract_signtime_tv);
		contract_team_tv = (TextView) findViewById(R.id.contract_team_tv);
		contract_describe_et = (EditText) findViewById(R.id.contract_describe_et);
		contract_content_et = (EditText) findViewById(R.id.contract_content_et);
		bottom_rl = (RelativeLayout) findViewById(R.id.bottom_rl);
		delete_tv = (TextView) findViewById(R.id.delete_tv);
		delete_tv.setVisibility(View.GONE);
		
		/*   文件操作*/
		scrollview_sv=(ScrollView)findViewById(R.id.scrollview_sv);
		showdocadapter = new ImageDocAdapter(this);
		
		if(contract!=null){
			textView.setText("编辑合同");
			tv_finish.setText("保存");
			customerId = contract.getCustomerId();
			contractname_et.setText(contract.getName());
			customer_tv.setText(contract.getCustomerName());
			contract_account_et.setText(contract.getNum());
			contract_signtime_tv.setText(contract.getCreateTime());
			contract_describe_et.setText(contract.getDescribe());
			contract_content_et.setText(contract.getRemark());
			userLists = contract.getUserList();
			// Joins the team members' user ids and drops the trailing comma. For example, ids 3
			// and 7 give "3,7," and then "3,7". With no members, userIds stays null.
			StringBuffer ids  = new StringBuffer();
			for (int i = 0; i < userLists.size(); i++) {
				ContactPeople cp = userLists.get(i);
				ids.append(cp.getUserId() + ",");
			}
			if(ids.length() > 0) {
				userIds = ids.substring(0, ids.length()-1);
			}
			contract_team_tv.setText(userLists.size()+"人");
		}
		
		
		
		customer_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The customer list opens in non-edit mode. Its result arrives under
				// SELECT_CUSTOMER with a "CUSTOMER" extra.
				Intent intent = new Intent(AddContractActivity.this,CustomListActivity.class);
				intent.putExtra("edit", false);
				startActivityForResult(intent, SELECT_CUSTOMER);
			}
		});
		
		contract_signtime_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				openDateTimepickerDlg(contract_signtime_tv);
			}
		});
		
		contract_team_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(AddContractActivity.this, NewSelectContactActivity.class);
				Bundle bundle_takepart = new Bundle();
				bundle_takepart.putString("whichSelect", "takepart");
				// The current team list is passed along so the picker can show it. The picker
				// returns "listContacts" under SELECTWITHPERSON.
				bundle_takepart.putSerializable("CONTACT", (Serializable) userLists);
				intent.putExtras(bundle_takepart);
				startActivityForResult(intent,SELECTWITHPERSON);
			}
		});
		
		
		/*-----------------文件操作---------------------*/
		file_gridview = (OCJGridView) findViewById(R.id.file_gridview);
		file_gridview.setAdapter(showdocadapter);
		// Touching the scroll area hides the keyboard. Returning false lets the ScrollView still
		// handle the touch and scroll.
		scrollview_sv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftInput();
				return false;
			}
		});
	}
	
	/**
	 * Checks run in this order: name, customer, amount, then sign time. The first failure shows a
	 * toast and stops. Only a fully valid form builds contractBean and starts the upload or update
	 * chain, and only when the network is connected.
	 */
	private void addContract() {
		if (TextUtils.isEmpty(contractname_et.getText().toString())) {
			Toast.makeText(this, "请填写合同名称", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(customerId)) {
			Toast.makeText(this, "请选择客户", Toast.LENGTH_SHORT).show();
		} else {
			String number = contract_account_et.getText().toString();
				
				DecimalFormat df;
				try {
					if(TextUtils.isEmpty(number)){
						Toast.makeText(this, "合同金额不能为空", Toast.LENGTH_SHORT).show();
						return;
					}
					df = new DecimalFormat("########0.00");
					// Normalises the amount to the string form of a double. For example, "1500"
					// parses to 1500.0 and is stored as "1500.0". The pattern does not round when
					// parsing, so "1.234" stays "1.234".
					number = String.valueOf(df.parse(number).doubleValue());
					// The re-parsed value must not exceed 1000000000. Text that does not start
					// with a number raises ParseException and gets the invalid-number toast.
					if(df.parse(number).doubleValue()>1000000000) {
						Toast.makeText(this, "输入小于1000000000的数字", Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (ParseException e) {
					Toast.makeText(this, "您输入数字不合法", Toast.LENGTH_SHORT).show();
					return;
				} 

			// If the sign-time view still shows this literal, no time has been picked, because
			// openDateTimepickerDlg replaces the text with a formatted date.
			if (contract_signtime_tv.getText().equals("点击选择签订时间")) {
				Toast.makeText(this, "点击选择签订时间", Toast.LENGTH_SHORT).show();
			} else {
				contractBean = new ContractBean();
				if(contract!=null){
					contractBean.setObjectId(contract.getObjectId());
					// Edit and create write the same log record shape. They differ only in the
					// action code and label; the id and username come from the login preferences.
					userLog = new UserLog("811052", "点击保存提交合同修改信息", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), 
							DateUtil.getCurrentDateTime(), "1", null, null, "4");
					userLogDao.saveUserLog(userLog);
				}
				else {
					userLog = new UserLog("810035", "点击提交完成新增合同", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), 
							DateUtil.getCurrentDateTime(), "1", null, null, "4");
					userLogDao.saveUserLog(userLog);
				}
				contractBean.setName(contractname_et.getText().toString());
				contractBean.setNum(number);
				contractBean.setCreateTime(contract_signtime_tv.getText().toString());
				contractBean.setDescribe(contract_describe_et.getText().toString());
				contractBean.setRemark(contract_content_et.getText().toString());
				if(new PhoneState(cta).isConnectedToInternet()) {
					// Personal documents already exist on the server, so their ids go straight
					// into attachIdList. Only the other entries are files that still need
					// uploading.
					attachIdList.clear();
					for (LoadedImage doc : getPersonalDocList()) {
						attachIdList.add(doc.getFileid());
					}
					List<File> uploadFiles = getImageList();
					// With no local files, the contract is posted directly. Otherwise
					// UpdateContractTask starts only after every upload has succeeded.
					if(uploadFiles.isEmpty()) {
						new UpdateContractTask().execute(); 
					} else {
						new UploadVoteImgPost(uploadFiles).execute();
					}
				}else {
					Toast.makeText(this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Routes clicks by view id. The "more" item opens the attachment menu, and the other four
	 * items start the attachment sources.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
    	case R.id.more_tv:
    		moreSelect(view);break;
    	case R.id.categoryOpenable_tv:
    		categoryOpenable();
    		break;
    	case R.id.camera_tv:
    		takePhoto();
    		break;
    	case R.id.localFile_tv:
    		localFile();
    		break;
    	case R.id.document_tv:
    		personalDocument();
    		break;
    	}
		
		
	}
	
	@SuppressLint("InlinedApi")
	private void categoryOpenable() {
		// Closes the attachment menu first so it does not stay over the chooser.
		if(pop != null && pop.isShowing()){
			pop.close();
		}
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
	    // Multiple selection is allowed, so the result may come as ClipData rather than a single
	    // Uri. doCategoryOpenable handles both forms under request code 100.
	    i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);    
	    i.addCategory(Intent.CATEGORY_OPENABLE);
	    i.setType("*/*");
	    startActivityForResult(Intent.createChooser(i, null), 100);
	}
		
	
	private void localFile() {
		
		if(pop != null && pop.isShowing()){
			pop.close();
		}
		
		startActivityForResult(new Intent(this, FileBrowserActivity.class), 101);
	}
	
	private void personalDocument() {

		Intent intent = new Intent(this,SelectDocumentPersonActivity.class);
		Bundle databundle = new Bundle();
		// Opens the personal document picker with LIMIT "no". Its "messageFiles" result is handled
		// under request code 70.
		databundle.putString("LIMIT", "no");
		intent.putExtras(databundle);
		startActivityForResult(intent, 70);
		
	}
	
	private void takePhoto() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			File f = Util.createCameraImageFile();
			mCurrentPhotoPath = f.getAbsolutePath();
			// The camera writes the full-size image to this file. doCameraResult reads it back by
			// path, because the result intent is not used.
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
			Util.mCurrentPhotoPath = mCurrentPhotoPath;
			startActivityForResult(takePictureIntent, 13);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("deprecation")
	private void moreSelect(View view) {
		final View parent = LayoutInflater.from(this).inflate(R.layout.select_item, null);
        LinearLayout content_ll = (LinearLayout) parent.findViewById(R.id.content_ll);
        
        // Builds a popup from the select_item layout and anchors it to the bottom of bottom_rl.
        // The popup is kept in pop so the attachment actions can close it.
        pop=new CootastWindow(this, parent);
        pop.SetClickingView(content_ll);
        
        pop.setBackgroundDrawable(0);
        pop.showAtLocation(bottom_rl, Gravity.BOTTOM, 0, 0);
		
	}
	
	
	private void openDateTimepickerDlg(final View view) {
		new MyDateTimePickerDialog(this, new OnDateTimeSetListener() {

            @Override
			public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
            	 // Each part is zero-padded to two digits. For example, month 3, day 5, hour 9 and
            	 // minute 7 become "03", "05", "09" and "07", giving year-03-05 09:07:00 with
            	 // seconds fixed at 00.
            	 String monthOfYearStr = String.valueOf(monthOfYear);
				 String dayOfMonthStr = String.valueOf(dayOfMonth);
				 String hourStr = String.valueOf(hour);
				 String minuteStr = String.valueOf(minute);
				 if (monthOfYearStr.length() == 1) {
					 monthOfYearStr= "0"+monthOfYearStr;
					}
				 if (dayOfMonthStr.length() == 1) {
					 dayOfMonthStr= "0"+dayOfMonthStr;
					}
				 if (hourStr.length() == 1) {
					 hourStr= "0"+hour;
					}
				 if (minuteStr.length() == 1) {
					 minuteStr= "0"+minute;
					}
            	String dateStr = String.valueOf(year)+"-"+monthOfYearStr+"-"+dayOfMonthStr+" "+hourStr+":"+minuteStr+":"+"00";
            	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            	((TextView)view).setText(dateStr);
			}
        }).show();
	}

	private void checkTimes(Date date,View view) {
		if(date!=null){
			Date date_now = new Date();
			if((date.getTime()-date_now.getTime())<=0){
				Toast.makeText(AddContractActivity.this,"签订时间不能小于当前时间", Toast.LENGTH_SHORT).show();
			}
			else{
				DateFormat df = new SimpleDateFormat("yyyy年MM月dd HH:mm");
				((TextView) view).setText(df.format(date));
			}
			
		}
		
	}

	
	
	

	/**
	 * Posts the contract as the ContractService edit method. Success is marked by the result "0",
	 * and on success the returned objectId is stored for AttachFileTask.
	 */
	private class UpdateContractTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A dialog left open by UploadVoteImgPost is reused as is. A new one is created and
			// shown only when none exists yet.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(AddContractActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在提交数据");
				waitDlg.show();
			}
		}

		@Override
		protected String doInBackground(Void... params) {

			String webUrl = "http://www.app-server.example:12544";

			String result = null;
			
			String formatTimestamp = Util.formatTimeString();
			// The timestamp is sent Base64-encoded. The sign is the MD5 of a fixed prefix plus the
			// same timestamp, also Base64-encoded, so both values come from one formatTimeString
			// call.
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());

			JSONObject paramJson = new JSONObject();
			
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "ContractService");
				paramJson.put("service_Method", "edit");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				// objectId is sent only when editing, because a new contract has none yet.
				if (!TextUtils.isEmpty(contractBean.getObjectId())) {
					paramJson.put("objectId", contractBean.getObjectId());
				}
				if(Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){
					// regionId comes from the cached login user object and is sent only when that
					// cache entry exists.
					paramJson.put("regionId", ((ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA)).getRegionId());
				}
				paramJson.put("customerId", customerId);
				paramJson.put("name", contractBean.getName());
				paramJson.put("num", contractBean.getNum());
				paramJson.put("createTime", contractBean.getCreateTime());
				paramJson.put("describe", contractBean.getDescribe());
				paramJson.put("remark", contractBean.getRemark());
				if(!TextUtils.isEmpty(userIds)){
					paramJson.put("userIds", userIds);
				}
				JSONObject resultJSON;
				resultJSON = new JSONObject(ReqServer._postJson(webUrl, paramJson));
				// The server's objectId is stored only when the result is "0". On any other result
				// the bean keeps its previous id.
				if("0".equals(resultJSON.get("result"))){
					contractBean.setObjectId(resultJSON.getString("objectId"));
				}
				// Any exception, such as a missing key or a response that is not JSON, leaves
				// result null. onPostExecute then closes the dialog without a toast.
				result = resultJSON.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				if (waitDlg != null && waitDlg.isShowing()) {
					waitDlg.close();
				}
			} else if ("0".equals(result)) {
				// When files need linking, AttachFileTask takes over the dialog and the finishing
				// step, so this method returns early.
				if (!attachIdList.isEmpty()) {
					new AttachFileTask().execute();
					return;
				}
				if (waitDlg != null && waitDlg.isShowing()) {
					waitDlg.close();
				}
				// A screen opened from a clue or a chance goes on to the contract list. Otherwise
				// the caller receives RESULT_OK.
				if(clue== null && chance==null){
					Intent intent = getIntent();
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					Intent intent = new Intent(AddContractActivity.this,ContractActivity.class);
					startActivity(intent);
					finish();
				}
				if(contract!=null){
					// 1000 is passed as the toast duration argument. The text depends on whether
					// the screen was in edit mode.
					Toast.makeText(AddContractActivity.this, "保存合同成功", 1000).show();
				} else {
					Toast.makeText(AddContractActivity.this, "新增合同成功", 1000).show();
				}
				
			} else {
				if (waitDlg != null && waitDlg.isShowing()) {
					waitDlg.close();
				}
				if(contract!=null){
					Toast.makeText(AddContractActivity.this, "保存合同失败", 1000).show();
				} else {
					Toast.makeText(AddContractActivity.this, "新增合同失败", 1000).show();
				}
				
			}

		}
	}
	
	/**关联附件任务**/
	private class AttachFileTask extends AsyncTask<Void, Void, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reuses the shared dialog and only changes its text, showing it if it is not yet
			// visible.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(AddContractActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在关联附件");
			
			if (waitDlg != null && !waitDlg.isShowing()) {
				waitDlg.show();
			}
		}
		
		@Override
		protected String doInBackground(Void... params) {
			
			String webUrl = "http://www.app-server.example:12544";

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
				paramJson.put("service_Type", "ContractService");
				paramJson.put("service_Method", "cfileAdd");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("objectId", contractBean.getObjectId());
				String fileId = null;
				// Joins the ids with commas without a trailing separator. For example, ["a","b"]
				// gives "a,b". An empty list leaves fileId null and the key is omitted.
				for (String id : attachIdList) {
					if(fileId == null) {
						fileId = id;
					}else {
						fileId += "," + id; 
					}
				}
				if(fileId != null) {
					paramJson.put("fileId",fileId);
				}
				// Returns the server's result string. Any exception, including a response without
				// "result", returns null.
				return new JSONObject(ReqServer._postJson(webUrl, paramJson)).getString("result");
			}catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
			}
			// Only the result "0" finishes the screen with RESULT_OK. Any other result just closes
			// the dialog and leaves the form open.
			if("0".equals(result)) {
				Intent data = getIntent();
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		}
	}
	
	/*
	 * ======================= 文档列表==========================
	 */
	
	
	private class ImageDocAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<LoadedImage> photos = new ArrayList<LoadedImage>();

        public ImageDocAdapter(Context context) {
            mContext = context;
        }
        
		private void deleteImageDoc(LoadedImage image){
			// Removes by object identity via equals, so the exact entry bound to the clicked row
			// is dropped.
			photos.remove(image);
		}

        public void addPhoto(LoadedImage photo) {
        	photos.add(photo);
        }

        @Override
        public int getCount() {
			return photos.size();
        }

        @Override
        public Object getItem(int position) {
        	return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder holder;
            // Standard holder reuse: a row is inflated and its child views are looked up once,
            // then later rows reuse them through the tag.
            if (convertView == null) {
            	LayoutInflater inflater = (LayoutInflater)
            			mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.taskdoc_list_item, null);
                holder = new ViewHolder();
                holder.show_photo = (ImageView) convertView.findViewById(R.id.task_file_iv);
                holder.task_file_tv = (TextView) convertView.findViewById(R.id.task_file_tv);
                holder.delete_tv = (TextView) convertView.findViewById(R.id.delete_tv);
                holder.task_file_createday = (TextView) convertView.findViewById(R.id.task_file_createday);
                holder.task_file_from_user = (TextView) convertView.findViewById(R.id.task_file_from_user);
                
                convertView.setTag(holder);
            } else {
            	holder = (ViewHolder) convertView.getTag();
            }
            holder.delete_tv.setVisibility(View.VISIBLE);
            holder.show_photo.setScaleType(ScaleType.CENTER); 
            final LoadedImage loadImage =  (LoadedImage) getItem(position);
			holder.task_file_tv.setText(loadImage.getFileName());
			holder.task_file_createday.setText(loadImage.getCreatetime());
			// The "from" label always shows the logged-in user's name, whatever the source of the
			// entry.
			holder.task_file_from_user.setText(cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""));
			holder.delete_tv.setOnClickListener(new OnClickListener() {
			
				@Override
				public void onClick(View v) {
					// Deletion asks for confirmation first. Only the positive button removes the
					// entry from the adapter.
					new AlertDialog.Builder(AddContractActivity.this).setTitle("提示").setMessage("确定删除该文档吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							deleteDocImage(loadImage);
						}
					}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							}
					}).create().show();
					}
			});
			String filename = loadImage.getFileName();
			// The icon is chosen by the first extension list that matches, in order: image, audio,
			// text, pdf, word, excel, ppt. Anything else gets the default icon.
			if (Util.checkEndsWithInStringArray(filename,
					getResources().getStringArray(R.array.fileEndingImage))){
				holder.show_photo.setImageResource(R.drawable.png);
			} else if (Util.checkEndsWithInStringArray(filename,
					getResources().getStringArray(R.array.fileEndingAudio))) {
				holder.show_photo.setImageResource(R.drawable.play_voice_bottom);
			} else if (Util.checkEndsWithInStringArray(filename,
					getResources().getStringArray(R.array.fileEndingText))) {
				holder.show_photo.setImageResource(R.drawable.txt);
			} else if (Util.checkEndsWithInStringArray(filename,
					getResources().getStringArray(R.array.fileEndingPdf))) {
				holder.show_photo.setImageResource(R.drawable.pdf);
			} else if (Util.checkEndsWithInStringArray(filename,
					getResources().getStringArray(R.array.fileEndingWord))) {
				holder.show_photo.setImageResource(R.drawable.word);
			} else if (Util.checkEndsWithInStringArray(filename,
					getResources().getStringArray(R.array.fileEndingExcel))) {
				holder.show_photo.setImageResource(R.drawable.xls);
			} else if (Util.checkEndsWithInStringArray(filename,
					mContext.getResources().getStringArray(R.array.fileEndingPpt))) {
				holder.show_photo.setImageResource(R.drawable.ppt);
			} else {
				holder.show_photo.setImageResource(R.drawable.default_icon);
			}
            return convertView;
        }
        public class ViewHolder {
        	public ImageView show_photo;
        	public TextView task_file_tv;
        	public TextView task_file_createday;
        	public TextView task_file_from_user;
        	public TextView delete_tv;
        }
    }
	
	
	/*
     * ======================= 执行上传发送文件==========================
     */
    private class UploadVoteImgPost extends AsyncTask<Void, Integer, String> {

		private List<File> uploadFileList;
		
		public UploadVoteImgPost(List<File> fileList){
			uploadFileList = fileList;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (waitDlg == null) {
				waitDlg = new WaitDialog(AddContractActivity.this);
				waitDlg.setStyle(1);
			}
			// Shares waitDlg with the later tasks and only updates its text, so the same dialog
			// stays up through the whole save chain.
			waitDlg.setText("正在上传附件");
			
			if (waitDlg != null && !waitDlg.isShowing()) {
				waitDlg.show();
			}
		}

		@SuppressWarnings("deprecation")
		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		protected String doInBackground(Void... parement) {
			
			String uploadUrl = "http://www.app-server.example/FileUtils/fileupload!fileupload?";
	        
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "server"+formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			
			// The upload endpoint takes the signed timestamp, the sign and the user id as query
			// parameters, not as a JSON body.
			uploadUrl += "timestamp="+formatTimestamp_base64+"&sign="+signBase64+"&userId="+cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "")+"&deviceType=4&netType=1";
			
			DefaultHttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(
					CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			
			if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {   
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();    
				StrictMode.setThreadPolicy(policy);   
			} 
			
			HttpPost httpPost = new HttpPost(uploadUrl);

			try {
				int uploadedCount = 0;
				// One HttpPost is reused. Each iteration gives it a fresh entity holding one file,
				// so files are sent one per request.
				for (final File file: uploadFileList) {
					MyMultipartEntity mpEntity = new MyMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null,
							Charset.forName("UTF-8"));
					mpEntity.setProgressListener(new MyMultipartEntity.ProgressListener() {
						@Override
						public void transferred(long num) {
							// Progress is the percentage of this file sent so far. For example,
							// 524288 bytes of a 2097152-byte file gives 25.
							int progress = (int) (100L * num / file.length());
							publishProgress(new Integer[] {progress,(int) num});
						}
					});
					
					mpEntity.addPart("uploadFile", new FileBody(file));
					httpPost.setEntity(mpEntity);
					
					HttpResponse response = httpclient.execute(httpPost);
					String result = EntityUtils.toString(response.getEntity());
					JSONObject resultJson = new JSONObject(result);
					String uploadResult = resultJson.getString("result");
					// An upload counts only when the HTTP status is 200 and the body's result is
					// "0". Only then is the returned fileId recorded.
					if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK && uploadResult.equals("0")){
						if(attachIdList==null) {
							attachIdList = new ArrayList<String>();
						}
						attachIdList.add(resultJson.getString("fileId"));
						uploadedCount++;
					}
				}
				// Any failed file makes the result "0". For example, 2 of 3 succeeding gives "0",
				// and the contract is not posted.
				return uploadedCount==uploadFileList.size()?"1":"0";
			} catch (Exception e) {
				System.out.println(e);
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer...progress) {
			
		}

		@Override
		protected void onPostExecute(String result) {
			
			if (result == null) {
				if (waitDlg != null && waitDlg.isShowing()) {
					waitDlg.close();
				}
			} else if ("1".equals(result)) {
				// All uploads succeeded, so the contract is posted next. The dialog stays open,
				// because UpdateContractTask reuses an existing one.
				new UpdateContractTask().execute(); 
			} else {
				if (waitDlg != null && waitDlg.isShowing()) {
					waitDlg.close();
				}
				
			}
		}
	}

	/**
	 * Adds each entry and refreshes the grid after each one.
	 */
	private void addImage(LoadedImage... value) {
		for (LoadedImage image : value) {
			showdocadapter.addPhoto(image);
			showdocadapter.notifyDataSetChanged();
		}
	}

	private void deleteDocImage(LoadedImage... value) {
		for (LoadedImage image : value) {
			showdocadapter.deleteImageDoc(image);
			showdocadapter.notifyDataSetChanged();

		}
	}
	
	/**
	 * Collects the files that must be uploaded, meaning every entry not marked as a personal
	 * document.
	 */
	private List<File> getImageList() {
		List<File> fileList = new ArrayList<File>();
		List<LoadedImage> imageList = showdocadapter.photos;
		for (LoadedImage img : imageList) {
			if(!img.isPersonalDoc()){
				fileList.add(img.getImageFile());
			}
		}
		return fileList;
	}
	/**
	 * Collects the entries already on the server. addContract sends their stored file ids without
	 * uploading.
	 */
	private List<LoadedImage> getPersonalDocList() {
		List<LoadedImage> personDoclist = new ArrayList<LoadedImage>();
		List<LoadedImage> imageList = showdocadapter.photos;
		for (LoadedImage img : imageList) {
			if(img.isPersonalDoc()){
				personDoclist.add(img);
			}
		}
		return personDoclist;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, so the form keeps its previous state.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
	            case 13:
	            	doCameraResult(data);
	                break;
	            case 70:
	            	doPersonalDocumet(data);
	                break;
	            case 100:
	            	doCategoryOpenable(data);
	                break;
	            case 101:
	            	doFileBrowser(data);
	                break;
	            case SELECTWITHPERSON:
					// A null list resets the team to none and stops here. An empty list also
					// resets it, then falls through: the loop adds nothing and the label is set
					// again from size 0.
					userLists=(ArrayList<ContactPeople>) data.getSerializableExtra("listContacts");
					if (userLists == null) {
						userIds = "";
						contract_team_tv.setText("0"+"人");	
						break;
					} else if (userLists.isEmpty()) {
						userIds = "";
						contract_team_tv.setText("0"+"人");	
					}
					StringBuffer ids  = new StringBuffer();
					for (int i = 0; i < userLists.size(); i++) {
						ContactPeople cp = userLists.get(i);
						ids.append(cp.getUserId() + ",");
					}
					if(ids.length() > 0) {
						userIds = ids.substring(0, ids.length()-1);
					}
					contract_team_tv.setText(userLists.size()+"人");
	            	break;
	            case SELECT_CUSTOMER:
	            	// The customer is changed only when the picker returns a non-null "CUSTOMER"
	            	// extra.
	            	customer = (Customer) data.getExtras().getSerializable("CUSTOMER");
	            	if(customer!=null){
	            		customerId = customer.getId();
	            		customer_tv.setText(customer.getName());
	            	}
	            	break;
            	default:
                    break;
            }
        }
    }

	private void doCategoryOpenable(Intent data) {
		// With multiple selection, the picker may return no single Uri and put the items in
		// ClipData. Each item is processed by calling this method again with a plain intent
		// holding just that Uri.
		if (data != null && data.getData() == null && data.getClipData() != null) {
			ClipData clip = data.getClipData();
			for (int i = 0; i < clip.getItemCount(); i++) {
				doCategoryOpenable(new Intent().setData(clip.getItemAt(i).getUri()));
			}
			return;
		}
		try {
			if (data != null) {
				Uri uri = data.getData();
				String name = null;
				long size = 0;
				ContentResolver contentResolver = getContentResolver();
				// Reads the display name and the declared size from the provider. If no row is
				// returned, name stays null and size stays 0.
				Cursor metadataCursor = contentResolver.query(uri, new String[]{ OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE }, null, null, null);
				if (metadataCursor != null) {
				    try {
				        if (metadataCursor.moveToFirst()) {
				        	name = metadataCursor.getString(0);
				        	size = metadataCursor.getInt(1);
				        }
				    } finally {
				        metadataCursor.close();
				    }
				}
				if (name == null) {
				    name = uri.getLastPathSegment();
				}
				File file;
				try {
					File cacheDir = getCacheDir().getCanonicalFile();
					// Keeps only the last name component and resolves it inside the cache
					// directory. A name that would resolve outside it, such as "..", fails the
					// parent check and is skipped through the IOException catch.
					file = new File(cacheDir, new File(name).getName()).getCanonicalFile();
					if (!cacheDir.equals(file.getParentFile())) {
						throw new IOException("Invalid file name: " + name);
					}
					// The copy lives in the cache directory and is marked for deletion when the VM
					// exits.
					file.deleteOnExit();
					InputStream in = getContentResolver().openInputStream(uri);
					try {
						FileOutputStream out = new FileOutputStream(file);
						try {
							IOUtils.copy(in, out);
						} finally {
							out.close();
						}
					} finally {
						in.close();
					}
				    if(file.length()==0){
				    	Toast.makeText(AddContractActivity.this, "该文件长度为0，请重新选择!", Toast.LENGTH_LONG).show();
				    	return;
				    }
				    // Integer division in whole megabytes, checked against both the copied length
				    // and the provider's size. For example, a 20.9 MB file gives 20 and passes,
				    // while 21 MB is rejected.
				    if(file.length()/(1024*1024)>20 || size/(1024*1024)>20){
				    	Toast.makeText(AddContractActivity.this, "该文件大小超过20M，请重新选择!", Toast.LENGTH_LONG).show();
				    	return;
				    }
					if (Util.checkEndsWithInStringArray(name,getResources().getStringArray(R.array.fileEndingImage))){
						// Images are compressed against the screen size. The compressed file is
						// listed instead of the copy, and nothing is added if compression returns
						// null.
						NativeImage ni = PictureUtil.compressImage(screenWidth, screenHeight, file);
						if(ni != null) {
							File fileDeal = new File(ni.getFilepath());
							LoadedImage image = new LoadedImage(fileDeal,null);
							image.setFileName(fileDeal.getName());
							addImage(image);
						}
					}else{
						LoadedImage image = new LoadedImage(file,null);
						image.setFileName(file.getName());
						addImage(image);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}catch (Throwable t){
			 throw t;
		}
	}

	private void doFileBrowser(Intent data) {
		if (data != null) {
			// The file browser returns an absolute path in the "filename" extra. The same
			// empty-file and megabyte checks as the content picker apply.
			String filename = data.getExtras().getString("filename");
			File filelocal = new File(filename);
		    if(filelocal.length()==0){
		    	Toast.makeText(AddContractActivity.this, "该文件长度为0，请重新选择!", Toast.LENGTH_LONG).show();
		    	return;
		    }
		    if(filelocal.length()/(1024*1024)>20){
		    	Toast.makeText(AddContractActivity.this, "该文件大小超过20M，请重新选择!", Toast.LENGTH_LONG).show();
		    	return;
		    }
			if (!Util.checkEndsWithInStringArray(filename,getResources().getStringArray(R.array.fileEndingImage))){
				LoadedImage imagelocal = new LoadedImage(filelocal, null);
				imagelocal.setFileName(filelocal.getName());
				addImage(imagelocal);
			}else{
				NativeImage ni = PictureUtil.compressImage(screenWidth,screenHeight, filelocal);
				if (ni != null) {
					File fileDeal = new File(ni.getFilepath());
					LoadedImage imagelocal = new LoadedImage(fileDeal, null);
					imagelocal.setFileName(fileDeal.getName());
					addImage(imagelocal);
				}
			}
		}
	}

	private void doPersonalDocumet(Intent data) {
		if (data != null){
			// Each selected server document becomes an entry with only a file id and name and no
			// local file. The personal flag keeps it out of the upload list.
			messageFiles = (List<MessageFile>) data.getExtras().getSerializable("messageFiles");
			for(int i=0;i<messageFiles.size();i++){
				MessageFile messageFile = messageFiles.get(i);
				LoadedImage imagePerson = new LoadedImage();
				imagePerson.setFileid(messageFile.getFileId());
				imagePerson.setFileName(messageFile.getFilename());
				imagePerson.setPersonalDoc(true);
				addImage(imagePerson);
			}
		}
	}

	private void doCameraResult(Intent data) {
		// Falls back to the path kept in Util when the field is null. Without either, the photo
		// cannot be found and is ignored.
		if(null == mCurrentPhotoPath) {
			mCurrentPhotoPath=Util.mCurrentPhotoPath;
			if(null == mCurrentPhotoPath) {
				return;
			}
		}
		File f = new File(mCurrentPhotoPath);
		if(f.exists()) {
			NativeImage ni = PictureUtil.compressImage(screenWidth,screenHeight, f);
			if (ni != null) {
				final File uploadFile = new File(ni.getFilepath()); 
				LoadedImage  imageupload = new LoadedImage(uploadFile,ni.getBitmap());
				imageupload.setFileName(uploadFile.getName());
				addImage(imageupload);
				// The full-size capture is deleted only after a compressed copy exists, and that
				// copy is the file that gets uploaded.
				if(f.exists()) {
					f.delete();
				}
			}
		}
	}
}
