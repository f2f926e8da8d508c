/*
 * Loads one page of files attached to a meeting from the task server on a worker thread and sends
 * the result to an Android Handler. getData stores the action code and starts a thread that calls
 * parseData and then posts a Message: what 1 when parsing failed, what 2 with the page in obj and
 * the action in arg1. parseData collects the response's fileList into MessageFile objects,
 * including department names, and wraps them in a single DocumentTaskSub record.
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

public class DocumentMeetingChild {

	/**
	 * 文档-会议文档
	 */

	private int PageIndex;
	private int PageSize;
	private int TotalRecords;
	/**
	 * Null until parseData sets it; on success it holds exactly one DocumentTaskSub.
	 */
	private List<DocumentTaskSub> Records;
	private Handler handler;
	private int action;
	private HashMap<String, Object> params;

	public DocumentMeetingChild() {
	}

	public DocumentMeetingChild(Handler handler) {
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

	public List<DocumentTaskSub> getRecords() {
		return Records;
	}

	public void setRecords(List<DocumentTaskSub> records) {
		Records = records;
	}

	@SuppressWarnings("rawtypes")
	public DocumentMeetingChild parseData(String url, JSONObject params, int pageIndex) {
		DocumentMeetingChild output = new DocumentMeetingChild();

		try {
			JSONObject result = new JSONObject(ReqServer._postJson(url, params));

			if (result.getString("result").equals("0")) {
				String totalPage = result.getString("fileListCount");
				JSONArray fileListArray = result.getJSONArray("fileList");

				ArrayList<DocumentTaskSub> doc_list = new ArrayList<DocumentTaskSub>();
				// One DocumentTaskSub carries the entire file list; only its file list is set, not
				// a count.
				DocumentTaskSub ds = new DocumentTaskSub();

				output.setPageIndex(pageIndex);
				output.setPageSize(25);
				// fileListCount is parsed as an int; a non-numeric string throws and the method
				// returns null.
				output.setTotalRecords(Integer.parseInt(totalPage));

				List<JSONObject> fileList = JsonRpcUtils.resolveJsonArray(fileListArray);
				ArrayList<MessageFile> docfilelist = new ArrayList<MessageFile>();
				for (JSONObject jsondocfile : fileList) {
					MessageFile dfile = new MessageFile();
					String fileId = jsondocfile.getString("fileId");
					String fileType = jsondocfile.getString("fileType");
					String userId = jsondocfile.getString("userId");
					String username = jsondocfile.getString("username");
					String sizeNum = jsondocfile.getString("sizeNum");
					String filename = jsondocfile.getString("filename");
					String createfileTime = jsondocfile.getString("createTime");
					// departmentName is required here as well, so an entry without it fails the
					// whole page.
					String departmentName = jsondocfile.getString("departmentName");
					dfile.setFileId(fileId);
					dfile.setFileType(fileType);
					dfile.setUserId(userId);
					dfile.setUsername(username);
					dfile.setSizeNum(sizeNum);
					dfile.setFilename(filename);
					dfile.setCreateTime(createfileTime);
					dfile.setDepartmentName(departmentName);
					docfilelist.add(dfile);
				}
				ds.setFileList(docfilelist);
				doc_list.add(ds);
				output.setRecords(doc_list);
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
				DocumentMeetingChild documentMeetingChild = new DocumentMeetingChild();
				documentMeetingChild = parseData("http://www.task-server.example:12544", params, pageIndex);

				Message msg = new Message();
				if (documentMeetingChild == null) {
					msg.what = 1;
				} else {
					msg.what = 2;
					msg.obj = documentMeetingChild;
					msg.arg1 = DocumentMeetingChild.this.action;
				}
				// sendMessage delivers the message on the thread that owns the Handler, not on
				// this worker.
				handler.sendMessage(msg);

			}
		});
		thread.start();

	}

}
