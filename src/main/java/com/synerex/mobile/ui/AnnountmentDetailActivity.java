/*
 * Shows one notice or announcement passed in through the "NOTICE" intent extra, and lets the user
 * mark or unmark it as a favourite. On start it runs GetDetailTask, which fetches the full detail
 * and its attachments and fills the views; if the item is still unread, it then runs
 * ReadNoticeTask to mark it read. Every request is a signed JSON post to the same endpoint. All
 * tasks change the shared announcement object, and finish, onDestroy and the back button return it
 * as the result, so the caller sees the new read and favourite state.
 */
package com.synerex.mobile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.adapter.DynamicFileAdapter;
import com.synerex.mobile.adapter.NewCommenImageGridAdapter;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.Announcement;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnountmentDetailActivity extends WrapActivity{
	private TextView topTitle,anntitle_tv,content_tv,signature_tv,createTime_tv;
	private ImageView collectstatus_iv;
	private NewCommenImageGridAdapter imageAdapter;
	private DynamicFileAdapter fileAdapter;
	/**
	 * Filled by GetDetailTask on the background thread and read only in its onPostExecute, after
	 * the background work has ended.
	 */
	private List<LoadedImage> fileList = new ArrayList<LoadedImage>();
	private WaitDialog waitDlg;
	private Announcement announcement;
	private LinearLayout file_gridview_ll;
	private GridView image_announcement_grid,file_announcement_grid;
	/**
	 * Writes a local record of each favourite request, whether it succeeded or failed.
	 */
	UserLogDao userLogDao;
	UserLog userLog=null;

	/**
	 * Builds the views before initDate, because initDate needs collectstatus_iv and the adapters.
	 * The grid click listeners come last because they read fields of adapters that initComponents
	 * creates. If the extra is missing, announcement stays null and nothing is loaded.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.announcement_detail);
		userLogDao=cta.getUserLogDao(this);
		Intent intent = getIntent();
		announcement = (Announcement)intent.getSerializableExtra("NOTICE");
		initComponents();
		initDate();
		image_announcement_grid.setOnItemClickListener(imageAdapter.messageImageClickItem);
		file_announcement_grid.setOnItemClickListener(fileAdapter.messageFileClickItem);
	}
	/**
	 * Relies on topTitle having been set by initTopMenu already, since that is the only place it
	 * is assigned. Type "1" gets the announcement title; any other type, including null, gets the
	 * notice title.
	 */
	public void initDate() {
		if(announcement != null) {
			if(announcement != null && !"1".equals(announcement.getType())) {
				topTitle.setText("通知详情");
	        } else {
	        	topTitle.setText("公告详情");
	        }
			// "0" means not favourited. Any other value, null included, shows the filled favourite
			// icon.
			if("0".equals(announcement.getCollectstatus())) {
	        	collectstatus_iv.setImageResource(R.drawable.shouchang_task);
	        } else {
	        	collectstatus_iv.setImageResource(R.drawable.shouchang_finish);
	        }
			PhoneState ph = new PhoneState(AnnountmentDetailActivity.this);
			if (ph.isConnectedToInternet()) {		
				// The detail is fetched only when online. Offline, only a dialog with a no-op
				// confirm button is shown, and the detail views stay empty.
				new AnnountmentDetailActivity.GetDetailTask().execute();
			}else{ 
				AlertDialog.Builder  builder  = new AlertDialog.Builder(AnnountmentDetailActivity.this);
				builder.setMessage("请检查网络状态是否正常");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				builder.show();
			}
		}
	}
	
	private void initComponents() {
		
		anntitle_tv = (TextView)findViewById(R.id.title_tv);
		content_tv = (TextView)findViewById(R.id.content_tv);
		signature_tv = (TextView)findViewById(R.id.signature_tv);
		createTime_tv = (TextView)findViewById(R.id.createTime_tv);
		collectstatus_iv = (ImageView)findViewById(R.id.collectstatus_iv);
		file_gridview_ll = (LinearLayout)findViewById(R.id.file_gridview_ll);
		image_announcement_grid = (GridView)findViewById(R.id.image_announcement_grid);
		file_announcement_grid = (GridView)findViewById(R.id.file_announcement_grid);
		imageAdapter = new NewCommenImageGridAdapter(this);
	    image_announcement_grid.setAdapter(imageAdapter);
	    fileAdapter = new DynamicFileAdapter(this);
	    file_announcement_grid.setAdapter(fileAdapter);
	    // Flips the icon straight away, before the server replies. CollectTask then reads the
	    // still-unchanged collectstatus to decide whether to send collect or collectCancel.
	    collectstatus_iv.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				PhoneState ph = new PhoneState(AnnountmentDetailActivity.this);
				if (ph.isConnectedToInternet()) {		
					if("0".equals(announcement.getCollectstatus())) {
						collectstatus_iv.setImageResource(R.drawable.shouchang_finish);
			        } else {
			        	collectstatus_iv.setImageResource(R.drawable.shouchang_task);
			        }
					new CollectTask().execute();
				}else{ 
					AlertDialog.Builder  builder  = new AlertDialog.Builder(AnnountmentDetailActivity.this);
					builder.setMessage("请检查网络状态是否正常");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
					builder.show();
				}
				
			}
		});
	    
		
		
	}
	/**
	 * Calls notifyDataSetChanged after each single add, so the grid redraws once per attachment.
	 */
	private void addFile(LoadedImage value) {
		fileAdapter.addPhoto(value);
		fileAdapter.notifyDataSetChanged();
	}
	private void addImage(LoadedImage value) {
		imageAdapter.addPhoto(value);
		imageAdapter.notifyDataSetChanged();
	}
	/**
	 * Clears any inherited title bar buttons and adds one left button. That button returns the
	 * current announcement as the result before closing.
	 */
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		topTitle = (TextView) findViewById(R.id.title_maintitle);
		topTitle.setText("公告详情");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("NOTICE", announcement);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
	
	/**
	 * Every exit sets RESULT_OK with the announcement, so read and favourite changes made here
	 * reach the calling screen.
	 */
	public void finish() {
		Intent data = new Intent();
		data.putExtra("NOTICE", announcement);
		setResult(RESULT_OK, data);
		super.finish();
	}
	
	protected void onDestroy() {
		Intent data = new Intent();
		data.putExtra("NOTICE", announcement);
		setResult(RESULT_OK, data);
		super.onDestroy();
	}
	
	/**
	 * Loads the full detail for announcement.getId() on behalf of the logged-in user. It returns
	 * the server's result code, or null on any exception.
	 */
	class GetDetailTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The wait dialog is created once and reused if this task runs again.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(AnnountmentDetailActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在加载数据");
			}
			waitDlg.show();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			String timestamp_base64,sign_md5,sign_base64,timestamp,sign_start;
			JSONObject paramJson;
			try {
				// The timestamp is sent Base64-encoded. The same timestamp is also used to build
				// the signature, so both values come from one call.
				timestamp=Util.formatTimeString();
				timestamp_base64=Base64Utils.encode(timestamp.getBytes());
				
				// request signature: base64 of md5(secret + timestamp)
				sign_start="SIGN_SECRET_PLACEHOLDER"+timestamp;
				sign_md5=Util.md5(sign_start);
				sign_base64=Base64Utils.encode(sign_md5.getBytes());
				
				paramJson = new JSONObject();
				paramJson.put("timestamp", timestamp_base64);
				paramJson.put("sign", sign_base64);
				paramJson.put("service_Type", "NoticeSearchService");
				paramJson.put("service_Method", "noticeDetail");
				// An empty string is sent when no user ID is stored.
				paramJson.put("id",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("noticeId",announcement.getId());
				JSONObject resultjson = new JSONObject(ReqServer._postJson("http://api.example:12544",paramJson));
				Log.v("TAG","=======___result:"+resultjson.getString("result"));
				// Fields are copied into announcement one by one. If a key is missing, the
				// JSONException stops the copying partway and null is returned, so any fields
				// already set stay changed.
				if("0".equals(resultjson.getString("result"))) {
					announcement.setTitle(resultjson.getString("title"));
					announcement.setContent(resultjson.getString("content"));
					announcement.setSignature(resultjson.getString("signature"));
					announcement.setCreateTime(resultjson.getString("createTime"));
					announcement.setCollectstatus(resultjson.getString("collectstatus"));
					Log.v("TAG","=======_____fileListCount:"+resultjson.getString("fileListCount"));
					// Any JSON error within one entry aborts the whole loop. Entries added before
					// it remain in fileList, but the null result means they are never shown.
					JSONArray newslistjsonArray = resultjson.getJSONArray("fileList");
			        List<JSONObject> newslist = JsonRpcUtils.resolveJsonArray(newslistjsonArray);
			        for (JSONObject jsnews : newslist) {
			        	LoadedImage loadedImage = new LoadedImage();
			        	loadedImage.setFileid(jsnews.getString("fileId"));
			        	loadedImage.setThumbFileId(jsnews.getString("fileThumbId"));
			        	loadedImage.setFileType(jsnews.getString("fileType"));
			        	loadedImage.setUsername(jsnews.getString("username"));
			    		loadedImage.setFileUserId(jsnews.getString("userId"));
			    		loadedImage.setSizeNum(jsnews.getString("sizeNum"));
			    		loadedImage.setFileName(jsnews.getString("filename"));
			    		loadedImage.setCreatetime(jsnews.getString("createTime"));
			    		fileList.add(loadedImage);
					}
					result = resultjson.getString("result");
				}else {
					result = resultjson.getString("result");
				}
			} catch (JSONException e) {
					e.printStackTrace();
			} catch (Exception e) {
					e.printStackTrace();
			}
			return result;
		}
		
	
		@Override
		protected void onPostExecute(String result) {
			// A null result closes the dialog and shows nothing at all, not even the error toast.
			if(waitDlg != null && waitDlg.isShowing())
				waitDlg.close();
			if(result != null) {
				if("0".equals(result)) {
					anntitle_tv.setText(announcement.getTitle());
			        content_tv.setText(announcement.getContent());
			        signature_tv.setText(announcement.getSignature());
			        // Keeps the first 16 characters. For a value shaped like "yyyy-MM-dd
			        // HH:mm:ss", that keeps everything through the minutes. A shorter string
			        // throws StringIndexOutOfBoundsException.
			        createTime_tv.setText(announcement.getCreateTime().substring(0, 16));
			        if("0".equals(announcement.getCollectstatus())) {
			        	collectstatus_iv.setImageResource(R.drawable.shouchang_task);
			        } else {
			        	collectstatus_iv.setImageResource(R.drawable.shouchang_finish);
			        }
			        // Only unread items, status "0", are reported as read. The local status is
			        // updated later by ReadNoticeTask.
			        if("0".equals(announcement.getStatus())) {
						//更新数据到服务器
						new ReadNoticeTask().execute();
					}
					for (LoadedImage li : fileList) {
						// Names ending in one of the fileEndingImage suffixes go to the image
						// grid. All other names are listed as files.
						if(!Util.checkEndsWithInStringArray(li.getFileName(),getResources().getStringArray(R.array.fileEndingImage))) {	
							if(!TextUtils.isEmpty(li.getSizeNum())){
								// Long.valueOf normalises the number before "K" is appended, so
								// "0120" becomes "120K". A non-numeric value throws
								// NumberFormatException here on the UI thread. An empty value gets
								// lowercase "0k".
								li.sizeNum=Long.valueOf(li.getSizeNum())+"K";
							}else{
								li.sizeNum="0k";
							}
						    addFile(li);
						    // The file section is hidden until the first non-image attachment
						    // arrives.
						    if(file_gridview_ll.getVisibility() == View.GONE){
						    	file_gridview_ll.setVisibility(View.VISIBLE);
						    }
				    	}else{
				    		addImage(li);
				    	}
			    	}
				} else {
					Toast.makeText(AnnountmentDetailActivity.this,"加载详情出现错误", Toast.LENGTH_SHORT).show();
					Log.e("TAG","AnnDetail______=="+result);
				}
			}
		}
	}
	
	/**
	 * Tells the server this user has read the notice. No UI changes, only the local status.
	 */
	class ReadNoticeTask extends AsyncTask<Void, Void, String> {
		
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			String timestamp_base64,sign_md5,sign_base64,timestamp,sign_start;
			JSONObject paramJson;
			
			// Signing is done outside the try block, so an exception here is not caught by this
			// method.
			timestamp=Util.formatTimeString();
			timestamp_base64=Base64Utils.encode(timestamp.getBytes());
			
			sign_start="SIGN_SECRET_PLACEHOLDER"+timestamp;
			sign_md5=Util.md5(sign_start);
			sign_base64=Base64Utils.encode(sign_md5.getBytes());
			
			try {
				paramJson = new JSONObject();
				paramJson.put("timestamp", timestamp_base64);
				paramJson.put("sign", sign_base64);
				paramJson.put("service_Type", "NoticeService");
				paramJson.put("service_Method", "readMsg");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("noticeId", announcement.getId());
				JSONObject resultjson = new JSONObject(ReqServer._postJson("http://api.example:12544",paramJson));
				result = resultjson.getString("result");
			}catch (JSONException e) {			
					e.printStackTrace();
			}catch (Exception e) {
					e.printStackTrace();	
			}
				
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result != null) {
				if("0".equals(result)) {
					// Only the local copy changes. It reaches the caller through the activity
					// result.
					announcement.setStatus("1");//read
				} else {
					Log.v("TAG","READNOTICE______=="+result);
				}
			}
		}
	}
	
	/**
	 * Sends collect when collectstatus is "0", and collectCancel otherwise. The local state and
	 * icon are changed only in onPostExecute, and only on success.
	 */
	class CollectTask extends AsyncTask<Void, Void, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disabling the icon blocks a second tap while a request is in flight. A second
			// request would read the same unchanged collectstatus.
			collectstatus_iv.setClickable(false);
		}
		
		@Override
		protected String doInBackground(Void... params) {
			
			String timestamp_base64,sign_md5,sign_base64,timestamp,sign_start;
			JSONObject paramJson;
			timestamp=Util.formatTimeString();
			timestamp_base64=Base64Utils.encode(timestamp.getBytes());
			
			sign_start="SIGN_SECRET_PLACEHOLDER"+timestamp;
			sign_md5=Util.md5(sign_start);
			sign_base64=Base64Utils.encode(sign_md5.getBytes());
			String result = null;
			try {
				paramJson = new JSONObject();
				paramJson.put("timestamp", timestamp_base64);
				paramJson.put("sign", sign_base64);
				paramJson.put("service_Type", "NoticeService");
				if("0".equals(announcement.getCollectstatus())) {
					paramJson.put("service_Method", "collect");
				} else {
					paramJson.put("service_Method", "collectCancel");
				}
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("noticeId", announcement.getId());
				JSONObject resultjson = new JSONObject(ReqServer._postJson("http://api.example:12544",paramJson));
				// A user log is saved on the background thread whether the server accepts or
				// rejects the request. Code "310024" is used for announcements (type "1") and
				// "310035" for notices. Success is stored with status "1" and no error details;
				// failure with status "0", a message and the raw response. If the post or parse
				// throws, no log is written.
				if(resultjson.getString("result").equals("0")) {
					 if("1".equals(announcement.getType())) {
				       userLog=new UserLog("310024","收藏公告",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),"1",null,null,"4");
				       userLogDao.saveUserLog(userLog);
				  	}else{
				  		userLog=new UserLog("310035","收藏通知",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),"1",null,null,"4");
				  	 	userLogDao.saveUserLog(userLog);
				  	} 
    			}else{
	    			if("1".equals(announcement.getType())) {
	    				userLog=new UserLog("310024","收藏公告",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),"0","收藏公告失败",resultjson.toString(),"4");
				  		 userLogDao.saveUserLog(userLog);
				  	}else{
				  		userLog=new UserLog("310035","收藏通知",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),"0","收藏通知失败",resultjson.toString(),"4");
				  		userLogDao.saveUserLog(userLog);
				  	}
	 
    			}
				result = resultjson.getString("result");
			}catch (JSONException e) {			
					e.printStackTrace();
			}catch (Exception e) {
					e.printStackTrace();	
			}
				
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Re-enabled in every case, including a null result, so the icon never stays locked.
			collectstatus_iv.setClickable(true);
			if(result != null) {
				
				if("0".equals(result)) {
					// The same "0" check that chose the request in doInBackground decides which
					// way to toggle. Collect success sets "1"; cancel success sets "0".
					if("0".equals(announcement.getCollectstatus())) {
						announcement.setCollectstatus("1");
						collectstatus_iv.setImageResource(R.drawable.shouchang_finish);
						Toast.makeText(AnnountmentDetailActivity.this,"收藏成功", Toast.LENGTH_SHORT).show();
			        } else {
			        	announcement.setCollectstatus("0");
			        	collectstatus_iv.setImageResource(R.drawable.shouchang_task);
			        	Toast.makeText(AnnountmentDetailActivity.this,"取消收藏成功", Toast.LENGTH_SHORT).show();
			        }	
				} else {
					// On failure collectstatus is left as it was, so the message names the action
					// that was attempted.
					if("0".equals(announcement.getCollectstatus())) {
						Toast.makeText(AnnountmentDetailActivity.this,"收藏失败", Toast.LENGTH_SHORT).show();
			        } else {
			        	Toast.makeText(AnnountmentDetailActivity.this,"取消收藏失败", Toast.LENGTH_SHORT).show();
			        }
					Log.v("TAG","COLLECTNOTICT_____=="+result);
				}
			}
		}
		
	}
	
}
