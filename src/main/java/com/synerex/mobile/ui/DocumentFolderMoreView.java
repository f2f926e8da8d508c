/*
 * Shows a full-screen popup of actions for one document folder and carries out the chosen action.
 * The constructor inflates the layout, then calls init, which wires each entry to the shared
 * fileClick listener and hides or relabels entries depending on whether the logged-in user owns
 * the folder. fileClick closes the popup, then opens a rename dialog, a contact picker for
 * sharing, or a delete confirmation. Renaming posts a signed request on a background thread and
 * reports back through folderRenameHandle, which shows a toast and asks a known hosting activity
 * to reload its folders.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.DocumentFolder;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.ConfirmDialog;
import com.synerex.mobile.view.NewEditDialog;

import org.json.JSONObject;

/** 文件管理界面文件夹更多弹出 */
public class DocumentFolderMoreView extends PopupWindow {

    private View parent;
    private Activity context;
    private AppContext cta;
    public TextView doc_file_more_collect; // 收藏
    public TextView doc_file_more_mark; // 标记
    public TextView doc_file_more_history; // 文件历史版本
    public TextView doc_file_more_moved; // 移动到
    public TextView doc_file_more_shared; // 共享到
    public TextView doc_file_more_shareTo;//文件夹推送到
    public TextView doc_file_more_cancel; // 取消
    public TextView doc_file_delete; // 删除
    /**
     * Logged-in user's id, read once in the constructor; it is an empty string when none is
     * stored, so ownership checks fail unless the folder's owner id is also empty.
     */
    private String userId;
    private DocumentFolder df;
    private LinearLayout doc_file_more_layout;
    private TextView doc_file_more_rename;//文件夹重命名
    /**
     * Caller-supplied value with two uses: a value of 24 forces the share entry visible, and it is
     * the request code when the contact picker is started.
     */
    private int type;

    public DocumentFolderMoreView(Activity context, DocumentFolder df, int type) {
        super(context);
        this.context = context;
        cta = (AppContext) context.getApplicationContext();
        userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
        this.df = df;
        this.type= type;

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        parent = mInflater.inflate(R.layout.document_file_more_view, null);
        // The popup fills the whole window, so the touch listener in init decides whether a tap
        // landed on the menu or on the dimmed area around it.
        setContentView(parent);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        // 设置外部可以触发
        setOutsideTouchable(true);
        // init reads parent, df, userId and context, so it must run after all of them are set.
        init();
    }

