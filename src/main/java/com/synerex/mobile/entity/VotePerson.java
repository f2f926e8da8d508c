/*
 * Fetches one page of contact people from a server on a background thread and reports it through a
 * Handler. getData stores the action and starts a thread that calls parseData, which posts JSON
 * and fills a page only when "result" is "0". The thread then sends the Handler what=1 when the
 * total is zero, or what=2 with the page in obj and the action in arg1. getData needs the Handler
 * constructor.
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

public class VotePerson {
	private int PageIndex;// 分页页数
	private int PageSize;// 分页条数
	private int TotalRecords;// 总记录数
	private int action;
	private List<ContactPeople> Records = new ArrayList<ContactPeople>();
	private HashMap<String, Object> params;

	private Handler handler;

	public VotePerson() {
	}

	public VotePerson(Handler handler) {
		this.handler = handler;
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

	public List<ContactPeople> getRecords() {
		return Records;
	}

	public void setRecords(List<ContactPeople> records) {
		Records = records;
	}

	// 解析服务器返回的json
	public VotePerson parseData(String url, JSONObject params, int pageIndex)
	{
		VotePerson output = new VotePerson();
		try {
			JSONObject result = new JSONObject(ReqServer._postJson(url, params));
			// Any other result code falls through and returns an empty page with a total of zero.
			if(result.getString("result").equals("0"))
			{
				String totalPage = result.getString("userListCount");
				JSONArray userJsonArray = result.getJSONArray("userList");
				List<JSONObject> userJsonList = JsonRpcUtils.resolveJsonArray(userJsonArray);
				output.setPageIndex(pageIndex);
				// Page size is fixed at 25, whatever the length of userList.
				output.setPageSize(25);
				// A non-numeric count throws and is handled by the catch below.
				output.setTotalRecords(Integer.parseInt(totalPage));
				List<ContactPeople> cpList = new ArrayList<ContactPeople>();
				for(JSONObject js : userJsonList)
				{
					ContactPeople cp = new ContactPeople();
					String userId = js.getString("userId");
					String username = js.getString("username");
					String headId = js.getString("headId");
					cp.setUserId(userId);
					cp.setUserName(username);
					cp.setHeadId(headId);
					cpList.add(cp);
				}
				output.setRecords(cpList);
				return output;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure leaves the total at zero, which getData reports as an error.
			output.setTotalRecords(0);
		}
		return output;
	}

	public void getData(final JSONObject params, final int pageIndex,
			final int action) {
		// The thread reads this field when it sends, not the argument captured now.
		this.action = action;

		new Thread(new Runnable() {

			@Override
			public void run() {

				VotePerson data = new VotePerson();
				data = data.parseData(
						"http://www.server.example:12544",
						params, pageIndex);
				Message msg = new Message();
				// A successful reply with a zero count is also sent as what=1.
				if (data == null || data.getTotalRecords() == 0) {
					msg.what = 1;// json解析错误.
				} else {
					msg.what = 2; // json解析成功
					msg.obj = data;
					msg.arg1 = VotePerson.this.action;
				}
				// Sent from the worker thread and delivered on the handler's own thread.
				handler.sendMessage(msg);
			}
		}).start();
	}

}
