/*
 * Shows the user's recent chat conversations and an optional list of cached helper messages, and
 * starts group chats either from a set of picked contacts or from a picked task. Conversations
 * come from EMChatManager; only non-empty ones are kept, and they are sorted newest first. refresh
 * reloads them into the list the adapter was built with, on resume and whenever the fragment is
 * shown again. Group launches run through onActivityResult. A contact pick builds member ids, a
 * name and head ids, then registers a private group. A task pick fetches task detail on a worker
 * thread and hands the reply to taskDetailHandler on the main thread, which calls launchTaskChat
 * to open the existing group or create one through launchChat. The isLaunchChat flag is shared by
 * all these steps so a second launch cannot start while one is running.
 */
package com.synerex.mobile.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContact;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.NetUtils;
import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.adapter.ChatAllHistoryAdapter;
import com.synerex.mobile.adapter.HelperChatAdapter;
import com.synerex.mobile.db.InviteMessgeDao;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.HelperMessage;
import com.synerex.mobile.entity.Task;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.task.AddGroupTask;
import com.synerex.mobile.task.LaunchTaskChat;
import com.synerex.mobile.ui.ChatActivity;
import com.synerex.mobile.ui.CootaskHelperActivity;
import com.synerex.mobile.ui.MainActivity;
import com.synerex.mobile.ui.NewSelectContactActivity;
import com.synerex.mobile.ui.ReceiveJoinActivity;
import com.synerex.mobile.ui.TasklistActivity;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.TitlePopup;
import com.synerex.mobile.view.WaitDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class NewChatAllHistoryFragment extends Fragment {
    /**
     * Set by onHiddenChanged and read by onResume. It starts false, so the first resume refreshes
     * the list.
     */
    private boolean hidden;
    private ListView listView;
    private ChatAllHistoryAdapter adapter;
    private ListView listView_helper;
    private HelperChatAdapter helpAdapter;
    private InputMethodManager inputMethodManager;
    /**
     * Handed to ChatAllHistoryAdapter in onActivityCreated. refresh clears and refills this same
     * instance, then calls notifyDataSetChanged, instead of assigning a new list.
     */
    private List<EMConversation> conversationList;
    private EditText query;
    private ImageButton clearSearch;
    /**
     * Reloaded from EMGroupManager on every conversation click and searched for a group whose id
     * equals the conversation's user name.
     */
    private List<EMGroup> groups;
    public RelativeLayout errorItem;
    public TextView errorText;
    /**
     * Login user id read from shared preferences in onActivityCreated, with an empty string when
     * absent. It goes into request payloads and is passed to the Util helpers that build member
     * lists.
     */
    private String userid;
    UserLogDao userLogDao;
    UserLog userLog;

    /**
     * Task returned by TasklistActivity. taskDetailHandler fills in status, header, creator and
     * participants, and launchChat later reads its task id.
     */
    private Task taskDynamic;
    /**
     * Chat-server group id taken from the task detail reply. When it is empty, launchTaskChat
     * creates a new group, and launchChat then stores the new id here.
     */
    private String imGroupId;
    /**
     * Local group id from the task detail reply, forwarded to ChatActivity as groupId_local.
     */
    private String groupId;
    /**
     * Guard that is set while a group launch is in progress so repeated triggers are ignored.
     * Every success, failure and early-return path below clears it, and onPause clears it as well.
     */
    private boolean isLaunchChat = false;
    /**
     * Created lazily on the first task pick and reused afterwards. taskDetailHandler closes it in
     * every branch that ends the request.
     */
    private WaitDialog launchChatDialog;

    /**
     * Request codes for startActivityForResult. onActivityResult switches on them only when the
     * result is RESULT_OK.
     */
    private final int SELECT_TASK_CHAT = 3;
    private final int ENTER_CHAT_ACTIVITY = 1;
    private final int SELECT_TASK_TAKEPART = 2;

    /**
     * Clearing the guard here means a launch that was interrupted by leaving the screen cannot
     * block later launches.
     */
    @Override
    public void onPause() {
        super.onPause();
        isLaunchChat = false;
    }

    /**
     * 弹出标题栏右侧菜单
     *
     * @param v
     */
    public void openTitlePop(View v) {
        // Positions 0, 1 and 2 in the switch below follow the order of these addAction calls, so
        // adding or reordering entries must keep them in step.
        TitlePopup titlepop = new TitlePopup(getActivity());
        titlepop.addAction("发起群聊");
        titlepop.addAction("任务群聊");
        titlepop.addAction("邀请好友");
        titlepop.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(String item, int position) {
                // Each branch first saves a UserLog with its own action code and the login id and
                // name from preferences, then navigates.
                switch (position) {
                    case 0://发起群聊
                        userLog = new UserLog("200007", "点加号发起群聊", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
                        userLogDao.saveUserLog(userLog);
                        Intent intent_takepart = new Intent(getActivity(), NewSelectContactActivity.class);
                        Bundle bundle_takepart = new Bundle();
                        // These extras put NewSelectContactActivity into participant-picking mode
                        // for a chat. The picked contacts return under SELECT_TASK_TAKEPART as the
                        // listContacts extra.
                        bundle_takepart.putString("whichSelect", "takepart");
                        bundle_takepart.putString("dojob", "chat");
                        bundle_takepart.putString("needTwo", "needTwo");
                        intent_takepart.putExtras(bundle_takepart);
                        startActivityForResult(intent_takepart, SELECT_TASK_TAKEPART);
                        break;
                    case 1://任务群聊
                        userLog = new UserLog("210039", "选择任务名称发起群聊", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
                        userLogDao.saveUserLog(userLog);
                        Intent intent_chat = new Intent(getActivity(), TasklistActivity.class);
                        // The picked task returns under SELECT_TASK_CHAT as the task extra, which
                        // starts the detail fetch.
                        intent_chat.putExtra("whichTask", "task");
                        startActivityForResult(intent_chat, SELECT_TASK_CHAT);
                        break;
                    case 2://邀请好友
                        userLog = new UserLog("200009", "邀请好友", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
                        userLogDao.saveUserLog(userLog);
                        // Started without a result, so the invite flow does not come back through
                        // onActivityResult.
                        Intent intent = new Intent(getActivity(), ReceiveJoinActivity.class);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });
        // The host activity must be MainActivity, because dismissing the popup casts getActivity()
        // to it.
        titlepop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ((MainActivity) getActivity()).addCancleAni();
            }
        });
        titlepop.showRight(v);
    }

    /**
     * Created on the thread that builds the fragment, so handleMessage runs there even though
     * requestTaskDetail posts from a worker thread. Code 1 means failure, 23 means the server
     * reported the task as deleted, and 2 means success with the reply JSONObject in obj.
     */
    Handler taskDetailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Sent when the server returns any code other than 0 or 8, or when the request
                // throws.
                case 1:// 获取任务详情失败，请检查网络

                    isLaunchChat = false;
                    if (launchChatDialog != null) {
                        launchChatDialog.close();
                    }
                    Toast.makeText(getActivity(), "获取任务信息失败，请检查网络!", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 23:// 该任务以删除

                    if (launchChatDialog != null) {
                        launchChatDialog.close();
                    }
                    isLaunchChat = false;
                    Toast.makeText(getActivity(), "该任务以删除!", Toast.LENGTH_SHORT).show();
                    break;
                case 2:// 获取任务详情成功

                    // The whole reply object posted by requestTaskDetail with what equal to 2.
                    JSONObject result = (JSONObject) msg.obj;
                    try {
                        // taskDynamic is normally already set by the SELECT_TASK_CHAT result and
                        // is only created here if it is null. Its task name and id come from that
                        // earlier object.
                        if (taskDynamic == null) {
                            taskDynamic = new Task();
                        }
                        taskDynamic.setStatus(result.getString("status"));
                        // A missing key makes getString throw JSONException. The catch below then
                        // closes the dialog and no chat is launched.
                        imGroupId = result.getString("imGroupId");
                        groupId = result.getString("groupId");
                        String headerId = result.getString("headerId");
                        String headerImgId = result.getString("headerHeadId");
                        String headerName = result.getString("headerName");
                        String createId = result.getString("createId");
                        String createrHeadId = result.getString("createHeadId");

                        taskDynamic.setHeaderId(headerId);
                        taskDynamic.setHeaderimgId(headerImgId);
                        taskDynamic.setHeaderName(headerName);
                        taskDynamic.setCreateId(createId);
                        taskDynamic.setCreaterHeadId(createrHeadId);

                        // Each partList entry becomes a ContactPeople holding the participant's
                        // id, head id and name.
                        JSONArray takePartJsonArray = result
                                .getJSONArray("partList");
                        List<JSONObject> taskpartJsonList = JsonRpcUtils
                                .resolveJsonArray(takePartJsonArray);
                        List<ContactPeople> takepartList = new ArrayList<ContactPeople>();
                        for (JSONObject part : taskpartJsonList) {
                            String partName = part.getString("partName");
                            String partId = part.getString("partId");
                            String partHeadId = part.getString("partHeadId");
                            ContactPeople cp = new ContactPeople();
                            cp.setUserId(partId);
                            cp.setHeadId(partHeadId);
                            cp.setUserName(partName);
                            takepartList.add(cp);
                        }
                        taskDynamic.setTakePartList(takepartList);
                        // The wait dialog is closed before launchTaskChat, which may immediately
                        // start ChatActivity.
                        if (launchChatDialog != null) {
                            launchChatDialog.close();
                        }
                        // launchTaskChat checks and sets isLaunchChat itself. This works because
                        // onActivityResult cleared the flag before the fetch started.
                        launchTaskChat(taskDynamic);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (launchChatDialog != null) {
                            launchChatDialog.close();
                        }
                    }
                    // Cleared after launchTaskChat returns in both the success and JSON-error
                    // paths.
                    isLaunchChat = false;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs the task-detail request on a new thread, because the network call cannot run on the
     * main thread. Results are reported only through taskDetailHandler messages.
     */
    private void requestTaskDetail(final Task task) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 1. 获取当前年月日 8位
                SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
                String formatTimestamp = s.format(new Date());
                // 2. 获取当前系统生成的Base64 加密年月日
                String formatTimestamp_base64 = Base64Utils
                        .encode(formatTimestamp.getBytes());
                // 3. 将原始字符串 加上 当前年月日 生成MD5值
                String sign_start = "SIGN_KEY_PLACEHOLDER" + formatTimestamp;
                // Util.md5 hashes the fixed key followed by the day string. Its result is
                // Base64-encoded again, and that becomes the sign field.
                String signMd5 = Util.md5(sign_start);
                // 4. 将这个生成的MD5值 再加密 生成 Base64
                String signBase64 = Base64Utils.encode(signMd5.getBytes());

                if (TextUtils.isEmpty(userid)) {//未取到当前登录账号

                    taskDetailHandler.sendEmptyMessage(1);
                }
                JSONObject paramJson = new JSONObject();
                try {
                    paramJson.put("timestamp", formatTimestamp_base64);
                    paramJson.put("sign", signBase64);
                    paramJson.put("service_Type", "TaskSearchService");
                    paramJson.put("service_Method", "taskDetail");
                    paramJson.put("taskId", task.getTaskId());
                    paramJson.put("id",userid);
                    // The raw string from _postJson is parsed into a JSONObject. A network error
                    // or unparsable reply lands in the catch and is reported as code 1.
                    JSONObject result = new JSONObject(ReqServer._postJson("http://api.example:12544", paramJson));
                    // A result of "0" is a success and carries the reply, "8" maps to code 23 for
                    // a deleted task, and every other value maps to code 1.
                    if (result.getString("result").equals("0")) {//获取成功
                        taskDetailHandler.sendMessage(taskDetailHandler.obtainMessage(2, result));
                    } else if (result.getString("result").equals("8")) {
                        taskDetailHandler.sendEmptyMessage(23);
                    } else {//获取失败
                        taskDetailHandler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    taskDetailHandler.sendEmptyMessage(1);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Builds the chat member set from the task's creator, header and participants, and requires at
     * least three chat users. It then opens the task's existing group or creates one.
     */
    private void launchTaskChat(Task taskDynamic) {
        String groupName;
        if (!isLaunchChat) {
            isLaunchChat = true;
            List<String> members = new ArrayList<String>();
            // 首先，获取聊天组的成员的userIds(userId_md5)
            String headerId = taskDynamic.getHeaderId();
            String createrId = taskDynamic.getCreateId();
            String createrHeadId = taskDynamic.getCreaterHeadId();
            String headerHeadId = taskDynamic.getHeaderimgId();
            List<ContactPeople> partList = taskDynamic.getTakePartList();
            ContactPeople cp_header = new ContactPeople();
            cp_header.setUserId(headerId);
            cp_header.setHeadId(headerHeadId);
            // The header is appended to the list returned by getTakePartList, next to the
            // participants, before the list is passed to Util.getChatUserIds together with the
            // creator.
            partList.add(cp_header);
            groupName = taskDynamic.getTaskName();
            List<ContactPeople> chatUserList=Util
                    .getChatUserIds(createrId, createrHeadId, partList);
            // A null result, or one with fewer than three users, only shows a toast and clears the
            // guard.
            if(chatUserList!=null&&chatUserList.size()>=3){
                // The Util helpers derive three values from chatUserList and the login id: the
                // participant id string stored with the group, the head ids for the group avatar,
                // and the chat account ids for group creation.
                String partIds=Util.getLocalMembers(chatUserList,userid);
                String groupHeadsId=Util.getChatGroupHeadsId(chatUserList);
                List<String> membersList=Util.getRegisterHuanxinUserIds(chatUserList,userid);
                String[] newmembers = membersList.toArray(new String[0]);
                // An empty imGroupId means the task has no chat group yet, so a new private group
                // is created.
                if (TextUtils.isEmpty(imGroupId)) {// 第一次发群聊或者群聊未注册好

                    launchChat(groupName, newmembers,partIds,groupHeadsId);
                } else {
                    // The local group cache is checked first. On a miss the group is fetched from
                    // the server and stored locally. Any exception leaves group null, which falls
                    // through to creating a new group.
                    EMGroup group = EMGroupManager
                            .getInstance().getGroup(imGroupId);
                    if (group == null) {
                        try {
                            group = EMGroupManager
                                    .getInstance().getGroupFromServer(imGroupId);
                            EMGroupManager.getInstance().createOrUpdateLocalGroup(group);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (group == null) {

                        launchChat(groupName, newmembers,partIds,groupHeadsId);
                    } else {
                        // 根据groupId跳转到群聊页面，进行聊天
                        Intent intent = new Intent(getActivity(),
                                ChatActivity.class);

                        // chatType 2 marks a group chat, the same value the conversation-click
                        // path uses for groups.
                        intent.putExtra("chatType", 2);
                        intent.putExtra("groupId", imGroupId);
                        intent.putExtra("groupId_local", groupId);
                        intent.putExtra("groupHeads",groupHeadsId);
                        startActivity(intent);
                        // Cleared here because this path does not go through launchChat, which
                        // would otherwise clear it.
                        isLaunchChat = false;
                    }
                }
            }else{
                Toast.makeText(getActivity(), "群聊人员少于3人，不能发起群聊",
                        Toast.LENGTH_SHORT).show();
                isLaunchChat=false;
                return;
            }
        }
    }
    /**
     * Creates the private group with the given chat members. It then starts LaunchTaskChat with
     * the new group id and the id of the current taskDynamic.
     */
    private void launchChat(String groupName,String[] members,
                            String partIds,String groupHeadsIds){
        try {
            EMGroup eg = EMGroupManager.getInstance()
                    .createPrivateGroup(groupName, "", members, true);
            // The created group's id is stored in imGroupId and passed to LaunchTaskChat.
            imGroupId = eg.getGroupId();
            isLaunchChat = false;
            new LaunchTaskChat(getActivity(), groupName, partIds,
                    eg.getGroupId(), groupHeadsIds, taskDynamic.getTaskId())
                    .execute();
        } catch (Exception e) {
            // Any failure, including a null taskDynamic, clears the guard and shows a toast, and
            // no chat is opened.
            isLaunchChat = false;
            e.printStackTrace();
            Toast.makeText(getActivity(), "注册群组失败，无法发起群聊",
                    Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivity();
        // Cancelled or failed results are ignored for every request code.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case ENTER_CHAT_ACTIVITY:
                    ((MainActivity) getActivity()).updateUnreadLabel();
                    break;
                case SELECT_TASK_TAKEPART:
                    if (null != data.getSerializableExtra("listContacts")) {
                        List<ContactPeople> contacts = (ArrayList<ContactPeople>) data
                                .getSerializableExtra("listContacts");
                        // The picked list must hold at least two contacts, which with the login
                        // user makes three people. For example, picking two contacts passes and
                        // picking one shows the toast.
                        if (contacts.isEmpty() || contacts.size() < 2) {
                            Toast.makeText(getActivity(), "参与人少于3人,不能发起群聊",
                                    Toast.LENGTH_SHORT).show();

                            return;
                        }
                        if (NetUtils.hasNetwork(getActivity())) {
                            if (!isLaunchChat) {
                                // The guard is set before the group is built. registerChatGroup
                                // clears it only on failure; after a successful start, onPause or
                                // the task path clears it.
                                isLaunchChat = true;
                                ContactPeople contact_login = null;
                                // The cached login contact may be absent. In that case the name
                                // and head ids do not start with the login user, and no picked
                                // contact is skipped as self.
                                if (Util.webUtil
                                        .isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
                                    contact_login = (ContactPeople) Util.webUtil
                                            .readObject(CommonData.SAVE_LOGIN_USER_DATA);
                                }
                                List<String> members = new ArrayList<String>();
                                StringBuilder groupName = new StringBuilder();// 默认群名称,取前三个人的名字
                                StringBuilder groupHeadsIds = new StringBuilder();// 群成员的头像id,用,隔开
                                StringBuilder partIds = new StringBuilder();// 参与人id，用,隔开
                                if (contact_login != null) {
                                    groupName.append(contact_login.getUserName());
                                    groupName.append(",");
                                    groupHeadsIds.append(contact_login
                                            .getHeadId());
                                    groupHeadsIds.append(",");
                                }
                                for (int i = 0; i < contacts.size(); i++) {
                                    ContactPeople cp = contacts.get(i);
                                    // Contacts whose id equals the login contact's id are skipped,
                                    // so the user is not added twice.
                                    if (contact_login == null
                                            || !contact_login.getUserId().equals(
                                            cp.getUserId())) {
                                        // The chat account name of each member is the lower-cased
                                        // MD5 of a fixed prefix followed by the user id.
                                        String userid_md5 = Util.md5(
                                                "cootask_user"
                                                        + cp.getUserId()).toLowerCase();
                                        members.add(userid_md5);
                                        groupHeadsIds.append(cp.getHeadId());
                                        groupHeadsIds.append(",");
                                        partIds.append(cp.getUserId());
                                        partIds.append(",");
                                        // Only the contacts at indexes 0 and 1 add their names.
                                        // For example, login L with picks A, B and C gives the
                                        // name "L,A,B," before trimming.
                                        if (i < 2) {
                                            groupName.append(cp.getUserName());
                                            groupName.append(",");
                                        }
                                    }
                                }
                                // Each builder ends with a trailing comma, and the substring
                                // removes it. For example, "L,A,B," becomes "L,A,B", and "12,34,"
                                // becomes "12,34".
                                String groupName_var = groupName.substring(0,
                                        groupName.length() - 1);
                                String[] newmembers = members
                                        .toArray(new String[0]);
                                String partIds_var = partIds.substring(0,
                                        partIds.length() - 1);
                                String groupHeadsIds_va = groupHeadsIds
                                        .substring(0, groupHeadsIds.length() - 1);
                                // 注册群聊
                                registerChatGroup(partIds_var, groupName_var,
                                        newmembers, groupHeadsIds_va);

                            }
                        } else {
                            // With no network, a dialog whose OK button only cancels it is shown,
                            // and the guard stays as it was.
                            new AlertDialog.Builder(getActivity())
                                    .setMessage("网络未连接，请检查网络是否连接！")
                                    .setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    dialog.cancel();
                                                }
                                            }).show();
                        }
                    }
                    break;
                case SELECT_TASK_CHAT:
                    // Cleared so that launchTaskChat can claim the guard once the task detail
                    // arrives.
                    isLaunchChat = false;
                    if (null != data.getSerializableExtra("task")) {
                        taskDynamic = (Task) data.getSerializableExtra("task");
                        if (NetUtils.hasNetwork(getActivity())) {
                            if (launchChatDialog == null) {
                                launchChatDialog = new WaitDialog(getActivity());
                                launchChatDialog.setText("正在发起群聊...");
                            }
                            // The dialog stays up until taskDetailHandler handles the reply from
                            // requestTaskDetail.
                            launchChatDialog.show();
                            requestTaskDetail(taskDynamic);

                        } else {
                            new AlertDialog.Builder(getActivity())
                                    .setMessage("网络未连接，请检查网络是否连接！")
                                    .setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    dialog.cancel();
                                                }
                                            }).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 聊天注册群聊
     *
     * @param partIds
     * @param groupName
     * @param newmembers
     * @param groupHeadsIds
     */
    private void registerChatGroup(String partIds, String groupName,
                                   String[] newmembers, String groupHeadsIds) {
        // Creates the private group from the picked members, then hands its id, the name,
        // participant ids and head ids to AddGroupTask. Any exception shows the group-creation
        // toast and clears the guard.
        try {
            EMGroup eg = EMGroupManager.getInstance()
                    .createPrivateGroup(groupName, "", newmembers, true);
            new AddGroupTask(getActivity(), groupName, partIds,
                    eg.getGroupId(), groupHeadsIds).execute();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "注册群聊失败，每个人最多创建50个群组!",
                    Toast.LENGTH_SHORT).show();

            isLaunchChat = false;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container. Its views are looked up
        // later in onActivityCreated through getView.
        return inflater.inflate(R.layout.new_fragment_chat, container,
                false);
    }

    /*
     * 新人帮助的适配器
     */
    public void setUpHelperAdapter(List<HelperMessage> helperMessageList) {
        // A null list leaves the helper list without an adapter or listeners. listView_helper must
        // already be found, so this can only run after onActivityCreated has located it.
        if (helperMessageList != null) {
            helpAdapter = new HelperChatAdapter(getActivity(),
                    R.layout.row_chat_history, helperMessageList);
            listView_helper.setAdapter(helpAdapter);
            helpAdapter.notifyDataSetChanged();
            // 设置list数据和对象关联
            listView_helper.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id) {
                    // Logs the helper-message click with the login id and name before opening the
                    // detail screen.
                    userLog = new UserLog("200003", "新人",

                            userid,
                            cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
                    userLogDao.saveUserLog(userLog);
                    HelperMessage hm = helpAdapter.getItem(position);
                    Intent intent_go = new Intent(getActivity(), CootaskHelperActivity.class);
                    // Only the message's objectId is passed on. CootaskHelperActivity loads the
                    // rest itself.
                    intent_go.putExtra("objectId", hm.getObjectId());
                    startActivity(intent_go);
                }

            });
            // 设置listView的长按事件
            listView_helper.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    // The position is captured when the long press happens and read again when the
                    // user confirms deletion.
                    new AlertDialog.Builder(getActivity())
                            .setTitle("提示")
                            .setMessage("确定删除该消息？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 删除该消息，通知服务器
                                    HelperMessage hm = helpAdapter
                                            .getItem(position);
                                    // The row is removed from the adapter before the server call.
                                    // The local cache is changed only after helpdeleteHandler
                                    // receives a success message.
                                    helpAdapter.remove(hm);
                                    helpAdapter.notifyDataSetChanged();
                                    requestdeleteDetail(hm);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                    // Returning true consumes the long press, so no item click fires after it.
                    return true;
                }
            });
        }
    }

    /**
     * The application context cast to AppContext, assigned in onActivityCreated. The popup, the
     * log calls and the delete request all read preferences through it, so they must not run
     * before that point.
     */
    private AppContext cta;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // cta, userid and userLogDao are set first because every later log call and listener
        // depends on them.
        super.onActivityCreated(savedInstanceState);
        cta = (AppContext) getActivity().getApplicationContext();
        userid = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
        userLogDao = cta.getUserLogDao(getActivity());
        userLog = new UserLog("100017", "选择沟通云模块", userid, cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
        userLogDao.saveUserLog(userLog);
        inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // getView is non-null here because onCreateView has already returned the inflated layout.
        errorItem = (RelativeLayout) getView().findViewById(R.id.rl_error_item);
        errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);
        // Conversations are loaded before the adapter is created so the adapter starts with the
        // filtered, sorted list.
        conversationList = loadConversationsWithRecentChat();
        // 新人帮助的ListView
        listView_helper = (ListView) getView().findViewById(R.id.list_helper);
        // 查看本地是否存有新人帮助的消息
        if (Util.webUtil.isExistDataCache(CommonData.SAVE_HELP_MESSAGE)) {
            // 存在本地缓存，直接读取
            List<HelperMessage> helperMessageList = (List<HelperMessage>) Util.webUtil
                    .readObject(CommonData.SAVE_HELP_MESSAGE);
            setUpHelperAdapter(helperMessageList);
        }
        listView = (ListView) getView().findViewById(R.id.list);
        adapter = new ChatAllHistoryAdapter(getActivity(),
                R.layout.row_chat_history, conversationList);
        // 设置adapter
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                EMConversation conversation = adapter
                        .getItem(position);
                String username = conversation.getUserName();
                /*
                * 获取每条信息的消息，用于获取存储群聊成员的ids（本地）
                */
                EMMessage emmessage = conversation.getLastMessage();
                // A conversation whose name equals the logged-in chat user name only shows a
                // toast, and no chat is opened.
                if (username.equals(AppContext.getInstance().getUserName()))
                    Toast.makeText(getActivity(), "不能和自己聊天", Toast.LENGTH_SHORT)
                            .show();
                else {
                    // 进入聊天页面
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    EMContact emContact = null;
                    //只分为单聊和群聊两种，群聊的话还得分出，聊天组和临时群组
                    //1.先遍历出群聊
                    groups = EMGroupManager.getInstance().getAllGroups();
                    // A conversation is a group chat when some known group's id equals its user
                    // name. Any other conversation is opened as a single chat.
                    for (EMGroup group : groups) {
                        if (group.getGroupId().equals(username)) {
                            emContact = group;
                            break;
                        }
                    }
                    // 是聊天组
                    if (emContact != null && emContact instanceof EMGroup) {
                        userLog = new UserLog("200005", "暂存最近的群聊消息对话", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
                        userLogDao.saveUserLog(userLog);
                        intent.putExtra("chatType", 2);
                        intent.putExtra("groupId",
                                ((EMGroup) emContact).getGroupId());
                        // The extras are taken from attributes of the conversation's last message.
                        // If one getStringAttribute call throws, the extras after it are left
                        // unset, but the chat still opens.
                        try {
                            // 存储群聊成员的id(local)
                            intent.putExtra("groupId_local",
                                    emmessage.getStringAttribute("groupId"));
                            String lastMessage_groupHeads=emmessage
                                    .getStringAttribute("allUserHeadId");

                            intent.putExtra("groupHeads",
                                    lastMessage_groupHeads);
                            intent.putExtra("canSpeak", emmessage
                                    .getStringAttribute("canSpeak"));
                        } catch (EaseMobException e) {
                            e.printStackTrace();
                        }
                    } else {
                        userLog = new UserLog("200004", "暂存最近的单聊消息对话",
                                cta.sharedPreferences
                                        .getString(cta.LOGIN_USER_ID, ""),
                                cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
                                DateUtil.getCurrentDateTime(),
                                DateUtil.getCurrentDateTime(), "1", null, null, "4");
                        userLogDao.saveUserLog(userLog);
                        // 用户id
                        intent.putExtra("userId", username);
                        // 用户名称
                        if (Util.singleChatMap != null && Util.singleChatMap
                                .containsKey(username)) {
                            intent.putExtra("name", Util.singleChatMap
                                    .get(username).getUserName());
                        }
                    }
                    // Started for a result so that a RESULT_OK return updates the unread badge
                    // through ENTER_CHAT_ACTIVITY.
                    startActivityForResult(intent, ENTER_CHAT_ACTIVITY);
                }
            }
        });
        // Enables the long-press delete menu built in onCreateContextMenu and handled in
        // onContextItemSelected.
        registerForContextMenu(listView);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list hides the keyboard unless the soft input state is already
                // hidden. Returning false lets the list still scroll and handle clicks.
                if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                    if (getActivity().getCurrentFocus() != null)
                        inputMethodManager.hideSoftInputFromWindow(getActivity()
                                        .getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });
        // 搜索
        query = (EditText) getView().findViewById(R.id.query);
        clearSearch = (ImageButton) getView().findViewById(R.id.search_clear);
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Every change to the search text filters the conversation adapter. The clear
                // button is visible only while the text is non-empty.
                adapter.getFilter().filter(s);
                if (s.length() > 0) {
                    clearSearch.setVisibility(View.VISIBLE);
                } else {
                    clearSearch.setVisibility(View.INVISIBLE);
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
        query.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Logged on every focus change, whether focus is gained or lost.
                userLog = new UserLog("200002", "搜索", userid, cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
                userLogDao.saveUserLog(userLog);
            }
        });
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text triggers onTextChanged with an empty string, which resets the
                // filter and hides the button.
                query.getText().clear();
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        getActivity().getMenuInflater()
                .inflate(R.menu.delete_message, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result;
        // The conversation is found from the context-menu position. Its chat history, its stored
        // invite messages keyed by the same user name, and its adapter row are then removed, and
        // the unread badge is recomputed.
        if (item.getItemId() == R.id.delete_message) {
            EMConversation tobeDeleteCons = adapter.getItem(((AdapterView.AdapterContextMenuInfo) item
                    .getMenuInfo()).position);
            // 删除此会话
            EMChatManager.getInstance().deleteConversation(
                    tobeDeleteCons.getUserName(), tobeDeleteCons.isGroup());
            InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(
                    getActivity());
            inviteMessgeDao.deleteMessage(tobeDeleteCons.getUserName());
            adapter.remove(tobeDeleteCons);
            adapter.notifyDataSetChanged();
            ((MainActivity)getActivity()).updateUnreadLabel();
            result=true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    public void refresh() {
        // conversationList is null until onActivityCreated has run, so an earlier call does
        // nothing. The host activity must be MainActivity for the badge update.
        if (conversationList != null) {
            conversationList.clear();
            conversationList.addAll(loadConversationsWithRecentChat());
            adapter.notifyDataSetChanged();
            ((MainActivity)getActivity()).updateUnreadLabel();
        }
    }

    /**
     * 获取所有会话
     *
     * @return
     */
    private List<EMConversation> loadConversationsWithRecentChat() {
        // 获取所有会话，包括陌生人
        Hashtable<String, EMConversation> conversations = EMChatManager
                .getInstance().getAllConversations();
        // 过滤掉messages size为0的conversation
        List<EMConversation> list = new ArrayList<EMConversation>();
        // Conversations with no messages are dropped, so every entry in the returned list has a
        // last message for the sort to read.
        for (EMConversation conversation : conversations.values()) {
            if (conversation.getAllMessages().size() != 0)
                list.add(conversation);
        }
        // 排序
        sortConversationByLastChatTime(list);

        return list;
    }

    /**
     * 根据最后一条消息的时间排序
     *
     * @param conversationList
     */
    private void sortConversationByLastChatTime(
            List<EMConversation> conversationList) {
        // Sorts by last message time, newest first. compare returns 1 when con2 is newer, so con2
        // goes ahead of con1. For example, times 100 and 200 sort as 200 then 100.
        Collections.sort(conversationList, new Comparator<EMConversation>() {
            @Override
            public int compare(final EMConversation con1,
                               final EMConversation con2) {
                EMMessage con2LastMessage = con2.getLastMessage();
                EMMessage con1LastMessage = con1.getLastMessage();
                if (con2LastMessage.getMsgTime() == con1LastMessage
                        .getMsgTime()) {
                    return 0;
                } else if (con2LastMessage.getMsgTime() > con1LastMessage
                        .getMsgTime()) {
                    return 1;
                } else {
                    return -1;
                }
            }

        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The flag is stored so onResume can skip the refresh while the fragment is hidden.
        this.hidden = hidden;
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the list and unread badge each time the fragment resumes while visible.
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The conflict flag from MainActivity is saved into the state bundle only when it is true.
        if (((MainActivity)getActivity()).isConflict) {
            outState.putBoolean("isConflict", true);
        }
    }

    /**
     * Runs on the main thread for requestdeleteDetail. Code 1 is a failure and changes nothing.
     * Code 2 carries the deleted HelperMessage and updates the helper cache.
     */
    Handler helpdeleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:// 删除失败，请检查网络
                    break;
                case 2:// 删除成功
                    HelperMessage hm = (HelperMessage) msg.obj;
                    // If the adapter has no rows left, the whole helper cache entry is deleted
                    // instead of being rewritten.
                    if (helpAdapter == null || helpAdapter.isEmpty()) {
                        if (Util.webUtil.isExistDataCache(CommonData.SAVE_HELP_MESSAGE)) {
                            Util.webUtil.deleteLocalObject(CommonData.SAVE_HELP_MESSAGE);//删除本地新人帮助信息
                        }
                    } else {
                        if (Util.webUtil.isExistDataCache(CommonData.SAVE_HELP_MESSAGE)) {
                            List<HelperMessage> hmList = (List<HelperMessage>) Util.webUtil.readObject(CommonData.SAVE_HELP_MESSAGE);
                            // The loop walks backwards so each removal cannot shift entries that
                            // have not been visited yet. For example, removing x from [x,y,x]
                            // removes index 2, keeps index 1, then removes index 0.
                            for (int i = hmList.size() - 1; i >= 0; i--)
                                if (hm.getObjectId().equals(hmList.get(i).getObjectId()))
                                    hmList.remove(i);
                            Util.webUtil.saveObject(hmList, CommonData.SAVE_HELP_MESSAGE);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posts a signed delete request for one helper message from a new thread. The signature is
     * built the same way as in requestTaskDetail. A reply of "0" sends code 2 with the message,
     * and any other result or exception sends code 1.
     */
    private void requestdeleteDetail(final HelperMessage hm) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 1. 获取当前年月日 8位
                SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
                String formatTimestamp = s.format(new Date());
                // 2. 获取当前系统生成的Base64 加密年月日
                String formatTimestamp_base64 = Base64Utils
                        .encode(formatTimestamp.getBytes());
                // 3. 将原始字符串 加上 当前年月日 生成MD5值
                String sign_start = "SIGN_KEY_PLACEHOLDER" + formatTimestamp;
                String signMd5 = Util.md5(sign_start);
                // 4. 将这个生成的MD5值 再加密 生成 Base64
                String signBase64 = Base64Utils.encode(signMd5.getBytes());
                JSONObject paramJson = new JSONObject();
                try {
                    paramJson.put("timestamp", formatTimestamp_base64);
                    paramJson.put("sign", signBase64);
                    paramJson.put("service_Type", "SystemNoticeService");
                    paramJson.put("service_Method", "delete");
                    paramJson.put("objectId", hm.getObjectId());// 系统消息id
                    paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
                    JSONObject result = new JSONObject(ReqServer
                            ._postJson("http://api.example:12544", paramJson));
                    if (result.getString("result").equals("0")) {// 删除成功
                        helpdeleteHandler.sendMessage(helpdeleteHandler.obtainMessage(2, hm));
                    } else {// 删除失败
                        helpdeleteHandler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    helpdeleteHandler.sendEmptyMessage(1);
                    e.printStackTrace();
                }
            }
        }).start();

    }
}
