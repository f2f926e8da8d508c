/*
 * Screen for composing and sending a resignation request: the user types content, picks an
 * approver, a copy-to person and an optional handover person, and attaches files from four
 * sources. Picker screens report back through onActivityResult, which fills cp_approve,
 * cp_chaosong and cp_jiaojie and adds LoadedImage entries to the shared ImageDocAdapter list.
 * Library documents are kept only as ids in doFileIdList, while other entries carry a local file.
 * On publish, publicAnnouncement validates the input, fills accessionSummary and starts
 * UploadImgPostTask, which posts each local file and then a signed JSON request. On a "0" result
 * the activity returns the filled summary with RESULT_OK and finishes.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.AccessionSummary;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.entity.NativeImage;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.task.DefaultLeaderTask;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.PictureUtil;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.ListPopupView;
import com.synerex.mobile.view.WaitDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.DateFormat;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离职
 *
 */

public class NewdismissionsummaryActivity extends WrapActivity{
	/**
	 * Obtained in initComponents and used by the scroll-view touch listener and the back button to
	 * hide the soft keyboard.
	 */
	private InputMethodManager inputMethodManager;
	/**
	 * Created on the first publish that passes validation and reused on later attempts;
	 * UploadImgPostTask reads title and content from it and returns it to the caller on success.
	 */
	private AccessionSummary accessionSummary;
	private EditText content_et;
	private LinearLayout approvalName_ll,chaosong_accession_ll,jiaojie_accession_ll,attachs_accession_ll;
	private TextView approvalName_tv,jiaojie_Name_tv,chaosong_Name_tv;
	/**
	 * Request codes for NewSelectContactActivity; onActivityResult also switches on the literal
	 * codes 13, 70 and 100 and on FileBrowserActivity.CODE_FILE_BROWSER, so these values must stay
	 * distinct from those.
	 */
	private final int SELECT_APPROVE_PERSON=1,SELECT_CHAOSONG_PERSON=2,SELECT_JIAOJIE_PERSON=3;
	/**
	 * cp_approve may be prefilled from cached login data or Util.cp_default; cp_chaosong must be
	 * chosen before publishing; cp_jiaojie is optional.
	 */
	private ContactPeople cp_approve,cp_chaosong,cp_jiaojie;
	/**
	 * Popup labels whose index order matches the switch in showlistPop: 0 file browser, 1 system
	 * picker, 2 camera, 3 personal library; reordering them changes which action each label runs.
	 */
	private  final String textPaths[] = {"本地文件","外设设备","手机拍照","个人文库"};
	private OCJGridView show_gridview;
	private ImageDocAdapter showdocadapter;
	private WaitDialog waitDlg;
	/**
	 * attachIdList is recreated at the start of every upload; doFileIdList holds library file ids,
	 * is created when the library option is chosen, and is trimmed in deleteDocImage.
	 */
	private List<String> attachIdList,doFileIdList;
	List<MessageFile> messageFiles;
	/**
	 * Also copied into Util.mCurrentPhotoPath so the camera result can still find the file if this
	 * field is null when the result arrives.
	 */
	private String mCurrentPhotoPath;
	/**
	 * Attachment count worked out in doInBackground and written into the summary on success.
	 */
	private int fileNum = 0;
	/**
	 * Snapshot of the attachment count that is passed to the library picker; deleteDocImage
	 * decrements it once per removed entry.
	 */
	public int selectfileNumber = 0;

