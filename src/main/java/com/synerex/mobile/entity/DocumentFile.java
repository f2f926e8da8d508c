/*
 * Fetches one page of a flat file list from a JSON server and reports it through a Handler.
 * getData runs parseData on a new thread and then sends a Message to the handler set by the
 * one-argument constructor: what 1 when parsing failed, or what 2 with the result in obj and the
 * action code in arg1. parseData turns each entry of fileList into a MessageFile with nine string
 * fields. It stores fileListCount as the total and uses a fixed page size of 25.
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

/**
 * 公共资料资料List的请求参数
 */
public class DocumentFile {
	private Handler handler;
	private int action;
	private HashMap<String, Object> params;
	private int     PageIndex;
	private int     PageSize;
	private int     TotalRecords;
	private List<MessageFile>  Records = new ArrayList<MessageFile>();
	
	public DocumentFile() {
	}

	public DocumentFile(Handler handler) {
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

	public List<MessageFile> getRecords() {
		return Records;
	}

	public void setRecords(ArrayList<MessageFile> records) {
		Records = records;
	}

	/**
	 * Returns an instance with default counts and empty Records when the result field is not "0".
	 * It returns null when any exception is thrown while posting or parsing.
	 */
	public DocumentFile parseData(String urlString, JSONObject params, int pageIndex) {
		DocumentFile output = new DocumentFile();
		try {
			JSONObject result = new JSONObject(ReqServer._postJson(urlString, params));
			if (result.getString("result").equals("0")) {

				// Integer.parseInt throws NumberFormatException for non-numeric text, and the
				// catch below then makes the whole result null.
				String totalPage = result.getString("fileListCount");
				
				JSONArray docJsonArray = result.getJSONArray("fileList");
				// json解析数组的方式
				List<JSONObject> docList = JsonRpcUtils.resolveJsonArray(docJsonArray);

				output.setPageIndex(pageIndex);
				output.setPageSize(25);
				output.setTotalRecords(Integer.parseInt(totalPage));
				ArrayList<MessageFile> record = new ArrayList<MessageFile>();

				// Every entry must have all nine keys, including departmentName and deviceType. A
				// single missing key discards the whole page.
				for (JSONObject jsonhir : docList) {
					MessageFile mf = new MessageFile();
					String fileId = jsonhir.getString("fileId");
					String fileType = jsonhir.getString("fileType");
					String userId = jsonhir.getString("userId");
					String username = jsonhir.getString("username");
					String sizeNum = jsonhir.getString("sizeNum");
					String filename = jsonhir.getString("filename");
					String createTime = jsonhir.getString("createTime");
					String departmentName = jsonhir.getString("departmentName");
					String deviceType = jsonhir.getString("deviceType");
					mf.setFileId(fileId);
					mf.setFileType(fileType);
					mf.setUserId(userId);
					mf.setUsername(username);
					mf.setSizeNum(sizeNum);
					mf.setFilename(filename);
					mf.setCreateTime(createTime);
					mf.setDepartmentName(departmentName);
					mf.setDeviceType(deviceType);

					record.add(mf);
				}
				output.setRecords(record);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				output = null;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return output;

	}

	/**
	 * The action is stored in a field and read by the thread when it builds the message.
	 */
	public void getData(final JSONObject params,final int pageIndex,int action) {
		this.action = action;

		new Thread(new Runnable() {
			@Override
			public void run() {
				DocumentFile documentFile = new DocumentFile();
				// parseData runs on a new instance whose handler is null. The result is sent
				// through this outer instance's handler.
				documentFile = documentFile.parseData("http://www.app-server.example:12544",params, pageIndex);
				
				Message msg = new Message();
				if (documentFile == null) {
					// Marks failure: obj and arg1 stay unset, so the receiver gets no data and no
					// action code.
					msg.what = 1;// 查询无结果时的单独处理
				} else {
					msg.what = 2;
					msg.obj = documentFile;
					msg.arg1 = DocumentFile.this.action;
				}
				handler.sendMessage(msg);
			}
		}).start();

	}

}
