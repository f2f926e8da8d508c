/*
 * Fetches a page of topic summaries and hands it to a UI Handler. getData stores the action, then
 * runs parseData on a worker thread and posts what 2 with the result, or what 1 when TotalRecords
 * is 0. parseData reads topicNameListCount and topicNameList and builds one Topic per entry from
 * eight string keys.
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

public class TopicQuery {

	private List<Topic> Records;
	private int TotalRecords;
	private int PageIndex;
	private int PageSize;

	public int getTotalRecords() {
		return TotalRecords;
	}

	public void setTotalRecords(int totalRecords) {
		TotalRecords = totalRecords;
	}

	public List<Topic> getRecords() {
		return Records;
	}

	public void setRecords(List<Topic> records) {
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

	private HashMap<String, Object> params;
	private int action;
	private Handler handler;

	public TopicQuery() {
	}

	/**
	 * Needed for getData, because handler is used on the worker thread.
	 */
	public TopicQuery(Handler handler) {
		this.handler = handler;
	}

	public TopicQuery parseData(String url, JSONObject params, int pageIndex) {

		// 设置输出
		TopicQuery output = new TopicQuery();

		try {
			JSONObject result = new JSONObject(ReqServer._postJson(url, params));
			if (result.getString("result").equals("0")) {
				String totalPage = result.getString("topicNameListCount");
				JSONArray topicJsonArray = result.getJSONArray("topicNameList");
				List<JSONObject> list = JsonRpcUtils.resolveJsonArray(topicJsonArray);
				// The paging fields are set before the list is walked. An exception inside the
				// loop therefore returns an object with a count but null Records, while a bad
				// count string leaves it empty.
				output.setPageIndex(pageIndex);
				// Page size is fixed at 25, and PageIndex echoes the argument.
				output.setPageSize(25);
				output.setTotalRecords(Integer.parseInt(totalPage));
				List<Topic> tList = new ArrayList<Topic>();
				for (JSONObject ob : list) {
					Topic topic = new Topic();
					// Each entry must carry all eight keys. favourflag and createTime are not read
					// for topics here.
					String topicId = ob.getString("topicId");
					String name = ob.getString("name");
					String username = ob.getString("username");
					String userId = ob.getString("userId");
					String comment = ob.getString("comment");
					String participate = ob.getString("participate");
					String favour = ob.getString("favour");
					String deviceType = ob.getString("deviceType");
					topic.setTopicId(topicId);
					topic.setName(name);
					topic.setUsername(username);
					topic.setUserId(userId);
					topic.setComment(comment);
					topic.setParticipate(participate);
					topic.setFavour(favour);
					topic.setDeviceType(deviceType);
					tList.add(topic);
				}
				output.setRecords(tList);
				return output;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}

	// 发出请求
	public void getData(final JSONObject params, final int pageIndex, int action) {
		// Shared with the worker thread through TopicQuery.this. Overlapping calls on one instance
		// report whichever action was stored last.
		this.action = action;
		new Thread(new Runnable() {
			@Override
			public void run() {
				TopicQuery data = new TopicQuery();
				data = parseData("http://www.meetserver.example:12544", params, pageIndex);
				Message msg = new Message();
				if (data != null && data.getTotalRecords() != 0) {
					msg.what = 2;
					msg.obj = data;
					msg.arg1 = TopicQuery.this.action;
				} else {
					msg.what = 1;// 没有得到数据
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

}
