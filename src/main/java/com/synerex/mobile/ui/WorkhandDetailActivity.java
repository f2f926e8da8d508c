/*
 * Shows the detail of one work handover: one avatar slot shows the handover's user from the
 * "workhand" extra, the other shows the logged-in user read from the local cache, and a background
 * request fetches the handover's task list and file list. onCreate calls initComponents before
 * reading extras, so the list views and the document adapter exist by the time
 * WorkhandDetail.onPostExecute fills them on the UI thread. That callback fills tasksList_record
 * and docList. docList gets one TaskDoc per file in the same loop that adds a LoadedImage row to
 * showdocadapter, so a row position indexes the matching TaskDoc. Two header layouts act as tabs
 * that switch between the task panel and the document panel.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.adapter.TasklistAdapter;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.Task;
import com.synerex.mobile.entity.TaskDoc;
import com.synerex.mobile.entity.WorkHand;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.task.LoadtaskdocTask;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交接详情
 */
public class WorkhandDetailActivity extends WrapActivity{
	
	/**
	 * Header labels rewritten once the detail response arrives, in the form 任务(n) and 文档(n).
	 */
	private TextView work_hand_taskcount_tv;
	private TextView work_hand_doccount_tv;
	private LinearLayout work_hand_task_ll;
	private LinearLayout work_hand_doc_ll;
	
	private LinearLayout jiaojie_ll,work_receive_jiaojie_ll;
	private ImageView receive_jiaojie_head_iv,jiaojie_head_iv;
	private TextView jiaojie_name_tv,receive_jiaojie_name_tv;
	
	private RelativeLayout work_hand_task_rl;
	private RelativeLayout work_hand_doc_rl;
	
	private ListView work_hand_tasklist_lv;
	private ListView work_hand_doclist_lv;
	
	/**
	 * Holds one display row per file, appended in the same order as docList.
	 */
	private ImageDocAdapter showdocadapter;
	
	//交接信息
	private WorkHand jiaojiewh;
	/**
	 * Null until a successful detail response arrives; rebuilt from scratch by that response.
	 */
	private List<Task> tasksList_record;
	
	/**
	 * Filled in step with showdocadapter's rows, so the item click listener can read the TaskDoc
	 * at the clicked row position.
	 */
	private List<TaskDoc> docList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initComponents, because it looks up every view with
		// findViewById.
		this.setContentView(R.layout.work_hand_detail);
		initComponents();
		
