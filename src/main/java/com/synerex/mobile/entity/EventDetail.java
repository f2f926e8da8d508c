/*
 * Fetches an event's details on a worker thread and reports them to the Handler given at
 * construction. getData posts the request parameters and checks the reply's result code. On "0" it
 * calls parseData, which fills a fresh EventDetail with the event's text fields, one ContactPeople
 * per userList entry and one LoadedImage per fileList entry. That new object, not the fetching
 * instance, travels to the handler as msg.obj.
 */
package com.synerex.mobile.entity;

import android.os.Handler;
import android.os.Message;

import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.ui.LoadedImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** 活动详情: 活动信息, 报名人员(Records)和图片 */
public class EventDetail {
	private String title, name, userId, content, startDate, endDate, address, comNum, status, flag;
	/**
	 * Set from the size of Records during parsing, so the two match on any instance parseData
	 * returns.
	 */
	private int TotalRecords;
	private List<ContactPeople> Records;
	private List<LoadedImage> imageList;
	private Handler handler;
	/**
	 * The worker reads action when it builds its message, not when getData is called, so
	 * overlapping getData calls on one instance can both report the later action.
	 */
	private int action;

	/**
	 * Leaves handler null; getData reports through handler, so fetching needs the Handler form.
	 */
	public EventDetail() {
	}

	public EventDetail(Handler handler) {
		this.handler = handler;
	}

	public String getTitle() { return title; }
	public String getName() { return name; }
	public String getUserId() { return userId; }
	public String getContent() { return content; }
	public String getStartDate() { return startDate; }
	public String getEndDate() { return endDate; }
	public String getAddress() { return address; }
	public String getComNum() { return comNum; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public String getFlag() { return flag; }
	public int getTotalRecords() { return TotalRecords; }
	public List<ContactPeople> getRecords() { return Records; }
	public List<LoadedImage> getImageList() { return imageList; }

	/** Returns null if the answer lacks a field. */
	public EventDetail parseData(JSONObject json) {
		// A new object is filled rather than this one, so the fetching instance's handler and
		// action stay untouched.
		EventDetail output = new EventDetail();
		try {
			output.title = json.getString("title");
			output.name = json.getString("name");
			output.userId = json.getString("userId");
			output.content = json.getString("content");
			output.startDate = json.getString("startDate");
			output.endDate = json.getString("endDate");
			output.address = json.getString("address");
			output.comNum = json.getString("comNum");
			output.status = json.getString("status");
			output.flag = json.getString("flag");
			// Only userId, username and headId are copied from each user entry; a missing one
			// throws JSONException, and the catch turns that into null.
			List<ContactPeople> cpList = new ArrayList<ContactPeople>();
			for (JSONObject ob : JsonRpcUtils.resolveJsonArray(json.getJSONArray("userList"))) {
				ContactPeople cp = new ContactPeople();
				cp.setUserId(ob.getString("userId"));
				cp.setUserName(ob.getString("username"));
				cp.setHeadId(ob.getString("headId"));
				cpList.add(cp);
			}
			output.Records = cpList;
			output.TotalRecords = cpList.size();
			List<LoadedImage> images = new ArrayList<LoadedImage>();
			// Each file entry needs all six keys; one missing key discards the whole detail, not
			// just that image.
			for (JSONObject jsnews : JsonRpcUtils.resolveJsonArray(json.getJSONArray("fileList"))) {
				LoadedImage loadedImage = new LoadedImage();
				loadedImage.setFileid(jsnews.getString("fileId"));
				loadedImage.setThumbFileId(jsnews.getString("fileThumbId"));
				loadedImage.setFileType(jsnews.getString("fileType"));
				loadedImage.setFileName(jsnews.getString("filename"));
				loadedImage.setCreatetime(jsnews.getString("createTime"));
				loadedImage.setSizeNum(jsnews.getString("sizeNum"));
				images.add(loadedImage);
			}
			output.imageList = images;
			return output;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Background fetch; what=2 with the detail and action, what=1 on a parse failure, what=23 for result "8". */
	public void getData(final JSONObject params, final int pageIndex, int action) {
		this.action = action;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// The reply is parsed as JSON before result is checked; a network error or a
					// reply that is not JSON lands in the catch and sends what=1.
					JSONObject json = new JSONObject(ReqServer._postJson("http://www.tasksite.example:12544", params));
					if (json.getString("result").equals("0")) {
						EventDetail data = parseData(json);
						if (data == null) {
							msg.what = 1;
						} else {
							msg.what = 2;
							msg.obj = data;
							msg.arg1 = EventDetail.this.action;
						}
					} else if (json.getString("result").equals("8")) {
						msg.what = 23;
					}
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}
}
