/*
 * Fetches a page of messages from a fixed service endpoint on a background thread and reports it
 * to a Handler. getData uses parseData, which takes the server's messageListCount as the total;
 * getMessageTypeDatas uses parseMessageTypeData, which keeps only messages whose type equals
 * docType and counts those. Both parsers read the same eleven string fields per message and trim
 * createTime to its first ten characters. The Handler gets what 1 when the total is 0, or what 2
 * with the page in obj and the stored action in arg1.
 */
package com.synerex.mobile.entity;

import android.os.Handler;
import android.os.Message;

import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailPage {
	/**
	 * Starts null, unlike the other page classes' lists, so a page whose response was not "result"
	 * "0" or whose parse failed returns null from getRecords.
	 */
	private ArrayList<Messages> Records;

	private int PageIndex;

	private int PageSize;

	private int TotalRecords;

	public int getPageIndex() {
		return PageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.PageIndex = pageIndex;
	}

	public int getPageSize() {
		return PageSize;
	}

	public void setPageSize(int pageSize) {
		this.PageSize = pageSize;
	}

	public int getTotalRecords() {
		return TotalRecords;
	}

	public void setTotalRecords(int totalRecords) {
		TotalRecords = totalRecords;
	}

	public MessageDetailPage() {
		
	}
	
	private HashMap<String, Object> params;

	private Handler handler;

	public MessageDetailPage(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Reads no instance state. On any response other than "result" "0" the page comes back with
	 * TotalRecords 0 and null Records.
	 */
	public MessageDetailPage parseData(final String url,
			final JSONObject params, final int pageIndex) {
		MessageDetailPage output = new MessageDetailPage();
		JSONObject result;
		try {
			result = new JSONObject(ReqServer._postJson(url, params));
			if (result.getString("result").equals("0")) {
				// Uses JSONObject.getInt, which also accepts a numeric string; an unparseable
				// count jumps to the catch before any page field is set.
				int totalPage = result.getInt("messageListCount");
				List<JSONObject> MessageList = JsonRpcUtils
						.resolveJsonArray(result.getJSONArray("messageList"));
				output.setPageIndex(pageIndex);
				// Page size is fixed at 25 here and in parseMessageTypeData, independent of
				// params.
				output.setPageSize(25);
				output.setTotalRecords(totalPage);
				ArrayList<Messages> msgList = new ArrayList<Messages>();
				for (JSONObject jsonPr : MessageList) {
					Messages message = new Messages();
					String msgId = jsonPr.getString("msgId");
					String userId = jsonPr.getString("userId");
					String headId = jsonPr.getString("headId");
					String departmentName = jsonPr.getString("departmentName");
					String pos = jsonPr.getString("pos");
					String username = jsonPr.getString("username");
					String content = jsonPr.getString("content");
					String createTime = jsonPr.getString("createTime");
					String status = jsonPr.getString("status");
					String type = jsonPr.getString("type");
					String deviceType = jsonPr.getString("deviceType");
					message.setMsgId(msgId);
					message.setUserId(userId);
					message.setHeadId(headId);
					message.setDepartmentName(departmentName);
					message.setPos(pos);
					message.setUsername(username);
					message.setContent(content);
					message.setStatus(status);
					message.setType(type);
					message.setDeviceType(deviceType);
					// Example: a 19-character timestamp keeps its first 10 characters; a value of
					// 10 characters or fewer is not stored, leaving createTime unset.
					if (createTime != null && createTime.length() > 10) {
						createTime = createTime.substring(0, 10);
						message.setCreateTime(createTime);
					}
					msgList.add(message);
				}
				output.setRecords(msgList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}
	/**
	 * Filters on the client: the request is sent unchanged, and TotalRecords becomes the number of
	 * matching messages on this page, not the server's count, so a page with no match is reported
	 * as empty.
	 */
	public MessageDetailPage parseMessageTypeData(final String url,
			final JSONObject params, final int pageIndex,final String docType) {
		MessageDetailPage output = new MessageDetailPage();
		JSONObject result;
		try {
			result = new JSONObject(ReqServer._postJson(url, params));
			if (result.getString("result").equals("0")) {
				List<JSONObject> MessageList = JsonRpcUtils
						.resolveJsonArray(result.getJSONArray("messageList"));
				output.setPageIndex(pageIndex);
				output.setPageSize(25);
				ArrayList<Messages> msgList = new ArrayList<Messages>();
				for (JSONObject jsonPr : MessageList) {
					Messages message = new Messages();
					String msgId = jsonPr.getString("msgId");
					String userId = jsonPr.getString("userId");
					String headId = jsonPr.getString("headId");
					String departmentName = jsonPr.getString("departmentName");
					String pos = jsonPr.getString("pos");
					String username = jsonPr.getString("username");
					String content = jsonPr.getString("content");
					String createTime = jsonPr.getString("createTime");
					String status = jsonPr.getString("status");
					String type = jsonPr.getString("type");
					String deviceType = jsonPr.getString("deviceType");
					message.setMsgId(msgId);
					message.setUserId(userId);
					message.setHeadId(headId);
					message.setDepartmentName(departmentName);
					message.setPos(pos);
					message.setUsername(username);
					message.setContent(content);
					message.setStatus(status);
					message.setType(type);
					message.setDeviceType(deviceType);
					if (createTime != null && createTime.length() > 10) {
						createTime = createTime.substring(0, 10);
						message.setCreateTime(createTime);
					}
					// equals is called on docType, so a null docType throws here and the catch
					// returns the page without records.
					if (docType.equals(type)) {
						msgList.add(message);
					}
				}
				output.setRecords(msgList);
				output.setTotalRecords(msgList.size());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}

	public ArrayList<Messages> getRecords() {
		return Records;
	}

	public void setRecords(ArrayList<Messages> records) {
		this.Records = records;
	}

	private int action;

	/**
	 * Like getData but runs parseMessageTypeData with docType; both methods store action on this
	 * instance, and the thread reads it when it runs.
	 */
	public void getMessageTypeDatas(final JSONObject params,
			final int pageIndex, int action,final String docType) {
		this.action = action;
		new Thread(new Runnable() {
			@Override
			public void run() {
				MessageDetailPage detailPage = new MessageDetailPage();
				MessageDetailPage data = detailPage.parseMessageTypeData("http://service.example:12544",
						params, pageIndex,docType);
				Message msg = new Message();
				if (data == null || data.getTotalRecords() == 0) {
					msg.what = 1;
				} else {
					msg.what = 2;
					msg.obj = data;
					msg.arg1 = MessageDetailPage.this.action;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Needs a page built with the Handler constructor, since the thread sends through handler.
	 */
	public void getData(final JSONObject params, final int pageIndex, int action) {
		this.action = action;
		new Thread(new Runnable() {
			@Override
			public void run() {
				MessageDetailPage detailPage = new MessageDetailPage();
				MessageDetailPage data = detailPage.parseData("http://service.example:12544",
						params, pageIndex);
				Message msg = new Message();
				if (data == null || data.getTotalRecords() == 0) {
					msg.what = 1;
				} else {
					msg.what = 2;
					msg.obj = data;
					msg.arg1 = MessageDetailPage.this.action;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
}
