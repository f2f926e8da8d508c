/*
 * Asks the server for a vote's share link in the background and opens a ShareLinkDialog with it.
 * doInBackground builds a JSON request with a Base64 day stamp, a Base64 MD5 signature of "server"
 * plus that day, the service name and method, the user id and the vote id. It then posts the
 * request and parses the reply. onPostExecute turns a reply whose result is "0" and whose qrcode
 * is non-empty into a dialog whose description is built from the end date. Failures end in a
 * toast.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.Util;
import com.tencent.tauth.Tencent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareVote extends AsyncTask<Void, Void, JSONObject>{
	private String content;
	private String voteId;
	private String name;
	private String userId;
	private Activity activity;
	private AppContext cta;
	private String endDate;
	Tencent tencent;
	private int shareType = 1;
	
	/**
	 * 获取分享urL
	 * @param act
	 * @param VoteId
	 * @param content
	 */
	public ShareVote(Activity act,String VoteId, String name,String content,String endDate) {
		this.activity = act;
		this.cta = (AppContext)act.getApplicationContext();
		// Read once at construction; an absent login id becomes "".
		this.userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		this.name = name;
		this.voteId = VoteId;
		this.content = content;
		this.endDate = endDate;
	}
	
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected JSONObject doInBackground(Void... params) {
		// 增加时间戳校验  取当前时间 转化为 yyyyMMdd
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		String formatTimestamp = format.format(new Date());
		String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());

		// 校验签名 字符串 签名字符串：固定字符串：server + 时间戳
		String sign_start = "server" + formatTimestamp;
		// The signature is Base64 of the MD5 string of "server" followed by the same day digits
		// sent as the timestamp.
		String signMd5 = Util.md5(sign_start);// md5校验
		String signBase64 = Base64Utils.encode(signMd5.getBytes());// base64
		// 传参
		JSONObject paramJson = new JSONObject();
		try {
			paramJson.put("timestamp", formatTimestamp_base64);
			paramJson.put("sign", signBase64);
			paramJson.put("service_Type", "VoteSearchService");
			paramJson.put("service_Method", "qrcode");
			paramJson.put("id", userId);
			paramJson.put("voteId", voteId);
			try {
				// A network or parse failure is caught here and falls through to return null,
				// which onPostExecute reports as a request error.
				return new JSONObject(ReqServer._postJson("http://www.share-host.example:12544", paramJson));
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
		 if (result != null) {
			try {
				// Any result other than "0" shows nothing; a missing "result" or "qrcode" key
				// throws JSONException, which ends in the QR-code failure toast.
				if (result.getString("result").equals("0")) {
					String qrcode = result.getString("qrcode");
					if(!qrcode.equals("")){
					StringBuilder sb_desc = new StringBuilder();
					sb_desc.append("截止时间:");
					// An end date containing that exact timestamp is shown as unlimited. Otherwise
					// the first 16 characters are kept, for example "yyyy-MM-dd HH:mm" from a
					// 19-character "yyyy-MM-dd HH:mm:ss". A null or shorter value throws into the
					// catch below.
					if(endDate!=null&&endDate.indexOf("2050-01-01 00:00:00") > -1){
						sb_desc.append("无限期");
					}else{
						sb_desc.append(endDate.substring(0, 16));
					}
					sb_desc.append("\n");
					sb_desc.append("我要投票!");
					String desc = sb_desc.toString();
					// The qrcode string becomes the shared URL, and type "3" selects the vote
					// image in the QQ and Qzone shares.
					ShareLinkDialog dialog = new ShareLinkDialog(activity,
							R.style.customDialog, R.layout.share_doc, name,
							qrcode, "3", desc);
					dialog.show();
					}else
						Toast.makeText(cta, "暂未获取到分享链接地址", Toast.LENGTH_SHORT).show();
				} 
			} catch (Exception e) {
				Toast.makeText(cta, "生成二维码失败", Toast.LENGTH_SHORT).show();
			}
		} else{
			Toast.makeText(cta, "请求参数出错", Toast.LENGTH_SHORT).show();
		}
	}
}
