/*
 * Provides the screen where a user writes a probation-period summary, chooses an approver and a CC
 * recipient, attaches files and publishes the result. Attachments from four sources (file browser,
 * system content picker, camera, personal library) arrive through onActivityResult, are wrapped as
 * LoadedImage entries and kept in ImageDocAdapter's photos list, which drives the grid. Publishing
 * runs publicAnnouncement, which validates the form and starts UploadImgPostTask. That task first
 * uploads each local file and collects the returned ids. It then posts the summary as signed JSON,
 * with those ids joined to the library ids held in doFileIdList. On success the filled
 * AccessionSummary is either passed to AccessionActivity or returned as this activity's result.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.AccessionSummary;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.entity.NativeImage;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.task.DefaultLeaderTask;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.PictureUtil;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.ListPopupView;
import com.synerex.mobile.view.ListPopupView.OnItemOnClickListener;
import com.synerex.mobile.view.WaitDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NewaccessionsummaryActivity extends WrapActivity{
    /**
     * Request codes 1 and 2 route contact-picker results to the approver or the CC field. Other
     * sources use literal codes in onActivityResult: 13 for the camera, 70 for the personal
     * library and 100 for the system content picker.
     */
    private final int SELECT_APPROVE_PERSON = 1;
    private final int SELECT_CHAOSONG_PERSON = 2;
    private EditText content_et;
    private ImageDocAdapter showdocadapter;
    private InputMethodManager inputMethodManager;
    private LinearLayout approvalName_ll; // 审批人Layout
    private TextView approvalName_tv; //审批人
    private TextView chaosong_Name_tv;//抄送人
    private String mCurrentPhotoPath;
    private OCJGridView show_gridview;
    private WaitDialog waitDlg;
    private LinearLayout attachs_accession_ll; //新增附件
    private AccessionSummary accessionSummary;
    /**
     * Holds the ids the upload server returns for each locally uploaded file; doInBackground
     * recreates it on every run.
     */
    private List<String> attachIdList;
    /**
     * Holds ids of files picked from the personal library. These files are never uploaded; their
     * ids are appended to the fileId list at submit time. The list is created lazily when that
     * option is first chosen, and deleteDocImage removes entries from it.
     */
    private List<String> doFileIdList;
    /**
     * Last list returned by the personal-library picker (request code 70); each entry is copied
     * into doFileIdList and the grid.
     */
    List<MessageFile> messageFiles;
    private LinearLayout chaosong_accession_ll; //抄送
    private ContactPeople cp_approve;//审批人
    private ContactPeople cp_chaosong;//抄送人
    /**
     * Popup labels; their index is the position switched on in showlistPop, so reordering them
     * changes which source each label opens.
     */
    private final String[] textPaths = { "本地文件","外设设备", "手机拍照","个人文库"};
    /**
     * Attachment count stored on the summary after a successful submit; doInBackground sets it
     * from uploaded ids plus library ids.
     */
    private int fileNum=0;
    /**
     * Set to the total number of grid entries just before the library picker opens and passed to
     * it as an extra; deleteDocImage decrements it by one per removed entry.
     */
    public int selectfileNumber=0; //云盘选择的数量
    UserLog userLog = null;
    UserLogDao userLogDao;

    /**
     * Builds the attachment-source popup from textPaths. Each choice starts another activity for a
     * result, and onActivityResult turns that result into grid entries; only the camera choice
     * goes through takePhoto first.
     */
    private void showlistPop(View v) {
        ListPopupView pop = new ListPopupView(this);
        for (int i = 0; i < textPaths.length; i++) {
            pop.addItem(textPaths[i]);
        }
        pop.setItemOnClickListener(new OnItemOnClickListener() {
            @Override
            public void onItemClick(String item, int position) {
                switch (position) {
                    case 0:
                        startActivityForResult(new Intent(
                                        NewaccessionsummaryActivity.this,
                                        FileBrowserActivity.class),
                                FileBrowserActivity.CODE_FILE_BROWSER);
                        break;
                    case 1:
                        // System picker restricted to openable content of any MIME type with
                        // multi-select allowed, so case 100 can read each Uri through
                        // openInputStream.
                        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        i.addCategory(Intent.CATEGORY_OPENABLE);
                        i.setType("*/*");
                        startActivityForResult(Intent.createChooser(i,null),
                                100);
                        break;
                    case 2:
                        takePhoto();
                        break;
                    case 3:
                        // Created here so that case 70 in onActivityResult always has a list to
                        // add the returned ids to.
                        if (doFileIdList == null) {
                            doFileIdList=new ArrayList<String>();
                        }
                        // Counts every attachment in the grid, not only library files, and passes
                        // it to the picker as "selectfileNumber" alongside "LIMIT" set to "yes".
                        selectfileNumber=showdocadapter.photos.size();
                        Intent intent = new Intent(
                                NewaccessionsummaryActivity.this,
                                SelectDocumentPersonActivity.class);
                        Bundle databundle = new Bundle();
                        databundle.putString("LIMIT","yes");
                        databundle.putString("selectfileNumber",String.valueOf(selectfileNumber));
                        intent.putExtras(databundle);
                        startActivityForResult(intent,
                                70);

                        break;

                    default:
                        break;
                }
            }
        });
        // Shown anchored to the bottom of the window containing the tapped view, with no offset.
        pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_accession_summary);
        // Obtained before initComponents so the publish button can log through it on every tap.
        userLogDao = cta.getUserLogDao(this);
        // Looks up views, wires click handlers and presets the approver; the title bar is built
        // separately in initTopMenu.
        initComponents();
    }

    private void initComponents() {
        content_et = (EditText) findViewById(R.id.content_et);
        show_gridview = (OCJGridView) findViewById(R.id.accession_attach_gridview);
        // The adapter is the only store of attachments; getImageList and the library picker both
        // read its photos list.
        showdocadapter = new ImageDocAdapter(this);
        show_gridview.setAdapter(showdocadapter);
        approvalName_ll = (LinearLayout) findViewById(R.id.approvalName_ll);
        chaosong_accession_ll = (LinearLayout) findViewById(R.id.chaosong_accession_ll);
        approvalName_tv = (TextView) findViewById(R.id.approvalName_tv);
        chaosong_Name_tv = (TextView) findViewById(R.id.chaosong_Name_tv);
        attachs_accession_ll = (LinearLayout) findViewById(R.id.attachs_accession_ll);
        attachs_accession_ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showlistPop(v); //弹出下拉框
            }
        });
        //设置用户默认审批人
        if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
            ContactPeople contact = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
            if (!TextUtils.isEmpty(contact.getAuditId()) && !TextUtils.isEmpty(contact.getAuditName())) {
                // Only fills cp_approve when no approver has been set yet, while the label is
                // updated either way.
                if (cp_approve == null) {
                    cp_approve=new ContactPeople();
                    cp_approve.setUserId(contact.getAuditId());
                    cp_approve.setUserName(contact.getAuditName());
                }
                approvalName_tv.setText(contact.getAuditName());
            } else {
                new DefaultLeaderTask(this,"3",approvalName_tv).execute();
            }
        }
        // The approver and CC rows open the same contact picker with identical extras; only the
        // request code decides which field the picked contact lands in.
        approvalName_ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_takepart = new Intent(NewaccessionsummaryActivity.this,
                        NewSelectContactActivity.class);
                Bundle bundle_takepart = new Bundle();
                bundle_takepart.putString("whichSelect", "respons");
                bundle_takepart.putString("dojob", "chat");
                intent_takepart.putExtras(bundle_takepart);
                startActivityForResult(intent_takepart, SELECT_APPROVE_PERSON);

            }
        });
        chaosong_accession_ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_takepart = new Intent(NewaccessionsummaryActivity.this,
                        NewSelectContactActivity.class);
                Bundle bundle_takepart = new Bundle();
                bundle_takepart.putString("whichSelect", "respons");
                bundle_takepart.putString("dojob", "chat");
                intent_takepart.putExtras(bundle_takepart);
                startActivityForResult(intent_takepart, SELECT_CHAOSONG_PERSON);
            }
        });
        // Touching the scroll view hides the keyboard when the window's soft-input mode is not
        // already HIDDEN and some view holds focus. Returning false lets the scroll view still
        // handle the touch.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);//隐藏输入法
        this.findViewById(R.id.content_sv)
                .setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (NewaccessionsummaryActivity.this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                                && NewaccessionsummaryActivity.this
                                .getCurrentFocus() != null) {
                            inputMethodManager.hideSoftInputFromWindow(
                                    NewaccessionsummaryActivity.this.getCurrentFocus()
                                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        return false;
                    }
                });
    }

    /**
     * Removes each given entry. For a library file it also drops its id from doFileIdList so the
     * id is not sent at submit. It then removes the entry from the adapter and refreshes the grid
     * after each removal.
     */
    private void deleteDocImage(LoadedImage... value) {
        for (LoadedImage image : value) {
            selectfileNumber--;
            if (image.isPersonalDoc() && doFileIdList != null) {
                doFileIdList.remove(image.getFileid());
            }
            showdocadapter.deleteImageDoc(image);
            showdocadapter.notifyDataSetChanged();
        }
    }

    /**
     * Creates the target image file and asks the camera app to write the full picture there under
     * request code 13.
     */
    private void takePhoto() {
        Intent takePictureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);

        // Create the File where the photo should go
        File f;
        try {
            f = Util.createCameraImageFile();
            // The path is stored both in this field and in Util.mCurrentPhotoPath; case 13 falls
            // back to the shared copy when this field is null. If creating the file throws, the
            // trace is printed and the camera is not started.
            mCurrentPhotoPath = f.getAbsolutePath();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(f));
            Util.mCurrentPhotoPath = mCurrentPhotoPath;
            startActivityForResult(takePictureIntent, 13);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the title bar: both title areas are cleared before the back button and the publish
     * button are added, so no inherited buttons remain.
     */
    protected void initTopMenu() {
        super.initTopMenu();
        leftTitle.removeAllViews();
        rightTitle.removeAllViews();
        // 设置标题
        ((TextView) findViewById(R.id.title_maintitle)).setText("试用期总结");
        // 添加跳转按钮
        Button button = addLeftButton();
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the keyboard under the same condition as the scroll-view touch handler
                // before finishing the screen.
                if (NewaccessionsummaryActivity.this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        && NewaccessionsummaryActivity.this.getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(
                            NewaccessionsummaryActivity.this.getCurrentFocus()
                                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                NewaccessionsummaryActivity.this.finish();
            }
        });

        TextView tv_faqi = addRightButton();
        tv_faqi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A log record is saved on every publish tap, before publicAnnouncement validates
                // anything, so rejected attempts are logged too. Its start and end times are both
                // the current time.
                userLog = new UserLog("510048", "点右上角保存完成试用期报告", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
                        cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1",
                        null, null, "4");
                userLogDao.saveUserLog(userLog);
                publicAnnouncement();
            }
        });
    }


    /**
     * Reuses the inherited tv_finish view, makes it visible, labels it "发布" and adds it to the
     * right title area.
     */
    public TextView addRightButton() {
        tv_finish.setVisibility(View.VISIBLE);
        tv_finish.setText("发布");
        rightTitle.addView(tv_finish);
        return tv_finish;
    }

    /**
     * The left padding is converted from 10 dip, while the other three padding values are raw
     * pixels.
     */
    public Button addLeftButton() {
        Button backBtn = new Button(this);
        setImageByOriginalSize(backBtn, R.drawable.return_btn_selector,
                leftTitle);
        leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
        leftTitle.addView(backBtn);
        backBtn.setGravity(Gravity.LEFT);
        return backBtn;
    }

    /**
     * 发布
     */
    private void publicAnnouncement() {

        // Checks run in a fixed order: content, then approver, then CC recipient. The first
        // failure shows a toast and stops, so no request is sent until all three are present.
        if (TextUtils.isEmpty(content_et.getText().toString())) {
            Toast.makeText(NewaccessionsummaryActivity.this, "请填写内容", Toast.LENGTH_SHORT).show();
        } else {
            if (cp_approve == null) {
                if (Util.cp_default == null || TextUtils.isEmpty(Util.cp_default.getUserId())) {
                    Toast.makeText(NewaccessionsummaryActivity.this, "请选择审核人", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Falls back to the shared default contact; it is stored in cp_approve, so
                    // later taps skip this check.
                    cp_approve = Util.cp_default;
                }
            }
            if (cp_chaosong == null) {
                Toast.makeText(NewaccessionsummaryActivity.this, "请选择抄送人", Toast.LENGTH_SHORT).show();
            } else {
                // The same summary object is reused across taps; only its name, content, receiver
                // and HR id are set here, and the rest is set after a successful submit.
                if (accessionSummary == null) {
                    accessionSummary = new AccessionSummary();
                }
                accessionSummary.setSummaryName("试用期报告");
                accessionSummary.setSummaryContent(content_et.getText().toString());
                accessionSummary.setCp_receive(cp_approve);//接收人
                accessionSummary.setHrId(cp_chaosong.getUserId());//抄送人


                // The network check happens before anything is built; without a connection only a
                // dialog is shown.
                if(new PhoneState(cta).isConnectedToInternet()){
                    String uploadUrl = "http://www.app-server.example/FileUtils/fileupload!fileupload?";
                    // The upload signature is built from one timestamp string: the timestamp
                    // itself is Base64-encoded, and the sign is Base64 of the MD5 of "server"
                    // followed by that timestamp.
                    String formatTimestamp = Util.formatTimeString();
                    String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
                    String sign_start = "server" + formatTimestamp;
                    String signMd5  = Util.md5(sign_start);
                    String signBase64 = Base64Utils.encode(signMd5.getBytes());
                    // The query also carries the stored login user id plus fixed deviceType and
                    // netType values.
                    uploadUrl=uploadUrl+"timestamp="+formatTimestamp_base64+"&sign="+signBase64+"&userId="+cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "")+"&deviceType=4&netType=1";
                    // The list of local files is taken now, on the UI thread, and handed to the
                    // task, which uploads them in the background.
                    new UploadImgPostTask(getImageList()).execute(new String[] { uploadUrl });
                }else{
                    showDialog("请检查网络状态是否正常",NewaccessionsummaryActivity.this);
                }


            }
        }
    }


    /**
     * Only RESULT_OK results are handled; cancelled pickers change nothing. Each case converts its
     * source's result into grid entries or a chosen contact.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SELECT_APPROVE_PERSON://选择审批人完成
                    // A picked contact whose id equals the stored login user id is rejected with a
                    // toast, and the previously chosen approver stays in place.
                    if(data.getSerializableExtra("contactpeople")!=null){
                        ContactPeople cp_res = (ContactPeople) data.getSerializableExtra("contactpeople");
                        //判断不能把自己选择为审批人
                        if (cp_res.getUserId().equals(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""))) {
                            Toast.makeText(NewaccessionsummaryActivity.this, "不能选择自己作为上级", Toast.LENGTH_SHORT).show();

                        } else {
                            cp_approve = cp_res;
                            approvalName_tv.setText(cp_approve.getUserName());
                        }


                    }
                    break;
                case SELECT_CHAOSONG_PERSON://抄送人选择
                    // Same self-check as for the approver; only an accepted pick sets cp_chaosong,
                    // which publicAnnouncement requires.
                    if(data.getSerializableExtra("contactpeople")!=null){
                        ContactPeople cp_res = (ContactPeople) data.getSerializableExtra("contactpeople");
                        //判断不能把自己选择为抄送人
                        if (cp_res.getUserId().equals(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""))) {
                            Toast.makeText(NewaccessionsummaryActivity.this, "不能选择自己作为抄送人", Toast.LENGTH_SHORT).show();
                        } else {
                            cp_chaosong = cp_res;
                            chaosong_Name_tv.setText(cp_chaosong.getUserName());
                        }

                    }
                     break;
                case 13: //照片
                    // When the field is null, the path saved in Util by takePhoto is used; if that
                    // is also null the result is ignored.
                    if(mCurrentPhotoPath==null){
                        mCurrentPhotoPath = Util.mCurrentPhotoPath;
                        if(mCurrentPhotoPath==null){
                            return;
                        }
                    }
                    File f = new File(this.mCurrentPhotoPath);
                    if (f.exists()) {
                        // The photo is compressed to 480x800 bounds and the compressed file is
                        // what gets uploaded; its bitmap is kept on the entry. The camera original
                        // is then deleted.
                        NativeImage ni = PictureUtil.compressImage(480,
                                800, f);
                        File uploadFile = new File(ni.getFilepath());
                        LoadedImage imageupload = new LoadedImage(uploadFile,ni.getBitmap());
                        imageupload.setFileName(uploadFile.getName());
                        this.addImage(imageupload);
                        // 清除拍照的原图
                        if (f.exists()) {
                            f.delete();
                        }
                    }
                    break;
                // Library files are added by id only: each id goes into doFileIdList and a
                // personal-doc entry with no local file is shown. getImageList skips these
                // entries, so they are never uploaded.
                case 70:
                    messageFiles = (List<MessageFile>) data.getExtras()
                            .getSerializable("messageFiles");
                    for (int i = 0; i < messageFiles.size(); i++) {
                        MessageFile messageFile = messageFiles.get(i);
                        doFileIdList.add(messageFile.getFileId());
                        LoadedImage imagePerson = new LoadedImage();
                        imagePerson.setFileid(messageFile.getFileId());
                        imagePerson.setFileName(messageFile.getFilename());
                        imagePerson.setPersonalDoc(true);
                        this.addImage(imagePerson);
                    }
                    break;
                // A single pick arrives in getData and a multi-pick in ClipData; both are gathered
                // into one Uri list and handled the same way.
                case 100:
                    List<Uri> uris = new ArrayList<Uri>();
                    if (data.getData() != null) {
                        uris.add(data.getData());
                    } else if (data.getClipData() != null) {
                        for (int k = 0; k < data.getClipData().getItemCount(); k++) {
                            uris.add(data.getClipData().getItemAt(k).getUri());
                        }
                    }
                    for (Uri uri : uris) {

                    String name = null;
                    long size= 0;
                    ContentResolver contentResolver = getContentResolver();
                    // The provider's display name and size are read from the first row; if the
                    // query returns nothing, name stays null and size stays 0.
                    Cursor metadataCursor = contentResolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME,OpenableColumns.SIZE }, null, null, null);
                    if (metadataCursor != null) {
                        try {
                            if (metadataCursor.moveToFirst()) {
                                name = metadataCursor.getString(0);
                                size = metadataCursor.getInt(1);//0就是返回的DISPLAY_NAME
                            }
                        } finally {
                            metadataCursor.close();
                        }
                    }
                    // Without a display name, the Uri's last path segment is used as the file
                    // name.
                    if(name==null){
                        name = uri.getLastPathSegment();
                    }
                    try {

                        // Only the last name part is kept, and the canonical-path test rejects any
                        // name that still resolves outside the cache directory; for example "../x"
                        // becomes "x". An IOException here skips this Uri only.
                        name = new File(name).getName();
                        File cacheDir = this.getCacheDir();
                        File file = new File(cacheDir,name);
                        if (!file.getCanonicalPath().startsWith(
                                cacheDir.getCanonicalPath() + File.separator)) {
                            throw new IOException("Invalid file name: " + name);
                        }
                        // The cache copy is marked for deletion when the JVM exits; the grid entry
                        // points at it until then.
                        file.deleteOnExit();

                        // Copies the content into the cache file; try-with-resources closes both
                        // streams even when copying fails.
                        try (InputStream in = this.getContentResolver()
                                .openInputStream(uri);
                             FileOutputStream out = new FileOutputStream(file)) {
                            IOUtils.copy(in, out);
                        }

                        // Empty copies are rejected. The size limit checks both the copied length
                        // and the provider's size with integer MiB division, so 20.9 MiB gives 20
                        // and passes while 21 MiB gives 21 and is rejected.
                        if(file.length()==0){
                            Toast.makeText(NewaccessionsummaryActivity.this, "该文件长度为0，请重新选择!", Toast.LENGTH_LONG).show();
                        }else if(file.length()/(1024*1024)>20||size/(1024*1024)>20){
                            Toast.makeText(NewaccessionsummaryActivity.this, "该文件大小超过20M，请重新选择!", Toast.LENGTH_LONG).show();
                        }else{
                            // Image files are replaced by a 480x800 compressed copy; every other
                            // file is attached as the cache copy itself. Neither keeps a bitmap on
                            // the entry.
                            if(Util.checkEndsWithInStringArray(name,
                                    getResources().getStringArray(
                                            R.array.fileEndingImage))){
                                NativeImage ni = PictureUtil.compressImage(480,
                                        800, file);
                                File fileDeal = new File(ni.getFilepath());
                                LoadedImage image = new LoadedImage(fileDeal,null);
                                image.setFileName(fileDeal.getName());
                                this.addImage(image);
                            }else{
                                LoadedImage image = new LoadedImage(file,null);
                                image.setFileName(file.getName());
                                this.addImage(image);

                            }

                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    }
                    break;
                case FileBrowserActivity.CODE_FILE_BROWSER:
                    // The browser returns a plain path in the "filename" extra and the same empty
                    // and 20 MiB checks apply. Here images are compressed to the screen size
                    // instead of 480x800, and are skipped when compression returns null.
                    String filename = data.getExtras().getString("filename");
                    File filelocal = new File(filename);
                    if (filelocal.length() == 0) {
                        Toast.makeText(NewaccessionsummaryActivity.this, "该文件长度为0，请重新选择!",
                                Toast.LENGTH_LONG).show();
                    } else if (filelocal.length() / (1024 * 1024) > 20) {
                        Toast.makeText(NewaccessionsummaryActivity.this, "该文件大小超过20M，请重新选择!",
                                Toast.LENGTH_LONG).show();
                    } else {
                        if (Util.checkEndsWithInStringArray(
                                filename,
                                getResources().getStringArray(
                                        R.array.fileEndingImage))) {
                            NativeImage ni = PictureUtil.compressImage(
                                    screenWidth, screenHeight, filelocal);
                            if (ni != null) {
                                File fileDeal = new File(ni.getFilepath());
                                LoadedImage imagelocal = new LoadedImage(
                                        fileDeal, null);
                                imagelocal
                                        .setFileName(fileDeal.getName());
                                this.addImage(imagelocal);
                            }
                        } else {
                            LoadedImage imagelocal = new LoadedImage(
                                    filelocal, null);
                            imagelocal.setFileName(filelocal.getName());
                            this.addImage(imagelocal);

                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Appends each entry and refreshes the grid after every one.
     */
    private void addImage(LoadedImage... value) {
        for (LoadedImage image : value) {
            showdocadapter.addPhoto(image);
            showdocadapter.notifyDataSetChanged();
        }
    }

    /**
     * Collects the local files to upload, leaving out personal-library entries because those are
     * sent by id from doFileIdList.
     */
    private List<File> getImageList() {
        List<File> fileList = new ArrayList<File>();
        List<LoadedImage> imageList = showdocadapter.photos;
        for (LoadedImage img : imageList) {
            if(!img.isPersonalDoc()){
                fileList.add(img.getImageFile());
            }
        }
        return fileList;
    }


    protected void onDestroy() {
        super.onDestroy();
    }



    /**
     * Grid adapter whose photos list holds every attachment in insertion order; the outer activity
     * reads that list directly to count and upload attachments.
     */
    class ImageDocAdapter extends BaseAdapter {
        private ArrayList<LoadedImage> photos = new ArrayList<LoadedImage>();
        private Context mContext;

        public ImageDocAdapter(Context context) {
            mContext = context;
        }

        private void deleteImageDoc(LoadedImage image) {
            // ArrayList.remove(Object) drops the first element equal to the given one, so only one
            // entry goes per call.
            photos.remove(image);
        }

        public void clearData() {
            photos.clear();
        }

        public void addPhoto(LoadedImage photo) {
            photos.add(photo);
        }

        public int getCount() {
            return photos.size();
        }

        public Object getItem(int position) {
            return photos.get(position);
        }

        /**
         * Uses the position as the id.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through a ViewHolder kept in the view's tag, so each row's views are
         * looked up only when it is first inflated. Every bound row shows the delete icon.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = ((LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.taskdoc_list_item, null);


                holder = new ViewHolder();
                holder.show_photo = (ImageView) convertView
                        .findViewById(R.id.task_file_iv);
                holder.task_file_tv = (TextView) convertView.findViewById(R.id.task_file_tv);
                holder.deleteView = (ImageView) convertView
                        .findViewById(R.id.delete_markView);
                holder.task_file_createday = (TextView) convertView
                        .findViewById(R.id.task_file_createday);
                holder.task_file_from_user = (TextView) convertView.findViewById(R.id.task_file_from_user);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.deleteView.setVisibility(View.VISIBLE);

            holder.show_photo.setScaleType(ImageView.ScaleType.CENTER);// 设置显示比例类型
            final LoadedImage loadImage = (LoadedImage) getItem(position);
            holder.task_file_tv.setText(loadImage.getFileName());
            holder.task_file_createday.setText(loadImage.getCreatetime());
            // The uploader column always shows the logged-in user's name, for library files as
            // well as local ones.
            holder.task_file_from_user.setText(cta.sharedPreferences
                    .getString(cta.LOGIN_USER_USERNAME, ""));
            // Deletion needs confirmation. loadImage is final, so the confirmed entry is the one
            // this row showed when the listener was set.
            holder.deleteView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(NewaccessionsummaryActivity.this)
                            .setTitle("提示")
                            .setMessage("确定删除该文档吗？")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            deleteDocImage(loadImage);
                                        }
                                    })
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {

                                            dialog.dismiss();
                                        }
                                    }).create().show();
                }
            });
            String filename = loadImage.getFileName();

            // The icon comes from the first extension list that matches, checked in the order
            // image, audio, text, PDF, Word, Excel, PowerPoint; anything else gets the default
            // icon. Image files show a generic icon, not a preview.
            if (Util.checkEndsWithInStringArray(filename,
                    NewaccessionsummaryActivity.this.getResources().getStringArray(
                            R.array.fileEndingImage))) {
                holder.show_photo.setImageResource(R.drawable.png);
            } else if (Util.checkEndsWithInStringArray(filename,
                    NewaccessionsummaryActivity.this.getResources().getStringArray(
                            R.array.fileEndingAudio))) {
                holder.show_photo
                        .setImageResource(R.drawable.play_voice_bottom);
            } else if (Util.checkEndsWithInStringArray(filename,
                    NewaccessionsummaryActivity.this.getResources().getStringArray(
                            R.array.fileEndingText))) {
                holder.show_photo.setImageResource(R.drawable.txt);
            } else if (Util.checkEndsWithInStringArray(filename,
                    NewaccessionsummaryActivity.this.getResources().getStringArray(
                            R.array.fileEndingPdf))) {
                holder.show_photo.setImageResource(R.drawable.pdf);
            } else if (Util.checkEndsWithInStringArray(filename,
                    NewaccessionsummaryActivity.this.getResources().getStringArray(
                            R.array.fileEndingWord))) {
                holder.show_photo.setImageResource(R.drawable.word);
            } else if (Util.checkEndsWithInStringArray(filename,
                    NewaccessionsummaryActivity.this.getResources().getStringArray(
                            R.array.fileEndingExcel))) {
                holder.show_photo.setImageResource(R.drawable.xls);
            } else if (Util.checkEndsWithInStringArray(filename,
                    mContext.getResources().getStringArray(
                            R.array.fileEndingPpt))) {
                holder.show_photo.setImageResource(R.drawable.ppt);
            } else {
                holder.show_photo.setImageResource(R.drawable.default_icon);
            }

            return convertView;
        }



        public class ViewHolder {

            public ImageView show_photo;

            public TextView task_file_tv; //文件名称

            public ImageView deleteView;

            public TextView task_file_createday;

            public TextView task_file_from_user;
        }

    }

    @SuppressLint("NewApi")
    class UploadImgPostTask extends AsyncTask<String, Integer, JSONObject> {
        private List<File> uploadFileList;

        public UploadImgPostTask(List<File> fileList) {
            this.uploadFileList = fileList;
        }

        @Override
        protected void onPreExecute() {
            // The wait dialog is created once and reused on later publishes.
            if (waitDlg == null) {
                waitDlg = new WaitDialog(NewaccessionsummaryActivity.this);
                waitDlg.setStyle(1);
                waitDlg.setText("正在发布");
            }
            waitDlg.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // One client and one POST request serve every file; only the multipart entity is
            // replaced for each file.
            DefaultHttpClient httpclient = new DefaultHttpClient();

            httpclient.getParams().setParameter(
                    CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                        .permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            HttpPost httpPost = new HttpPost(params[0]);
            // Recreated per run, so ids from an earlier failed attempt are not sent again.
            attachIdList = new ArrayList<String>();
            try {
                // multipart/form-data
                for (final File file : uploadFileList) {
                    MyMultipartEntity mpEntity = new MyMultipartEntity(
                            HttpMultipartMode.BROWSER_COMPATIBLE, null,
                            Charset.forName("UTF-8"));
                    mpEntity.setProgressListener(new MyMultipartEntity.ProgressListener() {
                        @Override
                        public void transferred(long num) {
                            // Percentage of the current file sent; for example 524288 of 2097152
                            // bytes gives 100*524288/2097152 = 25. onProgressUpdate does nothing,
                            // so this is not displayed.
                            int progress = (int) (100L * num / file.length());
                            publishProgress(progress, (int) num); // 发送进度更新
                        }
                    });
                    mpEntity.addPart("uploadFile", new FileBody(file));// application/octet-stream
                    httpPost.setEntity(mpEntity);
                /*
                 * 文件上传的操作
				 */
                    final HttpResponse response = httpclient.execute(httpPost);

                    // Each upload succeeds only with HTTP 200 and a "result" of "0". Any other
                    // answer ends the task with null before the summary is posted, and ids
                    // gathered so far are dropped.
                    final String result = EntityUtils.toString(response.getEntity());
                    JSONObject resultJson = new JSONObject(result);
                    final String uploadResult = resultJson.getString("result");
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK && uploadResult.equals("0")) {
                        attachIdList.add(resultJson.getString("fileId"));
                    } else {
                        return null;
                    }
                }
                /*
                 * 试用期报告提交
				 */
                String formatTimestamp = Util.formatTimeString();
                String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
                String sign_start = "server" + formatTimestamp;
                String signMd5 = Util.md5(sign_start);
                String signBase64 = Base64Utils.encode(signMd5.getBytes());

                JSONObject paramJson = new JSONObject();
                // Uploaded ids come first and library ids after, each followed by a comma; for
                // example uploaded a, b and library c give "a,b,c," and fileNum 3.
                StringBuilder sb_attach = new StringBuilder();
                if (attachIdList.size() > 0) {
                    fileNum = attachIdList.size();
                    for (String str : attachIdList) {
                        sb_attach.append(str);
                        sb_attach.append(",");
                    }

                }
                if (doFileIdList != null && doFileIdList.size() > 0) {
                    for (String str : doFileIdList) {
                        fileNum  = fileNum + 1;
                        sb_attach.append(str);
                        sb_attach.append(",");
                    }

                }
                try {
                    paramJson.put("timestamp", formatTimestamp_base64);
                    paramJson.put("sign", signBase64);
                    paramJson.put("service_Type", "EmploymentService");//调用的服务
                    paramJson.put("service_Method", "probation");//调用的服务方法
                    paramJson.put("title", accessionSummary.getSummaryName());
                    paramJson.put("content", accessionSummary.getSummaryContent());
                    paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));//员工ID
                    // The trailing comma is cut off, and the fileId key is left out entirely when
                    // there are no attachments.
                    if (sb_attach.length() > 1) {
                        String fileId_exe = sb_attach.substring(0, sb_attach.length() - 1);
                        paramJson.put("fileId", fileId_exe);//附件
                    }

                    paramJson.put("auditId", cp_approve.getUserId());//审批人id
                    paramJson.put("hrId", cp_chaosong.getUserId());
                    paramJson.put("type", "1");
                    // Posts the summary JSON and parses the reply. A JSONException prints its
                    // trace and the task returns null.
                    return new JSONObject(ReqServer._postJson("http://www.app-server.example:12544", paramJson));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                // Any other exception during upload or submit is printed and the task returns
                // null.
                System.out.println(e);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // The dialog is closed whatever the outcome, before the result is checked.
            if (waitDlg.isShowing()) {
                waitDlg.close();
            }
            try {
                // Success needs a non-null reply whose "result" is "0"; otherwise a failure toast
                // is shown and the screen stays open so the user can retry.
                if (result != null && result.getString("result").equals("0")) {
                    Toast.makeText(NewaccessionsummaryActivity.this, "试用总结提交成功", Toast.LENGTH_SHORT)
                            .show();
                    Intent intent = new Intent();
                    if (accessionSummary != null) {
                        // The returned summary gets the attachment count, the server's objectId,
                        // type and state "1", and the local time formatted as yyyy-MM-dd HH:mm:ss.
                        accessionSummary.setFileNum(String.valueOf(fileNum));  //附件数量
                        accessionSummary.setSummaryId(result.getString("objectId"));
                        accessionSummary.setType("1");
                        accessionSummary.setSummaryState("1");
                        //获取当前时间装入报到去
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String accessionSummary_date = df.format(new Date());
                        accessionSummary.setSummaryCommitDate(accessionSummary_date);
                        ContactPeople cp_commit = new ContactPeople();
                        // The committer fields are copied from the cached login user; without that
                        // cache, no committer is set on the summary.
                        if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
                            ContactPeople cp = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
                            cp_commit.setUserId(cp.getUserId());
                            cp_commit.setUserName(cp.getUserName());
                            cp_commit.setPos(cp.getPos());
                            cp_commit.setHeadId(cp.getHeadId());
                            accessionSummary.setCp_commit(cp_commit);
                        }

                        intent.putExtra("accessionSummary", accessionSummary);
                    }
                    // A non-empty "jumplist" extra in the launching intent opens AccessionActivity
                    // with the summary; otherwise the summary is returned as this activity's
                    // result. The screen finishes either way.
                    if (!TextUtils.isEmpty(getIntent().getStringExtra("jumplist"))) {
                        intent.setClass(NewaccessionsummaryActivity.this, AccessionActivity.class);
                        startActivity(intent);
                    } else {
                        setResult(RESULT_OK, intent);//返回结果
                    }
                    NewaccessionsummaryActivity.this.finish();

                } else {
                    Toast.makeText(NewaccessionsummaryActivity.this, "试用总结提交失败，请重试", Toast.LENGTH_SHORT)
                            .show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }





}
