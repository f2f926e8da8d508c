/*
 * Fetches a page of group search results and converts each group into a ContactPeople that holds
 * its ids, name, number and a list of GroupUserHead thumbnails. getData calls parseData on a new
 * thread. It reports to the Handler with what 2 and the object, or what 1 when the count is zero
 * or parsing failed.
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

public class OrganGroup {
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
	 * Set only by the one-argument constructor; getData's worker thread sends its result through
	 * it.
	 */
	private Handler handler;

	public OrganGroup() {
		super();
	}

	public OrganGroup(Handler handler) {
		super();
		this.handler = handler;
	}

	// 内容明细
	private List<ContactPeople> Records;

	public List<ContactPeople> getRecords() {
		return Records;
	}

	public void setRecords(List<ContactPeople> records) {
		Records = records;
	}

	// 解析具体数据的方法
	public OrganGroup parseData(String serverUrl, JSONObject params,int pageIndex) {
		// Returns null on any exception. A non-"0" result returns an empty object with
		// TotalRecords 0, which getData also reports as what 1.
		OrganGroup output = new OrganGroup();
		try {
			String jsonResult = ReqServer._postJson(serverUrl, params);
			JSONObject json = new JSONObject(jsonResult);
			if (json.getString("result").equals("0")) {
				// searchGroupListCount is the reported total, parsed to an int. It alone decides
				// success in getData, even when searchGroupList holds no entries.
				String totalPage =json.getString("searchGroupListCount");
			    JSONArray groupJsonArray= json.getJSONArray("searchGroupList");
			    output.setPageIndex(pageIndex);
			    output.setPageSize(25);
			    output.setTotalRecords(Integer.parseInt(totalPage));
			    List<JSONObject> groupJsonList = JsonRpcUtils.resolveJsonArray(groupJsonArray);
			    ArrayList<ContactPeople> record = new ArrayList<ContactPeople>();
			    for(JSONObject jsono:groupJsonList){
			    	ContactPeople parent = new ContactPeople();
			    	String groupId = jsono.getString("groupId");
			    	String groupname = jsono.getString("groupname");
			    	String groupnum = jsono.getString("num");
			    	String imGroupId =jsono.getString("imGroupId");
			    	String userId = jsono.getString("userId");
			    	// Every group must have a fileList. Each entry must supply fileId and
			    	// fileThumbId, because getString throws on a missing key and that aborts the
			    	// whole parse.
			    	JSONArray fileheadjson = jsono.getJSONArray("fileList");
			    	List<JSONObject> headList = JsonRpcUtils.resolveJsonArray(fileheadjson);
			        List<GroupUserHead> groupHeads = new ArrayList<GroupUserHead>();
			        for(JSONObject head:headList){
			             GroupUserHead userHead = new GroupUserHead();
			        	 userHead.setFileId(head.getString("fileId"));
			        	 userHead.setFileThumbId(head.getString("fileThumbId"));
			        	 groupHeads.add(userHead);
			        }
			        parent.setGroupHeads(groupHeads);
			    	parent.setUserId(userId);
			    	parent.setImGroupId(imGroupId);
			        parent.setGroupId(groupId);
			        parent.setGroupname(groupname);
			        parent.setNum(groupnum);
			        record.add(parent);
			    }
			    output.setRecords(record);
			}
		} catch (Exception e) {
			e.printStackTrace();
			output = null;
		}
		return output;
	}

	private int action;

	// 获取parseData中的数据
	public void getData(final JSONObject params, final int pageIndex,
			int action) {
		// Stored in a field because the parameter is not final; the Runnable reads it back through
		// OrganGroup.this.
		this.action = action;
		new Thread(new Runnable() {
			@Override
			public void run() {
				OrganGroup data = new OrganGroup();
				data = parseData("http://api.taskserver.example:12544", params,
						pageIndex);
				Message msg = new Message();
				if (data != null && data.getTotalRecords() != 0) {
					msg.what = 2;
					msg.obj = data;
					msg.arg1 = OrganGroup.this.action;
				} else {
					msg.what = 1;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
}
