/*
 * Fetches one page of companies from a fixed service endpoint on a background thread and hands it
 * to a Handler. getData starts the thread, which calls parseData on a fresh instance; parseData
 * posts the JSON request and, on a "result" of "0", copies the count and each company's id and
 * name into a new page. The Handler receives what 1 when nothing came back, or what 2 with the
 * page in obj and the action in arg1.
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

public class CompanyPage {
	private List<Company> Records = new ArrayList<Company>();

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
	
	public CompanyPage() {
		
	}
	private Handler handler;
	public CompanyPage(Handler handler) {
		this.handler = handler;
	}

	public List<Company> getRecords() {
		return Records;
	}

	public void setRecords(List<Company> records) {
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
	 * Reads no instance state; every value lands on the new output page. Any "result" other than
	 * "0" returns a page with an empty record list and TotalRecords 0.
	 */
	public CompanyPage parseData(final String url,
			final JSONObject params, final int pageIndex) {
		CompanyPage output = new CompanyPage();
		JSONObject result;
		try {
			result = new JSONObject(ReqServer._postJson(url, params));
			if (result.getString("result").equals("0")) {
				String totalPage = result.getString("companyListCount");
				JSONArray companyJsonArray = result.getJSONArray("companyList");
				List<JSONObject> list = JsonRpcUtils
						.resolveJsonArray(companyJsonArray);
				output.setPageIndex(pageIndex);
				output.setPageSize(25);
				// A non-numeric count throws here, and the catch leaves an empty record list with
				// TotalRecords 0.
				output.setTotalRecords(Integer.parseInt(totalPage));
				List<Company> cpList = new ArrayList<Company>();
				for (JSONObject ob : list) {
					Company cp = new Company();
					String companyId = ob.getString("companyId");
					String name = ob.getString("name");
					cp.setCompanyId(companyId);
					cp.setName(name);
					cpList.add(cp);
				}
				output.setRecords(cpList);
			}
		} catch (Exception e) {
			e.printStackTrace();
			output.setTotalRecords(0);
		}
		return output;
	}
	private int action;
	/**
	 * Needs the Handler constructor; action is read from the field when the thread runs, not when
	 * getData is called.
	 */
	public void getData(final JSONObject params,
			final int pageIndex, int action) {
		this.action = action;
		new Thread(new Runnable() {
			@Override
			public void run() {
				CompanyPage companyPage = new CompanyPage();
				CompanyPage data = companyPage.parseData("http://service.example:12544",
						params, pageIndex);
				Message msg = new Message();
				if (data == null || data.getTotalRecords() == 0) {
					msg.what = 1;
				} else {
					msg.what = 2;
					msg.obj = data;
					msg.arg1 = CompanyPage.this.action;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
}
