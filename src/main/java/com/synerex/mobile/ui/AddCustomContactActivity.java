/*
 * Creates a contact under the customer passed in the launching intent. The user fills name,
 * mobile, telephone, position and note fields and may pick a head image from the gallery or the
 * camera; the image is cropped through ImageProduce and shown by updateUserImg. The save button
 * checks the form and, when online, either posts the contact at once or first runs
 * UploadUserImgPost, whose success stores the returned fileId as the head id and then starts
 * AddContactTask. Both tasks share one WaitDialog. On a "0" result the activity hands customerC
 * back as the CUSTOMERCONTACTER extra with RESULT_OK and finishes.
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
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.Customer;
import com.synerex.mobile.entity.CustomerContacter;
import com.synerex.mobile.entity.NativeImage;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.ImageCropCommon;
import com.synerex.mobile.util.ImageProduce;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.PictureUtil;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.ListPopupView;
import com.synerex.mobile.view.WaitDialog;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 添加联系人
 * 
 */
public class AddCustomContactActivity extends WrapActivity {

	private ImageView headIcon_iv;
	private EditText name_et;
	private EditText mobile_et;
	private EditText telephone_et;
	private EditText pos_et;
	private EditText content_et;
	private CustomerContacter customerNew;
	/**
	 * Contact being built and returned: form fields are copied in by updateContact, headId comes
	 * from the upload, and userId and id are set by AddContactTask.
	 */
	private CustomerContacter customerC;
	private ImageProduce produce;
	private WaitDialog waitDlg;
	/**
	 * Last cropped head image; when it is not null, saving uploads it before the add request.
	 */
	private LoadedImage image_upload;
	/**
	 * Read from the "CUSTOMER" extra and sent as customerId. If the extra is absent, getId throws
	 * inside AddContactTask's try and the add ends in the failure toast.
	 */
	private Customer mCustomer;

