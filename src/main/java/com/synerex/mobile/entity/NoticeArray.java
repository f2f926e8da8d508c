/*
 * Fetches one page of reminder tasks from the server and delivers it to a UI Handler. getData
 * starts a worker thread that calls this instance's parseData, so the two-argument constructor
 * must be used: its AppContext drives the connectivity check and its Handler receives the result.
 * parseData turns the JSON reply into TixingNotices records. getData then reports an empty or
 * failed fetch as message what 1, and a filled one as what 2 carrying the action.
 */
package com.synerex.mobile.entity;

import android.os.Handler;
import android.os.Message;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.PhoneState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeArray implements Serializable {
	private ArrayList<TixingNotices> Records;
	private int PageIndex;
	private int PageSize;
	private int TotalRecords;

	public ArrayList<TixingNotices> getRecords() {
		return Records;
	}

	public void setRecords(ArrayList<TixingNotices> records) {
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

	public int getTotalRecords() {
		return TotalRecords;
	}

	public void setTotalRecords(int totalRecords) {
		TotalRecords = totalRecords;
	}

	// 用于等待消息
	private Handler handler;
	private AppContext cta;

	public NoticeArray() {
	}

	public NoticeArray(Handler handler, AppContext cta) {
		this.handler = handler;
		this.cta = cta;

	}

	/**
	 * Returns at once, and the outcome arrives later on the Handler. parseData never returns null,
	 * so the count is what decides the message. No network, a non-"0" result or a caught exception
	 * all leave TotalRecords at 0 and yield what 1. The caller's action comes back in arg1, so one
	 * Handler can tell several requests apart.
	 */
	public void getData(final int action, final JSONObject params) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				NoticeArray data = new NoticeArray();
				data = parseData("http://www.meetserver.example:12544", params);
				Message msg = new Message();
				if (data != null && data.getTotalRecords() != 0) {
					msg.what = 2;
					msg.obj = data;
					msg.arg1 = action;
				} else {
					msg.what = 1;// 没有得到数据
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	public NoticeArray parseData(String url, JSONObject params) {

		// 设置输出
		NoticeArray output = new NoticeArray();
		// 获取网络连接状态
		PhoneState ph = new PhoneState(cta);
		// When this is false the request is skipped and the empty output is returned, with
		// TotalRecords 0 and Records null.
		boolean connectedToInternet = ph.isConnectedToInternet();

		try {
			if (connectedToInternet) {
				JSONObject result = new JSONObject(ReqServer._postJson(url, params));
				if (result.getString("result").equals("0")) {

					// 取到服务器传回来的数据结构
					int totalPage = result.getInt("taskListCount");
					JSONArray taskJsonArray = result.getJSONArray("taskList");

					// 转换成list
					List<JSONObject> taskList = JsonRpcUtils.resolveJsonArray(taskJsonArray);

					// 写入到输出结构
					output.setTotalRecords(totalPage);
					ArrayList<TixingNotices> noticesList_All = new ArrayList<TixingNotices>();
					for (JSONObject jsonPr : taskList) {
						TixingNotices notice = new TixingNotices();

						// taskName goes into NoticeDetail. PageIndex, PageSize, NoticeCreateTime
						// and NoticeDeviceStatus are never set by this parse.
						String noticeID = jsonPr.getString("taskId");
						String remindTime = jsonPr.getString("remindTime");
						String taskName = jsonPr.getString("taskName");
						String periodNum = jsonPr.getString("periodNum");
						notice.setNoticeID(noticeID);
						notice.setPeriodNum(periodNum);
						notice.setNoticeDetail(taskName);
						notice.setRemindTime(remindTime);
						noticesList_All.add(notice);
					}

					output.setRecords(noticesList_All);
					return output;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return output;
	}
}
