/*
 * Builds a customer from a scanned business card and saves it to the server. onCreate reads a card
 * "uuid" from the launching intent, asks the card SDK for the card's fields and picture, and fills
 * the form from them. The user can change the customer type and the head picture. Saving validates
 * the form into mCustomer. If a picture file is set in mCard_File, UploadUserImgPost uploads it
 * first to get a fileId and then always chains into AddCustomerTask. AddCustomerTask posts the
 * customer and, on success, returns it to the caller as the "CUSTOM" result extra.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.meldetro.uploadSdk.MkxBackCards;
import cn.meldetro.uploadSdk.MkxBackPicture;
import cn.meldetro.uploadSdk.MkxCard;
import cn.meldetro.uploadSdk.MkxServer;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.Customer;
import com.synerex.mobile.entity.NativeImage;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.ImageCropCommon;
import com.synerex.mobile.util.ImageProduce;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.PictureUtil;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.DropMenuPop;
import com.synerex.mobile.view.ListPopupView;
import com.synerex.mobile.view.WaitDialog;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AddCardcustomerActivity extends WrapActivity {
	/**
	 * Request codes checked in onActivityResult; only IMAGE_REQUEST_CODE is started from this
	 * class, by the gallery pick in selectHeadIcon.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 13;
	private static final int PHOTO_REQUEST_GALLERY = 14;
	private static final int PHOTO_REQUEST_CUT = 15;
	private static final int IMAGE_REQUEST_CODE = 22;

	private TextView topTitle;
	private TextView type_tv;
	private EditText name_et;
	private EditText name_short_et;
	private EditText address_et;
	private EditText telephone_et;
	private EditText content_et;
	private ImageView headIcon_iv;
	private MkxCard mCard;
	/**
	 * Holds the type code sent with the customer, "1" to "3", set by choiceType as menu position
	 * plus one; "1" matches the first menu entry.
	 */
	private String typeCustomer = "1";// 3种 默认国有
	private ImageProduce produce;
	private WaitDialog waitDlg;
	private Customer mCustomer;
	/**
	 * Filled by initUI from the card and sent as-is by AddCustomerTask; these are not shown in the
	 * form, so the user cannot edit them.
	 */
	private String telephone;
	private String username;
	private String pos;
	/**
	 * Picture to upload on save. It can be set by the card-image callback, by updateUserImg after
	 * crop or gallery, and it is read by initUI and UploadUserImgPost.
	 */
	private File mCard_File;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_customer);
		initComponents();
		// The server object is shared through Util and created lazily here, so getDataWithUUID
		// below always has an instance to use.
		if (Util.mkserver == null) {
			Util.mkserver = MkxServer.getServer(getApplication());
		}

		if (getIntent()!=null && !TextUtils.isEmpty(getIntent().getStringExtra("uuid"))) {
			String mUuid = getIntent().getStringExtra("uuid").toString();
			// The callback keeps the first card only when its first argument is 0; otherwise the
			// form stays empty.
			Util.mkserver.getDataWithUUID(new String[] { mUuid },
					new MkxBackCards() {
						@Override
						public void onBack(int i, String s, MkxCard[] mkx) {
							if (i == 0) {
								mCard= mkx[0];
								initUI(mCard);
							}
						}
					});
			MkxServer cardServer = MkxServer.getServer(getApplication());
			// The picture is fetched with its own request and posted to the UI thread. If it
			// arrives before the card data, initUI sees a non-null mCard_File and keeps this
			// picture instead of the default icon.
			cardServer.getCardImage(mUuid, new MkxBackPicture() {
				public void onBack(final File file) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (file !=null) {
								headIcon_iv.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
								mCard_File = file;
							}
						}
					});
				}
			});
		} else {
			Toast.makeText(this, "没有获取uuid", Toast.LENGTH_SHORT).show();
		}
	}
	// 初始化控件
	private void initComponents() {
		type_tv = (TextView) findViewById(R.id.type_tv);
		name_et = (EditText) findViewById(R.id.name_et);
		name_short_et = (EditText) findViewById(R.id.name_short_et);
		telephone_et = (EditText) findViewById(R.id.telephone_et);
		address_et = (EditText) findViewById(R.id.address_et);
		content_et = (EditText) findViewById(R.id.content_et);
		headIcon_iv = (ImageView) findViewById(R.id.headIcon_iv);
		// 初始化下图片工具
		produce = new ImageProduce(this);
	}
	/**
	 * Copies card fields into the form, putting placeholders where fields are empty. Fields with
	 * no form view go into telephone, pos and username for the request.
	 */
	private void initUI(MkxCard card) {
		if (mCard_File ==null) {
			headIcon_iv.setImageResource(R.drawable.custom_icon);
		}
		if (!TextUtils.isEmpty(card.cname)) {
			name_et.setText(card.cname);
		}else{
			name_et.setText("");
		}
		if (!TextUtils.isEmpty(card.website)) {
			name_short_et.setText(card.website);
		}else{
			name_short_et.setText("");
		}
			
			// Only the last 11 characters are kept, so a 14-character "+8613812345678" becomes
			// "13812345678"; shorter numbers are used unchanged.
			if (card.mobile1.length() > 11) {
				String mbi1=card.mobile1;
				telephone_et.setText(mbi1.substring(mbi1.length() - 11));
			}else{
				telephone_et.setText(card.mobile1);
			}
			// The second mobile is kept only when it is longer than 11 characters; otherwise the
			// extra phone is sent as empty.
			if(card.mobile2.length()>11){
				telephone=card.mobile2;
			}else{
				telephone="";
			}
			if (!TextUtils.isEmpty(card.duty)) {
				pos=card.duty;
			}else{
				pos="职位";
			}
			if (!TextUtils.isEmpty(card.address)) {
				address_et.setText(card.address);
			}else{
				address_et.setText("地址");
			}
			if (!TextUtils.isEmpty(card.name)) {
				username=card.name;
			}else{
				username="先生/女士";
			}
		}
	/**
	 * Handles the head picture row and the type row by view id; no listener is registered for it
	 * in this class.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.customhead_rl:
			selectHeadIcon(v);
			break;
		case R.id.type_ll:
			hideSoftInput();
			choiceType(v);
			break;
		}
	}

	/** 选择头像 */
	private void selectHeadIcon(View v) {
		final ListPopupView pop = new ListPopupView(this);
		pop.addItem("浏览相册");
		pop.addItem("手机拍照");
		pop.setItemOnClickListener(new ListPopupView.OnItemOnClickListener() {

			@SuppressLint("InlinedApi")
			@Override
			public void onItemClick(String text, int position) {
				// Position 0 opens the gallery, whose result comes back as IMAGE_REQUEST_CODE.
				// Position 1 hands capture to ImageCropCommon with action 19 and closes its own
				// option popup right away.
				switch (position) {
				case 0:
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, IMAGE_REQUEST_CODE);
					break;
				case 1:
					ImageCropCommon icc = new ImageCropCommon(
							AddCardcustomerActivity.this, produce);
					icc.selectImagePop(null, screenWidth);
					produce.setActon(19);
					icc.getPopSelectImage().closeOptionsMenu();
					icc.getPopSelectImage().cancel();
					break;

				}
			}
		});
		pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	/** 选择客户类型 */
	private void choiceType(View v) {
		final DropMenuPop pop = new DropMenuPop(this);
		final String[] strs = { "国有企业", "民营企业", "个体" };
		pop.addItem("国有企业");
		pop.addItem("民营企业");
		pop.addItem("个体");
		pop.setOnItemClickListener(new DropMenuPop.OnitemClickListener() {

			@Override
			public void onItemClick(int position, String text) {
				// Position 1 gives type "2" and the label "民营企业", since strs lists the labels in
				// menu order.
				typeCustomer = (position + 1) + "";
				type_tv.setText(strs[position]);
			}
		});
		pop.show(v);
	}

	/** 添加客户 */
	private void addCustomer() {
		// The checks run in order and stop at the first empty field, so only one toast shows; the
		// short name and the note are optional.
		if (StringUtils.isNullOrEmpty(name_et.getText().toString())) {
			Toast.makeText(this, "请填写客户名称", Toast.LENGTH_SHORT).show();

		} else if (StringUtils.isNullOrEmpty(name_et.getText().toString())) {
			Toast.makeText(this, "请填写客户名称", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isNullOrEmpty(telephone_et.getText().toString())) {
			Toast.makeText(this, "请填写联系电话", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isNullOrEmpty(address_et.getText().toString())) {
			Toast.makeText(this, "请填写联系地址", Toast.LENGTH_SHORT).show();
		} else {
			mCustomer = new Customer();
			mCustomer.setName(name_et.getText().toString());
			mCustomer.setType(typeCustomer);
			mCustomer.setTelephone(telephone_et.getText().toString());
			mCustomer.setTitle(name_short_et.getText().toString());
			mCustomer.setAddress(address_et.getText().toString());
			mCustomer.setContent(content_et.getText().toString());	
			mCustomer.setUsername(username);
			mCustomer.setPos(pos);

			// The customer object is built before the network check, so an offline attempt still
			// replaces mCustomer. A later save builds it again from the form.
			PhoneState phoneState = new PhoneState(cta);
			if (!phoneState.isConnectedToInternet()) {
				Toast.makeText(this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
			} else {
				// With a picture, the upload task runs first and then starts the add task itself.
				// Without one, the add task runs at once and fileId falls back to "1".
				if (mCard_File != null) {
					new UploadUserImgPost().execute();
				} else {
					new AddCustomerTask().execute();
				}
			}
		}
	}

	/** 添加客户 */
	private class AddCustomerTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The wait dialog is shared with the upload task and created only once. It is shown
			// only if it is not already visible, because a successful upload chains here with the
			// dialog still open.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(AddCardcustomerActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在添加客户");
			if (!waitDlg.isShowing()) {
				waitDlg.show();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// Builds the request signature: the Base64 of the timestamp is sent along with the
			// Base64 of the Util.md5 string of "server" followed by that same timestamp. The
			// upload request is signed the same way.
			String timestamp = Util.formatTimeString();
			String timestamp_base64 = Base64Utils.encode(timestamp.getBytes());
			String sign_start = "server" + timestamp;
			String signMd5 = Util.md5(sign_start);
			String sign = Base64Utils.encode(signMd5.getBytes());

			JSONObject jsonStr = new JSONObject();
			try {
				jsonStr.put("timestamp", timestamp_base64);
				jsonStr.put("sign", sign);
				jsonStr.put("service_Type", "CustomerService");
				jsonStr.put("service_Method", "addCustomerUser");
				// The logged-in user id comes from shared preferences and is empty if it was never
				// stored.
				jsonStr.put("id",
						cta.sharedPreferences.getString(
								cta.LOGIN_USER_ID,
								""));// userId
				jsonStr.put("name", mCustomer.getName());
				if(!StringUtils.isNullOrEmpty(mCustomer.getFileId()))
					jsonStr.put("fileId",
						mCustomer.getFileId());
				else jsonStr.put("fileId","1");
				jsonStr.put("address",mCustomer.getAddress());
				jsonStr.put("username",mCustomer.getUsername());
				jsonStr.put("mobilephone",mCustomer.getTelephone());
				jsonStr.put("pos",mCustomer.getPos());
				jsonStr.put("telephone",telephone);
				mCustomer.setUserId(cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
				JSONObject obj = new JSONObject(ReqServer._postJson("http://www.taskserver.example:12544", jsonStr));
				// Returns the server's result code, which is "0" on success, when the server
				// replies with a new userId. Any exception, such as a network error, a non-JSON
				// reply or a missing key, returns null instead.
				String result = obj.getString("result");
				if ("0".equals(result)) {
					mCustomer.setId(obj.getString("userId"));
				}
				return result;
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
			// Closes the dialog before reporting. A null result means the request itself failed,
			// while any other non-"0" code is shown after the failure message.
			if (waitDlg.isShowing()) {
				waitDlg.close();
			}
			if (result == null) {
				Toast.makeText(AddCardcustomerActivity.this, "添加名片客户失败",
						Toast.LENGTH_SHORT).show();

			} else if ("0".equals(result)) {
				Toast.makeText(AddCardcustomerActivity.this, "添加客户成功",
						Toast.LENGTH_SHORT).show();
				// The result goes back on the intent that launched this activity, so the caller
				// receives mCustomer under "CUSTOM" along with its new id and userId.
				Intent intent = getIntent();
				intent.putExtra("CUSTOM", mCustomer);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Toast.makeText(AddCardcustomerActivity.this, "添加客户失败" + result,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/** 隐藏软键盘 */
	private void hideSoftInput() {
		// Runs only when something has focus, because the focused view supplies the window token
		// that hideSoftInputFromWindow needs.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				&& getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Clears the title containers first, so the back and save buttons are added just once each
		// time the menu is built.
		this.leftTitle.removeAllViews();
		this.rightTitle.removeAllViews();
		topTitle = (TextView) findViewById(R.id.title_maintitle);
		topTitle.setText("添加客户");
		Button btn_return = addLeftButton();
		btn_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideSoftInput();
				finish();
			}
		});
		TextView tv_faqi = addRightButton();
		tv_faqi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideSoftInput();
				addCustomer();
			}
		});
	}

	@Override
	public TextView addRightButton() {
		// Reuses the inherited tv_finish view, relabels it as the save button and adds it to the
		// right title area.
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
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}

	private class UploadUserImgPost extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (waitDlg == null) {
				waitDlg = new WaitDialog(AddCardcustomerActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在上传头像");
			waitDlg.show();
		}

		@SuppressLint("NewApi")
		@Override
		protected String doInBackground(Void... params) {
			String uploadUrl = "http://www.taskserver.example/FileUtils/fileupload!fileupload?";
			String timestamp = Util.formatTimeString();
			String timestamp_base64 = Base64Utils.encode(timestamp.getBytes());
			String sign_start = "server" + timestamp;
			String signMd5 = Util.md5(sign_start);
			String sign = Base64Utils.encode(signMd5.getBytes());

			// The signature and user id are sent as query parameters, and the file goes in the
			// multipart body as the single "uploadFile" part.
			uploadUrl = uploadUrl + "timestamp=" + timestamp_base64 + "&sign="
					+ sign + "&userId="
					+ cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "")
					+ "&deviceType=4&netType=1";
			String uploadResult = null;
			HttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			       StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
					StrictMode.setThreadPolicy(policy);
			}
			HttpPost httppost = new HttpPost(uploadUrl);
			try {
				MyMultipartEntity mpEntity = new MyMultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset
								.forName("UTF-8"));
				mpEntity.setProgressListener(new MyMultipartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								// Turns bytes sent into a percentage of the file size: 51200 of
								// 204800 bytes gives 25.
								int progress = (int) (((num) * 100) / mCard_File.length());
								publishProgress(progress, (int) num);
							}
						});

				mpEntity.addPart("uploadFile", new FileBody(mCard_File));
				httppost.setEntity(mpEntity);
				HttpResponse response = httpclient.execute(httppost);
				String result = EntityUtils.toString(response.getEntity());
				JSONObject jsonobject = new JSONObject(result);
				uploadResult = jsonobject.getString("result");
				// A non-200 status or a result other than "0" is folded into "1". Only a
				// successful reply sets fileId on mCustomer for AddCustomerTask to send.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK
						|| !uploadResult.equals("0")) {
					uploadResult = "1";
				}else{
					mCustomer.setFileId(jsonobject.getString("fileId"));
				}
			} catch (Exception e) {
				// Any failure, including a missing "result" key, returns null, and the customer is
				// still added without a picture.
				System.out.println(e);
				uploadResult = null;
			}
			return uploadResult;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Every branch starts AddCustomerTask, so a failed upload only drops the picture. On
			// success the dialog is left open, and AddCustomerTask relabels and reuses it.
			if (result == null) {
				if(waitDlg.isShowing()){
					waitDlg.close();
				}
				new AddCustomerTask().execute();
				

			} else if ("0".equals(result)) {
				
				new AddCustomerTask().execute();

			} else {
				if(waitDlg.isShowing()){
					waitDlg.close();
				}
				new AddCustomerTask().execute();
			}
		}

	}

	public void updateUserImg(final LoadedImage imageAtRotate) {
		// Only a decoded bitmap replaces the preview and the file, so a failed decode keeps the
		// previous picture.
		if (imageAtRotate.getBitmap() != null) {
			headIcon_iv.setImageBitmap(imageAtRotate.getBitmap());
			mCard_File = imageAtRotate.getImageFile();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed returns are ignored for every request code, so data is non-null in
		// the branches below.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:
			produce.doCrop();
			break;
		case PHOTO_REQUEST_GALLERY:
			// The gallery image becomes the crop source; the crop then returns as
			// PHOTO_REQUEST_CUT.
			produce.setCropUri(data.getData());
			produce.doCrop();
			break;
		case PHOTO_REQUEST_CUT:
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap bitmap = extras.getParcelable("data");
				if (bitmap != null) {
					// The cropped bitmap from the "data" extra is compressed with the bounds 480
					// and 800, and the compressed file becomes the picture to upload.
					NativeImage ni = PictureUtil.compressHeadImageByBitmap(480, 800, bitmap);
					if (ni != null) {
						File file_deal = new File(ni.getFilepath());
						LoadedImage imageupload = new LoadedImage(file_deal, ni.getBitmap());
						imageupload.setFileName(file_deal.getName());
						updateUserImg(imageupload);
					}
				}
			}
			break;
		case IMAGE_REQUEST_CODE:
			 String[] pojo = {MediaStore.Images.Media.DATA};
		        Uri uri = data.getData();
		        // Resolves the picked content URI to a file path through the DATA column. The
		        // query runs right here on this thread, and the first row is read.
		        CursorLoader cursorLoader = new CursorLoader(this, uri, pojo, null, null, null);
		        Cursor cursor =cursorLoader .loadInBackground(); 
		        cursor.moveToFirst();
		        String path =cursor.getString(cursor.getColumnIndex(pojo[0]));
			if (path != null && path.length() > 0) {
					File file=new File(path);
					// The picked file is compressed to fit the screen size. The display name comes
					// from the original file, while the upload uses the compressed file.
					NativeImage ni = PictureUtil.compressImage(screenWidth, screenHeight,file);
					if (ni != null) {
						File file_deal = new File(ni.getFilepath());
						LoadedImage imageupload = new LoadedImage(file_deal, ni.getBitmap());
						imageupload.setFileName(file.getName());
						updateUserImg(imageupload);
				}
			}
			break;
		}

	}
}
