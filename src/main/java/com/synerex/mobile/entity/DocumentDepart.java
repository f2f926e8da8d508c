/*
 * Fetches one page of a folder listing from a JSON server and delivers it through a Handler.
 * getData starts a background thread, which creates a new DocumentDepart and calls parseData.
 * parseData posts the request and turns the reply into one DocumentSubFolder holding the folder's
 * files and subfolders. The thread then sends a Message to the handler given to the one-argument
 * constructor: what 1 when parseData returned null, or what 2 with the result in obj and the
 * action code in arg1. The handler is set only by that constructor, so getData needs an instance
 * made that way.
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共资料目录List的请求参数
 */
public class DocumentDepart {
	private Handler handler;
	private int action;
	private HashMap<String, Object> params;
	private int PageIndex;
	private int PageSize;
	private int TotalRecords;
	private List<DocumentSubFolder> Records = new ArrayList<DocumentSubFolder>();

	public DocumentDepart(){
		
	}
	public DocumentDepart(Handler handler) {
		super();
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

	/**
	 * Returns an instance with default counts and empty Records when the result field is not "0".
	 * It returns null when any exception is thrown while posting or parsing, for example a missing
	 * key or a count that Integer.parseInt rejects.
	 */
	public DocumentDepart parseData(String urlString, JSONObject params,
			int pageIndex) {
		DocumentDepart output = new DocumentDepart();
		try {
			JSONObject result = new JSONObject(ReqServer._postJson(urlString, params));
			// Any result other than "0" still returns a non-null output, which getData reports as
			// what 2.
			if (result.getString("result").equals("0")) {

				String totalPage = result.getString("folderListCount");

				// folderList is read as one object, not an array, so on success Records always
				// holds exactly one DocumentSubFolder.
				JSONObject jsoncontent = (JSONObject) result.get("folderList");

				output.setPageIndex(pageIndex);
				// The page size is fixed at 25 here and not taken from the request or the reply.
				output.setPageSize(25);
				output.setTotalRecords(Integer.parseInt(totalPage));
				ArrayList<DocumentSubFolder> doc_folder = new ArrayList<DocumentSubFolder>();

				DocumentSubFolder df = new DocumentSubFolder();

				// The count is copied as text and is not compared with the length of the fileList
				// array.
				String fileListCount = jsoncontent.getString("fileListCount");

				JSONArray filearray = jsoncontent.getJSONArray("fileList");
				
				List<JSONObject> fileList = JsonRpcUtils.resolveJsonArray(filearray);

				ArrayList<MessageFile> docfilelist = new ArrayList<MessageFile>();
				// Each file entry must contain all seven keys. getString throws JSONException for
				// a missing key, and that discards the whole page as null.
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

				String fileFolderListCount = jsoncontent
						.getString("fileFolderListCount");
				JSONArray filefolderArray = jsoncontent
						.getJSONArray("fileFolderList");

				ArrayList<DocumentFolder> docfflist = new ArrayList<DocumentFolder>();
				for (int i = 0; i < filefolderArray.length(); i++) {
					// The cast throws ClassCastException if an element is not an object. The
					// general catch turns that into a null result.
					JSONObject jsonsub = (JSONObject) filefolderArray.get(i);
					DocumentFolder dff = new DocumentFolder();
					String fileFolderId = jsonsub.getString("fileFolderId");
					String userId = jsonsub.getString("userId");
					String username = jsonsub.getString("username");
					String fileFolderName = jsonsub.getString("fileFolderName");
					String createTime = jsonsub.getString("createTime");
					dff.setFileFolderId(fileFolderId);
					dff.setUserId(userId);
					dff.setUsername(username);
					dff.setFileFolderName(fileFolderName);
					dff.setCreateTime(createTime);

					docfflist.add(dff);
				}

				df.setFileFolderList(docfflist);
				df.setFileFolderListCount(fileFolderListCount);

				doc_folder.add(df);

				output.setRecords(doc_folder);

			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			output = null;
		} catch (Exception e) {

			e.printStackTrace();
			output = null;
		}
		return output;

	}

	/**
	 * The action is saved in a field and read by the thread only when it builds the message, not
	 * fixed when this method is called.
	 */
	public void getData(final JSONObject params, final int pageIndex,
			int action) {
		this.action = action;

		new Thread(new Runnable() {
			@Override
			public void run() {

				// This new instance has no handler and is used only for parsing. The message goes
				// out through this outer instance's handler.
				DocumentDepart documentdepart = new DocumentDepart();

				documentdepart = documentdepart.parseData(
						"http://www.app-server.example:12544", params, pageIndex);

				Message msg = new Message();
				if (documentdepart == null) {
					msg.what = 1;// 查询无结果时的单独处理
				} else {
					msg.what = 2;
					msg.obj = documentdepart;
					msg.arg1 = DocumentDepart.this.action;
				}
				// Sent from the background thread; the Handler delivers the message on the thread
				// of its own Looper.
				handler.sendMessage(msg);
			}
		}).start();

	}

}
