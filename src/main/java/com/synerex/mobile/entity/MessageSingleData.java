/*
 * Fetches one user's profile and message feed from the server and turns the JSON reply into a
 * MessageSingleData holding the profile strings, a total count and a list of MessageDynamic
 * entries. getData starts a background thread that calls parseData. parseData posts the request
 * through ReqServer._postJson and walks the reply three levels deep: each message, the files
 * attached to it, and the messages forwarded inside it with their own files. The outcome goes to
 * the caller's Handler as a Message whose what is 2, with the parsed object in obj and the
 * caller's action in arg1, or 1 when nothing usable came back. Instances must be built with the
 * Handler constructor before getData is called.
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

public class MessageSingleData {
	
	private HashMap<String, Object> params;
	private int PageIndex;
	private int PageSize;
	/**
	 * Receives the result Message from getData's worker thread. Only the one-argument constructor
	 * sets it, so getData needs an instance built that way.
	 */
	private Handler handler;
	private String singlepos;
	private String singleuserID;
	private String singleheadId;
	private String singleusername;
	private String singledepartmentId;
	private String singledepartmentName;
	private String singleemail;
	private String singlemobilephone;
	/**
	 * The counts from the reply are kept as the strings the server sent. Only the message list
	 * count is also parsed to an int, which is totalRecords.
	 */
	private String singlemessageNum;
	private String singletaskNum;
	private String singlefileNum;
	/**
	 * Raw messageListCount string; its parsed int value is held in totalRecords.
	 */
	private String singlecount;
	
	
	
	public String getSinglepos() {
		return singlepos;
	}

	public void setSinglepos(String singlepos) {
		this.singlepos = singlepos;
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

	public String getSingleuserID() {
		return singleuserID;
	}

	public void setSingleuserID(String singleuserID) {
		this.singleuserID = singleuserID;
	}

	public String getSingleheadId() {
		return singleheadId;
	}

	public void setSingleheadId(String singleheadId) {
		this.singleheadId = singleheadId;
	}

	public String getSingleusername() {
		return singleusername;
	}

	public void setSingleusername(String singleusername) {
		this.singleusername = singleusername;
	}

	public String getSingledepartmentId() {
		return singledepartmentId;
	}

	public void setSingledepartmentId(String singledepartmentId) {
		this.singledepartmentId = singledepartmentId;
	}

	public String getSingledepartmentName() {
		return singledepartmentName;
	}

	public void setSingledepartmentName(String singledepartmentName) {
		this.singledepartmentName = singledepartmentName;
	}

	public String getSingleemail() {
		return singleemail;
	}

	public void setSingleemail(String singleemail) {
		this.singleemail = singleemail;
	}

	public String getSinglemobilephone() {
		return singlemobilephone;
	}

	public void setSinglemobilephone(String singlemobilephone) {
		this.singlemobilephone = singlemobilephone;
	}

	public String getSinglemessageNum() {
		return singlemessageNum;
	}

	public void setSinglemessageNum(String singlemessageNum) {
		this.singlemessageNum = singlemessageNum;
	}

	public String getSingletaskNum() {
		return singletaskNum;
	}

	public void setSingletaskNum(String singletaskNum) {
		this.singletaskNum = singletaskNum;
	}

	public String getSinglefileNum() {
		return singlefileNum;
	}

	public void setSinglefileNum(String singlefileNum) {
		this.singlefileNum = singlefileNum;
	}

	public ArrayList<MessageDynamic> getSinglemdList() {
		return singlemdList;
	}

	public void setSinglemdList(ArrayList<MessageDynamic> singlemdList) {
		this.singlemdList = singlemdList;
	}

	/**
	 * Starts as an empty list, so an instance whose parse did not reach setSinglemdList still
	 * returns a non-null list.
	 */
	private ArrayList<MessageDynamic> singlemdList = new ArrayList<MessageDynamic>();

	public MessageSingleData() {
		super();
	}

	/**
	 * Used for instances that will call getData; the no-argument form is only for result holders
	 * such as the one parseData fills.
	 */
	public MessageSingleData(Handler handler) {
		super();
		this.handler = handler;
	}

	public String getSinglecount() {
		return singlecount;
	}

	public void setSinglecount(String singlecount) {
		this.singlecount = singlecount;
	}

	// 解析具体数据的方法
	public MessageSingleData parseData(String serverUrl, JSONObject params, int pageIndex) {
		// Results go into a fresh instance rather than into this one, so the object running
		// getData keeps its own fields apart from totalRecords. When result is anything other than
		// "0", this fresh instance comes back with null strings, an empty list and totalRecords 0.
		MessageSingleData single_data = new MessageSingleData();
		try {
			// This is a blocking network call, so parseData has to run off the main thread, which
			// is why getData wraps it in a new Thread.
			String jsonResult = ReqServer._postJson(serverUrl, params);
			JSONObject json = new JSONObject(jsonResult);
			// Only a result of "0" is parsed. Any other value skips every step below and returns
			// the empty holder.
			if (json.getString("result").equals("0")) {
				// getString throws JSONException when a key is missing, so every profile key here
				// is required. One absent key sends control to the catch below.
				String single_userId = json.getString("userId");
				String single_headId = json.getString("headId");
				String single_username =json.getString("username");
				String single_departmentId = json.getString("departmentId");
				String single_departmentName =json.getString("departmentName");
				String single_pos = json.getString("pos");
				String single_email =json.getString("email");
				String single_mobilephone = json.getString("mobilephone");
				String single_messageNum =json.getString("messageNum");
				String single_taskNum = json.getString("taskNum");
				String single_fileNum = json.getString("fileNum");
				JSONArray messageJsonArray = json.getJSONArray("messageList");
				// messageListCount is the server's total and is not computed from messageList. For
				// example, with the fixed page size of 25, a count of 60 means three pages.
				String single_count = json.getString("messageListCount");
				// The count is parsed with Integer.parseInt, so a non-numeric value throws
				// NumberFormatException, which the catch-all also handles. The value is written to
				// this instance's field as well as to single_data, but getData inspects only the
				// returned object.
				totalRecords = Integer.parseInt(single_count);
				single_data.setTotalRecords(totalRecords);
				// The loop below treats each element that resolveJsonArray returns as one
				// top-level message of the feed.
				List<JSONObject> messageJsonList = JsonRpcUtils.resolveJsonArray(messageJsonArray);
			    ArrayList<MessageDynamic> singleList = new ArrayList<MessageDynamic>();
			    for(JSONObject jsonNews:messageJsonList){
			    	MessageDynamic md = new MessageDynamic();
				    String msgId = jsonNews.getString("msgId");
                    String content = jsonNews.getString("content");
                    String address = jsonNews.getString("address");
                    String voiceFileId = jsonNews.getString("voiceFileId");
                    String voiceTime = jsonNews.getString("voiceTime");
                    String comment = jsonNews.getString("comment");
                    String transmit = jsonNews.getString("transmit");
                    String favour = jsonNews.getString("favour");
                    // favourflag is read only for top-level messages; the forwarded-message loop
                    // below does not read it.
                    String favourflag = jsonNews.getString("favourflag");
                    String createTime = jsonNews.getString("createTime");
                    String deviceType = jsonNews.getString("deviceType");
                    String fileListCount =jsonNews.getString("fileListCount");
                    // fileList is required on every message, even when it is empty. Its entries
                    // become MessageFile objects with the same six fields as forwarded files.
                    JSONArray filearray =jsonNews.getJSONArray("fileList");
                    List<JSONObject> fileList = JsonRpcUtils.resolveJsonArray(filearray);
                    List<MessageFile> filelist = new ArrayList<MessageFile>();
                    for(JSONObject jsondocfile : fileList){
                    	MessageFile dfile = new MessageFile();
                    	String fileId = jsondocfile.getString("fileId");
                        String fileType = jsondocfile.getString("fileType");
                        String fileusername =jsondocfile.getString("username");
                        String sizeNum = jsondocfile.getString("sizeNum");
                        String filename = jsondocfile.getString("filename");
                        String jscreateTime = jsondocfile.getString("createTime");
                        dfile.setFileId(fileId);
                        dfile.setFileType(fileType);
                        dfile.setUsername(fileusername);
                        dfile.setSizeNum(sizeNum);
                        dfile.setFilename(filename);
                        dfile.setCreateTime(jscreateTime);
                        filelist.add(dfile);
                    }//转发的信息列表
                    // Forwarded messages carry their own author fields (userId, headId, username),
                    // whereas top-level messages take theirs from the profile.
                    JSONArray transArray = jsonNews.getJSONArray("transMessageList");
                    // transMessageCount is stored as the server's string next to the list and is
                    // not derived from the list's size.
                    String tran_count = jsonNews.getString("transMessageCount");
                    List<JSONObject> tranList = JsonRpcUtils.resolveJsonArray(transArray);
                    ArrayList<MessageDynamic> singletran = new ArrayList<MessageDynamic>();
                    for(JSONObject trans:tranList){
                    	MessageDynamic trans_md = new MessageDynamic();
                    	String trans_msgId = trans.getString("msgId");
                        String trans_userId = trans.getString("userId");
                        String trans_headId = trans.getString("headId");
                        String trans_username = trans.getString("username");
                    	String trans_content = trans.getString("content");
                        String trans_address = trans.getString("address");
                        String trans_voiceFileId = trans.getString("voiceFileId");
                        String trans_voiceTime = trans.getString("voiceTime");
                        String trans_comment = trans.getString("comment");
                        String trans_transmit = trans.getString("transmit");
                        String trans_favour = trans.getString("favour");
                        String trans_createTime = trans.getString("createTime");
                        String trans_deviceType = trans.getString("deviceType");
                        String trans_fileListCount =trans.getString("fileListCount");
                        JSONArray trans_filearray = trans.getJSONArray("fileList");
                        List<JSONObject> trans_fileList = JsonRpcUtils.resolveJsonArray(trans_filearray);
                        List<MessageFile> trans_filelist = new ArrayList<MessageFile>();
                        // Same file mapping as for top-level messages, applied to each forwarded
                        // message's own fileList.
                        for(JSONObject trans_json : trans_fileList){
                        	MessageFile trans_dfile = new MessageFile();
                        	String trans_fileId = trans_json.getString("fileId");
                            String trans_fileType = trans_json.getString("fileType");
                            String trans_fileusername =trans_json.getString("username");
                            String trans_sizeNum = trans_json.getString("sizeNum");
                            String trans_filename = trans_json.getString("filename");
                            String trans_createTimes = trans_json.getString("createTime");
                            trans_dfile.setFileId(trans_fileId);
                            trans_dfile.setFileType(trans_fileType);
                            trans_dfile.setUsername(trans_fileusername);
                            trans_dfile.setSizeNum(trans_sizeNum);
                            trans_dfile.setFilename(trans_filename);
                            trans_dfile.setCreateTime(trans_createTimes);
                            trans_filelist.add(trans_dfile);
                        }
                        trans_md.setMsgId(trans_msgId);
                        trans_md.setUserId(trans_userId);
                        trans_md.setHeadId(trans_headId);
                        trans_md.setUsername(trans_username);
                        trans_md.setContent(trans_content);
                        trans_md.setAddress(trans_address);
                        trans_md.setVoiceFileId(trans_voiceFileId);
                        trans_md.setVoiceTime(trans_voiceTime);
                        trans_md.setComment(trans_comment);
                        trans_md.setTransmit(trans_transmit);
                        trans_md.setFavour(trans_favour);
                        trans_md.setCreateTime(trans_createTime);
                        trans_md.setDeviceType(trans_deviceType);
                        trans_md.setFileList(trans_filelist);
                        trans_md.setFileListCount(trans_fileListCount);
                        singletran.add(trans_md);
                    }
			    	md.setMsgId(msgId);
			    	// The author fields come from the profile at the top of the reply, so every
			    	// top-level message in this feed is attributed to the same user.
			    	md.setUserId(single_userId);
			    	md.setHeadId(single_headId);
					md.setUsername(single_username);
			    	md.setContent(content);
			    	md.setAddress(address);
			    	md.setVoiceFileId(voiceFileId);
			    	md.setVoiceTime(voiceTime);
			    	md.setComment(comment);
			    	md.setTransmit(transmit);
			    	md.setFavour(favour);
			    	md.setFavourflag(favourflag);
			    	md.setCreateTime(createTime);
			    	md.setDeviceType(deviceType);
			    	md.setFileList(filelist);
			    	md.setFileListCount(fileListCount);
			    	md.setTransMessageCount(tran_count);
			    	md.setTransMessageList(singletran);
			    	singleList.add(md);
			    }
			    // pageIndex is echoed from the caller, not read from the reply.
			    single_data.setPageIndex(pageIndex);
                // The page size is fixed at 25 regardless of what the request asked for.
                single_data.setPageSize(25);
			    single_data.setSingleuserID(single_userId);
			    single_data.setSingleheadId(single_headId);
			    single_data.setSingleusername(single_username);
			    single_data.setSingledepartmentId(single_departmentId);
			    single_data.setSingledepartmentName(single_departmentName);
			    single_data.setSingleemail(single_email);
			    single_data.setSinglepos(single_pos);
			    single_data.setSinglemobilephone(single_mobilephone);
			    single_data.setSinglemessageNum(single_messageNum);
			    single_data.setSingletaskNum(single_taskNum);
			    single_data.setSinglefileNum(single_fileNum);
			    single_data.setSinglemdList(singleList);
			    single_data.setSinglecount(single_count);
			}	
		} catch (Exception e) {
			// Network errors, malformed JSON, missing keys and bad numbers all end up here. Each
			// is printed and swallowed, and the caller still receives a non-null object.
			e.printStackTrace();
		}
		return single_data;
	}

	/**
	 * getData treats a value of 0 as "no data" even when the reply succeeded.
	 */
	private int totalRecords;// 总记录数
	/**
	 * A caller-supplied tag that getData copies into arg1, so one Handler can tell several
	 * requests apart. It is held in a field because the parameter is not final and the anonymous
	 * Runnable cannot capture it.
	 */
	private int action;

	public int getTotalRecords() {
		return totalRecords;
	}

	public void setTotalRecords(int totalRecords) {
		this.totalRecords = totalRecords;
	}

	// 获取parseData中的数据
	public void getData(final JSONObject params, final int pageIndex, int action) {
		// Returns at once. The outcome arrives later through handler, on the thread that owns that
		// Handler's Looper.
		this.action = action;
		new Thread(new Runnable() {
			@Override
			public void run() {
				MessageSingleData msdata = new MessageSingleData();
				msdata = parseData(
						"http://api.taskserver.example:12544",
						params, pageIndex);
				Message msg = new Message();
				// A successful reply with messageListCount "0" is reported exactly like a failure,
				// with what 1 and no obj. The profile fields of such a reply are therefore not
				// delivered.
				if (msdata != null && msdata.getTotalRecords() != 0) {
					msg.what = 2;
					msg.obj = msdata;
					msg.arg1 = MessageSingleData.this.action;
				} else {
					msg.what = 1;
				}
				// handler is dereferenced here on the worker thread, so it must have been set
				// through the Handler constructor.
				handler.sendMessage(msg);
			}
		}).start();
	}
}
