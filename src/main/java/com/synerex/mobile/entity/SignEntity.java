/*
 * Serializable holder for one sign-in: its id, the id of its sign-in record, the detailed address,
 * and latitude and longitude. Latitude and longitude are kept as strings, so callers must parse
 * them to use them as numbers. The class has no logic, and every field is null until set.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

/**
 * 签到实体类
 */
public class SignEntity  implements Serializable {

    private String detailAddress; // 详细地址
    private String signInId; // 签到id
    private String signInManageId; // 签到记录id
    /**
     * Text rather than a number; it is not validated on set.
     */
    private String latitude;//纬度
    private String longitude;//经度
    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public String getSignInId() {
        return signInId;
    }

    public void setSignInId(String signInId) {
        this.signInId = signInId;
    }

    public String getSignInManageId() {
        return signInManageId;
    }

    public void setSignInManageId(String signInManageId) {
        this.signInManageId = signInManageId;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
