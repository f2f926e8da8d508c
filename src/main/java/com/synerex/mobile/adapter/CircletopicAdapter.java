/*
 * Lists circle topics with the author's name, avatar, post time and a shortened body, and shows a
 * more button to the topic's owner. Callers fill list through the add methods or replace it with
 * setDateList; tapping the body opens the full topic. The nested MessageListMoreView popup asks
 * for confirmation and sends a signed delete request on a worker thread. On success it calls the
 * adapter's remove, which posts the list edit and the refresh to the UI thread.
 */
package com.synerex.mobile.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.Circletopic;
import com.synerex.mobile.entity.MessageDynamic;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.ui.CircletopicdetailActivity;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.RoundImage;
import com.synerex.mobile.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CircletopicAdapter extends BaseAdapter {
	public Activity context = null;
	private LayoutInflater inflater = null;
	/**
	 * A CopyOnWriteArrayList lets other threads add items while the UI reads, without
	 * ConcurrentModificationException; setDateList swaps in the caller's list, and that guarantee
	 * is then lost.
	 */
	public List<Circletopic> list = new CopyOnWriteArrayList<Circletopic>();
	/**
	 * Compared with each topic's userId to decide who sees the more button; it must be non-null
	 * because getView calls equals on it.
	 */
	private String userId;
	private String favFlag;
	
	public String getFavFlag() {
		return favFlag;
	}

	public void setFavFlag(String favFlag) {
		this.favFlag = favFlag;
	}

	public CircletopicAdapter(Activity context, String userId) {
		this.context = context;
		this.userId = userId;
	}
	
	public void clear(){
		this.list.clear();
	}
	
	/**
	 * Keeps the caller's list itself instead of a copy, so later edits on either side show in
	 * both; no refresh is triggered.
	 */
	public void setDateList(List<Circletopic> circletopics) {
		this.list = circletopics;
	}

	public void addCircleTopic(Circletopic md) {
		this.list.add(md);
	}
	
	/**
	 * Inserts at index and shifts later topics down, so index 0 puts the topic at the top; an
	 * index past the size throws IndexOutOfBoundsException.
	 */
	public void addCircleTopicToFirst(int index,Circletopic md) {
		this.list.add(index, md);
	}

	/**
	 * Appends the topics in order; like the other add methods it does not call
	 * notifyDataSetChanged, so the caller must.
	 */
	public void addCircleTopics(List<Circletopic> circletopics) {
		for (Circletopic rinfo : circletopics) {
			this.list.add(rinfo);
		}
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * May be called from a worker thread. Both the removal and the refresh are posted to the
	 * activity's UI thread, so they cannot interleave with a getView pass.
	 */
	public void remove(final int position) {
		this.context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CircletopicAdapter.this.list.remove(position);
				CircletopicAdapter.this.notifyDataSetChanged();
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.circle_topic_list_item, null);
			holder = new ViewHolder();
			
			holder.msg_user_name = (TextView) convertView.findViewById(R.id.msg_user_name);
			
			holder.msg_user_photo = (RoundImage) convertView.findViewById(R.id.msg_user_photo);
			
			holder.msg_user_release_text = (TextView) convertView.findViewById(R.id.msg_user_release_text);
			holder.msg_user_time = (TextView) convertView.findViewById(R.id.msg_user_time);
			holder.msg_user_port = (TextView) convertView.findViewById(R.id.msg_user_port);
			
			holder.msg_user_more_btn = (FrameLayout) convertView.findViewById(R.id.msg_user_more_btn);
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Circletopic md = this.list.get(position);
		
		holder.msg_user_name.setText(md.getDynamicUserName());
		holder.msg_user_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
				    	// The avatar URL is the server's download path plus the topic's headId,
				    	// and Universal Image Loader fetches it asynchronously using the
				    	// view-pager display options.
				    	String imgId = "http://www.circlehub.example/rest/download/"+md.getHeadId();
				    	ImageLoader.getInstance().displayImage(imgId,holder.msg_user_photo,Util.getViewPagerOption());
				    	holder.msg_user_photo.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
							}
						});
				    	String topic_str=Util.deleteCRLF(md.getDynamicContent());
				    	// Bodies over 50 characters are cut to the first 50 plus "...": a
				    	// 60-character body shows 53 characters, while a body of exactly 50 is
				    	// shown whole.
				    	if(topic_str.length()>50){
				    		topic_str = topic_str.substring(0, 50)+"...";
				    	}
		holder.msg_user_release_text.setText(topic_str);
		holder.msg_user_release_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,CircletopicdetailActivity.class);
				intent.putExtra("circletopic", md);
				context.startActivity(intent);
			}
		});
		String createTime = md.getDynamicTime();
		
		holder.msg_user_time.setText(createTime);
		
		// Only the topic's author sees the more button; the else branch resets the button on
		// recycled rows.
		if(userId.equals(md.getUserId())){
			holder.msg_user_more_btn.setVisibility(View.VISIBLE);
		}
		else{
			holder.msg_user_more_btn.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	class ViewHolder {
		public TextView msg_user_name;
		public RoundImage msg_user_photo;
		private FrameLayout msg_user_more_btn;
		public TextView msg_user_release_text;
		public TextView msg_user_time;
		public TextView msg_user_port;
		public RelativeLayout dynamic_rl;
	}

	
	/**
	 * Returns characters 5 through 15, so "yyyy-MM-dd HH:mm:ss" becomes "MM-dd HH:mm"; a string
	 * shorter than 16 characters throws StringIndexOutOfBoundsException.
	 */
	public String userTime(String create) {
		return create.substring(5, 16);
	}

	/**
	 * Maps device codes "1" to "5" to display names; any other code returns null, and a null code
	 * throws NullPointerException.
	 */
	public String deviceType(String device) {
		String devicename = null;
		if (device.equals("1")) {
			devicename = "iphone";
		}
		if (device.equals("2")) {
			devicename = "ipad";
		}
		if (device.equals("3")) {
			devicename = "ipad mini";
		}
		if (device.equals("4")) {
			devicename = "android";
		}
		if (device.equals("5")) {
			devicename = "WEB";
		}
		return devicename;
	}

/**
 * As an inner class it holds the enclosing adapter, which delJson uses to remove the deleted row
 * at the position captured at construction.
 */
public class MessageListMoreView extends PopupWindow {
		
		private View parent;
		private TextView msg_list_more_del;
		private LinearLayout msg_list_more_layout;
		private Activity context;
		private String userId;
		private MessageDynamic mdyna;
		private int position;
		/**
		 * The no-argument Handler constructor binds it to the Looper of the thread that creates
		 * the popup. delJson sends what=2 with the response on success and what=1 on a non-zero
		 * result.
		 */
		Handler releaseHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 0:
					break;
				case 1:
					break;
				case 2:
					break;
				}
			}
		};
		
		public MessageListMoreView(Activity context,String userId,MessageDynamic md,int position) {
			super(context);
			this.context = context;
			this.userId = userId;
			this.mdyna = md;
			this.position = position;
			parent = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.message_list_more_layout,  null);
			this.setContentView(parent);
			// The popup covers the whole window with a translucent dark background. Being
			// focusable and outside-touchable lets it receive key and touch input while it is
			// shown.
			this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);		
			this.setFocusable(true);// 设置弹出窗口可获取焦点
			ColorDrawable dw = new ColorDrawable(0xB0000000);
			this.setBackgroundDrawable(dw);
			this.setOutsideTouchable(true);
			init();
		}

		public void init() {
			msg_list_more_del = (TextView) parent.findViewById(R.id.msg_list_more_del);
			msg_list_more_layout= (LinearLayout) parent.findViewById(R.id.msg_list_more_layout);
			
			msg_list_more_del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showExitDialog(context);
				}
			});

			// Consumes every touch. On ACTION_UP it dismisses when the point falls outside
			// msg_list_more_layout's bounds; with left 40 and width 200, a release at x 250 is
			// past 240 and closes the popup.
			parent.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int x = (int) event.getX();
					int y = (int) event.getY();
					int top = msg_list_more_layout.getTop();
					int left = msg_list_more_layout.getLeft();
					int width = msg_list_more_layout.getWidth();
					int height = msg_list_more_layout.getHeight();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (x < left || x > left + width) {
							dismiss();
						}
						if (y < top || y > top + height) {
							dismiss();
						}
					}
					return true;
				}
			});
		}
		/**
		 * Confirming closes the popup before starting the delete; cancelling closes both the
		 * dialog and the popup.
		 */
		public void showExitDialog(Activity context) {

	        new AlertDialog.Builder(context)
	                .setMessage("确定删除这条消息吗？")
	                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                    	dismiss();
	                    	deleteMessage();
	                    }
	                })
	                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

	                    public void onClick(DialogInterface dialog, int which) {

	                        dialog.dismiss();
	                        
	                        dismiss();

	                    }
	                }).create().show();

	    }

		/**
		 * Builds the signed request on the calling thread and hands it to delJson; with no
		 * internet connection nothing is sent. The deviceType value "4" is the code that
		 * deviceType maps to "android".
		 */
		private void deleteMessage() {

			if (new PhoneState(context).isConnectedToInternet()) {
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils
						.encode(formatTimestamp.getBytes());
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start).toUpperCase();
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				JSONObject paramJson = new JSONObject();
				try {
					paramJson.put("timestamp", formatTimestamp_base64);
					paramJson.put("sign", signBase64);
					paramJson.put("service_Type", "MessageService");
					paramJson.put("service_Method", "delete");
					paramJson.put("id", userId);
					paramJson.put("msgId",mdyna.getMsgId());
					paramJson.put("deviceType", "4");
					delJson(paramJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
		/**
		 * 删除消息
		 * 
		 * @param paraJson
		 */
		private void delJson(final JSONObject paraJson) {

			// Posting runs on a new thread, and on result "0" the row is removed through the
			// adapter's remove, which moves the work to the UI thread. Exceptions are only
			// printed, so on failure the row stays.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject response = new JSONObject(ReqServer._postJson("http://www.circlehub.example:12544",paraJson));
						String result = response.getString("result");
						if (result.equals("0")) {
							releaseHandler.sendMessage(releaseHandler.obtainMessage(2, response));
							remove(position);
						} else {
							releaseHandler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}

		
	}
}