		//传递过来的交接消息体
		Bundle bundle = getIntent().getExtras();
		// Without extras no request is made and jiaojiewh stays null.
		if (bundle != null){
			jiaojiewh=(WorkHand) bundle.getSerializable("workhand");
			// The avatar URL is the download path with the head id appended; the image loader
			// fetches it asynchronously into the view.
			ImageLoader.getInstance().displayImage("http://www.taskhub.example/rest/download/"+jiaojiewh.getHeadId(), jiaojie_head_iv, Util.getContactsViewPagerOption());
			jiaojie_name_tv.setText(jiaojiewh.getUsername());
			//加载交接详情任务信息
			new WorkhandDetail(jiaojiewh.getWorkId()).execute();
		}
		// The logged-in user is read only when the cache entry exists, so the second slot stays
		// empty otherwise.
		boolean flag = Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA);
		if(flag){
			ContactPeople cp=(ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
			ImageLoader.getInstance().displayImage("http://www.taskhub.example/rest/download/"+cp.getHeadId(), receive_jiaojie_head_iv, Util.getContactsViewPagerOption());
			receive_jiaojie_name_tv.setText(cp.getUserName());
		}
	}
	
	/**
	 * Called once per file from onPostExecute; it appends to the adapter and refreshes the list
	 * after each image.
	 */
	private void addDocImage(LoadedImage... images) {
		for (LoadedImage image : images) {
			showdocadapter.addPhoto(image);
			showdocadapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Binds every view, attaches the document adapter, marks the task header as the selected tab
	 * and wires all click listeners.
	 */
	@SuppressLint("ResourceAsColor")
	private void initComponents(){
		work_hand_taskcount_tv=(TextView) findViewById(R.id.work_hand_taskcount_tv);
		
		work_hand_doccount_tv=(TextView) findViewById(R.id.work_hand_doccount_tv);
		
		work_hand_task_ll=(LinearLayout) findViewById(R.id.work_hand_task_ll);
		work_hand_doc_ll=(LinearLayout) findViewById(R.id.work_hand_doc_ll);
		
		jiaojie_ll=(LinearLayout) findViewById(R.id.jiaojie_ll);
		work_receive_jiaojie_ll=(LinearLayout) findViewById(R.id.work_receive_jiaojie_ll);
		receive_jiaojie_head_iv=(ImageView) findViewById(R.id.receive_jiaojie_head_iv);
		jiaojie_head_iv=(ImageView) findViewById(R.id.jiaojie_head_iv);
		jiaojie_name_tv=(TextView) findViewById(R.id.jiaojie_name_tv);
		receive_jiaojie_name_tv=(TextView) findViewById(R.id.receive_jiaojie_name_tv);
		
		work_hand_task_rl=(RelativeLayout) findViewById(R.id.work_hand_task_rl);
		work_hand_doc_rl=(RelativeLayout) findViewById(R.id.work_hand_doc_rl);
		
		work_hand_tasklist_lv=(ListView) findViewById(R.id.work_hand_tasklist_lv);
		work_hand_doclist_lv=(ListView) findViewById(R.id.work_hand_doclist_lv);
		
		showdocadapter=new ImageDocAdapter(this);
		work_hand_doclist_lv.setAdapter(showdocadapter);
		// The task header starts with the selected color, matching the colors the task tab
		// listener applies.
		work_hand_task_ll.setBackgroundResource(R.color.lineColor);		
		
		//交出 点击 事件
		jiaojie_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the cached login user's contact page with edit set to false; nothing
				// happens if the cache entry is absent or reads back null.
				boolean flag = Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA);
				if(flag){
					ContactPeople cp=(ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
					if(cp!=null){
						Intent intent = new Intent();
						Bundle bundleContact = new Bundle();
						bundleContact.putSerializable("contact", cp);
						bundleContact.putBoolean("edit", false);
						intent.putExtras(bundleContact);
						intent.setClass(cta, ContactDetailActivity.class);
						startActivity(intent);
					}
				}
			}
		});
		//接收 点击 事件
		work_receive_jiaojie_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//接收过来的交接信息
				//需要把对应的交接信息里面的 userId username 包装在 ContactPeople	
				Intent intent = new Intent();
				Bundle bundleContact = new Bundle();
				// The handover carries only a user id and name, so a minimal ContactPeople is
				// built from those two fields for the contact page.
				ContactPeople cp=new ContactPeople();
				cp.setUserId(jiaojiewh.getUserId());
				cp.setUserName(jiaojiewh.getUsername());
				bundleContact.putSerializable("contact", cp);
				intent.putExtras(bundleContact);
				intent.setClass(cta, ContactDetailActivity.class);
				startActivity(intent);
			}
		});
		//相关任务 点击 事件
		work_hand_task_ll.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				// Each tab shows its own panel, hides the other and swaps the two background
				// colors, so exactly one header looks selected.
				work_hand_task_rl.setVisibility(View.VISIBLE);
				work_hand_doc_rl.setVisibility(View.GONE);
				work_hand_task_ll.setBackgroundResource(R.color.lineColor);	
				work_hand_doc_ll.setBackgroundResource(R.color.message_bottom);	
			}
		});
		//相关文档 点击 事件
		work_hand_doc_ll.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				work_hand_task_rl.setVisibility(View.GONE);
				work_hand_doc_rl.setVisibility(View.VISIBLE);
				work_hand_doc_ll.setBackgroundResource(R.color.lineColor);
				work_hand_task_ll.setBackgroundResource(R.color.message_bottom);
			}
		});
		//文档关联 点击事件
		work_hand_doclist_lv.setOnItemClickListener(docImageClickItem);
	}
	
	/**
	 * Handles taps on a file row by position: rows past the end of docList are ignored, for
	 * example position 2 with two files returns at once. A file with a docId is downloaded through
	 * LoadtaskdocTask, and if its owner differs from the logged-in user, MoveFileToPersonalDoc
	 * also runs with the same docId. Files built by onPostExecute always get a docId, because
	 * getString returns a non-null string or throws.
	 */
	private AdapterView.OnItemClickListener docImageClickItem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position + 1 > docList.size())
				return;
			TaskDoc td = docList.get(position);
			// The login user id falls back to an empty string when none is stored, so it then
			// never equals an owner id that has a value.
			String userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
			//我的文件，有docId这个字段 执行下载操作
			if (td.getDocId() != null){
				new LoadtaskdocTask(WorkhandDetailActivity.this, td, userId).execute();
				if(!td.getDocUserId().equals(userId)){
					new MoveFileToPersonalDoc(td.getDocId(), userId).execute();
				}
			}else{//本地文件 执行打开操作
				Util.openFile(WorkhandDetailActivity.this, td.getFile());
			}
		}
	};
	/**
	 * Builds a fresh TasklistAdapter for each call; a tapped row opens TaskDetailActivity with the
	 * Task the adapter holds at that position.
	 */
	private void setListData(List<Task> alltask) {
		final TasklistAdapter myAdapter=new TasklistAdapter(WorkhandDetailActivity.this);
		myAdapter.setDateList(alltask);
		work_hand_tasklist_lv.setAdapter(myAdapter);
		myAdapter.notifyDataSetChanged();
		myAdapter.setOnItemClickListener(new TasklistAdapter.OnItemClick() {
			@Override
			public void onItemClick(int position) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				Task task =myAdapter.getItem(position);
				bundle.putSerializable("task", task);
				intent.putExtras(bundle);
				intent.setClass(WorkhandDetailActivity.this, TaskDetailActivity.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		((TextView)findViewById(R.id.title_maintitle)).setText("交接详情");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Posts a signed detail request for one handover id off the UI thread and applies the result
	 * on the UI thread.
	 */
	class WorkhandDetail extends AsyncTask<Void, Void, JSONObject>{
		private String objectId;
		public WorkhandDetail(String objectId){
			this.objectId=objectId;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// The timestamp is today's date as an eight-digit yyyyMMdd string; it is sent Base64
			// encoded, and the sign is the Base64 of the MD5 of "server" followed by the same date
			// string.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = dateFormat.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "HandoverSearchService");
				paramJson.put("service_Method", "detail");
				// The caller's login user id goes in "id", and the handover's work id goes in
				// "objectId".
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("objectId", objectId);
				try {
					// Any failure while posting or parsing the reply is printed and falls through
					// to return null, which onPostExecute skips.
					return new JSONObject(ReqServer._postJson("http://www.taskhub.example:12544",paramJson));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				// Only a "result" of "0" counts as success. Every field is read with getString, so
				// a missing key in any entry throws JSONException. That ends the method at that
				// point, and whatever was already applied, such as the task list or the earlier
				// file rows, stays on screen.
				if(result!=null&&result.getString("result").equals("0")){
					//任务列表信息
					JSONArray taskJsonArray = result.getJSONArray("taskList");
					List<JSONObject> taskList = JsonRpcUtils.resolveJsonArray(taskJsonArray);
					
					tasksList_record=new ArrayList<Task>();
					for (JSONObject jsonPr : taskList) {
						Task ts=new Task();
						String taskId = jsonPr.getString("taskId");
						String createId = jsonPr.getString("createId");
						String headerId = jsonPr.getString("headerId");
						String tasklabel = jsonPr.getString("tasklabel");
						String taskName = jsonPr.getString("taskName");
						String levels = jsonPr.getString("levels");
						String subtasks = jsonPr.getString("subtasks");
						String status = jsonPr.getString("status");
						String periodNum = jsonPr.getString("periodNum");
						String remindTime = jsonPr.getString("remindTime");
						String startDate = jsonPr.getString("startDate");
						String endDate = jsonPr.getString("endDate");
						String createTime = jsonPr.getString("createTime");
						String deviceType = jsonPr.getString("deviceType");
						ts.setTaskId(taskId);
						ts.setCreateId(createId);
						ts.setHeaderId(headerId);
						ts.setTasklabel(tasklabel);
						ts.setTaskName(taskName);
						ts.setLevels(levels);
						ts.setSubtasks(subtasks);
						ts.setStatus(status);
						ts.setPeriodNum(periodNum);
						ts.setRemindTime(remindTime);
						ts.setStartDate(startDate);
						ts.setEndDate(endDate);
						ts.setCreateTime(createTime);
						ts.setDeviceType(deviceType);
						tasksList_record.add(ts);
					}
					// The count reflects the entries parsed, for example three tasks give 任务(3).
					work_hand_taskcount_tv.setText("任务("+tasksList_record.size()+")");
					setListData(tasksList_record);
					
					//文档列表信息
					JSONArray docJsonArray = result.getJSONArray("fileList");
					List<JSONObject> docJsonList = JsonRpcUtils.resolveJsonArray(docJsonArray);
					docList=new ArrayList<TaskDoc>();
					for(JSONObject doc:docJsonList){
						String docId = doc.getString("fileId");
						String docName = doc.getString("filename");
						String fileType = doc.getString("fileType");
						String createTimedoc = doc.getString("createTime");
						String username = doc.getString("username");
						String sizeNum=doc.getString("sizeNum");
						String docUserId=doc.getString("userId");
						TaskDoc taskDoc=new TaskDoc();
						taskDoc.setDocUserId(docUserId);
						taskDoc.setDocId(docId);
						taskDoc.setDocName(docName);
						taskDoc.setFile_Type(fileType);
						taskDoc.setSizeNum(sizeNum);
						taskDoc.setCreateTime(createTimedoc);
						// Each file yields two objects: a LoadedImage with the display fields for
						// the adapter and a TaskDoc with the ids the click listener needs.
						LoadedImage image=new LoadedImage(docName);
						image.setUsername(username);//上传者的名字
						image.setCreatetime(createTimedoc);
						image.setFileType(fileType);
						image.setSizeNum(sizeNum);
						image.setFileUserId(docUserId); //拥有者的userId
						// The row is added before the TaskDoc, but both are added in the same
						// iteration, so positions stay aligned.
						addDocImage(image);
						docList.add(taskDoc);
					}
					work_hand_doccount_tv.setText("文档("+docList.size()+")");
				}	
			} catch (JSONException e) {
			}
		}
		
	}
	
	/**
	 * Formats to one decimal place, for example 2048 / 1024 gives "2.0" and 0.5 gives "0.5".
	 */
	private String updateNumber(double number) {
		DecimalFormat df = new DecimalFormat("0.0");
		return df.format(number);
	}
	
	//文档列表的适配器
		class ImageDocAdapter extends BaseAdapter {

			private Context mContext;
			private ArrayList<LoadedImage> photos = new ArrayList<LoadedImage>();

			public void clearData() {
				photos.clear();
			}

			public void addPhoto(LoadedImage photo) {
				photos.add(photo);
			}

			public ImageDocAdapter(Context context) {
				mContext = context;
			}

			@Override
			public int getCount() {
				return photos.size();
			}

			@Override
			public Object getItem(int position) {
				return photos.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// A row is inflated and its children are looked up only when no recycled view is
				// passed in; later calls reuse the cached holder.
				if (convertView == null) {
					convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.taskdoc_list_item, null);

					holder = new ViewHolder();
					holder.show_photo = ((ImageView) convertView.findViewById(R.id.task_file_iv));
					holder.task_file_tv = ((TextView) convertView.findViewById(R.id.task_file_tv));
					holder.task_file_createday = ((TextView) convertView.findViewById(R.id.task_file_createday));
					holder.task_file_from_user = ((TextView) convertView.findViewById(R.id.task_file_from_user));
					holder.task_file_size_tv = (TextView) convertView.findViewById(R.id.task_file_size_tv);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.show_photo.setScaleType(ImageView.ScaleType.CENTER);
				LoadedImage loadImage = (LoadedImage) getItem(position);
				holder.task_file_tv.setText(loadImage.getFileName());
				holder.task_file_createday.setText(loadImage.getCreatetime());
				holder.task_file_from_user.setText(loadImage.getUsername());
				// sizeNum is read as kilobytes, and a null value shows "(0.0KB)". Values below
				// 1024 stay in KB; for example 1536 becomes 1536 / 1024 = 1.5 and shows "(1.5MB)".
				double size=0;
				if(loadImage.getSizeNum()!=null){
					size=Double.valueOf(loadImage.getSizeNum());
				}
				//size的单位是KB
				if(size<1024){
					holder.task_file_size_tv.setText("("+updateNumber(size)+"KB)");
				}else{  //size的单位是MB
					holder.task_file_size_tv.setText("("+updateNumber(size/1024)+"MB)");
				}
				// A decoded bitmap is shown when the row has one; otherwise the file name's suffix
				// picks an icon. The arrays are checked in order image, audio, text, pdf, word,
				// excel, ppt, the first match wins, and any other name gets the default icon.
				if (loadImage.getBitmap() != null) {
					// 这个是图片
					holder.show_photo.setImageBitmap(loadImage.getBitmap());
				} else {
					// 判断这个文件的 结尾后缀
					String filename = loadImage.getFileName();
					if (Util.checkEndsWithInStringArray(filename,
							getResources().getStringArray(R.array.fileEndingImage)))
						holder.show_photo.setBackgroundResource(R.drawable.png);
					else if (Util.checkEndsWithInStringArray(filename,
							getResources().getStringArray(R.array.fileEndingAudio)))
						holder.show_photo.setBackgroundResource(R.drawable.play_voice_bottom);
					else if (Util.checkEndsWithInStringArray(filename,
							getResources().getStringArray(R.array.fileEndingText)))
						holder.show_photo.setBackgroundResource(R.drawable.txt);
					else if (Util.checkEndsWithInStringArray(filename,
							getResources().getStringArray(R.array.fileEndingPdf)))
						holder.show_photo.setBackgroundResource(R.drawable.pdf);
					else if (Util.checkEndsWithInStringArray(filename,
							getResources().getStringArray(R.array.fileEndingWord)))
						holder.show_photo.setBackgroundResource(R.drawable.word);
					else if (Util.checkEndsWithInStringArray(filename,
							getResources().getStringArray(R.array.fileEndingExcel)))
						holder.show_photo.setBackgroundResource(R.drawable.xls);
					else if (Util.checkEndsWithInStringArray(filename,
							mContext.getResources().getStringArray(R.array.fileEndingPpt)))
						holder.show_photo.setBackgroundResource(R.drawable.ppt);
					else
						holder.show_photo.setBackgroundResource(R.drawable.default_icon);
				}

				return convertView;
			}

			/**
			 * Caches the five child views of one row, so getView binds data without repeated
			 * lookups.
			 */
			public class ViewHolder {
				public ImageView show_photo;
				public TextView task_file_tv;
				public TextView task_file_createday;
				public TextView task_file_from_user;
				public TextView task_file_size_tv;
			}
		}
	
	
}
