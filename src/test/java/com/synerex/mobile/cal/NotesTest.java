/*
 * Drives the notes screens against the AppServer test server. The list screen loads notes by type
 * for each tab and deletes them through NoteService; the new-note screen checks its content and
 * saves it. Each test queues answers, waits with Cal.until or Cal.sent, and then reads back the
 * posted request.
 */
package com.synerex.mobile.cal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.Memorandum;
import com.synerex.mobile.ui.MemorandumActivity;
import com.synerex.mobile.ui.NewMemorandumActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** Notes list, new, open and delete. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest extends AppTest {
	/**
	 * Two notes without files or voice, ids 41 and 42; position 1 is note 42.
	 */
	static final String NOTES = "{\"result\":\"0\",\"noteList\":[{\"noteId\":\"41\",\"content\":\"买票\",\"createTime\":\"2030-01-02 09:00:00\",\"fileId\":\"\",\"fileThumbId\":\"\",\"filename\":\"\",\"sizeNum\":\"\",\"voiceFileId\":\"\"},"
			+ "{\"noteId\":\"42\",\"content\":\"交房租\",\"createTime\":\"2030-01-03 09:00:00\",\"fileId\":\"\",\"fileThumbId\":\"\",\"filename\":\"\",\"sizeNum\":\"\",\"voiceFileId\":\"\"}]}";

	@Before
	public void setUp() throws Exception {
		Cal.signIn();
	}

	@Test
	public void listOpensAndDeletesNotes() throws Exception {
		AppServer.answer("NoteSearchService", "noteList", NOTES);
		MemorandumActivity a = Robolectric.buildActivity(MemorandumActivity.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.memorandum_grid);
		Cal.until(() -> grid.getAdapter().getCount() == 2);
		JSONObject sent = AppServer.sent("NoteSearchService", "noteList");
		assertEquals(Cal.ME, sent.getString("id"));
		// The first tab's request uses type 1.
		assertEquals("1", sent.getString("type"));
		View row = grid.getAdapter().getView(1, null, grid);
		assertEquals("交房租", ((TextView) row.findViewById(R.id.content_tv)).getText().toString());
		// Clicking a note opens the edit screen with that note passed as the serialized Memorandum
		// extra.
		grid.performItemClick(row, 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(NewMemorandumActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("42", ((Memorandum) next.getSerializableExtra("Memorandum")).getId());

		// A delete result of 1 fails with a toast and leaves both notes. A later result of 0
		// removes one note, and the request names note 42 from the same row view.
		AppServer.answer("NoteService", "delete", "{\"result\":\"1\"}");
		row.findViewById(R.id.delete_tv).performClick();
		Cal.until(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, grid.getAdapter().getCount());
		AppServer.answer("NoteService", "delete", "{\"result\":\"0\"}");
		row.findViewById(R.id.delete_tv).performClick();
		Cal.until(() -> grid.getAdapter().getCount() == 1);
		assertEquals("42", AppServer.sent("NoteService", "delete").getString("noteId"));
	}

	@Test
	public void tabsAskForPicturesAndVoices() throws Exception {
		MemorandumActivity a = Robolectric.buildActivity(MemorandumActivity.class).setup().get();
		// Waits for the first tab's load before resetting, so its request cannot land after the
		// reset and be mistaken for the voice tab's.
		Cal.sent("NoteSearchService", "noteList");
		AppServer.reset();
		a.findViewById(R.id.voice_ll).performClick();
		Cal.sent("NoteSearchService", "noteList");
		// The voice tab asks with type 3.
		assertEquals("3", AppServer.sent("NoteSearchService", "noteList").getString("type"));
	}

	@Test
	public void newTextNoteIsSaved() throws Exception {
		AppServer.answer("NoteService", "note", "{\"result\":\"0\",\"noteId\":\"43\"}");
		NewMemorandumActivity a = Robolectric.buildActivity(NewMemorandumActivity.class).setup().get();
		View save = a.findViewById(R.id.baseright_title_tv);
		save.performClick();
		// An empty content is refused with a toast before anything is sent.
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		((TextView) a.findViewById(R.id.content_et)).setText("明早八点开会");
		save.performClick();
		// Saving sends the content with the user id, shows a success toast and finishes with
		// RESULT_OK.
		Cal.until(() -> a.isFinishing());
		JSONObject sent = AppServer.sent("NoteService", "note");
		assertEquals("明早八点开会", sent.getString("content"));
		assertEquals(Cal.ME, sent.getString("id"));
		assertEquals("记事本创建成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}
}
