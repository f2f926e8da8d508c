/*
 * Android screen for creating a task. It collects a name, a description, a deadline, a responsible
 * person, participants, an optional voice recording and any number of attachments. Pickers and
 * sub-screens report back through onActivityResult, which fills shared fields such as cp_response,
 * partIds, VIDEO_PLAY_URL and the adapter's attachment list. The finish button starts CommitTask,
 * or CommitVoiceTask when a recording exists, and each posts a signed JSON request. When the
 * server returns result 0, the task's attachments are uploaded, personal-library files are linked
 * by id, and TaskReleaseDynamic posts a message to the people involved. When that message
 * succeeds, the screen closes.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.Meeting;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.entity.NativeImage;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.PictureUtil;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.ListPopupView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for its own controls. Each onClick case opens a picker or
 * sub-screen, and the result comes back to onActivityResult under request code 2, 4, 13, 70, 100
 * or 101.
 */
public class TaskNewActivity extends WrapActivity implements View.OnClickListener{

	/**
	 * 执行时间
	 */
	private String currentNowTime=null;
	/**
	 * 人员选择请求码
	 */
	private final static int SELECT_TASK_TAKEPART=2;
	/**
	 * Request code for the recording screen. Its result carries the recording path, name and
	 * duration.
	 */
	private final static int ENTER_LUYIN_JUMP=4; 
	private String newTaskName;
	/**
	 * Null when no deadline was picked or the picked time was not in the future. The commit tasks
	 * then send a fixed far-future end date instead.
	 */
	private String taskEndDate;// 任务完成时间
	/**
	 * 任务内容
	 */
	private String taskText;
	/**
	 * Nothing in this class assigns this field, so it stays 0 during the submit check.
	 */
	long startTimeMillis;// 任务开始时间
	/**
	 * Set from the picked deadline in the date picker callback and compared with startTimeMillis
	 * before submitting.
	 */
	long endTimeMillis;// 任务完成日期
	
	/**
	 * 重复的周期
	 */
	private String periodValue="0";

	/**
	 * Grid that shows every attachment through showdocadapter.
	 */
	private OCJGridView show_gridview;
	/**
	 * Its photos list holds every attachment, both local files and personal-library entries.
	 * getImageList reads it to find the files to upload.
	 */
	private ImageDocAdapter showdocadapter;
	
	/**
	 * Application context that supplies the login user id and username from shared preferences,
	 * and the user-log DAO.
	 */
	AppContext cta;
	
	/**
	 * Non-null means a recording is attached. It decides whether submit runs CommitVoiceTask or
	 * CommitTask and which message text associatedMessage sends. The delete icon sets it back to
	 * null.
	 */
	private String VIDEO_PLAY_URL=null;//录音的路径
	private String taskVoiceName=null;//录音的名称
	/**
	 * Duration string from the recording screen. It is parsed as an integer for display and passed
	 * unchanged in the voice upload URL.
	 */
	private String taskVoiceTime=null;//录音的时长
	
	/**
	 * Created lazily by whichever commit task runs first, then reused by later submits.
	 */
	private ProgressDialog commitTaskpd;
	private EditText newtask_taskname_et;  //任务名称
	private EditText tasknew_des_et;// 任务描述
	private TextView newtask_endtime_tv;
	private TextView takepart_tv;
	private ImageView newtask_voice_content_delete,newtask_voice_iv,newtask_voice_content_iv;//录音删除图标
	private RelativeLayout newtask_endtime_rl,newtask_takepart_rl,newtask_voice_rl,new_task_add_attach_rl;
	private TextView newtask_takeparts_go_tv,newtask_endtime_go_tv;
	private TextView newtask_voice_content_tv;//录音时长
	/**
	 * Sent as the task's levels value. Nothing in this class changes it from 1.
	 */
	private String priortask="1";//任务优先级
	/**
	 * Set to the current attachment count just before the personal-library picker opens, and
	 * passed to that picker. Each deleted attachment decrements it.
	 */
	public int selectfileNumber=0;
	
	private View mainView;
	
	/**
	 * Stores UserLog click records for the voice and responsible-person taps.
	 */
	UserLogDao userLogDao;
	UserLog userLog=null;
	
	/**
	 * Path of the file the camera writes into. It is also copied to Util.mCurrentPhotoPath, so
	 * request 13 can fall back to that copy when this field is null on return.
	 */
	private String mCurrentPhotoPath;
	
	/**
	 * 责任人
	 */
	private ContactPeople cp_response;
	/**
	 * 参与人员
	 */
	private List<ContactPeople> taskPartStaffList;
	
	/**
	 * Comma-joined participant user ids; for ids 7 and 9 it holds "7,9". It is sent as partIds and
	 * appended to the message receivers. It stays null until participants are set.
	 */
	private String partIds;
	
	/**
	 * When it arrives together with a responsible person and a non-empty participant list,
	 * initData prefills the form from it.
	 */
	Meeting meeting;
	
