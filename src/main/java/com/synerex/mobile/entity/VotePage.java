/*
 * Fetches one vote's detail from the server and delivers it to a UI Handler. getData posts the
 * request on a new thread and checks the result code. On "0" it hands the parsed JSON to
 * parseData, which builds a new VotePage holding the vote's header fields, its options as Vote
 * objects and its attached files as LoadedImage objects. The outcome is reported only through
 * Handler messages. Callers must therefore build the instance with the Handler constructor and
 * read the page from msg.obj.
 */
package com.synerex.mobile.entity;

import android.os.Handler;
import android.os.Message;

import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.ui.LoadedImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投票市政厅
 */
public class VotePage {

    private String title; // 投票标题
    private String name; // 投票发起人
    private String userId;// 投票发起人id
    private String content; // 投票描述
    private String startDate; // 开始时间
    private String endDate; // 结束时间
    private String votenum; // 投票人数
    private String type;// 1有 2未
    private String status; // 默认是未投票
    private String flag; // 0 关闭投票 1正常投票
    private String deviceType; // 设备类型 1安卓 2ios 3windows 4web 5微信
    /**
     * Stored by getData and put into arg1 of the success message.
     */
    private int action; // 动作
    /**
     * Parsed from voteListCount separately from the voteList array, so the two are not checked
     * against each other.
     */
    private int TotalRecords; // 总记录数
    /**
     * Holds the response's "isshow" value.
     */
    private String voteresult; // 投票表决结果
    private List<Vote> Records; // 投票项集合
	private List<LoadedImage> imageList;//照片集合

    public String getVoteresult() {
		return voteresult;
	}

	public void setVoteresult(String voteresult) {
		this.voteresult = voteresult;
	}

	public String getTitle() {
        return title;
    }

    public List<LoadedImage> getImageList() {
		return imageList;
	}

	public void setImageList(List<LoadedImage> imageList) {
		this.imageList = imageList;
	}

	public void setTitle(String title) {
        this.title = title;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getVotenum() {
        return votenum;
    }

    public void setVotenum(String votenum) {
        this.votenum = votenum;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getTotalRecords() {
        return TotalRecords;
    }

    public void setTotalRecords(int totalRecords) {
        TotalRecords = totalRecords;
    }

    public List<Vote> getRecords() {
        return Records;
    }

    public void setRecords(List<Vote> records) {
        this.Records = records;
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

    /**
     * Filled only by parseData: PageIndex comes from its argument, and PageSize is always 25.
     */
    private int PageIndex;
    private int PageSize; // 页大小
    private HashMap<String, Object> params;
    private Handler handler;

    public VotePage() {

    }

    public VotePage(Handler handler) {
        this.handler = handler;
    }

    /**
     * Takes an already parsed response, so the caller must check the result code first, as getData
     * does. Unlike the other list pages, it returns null on any failure. A missing key, a
     * non-integer voteListCount, or a missing voteList or fileList array all end in the catch.
     */
    public VotePage parseData(JSONObject json, int pageIndex) {
        VotePage output = new VotePage();
        try {
            String title = json.getString("title"); // 投票标题
            String name = json.getString("name"); // 投票发起人
            String userId = json.getString("userId");// 投票发起人id
            String content = json.getString("content"); // 投票描述
            String startDate = json.getString("startDate"); // 开始时间
            String endDate = json.getString("endDate"); // 结束时间
            String votenum = json.getString("votenum"); // 投票人数
            String type = json.getString("type");// 1有 2未
            String status = json.getString("status");// 完成状态
            String flag = json.getString("flag");
            String deviceType = json.getString("deviceType");// 设备类型
            String voteListCount = json.getString("voteListCount");
            // The "isshow" key feeds voteresult.
            String voteResult = json.getString("isshow");
            JSONArray voteJsonArray = json.getJSONArray("voteList");
            List<JSONObject> list = JsonRpcUtils.resolveJsonArray(voteJsonArray);
            List<Vote> voList = new ArrayList<Vote>();
            for (JSONObject ob : list) {
                Vote v = new Vote();
                String levels = ob.getString("levels");
                String describe = ob.getString("describe");
                String voteItemId = ob.getString("voteItemId");
                String num = ob.getString("num");
                v.setLevels(levels);
                v.setDescribe(describe);
                v.setVoteItemId(voteItemId);
                v.setNum(num);
                voList.add(v);
            }
			// fileList is required, so a response without it fails the whole parse even after
			// voteList was read.
			JSONArray fileJsonArray = json.getJSONArray("fileList");
			List<LoadedImage> images = new ArrayList<LoadedImage>();
			List<JSONObject> jsList = JsonRpcUtils.resolveJsonArray(fileJsonArray);
			// Each fileList entry becomes a LoadedImage, with its ids, type, name, creation time
			// and size copied as strings.
			for (JSONObject jsnews : jsList) {
				LoadedImage loadedImage = new LoadedImage();
				loadedImage.setFileid(jsnews.getString("fileId"));
				loadedImage.setThumbFileId(jsnews.getString("fileThumbId"));
				loadedImage.setFileType(jsnews.getString("fileType"));
				loadedImage.setFileName(jsnews.getString("filename"));
				loadedImage.setCreatetime(jsnews.getString("createTime"));
				loadedImage.setSizeNum(jsnews.getString("sizeNum"));

				images.add(loadedImage);

			}
			output.setImageList(images);
			output.setVoteresult(voteResult);
            output.setTitle(title);
            output.setName(name);
            output.setUserId(userId);
            output.setContent(content);
            output.setStartDate(startDate);
            output.setEndDate(endDate);
            output.setVotenum(votenum);
            output.setType(type);
            output.setStatus(status);
            output.setFlag(flag);
            output.setDeviceType(deviceType);
            output.setPageIndex(pageIndex);
            output.setPageSize(25);
            // Integer.parseInt throws NumberFormatException for a count such as "3.0", which lands
            // in the catch and returns null.
            output.setTotalRecords(Integer.parseInt(voteListCount));
            output.setRecords(voList);
            return output;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Background fetch; what=2 with the page and action, what=1 on a failed request or parse,
     * what=23 for result "8".
     */
    public void getData(final JSONObject params, final int pageIndex, int action) {
        // A result other than "0" or "8" still sends a message, with what left at Message's
        // default of 0 and no payload.
        this.action = action;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String routeString = "http://server.example:12544";
                Message msg = new Message();
                try {
                    // A request error or a JSON error skips the sendMessage below and goes to
                    // sendFailure instead.
                    JSONObject json = new JSONObject(ReqServer._postJson(routeString, params));
                    if (json.getString("result").equals("0")) { // {"result":"0","msg":"成功"}
                        final VotePage data = VotePage.this.parseData(json, pageIndex);
                        // parseData returns null on any parse error, and that is reported the same
                        // way as a failed request.
                        if (data == null) {
                            msg.what = 1;
                        } else {
                            msg.what = 2;
                            msg.obj = data;
                            msg.arg1 = VotePage.this.action;
                        }
                    } else {
                        // Permission denial gets its own code, 23, distinct from the what=1 used
                        // for failures.
                        if (json.getString("result").equals("8")) {// 无权限操作
                            msg.what = 23;
                        }
                    }
                    // At most one message is sent per call: here for any response that parsed as
                    // JSON, or from sendFailure when an exception comes first.
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendFailure();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    sendFailure();
                }

            }
        }).start();
    }

    /**
     * Sends an empty what=1. It is skipped when no handler was given, as with the no-arg
     * constructor.
     */
    private void sendFailure() {
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }
}
