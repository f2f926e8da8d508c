/*
 * Fetches one page of a document folder's contents from the task server on a worker thread and
 * hands the parsed result to an Android Handler. getData stores the caller's action code, starts a
 * thread that calls parseData, and posts a Message whose what is 1 on failure, or 2 on success
 * with the page in obj and the action in arg1. parseData posts the JSON params, reads the
 * folderList object, and packs its files and subfolders into a single DocumentSubFolder held as
 * the only record.
 */
package com.synerex.mobile.entity;

import android.os.Handler;
import android.os.Message;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentFolderList {

	/**
	 * 文档-文件夹列表（调用文件夹-文件列表接口）
	 */
	private int PageIndex;
	private int PageSize;
	private int TotalRecords;
	/**
	 * Starts as an empty list, so a default-built instance, including the one returned when the
	 * result code is not "0", yields an empty list rather than null.
	 */
	private List<DocumentSubFolder> Records = new ArrayList<DocumentSubFolder>();

	private String userId;
	AppContext cta;
	private Handler handler;
	/**
	 * Set by getData and read back by the worker thread as arg1 of the success message.
	 */
	private int action;
	private HashMap<String, Object> params;

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public DocumentFolderList() {

	}

	/**
	 * Only instances built with a Handler can use getData; the no-argument form leaves handler
	 * null, and getData sends its message through it.
	 */
	public DocumentFolderList(Handler handler) {
		this.handler = handler;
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

	public int getTotalRecords() {
		return TotalRecords;
	}

	public void setTotalRecords(int totalRecords) {
		TotalRecords = totalRecords;
	}

	public List<DocumentSubFolder> getRecords() {
		return Records;
	}

	public void setRecords(ArrayList<DocumentSubFolder> records) {
		Records = records;
	}

	@SuppressWarnings("rawtypes")
	public DocumentFolderList parseData(String url, JSONObject params, int pageIndex) {
		// Needed later for the logged-in user id stamped on each folder.
		cta = AppContext.getInstance();
		DocumentFolderList output = new DocumentFolderList();

		try {
			JSONObject result = new JSONObject(ReqServer._postJson(url, params));
			if (result.getString("result").equals("0")) {
				String totalPage = result.getString("folderListCount");
				JSONObject jsoncontent = (JSONObject) result.get("folderList");

				output.setPageIndex(pageIndex);
				// Page size is fixed at 25 here rather than read from the response.
				output.setPageSize(25);
				// folderListCount arrives as a string; a non-numeric value throws
				// NumberFormatException, which the generic catch turns into a null return.
				output.setTotalRecords(Integer.parseInt(totalPage));
				ArrayList<DocumentSubFolder> doc_folder = new ArrayList<DocumentSubFolder>();

				// One DocumentSubFolder holds both the file list and the subfolder list, so a
				// successful result always has exactly one record.
				DocumentSubFolder df = new DocumentSubFolder();

				/**
				 * 对文档子文件的处理
				 */
				String fileListCount = jsoncontent.getString("fileListCount");

				List<JSONObject> fileList = JsonRpcUtils.resolveJsonArray(jsoncontent.getJSONArray("fileList"));
				ArrayList<MessageFile> docfilelist = new ArrayList<MessageFile>();
				// Each key is fetched with getString, so one file missing any of these seven keys
				// aborts the whole page with a null result.
				for (JSONObject jsonfile : fileList) {
					MessageFile dfile = new MessageFile();
					String fileId = jsonfile.getString("fileId");
					String fileType = jsonfile.getString("fileType");
					String userId = jsonfile.getString("userId");
					String username = jsonfile.getString("username");
					String sizeNum = jsonfile.getString("sizeNum");
					String filename = jsonfile.getString("filename");
					String createTime = jsonfile.getString("createTime");
					dfile.setFileId(fileId);
					dfile.setFileType(fileType);
					dfile.setUserId(userId);
					dfile.setUsername(username);
					dfile.setSizeNum(sizeNum);
					dfile.setFilename(filename);
					dfile.setCreateTime(createTime);
					docfilelist.add(dfile);
				}
				df.setFileList(docfilelist);
				df.setFileListCount(fileListCount);

				/**
				 * 对文档文件夹的处理
				 */
				String fileFolderListCount = jsoncontent.getString("fileFolderListCount");
				JSONArray filefolderArray = jsoncontent.getJSONArray("fileFolderList");
				ArrayList<DocumentFolder> docfflist = new ArrayList<DocumentFolder>();

				for (int i = 0; i < filefolderArray.length(); i++) {
					JSONObject jsonsub = (JSONObject) filefolderArray.get(i);
					DocumentFolder dff = new DocumentFolder();
					String fileFolderId = jsonsub.getString("fileFolderId");
					String fileFolderName = jsonsub.getString("fileFolderName");
					String createTime = jsonsub.getString("createTime");
					dff.setFileFolderId(fileFolderId);
					dff.setFileFolderName(fileFolderName);
					dff.setCreateTime(createTime);
					// The owner is not read from the folder JSON; every folder is tagged with the
					// logged-in user's id from shared preferences, or an empty string if none is
					// stored.
					dff.setUserId(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
					docfflist.add(dff);
				}
				df.setFileFolderList(docfflist);
				df.setFileFolderListCount(fileFolderListCount);
				doc_folder.add(df);
				output.setRecords(doc_folder);
				return output;

			}

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return output;
	}

	public void getData(final JSONObject params, final int pageIndex, int action) {
		this.action = action;
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				DocumentFolderList documentFolderList = new DocumentFolderList();
				// parseData runs here on the worker thread because it performs a blocking network
				// request.
				documentFolderList = parseData("http://www.task-server.example:12544", params, pageIndex);

				Message msg = new Message();
				if (documentFolderList == null) {
					msg.what = 1;
				} else {
					msg.what = 2;
					msg.obj = documentFolderList;
					// The action is echoed back so the handler can tell which request this reply
					// answers.
					msg.arg1 = DocumentFolderList.this.action;
				}
				// sendMessage queues the message onto the Handler's own thread, which is how the
				// result crosses back from the worker.
				handler.sendMessage(msg);

			}
		});
		thread.start();

	}

}