	/**
	 * Holds only personal-library entries added by request 70 and not yet deleted.
	 * getPersonalDocList reads it, while local files live only in the adapter.
	 */
	List<LoadedImage> imageList;
	/**
	 * 从网盘传值
	 */
	List<MessageFile> messageFiles;
	/**
	 * Reads the optional extras first. The cached login user then overwrites any cp_response extra
	 * when the cache exists, so the responsible person defaults to the logged-in user. findViews
	 * must run before initData, because initData writes into the bound views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cta=(AppContext) getApplicationContext();
		mainView=getLayoutInflater().inflate(R.layout.new_task, null);
		userLogDao=cta.getUserLogDao(this);
		setContentView(mainView);
		
		if(getIntent().getSerializableExtra("cp_response")!=null){
			cp_response=(ContactPeople) getIntent().getSerializableExtra("cp_response");
		}
		
		if(getIntent().getSerializableExtra("cp_parts")!=null){
			taskPartStaffList=(List<ContactPeople>) getIntent().getSerializableExtra("cp_parts");
		}
		
		if(getIntent().getSerializableExtra("Meeting")!=null){
			meeting=(Meeting) getIntent().getSerializableExtra("Meeting");
		}
		
		  //读取系统保存的登陆用户信息
		if(Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){
			  
			  cp_response = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
	     }
			
		findViews();

		imageList=new ArrayList<LoadedImage>();	
		// Prefill happens only when all three extras are present together.
		if(cp_response!=null&&taskPartStaffList!=null&&!taskPartStaffList.isEmpty()&&meeting!=null){
			initData();
		}
	}
	/**
	 * 初始化数据
	 */
	private void initData(){
		// Uses the meeting title as the task name. setText fires the name watcher, so a title
		// longer than 15 characters is cut to 15 and a toast is shown.
		this.newtask_taskname_et.setText(meeting.getTitle());
		if(this.newtask_takeparts_go_tv!=null){
			this.newtask_takeparts_go_tv=(TextView) findViewById(R.id.newtask_takeparts_go_tv);
		}
		this.newtask_takeparts_go_tv.setVisibility(View.GONE);
		
		if(this.takepart_tv!=null){
			this.takepart_tv=(TextView) findViewById(R.id.newtask_takeparts_tv);
		}
		StringBuilder sb=new StringBuilder();
		StringBuilder sb_partIds=new StringBuilder();
		
		if(taskPartStaffList!=null&&!taskPartStaffList.isEmpty()){
			for (int i = 0; i < taskPartStaffList.size(); i++) {
				ContactPeople cp=taskPartStaffList.get(i);
				sb_partIds.append(cp.getUserId()).append(",");
				sb.append(cp.getUserName()).append(",");
			}
		}
		
		if(!taskPartStaffList.isEmpty()){
			
			// Drops the trailing comma. For ids 3 and 5 the builder holds "3,5," and partIds
			// becomes "3,5".
			partIds=sb_partIds.substring(0, sb_partIds.length()-1);
		}
		
		if (!TextUtils.isEmpty(cp_response.getUserName())) {
			String alltv_str=cp_response.getUserName();
			if(taskPartStaffList!=null&&!taskPartStaffList.isEmpty()){
				// Counts the responsible person plus the participants. With two participants the
				// label reads "Name(3)".
				int totalPersons=taskPartStaffList.size()+1;
				takepart_tv.setText(alltv_str+"("+totalPersons+")");
			}
			else {
				takepart_tv.setText(alltv_str+"(1)");	
			}
		}
	}
	/**
	 * Hides the soft keyboard of whichever of the two text fields holds focus, so it does not stay
	 * up once the screen loses the foreground.
	 */
	protected void onPause() { 
		super.onPause();	
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// 隐藏有焦点的输入框的软键盘
		if(newtask_taskname_et.hasFocus()){		
     		imm.hideSoftInputFromWindow(newtask_taskname_et.getWindowToken(),0);		
		}
		else if(tasknew_des_et.hasFocus()){
			imm.hideSoftInputFromWindow(tasknew_des_et.getWindowToken(),0);
		}
		super.onPause();
	}
	/**
	 * 初始化控件
	 */
	private void findViews()
	{
		
		
		// Binds the views. The voice, deadline, participant and attachment controls get this
		// activity as their click listener, and onClick dispatches on the view id.
		this.newtask_takeparts_go_tv=(TextView) findViewById(R.id.newtask_takeparts_go_tv);
		this.newtask_endtime_go_tv=(TextView) findViewById(R.id.newtask_endtime_go_tv);
		this.newtask_voice_content_delete=(ImageView) findViewById(R.id.newtask_voice_content_delete);
		newtask_voice_content_delete.setOnClickListener(this);
		
		newtask_voice_iv=(ImageView) findViewById(R.id.newtask_voice_iv);
		
		newtask_voice_content_tv=(TextView) findViewById(R.id.newtask_voice_content_tv);
		newtask_voice_content_iv=(ImageView) findViewById(R.id.newtask_voice_content_iv);
		
		
		newtask_voice_iv.setOnClickListener(this);
		
		newtask_voice_content_iv.setOnClickListener(this);
		
		show_gridview=(OCJGridView) findViewById(R.id.task_attach_gridview);
		 showdocadapter=new ImageDocAdapter(TaskNewActivity.this);
         show_gridview.setAdapter(showdocadapter);//图片集合
		
		newtask_taskname_et=(EditText) findViewById(R.id.newtask_taskname);
	
		tasknew_des_et=(EditText) findViewById(R.id.tasknew_des);
		
		
		
		takepart_tv=(TextView) findViewById(R.id.newtask_takeparts_tv);
		newtask_endtime_tv=(TextView) findViewById(R.id.newtask_endtime_tv);
			
		newtask_endtime_rl=(RelativeLayout) findViewById(R.id.newtask_endtime_rl);
		newtask_endtime_rl.setOnClickListener(this);
		newtask_takepart_rl=(RelativeLayout) findViewById(R.id.newtask_takepart_rl);
		newtask_takepart_rl.setOnClickListener(this);
		
		new_task_add_attach_rl=(RelativeLayout) findViewById(R.id.new_task_add_attach_rl);
		new_task_add_attach_rl.setOnClickListener(this);
		
		newtask_voice_rl=(RelativeLayout) findViewById(R.id.newtask_voice_rl);
		
		// Caps the description at 1000 characters: a change that makes it longer resets the text
		// to its first 1000 characters. The setText call fires this watcher again, but the length
		// is then 1000, so it stops there.
		tasknew_des_et.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				if(s.length()>1000){
					tasknew_des_et.setText(s.subSequence(0, 1000).toString());
					
					Toast.makeText(TaskNewActivity.this, "最多可输入1000字", Toast.LENGTH_SHORT).show();
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
			
			
		});
		
