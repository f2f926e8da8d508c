/*
 * Shows one customer contact, lets the user edit it and change its head picture, and saves the
 * edit to the server. onCreate reads the contact passed in the intent into customerC and starts
 * GetContactDetailTask, which fetches the contact's details and fills the fields. The save button
 * runs updateContact, which validates the input and copies the form into customerNew. If a new
 * picture was chosen, UploadUserImgPost sends it first and puts the returned file id in
 * customerNew, then chains AddContactTask. Otherwise AddContactTask runs directly and returns
 * customerNew to the caller on success. The two save tasks share the waitDlg field, so one dialog
 * spans the whole upload-then-save sequence.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.CustomerContacter;
import com.synerex.mobile.entity.NativeImage;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.ImageCropCommon;
import com.synerex.mobile.util.ImageProduce;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.PictureUtil;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.ListPopupView;
import com.synerex.mobile.view.WaitDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactPeopleDetailActivity extends WrapActivity
{

    /**
     * Image helper created in initComponents. It is handed to ImageCropCommon for the camera path,
     * and onActivityResult delegates request codes 13 and 14 to it.
     */
    private ImageProduce produce;
    private ImageView headIcon_iv;
    private EditText name_et, mobilephone_et, telephone_et, pos_et, content_et;
    /**
     * customerC is the contact received from the caller and refreshed from the server. customerNew
     * is built only when saving and is what goes back to the caller.
     */
    private CustomerContacter customerC, customerNew;
    /**
     * Shared by UploadUserImgPost and AddContactTask and created lazily by whichever runs first.
     * GetContactDetailTask uses its own field of the same name instead.
     */
    private WaitDialog waitDlg;

    /**
     * Pops up a two-item chooser anchored to the tapped view: gallery or camera. The gallery path
     * finishes in onActivityResult under request code 22.
     */
    private void selectHeadIcon(View v)
    {
        ListPopupView pop = new ListPopupView(this);
        pop.addItem("浏览相册");
        pop.addItem("手机拍照");
        pop.setItemOnClickListener(new ListPopupView.OnItemOnClickListener()
        {

            @Override
            public void onItemClick(String itemName, int position)
            {
                // Position follows the order of the addItem calls above: 0 is the album and 1 is
                // the camera.
                switch (position)
                {
                    case 0:// 浏览相册
                        // Request code 22 must match the case in onActivityResult that reads the
                        // picked image's file path.
                        Intent intent = new Intent("android.intent.action.PICK", android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, 22);
                        break;
                    case 1:// 手机拍照
                        ImageCropCommon icc = new ImageCropCommon(ContactPeopleDetailActivity.this, produce);
                        icc.selectImagePop(null, screenWidth);
                        // The action is set on produce after selectImagePop, and the chooser popup
                        // is then closed and cancelled.
                        produce.setActon(19);
                        icc.getPopSelectImage().closeOptionsMenu();
                        icc.getPopSelectImage().cancel();
                        break;
                    default:
                        break;
                }

            }
        });

        pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Dispatches on the view id. Only the head icon container is handled, and it opens the picture
     * chooser anchored to that view.
     */
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.head_icon_rl:
                selectHeadIcon(v);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_contactperson);
        // The caller must supply this extra. customerC is dereferenced without a null check in the
        // detail and save tasks.
        customerC = (CustomerContacter) getIntent().getSerializableExtra("CUSTOMERCONTACTER");
        initComponents();
    }

    /**
     * Skips the input manager when the window's soft input mode is already the hidden state. It
     * also skips it when nothing has focus, because the window token comes from the focused view.
     */
    private void hideSoftInput()
    {
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        {
            // 隐藏软键盘
            if (getCurrentFocus() != null)
            {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * A non-null value means the user picked a new picture since opening the screen. updateContact
     * then uploads it before saving.
     */
    private LoadedImage image_upload;

    /**
     * Keeps the image for a later upload. The preview changes only when the image carries a
     * bitmap; the file is still kept otherwise.
     */
    public void updateUserImg(LoadedImage image)
    {
        image_upload = image;
        if (image.getBitmap() != null)
            headIcon_iv.setImageBitmap(image.getBitmap());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled or failed results are ignored, so an earlier chosen picture stays in place.
        if (resultCode == RESULT_OK)
        {
            String fileName = null;
            switch (requestCode)
            {
                case 22:
                    // Asks MediaStore only for the DATA column, which holds the file path of the
                    // picked image.
                    String[] projection =
                        {
                            MediaStore.Images.Media.DATA
                        };
                    Uri uri = data.getData();
                    CursorLoader cursorLoader = new CursorLoader(this, uri, projection, null, null, null);
                    // loadInBackground is called directly here, so the query runs synchronously on
                    // the main thread before the path is read.
                    Cursor cursor = cursorLoader.loadInBackground();
                    cursor.moveToFirst();
                    // Only the first row is used, because a single pick returns one image.
                    String picPath = cursor.getString(cursor.getColumnIndex(projection[0]));
                    if (picPath != null && picPath.length() > 0)
                    {
                        File file = new File(picPath);
                        // The picked file is shrunk with the 480 by 800 arguments. A null result
                        // leaves the previous picture unchanged.
                        NativeImage ni = PictureUtil.compressImage(480, 800, file);
                        if (ni != null)
                        {
                            File file_deal = new File(ni.getFilepath());
                            LoadedImage imageupload = new LoadedImage(file_deal, ni.getBitmap());
                            // The name comes from the original gallery file, while the uploaded
                            // file is the compressed one at ni's path.
                            fileName = file.getName();
                            imageupload.setFileName(fileName);
                            updateUserImg(imageupload);
                        }
                    }
                    break;
                case 13: // 拍照后裁剪图片
                    produce.doCrop();
                    break;
                case 14: // 浏览相册后裁剪图片
                    // Stores the picked URI on produce before cropping, because the crop works
                    // from that URI.
                    produce.setCropUri(data.getData());
                    produce.doCrop();
                    break;
                case 15: // 根据数据拿到裁剪后的图片
                    Bundle extras = data.getExtras();
                    if (extras != null)
                    {
                        // The cropped bitmap comes back in the "data" extra. When it is missing,
                        // nothing is updated.
                        Bitmap photo = extras.getParcelable("data");
                        if (photo != null)
                        {
                            NativeImage ni = PictureUtil.compressHeadImageByBitmap(480, 800, photo);
                            if (ni != null)
                            {

                                File file_deal = new File(ni.getFilepath());
                                LoadedImage imageupload = new LoadedImage(file_deal, ni.getBitmap());
                                // Unlike the gallery case, the name here is the compressed file's
                                // own name, since no original file exists.
                                fileName = file_deal.getName();
                                imageupload.setFileName(fileName);
                                updateUserImg(imageupload);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Binds the form views, creates produce, and triggers the initial detail load. produce must
     * exist before any picture is chosen, because both picker paths use it.
     */
    private void initComponents()
    {
        headIcon_iv = (ImageView) findViewById(R.id.headIcon_iv);
        name_et = (EditText) findViewById(R.id.name_et);
        mobilephone_et = (EditText) findViewById(R.id.mobile_et);
        telephone_et = (EditText) findViewById(R.id.telephone_et);
        pos_et = (EditText) findViewById(R.id.pos_et);
        content_et = (EditText) findViewById(R.id.content_et);
        produce = new ImageProduce(this);
        findViewById(R.id.content_sv).setOnTouchListener(new View.OnTouchListener()
        {

            // Returning false lets the scroll view still handle the touch, so scrolling works
            // while the keyboard is dismissed.
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                hideSoftInput();
                return false;
            }
        });

        // Without a connection, no detail request is made. The fields then stay empty apart from
        // the default layout.
        PhoneState ps = new PhoneState(cta);
        if (ps.isConnectedToInternet())
            new GetContactDetailTask().execute();
        else
            Toast.makeText(this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
    }

    /**
     * Mobile, telephone and position are written only when non-empty, so empty server values leave
     * whatever the fields held. Content is always written, and the name is set separately by the
     * caller.
     */
    private void fillUI()
    {
        if (!TextUtils.isEmpty(customerC.getMobilephone()))
            mobilephone_et.setText(customerC.getMobilephone());
        if (!TextUtils.isEmpty(customerC.getTelephone()))
            telephone_et.setText(customerC.getTelephone());
        if (!TextUtils.isEmpty(customerC.getPos()))
            pos_et.setText(customerC.getPos());
        content_et.setText(customerC.getContent());
    }

    @Override
    protected void initTopMenu()
    {
        super.initTopMenu();
        // Clears what the superclass placed in both title containers, so only the back and save
        // buttons added below remain.
        leftTitle.removeAllViews();
        rightTitle.removeAllViews();
        TextView tv_title = (TextView) findViewById(R.id.title_maintitle);
        tv_title.setText("客户联系人资料");
        Button backBtn = addLeftButton();
        backBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // The right button is the save action. Each tap starts a new validation and save attempt.
        TextView rightBtn = addRightButton();
        rightBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                updateContact();
            }
        });
    }

    /**
     * Reuses the inherited tv_finish view as a "save" label and attaches it to the right title
     * container.
     */
    @Override
    public TextView addRightButton()
    {
        // 提交按钮-----
        tv_finish.setVisibility(View.VISIBLE);
        tv_finish.setText("保存");
        rightTitle.addView(tv_finish);
        return tv_finish;
    }

    @Override
    public Button addLeftButton()
    {
        // 返回按钮---
        Button backBtn = new Button(this);
        setImageByOriginalSize(backBtn, R.drawable.return_btn_selector, leftTitle);
        // Only the left padding is converted from dp. The top, right and bottom values are raw
        // pixels.
        leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
        leftTitle.addView(backBtn);
        backBtn.setGravity(Gravity.LEFT);
        return backBtn;
    }

    /**
     * The name and mobile phone fields are required. The first empty one stops the save with its
     * own toast, and the name is checked before the mobile phone.
     */
    private void updateContact()
    {
        if (StringUtils.isNullOrEmpty(name_et.getText().toString()))
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
        else if (StringUtils.isNullOrEmpty(mobilephone_et.getText().toString()))
            Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
        else
        {
            // A new object is built each time, carrying over the customer and user ids from
            // customerC so that the server edits the same contact.
            customerNew = new CustomerContacter();
            customerNew.setCustomerId(customerC.getCustomerId());
            customerNew.setUserId(customerC.getUserId());

            // Keeps the existing picture id by default. A successful upload overwrites it with the
            // new file id.
            customerNew.setHeadId(customerC.getHeadId());
            customerNew.setUsername(name_et.getText().toString());
            customerNew.setMobilephone(mobilephone_et.getText().toString());
            customerNew.setTelephone(telephone_et.getText().toString());
            customerNew.setPos(pos_et.getText().toString());
            customerNew.setContent(content_et.getText().toString());

            PhoneState phoneState = new PhoneState(cta);
            if (!phoneState.isConnectedToInternet())
                Toast.makeText(this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
            else
            {
                // With a new picture, the save runs only after the upload succeeds. Without one,
                // the contact is saved straight away.
                if (image_upload != null)
                    updateCustomerContact();
                else
                    new AddContactTask().execute();
            }
        }
    }

    /**
     * Checks the chosen file's size before starting the upload task.
     */
    private void updateCustomerContact()
    {
        File imgFile = image_upload.getImageFile();
        long before_fileSize = imgFile.length();
        // An empty or unreadable file reports length 0, and this branch shows a toast instead of
        // uploading.
        if (before_fileSize == 0)
        {
            Toast.makeText(this, "该文件大小超过" + 20 + "M，请重新选择!", Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Integer division truncates. For example, 21,000,000 bytes gives 20 and is uploaded,
            // while 22,020,096 bytes gives 21 and returns before any upload starts.
            long fileSizeMB = before_fileSize / (1024 * 1024);
            if (fileSizeMB > 20)
            {
                return;
            }
            new UploadUserImgPost().execute();
        }
    }

    /**
     * Posts the chosen picture as a multipart form and reports progress while sending. It returns
     * "0" on success, "1" on a rejected upload and null on an exception. Success chains
     * AddContactTask.
     */
    private class UploadUserImgPost extends AsyncTask<Void, Integer, String>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Creates the shared dialog only once, so AddContactTask can reuse it after the
            // upload.
            if (waitDlg == null)
            {
                waitDlg = new WaitDialog(ContactPeopleDetailActivity.this);
                waitDlg.setStyle(1);
            }
            waitDlg.setText("正在上传头像");
            waitDlg.show();
        }

        @SuppressLint("NewApi")
        @Override
        protected String doInBackground(Void... params)
        {
            String uploadUrl = "http://www.appserver.example/FileUtils/fileupload!fileupload?";
            String s_timestamp = Util.formatTimeString();
            // The timestamp is Base64 encoded for the query. The sign is the Base64 of Util.md5
            // applied to "server" followed by the same timestamp. The other two tasks use the same
            // scheme.
            String s_timestamp_base64 = Base64Utils.encode(s_timestamp.getBytes());
            String s_sign_start = "server" + s_timestamp;
            String s_sign_smd5 = Util.md5(s_sign_start);
            String s_sign_base64 = Base64Utils.encode(s_sign_smd5.getBytes());
            // The user id comes from cta's shared preferences and falls back to an empty string
            // when no login id is stored.
            uploadUrl = uploadUrl + "timestamp=" + s_timestamp_base64 + "&sign=" + s_sign_base64 + "&userId=" + cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "") + "&deviceType=" + 4 + "&netType=" + 1;
            // "1" is the default failure code, changed to "0" only when both checks below pass.
            String result = "1";
            DefaultHttpClient httpclient = new DefaultHttpClient();
            httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
            {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            HttpPost httpPost = new HttpPost(uploadUrl);
            try
            {
                // 设置类型等
                MyMultipartEntity mpEntity = new MyMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
                // 定时返回上传进度
                mpEntity.setProgressListener(new MyMultipartEntity.ProgressListener()
                {
                    @Override
                    public void transferred(long num)
                    {
                        // Converts bytes sent into a percentage of the file length. For example,
                        // 50,000 of 200,000 bytes gives 25. Both the percent and the raw count are
                        // published.
                        int percent = (int) (100L * num / image_upload.getImageFile().length());
                        publishProgress(percent, (int) num);
                    }
                });
                // 定义要上传的文件
                FileBody filebody = new FileBody(image_upload.getImageFile());
                // 封装文件表单
                mpEntity.addPart("uploadFile", filebody);
                // 开始上传
                httpPost.setEntity(mpEntity);
                // Runs the request synchronously on the task's background thread.
                HttpResponse response = httpclient.execute(httpPost);
                HttpEntity entity = response.getEntity();
                String s = EntityUtils.toString(entity);
                JSONObject jsonObject = new JSONObject(s);
                // getString throws when the body has no "result" key. The exception handler below
                // then turns that into a null result.
                String uploadResult = jsonObject.getString("result");

                // Success needs both HTTP 200 and a JSON result of "0".
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK && uploadResult.equals("0"))
                {
                    // The server's file id becomes the contact's picture id and is sent by
                    // AddContactTask.
                    customerNew.setHeadId(jsonObject.getString("fileId"));
                    result = "0";
                }
                else
                {
                    result = "1";
                }
            }
            catch (Exception e)
            {
                System.out.println(e);
                // null marks an exception, which onPostExecute reports the same way as a rejected
                // upload.
                result = null;
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // On success the dialog is left open, because AddContactTask reuses it and closes it
            // when the save ends.
            if (result == null)
            {
                if (waitDlg.isShowing())
                    waitDlg.close();
                Toast.makeText(ContactPeopleDetailActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
            }
            else if ("0".equals(result))
            {
                new AddContactTask().execute();
            }
            else
            {
                if (waitDlg.isShowing())
                    waitDlg.close();
                Toast.makeText(ContactPeopleDetailActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the edited contact to the server as an addUser call. On result "0" it returns
     * customerNew to the caller and finishes the screen. Any other result, or null on an error,
     * only shows a toast.
     */
    private class AddContactTask extends AsyncTask<Void, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            if (waitDlg == null)
            {
                waitDlg = new WaitDialog(ContactPeopleDetailActivity.this);
                waitDlg.setStyle(1);
            }
            waitDlg.setText("正在修改联系人信息");
            // The dialog may already be showing from the upload, so show is called only when it is
            // not.
            if (!waitDlg.isShowing())
                waitDlg.show();
        }

        @Override
        protected String doInBackground(Void... params)
        {
            String service_Type_Method = "CustomerService";
            String server_method = "addUser";
            String id = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
            String s_timestamp = Util.formatTimeString();
            String s_timestamp_base64 = Base64Utils.encode(s_timestamp.getBytes());
            String s_sign_start = "server" + s_timestamp;
            String s_sign_smd5 = Util.md5(s_sign_start);
            String s_sign_base64 = Base64Utils.encode(s_sign_smd5.getBytes());

            JSONObject jsonobj = new JSONObject();
            /** 参数信息 */
            try
            {
                jsonobj.put("timestamp", s_timestamp_base64);// 设置当前时间戳
                jsonobj.put("sign", s_sign_base64);

                jsonobj.put("service_Type", service_Type_Method);
                jsonobj.put("service_Method", server_method);
                jsonobj.put("id", id);
                // The ids come from customerC. updateContact copied the same values into
                // customerNew.
                jsonobj.put("customerId", customerC.getCustomerId());
                jsonobj.put("userId", customerC.getUserId());

                jsonobj.put("headId", customerNew.getHeadId());
                jsonobj.put("username", customerNew.getUsername());
                // Optional fields are sent only when non-empty. The username and picture id are
                // always set.
                if (!StringUtils.isNullOrEmpty(customerNew.getMobilephone()))
                    jsonobj.put("mobilephone", customerNew.getMobilephone());
                if (!StringUtils.isNullOrEmpty(customerNew.getPos()))
                    jsonobj.put("pos", customerNew.getPos());
                if (!StringUtils.isNullOrEmpty(customerNew.getTelephone()))
                    jsonobj.put("telephone", customerNew.getTelephone());
                if (!StringUtils.isNullOrEmpty(customerNew.getContent()))
                    jsonobj.put("content", customerNew.getContent());

            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
                return null;
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
                return null;
            }

            String result;
            try
            {
                // The reply is parsed as JSON. A non-JSON or missing reply throws and yields null.
                JSONObject jb = new JSONObject(ReqServer._postJson("http://www.appserver.example:12544", jsonobj));
                if ("0".equals(jb.getString("result")))
                {
                    // On success, the server's returned user id is stored as customerNew's id
                    // before the object goes back to the caller.
                    customerNew.setId(jb.getString("userId"));
                }
                // The raw result code is returned even when it is not "0", so onPostExecute can
                // show it in the failure toast.
                result = jb.getString("result");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                return null;
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
                return null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // Closes the dialog in every outcome, including one left open by the upload task.
            if (waitDlg.isShowing())
                waitDlg.close();
            if (result == null)
                Toast.makeText(ContactPeopleDetailActivity.this, "保存联系人失败", Toast.LENGTH_SHORT).show();
            else if ("0".equals(result))
            {
                Toast.makeText(ContactPeopleDetailActivity.this, "保存联系人成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                // Hands the saved contact back under the same key used to receive it in onCreate.
                intent.putExtra("CUSTOMERCONTACTER", customerNew);
                setResult(RESULT_OK, intent);
                finish();
            }
            else
                Toast.makeText(ContactPeopleDetailActivity.this, "添加联系人失败" + result, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Fetches the contact's current details with a userDetail call, keyed by customerC's user id.
     * On result "0" it copies them into customerC and the form.
     */
    private class GetContactDetailTask extends AsyncTask<Void, Void, JSONObject>
    {
        /**
         * This field shadows the activity's waitDlg, so this dialog is separate from the one used
         * when saving.
         */
        private WaitDialog waitDlg;

        @Override
        protected void onPreExecute()
        {
            if (waitDlg == null)
            {
                waitDlg = new WaitDialog(ContactPeopleDetailActivity.this);
                waitDlg.setStyle(1);
            }
            waitDlg.setText("正在获取详细资料");
            waitDlg.show();
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(Void... params)
        {
            String service_Type_Method = "CustomerSearchService";
            String server_method = "userDetail";
            String id = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
            String s_timestamp = Util.formatTimeString();
            String s_timestamp_base64 = Base64Utils.encode(s_timestamp.getBytes());
            String s_sign_start = "server" + s_timestamp;
            String s_sign_smd5 = Util.md5(s_sign_start);
            String s_sign_base64 = Base64Utils.encode(s_sign_smd5.getBytes());

            JSONObject jsonobj = new JSONObject();
            /** 参数信息 */
            try
            {
                jsonobj.put("timestamp", s_timestamp_base64);// 设置当前时间戳
                jsonobj.put("sign", s_sign_base64);

                jsonobj.put("service_Type", service_Type_Method);
                jsonobj.put("service_Method", server_method);
                jsonobj.put("id", id);
                // Only the contact's user id identifies the record here, while saving also sends
                // the customer id.
                jsonobj.put("userId", customerC.getUserId());
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
                return null;
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
                return null;
            }

            try
            {
                return new JSONObject(ReqServer._postJson("http://www.appserver.example:12544", jsonobj));
            }
            catch (JSONException e)
            {
                e.printStackTrace();

            }
            catch (Exception e1)
            {
                e1.printStackTrace();

            }
            // Both parse errors and request failures fall through to null, which onPostExecute
            // reports as a failed load.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result)
        {
            super.onPostExecute(result);
            if (waitDlg != null && waitDlg.isShowing())
            {
                waitDlg.close();
            }
            if (result == null)
            {
                Toast.makeText(ContactPeopleDetailActivity.this, "获取客户联系人详情失败", Toast.LENGTH_SHORT).show();
            }
            else
            {
                try
                {
                    // The six keys are read in order before fillUI. If any key is missing,
                    // getString throws, and the catch below skips filling entirely.
                    if ("0".equals(result.getString("result")))
                    {
                        customerC.setHeadId(result.getString("headId"));
                        customerC.setUsername(result.getString("username"));
                        customerC.setMobilephone(result.getString("mobilephone"));
                        customerC.setPos(result.getString("pos"));
                        customerC.setTelephone(result.getString("telephone"));
                        customerC.setContent(result.getString("content"));
                        fillUI();
                        // The picture is loaded from the download path followed by the refreshed
                        // headId.
                        ImageLoader.getInstance().displayImage("http://www.appserver.example/rest/download/" + customerC.getHeadId(), headIcon_iv, Util.getContactsViewPagerOption());
                        // The name is set here because fillUI does not touch the name field.
                        name_et.setText(customerC.getUsername());
                    }
                    else
                    {
                        // The server's non-zero result code is appended to the failure message.
                        Toast.makeText(ContactPeopleDetailActivity.this, "获取客户联系人详情失败" + result.getString("result"), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

}
