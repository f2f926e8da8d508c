/*
 * Fetches one page of a shared-document listing from the server and turns the JSON reply into a
 * DocumentShare holding paging numbers and one DocumentSubFolder of files and folders. A caller
 * builds an instance with a Handler and calls getData, which runs parseData on a new thread and
 * posts the outcome back: what 1 when parseData returned null, or what 2 with the parsed object in
 * obj and the stored action in arg1. The instance holding the Handler only makes the request;
 * parseData builds and fills a separate instance on each call.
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

public class DocumentShare {
	private Handler handler;
	private HashMap<String, Object> params;
	private int action;
	private int PageIndex;

	private int PageSize;

	private int TotalRecords;

	private ArrayList<DocumentSubFolder> Records;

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

	public DocumentShare() {

	}

	public ArrayList<DocumentSubFolder> getRecords() {
		return Records;
	}

	public void setRecords(ArrayList<DocumentSubFolder> records) {
		Records = records;
	}


	public DocumentShare(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Posts params to url and reads the reply; only a result code of "0" fills the returned
	 * object. Any other code gives back an object with zero paging values and null records rather
	 * than null. Any exception, such as a missing key or a non-numeric count, gives null.
	 */
	public DocumentShare parseData(String url, JSONObject params, int pageIndex) {
		String resultCode = null;
		DocumentShare output = new DocumentShare();
		JSONObject result;
		try {
			result = new JSONObject(ReqServer._postJson(url, params));
			resultCode = result.getString("result");
			if (resultCode.equals("0")) {
				String totalPage = result.getString("sharefileListCount");
				JSONObject jsoncontent = (JSONObject) result.get("sharefileList");
				output.setPageIndex(pageIndex);
				// The page size is fixed at 25, not taken from the reply or the request, and the
				// page index simply echoes the argument.
				output.setPageSize(25);
				output.setTotalRecords(Integer.parseInt(totalPage));

				ArrayList<DocumentSubFolder> doc_folder = new ArrayList<DocumentSubFolder>();
				// All files and folders of the page go into this one DocumentSubFolder, so
				// getRecords holds a single element when the call succeeds.
				DocumentSubFolder df = new DocumentSubFolder();

				// 得到文件的信息
				String fileListCount = jsoncontent.getString("fileListCount");
				List<JSONObject> fileList = JsonRpcUtils.resolveJsonArray(jsoncontent.getJSONArray("fileList"));
				ArrayList<MessageFile> docfilelist = new ArrayList<MessageFile>();
				for (JSONObject jsondocfile : fileList) {
					MessageFile dfile = new MessageFile();
					String fileId = jsondocfile.getString("fileId");
					String fileType = jsondocfile.getString("fileType");
					String userId = jsondocfile.getString("userId");
					String username = jsondocfile.getString("username");
					String sizeNum = jsondocfile.getString("sizeNum");
					String filename = jsondocfile.getString("filename");
					String createTime = jsondocfile.getString("createTime");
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
				// Both count strings are stored as received and are never checked against the
				// sizes of the parsed lists.
				df.setFileListCount(fileListCount);

				// 得到文件夹信息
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
					docfflist.add(dff);
				}
				df.setFileFolderList(docfflist);
				df.setFileFolderListCount(fileFolderListCount);

				doc_folder.add(df);
				output.setRecords(doc_folder);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			output = null;
		} catch (Exception e) {
			e.printStackTrace();
			output = null;
		}
		return output;
	}

	/**
	 * Returns at once, and the Handler gets the message later from the worker thread. The instance
	 * must have been built with the Handler constructor, because the worker calls sendMessage on
	 * that handler.
	 */
	public void getData(final JSONObject params, final int pageIndex,
			int action) {
		this.action = action;
		new Thread(new Runnable() {
			@Override
			public void run() {
				DocumentShare pf = DocumentShare.this.parseData(
						"http://www.workhub.example:12544", params, pageIndex);
				Message msg = new Message();
				if (pf == null) {
					msg.what = 1;
				} else {
					msg.what = 2;
					msg.obj = pf;
					// action is read from the field when the worker finishes, not captured when
					// getData is called.
					msg.arg1 = DocumentShare.this.action;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

}
