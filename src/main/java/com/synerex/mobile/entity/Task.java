package com.synerex.mobile.entity;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * 添加任务
 * 
 */
public class Task implements Serializable {
	
	
    /**
     * Bump this when changing fields, since Task is serialized between components.
     */
    private static final long serialVersionUID = 1L;
	private String qrcode; // 二维码
    private String taskId; // 任务id
    private String createId; // 发起人(创建人)id
    private String headerId; // 任务接收人(负责人)id
    private String tasklabel; // 任务标签 IPHONE HUAWEI ANDROID(手机标示) WINDOWS(PC标识) WEIXIN
                              // APP(微信标示)
    private String taskType = "1"; // 任务类型 1待办 2周期
    private String taskName; // 任务名称
    private String levels; // 重要级别 0不重要 1重要
    private String subtasks; // 子任务
    private String status; // 任务状态(完成/未完成) 0未完成 1完成
    private String periodNum; // 周期数
    private String remindTime; // 提醒时间天数
    private String startDate; // 开始时间 yyyy-MM-dd HH:mm:ss
    private String endDate; // 结束时间 yyyy-MM-dd HH:mm:ss
    private String createTime; // 创建时间 yyyy-MM-dd HH:mm:ss
    /**
     * Codes differ from VotePage's deviceType codes; do not share parsing between them.
     */
    private String deviceType; // 设备类型 IPHONE HUAWEI ANDROID(手机标示)0 WINDOWS(PC标识)1
                               // WEIXIN APP(微信标示)2 IPAD3 ANDROIDID4
    private String partIds; // 参与人ID
    private String voiceFileId;// 附件id
    private String headerPos; // 负责人职位
    private String headerName;// 创建人员
    private String headerimgId;// 创建人员头像
    private String createrHeadId; // 创建人头像id
    /**
     * Attachments already on the server, as opposed to attachFiles, which are local files to
     * upload.
     */
    private List<TaskDoc> serverFileList;// 服务器返回的任务附件集合
	/**
	 * Local recording to upload; only meaningful when isvoicetask is true.
	 */
	private File voiceFile;// 语音对象file
	private String describe; // 描述
	/**
	 * Local files picked for upload; may be null when no attachment was added.
	 */
	private List<File> attachFiles; // 附件添加
	private boolean isvoicetask; // 属于录音任务
	private String voiceTime; // 语音时长
	/**
	 * Participants chosen in the UI; partIds carries the same people as a single string.
	 */
	private List<ContactPeople> takePartList; // 参与人员集合

	public String getVoiceFileId() {
		return voiceFileId;
	}

	public void setVoiceFileId(String voiceFileId) {
		this.voiceFileId = voiceFileId;
	}

	/**
	 * @return the serverFileList
	 */
	public List<TaskDoc> getServerFileList() {
		return serverFileList;
	}

	/**
	 * @param serverFileList
	 *            the serverFileList to set
	 */
	public void setServerFileList(List<TaskDoc> serverFileList) {
		this.serverFileList = serverFileList;
	}

	/**
	 * @return the headerimgId
	 */
	public String getHeaderimgId() {
		return headerimgId;
	}

	public String getCreaterHeadId() {
		return createrHeadId;
	}

	public void setCreaterHeadId(String createrHeadId) {
		this.createrHeadId = createrHeadId;
	}

	/**
	 * @param headerimgId
	 *            the headerimgId to set
	 */
	public void setHeaderimgId(String headerimgId) {
		this.headerimgId = headerimgId;
	}

	/**
	 * @return the headerPos
	 */
	public String getHeaderPos() {
		return headerPos;
	}

	/**
	 * @param headerPos
	 *            the headerPos to set
	 */
	public void setHeaderPos(String headerPos) {
		this.headerPos = headerPos;
	}

	/**
	 * @return the headerName
	 */
	public String getHeaderName() {
		return headerName;
	}

	/**
	 * @param headerName
	 *            the headerName to set
	 */
	public void setHeaderName(String headerName) {
		this.headerName = headerName;
	}

	/**
	 * @return the takePartList 返回参与人员
	 */
	public List<ContactPeople> getTakePartList() {
		return takePartList;
	}

	/**
	 * @param takePartList
	 *            the takePartList 设置参与人员
	 */
	public void setTakePartList(List<ContactPeople> takePartList) {
		this.takePartList = takePartList;
	}

	/**
	 * @return the voiceTime
	 */
	public String getVoiceTime() {
		return voiceTime;
	}

	/**
	 * @param voiceTime
	 *            the voiceTime to set
	 */
	public void setVoiceTime(String voiceTime) {
		this.voiceTime = voiceTime;
	}