		// Same cap for the task name, at 15 characters. Pasting 18 characters leaves the first 15
		// and shows a toast.
		newtask_taskname_et.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				if(s.length()>15){
					newtask_taskname_et.setText(s.subSequence(0, 15).toString());
					
					Toast.makeText(TaskNewActivity.this, "最大可输入15字", Toast.LENGTH_SHORT).show();
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
			
			
		});
		
		
	
	
	}
	
	/**
	 * 增加图片
	 * @param value
	 */
	private void addImage(LoadedImage... value) {
		// Adds each item and refreshes the grid after every one.
		for (LoadedImage image : value) {
			showdocadapter.addPhoto(image);
			showdocadapter.notifyDataSetChanged();
		} 
	}
	/**
	 * 获取图片列表
	 * @return
	 */
	private List<File> getImageList(){
		// Collects the files for multipart upload. Personal-library entries are skipped, because
		// they have no local file and are linked by id instead.
		List<File> fileList=new ArrayList<File>();
		List<LoadedImage> imageList =showdocadapter.photos;
		for (LoadedImage img: imageList) {
			if(!img.isPersonalDoc()){
				fileList.add(img.getImageFile());
			}
		}
		return fileList;
	}
	
	/**
	 * 获取个人文库文档列表
	 * @return
	 */
	private List<LoadedImage> getPersonalDocList(){
		// Reads imageList, not the adapter. It returns an empty list when imageList is null or
		// holds no personal entries.
		List<LoadedImage> personDoclist=new ArrayList<LoadedImage>();
		if(imageList!=null){
			for (LoadedImage img : imageList) {
				if(img.isPersonalDoc()){
					personDoclist.add(img);
				}
			}
			return personDoclist;
		}
		return personDoclist;
	}
	/**
	 * 删除图片
	 * @param value
	 */
	private void deleteDocImage(LoadedImage... value) {
		// Removes the item from both the adapter and imageList, so a deleted library entry is
		// neither shown nor linked on submit. List.remove does nothing for a local file that was
		// never in imageList.
		for (LoadedImage image : value) {
			this.selectfileNumber--;
			showdocadapter.deleteImageDoc(image);
			imageList.remove(image);
			showdocadapter.notifyDataSetChanged();
		}
	}
	
	
	 /**
	  * Shows the inherited tv_finish as the "完成" button. The commit tasks hide it while submitting
	  * and show it again on failure.
	  */
	 @Override
	    public TextView addRightButton() {		
		 tv_finish.setVisibility(View.VISIBLE);
		 tv_finish.setText("完成");
			rightTitle.addView(tv_finish);
			return tv_finish;
		}

	 /**
	  * Clears both title areas before adding buttons, so each call leaves exactly one back button
	  * and one finish button.
	  */
	 @Override
	    protected void initTopMenu() {
	        super.initTopMenu();
	        leftTitle.removeAllViews();
	        rightTitle.removeAllViews();
	        TextView titleView = (TextView) findViewById(R.id.title_maintitle);
	        titleView.setText("新建任务");
	        Button button = addLeftButton();
	        button.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	finish();
	            }
	        });
	
	        TextView newTask_button=addRightButton();
	        newTask_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Compares the two millisecond fields. With startTimeMillis still 0, any
					// deadline after the epoch passes.
					if(startTimeMillis>endTimeMillis){
						Toast.makeText(TaskNewActivity.this, "结束日期不能早于开始日期！", Toast.LENGTH_LONG).show();
					}else{
						taskText=tasknew_des_et.getText().toString().trim();//任务内容
						
						
						// With a recording, the name check is skipped and CommitVoiceTask sends
						// the raw field text. Without one, the name is filtered through
						// Util.StringFilter, and submit is refused when nothing remains.
						if(VIDEO_PLAY_URL!=null){
							new CommitVoiceTask().execute();	
						}else {						
							newTaskName=Util.StringFilter(newtask_taskname_et.getText().toString());											
							
							if(TextUtils.isEmpty(newTaskName)){
								Toast.makeText(TaskNewActivity.this, "请填写合法的任务名称或录入语音", Toast.LENGTH_SHORT).show();
							}else {
								new CommitTask().execute();
							}
						}	
					}
					
				}
	
					
	        });
	
	
	    }
	 
	/**
	 * Creates the target file first and passes it as EXTRA_OUTPUT, so the camera writes the image
	 * there and request 13 reads it back by path. If the file cannot be created, the error is only
	 * logged and no camera opens.
	 */
	private void takePhoto()
	{			
		Intent takePictureIntent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);		
		File f;
		try {
			f = Util.createCameraImageFile();
			mCurrentPhotoPath=f.getAbsolutePath();
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
			Util.mCurrentPhotoPath=mCurrentPhotoPath;
			startActivityForResult(takePictureIntent, 13);
		} catch (Exception e) {
			e.printStackTrace();
		}				
	}

	/**
	 * 回调方法
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Results other than RESULT_OK are ignored for every request code, so the inner
			// RESULT_OK check for request 2 always holds.
			if(resultCode!=RESULT_OK)return;
		switch (requestCode) {
		// Participant picker result: "contactpeople" becomes the responsible person, and
		// "listContacts", when present, replaces the participant list and rebuilds partIds.
		case SELECT_TASK_TAKEPART:
			if (RESULT_OK == resultCode) {
				this.newtask_takeparts_go_tv.setVisibility(View.GONE);
				cp_response = (ContactPeople) data.getSerializableExtra("contactpeople");
				
				if(data.getSerializableExtra("listContacts")!=null){
					List<ContactPeople> contacts=(List<ContactPeople>) data.getSerializableExtra("listContacts");
					this.taskPartStaffList=contacts;
					StringBuilder sb=new StringBuilder();
					StringBuilder sb_partIds=new StringBuilder();
					
					if(contacts!=null&&!contacts.isEmpty()){
						for (int i = 0; i < contacts.size(); i++) {
							ContactPeople cp=contacts.get(i);
							sb_partIds.append(cp.getUserId()).append(",");
							sb.append(cp.getUserName()).append(",");
						}
					}
					if(!taskPartStaffList.isEmpty()){
						
						partIds=sb_partIds.substring(0, sb_partIds.length()-1);
					}
					
				}
				
				
				
				
					// Label format is the same as in initData: the responsible person's name
					// followed by the head count.
					if (!cp_response.getUserName().equals("")) {						
						String alltv_str=cp_response.getUserName();
						if(taskPartStaffList!=null&&!taskPartStaffList.isEmpty()){
							int totalPersons=taskPartStaffList.size()+1;
							takepart_tv.setText(alltv_str+"("+totalPersons+")");
						}
						else {
							takepart_tv.setText(alltv_str+"(1)");	
						}
						takepart_tv.setTextColor(R.color.black);
					}
			}

			break;
			// Recording result: stores the path, name and duration and shows the recording row.
			// The recording name becomes the task name only when the name field is blank.
			case ENTER_LUYIN_JUMP:		
				Bundle bundle_luyin = null;
				bundle_luyin=data.getExtras(); //data为录音界面回传的Intent
				VIDEO_PLAY_URL=bundle_luyin.getString("recordurl");
				taskVoiceName=bundle_luyin.getString("recordname");
				taskVoiceTime=bundle_luyin.getString("recordtime");

				this.newtask_voice_rl.setVisibility(View.VISIBLE);
				newTaskName=newtask_taskname_et.getText().toString();
				if(newTaskName==null||newTaskName.trim().equals("")){
					
					newtask_taskname_et.setText(taskVoiceName);
				}else {
					newtask_taskname_et.setText(newTaskName);
				}
				// recordtime must parse as an int, or parseInt throws NumberFormatException.
				// Util.transferRecordTime formats the value for the label.
				newtask_voice_content_tv.setText(Util.transferRecordTime(Integer.parseInt(taskVoiceTime)));
				newtask_voice_iv.setImageResource(R.drawable.voice_pause);
				break;
			// Camera result: falls back to Util.mCurrentPhotoPath when the field is null, and does
			// nothing if both are null. The image is compressed with 480 and 800 as size
			// arguments, the result is attached, and then the file at the camera path is deleted.
			case 13:
				if(mCurrentPhotoPath==null){
					mCurrentPhotoPath=Util.mCurrentPhotoPath;
					if(mCurrentPhotoPath==null){
						return;
					}
				}
				File f=new File(mCurrentPhotoPath);
				
				if(f.exists()){
					NativeImage nativeImage = PictureUtil.compressImage(480,800,f);
					File uploadFile = new File(nativeImage.getFilepath());	
					LoadedImage imageupload=new LoadedImage(uploadFile, nativeImage.getBitmap());
					imageupload.setFileName(uploadFile.getName());
					addImage(imageupload);
					if(f.exists()){
						f.delete();
					}
				}
			
				break;
			// Personal-library result: entries carry only a file id and a name and are marked
			// personal. Each goes into both the grid and imageList, so the commit tasks can link
			// it by id.
			case 70:
				//从服务器获取个人文库图片
				messageFiles=(List<MessageFile>) data.getExtras().getSerializable("messageFiles");
				if(imageList==null){
					
					imageList=new ArrayList<LoadedImage>();	
				}
				for (int i = 0; i < messageFiles.size(); i++) {
					MessageFile messageFile=messageFiles.get(i);
					LoadedImage imagePerson=new LoadedImage();
					imagePerson.setFileid(messageFile.getFileId());
					imagePerson.setFileName(messageFile.getFilename());
					imagePerson.setPersonalDoc(true);
					addImage(imagePerson);
					imageList.add(imagePerson);
				}
				break;
			// Content picker result: multiple selection is allowed, but only the first ClipData
			// item is used when getData is null. The display name and size are queried, the
			// content is copied into the cache directory, and images are compressed before they
			// are attached.
			case 100: {
				Uri uri = data.getData(); 
				if (uri == null && data.getClipData() != null && data.getClipData().getItemCount() > 0) {
					uri = data.getClipData().getItemAt(0).getUri();
				}
				String displayName=null;
				ContentResolver cr = this.getContentResolver();
				Cursor metadata = cr.query(uri,
						new String[] { MediaStore.Images.ImageColumns.DISPLAY_NAME,
								MediaStore.Images.ImageColumns.SIZE }, null, null, null);
				long size=0;							 
				if (metadata != null) {			
	                try {
	                    if (metadata.moveToFirst()) {
	                        displayName = metadata.getString(0);
	                         size = metadata.getInt(1);
	                       
	                        }

	                    } finally {
	                        metadata.close();
	                    }
	                    
	                }
	      
		              // Falls back to the URI's last path segment when the provider returns no
		              // display name.
		              if (displayName == null) {
		              	 displayName = uri.getLastPathSegment();
		              }
		              // Only the last path component is kept. The canonical-path check then
		              // rejects a name that still resolves outside the cache directory: a name of
		              // ".." resolves to the cache's parent and throws IOException, which is
		              // logged.
		              String filename=new File(displayName).getName();
		              try {
		         
		          	    File file = new File(getCacheDir(), filename);
		          	    if(!file.getCanonicalPath().startsWith(getCacheDir().getCanonicalPath()+File.separator)){
		          	    	throw new IOException("Invalid file name: "+filename);
		          	    }
			          	InputStream input = getContentResolver().openInputStream(uri);
			          	try {
			          		FileOutputStream output = new FileOutputStream(file);
			          		try {
			          			IOUtils.copy(input, output);
			          		} finally {
			          			output.close();/*一定要先关闭文件流，否则文件没生成，其大小为零*/
			          		}
			          	} finally {
			          		input.close();
			          	}
			            // An empty copy or an oversized copy stops the attach with a toast. break
			            // leaves the switch, and the copied file stays in the cache.
			            if(file.length()==0){
			          	  Toast.makeText(this, "该文件长度为0，请重新选择!", Toast.LENGTH_LONG).show();
			          	  break;
			            }
			            // Both the copied length and the provider's reported size are checked.
			            // Integer division rounds down, so 21,000,000 bytes gives 20 and still
			            // passes.
			            if(file.length()/(1024*1024)>20||size/(1024*1024)>20){
			          	  Toast.makeText(this, "该文件大小超过20M，请重新选择!", Toast.LENGTH_LONG).show();
			          	  break;
			            }
		              
		              // Non-image files are attached as copied. Image files are compressed first,
		              // and the compressed file is attached instead.
		              if(!Util.checkEndsWithInStringArray(filename, getResources().getStringArray(R.array.fileEndingImage))){
		          	       LoadedImage image=new LoadedImage(file, null);
					       image.setFileName(file.getName());
					   	   addImage(image);
					  } else {			
				            NativeImage nativeImage = PictureUtil.compressImage(480,800,file);
							File fileDeal = new File(nativeImage.getFilepath());
							  LoadedImage image=new LoadedImage(fileDeal, null);
						      image.setFileName(fileDeal.getName());
						   	  addImage(image);			  
			           }
		              } catch (IOException e) {
		            	  e.printStackTrace();
			          } 
							
				break;
			}
				// Local file browser result: the "filename" extra is a full path. The size limits
				// are the same as above. Images are compressed to the inherited screen size, and a
				// null compression result attaches nothing.
				case 101:
					String filename=data.getExtras().getString("filename");
					File filelocal=new File(filename);
					 if(filelocal.length()==0){
		          	  Toast.makeText(this, "该文件长度为0，请重新选择!", Toast.LENGTH_LONG).show();
		          	  break;
		            }
					if(filelocal.length()/(1024*1024)>20){
			          	  Toast.makeText(this, "该文件大小超过20M，请重新选择!", Toast.LENGTH_LONG).show();
			          	  break;
			        }
		              
		              if(!Util.checkEndsWithInStringArray(filename, getResources().getStringArray(R.array.fileEndingImage))){
		           
		          	  LoadedImage imagelocal=new LoadedImage(filelocal, null);
		          	  imagelocal.setFileName(filelocal.getName());
		          	  addImage(imagelocal);
					  } else {			
						NativeImage nativeImage = PictureUtil.compressImage(screenWidth, screenHeight,filelocal);
						if(nativeImage!=null){
			            File fileDeal = new File(nativeImage.getFilepath());
			            LoadedImage imagelocal=new LoadedImage(fileDeal, null);
					    imagelocal.setFileName(fileDeal.getName());
					   	addImage(imagelocal);
						}
				       }
				default:
					break;
				}

	}
	

	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		    case R.id.newtask_voice_iv:	
		    	// The tap is logged before the check, so an entry is written even when an existing
		    	// recording blocks a new one.
		    	userLog=new UserLog("710005","添加任务语音", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(),
		    			DateUtil.getCurrentDateTime(),"1", null, null, "4");
				userLogDao.saveUserLog(userLog);
		    	if(VIDEO_PLAY_URL!=null){
					Toast.makeText(this, "请删除录音文件后,再添加录音!", Toast.LENGTH_SHORT).show();
				}
				else {
					Intent intent_luyin=new Intent(this,LuYinActivity.class);
			
					startActivityForResult(intent_luyin,ENTER_LUYIN_JUMP);	
				}
			    
			    break;
			    
		    case R.id.newtask_voice_content_iv:
		    	// Plays the recording only when one is attached.
		    	if(VIDEO_PLAY_URL!=null){
		    	 playAudio(VIDEO_PLAY_URL);
		    	//点击播放录音
		    	}
		    	break;
		    case R.id.newtask_voice_content_delete:
		    	// Clearing the path is enough to switch submit back to CommitTask and the message
		    	// text back to the plain one.
		    	this.VIDEO_PLAY_URL=null;
		    	this.newtask_voice_rl.setVisibility(View.GONE);
		    	newtask_voice_iv.setImageResource(R.drawable.voice_go);
		    	break;
		    case R.id.newtask_endtime_rl:// 监听截止时间
			   
			    MyDateTimePickerDialog dateTimePicKDialog = new MyDateTimePickerDialog(
					    TaskNewActivity.this,
					    new MyDateTimePickerDialog.OnDateTimeSetListener() {

						@Override
						public void onDateTimeSet(int year, int monthOfYear,
								int dayOfMonth, int hour, int minute) {
							// Pads each part to two digits and fixes the seconds at 59. Hour 9 and
							// minute 5 become "09:05:59".
							String monthOfYearStr=String.valueOf(monthOfYear);
							String dayOfMonthStr=String.valueOf(dayOfMonth);
							String hourStr=String.valueOf(hour);
							String minuteStr=String.valueOf(minute);
							
							if(monthOfYearStr.length()==1){
								monthOfYearStr="0"+monthOfYearStr;
							}
							if(dayOfMonthStr.length()==1){
								dayOfMonthStr="0"+dayOfMonthStr;
							}
							if(hourStr.length()==1){
								hourStr="0"+hour;
							}
							if(minuteStr.length()==1){
								minuteStr="0"+minute;
							}
							String dateStr=year+"-"+monthOfYearStr+"-"+dayOfMonthStr+" "+hourStr+":"+minuteStr+":"+"59";
							
							
							 DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							   
							
							Date pickedDate = null;
							try {
								pickedDate = df.parse(dateStr);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							if(dateStr!=null){
								newtask_endtime_tv.setText(dateStr);
								newtask_endtime_tv.setTextColor(R.color.black);
							}
							taskEndDate = dateStr;
							endTimeMillis=pickedDate.getTime();
							Date date_now=new Date();
							// Marks the pick time as the task's start date. The commit tasks send
							// this value, or the submit time when no deadline was picked.
							currentNowTime = df.format(date_now);
							
							long dateBetween = (pickedDate.getTime()-date_now.getTime());
							
							// The deadline must lie after now. Otherwise the label and taskEndDate
							// are cleared, so the commit falls back to the fixed default end date.
							if(dateBetween>0){
								newtask_endtime_tv.setText(dateStr);
								newtask_endtime_go_tv.setVisibility(View.GONE);
							}
							else {
								Toast.makeText(TaskNewActivity.this,"截止时间必须大于当前时间",Toast.LENGTH_SHORT).show();
								newtask_endtime_tv.setText("");
								taskEndDate = null;
							}
						}
					});
			    dateTimePicKDialog.show();
		        break;
		    case R.id.newtask_takepart_rl:
		    	userLog=new UserLog("710008","点击责任人", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(),
		    			DateUtil.getCurrentDateTime(),"1", null, null, "4");
				userLogDao.saveUserLog(userLog);
		    	Intent intent_takepart=new Intent(this,SelectMemberActivity.class);
		    	// Passes the current responsible person and participants to the picker only when
		    	// both are set.
		    	if(cp_response!=null&&taskPartStaffList!=null){
		    		intent_takepart.putExtra("cp_response", cp_response);
		    		intent_takepart.putExtra("taskPartStaffList", (Serializable)taskPartStaffList);
		    	}
			    startActivityForResult(intent_takepart, SELECT_TASK_TAKEPART);
			    break;		
		    case R.id.new_task_add_attach_rl:
		    	
			    DoAddPhote(v);
			    break;

			    
				}

	}
	/**
	 * Bottom popup whose positions map to request codes: 0 opens the file browser (101), 1 the
	 * system content picker (100), 2 the camera (13), and 3 the personal library (70).
	 */
	private void DoAddPhote(final View view){
		final ListPopupView pop=new ListPopupView(this);
		pop.addItem("本地文件");
		pop.addItem("外设设备");
		pop.addItem("手机拍照");
		pop.addItem("个人文库");
		pop.setItemOnClickListener(new ListPopupView.OnItemOnClickListener() {
			@Override
			public void onItemClick(String item, int position) {
				switch (position) {
				case 0:
					Intent intentlocalfileTaskNew=new Intent(TaskNewActivity.this,FileBrowserActivity.class);
					TaskNewActivity.this.startActivityForResult(intentlocalfileTaskNew,101);
					break;
				case 1:
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);                                                
					i.addCategory(Intent.CATEGORY_OPENABLE);                    
					i.setType("*/*");    
					TaskNewActivity.this.startActivityForResult(Intent.createChooser(i, null), 100);
					break;
				case 2:
				TaskNewActivity.this.takePhoto();
				break;
				case 3:
					// Gives the library picker the number of attachments already present, with
					// LIMIT set to "yes". Both values are passed as strings.
					selectfileNumber=showdocadapter.photos.size();
					Intent intent=new Intent(TaskNewActivity.this, SelectDocumentPersonActivity.class);
			        Bundle databundle=new Bundle();
				    databundle.putString("LIMIT", "yes");
				    databundle.putString("selectfileNumber", String.valueOf(selectfileNumber));
				    intent.putExtras(databundle);
				
					TaskNewActivity.this.startActivityForResult(intent,70);
					break;
				default:
					break;
				}
			
			}} );
		pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Prepares the player synchronously and starts playback. A bad path or unreadable file only
	 * shows a toast.
	 */
	private void playAudio(String audioPath){
		MediaPlayer mMediaPlayer = new MediaPlayer();
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.reset();
			}
			mMediaPlayer.setDataSource(audioPath);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			 Toast.makeText(this, "语音文件读取发生错误！", Toast.LENGTH_LONG).show(); 
		}
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Receivers are the responsible person's id, or the logged-in user's id when there is none,
	 * followed by partIds, for example "12,3,5". The message text depends on whether a recording
	 * is attached. It is sent with type "4" through TaskReleaseDynamic, whose success closes this
	 * screen.
	 */
	public void associatedMessage(String taskid) {
		String ids;
		if (cp_response != null && cp_response.getUserId() != null) {
			ids = cp_response.getUserId();
		} else {
			ids = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		}
		if (partIds != null) {
			ids += "," + partIds;
		}
		if(this.VIDEO_PLAY_URL!=null){
			
			new TaskReleaseDynamic(TaskNewActivity.this,
					cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), taskid,"发起了一个语音任务", ids,"4")
					.execute();
		}else{
			
			new TaskReleaseDynamic(TaskNewActivity.this,
					cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), taskid,"发起了一个任务", ids,"4")
					.execute();
		}

	}
	
	/**
	 * Backs the attachment grid. The activity reads and changes photos directly, and it calls
	 * notifyDataSetChanged itself after each change.
	 */
	class ImageDocAdapter extends BaseAdapter
	{
		 private Context mContext;
		 private ArrayList<LoadedImage> photos = new ArrayList<LoadedImage>();
		 
		 public ImageDocAdapter(Context context) {
		        mContext = context;
		 }
		 
		 private void deleteImageDoc(LoadedImage image){
			 photos.remove(image);
		 }
		 
		 public void clearData(){
			   photos.clear();
		 }
		 
		 public void addPhoto(LoadedImage photo){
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

		
		
		/**
		 * Reuses row views through the ViewHolder tag. Every row shows the delete mark and the
		 * logged-in username as owner. The icon comes from the first matching extension group,
		 * checked in order: image, audio, text, pdf, Word, Excel and ppt, with a default icon
		 * otherwise.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			   ViewHolder holder;
			   if (convertView == null) {
			            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			        
			            convertView = inflater.inflate(R.layout.taskdoc_list_item, null);
			        	holder=new ViewHolder();			  	    
			    		holder.show_photo= (ImageView) convertView.findViewById(R.id.task_file_iv);
			    		holder.task_file_tv=(TextView) convertView.findViewById(R.id.task_file_tv);
			    		holder.deleteView= (ImageView) convertView.findViewById(R.id.delete_markView);
			    		holder.task_file_createday=(TextView) convertView.findViewById(R.id.task_file_createday);
			    		holder.task_file_from_user=(TextView) convertView.findViewById(R.id.task_file_from_user);
			    		convertView.setTag(holder);
			    } else {
			            holder = (ViewHolder) convertView.getTag();
			  }
			        holder.deleteView.setVisibility(View.VISIBLE);
					holder.show_photo
							.setScaleType(ImageView.ScaleType.CENTER);
			   final LoadedImage loadImage=(LoadedImage)getItem(position);
			   holder.task_file_tv.setText(loadImage.getFileName());
			   holder.task_file_createday.setText(loadImage.getCreatetime());
			   holder.task_file_from_user.setText(cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""));
			   holder.deleteView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Deletion happens only after confirmation. The positive button calls
						// deleteDocImage, which also decrements selectfileNumber.
						new AlertDialog.Builder(TaskNewActivity.this)
						.setTitle("提示")
						.setMessage("确定删除该文档吗？")					
						.setPositiveButton("确定",
						    new DialogInterface.OnClickListener(){
						        @Override
						        public void onClick(DialogInterface dialog, int which){					        
						    	  deleteDocImage(loadImage);
						        }	
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									 @Override
									public void onClick(DialogInterface dialog, int which) {
									
										dialog.dismiss();
									}
								})
						.create()
						.show();
						
					}
				});
			   
			   String filename = loadImage.getFileName();
			   
			   if (Util.checkEndsWithInStringArray(filename,getResources().getStringArray(R.array.fileEndingImage))) {
					
					holder.show_photo
							.setImageResource(R.drawable.png);
				} else if (Util.checkEndsWithInStringArray(filename,getResources().getStringArray(R.array.fileEndingAudio))) {
					
					holder.show_photo
							.setImageResource(R.drawable.play_voice_bottom);
				} else if (Util.checkEndsWithInStringArray(filename,getResources().getStringArray(R.array.fileEndingText))) {
					
					holder.show_photo
							.setImageResource(R.drawable.txt);
				} else if (Util.checkEndsWithInStringArray(filename,getResources().getStringArray(R.array.fileEndingPdf))) {
					
					holder.show_photo
							.setImageResource(R.drawable.pdf);
				} else if (Util.checkEndsWithInStringArray(filename,getResources().getStringArray(R.array.fileEndingWord))) {
					
					holder.show_photo
							.setImageResource(R.drawable.word);
				} else if (Util.checkEndsWithInStringArray(filename,getResources().getStringArray(R.array.fileEndingExcel))) {
					
					holder.show_photo
							.setImageResource(R.drawable.xls);
				} else if (Util.checkEndsWithInStringArray(filename,mContext.getResources().getStringArray(R.array.fileEndingPpt))) {
					
					holder.show_photo
					.setImageResource(R.drawable.ppt);
				} else {
					
					holder.show_photo
							.setImageResource(R.drawable.default_icon);
				}
				
			   
			   
			   
			return convertView;
		}
		
		/**
		 * Caches the row's child views, so recycled rows skip the findViewById calls.
		 */
		public class ViewHolder {
			public ImageView deleteView;
			public ImageView show_photo;
			public TextView task_file_tv;
			public TextView task_file_createday;
			public TextView task_file_from_user;	
		}
		 
		}

	/**
	 * Submits a task without a recording. onPreExecute hides the finish button to block repeat
	 * taps and shows the progress dialog. doInBackground posts the request. onPostExecute starts
	 * the uploads, the document links and the release message when the result is "0".
	 */
	class CommitTask extends AsyncTask<Void, Void, JSONObject>{

		public CommitTask() {
			
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (commitTaskpd == null) {
		
				commitTaskpd = new ProgressDialog(TaskNewActivity.this);
				commitTaskpd.setMessage("正在提交数据中...");
			}
			tv_finish.setVisibility(View.GONE);
			commitTaskpd.show();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {

			// timestamp is the yyyyMMdd date in Base64. sign is the Base64 of the MD5 string of
			// "server" followed by that same date.
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());

			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());

			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "TaskService");
				paramJson.put("service_Method", "task");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				// A description is sent only when it is non-empty, and only after filtering
				// through Util.StringFilter.
				if (!TextUtils.isEmpty(taskText)) {
					
					taskText=Util.StringFilter(taskText);

					paramJson.put("describe", taskText);
				}

				// Without a responsible person, the logged-in user is sent as headerId.
				if (cp_response == null) {
					paramJson.put("headerId", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				}

				else {
					paramJson.put("headerId", cp_response.getUserId());
				}

				if (partIds != null) {

					paramJson.put("partIds", partIds);
				}

				paramJson.put("taskName", newTaskName);
				paramJson.put("levels", priortask);
				paramJson.put("periodNum", periodValue);// 周期
				// An empty deadline is replaced by a fixed far-future end date, so endDate is
				// always present.
				if(taskEndDate!=null&&!taskEndDate.equals("")){
					
					paramJson.put("endDate", taskEndDate);// 截止时间
				}else {
					paramJson.put("endDate","2050-01-01 00:00:00");
				}
				// Uses the time the deadline was picked, if any. Otherwise the submit time is
				// formatted in the same pattern.
				if(currentNowTime==null){
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date date_now=new Date();
					currentNowTime = df.format(date_now);
				}
				paramJson.put("startDate",currentNowTime );// 执行时间
				paramJson.put("deviceType", "4");

				try 
				{
					// Any network or JSON failure returns null, which onPostExecute reports as
					// failure.
					return new JSONObject(ReqServer._postJson("http://www.tasks.example:12544", paramJson));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			if (commitTaskpd != null) {
				commitTaskpd.dismiss();
			}
		
			try {
				// Result "0" means success. The returned taskId keys every follow-up request.
				if(result!=null&&result.getString("result").equals("0")){
					Toast.makeText(TaskNewActivity.this, "新建任务成功!", Toast.LENGTH_SHORT).show();
					String taskid =result.getString("taskId");
					List<File> listfile=getImageList();
					if(!listfile.isEmpty()){								
						for (File file : listfile) {	
							// Each local attachment gets its own HttpMultipartUploadPost, signed
							// with Util.formatTimeString and tagged with the taskId.
							String uploadUrl = "http://www.tasks.example/FileUtils/fileupload!fileupload?";
							System.out.println(file.getName());
								String formatTimestamp = Util.formatTimeString();
								String formatTimestamp_base64 = Base64Utils
										.encode(formatTimestamp.getBytes());

								String sign_start = "server" + formatTimestamp;
								String signMd5 = Util.md5(sign_start);
								String signBase64 = Base64Utils.encode(signMd5.getBytes());
								uploadUrl += "timestamp=" + formatTimestamp_base64 + "&sign=" + signBase64  +"&userId="+cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "") + "&taskId=" +taskid+"&deviceType=4&netType=1";
								new HttpMultipartUploadPost(TaskNewActivity.this, file).execute(uploadUrl);
							}
					}
					
					List<LoadedImage> persondoclist=getPersonalDocList();
					if(persondoclist!=null&&!persondoclist.isEmpty()){
						for (LoadedImage docper : persondoclist) {
							new LinkDocToTask(taskid, docper.getFileid(), cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "")).execute();
						}
						
					}
				
					associatedMessage(taskid);
					
				} else {
					// On failure or an unexpected response, the finish button comes back so the
					// user can retry.
					Toast.makeText(TaskNewActivity.this, "新建任务失败", Toast.LENGTH_SHORT).show();
					tv_finish.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				Toast.makeText(TaskNewActivity.this, "新建任务失败", Toast.LENGTH_SHORT).show();
				tv_finish.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Same request as CommitTask but for a task with a recording. The name is read raw from the
	 * field and the description is not filtered. After success, attachments are size-checked
	 * before upload and the voice file is uploaded separately.
	 */
	class CommitVoiceTask extends AsyncTask<Void, Void, JSONObject> {
		public CommitVoiceTask() {
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (commitTaskpd == null) {
		
				commitTaskpd = new ProgressDialog(TaskNewActivity.this);
				commitTaskpd.setMessage("正在提交数据中...");
			}
			tv_finish.setVisibility(View.GONE);
			commitTaskpd.show();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {

			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());

			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());

			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "TaskService");
				paramJson.put("service_Method", "task");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));

				// Unlike CommitTask, this reads cp_response without a null check.
				if (cp_response.getUserId() != null) {
					paramJson.put("headerId", cp_response.getUserId());
				} else {
					paramJson.put("headerId", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				}

				if (partIds != null) {
					paramJson.put("partIds", partIds);
				}
				if(taskText!=null&&!taskText.equals("")){
					
					paramJson.put("describe", taskText);
				}
				if(taskEndDate!=null&&!taskEndDate.equals("")){
					
					paramJson.put("endDate", taskEndDate);// 截止时间
				}else {
					paramJson.put("endDate","2050-01-01 00:00:00");
				}
				if(currentNowTime==null){
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date date_now=new Date();
					currentNowTime = df.format(date_now);
				}
				paramJson.put("startDate",currentNowTime );// 执行时间
				// Reads the field directly, so with a recording an empty name is submitted as
				// empty.
				newTaskName=newtask_taskname_et.getText().toString();
				paramJson.put("taskName", newTaskName);
				paramJson.put("levels", priortask);
				paramJson.put("periodNum", periodValue);// 周期
				paramJson.put("deviceType", "4");
				
				try 
				{
					return new JSONObject(ReqServer._postJson("http://www.tasks.example:12544", paramJson));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
	

			if (commitTaskpd != null) {
				commitTaskpd.dismiss();
			}
		
			if (result != null) {
				try {
					if(result.getString("result").equals("0"))
					{
						Toast.makeText(TaskNewActivity.this, "新建语音任务成功!", Toast.LENGTH_SHORT).show();
						String taskid =result.getString("taskId");				
						List<File> listfile=getImageList();
						if(!listfile.isEmpty()){	
							for (File file : listfile) {
								// Skips empty attachments. Files of 21 MB or more are refused with
								// a toast, because integer division gives a value over 20.
								if(file.length()!=0){
									if(file.length()/(1024*1024)<=20){
										String uploadUrl = "http://www.tasks.example/FileUtils/fileupload!fileupload?";
										System.out.println(file.getName());
											
											SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
											String formatTimestamp = s.format(new Date());
											String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());

											String sign_start = "server" + formatTimestamp;
											String signMd5 = Util.md5(sign_start);
											String signBase64 = Base64Utils.encode(signMd5.getBytes());
											uploadUrl += "timestamp=" + formatTimestamp_base64 + "&sign=" + signBase64  +"&userId="+cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "") + "&taskId=" +taskid+"&deviceType=4&netType=1";
											new HttpMultipartUploadPost(TaskNewActivity.this, file).execute(uploadUrl);
										}else {
									  			Toast.makeText(TaskNewActivity.this, "该文件大小超过20M，请重新选择!", Toast.LENGTH_LONG).show();
									  	}
                                 }
							}
						}
						
						  // The recording goes up as its own multipart upload, keyed by
						  // taskVoiceId and carrying voiceTime.
						  File filevoice = new File(VIDEO_PLAY_URL);
						  if(filevoice.length()!=0){
							  if(filevoice.length()/(1024*1024)<=20){
							  String uploadUrl = "http://www.tasks.example/FileUtils/fileupload!fileupload?";
								String formatTimestamp = Util.formatTimeString();
								String formatTimestamp_base64 = Base64Utils
										.encode(formatTimestamp.getBytes());

								String sign_start = "server" + formatTimestamp;
								String signMd5 = Util.md5(sign_start);
								String signBase64 = Base64Utils.encode(signMd5.getBytes());
								uploadUrl += "timestamp=" + formatTimestamp_base64 + "&sign=" + signBase64  +"&userId="+cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "") + "&taskVoiceId=" +taskid+"&voiceTime="+taskVoiceTime+"&deviceType=4"+"&netType=1";
								// Skips the voice upload when the activity is already finishing.
								if(!isFinishing()){
									new HttpMultipartUploadPost(TaskNewActivity.this, filevoice).execute(uploadUrl);
								}
							  }
							  else {
						  			Toast.makeText(TaskNewActivity.this, "该文件大小超过20M，请重新选择!", Toast.LENGTH_LONG).show();
						  	}
						  }
						// Links each personal-library entry to the new task by its file id.
						List<LoadedImage> persondoclist=getPersonalDocList();
						for (LoadedImage docper : persondoclist) {
							new LinkDocToTask(taskid, docper.getFileid(), cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "")).execute();
						}
						associatedMessage(taskid);
						
					}
				} catch (Exception e) {
				
				}
			}
			else {
			
				// A null result means the request or parsing failed.
				Toast.makeText(TaskNewActivity.this, "发生其他异常", Toast.LENGTH_SHORT).show();
			}
		}
	}

