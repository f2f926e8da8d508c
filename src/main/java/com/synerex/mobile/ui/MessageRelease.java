/*
 * Sends a new message to the server in the background and, on success, finishes the screen and
 * starts the follow-up uploads for its attachments. onPreExecute shows a progress dialog.
 * doInBackground posts a signed JSON request and returns the parsed reply, or null on failure.
 * onPostExecute reads the msgId from a successful reply and navigates away. It then starts one
 * HttpMultipartUploadPost per ordinary attachment, one LinkDocToDynamic per personal document and
 * one upload for the voice file. getMessageList and getPersonDocList split the two adapters' items
 * by isPersonalDoc.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.adapter.DynamicFileAdapter;
import com.synerex.mobile.adapter.DynamicImageAdapter;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageRelease extends AsyncTask<Void,Void,JSONObject> {
	private String groupIds;
	private String dapartIds;
	private String content;
	private String receiverIds;
	private String userId;
	private String address;
	private Activity context;
	private ProgressDialog delpd;
	private DynamicImageAdapter adapter;
	private String path;//语音的path
	private DynamicFileAdapter fileadapter;
	private String time;//语音的时间
	private String tag;//判断文件从哪个Activity里传递过来的
	private String type;//消息类型
	/**
	 * Read only when tag is "MessageReleaseActivtity": an empty value returns RESULT_OK to the
	 * caller, otherwise DynamicsActivity is opened; either way the activity finishes.
	 */
	private String jumplist;
	private AppContext  cta;
	public MessageRelease(Activity context,String userId,String content,String address,String receiverIds,String path,String time,
					DynamicImageAdapter adapter,DynamicFileAdapter fileadapter,String dapartIds,String groupIds,String type,String tag,String jumplist){
		this.context = context;
		this.userId = userId;
		this.content = content;
		this.address = address;
		this.receiverIds = receiverIds;
		this.path = path;
		this.time = time;
		this.adapter = adapter;
		this.fileadapter = fileadapter;
		this.dapartIds = dapartIds;
		this.groupIds = groupIds;
		this.type = type;
		this. tag = tag;
		// The cast needs the activity's application object to be an AppContext; the DAO taken from
		// it is used only to save a failure log.
		cta = (AppContext)context.getApplicationContext();
		this.jumplist = jumplist;
		userLogDao = cta.getUserLogDao(context);
	}
	/**
	 * Stays null unless onPostExecute hits an exception.
	 */
	UserLog userLog = null;
	UserLogDao userLogDao;
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog appears only when this task's activity is the very instance held in
		// MessageReleaseActivtity.context; onPostExecute applies the same identity check before
		// dismissing.
		if(context==MessageReleaseActivtity.context){
			if(delpd == null){
				delpd=new ProgressDialog(context);
				delpd.setMessage("正在发布...");
			}
			delpd.show();
		}
	}
	
	@Override
	protected JSONObject doInBackground(Void... params) {
		// The timestamp is sent Base64-encoded; the sign is Base64 of the upper-cased MD5 hex of
		// "server" followed by the same timestamp.
		String timestamp = Util.formatTimeString();//格式化时间挫
		String base64_timestamp = Base64Utils.encode(timestamp.getBytes());//BASE64加密，time
		String sign_start = "server"+timestamp;//签名的md5计算的加密字符串
		String signingString = Util.md5(sign_start).toUpperCase();//Md5加密
		String base64_sign = Base64Utils.encode(signingString.getBytes());//BASE64加密，sign
		
		JSONObject paramJson = new JSONObject();
		try {
			paramJson.put("timestamp", base64_timestamp);
			paramJson.put("sign", base64_sign);
			paramJson.put("service_Type", "MessageService");
			paramJson.put("service_Method", "message");
			paramJson.put("id",userId);
			paramJson.put("content", content);
			// The address is sent only when non-null and not equal to that fixed label text.
			if(address!=null&&!address.equals("获取位置")){
				paramJson.put("address", address);
			}
			// Empty or null id lists are left out of the request.
			if(!StringUtils.isEmpty(dapartIds)){
				paramJson.put("dapartIds", dapartIds);
			}
			if(!StringUtils.isEmpty(receiverIds)){
				paramJson.put("receiverIds", receiverIds);
			}
			if(!StringUtils.isEmpty(groupIds)){
				paramJson.put("groupIds", groupIds);
			}
			paramJson.put("type", type);
			paramJson.put("deviceType", "4");

			// Any failure in the post or in parsing the reply returns null, as does a
			// JSONException while building the parameters.
			try {
				return new JSONObject(ReqServer._postJson(
						"http://www.service.example:12544",
						paramJson)
					);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if(context==MessageReleaseActivtity.context&&delpd != null)
		delpd.dismiss();
            try {
				// Only result "0" continues; a reply without "result" or "msgId" makes getString
				// throw, which lands in the catch below.
				if(result!=null&&result.getString("result").equals("0")){
					String messagId = result.getString("msgId");
					
					
					// Non-personal items become file uploads, and personal documents are linked to
					// the message by their file id.
					List<LoadedImage> listfile = getMessageList();
					List<LoadedImage> perdoclist = getPersonDocList();
					
					if(tag!=null&&tag.equals("MessageReleaseActivtity")){
					   //判断是否从首页传递过来了的
						if(TextUtils.isEmpty(jumplist)){
							Intent intent = new Intent();
						    context.setResult(Activity.RESULT_OK, intent);
							context.finish();
						}else{
							Intent intent = new Intent(context, DynamicsActivity.class);
						    context.startActivity(intent);
							context.finish();
						}
					}
					// Each file gets its own upload task and its own timestamp and sign, and
					// messageId ties the upload to the new message.
					if(!listfile.isEmpty()){
						for(LoadedImage loadimage:listfile){
							String uploadUrl = "http://www.service.example/FileUtils/fileupload!fileupload?";
							StringBuilder sb  = new StringBuilder();
							
							String timestamp = Util.formatTimeString();//格式化时间挫
							String base64_timestamp = Base64Utils.encode(timestamp.getBytes());//BASE64加密，time
							String sign_start = "server"+timestamp;//签名的md5计算的加密字符串
							// The MD5 hex here is used as returned, without the upper-casing
							// applied in doInBackground.
							String signingString = Util.md5(sign_start);//Md5加密
							String base64_sign = Base64Utils.encode(signingString.getBytes());//BASE64加密，sign
							
							sb.append(uploadUrl);
							sb.append("timestamp=");
							sb.append(base64_timestamp);//BASE64加密，time
							sb.append("&");
							sb.append("sign=");
							sb.append(base64_sign);//BASE64加密，sign
							sb.append("&");
							sb.append("userId=");
							sb.append(userId);
							sb.append("&");
							sb.append("messageId=");
							sb.append(messagId);
							sb.append("&");
							sb.append("deviceType=");
							sb.append("4");
							sb.append("&");
							sb.append("netType=");
							sb.append("1");

							uploadUrl = sb.toString();
							HttpMultipartUploadPost uploadPost;
							uploadPost = new HttpMultipartUploadPost(context, loadimage.getImageFile());
							uploadPost.execute(uploadUrl);
						}
					}
					
					if(!perdoclist.isEmpty()){
						for(LoadedImage png:perdoclist){
							new LinkDocToDynamic(messagId,png.getFileid(),userId).execute();
						}
					}
					
					// A null path skips the voice upload; a missing or empty file reports length 0
					// and is skipped without a message.
					if(path!=null){
						File voice = new File(path);
						if(voice.length()!=0){
							// Integer division means a file counts as whole megabytes: 21,000,000
							// bytes / 1,048,576 = 20, so it is uploaded, while 22,020,096 bytes
							// gives 21 and shows the toast.
							if(voice.length()/(1024*1024)<=20){
								String uploadUrl = "http://www.service.example/FileUtils/fileupload!fileupload?";
								StringBuilder sb  = new StringBuilder();
								
								String timestamp = Util.formatTimeString();//格式化时间挫
								String base64_timestamp = Base64Utils.encode(timestamp.getBytes());//BASE64加密，time
								String sign_start = "server"+timestamp;//签名的md5计算的加密字符串
								String signingString = Util.md5(sign_start);//Md5加密
								String base64_sign = Base64Utils.encode(signingString.getBytes());//BASE64加密，sign
								
								sb.append(uploadUrl);
								sb.append("timestamp=");
								sb.append(base64_timestamp);//BASE64加密，time
								sb.append("&");
								sb.append("sign=");
								sb.append(base64_sign);//BASE64加密，sign
								sb.append("&");
								sb.append("userId=");
								sb.append(userId);
								sb.append("&");
								// Voice uploads carry the message id as messageVoiceId, and
								// voiceTime is added only when a duration was given.
								sb.append("messageVoiceId=");
								sb.append(messagId);
								sb.append("&");
								if(time!=null){
									sb.append("voiceTime=");
									sb.append(time);
									sb.append("&");
								}
								sb.append("deviceType=");
								sb.append("4");
								sb.append("&");
								sb.append("netType=");
								sb.append("1");
								uploadUrl = sb.toString();
								
								HttpMultipartUploadPost uploadPost;
								uploadPost = new HttpMultipartUploadPost(context, voice);
								uploadPost.execute(uploadUrl);
							}else {
								Toast.makeText(context, "该文件大小超过20M，请重新选择!", Toast.LENGTH_LONG).show();
							}
							
						}
					}
					
				}
			} catch (Exception e) {
				// Any exception while handling the reply is stored as a failure UserLog, holding
				// the logged-in user's id and name from shared preferences and the reply text.
				userLog = new UserLog("610009","点击发送完成动态发布",
			    		cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
			    		cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
			    		DateUtil.getCurrentDateTime(),
			    		DateUtil.getCurrentDateTime(),
			    		"0",
			    		"动态发布失败",
			    		result.toString(),
			    		"4");
				userLogDao.saveUserLog(userLog);
			}
	}

	
	
	/**
	 * Adds photos before files; personal documents are skipped, and a null or empty adapter adds
	 * nothing.
	 */
	private List<LoadedImage> getMessageList(){
		List<LoadedImage> listfile = new ArrayList<LoadedImage>();
		if(adapter!=null&&!adapter.isEmpty()){
			List<LoadedImage> photos = adapter.photos;
			for(LoadedImage png:photos){
				if(!png.isPersonalDoc()){
					listfile.add(png);
				}
			}
		}
		
		if(fileadapter!=null&&!fileadapter.isEmpty()){
			List<LoadedImage> file = fileadapter.files;
			for(LoadedImage png:file){
				if(!png.isPersonalDoc()){
					listfile.add(png);
				}
			}
		}
		return listfile;
	}
	
	/**
	 * The complement of getMessageList: it keeps only items whose isPersonalDoc is true, again
	 * photos first.
	 */
	private List<LoadedImage> getPersonDocList(){
		List<LoadedImage> perdoclist = new ArrayList<LoadedImage>();
		
		if(adapter!=null&&!adapter.isEmpty()){
			List<LoadedImage> photos = adapter.photos;
			for(LoadedImage png:photos){
				if(png.isPersonalDoc()){
					perdoclist.add(png);
				}
			}
		}
		
		if(fileadapter!=null&&!fileadapter.isEmpty()){
			List<LoadedImage> file = fileadapter.files;
			for(LoadedImage png:file){
				if(png.isPersonalDoc()){
					perdoclist.add(png);
				}
			}
		}
		return perdoclist;
	}
	
}
