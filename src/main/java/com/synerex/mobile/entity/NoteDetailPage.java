/*
 * Loads a page of comments from the comList array on a background thread and hands the resulting
 * Note list to a Handler. parseData does the blocking request and the parsing. getData runs it on
 * a new thread and sends what 2 with the page in obj and action in arg1, or what 1 when the list
 * is empty or the request failed.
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
import org.json.JSONException;
import org.json.JSONObject;

public class NoteDetailPage {
	// - 分页页码组件
	// 公共分页信息
	private int PageIndex;// 当前页码
	private int PageSize;// 每页大小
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

	private int TotalRecords;// 总记录数
	private HashMap<String, Object> params;
	/**
	 * Only the one-argument constructor sets this, and getData's thread dereferences it.
	 */
	private Handler handler;

	public NoteDetailPage() {
		super();
	}

	public NoteDetailPage(Handler handler) {
		super();
		this.handler = handler;
	}

	// 解析具体数据的方法
	public NoteDetailPage parseData(String serverUrl, JSONObject params,int pageIndex) {
		// The returned object is never null. On a non-"0" result, or on any exception, it has no
		// records and TotalRecords is 0.
		NoteDetailPage output = new NoteDetailPage();
		try {
			String jsonResult = ReqServer._postJson(serverUrl, params);
			JSONObject json = new JSONObject(jsonResult);
			if (json.getString("result").equals("0")) {
				JSONArray noteJsonArray = json.getJSONArray("comList");
				List<JSONObject> noteJsonList = JsonRpcUtils.resolveJsonArray(noteJsonArray);
			    ArrayList<Note> noteList = new ArrayList<Note>();
			    for (JSONObject obj:noteJsonList) {
			    	Note note = new Note();
			    	String headId = obj.getString("headId");
			        String content = obj.getString("content");
			        String commCreatetime = obj.getString("createTime");
			        String username = obj.getString("username");
			        String userId = obj.getString("userId");
			        String replyId = obj.getString("replyId");
			        String replyname = obj.getString("replyname");
			        String comId = obj.getString("comId");
			        String deviceType = obj.getString("deviceType");
			        // TextUtils.isEmpty is true for both null and "", so in those cases replyname
			        // and replyId keep their defaults on the Note.
			        if(!TextUtils.isEmpty(replyname)){
			          note.setReplyname(replyname);
			        }
			        if(!TextUtils.isEmpty(replyId))
			        note.setReplyId(replyId);
			        note.setComId(comId);
			        note.setUserId(userId);
			        note.setUsername(username);
			        note.setHeadId(headId);
			        note.setCreateTime(commCreatetime);
			        note.setContent(content);
			        note.setDeviceType(deviceType);
			        noteList.add(note);
			    }
			   //为实体对象赋值
                output.setPageIndex(pageIndex);
                output.setPageSize(25);
                // TotalRecords is the number of comments in this reply, not a server-side total.
                // An empty comList therefore makes getData report what 1.
                output.setTotalRecords(noteList.size());
			    output.setRecords(noteList);
			}
		} catch (JSONException e) {
			// Both catch branches only print the exception; any exception thrown inside the loop
			// leaves output without records.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return output;
	}

	private int action;

	// 获取parseData中的数据
	public void getData(final JSONObject params, final int pageIndex, final int action) {
		this.action = action;
		new Thread(new Runnable() {
			@Override
			public void run() {
				NoteDetailPage data = new NoteDetailPage();
				data =  parseData("http://api.taskserver.example:12544",
						params, pageIndex);
				Message msg = new Message();
				if (data != null && data.getTotalRecords() != 0) {
					msg.what = 2;
					msg.obj = data;
					// Uses the final parameter directly; the field assigned above is not read on
					// this path.
					msg.arg1=action;
				} else {
					msg.what = 1;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	// 内容明细
	private ArrayList<Note> Records;

	public ArrayList<Note> getRecords() {
		return Records;
	}

	public void setRecords(ArrayList<Note> records) {
		Records = records;
	}
}
