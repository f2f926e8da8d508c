/*
 * Drives the helper's new-message path by handing group text messages to the chat manager and
 * counting the notifications held by Robolectric's NotificationManager shadow.
 */
package com.synerex.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.synerex.mobile.controller.HXSDKHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DemoHXSDKHelperTest extends AppTest {

	/**
	 * A received text message from u2 to the given group id, so the helper can match it against
	 * the disabled groups.
	 */
	private static EMMessage groupMessage(String groupId) {
		EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		msg.setChatType(EMMessage.ChatType.GroupChat);
		msg.setFrom("u2");
		msg.setTo(groupId);
		return msg;
	}

	@Test
	public void newMessageNotifiesOnlyWithNoScreenInFrontAndGroupNotDisturbed() {
		Context ctx = RuntimeEnvironment.getApplication();
		DemoHXSDKHelper helper = (DemoHXSDKHelper) HXSDKHelper.getInstance();
		// Group g1 is muted, so its message must not notify while a message to g2 does.
		helper.getModel().setDisabledGroups(new ArrayList<String>(Collections.singletonList("g1")));
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

		EMChatManager.getInstance().receiveMessage(groupMessage("g1"));
		assertEquals(0, shadowOf(nm).size());
		EMChatManager.getInstance().receiveMessage(groupMessage("g2"));
		assertEquals(1, shadowOf(nm).size());
		// reset clears the posted notification, so each later count starts from zero.
		helper.getNotifier().reset();
		assertEquals(0, shadowOf(nm).size());

		Activity front = Robolectric.buildActivity(Activity.class).get();
		// While an activity is pushed as the front screen no notification is posted; popping it
		// restores notifying.
		helper.pushActivity(front);
		EMChatManager.getInstance().receiveMessage(groupMessage("g2"));
		assertEquals(0, shadowOf(nm).size());
		helper.popActivity(front);
		EMChatManager.getInstance().receiveMessage(groupMessage("g2"));
		assertEquals(1, shadowOf(nm).size());
	}
}
