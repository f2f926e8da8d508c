/*
 * Searches the server for users and turns one page of matches into ContactPeople sorted by the
 * index letter of each name's pinyin. getData runs parseData on a new thread and posts what 1 when
 * the result is null or its total is zero, else what 2 with the page and the stored action.
 * parseData never returns null: an exception or a result code other than "0" leaves TotalRecords
 * at 0. getData treats that the same as a search that matched nobody.
 */
package com.synerex.mobile.entity;

import android.os.Handler;
import android.os.Message;

import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.CharacterParser;
import com.synerex.mobile.util.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeContactsDetailPage {
	private Handler handler;
	private HashMap<String, Object> params;
	private int action;
	private int PageIndex;
	private int PageSize;
	private int TotalRecords;

	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;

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

	public HomeContactsDetailPage() {
	}

	/**
	 * Only this constructor creates the character parser and comparator that parseData uses, so
	 * parseData must run on an instance built this way. Otherwise the loop fails, and the catch
	 * yields a zero total.
	 */
	public HomeContactsDetailPage(Handler handler) {
		this.handler = handler;
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
	}

	public HomeContactsDetailPage parseData(String url, JSONObject params,
			int pageIndex) {
		String resultCode = null;
		HomeContactsDetailPage output = new HomeContactsDetailPage();
		JSONObject result;
		try {
			result = new JSONObject(ReqServer._postJson(url, params));
			resultCode = result.getString("result");
			if (resultCode.equals("0")) {
				String recordCount = result.getString("searchUserListCount");
				JSONArray jArray = result.getJSONArray("searchUserList");
				List<JSONObject> contactsList = JsonRpcUtils
						.resolveJsonArray(jArray);
				output.setPageIndex(pageIndex);
				output.setPageSize(25);
				output.setTotalRecords(Integer.parseInt(recordCount));

				ArrayList<ContactPeople> conList = new ArrayList<ContactPeople>();

				for (JSONObject jsonPr : contactsList) {
					ContactPeople pro = new ContactPeople();
					String userId = jsonPr.getString("userId");
					String headId = jsonPr.getString("headId");
					String userName = jsonPr.getString("username");
					// Entries with a blank username are dropped, so Records can be shorter than
					// the page while TotalRecords still holds the server's count.
					if (userName == null || userName.trim().equals("")) {
						continue;
					}
					String departmentName = jsonPr.getString("departmentName");
					String departmentId = jsonPr.getString("departmentId");
					String mobilephone = jsonPr.getString("mobilephone");
					pro.setUserId(userId);
					pro.setUserName(userName);
					pro.setUserDepartment(departmentName);
					pro.setHeadId(headId);
					pro.setDepartId(departmentId);
					pro.setMobilephone(mobilephone);
					// The first pinyin letter, upper-cased, becomes the sort letter: pinyin
					// starting "zhang" gives "Z", while pinyin starting with a digit or symbol
					// gives "#".
					String pinyin = characterParser.getSelling(userName);
					String sortString = pinyin.substring(0, 1).toUpperCase();
					if (sortString.matches("[A-Z]")) {
						pro.setSortLetters(sortString.toUpperCase());
					} else {
						pro.setSortLetters("#");
					}
					conList.add(pro);
				}
				// Sorting happens once all entries are read, and it orders this page only, not the
				// results across pages.
				Collections.sort(conList, pinyinComparator);
				output.setRecords(conList);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The total is forced to 0 so that getData reports failure; Records may still be null
			// here.
			output.setTotalRecords(0);
		}
		return output;
	}

	/**
	 * Filled only when the result code is "0", and null otherwise.
	 */
	private ArrayList<ContactPeople> Records;

	public ArrayList<ContactPeople> getRecords() {
		return Records;
	}

	public void setRecords(ArrayList<ContactPeople> records) {
		Records = records;
	}

	public void getData(final JSONObject params, final int pageIndex,
			int action) {
		this.action = action;
		new Thread(new Runnable() {
			@Override
			public void run() {
				HomeContactsDetailPage pf = HomeContactsDetailPage.this.parseData(
						"http://www.workhub.example:12544", params, pageIndex);
				Message msg = new Message();
				// A total of 0 is treated as a failure, whether it came from an error or from an
				// empty search.
				if (pf == null || pf.getTotalRecords()==0) {
					msg.what = 1;
				} else {
					msg.what = 2;
					msg.obj = pf;
					msg.arg1 = HomeContactsDetailPage.this.action;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

}
