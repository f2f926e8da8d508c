/*
 * Dialog offering four share targets for a Task: two WeChat variants through WeixinShare, QQ
 * through QQShare, and Qzone through Tencent. The four-argument constructor stores the task and
 * takes the Tencent and QQAuth objects from AppContext, creating them when absent. onCreate
 * inflates layoutRes, and findViews routes all four buttons to onClick. onClick builds the share
 * payload from the task's name, qrcode URL and description. It hands the QQ and Qzone shares to
 * new threads and dismisses the dialog after every click.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.Task;
import com.synerex.mobile.util.WeixinShare;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class ShareTaskCustomDialog extends Dialog implements android.view.View.OnClickListener {

	Activity context;
	private TextView share_weixin, share_weixinquan, share_qq, share_qq_zone;
	Tencent tencent;
	private ProgressDialog shareDialog;
	Toast mToast = null;
	/**
	 * Both share types start at SHARE_TO_QQ_TYPE_DEFAULT and nothing here changes them, so the
	 * image-type branches in onClick are not taken.
	 */
	private int shareType_qq_zone = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
	private int shareType_qq = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
	private int mExtarFlag = 0x00;
	private QQShare mQQShare = null;
    
	int layoutRes;// 布局文件
	private Task task;
	private AppContext cta;
	public ShareTaskCustomDialog(Activity context) {
		super(context);
		this.context = context;
	}

	public ShareTaskCustomDialog(Activity context, int resLayout) {
		super(context);
		this.context = context;
		layoutRes = resLayout;
	}

	/**
	 * onClick reads task, tencent and mQQShare, which only this constructor sets, so the dialog
	 * has to be created through it.
	 */
	public ShareTaskCustomDialog(Activity context, int theme, int resLayout, Task task) {
		super(context, theme);
		this.context = context;
		layoutRes = resLayout;
		this.task = task;
		cta = (AppContext)this.context.getApplicationContext();
		Context ctxContext = context.getApplicationContext();
		
		// An existing Tencent on AppContext is reused, while a newly created one is kept only in
		// this dialog. A new QQAuth, by contrast, is stored back on cta so later dialogs reuse it.
		if(cta.mTencent != null){
			tencent = cta.mTencent;
		}else{
			tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		}
	
        if(cta.mQQAuth != null){
        	mQQShare = new QQShare(this.context, cta.mQQAuth.getQQToken());
        }else{
        	cta.mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", ctxContext);
			mQQShare = new QQShare(this.context, cta.mQQAuth.getQQToken());
        }
		
	}

	private void findViews() {
		share_weixin = (TextView) findViewById(R.id.share_weixin);
		share_weixinquan = (TextView) findViewById(R.id.share_weixinquan);
		share_qq = (TextView) findViewById(R.id.share_qq);
		share_qq_zone = (TextView) findViewById(R.id.share_qq_zone);
		share_weixin.setOnClickListener(this);
		share_weixinquan.setOnClickListener(this);
		share_qq.setOnClickListener(this);
		share_qq_zone.setOnClickListener(this);
	}

	/**
	 * Runs the QQ share on a new thread. All three callbacks are empty, so the outcome is not
	 * reported.
	 */
	private void doShareToQQ(final Bundle params) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				mQQShare.shareToQQ(context, params, new IUiListener() {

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

	/**
	 * 直接通过弹窗Toast提示
	 * @param text
	 */
	private void showToast(String text) {
		// A new Toast is made when none exists yet or the activity is finishing. Otherwise the
		// existing toast gets the new text and is shown again, so repeated messages reuse one
		// toast.
		if (mToast == null || context.isFinishing()) {
			mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
			mToast.show();
		} else {
			mToast.setText(text);
			mToast.show();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes);
		findViews();
	}

	@Override
	public void onClick(View v) {
		WeixinShare weixin = new WeixinShare(context);
		String desc = "查看详情";
		// desc falls back to "查看详情" when the task description is null or empty.
		if (task.getDescribe() != null
				&& !TextUtils.isEmpty(task.getDescribe())) {
			desc = task.getDescribe();
		}
		// Both WeChat branches send the same item and differ only in the argument to
		// shareToWeixin: 0 for share_weixin, 1 for share_weixinquan. Nothing is sent when
		// checkState returns false.
		if (R.id.share_weixin == v.getId()) {
			if (weixin.checkState()) {
				String visitUrl = task.getQrcode();
				
				weixin.setItem(task.getTaskName(), visitUrl, "1",
						desc);
				weixin.shareToWeixin(0);
			}
		} else if (R.id.share_weixinquan == v.getId()) {
			if (weixin.checkState()) {
				String visitUrl = task.getQrcode();
				
				weixin.setItem(task.getTaskName(), visitUrl, "1",
						desc);
				weixin.shareToWeixin(1);
			}
		} else if (R.id.share_qq == v.getId()) {

			// 分享QQ
			String qq_show_imgUrl = "http://app.example/resource/img/share_task.png";
			final Bundle params = new Bundle();
			// With shareType_qq at the default type, title, target URL and summary are set, and
			// the image goes under SHARE_TO_QQ_IMAGE_URL.
			if (shareType_qq != QQShare.SHARE_TO_QQ_TYPE_IMAGE) {
				params.putString(QQShare.SHARE_TO_QQ_TITLE, task.getTaskName());
				params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, task.getQrcode());
				params.putString(QQShare.SHARE_TO_QQ_SUMMARY, desc);
			}

			if (shareType_qq == QQShare.SHARE_TO_QQ_TYPE_IMAGE) {
				params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, qq_show_imgUrl);
			} else {
				params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, qq_show_imgUrl);
			}

			params.putString(shareType_qq == QQShare.SHARE_TO_QQ_TYPE_IMAGE ? QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL
					: QQShare.SHARE_TO_QQ_IMAGE_URL, qq_show_imgUrl);
			params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "示例应用");
			params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, shareType_qq);
			params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, mExtarFlag);

			// mExtarFlag is 0x00, so both bit tests give 0 and neither hint toast appears.
			if ((mExtarFlag & QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN) != 0) {
				showToast("在好友选择列表会自动打开分享到qzone的弹窗~~~");
			} else if ((mExtarFlag & QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE) != 0) {
				showToast("在好友选择列表隐藏了qzone分享选项~~~");
			}
			// 分享QQ
			doShareToQQ(params);
		} else if (R.id.share_qq_zone == v.getId()) {

			String qq_show_imgUrl = "http://app.example/resource/img/share_task.png";
			// 分享qzone
			final Bundle params = new Bundle();
			// Qzone takes its images as a string list, here holding a single entry.
			params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, shareType_qq_zone);

			params.putString(QzoneShare.SHARE_TO_QQ_TITLE,task.getTaskName());
			params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY,desc);
			params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL,task.getQrcode());

			ArrayList<String> imageUrls = new ArrayList<String>();
			imageUrls.add(qq_show_imgUrl);
			params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL,imageUrls);

			 doShareToQzone(params);
		}
		// The dialog is dismissed for every clicked view, including when a WeChat checkState
		// fails.
		dismiss();
	}

	private void doShareToQzone(final Bundle params) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Errors and completions are shown through showToast, using the toString text of
				// the SDK's object.
				tencent.shareToQzone(context, params, new IUiListener() {

					@Override
					public void onCancel() {
						
					}

					@Override
					public void onError(UiError e) {
						ShareTaskCustomDialog.this.showToast(e.toString());
					}

					@Override
					public void onComplete(Object response) {
						ShareTaskCustomDialog.this.showToast(response.toString());
					}
				});
			}
		}).start();
	}

}
