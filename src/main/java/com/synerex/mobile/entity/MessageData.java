/*
 * Fetches one page of message feed entries from the server and passes them to a Handler. getData
 * starts a worker thread that calls parseData, which posts the request JSON. When the result code
 * is "0", parseData turns each entry into a MessageDynamic with its mentioned users, its common
 * fields and one attachment list chosen by the entry's type code. Entries of type 5 carry inner
 * entries parsed one level deep with the same rules, except that inner entries get no folder or
 * nested forwarded lists. The filled instance reaches the Handler as a Message whose what
 * separates success from nothing loaded.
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

public class MessageData {
	/**
	 * Receives the result Message. It is null when the no-argument constructor is used, so getData
	 * needs an instance built with a Handler.
	 */
	private Handler handler;
	/**
	 * Caller's tag for the load, returned as arg1 of the success Message.
	 */
	private int action;
	private int TotalRecords;
	
	public int getTotalRecords() {
		return TotalRecords;
	}

	public void setTotalRecords(int totalRecords) {
		TotalRecords = totalRecords;
	}

	private ArrayList<MessageDynamic> Records = new ArrayList<MessageDynamic>();
	private int PageIndex;
	private int PageSize;
	private HashMap<String,Object> params;

	public MessageData(){
		
	}
	
	public MessageData(Handler handler){
		this.handler=handler;
	}
	
	public ArrayList<MessageDynamic> getRecords() {
		return Records;
	}

	public void setRecords(ArrayList<MessageDynamic> records) {
		Records = records;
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
	 * Builds a fresh instance and never returns null. A result code other than "0" leaves the
	 * total at 0. Unlike MessageCommentData, any exception resets the total to 0, so a single
	 * malformed entry, a missing key or a failed request makes getData report what 1 and drops the
	 * whole page, even if earlier entries parsed.
	 */
	public MessageData parseData(String url,JSONObject jsonObject,int pageIndex) {
		MessageData output = new MessageData();
		
		try {
			JSONObject json =  new JSONObject(ReqServer._postJson(url, jsonObject));
			if(json.getString("result").equals("0")){
				
				// The count arrives as a string and must parse as an int below, or the catch
				// empties the result.
				String totalPage=json.getString("messageListCount");
				JSONArray jsonArr=json.getJSONArray("messageList");
				List<JSONObject> messageList = JsonRpcUtils.resolveJsonArray(jsonArr);
				
				output.setPageIndex(pageIndex);
				// The page size is fixed at 25 here, whatever the request asked for.
				output.setPageSize(25);
				output.setTotalRecords(Integer.parseInt(totalPage));
				 ArrayList<MessageDynamic> msgList=new ArrayList<MessageDynamic>(); 
				for (JSONObject jsnews : messageList) {
					
					MessageDynamic md = new MessageDynamic();
					// Every entry must have a userList array, even an empty one, because
					// getJSONArray throws when the key is missing and the catch then drops the
					// page. Each element becomes a ContactPeople holding only name and id.
					JSONArray atjsonArr=jsnews.getJSONArray("userList");
					List<JSONObject> atuserJsonList = JsonRpcUtils.resolveJsonArray(atjsonArr);
					List<ContactPeople> cplist=new ArrayList<ContactPeople>();
					for(JSONObject jsonuser:atuserJsonList){
						ContactPeople cp=new ContactPeople();
						cp.setUserName(jsonuser.getString("username"));
						cp.setUserId(jsonuser.getString("userId"));
						cplist.add(cp);
					}
					md.setAtUserList(cplist);
					
					String msgId=jsnews.getString("msgId");
		   			String userId=jsnews.getString("userId");
		   			String headId=jsnews.getString("headId");
		   			String username=jsnews.getString("username");
		   			String content=jsnews.getString("content");
		   			String address=jsnews.getString("address");
					String voiceFileId=jsnews.getString("voiceFileId");
		   			String voiceTime = jsnews.getString("voiceTime");
		   			String comment=jsnews.getString("comment");
		   			String transmit=jsnews.getString("transmit");
		   			String favour=jsnews.getString("favour");
		   			String favourflag=jsnews.getString("favourflag");
		   			String createTime=jsnews.getString("createTime");
		   			String deviceType=jsnews.getString("deviceType");
		   			// The type is compared as an exact string, so a code such as "06" matches no
		   			// branch. Type 1 and any code without a branch get only the common fields set
		   			// after the chain.
		   			String type=jsnews.getString("type");

		   			// the message type decides which attachment list is present
		   			 if(type.equals("6")){
		   					// The count is stored as sent and is not checked against the number of
		   					// file elements parsed.
		   					String fileListCount=jsnews.getString("fileListCount");
		   					JSONArray fdJsonArr=jsnews.getJSONArray("fileList");
		   					List<JSONObject> fileListarray = JsonRpcUtils.resolveJsonArray(fdJsonArr);
		   					List<MessageFile> filelist=new ArrayList<MessageFile>();
		   					for(JSONObject jsondocfile:fileListarray){
		   						MessageFile dfile=new MessageFile();
		   						String fileId=jsondocfile.getString("fileId");
		   						String fileType=jsondocfile.getString("fileType");
		   						String fileusername=jsondocfile.getString("username");
		   						String sizeNum=jsondocfile.getString("sizeNum");
		   						String filename=jsondocfile.getString("filename");
		   						String dfcreateTime=jsondocfile.getString("createTime");
		   						String fileThumbId=jsondocfile.getString("fileThumbId");
		   						String fileUserId=jsondocfile.getString("userId");
		   						// A thumbnail is recorded only for a non-empty fileThumbId. Its
		   						// name is the file name plus a fixed suffix: "plan.png" gives
		   						// "plan.png_thumb.jpg" followed by the invisible U+200D character.
		   						if(!fileThumbId.equals("")){
		   							dfile.setFileThumbId(fileThumbId);
		   							dfile.setFileThumbName(filename+"_thumb.jpg\u200d");
		   						}
		   						dfile.setFileUserId(fileUserId);
		   						dfile.setFileId(fileId);
		   						dfile.setFileType(fileType);
		   						dfile.setUsername(fileusername);
		   						dfile.setSizeNum(sizeNum);
		   						dfile.setFilename(filename);
		   						dfile.setCreateTime(dfcreateTime);
		   						filelist.add(dfile);
		   					}
		   					md.setFileList(filelist);
		   					md.setFileListCount(fileListCount);
			
		   				}else if(type.equals("5")){
		   					// forwarded messages, each parsed like a message of its own
		   					String  transMessageCount = jsnews.getString("transMessageCount");
		   					
		   					JSONArray tsmessJsonArr=jsnews.getJSONArray("transMessageList");
		   					List<JSONObject> transListarray = JsonRpcUtils.resolveJsonArray(tsmessJsonArr);
		   					List<MessageDynamic> translist=new ArrayList<MessageDynamic>();
		   					// Each inner entry needs its own userList and the same common keys as
		   					// an outer entry. Inner types 6, 4, 3 and 2 fill the same attachments
		   					// as outer ones. Inner types 7 and 5 have no branch here, so those
		   					// entries keep only the common fields.
		   					for(JSONObject trans:transListarray){
		   						MessageDynamic trans_md=new MessageDynamic();
		   						JSONArray transatjsonArr=trans.getJSONArray("userList");
		   						List<JSONObject> transatuserJson = JsonRpcUtils.resolveJsonArray(transatjsonArr);
		   						List<ContactPeople> cp_list=new ArrayList<ContactPeople>();
		   						for(JSONObject jstr:transatuserJson){
		   							ContactPeople cp=new ContactPeople();
		   							cp.setUserName(jstr.getString("username"));
		   							cp.setUserId(jstr.getString("userId"));
		   							cp_list.add(cp);
		   						}
		   						trans_md.setAtUserList(cp_list);
		   						
		   						String trans_msgId=trans.getString("msgId");
		   						String trans_userId=trans.getString("userId");
		   						String trans_headId=trans.getString("headId");
		   						String trans_username=trans.getString("username");
		   						String trans_content=trans.getString("content");
		   						String trans_address=trans.getString("address");
		   						String trans_voiceFileId=trans.getString("voiceFileId");
		   						String trans_voiceTime=trans.getString("voiceTime");
		   						String trans_comment=trans.getString("comment");
		   						String trans_transmit=trans.getString("transmit");
		   						String trans_favour=trans.getString("favour");
		   						String trans_favourflag=trans.getString("favourflag");
		   						String trans_createTime=trans.getString("createTime");
		   						String trans_deviceType=trans.getString("deviceType");
		   						String trans_type=trans.getString("type");
		   						   						
		   						if(trans_type.equals("6")){
		   							
		   							String trans_fileListCount=trans.getString("fileListCount");
		   							JSONArray transTypeJsonArr=trans.getJSONArray("fileList");
		   							List<JSONObject> trans_fileList = JsonRpcUtils.resolveJsonArray(transTypeJsonArr);
		   							List<MessageFile> trans_filelist=new ArrayList<MessageFile>();
		   							for(JSONObject trans_json:trans_fileList){
		   								MessageFile trans_dfile=new MessageFile();
		   								String trans_fileId=trans_json.getString("fileId");
				   						String trans_fileType=trans_json.getString("fileType");
				   						String trans_fileusername=trans_json.getString("username");
				   						String trans_sizeNum=trans_json.getString("sizeNum");
				   						String trans_filename=trans_json.getString("filename");
				   						String tr_createTime=trans_json.getString("createTime");
				   						String fileUserId=trans_json.getString("userId");
				   						String fileThumbId=trans_json.getString("fileThumbId");
				   						if(!fileThumbId.equals("")){
				   							trans_dfile.setFileThumbId(fileThumbId);
				   							trans_dfile.setFileThumbName(trans_filename+"_thumb.jpg\u200d");
				   						}
				   						trans_dfile.setFileUserId(fileUserId);
				   						trans_dfile.setFileId(trans_fileId);
				   						trans_dfile.setFileType(trans_fileType);
				   						trans_dfile.setUsername(trans_fileusername);
				   						trans_dfile.setSizeNum(trans_sizeNum);
				   						trans_dfile.setFilename(trans_filename);
				   						trans_dfile.setCreateTime(tr_createTime);
				   						trans_filelist.add(trans_dfile);
		   							}
		   							trans_md.setFileList(trans_filelist);
		   							trans_md.setFileListCount(trans_fileListCount);
		   						 }
		   						 else if(trans_type.equals("4")){
		   							
		   							// Tasks keep only id and name from each task object, and the
		   							// count is stored as sent.
		   							String trans_taskCount=trans.getString("taskListCount");
		   							JSONArray taskJsonArr=trans.getJSONArray("taskList");
		   							List<JSONObject> trans_taskListarray = JsonRpcUtils.resolveJsonArray(taskJsonArr);
		   							List<Task> trans_tasklist=new ArrayList<Task>();
		   							for(JSONObject js:trans_taskListarray){
		   								Task trans_ta=new Task();
			   							String taskId=js.getString("taskId");
			   							String taskName=js.getString("taskName");
			   							trans_ta.setTaskId(taskId);
			   							trans_ta.setTaskName(taskName);
			   							trans_tasklist.add(trans_ta);
		   							}
		   							trans_md.setTaskList(trans_tasklist);
		   							trans_md.setTaskListCount(trans_taskCount);
		   					
		   						}else if(trans_type.equals("3")){
		   							String trans_activityId=trans.getString("activityId");
		   							String trans_activitytitle=trans.getString("activitytitle");
		   							trans_md.setActivityId(trans_activityId);
		   							trans_md.setActivitytitle(trans_activitytitle);
		   						}else if(trans_type.equals("2")){
		   							// A vote attachment is just an id and a title copied onto the
		   							// inner entry.
		   							String trans_voteId=trans.getString("voteId");
		   							String trans_votetitle=trans.getString("votetitle");
		   							trans_md.setVoteId(trans_voteId);
		   							trans_md.setVotetitle(trans_votetitle);
		   						}else if(trans_type.equals("1")){
		   							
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
								trans_md.setFavourflag(trans_favourflag);
								trans_md.setCreateTime(trans_createTime);
								trans_md.setDeviceType(trans_deviceType);
		   						
		   						
		   						translist.add(trans_md);
		   						
		   					}
		   					// The forwarded count and list are set on the outer entry; the count
		   					// is not checked against the list length.
		   					md.setTransMessageCount(transMessageCount);
		   					md.setTransMessageList(translist);
		   					
			   			}else if(type.equals("4")){
			   				String taskCount=jsnews.getString("taskListCount");
			   					JSONArray taskJsonArr=jsnews.getJSONArray("taskList");
			   					List<JSONObject> taskListarray = JsonRpcUtils.resolveJsonArray(taskJsonArr);
			   					List<Task> tasklist=new ArrayList<Task>();
			   					for(JSONObject js:taskListarray){
			   						Task ta=new Task();
			   						String taskId=js.getString("taskId");
			   						String taskName=js.getString("taskName");
			   						ta.setTaskId(taskId);
			   						ta.setTaskName(taskName);
			   						tasklist.add(ta);
			   					}
			   					md.setTaskList(tasklist);
			   					md.setTaskListCount(taskCount);
			   		
			   			}else if(type.equals("3")){
			   				// Activity entries carry no list, only an id and a title read from the
			   				// entry itself.
			   				String activityId=jsnews.getString("activityId");
			   				String activitytitle=jsnews.getString("activitytitle");
			   				md.setActivityId(activityId);
			   				md.setActivitytitle(activitytitle);
			   			}else if(type.equals("2")){
			   				String voteId=jsnews.getString("voteId");
			   				String votetitle=jsnews.getString("votetitle");
			   				md.setVoteId(voteId);
			   				md.setVotetitle(votetitle);
			   			}else if(type.equals("1")){
			   				
			   			}else if(type.equals("7")){
			   				// Folders are parsed only for outer entries. Each keeps an id and
			   				// name, and the count is stored as sent.
			   				String fdCount=jsnews.getString("fileFolderListCount");
			   					JSONArray fdJsonArr=jsnews.getJSONArray("fileFolderList");
			   					List<JSONObject> fdListarray = JsonRpcUtils.resolveJsonArray(fdJsonArr);
			   					List<DocumentFolder> fdlist=new ArrayList<DocumentFolder>();
			   					for(JSONObject js:fdListarray){
			   						DocumentFolder df=new DocumentFolder();
			   						String fileFolderId=js.getString("fileFolderId");
			   						String fileFolderName=js.getString("fileFolderName");
			   						df.setFileFolderId(fileFolderId);
			   						df.setFileFolderName(fileFolderName);
			   						fdlist.add(df);
			   					}
			   					md.setFdList(fdlist);
			   					md.setFdListCount(fdCount);
			   			}	
		   
		   			// Every common key read above is required for every entry, and each value is
		   			// stored as the string received, without conversion.
		   			md.setMsgId(msgId);
		   			md.setUserId(userId);
		   			md.setHeadId(headId);
		   			md.setUsername(username);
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
		   		    msgList.add(md);
		   			}
				// The list is attached only after every entry has parsed, so an exception mid-loop
				// leaves the initial empty list in place.
				output.setRecords(msgList);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Forces the failure path in getData, which decides success by testing the total.
			output.setTotalRecords(0);
		}

		return output;
	}
	
	
	// loads in the background; what 2 carries the data, what 1 means nothing was loaded
	public void getData(final JSONObject params,final int pageIndex,int action) {
		this.action=action;
		new Thread(new Runnable() {
			@Override
			public void run() {
				MessageData data = new MessageData();
				data = data.parseData("http://www.taskhub.example:12544", params, pageIndex);
				Message msg = new Message();
				// A page whose count is 0 is reported as what 1 just like a failure, so the
				// receiver cannot tell an empty feed from an error by what alone.
				if (data != null && data.getTotalRecords() != 0) {
					msg.what = 2;
					msg.obj = data;
					// arg1 is read from the field when the worker reaches this line, so it holds
					// the tag of the latest getData call made on this instance.
					msg.arg1 = MessageData.this.action;
				} else {
					msg.what = 1;
				}
				// sendMessage queues the Message on the Handler's looper, so the receiver runs on
				// that thread rather than on this worker.
				handler.sendMessage(msg);
			}
		}).start();
	}
}
