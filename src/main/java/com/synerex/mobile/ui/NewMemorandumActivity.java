/*
 * Lets the user write a new memo or open an existing one, with picture attachments (at most nine)
 * and voice recordings, and sends it to a JSON server. When a Memorandum extra is present,
 * GetDetailTask loads the note's attachments and sorts them by type "1" into the picture grid and
 * any other type into the voice grid. Saving runs three tasks in a chain, each started from the
 * previous one's onPostExecute. UploadPostTask uploads files that have no file id, UpLoadNoteTask
 * posts the text and gets a noteId, and AttachLinkNoticeTask binds the uploaded file ids to that
 * note. All tasks share the single waitDlg field. Voice items held on the server are fetched by
 * LoadVoiceTask before playVoice plays them, and a Timer drives a progress label through a
 * Handler.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.adapter.DynamicImageAdapter;
import com.synerex.mobile.constant.IHandlerParams;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ImageEntity;
import com.synerex.mobile.entity.Memorandum;
import com.synerex.mobile.entity.NativeImage;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.PictureUtil;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.ConfirmDialog;
import com.synerex.mobile.view.DemonImage;
import com.synerex.mobile.view.ListPopupView;
import com.synerex.mobile.view.WaitDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建/查看记事本页面
 * 
 */
public class NewMemorandumActivity extends WrapActivity {

	/**
	 * Containers that hold the picture grid and the voice grid; they are shown once an item is
	 * added to the matching adapter.
	 */
	private LinearLayout file_gridview_ll, voice_gridview_ll;
	private GridView pic_grid, voice_grid;
	private TextView voice_length_tv;
	private EditText content_et;
	private TextView font_count_tv, create_time_tv;
	/**
	 * Adapter for picture attachments; its public photos list is read directly to enforce the
	 * nine-item limit, to build the upload list and to build the preview list.
	 */
	private DynamicImageAdapter phtotAdapter;
	private VoiceAdapter voiceAdapter;
	/**
	 * Non-null only when the intent carried a "Memorandum" extra; this decides between new-note
	 * mode and existing-note mode throughout the class.
	 */
	private Memorandum mMemorandum;
	/**
	 * Created lazily by playVoice; onDestroy stops and releases it together with mTimer and
	 * mTimerTask.
	 */
	private MediaPlayer mMediaPlayer;
	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Starts as the passed memo's id (null for a new note); UpLoadNoteTask overwrites it with the
	 * noteId from the server so that AttachLinkNoticeTask can bind files to it.
	 */
	private String noteId;
	private InputMethodManager inputMethodManager;
	
	/**
	 * Attachments waiting to be sent; entries are appended when a file is added, but
	 * UploadPostTask rebuilds the list from every adapter item that has no file id, and the later
	 * tasks read that rebuilt list.
	 */
	private List<LoadedImage> uploadList; //新增的文件
	/**
	 * Filled on GetDetailTask's background thread and read in its onPostExecute to populate both
	 * grids.
	 */
	private List<LoadedImage> fileList;
	/**
	 * One dialog shared by all tasks; a task creates it with its own text when null, and the
	 * closing code sets it back to null so the next task builds a fresh one.
	 */
	private WaitDialog waitDlg;

