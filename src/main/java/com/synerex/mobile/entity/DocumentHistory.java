/*
 * Loads one page of the document reading history from the task server on a worker thread and
 * reports it through an Android Handler. getData records the action code and starts a thread that
 * calls parseData; the thread then posts a Message with what 1 for failure, or what 2 with the
 * parsed page in obj and the action in arg1. parseData turns the response's fileList array into a
 * flat list of MessageFile records.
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

public class DocumentHistory {

	/**
	 * 文档-阅读历史
	 */

	private int PageIndex;
	private int PageSize;
	private int TotalRecords;
	/**
	 * Stays null until parseData sets it, so a page built from a non-"0" result code has null
	 * records.
	 */
	private ArrayList<MessageFile> Records;

	private Handler handler;
	private int action;
	private HashMap<String, Object> params;

	public DocumentHistory() {
	}

	/**
	 * getData sends through the handler given here, so this constructor is the one to use before
	 * calling it.
	 */
	public DocumentHistory(Handler handler) {
		this.handler = handler;
	}

	/**
	 * @return the pageIndex
	 */
	public int getPageIndex() {
		return PageIndex;
	}

	/**
	 * @param pageIndex
	 *            the pageIndex to set
	 */
	public void setPageIndex(int pageIndex) {
		PageIndex = pageIndex;
	}

	/**
	 * @return the pageSize
	 */
	public int getPageSize() {
		return PageSize;
	}

	/**
	 * @param pageSize
	 *            the pageSize to set
	 */
	public void setPageSize(int pageSize) {
		PageSize = pageSize;
	}

	/**
	 * @return the totalRecords
	 */
	public int getTotalRecords() {
		return TotalRecords;
	}

	/**
	 * @param totalRecords
	 *            the totalRecords to set
	 */
	public void setTotalRecords(int totalRecords) {
		TotalRecords = totalRecords;
	}

	/**
	 * @return the records
	 */
	public ArrayList<MessageFile> getRecords() {
		return Records;
	}

	/**
	 * @param records
	 *            the records to set
	 */
	public void setRecords(ArrayList<MessageFile> records) {
		Records = records;
	}

	@SuppressWarnings("rawtypes")
	public DocumentHistory parseData(String url, JSONObject params, int pageIndex) {
		DocumentHistory output = new DocumentHistory();

		try {
			JSONObject result = new JSONObject(ReqServer._postJson(url, params));

			if (result.getString("result").equals("0")) {
				String totalPage = result.getString("fileListCount");
				JSONArray docJsonArray = result.getJSONArray("fileList");

				List<JSONObject> docList = JsonRpcUtils.resolveJsonArray(docJsonArray);

				output.setPageIndex(pageIndex);
				// Fixed page size, not taken from the response.
				output.setPageSize(25);
				output.setTotalRecords(Integer.parseInt(totalPage));
				ArrayList<MessageFile> record = new ArrayList<MessageFile>();

				// All seven keys are read with getString, so one incomplete entry makes the whole
				// call return null.
				for (JSONObject jsonhir : docList) {
					MessageFile mf = new MessageFile();

					String fileId = jsonhir.getString("fileId");
					String fileType = jsonhir.getString("fileType");
					String userId = jsonhir.getString("userId");
					String username = jsonhir.getString("username");
					String sizeNum = jsonhir.getString("sizeNum");
					String filename = jsonhir.getString("filename");
					String createTime = jsonhir.getString("createTime");

					mf.setFileId(fileId);
					mf.setFileType(fileType);
					mf.setUserId(userId);
					mf.setUsername(username);
					mf.setSizeNum(sizeNum);
					mf.setFilename(filename);
					mf.setCreateTime(createTime);

					record.add(mf);
				}
				output.setRecords(record);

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
				DocumentHistory documentHistory = new DocumentHistory();
				documentHistory = parseData("http://www.task-server.example:12544", params, pageIndex);

				Message msg = new Message();
				if (documentHistory == null) {
					msg.what = 1;
				} else {
					msg.what = 2;
					msg.obj = documentHistory;
					// arg1 is read from the field when the worker finishes, echoing the action
					// passed to getData.
					msg.arg1 = DocumentHistory.this.action;
				}
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
}
