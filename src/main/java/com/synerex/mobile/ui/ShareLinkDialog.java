/*
 * Shows a share dialog with four targets, Weixin friend, Weixin moments, QQ and Qzone, for a
 * title, link, share logic type and description. onCreate inflates the given layout, wires the
 * four share rows to onClick and sizes the window from the cached screen width. Each click first
 * saves a UserLog through userLogDao. It then either hands the content to WeixinShare or builds a
 * Bundle for the QQ SDK, which is sent on a new thread, and always dismisses the dialog. Only the
 * seven-argument constructor fills the share fields and the QQ clients, and the one-argument
 * constructor also leaves cta and userLogDao unset, so what onClick can do depends on which
 * constructor built the dialog.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.SystemScreenInfo;
import com.synerex.mobile.util.WeixinShare;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/***
 * 分享弹出层
 * 微信分享、微信朋友圈
 * QQ分享、QQ空间
 *
 */
public class ShareLinkDialog extends Dialog implements
		View.OnClickListener {
	/**
	 * Passed to both Tencent.createInstance and QQAuth.createInstance, and used only when the
	 * application object has no cached instance.
	 */
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

	Activity context ;
	/**
	 * Used only by doShareToQzone; comes from cta.mTencent when cached, otherwise from a new
	 * instance.
	 */
	Tencent tencent;
    /**
     * Used only by doShareToQQ; built from the token of the application-wide QQAuth.
     */
    private QQShare mQQShare = null;

	private RelativeLayout share_weixin_rl, //微信
			share_weixinquan_rl, //微信朋友圈
			share_qq_rl, //QQ
			share_qq_zone_rl; //QQ空间

	/**
	 * Sent unchanged as the Qzone key type; nothing in this class changes it.
	 */
	private int shareType_qq_zone =  1;
    /**
     * Never changed here, so onClick always takes the non-image QQ path: title, target URL and
     * summary are sent, and the image goes under SHARE_TO_QQ_IMAGE_URL.
     */
    private int shareType_qq =  QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
	/**
	 * Sent as SHARE_TO_QQ_EXT_INT; at 0x00 neither Qzone flag bit tested in onClick is set, so no
	 * toast is shown before a QQ share.
	 */
	private int mExtarFlag = 0x00;

	/**
	 * Holds the log entry of the latest click; each branch of onClick overwrites it before saving.
	 */
	UserLog userLog = null;

	/**
	 * Kept so that repeated messages reuse one Toast instead of stacking new ones.
	 */
	Toast mToast = null;

	/**
	 * Must contain share_weixin_rl, share_weixinquan_rl, share_qq_rl and share_qq_zone_rl, because
	 * findViews calls setOnClickListener on each lookup result.
	 */
	int layoutRes;//自定义布局

	//分享显示内容参数
	private String title;
	private String url;
	/**
	 * Chooses the QQ and Qzone preview image and is forwarded to WeixinShare.setItem; the QQ
	 * branches call equals on it, so it must be non-null there.
	 */
	private String shareLogicType; //见WeixinShare
	private String description;

	/**
	 * Application object that holds the shared preferences, the user-log DAO source and the cached
	 * Tencent and QQAuth instances.
	 */
	private AppContext cta;
	UserLogDao userLogDao;

	//窗口实例
	public ShareLinkDialog(Activity context) {
		// Stores only the activity; no share content, DAO or QQ client is set up.
		super(context);
		this.context = context;
	}

    //窗口实例 - 自定义布局
	public ShareLinkDialog(Activity context, int resLayout) {
		super(context);
		this.context = context;
		this.layoutRes = resLayout;

		// The cast requires the application class to be AppContext.
		cta = (AppContext) this.context.getApplicationContext();
		userLogDao = cta.getUserLogDao(context);
	}

	public ShareLinkDialog(Activity context, int theme,
			int resLayout, String title, String url, String shareLogicType, String descr) {
		super(context, theme);
		this.context = context;
		this.layoutRes = resLayout;
		this.title = title;
		this.url = url;
		this.shareLogicType = shareLogicType;
		this.description = descr;
		
		// Same cast as the two-argument constructor; the application context is also kept
		// separately for QQAuth.createInstance.
		cta = (AppContext) this.context.getApplicationContext();
		Context ctxContext=context.getApplicationContext();
		userLogDao = cta.getUserLogDao(context);
		
	    // A newly created Tencent is not written back into cta.mTencent, so each dialog creates
	    // its own while none is cached.
	    if (cta.mTencent != null) {
	    	tencent = cta.mTencent;
	    } else {
	    	tencent = Tencent.createInstance(QQ_APP_ID, context);
	    }
		
	    if (cta.mQQAuth!= null) {
            mQQShare = new QQShare(context, cta.mQQAuth.getQQToken());
	    } else {
	    	// Unlike Tencent, the new QQAuth is stored in cta, so later dialogs reuse its token.
	    	cta.mQQAuth = QQAuth.createInstance(QQ_APP_ID,ctxContext);
	    	mQQShare = new QQShare(context, cta.mQQAuth.getQQToken());
	    }
        
	}

	/***
	 * 获得页面内需要用到的控件
	 */
	private void findViews() {
		// Must run after setContentView, since findViewById searches the inflated layout.
		this.share_weixin_rl = (RelativeLayout) findViewById(R.id.share_weixin_rl);
		this.share_weixinquan_rl = (RelativeLayout) findViewById(R.id.share_weixinquan_rl);
		this.share_qq_rl = (RelativeLayout) findViewById(R.id.share_qq_rl);
		this.share_qq_zone_rl = (RelativeLayout) findViewById(R.id.share_qq_zone_rl);

		this.share_weixin_rl.setOnClickListener(this);
		this.share_weixinquan_rl.setOnClickListener(this);
		this.share_qq_rl.setOnClickListener(this);
		this.share_qq_zone_rl.setOnClickListener(this);
	}
	
    /**
     * qq分享
     */
	private void doShareToQQ(final Bundle params) {
		
        // The QQ share runs on a plain background thread, and all three listener callbacks are
        // empty, so success, cancel and error are not reported.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mQQShare.shareToQQ(context, params, new IUiListener() {
                    @Override
                    public void onCancel() {
                    }
                    @Override
                    public void onComplete(Object arg0) {
                    }                   
                    @Override
                    public void onError(UiError arg0) {
                    }
                    
                });
            }
        }).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflating first lets findViews find the share rows.
		setContentView(layoutRes);

		findViews();

		// The screen width is a static value loaded lazily; 0 means it has not been read yet.
		if (SystemScreenInfo.SYS_SCREEN_WIDTH == 0) {
			SystemScreenInfo.getSystemInfo(context);
		}
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();

		// Wide screens get 80% of the width and narrower ones the full width; for example 1080
		// gives 864, while 720 stays 720.
		if ( SystemScreenInfo.SYS_SCREEN_WIDTH > 720) {
			lp.width = (int) (SystemScreenInfo.SYS_SCREEN_WIDTH * 0.8);
		} else {
			lp.width =  SystemScreenInfo.SYS_SCREEN_WIDTH;
		}
		getWindow().setAttributes(lp);

	}

	/**
	 * 提示
	 * @param text
	 */
	private void showToast(String text) {
		//已有提示时复用，否则新建
		if (mToast != null && !this.context.isFinishing()) {
			// Reuses the existing Toast only while the activity is not finishing; otherwise a new
			// one is made.
			mToast.setText(text);
			mToast.show();
		} else {
			mToast = Toast.makeText(this.context, text, Toast.LENGTH_SHORT);
			mToast.show();
		}
	}
	
	
	@Override
	public void onClick(View v) {
		// A fresh WeixinShare is made on every click, even for the QQ branches.
		WeixinShare weixin = new WeixinShare(context);

		//微信
		if (R.id.share_weixin_rl == v.getId()) {
			
			//检查微信情况
			if(weixin.checkState()){
				// User id and username come from shared preferences and default to "" when absent;
				// both time fields take the current time.
				userLog=new UserLog("112001","微信",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),
						"1", null, null,"4");//分享类型
				userLogDao.saveUserLog(userLog);
				
				weixin.setItem(title, url, shareLogicType, description);
				weixin.shareToWeixin(0); //0 分享到朋友，1 朋友圈
			}
			
		} else 
		//微信朋友圈
		if (R.id.share_weixinquan_rl == v.getId()) {
			//检查微信客户端情况
			if(weixin.checkState()){
				
				userLog=new UserLog("112002","朋友圈",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),
						"1", null, null,"4");
				userLogDao.saveUserLog(userLog);
				weixin.setItem(title, url, shareLogicType, description);
				weixin.shareToWeixin(1); //0 分享到朋友，1 朋友圈
			}
			
			
		} else 
		//QQ
		if (R.id.share_qq_rl == v.getId()) {
			
			
			// Unlike the Weixin branches, the QQ branch logs without any client check.
			userLog=new UserLog("112003","QQ",
					cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
					cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),
					"1", null, null,"4");
			userLogDao.saveUserLog(userLog);
			
		 
    		// Starts with the task image, and each known logic type overrides it; for example "3"
    		// picks share_vote.png, while an unmatched value such as "7" keeps the default.
    		String qq_show_imgUrl = "http://www.share-host.example/resource/img/share_task.png"; //default task
    		
    		if (shareLogicType.equals("1")) { //task
    			qq_show_imgUrl = "http://www.share-host.example/resource/img/share_task.png";
    		} else if (shareLogicType.equals("2")) { //event
    			qq_show_imgUrl = "http://www.share-host.example/resource/img/share_event.png";
    		} else if (shareLogicType.equals("4")) { //group
    			qq_show_imgUrl = "http://www.share-host.example/resource/img/share_group.png";
    		} else if (shareLogicType.equals("3")) { //vote
    			qq_show_imgUrl = "http://www.share-host.example/resource/img/share_vote.png";
    		} else if (shareLogicType.equals("5")) { //invite
    			qq_show_imgUrl = "http://www.share-host.example/resource/img/share_yaoqing.png";
    		} else if (shareLogicType.equals("6")) { //book
    			qq_show_imgUrl = "http://www.share-host.example/resource/img/share_book.png";
    		} else if (shareLogicType.equals("http://www.share-host.example/resource/img/share_attach.png")) { //attach
    			qq_show_imgUrl = "http://www.share-host.example/resource/img/share_attach.png";
    		} 
			
			// Built on the UI thread and then handed to doShareToQQ, which reads it on another
			// thread.
			final Bundle params = new Bundle();
			if (this.shareType_qq != QQShare.SHARE_TO_QQ_TYPE_IMAGE) { //不是纯图片分享时
				params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
				params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
				params.putString(QQShare.SHARE_TO_QQ_SUMMARY, description);
			}
			if (shareType_qq == QQShare.SHARE_TO_QQ_TYPE_IMAGE) {
				params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, qq_show_imgUrl);
			} else {
				params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, qq_show_imgUrl);
			}
			
			params.putString((shareType_qq == QQShare.SHARE_TO_QQ_TYPE_IMAGE) ?
			QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL : QQShare.SHARE_TO_QQ_IMAGE_URL, qq_show_imgUrl);
			
			// App name passed to the QQ share screen.
			params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "示例应用");
			params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, shareType_qq);
			params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, mExtarFlag);
			
		    // Bitwise tests on the extension flags; with mExtarFlag at 0 both results are 0, and
		    // no toast appears.
		    if ((mExtarFlag & QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN) != 0) {
		    	showToast("在好友选择列表会自动打开分享到qzone的弹窗~~~");
		    } else if ((mExtarFlag & QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE) != 0) {
		    	showToast("在好友选择列表隐藏了qzone分享选项~~~");
		    }
		    
			this.doShareToQQ(params);

		} else 
		//QQ空间
		if (R.id.share_qq_zone_rl == v.getId()) {
			userLog=new UserLog("112004","QQ空间",
					cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
					cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),
					"1", null, null,"4");
			userLogDao.saveUserLog(userLog);
			
		 
    		String qq_show_imgUrl = "http://www.share-host.example/resource/img/share_task.png"; //default task
    		
    		if (shareLogicType.equals("1")) { //task
    			qq_show_imgUrl = "http://www.share-host.example/resource/img/share_task.png";
    		} else if (shareLogicType.equals("2")) { //event
    			qq_show_imgUrl = "http://www.share-host.example/resource/img/share_event.png";
    		} else if (shareLogicType.equals("4")) { //group
    			qq_show_imgUrl = "http://www.share-host.example/resource/img/share_group.png";
    		} else if (shareLogicType.equals("3")) { //vote
    			qq_show_imgUrl = "http://www.share-host.example/resource/img/share_vote.png";
    		} else if (shareLogicType.equals("5")) { //invite
    			qq_show_imgUrl = "http://www.share-host.example/resource/img/share_yaoqing.png";
    		} else if (shareLogicType.equals("6")) { //book
    			qq_show_imgUrl = "http://www.share-host.example/resource/img/share_book.png";
    		} else if (shareLogicType.equals("http://www.share-host.example/resource/img/share_attach.png")) { //attach
    			qq_show_imgUrl = "http://www.share-host.example/resource/img/share_attach.png";
    		} 
			
			final Bundle params = new Bundle();
			// The Qzone bundle always carries title, summary and target URL, regardless of
			// shareType_qq.
			params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, shareType_qq_zone);
			params.putString(QzoneShare.SHARE_TO_QQ_TITLE,  title);//标题
			params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY,description); //摘要
			params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, url); //这条消息被好友点击后的跳转URL

			//分享的图片, 以ArrayList<String>的类型传入
	        ArrayList<String> imageUrls = new ArrayList<String>();
	        imageUrls.add(qq_show_imgUrl);
	        params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
			
			this.doShareToQzone(params);

		}

		// Runs after any click, including a failed Weixin check or an id that matches no branch.
		this.dismiss();
	}

	/**
	 * qq空间分享
	 * @param params
	 */
	private void doShareToQzone( final Bundle params) {
		// Runs the Qzone share on a new thread; cancel is ignored, while error and completion show
		// their text through showToast.
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				
				tencent.shareToQzone(context, params, new IUiListener() {
					
					@Override
					public void onCancel() {
					}
					
					@Override
					public void onError(UiError e) {//失败时
						showToast(e.toString());
					}
					
					@Override
					public void onComplete(Object response) {//成功后
						showToast(response.toString());
						
					}
				});
			}
		}).start();
	}
}
