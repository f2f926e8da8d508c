/*
 * Fetches the contents of one task from the server: the files attached at this level and the list
 * of child tasks, gathered into a single DocumentTaskSub. getData runs parseData on a new thread
 * and posts what 1 on failure or what 2 with the result and the stored action to the Handler.
 * Unlike DocumentShare, a result code other than "0" here returns null, so callers see it as a
 * failure.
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

public class DocumentTaskChild {
	private Handler handler;
	private HashMap<String, Object> params;
	private int action;
	private int PageIndex;

	private int PageSize;

	private int TotalRecords;

	private List<DocumentTaskSub> Records;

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

	public DocumentTaskChild() {

	}

	public DocumentTaskChild(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Both the file list and the child-task list are read from the taskfileList object. Every
	 * listed key must be present in every element, because getString throws on a missing key and
	 * the catch then turns the whole page into null.
	 */
	public DocumentTaskChild parseData(String url, JSONObject params, int pageIndex) {
		String resultCode = null;
		DocumentTaskChild output = new DocumentTaskChild();
		JSONObject result;
		try {
			result = new JSONObject(ReqServer._postJson(url, params));
			resultCode = result.getString("result");
			if (resultCode.equals("0")) {
				String totalPage = result.getString("taskfileListCount");
				JSONObject jsoncontent = (JSONObject) result.get("taskfileList");
				output.setPageIndex(pageIndex);
				// The page size is always 25, and TotalRecords comes from taskfileListCount, so a
				// non-numeric count also makes the result null.
				output.setPageSize(25);
				output.setTotalRecords(Integer.parseInt(totalPage));

				ArrayList<DocumentTaskSub> doc_list = new ArrayList<DocumentTaskSub>();
				DocumentTaskSub ds = new DocumentTaskSub();

				// 得到文件的信息
				String folderfilecount = jsoncontent.getString("fileListCount");
				List<JSONObject> fileList = JsonRpcUtils.resolveJsonArray(jsoncontent.getJSONArray("fileList"));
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
					// File entries here also carry departmentName, which the shared-file parser
					// does not read.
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
				ds.setFileListCount(folderfilecount);
				
				// 得到子任务信息
				JSONArray docsubArray = jsoncontent.getJSONArray("subfileList");
				List<DocumentTask> docsub = new ArrayList<DocumentTask>();
				// Each child task is read with the same keys as a top-level task in
				// DocumentTaskParent.
				for (int i = 0; i < docsubArray.length(); i++) {
					JSONObject jsonsub = (JSONObject) docsubArray.get(i);
					DocumentTask dt = new DocumentTask();
					String taskId = jsonsub.getString("taskId");
					String createId = jsonsub.getString("createId");
					String createName = jsonsub.getString("createName");
					String createDept = jsonsub.getString("createDept");
					String headerId = jsonsub.getString("headerId");
					String headerName = jsonsub.getString("headerName");
					String headerDept = jsonsub.getString("headerDept");
					String taskName = jsonsub.getString("taskName");
					String subtasks = jsonsub.getString("subtasks");
					String fileListCount = jsonsub.getString("fileListCount");
					String createTime = jsonsub.getString("createTime");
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
					docsub.add(dt);
				}
				// The child-task count is read only after the loop, so a missing subfileListCount
				// throws away the lists already parsed along with everything else.
				String subfileListCount = jsoncontent.getString("subfileListCount");
				ds.setSubfileList(docsub);
				ds.setSubfileListCount(subfileListCount);
				// The page always holds exactly one DocumentTaskSub on success.
				doc_list.add(ds);
				output.setRecords(doc_list);
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return output;
	}

	/**
	 * Returns at once, and the result arrives later through the Handler, which must have been
	 * given through the Handler constructor. arg1 takes the action field as it stands when the
	 * worker finishes.
	 */
	public void getData(final JSONObject params, final int pageIndex,
			int action) {
		this.action = action;
		new Thread(new Runnable() {
			@Override
			public void run() {
				DocumentTaskChild pf = DocumentTaskChild.this.parseData(
						"http://www.workhub.example:12544", params, pageIndex);
				Message msg = new Message();
				if (pf == null) {
					msg.what = 1;
				} else {
					msg.what = 2;
					msg.obj = pf;
					msg.arg1 = DocumentTaskChild.this.action;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

}
