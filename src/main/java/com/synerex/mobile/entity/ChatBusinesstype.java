/*
 * Serializable holder for one business-type entry: two int fields, named for an icon and a
 * resource id, and a display name, each with a plain getter and setter. The ints stay 0 until they
 * are set.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

/**
 * 业务内容类型(服务类型)
 */

public class ChatBusinesstype implements Serializable
{

    /**
     * Java serialization checks this id, so changing it makes earlier serialized instances
     * unreadable.
     */
    private static final long serialVersionUID = -1704253736461020499L;
    /**
     * 业务类型icon
     */
    private int businessType_iv;

    private int businessType_resId;
    /**
     * 业务类型名称
     */
    private String businessTypeName;

    public int getBusinessType_iv()
    {
        return businessType_iv;
    }

    public int getBusinessType_resId()
    {
        return businessType_resId;
    }

    public void setBusinessType_resId(int businessType_resId)
    {
        this.businessType_resId = businessType_resId;
    }

    public void setBusinessType_iv(int businessType_iv)
    {
        this.businessType_iv = businessType_iv;
    }

    public String getBusinessTypeName()
    {
        return businessTypeName;
    }

    public void setBusinessTypeName(String businessTypeName)
    {
        this.businessTypeName = businessTypeName;
    }

}
