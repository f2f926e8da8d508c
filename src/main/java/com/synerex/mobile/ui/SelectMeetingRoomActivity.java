/*
 * Shows two lists of meeting rooms for a time window passed in by the launching Intent: rooms that
 * are free in that window and rooms already booked. onCreate reads the start and end times and
 * wires both adapters. If both times are present and the network is up, it starts
 * GetMeetingRoomTask. The task builds a signed JSON request on a background thread, parses the
 * response into two MeetingRoom lists and hands them to the adapters on the UI thread. Tapping a
 * free room returns it to the caller with RESULT_OK; booked rooms are display only, and the back
 * button closes the screen without setting a result.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.MeetingRoom;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//选择会议室
public class SelectMeetingRoomActivity extends WrapActivity {

    /**
     * Adapter for free rooms; the click listener reads its list directly, so a row position
     * indexes the same list the adapter renders.
     */
    MeetingRoomAdapter adapter;
    MeetingRoomUsedAdapter usedAdapter; //已用的会议
    private ListView listView, listView_used;
    private LinearLayout listview_ll, listview_used_ll;
    /**
     * Both values come unchanged from the Intent extras and are sent as startTime and endTime in
     * the request.
     */
    private String starttime;
    private String endtime;
    private Context context;
    private TextView rightBtn;
    private View activityView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Inflated with a null root and kept in a field, then set as the whole content view.
        activityView = this.getLayoutInflater().inflate(
                R.layout.meeting_room_layout, null);
        this.setContentView(activityView);

        // Both extras are required: if either is null or empty no request is made and both lists
        // stay empty.
        starttime = getIntent().getStringExtra("starttime");
        endtime = getIntent().getStringExtra("endtime");

        // Must run before the task starts so the adapters exist when onPostExecute calls
        // setDateList on them.
        findView();
        if (!TextUtils.isEmpty(starttime) && !TextUtils.isEmpty(endtime)) {
            //获取数据
            if(NetUtils.hasNetwork(this)){
                new GetMeetingRoomTask().execute();
            }else{
                Toast.makeText(this, "网络异常！请检查网络连接状况！", 1000).show();
            }
        }
    }



    /**
     * Binds the two lists and their containers, creates one adapter per list and makes only the
     * free-room list clickable.
     */
    private void findView() {
        listView = (ListView) findViewById(R.id.listview);
        listView_used = (ListView) findViewById(R.id.listview_used);
        listview_ll = (LinearLayout) findViewById(R.id.listview_ll);
        listview_used_ll = (LinearLayout) findViewById(R.id.listview_used_ll);
        adapter = new MeetingRoomAdapter(context);
        listView.setAdapter(adapter);
        usedAdapter = new MeetingRoomUsedAdapter(context);
        listView_used.setAdapter(usedAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                // After a successful load this is the task's lists
                                                // object, because setDateList stores the reference
                                                // rather than a copy.
                                                MeetingRoom room = adapter.meetingRooms.get(position);
                                                // Reuses the launching Intent, so the starttime and
                                                // endtime extras go back to the caller along with
                                                // the chosen room.
                                                Intent intent = getIntent();
                                                intent.putExtra("MeetingRoom", room);
                                                setResult(RESULT_OK, intent);
                                                finish();
                                            }
                                        }
        );
    }

    private TextView title;
    @Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Empties the title containers filled by the base class, so only the back button added
		// below shows and the right side stays blank.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		title = (TextView) findViewById(R.id.title_maintitle);
		title.setText("会议地点");
		// The back button only finishes the activity, which leaves the result unset for the
		// caller.
		Button button=addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

	}
	
	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
        setImageByOriginalSize(backBtn,R.drawable.return_btn_selector,leftTitle);
        leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
        leftTitle.addView(backBtn);
        backBtn.setGravity(Gravity.LEFT);
        return backBtn;
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * 获取会议地点
     */
    private class GetMeetingRoomTask extends AsyncTask<Void,Void,String> {

        /**
         * A task instance can execute only once, so onPreExecute always finds this null and
         * creates the dialog.
         */
        private WaitDialog waitDlg;
        /**
         * Both lists are created lazily while parsing and stay null if the request fails before
         * the response is read.
         */
        private List<MeetingRoom> lists;//可用的会议室
        private List<MeetingRoom> usedlists; //已使用的会议室

        @Override
        protected void onPreExecute() {
            if (waitDlg == null) {
                waitDlg = new WaitDialog(context);
                waitDlg.setStyle(1);
            }
            waitDlg.setText("正在获取数据");
            waitDlg.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // All network and parsing work runs here on a background thread and produces a status
            // code string for onPostExecute.
            try{
                //访问网络
                String sign_start = null;
                String timestamp = null;
                String timestamp_base64 = null, sign_base64 = null;
                // The signature is "server" plus the current timestamp string, hashed by Util.md5
                // and then Base64-encoded; the timestamp itself is sent Base64-encoded too, using
                // the platform default charset for both.
                timestamp = Util.formatTimeString();
                timestamp_base64 = Base64Utils.encode(timestamp.getBytes());
                sign_start = "server"+timestamp;
                sign_start = Util.md5(sign_start);
                sign_base64 = Base64Utils.encode(sign_start.getBytes());
                JSONObject paramJson = new JSONObject();
                paramJson.put("timestamp",timestamp_base64);
                paramJson.put("sign",sign_base64);
                paramJson.put("service_Type","MettingRoomSearchService");
                paramJson.put("service_Method", "getMettingRoomList");
                // Falls back to an empty id when no login user id is stored.
                paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""));
                // regionId is sent only when a cached login user object exists; otherwise the key
                // is left out of the request.
                if(Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){
                    paramJson.put("regionId",((ContactPeople)Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA)).getRegionId());
                }
                paramJson.put("startTime", starttime);
                paramJson.put("endTime", endtime);
                // The response "result" field is the status: "0" means success, and any other
                // value is returned as is so onPostExecute can show it.
                JSONObject result = new JSONObject(
                        ReqServer._postJson("http://server.example:12544",paramJson));
                if (!("0").equals(result.getString("result"))) {// 失败
                    return result.getString("result");
                } else {// 成功
                    //可用会议室
                    JSONArray mJsonArray = result.getJSONArray("nouseList");
                    // Free rooms carry only roomId and name.
                    List<JSONObject> recordList = JsonRpcUtils.resolveJsonArray(mJsonArray);
                    if(lists == null) {
                        lists = new ArrayList<MeetingRoom>();
                    }
                    for (JSONObject jsnews : recordList) {
                        MeetingRoom room = new MeetingRoom();
                        room.setRoomId(jsnews.getString("roomId"));
                        room.setName(jsnews.getString("name"));
                        lists.add(room);
                    }
                    //已使用会议室
                    JSONArray mUsedJsonArray = result.getJSONArray("usedList");
                    // Booked rooms also need endTime, userId, username and headId; a missing key
                    // throws JSONException, the method then returns null, and rooms already parsed
                    // are never shown.
                    List<JSONObject> recordUsedList = JsonRpcUtils.resolveJsonArray(mUsedJsonArray);
                    if(usedlists == null) {
                        usedlists = new ArrayList<MeetingRoom>();
                    }
                    for (JSONObject jsnews : recordUsedList) {
                        MeetingRoom room = new MeetingRoom();
                        room.setRoomId(jsnews.getString("roomId"));
                        room.setName(jsnews.getString("name"));
                        room.setEndtime(jsnews.getString("endTime"));
                        room.setUserId(jsnews.getString("userId"));
                        room.setUsername(jsnews.getString("username"));
                        room.setHeadId(jsnews.getString("headId"));
                        usedlists.add(room);
                    }
                    return result.getString("result");
                }
            }catch (JSONException e){
                // Every exception ends in a null return, which onPostExecute treats as a silent
                // failure.
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
          return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is closed first so it is dismissed on every outcome below.
            if(waitDlg.isShowing()){
                waitDlg.close();
            }
            // Null means an exception occurred; it is only logged, and no message reaches the
            // user.
            if(result == null){
                Log.v("TAG","==_______result is null");
            }else if("0".equals(result)){
                // The adapters keep these list references and do not copy them.
                if(lists != null){
                    adapter.setDateList(lists);
                }
                if(usedlists != null){
                    usedAdapter.setDateList(usedlists);
                }
                // A successful load with no free rooms still sets the used list, then tells the
                // user there is nothing to pick.
                if(lists.isEmpty()){
                    Toast.makeText(context, "没有可用的会议室", Toast.LENGTH_SHORT).show();
                }
            }else {
                // Any non-zero status code is appended to the failure toast and logged.
                Toast.makeText(context, "加载数据失败"+result, Toast.LENGTH_SHORT).show();
                Log.v("TAG","==_______result is "+ result);
            }

        }
    }


    /**
     * 可用会议室
     */
    static class MeetingRoomAdapter extends BaseAdapter{
        /**
         * Static, so it holds no implicit activity reference; the context is passed in explicitly.
         */
        private Context localContext;
        /**
         * Starts as an empty list so getCount returns 0 before any data arrives.
         */
        private List<MeetingRoom> meetingRooms = new ArrayList<MeetingRoom>();
        public MeetingRoomAdapter(Context context){
            this.localContext = context;
        }
        @Override
        public int getCount() {
            return meetingRooms.size();
        }

        @Override
        public Object getItem(int position) {
            return meetingRooms.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; rows have no stable ids.
            return position;
        }
        /**
         * Empties whichever list is current, which after setDateList is the list object the task
         * created.
         */
        public void clear(){
            meetingRooms.clear();
        }

        public void setDateList(List<MeetingRoom> meetingRooms){
            // Replaces the reference, then notifyDataSetChanged makes the ListView redraw its
            // rows.
            this.meetingRooms = meetingRooms;
            notifyDataSetChanged();
        }
        @Override
        @SuppressLint("ResourceAsColor")
        public View getView(int position, View convertView, ViewGroup parent) {
            // View holder pattern: a new row stores its looked-up views in its tag, and recycled
            // rows reuse them without calling findViewById again.
            MeetingRoomBookHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) localContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.meeting_room_item,
                        null);
                holder = new MeetingRoomBookHolder();
                holder.detail_ll = (LinearLayout)convertView.findViewById(R.id.detail_ll);
                holder.name = (TextView)convertView.findViewById(R.id.name);
                holder.username = (TextView)convertView.findViewById(R.id.username);
                convertView.setTag(holder);
            } else {
                holder = (MeetingRoomBookHolder) convertView.getTag();
            }
            // set info to view
            MeetingRoom meetingRoom = meetingRooms.get(position);
            holder.name.setText(meetingRoom.getName());
            // Both item views share one layout; free rooms hide the detail block and username and
            // show only the name.
            holder.detail_ll.setVisibility(View.GONE);
            holder.username.setVisibility(View.GONE);

            return convertView;

        }
    }

    /**
     * 会议室 item holder
     */
    static class MeetingRoomBookHolder {
        /**
         * Shared by both adapters; endtime is looked up only by the used-room adapter, so it stays
         * null in free-room rows.
         */
        LinearLayout detail_ll;
        TextView name;
        TextView username;
        TextView endtime;
    }


    /**
     * 已使用会议室
     */
    class MeetingRoomUsedAdapter extends BaseAdapter{
        private Context localContext;
        private List<MeetingRoom> meetingUsedRooms = new ArrayList<MeetingRoom>();
        public MeetingRoomUsedAdapter(Context context){
            this.localContext = context;
        }
        @Override
        public int getCount() {
            return meetingUsedRooms.size();
        }

        @Override
        public Object getItem(int position) {
            return meetingUsedRooms.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void clear(){
            meetingUsedRooms.clear();
        }

        public void setDateList(List<MeetingRoom> meetingRooms){
            meetingUsedRooms = meetingRooms;
            notifyDataSetChanged();
        }
        @Override
        @SuppressLint("ResourceAsColor")
        public View getView(int position, View convertView, ViewGroup parent) {
            // Same recycling scheme as the free-room adapter, with the end time view added to the
            // holder.
            MeetingRoomBookHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) localContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.meeting_room_item,
                        null);
                holder = new MeetingRoomBookHolder();
                holder.detail_ll = (LinearLayout)convertView.findViewById(R.id.detail_ll);
                holder.name = (TextView)convertView.findViewById(R.id.name);
                holder.username = (TextView)convertView.findViewById(R.id.username);
                holder.endtime =(TextView)convertView.findViewById(R.id.endtime);
                convertView.setTag(holder);
            } else {
                holder = (MeetingRoomBookHolder) convertView.getTag();
            }
            // set info to view
            MeetingRoom meetingRoom = meetingUsedRooms.get(position);
            holder.name.setText(meetingRoom.getName());
            holder.username.setText(meetingRoom.getUsername());
            // Keeps only the first 16 characters, e.g. a value shaped like yyyy-MM-dd HH:mm:ss (19
            // characters) shows as yyyy-MM-dd HH:mm.
            if(meetingRoom.getEndtime()!= null && meetingRoom.getEndtime().length() > 16){
                //如果时间超过16位数，截取前16位
                holder.endtime.setText(meetingRoom.getEndtime().substring(0,16));
            }else{
                // Values that are null or at most 16 characters long are passed through untouched.
                holder.endtime.setText(meetingRoom.getEndtime());
            }
            return convertView;
        }
    }
}
