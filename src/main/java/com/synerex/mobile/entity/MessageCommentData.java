/*
 * Fetches one page of replies to a message from the server and passes it to a Handler. getData
 * starts a worker thread that calls parseData. parseData posts the request JSON, checks the result
 * code and turns each reply object into a MessageComment. The filled instance then reaches the
 * Handler as a Message. An instance built with a Handler only launches loads, while parseData
 * builds fresh instances that carry the results.
 */
package com.synerex.mobile.entity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageCommentData {
	/**
	 * Receives the result Message. It is null when the no-argument constructor is used, so getData
	 * needs an instance built with a Handler.
	 */
	private Handler handler;
	/**
	 * Caller's tag for the load, returned as arg1 so that one Handler can tell its loads apart.
	 */
	private int action;
	private int PageIndex;
	private int PageSize;
	private int TotalRecords;
	private ArrayList<MessageComment> messageComments=new ArrayList<MessageComment>();
	private HashMap<String,Object> params;
	
	public MessageCommentData() {
	}
	
	public MessageCommentData(Handler h)
	{
		this.handler=h;
	}

	public int getPageIndex() {
		return PageIndex;
	}

	public void setPageIndex(int pageIndex) {
		PageIndex = pageIndex;
	}

	public int getPageSize() {
		return PageSize;
	}

	public void setPageSize(int pageSize) {
		PageSize = pageSize;
	}

	public int getTotalRecords() {
		return TotalRecords;
	}

	public void setTotalRecords(int totalRecords) {
		TotalRecords = totalRecords;
	}



	public ArrayList<MessageComment> getMessageComments() {
		return messageComments;
	}

	public void setMessageComments(ArrayList<MessageComment> messageComments) {
		this.messageComments = messageComments;
	}

	/**
	 * Works on a fresh instance, leaves this one untouched and never returns null. A result code
	 * other than "0" gives an instance with total 0 and an empty list. Any exception, such as a
	 * failed request, a key missing for getString or a non-numeric count, is printed and the
	 * output is returned as far as it got. A failure inside the reply loop therefore leaves the
	 * page fields and total set but the list empty.
	 */
	public MessageCommentData parseData(String url,JSONObject jsonObject ,int pageIndex) {
		MessageCommentData output = new MessageCommentData();
		try {
			JSONObject json =  new JSONObject(ReqServer._postJson(url, jsonObject));
			if(json.getString("result").equals("0")){
				String totalPage=json.getString("messageReplyCount");
				JSONArray jsonArray=json.getJSONArray("messageReplyList");
				List<JSONObject> replyJsonList = JsonRpcUtils.resolveJsonArray(jsonArray);

				output.setPageIndex(pageIndex);
				// The page size is fixed at 25 here, whatever the request asked for.
				output.setPageSize(25);
				output.setTotalRecords(Integer.parseInt(totalPage));
				
				ArrayList<MessageComment> mcList=new ArrayList<MessageComment>();
				for (JSONObject jsonNews : replyJsonList) {
					MessageComment mc = new MessageComment();
		   			String msgId=jsonNews.getString("msgId");
		   			String userId=jsonNews.getString("userId");
		   			String headId=jsonNews.getString("headId");
		   			String username=jsonNews.getString("username");
		   			String content=jsonNews.getString("content");
		   			String createTime=jsonNews.getString("createTime");
		   			String deviceType=jsonNews.getString("deviceType");
		   			String replyId=jsonNews.getString("replyId");
		   			String replyname=jsonNews.getString("replyname");
		   			// Reply target fields are copied only when non-empty; otherwise the
		   			// MessageComment keeps its initial values.
		   			if(!TextUtils.isEmpty(replyId)){
		   				mc.setReplyId(replyId);
		   			}
		   			if(!TextUtils.isEmpty(replyname)){
		   				mc.setReplyname(replyname);
		   			}
		   			mc.setMsgId(msgId);
		   			mc.setUserId(userId);
		   			mc.setHeadId(headId);
		   			mc.setUsername(username);
		   			mc.setContent(content);
		   			mc.setCreateTime(createTime);
		   			mc.setDeviceType(deviceType);
		   			mcList.add(mc);
				}
				output.setMessageComments(mcList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}


	// loads in the background; what 2 carries the data, what 1 means nothing was loaded
	public void getData(final JSONObject params,final int pageIndex,int action) {
		this.action=action;
		new Thread(new Runnable() {
			@Override
			public void run() {
				MessageCommentData data = new MessageCommentData();
				data = data.parseData("http://www.taskhub.example:12544", params, pageIndex);
				Message msg = new Message();
				// data is never null at this point. A total of 0 is reported as what 1 even when
				// the server answered "0", e.g. with messageReplyCount "0" and an empty list.
				if (data != null && data.getTotalRecords() != 0) {
					msg.what = 2;
					msg.obj = data;
					msg.arg1 = MessageCommentData.this.action;
				} else {
					msg.what = 1;
				}
				// sendMessage queues the Message on the Handler's looper, so the receiver runs on
				// that thread rather than on this worker.
				handler.sendMessage(msg);
			}
		}).start();
	}
}
