/*
 * Builds and publishes a new announcement or notice. The screen collects a title, content, a
 * signature, a future publish time, a visibility scope, up to nine photos and picked documents,
 * then sends them through a chain of background tasks. publicAnnouncement validates the form and
 * starts UpLoadNoticeTask, whose server reply supplies noticeId. If photos or files are attached,
 * uploadAttach either posts new image files through UploadImgPostTask or goes straight to
 * AttachLinkNoticeTask, which links every collected file id to that notice. The tasks share
 * attachIdList, noticeId, the adapters and the wait dialog that UpLoadNoticeTask creates, so they
 * must run in that order; on full success the Announcement goes back as the "NOTICE" extra with
 * RESULT_OK and the activity finishes.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.adapter.DynamicFileAdapter;
import com.synerex.mobile.adapter.DynamicImageAdapter;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.Announcement;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.Depart;
import com.synerex.mobile.entity.ImageEntity;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.entity.NativeImage;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CalendarUtil;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.PictureUtil;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.DemonImage;
import com.synerex.mobile.view.EditDialog;
import com.synerex.mobile.view.ListPopupView;
import com.synerex.mobile.view.WaitDialog;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NewAnnouncementActivity extends WrapActivity {

	/**
	 * Request code for SelectVisibleActivity, matched in onActivityResult; the other pickers use
	 * literal codes: 13 for the camera, 22 for the gallery and 70 for documents.
	 */
	private final int SELECTVISIBLESTATUS = 1;
	Context context;
	TextView textView;
	private TextView signnature_tv, date_tv; 
	private EditText title_et, content_et;
	private ImageView sendToDynamic_iv;
	private LinearLayout visibleStatus_ll,file_gridview_ll;
	private GridView image_announcement_grid,file_announcement_grid;
	private InputMethodManager inputMethodManager;
	private DynamicImageAdapter phtotAdapter;
	private DynamicFileAdapter fileAdapter;
	/**
	 * Holds one entry per photo added and is used only as a count against the nine-photo limit in
	 * DoAddPhote and onActivityResult.
	 */
	private List<DemonImage> selectphoto = null;
	private TextView visibleStatus_tv;
	private WaitDialog waitDlg;
	
	/**
	 * True means open to everyone; false means limited to selectedDepartList and
	 * selectedGroupList. onActivityResult resets it to true when neither list yields a name.
	 */
	private boolean isPublic = true;
	private List<Depart> selectedDepartList;
	private List<ContactPeople> selectedGroupList;
	/**
	 * Starts as "1", but initTopMenu overwrites it with the "flag" extra, which may be null. With
	 * null, onCreate keeps the visibility row (only "1" hides it), while initComponents logs the
	 * announcement variant.
	 */
	private String type = "1"; // 公告:"1"	其他:通知
	private String userId;//图片实体所属用户
	private Announcement announcement;
	/**
	 * Filled from the server reply in UpLoadNoticeTask.onPostExecute; while it is null,
	 * AttachLinkNoticeTask returns without posting.
	 */
	private String noticeId = null; // 本次通知唯一编号
	/**
	 * Ids to link to the notice: ids of already-uploaded entries added by uploadAttach, plus the
	 * id returned by UploadImgPostTask for each successful upload.
	 */
	private ArrayList<String> attachIdList = new ArrayList<String>(); // 待关联的文件id列表
	
	UserLogDao userLogDao;
	UserLog userLog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before initComponents, which saves a UserLog through it.
		userLogDao = cta.getUserLogDao(this);
		context = this;
		setContentView(R.layout.new_announcement);
		imageEntityList = new ArrayList<ImageEntity>();
		// Owner id copied into each ImageEntity built for the image viewer; empty string when no
		// login id is stored.
		userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		// initComponents writes into textView and branches on type, and initTopMenu assigns both,
		// so initTopMenu must already have run.
		initComponents();
		selectphoto = new ArrayList<DemonImage>();
		// Hides the visibility row and its divider for announcements; notices keep the row so the
		// audience can be narrowed.
		if ("1".equals(type)) {
			visibleStatus_ll.setVisibility(View.GONE);
			findViewById(R.id.visibleStatus_line_tv).setVisibility(View.GONE);
		}
	}
	
	private void initComponents() {
		// Records a UserLog for opening the screen, with a different code and title for notices
		// than for announcements; a null type falls into the announcement branch.
		if(type != null && !"1".equals(type)){
			userLog = new UserLog("300034","右上角加号新建通知",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
					cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
					DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
			userLogDao.saveUserLog(userLog);
			textView.setText("新建通知");
		}else{
			userLog = new UserLog("300030", "右上角加号新建公告", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
					cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
					DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
			userLogDao.saveUserLog(userLog);
			textView.setText("新建公告");
		}
		signnature_tv = (TextView) findViewById(R.id.signnature_tv);
		date_tv = (TextView) findViewById(R.id.date_tv);
		// Shows the current time cut to its first 16 characters, the minute-precision form that
		// checkTimes also writes and that publicAnnouncement later extends with ":00".
		date_tv.setText(CalendarUtil.getInstance().dateFormat(new Date(), CalendarUtil.defaultDateFormat).substring(0, 16));
		visibleStatus_tv = (TextView)findViewById(R.id.visibleStatus_tv);
		title_et = (EditText) findViewById(R.id.title_et);
		content_et = (EditText) findViewById(R.id.content_et);
		sendToDynamic_iv = (ImageView) findViewById(R.id.sendToDynamic_iv);
		
		file_gridview_ll = (LinearLayout) findViewById(R.id.file_gridview_ll);
		visibleStatus_ll = (LinearLayout)findViewById(R.id.visibleStatus_ll);
		image_announcement_grid = (GridView) findViewById(R.id.image_announcement_grid);
		file_announcement_grid = (GridView)findViewById(R.id.file_announcement_grid);
		// 初始设置title_etEditText获得焦点
		title_et.setFocusable(true);
		title_et.setFocusableInTouchMode(true);
		title_et.requestFocus();

		// 初始化图片适配器
		phtotAdapter = new DynamicImageAdapter(this);
		image_announcement_grid.setAdapter(phtotAdapter);
		
		// 初始化文件适配器
		fileAdapter = new DynamicFileAdapter(this);
		file_announcement_grid.setAdapter(fileAdapter);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Prefills the signature with the cached login user's company name, but only when that
		// cache exists and the name is not empty.
		if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
			ContactPeople contact = null;
			contact = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
			if (!StringUtils.isNullOrEmpty(contact.getCompanyName())) {
				signnature_tv.setText(contact.getCompanyName());
			}
		}
		// 预览图片单击事件
		image_announcement_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						// Rebuilds imageEntityList from the photo adapter on every click so the
						// viewer gets current paths and ids. If that list is empty, the viewer
						// opens without extras.
						initImageEntity(phtotAdapter.photos);
						Intent intent_enter = new Intent(context, ImageDetailsActivity.class);
						if(imageEntityList != null && !imageEntityList.isEmpty()){
							intent_enter.putExtra("imageEntityList", (ArrayList<ImageEntity>)imageEntityList);
							intent_enter.putExtra("image_position", position);
						}
						startActivity(intent_enter);		
					}
				});
		// A long press on either grid asks for confirmation before removing anything; flag 1 means
		// the photo grid and 2 means the file grid.
		image_announcement_grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
						deleteCustomComtact(position,1);
						return true;
					}
				});
		file_announcement_grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				deleteCustomComtact(position,2);
				return true;
			}
		});
		// Touching the scroll area hides the keyboard; returning false leaves the touch to the
		// scroll view, so scrolling still works.
		findViewById(R.id.content_sv).setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN && getCurrentFocus() != null) {
							inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
						}
						return false;
					}
				});
	}
	/**
	 * Scratch list reused across clicks; onCreate creates it before any click can fill it.
	 */
	private List<ImageEntity> imageEntityList = null;

	/** 构建必要的实体属性 **/
	private void initImageEntity(List<LoadedImage> liList){
		// A null or empty input leaves the previous entries untouched. Otherwise the list is
		// cleared and refilled with one entity per loaded image, in adapter order, so
		// "image_position" lines up with the clicked cell.
		if(liList != null && !liList.isEmpty()){
			if(imageEntityList != null){
				imageEntityList.clear();
			}
			for (LoadedImage li : liList) {
				ImageEntity entity = new ImageEntity();
				entity.setFileId(li.getFileid());
				entity.setFileName(li.getFileName());
				entity.setFilePath(li.getFilePath());
				entity.setFileLength(li.getSizeNum());
				entity.setUserId(userId);
				// The thumbnail id is set only when present; otherwise the entity keeps its
				// default.
				if(!TextUtils.isEmpty(li.getThumbFileId())){
					entity.setFileThumbId(li.getThumbFileId());
				}
				imageEntityList.add(entity);
			}
		}
	}
	
	private void deleteCustomComtact(final int position,final int flag) {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setMessage("是否刪除该附件?");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if(flag==1){
					// position is the clicked grid index, which follows the adapter list order.
					phtotAdapter.photos.remove(position);
					if (selectphoto != null && !selectphoto.isEmpty()) {
						// selectphoto only counts photos against the limit, so dropping any one
						// entry lowers the count by one and frees a slot under the nine-photo cap.
						selectphoto.remove(0);
					}
					phtotAdapter.notifyDataSetChanged();
				}
				else{
					fileAdapter.files.remove(position);
					// Keeps selectfileNumber in step with fileAdapter.files; DoAddFile recomputes
					// it from the adapter before each pick anyway.
					selectfileNumber--;
					fileAdapter.notifyDataSetChanged();
				}
			}
		});
		builder.setNegativeButton("否",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {

			}
		});
		builder.show();
	}
	
	/**
	 * 布局中各控件的点击事件
	 */
	public void Onclick(final View view) {
		// Dispatcher for click handlers wired from the layout by view id; any other id is ignored.
		switch (view.getId()) {
		case R.id.signature_ll://签名
			DoSignature(view);
			break;
		case R.id.date_ll://日期
			openDateTimepickerDlg();
			break;
		case R.id.visibleStatus_ll://可见状态
			DoVisibleStatus(view);
			break;
		case R.id.sendToDynamic_ll://是否发至动态
			DoSendToDynamic(view);
			break;
		case R.id.rele_camera_iv://添加照片
			DoAddPhote(view);
			break;
		case R.id.rele_file_iv://添加附件
			DoAddFile(view);
			break;
		default:
			break;
		}
	}

	/**
	 * 编辑可见状态
	 */
	private void DoVisibleStatus(View view) {
		// The picker receives "isPublic" as "1" or "0". When the scope is restricted, it also
		// receives the current department and group lists, each only if non-empty.
		Intent intent = new Intent(this,SelectVisibleActivity.class);
		if(isPublic){
			intent.putExtra("isPublic", "1");
		}else {
			intent.putExtra("isPublic", "0");
			if (selectedDepartList !=null && !selectedDepartList.isEmpty()) {
				intent.putExtra("DepartList",(Serializable) selectedDepartList);
			}
			if (selectedGroupList !=null && !selectedGroupList.isEmpty()) {
				intent.putExtra("GroupList",(Serializable) selectedGroupList);
			}
		}
		startActivityForResult(intent,SELECTVISIBLESTATUS);
	}
	
	// 选择文件
	public int selectfileNumber=0;
	private void DoAddFile(View view) {
		// Sends the count of files already attached, as a string, with "LIMIT" set to "yes"; the
		// result returns under request code 70.
		selectfileNumber = fileAdapter.files.size();
		Intent intent = new Intent(this, SelectDocumentPersonActivity.class);
		Bundle databundle = new Bundle();	
		databundle.putString("LIMIT","yes");
		databundle.putString("selectfileNumber",String.valueOf(selectfileNumber));
		intent.putExtras(databundle);
		startActivityForResult(intent, 70);
	}
	
	private void DoSendToDynamic(View view) {
		// The view's tag holds the toggle: a null or "0" tag becomes "1" with the unselected icon,
		// and "1" becomes "0" with the selected icon.
		if (view.getTag() == null || "0".equals(view.getTag())) {
			sendToDynamic_iv.setImageResource(R.drawable.photo_no_select);
			view.setTag("1");
		} else {
			sendToDynamic_iv.setImageResource(R.drawable.photo_select);
			view.setTag("0");
		}
	
	}
	
	private void DoSignature(View view) {
		// The dialog starts with the current signature when there is one. Its left button copies
		// the edited text back into signnature_tv, which publicAnnouncement requires to be
		// non-empty.
		final EditDialog etDlg = new EditDialog(this);
		etDlg.setTitle("署名");
		etDlg.setHint("请输入署名");
		etDlg.setProgressParams(ViewGroup.LayoutParams.WRAP_CONTENT);
		if(!StringUtils.isNullOrEmpty(signnature_tv.getText().toString())){
			etDlg.setText(signnature_tv.getText().toString());
		}
		etDlg.setLeftListener(new EditDialog.LeftListener() {
			public void OnLeftClickListener(String content) {
				signnature_tv.setText(etDlg.getEditContent());
			}
		});
		etDlg.show();
	}
	
	private void DoAddPhote(View view) {

		final ListPopupView pop = new ListPopupView(this);
		pop.addItem("拍照");
		pop.addItem("从相册中选择");
		pop.setItemOnClickListener(new ListPopupView.OnItemOnClickListener() {
					public void onItemClick(String item, int position) {
						Intent intent;
						switch (position) {
						case 0:
							// Both options check the nine-photo limit before launching, and
							// onActivityResult checks it again when the result returns.
							if(selectphoto.size()<9){
								takePhoto();
							}else{
								Toast.makeText(NewAnnouncementActivity.this, "图片数量已经达到9个", Toast.LENGTH_SHORT).show();	
							}
				            break;
						case 1:
							if (selectphoto.size() < 9) {
								// A gallery pick returns a content URI under request code 22;
								// onActivityResult resolves it to a file path.
								intent = new Intent("android.intent.action.PICK",android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								startActivityForResult(intent, 22);
							} else {
								Toast.makeText(NewAnnouncementActivity.this, "图片数量已经达到9个", Toast.LENGTH_SHORT).show();
							}
							break;
						default:
							break;
						}
					}
				});
		pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	private String mCurrentPhotoPath;
	private void takePhoto() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Create the File where the photo should go
		File f;
		try {
			// The output file is created before launching so the camera writes the full-size image
			// there. Its path is also stored in Util.mCurrentPhotoPath, which onActivityResult
			// uses when the field is null. If file creation throws, the camera is not launched.
			f = Util.createCameraImageFile();
			mCurrentPhotoPath = f.getAbsolutePath();
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(f));
			Util.mCurrentPhotoPath = mCurrentPhotoPath;
			startActivityForResult(takePictureIntent, 13);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openDateTimepickerDlg() {
		new MyDateTimePickerDialog(this,
				new MyDateTimePickerDialog.OnDateTimeSetListener() {

					public void onDateTimeSet(int year, int monthOfYear,
							int dayOfMonth, int hour, int minute) {
						// Zero-pads each part to two digits and fixes the seconds at 59. For
						// example, month 3, day 7, hour 9 and minute 5 give "year-03-07 09:05:59",
						// which is parsed back with the same pattern and passed to checkTimes.
						String monthOfYearStr = String.valueOf(monthOfYear);
						String dayOfMonthStr = String.valueOf(dayOfMonth);
						String hourStr = String.valueOf(hour);
						String minuteStr = String.valueOf(minute);
						
						if( monthOfYearStr.length() == 1){
							monthOfYearStr = "0" + monthOfYearStr;
						}
						if( dayOfMonthStr.length() == 1){
							dayOfMonthStr = "0" + dayOfMonthStr;
						}
						if( hourStr.length() == 1){
							hourStr = "0" + hour;
						}
						if( minuteStr.length() == 1){
							minuteStr = "0" + minute;
						}
						
						String dateStr = new StringBuilder()
								.append(year).append("-")
								.append(monthOfYearStr).append("-")
								.append(dayOfMonthStr).append(" ").append(hourStr).append(":").append(minuteStr).append(":59")
								.toString();
						
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						 try {
							 checkTimes(df.parse(dateStr));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
					}
				}).show();
	}
	
	private void checkTimes(Date date){
		if(date != null){
			Date date_now = new Date();
			// Rejects any time not strictly later than now. A time in the current minute still
			// passes while now is before that minute's 59th second, because the picker fixes the
			// seconds at 59.
			if((date.getTime() - date_now.getTime()) <= 0){
				Toast.makeText(this, "日期不能小于当前时间", Toast.LENGTH_SHORT).show();
			}else{
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// The display drops the seconds and keeps "yyyy-MM-dd HH:mm".
				date_tv.setText(df.format(date).substring(0, 16));
			}
		}
	}
	
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Both title areas are cleared first so only this screen's back and publish buttons
		// appear.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		// textView and type are assigned here, before initComponents reads them.
		textView = (TextView) findViewById(R.id.title_maintitle);
		type = getIntent().getStringExtra("flag");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						// Back closes the keyboard when one is showing and a view has focus, then
						// finishes without saving anything.
						if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN && getCurrentFocus() != null) {
							inputMethodManager.hideSoftInputFromWindow(
											getCurrentFocus().getWindowToken(),
											InputMethodManager.HIDE_NOT_ALWAYS);  
						}
						finish();
					}
				});
		
		TextView tv_faqi = addRightButton();
		tv_faqi.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						publicAnnouncement();
						
					}
				});
	}

	@Override
	public TextView addRightButton() {
		// Reuses the inherited tv_finish view as the publish button.
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("发布");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}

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
	 * 发布通知
	 */
	private void publicAnnouncement() {
		// Checks the fields in order (title, content, signature, time) and shows a toast for the
		// first empty one only.
		if(StringUtils.isNullOrEmpty(title_et.getText().toString())){
			Toast.makeText(this, "请填写标题", Toast.LENGTH_SHORT).show();
		}else if(StringUtils.isNullOrEmpty(content_et.getText().toString())){
			Toast.makeText(this, "请填写内容", Toast.LENGTH_SHORT).show();
		}else if(StringUtils.isNullOrEmpty(signnature_tv.getText().toString())){
			Toast.makeText(this, "请填写署名", Toast.LENGTH_SHORT).show();
		}else if(StringUtils.isNullOrEmpty(date_tv.getText().toString())){
			Toast.makeText(this, "请填写时间", Toast.LENGTH_SHORT).show();
		}else {//都不为空
			// The Announcement is reused if publish is pressed again; its id is set only once the
			// server accepts it.
			if(announcement == null){
				announcement = new Announcement();
			}
			announcement.setTitle(title_et.getText().toString());
			announcement.setContent(content_et.getText().toString());
			announcement.setType(type);
			// Appends ":00" to the minute-precision display text, so "yyyy-MM-dd HH:mm" becomes a
			// full seconds timestamp.
			announcement.setCreateTime(date_tv.getText().toString() + ":00");
			announcement.setSignature(signnature_tv.getText().toString());
			announcement.setCollectstatus("0");
			announcement.setStatus("0");
			
			// 上传通知
			if (new PhoneState(cta).isConnectedToInternet()) {
				// The timestamp is sent base64-encoded, and sign is the base64 of the md5 hex of
				// "server" plus the same timestamp. AttachLinkNoticeTask uppercases the md5 before
				// encoding; this request does not.
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				JSONObject paramJson = new JSONObject();
				try {
					// 时间戳timestamp = base64(timestamp)
					paramJson.put("timestamp", formatTimestamp_base64);
					// sign = base64(md5(servertimestamp))
					paramJson.put("sign", signBase64);
					paramJson.put("service_Type", "NoticeService");
					paramJson.put("service_Method", "notice");
					paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
					paramJson.put("type", type);
					paramJson.put("title", title_et.getText().toString());
					paramJson.put("content", content_et.getText().toString());
					paramJson.put("signature", signnature_tv.getText().toString());
					paramJson.put("createTime", date_tv.getText().toString()+":00");
					// "isopen" is "1" for public. For a restricted scope, department ids and group
					// ids are each joined with commas, so ids 3 and 8 become "3,8"; a null or
					// empty list omits its key.
					if(isPublic){
						paramJson.put("isopen", "1");
					}
					else{
						paramJson.put("isopen", "0");
						if(selectedDepartList !=null && !selectedDepartList.isEmpty()){//部门
							StringBuilder sb = null;
							for (Depart d : selectedDepartList) {
								if(sb == null){
									sb = new StringBuilder();
									sb.append(d.getDepartmentId());
								}else{
									sb.append(","+d.getDepartmentId());
								}
							}
							paramJson.put("dapartIds", sb.toString());
						}
						
						if(selectedGroupList != null && !selectedGroupList.isEmpty()){//分组
							StringBuilder sb = null;
							for (ContactPeople cp : selectedGroupList) {
								if(sb == null){
									sb = new StringBuilder();
									sb.append(cp.getGroupId());
								}else{
									sb.append(","+cp.getGroupId());
								}
							}
							paramJson.put("groupIds", sb.toString());
						}
					}
					// The request runs in UpLoadNoticeTask, and the rest of the flow continues
					// from its onPostExecute.
					new UpLoadNoticeTask(paramJson).execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Without a connection, nothing is sent and the filled form stays as it is.
				showDialog("请检查网络状态是否正常", this);
			}
		}
	}
	
	/**
	 * 处理可见范围、拍照、相册及文件选择的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Non-OK results, such as a cancelled picker, are ignored entirely.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SELECTVISIBLESTATUS:
				if (data != null) {
					// Reads "IsPublic" and defaults to public when the extra is absent.
					isPublic = data.getBooleanExtra("IsPublic", true);
					if (!isPublic) {// 返回时依然可以做标题的显示
						selectedDepartList = (List<Depart>) data.getSerializableExtra("DEPARTMENTLIST");
						// Department names come first, then group names, all comma-joined into the
						// label; one department "A" and one group "B" give "A,B".
						String str = "";
						if (selectedDepartList != null && !selectedDepartList.isEmpty()) {
							for (Depart d : selectedDepartList) {
								if (TextUtils.isEmpty(str)) {
									str = d.getName();
								} else {
									str = str + ","	+ d.getName();
								}
							}
						}

						selectedGroupList = (List<ContactPeople>) data.getSerializableExtra("GROUPLIST");
						if (selectedGroupList != null && !selectedGroupList.isEmpty()) {
							for (ContactPeople d : selectedGroupList) {
								if (TextUtils.isEmpty(str)) {
									str = d.getGroupname();
								} else {
									str = str + "," + d.getGroupname();
								}
							}
						}

						if (!TextUtils.isEmpty(str)) {
							visibleStatus_tv.setText(str);
						} 
						else {// 当任何部门，组都没选择时
							// With no department or group chosen, a restricted scope falls back to
							// public with an empty label.
							isPublic = true;
							visibleStatus_tv.setText("");
						}
					} else {
						visibleStatus_tv.setText("公开");
					}
				}
				break;
			// 拍照
			case 13:
				DemonImage di_camera = new DemonImage();
				// The field can be null while Util.mCurrentPhotoPath still holds the path set in
				// takePhoto; when both are null, the result is dropped.
				if (mCurrentPhotoPath == null && Util.mCurrentPhotoPath == null) {
					break;
				} else if (mCurrentPhotoPath == null) {
					mCurrentPhotoPath = Util.mCurrentPhotoPath;
				}
				File f = new File(mCurrentPhotoPath);
				if (f != null && f.exists()) {
					// Compresses to the screen size. Once a NativeImage comes back, the camera's
					// file is deleted, and the photo is added only if fewer than nine are held. If
					// compression returns null, the camera file is kept and nothing is added.
					NativeImage ni = PictureUtil.compressImage(screenWidth, screenHeight, f);
					if(ni != null){
						di_camera.setmBitmap(ni.getBitmap());
						di_camera.setPath(ni.getFilepath());
						if (f.exists()) {
							f.delete();
						}
						if(selectphoto.size()<9){
							selectphoto.add(di_camera);
							goloadImage(ni.getFilepath(), ni.getBitmap());
						}else{
							Toast.makeText(NewAnnouncementActivity.this, "图片数量已经达到9个", Toast.LENGTH_SHORT).show();	
						}
					}else{
						break;
					}
				}
				break;
			// 系统相册
			case 22:
				if (selectphoto.size() < 9) {
					getContentResolver();
					final String[] pojo = { MediaStore.Images.ImageColumns.DATA };
					Uri uri = data.getData();
					// Resolves the picked URI to its DATA column path and uses the first row;
					// loadInBackground runs synchronously here.
					CursorLoader cursorLoader = new CursorLoader(this, uri, pojo,null, null, null);
					Cursor cursor = cursorLoader.loadInBackground();
					cursor.moveToFirst();
					String path = cursor.getString(cursor.getColumnIndex(pojo[0]));
					if (path != null && path.length() > 0) {
						File file = new File(path);
						// Gallery images are compressed to 480 by 800, unlike camera shots, which
						// use the screen size; the source file is not deleted.
						NativeImage ni = PictureUtil.compressImage(480, 800, file);
						if(ni != null){
							DemonImage di = new DemonImage();
							di.setPath(ni.getFilepath());
							di.setmBitmap(ni.getBitmap());
							selectphoto.add(di);
							goloadImage(ni.getFilepath(), ni.getBitmap());
						}
					}
				} else {
					Toast.makeText(this, "图片数量已经达到9个", Toast.LENGTH_SHORT).show();
				}
				break;
			case 70: // 文件选择回调
				// Each picked document becomes a LoadedImage marked as a personal doc with its
				// file id, so it is linked by id and not re-uploaded. Sizes show as the number
				// plus "K", so "120" becomes "120K", and an empty size becomes "0k".
				messageFiles = (List<MessageFile>) data.getExtras().getSerializable( "messageFiles");
				for(int i=0;i<messageFiles.size();i++){
					MessageFile messageFile = messageFiles.get(i);
					LoadedImage image = new LoadedImage();
					
					image.setFileName(messageFile.getFilename());
					if(!TextUtils.isEmpty(messageFile.getSizeNum())){
						image.sizeNum = Long.valueOf(messageFile.getSizeNum())+"K";
					}
					else{
						image.sizeNum = "0k" ;
					}
					image.setPersonalDoc(true);
					image.setFileid(messageFile.getFileId());
					addFile(image);
				}
				// The file grid row is shown once the adapter holds at least one file.
				if(fileAdapter!=null&&!fileAdapter.isEmpty()){
					file_gridview_ll.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	}
	/**
	 * Last list returned by the document picker, read by the loop in onActivityResult.
	 */
	List<MessageFile> messageFiles ;

	/**
	 * 通知图片适配器增加一张图片
	 * @param path	图片路径
	 * @param bitmap 图片Bitmap对象
	 */
	private void goloadImage(String path,Bitmap bitmap){
		// Adds the image to the grid only when a file exists at the given path; otherwise the call
		// does nothing.
		if(path != null){
			File file = new File(path);
			if (file.exists()) {
				LoadedImage image = new LoadedImage(file);
				image.setFilePath(path);
				image.setFileName(file.getName());
				image.setBitmap(bitmap);
				addImage(image);
			}
		}
	}
	
	/**
	 * 加入adapter
	 * @param value
	 */
	private void addImage(LoadedImage value) {
		// notifyDataSetChanged redraws the grid after the new item is appended.
		phtotAdapter.addPhoto(value);
		phtotAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 加入adapter
	 * @param value
	 */
	private void addFile(LoadedImage value) {
		fileAdapter.addPhoto(value);
		fileAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 上传附件
	 * 
	 * @param noticeId
	 */
	public void uploadAttach(final String noticeId) {
		// With photos attached, already-uploaded entries add their ids directly and the rest are
		// gathered as files to post. With no photos, only document ids exist, so linking starts at
		// once.
		if (phtotAdapter != null && !phtotAdapter.isEmpty()) {
			List<LoadedImage> imgList = phtotAdapter.photos;
			List<File> fileList = new ArrayList<File>();
			for (LoadedImage img : imgList) {
				if (img.isPersonalDoc()) { // 已上传文件
					if (attachIdList == null) {
						attachIdList = new ArrayList<String>();
					}
					attachIdList.add(img.getFileid());
				} else {
					File file = img.getImageFile();
					// Skips empty files and files over 20 MB. Because of integer division, a 20.5
					// MB file (20) is kept while a 21 MB file (21) is skipped.
					if (file.length() == 0 ||  file.length() / (1024*1024) > 20) {
						continue;
					}
					fileList.add(file);
				}
			}
			String uploadUrl = "http://www.server.example/FileUtils/fileupload!fileupload?";
			// 公共参数
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			// The upload endpoint takes the same timestamp and sign as query parameters, along
			// with the user id and fixed device and network type values.
			uploadUrl = uploadUrl + "timestamp=" + formatTimestamp_base64 + "&sign=" + signBase64
					+ "&userId=" + cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "") 
					+ "&deviceType=4&netType=1";
			// Even an empty fileList starts the upload task, which then reports "1" only if
			// attachIdList already holds ids.
			new UploadImgPostTask(fileList).execute(uploadUrl);
		} else {// 直接关联通知
			new AttachLinkNoticeTask().execute();
		}
	}

	/**
	 * 将选中附件与通知相关联
	 * 
	 */
	class AttachLinkNoticeTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog text changes only when there is something to link; UpLoadNoticeTask
			// already created and showed the dialog.
			if(!attachIdList.isEmpty() || !fileAdapter.files.isEmpty()){
				waitDlg.setText("正在关联附件");
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// Returns null when no notice id exists yet, and "0" when there is nothing to link,
			// which onPostExecute treats as success.
			if (NewAnnouncementActivity.this.noticeId == null) {
				return null;
			} else if (attachIdList.isEmpty() && fileAdapter.files.isEmpty()) {
				return "0";
			}
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			String sign_start = "server" + formatTimestamp;
			// Unlike the notice request, the md5 hex is uppercased before base64 encoding.
			String signMd5 = Util.md5(sign_start).toUpperCase();
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				// 时间戳timestamp = base64(timestamp)
				paramJson.put("timestamp", formatTimestamp_base64);
				// sign = base64(md5(servertimestamp).toUpperCase())
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "NoticeService");
				paramJson.put("service_Method", "noticeFile");
				paramJson.put("id", cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
				paramJson.put("noticeId", noticeId);
				// 取得所有文件id并以‘，’形式拼接字符串
				StringBuilder imgIdSb = null;
				if(attachIdList != null && !attachIdList.isEmpty()){
					for (String str : attachIdList) {
						if (imgIdSb == null) {
							imgIdSb = new StringBuilder();
							imgIdSb.append(str);
						} else {
							imgIdSb.append("," + str);
						}
					}
				}
				if (fileAdapter.files != null && !fileAdapter.files.isEmpty()) {
					for (LoadedImage li : fileAdapter.files) {
						if (imgIdSb == null) {
							imgIdSb = new StringBuilder();
							imgIdSb.append(li.getFileid());
						} else {
							imgIdSb.append("," + li.getFileid());
						}
					}
				}
				// "3" means no ids were found, and onPostExecute treats it as a failure.
				if(imgIdSb == null){
					return "3";
				}
				paramJson.put("fileId", imgIdSb.toString());
				JSONObject jsonObject = new JSONObject(ReqServer._postJson(
						"http://www.server.example:12544", paramJson));
				// The server's "result" string is returned as is; any exception, including a
				// missing key, yields null.
				return jsonObject.getString("result");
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
			// The dialog closes whatever the outcome.
			if (waitDlg.isShowing()) {
				waitDlg.close();
			}
			try {
				// Only "0" counts as success: the announcement, now carrying its id, goes back to
				// the caller and the screen closes. Any other value shows the failure toast and
				// keeps the screen open.
				if (result != null && result.equals("0")) {
					Toast.makeText(NewAnnouncementActivity.this, "附件关联成功!",	Toast.LENGTH_LONG).show();
					Intent date = new Intent();
					date.putExtra("NOTICE", announcement);
					setResult(Activity.RESULT_OK, date);
					finish();
					return;
				}
			} catch (Exception e) {
			}
			Toast.makeText(NewAnnouncementActivity.this, "附件关联失败!", Toast.LENGTH_LONG).show();
			Log.v("TAG", "___________关联:" + result);
		}
	}

	/**
	 * Posts the notice JSON. On success it stores the returned notice id and either finishes or
	 * hands over to uploadAttach.
	 */
	class UpLoadNoticeTask extends AsyncTask<Void, Void, JSONObject> {
		private JSONObject mParamJson;

		@Override
		protected void onPreExecute() {
			// Creates the wait dialog only once. UploadImgPostTask and AttachLinkNoticeTask use it
			// without a null check, so they rely on this task having run first.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(NewAnnouncementActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在发布");
			}
			waitDlg.show();
			super.onPreExecute();
		}
		/**
		 * 上传通知
		 * @param paramJson	参数
		 */
		public UpLoadNoticeTask(JSONObject paramJson){
			mParamJson = paramJson;
		}
		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				// Any exception, including a reply that is not valid JSON, yields null, which
				// onPostExecute reports as an upload failure.
				return new JSONObject(ReqServer._postJson("http://www.server.example:12544", mParamJson));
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
			if(result == null){
				if (waitDlg.isShowing()){
					waitDlg.close();
				}
				Toast.makeText(NewAnnouncementActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				// A "result" of "0" means the notice was accepted, and the same reply carries
				// noticeId.
				if ("0".equals(result.getString("result"))) {
					noticeId = result.getString("noticeId");
					announcement.setId(noticeId);
					//上传附件，再关联通知
					if ((phtotAdapter == null || phtotAdapter.isEmpty())&&(fileAdapter == null|| fileAdapter.isEmpty())) {
						if (waitDlg.isShowing()) {
							waitDlg.close();
						}
						Intent date = new Intent();
						date.putExtra("NOTICE", announcement);
						setResult(Activity.RESULT_OK, date);
						finish();
					} else {
						uploadAttach(noticeId);
					}
				} else {
					if (waitDlg.isShowing()){
						waitDlg.close();
					}
					// A server rejection is saved as a failed UserLog, using the announcement or
					// notice code chosen by type, and a failure toast is shown.
					if ("1".equals(type)) {
						userLog = new UserLog("310034","点击发布公告",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
								cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
								DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "0", "发布公告失败", result.toString(), "4");
						userLogDao.saveUserLog(userLog);
					} else {
						userLog = new UserLog("310045","点击发布通知",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
								cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
								DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "0", "发布公告失败", result.toString(), "4");
						userLogDao.saveUserLog(userLog);
					}
					Toast.makeText(NewAnnouncementActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
					Log.e("TAG", "__UPLOADNOTICE_____==" + result);
				}
			} catch (JSONException e) {
				// Reached when the reply lacks an expected key; a failed UserLog is saved only
				// when type is "1".
				if ("1".equals(type)) {
					userLog = new UserLog("310034","点击发布公告",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
							cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
							DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "0", "发布公告失败", result.toString(), "4");
					userLogDao.saveUserLog(userLog);
					e.printStackTrace();
				} 
			}
		}
	}

	@SuppressLint("NewApi")
	class UploadImgPostTask extends AsyncTask<String, Integer, String> {
		private List<File> uploadFileList;

		public UploadImgPostTask(List<File> fileList) {
			uploadFileList = fileList;
		}

		protected void onPreExecute() {
			// Reuses the dialog that UpLoadNoticeTask showed.
			waitDlg.setText("正在上传附件");
		}

		protected String doInBackground(String... params) {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(
					CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			//SDK9以上放开StrictMode限制
			if(Build.VERSION.SDK_INT>9){
				StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy); 
			}

			// One HttpPost is reused; each pass of the loop gives it a fresh multipart entity
			// holding a single file under "uploadFile".
			HttpPost httpPost = new HttpPost(params[0]);
			try {
				for (final File file : uploadFileList) {
					MyMultipartEntity mpEntity = new MyMultipartEntity(
							HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
					mpEntity.setProgressListener(new MyMultipartEntity.ProgressListener() {
						public void transferred(long num) {
							// 发布当前上传进度
							int progress = (int) ((num *100) / file.length());
							publishProgress(progress, (int) num);
						}
					});
					mpEntity.addPart("uploadFile", new FileBody(file));
					httpPost.setEntity(mpEntity);

					HttpResponse response = httpclient.execute(httpPost);
					String result = EntityUtils.toString(response.getEntity());
					JSONObject resultJson = new JSONObject(result);
					String uploadResult = resultJson.getString("result");
					// An id is kept only when the HTTP status is 200 and the body's result is "0";
					// other replies are skipped and the loop continues.
					if (response.getStatusLine().getStatusCode() == 200) {
						if(uploadResult.equals("0")){
							if (attachIdList == null) {
								attachIdList = new ArrayList<String>();
							}
							attachIdList.add(resultJson.getString("fileId"));
						}
					}
				}
			} catch (Exception e) {
				// Any exception stops the remaining uploads and returns null, which onPostExecute
				// treats as failure.
				System.out.println(e);
				return null;
			}
			// Returns "1" whenever attachIdList holds any id, including ids of already-uploaded
			// entries that uploadAttach added before this task ran.
			if (attachIdList.size() > 0) {
				return "1";
			}
			return "0";
		}
		/**
		 * Progress values are published but not displayed.
		 */
		protected void onProgressUpdate(Integer... progress) {
		}
		protected void onPostExecute(String result) {
			// On success, control passes straight to AttachLinkNoticeTask, which leaves the wait
			// dialog open; otherwise the dialog closes and a failure toast is shown.
			if ("1".equals(result)) {
				new AttachLinkNoticeTask().execute();
			} else {
			if (waitDlg.isShowing()) {
			waitDlg.close();
			}
			Toast.makeText(NewAnnouncementActivity.this, "附件上传失败",Toast.LENGTH_SHORT).show();
			}
		}
	}
}
