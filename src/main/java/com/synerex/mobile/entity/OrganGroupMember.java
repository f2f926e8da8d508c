/*
 * Fetches one page of department members from the server on a background thread and hands the
 * result to a UI Handler. getData starts the thread, and that thread calls parseData. parseData
 * posts the JSON request and builds a fresh OrganGroupMember holding the page numbers, the
 * server's total count and a list of ContactPeople. getData then wraps that object in a Message.
 * Each member gets a sort letter from the pinyin of its name, either A–Z or "#", for alphabetical
 * grouping. Instances must come from the Handler constructor, because only it sets the handler and
 * the pinyin parser that these steps use.
 */
package com.synerex.mobile.entity;

import android.os.Handler;
import android.os.Message;

import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.CharacterParser;
import com.synerex.mobile.util.PinyinComparator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 邀请本部门
 */
public class OrganGroupMember {
    private int PageIndex;
    private int PageSize;
    /**
     * Taken from searchUserListCount. getData treats 0 as failure, and the count can exceed the
     * size of Records because members with blank names are dropped.
     */
    private int TotalRecords;// 总记录数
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
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private HashMap<String, Object> params;
    private Handler handler;
    /**
     * Set by getData and read inside its thread only when the message is built, so a second
     * getData call on the same instance before that point changes the arg1 of the first.
     */
    private int action;
    private String id; // 用户id
    public OrganGroupMember() {

    }
    private ArrayList<ContactPeople> Records; // 本部门成员列表
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;

    public OrganGroupMember(Handler handler) {
        this.handler = handler;
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
    }

    /**
     * Returns a new object rather than filling this one, and never returns null. A result other
     * than "0" gives an object with total 0 and null Records. Any exception, such as a request
     * failure, a missing key or a non-numeric count, also leaves the total at 0.
     */
    public OrganGroupMember parseData(String url, JSONObject params, int pageIndex) {
        OrganGroupMember output = new OrganGroupMember();
        try {
            // 返回 json
            JSONObject json = new JSONObject(ReqServer._postJson(url, params));
            if (json.getString("result").equals("0")) {
                String id = json.getString("userId");// 用户id
                String searchUserListCount = json.getString("searchUserListCount");// 搜索成员列表总数
                // 成员列表数据集合的json
                List<JSONObject> searchUserList = JsonRpcUtils
                        .resolveJsonArray(json.getJSONArray("searchUserList"));
                output.setId(id);
                output.setPageIndex(pageIndex);
                // Page size is fixed at 25 here; it is not read from the response.
                output.setPageSize(25);
                output.setTotalRecords(Integer.parseInt(searchUserListCount));
                ArrayList<ContactPeople> conList = new ArrayList<ContactPeople>();
                for (JSONObject jsonPr : searchUserList) {
                    ContactPeople pro = new ContactPeople();
                    String userId = jsonPr.getString("userId");// 此联系人id
                    String headId = jsonPr.getString("headId");// 头像id
                    String userName = jsonPr.getString("username");// 姓名
                    // Members whose name is null or only whitespace are skipped entirely, so they
                    // get no entry in the list.
                    if (userName != null && !userName.trim().equals("")) {
                        String departmentName = jsonPr.getString("departmentName");// 部门名称
                        String departmentId = jsonPr.getString("departmentId");// 部门id
                        String mobilephone = jsonPr.getString("mobilephone");// 手机
                        pro.setUserId(userId);
                        String pinyin = characterParser.getSelling(userName);
                        // Only the first pinyin character is used. A name whose pinyin starts with
                        // "w" gets "W". An empty pinyin string throws here and falls through to
                        // the catch with total 0.
                        String sortString = pinyin.substring(0, 1).toUpperCase();
                        // 正则表达式，判断首字母是否是英文字母
                        if (sortString.matches("[A-Z]")) {

                            pro.setSortLetters(sortString.toUpperCase());
                        } else {
                            // Digits, symbols and any other character outside A–Z are grouped
                            // under "#".
                            pro.setSortLetters("#");
                        }
                        pro.setUserName(userName);
                        pro.setUserDepartment(departmentName);
                        pro.setHeadId(headId);
                        pro.setDepartId(departmentId);
                        pro.setMobilephone(mobilephone);
                        conList.add(pro);
                    }
                }
                output.setRecords(conList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            output.setTotalRecords(0);
        }
        return output;
    }

    /**
     * @return the records 获取成员列表集合
     */
    public ArrayList<ContactPeople> getRecords() {
        return Records;
    }

    /**
     * @param records the records to set 设置成员列表集合
     */
    public void setRecords(ArrayList<ContactPeople> records) {
        this.Records = records;
    }

    public void getData(final JSONObject params, final int pageIndex, int action) {
        this.action = action;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final OrganGroupMember data = OrganGroupMember.this.parseData("http://server.example:12544", params, pageIndex);
                Message msg = new Message();
                // A zero total, whether from an error or an empty result, is reported as what=1
                // with no payload. Otherwise what=2 carries the page in obj and the stored action
                // in arg1.
                if (data == null || data.getTotalRecords() == 0) {
                    msg.what = 1;
                } else {
                    msg.what = 2;
                    msg.obj = data;
                    msg.arg1 = OrganGroupMember.this.action;
                }
                handler.sendMessage(msg);
            }
        }).start();
    }
}
