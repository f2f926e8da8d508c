/*
 * Fetches a user's profile with a signed JSON request and, when it succeeds, starts a download of
 * that user's head image. doInBackground posts the request and returns the parsed reply or null.
 * onPostExecute checks that "result" equals "0" and wraps the headId and userId in a
 * ContactPeople. It then sends that object to the task's own handler, which starts LoadUserimgTask
 * for a non-empty headId.
 */
package com.synerex.mobile.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadimgByUserIdTask extends AsyncTask<Void, Void, JSONObject>
{	
	private Context ctx;
	private String userId;
	
	public LoadimgByUserIdTask(Context ctx, String userId)
	{
		this.ctx = ctx;
		this.userId = userId;
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected JSONObject doInBackground(Void... params)
	{
		//调用接口查询用户信息，并得到用户headid
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		String formatTimestamp = format.format(new Date());
		String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
		String sign_start = "server" + formatTimestamp;
		String signMd5 = Util.md5(sign_start);
		String signBase64 = Base64Utils.encode(signMd5.getBytes());
		
		JSONObject paramJson = new JSONObject();
		try
		{
			paramJson.put("timestamp", formatTimestamp_base64);
			paramJson.put("sign", signBase64);
			paramJson.put("service_Type", "UserService");
			paramJson.put("service_Method", "getInformation"); 
			paramJson.put("id", userId);
			
			try
			{
				// A network or parse failure falls through to return null, and onPostExecute then
				// does nothing.
				return new JSONObject(ReqServer._postJson("http://www.server.example:12544", paramJson));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(JSONObject result)
	{
		super.onPostExecute(result);
		if (result != null)
		{
			try
			{
				// A missing "result" or "headId" key throws JSONException, which is swallowed, so
				// no image load starts.
				if (result.getString("result").equals("0"))
				{
					// 提取headId，交给handler加载头像
					String userheadid = result.getString("headId");
					ContactPeople cp = new ContactPeople();
					cp.setHeadId(userheadid);
					cp.setUserId(userId);
					Message msg = handler.obtainMessage();
					msg.obj = cp;
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}
			catch (JSONException e)
			{
			}
		}
		
	}

	
	/**
	 * Created during construction with the no-argument Handler constructor, so it uses the Looper
	 * of the thread that builds the task.
	 */
	private Handler handler = new Handler(){
		  @Override
		public void handleMessage(Message msg) {
			  switch (msg.what) {
			case 1://处理显示  下载图片
				ContactPeople cp_Receive = (ContactPeople)msg.obj;
				 // A null or empty headId means there is no image to fetch, so no download task is
				 // started.
				 if(cp_Receive.getHeadId() != null&&!cp_Receive.getHeadId().equals(""))
				 {
					 //调用异步下载头像任务
					 LoadUserimgTask LUT = new LoadUserimgTask(ctx, cp_Receive.getHeadId(), userId);
					 LUT.execute();
				 }
				break;
			default:
				break;
				
			}
		}
	};//end handler
}
