/*
 * Same flow as the company page but for departments: getData runs parseData on a background thread
 * against the fixed endpoint, and the Handler gets what 1 for an empty or failed fetch, or what 2
 * with the page in obj and the action in arg1. Each department carries its own id, its parent's
 * id, a childrenDepartIds string and a name, all copied as strings.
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

public class DepartPage {
	private List<Depart> Records = new ArrayList<Depart>();

	private int PageIndex;

	private int PageSize;
	
	private int TotalRecords;
	
	public int getTotalRecords() {
		return TotalRecords;
	}

	public void setTotalRecords(int totalRecords) {
		TotalRecords = totalRecords;
	}

	private HashMap<String, Object> params;
	
	public DepartPage() {
		
	}
	private Handler handler;
	public DepartPage(Handler handler) {
		this.handler = handler;
	}

	public List<Depart> getRecords() {
		return Records;
	}

	public void setRecords(List<Depart> records) {
		this.Records = records;
	}

	public int getPageIndex() {
		return PageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.PageIndex = pageIndex;
	}

	public int getPageSize() {
		return PageSize;
	}

	public void setPageSize(int pageSize) {
		this.PageSize = pageSize;
	}

	/**
	 * On a "result" other than "0" the output keeps its empty default list and a total of 0, which
	 * getData reports as what 1.
	 */
	public DepartPage parseData(final String url,
			final JSONObject params, final int pageIndex) {
		DepartPage output = new DepartPage();
		JSONObject result;
		try {
			result = new JSONObject(ReqServer._postJson(url, params));
			if (result.getString("result").equals("0")) {
				String totalPage = result.getString("departmentListCount");
				JSONArray departJsonArray = result.getJSONArray("departmentList");
				List<JSONObject> list = JsonRpcUtils
						.resolveJsonArray(departJsonArray);
				output.setPageIndex(pageIndex);
				// Page size is fixed at 25; params are not consulted for it.
				output.setPageSize(25);
				output.setTotalRecords(Integer.parseInt(totalPage));
				List<Depart> dpList = new ArrayList<Depart>();
				for (JSONObject ob : list) {
					Depart dp = new Depart();
					String departmentId = ob.getString("departmentId");
					String parentDepartId = ob.getString("parentDepartId");
					// A missing key among these four throws JSONException and aborts the whole
					// page: the catch resets TotalRecords to 0, so no partial list is delivered.
					String childrenDepartIds = ob.getString("childrenDepartIds");
					String name = ob.getString("name");
					dp.setDepartmentId(departmentId);
					dp.setParentDepartId(parentDepartId);
					dp.setChildrenDepartIds(childrenDepartIds);
					dp.setName(name);
					dpList.add(dp);
				}
				output.setRecords(dpList);
			}
		} catch (Exception e) {
			e.printStackTrace();
			output.setTotalRecords(0);
		}
		return output;
	}
	private int action;
	/**
	 * Requires the Handler constructor; action is stored on this instance and read when the thread
	 * runs, so the value from the latest call is the one reported.
	 */
	public void getData(final JSONObject params,
			final int pageIndex, int action) {
		this.action = action;
		new Thread(new Runnable() {
			@Override
			public void run() {
				DepartPage departPage = new DepartPage();
				DepartPage data = departPage.parseData("http://service.example:12544",
						params, pageIndex);
				Message msg = new Message();
				if (data == null || data.getTotalRecords() == 0) {
					msg.what = 1;
				} else {
					msg.what = 2;
					msg.obj = data;
					msg.arg1 = DepartPage.this.action;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
}