	/**
	 * @return the qrcode
	 */
	public String getQrcode() {
		return qrcode;
	}

	/**
	 * @param qrcode
	 *            the qrcode to set
	 */
	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}

	/**
	 * @return the voiceFile
	 */
	public File getVoiceFile() {
		return voiceFile;
	}

	/**
	 * @param voiceFile
	 *            the voiceFile to set
	 */
	public void setVoiceFile(File voiceFile) {
		this.voiceFile = voiceFile;
	}

	/**
	 * @return the attachFiles 返回附件集合对象
	 */
	public List<File> getAttachFiles() {
		return attachFiles;
	}

	/**
	 * @param attachFiles
	 *            the attachFiles 设置附件集合对象
	 */
	public void setAttachFiles(List<File> attachFiles) {
		this.attachFiles = attachFiles;
	}

	/**
	 * @return the isvoicetask
	 */
	public boolean isIsvoicetask() {
		return isvoicetask;
	}

	/**
	 * @param isvoicetask
	 *            the isvoicetask to set
	 */
	public void setIsvoicetask(boolean isvoicetask) {
		this.isvoicetask = isvoicetask;
	}

	/**
	 * @return the partIds
	 */
	public String getPartIds() {
		return partIds;
	}

	/**
	 * @param partIds
	 *            the partIds to set
	 */
	public void setPartIds(String partIds) {
		this.partIds = partIds;
	}

	/**
	 * @return the describe
	 */
	public String getDescribe() {
		return describe;
	}

	/**
	 * @param describe
	 *            the describe to set
	 */
	public void setDescribe(String describe) {
		this.describe = describe;
	}
	/**
	 * 
	 * @return the taskType 任务类型 1待办 2周期
	 */
    public String getTaskType() {
        return taskType;
    }
    /**
     * @param taskType the taskType to set 任务类型 1待办 2周期
     */
    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }
    /**
     * @return the taskId 返回任务id
     */
    public String getTaskId() {
        return taskId;
    }
    /**
     * @param taskId the taskId 设置任务id
     */
    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
    /**
     * @return the createId 返回创建人id
     */
    public String getCreateId() {
        return createId;
    }
    /**
     * @param createId the createId 设置创建人id
     */
    public void setCreateId(String createId) {
        this.createId = createId;
    }
    /**
     * @return the headerId 返回负责人id
     */
    public String getHeaderId() {
        return headerId;
    }
    /**
     * @param headerId the headerId 设置负责人id
     */
    public void setHeaderId(String headerId) {
        this.headerId = headerId;
    }
    /**
     * @return the tasklabel
     */
    public String getTasklabel() {
        return tasklabel;
    }
    /**
     * @param tasklabel the tasklabel to set
     */
    public void setTasklabel(String tasklabel) {
        this.tasklabel = tasklabel;
    }
    /**
     * @return the taskName
     */
    public String getTaskName() {
        return taskName;
    }
    /**
     * @param taskName the taskName to set
     */
    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }
    /**
     * @return the levels
     */
    public String getLevels() {
        return levels;
    }
    /**
     * @param levels the levels to set
     */
    public void setLevels(String levels) {
        this.levels = levels;
    }
    /**
     * @return the subtasks
     */
    public String getSubtasks() {
        return subtasks;
    }
    /**
     * @param subtasks the subtasks to set
     */
    public void setSubtasks(String subtasks) {
        this.subtasks = subtasks;
    }
    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }
    /**
     * @param status the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }
    /**
     * @return the periodNum
     */
    public String getPeriodNum() {
        return periodNum;
    }
    /**
     * @param periodNum the periodNum to set
     */
    public void setPeriodNum(String periodNum) {
        this.periodNum = periodNum;
    }
    /**
     * @return the remindTime
     */
    public String getRemindTime() {
        return remindTime;
    }
    /**
     * @param remindTime the remindTime to set
     */
    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }
    /**
     * @return the startDate
     */
    public String getStartDate() {
        return startDate;
    }
    /**
     * @param startDate the startDate to set
     */
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }
    /**
     * @return the endDate
     */
    public String getEndDate() {
        return endDate;
    }
    /**
     * @param endDate the endDate to set
     */
    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
    /**
     * @return the createTime
     */
    public String getCreateTime() {
        return createTime;
    }
    /**
     * @param createTime the createTime to set
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
    /**
     * @return the deviceType
     */
    public String getDeviceType() {
        return deviceType;
    }
    /**
     * @param deviceType the deviceType to set
     */
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
