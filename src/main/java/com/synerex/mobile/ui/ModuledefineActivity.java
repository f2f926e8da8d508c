/*
 * Lets the user fill in and submit an approval flow built from a server-side template. On creation
 * it reads the template id from the intent, wires the views, and seeds the approver rows from the
 * cached login user or a background DefaultLeaderTask. It then fetches the template's form
 * elements on a worker thread, and templateHandler loads them into ModuledefineAdapter on the UI
 * thread. Photos from the camera or gallery and documents from a personal library collect in two
 * grid adapters. Submitting joins the approver ids, uploads local photos through UploadImgPostTask
 * when attachments exist, and then postModule confirms and posts the form; submitHandle reports
 * the outcome and, on success, hands a ShenpiObject back to the caller.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.StrictMode.ThreadPolicy;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.adapter.DynamicFileAdapter;
import com.synerex.mobile.adapter.DynamicImageAdapter;
import com.synerex.mobile.adapter.ModuledefineAdapter;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.entity.NativeImage;
import com.synerex.mobile.entity.ProcessModule;
import com.synerex.mobile.entity.ShenpiObject;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.task.DefaultLeaderTask;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.PictureUtil;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.DemonImage;
import com.synerex.mobile.view.ListPopupView;
import com.synerex.mobile.view.ListPopupView.OnItemOnClickListener;
import com.synerex.mobile.view.WaitDialog;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.httpclient.HttpVersion;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuledefineActivity extends WrapActivity{
	
	/**
	 * Request code for picking an approver in NewSelectContactActivity. onActivityResult matches
	 * it alongside the literal codes 13 (camera), 22 (gallery) and 70 (personal documents).
	 */
	public static final int SELECT_TASK_RESPON = 0X000001;
	
	private ListView module_define_list;
	private WaitDialog waitDlg;
	private ModuledefineAdapter moduleAdapter;
	private GridView image_announcement_grid,file_announcement_grid;
	/**
	 * Server ids of uploaded photos. uploadAttach clears the list before each upload,
	 * UploadImgPostTask fills it from the server's replies, and postModule joins it into the
	 * fileId parameter ahead of the document ids.
	 */
	private ArrayList<String> attachIdList = new ArrayList<String>();
	private TextView textView_title;
	private LinearLayout attachs_define_ll,file_gridview_ll;
	private TextView attach_count_tv;
	/**
	 * flowTemplateId comes from the intent extra "id" and is sent by both server requests;
	 * templateName comes from the extra "name" and is used for the title and the returned record.
	 */
	private String flowTemplateId, templateName;
	/**
	 * Form elements whose content postModule copies from the adapter's content map before the
	 * empty-content check and the JSON build.
	 */
	List<ProcessModule> pmList;
	List<MessageFile> messageFiles;
	private DynamicImageAdapter phtotAdapter;
	private DynamicFileAdapter fileAdapter;
	/**
	 * File the camera writes to. It is mirrored into Util.mCurrentPhotoPath so that result code 13
	 * can fall back to that copy when this field is null.
	 */
	private String mCurrentPhotoPath;
	/**
	 * Runs on the UI thread with the outcome of postModule's worker thread. what 0 means some form
	 * element has empty content; 1 means no network, a non-"0" server result or an exception; 2
	 * carries the server's JSON reply. Every case closes the wait dialog first if it is showing.
	 */
	Handler submitHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (null != waitDlg && waitDlg.isShowing()) {
					waitDlg.close();
				}
				Toast.makeText(ModuledefineActivity.this, "流程提交失败!", Toast.LENGTH_LONG).show();
				break;
			case 0:
				if (null != waitDlg && waitDlg.isShowing()) {
					waitDlg.close();
				}
				Toast.makeText(ModuledefineActivity.this, "选项内容不能为空!", Toast.LENGTH_LONG).show();

				break;
			case 2:
				if (null != waitDlg && waitDlg.isShowing()) {
					waitDlg.close();
				}
				// id stays empty if the reply lacks flowTemplateResId, and the returned record
				// then has no id set.
				String id = "";
				JSONObject obj = (JSONObject) msg.obj;
				try {
					id = obj.getString("flowTemplateResId");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Toast.makeText(ModuledefineActivity.this, "流程提交成功！", 1000).show();
				Intent resultIntent = new Intent();
				ShenpiObject so = new ShenpiObject();
				if (!TextUtils.isEmpty(id)) {
					so.setId(id);
				}
				if (TextUtils.isEmpty(templateName)) {
					so.setFlowTemplateName("模板");
				} else {
					so.setFlowTemplateName(templateName);
				}
				// The new record starts with status "0" and the logged-in user as creator. The
				// creator name is set only when cached login user data exists.
				so.setStatus("0");
				so.setCreateId(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				if(Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){//读取缓存的登录用户信息
					ContactPeople contact = (ContactPeople)Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
					so.setCreateName(contact.getUserName());
				}
				
				so.setCreateTime(Util.formatFullTimeString());
				
				// The caller gets the record under the "ShenpiObject" key together with RESULT_OK,
				// and this screen then closes.
				resultIntent.putExtra("ShenpiObject", so);
				setResult(RESULT_OK, resultIntent);
				finish();
				break;
			}

		}

	};
	UserLogDao userLogDao;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_define);
        // userLogDao is used by the submit button to store a log entry for each submit.
        userLogDao = cta.getUserLogDao(this);
    	// flowTemplateId must be set before getTemplateList runs, because that request sends it.
    	flowTemplateId = getIntent().getStringExtra("id");
        findView();

        // selectphoto tracks how many photos were chosen and enforces the nine-photo cap. It is
        // created after findView, which is fine because the popup that reads it opens only on a
        // later tap.
        selectphoto = new ArrayList<DemonImage>();
        getTemplateList();
        
	}
	/**
	 * Index of the approver row being edited. A row's name click sets it, and onActivityResult
	 * uses it to put the picked contact into that row.
	 */
	private int shenpi_people_position = 0;
	/**
	 * Replaces the default title bar buttons with a back button, which finishes the screen, and a
	 * submit button. Submit hides the keyboard, rebuilds ids from the approver rows and requires
	 * ids to be non-empty. It then uploads attachments first or posts directly, and in both
	 * branches saves a UserLog at once, before any network work ends.
	 */
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		textView_title = (TextView) findViewById(R.id.title_maintitle);
		// templateName is read here rather than in onCreate; the success branch of submitHandle
		// reads it too.
		templateName = getIntent().getStringExtra("name");
		if (TextUtils.isEmpty(templateName)) {
			textView_title.setText("模板");
		} else {
			textView_title.setText(templateName);
		}
		Button button = this.addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		TextView submitButton = this.addRightButton();
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						&& getCurrentFocus() != null) {
					 inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);	
				}
				// ids is recomputed only when the approver adapter has rows; otherwise it keeps
				// its previous value, which starts empty.
				if(addPeopleAdapter != null && !addPeopleAdapter.isEmpty()) {
					countContactId(addPeopleAdapter.arr);
				}
				if(TextUtils.isEmpty(ids)) {
					Toast.makeText(ModuledefineActivity.this, "请添加审批人!", Toast.LENGTH_LONG).show();
				} else {
					// An upload runs whenever a photo or a document is attached. When only
					// documents are attached, uploadAttach finds the photo adapter empty and goes
					// straight on to postModule.
					if((phtotAdapter != null && !phtotAdapter.isEmpty()) || (fileAdapter != null && !fileAdapter.files.isEmpty())) {
						uploadAttach();
					} else {
						postModule();
					}
					
					 // Records the submit click with the current user's id, name and time.
					 userLog = new UserLog("510062", "点提交完成审批流程", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1",null,null,"4");
					 userLogDao.saveUserLog(userLog);
				}
			}
		});
		
	}
	
	/**
	 * Returns true at the first element whose content is null or empty. An empty list gives false.
	 */
	private boolean isOptionEmpty(List<ProcessModule> pmList) {
		for(ProcessModule pm_result : pmList) {
			if(TextUtils.isEmpty(pm_result.getContent())) {
				return true;
			}
		}
		return false;
	}
	// 提交数据
	public void postModule() {
		// Copies each element's typed text from the adapter's content map, keyed by the element's
		// position, into the element. This way the empty check and the JSON below see the current
		// input.
		if(moduleAdapter != null) {
			Map<String,String> content = moduleAdapter.content;
			pmList = moduleAdapter.pm_dataList;
			for (ProcessModule pm_result : pmList) {
				pm_result.setContent(content.get(pm_result.getPosition()));
			}
			moduleAdapter.setDataList(pmList);
		}
		
		// Nothing is sent until the user confirms; the negative button only dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否提交数据?");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// The check and the request run on a plain thread. Results go back through
				// submitHandle because views may only be touched on the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Validation happens before the network check, so an empty field is
						// reported even when offline.
						if (isOptionEmpty(pmList)) {// 选项内容是否为空
							submitHandle.sendMessage(submitHandle.obtainMessage(
									0, null));
						} else {
							if (!NetUtils.hasNetwork(ModuledefineActivity.this)) {
								submitHandle.sendMessage(submitHandle.obtainMessage(1, null));
								
							} else {
								// 时间戳加密
								String formatTimestamp = Util.formatTimeString();
								// The timestamp is sent Base64-encoded. The sign is the MD5 of
								// "server" followed by the same timestamp, upper-cased and then
								// Base64-encoded. getTemplateList builds it the same way but with
								// a date-only timestamp and without upper-casing.
								String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
										.getBytes());
								// 验证码md5加密
								String sign_start = "server" + formatTimestamp;
								String signMd5 = Util.md5(sign_start).toUpperCase();
								String signBase64 = Base64Utils.encode(signMd5.getBytes());
								JSONObject paramJson = new JSONObject();
								try {
									//添加json对象
									paramJson.put("timestamp", formatTimestamp_base64);
									paramJson.put("sign", signBase64);
									paramJson.put("service_Type", "flowTemplateResService");
									paramJson.put("service_Method", "flowTemplateRes");
									paramJson.put("id", cta.sharedPreferences.getString(
											cta.LOGIN_USER_ID, ""));
									paramJson.put("flowTemplateId", flowTemplateId);
									
									// The builder is created lazily so no leading comma appears.
									// For example, photo ids a and b and document id c give
									// "a,b,c". When there are no ids at all, the fileId key is
									// left out.
									StringBuilder imgIdSb = null;
									if(attachIdList != null && !attachIdList.isEmpty()) {
										for(String str : attachIdList) {
											if(imgIdSb == null) {
												imgIdSb = new StringBuilder();
												imgIdSb.append(str);
											} else {
												imgIdSb.append("," + str);
											}
										}
									}
									// Personal-library documents were never uploaded, so their
									// existing server ids are appended directly after the photo
									// ids.
									if(fileAdapter.files != null && !fileAdapter.files.isEmpty()) {
										for(LoadedImage li : fileAdapter.files) {
											if(imgIdSb == null) {
												imgIdSb = new StringBuilder();
												imgIdSb.append(li.getFileid());
											} else {
												imgIdSb.append("," + li.getFileid());
											}
										}
									}
									
									if(imgIdSb != null && !TextUtils.isEmpty(imgIdSb.toString())) {
										paramJson.put("fileId", imgIdSb.toString());
									}
									
									pmList = moduleAdapter.pm_dataList;
									JSONArray jsonarray = new JSONArray();
									// One object per form element, in adapter order, with its
									// element id, content and type.
									for (int i = 0; i < pmList.size(); i++) {
										ProcessModule pm = pmList.get(i);
										JSONObject obj = new JSONObject();
										obj.put("flowElementId", pm.getId());
										obj.put("content", pm.getContent());
										obj.put("type", pm.getType());
										jsonarray.put(obj);
									}
									paramJson.put("flowElementResList", jsonarray);
									
									if(!TextUtils.isEmpty(ids)) {
										paramJson.put("userIds", ids);
									  }
									
									JSONObject response;

									// Only result "0" counts as success, and the whole reply then
									// travels in message 2. Any other result, a parse error or a
									// network exception becomes message 1.
									response = new JSONObject(ReqServer._postJson("http://api.example:12544", paramJson));
									Message msg;
									if (response.getString("result").equals("0")) {
										msg = submitHandle.obtainMessage(2, response);
										submitHandle.sendMessage(msg);
									} else {
										msg = submitHandle.obtainMessage(1, null);
										submitHandle.sendMessage(msg);
									}

								} catch (Exception e) {
									Message msg = submitHandle.obtainMessage(1, null);
									submitHandle.sendMessage(msg);
									e.printStackTrace();
								}
							}
						}
					}
				}).start();

			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
			}

		});
		builder.show();
	}
	/**
	 * Creates a destination file and starts the camera with request code 13 to write into it. If
	 * the file cannot be created, the error is only printed and the camera is not opened.
	 */
	private void takePhoto() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		try {
			File f = Util.createCameraImageFile();
			mCurrentPhotoPath = f.getAbsolutePath();
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
			Util.mCurrentPhotoPath = mCurrentPhotoPath;
			startActivityForResult(takePictureIntent, 13);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Shows a popup with three sources. Position 0 opens the personal library (request 70),
	 * position 1 opens the camera, and position 2 opens the gallery (request 22). Camera and
	 * gallery open only while fewer than nine photos are tracked in selectphoto.
	 */
	private void DoAddPhote(View view) {

		ListPopupView pop = new ListPopupView(this);
					
		pop.addItem("个人文库");
		pop.addItem("拍照");
		pop.addItem("相册");
		pop.setItemOnClickListener(new OnItemOnClickListener() {
			
			@Override
			public void onItemClick(String item,int position) {
				
				switch(position){
				case 0:
					// Passes the current document count to the picker as selectfileNumber,
					// together with LIMIT "yes".
					selectfileNumber = (Integer)fileAdapter.files.size();
					Intent intent = new Intent(ModuledefineActivity.this, SelectDocumentPersonActivity.class);
					Bundle databundle=new Bundle();
					databundle.putString("LIMIT", "yes");
					databundle.putString("selectfileNumber", String.valueOf(selectfileNumber));
					intent.putExtras(databundle);
					startActivityForResult(intent, 70);
					break;
				case 1:
					if(selectphoto.size() < 9){
						takePhoto();	
					}else{
						Toast.makeText(ModuledefineActivity.this, "图片的数量已经达到9个",Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:
					if(selectphoto.size() < 9){
					    //调用系统自带的图库读取图片
					    Intent intent1=new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					    startActivityForResult(intent1, 22);
					}else{
						Toast.makeText(ModuledefineActivity.this, "图片的数量已经达到9个" ,Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		});
		pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	private InputMethodManager inputMethodManager;
	/**
	 * Looks up the views, attaches the form, photo and document adapters, and installs the
	 * long-press delete and tap-to-hide-keyboard listeners. It also creates the approver list with
	 * its first row.
	 */
	private void findView() {
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		attach_count_tv = (TextView) findViewById(R.id.attach_count_tv);	
		attachs_define_ll = (LinearLayout)findViewById(R.id.attachs_define_ll);
		attachs_define_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DoAddPhote(v);
			}
		});

		module_define_list = (ListView) findViewById(R.id.module_define_list);
		moduleAdapter = new ModuledefineAdapter(this,R.layout.module_item_layout);
		module_define_list.setAdapter(moduleAdapter);
		module_define_list.setOnItemClickListener(clickItem_module);
		file_gridview_ll = (LinearLayout)findViewById(R.id.file_gridview_ll);
		image_announcement_grid = (GridView)findViewById(R.id.image_announcement_grid);
		file_announcement_grid = (GridView)findViewById(R.id.file_announcement_grid);
		phtotAdapter = new DynamicImageAdapter(this);
		image_announcement_grid.setAdapter(phtotAdapter);
		fileAdapter  = new DynamicFileAdapter(this);
		file_announcement_grid.setAdapter(fileAdapter);
		// A long press on a photo (flag 1) or a document (flag 2) asks before deleting it.
		// Returning true consumes the press so no click follows.
		image_announcement_grid.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				deleteCustomComtact(position,1);
				return true;
			}

		});
		file_announcement_grid.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				deleteCustomComtact(position,2);
				return true;
			}

		});
		// 点击空白区域隐藏键盘；
		findViewById(R.id.content_sv).setOnTouchListener(new View.OnTouchListener() {
			// Returning false lets the touch still reach the scroll view, so scrolling keeps
			// working while the keyboard is hidden.
			public boolean onTouch(View v, MotionEvent event) {
				if(getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						&& getCurrentFocus() != null) {
					 inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);	
				}
				return false;
			}
		});
		vote_release_listview = (ListView)findViewById(R.id.vote_release_listview);
		addPeopleAdapter = new ModuleAddpeopleAdapter(ModuledefineActivity.this);
		// Expects cached login user data to exist, because contact is used directly. The first
		// approver comes from that user's audit id and name when both are set; otherwise
		// DefaultLeaderTask, given "5", fills addPeopleAdapter in the background.
		ContactPeople contact = (ContactPeople)Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
		if(!TextUtils.isEmpty(contact.getAuditId()) && !TextUtils.isEmpty(contact.getAuditName())) {
			ContactPeople cp = new ContactPeople();
			cp.setUserId(contact.getAuditId());
			cp.setUserName(contact.getAuditName());
			addPeopleAdapter.arr.add(cp);
		} else {
			new DefaultLeaderTask(ModuledefineActivity.this, "5", addPeopleAdapter).execute();
		}
		vote_release_listview.setAdapter(addPeopleAdapter);
	}
	
	/**
	 * Deletion runs only after the user confirms; "no" just dismisses the dialog.
	 */
	private void deleteCustomComtact(final int position,final int flag) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否刪除该附件?");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				deleteComtact(position,flag);
			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {}

		});
		builder.show();
	}
	
	/**
	 * Number of photos shown in attach_count_tv. addImage raises it and deleteComtact lowers it.
	 */
	private int currentAttachCount = 0;
	/**
	 * Comma-separated approver ids built by countContactId. Submit requires them, and postModule
	 * sends them as userIds.
	 */
	private String ids = "";
	/**
	 * For photos, removes the cell at position, lowers the visible count and drops the first entry
	 * of selectphoto. Only selectphoto's size is read elsewhere, so this keeps the nine-photo
	 * count in step. For documents, removes the cell and lowers selectfileNumber.
	 */
	public void deleteComtact(int position,int flag) {
		if(flag == 1) {
			phtotAdapter.photos.remove(position);
			currentAttachCount --;
			attach_count_tv.setText(String.valueOf(currentAttachCount));
			if(selectphoto != null && !selectphoto.isEmpty()) {
				selectphoto.remove(0);
			}
			phtotAdapter.notifyDataSetChanged();
		} else {
			fileAdapter.files.remove(position);
			selectfileNumber--;
			fileAdapter.notifyDataSetChanged();
		}
		
	}
	
	 private OnItemClickListener clickItem_module = new OnItemClickListener() {
		 /**@param adapter 发生点击动作的 AdapterView
	     * @param view 在 AdapterView 中被点击的视图（它是由adapter提供的一个视图）。
	     * @param position 视图在adapter中的位置。
	     * @param id 被点击元素的行 id。
	     */
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			
		}
	};
	
	/**
	 * Checks only when more than one row exists, so a pick for the only row never counts as a
	 * repeat. The rows compared include the one being replaced, so picking the same person again
	 * for the same row is rejected.
	 */
	private boolean justifyIsRepeatPeople(ContactPeople cp) {
		if(addPeopleAdapter != null && addPeopleAdapter.getCount() > 1) {
			for(ContactPeople cp_va : addPeopleAdapter.arr) {
				if(!TextUtils.isEmpty(cp_va.getUserId()) && cp_va.getUserId().equals(cp.getUserId()))
				return true;
			}
		}
		return false;
	}
	private ListView vote_release_listview;
	private ModuleAddpeopleAdapter addPeopleAdapter;
	/**
	 * Shows up to five approval levels, one row per ContactPeople. A new ContactPeople with no
	 * name is an empty row waiting for a pick. Its row listeners start the contact picker, add
	 * rows and delete rows.
	 */
	public class ModuleAddpeopleAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		public CopyOnWriteArrayList<ContactPeople> arr = new CopyOnWriteArrayList<ContactPeople>();

		public ModuleAddpeopleAdapter(Context context) {
			this.context = context;
		}
		/**
		 * Ignores positions past the end, for example when the row was deleted while the picker
		 * was open.
		 */
		public void setContactPeople(int position,ContactPeople cp) {
			if(arr.size() > position)
			arr.set(position, cp);
		}
		@Override
		public int getCount() {
			return arr.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the contact; callers read arr directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row and ignores convertView, so the click listeners below
			// always capture the current position.
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View view = inflater.inflate(R.layout.module_addpeople_item, null);
			ImageView add_option = (ImageView)view.findViewById(R.id.module_add_iv);
			ImageView delete_option = (ImageView)view.findViewById(R.id.vote_release_delete_iv);
			TextView vote_release_edit = (TextView)view.findViewById(R.id.vote_release_tv);
			TextView module_jibie_tv = (TextView)view.findViewById(R.id.module_jibie_tv);
			
			vote_release_edit.setText(arr.get(position).getUserName());
			// The first row hides its delete icon when it is the only row, and other rows exist
			// only when there are at least two, so the delete button can never empty the list.
			if(position == 0) {
				if(getCount() > 1) {
					delete_option.setVisibility(View.VISIBLE);
				} else {
					delete_option.setVisibility(View.GONE);
				}
			} else {
				delete_option.setVisibility(View.VISIBLE);
			}
			
			// The add button caps the list at five rows, so positions 0 to 4 cover every row's
			// level label.
			switch(position) {
			case 0:
				module_jibie_tv.setText("一级审批");
				break;
			case 1:
				module_jibie_tv.setText("二级审批");
				break;
			case 2:
				module_jibie_tv.setText("三级审批");
				break;
			case 3:
				module_jibie_tv.setText("四级审批");
				break;
			case 4:
				module_jibie_tv.setText("五级审批");
				break;
			}

			vote_release_edit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Remembers this row in shenpi_people_position, then opens the contact picker.
					// The choice comes back in onActivityResult under SELECT_TASK_RESPON.
					Intent intent_takepart = new Intent(ModuledefineActivity.this, NewSelectContactActivity.class);
					Bundle databundle_distributeTask = new Bundle();
					databundle_distributeTask.putString("whichSelect", "respons");
					databundle_distributeTask.putString("dojob", "chat");
					shenpi_people_position = position;
					intent_takepart.putExtras(databundle_distributeTask);
					startActivityForResult(intent_takepart, SELECT_TASK_RESPON);
				}
			});
			
			add_option.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// A new empty row is added only when the last row already has a name. For
					// example, rows [A, B] gain a third row, [A, empty] gain nothing, and five
					// named rows show the limit toast.
					if(getCount() == 1 && !TextUtils.isEmpty(arr.get(0).getUserName())) {
						ContactPeople cp = new ContactPeople();
						addPeopleAdapter.arr.add(cp);
						addPeopleAdapter.notifyDataSetChanged();
					} else if(getCount() > 1 && !TextUtils.isEmpty(arr.get(getCount() - 1).getUserName())) {
						if(addPeopleAdapter.arr.size() < 5) {
							ContactPeople cp = new ContactPeople();
							addPeopleAdapter.arr.add(cp);
							addPeopleAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(ModuledefineActivity.this, "最多添加5级审批!", Toast.LENGTH_SHORT).show();
						}
						
					}
				}
			});
			
			delete_option.setOnClickListener(new OnClickListener() {


				public void onClick(View v) {
					// Removes the row at the position captured when the view was built, then
					// redraws the list.
					arr.remove(position);
					addPeopleAdapter.notifyDataSetChanged();
				}
			});
			return view;
		}
	}
	/**
	 * Photos chosen so far, capped at nine by every add path.
	 */
	private List<DemonImage> selectphoto = null;
	
	/**
	 * Number of attached personal documents. The library picker reads it, and deleting a document
	 * lowers it.
	 */
	public int selectfileNumber = 0;
	/**
	 * Only RESULT_OK is handled; cancelled or failed results are ignored.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(Activity.RESULT_OK == resultCode){
			switch (requestCode) {
			case SELECT_TASK_RESPON:
				if(data.getSerializableExtra("contactpeople") != null){
	    			ContactPeople cp_va = (ContactPeople)data.getExtras().getSerializable("contactpeople");
	    			// The picked contact is rejected if it is the logged-in user or already in a
	    			// row. Otherwise it replaces the edited row.
	    			if(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "").equals(cp_va.getUserId())) {
	    				Toast.makeText(ModuledefineActivity.this, "不能选择自己作为审批人", Toast.LENGTH_LONG).show();
	    			} else if(justifyIsRepeatPeople(cp_va)) {
	    				Toast.makeText(ModuledefineActivity.this, "不能选择相同的审批人", Toast.LENGTH_LONG).show();
	    			} else {
	    				addPeopleAdapter.setContactPeople(shenpi_people_position,cp_va);
	    				addPeopleAdapter.notifyDataSetChanged();
	    			}
	    		}
				break;
			case 13:
				
				// Recovers the camera path and compresses the photo to screen size. Once
				// compression returns a result, the camera's own file is deleted, and the grid
				// uses the path from that result.
				DemonImage di_camera = new DemonImage();
				NativeImage ni = null;
				if(null == mCurrentPhotoPath){
					mCurrentPhotoPath = Util.mCurrentPhotoPath;
					if(null == mCurrentPhotoPath){
						break;
					}
				}
				File f = new File(mCurrentPhotoPath);
				if (f.exists()) {
					ni = PictureUtil.compressImage(screenWidth, screenHeight, f);
				
					if(null != ni){
						di_camera.setPath(ni.getFilepath());
						if (f.exists()) {
							f.delete();
						}
						if(selectphoto.size() < 9){
							selectphoto.add(di_camera);
							goloadImage(ni.getFilepath(), ni.getBitmap());
						}else{
							Toast.makeText(ModuledefineActivity.this, "图片数量已经达到9个", Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			case 22:
				// Resolves the gallery URI to a file path through its DATA column;
				// loadInBackground runs synchronously here. The image is compressed to 480 by 800
				// before it is added.
				if(selectphoto.size() < 9){
					getContentResolver();
					String[] projection = {MediaStore.Images.Media.DATA };
					Uri originalUri = data.getData();
					CursorLoader cursorLoader = new  CursorLoader(this, originalUri, projection, null, null, null);
					Cursor cursor =  cursorLoader.loadInBackground();
			    		        if(cursor != null){
			    		            cursor.moveToFirst();
			    		            String path = cursor.getString(cursor.getColumnIndex(projection[0]));
			    		            if(path != null && path.length() > 0){
			    		            	
			    		            	File file = new File(path);
			    		            	NativeImage ni1 = PictureUtil.compressImage(480, 800, file);
			    		            	if(ni1 != null){
			    		            		DemonImage di = new DemonImage();
			    		            		di.setPath(ni1.getFilepath());
			    		            		di.setmBitmap(ni1.getBitmap());
			    		            		selectphoto.add(di);
			    		            		goloadImage(ni1.getFilepath(), ni1.getBitmap());
			    		            	}
			    		            }
			    		        }
		    		       
				}else{
					Toast.makeText(ModuledefineActivity.this, "图片数量已经达到9个", Toast.LENGTH_SHORT).show();
				}
				
				break;
				
			case 70:	
				// Each picked document becomes a grid entry marked as personal and carrying its
				// server file id. Its size text is the number plus "K", for example "12" gives
				// "12K", and a missing size gives "0k".
				messageFiles = (List<MessageFile>)(data.getExtras().getSerializable("messageFiles"));
				for(int i=0;i<messageFiles.size();i++){
					MessageFile messageFile = messageFiles.get(i);
					LoadedImage image = new LoadedImage();
					image.setFileName(messageFile.getFilename());
					if(!TextUtils.isEmpty(messageFile.getSizeNum())) {
						image.sizeNum = Long.valueOf(messageFile.getSizeNum()) + "K";
					} else {
						image.sizeNum = "0k";
					}
					image.setPersonalDoc(true);
					image.setFileid(messageFile.getFileId());
					addFile(image);
				}
				
				// The document grid is shown only once it has entries.
				if(fileAdapter != null && !fileAdapter.isEmpty()) {
					file_gridview_ll.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
    }
	/**
	 * Only paths that exist on disk become grid entries.
	 */
	private void goloadImage(String path,Bitmap bitmap){
		if(null != path){
			File file = new File(path);
			if (file.exists()) {
				LoadedImage image = new LoadedImage(file);
				image.setFileName(file.getName());
				image.setBitmap(bitmap);
				addImage(image);	
		 	}
		}
	}
	/**
	 * Adds the photo cell, redraws the grid and raises the visible attachment count by one.
	 */
	private void addImage(LoadedImage value) {			
		phtotAdapter.addPhoto(value);			
		phtotAdapter.notifyDataSetChanged();
		currentAttachCount ++ ;
		attach_count_tv.setText(String.valueOf(currentAttachCount));
	}
	private void addFile(LoadedImage value) {		
		fileAdapter.addPhoto(value);
		fileAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Joins each row's user id with commas and then drops the trailing comma, for example u1 and
	 * u2 give "u1,u2". An empty list returns early and leaves ids unchanged.
	 */
	private void countContactId(List<ContactPeople> selectPersonList){
		StringBuilder sb_partIds = new StringBuilder();

		if (null != selectPersonList && !selectPersonList.isEmpty()) {
			for (ContactPeople cp : selectPersonList) {
				sb_partIds.append(cp.getUserId());
				sb_partIds.append(",");
			}
			ids = sb_partIds.substring(0,sb_partIds.length() - 1);
		} else {
			return;
		}
	}
	
	/**
	 * Message 2 carries the template detail. Each entry of flowElementList becomes a ProcessModule
	 * with its id, name and type, is added to the adapter, and the same list becomes the adapter's
	 * pm_dataList. A JSON error only prints its stack trace and keeps what was already added.
	 */
	Handler templateHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
					Toast.makeText(ModuledefineActivity.this, "获取列表数据失败", Toast.LENGTH_SHORT)
							.show();
				break;
			case 2:				
				JSONObject obj = (JSONObject) msg.obj;
				JSONArray objArray;
				try {
					objArray = obj.getJSONArray("flowElementList");
					List<JSONObject> docJsonList = JsonRpcUtils.resolveJsonArray(objArray);
					List<ProcessModule> pmList = new ArrayList<ProcessModule>();
					for (JSONObject signJson : docJsonList) {
						ProcessModule pm = new ProcessModule();
						pm.setId(signJson.getString("flowElementId"));
						pm.setName(signJson.getString("name"));
						pm.setType(signJson.getString("type"));
						pmList.add(pm);
						moduleAdapter.add(pm);
					}
					moduleAdapter.pm_dataList = pmList;
					moduleAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			}
		}
	};
	
	/**
	 * Requests the first page of up to fifty form elements for flowTemplateId. The timestamp here
	 * is the date alone, formatted as yyyyMMdd, and the MD5 digest is not upper-cased before
	 * Base64 encoding.
	 */
	private void getTemplateList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
				String formatTimestamp = s.format(new Date());
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
						.getBytes());
				// 验证码md5加密
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				JSONObject paramJson = new JSONObject();
				try {
					paramJson.put("timestamp", formatTimestamp_base64);
					paramJson.put("sign", signBase64);
					paramJson.put("service_Type", "flowTemplateComSearchService");
					paramJson.put("service_Method", "flowTemplateDetail");
					paramJson.put("id", cta.sharedPreferences.getString(
							cta.LOGIN_USER_ID, ""));
					paramJson.put("flowTemplateId", flowTemplateId);
					paramJson.put("startNumber", "1");
					paramJson.put("pageSize", "50");
					// Request or parse errors are only printed, so on failure no message reaches
					// templateHandler.
					JSONObject resultJson = new JSONObject(ReqServer._postJson("http://api.example:12544", paramJson));
					templateHandler.sendMessage(templateHandler.obtainMessage(
							2, resultJson));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
		
		
	}
	
	/**
	 * Splits the photo entries: personal-library ones add their existing ids directly, and local
	 * files are queued for upload. Files that are empty or larger than 20 MB by whole-megabyte
	 * division are skipped. For example, 21,500,000 bytes divides to 20 and is kept, while
	 * 22,020,096 bytes divides to 21 and is dropped. With no photos it goes straight to
	 * postModule.
	 */
	public void uploadAttach() {
		if(attachIdList != null) {
			attachIdList.clear();
		}
		if(phtotAdapter != null && !phtotAdapter.isEmpty()) {
			List<LoadedImage> imgList = phtotAdapter.photos;
			List<File> fileList = new ArrayList<File>();
			for(LoadedImage img : imgList) {
				if(img.isPersonalDoc()) {
					if(attachIdList == null) {
						attachIdList = new ArrayList<String>();
					}
					attachIdList.add(img.getFileid());
				} else {
					File file = img.getImageFile();
					long len = file.length();
					if (len == 0 || (len / (1024*1024)) > 20) {
					} else {
						fileList.add(file);
					}
				}
			}
			String uploadUrl = "http://api.example/FileUtils/fileupload!fileupload?";
			
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			// 验证码md5加密
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			
			// The upload URL carries the same timestamp and sign scheme as postModule, plus the
			// user id and fixed device and network type values.
			uploadUrl += "timestamp="+formatTimestamp_base64+"&sign="+signBase64+"&userId="+cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "")+"&deviceType=4&netType=1";

			new UploadImgPostTask(fileList).execute(uploadUrl);
		} else {
			postModule();
		}

	}
	
	@SuppressLint("NewApi")
	 class UploadImgPostTask extends AsyncTask<String, Integer, String>{

			private List<File> uploadFileList;
			
			public UploadImgPostTask(List<File> fileList) {
				uploadFileList = fileList;
			}
			
			@Override
			protected void onPreExecute() {
				if (waitDlg == null) {
					waitDlg = new WaitDialog(ModuledefineActivity.this);
					waitDlg.setStyle(1);
					waitDlg.setText("正在上传附件");
				}
				waitDlg.show();
			}
			@Override
			protected String doInBackground(String... params) {
				DefaultHttpClient httpclient = new DefaultHttpClient();
				httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
				String response00 = null;
				// On SDK versions above Gingerbread, relaxes the StrictMode policy of the worker
				// thread that runs this method.
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
					ThreadPolicy policy=new ThreadPolicy.Builder().permitAll().build(); 
					StrictMode.setThreadPolicy(policy);
				}
				HttpPost httpPost = new HttpPost(params[0]);
				
			    try {
			    	// Each file goes in its own multipart request under the field "uploadFile",
			    	// reusing the same HttpPost. A successful reply adds its fileId, and the first
			    	// failing reply returns "0" at once.
			    	for(final File file : uploadFileList) {
			    		MyMultipartEntity mpEntity = new MyMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));  
				    	mpEntity.setProgressListener(new MyMultipartEntity.ProgressListener() {  
				    		
			                @Override  
			                public void transferred(long num) {
			                	// Reports the percentage of the file sent, for example 512,000 of
			                	// 1,024,000 bytes gives 50. onProgressUpdate does nothing with it.
			                	publishProgress((int) (100L * num / file.length()),(int)num); 
			                }  
			            });
			    		
			    		ContentBody cbFile = new FileBody(file);
			    		mpEntity.addPart("uploadFile",cbFile);
			  
			    		httpPost.setEntity(mpEntity);
			    		
			    		HttpResponse response = httpclient.execute(httpPost);
			    		String result = EntityUtils.toString(response.getEntity());
			    		JSONObject resultJson = new JSONObject(result);
			    		
			    		String uploadResult = resultJson.getString("result");
			    		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK && uploadResult.equals("0")) {
			    			if(attachIdList == null) {
			    				attachIdList = new ArrayList<String>();
			    			}
			    			attachIdList.add(resultJson.getString("fileId"));
			    		} else {
			    			return "0";
			    		}
			    	}
			    	
			    	// "1" means at least one id was collected. If every photo was skipped and none
			    	// came from the library, the result is "0", which shows the failure toast.
			    	return attachIdList.size() > 0 ? "1" : "0";
			    	
			    } catch (Exception e) {  
			         // show error  
			         System.out.println(e);  
			    }
			    // Reached only after an exception. It returns null, which onPostExecute treats as
			    // failure.
			    return response00;
			}
			
			@Override
            protected void onProgressUpdate(Integer... progress) {  
            }  
			
			@Override  
	        protected void onPostExecute(String result) {  
	            // On success the dialog stays open; postModule's handler closes it after the form
	            // request finishes.
	            if("1".equals(result)) {
	            	postModule();
	            } else {
	            	if (null != waitDlg && waitDlg.isShowing()) {
						waitDlg.close();
					}
	            	Toast.makeText(ModuledefineActivity.this, "附件上传失败", Toast.LENGTH_SHORT)
					.show();
	            }
	        } 
		}
	
	/**
	 * Most recent submit log entry, which the submit button creates and saves.
	 */
	UserLog userLog = null;
}
