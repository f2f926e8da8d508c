/*
 * Collects one bill entry (income, cost, quantity, goods name, optional content and a picture) and
 * submits it to the server. When a Bills object arrives in the intent under "BILLS", the form is
 * prefilled and the submission edits that bill. A picture comes from the camera (request 13) or
 * the gallery (request 22), is compressed by PictureUtil, and goloadImage stores it in the image
 * field and sets isUpdateFile. The right title button checks connectivity, then addBill validates
 * and either runs UploadImgPostTask, which chains into UpdateBookkeepingTask with the returned
 * fileId, or runs UpdateBookkeepingTask directly with the existing head id. On success the
 * activity returns RESULT_OK, carrying the updated Bills when editing, and finishes.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.util.Log;
import android.view.Gravity;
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
import com.synerex.mobile.entity.Bills;
import com.synerex.mobile.entity.NativeImage;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.PictureUtil;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.DemonImage;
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

public class BookkeepingActivity extends WrapActivity {
	private ImageView head_iv;
	private EditText income_et;
	private EditText cast_et;
	private EditText num_et;
	private EditText goodName_et;
	private EditText content_et;
	/**
	 * Null when creating a new entry; when non-null it switches addBill, UpdateBookkeepingTask and
	 * the returned result into edit mode.
	 */
	private Bills bills;
	/**
	 * Set only by goloadImage once a picture is accepted; addBill reads its file for the size
	 * check and the upload.
	 */
	private LoadedImage image;
	private WaitDialog waitDlg;
	/**
	 * Camera output path, also copied to Util.mCurrentPhotoPath so onActivityResult can recover it
	 * when this field is null on return.
	 */
	private String mCurrentPhotoPath;
	/**
	 * Server id of the picture sent with the bill, taken from the upload response or from
	 * bills.getHeadId() when editing without a new picture.
	 */
	private String fileId;
	/**
	 * Becomes true once goloadImage accepts a new picture; in edit mode it decides whether the
	 * picture must be uploaded again.
	 */
	private boolean isUpdateFile = false; 
	UserLogDao userLogDao;
	UserLog userLog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookkeeping_activity);
		userLogDao = cta.getUserLogDao(this);
		// Read before initComponents, because initComponents calls fillUI only when bills is
		// non-null.
		bills = (Bills) getIntent().getSerializableExtra("BILLS");
		initComponents();
	}

	private void initComponents() {
		head_iv = (ImageView) findViewById(R.id.head_iv);
		income_et = (EditText) findViewById(R.id.income_et);
		cast_et = (EditText) findViewById(R.id.cast_et);
		num_et = (EditText) findViewById(R.id.num_et);
		goodName_et = (EditText) findViewById(R.id.goodName_et);
		content_et = (EditText) findViewById(R.id.content_et);
		// 获取成员变量的焦点
		income_et.setFocusable(true);
		income_et.setFocusableInTouchMode(true);
		income_et.requestFocus();
		if (bills != null)
			fillUI();
	}

	/**
	 * Copies the passed-in bill into the form; the head image is loaded by its id and falls back
	 * to default_image.
	 */
	private void fillUI() {
		Util.updateImageView(head_iv, bills.getHeadId(),
				R.drawable.default_image);
		income_et.setText(bills.getIncome());
		cast_et.setText(bills.getCost());
		goodName_et.setText(bills.getName());
		num_et.setText(bills.getNum());
		content_et.setText(bills.getContent());
	}

	@SuppressWarnings("unused")
	// 页面控件的点击处理
	public void Onclick(View view) {
		switch (view.getId()) {
		case R.id.head_iv:
			DoAddPhote(view);
			break;
		}
	}

	// 校验输入并提交账单
	private void addBill(View view) {
		// Checks run in order: income, cost, quantity, name; the first empty one shows its toast
		// and stops. Content is optional.
		if (StringUtils.isNullOrEmpty(income_et.getText().toString()))
			Toast.makeText(BookkeepingActivity.this, "请填写收入",
					Toast.LENGTH_SHORT).show();
		else if (StringUtils.isNullOrEmpty(cast_et.getText().toString()))
			Toast.makeText(BookkeepingActivity.this, "请填写成本",
					Toast.LENGTH_SHORT).show();
		else if (StringUtils.isNullOrEmpty(num_et.getText().toString()))
			Toast.makeText(BookkeepingActivity.this, "请填写数量",
					Toast.LENGTH_SHORT).show();
		else if (StringUtils.isNullOrEmpty(goodName_et.getText().toString()))
			Toast.makeText(BookkeepingActivity.this, "请填写名称",
					Toast.LENGTH_SHORT).show();
		else {
			File file = null;
			// A picture is required for a new bill, while an edit may keep the picture the bill
			// already has.
			if (image != null || bills != null) {
				if (image != null) {
					file = image.getImageFile();
					// Integer division makes the limit 20 MiB: 20,971,520 bytes gives 20 and is
					// rejected, 20,971,519 bytes gives 19 and passes. A zero-length file skips the
					// check.
					if (file.length() != 0 && file.length() / (1024 * 1024) >= 20) {
						Toast.makeText(this, "图片太大，请选择小图片", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				if (bills == null) {
					// 添加
					new UploadImgPostTask(file).execute();
				} else if (isUpdateFile) {
					// 编辑,且图片已经更新
					new UploadImgPostTask(file).execute();
				} else {
					// 编辑，但是图片没更新
					fileId = bills.getHeadId();
					new UpdateBookkeepingTask().execute();
				}
			} else
				Toast.makeText(BookkeepingActivity.this, "请选择图片",
						Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The item positions 0 and 1 follow the order of addItem calls; each choice saves a UserLog
	 * entry before acting.
	 */
	private void DoAddPhote(View view) {
		ListPopupView pop = new ListPopupView(this);
		pop.addItem("拍照");
		pop.addItem("从相册中选择");
		pop.setItemOnClickListener(new ListPopupView.OnItemOnClickListener() {
			@Override
			public void onItemClick(String item, int position) {
				switch (position) {
				case 0:
					userLog = new UserLog("912007", "点拍照", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),"1", null,null, "4");
					userLogDao.saveUserLog(userLog);
					takePhoto();
					break;
				case 1:
					userLog = new UserLog("912008", "点相册", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),"1", null,null, "4");
					userLogDao.saveUserLog(userLog);
					Intent intent = new Intent("android.intent.action.PICK",
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					// Request code 22 is matched in onActivityResult to read the picked image.
					startActivityForResult(intent, 22);
					break;
				}
			}
		});
		pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	// 调用相机界面的方法
	private void takePhoto() {

		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			// 创建相机图片用的文件
			File f = Util.createCameraImageFile();
			mCurrentPhotoPath = f.getAbsolutePath();
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(f));
			Util.mCurrentPhotoPath = mCurrentPhotoPath;
			// Request code 13 is matched in onActivityResult for the camera result.
			startActivityForResult(takePictureIntent, 13);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 重写父方法
	@Override
	protected void initTopMenu() {
		// Both title containers are cleared so only this screen's back and "完成" buttons remain.
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		((TextView) findViewById(R.id.title_maintitle)).setText("记一笔");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is hidden before finishing, but only when a view has focus, since
				// its window token is needed.
				if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
					if (getCurrentFocus() != null) {
						InputMethodManager imm = (InputMethodManager) BookkeepingActivity.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
				BookkeepingActivity.this.finish();
			}
		});
		TextView tv_faqi = addRightButton();
		tv_faqi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 首先进行网络连接的测试
				PhoneState phoneState = new PhoneState(cta);
				// Nothing is submitted while offline; a dialog asks the user to check the network
				// instead.
				if (phoneState.isConnectedToInternet())
					addBill(v);
				else
					showDialog("请检查网络状态是否正常", BookkeepingActivity.this);
			}
		});
	}

	@Override
	public TextView addRightButton() {
		// Reuses the inherited tv_finish view rather than creating a new one.
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("完成");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}

	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector, leftTitle);
		// Only the left padding is converted from 10 dp; the other values are raw pixels.
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}

	// 处理图片
	@SuppressLint("NewApi")
	private void goloadImage(String path, Bitmap bitmap) {
		// Accepts the picture only if the file at path exists; otherwise image and isUpdateFile
		// stay unchanged.
		if (path != null) {
			File file = new File(path);
			if (file.exists()) {
				image = new LoadedImage(file);
				image.setFileName(file.getName());
				image.setBitmap(bitmap);
				// The displayed drawable is decoded again from the file at screen size, while the
				// bitmap passed in is kept on image.
				BitmapDrawable d = new BitmapDrawable((Resources) null, ( // 设置背景图
						PictureUtil.getSmallBitmap(screenWidth, screenHeight,
								file.getAbsolutePath())));
				head_iv.setImageBitmap(null);
				// setBackground exists from API 16, so older devices use setBackgroundDrawable.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) // 处理16一下的图片问题
					head_iv.setBackgroundDrawable(d);
				else
					head_iv.setBackground(d);
				isUpdateFile = true;
			} else
				file.delete();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picker results leave the form unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 13:
				DemonImage di_camera = new DemonImage();
				// When the field is null, for example after the activity was recreated while the
				// camera was open, the static copy set in takePhoto is used.
				if (mCurrentPhotoPath == null) {
					mCurrentPhotoPath = Util.mCurrentPhotoPath;
					if (mCurrentPhotoPath == null) {
						break;
					}
				}
				File f = new File(mCurrentPhotoPath);
				if (f.exists()) {
					// The image is compressed to 480 by 800; once a result is returned the
					// original camera file is deleted and goloadImage works from ni's path.
					NativeImage ni = PictureUtil.compressImage(480, 800, f);
					if (ni != null) {
						di_camera.setmBitmap(ni.getBitmap());
						di_camera.setPath(ni.getFilepath());
						if (f.exists()) {
							f.delete();
						}
						goloadImage(ni.getFilepath(), ni.getBitmap());
					}
				}

				break;
			case 22:
				// 获取image的绝对路径

				String[] pojo = { MediaStore.Images.Media.DATA };

				Uri uri = data.getData();
				@SuppressWarnings("deprecation")
				CursorLoader cursorLoader = new CursorLoader(BookkeepingActivity.this,
						uri, pojo, null, null, null);
				// loadInBackground runs the query synchronously on the calling thread.
				Cursor cursor = cursorLoader.loadInBackground();

				cursor.moveToFirst();
				String path = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA));

				if (path == null || path.length() <= 0) {
					return;
				}

				File file = new File(path);
				NativeImage ni = PictureUtil.compressImage(480, 800, file);

				if (ni != null) {
					DemonImage di = new DemonImage();
					di.setPath(ni.getFilepath());
					di.setmBitmap(ni.getBitmap());
					goloadImage(ni.getFilepath(), ni.getBitmap());
				}
			}
		}
	}
	
	@SuppressLint("NewApi") 
	private class UploadImgPostTask extends AsyncTask<String, Integer, JSONObject> {
		private File file;
		public UploadImgPostTask(File file){
			this.file = file;
		}

		@Override
		protected void onPreExecute() {
			// The wait dialog is created lazily and shared with UpdateBookkeepingTask.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(BookkeepingActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在上传图片");
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String uploadUrl = "http://www.service.example/FileUtils/fileupload!fileupload?";
			
			// The sign is computed from the same timestamp string as the timestamp parameter, by
			// the same scheme UpdateBookkeepingTask uses.
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64=Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start="server"+formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			uploadUrl = uploadUrl + "timestamp="
					+ formatTimestamp_base64 + "&sign="
					+ signBase64 + "&userId="
					+ cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "")
					+ "&deviceType=4&netType=1";
			
			DefaultHttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD){
				StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
			HttpPost httpPost = new HttpPost(uploadUrl);
			try {
				
				MyMultipartEntity mpEntity = new MyMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
						
				mpEntity.setProgressListener(new MyMultipartEntity.ProgressListener() {
		            @Override
		            public void transferred(long num) {
		                // Long arithmetic avoids overflow before dividing: 524,288 of 2,097,152
		                // bytes gives 100 * 524288 / 2097152 = 25.
		                int progress = (int) (100L * num / file.length());
		                publishProgress(progress, (int)num);
		            }
				});
				
				mpEntity.addPart("uploadFile", new FileBody(file));
				httpPost.setEntity(mpEntity);
				HttpResponse response = httpclient.execute(httpPost);
				String result = EntityUtils.toString(response.getEntity());
				// The body is parsed before the status check, so a non-JSON body throws and the
				// task returns null.
				JSONObject object = new JSONObject(result);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					return object;
				}
			} catch (Exception e) {
				System.out.println(e);
			}
			return null;
		}
		
		@Override
        protected void onProgressUpdate(Integer... progress) {
			
        }

		@Override
		protected void onPostExecute(JSONObject result) {
			if (waitDlg != null && waitDlg.isShowing())
				waitDlg.isShowing();
			if (result == null) {
				Log.v("TAG", "result is null");
			} else {
				try {
					// A result of "0" means success; the returned fileId is required before the
					// bill itself is submitted.
					if ("0".equals(result.getString("result"))) {
						fileId = result.getString("fileId");// 返回fileId
						if (!StringUtils.isNullOrEmpty(fileId)) {
							if (bills != null) {
								// In edit mode the new picture id is stored on bills so the bill
								// returned to the caller shows it.
								bills.setHeadId(fileId);
							}
							new UpdateBookkeepingTask().execute();
						} else
							Log.v("TAG", "fileId is null");
					} else {
						Toast.makeText(BookkeepingActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Sends the form as JSON to AccountService "edit", with objectId added only in edit mode.
	 */
	private class UpdateBookkeepingTask extends
			AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(BookkeepingActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在提交数据");
			// Unlike the upload task, this task shows the dialog itself.
			waitDlg.show();
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// 生成时间戳与签名
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64=Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start="server"+formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();

			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "AccountService");
				paramJson.put("service_Method", "edit");
				// The logged-in user id comes from shared preferences, with an empty string when
				// absent.
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				if (bills != null) {
					paramJson.put("objectId", bills.getId());
				}
				paramJson.put("income", income_et.getText().toString());
				paramJson.put("cost", cast_et.getText().toString());
				paramJson.put("num", num_et.getText().toString());
				paramJson.put("name", goodName_et.getText().toString());
				// Holds either the id from UploadImgPostTask or the existing head id set in
				// addBill.
				paramJson.put("fileId", fileId);
				if(!StringUtils.isNullOrEmpty(content_et.getText().toString()))
					paramJson.put("content", content_et.getText().toString());

				// Any failure while building, sending or parsing makes the task return null.
				return new JSONObject(
						ReqServer._postJson("http://www.service.example:12544", paramJson));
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
			if (waitDlg != null && waitDlg.isShowing())
				waitDlg.close();
			if (result == null) {
				Log.v("TAG", "==____________________result is null");
			} else {
				try {
					if ("0".equals(result.getString("result"))) {
						Toast.makeText(BookkeepingActivity.this, "记账成功", Toast.LENGTH_SHORT).show();
						// A new bill returns an empty intent; an edit copies the form into bills
						// and returns it under "BILLS", the key onCreate reads.
						if (bills == null) {
							setResult(RESULT_OK, new Intent());
						} else {
							bills.setIncome(income_et.getText().toString());
							bills.setCost(cast_et.getText().toString());
							bills.setNum(num_et.getText().toString());
							bills.setName(goodName_et.getText().toString());
							bills.setContent(content_et.getText().toString());
							Intent data = new Intent();
							data.putExtra("BILLS", bills);
							setResult(RESULT_OK, data);
						}
						finish();
					} else {
						// On failure the activity stays open so the user can retry, and the
						// server's result code is logged.
						Toast.makeText(BookkeepingActivity.this, "记账失败", Toast.LENGTH_SHORT).show();
						Log.v("TAG", result.getString("result"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

	}

}
