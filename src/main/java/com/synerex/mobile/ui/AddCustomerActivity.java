/*
 * Lets the user add a new customer or edit one passed in the launching intent under "CUSTOMER". In
 * edit mode the form is filled from that object, and unless "IsLoaded" is true, title, telephone
 * and address are first refreshed from the server. Saving checks name, address and telephone,
 * copies the form into the customer field, and posts it with AddCustomerTask. When a head image
 * has been picked, UploadUserImgPost runs first and chains into AddCustomerTask once the server
 * returns a file id. Images come from the gallery (request 22) or from the ImageProduce helper;
 * the crop result (request 15) is compressed and kept in image_upload. Taps and submits also write
 * UserLog rows through userLogDao.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.Customer;
import com.synerex.mobile.entity.NativeImage;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.ImageCropCommon;
import com.synerex.mobile.util.ImageProduce;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.PictureUtil;
import com.synerex.mobile.util.RoundImage;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.DropMenuPop;
import com.synerex.mobile.view.DropMenuPop.OnitemClickListener;
import com.synerex.mobile.view.ListPopupView;
import com.synerex.mobile.view.WaitDialog;

import java.io.File;
import java.nio.charset.Charset;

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

/**
 * 添加或修改客户
 * 
 */
public class AddCustomerActivity extends WrapActivity {
	private TextView topTitle;
	private TextView type_tv;
	private EditText name_et;//客户名称
	private EditText title_et;//客户称谓
	private EditText telephone_et;
	private EditText address_et;
	private EditText content_et;
	
	private RoundImage headIcon_iv;
	private ImageProduce produce;
	
	/**
	 * Customer being edited, or null when adding. The title, the customerId parameter, the log
	 * codes and the result toasts all branch on this null check.
	 */
	private Customer oldCustomer;
	
	/**
	 * Type code sent to the server, "1" to "3", equal to the picked label's position in choiceType
	 * plus one. A new customer starts with "1".
	 */
	private String typeCustomer = "1";
	
	/**
	 * Set only by updateUserImg after a crop. When it is non-null, saving uploads the image before
	 * the customer data.
	 */
	private LoadedImage image_upload;

	/**
	 * Built fresh by addCustomer on each save, then read and changed by the background tasks (user
	 * id, fileId, server id). It must be assigned before either task starts.
	 */
	private Customer customer;
	
    /**
     * Shared by AddCustomerTask and UploadUserImgPost, so the dialog opened for the upload stays
     * on screen, with new text, while the chained add task runs. GetPersonDetailTask keeps its own
     * dialog.
     */
    private WaitDialog waitDlg;
    