	/**
	 * Request code for the recorder screen; the camera uses 13 and the gallery uses 22 in
	 * onActivityResult.
	 */
	private final int ENTER_LUYIN_JUMP = 1;
	/**
	 * Target file for the camera; it is also copied to Util.mCurrentPhotoPath, which
	 * onActivityResult reads when this field is null.
	 */
	private String mCurrentPhotoPath;
	Context context;
	/**
	 * Compressed photos from the camera or gallery; this code only ever appends to it.
	 */
	private List<DemonImage> selectphoto = null;
	TextView textView ;
	String userId;
	UserLog userLog = null;
	UserLogDao userLogDao;
	/**
	 * Rebuilt from the picture adapter by initImageEntity just before the image viewer opens.
	 */
	private List<ImageEntity> imageEntityList = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_memorandum);
		context = this;
		// Logged-in user id from shared preferences, or an empty string when none is stored.
		userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		userLogDao = cta.getUserLogDao(this);
		selectphoto = new ArrayList<DemonImage>();
		// The extra is read twice: once to test for presence and once to cast it to Memorandum.
		if (getIntent().getSerializableExtra("Memorandum") != null) {
			mMemorandum = (Memorandum) getIntent().getSerializableExtra(
					"Memorandum");
			noteId = mMemorandum.getId();
		}
		imageEntityList = new ArrayList<ImageEntity>();

		initComponents();
	}

	private void initComponents() {
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		file_gridview_ll = (LinearLayout) findViewById(R.id.file_gridview_ll);
		voice_gridview_ll = (LinearLayout) findViewById(R.id.voice_gridview_ll);
		pic_grid = (GridView) findViewById(R.id.pic_grid);
		voice_grid = (GridView) findViewById(R.id.voice_grid);
		voice_length_tv = (TextView) findViewById(R.id.voice_length_tv);
		content_et = (EditText) findViewById(R.id.content_et);
		create_time_tv = (TextView) findViewById(R.id.create_time_tv);
		font_count_tv = (TextView) findViewById(R.id.font_count);
		
		// Shows how many characters remain out of 200, e.g. 35 typed characters display 165; input
		// is not limited here, so the figure goes negative past 200.
		content_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 剩余可输入字数，上限200
				font_count_tv.setText(200
						- content_et.getText().toString().length() + "");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		phtotAdapter = new DynamicImageAdapter(NewMemorandumActivity.this);
		voiceAdapter = new VoiceAdapter(NewMemorandumActivity.this);
		voice_grid.setAdapter(voiceAdapter);
		pic_grid.setAdapter(phtotAdapter);
		// Existing-note mode: sets the title, shows the creation time, fills the text and counter,
		// then fetches attachments.
		if (mMemorandum != null) {
			textView.setText("记事本详情");
			create_time_tv.setVisibility(View.VISIBLE);
			content_et.setText(mMemorandum.getContent());
			font_count_tv.setText(200
					- mMemorandum.getContent().length() + "");
			// The server's createTime is parsed with the first pattern and reformatted with the
			// second; if parsing fails, the trace is printed and the label keeps whatever text it
			// had.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				create_time_tv.setText(new SimpleDateFormat(
						"yyyy年MM月dd日 HH:mm:ss").format(df.parse(mMemorandum
						.getCreateTime())));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// 网络监测
			if (!new PhoneState(cta).isConnectedToInternet()) {
				showDialog("请检查网络状态是否正常", this);
				return;
			}
			/**
			 * 获取详情
			 */
			new GetDetailTask().execute();

		}
		
		// A long press asks for confirmation, then removes the picture at that grid position.
		pic_grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
		    @Override
		    public boolean onItemLongClick(AdapterView<?> parent, View view,
		      final int position, long id) {
		    	final ConfirmDialog confirmDialog = new ConfirmDialog(NewMemorandumActivity.this, "提示", "确定要刪除吗 ", "确认", "取消");
		    	confirmDialog.show();
				confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {

					public void doConfirm() {
						if (phtotAdapter != null) {
						    	// The position from the long click indexes the adapter's photos
						    	// list directly.
						    	LoadedImage file = phtotAdapter.photos.get(position);
						    	// Existing note: a local item only leaves the grid, while a server
						    	// item also triggers a delete request. New note: an item that
						    	// already has a file id stays in the grid.
						    	if (mMemorandum != null) {
						    		if(TextUtils.isEmpty(file.getFileid())){
										deleteImage(file);
						    		}else{
										deleteImage(file);
										deleteImage_voice(mMemorandum.getId(), file.getFileid());
						    		}
								} else {
									if(TextUtils.isEmpty(file.getFileid())){
										deleteImage(file);
									}
								}
						}
						confirmDialog.dismiss();
					}

					
					public void doCancel() {
						confirmDialog.cancel();
					}
				});
		     return true;
		    }
		   });
		
		// A tap converts the picture list into ImageEntity objects and opens the viewer at that
		// position; if the list is empty the viewer starts with no extras.
		pic_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				initImageEntity(phtotAdapter.photos);

				Intent intent_enter = new Intent(context,
						ImageDetailsActivity.class);
				if (imageEntityList != null && !imageEntityList.isEmpty()) {
					intent_enter.putExtra("imageEntityList",
							(ArrayList<ImageEntity>) imageEntityList);
					intent_enter.putExtra("image_position", position);
				}
				startActivity(intent_enter);
			}
		});
	}

	/**
	 * 获取附件的imageEntity
	 */
	private void initImageEntity(List<LoadedImage> liList) {
		// Returns early on an empty input, which leaves the earlier entities in imageEntityList;
		// otherwise it clears the list and maps each item's id, name, path, size and optional
		// thumbnail id, tagged with the current user.
		if (liList == null || liList.isEmpty()) {
			return;
		}
		if (imageEntityList != null) {
			imageEntityList.clear();
		}

		for (LoadedImage li : liList) {
			ImageEntity entity = new ImageEntity();
			entity.setFileId(li.getFileid());
			entity.setFileName(li.getFileName());
			entity.setFilePath(li.getFilePath());
			entity.setFileLength(li.getSizeNum());
			entity.setUserId(userId);
			if (!TextUtils.isEmpty(li.getThumbFileId())) {
				entity.setFileThumbId(li.getThumbFileId());
			}
			imageEntityList.add(entity);
		}
	}

	private void hideSoftInput() {
		// Hides the keyboard only when the window's soft input mode is not already hidden and some
		// view holds focus, because the focused view supplies the window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	/**
	 * Dispatches on the clicked view's id; the camera button hides the keyboard first so the
	 * bottom popup is not covered.
	 */
	public void Onclick(View view) {
		switch (view.getId()) {
		case R.id.rele_camera_iv:
			hideSoftInput();
			DoAddPhote(view);
			break;
		case R.id.rele_voice_iv:
			addVoice(view);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 删除语音
	 * @param photo
	 */
	private void delete_voice(LoadedImage photo){
		// Every branch removes the item from the voice grid; only an existing note's server item,
		// one with a file id, also sends DeleteVoiceTask.
		if (mMemorandum != null) {
			if (photo.getFileid() == null) {
				voiceAdapter.removePhoto(photo);
				voiceAdapter.notifyDataSetChanged();
			} else {
				voiceAdapter.removePhoto(photo);
				voiceAdapter.notifyDataSetChanged();
				deleteImage_voice(mMemorandum.getId(), photo.getFileid());
			}

		} else {
			voiceAdapter.removePhoto(photo);
			voiceAdapter.notifyDataSetChanged();
		}
		// The container is hidden once the last recording is removed.
		if (voiceAdapter.isEmpty()) {
			voice_gridview_ll.setVisibility(View.GONE);
		} else {
			voice_gridview_ll.setVisibility(View.VISIBLE);
		}
	}

	public void deleteImage_voice(String noteId, String fileId) {
		// Runs asynchronously; the local list has already been updated whatever the server
		// answers.
		DeleteVoiceTask dvt = new DeleteVoiceTask(noteId, fileId);
		dvt.execute();
	}

	/**
	 * 添加录音
	 * 
	 * @param view
	 */
	private void addVoice(View view) {
		// The recorder's result comes back in onActivityResult under ENTER_LUYIN_JUMP.
		Intent intent_luyin = new Intent(this, LuYinActivity.class);
		startActivityForResult(intent_luyin, ENTER_LUYIN_JUMP);
	}

	/**
	 * 添加图片
	 * 
	 * @param view
	 */
	private void DoAddPhote(View view) {

		// Popup position 0 opens the camera and position 1 opens the gallery; both refuse once the
		// picture adapter holds nine items.
		ListPopupView pop = new ListPopupView(this);

		pop.addItem("拍照");
		pop.addItem("从相册中选择");
		pop.setItemOnClickListener(new ListPopupView.OnItemOnClickListener() {

			
			public void onItemClick(String item, int position) {
				switch (position) {
				case 0:
					// 拍照
					if (phtotAdapter.photos.size() < 9) {
						takePhoto();
					} else {
						Toast.makeText(NewMemorandumActivity.this,
								"附件数量已经达到9个", Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:
					// 从相册选择
					if (phtotAdapter.photos.size() < 9) {
						Intent intent = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						// The gallery result arrives under request code 22.
						startActivityForResult(intent, 22);
					} else {
						Toast.makeText(NewMemorandumActivity.this,
								"附件数量已经达到9个", Toast.LENGTH_SHORT).show();
					}
					break;

				}

			}
		});
		pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 拍照
	 */
	private void takePhoto() {
		// The camera is told to write the full image into a file created in advance; if creating
		// the file fails, the trace is printed and the camera does not start.
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			File f = Util.createCameraImageFile();//保存到指定路径
			mCurrentPhotoPath = f.getAbsolutePath();
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
			// onActivityResult falls back to this copy when mCurrentPhotoPath is null, and gives
			// up only when both are null.
			Util.mCurrentPhotoPath = mCurrentPhotoPath;
			startActivityForResult(takePictureIntent, 13);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**
		 * 这里requestCode=13表示是使用内置相机进行拍照的
		 */
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ENTER_LUYIN_JUMP:
				voice_gridview_ll.setVisibility(View.VISIBLE);
				// The recorder returns its path under "recordurl" and its length under
				// "recordtime"; the length is kept as createtime, shown as seconds, and later sent
				// as the third field when files are bound.
				Bundle bundle_luyin = data.getExtras(); // 得到录音路径
				LoadedImage image = new LoadedImage();
				image.setFilePath(bundle_luyin.getString("recordurl"));
				// Type "2" marks a voice file and "1" marks a picture; GetDetailTask and
				// AttachLinkNoticeTask branch on these same strings.
				image.setFileType("2");
				image.setCreatetime(bundle_luyin.getString("recordtime"));
				addFile(image);
				if (uploadList == null) {
					uploadList = new ArrayList<LoadedImage>();
				}
				uploadList.add(image);
				break;
			case 13:
				DemonImage di_camera = new DemonImage() ;
				// 拍照
				if(mCurrentPhotoPath==null)
				{
					mCurrentPhotoPath=Util.mCurrentPhotoPath;
					if(mCurrentPhotoPath==null)
					{
						return;
					}
				}
				File f = new File(mCurrentPhotoPath);
				if(f.exists()){
					// compressImage is given 480 and 800 and a source file; it returns a
					// NativeImage carrying a bitmap and a file path, and the source file is
					// deleted afterwards.
					NativeImage ni=PictureUtil.compressImage(480, 800, f);
					if (ni!=null) {
					di_camera.setmBitmap(ni.getBitmap());
					di_camera.setPath(ni.getFilepath());
					
					if(f.exists())
					{
					f.delete();
					}
					
					// The count is checked again here because the grid may have filled while the
					// camera was open.
					if(phtotAdapter.photos.size()<9){
						selectphoto.add(di_camera);

							goloadImage(ni.getFilepath(),ni.getBitmap());
					}else{
						Toast.makeText(NewMemorandumActivity.this, "附件数量已经达到9个", Toast.LENGTH_SHORT).show();
					}
				}
			}
				break;
			// The picked content uri is queried for its DATA column to get a file path, which is
			// then compressed in the same way as a camera photo.
			case 22:
				// 照片的原始资源地址
				if(phtotAdapter.photos.size()<9){
					getContentResolver();
					String[] proj = { MediaStore.Images.Media.DATA };
					Uri uri = data.getData();
					// 查询所选图片的路径
					CursorLoader loader = new CursorLoader(this, uri, proj, null,null, null);
					Cursor cursor = loader.loadInBackground();
					cursor.moveToFirst();
					// 根据列索引获取图片路径
					String path = cursor.getString(cursor
							.getColumnIndex(proj[0]));
	
					// A null or empty path from the media store means nothing is added.
					if (null != path && path.length() > 0) {
						File file = new File(path);
						
						NativeImage galleryImage=PictureUtil.compressImage(480, 800, file);
						if(galleryImage!=null)
						{
							DemonImage di = new DemonImage();
							di.setPath(galleryImage.getFilepath());
							di.setmBitmap(galleryImage.getBitmap());
							selectphoto.add(di);

								goloadImage(galleryImage.getFilepath(),galleryImage.getBitmap());
						}
						
					}
				}else{
					Toast.makeText(NewMemorandumActivity.this, "附件数量已经达到9个", Toast.LENGTH_SHORT).show();
				}
			}
		}

	}
	
	/**
	 * 将选择的照片或者拍摄的照片装到phtotAdapter中
	 * @param path
	 * @param bitmap
	 */
	private void goloadImage(String path,Bitmap bitmap){
		// Adds the item only when the compressed file exists; pictures get type "1" and createtime
		// "0", and that "0" becomes the third field in the binding string.
		if (path != null) {
			File file = new File(path);
			if (file.exists()) {
				LoadedImage image = new LoadedImage(file);
				image.setFilePath(path);
				image.setFileName(file.getName());
				image.setBitmap(bitmap);
				image.setFileType("1");
				image.setCreatetime("0");
				addImage(image);
				if (uploadList == null) {
					uploadList = new ArrayList<LoadedImage>();
				}
				uploadList.add(image);
			}
		}
	}
	/**
	 * Each of these helpers changes the adapter list, makes the container visible and refreshes
	 * the grid.
	 */
	private void addImage(LoadedImage value) {
		phtotAdapter.addPhoto(value);
		file_gridview_ll.setVisibility(View.VISIBLE);
		phtotAdapter.notifyDataSetChanged();
	}

	private void deleteImage(LoadedImage value) {
		phtotAdapter.removePhoto(value);
		// The picture container stays visible even when this removal leaves it empty.
		file_gridview_ll.setVisibility(View.VISIBLE);
		phtotAdapter.notifyDataSetChanged();
	}

	private void addFile(LoadedImage value) {
		voiceAdapter.addPhoto(value);
		voice_gridview_ll.setVisibility(View.VISIBLE);
		voiceAdapter.notifyDataSetChanged();
	}

	private void deleteFile(LoadedImage value) {
		voiceAdapter.removePhoto(value);
		voice_gridview_ll.setVisibility(View.VISIBLE);
		voiceAdapter.notifyDataSetChanged();
	}

	
	/**
	 * Replaces the title bar contents: the back button returns RESULT_OK and finishes, and the
	 * save button writes a local UserLog entry and then calls newNote.
	 */
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		textView = (TextView) findViewById(R.id.title_maintitle);
		textView.setText("新建记事本");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				hideSoftInput();
				setResult(RESULT_OK);
				finish();
			}
		});
		TextView rightBtn = addRightButton();
		rightBtn.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View v) {
				// The log record is stored through userLogDao before the save chain starts, so it
				// is written whether or not the save succeeds.
				userLog = new UserLog("710031",
						"点击保存提交记事本",
						cta.sharedPreferences.getString(
								cta.LOGIN_USER_ID, ""),
						cta.sharedPreferences.getString(
								cta.LOGIN_USER_USERNAME, ""), 
								DateUtil.getCurrentDateTime(), 
								DateUtil.getCurrentDateTime(),
								"1", null, null,"4");
				userLogDao.saveUserLog(userLog);
				hideSoftInput();
				newNote();
			}
		});
	}
	/*
	 * 返回键
	 */
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sets RESULT_OK and finishes before the event is passed on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Reuses tv_finish from the base class as a "保存" button in the right title area.
	 */
	public TextView addRightButton() {
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("保存");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}

	
	/**
	 * The back button takes its image size from the drawable, and the left title gets 10 dp of
	 * left padding.
	 */
	public Button addLeftButton() {
		final Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector,
				leftTitle);
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}

	/**
	 * 创建笔记本接口
	 */
	private void newNote() {
		// Empty content blocks saving; otherwise the upload chain starts only when the network
		// check passes.
		if (StringUtils.isNullOrEmpty(content_et.getText().toString())) {
			Toast.makeText(NewMemorandumActivity.this, "请输入内容",
					Toast.LENGTH_SHORT).show();
		} else {
			// 先执行附件上传，再提交记事本
			if (new PhoneState(cta).isConnectedToInternet()) {
				new UploadPostTask().execute();
			} else {
				showDialog("请检查网络状态是否正常", this);
			}

		}
	}

	/**
	 * 上传文件
	 * 
	 */
	@SuppressLint("NewApi")
	class UploadPostTask extends AsyncTask<Void, Integer, String> {

		
		protected void onPreExecute() {

			// The dialog is created only if no other task left one open, and shown only when it is
			// not already showing.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(NewMemorandumActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在提交数据");
			}
			if (!waitDlg.isShowing()) {
				waitDlg.show();
			}
		}

		
		protected String doInBackground(Void... params) {
			// The list is rebuilt so that items given a file id by an earlier attempt are not sent
			// again; only picture and voice items with a null file id are queued.
			if (uploadList == null) {
				uploadList = new ArrayList<LoadedImage>();
			} else {
				uploadList.clear();
			}

			if (phtotAdapter != null && !phtotAdapter.isEmpty()) {
				for (LoadedImage phto : phtotAdapter.photos) {
					if (phto.getFileid() == null) {
						uploadList.add(phto);
					}
				}
			}
			if (voiceAdapter != null && !voiceAdapter.isEmpty()) {
				for (LoadedImage voice : voiceAdapter.photos) {
					if (voice.getFileid() == null) {
						uploadList.add(voice);
					}
				}
			}
			// Each queued file is skipped when it is empty or over 20 MB; the integer division
			// lets files just under 21 MiB through, e.g. 21,500,000 / 1,048,576 = 20, which is not
			// greater than 20.
			if (!uploadList.isEmpty()) {
				for (int i = 0; i < uploadList.size(); i++) {
					LoadedImage li = uploadList.get(i);
					File uploadFile;
					if (li.getFileid() == null) {
						uploadFile = new File(li.getFilePath());
					} else {
						continue;
					}

					if (uploadFile == null) {
						continue;
					} else {
						if (uploadFile.length() == 0) {
							continue;
						} else {
							// 如果文件大于20M
							if (uploadFile.length() / (1024 * 1024) > 20) {
								continue;
							}
						}
					}

					final long totalSize = uploadFile.length();// 获取文件长度
					String uploadUrl = "http://server.example/FileUtils/fileupload!fileupload?";
					String formatTimestamp;
					String formatTimestamp_base64;
					String sign_start;
					String signMd5;
					String signBase64;
					StringBuilder sb = new StringBuilder();
					// Every request in this class signs the same way: a Base64 timestamp, plus the
					// Base64 of the md5 of "server" joined with that timestamp.
					formatTimestamp = Util.formatTimeString();
					formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
							.getBytes());
					sign_start = "server" + formatTimestamp;
					signMd5 = Util.md5(sign_start);
					signBase64 = Base64Utils.encode(signMd5.getBytes());
					sb.append(uploadUrl);
					sb.append("timestamp=");
					sb.append(formatTimestamp_base64);
					sb.append("&");
					sb.append("sign=");
					sb.append(signBase64);
					sb.append("&");
					sb.append("userId=");
					sb.append(cta.sharedPreferences.getString(
							cta.LOGIN_USER_ID, ""));
					sb.append("&");
					sb.append("deviceType=");
					sb.append("4");
					sb.append("&");
					sb.append("netType=");
					sb.append("1");
					uploadUrl = sb.toString();
					// A new HTTP client is created for each file and set to HTTP/1.1.
					DefaultHttpClient httpclient = new DefaultHttpClient();  
					httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,HttpVersion.HTTP_1_1);  
			        // On API levels above 9 this sets a permit-all StrictMode thread policy for
			        // the thread running the upload.
			        if (Build.VERSION.SDK_INT > 9) {
			            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			            StrictMode.setThreadPolicy(policy);
			        }

					HttpPost httpPost = new HttpPost(uploadUrl);
					try {
						MyMultipartEntity mpEntity = new MyMultipartEntity(
								HttpMultipartMode.BROWSER_COMPATIBLE, null,
								Charset.forName("UTF-8"));
						// Progress is a whole percent of the file size, e.g. 512,000 of 2,048,000
						// bytes gives 25; it is published, but onProgressUpdate ignores it.
						mpEntity.setProgressListener(new MyMultipartEntity.ProgressListener() {
							
							public void transferred(long num) {
								long progress = 100 * num / totalSize; // 当前进度
								publishProgress(new Integer[] { (int) progress,
										(int) num });
							}
						});

						FileBody fileBody = new FileBody(uploadFile);
						mpEntity.addPart("uploadFile", fileBody);
						httpPost.setEntity(mpEntity);

						HttpResponse response = httpclient.execute(httpPost);
						String result = EntityUtils.toString(response.getEntity());// 服务器返回的数据
						JSONObject resultJson = new JSONObject(result);
						String uploadResult = resultJson.getString("result");
						// The file id is stored only when the HTTP status is 200 and the result is
						// "0". Otherwise, or on any exception, the item keeps a null id, the loop
						// moves on, and the binding step later skips it.
						if (response.getStatusLine().getStatusCode() == 200&& uploadResult.equals("0")) {
							if (li != null) {
								li.setFileid(resultJson.getString("fileId"));
							}
						}
					} catch (Exception e) {
						System.out.println(e);
					}

				}
				// Returns "1" when anything was queued and null when nothing was; onPostExecute
				// ignores the value and always moves on to UpLoadNoteTask.
				return "1";
			}
			return null;
		}

		
		protected void onProgressUpdate(Integer... progress) {
		}


		protected void onPostExecute(String result) {
			// Closes this task's dialog so that UpLoadNoteTask creates its own.
			if (waitDlg.isShowing()) {
				waitDlg.close();
				waitDlg = null;
			}
			//异步提交记事本
			new UpLoadNoteTask().execute();

		}
	}

	/**
	 * 记事本详情
	 * 
	 */
	class GetDetailTask extends AsyncTask<Void, Void, String> {

		
		protected void onPreExecute() {
			super.onPreExecute();
			// Unlike the upload task, this one shows the dialog without first checking whether it
			// is already showing.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(NewMemorandumActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在加载数据");
			}
			waitDlg.show();
		}

		
		protected String doInBackground(Void... params) {
			String rs = null;
			String formatTimestamp;
			String formatTimestamp_base64;
			String sign_start;
			String signMd5;
			String signBase64;
			JSONObject paramJson = null;
			try {
				// 访问网络
				formatTimestamp = Util.formatTimeString();
				formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
						.getBytes());
				sign_start = "server" + formatTimestamp;
				signMd5 = Util.md5(sign_start);
				signBase64 = Base64Utils.encode(signMd5.getBytes());

				paramJson = new JSONObject();
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "NoteSearchService");
				paramJson.put("service_Method", "noteDetail");
				paramJson.put("id", cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
				// The detail request sends the memo's id as noteId and the logged-in user id as
				// id.
				paramJson.put("noteId", mMemorandum.getId());
				JSONObject result = new JSONObject(ReqServer
						._postJson("http://server.example:12544", paramJson));
				Log.v("TAG", "=======___result:"
						+ result.getString("result"));
				// Any result other than "0" is returned as-is, and onPostExecute shows it in a
				// failure toast.
				if (!"0".equals(result.getString("result"))) {
					return result.getString("result");
				} else {
					if (fileList == null) {
						fileList = new ArrayList<LoadedImage>();
					} else {
						fileList.clear();
					}

					JSONArray typesJsonArray = result.getJSONArray("fileList");

					List<JSONObject> jsList = JsonRpcUtils
							.resolveJsonArray(typesJsonArray);
					Iterator<JSONObject> newsIterator = jsList.iterator();
					JSONObject jsnews;
					while (newsIterator.hasNext()) {
						jsnews = newsIterator.next();
						// Each entry becomes a LoadedImage with no local path; voiceTime is stored
						// as createtime, and a voice file is downloaded only when the user plays
						// it.
						LoadedImage loadedImage = new LoadedImage();
						loadedImage.setFileid(jsnews.getString("fileId"));
						loadedImage.setThumbFileId(jsnews.getString("fileThumbId"));
						loadedImage.setFileType(jsnews.getString("type"));
						loadedImage.setFileName(jsnews.getString("filename"));
						loadedImage.setCreatetime(jsnews.getString("voiceTime"));
						fileList.add(loadedImage);
					}
					return result.getString("result");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Reached only after an exception; a null result makes onPostExecute just close the
			// dialog.
			return rs;
		}

	
		protected void onPostExecute(String result) {
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
				waitDlg = null;
			}
			if (result != null) {
				if ("0".equals(result)) {
					// Type "1" goes to the picture grid and every other type goes to the voice
					// grid.
					for (LoadedImage li : fileList) {
						if ("1".equals(li.getFileType())) {
							addImage(li);
						} else {
							addFile(li);
						}

					}
					if (!phtotAdapter.photos.isEmpty()) {
						file_gridview_ll.setVisibility(View.VISIBLE);
					}
					if (!voiceAdapter.photos.isEmpty()) {
						voice_gridview_ll.setVisibility(View.VISIBLE);
					}

				} else {
					Toast.makeText(NewMemorandumActivity.this,
							"加载详情失败" + result, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * 上传便签接口并且获取noteId
	 *
	 */
	class UpLoadNoteTask extends AsyncTask<Void, Void, JSONObject> {
		protected void onPreExecute() {
			if (waitDlg == null) {
				// Reuses the dialog if the upload task left it open; otherwise it creates one.
				waitDlg = new WaitDialog(NewMemorandumActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在提交数据");
			}
			if (!waitDlg.isShowing()) {
				waitDlg.show();
			}
			super.onPreExecute();
		}

		protected JSONObject doInBackground(Void... params) {
			String formatTimestamp;
			String formatTimestamp_base64;
			String sign_start;
			String signMd5;
			String signBase64;
			JSONObject paramJson = null;
			try {
				// 访问网络
				formatTimestamp = Util.formatTimeString();
				formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
						.getBytes());
				sign_start = "server" + formatTimestamp;
				signMd5 = Util.md5(sign_start);
				signBase64 = Base64Utils.encode(signMd5.getBytes());

				paramJson = new JSONObject();
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "NoteService");
				paramJson.put("service_Method", "note");
				paramJson.put("id", cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
				paramJson.put("content", content_et.getText().toString());
				// noteId is sent only when non-empty, so the request for a brand-new note carries
				// no noteId.
				if(!TextUtils.isEmpty(noteId)){
					paramJson.put("noteId", noteId);
				}
				return new JSONObject(ReqServer._postJson("http://server.example:12544", paramJson));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A network or parse failure closes the dialog and keeps the screen open with no
			// message.
			if(result==null){
				if (waitDlg.isShowing()) {
					waitDlg.close();
				}
				return;
			}
			try {
				if ("0".equals(result.getString("result"))) {
					// The returned noteId is stored before branching, because AttachLinkNoticeTask
					// reads it from the field.
					noteId = result.getString("noteId");
					// With nothing queued, the save ends here and the toast text depends on the
					// mode; otherwise attachments are bound first. The queue may hold items whose
					// upload failed, and those are skipped during binding.
					if (uploadList == null || uploadList.isEmpty()) {
						if (mMemorandum == null) {
							Toast.makeText(NewMemorandumActivity.this,
									"记事本创建成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(NewMemorandumActivity.this,
									"记事本保存成功", Toast.LENGTH_SHORT).show();
						}
						setResult(RESULT_OK);
						finish();
					}else{
						//绑定附件
						new AttachLinkNoticeTask().execute();
					}
				} else {
					if (waitDlg != null && waitDlg.isShowing()) {
						waitDlg.close();
						waitDlg = null;
					}
					Toast.makeText(NewMemorandumActivity.this,
							"记事本保存失败" + result.getString("result"), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (waitDlg != null && waitDlg.isShowing()) {
					waitDlg.close();
					waitDlg = null;
				}
				Toast.makeText(NewMemorandumActivity.this,
						"记事本保存失败", Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * 绑定附件
	 * 
	 */
	class AttachLinkNoticeTask extends AsyncTask<Void, Void, String> {

		
		protected void onPreExecute() {
			super.onPreExecute();
			// Creates and shows a dialog only when none exists, so an open dialog from the
			// previous task stays up with its old text.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(NewMemorandumActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在关联附件");
				waitDlg.show();
			}
		}

		
		protected String doInBackground(Void... params) {
			String rs = null;
			String formatTimestamp;
			String formatTimestamp_base64;
			String sign_start;
			String signMd5;
			String signBase64;
			JSONObject paramJson = null;
			// Without a noteId no request is sent and null is returned, which leads to the plain
			// failure toast.
			if (noteId != null) {
				// 访问网络
				formatTimestamp = Util.formatTimeString();
				formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
						.getBytes());
				sign_start = "server" + formatTimestamp;
				signMd5 = Util.md5(sign_start);
				// This request upper-cases the md5 string before Base64 encoding, unlike the other
				// requests in this class.
				signMd5 = signMd5.toUpperCase();
				signBase64 = Base64Utils.encode(signMd5.getBytes());

				paramJson = new JSONObject();
				try {
					paramJson.put("timestamp", formatTimestamp_base64);
					paramJson.put("sign", signBase64);
					paramJson.put("service_Type", "NoteService");
					paramJson.put("service_Method", "noteFile");
					paramJson.put("id", cta.sharedPreferences.getString(
							cta.LOGIN_USER_ID, ""));
					paramJson.put("noteId", noteId);
					// Builds comma-separated "fileId#type#extra" entries, where the extra is "0"
					// for pictures and the recording length for voice, e.g. picture a1 plus a
					// 12-second recording b2 gives "a1#1#0,b2#2#12".
					StringBuilder imgIdSb = null;
					if (uploadList != null && !uploadList.isEmpty()) {
						for (LoadedImage li : uploadList) {
							if (li == null) {
								continue;
							} else {
								if (li.getFileType() != null
										&& li.getFileType().equals("1")) {
									if (li.getFileid() == null) {
										continue;
									} else {
										if (imgIdSb == null) {
											imgIdSb = new StringBuilder();
											imgIdSb.append(li.getFileid() + "#"+ "1" + "#" + "0");
										} else {
											imgIdSb.append(","+ li.getFileid() + "#" + "1"+ "#" + "0");
										}
									}
								} else if (li.getFileType() != null
										&& li.getFileType().equals("2")) {
									if (li.getFileid() == null) {
										continue;
									} else {
										if (imgIdSb == null) {
											imgIdSb = new StringBuilder();
											imgIdSb.append(li.getFileid() + "#"+ "2" + "#" + li.getCreatetime());
										} else {
											imgIdSb.append(","+ li.getFileid() + "#" + "2"+ "#" + li.getCreatetime());
										}
									}
								}
							}
						}
					}
					paramJson.put("fileId", imgIdSb.toString());
					JSONObject result = new JSONObject(ReqServer._postJson("http://server.example:12544", paramJson));
					return result.getString("result");

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return rs;
		}

		
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (waitDlg.isShowing()) {
				waitDlg.close();
				waitDlg = null;
			}
			if (result != null) {
				try {
					// Success finishes with RESULT_OK; failure shows the result code and stays
					// open, even though the note text is already saved.
					if (result.equals("0")) {
						setResult(RESULT_OK);
						finish();
					} else {
						Toast.makeText(NewMemorandumActivity.this,
								"附件关联失败"+result, Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					;
				}
			} else {
				Toast.makeText(NewMemorandumActivity.this,
						"附件关联失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Used for both pictures and voice files: it sends the noteId and fileId to the cfileDelete
	 * method and shows the outcome in a toast.
	 */
	class DeleteVoiceTask extends AsyncTask<Void, Void, String> {
		private String fileId;
		private String noteId;

		public DeleteVoiceTask(String noteId, String fileId) {
			this.fileId = fileId;
			this.noteId = noteId;
		}

		
		protected void onPreExecute() {
			super.onPreExecute();
			if (waitDlg == null) {
				waitDlg = new WaitDialog(NewMemorandumActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在删除附件");
			}
			waitDlg.show();
		}

		
		protected String doInBackground(Void... params) {
			String formatTimestamp;
			String formatTimestamp_base64;
			String sign_start;
			String signMd5;
			String signBase64;
			JSONObject paramJson = null;
			JSONObject result = null; 
			try {
				// 访问网络
				formatTimestamp = Util.formatTimeString();
				formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
						.getBytes());
				sign_start = "server" + formatTimestamp;
				signMd5 = Util.md5(sign_start);
				signBase64 = Base64Utils.encode(signMd5.getBytes());

				paramJson = new JSONObject();
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "NoteService");
				paramJson.put("service_Method", "cfileDelete");
				paramJson.put("id", cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
				paramJson.put("noteId", noteId);
				paramJson.put("fileId", fileId);
				result = new JSONObject(ReqServer._postJson("http://server.example:12544", paramJson));
				// Both branches return the server's result code, so the caller tells success from
				// failure by comparing it to "0".
				if (!"0".equals(result.getString("result"))) {
					return result.getString("result");
				}
				return result.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		
		protected void onPostExecute(String result) {
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
				waitDlg = null;
			}
			// A null result means the request failed with an exception, and no toast is shown.
			if (result != null) {
				if ("0".equals(result)) {
					Toast.makeText(NewMemorandumActivity.this, "删除附件成功",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(NewMemorandumActivity.this,
							"删除附件失败" + result, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * 录音文件下载
	 */
	class LoadVoiceTask extends AsyncTask<Void, Integer, File> {
		private ProgressDialog downDocumentDialog;
		private PowerManager.WakeLock mWakeLock;
		private LoadedImage li;
		private ImageView iv;

		public LoadVoiceTask(LoadedImage file, ImageView iv) {
			this.li = file;
			this.iv = iv;
		}

		
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			downDocumentDialog.setIndeterminate(false);
			downDocumentDialog.setMax(100);
			downDocumentDialog.setProgress(progress[0]);
		}

		
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog and the partial wake lock are created only on this instance's first run;
			// the lock keeps the CPU awake during the download and is released in onPostExecute.
			if (downDocumentDialog == null) {
				downDocumentDialog = new ProgressDialog(
						NewMemorandumActivity.this);
				downDocumentDialog.setMessage("正在加载文档数据中...");
				downDocumentDialog.setIndeterminate(true);
				downDocumentDialog
						.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				downDocumentDialog.setCancelable(true);
				// make sure CPU is not locked
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						getClass().getName());
				mWakeLock.acquire();
			}
			downDocumentDialog.show();
		}

		
		protected File doInBackground(Void... params) {
			InputStream is = null;
			OutputStream os = null;
			// The query string carries the same timestamp and signature as the upload, plus the
			// fileId of the item to fetch.
			String uploadUrl = "http://server.example/FileUtils/filedownload!filedown?";
			StringBuilder sb = new StringBuilder();
			String formatTimestamp;
			String formatTimestamp_base64;
			String sign_start;
			String signMd5;
			String signBase64;
			formatTimestamp = Util.formatTimeString();
			formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			sign_start = "server" + formatTimestamp;
			signMd5 = Util.md5(sign_start);
			signBase64 = Base64Utils.encode(signMd5.getBytes());
			sb.append("timestamp=");
			sb.append(formatTimestamp_base64);
			sb.append("&");
			sb.append("sign=");
			sb.append(signBase64);
			sb.append("&");
			sb.append("userId=");
			sb.append(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
			sb.append("&");
			sb.append("fileId=");
			sb.append(li.getFileid());
			sb.append("&");
			sb.append("deviceType=");
			sb.append("4");
			sb.append("&");
			sb.append("netType=");
			sb.append("1");
			File file = null;
			try {
				// getDownloadFilename throws IllegalArgumentException when the name resolves
				// outside the audio directory; the catch below turns that into a null result.
				file = new File(getDownloadFilename(li));
				// Any earlier copy is removed so that a fresh download replaces it.
				if (file.exists()) {
					file.delete();
				}
				uploadUrl = uploadUrl + sb.toString();
				HttpGet request = new HttpGet(uploadUrl);
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(request);

				// 获取网络数据
				if (httpResponse.getEntity().isStreaming()) {

					long contentLength = httpResponse.getEntity()
							.getContentLength();
					is = httpResponse.getEntity().getContent();
					long total = 0;
					os = new FileOutputStream(getDownloadFilename(li));
					byte[] data = new byte[4096];
					// Copies in 4096-byte chunks and reports progress only when the length is
					// known, e.g. 300,000 of 1,200,000 bytes gives 25.
					for (int count = 0; (count = is.read(data)) != -1;) {
						if (isCancelled()) {
							is.close();
							return null;
						}
						total += count;
						if (contentLength > 0) {
							publishProgress((int) (total * 100 / contentLength));
						}
						os.write(data, 0, count);
					}
				}
			} catch (Exception e) {
				// Any failure, including a network error, yields null, and onPostExecute reports
				// it with the storage-space toast.
				file = null;
			} finally {
				try {

					// Streams are closed in finally on every path; close errors are ignored.
					if (os != null) {
						os.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
				}
			}
			return file;
		}

		
		protected void onPostExecute(File result) {
			super.onPostExecute(result);
			mWakeLock.release();
			if (downDocumentDialog != null) {
				downDocumentDialog.dismiss();
			}
			if (result == null) {// 可判断磁盘不足或者网络不可用
				Toast.makeText(NewMemorandumActivity.this,
						"没有足够的存储空间写入文档,请清理本地存储空间", Toast.LENGTH_SHORT)
						.show();
			} else {
				//如果文件存在
				if (result.isFile()) {
					// Stores the local path so that playVoice reads the downloaded copy.
					li.setFilePath(result.getAbsolutePath());
					playVoice(li,iv);
				} else {// 返回的不是文件
					Toast.makeText(NewMemorandumActivity.this,
							"没有足够的存储空间写入文档,请清理本地存储空间", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}


	/**
	 * 录音适配器
	 *
	 */
	class VoiceAdapter extends BaseAdapter {
		private Context localContext;
		/**
		 * Public so that the activity and the upload task can read the list directly; setDateList
		 * replaces it wholesale.
		 */
		public List<LoadedImage> photos;

		public void setDateList(List<LoadedImage> photos) {
			this.photos = photos;
			notifyDataSetChanged();
		}

		public VoiceAdapter(Context context) {
			localContext = context;
			photos = new ArrayList<LoadedImage>();
		}

		public int getCount() {
			return photos.size();
		}

		public Object getItem(int position) {
			return photos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public void addPhoto(LoadedImage photo) {
			photos.add(photo);

		}

		public void removePhoto(LoadedImage photo) {
			// List.remove drops the first element equal to the argument, and the caller must
			// refresh the grid afterwards.
			photos.remove(photo);
		}

		public void clear() {
			photos.clear();
		}

		
		/**
		 * Reuses recycled rows through the Holder tag and rebinds the length label and both click
		 * listeners for the current item on every call.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) localContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.voice_list_item, null);
				holder = new Holder();
				holder.voice_length_tv = (TextView) convertView
						.findViewById(R.id.voice_length_tv);
				holder.play_voice_iv = (ImageView) convertView
						.findViewById(R.id.play_voice_iv);
				holder.voice_del = (ImageView) convertView
						.findViewById(R.id.voice_del);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final LoadedImage file =   photos.get(position);
			// createtime holds the recording length in seconds for voice items, so it is shown
			// with a seconds suffix.
			holder.voice_length_tv.setText(file.getCreatetime()+"秒");
			holder.voice_del
					.setOnClickListener(new View.OnClickListener() {

						
						public void onClick(View v) {
							final ConfirmDialog confirmDialog = new ConfirmDialog(NewMemorandumActivity.this, "提示", "确定要刪除吗 ", "确认", "取消");
					    	confirmDialog.show();
							confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {

								public void doConfirm() {
									delete_voice(file);
									confirmDialog.dismiss();
								}

								
								public void doCancel() {
									confirmDialog.cancel();
								}
							});
							
						}
					});
			final Holder playHolder = holder;
			holder.play_voice_iv
					.setOnClickListener(new View.OnClickListener() {

						
						public void onClick(View v) {
							if (file != null) {
								// A server recording is downloaded again on every tap before it
								// plays; a local recording plays straight from its path.
								if (file.getFileid() != null) {// 服务器上的录音先下载再播放，本地录音直接播放
									new LoadVoiceTask(file,
											playHolder.play_voice_iv)
											.execute();
								} else {
									playVoice(file, playHolder.play_voice_iv);
								}

							}
						}
					});

			return convertView;
		}

		class Holder {
			TextView voice_length_tv;
			ImageView play_voice_iv, voice_del;

		}

	}

	private String getDownloadFilename(LoadedImage file) {

		// The file name is appended directly to WAV_AUDIO_PATH, so that constant must end with a
		// separator; the directory is created if it is missing.
		String dirName = IHandlerParams.WAV_AUDIO_PATH;
		File f = new File(dirName);
		if (!f.exists()) {
			f.mkdirs();
		}
		String path = dirName + file.getFileName();
		// Rejects names such as ones containing ".." that resolve outside the audio directory.
		if (!isInsideDir(f, new File(path))) {
			throw new IllegalArgumentException("Invalid file name");
		}
		return path;
	}

	private static boolean isInsideDir(File dir, File target) {
		try {
			// Canonical paths resolve ".." and links, and the trailing separator stops a sibling
			// from matching, e.g. base "/a/voice/" does not prefix "/a/voice2/x". An IOException
			// counts as outside.
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return target.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	
	/**
	 * Returns true only for an existing, non-empty file inside the audio directory; a zero-length
	 * file is deleted and reported as missing.
	 */
	public boolean verifyFileExist(LoadedImage file) {

		String dirName = IHandlerParams.WAV_AUDIO_PATH;
		File f = new File(dirName + file.getFileName());
		if (!isInsideDir(new File(dirName), f)) {
			return false;
		}
		if (f.exists()) {
			if (f.exists() && f.length() == 0) {
				f.delete();
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops the progress timer before the player is released, so no further progress messages
		// are queued.
		if (mTimerTask != null) {

			mTimerTask.cancel();
		}

		if (mTimer != null) {

			mTimer.cancel();
		}

		if (mMediaPlayer != null) {

			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
		}
		super.onDestroy();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		
		// Message 0 refreshes the label as current/total from the player positions in whole
		// seconds, e.g. 5,300 ms and 12,000 ms pass 5 and 12 to transferRecordTime.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				voice_length_tv.setText(Util.transferRecordTime(mMediaPlayer
						.getCurrentPosition() / 1000)
						+ "/"
						+ Util.transferRecordTime(mMediaPlayer.getDuration() / 1000));
				break;
			}
			default:
				break;
			}
			// Passes the message on to the default Handler handling after the switch.
			super.handleMessage(msg);
		}

	};

	/**
	 * Toggles playback: if anything is playing it stops, otherwise this item starts. Tapping a
	 * second recording while one plays therefore only stops the first.
	 */
	private void playVoice(final LoadedImage li, final ImageView iv) {
		// 播放录音
		if (li != null) {
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
			}

			try {
				// Stopping cancels the timer, stops and resets the player, and restores the label
				// to the item's stored length, which must parse as an integer.
				if (mMediaPlayer.isPlaying()) {
					// 停止播放并恢复时长显示
					iv.setImageResource(R.drawable.play_voice_bottom);
					if (mTimerTask != null) {

						mTimerTask.cancel();
					}

					if (mTimer != null) {

						mTimer.cancel();
					}
					mMediaPlayer.stop();
					mMediaPlayer.reset();
					voice_length_tv.setText(Util.transferRecordTime(Integer
							.parseInt(li.getCreatetime())));
				} else {
					// The player is idle here because it is either new or was reset after the last
					// stop or completion, and setDataSource needs that state.
					mMediaPlayer.setDataSource(li.getFilePath());
					mMediaPlayer.prepare();
					iv.setImageResource(R.drawable.pause_voice_bottom);

					// The timer fires every 10 ms on its own thread and only posts a message, so
					// the label is updated on the main thread by the handler.
					mTimer = new Timer();
					mTimerTask = new TimerTask() {
											public void run() {
							if (mMediaPlayer == null) {
								return;
							}
							if (mMediaPlayer.isPlaying()) {
								handler.sendEmptyMessage(0);
							}
						}
					};
					mTimer.schedule(mTimerTask, 0, 10);

					mMediaPlayer
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								
								// On natural completion, the player is reset and the timer
								// cancelled so the next tap can set a new source; the icon and
								// length label are then restored.
								public void onCompletion(MediaPlayer mp) {
									if (mTimerTask != null) {

										mTimerTask.cancel();
									}

									if (mTimer != null) {

										mTimer.cancel();
									}
									mMediaPlayer.reset();
									voice_length_tv.setText(Util
											.transferRecordTime(Integer
													.parseInt(li
															.getCreatetime())));
									iv.setImageResource(R.drawable.play_voice_bottom);
								}
							});
					mMediaPlayer.start();
				}
			} catch (Exception e1) {
				// Any failure to load or start playback resets the player to idle and shows an
				// error toast.
				mMediaPlayer.reset();
				Toast.makeText(this, "语音文件读取发生错误！", Toast.LENGTH_LONG).show();
			}
		}
	}
}
