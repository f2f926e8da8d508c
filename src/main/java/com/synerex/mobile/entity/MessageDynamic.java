/*
 * Holds one feed message with its author, content, time, address, voice clip, favour values,
 * linked activity and vote, and five lists: @-users, folders, files, tasks and forwarded messages.
 * Each list starts as an empty ArrayList, so the getters never return null unless a setter was
 * given null. Forwarded messages are themselves MessageDynamic objects, so the type nests and
 * serialization walks the whole chain.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A dynamic (feed) message with its attachments, @-users and forwarded messages. */
public class MessageDynamic implements Serializable {

	private static final long serialVersionUID = 1L;
	private String activityId;
	private String activitytitle;
	private String address;
	/**
	 * The empty starting list lets callers add to it at once through the getter, which returns the
	 * live list, not a copy.
	 */
	private List<ContactPeople> atUserList = new ArrayList<ContactPeople>();
	private String comment;
	private String content;
	private String createTime;
	private String deviceType;
	/**
	 * favour and favourflag are Strings, so a count or a flag is kept as text and must be parsed
	 * before arithmetic or a true/false test.
	 */
	private String favour;
	private String favourflag;
	private List<DocumentFolder> fdList = new ArrayList<DocumentFolder>();
	private List<MessageFile> fileList = new ArrayList<MessageFile>();
	private String headId;
	private String msgId;
	private List<Task> taskList = new ArrayList<Task>();
	/**
	 * Each entry is a full MessageDynamic with its own lists, so a forwarded message can carry
	 * further forwarded messages, and Java serialization writes the whole tree.
	 */
	private List<MessageDynamic> transMessageList = new ArrayList<MessageDynamic>();
	private String transmit;
	private String userId;
	private String username;
	private String voiceFileId;
	/**
	 * voiceTime is stored as text next to voiceFileId; nothing here checks that one is set
	 * whenever the other is.
	 */
	private String voiceTime;
	private String voteId;
	private String votetitle;
	/**
	 * The four count fields are set apart from the lists they name, so nothing keeps fdListCount
	 * equal to fdList.size(); a message can carry the count "3" with an empty list. These fields
	 * have only setters.
	 */
	private String fdListCount;
	private String fileListCount;
	private String taskListCount;
	private String transMessageCount;

	public String getActivityId() { return activityId; }
	public void setActivityId(String activityId) { this.activityId = activityId; }
	public String getActivitytitle() { return activitytitle; }
	public void setActivitytitle(String activitytitle) { this.activitytitle = activitytitle; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public List<ContactPeople> getAtUserList() { return atUserList; }
	public void setAtUserList(List<ContactPeople> atUserList) { this.atUserList = atUserList; }
	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public String getDeviceType() { return deviceType; }
	public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
	public String getFavour() { return favour; }
	public void setFavour(String favour) { this.favour = favour; }
	public String getFavourflag() { return favourflag; }
	public void setFavourflag(String favourflag) { this.favourflag = favourflag; }
	public List<DocumentFolder> getFdList() { return fdList; }
	public void setFdList(List<DocumentFolder> fdList) { this.fdList = fdList; }
	public List<MessageFile> getFileList() { return fileList; }
	public void setFileList(List<MessageFile> fileList) { this.fileList = fileList; }
	public String getHeadId() { return headId; }
	public void setHeadId(String headId) { this.headId = headId; }
	public String getMsgId() { return msgId; }
	public void setMsgId(String msgId) { this.msgId = msgId; }
	public List<Task> getTaskList() { return taskList; }
	public void setTaskList(List<Task> taskList) { this.taskList = taskList; }
	public List<MessageDynamic> getTransMessageList() { return transMessageList; }
	/**
	 * Replaces the list reference outright; passing null makes getTransMessageList return null and
	 * drops the empty-list default.
	 */
	public void setTransMessageList(List<MessageDynamic> transMessageList) { this.transMessageList = transMessageList; }
	public String getTransmit() { return transmit; }
	public void setTransmit(String transmit) { this.transmit = transmit; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public String getVoiceFileId() { return voiceFileId; }
	public void setVoiceFileId(String voiceFileId) { this.voiceFileId = voiceFileId; }
	public String getVoiceTime() { return voiceTime; }
	public void setVoiceTime(String voiceTime) { this.voiceTime = voiceTime; }
	public String getVoteId() { return voteId; }
	public void setVoteId(String voteId) { this.voteId = voteId; }
	public String getVotetitle() { return votetitle; }
	public void setVotetitle(String votetitle) { this.votetitle = votetitle; }
	public void setFdListCount(String fdListCount) { this.fdListCount = fdListCount; }
	public void setFileListCount(String fileListCount) { this.fileListCount = fileListCount; }
	public void setTaskListCount(String taskListCount) { this.taskListCount = taskListCount; }
	public void setTransMessageCount(String transMessageCount) { this.transMessageCount = transMessageCount; }
}
