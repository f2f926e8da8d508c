/*
 * Lets the user compose a text post of at most 200 characters, attach camera photos, gallery
 * pictures and documents chosen in another screen, and publish it to a circle. Taps on the
 * attachment area open a source popup, and onActivityResult turns each result into a grid entry
 * through addImage or addFile. The right header button either posts directly or runs
 * UploadImgPostTask first. Uploaded and preselected file ids collect in attachIdList and are
 * joined by postTopic, whose background thread reports back through circleAddHandle on the main
 * thread. selectphoto and selectfile serve only as size counters for the nine-item checks, while
 * currentAttachCount drives the visible count.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.adapter.DynamicFileAdapter;
import com.synerex.mobile.adapter.DynamicImageAdapter;
import com.synerex.mobile.entity.Circle;
import com.synerex.mobile.entity.Circletopic;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.entity.NativeImage;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PictureUtil;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.CootastWindow;
import com.synerex.mobile.view.DemonImage;
import com.synerex.mobile.view.ListPopupView;
import com.synerex.mobile.view.WaitDialog;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PostingActivity extends WrapActivity {
    /**
     * Clickable attachment area; its click listener, set in findView, opens the source popup from
     * DoAddPhote.
     */
    private LinearLayout attachs_define_ll = null;
    private InputMethodManager inputMethodManager;
    private DynamicImageAdapter phtotAdapter;
    private DynamicFileAdapter fileAdapter;
    private String mCurrentPhotoPath;
    private EditText posting_content_et;
    private TextView attach_count_tv;
    private CootastWindow pop;
    /**
     * Raised by addImage and addFile and lowered on each confirmed delete; it is kept separately
     * from the list sizes and only feeds attach_count_tv.
     */
    private int currentAttachCount = 0;
    /**
     * Server file ids to send with the post: personal-document ids are added by uploadAttach and
     * uploaded-file ids by UploadImgPostTask, and postTopic joins them before the file grid's ids.
     */
    private ArrayList<String> attachIdList = new ArrayList<String>();
    private GridView image_announcement_grid;
    private GridView file_announcement_grid;
    private LinearLayout file_gridview_ll;
    private Circle circle;
    private TextView posting_select_circle_tv;
    /**
     * Only its size matters: camera and gallery picks are refused once it holds nine entries.
     */
    private List<DemonImage> selectphoto = null;// 图片
    /**
     * Counts documents picked in the document screen against the same limit of nine.
     */
    private  List<DemonImage> selectfile=null;//云文件或者文档
    private WaitDialog waitDlg;
    private TextView title;
    /**
     * Created on the thread that builds the activity, so postTopic's worker thread can hand
     * results back to the UI; what 2 carries the response JSON on success and what 1 means
     * failure, and both close the wait dialog first.
     */
    Handler circleAddHandle = new Handler() {
        public void handleMessage(Message msg) {
            if (waitDlg != null && waitDlg.isShowing()) {
                waitDlg.close();
            }
            switch (msg.what) {
                case 2:
                    JSONObject response = (JSONObject) msg.obj;
                    Toast.makeText(PostingActivity.this, "帖子发布成功！", 1000).show();
                    Intent date = new Intent();
                    Circletopic topic;
                    try {
                        // Rebuilds the new topic locally from the returned dynamicId, the text
                        // still in the edit box, and the author's head id and name from the cached
                        // login user when that cache exists.
                        topic = new Circletopic();
                        topic.setDynamicId(response.getString("dynamicId"));
                        topic.setDynamicContent(posting_content_et.getText().toString());
                        if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
                            ContactPeople contact = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
                            topic.setHeadId(contact.getHeadId());
                            topic.setDynamicUserName(contact.getUserName());
                        }
                        date.putExtra("circletopic", topic);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // RESULT_OK is set even if reading dynamicId threw, in which case the intent
                    // carries no "circletopic" extra.
                    setResult(Activity.RESULT_OK, date);
                    finish();
                    break;
                
                case 1:
                    Toast.makeText(PostingActivity.this, "帖子发布失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Request codes 13, 22 and 70 used here must match the cases in onActivityResult; camera and
     * gallery are checked against the photo limit before launching, while documents are checked
     * one by one when the result arrives.
     */
    private void DoAddPhote(View view) {
        ListPopupView pop = new ListPopupView(this);
        pop.addItem("拍照");
        pop.addItem("相册");
        pop.addItem("文库");
        pop.setItemOnClickListener(new ListPopupView.OnItemOnClickListener() {
            @Override
            public void onItemClick(String item, int position) {
                switch (position) {
                    case 0:
                        if (selectphoto.size() < 9) {
                            takePhoto();
                        } else {
                            Toast.makeText(PostingActivity.this, "附件数量已经达到9个", Toast.LENGTH_SHORT).show();
                        }

                        break;
                    case 1:
                        if (selectphoto.size() < 9) {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, 22);
                        } else {
                            Toast.makeText(PostingActivity.this, "附件数量已经达到9个", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2:
                		// "single" is passed as the selection mode under the whichSelect key of
                		// the document screen.
                		Intent intent = new Intent(PostingActivity.this, SelectDocumentPersonActivity.class);
                		Bundle databundle = new Bundle();
                        databundle.putString("whichSelect", "single");
                        intent.putExtras(databundle);
                        startActivityForResult(intent, 70);
                        break;	
                }

            }
        });
        pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * EXTRA_OUTPUT makes the camera write into the prepared file, so its path is kept in
     * mCurrentPhotoPath for case 13 to read; if creating the file fails, only the stack trace is
     * printed and no camera starts.
     */
    private void takePhoto() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // 创建存放照片的文件
            File f = Util.createCameraImageFile();
            mCurrentPhotoPath = f.getAbsolutePath();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
            startActivityForResult(takePictureIntent, 13);
        } catch (Exception ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * A null path or a file that no longer exists is ignored silently, so neither grid nor counter
     * changes.
     */
    private void goloadImage(String path, Bitmap bitmap) {
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                LoadedImage image = new LoadedImage(file);
                image.setFileName(file.getName());
                image.setBitmap(bitmap);
                addImage(image);
            }
        }
    }

    /**
     * 添加图片
     */
    private void addImage(LoadedImage value) {
        // The adapter is notified right after the add so the grid redraws, then the counter label
        // is refreshed.
        phtotAdapter.addPhoto(value);
        phtotAdapter.notifyDataSetChanged();
        currentAttachCount++;
        attach_count_tv.setText(String.valueOf(currentAttachCount));
    }
    /*
     * 添加文件和云文件
     */
    private void addFile(LoadedImage value){
    	// Same steps as addImage but for the document grid, which shares the single attachment
    	// counter.
    	fileAdapter.addPhoto(value);
    	fileAdapter.notifyDataSetChanged();
        currentAttachCount++;
        attach_count_tv.setText(String.valueOf(currentAttachCount));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 13:
                    DemonImage di_camera = new DemonImage();
                    if (mCurrentPhotoPath != null) {
                        File f = new File(mCurrentPhotoPath);
                        if (f.exists()) {
                            // The camera file is compressed to the screen size and then deleted,
                            // so only the compressed path and bitmap remain; the limit check comes
                            // after this, so a photo taken past nine is dropped after compression.
                            NativeImage ni = PictureUtil.compressImage(screenWidth, screenHeight, f);
                            if (ni != null) {
                                di_camera.setmBitmap(ni.getBitmap());
                                di_camera.setPath(ni.getFilepath());
                                if (f.exists()) {
                                    f.delete();
                                }
                                if (selectphoto.size() < 9) {
                                    selectphoto.add(di_camera);
                                    goloadImage(ni.getFilepath(), ni.getBitmap());
                                } else {
                                    Toast.makeText(this, "附件数量已经达到9个", Toast.LENGTH_SHORT).show();
                                }

                            }
                        }
                    }
                    break;
                case 22:
                    // The gallery Uri is turned into a file path by reading the MediaStore DATA
                    // column of the first cursor row through a synchronous loadInBackground call.
                    if (selectphoto.size() < 9) {
                        getContentResolver();
                        String[] pojo = {MediaStore.Images.Media.DATA};
                        Uri uri = data.getData();
                        CursorLoader loader = new CursorLoader(this, uri, pojo, null, null, null);
                        Cursor cursor = loader.loadInBackground();
                        cursor.moveToFirst();
                        String path = cursor.getString(cursor
                                .getColumnIndex(pojo[0]));
                        if (path != null && path.length() > 0) {
                            File file = new File(path);
							// Gallery images are scaled against a fixed 480 by 800 size rather
							// than the screen size used for camera shots.
							NativeImage ni = PictureUtil.compressImage(480,
									800, file);
							if (ni != null) {
                            DemonImage di = new DemonImage();
                            di.setPath(ni.getFilepath());
                            di.setmBitmap(ni.getBitmap());
                            selectphoto.add(di);
                            goloadImage(ni.getFilepath(),ni.getBitmap());
                            }
                        }
                    } else {
                        Toast.makeText(this, "附件数量已经达到9个", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 70:
                	// Each returned MessageFile takes one selectfile slot; a name ending in one of
                	// the R.array.fileEndingImage endings goes to the photo grid, any other to the
                	// file grid with a size label.
                	for (MessageFile messageFile : (List<MessageFile>) data.getExtras().getSerializable("messageFiles")) {
                	if(selectfile.size()<9){
                		DemonImage  di=new DemonImage();
                		selectfile.add(di);
                		if(!Util.checkEndsWithInStringArray(messageFile.getFilename(), getResources().getStringArray(R.array.fileEndingImage))){
                            LoadedImage imageFile = new LoadedImage();
                            imageFile.setFileName(messageFile.getFilename());
                      		if(!TextUtils.isEmpty(messageFile.getSizeNum())){
                      			// The size string is parsed as a long and suffixed with "K", so
                      			// "35" becomes "35K"; an empty size becomes "0k".
                      			imageFile.sizeNum=Long.valueOf(messageFile.getSizeNum())+"K";
                      		}else{
                      			imageFile.sizeNum="0k";
                      		}
                      		// Marking it a personal document makes uploadAttach reuse the existing
                      		// file id instead of uploading a file.
                      		imageFile.setPersonalDoc(true);
                      		imageFile.setFileid(messageFile.getFileId());
                            addFile(imageFile);
                        }else{
                        	LoadedImage imageFile = new LoadedImage();
                        	imageFile.setPersonalDoc(true);
                        	imageFile.setFileid(messageFile.getFileId());
                        	imageFile.setFileName(messageFile.getFilename());
                            addImage(imageFile);
                        }
                		// The document section is made visible once the file adapter holds at
                		// least one entry.
                		if(fileAdapter!=null){
                			if(!fileAdapter.isEmpty()){
                				file_gridview_ll.setVisibility(View.VISIBLE);
                			}
                		}
                	}else{
                		Toast.makeText(this, "附件数量已经达到9个", Toast.LENGTH_SHORT).show();
                	}
                	}
                	break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The circle extra is optional; without it the post is sent with an empty circleIds value.
        circle = (Circle) getIntent().getSerializableExtra("circle");
        setContentView(R.layout.posting_layout);
        // Both counter lists must exist before any popup or result callback reads their sizes.
        selectphoto = new ArrayList<DemonImage>();
        selectfile=new ArrayList<DemonImage>();
        // Must run after setContentView, since every lookup it does needs the inflated layout.
        findView();
    }

    private void findView() {
    	this.attach_count_tv = (TextView) this.findViewById(R.id.attach_count_tv);
    	this.attachs_define_ll = (LinearLayout) this.findViewById(R.id.attachs_define_ll);
    	this.attachs_define_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DoAddPhote(v);
            }
        });
    	this.inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	this.posting_select_circle_tv = (TextView) this.findViewById(R.id.posting_select_circle_tv);
    	this.posting_content_et = (EditText) findViewById(R.id.posting_content_et);
    	// Keeps the post at 200 characters: pasting 250 characters resets the text to the first
    	// 200 and shows a toast, and the resulting second callback sees length 200 and does
    	// nothing.
    	posting_content_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                int maxSize = 200;
                if (s.length() > maxSize) {
                    posting_content_et.setText(s.subSequence(0, maxSize).toString());
                    Toast.makeText(PostingActivity.this, "最多可输入" + maxSize + "字",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    	// Shows the target circle's name when one was passed in.
    	if (circle != null) {
            posting_select_circle_tv.setText(circle.getCircleName());
        }
    	this.file_gridview_ll=(LinearLayout)this.findViewById(R.id.file_gridview_ll);
    	this.image_announcement_grid = (GridView) this.findViewById(R.id.image_announcement_grid);
    	this.file_announcement_grid = (GridView) this.findViewById(R.id.file_announcement_grid);
    	this.phtotAdapter = new DynamicImageAdapter(this);
    	this.image_announcement_grid.setAdapter(phtotAdapter);
    	fileAdapter = new DynamicFileAdapter(PostingActivity.this);
    	file_announcement_grid.setAdapter(fileAdapter);
        	
    	this.inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Long-pressing an image asks to delete it, with flag 1 selecting the photo grid.
        this.image_announcement_grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                deleteCustomComtact(position,1);
                return true;
            }

        });
        //长按删除文件和云文件
        this.file_announcement_grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // Flag 2 selects the document grid for deletion.
                deleteCustomComtact(position,2);
                return true;
            }
        });
        // Touching the scroll area hides the keyboard unless the window's soft input state is
        // hidden; returning false lets the scroll view still handle the touch.
        findViewById(R.id.content_sv).setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                    if (getCurrentFocus() != null)
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });

    }
    /**
     * On "是" the item at the pressed position is removed from the adapter's public list, the
     * counter drops by one, and one entry is taken from the head of the matching counter list,
     * whose size is all that is used; "否" closes the dialog without changes.
     */
    private void deleteCustomComtact(final int position,final int flag){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage("是否刪除该附件?");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
               
            	if(flag==1){
                    phtotAdapter.photos.remove(position);
                    currentAttachCount--;
                    attach_count_tv.setText(String.valueOf(currentAttachCount));
                    if(selectphoto!=null&&!selectphoto.isEmpty()){
                    	selectphoto.remove(0);
                    }
                	phtotAdapter.notifyDataSetChanged();
            	}else{
            		fileAdapter.files.remove(position);
            		currentAttachCount--;
            		attach_count_tv.setText(String.valueOf(currentAttachCount));
            		 if(selectfile!=null&&!selectfile.isEmpty()){
            			 selectfile.remove(0);
                     }
            		fileAdapter.notifyDataSetChanged();
            	}
            }
        });

        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        builder.show();
    }


    @Override
    protected void initTopMenu() {
        super.initTopMenu();
        leftTitle.removeAllViews();
        rightTitle.removeAllViews();
        title = (TextView) findViewById(R.id.title_maintitle);
        title.setText("发帖");
        Button left = addLeftButton();
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PostingActivity.this.finish();
            }
        });
        TextView btnSucc = addRightButton();
        btnSucc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty text blocks submission; any entry in either grid routes through
                // uploadAttach, otherwise the text is posted at once.
                if (TextUtils.isEmpty(posting_content_et.getText().toString())) {
                    Toast.makeText(PostingActivity.this, "请输入帖子内容", Toast.LENGTH_LONG).show();
                } else {
                    if ((phtotAdapter != null && !phtotAdapter.isEmpty()) || (fileAdapter != null && !fileAdapter.isEmpty())) {
                        uploadAttach();
                    } else {
                        postTopic(posting_content_et.getText().toString());
                    }
                }

            }
        });
    }

    /**
     * Personal documents in the photo grid contribute their existing ids, while local images
     * become upload files when non-empty and at most 20 MB by integer division: 20.9 MB gives 20
     * and passes, 21 MB gives 21 and is skipped; file-grid ids are left for postTopic.
     */
    public void uploadAttach() {
        // 上传图片
        if (phtotAdapter != null && !phtotAdapter.isEmpty()) {
            List<LoadedImage> imgList = phtotAdapter.photos;
            List<File> fileList = new ArrayList<File>();
            for (LoadedImage img : imgList) {
            	if(img.isPersonalDoc()){//说明选择的是个人文档
            		if (attachIdList==null) {
	    				attachIdList=new ArrayList<String>();
	    			}
	    			attachIdList.add(img.getFileid());
            	}else{
    				File file = img.getImageFile();
    	            if (file.length() != 0 && file.length() / 1048576<=20) {
    	                fileList.add(file);
    	            }
            	}
            }

            String uploadUrl = "http://www.service-host.example/FileUtils/fileupload!fileupload?";
            // Builds the request signature: the formatted time is Base64-encoded as timestamp, and
            // sign is the Base64 of the MD5 of "server" plus that time, here without the
            // upper-casing postTopic applies.
            String formatTimestamp = Util.formatTimeString();

            String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
            String sign_start = "server" + formatTimestamp;
            String signMd5 = Util.md5(sign_start);

            String signMd5_base64 = signMd5;
            String signBase64 = Base64Utils.encode(signMd5_base64.getBytes());
            uploadUrl += "timestamp=" + formatTimestamp_base64 + "&sign=" + signBase64 + "&userId="
                    + cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "") + "&deviceType=4&netType=1";

            // An empty fileList, for example when every photo-grid item is a personal document,
            // makes the task report success with zero uploads and go straight to postTopic.
            new UploadImgPostTask(fileList).execute(uploadUrl);
        }else{
        	// 只有文档附件，已有文件id，直接发帖
        	postTopic(posting_content_et.getText().toString());
        }
    }

    @Override
    public TextView addRightButton() {
        TextView rightBtn = new TextView(this);
        rightBtn.setText("完成");
        rightBtn.setTextColor(getResources().getColor(R.color.white));
        rightTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
        rightTitle.addView(rightBtn);
        rightBtn.setGravity(Gravity.RIGHT);
        return rightBtn;
    }

    @Override
    public Button addLeftButton() {
        Button backBtn = new Button(this);
        setImageByOriginalSize(backBtn, R.drawable.return_btn_selector, leftTitle);
        leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
        leftTitle.addView(backBtn);
        backBtn.setGravity(Gravity.LEFT);
        return backBtn;
    }


    /**
     * 发布帖子
     */
    public void postTopic(final String topicContent) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                if (NetUtils.hasNetwork(PostingActivity.this)) {
                    String formatTimestamp = Util.formatTimeString();
                    String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
                    String sign_start = "server" + formatTimestamp;
                    // The MD5 hex is upper-cased before Base64 encoding, unlike the upload URL's
                    // signature.
                    String signMd5 = Util.md5(sign_start).toUpperCase();
                    String signBase64 = Base64Utils.encode(signMd5.getBytes());
                    JSONObject paramJson = new JSONObject();
                    try {
                        paramJson.put("timestamp", formatTimestamp_base64);
                        paramJson.put("sign", signBase64);
                        paramJson.put("service_Type", "CircleService");
                        paramJson.put("service_Method", "addDynamic");

				   paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				   paramJson.put("content", topicContent);
                        if (circle == null) {
					  paramJson.put("circleIds", "");
                        } else {
					  paramJson.put("circleIds", circle.getCircleId());
                        }
				   // Ids are joined with commas, attachIdList first and then the file grid's ids,
				   // so ["a","b"] plus a file with id "c" gives "a,b,c".
				   StringBuilder imgIdSb = null;
				   if (attachIdList != null && !attachIdList.isEmpty()) {

                            for (String str : attachIdList) {
						if (imgIdSb == null) {
							imgIdSb = new StringBuilder();
							imgIdSb.append(str);
						} else {
							imgIdSb.append("," + str);
						}
                            }
                        }
				if(fileAdapter.files!=null&&!fileAdapter.files.isEmpty()){
						for(LoadedImage li:fileAdapter.files){
							if (imgIdSb == null) {
								imgIdSb = new StringBuilder();
								imgIdSb.append(li.getFileid());
							} else {
								imgIdSb.append("," + li.getFileid());
							}
						}
					}
				// The fileId field is left out entirely when there are no ids to send.
				if (imgIdSb != null && !TextUtils.isEmpty(imgIdSb.toString())) {
					paramJson.put("fileId", imgIdSb.toString());
                      }

                        //接收数据
                        String url = "http://www.service-host.example:12544";
                        JSONObject response = new JSONObject(ReqServer._postJson(url, paramJson));
                        // A response without a "result" key throws JSONException, which the catch
                        // below reports as a failure.
                        if (response.getString("result").equals("0")) {
                            //发帖成功
                            circleAddHandle.sendMessage(circleAddHandle.obtainMessage(2, response));
                        } else {
                            circleAddHandle.sendMessage(circleAddHandle.obtainMessage(1, null));
                        }
                    } catch (Exception e) {
                        circleAddHandle.sendMessage(circleAddHandle.obtainMessage(1, null));
                        e.printStackTrace();
                    }
                } else {
                    circleAddHandle.sendMessage(circleAddHandle.obtainMessage(1, null));
                }

            }
        }).start();
    }

    @SuppressLint("NewApi")
    class UploadImgPostTask extends AsyncTask<String, Integer, String> {
        private List<File> uploadFileList;

        public UploadImgPostTask(List<File> fileList) {
            uploadFileList = fileList;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is created once and reused on later submissions.
            if (waitDlg == null) {
                waitDlg = new WaitDialog(PostingActivity.this);
                waitDlg.setStyle(1);
                waitDlg.setText("正在上传附件");
            }
            waitDlg.show();
        }

        @SuppressWarnings("deprecation")
        @Override
        protected String doInBackground(String... params) {
            DefaultHttpClient httpclient = new DefaultHttpClient();
            httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            // Relaxes the thread policy of the thread running this task so no network or disk
            // policy checks fire during the blocking uploads.
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            // One HttpPost is reused, with its entity replaced for each file before execute.
            HttpPost httpPost = new HttpPost(params[0]);
            String uploadState = null;
            int uploadedCount = 0;
            try {
                for (final File file : uploadFileList) {
                    MyMultipartEntity mpEntity = new MyMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null,
                            Charset.forName("UTF-8"));
                    mpEntity.setProgressListener(new MyMultipartEntity.ProgressListener() {
                        @Override
                        public void transferred(long num) {
                            // Percentage of the current file sent, e.g. 512000 of 1024000 bytes
                            // gives 50; uploadAttach drops zero-length files, so the divisor is
                            // non-zero, and onProgressUpdate ignores the values.
                            int progress = (int) ((num * 100) / file.length());
                            publishProgress(new Integer[] {progress, (int) num});
                        }
                    });

                    mpEntity.addPart("uploadFile", new FileBody(file));
                    httpPost.setEntity(mpEntity);
                    HttpResponse response = httpclient.execute(httpPost);
                    String result = EntityUtils.toString(response.getEntity());
                    JSONObject resultJson = new JSONObject(result);
                    String uploadResult = resultJson.getString("result");
                    // A file counts as uploaded only when the status is 200 and the JSON result is
                    // "0"; its returned fileId is then appended for postTopic.
                    if (response.getStatusLine().getStatusCode() == 200 && uploadResult.equals("0"))// 上传成功
                    {
                        if (attachIdList == null) {
                            attachIdList = new ArrayList<String>();
                        }
                        attachIdList.add(resultJson.getString("fileId"));
                        uploadedCount++;
                    }
                }
                // "1" means every file succeeded and "0" a partial upload, though ids from the
                // successful files stay in attachIdList.
                return (uploadedCount == uploadFileList.size()) ? "1" : "0";

            } catch (Exception e) {
                // Any exception, including non-JSON responses, ends the loop and returns null,
                // which onPostExecute treats as failure.
                System.out.println(e);
            }
            return uploadState;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(String result) {
            // On success the dialog stays open while postTopic runs, and circleAddHandle closes it
            // when the post finishes.
            if ("1".equals(result)) {
                postTopic(posting_content_et.getText().toString());
            } else {
                if (waitDlg != null && waitDlg.isShowing()) {
                    waitDlg.close();
                }
                Toast.makeText(PostingActivity.this, "附件上传失败", Toast.LENGTH_SHORT).show();
            }
        }

    }

}
