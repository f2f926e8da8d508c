/*
 * Fetches one page of top-level tasks and turns each JSON entry into a DocumentTask, kept in
 * Records together with paging numbers. As in the other list loaders, getData runs parseData on a
 * new thread and sends the Handler what 1 for a null result, or what 2 with the page in obj and
 * the action in arg1.
 */
package com.synerex.mobile.entity;

import android.os.Handler;
import android.os.Message;

import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DocumentTaskParent {
	private Handler handler;
	private int action;
	private int PageIndex;

	private int PageSize;

	private int TotalRecords;

	private ArrayList<DocumentTask> Records;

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

	public DocumentTaskParent() {
	}

	public ArrayList<DocumentTask> getRecords() {
		return Records;
	}

	public void setRecords(ArrayList<DocumentTask> record) {
		Records = record;
	}

	public DocumentTaskParent(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Here taskfileList is read as a JSON array of tasks, not as an object with nested lists as in
	 * DocumentTaskChild. A result code other than "0", a missing key in any task, or a non-numeric
	 * taskfileListCount all yield null, so a page is returned whole or not at all.
	 */
	public DocumentTaskParent parseData(String url, JSONObject params,
			int pageIndex) {
		String resultCode = null;
		DocumentTaskParent output = new DocumentTaskParent();
		JSONObject result;
		try {
			result = new JSONObject(ReqServer._postJson(url, params));
			resultCode = result.getString("result");
			if (resultCode.equals("0")) {
				String totalPage = result.getString("taskfileListCount");
				List<JSONObject> docList = JsonRpcUtils
						.resolveJsonArray(result.getJSONArray("taskfileList"));
				output.setPageIndex(pageIndex);
				// The page size is fixed at 25, and the page index echoes the argument without any
				// check against the total.
				output.setPageSize(25);
				output.setTotalRecords(Integer.parseInt(totalPage));

				ArrayList<DocumentTask> doc_record = new ArrayList<DocumentTask>();
				// An empty array gives an empty list, not null, and still counts as success in
				// getData.
				for (JSONObject jsonPr : docList) {
					DocumentTask dt = new DocumentTask();
					String taskId = jsonPr.getString("taskId");
					String createId = jsonPr.getString("createId");
					String createName = jsonPr.getString("createName");
					String createDept = jsonPr.getString("createDept");
					String headerId = jsonPr.getString("headerId");
					String headerName = jsonPr.getString("headerName");
					String headerDept = jsonPr.getString("headerDept");
					String taskName = jsonPr.getString("taskName");
					String subtasks = jsonPr.getString("subtasks");
					String fileListCount = jsonPr.getString("fileListCount");
					String createTime = jsonPr.getString("createTime");
					dt.setTaskId(taskId);
					dt.setCreateId(createId);
					dt.setCreateName(createName);
					dt.setCreateDept(createDept);
					dt.setHeaderId(headerId);
					dt.setHeaderName(headerName);
					dt.setHeaderDept(headerDept);
					dt.setTaskName(taskName);
					dt.setSubtasks(subtasks);
					dt.setFileListCount(fileListCount);
					dt.setCreateTime(createTime);
					doc_record.add(dt);
				}
				output.setRecords(doc_record);
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return output;
	}

	public void getData(final JSONObject params, final int pageIndex,
			int action) {
		this.action = action;
		new Thread(new Runnable() {
			@Override
			public void run() {
				DocumentTaskParent pf = DocumentTaskParent.this.parseData(
						"http://www.workhub.example:12544", params, pageIndex);
				Message msg = new Message();
				if (pf == null) {
					msg.what = 1;
				} else {
					msg.what = 2;
					msg.obj = pf;
					// The action is read from the field at this point, so a later getData call on
					// the same instance changes what an earlier request reports.
					msg.arg1 = DocumentTaskParent.this.action;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
}
