/*
 * Shows a grid of document categories and uploads files picked or captured elsewhere. onCreate
 * checks connectivity: when online, searchFolder asks the server for the company folder on a
 * background thread and posts the reply to searchHandler, which builds an eight-tile grid that
 * includes that folder. When offline, or when the request fails, invokeOuterFolder builds a
 * seven-tile grid instead. Tiles are routed by their drawable id, not by their position.
 * onActivityResult turns a camera bitmap, a content Uri or a browser-chosen path into a local file
 * and hands it to DocumentUpload.
 */
package com.synerex.mobile.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.OpenableColumns;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.constant.IHandlerParams;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.DocumentUpload;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：文档中心
 */

public class DocumentActivity extends WrapActivity {
	private TextView rightBtn;
	private GridView doc_list;
	private LinearLayout document_hint_ll;//文档模块引导页
	/**
	 * Logged-in user id read from shared preferences in onCreate; it is passed to every
	 * DocumentUpload this screen starts.
	 */
	private String userId;
	/**
	 * Set only by searchHandler from a successful server reply; it is forwarded to
	 * DocumentAdminFolderActivity when the collect tile is tapped.
	 */
	private String companyFolderId;
	private String companyFolderName;
	UserLogDao userLogDao;
	/**
	 * Taken from the "isSetUp" intent extra; when true, the guide layout is shown over the grid.
	 */
	private boolean isSetUp = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isSetUp = getIntent().getBooleanExtra("isSetUp", false);
		setContentView(R.layout.document_layout);
		// Must run before searchFolder or any upload, because both read userId.
		userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		userLogDao = cta.getUserLogDao(DocumentActivity.this);
		initComponents();
		PhoneState ps = new PhoneState(DocumentActivity.this);
		// Only chooses the first path. If the server request later fails, searchHandler still
		// falls back to the outer grid.
		if(ps.isConnectedToInternet()){
			searchFolder();
		}else{
			invokeOuterFolder();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initComponents() {
		doc_list = (GridView) findViewById(R.id.doc_list);
		// A transparent selector removes the default highlight when a grid tile is pressed.
		doc_list.setSelector(new ColorDrawable(Color.TRANSPARENT));
		document_hint_ll = (LinearLayout) findViewById(R.id.document_hint_ll);
		if (isSetUp) {
			document_hint_ll.setVisibility(View.VISIBLE);
		} else {
			document_hint_ll.setVisibility(View.GONE);
		}
	}
	/**
	 * 内网Icon
	 */
	public Integer[] docIcon = {R.drawable.doc_task_normal,R.drawable.doc_meeting,R.drawable.doc_person_normal,
			R.drawable.doc_shared_normal,R.drawable.doc_collect_normal,R.drawable.document_cootask,
			R.drawable.doc_member_file,R.drawable.doc_training};
	/**
	 * Offline set of tile icons, with no collect tile. Each entry pairs by index with
	 * docInfo_outer, so both arrays must keep the same length and order.
	 */
	public Integer[] docIcon_outer = {R.drawable.doc_task_normal,R.drawable.doc_meeting,R.drawable.doc_person_normal,
			R.drawable.doc_shared_normal,R.drawable.document_cootask,R.drawable.doc_member_file,R.drawable.doc_training};
	private String[] docInfo_outer = {"任务文件","会议文件","个人文库","共享文件","蓝桥学院","职员档案","培训材料"};
	/**
	 * Filled in only after a successful folder search; its fifth label is the server's folder name
	 * and sits beside doc_collect_normal in docIcon.
	 */
	private String[] docInfo = null;

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Both title bars are emptied first, so that only the back button added below remains.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView title_maintitle = (TextView) findViewById(R.id.title_maintitle);
		title_maintitle.setText("文档中心");

		Button backBtn = addLeftButton();
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DocumentActivity.this.finish();
			}
		});
	}
	/**
	 * Reused for each click log entry; it is overwritten on every task-tile tap and never cleared.
	 */
	UserLog userLog = null;
	/**
	 * Binds the offline grid and its click routing; it is called on the no-network path and again
	 * when the folder search posts a failure.
	 */
	private void invokeOuterFolder(){
		MessageReleaseGridViewAdapter messagefile_grid_adapter = new MessageReleaseGridViewAdapter(DocumentActivity.this, docIcon_outer, docInfo_outer, 0);
		doc_list.setAdapter(messagefile_grid_adapter);
		doc_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent();
				// Switching on the icon's resource id means a tile keeps its target even if the
				// arrays are reordered, as long as icons and labels move together.
				switch (docIcon_outer[arg2]) {
					case R.drawable.doc_task_normal:
						intent.setClass(DocumentActivity.this, DocumentTaskParentActivity.class);//任务文档
						startActivity(intent);
						break;
					case R.drawable.document_cootask:
						intent.setClass(DocumentActivity.this, DocumentAdminActivity.class);
						intent.putExtra("adminId", "0");
						startActivity(intent);
						break;
					case R.drawable.doc_collect_normal:
						intent.setClass(DocumentActivity.this, DocumentAdminActivity.class);
						intent.putExtra("adminId", "2");
						startActivity(intent);
						break;
					case R.drawable.doc_shared_normal:// 共享文档
						intent.setClass(DocumentActivity.this, DocumentShareActivity.class);
						startActivity(intent);
						break;
					case R.drawable.doc_person_normal:// 个人文档
						intent.setClass(DocumentActivity.this, DocumentPersonActivity.class);
						startActivity(intent);
						break;
					case R.drawable.doc_meeting:
						intent.setClass(DocumentActivity.this, DocumentMeetingActivity.class);
						startActivity(intent);
						break;
					case R.drawable.doc_training:
						intent.setClass(DocumentActivity.this, DocumentTrainActivity.class);
						startActivity(intent);
						break;
					case R.drawable.doc_member_file:
						// Needs the cached login user: category "2" opens the member file list,
						// any other category opens the user's own file detail, and with no cache
						// nothing opens.
						if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){
							ContactPeople userData = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
							if (userData != null && userData.getCategory().equals("2")) {
								intent.setClass(DocumentActivity.this, DocumentMemberfileActivity.class);
								startActivity(intent);
							} else {
								intent.setClass(DocumentActivity.this, OneselffileDetailActivity.class);
								startActivity(intent);
							}
						}
						break;
				}
			}
		});
	}
	/**
	 * Each branch ends in a DocumentUpload. Request 13 is a camera bitmap, 100 is a content Uri,
	 * and CODE_FILE_BROWSER is a path from the file browser; a result other than RESULT_OK is
	 * ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int result, Intent data) {
		super.onActivityResult(requestCode, result, data);
		if (result == RESULT_OK) {
			switch (requestCode) {
			case 13:
				if (data != null) {
					Bundle extras = data.getExtras();
					Bitmap bitmap = (Bitmap) extras.get("data");
					FileOutputStream fos = null;
					File file = null;
					try {
						String dateFormat = "yyyyMMddHHmmss";
						SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
						// A timestamped name to the second, e.g. image_msg_ followed by fourteen
						// digits, so two shots in the same second would reuse one file.
						String filename = "image_msg_" + sdf.format(new Date()) + ".jpg";
						File sd = new File(IHandlerParams.PHOTO_PATH);
						if (!sd.exists()) {
							sd.mkdirs();
						}
						file = new File(sd, filename);
						if (!file.exists()) {
							file.createNewFile();
						}
						fos = new FileOutputStream(file);
						// compress returns false instead of throwing, so it is turned into an
						// IOException to reach the catch and skip the upload.
						if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
							throw new IOException("compress failed");
						}
						// 处理缩略图
						Bitmap output = Bitmap.createScaledBitmap(bitmap, 160, 160, true);
						// 回收bitmap空间
						if (bitmap != null && !bitmap.isRecycled()) {
							if (output != bitmap)
								bitmap.recycle();
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Returning here prevents the upload below from running with a missing or
						// partial file.
						return;
					} finally {
						try {
							if (fos != null) {
								fos.flush();
								fos.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
							return;
						}
					}
					// Runs only after the stream closed cleanly, so the JPEG is fully written
					// before the upload reads it.
					new DocumentUpload(DocumentActivity.this,userId,file.getAbsolutePath(),null).execute();
				}
				break;
			case 100:
				Uri originalUri = data.getData();
				String displayName = null;
				long file_size = 0;
				ContentResolver cr = this.getContentResolver();
		        // Asks the provider for the display name and size; only the first row is read, and
		        // either value may stay unset if the provider lacks the column.
		        Cursor cursor1 = cr.query(originalUri, new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null);
		        if (cursor1 != null) {
		            try {
		                if (cursor1.moveToFirst()) {
		                    displayName = cursor1.getString(cursor1.getColumnIndex(OpenableColumns.DISPLAY_NAME));
		                    file_size = cursor1.getInt(cursor1.getColumnIndex(OpenableColumns.SIZE));
		        }
		                } finally {
		                cursor1.close();
		            }
		        }
		        // Providers that give no display name fall back to the last Uri path segment as
		        // the cache file name.
		        if (displayName == null) {
		            displayName = originalUri.getLastPathSegment();
		        }
		        File attachment = null;
		        try {
					File cacheDir = getCacheDir().getCanonicalFile();
					// getName drops any directory parts of the provider's name, keeping just the
					// final segment for the cache file.
					attachment = new File(cacheDir, new File(displayName).getName());
					// Comparing canonical paths rejects a name such as ".." whose resolved
					// location is not directly inside the cache directory; the IOException skips
					// the copy and upload.
					if (!cacheDir.equals(attachment.getCanonicalFile().getParentFile())) {
						throw new IOException("Invalid file name: " + displayName);
					}
		            // The cached copy is removed when the process exits normally, not after the
		            // upload.
		            attachment.deleteOnExit();
		            InputStream stream = getContentResolver().openInputStream(originalUri);
		            try {
		                OutputStream out = new FileOutputStream(attachment);
		                try {
		                    IOUtils.copy(stream, out);
		                } finally {
		                    out.close();
		                }
		            } finally {
		                stream.close();
		            }
		            if (attachment.length() == 0) {
		            	Toast.makeText(this, "该文件长度为0，请重新选择!", Toast.LENGTH_LONG).show();
		            } else {
		            	// Integer division rounds down, so a file is rejected only from 21 MiB:
		            	// 22,020,096 bytes gives 21 and is refused, while 22,000,000 bytes gives
		            	// 20 and is accepted. Both the copied length and the provider's size are
		            	// checked.
		            	if((attachment.length()/ 1024/1024) > 20 || (file_size/ 1024/1024) > 20){
		            		Toast.makeText(this, "该文件大小超过20M，请重新选择!", Toast.LENGTH_LONG).show();
		            	}else{
		            		new DocumentUpload(DocumentActivity.this,userId,attachment.getAbsolutePath(),null).execute();
		        	}
		            }
				} catch (IOException e) {
		            e.printStackTrace();
		        }
				break;
			// The browser returns a path under the "filename" extra, which is uploaded directly
			// without a copy or size check.
			case FileBrowserActivity.CODE_FILE_BROWSER:// 文档选择
				String filename = data.getExtras().getString("filename");
				new DocumentUpload(DocumentActivity.this,userId,filename,null).execute();
				break;
			}
		}
	}

	/**
	 * 搜索业务
	 */
	private void searchFolder() {

			// The network call runs off the main thread; results come back only through
			// searchHandler messages, what 1 for failure and 2 with the reply object.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					if(NetUtils.hasNetwork(DocumentActivity.this)){
					String time = Util.formatTimeString();
					String timetmp = Base64Utils.encode(time.getBytes());
					String	orderId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
					// The signature is the MD5 of "server" plus the current time, upper-cased and
					// Base64-encoded; the timestamp is sent Base64-encoded too, so the server can
					// recompute it.
					String sign = "server"+time;
					String md5Sing = Util.md5(sign);
					String signString = md5Sing.toUpperCase();
					String sign64 = Base64Utils.encode(signString.getBytes());
					JSONObject jo = new JSONObject();
					try{
						jo.put("timestamp", timetmp);
						jo.put("sign", sign64);
						jo.put("service_Type", "CompanyFolderService");
						jo.put("service_Method", "searchFolder");
						jo.put("id", orderId);
						String resultJson = ReqServer._postJson("http://server.example:12544", jo);
						JSONObject searchRes = new JSONObject(resultJson);
						String result = searchRes.getString("result");
						// The server marks success with result "0"; any other value, or any parse
						// or network exception below, posts what 1 so the offline grid is shown.
						if(result.equals("0")){//成功
							searchHandler.sendMessage(searchHandler.obtainMessage(2, searchRes));
						}else{//失败
							  searchHandler.sendMessage(searchHandler.obtainMessage(1, null)); 
						}
					}catch(Exception e){
						searchHandler.sendMessage(searchHandler.obtainMessage(1, null)); 
						e.printStackTrace();
					}
					}
				}
			});
			thread.start();
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch doc_list.
	 */
	Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1 : //请求失败
					invokeOuterFolder();
					break;
				case 2:
					JSONObject searchRes = (JSONObject) msg.obj;
					try {
						companyFolderId = searchRes.getString("fileFolderId");
						companyFolderName = searchRes.getString("fileFolderName");
						// Labels pair by index with docIcon: "接收文件" goes with doc_shared_normal
						// and the folder name with doc_collect_normal.
						docInfo = new String[]{"任务文件","会议文件","个人文库","接收文件",companyFolderName,"蓝桥学院","职员档案","培训材料"};
						MessageReleaseGridViewAdapter messagefile_grid_adapter = new MessageReleaseGridViewAdapter(DocumentActivity.this, docIcon, docInfo, 0);
						doc_list.setAdapter(messagefile_grid_adapter);
						doc_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
								Intent intent = new Intent();
								switch (docIcon[arg2]) {
									case R.drawable.doc_task_normal:
										// 记录日志分析
										userLog = new UserLog("700044", "点任务文件", cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""),
												cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""),DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),"1",null,null,"4");
										// Only the task tile writes a usage log before opening,
										// and only on this online grid.
										userLogDao.saveUserLog(userLog);

										intent.setClass(DocumentActivity.this, DocumentTaskParentActivity.class);//任务文档
										startActivity(intent);
										break;
									case R.drawable.document_cootask:
										intent.setClass(DocumentActivity.this, DocumentAdminActivity.class);
										intent.putExtra("adminId", "0");
										startActivity(intent);
										break;
									case R.drawable.doc_collect_normal:
										intent.setClass(DocumentActivity.this, DocumentAdminFolderActivity.class);
										intent.putExtra("folderid", companyFolderId);
										intent.putExtra("foldername", companyFolderName);
										startActivity(intent);
										break;
									case R.drawable.doc_shared_normal:// 共享文档
										intent.setClass(DocumentActivity.this, DocumentShareActivity.class);
										startActivity(intent);
										break;
									case R.drawable.doc_person_normal:// 个人文档
										intent.setClass(DocumentActivity.this, DocumentPersonActivity.class);
										startActivity(intent);
										break;

									case R.drawable.doc_meeting:
										intent.setClass(DocumentActivity.this, DocumentMeetingActivity.class);
										startActivity(intent);
										break;
									case R.drawable.doc_training:
										intent.setClass(DocumentActivity.this, DocumentTrainActivity.class);
										startActivity(intent);
										break;
									case R.drawable.doc_member_file:
										if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){
											ContactPeople userData = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
											if (userData != null && userData.getCategory().equals("2")) {
												intent.setClass(DocumentActivity.this, DocumentMemberfileActivity.class);
												startActivity(intent);
											} else {
												intent.setClass(DocumentActivity.this, OneselffileDetailActivity.class);
												startActivity(intent);
											}
										}
										break;
									default:
										break;
								}
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	public TextView addRightButton(){
		rightBtn = new TextView(this);
		setImageByOriginalSize(rightBtn, R.drawable.btn_create, rightTitle);
		// Padding on the outer, right edge is in dip, while the other sides are raw pixels.
		rightTitle.setPadding(10, 4, DimenUtil.dip(this, 10), 4);
		rightTitle.addView(rightBtn);
		rightBtn.setGravity(Gravity.RIGHT);
		return rightBtn;
	}
	@Override
	public Button addLeftButton(){
		 Button backBtn = new Button(this);
		  setImageByOriginalSize(backBtn,R.drawable.return_btn_selector,leftTitle);
		  leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		  leftTitle.addView(backBtn);
		  backBtn.setGravity(Gravity.LEFT);
		  return backBtn;
	}
}
