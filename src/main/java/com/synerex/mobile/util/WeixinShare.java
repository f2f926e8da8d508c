/*
 * Shares a web page link to WeChat through the IWXAPI handle kept on the application object. A
 * caller first runs checkState, which shows a toast and returns false when WeChat is missing or
 * too old. It then calls setItem to store the title, URL and type code, and finally shareToWeixin
 * with a scene. shareToWeixin builds a webpage message from the stored fields, chooses a thumbnail
 * and sometimes a fixed title from the type code, and sends it with a timestamp as the transaction
 * id.
 */
package com.synerex.mobile.util;

import android.app.Activity;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class WeixinShare {
	private IWXAPI api;
	private String itemName;
	private String itemUrl;
	private String description;//描述
	private String shareLogicType;//分享的类型
	private Activity context;

	private AppContext cta;
	
	public WeixinShare(Activity context) {
		this.context = context;
		cta = (AppContext) this.context.getApplicationContext();
		// The handle comes from the shared AppContext, so every instance sends through the same
		// API object.
		api = cta.wxapi;
	}
	
	/** 校验是否安装微信 */
	public boolean checkState() {
		boolean flag=false; 
		// Installation is checked before API support, so at most one toast is shown and the
		// support check only runs when WeChat is present.
		if (!api.isWXAppInstalled()) {
			DisplayToast("未安装微信");
		}else if (!api.isWXAppSupportAPI()) {
			DisplayToast("请先升级微信再分享");
		}else{
			flag=true;
		}
		return flag;
	}

	/**
	 * 分享到微信好友或朋友圈
	 * 
	 * @param scene
	 *            0 为分享好友 1为朋友圈
	 */
	public void shareToWeixin(int scene) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = itemUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = itemName;
		// A null type sends no thumbnail and the fixed app title. A non-null type matching no
		// branch keeps itemName as the title and also sends no thumbnail.
		if(shareLogicType != null) {
			if(shareLogicType.equals("1")) {//若分享的是任务
				msg.thumbData = PictureUtil.convertBitmap2Bytes(context, R.drawable.release_task_icon);
			} else if(shareLogicType.equals("2")) {//若分享的是活动
				msg.thumbData = PictureUtil.convertBitmap2Bytes(context, R.drawable.release_event_icon_small);
			} else if(shareLogicType.equals("3")){//若分享的是投票
				msg.thumbData = PictureUtil.convertBitmap2Bytes(context, R.drawable.release_vote_icon_small);
			} else if(shareLogicType.equals("4")){//若分享的是群组
				// Types 4 to 6 replace the itemName title with fixed text, so the caller's title
				// is ignored for them.
				msg.title = "群组";
				msg.thumbData = PictureUtil.convertBitmap2Bytes(context, R.drawable.release_group_icon);
			} else if(shareLogicType.equals("5")) {//分享邀请
				msg.title = "邀请";
				msg.thumbData = PictureUtil.convertBitmap2Bytes(context, R.drawable.release_group_icon);
			} else if(shareLogicType.equals("6")) {//分享新手教程
				msg.title = "易任务新手教程";
				msg.thumbData = PictureUtil.convertBitmap2Bytes(context, R.drawable.share_book);
			} else if(shareLogicType.equals("http://www.sharehost.example/resource/img/share_attach.png")) {
				msg.thumbData = PictureUtil.convertBitmap2Bytes(context, R.drawable.share_attach);
			}
		} else {
			msg.title = "易任务";
		}
		msg.description = "";//描述不发送
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id, so two sends in the same
		// millisecond share an id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}

	/**
	 * Must run before shareToWeixin, or the message goes out with a null URL and title.
	 */
	public void setItem(String item, String url, String shareLogicType, String desc) {
		this.itemName = item;
		this.itemUrl = url;
		this.shareLogicType = shareLogicType;
		this.description = desc;
	}
	
	private void DisplayToast(String str) {
		Toast toast = Toast.makeText(context, str, Toast.LENGTH_LONG);
		toast.show();
	}

}