    /**
     * Obtained in onCreate; every click handler and addCustomer call saveUserLog on it.
     */
    UserLogDao userLogDao;
	/**
	 * Reused by each handler; each log event replaces the previous object before it is saved.
	 */
	UserLog userLog=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_customer);
		// The DAO is fetched before initComponents, since the views' handlers may save logs as
		// soon as they are bound.
		userLogDao = cta.getUserLogDao(AddCustomerActivity.this);
		initComponents();
	}

	/**
	 * Binds the views and creates the ImageProduce that later drives cropping. In edit mode a
	 * detail fetch starts when the caller did not mark the data as loaded, and initUI still runs
	 * at once, so the passed fields show until the fetch calls initUI again. With no network the
	 * method returns before initUI, leaving the form blank.
	 */
	private void initComponents() {
		type_tv = (TextView) findViewById(R.id.type_tv);
		name_et = (EditText) findViewById(R.id.name_et);
		title_et = (EditText) findViewById(R.id.name_short_et);
		telephone_et = (EditText) findViewById(R.id.telephone_et);
		address_et = (EditText) findViewById(R.id.address_et);
		content_et = (EditText) findViewById(R.id.content_et);
		headIcon_iv = (RoundImage) findViewById(R.id.headIcon_iv);
		produce = new ImageProduce(this);
		oldCustomer = (Customer) getIntent().getSerializableExtra("CUSTOMER");
		if(oldCustomer != null){
			boolean isLoaded = getIntent().getBooleanExtra("IsLoaded", false);
			
			if(!isLoaded){
				if (!new PhoneState(cta).isConnectedToInternet()) {
					Toast.makeText(AddCustomerActivity.this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
					return;
				}
				
				new GetPersonDetailTask().execute();
			}
			initUI();
		}
	}
	
	/**
	 * Copies oldCustomer into the form. Empty fields are skipped, so existing text stays. A type
	 * outside "1" to "3" leaves both the label and typeCustomer unchanged. It runs a second time
	 * after GetPersonDetailTask succeeds.
	 */
	private void initUI(){
		topTitle.setText("修改客户信息");
		if(!StringUtils.isNullOrEmpty(oldCustomer.getFileId())){
    		Util.updateImageView(headIcon_iv, oldCustomer.getFileId(), R.drawable.custom_icon);
    	}else{
    		headIcon_iv.setImageResource(R.drawable.custom_icon);
    	}
		
		if(!TextUtils.isEmpty(oldCustomer.getName()))
			name_et.setText(oldCustomer.getName());
		
		if(!TextUtils.isEmpty(oldCustomer.getTitle()))
			title_et.setText(oldCustomer.getTitle());
		if (!TextUtils.isEmpty(oldCustomer.getTelephone()))
			telephone_et.setText(oldCustomer.getTelephone());
		if (!TextUtils.isEmpty(oldCustomer.getAddress()))
			address_et.setText(oldCustomer.getAddress());
		if("1".equals(oldCustomer.getType())){
			type_tv.setText("国有企业");
			typeCustomer = "1";
		}else if("2".equals(oldCustomer.getType())){
			type_tv.setText("民营企业");
			typeCustomer = "2";
		}else if("3".equals(oldCustomer.getType())){
			type_tv.setText("个体");
			typeCustomer = "3";
		}
		if(!TextUtils.isEmpty(oldCustomer.getContent()))
			content_et.setText(oldCustomer.getContent());
	}

	/**
	 * Handles the logo row and the type row; any other view id falls through and does nothing.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.customhead_rl:
			userLog=new UserLog("810014", "点击企业logo", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(),
					DateUtil.getCurrentDateTime(), "1", null, null, "4");
			userLogDao.saveUserLog(userLog);
			selectHeadIcon(view);
			break;
		case R.id.type_ll:
			// The keyboard is hidden first so it does not cover the drop menu shown next.
			hideSoftInput();
			choiceType(view);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a two-item menu. Item 0 opens the gallery, and the pick returns in onActivityResult as
	 * request 22 and is then cropped. Item 1 hands the camera flow to ImageCropCommon and stores
	 * action 19 on produce for its later handling.
	 */
	private void selectHeadIcon(View view) {
		ListPopupView pop = new ListPopupView(this);
		pop.addItem("浏览相册");
		pop.addItem("手机拍照");
		pop.setItemOnClickListener(new ListPopupView.OnItemOnClickListener() {
			@Override
			public void onItemClick(String item, int position) {
				switch (position) {
				case 0:
					userLog=new UserLog("811020", "相册", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(),
					DateUtil.getCurrentDateTime(), "1", null, null, "4");
					userLogDao.saveUserLog(userLog);
					// 打开手机中的相册
					Intent intent = new Intent("android.intent.action.PICK", android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					// 22为相册选图的请求码
					startActivityForResult(intent, 22);
					break;
				case 1:
					userLog=new UserLog("811021", "拍照", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(),
							DateUtil.getCurrentDateTime(), "1", null, null, "4");
					userLogDao.saveUserLog(userLog);
					// 调用系统相机
					ImageCropCommon icc = new ImageCropCommon(AddCustomerActivity.this, produce);
					icc.selectImagePop(null, screenWidth);
					produce.setActon(19);// 设置动作
					icc.getPopSelectImage().closeOptionsMenu();
					icc.getPopSelectImage().cancel();
					break;
				default:
					break;
				}
			}
		});
		pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * The labels array is indexed by the same position the menu reports, so its order must match
	 * the addItem calls.
	 */
	private void choiceType(View view){
		DropMenuPop pop = new DropMenuPop(this);
		final String[] strs = new String[] { "国有企业", "民营企业", "个体" };
		pop.addItem("国有企业");
		pop.addItem("民营企业");
		pop.addItem("个体");
		pop.setOnItemClickListener(new OnitemClickListener() {
			@Override
			public void onItemClick(int position, String item) {
				// Position plus one gives the code, so tapping the third item (position 2) stores
				// "3".
				typeCustomer = (position + 1) + "";
				type_tv.setText(strs[position]);
			}
		});
		
		pop.show(view);
	}
	
	/**
	 * Only name, address and telephone are required, checked in that order, with a toast and
	 * return on the first one that is empty. Title and content may be blank. The log row is saved
	 * and customer is built before the network check, so those happen even when no request is
	 * sent.
	 */
	private void addCustomer(){
		if(StringUtils.isNullOrEmpty(name_et.getText().toString())){
			Toast.makeText(AddCustomerActivity.this, "请填写客户名称", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(StringUtils.isNullOrEmpty(address_et.getText().toString())){
			Toast.makeText(AddCustomerActivity.this, "请填写联系地址", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(StringUtils.isNullOrEmpty(telephone_et.getText().toString())){
			Toast.makeText(AddCustomerActivity.this, "请填写联系电话", Toast.LENGTH_SHORT).show();
			return;
		}
		customer = new Customer();
		// In edit mode the new object keeps the old id and fileId, so the server receives a
		// customerId and an unchanged picture keeps its file.
		if(oldCustomer!=null){
			customer.setId(oldCustomer.getId());
			customer.setFileId(oldCustomer.getFileId());
			userLog=new UserLog("810021", "保存提交客户资料", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(),
					DateUtil.getCurrentDateTime(), "1", null, null, "4");
			userLogDao.saveUserLog(userLog);
		}else{
			userLog=new UserLog("812024", "修改提交客户资料", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(),
					DateUtil.getCurrentDateTime(), "1", null, null, "4");
			userLogDao.saveUserLog(userLog);
		}
		customer.setName(name_et.getText().toString());
		customer.setType(typeCustomer);
		customer.setTelephone(telephone_et.getText().toString());
		customer.setTitle(title_et.getText().toString());
		customer.setAddress(address_et.getText().toString());
		customer.setContent(content_et.getText().toString());
		
		if (!new PhoneState(cta).isConnectedToInternet()) {
			Toast.makeText(AddCustomerActivity.this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// With a picked image, the upload runs first and its success starts AddCustomerTask;
		// otherwise the data is posted directly.
		if(image_upload !=null){
			updateCustomer();
		}else{
			new AddCustomerTask().execute();
		}
	}
	
	/**
	 * Size is in whole megabytes by integer division, so a 20.9 MB file (21,915,238 bytes) gives
	 * 20 and is uploaded, while 21 MB or more gives 21 and starts no task.
	 */
	private void updateCustomer() {
		File file = image_upload.getImageFile();
        long iLength = file.length();
        if (iLength != 0) {
            long fileSize = iLength / (1024 * 1024);
            if (fileSize <= 20) {
                new UploadUserImgPost().execute();
            }
        } else {
            Toast.makeText(AddCustomerActivity.this, "该文件大小超过20M，请重新选择!", Toast.LENGTH_SHORT).show();
        }
    }
	
	/**
	 * Hides the keyboard only when some view has focus, because its window token is needed, and
	 * when the window's soft-input mode is not already set to hidden.
	 */
	private void hideSoftInput(){
		if (((this.getWindow().getAttributes().softInputMode) != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) && (getCurrentFocus() != null)) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Clears both title containers before adding buttons, so repeated calls do not stack views.
	 * "添加客户" is the default title; initUI replaces it in edit mode. The right button is the only
	 * path to addCustomer.
	 */
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		topTitle = (TextView) findViewById(R.id.title_maintitle);
		topTitle.setText("添加客户");
		
		Button button = addLeftButton();
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSoftInput();
				AddCustomerActivity.this.finish();
			}
		});
		
		TextView tv_faqi = addRightButton();
		tv_faqi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addCustomer();
			}
		});
	}
	
	/**
	 * Reuses the inherited tv_finish view, labelled "保存", instead of creating a new view.
	 */
	@Override
    public TextView addRightButton() {
        tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("保存");
        rightTitle.addView(tv_finish);
        return tv_finish;
    }

	/**
	 * The left padding is converted from dip, while the other three padding values are raw pixels.
	 */
	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector, leftTitle);
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}
	
	/**
	 * The image is stored even when it has no bitmap; only the preview update needs a bitmap.
	 */
	public void updateUserImg(LoadedImage image) {
		image_upload = image;
		if (image.getBitmap() != null) {
			headIcon_iv.setImageBitmap(image.getBitmap());
		}
	}

	/**
	 * Cancelled or failed results are ignored. Requests 13, 14 and 22 all lead to produce.doCrop,
	 * and the cropped bitmap comes back as request 15. Request 14 first sets the returned URI as
	 * the crop source.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case 13:
				produce.doCrop();
				break;
			case 14:
				produce.setCropUri(data.getData());
				produce.doCrop();
				break;
			case 15:
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap bt = extras.getParcelable("data");
					if (bt != null) {
						// The cropped bitmap is compressed with bounds 480 and 800. The resulting
						// file and bitmap become image_upload through updateUserImg.
						NativeImage ni = PictureUtil.compressHeadImageByBitmap(480, 800, bt);
						if (ni != null) {
							File file_deal = new File(ni.getFilepath());
							LoadedImage imageupload = new LoadedImage(file_deal, ni.getBitmap());
							imageupload.setFileName(file_deal.getName());
							updateUserImg(imageupload);
						}
					}
				}
				break;
			case 22:
				// Resolves the gallery content URI to a file path through the MediaStore DATA
				// column, because the crop is given a file URI.
				String[] projection = { MediaStore.Images.Media.DATA };
				Uri uri = data.getData();
				CursorLoader cursorLoader = new CursorLoader(this, uri, projection, null, null, null);
				Cursor cursor = cursorLoader.loadInBackground();
				if (cursor != null) {
					cursor.moveToFirst();
					String path = cursor.getString(cursor.getColumnIndex(projection[0]));
					if (path != null && path.length() > 0) {
						File file = new File(path);
						Uri uri_deal = Uri.fromFile(file);
						produce.setCropUri(uri_deal);
						produce.doCrop();
					}
				}
				break;
		}
	}
	
	/**
	 * Posts the customer as JSON and returns the server's "result" string, or null when any
	 * exception occurs. On "0" the returned customerId is stored on customer before it is handed
	 * back to the caller.
	 */
	private class AddCustomerTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog may already exist and be showing from the upload, so it is created only
			// once and shown only if hidden.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(AddCustomerActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在添加客户");
			if (!waitDlg.isShowing()) {
				waitDlg.show();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// 组装时间戳
			String formatTimestamp = Util.formatTimeString();
			// Timestamp使用Base64编码，得到发送给服务器的Timestamp
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			// 拼接server，用于生成加密后的sign
			String sign_start = "server" + formatTimestamp;
			// MD5加密，生成sign
			String signMd5 = Util.md5(sign_start);
			// Base64编码获得最后发给服务器的sign
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			// 创建json对象
			JSONObject paramJson = new JSONObject();
			// The signing steps above produce two values: the timestamp sent Base64-encoded, and a
			// sign made by Base64-encoding the MD5 of the "server" prefix joined to the raw
			// timestamp.
			try {
				// 将参数添加到json对象中
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "CustomerService");
				paramJson.put("service_Method", "customer");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				// The user id is also written into customer, so the object returned to the caller
				// carries it.
				customer.setUserId(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("name", customer.getName());
				paramJson.put("type", customer.getType());
				// An empty fileId is sent as "1", and that value also stays on the returned
				// customer.
				if(TextUtils.isEmpty(customer.getFileId())){
					customer.setFileId("1");
				}
				paramJson.put("fileId", customer.getFileId());
				
				// customerId is added only when customer already has an id, which in this screen
				// means edit mode.
				if(!TextUtils.isEmpty(customer.getId())){
					paramJson.put("customerId", customer.getId());
				}
				if(!StringUtils.isNullOrEmpty(customer.getTitle())){
					paramJson.put("title", customer.getTitle());
				}
				if(!StringUtils.isNullOrEmpty(customer.getTelephone())){
					paramJson.put("telephone", customer.getTelephone());
				}
				if(!StringUtils.isNullOrEmpty(customer.getAddress())){
					paramJson.put("address", customer.getAddress());
				}
				if(!StringUtils.isNullOrEmpty(customer.getContent())){
					paramJson.put("content", customer.getContent());
				}
				
				// A reply that is not JSON, or that has no "result" key, throws, and the method
				// returns null.
				JSONObject result = new JSONObject(ReqServer._postJson("http://www.server.example:12544", paramJson));
				
				if("0".equals(result.getString("result"))){
					// A success reply must contain customerId; if it is absent, getString throws
					// and the whole call returns null despite the server's "0".
					customer.setId(result.getString("customerId"));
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
			// waitDlg is non-null here because onPreExecute always creates it.
			if (waitDlg.isShowing()) {
				waitDlg.close();
			}
			if(result==null){
				if(oldCustomer == null)
					Toast.makeText(AddCustomerActivity.this, "添加客户失败", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(AddCustomerActivity.this, "修改客户失败", Toast.LENGTH_SHORT).show();
			}else{
				if("0".equals(result)){
					if(oldCustomer == null)
						Toast.makeText(AddCustomerActivity.this, "添加客户成功", Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(AddCustomerActivity.this, "修改客户成功", Toast.LENGTH_SHORT).show();
					
					Intent data = new Intent();
					data.putExtra("CUSTOM", customer);
					
					setResult(RESULT_OK, data);
					hideSoftInput();
					AddCustomerActivity.this.finish();
				}else{
					if(oldCustomer == null)
						Toast.makeText(AddCustomerActivity.this, "添加客户失败" + result, Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(AddCustomerActivity.this, "修改客户失败" + result, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Fetches one customer's details for edit mode and returns the whole JSON reply, or null on
	 * any exception. Its own waitDlg field hides the activity's field of the same name.
	 */
	private class GetPersonDetailTask extends AsyncTask<Void, Void, JSONObject>{

		private WaitDialog waitDlg;
		
		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
		        waitDlg = new WaitDialog(AddCustomerActivity.this);
		        waitDlg.setStyle(1);
		    }
		    waitDlg.setText("正在获取详细资料");
		    waitDlg.show();
			super.onPreExecute();
		}

		@Override
	    protected JSONObject doInBackground(Void... params) {
			// 组装时间戳
	        String formatTimestamp = Util.formatTimeString();
	        // Timestamp使用Base64编码，得到发送给服务器的Timestamp
	        String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
	        // 拼接server，用于生成加密后的sign
	        String sign_start = "server" + formatTimestamp;
	        // MD5加密，生成sign
	        String signMd5 = Util.md5(sign_start);
	        // Base64编码获得最后发给服务器的sign
	        String signBase64 = Base64Utils.encode(signMd5.getBytes());
	        // 创建json对象
	        JSONObject paramJson = new JSONObject();
	        try {
	            // 将参数添加到json对象中
	            paramJson.put("timestamp", formatTimestamp_base64);
	            paramJson.put("sign", signBase64);
	            paramJson.put("service_Type", "CustomerSearchService");
	            paramJson.put("service_Method", "detail");
	            paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
	            // oldCustomer is non-null here because the task starts only inside the edit-mode
	            // branch of initComponents.
	            paramJson.put("customerId", oldCustomer.getId());
	            // 使用自己封装HttpClient _post方法，发送post请求
	            return new JSONObject(ReqServer._postJson("http://www.server.example:12544", paramJson));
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
			
			// A null reply shows no message. Only title, telephone and address are refreshed;
			// initUI then writes them into the form.
			if (result != null) {
	            try {
	                if ("0".equals(result.getString("result"))) {
	                	// Each getString throws when its key is missing. For example, a reply
	                	// without "address" still sets title and telephone, but initUI is skipped
	                	// and the exception is only printed.
	                	oldCustomer.setTitle(result.getString("title"));
	                	oldCustomer.setTelephone(result.getString("telephone"));
	                	oldCustomer.setAddress(result.getString("address"));
	                	initUI();
	                } else {
	                    Toast.makeText(AddCustomerActivity.this, "获取客户详细资料失败" + result.getString("result"), Toast.LENGTH_SHORT).show();
	                }
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
	        }
		}
	}
	
	/**
	 * Uploads image_upload as multipart part "uploadFile" to a URL that carries timestamp, sign
	 * and user id as query parameters. It returns "0" after storing the server's fileId on
	 * customer, "1" on a non-200 status or nonzero result, and null on any exception.
	 */
	private class UploadUserImgPost extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (waitDlg == null) {
                waitDlg = new WaitDialog(AddCustomerActivity.this);
                waitDlg.setStyle(1);
            }
            waitDlg.setText("正在上传头像");
            waitDlg.show();
        }

        @SuppressLint("NewApi")
        @Override
        protected String doInBackground(Void... arg0) {
            String uploadUrl = "http://www.server.example/FileUtils/fileupload!fileupload?";
            //组装时间戳
            String formatTimestamp = Util.formatTimeString();
            //Timestamp使用Base64编码，得到发送给服务器的Timestamp
            String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
            //拼接server，用于生成加密后的sign
            String sign_start = "server" + formatTimestamp;
            //MD5加密，生成sign
            String signMd5 = Util.md5(sign_start);
            //Base64编码获得最后发给服务器的sign
            String signBase64 = Base64Utils.encode(signMd5.getBytes());
            // Values are appended as they are. deviceType and netType are fixed at 4 and 1.
            uploadUrl = uploadUrl + "timestamp=" + formatTimestamp_base64 + "&" + "sign=" + signBase64 + "&" + "userId=" + cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "")
                    + "&deviceType=4&netType=1";
            DefaultHttpClient httpclient = new DefaultHttpClient();
            httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            HttpPost httpPost = new HttpPost(uploadUrl);
            JSONObject resultJson;
            String result = " ";
            String status;
            try {
                //客户端给服务器发送二进制数据时的写法
                MyMultipartEntity mpEntity = new MyMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
                //addPart增加上传任务，监听方式如下所示
                mpEntity.setProgressListener(
                        new MyMultipartEntity.ProgressListener() {
                            // Progress is the percent of the file length sent so far: 512,000 of
                            // 1,024,000 bytes gives 50. The raw byte count is published alongside
                            // it.
                            @Override
                            public void transferred(long num) {
                                //总进度
                                int progress = (int) ((num * 100) / (image_upload.getImageFile().length()));
                                //进度/已完成进度/总进度
                                publishProgress(progress, (int) num);
                            }
                        }
                );
                mpEntity.addPart("uploadFile", new FileBody(image_upload.getImageFile()));
                httpPost.setEntity(mpEntity);
                HttpResponse response = httpclient.execute(httpPost);
                result = EntityUtils.toString(response.getEntity());
                // The body is parsed before the status is checked, so a non-JSON body throws and
                // gives null even with HTTP 200.
                resultJson = new JSONObject(result);
                String uploadResult = resultJson.getString("result");
                // Both HTTP 200 and a result of "0" are needed; the new fileId replaces the one
                // copied from oldCustomer.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK && uploadResult.equals("0")) {
                	
                	customer.setFileId(resultJson.getString("fileId"));
                    status = "0";
                } else {
                    status = "1";
                }
            } catch (Exception e) {
                System.out.println(e);
                status = null;
            }
            return status;
        }

        /**
         * On success the dialog is left open on purpose, because the chained AddCustomerTask
         * reuses it and closes it in its own onPostExecute. Both failure paths close it here and
         * show the same toast.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) {
                if (waitDlg.isShowing()) {
                    waitDlg.close();
                }
                Toast.makeText(AddCustomerActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
            } else {
                if ("0".equals(result)) {
                    new AddCustomerTask().execute();
                } else {
                    if (waitDlg.isShowing()) {
                        waitDlg.close();
                    }
                    Toast.makeText(AddCustomerActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