	UserLog userLog = null;
	UserLogDao userLogDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_contactperson);
		mCustomer = (Customer) getIntent().getSerializableExtra("CUSTOMER");
		userLogDao = cta.getUserLogDao(this);
		initComponents();
	}

	private void initComponents() {

		headIcon_iv = (ImageView) findViewById(R.id.headIcon_iv);
		name_et = (EditText) findViewById(R.id.name_et);
		mobile_et = (EditText) findViewById(R.id.mobile_et);
		telephone_et = (EditText) findViewById(R.id.telephone_et);
		pos_et = (EditText) findViewById(R.id.pos_et);
		content_et = (EditText) findViewById(R.id.content_et);
		produce = new ImageProduce(this);
		// On first creation a fresh contact is made; an instance already set is kept.
		if (null == customerC) {
			customerC = new CustomerContacter();
		}
		// Touching the scroll area hides the keyboard, and returning false lets the scroll view
		// still handle the touch.
		findViewById(R.id.content_sv).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						hideSoftInput();
						return false;
					}
				});

	}

	/**
	 * Only head_icon_rl is acted on; clicks from any other id fall through and are ignored.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.head_icon_rl:
			selectHeadIcon(view);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置头像
	 */
	private void selectHeadIcon(View view) {
		// Position 0 opens the gallery picker with request code 22, which onActivityResult
		// resolves to a file path; position 1 goes through ImageCropCommon with produce.
		ListPopupView pop = new ListPopupView(this);
		pop.addItem("浏览相册");
		pop.addItem("手机拍照");
		pop.setItemOnClickListener(new ListPopupView.OnItemOnClickListener() {

			@Override
			public void onItemClick(String item, int position) {
				switch (position) {
				case 0:
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, 22);
					break;
				case 1:
					ImageCropCommon icc = new ImageCropCommon(
							AddCustomContactActivity.this, produce);
					icc.selectImagePop(null, screenWidth);

					produce.setActon(19);
					icc.getPopSelectImage().closeOptionsMenu();
					icc.getPopSelectImage().cancel();
					break;
				}

			}
		});
		// Anchored to the window of the clicked view, at the bottom.
		pop.showAtLocation(view, Gravity.BOTTOM, 0,
				0);
	}

	/**
	 * 显示用户头像
	 */
	public void updateUserImg(LoadedImage image) {
		// The image is kept even when its bitmap is null, so it is still uploaded although the
		// preview does not change.
		image_upload = image;
		if (image.getBitmap() != null) {
			headIcon_iv.setImageBitmap(image.getBitmap());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks are ignored, and the current image stays as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 14:// 裁剪从相册里面加载的头像
				produce.setCropUri(data.getData());
				produce.doCrop();
				break;
			// The cropped bitmap arrives in the "data" extra. PictureUtil compresses it with the
			// limits 480 and 800 and returns a file path and bitmap, which are wrapped in a
			// LoadedImage and shown.
			case 15:// 裁剪从相机里面加载的头像
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap bitmap = extras.getParcelable("data");
					if (bitmap != null) {
						NativeImage ni = PictureUtil
								.compressHeadImageByBitmap(480, 800, bitmap);
						if (ni != null) {
							File file_deal = new File(ni.getFilepath());
							LoadedImage imageupload = new LoadedImage(
									file_deal, ni.getBitmap());
							imageupload.setFileName(file_deal.getName());
							updateUserImg(imageupload);
						}
					}
				}
				break;
			// No URI is set here, so doCrop works on whatever crop URI produce already holds.
			case 13:// 从相机里面加载原始文件
				produce.doCrop();
				break;
			// Gallery result from selectHeadIcon. The content URI is resolved to a file path
			// through the MediaStore DATA column, and then a file URI is built for cropping. A
			// null cursor or an empty path leaves the image unchanged.
			case 22:
				String[] projection = { MediaStore.Images.Media.DATA };
				Uri uri = data.getData();
				CursorLoader cursorLoader = new CursorLoader(this, uri,
						projection, null, null, null);
				Cursor cursor = cursorLoader.loadInBackground();
				if (cursor != null) {
					cursor.moveToFirst();
					String path = cursor.getString(cursor
							.getColumnIndex(projection[0]));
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
	}

	/**
	 * Name is checked before mobile, so only the first missing field is reported. Telephone,
	 * position and note may be empty.
	 */
	private void updateContact() {
		if (StringUtils.isNullOrEmpty(name_et.getText().toString())) {
			Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isNullOrEmpty(mobile_et.getText().toString())) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else {
			customerC.setUsername(name_et.getText().toString());
			customerC.setMobilephone(mobile_et.getText().toString());
			customerC.setTelephone(telephone_et.getText().toString());
			customerC.setContent(content_et.getText().toString());
			customerC.setPos(pos_et.getText().toString());
			customerC.setContent(content_et.getText().toString());
			// The fields are copied before the network check, so an offline attempt still updates
			// customerC; a retry copies them again.
			if (!new PhoneState(cta).isConnectedToInternet()) {
				Toast.makeText(AddCustomContactActivity.this, "请检查网络状态是否正常",
						Toast.LENGTH_SHORT).show();
			} else if (null != image_upload) {
				updateCustomerContact();
			} else {
				new AddContactTask().execute();
			}
		}
	}

	// ==============================更新联系人请求======================================
	/**
	 * 改请求会先调用更新头像接口，然后执行更新个人信息操作，需要按顺序
	 */
	private void updateCustomerContact() {
		// A zero-length file is rejected. The size limit uses integer division in MiB, so
		// 21,000,000 bytes gives 20 and passes, while 22,020,096 bytes gives 21 and is refused.
		// The length check also keeps the progress division below from dividing by zero.
		File file = image_upload.getImageFile();
		if (file.length() == 0) {
			Toast.makeText(AddCustomContactActivity.this, "该文件大小超过20M，请重新选择!",
					Toast.LENGTH_SHORT).show();
			return;
		} else if (file.length() / (1024 * 1024) > 20) {
			Toast.makeText(AddCustomContactActivity.this, "该文件大小超过20M，请重新选择!",
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			new UploadUserImgPost().execute();
		}

	}

	/**
	 * Uploads image_upload as multipart field "uploadFile". It returns "0" after storing the
	 * fileId in customerC, "1" on a server or HTTP failure, and null on any exception.
	 */
	private class UploadUserImgPost extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 创建dialog
			if (waitDlg == null) {
				waitDlg = new WaitDialog(AddCustomContactActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在上传头像");
			waitDlg.show();
		}

		@SuppressLint("NewApi")
		@Override
		protected String doInBackground(Void... params) {
			// Query string: timestamp as Base64, sign as the Base64 of the MD5 of the sign prefix
			// plus that same timestamp, the logged-in user id (empty if none stored), and fixed
			// deviceType and netType values.
			String uploadUrl = "http://www.server.example/FileUtils/fileupload!fileupload?";
			String str_timestamp = Util.formatTimeString();
			String str_timestamp_base64 = Base64Utils.encode(str_timestamp
					.getBytes());

			String sign_start = "YOUR_SIGN_SECRET"
					+ str_timestamp;
			String sign_enc = Util.md5(sign_start);
			String sign_base64 = Base64Utils.encode(sign_enc.getBytes());

			uploadUrl += "timestamp=" + str_timestamp_base64;
			uploadUrl += "&sign=" + sign_base64;
			uploadUrl += "&userId="
					+ cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
			uploadUrl += "&deviceType=4";
			uploadUrl += "&netType=1";

			String res = null;
            DefaultHttpClient httpclient = new DefaultHttpClient();
            httpclient.getParams().setParameter(
                    CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            
            if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD){
                StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy); 
             }
            
            HttpPost httpPost = new HttpPost(uploadUrl);
            try {
                 
                MyMultipartEntity mpEntity = new MyMultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName(HTTP.UTF_8));
                // Percent sent is the number of bytes transferred times 100 over the file length;
                // for example, 50,000 of 200,000 bytes gives 25.
                mpEntity.setProgressListener(new MyMultipartEntity.ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        int progress = (int)((num * 100) / (image_upload.getImageFile().length()));
                        publishProgress(progress,(int)num);
                    }
                });
                ContentBody cbFile = new FileBody(image_upload.getImageFile());// 要上传的头像文件
                mpEntity.addPart("uploadFile", cbFile);
                httpPost.setEntity(mpEntity);
                HttpResponse response = httpclient.execute(httpPost);   
 
                HttpEntity resEntity = response.getEntity();
                res = EntityUtils.toString(resEntity);
                // The body is parsed before the status is checked, so a non-JSON body or a missing
                // "result" throws and the task returns null.
                JSONObject jsonObject = new JSONObject(res);
                String result = jsonObject.getString("result");
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                {
                    if (result.equals("0")) { // 上传成功
                        customerC.setHeadId(jsonObject.getString("fileId"));
                        return "0";
                    } else { // 服务器错误
                        return "1";
                    }

                } else {
                    return "1";
                }

            } catch (Exception ex) {
                System.out.println(ex);
                return null;
            }

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On failure the dialog is closed here. On success it stays open for AddContactTask,
			// which only changes its text.
			if (result == null) {
				if (waitDlg.isShowing()) {
					waitDlg.close();
				}
				Toast.makeText(AddCustomContactActivity.this, "头像上传失败",
						Toast.LENGTH_SHORT).show();
			} else {
				if ("0".equals(result)) {
					// The add starts only after the upload has set customerC's head id.
					new AddContactTask().execute();
				} else {
					if (waitDlg.isShowing()) {
						waitDlg.close();
					}
					Toast.makeText(AddCustomContactActivity.this, "头像上传失败",
							Toast.LENGTH_SHORT).show();
				}

			}
		}
	}

	/**
	 * Posts the addUser call as JSON and returns the server's result code, or null on any
	 * exception.
	 */
	private class AddContactTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 创建dialog
			if (waitDlg == null) {
				waitDlg = new WaitDialog(AddCustomContactActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在添加联系人");
			// The upload path leaves the dialog showing, so show is called only when it is hidden.
			if (!waitDlg.isShowing()) {
				waitDlg.show();
			}
		}

		@Override
		protected String doInBackground(Void... params) {

			// Uses the same timestamp and signing steps as the upload, but sends them inside the
			// JSON body instead of the URL.
			String str_timestamp = Util.formatTimeString();
			String str_timestamp_base64 = com.synerex.mobile.util.Base64Utils
					.encode(str_timestamp.getBytes());

			String sign_start = "YOUR_SIGN_SECRET"
					+ str_timestamp;
			String sign_enc = Util.md5(sign_start);
			String sign_base64 = Base64Utils.encode(sign_enc.getBytes());
			JSONObject paramJson = new JSONObject();

			try {
				paramJson.put("timestamp", str_timestamp_base64);
				paramJson.put("sign", sign_base64);
				paramJson.put("service_Type", "CustomerService");
				paramJson.put("service_Method", "addUser");
				paramJson.put("id", cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));

				customerC.setUserId(cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
				// Set only when no upload supplied an id, so the request always carries a headId.
				if (StringUtils.isNullOrEmpty(customerC.getHeadId())) {
					customerC.setHeadId("1");
				}
				paramJson.put("headId", customerC.getHeadId());
				paramJson.put("username", customerC.getUsername());
				paramJson.put("customerId", mCustomer.getId());
				// Optional fields are left out of the JSON when they are empty. Username, headId
				// and customerId are always sent.
				if (!StringUtils.isNullOrEmpty(customerC.getMobilephone())) {
					paramJson.put("mobilephone", customerC.getMobilephone());
				}
				if (!StringUtils.isNullOrEmpty(customerC.getPos())) {
					paramJson.put("pos", customerC.getPos());
				}
				if (!StringUtils.isNullOrEmpty(customerC.getTelephone())) {
					paramJson.put("telephone", customerC.getTelephone());
				}
				if (!StringUtils.isNullOrEmpty(customerC.getContent())) {
					paramJson.put("content", customerC.getContent());
				}
				JSONObject response = new JSONObject(ReqServer._postJson(
						"http://www.server.example:12544", paramJson));
				Log.d("", "" + paramJson);
				// On "0" the returned userId becomes the contact's id before the contact is handed
				// back.
				if ("0".equals(response.getString("result"))) {
					customerC.setId(response.getString("userId"));
				}
				// If "result" is missing, getString throws JSONException, which is caught, and the
				// task returns null.
				return response.getString("result");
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
			// Closed on every outcome, because this is the last task in either path.
			if (waitDlg.isShowing()) {
				waitDlg.close();
			}
			if (result == null) {
				Toast.makeText(AddCustomContactActivity.this, "添加联系人失败",
						Toast.LENGTH_SHORT).show();
			} else {
				// On success the contact is returned to the caller. Any other code is appended to
				// the failure toast, for example "添加联系人失败2".
				if ("0".equals(result)) {
					Toast.makeText(AddCustomContactActivity.this, "添加联系人成功",
							Toast.LENGTH_SHORT).show();
					Intent data = new Intent();
					data.putExtra("CUSTOMERCONTACTER", customerC);
					setResult(RESULT_OK, data);
					finish();
				} else {
					Toast.makeText(AddCustomContactActivity.this,
							"添加联系人失败" + result, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView mainTitle = (TextView) findViewById(R.id.title_maintitle);
		mainTitle.setText("添加联系人");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput();
				finish();
			}
		});

		TextView tv_faqi = addRightButton();
		tv_faqi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateContact();
			}
		});
	}

	/**
	 * Does nothing when the window's input mode is already the hidden state or no view has focus,
	 * since the focused view supplies the window token.
	 */
	private void hideSoftInput() {
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

	}

	@Override
	public TextView addRightButton() {
		tv_finish.setVisibility(View.VISIBLE);

		tv_finish.setText("保存");
		rightTitle.addView(tv_finish);

		return tv_finish;

	}

	@Override
	public Button addLeftButton() {

		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector,
				leftTitle);
		leftTitle.setPadding(DimenUtil.dip(this, 10.0F), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);

		return backBtn;

	}

}
