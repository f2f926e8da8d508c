/*
 * Fetches one page of member-file records by posting JSON to a server and builds a
 * DocumentMemberfile holding the paging counts and the MemberFile list. getData runs parseData on
 * a worker thread and then reports to the Handler given at construction, so that Handler must be
 * set before getData is called.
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

public class DocumentMemberfile {

	/**
	 * 文档-成员档案
	 */
	private int PageIndex;
	private int PageSize;
	private int TotalRecords;
	private ArrayList<MemberFile> Records;
	/**
	 * Receives the outcome message built in getData; it is null when the no-argument constructor
	 * is used.
	 */
	private Handler handler;
	/**
	 * Caller-chosen code, stored by getData and sent back unchanged in the message's arg1.
	 */
	private int action;

	public DocumentMemberfile() {
	}

	public DocumentMemberfile(Handler handler) {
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

	@SuppressWarnings("rawtypes")
	public DocumentMemberfile parseData(String url, JSONObject params, int pageIndex) {
		DocumentMemberfile output = new DocumentMemberfile();

		try {
			JSONObject result = new JSONObject(ReqServer._postJson(url, params));

			if (result.getString("result").equals("0")) {
				String totalPage = result.getString("objectListCount");
				JSONArray docJsonArray = result.getJSONArray("objectList");

				List<JSONObject> docList = JsonRpcUtils.resolveJsonArray(docJsonArray);

				output.setPageIndex(pageIndex);
				// Page size is fixed at 25 whatever params requested.
				output.setPageSize(25);
				// A count that is not an integer throws NumberFormatException, which the catch
				// turns into a null return.
				output.setTotalRecords(Integer.parseInt(totalPage));
				ArrayList<MemberFile> doc_record = new ArrayList<MemberFile>();

				for (JSONObject jsonPr : docList) {
					MemberFile cp = new MemberFile();
					// getString throws if any of these six keys is missing, which fails the whole
					// page, not just this record.
					String objectId = jsonPr.getString("objectId");
					String companyName = jsonPr.getString("companyName");
					String departmentName = jsonPr.getString("departmentName");
					String username = jsonPr.getString("username");
					String createTime = jsonPr.getString("createTime");
					String headId = jsonPr.getString("headId");
					cp.setObjectId(objectId);
					cp.setCompanyName(companyName);
					cp.setDepartmentName(departmentName);
					cp.setUsername(username);
					cp.setCreateTime(createTime);
					cp.setHeadId(headId);
					doc_record.add(cp);
				}

				output.setRecords(doc_record);
				return output;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}

	public ArrayList<MemberFile> getRecords() {
		return Records;
	}

	public void setRecords(ArrayList<MemberFile> records) {
		Records = records;
	}

	public void getData(final JSONObject params, final int pageIndex, int action) {
		this.action = action;
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				DocumentMemberfile documentMemberfile = new DocumentMemberfile();
				// The object created on the previous line is discarded and replaced by this
				// result.
				documentMemberfile = parseData("http://www.task-server.example:12544", params, pageIndex);

				Message msg = new Message();
				// what 1 signals failure; what 2 carries the page in obj and the action in arg1.
				if (documentMemberfile == null) {
					msg.what = 1;
				} else {
					msg.what = 2;
					msg.obj = documentMemberfile;
					msg.arg1 = DocumentMemberfile.this.action;
				}
				handler.sendMessage(msg);

			}
		});
		thread.start();

	}
}
