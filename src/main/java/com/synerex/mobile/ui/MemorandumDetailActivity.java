/*
 * Shows one memorandum passed in the launching intent: its text and formatted creation time appear
 * at once, then a background request fetches its attachments and splits them into images shown in
 * a grid and one voice clip. Tapping the play icon downloads the clip to local audio storage on
 * first use and then plays that file, with a timer and handler refreshing an elapsed/total label;
 * onPause stops the timer and releases the player. The save button posts the edited text with the
 * note id and, on success, opens the memorandum list and finishes. Every server call builds the
 * same signature: MD5 of "server" plus a formatted timestamp, Base64-encoded, sent beside the
 * Base64 timestamp.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.synerex.mobile.constant.IHandlerParams;
import com.synerex.mobile.entity.Memorandum;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.PictureUtil;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemorandumDetailActivity extends WrapActivity {
	
	private GridView pic_grid;
	private LinearLayout file_gridview_ll, voice_gridview_ll;
	private ImageGridAdapter imageAdapter;
	private WaitDialog waitDlg;
	private Memorandum mMemorandum;
	/**
	 * Filled by GetDetailTask on its background thread and read back in its onPostExecute on the
	 * main thread.
	 */
	private List<LoadedImage> fileList=new ArrayList<LoadedImage>();
	private ImageView play_voice_iv;
	private TextView create_time_tv,voice_length_tv;
	/**
	 * Set from the attachment's "voiceTime" value and shown with a seconds suffix once loading
	 * finishes.
	 */
	private String voiceTime;
	/**
	 * A non-null voiceId marks that the note has a voice clip; voiceName supplies the local file
	 * name under the audio directory.
	 */
	private String voiceId,voiceName;
	private EditText content_et;
	/**
	 * Absolute path of the downloaded voice file; null means nothing is downloaded yet, so
	 * play_voice downloads before playing.
	 */
	private String VIDEO_PLAY_URL;
	/**
	 * Same value as voiceTime, parsed as an integer number of seconds to restore the length label
	 * after playback stops.
	 */
	private String taskVoiceTime=null;
	private TextView rightBtn;
	/**
	 * Starts as the intent's memorandum id and is replaced by the id the server returns after a
	 * save; UpLoadNoteTask sends it.
	 */
	private String noteId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memorandum_detail);
		// The intent must carry a Serializable "Memorandum" extra, since the next line
		// dereferences it.
		mMemorandum = (Memorandum) getIntent().getSerializableExtra("Memorandum");
		noteId=mMemorandum.getId();
		initComponents();
		// Attached only after initComponents, because that is where imageAdapter is created.
		pic_grid.setOnItemClickListener(imageAdapter.messageImageClickItem);
	}

	private void initComponents(){
		file_gridview_ll=(LinearLayout) this.findViewById(R.id.file_gridview_ll);
		voice_gridview_ll=(LinearLayout) this.findViewById(R.id.voice_gridview_ll);
		pic_grid=(GridView) this.findViewById(R.id.pic_grid);
		play_voice_iv=(ImageView) this.findViewById(R.id.play_voice_iv);
		voice_length_tv=(TextView) this.findViewById(R.id.voice_length_tv);
		content_et=(EditText) this.findViewById(R.id.content_et);
		create_time_tv=(TextView) findViewById(R.id.create_time_tv);
		imageAdapter=new ImageGridAdapter();
		pic_grid.setAdapter(imageAdapter);
		if(mMemorandum!=null){
			content_et.setText(mMemorandum.getContent());
			// The server's dash-separated timestamp is parsed and reformatted with year, month and
			// day markers; an unparsable value leaves the label unchanged.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			try {
				create_time_tv.setText( new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(df.parse(mMemorandum.getCreateTime())) );
			} catch (ParseException e) {
				e.printStackTrace();
			}  
		}
		// Detail loading starts only when a connection is reported; otherwise a dialog appears and
		// both attachment areas stay hidden.
		PhoneState state=new PhoneState(cta);
		if(state.isConnectedToInternet()){
			new GetDetailTask().execute();
		}else{
			showDialog("请检查网络状态是否正常", this);
		}
	}

	/**
	 * Dispatches clicks by view id; only the play icon is handled.
	 */
	public void Onclick(View view) {
		switch(view.getId()){
		case R.id.play_voice_iv:
			play_voice();
			break;
		}
		
	}
	
	/**
	 * Does nothing until detail loading has found a voice clip; the first tap downloads it, and
	 * later taps toggle playback.
	 */
	private void play_voice(){
		if(voiceId!=null){
			if (VIDEO_PLAY_URL == null) {
				new LoadVoiceTask().execute();
			}else{
				playVoice();
			}
		}
	}
	
	@Override  
	protected void onPause() {
		// Cancelling the timer first stops new progress messages from reaching the handler while
		// the player is released below.
		if(mTimerTask!=null){
			mTimerTask.cancel();
		}
		if(mTimer!=null){
			mTimer.cancel();
		}
		if(mMediaPlayer!=null){
			// stop is wrapped because the player can throw in some states; release still runs in
			// finally, and playVoice recreates the player when it is next needed.
			try{
				if(mMediaPlayer.isPlaying()){
					mMediaPlayer.stop();
				}
			}catch(Exception e){
				
			}finally{
				mMediaPlayer.release();
				mMediaPlayer=null;
			}
		}
		super.onPause();
	}

	/**
	 * Fetches the note's attachment list; the background step turns each JSON entry into a
	 * LoadedImage, and the UI step routes images to the grid and the voice entry to the voice
	 * fields.
	 */
	class GetDetailTask extends AsyncTask<Void, Void,String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created once and then reused, including by UpLoadNoteTask.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(MemorandumDetailActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在加载数据");
			}
			waitDlg.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// A fresh timestamp is used for each request, so the sign value differs on every
				// call.
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils
				.encode(formatTimestamp.getBytes());
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());

				JSONObject paramJson = new JSONObject();
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "NoteSearchService");
				paramJson.put("service_Method", "noteDetail");
				// "id" is the logged-in user id from shared preferences, or an empty string when
				// none is stored.
				paramJson.put("id",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("noteId", mMemorandum.getId());

				String content = ReqServer._postJson("http://www.app-server.example:12544", paramJson);
				JSONObject result = new JSONObject(content);
				Log.v("TAG", "=======___result:"+result.getString("result"));
				// Only result "0" counts as success; every fileList entry must have all five keys
				// read below, or getString throws and the task returns null.
				if("0".equals(result.getString("result"))){
					Log.v("TAG", "=======_____fileListCount:"+result.getString("fileListCount"));
					JSONArray typesJsonArray = result.getJSONArray("fileList");
						List<JSONObject> jsList = JsonRpcUtils.resolveJsonArray(typesJsonArray);
						for (JSONObject jsnews : jsList) {
							LoadedImage loadedImage = new LoadedImage();
							loadedImage.setFileid(jsnews.getString("fileId"));
							loadedImage.setThumbFileId(jsnews.getString("fileThumbId"));
							loadedImage.setFileType(jsnews.getString("type"));
							loadedImage.setFileName(jsnews.getString("filename"));
							// For a voice clip this "createtime" slot actually holds its length in
							// seconds, which is later shown as the label.
							loadedImage.setCreatetime(jsnews.getString("voiceTime"));
							fileList.add(loadedImage);
						}
				}
				return result.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached on any network or parse failure; onPostExecute then just closes the dialog.
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
			}
			if (result == null) { 
			} else {
				if ("0".equals(result)) {
					for(LoadedImage li:fileList){
						// Type "1" marks an image; any other type is taken as the voice clip, so
						// with several non-image entries the last one wins.
						if("1".equals(li.getFileType())){
							addImage(li);
						}else{
							voiceTime=li.getCreatetime();
							voiceId=li.getFileid(); 
							voiceName=li.getFileName();
							taskVoiceTime=li.getCreatetime();
						}
					}
					// The picture area becomes visible only when at least one image was added.
					if(!imageAdapter.photos.isEmpty()){//保证图片不是空值才加载
						file_gridview_ll.setVisibility(View.VISIBLE);
					}
					if(voiceId!=null){
						voice_gridview_ll.setVisibility(View.VISIBLE);
						// For example, a voiceTime of "12" shows as "12秒".
						voice_length_tv.setText(voiceTime+"秒");
					}
				} else {
					Toast.makeText(MemorandumDetailActivity.this, "加载详情出现错误", Toast.LENGTH_SHORT).show();
					Log.e("TAG", "AnnDetail______==" + result);
				}
			}
		}

	}

	/**
	 * Backs the picture grid: it sizes cells from the screen width and, for each item, uses a
	 * local copy when one of sufficient size exists, otherwise loads the image from the server
	 * through ImageLoader.
	 */
	private class ImageGridAdapter extends BaseAdapter{

		public int screenWidth = 0;
		public int screenHeight = 0;
		private String userId;
		public ArrayList<LoadedImage> photos;
		private LoadedImage loadImage;

		public ImageGridAdapter(){
			WindowManager windowManager = getWindowManager();//获取窗口管理
			DisplayMetrics dm = new DisplayMetrics();//用dm来获取屏幕分辨率
			windowManager.getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			// Captured once at construction and used in download URLs and item clicks.
			userId=cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
			photos = new ArrayList<LoadedImage>();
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
		 * Builds a signed GET download URL with the timestamp/sign pair, the file id and fixed
		 * deviceType 4 and netType 1; each call makes a new timestamp, so the URL for the same
		 * file changes.
		 */
		public String getHttpImageFileAddress(String fileId) {// 获取图像的http地址
			String uploadUrl = "http://www.app-server.example/FileUtils/filedownload!filedown?";
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			return uploadUrl + "timestamp=" + formatTimestamp_base64 + "&" + "sign="
			+ signBase64 + "&" + "userId=" + userId + "&" + "fileId=" + fileId + "&"+ "deviceType=" + "4" + "&"+ "netType=" + "1";
		}
		
		/**
		 * Looks under PHOTO_PATH for the last path segment of imageName; files under 1024 bytes
		 * are counted as missing and deleted, so they get fetched again.
		 */
		public boolean isImageExist(String imageName) {
			File file = new File(IHandlerParams.PHOTO_PATH, localFileName(imageName));
			boolean exists=false;
			if (file.exists()) {
				if(file.length()>=1024){
					exists=true;
				}else{
					file.delete();
				}
			}
			return exists;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Viewholder holder;
			if (convertView == null) {
				holder = new Viewholder();
				convertView = holder.view;
				convertView.setTag(holder);
			} else {
				holder = (Viewholder) convertView.getTag();
			}

			// With a 1080-pixel-wide screen, one photo becomes a 1040x1040 single column and two
			// become 500x500 in two columns; three or more keep the Viewholder's 320x320 size
			// (1080/3 - 40).
			if (getCount() == 1) {
				pic_grid.setNumColumns(1);
				holder.show_photo.setLayoutParams(new LinearLayout.LayoutParams(screenWidth - 40,
					 screenWidth - 40));
			} else if (getCount() == 2) {
				pic_grid.setNumColumns(2);
				holder.show_photo.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2 - 40,
					 screenWidth / 2 - 40));
			}

			loadImage = photos.get(position);
			// Tagging the view with the file id lets the view be identified after it is recycled.
			holder.show_photo.setTag(loadImage.getFileid());
			String tmpImageUrl = loadImage.getFileid();
			String tmpThumbImageUrl = loadImage.getThumbFileId();
			boolean imageExist=isImageExist(loadImage.getFileName());
			if(imageExist){//存储中有该图片
				File file=new File(IHandlerParams.PHOTO_PATH, localFileName(loadImage.getFileName()));
				holder.show_photo.setImageBitmap(PictureUtil.getSmallBitmap(screenWidth,
					            screenHeight,file.getAbsolutePath()));
			}else{//使用universalImageload请求网络
				// The thumbnail id is preferred; the full file id is used only when no thumbnail
				// id is present.
				if(tmpThumbImageUrl!=null){
					ImageLoader.getInstance().displayImage(getHttpImageFileAddress(tmpThumbImageUrl),
							holder.show_photo, Util.getViewPagerOption());
				}else{
					ImageLoader.getInstance().displayImage(getHttpImageFileAddress(tmpImageUrl),
							holder.show_photo, Util.getViewPagerOption());
				}
			}
			return convertView;
		}
		
		/**
		 * Inflates the item layout when constructed and gives the image a default square of one
		 * third of the screen width minus 40, cropped to fill.
		 */
		private class Viewholder {
			public View view = LayoutInflater.from(MemorandumDetailActivity.this).inflate(R.layout.message_imageview,
				 null);
			public ImageView show_photo = (ImageView) view
			.findViewById(R.id.message_item_imageview);

			public Viewholder() {
				show_photo.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 3 - 40, screenWidth / 3 - 40));
				show_photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
		}

		/**
		 * Tapping a picture opens the full file through LoadDocumentDataTask, using the file id,
		 * name, user id and size.
		 */
		public AdapterView.OnItemClickListener messageImageClickItem = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LoadedImage li=photos.get(position);
				new LoadDocumentDataTask(MemorandumDetailActivity.this,li.getFileid(),
						li.getFileName(),userId,li.getSizeNum()).execute();
			}
		};

	}

	private void addImage(LoadedImage value) {
		// notifyDataSetChanged makes the grid call getView again, so the column count is
		// recalculated for the new photo count.
		imageAdapter.addPhoto(value);
		imageAdapter.notifyDataSetChanged();
	}

	/**
	 * Replaces the header contents with a back button and a save label; saving posts only when the
	 * typed content is not empty by Util.isEmpty.
	 */
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView mainTitle=(TextView)  	this.findViewById(R.id.title_maintitle);
		mainTitle.setText("详情");
		Button b =addLeftButton();
		b.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MemorandumDetailActivity.this.finish();
			}
		});
		// addRightNewButton returns the right header container, so the click listener covers that
		// whole area rather than just the label.
		rightTitle = addRightNewButton();
		rightTitle.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content=content_et.getText().toString();
				if(!com.tencent.utils.Util.isEmpty(content)){
					new UpLoadNoteTask().execute();
				}
			}
		});
	}

	@Override
	public Button addLeftButton() {
		Button b=new Button(this);
		this.setImageByOriginalSize(b, R.drawable.return_btn_selector, leftTitle);
		// Left padding is 10dp scaled to density; the other paddings are raw pixels.
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(b);
		b.setGravity(Gravity.LEFT);
		return b;
	}
	
	/**
	 * Adds the save label to the right header and returns the container, not the label.
	 */
	private LinearLayout addRightNewButton() {
		rightBtn = new TextView(this);
		rightTitle.setPadding(10, 4, DimenUtil.dip(this, 10), 4);
		rightBtn.setText("保存");
		rightTitle.addView(rightBtn);
		rightBtn.setGravity(Gravity.RIGHT);
		return rightTitle;
	}
	
	
	/**
	 * Keeps only the last path segment so the local file sits directly in the target directory;
	 * for example "a/b/c.amr" becomes "c.amr", and null passes through as null.
	 */
	private static String localFileName(String name) {
		if (name == null) {
			return null;
		}
		return new File(name).getName();
	}
	
	/**
	 * Creates the audio directory if it is missing; the path is built by plain concatenation, so
	 * WAV_AUDIO_PATH must end with a separator.
	 */
	private String getDownloadFilename(){
		String dirName=IHandlerParams.WAV_AUDIO_PATH;
		File dir = new File(dirName);
		if (!dir.exists()){
			dir.mkdirs();
		}
		return dirName + localFileName(voiceName);
	}
	
	
	/**
	 * A zero-length file is deleted and reported as missing; any non-empty file counts as present.
	 */
	public boolean verifyFileExist() {
		String dirName=IHandlerParams.WAV_AUDIO_PATH;
		File file = new File(dirName+localFileName(voiceName));
		boolean exist=false;
		if (file.exists()) {
			if (file.exists() && file.length() == 0) {
				file.delete();
			} else {
				exist=true;
			}
		}
		return exist;
		
	}
	/**
	 * Shared by playVoice, the completion listener, the handler and onPause.
	 */
	private MediaPlayer mMediaPlayer;
	private Timer mTimer;
	private TimerTask mTimerTask;

	/**
	 * Toggles playback: while playing, it stops and resets the player and restores the icon and
	 * total-length label; otherwise it loads the local file, prepares synchronously, starts a 10
	 * ms progress timer and plays.
	 */
	private void playVoice(){
		if(VIDEO_PLAY_URL != null){
			if(mMediaPlayer == null){
				mMediaPlayer = new MediaPlayer();
			}
			try {
				if(mMediaPlayer.isPlaying()){
					play_voice_iv.setImageResource(R.drawable.play_voice_bottom);
					if(mTimerTask!=null){
						mTimerTask.cancel();
					}
					if(mTimer!=null){
						mTimer.cancel();
					}
					mMediaPlayer.stop();
					mMediaPlayer.reset();
					voice_length_tv.setText(Util.transferRecordTime(Integer.parseInt(taskVoiceTime)));
				}else{
					// setDataSource works only on an idle player; the reset calls after stop,
					// completion or error return the player to that state.
					mMediaPlayer.setDataSource(VIDEO_PLAY_URL);
					mMediaPlayer.prepare();
					play_voice_iv.setImageResource(R.drawable.pause_voice_bottom);
					mTimer = new Timer();
					mTimerTask = new TimerTask()  
                    {  
                        public void run()  
                        {  
                            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {  
                                handler.sendEmptyMessage(0);    
                            }  
                        }  
                    };  
                    // The timer runs on its own thread every 10 ms; it only posts a message,
                    // because views may be changed only on the main thread.
                    mTimer.schedule(mTimerTask, 0, 10);  
					mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							if(mTimerTask!=null){
								mTimerTask.cancel();
							}
							if(mTimer!=null){
								mTimer.cancel();
							}
							// Resetting lets the next tap call setDataSource again.
							mMediaPlayer.reset();
							// taskVoiceTime must parse as an integer; for example "12" is passed
							// as 12 seconds to transferRecordTime.
							voice_length_tv.setText(Util.transferRecordTime(Integer.parseInt(taskVoiceTime)));
							play_voice_iv.setImageResource(R.drawable.play_voice_bottom);
						}
					});
					mMediaPlayer.start();
				}
			} catch (Exception e1) {
				// Reset to idle so that a later tap can retry; the message reports a voice file
				// read error.
				mMediaPlayer.reset();
				Toast.makeText(this, "语音文件读取发生错误！", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Runs on the main thread; for example, position 65000 ms and duration 120000 ms show
	 * transferRecordTime(65) + "/" + transferRecordTime(120).
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){    
		public void handleMessage(Message msg)
		{
			if(msg.what == 0)
			{
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {    
                	voice_length_tv.setText(Util.transferRecordTime(mMediaPlayer.getCurrentPosition()/1000)
                			+"/"+Util.transferRecordTime(mMediaPlayer.getDuration()/1000));    
                } 
			}
		}
	};

	/**
	 * Downloads the voice clip into the audio directory with a percentage dialog, then stores its
	 * path in VIDEO_PLAY_URL and starts playback.
	 */
	class LoadVoiceTask extends AsyncTask<Void, Integer, File> {
		private ProgressDialog downDocumentDialog;
		private PowerManager.WakeLock mWakeLock;

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// if we get here, length is known, now set indeterminate to false
			downDocumentDialog.setIndeterminate(false);
			downDocumentDialog.setMax(100);
			downDocumentDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (downDocumentDialog == null) {
				downDocumentDialog = new ProgressDialog(MemorandumDetailActivity.this);
				downDocumentDialog.setMessage("正在加载文档数据中...");
				downDocumentDialog.setIndeterminate(true);
				downDocumentDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				downDocumentDialog.setCancelable(true);
				// take CPU lock to prevent CPU from going off if the user
				// presses the power button during download
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				// The wake lock is taken only when the dialog is first created, and is released in
				// onPostExecute.
				mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
				mWakeLock.acquire();

			}
			downDocumentDialog.show();
		}

		@Override
		protected File doInBackground(Void... params) {
			InputStream is = null;
			OutputStream os = null;
			String uploadUrl = "http://www.app-server.example/FileUtils/filedownload!filedown?";
			StringBuilder sb = new StringBuilder();
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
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
			sb.append(voiceId);
			sb.append("&");
			sb.append("deviceType=");
			sb.append("4");
			sb.append("&");
			sb.append("netType=");
			sb.append("1");
			try {
				// An earlier copy is deleted first, so a stale or partial file is not reused.
				File file = new File(getDownloadFilename());
				if (file.exists()) {
					file.delete();
				}
				uploadUrl += sb.toString();
				HttpGet request = new HttpGet(uploadUrl);
				DefaultHttpClient client = new DefaultHttpClient();
				HttpResponse httpResponse = client.execute(request);

				// The data is copied in 4 KB chunks; progress is published only when the server
				// reports a length, for example 40960 of 102400 bytes gives 40.
				if (httpResponse.getEntity().isStreaming()) {
					long contentLength = httpResponse.getEntity().getContentLength();
					long total = 0;
					is = httpResponse.getEntity().getContent();
					os = new FileOutputStream(getDownloadFilename());
					byte[] b = new byte[1024 * 4];
					int len = 0;

					while ((len = is.read(b)) != -1) {
						// Cancelling closes the input and returns null; AsyncTask then calls
						// onCancelled instead of onPostExecute.
						if (isCancelled()) {
							is.close();
							return null;
						}
						total += len ;
						if (contentLength > 0) {
							publishProgress((int) (total * 100 / contentLength));
						}
						os.write(b, 0, len);
					}
				}
				return file;
			} catch (Exception e) {
				try {
					if (os != null) {
						os.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException ex) {
				}
				return null;
			} finally {
				try {
					if (os != null) {
						os.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {

				}
			}
		}

		@Override
		protected void onPostExecute(File result) {
			super.onPostExecute(result);
			mWakeLock.release();
			if (downDocumentDialog != null) {
				downDocumentDialog.dismiss();
			}
			// isFile separates a written file from an absent one; both failure branches show the
			// same storage-space message.
			if (result != null) {
				if (result.isFile()) {
					VIDEO_PLAY_URL = result.getAbsolutePath();
					playVoice();
				} else {
					Toast.makeText(MemorandumDetailActivity.this, "没有足够的存储空间写入文档,请清理本地存储空间", Toast.LENGTH_SHORT)
					.show();
				}
			} else {
				Toast.makeText(MemorandumDetailActivity.this, "没有足够的存储空间写入文档,请清理本地存储空间", Toast.LENGTH_SHORT)
				.show();
			}
		}

	}
	
	/**
	 * Posts the edited content as NoteService/note with the current noteId; on result "0" it
	 * stores the returned id, opens the memorandum list and finishes.
	 */
	class UpLoadNoteTask extends AsyncTask<Void, Void, JSONObject>{
		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(MemorandumDetailActivity.this);
				waitDlg.setStyle(1);
			}
			if (!waitDlg.isShowing()) {
				waitDlg.show();
			}
			// The text is set on every run, because the dialog may be reused from detail loading
			// with different text.
			waitDlg.setText("正在更新备忘录");
			super.onPreExecute();
		}
		
		@Override
		protected JSONObject doInBackground(Void... params) {
			try{
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils
				.encode(formatTimestamp.getBytes());
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
	
				JSONObject paramJson = new JSONObject();
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "NoteService");
				paramJson.put("service_Method", "note");
				paramJson.put("id",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("content", content_et.getText().toString());
				paramJson.put("noteId", noteId);

				String content = ReqServer._postJson("http://www.app-server.example:12544", paramJson);
				return new JSONObject(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}  catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// On a network or parse failure the dialog closes and no message is shown; a non-zero
			// result is handled the same way.
			if(result==null){
				if(waitDlg.isShowing()){
					waitDlg.close();
				}
				return;
			}
			try {
				if ("0".equals(result.getString("result"))) {
					// The id returned by the server is stored in both noteId and the memorandum
					// object.
					noteId= result.getString("noteId");
					mMemorandum.setId(noteId);
					Toast.makeText(MemorandumDetailActivity.this, "保存成功！", Toast.LENGTH_SHORT).show();
					Intent date=new Intent(MemorandumDetailActivity.this, MemorandumActivity.class);
					startActivity(date);
					finish();
				} else {
					if (waitDlg.isShowing()) {
						waitDlg.close();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}

}
