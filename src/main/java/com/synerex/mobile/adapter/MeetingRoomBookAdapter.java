/*
 * Lists meeting room bookings and lets the current user cancel their own. getView binds each
 * booking's times, remark, booker name and avatar. It makes the status label an enabled cancel
 * button only when the booker's id matches the userId given to the constructor. A click stores the
 * booking in cancelledBook and calls cancleBook, which posts a signed JSON request on a background
 * thread. That thread reports the server's result to the handler as a message code. The handler,
 * on the thread that created the adapter, then removes the booking and refreshes the list, or
 * shows a toast.
 */
package com.synerex.mobile.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.MeetingRoomBook;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.RoundImage;
import com.synerex.mobile.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MeetingRoomBookAdapter extends BaseAdapter {
	private List<MeetingRoomBook> meetingRoomBooks = new ArrayList<MeetingRoomBook>();
	/**
	 * Holds whichever booking was bound last; every getView call overwrites it, so it is not tied
	 * to any one row.
	 */
	private MeetingRoomBook roombook;
	/**
	 * Set by a click and read by the handler once the server confirms, linking the request to the
	 * row to remove; a second click before the reply arrives replaces it.
	 */
	private MeetingRoomBook cancelledBook;

	private Context localContext;
	
	private String userId;

	public MeetingRoomBookAdapter(Context context,String userId) {
		localContext = context;
		this.userId = userId;
	}

	/**
	 * Removal matches through MeetingRoomBook's equals; a null booking is ignored.
	 */
	public void removeRoom(MeetingRoomBook roombook) {
		if (roombook != null) {
			meetingRoomBooks.remove(roombook);
		}
	}

	@Override
	public int getCount() {
		return meetingRoomBooks.size();
	}

	@Override
	public Object getItem(int position) {
		return meetingRoomBooks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Stores the caller's list itself, so removals here change that list too; call
	 * notifyDataSetChanged after setting it.
	 */
	public void setData(List<MeetingRoomBook> meetingRoomBooks) {
		this.meetingRoomBooks = meetingRoomBooks;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		MeetingRoomBookHolder holder = null;
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) localContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(
					R.layout.meeting_detail_list_item_new, null);
			holder = new MeetingRoomBookHolder();
			holder.meeting_detail_item_start_time_tv = (TextView) convertView
					.findViewById(R.id.meeting_detail_item_start_time_tv);
			holder.meeting_detail_item_end_time_tv = (TextView) convertView
					.findViewById(R.id.meeting_detail_item_end_time_tv);
			holder.meeting_detail_item_status_tv = (TextView) convertView
					.findViewById(R.id.meeting_detail_item_status_tv);
			holder.meeting_detail_header = (RoundImage) convertView
					.findViewById(R.id.meeting_detail_header);
			holder.meeting_detail_item_remark = (TextView) convertView
					.findViewById(R.id.meeting_detail_item_remark_tv);
			holder.meeting_detail_bookUserName_tv = (TextView) convertView
					.findViewById(R.id.meeting_detail_item_username);
			convertView.setTag(holder);
		} else {
			holder = (MeetingRoomBookHolder) convertView.getTag();
		}
		roombook = meetingRoomBooks.get(position);
		// the row's own booking, since roombook changes with every bound row
		final MeetingRoomBook rowBook = roombook;
		holder.meeting_detail_item_start_time_tv.setText(roombook
				.getStartTime());
		holder.meeting_detail_item_end_time_tv.setText(roombook.getEndTime());
		// Own bookings show a red, enabled 取消预订 label; others show a black, disabled 已被预定 label,
		// and a disabled view does not fire the click listener set below.
		if(roombook.getBookUser().getEid().equals(userId)){
			holder.meeting_detail_item_status_tv.setTextColor(localContext.getResources()
					.getColor(R.color.red));
			holder.meeting_detail_item_status_tv.setEnabled(true);
			holder.meeting_detail_item_status_tv.setText("取消预订");
		}else{
			holder.meeting_detail_item_status_tv.setText("已被预定");
			holder.meeting_detail_item_status_tv.setEnabled(false);
			holder.meeting_detail_item_status_tv.setTextColor(localContext.getResources()
					.getColor(R.color.black));
		}
		// The listener uses rowBook rather than the roombook field, which by the time of the click
		// may point to a later row.
		holder.meeting_detail_item_status_tv
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cancelledBook = rowBook;
						cancleBook(rowBook.getId());
					}
				});
		holder.meeting_detail_item_remark.setText(roombook.getBookRemark());
		holder.meeting_detail_bookUserName_tv.setText(roombook.getBookUser()
				.getUsername());
		// The avatar URL is the download path followed by the booker's header value.
		ImageLoader
				.getInstance()
				.displayImage(
						"http://www.app.example/rest/download/"
								+ roombook.getBookUser().getHeader().toString(),
						holder.meeting_detail_header,
						Util.getContactsViewPagerOption());
		return convertView;
	}

	/**
	 * Created without a Looper argument, so it runs on the thread that constructs the adapter,
	 * which lets it update views; message codes are 1 for failure, 2 for cancelled and 99 for
	 * server maintenance.
	 */
	Handler addMeetingRoomkHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d("handleMessage", "msg.what:" + msg.what);
			switch (msg.what) {
			case 1:
				Toast.makeText(localContext, "取消预约失败！", 1000).show();
				break;
			// Removal relies on cancelledBook still being the booking this reply belongs to.
			case 2:
				JSONObject obj = (JSONObject) msg.obj;
				removeRoom(cancelledBook);
				notifyDataSetChanged();
				Toast.makeText(localContext, "已取消", 1000).show();
				break;
			case 99:
				Toast.makeText(localContext, "服务器维护中..", 1000).show();
				break;
			}
		}
	};

	/**
	 * The network work runs on a new thread for each call; that thread never touches views and
	 * reports only through the handler.
	 */
	public void cancleBook(final String mettingRoomBookId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils
						.encode(formatTimestamp.getBytes());

				// The sign is the MD5 of "server" plus the plain timestamp, uppercased and then
				// Base64 encoded, while the timestamp is sent Base64 encoded on its own.
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start).toUpperCase();
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				JSONObject paramJson = new JSONObject();
				try {
					paramJson.put("timestamp", formatTimestamp_base64);
					paramJson.put("sign", signBase64);
					paramJson.put("service_Type", "MettingRoomService");
					paramJson.put("service_Method", "cancelMettingRoomBook");
					paramJson.put("mettingRoomBookId", mettingRoomBookId);
					String responseText = ReqServer
							._postJson("http://www.app.example:12544", paramJson);
					JSONObject response = new JSONObject(responseText);
					Log.d("MeetingAddActivity", "取消预约,ReqServer:" + response);
					// A result other than 0, 1 or 99 sends no message, so the user sees nothing; a
					// missing result key throws into the catch below.
					if (response.getString("result").equals("0")) {
						addMeetingRoomkHandle.sendMessage(addMeetingRoomkHandle
								.obtainMessage(2, response));
					} else if (response.getString("result").equals("1")) {
						addMeetingRoomkHandle.sendMessage(addMeetingRoomkHandle
								.obtainMessage(1, response));
					} else if (response.getString("result").equals("99")) {
						addMeetingRoomkHandle.sendMessage(addMeetingRoomkHandle
								.obtainMessage(99, response));
					}
				} catch (Exception e) {
					// Any failure, including network errors and unparseable replies, is reported
					// as code 1.
					addMeetingRoomkHandle.sendMessage(addMeetingRoomkHandle
							.obtainMessage(1, null));
					e.printStackTrace();
				}
			}
		}).start();
	}
}
