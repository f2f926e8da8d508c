/*
 * Lists the signed-in user's folders so that a file can be moved into one of them. onCreate reads
 * the user id from preferences and fileId and fileFolderId from the intent extras, builds the
 * views and asks DocumentPerson for page 1. Messages on handler with what 2 carry load results,
 * and arg1 tells them apart: 5 for the first load, 6 for pull-to-refresh and 7 for load-more.
 * Those results fill folderlist, rebuild the adapter and set the list's tag, which the scroll
 * listener reads before it requests another page. Tapping a row posts a moveFile request on a
 * background thread, and moveToFileHandle reports the outcome and closes the screen on success.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.DocumentFolder;
import com.synerex.mobile.entity.DocumentPerson;
import com.synerex.mobile.entity.DocumentSubFolder;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CustomProgressDialog;
import com.synerex.mobile.util.FolderComparator;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;
import com.tencent.mm.sdk.platformtools.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class DocumentFolderSelectActivity extends WrapActivity{

		
		private ImageView doc_water;

		/**
		 * Holds every folder loaded so far, across pages; queryFolderlist is rebuilt from it on
		 * each change to the search text.
		 */
		private ArrayList<DocumentFolder> folderlist;
		private ArrayList<DocumentFolder> queryFolderlist;
		private Dialog dialog;
		
		private String userId;
		
		private PullToRefreshNativeListView listview;
		private DocumentPerson docperson;
		private TextView foot_more;
		private ProgressBar foot_progress;
		private View footer;
		public DocumentAdapter adapter;
		/**
		 * True while a load-more request is pending, so further scrolls cannot fire another;
		 * refresh and appendListData set it back to false.
		 */
		private boolean scroolState=false;
		/**
		 * Starts true; refreshListener and scrollListener do nothing unless it is set.
		 */
		private boolean isSearchAllTask=true;
		
		private TextView textView;
		
		private ImageButton clearSearch;
		private AppContext cta;
		private EditText query;
		private String fileId;
		/**
		 * The folder that holds the file now, sent as the source of the move; the extra from
		 * onCreate replaces this initial value.
		 */
		public String fileFolderId="";
		/**
		 * Set from the tapped row just before moveToMyFile reads it.
		 */
		private String tofileFolderId;
		// 显示输入法
		InputMethodManager imm = null;
		
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			cta=(AppContext)getApplicationContext();
			// Stored on the shared AppContext, and moveToMyFile reads the user id again from this
			// same object.
			cta.sharedPreferences=getSharedPreferences("USER_INFORMATION", MODE_PRIVATE);
			userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
			setContentView(R.layout.document_folder_list);
			activity = this;
			Intent intent = getIntent(); 
			if( intent!=null ){ 
				Bundle bundle = intent.getExtras();  
				fileId = bundle.getString("fileId");  
				fileFolderId = bundle.getString("fileFolderId");  
				
			}  
			folderlist = new ArrayList<DocumentFolder>();
			queryFolderlist = new ArrayList<DocumentFolder>();
			
			docperson = new DocumentPerson(handler);
			initviews();
			// Page 1 with action 5; the action comes back as msg.arg1 in handler.
			getDatas(1,5);
		}

		@Override
		protected void initTopMenu() {
			super.initTopMenu();
			leftTitle.removeAllViews();
			rightTitle.removeAllViews();
			textView = (TextView) findViewById(R.id.title_maintitle);
			Button left_button = addLeftButton(); // 左侧按钮
			left_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideInput();
					finish();
				}
			});
		}
		
		private void initviews(){
			textView.setText("我的文件夹");
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			doc_water = (ImageView) findViewById(R.id.doc_water);
			
			dialog = new CustomProgressDialog(this, R.style.custom_dialog_background_style);
			footer = getLayoutInflater().inflate(R.layout.listview_footer,null);
			foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
			foot_progress = (ProgressBar) footer.findViewById(R.id.listview_foot_progress);
			listview = (PullToRefreshNativeListView) findViewById(R.id.doc_child_list);
			// The footer serves as the load-more indicator, and the scroll listener compares its
			// position with the last visible one to detect the end of the list.
			listview.addFooterView(footer);
			listview.setOnItemClickListener(clickItem);
			listview.setOnRefreshListener(refreshListener);
			listview.setOnScrollListener(scrollListener);
			clearSearch = (ImageButton) findViewById(R.id.search_clear);
			query = (EditText) findViewById(R.id.query);
			// 给搜索框一个文本改变加监听器
			query.addTextChangedListener(new TextWatcher() {
			
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Each keystroke rebuilds the filtered list from scratch and installs it as a
					// new adapter through setListData.
					queryFolderlist.clear();
					if (s.length() > 0) {
						clearSearch.setVisibility(View.VISIBLE);
					} else {
						clearSearch.setVisibility(View.INVISIBLE);
					}
					if( folderlist != null)
					for (DocumentFolder df : folderlist ) {
					// A case-sensitive substring match; an empty query matches every name because
					// indexOf of an empty string returns 0, so clearing the box lists every loaded
					// folder again.
					if(df.getFileFolderName().indexOf(""+s) != -1)
							queryFolderlist.add(df);
					}
					if(s.length() < 0) {
						setListData( folderlist );
			          
			        } else {
			        	setListData( queryFolderlist );
			        }
				}

				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				public void afterTextChanged(Editable s) {
				}
			});
			
			clearSearch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Clearing the text fires onTextChanged, which hides this button and shows all
					// folders again.
					query.getText().clear();
				}
			});
		}

		
		// 设置查询结果
		private void setListData(ArrayList<DocumentFolder> dfff){
					// Sorts the given list in place, then builds a parallel array holding
					// characters 5 and 6 of each createTime, the two digits after a yyyy- prefix.
					// A createTime shorter than 7 characters makes substring throw.
					String[] subArrs = new String[dfff.size()];
					Collections.sort(dfff,new FolderComparator());
					for (int i = 0; i < subArrs.length; i++) {
						DocumentFolder dtasks = dfff.get(i);
						String createtime = dtasks.getCreateTime().substring(5,7);
						subArrs[i] = createtime;
					}
					// A new adapter is made on each call, and the adapter field follows it;
					// onItemClick and appendListData read adapter.folderlist.
					adapter = new DocumentAdapter(this,dfff,subArrs);
					listview.setAdapter(adapter);
		}


		private Handler handler = new Handler(){
			
			public void handleMessage(Message msg) {
				doc_water.setVisibility(View.INVISIBLE);
				switch (msg.what) {
                // what 0 or 1 ends every loading indicator and marks the footer as fully loaded.
                case 0:
                case 1:
                    showLoadProgress(false);
                    foot_more.setText(R.string.load_full);
                    listview.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
                    dismissDialog();
                    break;
                case 2:
                    switch (msg.arg1) {
                        case 5: //刷新
                        case 6: //刷新
                            // The search box is cleared first, so the list shows unfiltered data;
                            // then folderlist is emptied and refilled from the first record only.
                            if (msg.obj instanceof DocumentPerson) {
                            	//清空底部输入框
                            	if(query!=null){
                            		query.setText("");
                            	}
                            	clearListDatas();
                                DocumentPerson dpp = (DocumentPerson) msg.obj;
                                List<DocumentSubFolder> df = dpp.getRecords();//documentsubfolders
                                if (df != null && !df.isEmpty()) {
                                    DocumentSubFolder ds = df.get(0);
                                    folderlist.addAll(ds.getFileFolderList());
                                    setListData(folderlist);
                                    handleFooterMore( ds, msg.arg1 );
                                } else if (msg.arg1 == 6) {
                                    setListData(folderlist);
                                    listview.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
                                }
                            }
                            dismissDialog();
                            break;
                        case 7: //加载更多
                            // Load-more appends to folderlist; scroolState is released only inside
                            // appendListData.
                            if (msg.obj instanceof DocumentPerson) {
                                DocumentPerson dpp = (DocumentPerson) msg.obj;
                                List<DocumentSubFolder> docfol = dpp.getRecords();
                                if (docfol != null && !docfol.isEmpty()) {
                                    DocumentSubFolder df = docfol.get(0);
                                    appendListData(df);
                                    handleFooterMore(df, msg.arg1);
                                }
                            }
                            dismissDialog();
                            break;
                            
                        default:
                        	dismissDialog();
                            break;
                    }
                    break;
                default:
                	dismissDialog();
                    break;
            }
			}
			private void clearListDatas(){
				folderlist.clear();
			};
			 // Works out the footer state that scrollListener reads from the tag. If either count
			 // fails to parse, the sum stays 0. A total of exactly 25, the page size sent by
			 // getDatas, with at least one folder means more may follow: 20 folders plus 5 files
			 // gives 25 and tag 1, while 10 plus 3 gives 13 and tag 3. An empty adapter overrides
			 // both with tag 4.
			 private void handleFooterMore(DocumentSubFolder docsub, final int action) {
			        int recordsize=0;
			        try {
			            recordsize=Integer.parseInt(docsub.getFileFolderListCount())+Integer.parseInt(docsub.getFileListCount());
			        } catch (NumberFormatException e) {
			            e.printStackTrace();
			        }
			        if (recordsize == 25 && !docsub.getFileFolderList().isEmpty()) {
			            // 1: more data can be loaded
			            listview.setTag(1);
			            foot_more.setText(R.string.load_more);
			        } else {
			            // 3: all data loaded
			            listview.setTag(3);
			            foot_more.setText(R.string.load_full);
			        }
			        if (adapter.getCount() == 0) {
			            // 4: list has no data
			            listview.setTag(4);
			            foot_more.setText(R.string.load_empty);
			        }
			        foot_progress.setVisibility(View.GONE);
			        showLoadProgress(false);
			        // Only a pull-to-refresh ends the header animation and jumps back to the top.
			        if (action == 6) {
			            listview.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
			            listview.setSelection(0);
			        }
			    }
		};

		private PullToRefreshNativeListView.OnRefreshListener refreshListener = new PullToRefreshNativeListView.OnRefreshListener() {
	        public void onRefresh() {
	            // Reloads page 1 as a refresh and clears the load-more lock, so a pending
	            // load-more cannot block the next one.
	            if (isSearchAllTask) {
	                getDatas(1,6);
	                scroolState = false;
	            }
	        }
	    };

		 
		 private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		        @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
		            if (isSearchAllTask) {
	                    // Forwarded so the pull-to-refresh list can track the scroll state itself.
	                    listview.onScrollStateChanged(view, scrollState);
	                    if (scroolState) {
	                        return;
	                    }
	                    boolean scrollEnd = false;
	                    try {
	                        // Any exception while locating the footer counts as not being at the
	                        // end.
	                        if (view.getPositionForView(footer) == view.getLastVisiblePosition()) {
	                            scrollEnd = true;
	                        }
	                    } catch (Exception e) {
	                        scrollEnd = false;
	                    }
	                    if (folderlist.size() == 0) {//列表为空不加载更多
	                        return;
	                    }
	                    // The tag is set by handleFooterMore, and only state 1 allows loading
	                    // more.
	                    int lvDataState = StringUtils.toInt(listview.getTag());
	                    // 1: more data can be loaded
	                    if (!scroolState && scrollEnd && lvDataState == 1) {
	                        scroolState = true;
	                        foot_more.setText(R.string.load_ing);
	                        foot_progress.setVisibility(View.VISIBLE);
	                        //当前pageIndex
	                        int pageIndex = folderlist == null ? 0 : folderlist.size();
	                        int pageNum =0 ;
	                        if(pageIndex>0){
	                        	pageNum=(pageIndex-1)/25+1;
	                        }else{
	                        	pageNum =pageIndex/25+1;
	                        }
	                        showLoadProgress(true);
	                        getDatas(pageNum+1,7);
	                    }
	                }
		        }

		        @Override
		        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		            listview.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		        }
		    };
		   

				    
	    private AdapterView.OnItemClickListener clickItem=new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					hideInput();
					 DocumentFolder folder;
					// 列表显示的是适配器中的文件夹（搜索结果或加载更多后的全部）
					List<DocumentFolder> list = adapter.folderlist;
					// 跳过下拉头和底部加载栏
					if (position < 1 || position > list.size()) {
						return;
					}
					// Reads from the adapter's list and not from folderlist, so a tap on a
					// filtered result picks the folder that is shown; position 0 is the header
					// row, so the index is shifted by one.
					folder= list.get(position-1);
 				    tofileFolderId = folder.getFileFolderId();
 					moveToMyFile();
				}
			};
		
			
			//获取数据
			@SuppressLint("SimpleDateFormat")
			public void getDatas(int pageIndex,int action){
				// Without a network only a toast is shown, and no message reaches handler.
				if(NetUtils.hasNetwork(this)){
					
					// The timestamp is today's date as yyyyMMdd, Base64-encoded. The sign is the
					// string Util.md5 returns for "server" plus that same day string,
					// Base64-encoded. moveToMyFile builds the same pair but upper-cases the digest
					// and takes its time string from Util.formatTimeString.
					SimpleDateFormat s=new SimpleDateFormat("yyyyMMdd");
					String formatTimestamp=s.format(new Date());
					String formatTimestamp_base64=Base64Utils.encode(formatTimestamp.getBytes());
					String sign_start="server"+formatTimestamp;
					String signMd5=Util.md5(sign_start);
					String signBase64=Base64Utils.encode(signMd5.getBytes());
	
					JSONObject paramJson=new JSONObject();
					
					try {
						paramJson.put("timestamp", formatTimestamp_base64);
						paramJson.put("sign", signBase64);
						paramJson.put("service_Type", "CFileSearchService");
						paramJson.put("service_Method", "myfileList");
						paramJson.put("id", userId);
						// The page number passed in is sent unchanged as startNumber, with a fixed
						// page size of 25.
						int startNum=pageIndex;
						paramJson.put("startNumber", String.valueOf(startNum));
						paramJson.put("pageSize", String.valueOf(25));
	
					} catch (Exception e) {
					}
					docperson.getData(paramJson, pageIndex, action);
				}else{
					Toast.makeText(this, "请检查网络连接状况", 1500).show();
				}
			}

		 @Override
		    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
				super.onActivityResult(requestCode, resultCode, data);
		    }
		    
		
		    //销毁之前将静态引用置为空
			@Override
			protected void onDestroy() {
				super.onDestroy();
				// Clears the static reference set in onCreate, so it does not outlive this
				// instance.
				activity = null;
			}
			private void dismissDialog() {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}
			// 显示加载进度改变
			private void showLoadProgress(boolean show) {
				if (show) {
					foot_progress.setVisibility(View.VISIBLE);
				} else {
					foot_progress.setVisibility(View.GONE);
				}
			}
			
			/**
			 * Assigned in onCreate and cleared in onDestroy.
			 */
			static Activity activity;	
			
			// 强制隐藏输入法键盘
			public void hideInput() {
				imm.hideSoftInputFromWindow(query.getWindowToken(), 0);
			}
			
			
			
			
			/* 
	    	 * 移动到我的文件
	    	 */
			public void moveToMyFile() {
				
				// The network call runs off the main thread; results go through moveToFileHandle,
				// which was created with the activity, so its handleMessage runs on the main
				// thread. Without a network nothing is sent and no message is posted.
				new Thread(new Runnable(){
			
					@Override
					public void run() {
	
						if(NetUtils.hasNetwork(DocumentFolderSelectActivity.this)){
			
							String formatTimestamp=Util.formatTimeString();
							String formatTimestamp_base64=Base64Utils.encode(formatTimestamp.getBytes());
							String sign_start="server"+formatTimestamp;
							String signMd5=Util.md5(sign_start).toUpperCase();
							String signBase64=Base64Utils.encode(signMd5.getBytes());
			
							JSONObject paramJson=new JSONObject();
							
							try {
								paramJson.put("timestamp", formatTimestamp_base64);
								paramJson.put("sign", signBase64);
								paramJson.put("service_Type", "CFileService");
								paramJson.put("service_Method", "moveFile");
								String id=cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
								paramJson.put("id",id);  
								paramJson.put("fileId", fileId);
								paramJson.put("fileFolderId", fileFolderId );
								paramJson.put("tofileFolderId", tofileFolderId);
								JSONObject response=new JSONObject(ReqServer._postJson("http://fileserver.example:12544", paramJson));
								Log.d("moveFile:", "转移,"+paramJson);
		
								// A result of "0" posts what 2 with the response. Any other result
								// posts what 1, and any exception, including a missing "result"
								// key or a body that is not JSON, posts what 1 with a null object.
								if(response.getString("result").equals("0")){
									moveToFileHandle.sendMessage(moveToFileHandle.obtainMessage(2,response));
								}else{
									moveToFileHandle.sendMessage(moveToFileHandle.obtainMessage(1,response));
								}
								
							} catch (Exception e) {
								 moveToFileHandle.sendMessage(moveToFileHandle.obtainMessage(1,null));
								e.printStackTrace();
							}
						}
					}
				}).start();;
			
			}
			/**
			 * Polls once a second until Util.docuploadFileCount equals fileCount, then sends what
			 * 1 to MonitorHandler. That handler interrupts the thread, clears muThread and reloads
			 * page 1 as a refresh. The message repeats each second until muThread is cleared. An
			 * interrupt during sleep is caught, which clears the flag, so the loop in practice
			 * stops on the muThread check.
			 */
			class DocMonitorUploadThread extends Thread {
				int fileCount = 0;//上传的文件总数
		        
				public DocMonitorUploadThread(int fileCount){
					this.fileCount = fileCount;
				}
		        @Override
		        public void interrupt() {
		        	super.interrupt();
		        }
		     
		        public void destroy() {
		        }
		        
		        private void parseData() {
		          
		            while (muThread != null && !interrupted()) {
		                try {
		                    Thread.sleep(1000);
		                } catch (InterruptedException e) {
		                    e.printStackTrace();
		                  
		                }
		
		                if (Util.docuploadFileCount== fileCount){
		                    
		                	
		                	
		                	Message msg = Message.obtain();
		                	msg.what = 1;
		                	MonitorHandler.sendMessage(msg);
		                }
		            }
		        }
		
		        @Override
		        public void run() {
		            try {
		                parseData();
		            } catch (Exception e) {
		                e.printStackTrace();
		            }
		        }
		    }
			private DocMonitorUploadThread muThread =null;
			Handler MonitorHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						if (muThread != null) {
							muThread.interrupt();// 中断线程
							muThread = null;
						}
						getDatas(1, 6);
						break;
					default:
						break;
					}
					super.handleMessage(msg);
				}

			};
			Handler moveToFileHandle=new Handler(){
				@Override
				public void handleMessage(Message msg) {
			 			Log.d("handleMessage", "msg.what:"+msg.what);
					switch (msg.what) {
					case 1:
						Toast.makeText(DocumentFolderSelectActivity.this, "文件转移失败！", 1000).show();
						break;
					case 2: 
						JSONObject obj=(JSONObject)msg.obj;
						try {
	
							 // Returns the launching intent unchanged with RESULT_OK, then closes
							 // the screen.
							 Intent intent = getIntent(); 
							    setResult(RESULT_OK, intent);
							    
								Toast.makeText(DocumentFolderSelectActivity.this, "文件转移成功", 2000).show();
								finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					default:
						break;
					}
				}
			};
			
			/**继续从网络获取的
			 * 
			 */
			private void appendListData(DocumentSubFolder ds){
				
				// Appends the new page, re-sorts the whole list and rebuilds the month array to
				// match. The existing adapter then gets these in place of a new one, so it now
				// shows the full list even if a filter was active. Resetting scroolState lets the
				// next scroll to the footer load again.
				folderlist.addAll(ds.getFileFolderList());//documentsubfolders
				String[] subArrs = new String[folderlist.size()];
				Collections.sort(folderlist, new FolderComparator());//排序   
			
					for (int i = 0; i < subArrs.length; i++) {
						DocumentFolder dtasks = folderlist.get(i);
						String createtime = dtasks.getCreateTime().substring(5,7);
						subArrs[i] = createtime;
					}
				adapter.subArrs = subArrs;
				adapter.folderlist = folderlist;
				scroolState=false;
				adapter.init();
				adapter.notifyDataSetChanged();
			}
				  
}