	/**
	 * Builds the attachment-source popup; every choice starts another activity whose result comes
	 * back to onActivityResult under the matching request code.
	 */
	private void showlistPop(View v) {
		ListPopupView pop = new ListPopupView(this);
		for (int i = 0; i < textPaths.length; i++) {
			pop.addItem(textPaths[i]);

		}
		pop.setItemOnClickListener(new ListPopupView.OnItemOnClickListener() {
			@Override
			public void onItemClick(String item,int position) {
				switch (position) {
				case 0:
					startActivityForResult(
							new Intent(
									NewdismissionsummaryActivity.this,
									FileBrowserActivity.class),
							FileBrowserActivity.CODE_FILE_BROWSER);
					break;
				case 1:
					// Asks for openable content of any type and allows several picks, so the
					// result may hold ClipData with many uris or a single data uri; it is handled
					// under code 100.
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("*/*");
					NewdismissionsummaryActivity.this.startActivityForResult(
							Intent.createChooser(i, null),
							100);
					break;
				case 2:
					takePhoto();
					break;
				case 3:
					// Takes the current count and makes sure doFileIdList exists before the
					// code-70 result appends to it.
					selectfileNumber=showdocadapter.photos.size();
					if (doFileIdList == null) {
						doFileIdList=new ArrayList<String>();
					}
					Intent intent=new Intent(NewdismissionsummaryActivity.this,SelectDocumentPersonActivity.class);
					Bundle databundle=new Bundle();
					// Both extras are sent as strings, including the number.
					databundle.putString("LIMIT", "yes");
					databundle.putString("selectfileNumber", String.valueOf(selectfileNumber));
					intent.putExtras(databundle);
					NewdismissionsummaryActivity.this.startActivityForResult(intent, 70);

					break;
				}

			}
		});
		pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_dismission_summary);
		initComponents();
	}
	/**
	 * Binds the views, wires the four clickable rows, then resolves a default approver.
	 */
	private void initComponents() {
		content_et=(EditText)findViewById(R.id.content_et);
		show_gridview=(OCJGridView)findViewById(R.id.accession_attach_gridview);
		showdocadapter = new ImageDocAdapter(this);
		show_gridview.setAdapter(showdocadapter);
		jiaojie_accession_ll=(LinearLayout)findViewById(R.id.jiaojie_accession_ll);
		approvalName_ll=(LinearLayout)findViewById(R.id.approvalName_ll);
		chaosong_accession_ll=(LinearLayout)findViewById(R.id.chaosong_accession_ll);
		approvalName_tv=(TextView)findViewById(R.id.approvalName_tv);
		chaosong_Name_tv=(TextView)findViewById(R.id.chaosong_Name_tv);
		jiaojie_Name_tv=(TextView)findViewById(R.id.jiaojie_Name_tv);
		attachs_accession_ll=(LinearLayout)findViewById(R.id.attachs_accession_ll);
		attachs_accession_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showlistPop(v);
			}
		});
		// All three contact rows launch NewSelectContactActivity with the same extras; only the
		// request code tells onActivityResult which role the chosen person fills.
		jiaojie_accession_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选择交接人
				Intent intent_takepart = new Intent(
						NewdismissionsummaryActivity.this,
						NewSelectContactActivity.class);
				Bundle bundle_takepart = new Bundle();
				bundle_takepart.putString("whichSelect",
						"respons");
				bundle_takepart.putString("dojob", "chat");
				intent_takepart.putExtras(bundle_takepart);
				startActivityForResult(intent_takepart, SELECT_JIAOJIE_PERSON);

			}
		});
		approvalName_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_takepart = new Intent (NewdismissionsummaryActivity.this, NewSelectContactActivity.class);
				Bundle bundle_takepart = new Bundle();
				bundle_takepart.putString("whichSelect","respons");
				bundle_takepart.putString("dojob", "chat");
				intent_takepart.putExtras(bundle_takepart);
				startActivityForResult(intent_takepart,SELECT_APPROVE_PERSON);
			}
		});
		chaosong_accession_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_takepart = new Intent (NewdismissionsummaryActivity.this, NewSelectContactActivity.class);
				Bundle bundle_takepart = new Bundle();
				bundle_takepart.putString("whichSelect",
						"respons");
				bundle_takepart.putString("dojob", "chat");
				intent_takepart.putExtras(bundle_takepart);
				startActivityForResult(intent_takepart,SELECT_CHAOSONG_PERSON);
			}
		});
		// 隐藏软键盘
		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard on any touch of the scroll view unless the window's soft-input mode
		// is SOFT_INPUT_STATE_HIDDEN; it returns false so the scroll view still handles the touch.
		findViewById(R.id.content_sv).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (NewdismissionsummaryActivity.this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
					if (NewdismissionsummaryActivity.this.getCurrentFocus() != null) {
						inputMethodManager.hideSoftInputFromWindow(
								NewdismissionsummaryActivity.this
										.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
				return false;
			}
		});
		// 取缓存，如果有，则不请求
		ContactPeople contact = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
		// When the cached login user has both an audit id and name, they become the approver (only
		// if none is set yet) and fill the label; otherwise DefaultLeaderTask with "4" is run to
		// fill the label.
		if (!TextUtils.isEmpty(contact.getAuditId())
				&& !TextUtils.isEmpty(contact.getAuditName())) {
			if (cp_approve == null) {
				cp_approve = new ContactPeople();
				cp_approve.setUserId(contact.getAuditId());
				cp_approve.setUserName(contact.getAuditName());
			}
			approvalName_tv.setText(contact.getAuditName());
		} else {
			new DefaultLeaderTask(NewdismissionsummaryActivity.this, "4",
					approvalName_tv).execute();
		}
	}
	/**
	 * For each entry it decrements selectfileNumber, drops its file id from doFileIdList if it is
	 * a library document, removes it from the adapter and refreshes the grid.
	 */
	private void deleteDocImage(LoadedImage... images) {
		for (LoadedImage image : images) {
			selectfileNumber--;
			if (image.isPersonalDoc() && doFileIdList != null) {
				doFileIdList.remove(image.getFileid());
			}
			showdocadapter.deleteImageDoc(image);
			showdocadapter.notifyDataSetChanged();
		}
	}
	/**
	 * Creates the target file first and passes it as EXTRA_OUTPUT so the camera writes the full
	 * image there; the result arrives under code 13. If creating the file throws, no camera is
	 * launched and only the stack trace is printed.
	 */
	private void takePhoto() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			File f = Util.createCameraImageFile();
			mCurrentPhotoPath = f.getAbsolutePath();

			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(f));
			Util.mCurrentPhotoPath = mCurrentPhotoPath;
			startActivityForResult(takePictureIntent,
					13);
		} catch (Exception ex) {
			// Error occurred while creating the File
			ex.printStackTrace();

		}
	}
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		((TextView) findViewById(R.id.title_maintitle)).setText("离职申请");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hides the keyboard before finishing, only when the window's soft-input mode is
				// not SOFT_INPUT_STATE_HIDDEN and a view has focus.
				if (NewdismissionsummaryActivity.this.getWindow()
						.getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
					if (NewdismissionsummaryActivity.this.getCurrentFocus() != null)
						inputMethodManager.hideSoftInputFromWindow(
								NewdismissionsummaryActivity.this
										.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
				}
				finish();
			}
		});
		TextView tv_faqi = addRightButton();
		tv_faqi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				publicAnnouncement();

			}
		});
	}
	@Override
	public TextView addRightButton()
	{
		// Reuses the base class's tv_finish view as the publish button with the label "发布".
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("发布");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}
	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector,leftTitle);
		// The left padding is converted from 10dp; the other sides are raw pixel values.
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}
	/**
	 * Checks run in order (content not empty, then approver, then copy-to person), and each
	 * failure shows a toast and stops. After that it fills the summary, checks the network and
	 * starts the upload.
	 */
	private void publicAnnouncement() {
		if(StringUtils.isNullOrEmpty(content_et.getText().toString())){
			Toast.makeText(NewdismissionsummaryActivity.this,
					"请填写内容", Toast.LENGTH_SHORT).show();

		}else {
			if(cp_approve==null){
				// Falls back to the shared Util.cp_default only when it has a non-empty user id;
				// otherwise the user must pick an approver.
				if(Util.cp_default!=null&&!TextUtils.isEmpty(Util.cp_default.getUserId())){
					cp_approve=Util.cp_default;
				}else {
					Toast.makeText(NewdismissionsummaryActivity.this,
							"请选择审核人", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if(cp_chaosong==null){
				Toast.makeText(NewdismissionsummaryActivity.this, "请选择抄送人", Toast.LENGTH_SHORT).show();
			}else {

				if(this.accessionSummary==null) {
					this.accessionSummary = new AccessionSummary();
				}
				this.accessionSummary.setSummaryName("离职申请");
				this.accessionSummary.setSummaryContent(content_et.getText().toString());
				this.accessionSummary.setCp_receive(cp_approve);
				// The copy-to person's id is stored as hrId and later sent under the hrId key.
				this.accessionSummary.setHrId(cp_chaosong.getUserId());
				if(cp_jiaojie!=null){
					this.accessionSummary.setCp_jiaojie(cp_jiaojie);
				}
				// Counts only non-library files here; on success the value is overwritten with
				// fileNum, which also counts library ids.
				this.accessionSummary.setFileNum(String.valueOf(getImageList().size()));
				PhoneState phone = new PhoneState(cta);
				if (phone.isConnectedToInternet()) {
					String uploadUrl_start = "http://www.app-server.example/FileUtils/fileupload!fileupload?";
					// Signature scheme: sign is the MD5 of "server" plus the time string,
					// Base64-encoded from the digest's string bytes, and the time string itself is
					// Base64-encoded; doInBackground repeats this with a fresh time for the JSON
					// call.
					String	formatTimestamp=Util.formatTimeString();
					String formatTimestamp_base64=Base64Utils.encode(formatTimestamp.getBytes());
					String sign_start="server"+formatTimestamp;
					String signMd5=Util.md5(sign_start);
					String signBase64=Base64Utils.encode(signMd5.getBytes());
					// Appends the timestamp, sign, the logged-in user id (empty if not stored),
					// deviceType 4 and netType 1 to the upload address.
					uploadUrl_start=uploadUrl_start+"timestamp="+formatTimestamp_base64+
							"&sign="+signBase64+
							"&userId="+cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "")+
							"&deviceType="+4+
							"&netType="+1;
					// The task gets the current non-library file list; library documents are not
					// uploaded and are sent only as ids.
					new UploadImgPostTask(getImageList()).execute(new String [] {uploadUrl_start});
				} else {
					showDialog("请检查网络状态是否正常", NewdismissionsummaryActivity.this);
				}
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		ContactPeople cp_res;
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_JIAOJIE_PERSON:
				if(intent.getSerializableExtra("contactpeople")!=null){
					cp_res = (ContactPeople) intent
							.getSerializableExtra("contactpeople");
					// 判断能不能选择自己作为交接人
					if (cp_res.getUserId().equals(
							cta.sharedPreferences.getString(
									cta.LOGIN_USER_ID, ""))) {
						Toast.makeText(
								NewdismissionsummaryActivity.this,
								"不能选择自己作为交接人",
								Toast.LENGTH_SHORT).show();
					} else {
						NewdismissionsummaryActivity.this.cp_jiaojie = cp_res;
						// 更新的内容值改变
						jiaojie_Name_tv.setText(cp_jiaojie.getUserName());
					}
				}
				break;
			case SELECT_APPROVE_PERSON:
				if(intent.getSerializableExtra("contactpeople")!=null){
					cp_res = (ContactPeople) intent
							.getSerializableExtra("contactpeople");
					// 判断能不能选择自己作为直接上级
					if (cp_res.getUserId().equals(
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""))) {
						Toast.makeText(
								NewdismissionsummaryActivity.this,
								"不能选择自己作为上级", Toast.LENGTH_SHORT)
								.show();
					} else {
						NewdismissionsummaryActivity.this.cp_approve = cp_res;
						// 更新的内容值改变
						approvalName_tv.setText(cp_approve.getUserName());
					}
				}

				break;
			case SELECT_CHAOSONG_PERSON:
				if(intent.getSerializableExtra("contactpeople")!=null){
					cp_res = (ContactPeople) intent
							.getSerializableExtra("contactpeople");
					// 判断能不能选择自己作为抄送人
					if (cp_res.getUserId().equals(
							cta.sharedPreferences.getString(
									cta.LOGIN_USER_ID, ""))) {
						Toast.makeText(
								NewdismissionsummaryActivity.this,
								"不能选择自己作为抄送人", Toast.LENGTH_SHORT).show();
					} else {
						NewdismissionsummaryActivity.this.cp_chaosong = cp_res;
						// 更新的内容值改变
						chaosong_Name_tv.setText(cp_chaosong.getUserName());
					}
				}
				break;
				// 拍照
				case 13:
					// Recovers the path from Util when the field is null; with neither, the photo
					// result is dropped.
					if (mCurrentPhotoPath == null) {
						mCurrentPhotoPath = Util.mCurrentPhotoPath;
						if (mCurrentPhotoPath == null)
							break;
					}
					File f = new File(mCurrentPhotoPath);
					if (f.exists()) {

						// Compresses to 480x800 into a new file and adds that file; the original
						// capture is then deleted.
						NativeImage ni = PictureUtil.compressImage(480, 800, f);
						// 压缩后的新图片
						File uploadFile = new File(ni.getFilepath());
						LoadedImage imageupload = new LoadedImage(uploadFile,
								ni.getBitmap());
						imageupload.setFileName(uploadFile.getName());
						addImage(imageupload);
						// 删除无用图片文件

						if (f.exists())
							f.delete();
					}
					break;

					// 手机本地存储文件
				case FileBrowserActivity.CODE_FILE_BROWSER:
					// The file browser returns a path string under "filename".
					String filename = intent.getExtras().getString("filename");
					File filelocal = new File(filename);
					// 文件长度为0，提示重新选择
					if (filelocal.length() == 0) {
						Toast.makeText(NewdismissionsummaryActivity.this,
								"该文件长度为0，请重新选择!", Toast.LENGTH_LONG).show();
					} else


						// 文件大小超过20M不可上传
						if ((filelocal.length() / (1024 * 1024)) > 20) {
							Toast.makeText(NewdismissionsummaryActivity.this,
									"该文件大小超过20M，请重新选择!", Toast.LENGTH_LONG).show();
						} else {

							// 如果是图片的话再压缩
							if (Util.checkEndsWithInStringArray(
									filename,
									getResources().getStringArray(
											R.array.fileEndingImage))) {
								NativeImage ni = PictureUtil.compressImage(
										screenWidth, screenHeight, filelocal);
								// 压缩后的新图片
								if (ni != null) {
									File fileDeal = new File(ni.getFilepath());
									LoadedImage imagelocal = new LoadedImage(
											fileDeal, null);
									imagelocal.setFileName(fileDeal.getName());
									addImage(imagelocal);
								}
							} else {
								LoadedImage imagelocal = new LoadedImage(
										filelocal, null);
								imagelocal.setFileName(filelocal.getName());
								addImage(imagelocal);
							}

						}
					break;
				// 文库
				case 70:

					// Each picked library document becomes an entry with an id and name but no
					// file, marked as personal, and its id is appended to doFileIdList.
					messageFiles = (List<MessageFile>) (intent.getExtras()
							.getSerializable("messageFiles"));
					for (int i = 0; i < messageFiles.size(); i++) {
						MessageFile messageFile = messageFiles.get(i);
						LoadedImage imagePerson=new LoadedImage();
						imagePerson.setFileid(messageFile.getFileId());
						imagePerson.setFileName(messageFile.getFilename());
						imagePerson.setPersonalDoc(true);
						addImage(imagePerson);
						doFileIdList.add(messageFile.getFileId());

					}

					break;
			case 100:
				// Several picks arrive as ClipData; a single pick may come only as getData, so
				// both are checked.
				List<Uri> uris = new ArrayList<Uri>();
				if (intent.getClipData() != null) {
					for (int c = 0; c < intent.getClipData().getItemCount(); c++) {
						uris.add(intent.getClipData().getItemAt(c).getUri());
					}
				} else if (intent.getData() != null) {
					uris.add(intent.getData());
				}
				for (Uri uri1 : uris) {
				String name = null;
				long size = 0;
				final ContentResolver contentResolver = getContentResolver();

				// Reads the display name and size from the provider; the cursor is closed in
				// finally even if reading fails.
				Cursor metadataCursor = contentResolver.query(uri1,
						new String[] {
								OpenableColumns.DISPLAY_NAME,
								OpenableColumns.SIZE
						}, null, null, null);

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

				// Falls back to the uri's last path segment when the provider gives no name.
				if (name == null) {
					name = uri1.getLastPathSegment();
				}
				try {
					// Keeps only the last name component, then compares the target's canonical
					// parent with the canonical cache dir; a mismatch throws, and the catch below
					// skips this uri.
					name = new File(name).getName();
					final File file1 = new File(getCacheDir(), name);
					File parentDir = file1.getCanonicalFile().getParentFile();
					if (parentDir == null
							|| !parentDir.equals(getCacheDir().getCanonicalFile())) {
						throw new IOException("Invalid file name: " + name);
					}
					// Marks the cached copy for deletion when the JVM exits.
					file1.deleteOnExit();
					// Copies the content into the cache file; both streams are closed in finally
					// blocks, the output before the input.
					final InputStream in= getContentResolver().openInputStream(uri1);
					try {
						FileOutputStream out1 = new FileOutputStream(file1);
						try {
							IOUtils.copy(in, out1);
						} finally {
							out1.close();
						}
					} finally {
						in.close();
					}
					// Rejects the file if the copy is empty, or if either the copied length or the
					// size the provider reported is 21 MiB or more by integer division.
					if (file1.length() == 0) {
						// 文件长度为0，提示重新选择
						Toast.makeText(NewdismissionsummaryActivity.this,
								"该文件长度为0，请重新选择!", Toast.LENGTH_LONG)
								.show();
					} else if ((file1.length() / (1024 * 1024)) > 20
							|| (size / (1024 * 1024)) > 20) {
						// 文件大小超过20M不可上传
						Toast.makeText(NewdismissionsummaryActivity.this,
								"该文件大小超过20M，请重新选择!", Toast.LENGTH_LONG)
								.show();
					} else {
								// Images here are compressed to 480x800, not to the screen size
								// used by the file browser; other files are added as the cached
								// copy.
								if (Util.checkEndsWithInStringArray(name,
										getResources().getStringArray(
												R.array.fileEndingImage))) {
									NativeImage ni = PictureUtil
											.compressImage(480, 800, file1);
									// 压缩后的新图片
									File fileDeal = new File(ni
											.getFilepath());
									LoadedImage image = new LoadedImage(
											fileDeal, null);
									image.setFileName(fileDeal.getName());
									addImage(image);
								} else {
									LoadedImage image = new LoadedImage(
											file1, null);
									image.setFileName(file1.getName());
									addImage(image);
								}
							}


				}catch (IOException e1) {

					// A failure on one uri is logged and the loop goes on to the next one.
					e1.printStackTrace();
				}
				}

					break;
		}
		}
	}
	/**
	 * Adds each entry to the adapter and refreshes the grid after every addition.
	 */
	private void addImage(LoadedImage... images) {

		for (LoadedImage image : images) {
			showdocadapter.addPhoto(image);
			showdocadapter.notifyDataSetChanged();
		}
	}
	/**
	 * The outer activity reads the photos list directly (getImageList and the count in
	 * showlistPop), so it is the only record of current attachments.
	 */
	class ImageDocAdapter extends BaseAdapter {
		private ArrayList<LoadedImage> photos = new ArrayList<LoadedImage>();
		private Context mContext;

		public ImageDocAdapter(Context context) {
			this.mContext = context;
		}

		private void deleteImageDoc(LoadedImage image) {
			this.photos.remove(image);
		}

		public void clearData() {
			this.photos.clear();
		}

		public void addPhoto(LoadedImage photo) {
			this.photos.add(photo);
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

		/**
		 * Uses the ViewHolder pattern to reuse rows. Each row shows the name, the create time and
		 * the logged-in user name, plus a delete icon that is always visible.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater
						.inflate(R.layout.taskdoc_list_item, null);
				holder = new ViewHolder();
				holder.show_photo = (ImageView) convertView
						.findViewById(R.id.task_file_iv);

				holder.task_file_tv = (TextView) convertView
						.findViewById(R.id.task_file_tv);
				holder.deleteView = (ImageView) convertView
						.findViewById(R.id.delete_markView);

				holder.task_file_createday = (TextView) convertView
						.findViewById(R.id.task_file_createday);
				holder.task_file_from_user = (TextView) convertView
						.findViewById(R.id.task_file_from_user);
				convertView.setTag(holder);
			} else {
				holder = (com.synerex.mobile.ui.NewdismissionsummaryActivity.ImageDocAdapter.ViewHolder) convertView.getTag();
			}

			holder.deleteView.setVisibility(View.VISIBLE);

			holder.show_photo.setScaleType(ImageView.ScaleType.CENTER);

			final LoadedImage loadImage = (LoadedImage) this.getItem(position);

			holder.task_file_tv.setText(loadImage.getFileName());
			holder.task_file_createday.setText(loadImage.getCreatetime());
			holder.task_file_from_user
					.setText(cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""));

			// Asks for confirmation first; the positive button removes the row's entry captured in
			// loadImage, and the negative one only dismisses.
			holder.deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(NewdismissionsummaryActivity.this).setTitle("提示")
							.setMessage("确定删除该文档吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									deleteDocImage(loadImage);
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
											int which) {
							dialog.dismiss();
						}
					}).create().show();
				}
			});

			// The icon is chosen from extension arrays tested in a fixed order, and the first
			// match wins; a name not matched by any array gets the default icon.
			String filename = loadImage.getFileName();
			if (Util.checkEndsWithInStringArray(filename, NewdismissionsummaryActivity.this
					.getResources().getStringArray(R.array.fileEndingImage))) {
				holder.show_photo.setImageResource(R.drawable.png);
			} else if (Util.checkEndsWithInStringArray(filename,
					NewdismissionsummaryActivity.this.getResources().getStringArray(
							R.array.fileEndingAudio))) {
				holder.show_photo.setImageResource(R.drawable.play_voice_bottom);
			} else if (Util.checkEndsWithInStringArray(filename,
					NewdismissionsummaryActivity.this.getResources().getStringArray(
							R.array.fileEndingText))) {
				holder.show_photo.setImageResource(R.drawable.txt);
			} else if (Util.checkEndsWithInStringArray(filename,
					NewdismissionsummaryActivity.this.getResources().getStringArray(
							R.array.fileEndingPdf))) {
				holder.show_photo.setImageResource(R.drawable.pdf);
			} else if (Util.checkEndsWithInStringArray(filename,
					NewdismissionsummaryActivity.this.getResources().getStringArray(
							R.array.fileEndingWord))) {
				holder.show_photo.setImageResource(R.drawable.word);
			} else if (Util.checkEndsWithInStringArray(filename,
					NewdismissionsummaryActivity.this.getResources().getStringArray(
							R.array.fileEndingExcel))) {
				holder.show_photo.setImageResource(R.drawable.xls);
			} else if (Util.checkEndsWithInStringArray(filename, mContext
					.getResources().getStringArray(R.array.fileEndingPpt))) {
				holder.show_photo.setImageResource(R.drawable.ppt);
			} else {
				holder.show_photo.setImageResource(R.drawable.default_icon);
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView show_photo;
			public TextView task_file_tv;
			public ImageView deleteView;
			public TextView task_file_createday;
			public TextView task_file_from_user;
		}
	}
	/**
	 * Returns the files of the non-library entries in adapter order; library documents are left
	 * out because they are referenced by id instead.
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
	 * onPreExecute shows the wait dialog, which is created once and reused; doInBackground uploads
	 * the files and then sends the request; onPostExecute handles the reply on the UI thread.
	 */
	@SuppressLint("NewApi")
	class UploadImgPostTask extends
			android.os.AsyncTask<String, Integer, JSONObject> {
		private	List<File> uploadFileList;

	    public UploadImgPostTask(List<File> fileList) {
	    	uploadFileList=fileList;
		}
		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(NewdismissionsummaryActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在发布");
			}
			waitDlg.show();
		}
		@SuppressWarnings("deprecation")
		@Override
		protected JSONObject doInBackground(String... params) {
			final DefaultHttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(
					CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
			// One HttpPost is reused for every file with its entity replaced each time, so the
			// uploads run one after another on the same client.
			HttpPost httpPost = new HttpPost(params[0]);
			attachIdList=new ArrayList<String>();
			try {
				for(File file:uploadFileList){
					MyMultipartEntity mpEntity = new MyMultipartEntity(
							HttpMultipartMode.BROWSER_COMPATIBLE, null,
							Charset.forName(HTTP.UTF_8));

					// Progress is a percentage of the file length: 512 of 2048 bytes gives
					// 100*512/2048 = 25, published with the raw byte count; onProgressUpdate does
					// nothing with it.
					mpEntity.setProgressListener(new MyMultipartEntity.ProgressListener() {
						@Override
						public void transferred(long num) {
							int progress = (int) (100L * num / file.length());
							publishProgress(progress, (int) num);
						}
					});
					FileBody imgBody = new FileBody(file);
					mpEntity.addPart("uploadFile", imgBody);
					httpPost.setEntity(mpEntity);
					HttpResponse response = httpclient.execute(httpPost);
					// The body must be JSON with a "result" key; if it is not, the exception is
					// caught by the outer catch and the task returns null.
					String	result=EntityUtils.toString(response.getEntity());
					JSONObject resultJson = new JSONObject(result);
					String imgResult=resultJson.getString("result");
		            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		            	imgResult.equals("0");
					}
				}
				String formatTimestamp=Util.formatTimeString();
				String formatTimestamp_base64=Base64Utils.encode(formatTimestamp.getBytes());
				String sign_start="server"+formatTimestamp;
				String signMd5=Util.md5(sign_start);
				String signBase64=Base64Utils.encode(signMd5.getBytes());
				JSONObject paramJson=new JSONObject();
				String fileId_exe = "";
				// Each id is followed by a comma, and the trailing comma is cut off below; fileNum
				// is added to for every library id.
				StringBuilder sb_attach = new StringBuilder();
				if (attachIdList.size() > 0){
					fileNum=attachIdList.size();
					for (String attachId : attachIdList) {
						sb_attach.append(attachId);
						sb_attach.append(",");
					}
				}
				if(doFileIdList!=null&&doFileIdList.size()>0){
					for (String docId : doFileIdList) {
						fileNum++;
						sb_attach.append(docId);
						sb_attach.append(",");
					}
				}
				try {
					paramJson.put("timestamp", formatTimestamp_base64);
					paramJson.put("sign", signBase64);
					paramJson.put("service_Type", "EmploymentService");
					paramJson.put("service_Method", "probation");
					paramJson.put("title", accessionSummary.getSummaryName());
					paramJson.put("content", accessionSummary.getSummaryContent());
					paramJson.put("id",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
					// A length above 1 means at least one id was appended; the substring drops the
					// last comma, so "a1,b2," becomes "a1,b2". With no ids the fileId key is left
					// out.
					if (sb_attach.length() > 1) {
						fileId_exe = sb_attach.substring(0,
								sb_attach.length() - 1);
						paramJson.put("fileId", fileId_exe);
					}
					// Approver and copy-to ids are always sent; receiverId is added only when a
					// handover person was chosen.
					paramJson.put("auditId", cp_approve.getUserId());
					paramJson.put("hrId", cp_chaosong.getUserId());
					paramJson.put("type","2");
					if(cp_jiaojie!=null){
						paramJson.put("receiverId", cp_jiaojie.getUserId());
					}
					// Returns the parsed server reply; a JSONException while building the
					// parameters is logged and any other exception printed, and in both cases the
					// method returns null.
					return new JSONObject(ReqServer._postJson("http://www.app-server.example:12544", paramJson));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				System.out.println(e);
			}
			return null;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			}
		@Override
		protected void onPostExecute(JSONObject result) {
			if (waitDlg.isShowing()) {
				waitDlg.close();
			}
			try {
				if (result!=null&&result.getString("result").equals("0")) {
					Toast.makeText(NewdismissionsummaryActivity.this, "离职申请提交成功",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					if(NewdismissionsummaryActivity.this.accessionSummary!=null){
						// 重新设置附件数量
						accessionSummary.setFileNum(String.
								valueOf(fileNum));
						accessionSummary.setType("2");
						// The summary id comes from objectId in the reply; if that key is missing,
						// getString throws, the catch logs it and the activity stays open.
						accessionSummary.setSummaryId(result.getString("objectId"));
						accessionSummary.setSummaryState("1");
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
						String accessionSummary_date = df.format(new Date());
						accessionSummary.setSummaryCommitDate(accessionSummary_date);
						ContactPeople cp_commit=new ContactPeople();
						// Commit-person details are copied from the cached login user only when
						// that cache exists; otherwise the summary has no commit person.
						if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
							ContactPeople cp = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
							cp_commit.setUserId(cp.getUserId());
							cp_commit.setUserName(cp.getUserName());
							cp_commit.setPos(cp.getPos());
							cp_commit.setHeadId(cp.getHeadId());
							accessionSummary.setCp_commit(cp_commit);
						}
						intent.putExtra("accessionSummary", accessionSummary);
					}
					// The caller gets RESULT_OK with the summary under "accessionSummary" whenever
					// accessionSummary was set.
					setResult(RESULT_OK, intent);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
