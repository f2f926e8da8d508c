/*
 * Fetches one page of meetings for the document view on a worker thread and delivers it to an
 * Android Handler. getData saves the action and starts a thread running parseData, which posts the
 * params, reads objectList into Meeting entries and sets the total from objectListCount. The
 * thread then posts a Message with what 1 on failure, or what 2 with the page in obj and the
 * action in arg1.
 */
package com.synerex.mobile.entity;

import android.os.Handler;
import android.os.Message;

import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentMeeting {

	/**
	 * 文档-会议文档
	 */
	private int PageIndex;
	private int PageSize;
	private int TotalRecords;
	/**
	 * Exposed through getRecords and setRecords; null until parseData fills it.
	 */
	private ArrayList<Meeting> meetings;
	private Handler handler;
	private int action;

	public DocumentMeeting() {
	}

	public DocumentMeeting(Handler handler) {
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

	public ArrayList<Meeting> getRecords() {
		return meetings;
	}

	public void setRecords(ArrayList<Meeting> records) {
		meetings = records;
	}

	@SuppressWarnings("rawtypes")
	public DocumentMeeting parseData(String url, JSONObject params, int pageIndex) {
		DocumentMeeting output = new DocumentMeeting();

		try {
			JSONObject result = new JSONObject(ReqServer._postJson(url, params));

			if (result.getString("result").equals("0")) {
				String totalPage = result.getString("objectListCount");
				JSONArray docJsonArray = result.getJSONArray("objectList");

				List<JSONObject> docList = JsonRpcUtils.resolveJsonArray(docJsonArray);

				output.setPageIndex(pageIndex);
				output.setPageSize(25);
				// Page size is fixed at 25; the total comes from the objectListCount string, and a
				// non-numeric value leads to a null return.
				output.setTotalRecords(Integer.parseInt(totalPage));
				ArrayList<Meeting> doc_record = new ArrayList<Meeting>();


				for (JSONObject obj : docList) {
					Meeting m = new Meeting();

					m.setObjectId(obj.getString("objectId"));
					// JSON keys map onto differently named setters: name becomes the title and num
					// the code.
					m.setTitle(obj.getString("name"));
					m.setStarttime(obj.getString("startTime"));
					m.setEndtime(obj.getString("endTime"));
					m.setCode(obj.getString("num"));
					doc_record.add(m);
				}

				output.setRecords(doc_record);
				return output;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return output;
	}

	public void getData(final JSONObject params, final int pageIndex, int action) {
		this.action = action;
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				DocumentMeeting documentMeeting = new DocumentMeeting();
				// Runs the blocking request on this worker thread; a null return means parsing or
				// the request failed.
				documentMeeting = parseData("http://www.task-server.example:12544", params, pageIndex);

				Message msg = new Message();
				if (documentMeeting == null) {
					msg.what = 1;
				} else {
					msg.what = 2;
					msg.obj = documentMeeting;
					msg.arg1 = DocumentMeeting.this.action;
				}
				handler.sendMessage(msg);

			}
		});
		thread.start();

	}

}