/**
 * Posts the task-release message. Unlike the commit tasks, it upper-cases the MD5 string before
 * encoding it for the sign. As an inner class, its onPostExecute uses the outer activity's intent,
 * setResult and finish.
 */
class TaskReleaseDynamic extends AsyncTask<Void,Void,JSONObject>{
	private Activity context;
	private String userId;
	private String taskId;
	private String content;
	private String receiverIds;
	private String type;//消息类型
	private AppContext cta;
	
	public TaskReleaseDynamic(Activity context, String userId, String taskId,String content, String receiverIds,String type){
		this.context=context;
		this.userId=userId;
		this.taskId=taskId;
		this.content=content;
		this.receiverIds=receiverIds;
		this.type=type;
		cta=(AppContext) context.getApplicationContext();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		String formatTimestamp = Util.formatTimeString();
		String formatTimestamp_base64 = Base64Utils
				.encode(formatTimestamp.getBytes());
		String sign_start = "server" + formatTimestamp;
		String signMd5 = Util.md5(sign_start).toUpperCase();
		String signBase64 = Base64Utils.encode(signMd5.getBytes());

		JSONObject paramJson = new JSONObject();
		try {
			paramJson.put("timestamp", formatTimestamp_base64);
			paramJson.put("sign", signBase64);
			paramJson.put("service_Type", "MessageService");
			paramJson.put("service_Method", "message");
			paramJson.put("id", userId);
			paramJson.put("content", content);
			// receiverIds and taskId are left out of the request when empty.
			if (!StringUtils.isEmpty(receiverIds)) {
				paramJson.put("receiverIds", receiverIds);
			}
			if (!StringUtils.isEmpty(taskId)) {
				paramJson.put("taskId", taskId);
			}
			paramJson.put("type", type);
			paramJson.put("deviceType", "4");
			try {
				return new JSONObject(ReqServer._postJson(
						"http://www.tasks.example:12544", paramJson));

			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(final JSONObject jsonresult) {
		super.onPostExecute(jsonresult);

		try{
			if (jsonresult != null) {		
			
				if(jsonresult.getString("result").equals("0")){

					// Without a "jumplist" extra, the caller gets RESULT_OK so it can refresh its
					// list. With one, the task list screen is started. Both paths then finish this
					// activity. A null or non-zero result leaves the screen open.
					if(TextUtils.isEmpty(getIntent().getStringExtra("jumplist"))){
							Intent intent=new Intent();
							// 用intent返回提醒该列表刷新
							setResult(Activity.RESULT_OK, intent);
							tv_finish.setVisibility(View.VISIBLE);
						}
						else {
							tv_finish.setVisibility(View.VISIBLE);
							Intent intent=new Intent(TaskNewActivity.this,TasklistActivity.class);
							TaskNewActivity.this.startActivity(intent);
						}
						
				
					finish();
				}
			
			}
		
		}catch(Exception e){
		}
}
}
}
