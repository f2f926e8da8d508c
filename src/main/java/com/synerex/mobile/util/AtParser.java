/*
 * Turns @-mentions in a post into blue, non-underlined ClickableSpans that open
 * MessagePersonalActivity for the mentioned person's id. parse first links an optional leading
 * repost author, then every occurrence of each at-user's name. It switches the TextView to
 * LinkMovementMethod only when at least one span was added.
 */
package com.synerex.mobile.util;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.ui.MessagePersonalActivity;

import java.util.List;

/** 把动态内容中的“@姓名”变为可点击的链接，点击进入该人员的动态 */
public class AtParser {
	private static AtParser instance = new AtParser();

	public static AtParser getInstance() {
		return instance;
	}

	/** fromUserId：开头“@姓名:”（转发原作者）对应的人员id，可为null */
	public CharSequence parse(TextView tv, String content, Context context, List<ContactPeople> atUsers, String fromUserId) {
		if (content == null)
			return "";
		SpannableString ss = new SpannableString(content);
		boolean linked = false;
		// The leading author span runs from index 0 up to the first colon, so "@name:text" links
		// only "@name".
		if (fromUserId != null && content.startsWith("@") && content.indexOf(':') > 0) {
			link(ss, 0, content.indexOf(':'), context, fromUserId);
			linked = true;
		}
		if (atUsers != null)
			for (ContactPeople cp : atUsers) {
				if (cp == null || cp.getUserName() == null)
					continue;
				String at = "@" + cp.getUserName();
				// Each search resumes just after the previous match, so every separate mention of
				// the name gets its own span.
				for (int i = content.indexOf(at); i >= 0; i = content.indexOf(at, i + at.length())) {
					link(ss, i, i + at.length(), context, cp.getUserId());
					linked = true;
				}
			}
		// ClickableSpans receive taps only under LinkMovementMethod.
		if (linked)
			tv.setMovementMethod(LinkMovementMethod.getInstance());
		return ss;
	}

	private void link(SpannableString ss, int start, int end, final Context context, final String userId) {
		final int color = context.getResources().getColor(R.color.blue);
		ss.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(context, MessagePersonalActivity.class);
				// The context may not be an Activity, and starting an activity from one that is
				// not needs the new-task flag.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("userId", userId);
				context.startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(color);
				ds.setUnderlineText(false);
			}
		}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
