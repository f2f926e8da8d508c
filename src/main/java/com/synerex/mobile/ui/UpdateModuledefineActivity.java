/*
 * Lets the user fill in a flow template's elements, choose up to five levels of approvers, attach
 * photos and documents, and submit it all as one signed JSON request. Intent extras seed the
 * element, approver and attachment adapters in initData, and picker results flowing through
 * onActivityResult add approvers, photos and documents. On submit, countContactId builds ids; if
 * any attachment tile exists, uploadAttach first sends new photo files through UploadImgPostTask,
 * which collects returned file ids in attachIdList and then calls postModule. postModule confirms
 * with a dialog, posts from a background thread and reports to submitHandle, which on success
 * returns a ShenpiObject as the activity result. ids, attachIdList, selectphoto and
 * currentAttachCount are shared by these steps.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.entity.NativeImage;
import com.synerex.mobile.entity.ProcessModule;
import com.synerex.mobile.entity.ShenpiObject;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.PictureUtil;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.DemonImage;
import com.synerex.mobile.view.ListPopupView;
import com.synerex.mobile.view.WaitDialog;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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

public class UpdateModuledefineActivity extends WrapActivity{
	
	/**
	 * Request code for the contact picker; its result is written into the approver row stored in
	 * shenpi_people_position.
	 */
	public static final int SELECT_TASK_RESPON = 1;	//负责人
	/**
	 * Last list returned by the personal library picker (request code 70).
	 */
	List<MessageFile> messageFiles;
	/**
	 * Attachments passed in by the caller; postModule appends every remaining entry's file id to
	 * the fileId parameter.
	 */
	List<MessageFile> attachList;
	private InputMethodManager inputMethodManager;
	private WaitDialog waitDlg;
	private DynamicImageAdapter phtotAdapter;		//附件---照片
	private DynamicFileAdapter fileAdapter;           //相关文档列表
	private LinearLayout attachs_define_ll;			//添加附件
	private LinearLayout file_gridview_ll;			//相关文档所在父级布局
	/**
	 * Approvers passed in; initData copies them into addPeopleAdapter.arr.
	 */
	private List<ContactPeople> shenpiList;
	private ModuledefineAdapter moduleAdapter;
	private String templateName;
	/**
	 * Form elements passed in; initData makes this same list the adapter's pm_dataList, which
	 * postModule serializes.
	 */
	List<ProcessModule> pmList;
	private TextView textView_title;
	/**
	 * Camera output path, also copied to Util.mCurrentPhotoPath so request 13 can recover it when
	 * this field is null on return.
	 */
	private String mCurrentPhotoPath;
	private ListView module_define_list;
	private ListView vote_release_listview;
	private GridView image_announcement_grid;
	/**相关文档*/
	private GridView file_announcement_grid;
	private ModuleAddpeopleAdapter addPeopleAdapter;
	/**
	 * Row index tapped before opening the contact picker, read back when the result arrives.
	 */
	private int shenpi_people_position = 0;		//点击添加审批人列表项的位置
	private TextView attach_count_tv;				//当前已添加附件个数
	/**
	 * Value shown in attach_count_tv; addImage and addFile raise it, and only photo deletion
	 * lowers it.
	 */
	private int currentAttachCount = 0;				//当前附件数目
	/**
	 * Comma-separated approver user ids from countContactId; while empty, submit only shows a
	 * toast.
	 */
	private String ids = "";
	private String flowTemplateId;
	/**
	 * File ids sent with the submission: cleared at the start of uploadAttach, then filled with
	 * personal-document photo ids and ids returned by the upload task.
	 */
	private ArrayList<String> attachIdList = new ArrayList<String>();		//附件idList
	
	/**
	 * Picked images, used only to enforce the nine-image cap; created in onCreate before initData
	 * reads it.
	 */
	private List<DemonImage> selectphoto = null; 
	
	/**用于记录选中的附件数量*/
	public int selectfileNumber=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.module_define);
		// Sent as flowTemplateId in the submission.
		flowTemplateId = getIntent().getStringExtra("flowTemplateId");
		// Each extra is read only when present, so missing ones leave the field null and initData
		// skips that part.
		if(getIntent().getSerializableExtra("shenpiList") != null){
			shenpiList = (List<ContactPeople>)getIntent().getSerializableExtra("shenpiList");
		}		
		if(getIntent().getSerializableExtra("pmList") != null){
			pmList = (List<ProcessModule>)getIntent().getSerializableExtra("pmList");
		}
		if(getIntent().getSerializableExtra("attachList") != null){
			attachList = (List<MessageFile>)getIntent().getSerializableExtra("attachList");
		}
		// findView must run before initData, which fills the adapters findView creates.
		findView();
		selectphoto = new ArrayList<DemonImage>();
		initData();
	}
	
	
	/**
	 * For each incoming attachment: an image file that exists locally in the app's image folder is
	 * compressed and shown as a photo marked as already on the server; a local non-image file is
	 * not shown; a file absent locally becomes a document tile marked as existing.
	 */
	private void initData() {
		
		if(pmList != null && !pmList.isEmpty()){
			for(ProcessModule pm : pmList){
				moduleAdapter.add(pm);
			}
			// Points the adapter at the same list instance, so edits made through the adapter are
			// what postModule reads.
			moduleAdapter.pm_dataList = pmList;
			moduleAdapter.notifyDataSetChanged();
		}
		if(shenpiList != null && !shenpiList.isEmpty()){
			// Clears the blank first row the adapter constructor adds, so the passed approvers
			// replace it.
			addPeopleAdapter.arr.clear();
			for(ContactPeople cp : shenpiList){
				addPeopleAdapter.arr.add(cp);
			}
			addPeopleAdapter.notifyDataSetChanged();
		}
		if(attachList != null && !attachList.isEmpty()){
			for(MessageFile mf : attachList){
				String imageDir = Environment.getExternalStorageDirectory().getPath()+"/cootask/images/";
				File file_attach = new File(imageDir + mf.getFilename());
				if(file_attach.isFile() && file_attach.exists()){			//这个文件在本地已经存在
					if(Util.checkEndsWithInStringArray(mf.getFilename(), getResources().getStringArray(
					R.array.fileEndingImage)))								//显示图片到界面上
					{
						DemonImage di_camera = new DemonImage();
						NativeImage ni = PictureUtil.compressImage(screenWidth,screenHeight,file_attach);
						if (ni != null){
							di_camera.setmBitmap(ni.getBitmap());
							di_camera.setPath(ni.getFilepath());
							// Nine-image cap: reaching it, or a null compression result, returns
							// and stops processing the remaining attachments.
							if (selectphoto.size() < 9) {
								selectphoto.add(di_camera);
								goloadImage(ni.getFilepath(), ni.getBitmap(),true);								
							} else {									
								Toast.makeText(this, "附件数量已经达到9个",Toast.LENGTH_SHORT).show();
								return;
							}
						}else{
							return;
						}
					}
				}else{														//不在本地显示附件
					LoadedImage image = new LoadedImage();//文本类型附件
					image.setFileName(mf.getFilename());
					if (!TextUtils.isEmpty(mf.getSizeNum())) {
						// Size is parsed as a long and suffixed, e.g. "512" becomes "512K"; a
						// non-numeric value throws NumberFormatException.
						image.sizeNum = Long.valueOf(mf.getSizeNum()) + "K";
					} else {
						image.sizeNum = "0k";
					}
					image.setPersonalDoc(true);
					image.setFileid(mf.getFileId());
					// Existing-file tiles are excluded from upload in uploadAttach.
					image.setExistFile(true);								//已存在于服务器的文件
					addFile(image);
				}
			}
		}
	}
	
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		textView_title = (TextView)findViewById(R.id.title_maintitle);
		// Title comes from the caller's extra, falling back to a default label when empty; the
		// same name is reused in the success result.
		templateName = getIntent().getStringExtra("flowTemplateName");
		if(TextUtils.isEmpty(templateName)){
			textView_title.setText("模板");
		}else{
			textView_title.setText(templateName);
		}
		
		// Back button closes without setting a result.
		Button button = addLeftButton();
		button.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v){
				finish();
			}
		});
		
		TextView submitButton = addRightButton();
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ids is rebuilt from the current rows on each submit; an empty adapter leaves the
				// previous value.
				if(addPeopleAdapter != null && !addPeopleAdapter.isEmpty()){
					countContactId(addPeopleAdapter.arr);
				}
				if(TextUtils.isEmpty(ids)){
					Toast.makeText(UpdateModuledefineActivity.this, "请添加审批人!", Toast.LENGTH_LONG).show();
				}else{
					// Any photo or document tile routes through uploadAttach, which ends by
					// calling postModule; otherwise the form is posted directly.
					if((phtotAdapter != null && !phtotAdapter.isEmpty()) || (fileAdapter != null && !fileAdapter.isEmpty())){
						uploadAttach();
					}else{
						postModule();
					}
				}
			}
		});
	}
	
	/**
	 * Returns true at the first element with empty content; an empty list returns false.
	 */
	private boolean isOptionEmpty(List<ProcessModule> pmList){
		for(ProcessModule pm : pmList){
			if(TextUtils.isEmpty(pm.getContent())){
				return true;
			}
		}
		return false;
	}
	
	@SuppressLint("HandlerLeak")
	Handler submitHandle = new Handler() {
		@Override
		public void handleMessage(
				android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(UpdateModuledefineActivity.this,"选项内容不能为空!", Toast.LENGTH_LONG)
						.show();
				break;
			case 1:// 失败
				if (waitDlg != null && waitDlg.isShowing()) {
					waitDlg.close();
				}
				Toast.makeText(UpdateModuledefineActivity.this, "流程提交失败!", Toast.LENGTH_LONG).show();
				break;
			case 2:// 成功 
				if (waitDlg != null	&& waitDlg.isShowing()) {
					waitDlg.close();
				}
				String id = "";
				JSONObject obj = (JSONObject) msg.obj;
				try {
					// If the key is missing, id stays empty and the returned object carries no id.
					id = obj.getString("flowTemplateResId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Toast.makeText(UpdateModuledefineActivity.this, "流程提交成功！", 1000).show();
				Intent date = new Intent();
				ShenpiObject so = new ShenpiObject();
				if(!TextUtils.isEmpty(id)){
					so.setId(id);
				}
				if(TextUtils.isEmpty(templateName)){
					so.setFlowTemplateName("模板");
				}else{
					so.setFlowTemplateName(templateName);
				}
				// Status "0" is the pending-approval state sent back to the caller.
				so.setStatus("0");	//待审批
				so.setCreateId(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				// Creator name is filled only when the cached login user exists.
				if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){
					ContactPeople contact =  (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
					so.setCreateName(contact.getUserName());
					
				}
				so.setCreateTime(Util.formatFullTimeString());
				date.putExtra("ShenpiObject", so);//在Intent对象当中添加一个键值对
				// The caller receives the new item under key "ShenpiObject" with RESULT_OK.
				setResult(RESULT_OK, date);
				finish();
				break;
			}
		}
	};
	
	/**
	 * Validation runs before the confirmation dialog and again on the background thread after
	 * confirmation, so the posted list is checked at send time.
	 */
	public void postModule(){
		if(null != moduleAdapter)
			moduleAdapter.notifyDataSetChanged();
		final List<ProcessModule> pmList = moduleAdapter.pm_dataList;
		if((isOptionEmpty(pmList))){
			submitHandle.sendMessage(submitHandle.obtainMessage(0, null));
		}else{
			android.app.AlertDialog.Builder builder=new android.app.AlertDialog.Builder(UpdateModuledefineActivity.this);
			builder.setMessage("是否提交数据?");
			builder.setPositiveButton("是",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Network work runs on a plain thread; all UI feedback goes through
							// submitHandle.
							new Thread(new Runnable() {
								public void run() {
									List<ProcessModule> pmList = moduleAdapter.pm_dataList;
									if((isOptionEmpty(pmList))){
										submitHandle.sendMessage(submitHandle.obtainMessage(0, null));
									}else{
										if(NetUtils.hasNetwork(UpdateModuledefineActivity.this)){
											// Signature: the timestamp is sent Base64-encoded, and
											// sign is Base64 of the upper-cased Util.md5 of
											// "server" plus the same timestamp.
											String formatTimestamp = Util.formatTimeString();
											String formatTimestamp_base64 = Base64Utils
													.encode(formatTimestamp.getBytes());
											String sign_start = "server"
													+ formatTimestamp;
											String signMd5 = Util
													.md5(sign_start).toUpperCase();
											String signBase64 = Base64Utils.encode(signMd5
													.getBytes());
											org.json.JSONObject paramJson = new org.json.JSONObject();
											try {	
												paramJson.put("timestamp", formatTimestamp_base64);
												paramJson.put("sign", signBase64);
												paramJson.put("service_Type",
														"flowTemplateResService");// 功能归属
												paramJson.put("service_Method",
														"flowTemplateRes");// 方法名字
												paramJson.put(
														"id",
														cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
												paramJson.put("flowTemplateId",flowTemplateId);
												// fileId joins ids from attachIdList, then document
												// tiles, then attachList, with commas; e.g. uploads
												// a and b plus document c give "a,b,c". If none
												// exist the key is omitted.
												StringBuilder imgIdSb = null;
												if(attachIdList != null && !attachIdList.isEmpty()){
													for(String attachId : attachIdList){
														if(null == imgIdSb){
															imgIdSb = new StringBuilder();
															imgIdSb.append(attachId);
														}else{
															imgIdSb.append(","+attachId);
														}
													}
												}
												if(fileAdapter.files != null && !fileAdapter.files.isEmpty()){
													for(LoadedImage li : fileAdapter.files){
														if(null == imgIdSb){
															imgIdSb = new StringBuilder();
															imgIdSb.append(li.getFileid());
														}else{
															imgIdSb.append(","+li.getFileid());
														}
													}
												}
												
												if(attachList != null && !attachList.isEmpty()){
													for(MessageFile mf : attachList){
														if(null == imgIdSb){
															imgIdSb = new StringBuilder();
															imgIdSb.append(mf.getFileId());
														}else{
															imgIdSb.append(","+mf.getFileId());
														}
													}
												}
												if((null != imgIdSb) && !TextUtils.isEmpty(imgIdSb.toString())){
													paramJson.put("fileId",imgIdSb.toString());
												}
												pmList = moduleAdapter.pm_dataList;
												// Each element becomes an object with flowElementId,
												// content and type, in list order.
												org.json.JSONArray jsonarray = new org.json.JSONArray();
												for(int i=0;i<pmList.size();i++){
													ProcessModule pm = pmList.get(i);
													org.json.JSONObject obj = new org.json.JSONObject();
													obj.put("flowElementId", pm.getId());
													obj.put("content", pm.getContent());
													obj.put("type", pm.getType());
													jsonarray.put(obj);
												}
												paramJson.put("flowElementResList", jsonarray);
												
												// userIds carries the approver ids in row order.
												if(!TextUtils.isEmpty(ids)){
													paramJson.put("userIds", ids);
												}
												// Result "0" means success; any other value, or any
												// exception such as a network error or a missing
												// key, reports code 1.
												JSONObject response = new JSONObject(ReqServer._postJson("http://www.app-server.example:12544", paramJson));
												if (response.getString("result").equals("0")) {// 成功
													submitHandle.sendMessage(submitHandle.obtainMessage(2, response));
												} else {// 失败
													submitHandle.sendMessage(submitHandle.obtainMessage(1, null));									
												}
											} catch (Exception e) {
												submitHandle.sendMessage(submitHandle.obtainMessage(1, null));	
												e.printStackTrace();
											}
										}else{
											// Without a network connection the failure toast is
											// shown immediately.
											submitHandle.sendMessage(submitHandle.obtainMessage(1, null));
										}
									}
								}
							}).start();
							
						}
					});
			builder.setNegativeButton("否", 
					new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//do nothing
						}
					});
			builder.show();
		}
	}
	
	/** 添加附件
	 * @param view
	 */
	private void DoAddPhote(View view) {
		// Three choices: personal library (request 70, limited to the current document count),
		// camera (request 13) and gallery (request 22); the last two are blocked at nine picked
		// images.
		ListPopupView pop = new ListPopupView(this);
		pop.addItem("个人文库");
		pop.addItem("拍照");
		pop.addItem("相册");
		pop.setItemOnClickListener(new ListPopupView.OnItemOnClickListener() {
			@Override
			public void onItemClick(String item, int position) {
				switch (position) {
				case 0:
					selectfileNumber = fileAdapter.files.size();
					Intent intent = new Intent(UpdateModuledefineActivity.this,SelectDocumentPersonActivity.class);
					Bundle databundle = new Bundle();
					databundle.putString("LIMIT", "yes");
					databundle.putString("selectfileNumber", String.valueOf(selectfileNumber));
					intent.putExtras(databundle);
					startActivityForResult(intent, 70);
					break;
				case 1:
					if (selectphoto.size() < 9) {
						takePhoto();
					} else {
						Toast.makeText(UpdateModuledefineActivity.this, "附件数量已经达到9个",Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:
					if (selectphoto.size() < 9) {
						// 从相册中去获取
						Intent intent2 = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intent2,22);
					} else {
						Toast.makeText(UpdateModuledefineActivity.this, "图片数量已经达到9个",Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	
	private void findView() {
		inputMethodManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		attach_count_tv = (TextView)findViewById(R.id.attach_count_tv);
		attachs_define_ll = (LinearLayout)findViewById(R.id.attachs_define_ll);
		// Tapping the attachment bar opens the chooser.
		attachs_define_ll.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				DoAddPhote(v);
			}
		});
		module_define_list = (ListView)findViewById(R.id.module_define_list);
		moduleAdapter = new ModuledefineAdapter(this, R.layout.module_item_layout); 
		module_define_list.setAdapter(moduleAdapter);
		module_define_list.setOnItemClickListener(clickItem_module);
		
		file_gridview_ll = (LinearLayout)findViewById(R.id.file_gridview_ll);
		image_announcement_grid = (GridView) findViewById(R.id.image_announcement_grid);
		file_announcement_grid = (GridView) findViewById(R.id.file_announcement_grid);
		
		phtotAdapter = new DynamicImageAdapter(this);
		image_announcement_grid.setAdapter(phtotAdapter);
		
		fileAdapter = new DynamicFileAdapter(this);
		file_announcement_grid.setAdapter(fileAdapter);
		
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Long press on a photo deletes with flag 1, on a document with flag 2.
		image_announcement_grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				deleteCustomComtact(position,1);
				return true;
			}
		});
		file_announcement_grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				deleteCustomComtact(position,2);
				return true;
			}
		});
		// Touching the scroll area hides the keyboard; returning false lets the touch still
		// scroll.
		findViewById(R.id.content_sv).setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN){
							if(getCurrentFocus()!=null)
								inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken() ,InputMethodManager.HIDE_NOT_ALWAYS);
						}
						return false;
					}
				});
		
		
		vote_release_listview = (ListView)findViewById(R.id.vote_release_listview);
		// Starts with one blank approver row.
		addPeopleAdapter = new ModuleAddpeopleAdapter(this);
		vote_release_listview.setAdapter(addPeopleAdapter);
	}
	
	/**
	 * 长按删除图片或者文档
	 * */
	private void deleteCustomComtact(final int position, final int flag){
		android.app.AlertDialog.Builder builder=new android.app.AlertDialog.Builder(UpdateModuledefineActivity.this);
		builder.setMessage("是否删除该附件?");
		builder.setPositiveButton("是",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						if(flag==1){
							LoadedImage image = phtotAdapter.photos.get(position);
							phtotAdapter.photos.remove(position);
							
							// Only photos lower the attachment counter.
							currentAttachCount--;
							attach_count_tv.setText(String.valueOf(currentAttachCount));
							if (selectphoto != null && !selectphoto.isEmpty()) {
								// Removes one picked-image entry so the nine-image cap counts the
								// deletion.
								selectphoto.remove(0);// 将数组中的照片删除
							}
							phtotAdapter.notifyDataSetChanged();
							// Tiles marked as existing also drop the attachList entry at the same
							// position, so postModule no longer sends that id.
							if(image.isExistFile()){
								if(attachList != null && !attachList.isEmpty()){
									attachList.remove(position);
								}
							}
						}else{
							LoadedImage image = fileAdapter.files.get(position);
							fileAdapter.files.remove(position);
							selectfileNumber--;
							fileAdapter.notifyDataSetChanged();
							if(image.isExistFile()){
								if(attachList != null && !attachList.isEmpty()){
									attachList.remove(position);
								}
							}
						}
					}
				});
		builder.setNegativeButton("否", 
				new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//do nothing
					}
				});
		builder.show();
	}
	
	/**
	 * 拍照
	 */
	private void takePhoto() {
		// Creates the output file through Util, records its path in both fields and starts the
		// camera; any exception is only printed and no camera opens.
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		try {
			// Create the File where the photo should go
			File f = Util.createCameraImageFile();
			mCurrentPhotoPath = f.getAbsolutePath();
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(f));
			Util.mCurrentPhotoPath = mCurrentPhotoPath;
			startActivityForResult(takePictureIntent, 13);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 
	/**
	 * Returns true when another row already holds the same non-empty user id; with one row or
	 * fewer it returns false.
	 */
	private boolean justifyIsRepeatPeople(ContactPeople cp){
		if(addPeopleAdapter!=null && addPeopleAdapter.getCount()>1){
			for(ContactPeople tempCp : addPeopleAdapter.arr){
				if(!TextUtils.isEmpty(tempCp.getUserId()) && tempCp.getUserId().equals(cp.getUserId())){
					return true;
				}
			}
			return false;
		}else{
			return false;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; cancelled pickers change nothing.
		if (RESULT_OK == resultCode) {
			
			switch (requestCode) {
			case SELECT_TASK_RESPON:
				if(data.getSerializableExtra("contactpeople")!=null){
					ContactPeople cp = (ContactPeople)data.getExtras().getSerializable("contactpeople");
					// The logged-in user and duplicates are rejected with a toast; otherwise the
					// person fills the tapped row.
					if(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "").equals(cp.getUserId())){
						Toast.makeText(UpdateModuledefineActivity.this, "不能选择自己作为审批人", Toast.LENGTH_LONG).show();
					}else if(justifyIsRepeatPeople(cp)){
						Toast.makeText(UpdateModuledefineActivity.this, "不能选择相同的审批人", Toast.LENGTH_LONG).show();
					}else{
						// setContactPeople ignores a position beyond the current rows.
						addPeopleAdapter.setContactPeople(shenpi_people_position, cp);
						addPeopleAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 70:

				// Each returned file becomes a document tile marked as a personal document, not as
				// existing.
				messageFiles = (List<MessageFile>) data.getExtras().getSerializable("messageFiles");
				for (int i = 0; i < messageFiles.size(); i++) {
					MessageFile messageFile = messageFiles.get(i);
					LoadedImage image = new LoadedImage();
					image.setFileName(messageFile.getFilename());
					if (!TextUtils.isEmpty(messageFile.getSizeNum())) {
						image.sizeNum = Long.valueOf(messageFile.getSizeNum()) + "K";
					} else {
						image.sizeNum = "0k";
					}
					image.setPersonalDoc(true);
					image.setFileid(messageFile.getFileId());
					addFile(image);
				}
				// The document grid is made visible once it has tiles.
				if (fileAdapter != null&&!fileAdapter.isEmpty()) {
    				file_gridview_ll.setVisibility(View.VISIBLE);
    			}
				break;
			case 13:
				// 压缩拍好的照片并显示到附件列表
				DemonImage di_camera = new DemonImage();
				
				// Falls back to the copy in Util when this field is null; with neither, nothing is
				// added.
				if(mCurrentPhotoPath == null)
				{
					mCurrentPhotoPath = Util.mCurrentPhotoPath;
					if(mCurrentPhotoPath == null)
					{
						break;
					}
				}
				
				final File f = new File(mCurrentPhotoPath);
				if (!f.exists())
				{
					break;
				}
				// Compresses to screen size; the camera file is then deleted, and goloadImage adds
				// a tile only if the compressed path still exists.
				NativeImage ni = PictureUtil.compressImage(screenWidth,
						screenHeight,f);
				if (ni != null)
				{
					di_camera.setmBitmap(ni.getBitmap());
					di_camera.setPath(ni.getFilepath());
					if (f.exists())
					{
						f.delete();
					}
					if (selectphoto.size() < 9)
					{
						selectphoto.add(di_camera);
						goloadImage(ni.getFilepath(), ni.getBitmap(),false);
					} else
					{
						Toast.makeText(this, "图片数量已经达到9个",Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 22:				// 相册图片
				if (selectphoto.size() < 9)
				{
					getContentResolver();
					// Reads the DATA column for the picked URI to get a file path; an empty path
					// adds nothing.
					String[] proj = { MediaStore.Images.Media.DATA };
					Uri originalUri = data.getData(); // 获得图片的uri
					CursorLoader loader = new CursorLoader(this, originalUri, proj,null, null, null);
					Cursor cursor = loader.loadInBackground();
					cursor.moveToFirst();
					String original_path = cursor.getString(cursor.getColumnIndex(proj[0]));
					if (original_path != null && original_path.length() > 0)
					{
						File newFile = new File(original_path);
						NativeImage nativeImage = PictureUtil
								.compressImage(480, 800, newFile);
						if (nativeImage != null)
						{
							DemonImage di = new DemonImage();
							di.setPath(nativeImage.getFilepath());
							di.setmBitmap(nativeImage.getBitmap());
							selectphoto.add(di);
							goloadImage(nativeImage.getFilepath(),nativeImage.getBitmap(),false);
						}
					}
				}else{
					Toast.makeText(this, "图片数量已经达到9个", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}
	
	/**
	 * A null path or a missing file is skipped silently; isExistFile marks tiles that uploadAttach
	 * will not upload.
	 */
	private void goloadImage(String path, Bitmap bitmap,boolean isExistFile) {
		if (null != path) {
			File file = new File(path);
			if (file.exists()) {
				LoadedImage image = new LoadedImage(file);
				image.setFileName(file.getName());
				image.setBitmap(bitmap);
				image.setExistFile(isExistFile);
				addImage(image);
			}
		}
	}
	/**
	 * Adds one photo tile and updates the shown attachment count.
	 */
	private void addImage(LoadedImage value) {
		
		phtotAdapter.addPhoto(value);
		phtotAdapter.notifyDataSetChanged();
		currentAttachCount++;
		attach_count_tv.setText(String.valueOf(currentAttachCount));
	}
	
	/**
	 * Adds one document tile and updates the same shared count.
	 */
	private void addFile(LoadedImage value) {
		fileAdapter.addPhoto(value);
		fileAdapter.notifyDataSetChanged();
		currentAttachCount++;
		attach_count_tv.setText(String.valueOf(currentAttachCount));
	}

	/**
	 * Joins user ids with commas, e.g. u1 and u2 give "u1,u2"; an empty or null list leaves ids
	 * unchanged.
	 */
	private void countContactId(List<ContactPeople> selectPersonList){
		StringBuilder sb_partIds = new StringBuilder();
		if(selectPersonList == null || selectPersonList.isEmpty()){
			return;
		}
		for (ContactPeople cp : selectPersonList) {
			sb_partIds.append(cp.getUserId());
			sb_partIds.append(",");
		}
		ids = sb_partIds.substring(0, sb_partIds.length() - 1);
	}
	
	/**
	 * Splits photo tiles: personal documents not yet on the server contribute their id directly;
	 * other non-empty files not marked existing are queued for upload.
	 */
	public void uploadAttach() {
		if (attachIdList != null) {
			attachIdList.clear();
		}
		if (phtotAdapter != null && !phtotAdapter.isEmpty()) {
			List<LoadedImage> imgList = phtotAdapter.photos;
			List<File> fileList = new ArrayList<File>();
			for (LoadedImage img : imgList) {

				if (img.isPersonalDoc()) {
					if (attachIdList == null) {
						attachIdList = new ArrayList<String>();
					}
					if(!img.isExistFile()){
						attachIdList.add(img.getFileid());
					}
				} else {
					File file = img.getImageFile();
					if (file.length() != 0) {
						// 大于20M的文件不上传
						if ((file.length()) / 1048576 <= 20) {
							if(!img.isExistFile()){
								fileList.add(file);
							}
						}
					}
				}
			}
			// Query string carries the Base64 timestamp, sign (here the MD5 string is not
			// upper-cased), user id, deviceType 4 and netType 1.
			String uploadUrl = "http://www.app-server.example/FileUtils/fileupload!fileupload?";
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			uploadUrl += "timestamp=" + formatTimestamp_base64 + "&sign="
					+ signBase64 + "&userId="
					+ cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "")
					+ "&deviceType=4&netType=1";
			new UploadImgPostTask(fileList).execute(uploadUrl);
		}else{
			postModule();
		}
	}
	
	/**
	 * One row per approval level, first to fifth; arr is read by submit and edited by row clicks.
	 */
	class ModuleAddpeopleAdapter extends BaseAdapter{
		
		private LayoutInflater inflater;
		private Context context;
		public CopyOnWriteArrayList<ContactPeople> arr = new CopyOnWriteArrayList<ContactPeople>();
		
		/**
		 * Starts with one blank person so the first level can be tapped.
		 */
		public ModuleAddpeopleAdapter(Context context) {
			this.context = context;
			ContactPeople cp = new ContactPeople();
			arr.add(cp);
		}

		public void setContactPeople(int position,ContactPeople cp){
			if(arr.size()>position){
				arr.set(position, cp);
			}
		}
		
		@Override
		public int getCount() {
			return arr.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a new row each time without reusing convertView.
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.module_addpeople_item,null);
			LinearLayout module_addpeople_rl = (LinearLayout)view.findViewById(R.id.module_addpeople_ll);
			ImageView delete_option = (ImageView)view.findViewById(R.id.vote_release_delete_iv);
			TextView vote_release_edit = (TextView)view.findViewById(R.id.vote_release_tv);
			TextView module_jibie_tv = (TextView)view.findViewById(R.id.module_jibie_tv);
			
			vote_release_edit.setText(arr.get(position).getUserName());
			// The first level cannot be deleted.
			if(position == 0){
				delete_option.setVisibility(View.GONE);
			}else{
				delete_option.setVisibility(View.VISIBLE);
			}
			switch(position){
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
			module_addpeople_rl.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// If the last row already has a person, tapping any row appends a blank level
					// (up to five); otherwise it opens the picker for the tapped row.
					if(getCount()==1 && !TextUtils.isEmpty(arr.get(0).getUserName())){
						ContactPeople cp = new ContactPeople();
						addPeopleAdapter.arr.add(cp);
						addPeopleAdapter.notifyDataSetChanged();
					}else if(getCount()>1 && !TextUtils.isEmpty(arr.get(getCount()-1).getUserName())){
						if(addPeopleAdapter.arr.size()<5){
							ContactPeople cp = new ContactPeople();
							addPeopleAdapter.arr.add(cp);
							addPeopleAdapter.notifyDataSetChanged();
						}else{
							Toast.makeText(UpdateModuledefineActivity.this, "最多添加5级审批!", Toast.LENGTH_SHORT).show();
						}
					}else{
						Intent intent_takepart = new Intent(UpdateModuledefineActivity.this,NewSelectContactActivity.class) ;
						Bundle databundle = new Bundle();
						databundle.putString("whichSelect", "respons");
						databundle.putString("dojob", "chat");
						shenpi_people_position = position;
						intent_takepart.putExtras(databundle);
						startActivityForResult(intent_takepart,SELECT_TASK_RESPON);
					}
				}
			});
			
			delete_option.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// Deletes only levels after the first.
					if(position>0){
						arr.remove(position);
						addPeopleAdapter.notifyDataSetChanged();
					}
				}
			});
			return view;
		}
	}

	
	/**
     * 上传图片
     */
    @SuppressLint("NewApi")
	class UploadImgPostTask extends AsyncTask<String, Integer, String> {

		private List<File> uploadFileList;

		public UploadImgPostTask(List<File> fileList) {
			uploadFileList = fileList;
		}

		@Override
		protected void onPreExecute() {
			// The wait dialog is created once and reused on later uploads; postModule's success or
			// failure handler closes it.
			if (null == waitDlg) {
				waitDlg = new WaitDialog(UpdateModuledefineActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在上传附件");
			}
			waitDlg.show();
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected String doInBackground(String... params) {
			final String result;
			DefaultHttpClient httpclient = new DefaultHttpClient();
			// Uses HTTP/1.1.
			httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,HttpVersion.HTTP_1_1);
			// Relaxes StrictMode for the thread running this task.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
			HttpPost httpPost = new HttpPost(params[0]);
			try {
				int uploadedCount = 0;
				// One request per file, reusing the same HttpPost with a fresh multipart entity; a
				// file counts only with HTTP 200 and result "0", and its returned fileId is
				// appended.
				for (final File file : uploadFileList) {
					MyMultipartEntity mpEntity = new MyMultipartEntity(
							HttpMultipartMode.BROWSER_COMPATIBLE, null,	Charset.forName("UTF-8"));// 参数方式
					mpEntity.setProgressListener(new MyMultipartEntity.ProgressListener() {

						@Override
						public void transferred(long num) {
							// Percent of the file sent, e.g. 512 of 2048 bytes gives 25.
							int progress = (int) (((100 * num / file.length())));
							publishProgress(progress, (int) num);
						}
					});
					mpEntity.addPart("uploadFile", new FileBody(file));
					httpPost.setEntity(mpEntity);
					HttpResponse response = httpclient.execute(httpPost);
					String responseText = EntityUtils.toString(response.getEntity());
					JSONObject resultJson = new JSONObject(responseText);
					String uploadResult = resultJson.getString("result");
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						if (uploadResult.equals("0")) {

							if(attachIdList == null){
								attachIdList = new ArrayList<String>();
							}
							attachIdList.add(resultJson.getString("fileId"));
							uploadedCount++;
						}
					}
				}
				// "1" when every file succeeded (an empty list also gives "1"), "0" otherwise; an
				// exception gives null.
				return uploadedCount == uploadFileList.size() ? "1" : "0";
			} catch (Exception e) {
				System.out.println(e);
				result = null;
			}
			return result;
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
		 */
		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(String result) {
			// Posting happens in every outcome; on anything but "1" the wait dialog is closed
			// first, and ids from the uploads that did succeed are still sent.
			if ("1".equals(result)) {
				postModule();
			}else{
				if (waitDlg != null && waitDlg.isShowing()) {
					waitDlg.close();
				}
				postModule();
			}
		}
	}
	
	/**
	 * Tapping a form element row does nothing.
	 */
	private AdapterView.OnItemClickListener clickItem_module = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
		}
	};
	
	
}
