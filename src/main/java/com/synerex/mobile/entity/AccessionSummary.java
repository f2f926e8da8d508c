/*
 * Serializable data holder for one summary record, with no logic beyond getters and setters. It
 * keeps the id, name, state, commit date, content, hr id, type and file count as strings, plus
 * lists of image and document attachments and three ContactPeople entries. Every field starts as
 * null. Lists are stored and returned as the same objects that were passed in.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 接洽期总结
 */

public class AccessionSummary implements Serializable
{
    /**
     * Java serialization checks this id, so changing it makes earlier serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The setter stores the caller's list itself, so later changes to that list show up here.
     */
    private List<MessageFile> imgList;
    private List<TaskDoc> docList;
    /**
     * 接洽期总结id
     */
    private String summaryId;

    /**
     * 接洽期总结名称
     */
    private String summaryName;

    /**
     * 接洽期总结状态
     */
    private String summaryState;

    /**
     * The commit date is kept as plain text, and no format is checked.
     */
    private String summaryCommitDate;
    private String hrId;
    private String type;
    /**
     * 接洽期总结内容
     */
    private String summaryContent;

    /**
     * 审核设置项，审核人员信息
     */
    private ContactPeople cp_commit;// 审核人(负责人)
    
    private ContactPeople cp_jiaojie;// 接洽人
    private ContactPeople cp_receive;// 接收人

    /**
     * The file count is kept as a string and is not derived from the sizes of imgList or docList.
     */
    private String fileNum;
    

    public ContactPeople getCp_jiaojie() {
		return cp_jiaojie;
	}

	public void setCp_jiaojie(ContactPeople cp_jiaojie) {
		this.cp_jiaojie = cp_jiaojie;
	}

	public String getHrId()
    {
        return hrId;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getFileNum()
    {
        return fileNum;
    }

    public void setFileNum(String fileNum)
    {
        this.fileNum = fileNum;
    }

    public void setHrId(String hrId)
    {
        this.hrId = hrId;
    }

    public ContactPeople getCp_commit()
    {
        return cp_commit;
    }

    public void setCp_commit(ContactPeople cp_commit)
    {
        this.cp_commit = cp_commit;
    }

    public String getSummaryContent()
    {
        return summaryContent;
    }

    public void setSummaryContent(String summaryContent)
    {
        this.summaryContent = summaryContent;
    }

    public ContactPeople getCp_receive()
    {
        return cp_receive;
    }

    public void setCp_receive(ContactPeople cp_receive)
    {
        this.cp_receive = cp_receive;
    }

    /**
     * Returns null until setImgList has been called.
     */
    public List<MessageFile> getImgList()
    {
        return imgList;
    }

    public void setImgList(List<MessageFile> imgList)
    {
        this.imgList = imgList;
    }

    public List<TaskDoc> getDocList()
    {
        return docList;
    }

    public void setDocList(List<TaskDoc> docList)
    {
        this.docList = docList;
    }

    public String getSummaryId()
    {
        return summaryId;
    }

    public void setSummaryId(String summaryId)
    {
        this.summaryId = summaryId;
    }

    public String getSummaryName()
    {
        return summaryName;
    }

    public void setSummaryName(String summaryName)
    {
        this.summaryName = summaryName;
    }

    public String getSummaryState()
    {
        return summaryState;
    }

    public void setSummaryState(String summaryState)
    {
        this.summaryState = summaryState;
    }

    public String getSummaryCommitDate()
    {
        return summaryCommitDate;
    }

    public void setSummaryCommitDate(String summaryCommitDate)
    {
        this.summaryCommitDate = summaryCommitDate;
    }
}
