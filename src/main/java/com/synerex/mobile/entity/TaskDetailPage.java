/*
 * Loads one page of tasks from the server and delivers it to a UI Handler. getData starts a thread
 * that calls parseData. parseData posts the JSON request and builds a new TaskDetailPage carrying
 * the page index, a fixed page size of 25, the server's taskListCount and a list of Task objects
 * whose string fields are copied one for one. The result goes back as a Message, so the Handler
 * constructor must be used to set handler for that send.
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

/**
 * 任务明细
 */
public class TaskDetailPage {
    private int PageIndex; 
    private int PageSize; // 页大小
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

    /**
     * Taken from taskListCount. getData uses 0 as its failure signal, so an empty task list and a
     * failed request look the same to the receiver.
     */
    private int TotalRecords; // 总记录数
    private HashMap<String, Object> params;
    private Handler handler;
    /**
     * Written by getData and read later in its thread, when arg1 is filled.
     */
    private int action;
    private ArrayList<Task> Records; // 任务集合

    public TaskDetailPage() {

    }

    public TaskDetailPage(Handler handler) {
        this.handler = handler;
    }

    /**
     * Returns a new object and never returns null. A result other than "0" leaves the total at 0
     * and Records null. A request failure or a JSONException from a missing key is caught and also
     * leaves the total at 0, while page fields already set are kept.
     */
    public TaskDetailPage parseData(String url, JSONObject params, int pageIndex) {
        TaskDetailPage output = new TaskDetailPage();
        try {
            // 返回任务json
            JSONObject json = new JSONObject(ReqServer._postJson(url, params));
            if (json.getString("result").equals("0")) {
                int taskListCount = json.getInt("taskListCount");// 任务列表总数
                JSONArray taskJsonArray = json.getJSONArray("taskList");
                List<JSONObject> taskList = JsonRpcUtils.resolveJsonArray(taskJsonArray);
                output.setPageIndex(pageIndex);
                output.setPageSize(25);
                output.setTotalRecords(taskListCount);
                ArrayList<Task> tasksList = new ArrayList<Task>();
                for (JSONObject jsonPr : taskList) {
                    Task ts = new Task();
                    // getString throws when a key is absent, so one task missing any of these
                    // fields aborts the whole page through the catch.
                    String taskId = jsonPr.getString("taskId"); // 任务id
                    String createId = jsonPr.getString("createId"); // 创建人id
                    String headerId = jsonPr.getString("headerId"); // 负责人id
                    String tasklabel = jsonPr.getString("tasklabel"); // 任务标签
                    String taskName = jsonPr.getString("taskName"); // 任务名称
                    String levels = jsonPr.getString("levels"); // 重要级别
                    String subtasks = jsonPr.getString("subtasks");// 子任务(sub)
                    String status = jsonPr.getString("status"); // 任务状态
                    String periodNum = jsonPr.getString("periodNum"); // 周期数
                    String remindTime = jsonPr.getString("remindTime"); // 提醒时间天数
                    String startDate = jsonPr.getString("startDate"); // 开始时间
                                                                      // yyyy-MM-dd
                                                                      // HH:mm:ss
                    String endDate = jsonPr.getString("endDate"); // 结束时间
                    String createTime = jsonPr.getString("createTime"); // 创建时间
                    String deviceType = jsonPr.getString("deviceType"); // 设备类型
                    ts.setTaskId(taskId);
                    ts.setCreateId(createId);
                    ts.setHeaderId(headerId);
                    ts.setTasklabel(tasklabel);
                    ts.setTaskName(taskName);
                    ts.setLevels(levels);
                    ts.setSubtasks(subtasks);
                    ts.setStatus(status);
                    ts.setPeriodNum(periodNum);
                    ts.setRemindTime(remindTime);
                    ts.setStartDate(startDate);
                    ts.setEndDate(endDate);
                    ts.setCreateTime(createTime);
                    ts.setDeviceType(deviceType);
                    tasksList.add(ts);
                }
                output.setRecords(tasksList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            output.setTotalRecords(0);
        }
        return output;
    }

    public void getData(final JSONObject params, final int pageIndex, int action) {
        this.action = action;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final TaskDetailPage data = TaskDetailPage.this.parseData("http://server.example:12544", params, pageIndex);
                Message msg = new Message();
                // Sends what=1 with no payload for a zero total. Otherwise it sends what=2 with
                // the page in obj and the action passed to getData in arg1.
                if (data == null || data.getTotalRecords() == 0) {
                    msg.what = 1;
                } else {
                    msg.what = 2;
                    msg.obj = data;
                    msg.arg1 = TaskDetailPage.this.action;
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Null when the request failed or the result was not "0", so check getTotalRecords first.
     */
    public ArrayList<Task> getRecords() {
        return Records;
    }

    public void setRecords(ArrayList<Task> records) {
        this.Records = records;
    }
}
