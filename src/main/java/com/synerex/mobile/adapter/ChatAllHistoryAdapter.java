package com.synerex.mobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.synerex.mobile.R;
import com.synerex.mobile.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 会话列表: 名称、最后一条消息、时间和未读数; 过滤按名称
 */
public class ChatAllHistoryAdapter extends ArrayAdapter<EMConversation> {
	private final int res;
	/**
	 * Full copy of the conversations; filtering always searches this, never the shown rows.
	 */
	private final List<EMConversation> all;
	/**
	 * True while publishResults swaps the shown rows, so notifyDataSetChanged keeps the full copy.
	 */
	private boolean filtering;

	public ChatAllHistoryAdapter(Context context, int textViewResourceId, List<EMConversation> objects) {
		super(context, textViewResourceId, objects);
		res = textViewResourceId;
		all = new java.util.ArrayList<EMConversation>(objects);
	}

	@Override
	public void remove(EMConversation object) {
		// Removes from both lists so a later filter cannot bring the conversation back.
		super.remove(object);
		all.remove(object);
	}

	/** 会话列表刷新时同步过滤用的全部会话 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Outside a filter the shown rows are all conversations, so the copy is rebuilt from them.
		if (!filtering) {
			all.clear();
			for (int i = 0; i < getCount(); i++)
				all.add(getItem(i));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = View.inflate(getContext(), res, null);
		EMConversation conversation = getItem(position);
		((TextView) convertView.findViewById(R.id.name)).setText(nameOf(conversation));
		TextView unread = (TextView) convertView.findViewById(R.id.unread_msg_number);
		unread.setText(String.valueOf(conversation.getUnreadMsgCount()));
		// INVISIBLE keeps the badge's space in the row when there is nothing unread.
		unread.setVisibility(conversation.getUnreadMsgCount() > 0 ? View.VISIBLE : View.INVISIBLE);
		EMMessage last = conversation.getLastMessage();
		TextView message = (TextView) convertView.findViewById(R.id.message);
		TextView time = (TextView) convertView.findViewById(R.id.time);
		if (last != null) {
			MessageBody b = last.getBody();
			// Body types other than text, location and file show an empty preview.
			message.setText(b instanceof TextMessageBody ? ((TextMessageBody) b).getMessage() : b instanceof LocationMessageBody ? "[位置]" : b instanceof FileMessageBody ? "[" + ((FileMessageBody) b).getFileName() + "]" : "");
			// For example, a message at 9:05 on 14 March shows as "03-14 09:05".
			time.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(last.getMsgTime())));
		} else {
			message.setText("");
			time.setText("");
		}
		return convertView;
	}

	/** 群聊为群名称, 单聊为对方名称 (Util.singleChatMap), 否则为会话 id */
	private static String nameOf(EMConversation conversation) {
		String id = conversation.getUserName();
		EMGroup group = EMGroupManager.getInstance().getGroup(id);
		if (group != null)
			return group.getGroupName();
		if (Util.singleChatMap != null && Util.singleChatMap.containsKey(id))
			return Util.singleChatMap.get(id).getUserName();
		return id;
	}

	@Override
	public android.widget.Filter getFilter() {
		return new android.widget.Filter() {
			protected FilterResults performFiltering(CharSequence prefix) {
				List<EMConversation> found = new java.util.ArrayList<EMConversation>();
				for (EMConversation c : all) {
					// A null prefix matches every conversation; otherwise the text may appear
					// anywhere in the name and case must match.
					if (prefix == null || nameOf(c).contains(prefix))
						found.add(c);
				}
				FilterResults r = new FilterResults();
				r.values = found;
				r.count = found.size();
				return r;
			}

			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// clear and addAll each call notifyDataSetChanged; the flag stops them replacing
				// the full copy with the filtered rows.
				filtering = true;
				clear();
				addAll((List<EMConversation>) results.values);
				filtering = false;
			}
		};
	}
}
