/*
 * Lists every message of one chat conversation, chosen by the groupId extra, as rows of the form
 * "sender: text". Text bodies show their message, location bodies their address and file bodies
 * their file name.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.synerex.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天记录 (chatType, groupId)
 */
public class RecordchatActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_organ_list);
		List<String> rows = new ArrayList<String>();
		// Messages are read once in onCreate, so the rows do not change while the screen stays
		// open.
		for (EMMessage m : EMChatManager.getInstance().getConversation(getIntent().getStringExtra("groupId")).getAllMessages()) {
			MessageBody b = m.getBody();
			// The type checks run in this order; a body matching none of the three types leaves
			// only the sender and the separator.
			String text = b instanceof TextMessageBody ? ((TextMessageBody) b).getMessage() : b instanceof LocationMessageBody ? ((LocationMessageBody) b).getAddress() : b instanceof FileMessageBody ? ((FileMessageBody) b).getFileName() : "";
			rows.add(m.getFrom() + ": " + text);
		}
		((ListView) findViewById(R.id.select_organ_lv)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}
}
