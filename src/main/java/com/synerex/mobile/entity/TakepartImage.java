/*
 * Item for a participant avatar grid that holds either a user's head image id and details or an
 * int operation image.
 */
package com.synerex.mobile.entity;

/**
 * 参与成员图像
 */
public class TakepartImage {
    /**
     * Each constructor sets only one of headid or operationImage. The other stays null or 0, and
     * userid and membername need their setters.
     */
    int operationImage;// 用于判断是用户头像还是加号
    String userid;
    String headid;
    String membername;

    public String getHeadid() {
        return headid;
    }

    public void setHeadid(String headid) {
        this.headid = headid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public int getOperationImage() {
        return operationImage;
    }

    public void setOperationImage(int operationImage) {
        this.operationImage = operationImage;
    }

    public String getMembername() {
        return membername;
    }

    public void setMembername(String membername) {
        this.membername = membername;
    }

    public TakepartImage(String headid) {
        this.headid = headid;
    }

    public TakepartImage(int img) {
        this.operationImage = img;
    }

}
