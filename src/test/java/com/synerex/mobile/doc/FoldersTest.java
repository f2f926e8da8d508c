/*
 * Drives the folder list of DocumentPersonActivity. setUp signs in, answers myfileList with
 * DocumentsTest.LIST and waits for the adapter. Tests open menus, either a row's more button
 * through more() or the title button, and confirm dialogs. They then check the CFileService
 * request body, the toast, and whether the list was reloaded. lists() counts myfileList requests:
 * opening the screen sends one, so a count of 2 means exactly one reload.
 */
package com.synerex.mobile.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.ui.DocumentFolderSelectActivity;
import com.synerex.mobile.ui.DocumentPersonActivity;
import com.synerex.mobile.ui.ErweimaDocActivity;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** Folders and files of my documents: create, delete, move, share. */
@RunWith(RobolectricTestRunner.class)
public class FoldersTest extends AppTest {
	/**
	 * Rebuilt by setUp for each test; both fields are used by the helpers below.
	 */
	DocumentPersonActivity a;
	ListView lv;

	@Before
	public void setUp() throws Exception {
		Doc.signIn("1");
		AppServer.answer("CFileSearchService", "myfileList", DocumentsTest.LIST);
		a = Robolectric.buildActivity(DocumentPersonActivity.class).setup().get();
		lv = (ListView) a.findViewById(R.id.doc_child_list);
		// The adapter appears only after the first myfileList answer is handled.
		Doc.until(() -> a.adapter != null);
	}

	/** Clicks a row's more button and the given item of the popup it opens. */
	void more(int row, int item) {
		// Adapter positions include header views, so the header count is added to the data row
		// index. The fresh row's more button opens the popup menu.
		lv.getAdapter().getView(row + lv.getHeaderViewsCount(), null, lv).findViewById(R.id.item_more_layout).performClick();
		// The popup is the latest one the application shadow recorded, and the item is looked up
		// inside its content view.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	int lists() {
		int n = 0;
		// Counts recorded requests whose body mentions myfileList, skipping requests with no body.
		for (java.util.Map<String, String> r : AppServer.requests()) if (r.get("body") != null && r.get("body").contains("myfileList")) n++;
		return n;
	}

	@Test
	public void createFolder() throws Exception {
		// The title button opens the menu that holds the create-folder item.
		a.findViewById(R.id.baseright_title).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.doc_more_create_file).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.new_edit_et)).setText("合同");
		d.findViewById(R.id.new_edit_right).performClick();
		Doc.sent("CFileService", "addFolder");
		JSONObject j = AppServer.sent("CFileService", "addFolder");
		assertEquals("合同", j.getString("fileFolderName"));
		// A new folder is sent as not shared, and the body has no fileFolderId key.
		assertEquals("0", j.getString("isshare"));
		assertFalse(j.has("fileFolderId"));
		// A successful create triggers one list reload, bringing the count from 1 to 2.
		Doc.until(() -> lists() == 2);
		assertEquals("创建文件夹成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteFolderAndErrors() throws Exception {
		// Result "1" is expected to give the delete-contents-first toast and no reload.
		AppServer.answer("CFileService", "deleteFolder", "{\"result\":\"1\"}");
		more(0, R.id.doc_file_delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
		Doc.sent("CFileService", "deleteFolder");
		// Row 0 is the folder whose id in DocumentsTest.LIST is "9".
		assertEquals("9", AppServer.sent("CFileService", "deleteFolder").getString("fileFolderId"));
		assertEquals("请先删除文件夹的文档", ShadowToast.getTextOfLatestToast());
		AppServer.answer("CFileService", "deleteFolder", "{\"result\":\"0\"}");
		more(0, R.id.doc_file_delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
		Doc.until(() -> lists() == 2);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// an empty folder name is refused before anything is sent
		a.findViewById(R.id.baseright_title).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.doc_more_create_file).performClick();
		// The confirm button is pressed with the name field left empty.
		ShadowDialog.getLatestDialog().findViewById(R.id.new_edit_right).performClick();
		assertEquals("文件名称不能为空", ShadowToast.getTextOfLatestToast());
		// A null result means no addFolder request was recorded.
		assertNull(AppServer.sent("CFileService", "addFolder"));
	}

	@Test
	public void fileRowAndSearchResult() throws Exception {
		View folderRow = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
		// The file row is built with the folder row as its convertView. Its size label must still
		// be visible when a folder row is recycled.
		assertEquals(View.VISIBLE, lv.getAdapter().getView(lv.getHeaderViewsCount() + 1, folderRow, lv).findViewById(R.id.item_size).getVisibility());
		((EditText) a.findViewById(R.id.query)).setText("周报");
		// With a query typed, clicking position 1 is expected to start no activity.
		lv.performItemClick(null, 1, 1);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void moveAndShareFile() throws Exception {
		// Row 1 is the file with id 77. Its move, QR and share items each start an activity
		// carrying that fileId.
		more(1, R.id.doc_file_more_moved);
		Intent move = shadowOf(a).getNextStartedActivity();
		assertEquals(DocumentFolderSelectActivity.class.getName(), move.getComponent().getClassName());
		assertEquals("77", move.getStringExtra("fileId"));
		more(1, R.id.doc_file_more_qrcode);
		Intent qr = shadowOf(a).getNextStartedActivity();
		assertEquals(ErweimaDocActivity.class.getName(), qr.getComponent().getClassName());
		assertEquals("77", qr.getStringExtra("fileId"));
		more(1, R.id.doc_file_more_shared);
		Intent pick = shadowOf(a).getNextStartedActivity();
		ArrayList<ContactPeople> who = new ArrayList<ContactPeople>();
		// The blank id in the middle is expected to be dropped, which gives receiverIds "20,21".
		for (String id : new String[] { "20", "", "21" }) {
			ContactPeople cp = new ContactPeople();
			cp.setUserId(id);
			who.add(cp);
		}
		// Hands the picked contacts back as if the contact picker had returned OK. This result is
		// what triggers the share request.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("listContacts", who));
		Doc.sent("CFileService", "share");
		JSONObject j = AppServer.sent("CFileService", "share");
		assertEquals("77", j.getString("fileId"));
		assertEquals("20,21", j.getString("receiverIds"));
		assertEquals("共享成功", ShadowToast.getTextOfLatestToast());
	}
}
