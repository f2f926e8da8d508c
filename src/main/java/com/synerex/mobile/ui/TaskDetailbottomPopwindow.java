/*
 * Builds a full-screen popup with a dim backdrop that offers three ways to share a task, and
 * animates its grid of share options and its cancel icon when it opens and closes. The constructor
 * inflates the layout, wires the listeners in init, starts the entry animations, then reads the
 * task's name and qrcode link into title and url. If the link is null, ShareTask asks the server
 * for it and fills url when the reply arrives. Tapping a grid item dismisses the popup and, only
 * when url is non-null, hands title, url and description to WeixinShare or builds a Bundle for the
 * QQ share SDK. Three AsyncTask inner classes post signed JSON requests to the same server
 * endpoint.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.Task;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.util.WeixinShare;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskDetailbottomPopwindow extends PopupWindow{
   
	private Activity activity;
	private View parent;
	private ImageView cancel;
	private GridView msg_release_pop;
	private RelativeLayout msg_release_pop_layout;
	private DocumentRightMoreView dmoreview;
	/**
	 * calcelEnterAin and calcelExitAin each replace both fields. Only the forward rotation is
	 * started on the cancel icon.
	 */
	private RotateAnimation animation,reverseAnimation; 
	private Task taskDynamic;
	private String title;
	/**
	 * Null means no share link is known yet, and onItemClick refuses to share while it is null. It
	 * is set by the constructor from the task, or later by ShareTask.onPostExecute on the UI
	 * thread.
	 */
	public String url;
	
	private AppContext cta;
	private String userid;
	
	private QQShare mQQShare = null;	
	

	Tencent tencent;
	private int shareType_qq_zone = 1;
	/**
	 * Because this stays at the default type and mExtarFlag stays 0, the QQ branch always fills in
	 * title, target URL and summary, and shows neither qzone toast.
	 */
	private int shareType_qq = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
	private int mExtarFlag = 0x00;
	 
	/**分享图标**/
	private Integer[] releIcon = {R.drawable.task_share_weixin,R.drawable.task_share_weixin_friend,R.drawable.task_share_qq};
	
	/**分享文案**/
	private String[] releInfo = {"微信分享","朋友圈分享","QQ分享"};
	
	/**Toast**/
	Toast mToast = null;


	public TaskDetailbottomPopwindow(Activity activity,Task taskDynamic) {

		// init must run before calcelEnterAin and gridView_enter_Ain, because those use cancel and
		// msg_release_pop, which only init assigns.
		super(activity);
		this.activity = activity;
		this.taskDynamic = taskDynamic;
		cta = (AppContext) this.activity.getApplicationContext();
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		parent = inflater.inflate(R.layout.commen_message_popwindow, null);
		this.setContentView(parent);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		this.setAnimationStyle(R.style.popupWindowAnimation);
		this.setFocusable(true);
		// ARGB colour with alpha 0xB0 of 0xFF, so the activity shows through a darkened backdrop
		// around the grid.
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		this.setBackgroundDrawable(dw);
		this.setOutsideTouchable(true);
		init();
		calcelEnterAin();
		gridView_enter_Ain();
		// These are read after the listeners are attached. This is fine because the listeners read
		// the fields only at click time.
		this.title=taskDynamic.getTaskName();
		this.url = taskDynamic.getQrcode();
		cta = (AppContext) this.activity.getApplicationContext();
		// Falls back to an empty string when no login id is stored.
		userid = cta.sharedPreferences
				.getString(cta.LOGIN_USER_ID, "");
		
		Context ctxContext = this.activity.getApplicationContext();
		
		// Reuses the application-wide SDK objects when they exist. A newly created QQAuth is
		// stored back on cta, so later popups reuse it instead of creating another.
		if(cta.mTencent!=null)
			tencent = cta.mTencent;
		else
			tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
		if(cta.mQQAuth!=null)
		{
			mQQShare = new QQShare(this.activity, cta.mQQAuth.getQQToken());
		}
		else
		{
			cta.mQQAuth=QQAuth.createInstance("YOUR_QQ_APP_ID", ctxContext);			
			mQQShare = new QQShare(this.activity, cta.mQQAuth.getQQToken());				
		}
		
		// The request runs in the background, so url stays null until the reply arrives. A share
		// tapped before then only shows the toast.
		if(this.url==null)
		{
			ShareTask task=new ShareTask(taskDynamic);
			task.execute();
		}
		
	}	
	
    /**Toast**/
    private void showToast(String text) {  
        // Reuses one Toast so that quick successive messages replace each other. A new one is made
        // when none exists yet or the activity is finishing.
        if(mToast!=null && !activity.isFinishing()) {  
            mToast.setText(text);  
            mToast.show();  
        } else {  
            mToast = Toast.makeText(activity, text,Toast.LENGTH_SHORT);  
            mToast.show();  
        }  
    }

	
    /**弹出gridview动画**/
    private void gridView_enter_Ain(){
    	Animation animation = AnimationUtils.loadAnimation(activity,R.anim.add_pop_enter);
		// Clearing first cancels any animation still running on the grid, so the new one starts
		// from its initial frame.
		msg_release_pop.clearAnimation();
		msg_release_pop.startAnimation(animation);
    }
    
    /**gridview退出动画**/
    private void gridView_exit_Ain(){
    	Animation animation = AnimationUtils.loadAnimation(activity,R.anim.grid_exit);
    	msg_release_pop.clearAnimation();
    	msg_release_pop.startAnimation(animation);
    }
    
	/**取消按钮进入动画效果**/
	private void calcelEnterAin(){
		// Rotates the icon about its centre from 0° to 45° over 800 ms at constant speed.
		// fillAfter keeps it at 45° once finished.
		animation = new RotateAnimation( 0, 45,Animation.RELATIVE_TO_SELF, 0.5f, 
                Animation.RELATIVE_TO_SELF, 0.5f);  
        animation.setInterpolator(new LinearInterpolator());  
        animation.setDuration(800);  
        animation.setFillAfter(true);
        
        reverseAnimation = new RotateAnimation( 45, 0,Animation.RELATIVE_TO_SELF, 0.5f, 
                Animation.RELATIVE_TO_SELF, 0.5f);  
        reverseAnimation.setInterpolator(new AccelerateInterpolator()); // 加速  
        reverseAnimation.setDuration(800); 
        reverseAnimation.setFillAfter(true);
        
        cancel.clearAnimation();
        cancel.startAnimation(animation);
	}
	
	/**取消按钮退出动画**/
	private void calcelExitAin(){
		// Exit version: rotates from 0° to -45° over 200 ms, also held at the final angle.
		animation = new RotateAnimation(0, -45,Animation.RELATIVE_TO_SELF, 0.5f, 
                Animation.RELATIVE_TO_SELF, 0.5f);  
        animation.setInterpolator(new LinearInterpolator());  
        animation.setDuration(200);  
        animation.setFillAfter(true);
        
        reverseAnimation = new RotateAnimation(-45, 0,Animation.RELATIVE_TO_SELF, 0.5f, 
                Animation.RELATIVE_TO_SELF, 0.5f);  
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(200); 
        reverseAnimation.setFillAfter(true);
        
        cancel.clearAnimation();
        cancel.startAnimation(animation);
	}
	
	@SuppressLint("NewApi")
	public void init() {
		cancel = (ImageView) parent.findViewById(R.id.cancel);
		msg_release_pop_layout = (RelativeLayout) parent.findViewById(R.id.msg_release_pop_layout);
		msg_release_pop = (GridView) parent.findViewById(R.id.msg_release_pop);
		//分享选项gridview
		msg_release_pop.setAdapter(new MessageReleaseGridViewAdapter(activity,releIcon,releInfo,0));
		// A fully transparent selector, so tapped cells show no highlight.
		msg_release_pop.setSelector(new ColorDrawable(0));
		
		/**大屏时按屏幕宽度设置gridview的高度和列宽**/
		DisplayMetrics dm = new DisplayMetrics();
		this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		@SuppressWarnings("unused")
		int screenHeight = dm.heightPixels;
		int screenWeight = dm.widthPixels;
	
		// Only screens wider than 1000 px are resized; widths up to 1000 change nothing. For
		// example, a width of 1080 gives a grid height of 1080*5/6 = 900 and a column width of
		// 1080*4/5 = 864.
		if(screenWeight<540){
		}else if(screenWeight>1000){
			ViewGroup.LayoutParams params = msg_release_pop.getLayoutParams();
			params.height = screenWeight*5/6;
			msg_release_pop.setColumnWidth(screenWeight*4/5);
			msg_release_pop.setLayoutParams(params);
		}
		
		msg_release_pop.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
					// The popup closes before any share starts, including when the share is then
					// refused for a missing url.
					if(TaskDetailbottomPopwindow.this.isShowing()){
						TaskDetailbottomPopwindow.this.dismiss();
					}
					String description = "查看详情";
					
					WeixinShare weixin=new WeixinShare(activity);
				    // Description defaults to "查看详情" when the task's describe text is null or
				    // empty.
				    if(taskDynamic.getDescribe()!=null&&!TextUtils.isEmpty(taskDynamic.getDescribe()))
					{
						description=taskDynamic.getDescribe();
					}
				    
				    
					if(url==null){
						showToast("暂未获取到分享链接地址");
						return;
					}
					// The clicked position is mapped to a target through releIcon, not through
					// releInfo.
					switch(releIcon[position]){
					case R.drawable.task_share_weixin:
						// Shares only when checkState returns true; otherwise the tap does nothing
						// further. The friends item differs only in passing 1 instead of 0 to
						// shareToWeixin.
						if(weixin.checkState()){
							weixin.setItem(title, url, "1", description);
							weixin.shareToWeixin(0);
						}
						
						break;
					case R.drawable.task_share_weixin_friend:
						if(weixin.checkState()){
						    weixin.setItem(title, url, "1", description);
							weixin.shareToWeixin(1);
						}
						break;
					case R.drawable.task_share_qq:
						final Bundle params = new Bundle();
						if(shareType_qq != QQShare.SHARE_TO_QQ_TYPE_IMAGE){
	                        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
	                        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
                            params.putString(QQShare.SHARE_TO_QQ_SUMMARY,  description);
	                    }
						
	                    // The key depends on the share type: the image type uses the local-image
	                    // key, and all other types use the remote image URL key.
	                    params.putString(shareType_qq == QQShare.SHARE_TO_QQ_TYPE_IMAGE ? QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL : QQShare.SHARE_TO_QQ_IMAGE_URL, "http://www.teamhub.example/resource/img/share_task.png");
			                    
				        params.putString(shareType_qq == QQShare.SHARE_TO_QQ_TYPE_IMAGE ? QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL : QQShare.SHARE_TO_QQ_IMAGE_URL, "http://www.teamhub.example/resource/img/share_task.png");
			                    
	                    params.putString(QQShare.SHARE_TO_QQ_APP_NAME,  "示例应用");
	                    params.putInt(QQShare.SHARE_TO_QQ_REQ_TYPE, shareType_qq);
	                    params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, mExtarFlag);
	                    // Flag bits select an optional hint toast. With mExtarFlag at 0, neither
	                    // branch runs.
	                    if((mExtarFlag & QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN) != 0){
	                        showToast("在好友选择列表会自动打开分享到qzone的弹窗~~~");
	                    }else if((mExtarFlag & QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE) != 0){
	                        showToast("在好友选择列表隐藏了qzone分享选项~~~");
	                    }
	                    
	                    doShareToQQ(params);
						
						break;
					}
			}
			
		});
		
		cancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				viewDismiss();
			}
			
		});
		
		/**点击空白区域的处理事件**/
		parent.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Touch coordinates are compared with the grid's left, top, width and height. For
				// example, with left 40 and width 1000, an ACTION_UP at x 20 or x 1050 falls
				// outside and closes the popup.
				int x = (int) arg1.getX();
				int y = (int) arg1.getY();
				int top = msg_release_pop.getTop();
				int left = msg_release_pop.getLeft();
				int wWidth = msg_release_pop.getWidth();
				int wHeight = msg_release_pop.getHeight();
				if(arg1.getAction() == MotionEvent.ACTION_UP){
					if(x<left||x>wWidth+left){
						gridView_exit_Ain();
						viewDismiss();	
					}
					if(y<top||y>wHeight+top){
						gridView_exit_Ain();
						viewDismiss();
					}
				}
				// Returning true consumes every touch on the root view, including the DOWN and
				// MOVE events that are otherwise ignored.
				return true;
			}
			
		});
		
	}
		
	  private void doShareToQQ(final Bundle params) {
	        // shareToQQ is called on a new thread. The listener's callbacks are empty, so a
	        // cancel, success or error produces no feedback.
	        new Thread(new Runnable() {

	            @Override
	            public void run() {
	                mQQShare.shareToQQ(activity, params, new IUiListener() {

	                    @Override
	                    public void onCancel() {
	                    }

	                    @Override
	                    public void onComplete(Object response) {
	                    }

	                    @Override
	                    public void onError(UiError e) {
	                    }

	                });
	            }

	        }).start();

	    }
	
	/**播放退出动画后关闭弹窗**/
	private void viewDismiss(){
		// The Handler binds to the calling thread's looper. Here that is the UI thread, since
		// every caller is a view listener.
		Handler handler = new Handler();
		gridView_exit_Ain();
		// Dismissal waits 200 ms after the exit animation starts, then a further 100 ms inside the
		// runnable.
		handler.postDelayed(new Runnable(){

			@Override
			public void run() {
				msg_release_pop.setVisibility(View.VISIBLE);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
                TaskDetailbottomPopwindow.this.dismiss();
			}
			
		},200);
	}
	
	
	/**
	 * Posts a delete request for a task id. A result of "0" shows a toast, sets RESULT_OK and
	 * finishes the activity; any other result value does nothing. A reply without a "result" key
	 * shows the failure toast, and a null reply shows the parameter-error toast.
	 */
	class DeleteTask extends AsyncTask<Void,Void,JSONObject> {
		
		private String taskId_var=null;
		public DeleteTask(String taskid)
		{
			super();			
			this.taskId_var=taskid;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		
		@Override
		protected JSONObject doInBackground(Void... params) {

			// Signing: timestamp is the Base64 of today's date as yyyyMMdd, and sign is the Base64
			// of Util.md5 applied to "server" followed by that same date string. Both must come
			// from the one formatTimestamp value so they agree.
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
				paramJson.put("service_Method", "delete");
				paramJson.put("taskId", taskId_var);
				paramJson.put("id",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("deviceType", "4");

				try {
					// Any network or parse failure is printed and falls through to return null,
					// which onPostExecute treats as a failed request.
					return new JSONObject(ReqServer._postJson(
							"http://www.teamhub.example:12544", paramJson));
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
			if(result != null) {
				try {
					if(result.getString("result").equals("0"))
					{
						Toast.makeText(activity, "删除任务成功", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						activity.setResult(Activity.RESULT_OK, intent);
						activity.finish();
					}
						
				} catch (JSONException e) {
					Toast.makeText(activity, "删除任务失败", Toast.LENGTH_SHORT).show();
					
				}			
			}
			else 
				Toast.makeText(activity, "请求参数出错", Toast.LENGTH_SHORT).show();
		}
	}

	
	/**
	 * Fetches the task's share link, signed the same way as DeleteTask, and writes it into the
	 * outer url field.
	 */
	class ShareTask extends AsyncTask<Void,Void,JSONObject> {
		private Task taskvar;
		public ShareTask(Task task) {
			super();
			this.taskvar=task;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected JSONObject doInBackground(Void... params) {

			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			java.lang.String sign_start = "server" + formatTimestamp;
			java.lang.String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());

			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "TaskSearchService");
				paramJson.put("service_Method", "qrcode");
				paramJson.put("id",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("taskId", taskvar.getTaskId());

				try {
					return new JSONObject(ReqServer._postJson(
							"http://www.teamhub.example:12544", paramJson));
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
			try{
			if (result != null)
			{
			
				// url is set only when result is "0" and qrcode is non-empty. An empty qrcode
				// shows a toast, and a missing key throws into the empty catch below, leaving url
				// null.
				if(result.getString("result").equals("0"))
				{				
					  String qrcode;
					  qrcode = result.getString("qrcode");					
					  if(!qrcode.equals("")) 
					  {
						url = qrcode;
					   }
					   else						   
						   Toast.makeText(activity, "暂未获取到分享链接地址", Toast.LENGTH_SHORT).show();
					  
				}
				
			 }
			}catch(Exception e)
			{				
			}	
		}
	}
	
	
	
	/**
	 * 发送分享动态消息
	 */
	class TaskReleaseDynamic extends AsyncTask<Void, Void, JSONObject> {
		
		private String userId;
		private String taskId;
		private String content;
		private String type;
		private String receiverIds;
		/**
		 * This separate field hides the outer cta inside this class. It is taken from the context
		 * passed to the constructor.
		 */
		private AppContext cta;
		private Activity context;
		
		public TaskReleaseDynamic(Activity context,String userId,String taskId,String content,String receiverIds,String type){
			this.context = context;
			this.userId = userId;
			this.taskId = taskId;
			this.content = content;
			this.receiverIds = receiverIds;
			this.type  = type;
			cta = (AppContext)context.getApplicationContext();
			
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {

			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			// Unlike the other two tasks, the timestamp comes from Util.formatTimeString and the
			// md5 string is uppercased before Base64 encoding.
			String signMd5 = Util.md5(sign_start).toUpperCase();
 			String signBase64 = Base64Utils.encode(signMd5.getBytes());

			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "MessageService");
				paramJson.put("service_Method", "message");
				paramJson.put("id",userId);
				paramJson.put("content", content);
				// receiverIds and taskId are left out of the request entirely when empty, instead
				// of being sent as empty strings.
				if(!StringUtils.isEmpty(receiverIds)){
					paramJson.put("receiverIds", receiverIds);
				}
				if(!StringUtils.isEmpty(taskId)){
					paramJson.put("taskId", taskId);
			    }
				paramJson.put("type", type);
				paramJson.put("deviceType", "4");

				try {
					return new JSONObject(ReqServer._postJson(
							"http://www.teamhub.example:12544", paramJson));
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
			try{
			// Only a "0" result gives feedback. A null reply, another result value, or a missing
			// key all end silently.
			if (result != null&&result.getString("result").equals("0"))
			{

                showToast("分享动态成功");					 

			}
			}catch(Exception e){								  
				}

		}
	}
	
}
