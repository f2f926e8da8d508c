/*
 * Loads one topic with a page of its messages. getData runs parseData on a worker thread and posts
 * the result to the Handler from the one-argument constructor. parseData copies the topic header
 * fields and builds a MessageDynamic for each entry in messageList, including its mentioned users
 * as ContactPeople. Messages of type "5" also get one level of nested forwarded messages. The
 * action argument passes through an instance field that the thread reads when it builds the
 * message, so calls that overlap on one instance share that value.
 */
package com.synerex.mobile.entity;

import android.os.Handler;
import android.os.Message;

import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicDetail {

	private List<MessageDynamic> Records;// 到贴子和转发型的贴子的列表
	private int TotalRecords;
	private int PageIndex;
	private int PageSize;

	private String topicId;// 话题ID
	private String name;// 话题名称
	private String username;// 话题创建人
	private String userId;// 话题创建人id
	private String comment;// 评论数目
	private String participate;// 参与数目
	private String favour;// 收藏数目
	private String favourflag;// 是否收藏标志
	private String createTime;// 创建时间
	private String deviceType;// 设备类型

	private HashMap<String, Object> params;
	/**
	 * Written by getData on the caller's thread and read later by the worker thread as arg1. A
	 * second getData call before the first thread reads it replaces the value both threads will
	 * report.
	 */
	private int action;
	private Handler handler;

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getParticipate() {
		return participate;
	}

	public void setParticipate(String participate) {
		this.participate = participate;
	}

	public String getFavour() {
		return favour;
	}

	public void setFavour(String favour) {
		this.favour = favour;
	}

	public String getFavourflag() {
		return favourflag;
	}

	public void setFavourflag(String favourflag) {
		this.favourflag = favourflag;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getTotalRecords() {
		return TotalRecords;
	}

	public void setTotalRecords(int totalRecords) {
		TotalRecords = totalRecords;
	}

	public List<MessageDynamic> getRecords() {
		return Records;
	}

	public void setRecords(List<MessageDynamic> records) {
		Records = records;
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

	// 话题详情负责人获取贴子和转发型贴子
	public TopicDetail() {

	}

	/**
	 * getData needs an instance built this way, because handler is used on the worker thread to
	 * send the result.
	 */
	public TopicDetail(Handler handler) {
		this.handler = handler;
	}

		/**
		 * Every key is required: getString and getJSONArray throw on a missing one, the catch
		 * prints it, and the method returns an output that is still empty. The setters on output
		 * all run after the loop, so a failure anywhere leaves TotalRecords at 0 and getData
		 * reports what 1.
		 */
		public TopicDetail parseData(String url, JSONObject params, int pageIndex) {
			TopicDetail output = new TopicDetail();

			try {
				JSONObject result = new JSONObject(ReqServer._postJson(url, params));
				// Any result other than "0" skips parsing and returns the empty output.
				if (result.getString("result").equals("0")) {

					// 取到服务器传回来的数据结构
					String topicId = result.getString("topicId");
					String name = result.getString("name");
					String username = result.getString("username");
					String userId = result.getString("userId");
					String comment = result.getString("comment");
					String participate = result.getString("participate");
					String favour = result.getString("favour");
					String favourflag = result.getString("favourflag");
					String createTime = result.getString("createTime");
					String deviceType = result.getString("deviceType");
					// Read as text and parsed only after the loop. A non-numeric value throws
					// NumberFormatException, which is also caught and leaves the output empty.
					String messageListCount = result.getString("messageListCount");
					JSONArray msgJsonArray = result.getJSONArray("messageList");
					List<JSONObject> msgJsonList = JsonRpcUtils.resolveJsonArray(msgJsonArray);
					List<MessageDynamic> mdlist = new ArrayList<MessageDynamic>();
					for (JSONObject jsnews : msgJsonList) {
						MessageDynamic md = new MessageDynamic();
						List<ContactPeople> cplist = new ArrayList<ContactPeople>();
						// userList must be present on every message, even as an empty array, or
						// the whole parse fails.
						JSONArray atuserJAR = jsnews.getJSONArray("userList");
						List<JSONObject> atuserJsonList = JsonRpcUtils.resolveJsonArray(atuserJAR);
						for (JSONObject jsonuser : atuserJsonList) {
							ContactPeople cp = new ContactPeople();
							cp.setUserName(jsonuser.getString("username"));
							cp.setUserId(jsonuser.getString("userId"));
							cplist.add(cp);
						}
						md.setAtUserList(cplist);
						String t_msgId = jsnews.getString("msgId");
						String t_userId = jsnews.getString("userId");
						String t_headId = jsnews.getString("headId");
						String t_username = jsnews.getString("username");
						String t_content = jsnews.getString("content");
						String t_address = jsnews.getString("address");
						String t_voiceFileId = jsnews.getString("voiceFileId");
						String t_voiceTime = jsnews.getString("voiceTime");
						String t_comment = jsnews.getString("comment");
						String t_transmit = jsnews.getString("transmit");
						String t_favour = jsnews.getString("favour");
						String t_favourflag = jsnews.getString("favourflag");
						String t_createTime = jsnews.getString("createTime");
						String t_deviceType = jsnews.getString("deviceType");
						String t_type = jsnews.getString("type");
						// Only type "5" reads transMessageCount and transMessageList. Nested
						// entries never read their own type, so forwarded messages inside a
						// forward are not expanded further. Messages of other types leave the
						// transmit fields on MessageDynamic unset.
						if (t_type.equals("5")) {
							String transMessageCount = jsnews.getString("transMessageCount");
							JSONArray transarray = jsnews.getJSONArray("transMessageList");
							List<JSONObject> transListarray = JsonRpcUtils.resolveJsonArray(transarray);
							List<MessageDynamic> translist = new ArrayList<MessageDynamic>();
							for (JSONObject trans : transListarray) {
								MessageDynamic trans_md = new MessageDynamic();
								List<ContactPeople> cp_list = new ArrayList<ContactPeople>();
								// Each forwarded entry needs its own userList and the same
								// fourteen string keys as a top-level message, apart from type.
								JSONArray uarray = trans.getJSONArray("userList");
								List<JSONObject> atuserJson = JsonRpcUtils.resolveJsonArray(uarray);
								for (JSONObject jstr : atuserJson) {
									ContactPeople cp = new ContactPeople();
									cp.setUserName(jstr.getString("username"));
									cp.setUserId(jstr.getString("userId"));
									cp_list.add(cp);
								}
								trans_md.setAtUserList(cp_list);
								String trans_msgId = trans.getString("msgId");
								String trans_userId = trans.getString("userId");
								String trans_headId = trans.getString("headId");
								String trans_username = trans.getString("username");
								String trans_content = trans.getString("content");
								String trans_address = trans.getString("address");
								String trans_voiceFileId = trans.getString("voiceFileId");
								String trans_voiceTime = trans.getString("voiceTime");
								String trans_comment = trans.getString("comment");
								String trans_transmit = trans.getString("transmit");
								String trans_favour = trans.getString("favour");
								String trans_favourflag = trans.getString("favourflag");
								String trans_createTime = trans.getString("createTime");
								String trans_deviceType = trans.getString("deviceType");
								trans_md.setMsgId(trans_msgId);
								trans_md.setUserId(trans_userId);
								trans_md.setHeadId(trans_headId);
								trans_md.setUsername(trans_username);
								trans_md.setContent(trans_content);
								trans_md.setAddress(trans_address);
								trans_md.setVoiceFileId(trans_voiceFileId);
								trans_md.setVoiceTime(trans_voiceTime);
								trans_md.setComment(trans_comment);
								trans_md.setTransmit(trans_transmit);
								trans_md.setFavour(trans_favour);
								trans_md.setFavourflag(trans_favourflag);
								trans_md.setCreateTime(trans_createTime);
								trans_md.setDeviceType(trans_deviceType);
								translist.add(trans_md);
							}
							md.setTransMessageCount(transMessageCount);
							md.setTransMessageList(translist);
						}
						md.setMsgId(t_msgId);
						md.setUserId(t_userId);
						md.setHeadId(t_headId);
						md.setUsername(t_username);
						md.setContent(t_content);
						md.setAddress(t_address);
						md.setVoiceFileId(t_voiceFileId);
						md.setVoiceTime(t_voiceTime);
						md.setComment(t_comment);
						md.setTransmit(t_transmit);
						md.setFavour(t_favour);
						md.setFavourflag(t_favourflag);
						md.setCreateTime(t_createTime);
						md.setDeviceType(t_deviceType);
						mdlist.add(md);
					}
					// PageIndex echoes the caller's argument, not a server value, and PageSize is
					// fixed at 25. For example, pageIndex 2 with messageListCount "37" gives
					// PageIndex 2, PageSize 25, TotalRecords 37.
					output.setPageIndex(pageIndex);
					output.setPageSize(25);
					output.setTotalRecords(Integer.parseInt(messageListCount));
					output.setRecords(mdlist);
					output.setTopicId(topicId);
					output.setName(name);
					output.setUsername(username);
					output.setUserId(userId);
					output.setComment(comment);
					output.setParticipate(participate);
					output.setFavour(favour);
					output.setFavourflag(favourflag);
					output.setCreateTime(createTime);
					output.setDeviceType(deviceType);
					return output;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return output;
		}

	// 发出请求
	public void getData(final JSONObject params, final int pageIndex, int action) {
		// Stored before the thread starts, so the thread reads it through TopicDetail.this rather
		// than capturing the argument.
		this.action = action;
		new Thread(new Runnable() {
			@Override
			public void run() {
				TopicDetail data = new TopicDetail();
				// The anonymous Runnable resolves parseData to the enclosing instance, so the
				// returned object is a fresh TopicDetail without a handler.
				data = parseData("http://www.meetserver.example:12544", params, pageIndex);
				Message msg = new Message();
				// A topic whose messageListCount is 0 is reported as what 1, the same as a failed
				// request, even when the server answered "0".
				if (data != null && data.getTotalRecords() != 0) {
					msg.what = 2;
					msg.obj = data;
					msg.arg1 = TopicDetail.this.action;
				} else {
					msg.what = 1;// 没有得到数据
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
}