    public void init() {
        // 文件重命名
        doc_file_more_rename = (TextView) parent.findViewById(R.id.doc_file_more_rename);
        doc_file_more_rename.setOnClickListener(fileClick);
        // 标记
        doc_file_more_mark = (TextView) parent.findViewById(R.id.doc_file_more_mark);
        doc_file_more_mark.setOnClickListener(fileClick);
        // 收藏
        doc_file_more_collect = (TextView) parent.findViewById(R.id.doc_file_more_collect);
        doc_file_more_collect.setOnClickListener(fileClick);
        // 文件历史版本
        doc_file_more_history = (TextView) parent
                .findViewById(R.id.doc_file_more_history);
       // Version history is hidden for folders; its listener is still attached, so it would only
       // close the popup if it were ever shown.
       doc_file_more_history.setVisibility(View.GONE);
        doc_file_more_history.setOnClickListener(fileClick);
        // 二维码只属于文件
        parent.findViewById(R.id.doc_file_more_qrcode).setVisibility(View.GONE);
        // 共享到
        doc_file_more_shared = (TextView) parent
                .findViewById(R.id.doc_file_more_shared);
        // 移动到
        doc_file_more_moved = (TextView) parent
                .findViewById(R.id.doc_file_more_moved);
        doc_file_more_moved.setOnClickListener(fileClick);
        // 推送到
        doc_file_more_shareTo = (TextView) parent
                .findViewById(R.id.doc_file_more_shareTo);
        doc_file_more_shareTo.setOnClickListener(fileClick);


        // 自己的文件夹隐藏移动选项
        if (df.getUserId() != null && df.getUserId().equals(userId)) {
            // Owner case: moving is hidden and the share entry gets the re-share label. Other
            // users see the personal-documents label, but clicking it does nothing because the
            // shared branch in fileClick also checks ownership.
            doc_file_more_moved.setVisibility(View.GONE);
            doc_file_more_shared.setText(context.getResources().getString(R.string.re_shared));
        } else {
            doc_file_more_shared.setText(context.getResources().getString(R.string.re_persondocument));
        }
        doc_file_more_shared.setOnClickListener(fileClick);
        // 取消
        doc_file_more_cancel = (TextView) parent
                .findViewById(R.id.doc_file_more_cancel);
        doc_file_more_cancel.setOnClickListener(fileClick);
        // 删除
        doc_file_delete = (TextView) parent.findViewById(R.id.doc_file_delete);
        doc_file_delete.setOnClickListener(fileClick);

        // The bounds of this layout are what the touch listener compares tap coordinates against.
        doc_file_more_layout = (LinearLayout) parent.findViewById(R.id.doc_file_more_layout);


        //普通文件夹共享按钮显示
        if (type == 24) {
            // Only a type of 24 changes this entry; for any other type its visibility stays as the
            // layout declares it.
            doc_file_more_shared.setVisibility(View.VISIBLE);
        }

        parent.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                //获取触摸坐标与布局范围
                int x = (int) event.getX();
                int y = (int) event.getY();
                int top = doc_file_more_layout.getTop();
                int left = doc_file_more_layout.getLeft();
                int width = doc_file_more_layout.getWidth();
                int height = doc_file_more_layout.getHeight();
                // Only a finger lift is checked, against the menu box. Example: with left 40 and
                // width 600, a lift at x 20 or x 700 dismisses, while x 300 with y inside
                // top..top+height keeps the popup open.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    //当点击部分为doc_file_more_layout以外时才dismiss()
                    if (x < left || x > left + width) {
                        dismiss();
                    }
                    if (y < top || y > top + height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the background, including those inside
                // the menu box that no entry handled.
                return true;
            }
        });
    }

    private View.OnClickListener fileClick = new View.OnClickListener() {
        public void onClick(View v) {
            // Every click closes the popup first, so the dialogs and activities opened below
            // appear without the menu behind them.
            if (isShowing()) {
                dismiss();
            }
            switch (v.getId()) {
                case R.id.doc_file_more_rename:
                    final NewEditDialog editDialog = new NewEditDialog(context);
                    // Input is capped at 15 characters; the current folder name is shown only as a
                    // hint, so the field starts empty.
                    editDialog.setMaxInputLenth(15);
                    editDialog.setTitle("请输入新的文件夹名称");
                    editDialog.setToastText("文件夹名称不能为空");
                    editDialog.setHint(df.getFileFolderName());
                    editDialog.setRightListener(new NewEditDialog.RightListener() {
                        @Override
                        public void OnRightClickListener(String content) {
                            // All spaces are removed, not just the outer ones, so " My Docs "
                            // becomes "MyDocs"; input that is only spaces gives an empty name and
                            // no request is sent.
                            String filename = editDialog.getEditContent().trim().replace(" ", "");
                            if (!TextUtils.isEmpty(filename)) {
                                folderRename(df.getFileFolderId(), filename);
                            }
                        }
                    });
                    editDialog.show();
                    break;
                case R.id.doc_file_more_shared:
                    // Only the owner can share. The picker result comes back to the hosting
                    // activity with type as its request code, so that activity must handle it.
                    if (userId.equals(df.getUserId())) {
                        Intent intent = new Intent(context,
                                NewSelectContactActivity.class);
                        Bundle databundle = new Bundle();
                        databundle.putString("whichSelect","takepart");
                        databundle.putString("dojob","chat");
                        intent.putExtras(databundle);
                        context.startActivityForResult(intent, type);
                    }
                    break;
                case R.id.doc_file_delete:
                    final ConfirmDialog confirmDialog = new ConfirmDialog(context,"提示", "确定要删除该文件夹吗", "确认", "取消");
                    confirmDialog.show();
                    confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                        @Override
                        public void doConfirm() {
                            // The deletion is handed to DeleteFolder with the current user and the
                            // folder id, and the dialog closes immediately without waiting for its
                            // result.
                            new DeleteFolder(context,userId,df.getFileFolderId()).execute();
                            confirmDialog.dismiss();
                        }

                        @Override
                        public void doCancel() {
                            // Cancelling only closes the dialog; the folder is left untouched.
                            confirmDialog.cancel();
                        }
                    });

                    break;
                // Mark, collect, history, move, push and cancel have no case here, so clicking
                // them only closes the popup.
                default:
                    break;
            }
        }

    };


    /**
     * 重命名
     * @param fileFolderId
     * @param newfoldername
     */
    public void folderRename(final String fileFolderId, final String newfoldername) {
        // The request runs on a new thread because it blocks on the network. Without a network
        // nothing is sent and no message reaches the handler, so the user gets no toast.
        new Thread(new Runnable() {

            @Override
            public void run() {

                if (NetUtils.hasNetwork(context)) {
                    String formatTimestamp = Util.formatTimeString();
                    String formatTimestamp_base64 = Base64Utils
                            .encode(formatTimestamp.getBytes());

                    // The signature is built from the same timestamp sent above: MD5 of "server"
                    // plus the timestamp, uppercased, then Base64-encoded, so both fields must
                    // come from one formatTimeString call.
                    String sign_start = "server" + formatTimestamp;
                    String signMd5 = Util.md5(sign_start).toUpperCase();
                    String signBase64 = Base64Utils.encode(signMd5.getBytes());

                    JSONObject paramJson = new JSONObject();
                    try {
                        paramJson.put("timestamp", formatTimestamp_base64);
                        paramJson.put("sign", signBase64);
                        paramJson.put("service_Type", "CFileService");
                        paramJson.put("service_Method", "folderRename");

                        paramJson.put("id", userId);
                        paramJson.put("name", newfoldername);
                        paramJson.put("fileFolderId", fileFolderId);
                        paramJson.put("deviceType", "4");
                        // Blocking POST; the response body must parse as a JSON object or the
                        // catch below reports failure.
                        JSONObject response = new JSONObject(ReqServer._postJson("http://api.example:12544",paramJson));
                        Log.d("renamefolder:","文件夹重命名,"+paramJson);
                        // A result of "0" maps to message 2 (success) and "1" to message 1
                        // (failure); any other result sends nothing, so the user sees no feedback.
                        if(response.getString("result").equals("0")){
                            folderRenameHandle.sendMessage(folderRenameHandle
                                    .obtainMessage(2, response));
                        }else if(response.getString("result").equals("1")){
                            folderRenameHandle.sendMessage(folderRenameHandle
                                    .obtainMessage(1, response));
                        }
                    } catch (Exception e) {
                        // Any exception, including a missing result field or an unparsable
                        // response, is reported as failure with a null payload.
                        folderRenameHandle.sendMessage(folderRenameHandle
                                .obtainMessage(1, null));
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Created without a Looper, this Handler posts to the thread that built the popup, which lets
     * the worker thread's messages safely show toasts and refresh views.
     */
    Handler folderRenameHandle = new Handler() {
        public void handleMessage(Message msg) {
            Log.d("handleMessage", "msg.what:" + msg.what);
            switch (msg.what) {
                case 1:
                    /**
                     * 重命名失败
                     */
                    Toast.makeText(context,"文件夹重命名失败！", 1000).show();
                    break;
                case 2:
                    /**
                     * 重命名成功
                     */
                    JSONObject obj = (JSONObject) msg.obj;

                    // Only these two activity types are refreshed by reloading their folder list
                    // with getDatas(1, 6); any other host just shows the toast and keeps the old
                    // name on screen.
                    if(context instanceof DocumentPersonActivity){
                        DocumentPersonActivity dpa = (DocumentPersonActivity)context;
                        // 更新文件夹
                        dpa.getDatas(1, 6);
                    }else if(context instanceof DocumentTrainActivity){
                        DocumentTrainActivity dpa = (DocumentTrainActivity)context;
                        // 更新文件夹
                        dpa.getDatas(1, 6);
                    }
                    Toast.makeText(context,"文件夹重命名成功！", 1000).show();
                    break;
            }
        }
    };

}
