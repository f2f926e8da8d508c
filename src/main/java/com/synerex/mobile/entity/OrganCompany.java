/*
 * Fetches a region's company directory and builds it as a tree of ContactPeople: companies, then
 * their departments, then, where present, one more level of sub-departments. getData runs
 * parseData on a new thread. parseData posts the request, checks result, and copies the region
 * name, the region number and the company count into a fresh OrganCompany. The outcome reaches the
 * Handler as what 2 with the object and action, or as what 1.
 */
package com.synerex.mobile.entity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrganCompany {  //公司实体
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
	 * Set only by the one-argument constructor; getData's worker thread calls sendMessage on it.
	 */
	private Handler handler;

	public OrganCompany() {
		super();
	}

	public OrganCompany(Handler handler) {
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

	private String regionName;
	
	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getRegionNum() {
		return regionNum;
	}

	public void setRegionNum(String regionNum) {
		this.regionNum = regionNum;
	}

	private String regionNum;

	// 解析具体数据的方法
	public OrganCompany parseData(String serverUrl, JSONObject params,int pageIndex) {
		// Unlike the message and comment pages, an exception here yields null rather than an empty
		// object. A non-"0" result still yields an empty object with TotalRecords 0 and no region
		// name.
		OrganCompany output = new OrganCompany();
		try {
			String jsonResult = ReqServer._postJson(serverUrl, params);
			JSONObject json = new JSONObject(jsonResult);
			if (json.getString("result").equals("0")) {
				String totalPage =json.getString("companyListCount");
			    JSONArray companyJsonArray= json.getJSONArray("companyList");
			    String regionName = json.getString("regionName");
			    String num = json.getString("num");
			    output.setPageIndex(pageIndex);
			    output.setPageSize(25);
			    // companyListCount is parsed with Integer.parseInt. A non-numeric value throws,
			    // and the method then returns null.
			    output.setTotalRecords(Integer.parseInt(totalPage));
			    output.setRegionName(regionName);
			    output.setRegionNum(num);
			    List<JSONObject> companylist = JsonRpcUtils.resolveJsonArray(companyJsonArray);
			    ArrayList<ContactPeople> record = new ArrayList<ContactPeople>();
			    for(JSONObject jsono:companylist){
			    	ContactPeople parent = new ContactPeople();
			    	String companyId = jsono.getString("companyId");
			    	String companyname = jsono.getString("name");
			    	String companynum = jsono.getString("num");
			    	// Every company must have departmentList and departmentListCount; getJSONArray
			    	// and getString throw when they are absent.
			    	JSONArray parentDepart = jsono.getJSONArray("departmentList");
			    	String count = jsono.getString("departmentListCount");
			    	List<JSONObject> parentList = JsonRpcUtils.resolveJsonArray(parentDepart);
			    	List<ContactPeople> parentlist = new ArrayList<ContactPeople>();
			        for(JSONObject jsparent:parentList){
			        	ContactPeople child=new ContactPeople();
			        	String childId = jsparent.getString("departmentId");
			        	String childName = jsparent.getString("name");
			        	String childnum = jsparent.getString("num");
			        	// isNull is true both when departmentList is absent and when it is JSON
			        	// null, so a department may lack one. Sub-departments are read only one
			        	// level deep, and any departmentList inside them is ignored.
			        	if(!jsparent.isNull("departmentList")){
			        		JSONArray childDepart = jsparent.getJSONArray("departmentList");
				        	String childCount = jsparent.getString("departmentListCount");
				        	List<JSONObject> childList = JsonRpcUtils.resolveJsonArray(childDepart);
				        	List<ContactPeople> childlist = new ArrayList<ContactPeople>();
				        	for(JSONObject jschild:childList){
				        		ContactPeople cpcd = new ContactPeople();
				        		String id = jschild.getString("departmentId");
					        	String name = jschild.getString("name");
					        	String jsnum = jschild.getString("num");
					        	cpcd.setDepartId(id);
					        	cpcd.setDepartmentName(name);
					        	cpcd.setNum(jsnum);
					        	childlist.add(cpcd);
				        	}
				        	child.setDepartmentList(childlist);
					    	child.setDepartmentListCount(childCount);
			        	}
			        	
			        	child.setDepartId(childId);
			        	child.setDepartmentName(childName);
			        	child.setNum(childnum);
			        	parentlist.add(child);
			        }
			        parent.setCompanyId(companyId);
			        parent.setCompanyName(companyname);
			        parent.setNum(companynum);
			        parent.setDepartmentList(parentlist);
			        parent.setDepartmentListCount(count);
			        record.add(parent);
			    }
			    output.setRecords(record);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Null is what lets getData's two non-null checks fall through to what 1.
			output = null;
		}
		return output;
	}

	private int action;

	// 获取parseData中的数据
	public void getData(final JSONObject params, final int pageIndex,
			int action) {
		this.action = action;
		new Thread(new Runnable() {
			@Override
			public void run() {
				OrganCompany data = new OrganCompany();
				data = parseData("http://api.taskserver.example:12544", params,
						pageIndex);
				Message msg = new Message();
				// The parsed companyListCount decides the first branch, not the number of entries
				// in Records.
				if (data != null && data.getTotalRecords() != 0) {
					msg.what = 2;
					msg.obj = data;
					msg.arg1 = OrganCompany.this.action;
				} else if(data!=null && !TextUtils.isEmpty(data.getRegionName())) {
					msg.what = 2;
					msg.obj = data;
					msg.arg1 = OrganCompany.this.action;
				}else{
					msg.what = 1;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
}
