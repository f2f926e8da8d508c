/*
 * Robolectric tests drive the document screens against answers queued in AppServer, checking the
 * requests they send, the rows they show and the Intents they start or return. The @Before step
 * signs in through Doc.signIn before every test; a test then queues answers, builds a screen and
 * waits with Doc.until for its adapter before reading rows. Where a later request must be checked
 * alone, AppServer.reset comes first, and answers are queued again after it. List positions passed
 * to performItemClick count header views, and the row helper adds the header count, so its index
 * is a data index. The last test loops over many screens and checks, through posted, that each
 * sends its expected service_Method.
 */
package com.synerex.mobile.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.DocumentFolder;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.ui.DocumentActivity;
import com.synerex.mobile.ui.DocumentAdminFolderActivity;
import com.synerex.mobile.ui.DocumentFolderActivity;
import com.synerex.mobile.ui.DocumentFolderSelectActivity;
import com.synerex.mobile.ui.DocumentMemberfileActivity;
import com.synerex.mobile.ui.DocumentPersonActivity;
import com.synerex.mobile.ui.DocumentTaskChildActivity;
import com.synerex.mobile.ui.SelectDocumentFolderActivity;
import com.synerex.mobile.ui.SelectDocumentPersonActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;

/** The documents home and its lists. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest extends AppTest {
	/**
	 * One folder, id 9 "项目", and one file, id 77 "周报.txt", so the screens show the folder row
	 * first and the file row second. Tests reuse it for folderList by renaming its keys.
	 */
	static final String LIST = "{\"result\":\"0\",\"myfileListCount\":\"2\",\"myfileList\":{\"fileListCount\":\"1\",\"fileList\":[{\"fileId\":\"77\",\"fileType\":\".txt\",\"userId\":\"10001\",\"username\":\"张伟\",\"sizeNum\":\"1\",\"filename\":\"周报.txt\",\"createTime\":\"2026-03-02 10:00:00\",\"fileThumbId\":\"\"}],"
			+ "\"fileFolderListCount\":\"1\",\"fileFolderList\":[{\"fileFolderId\":\"9\",\"fileFolderName\":\"项目\",\"createTime\":\"2026-03-01 09:00:00\"}]}}";

	@Before
	public void setUp() throws Exception {
		Doc.signIn("1");
	}

	@Test
	public void homeOpensTheLists() throws Exception {
		AppServer.answer("CompanyFolderService", "searchFolder", "{\"result\":\"0\",\"fileFolderId\":\"9\",\"fileFolderName\":\"公司文档\"}");
		DocumentActivity a = Robolectric.buildActivity(DocumentActivity.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.doc_list);
		// With a company folder found, the grid has 8 entries, and index 4 carries the folder's
		// name from the answer.
		Doc.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 8);
		assertEquals(Doc.ME, AppServer.sent("CompanyFolderService", "searchFolder").getString("id"));
		assertEquals("公司文档", ((TextView) grid.getAdapter().getView(4, null, grid).findViewById(R.id.release_more_gv_txt)).getText().toString());
		// Position 2 opens the personal documents list; position 4 opens the company folder with
		// folderid 9 from the answer.
		grid.performItemClick(null, 2, 2);
		assertEquals(DocumentPersonActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		grid.performItemClick(null, 4, 4);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DocumentAdminFolderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("9", next.getStringExtra("folderid"));
	}

	@Test
	public void homeWithoutCompanyFolder() throws Exception {
		AppServer.answer("CompanyFolderService", "searchFolder", "{\"result\":\"1\"}");
		DocumentActivity a = Robolectric.buildActivity(DocumentActivity.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.doc_list);
		Doc.until(() -> grid.getAdapter() != null);
		// When searchFolder returns result "1", the grid is expected to have one entry fewer: 7
		// instead of 8.
		assertEquals(7, grid.getAdapter().getCount());
	}

	@Test
	public void personalListShowsFoldersAndFiles() throws Exception {
		AppServer.answer("CFileSearchService", "myfileList", LIST);
		DocumentPersonActivity a = Robolectric.buildActivity(DocumentPersonActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.doc_child_list);
		// Reads the adapter field directly and waits until the loaded answer has set it.
		Doc.until(() -> a.adapter != null);
		JSONObject sent = AppServer.sent("CFileSearchService", "myfileList");
		assertEquals(Doc.ME, sent.getString("id"));
		// The first page starts at 1 and asks for 25 items.
		assertEquals("1", sent.getString("startNumber"));
		assertEquals("25", sent.getString("pageSize"));
		assertEquals(2, a.adapter.getCount());
		assertEquals("项目", row(lv, 0));
		assertEquals("周报.txt", row(lv, 1));
		// Position 1 is the first row after the list's header, which is the folder, so folder 9
		// opens with its name.
		lv.performItemClick(null, 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DocumentFolderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("9", next.getStringExtra("folderid"));
		assertEquals("项目", next.getStringExtra("foldername"));
	}

	@Test
	public void taskFolderTapOpensTheFilteredRow() throws Exception {
		AppServer.answer("CFileSearchService", "cfileList", "{\"result\":\"0\",\"taskfileListCount\":\"2\",\"taskfileList\":{\"fileListCount\":\"0\",\"fileList\":[],\"subfileListCount\":\"2\",\"subfileList\":["
				+ sub("31", "甲") + "," + sub("32", "乙") + "]}}");
		DocumentTaskChildActivity a = Robolectric.buildActivity(DocumentTaskChildActivity.class, new Intent().putExtra("taskid", "3").putExtra("taskname", "周报")).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.doc_child_list);
		// Waits until the list holds more than three entries, header views included, so that both
		// subtasks have loaded.
		Doc.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 3);
		((TextView) a.findViewById(R.id.query)).setText("乙");
		lv.performItemClick(null, 1, 1);
		assertEquals("32", shadowOf(a).getNextStartedActivity().getStringExtra("taskid"));
	}

	@Test
	public void pickerUntickingAFileChosenBeforeDropsIt() throws Exception {
		// String.replace changes every occurrence, so both "myfileListCount" and "myfileList"
		// become their folderList forms.
		AppServer.answer("CFileSearchService", "folderList", LIST.replace("myfileList", "folderList"));
		MessageFile had = new MessageFile();
		had.setFileId("77");
		had.setFilename("周报.txt");
		// File 77 is passed in as already chosen, with selectfileNumber "1".
		Intent i = new Intent().putExtra("folderid", "9").putExtra("foldername", "项目").putExtra("selectfileNumber", "1")
				.putExtra("messageFiles", new ArrayList<MessageFile>(Arrays.asList(had)));
		SelectDocumentFolderActivity a = Robolectric.buildActivity(SelectDocumentFolderActivity.class, i).setup().get();
		Doc.until(() -> a.adapter != null);
		((ListView) a.findViewById(R.id.doc_child_list)).performItemClick(null, 2, 2);
		a.findViewById(R.id.baseright_title).performClick();
		assertEquals(0, ((List<?>) shadowOf(a).getResultIntent().getSerializableExtra("messageFiles")).size());
	}

	@Test
	public void pickerSearchThenTapTicksTheShownFile() throws Exception {
		AppServer.answer("CFileSearchService", "folderList", LIST.replace("myfileList", "folderList"));
		SelectDocumentFolderActivity a = Robolectric.buildActivity(SelectDocumentFolderActivity.class, new Intent().putExtra("folderid", "9").putExtra("selectfileNumber", "0")).setup().get();
		Doc.until(() -> a.adapter != null);
		((TextView) a.findViewById(R.id.query)).setText("周报x");
		((TextView) a.findViewById(R.id.query)).setText("周报");
		((ListView) a.findViewById(R.id.doc_child_list)).performItemClick(null, 1, 1);
		a.findViewById(R.id.baseright_title).performClick();
		assertEquals("77", ((List<MessageFile>) shadowOf(a).getResultIntent().getSerializableExtra("messageFiles")).get(0).getFileId());
	}

	@Test
	public void personalPickerSearchThenTapTicksTheShownFile() throws Exception {
		AppServer.answer("CFileSearchService", "myfileList", LIST);
		SelectDocumentPersonActivity a = Robolectric.buildActivity(SelectDocumentPersonActivity.class, new Intent().putExtra("selectfileNumber", "0")).setup().get();
		Doc.until(() -> a.adapter != null);
		((TextView) a.findViewById(R.id.query)).setText("周报");
		((ListView) a.findViewById(R.id.doc_child_list)).performItemClick(null, 1, 1);
		a.findViewById(R.id.baseright_title_tv).performClick();
		assertEquals("77", ((List<MessageFile>) shadowOf(a).getResultIntent().getSerializableExtra("messageFiles")).get(0).getFileId());
	}

	@Test
	public void pickerRefusedRefreshEndsTheRefreshAndEmptiesTheList() throws Exception {
		AppServer.answer("CFileSearchService", "folderList", LIST.replace("myfileList", "folderList"));
		SelectDocumentFolderActivity a = Robolectric.buildActivity(SelectDocumentFolderActivity.class, new Intent().putExtra("folderid", "9").putExtra("selectfileNumber", "0")).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.doc_child_list);
		Doc.until(() -> a.adapter != null);
		// Clears the requests recorded during the first load, so the check below sees only the
		// refresh; the answer is queued again after the reset.
		AppServer.reset();
		AppServer.answer("CFileSearchService", "folderList", "{'result':'1'}");
		// A drag from y 10 down to y 900 is a pull-down that starts a refresh; the refused answer
		// must reset the header to its pull prompt.
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 900, 0));
		Doc.sent("CFileSearchService", "folderList");
		assertTrue(((TextView) lv.getChildAt(0)).getText().toString().startsWith("下拉刷新"));
		// lv.getCount() includes header and footer views, so 2 is the total expected once the data
		// rows are gone.
		assertEquals(2, lv.getCount());
	}

	@Test
	public void sharedFolderFileMoreSavesItToMyDocuments() throws Exception {
		// The file's owner is changed to user 20, so the file row's more popup offers the
		// save-to-my-documents action.
		AppServer.answer("CFileSearchService", "folderList", LIST.replace("myfileList", "folderList").replace("\"userId\":\"10001\"", "\"userId\":\"20\""));
		DocumentFolderActivity a = Robolectric.buildActivity(DocumentFolderActivity.class, new Intent().putExtra("folderid", "9").putExtra("foldername", "项目")).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.doc_child_list);
		Doc.until(() -> a.adapter != null);
		// Index 2 on the adapter, which includes the header, is the file row.
		lv.getAdapter().getView(2, null, lv).findViewById(R.id.item_more_layout).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.doc_file_more_shared).performClick();
		Doc.sent("CFileService", "moveFileTomy");
		assertEquals("77", AppServer.sent("CFileService", "moveFileTomy").getString("fileId"));
	}

	@Test
	public void memberFilesRefusedSearchKeepsTheList() throws Exception {
		AppServer.answer("UserRecordSearchService", "objectList", "{\"result\":\"0\",\"objectListCount\":\"1\",\"objectList\":[{\"objectId\":\"8\",\"companyName\":\"总部\",\"departmentName\":\"销售部\",\"username\":\"李娜\",\"createTime\":\"2026-01-05\",\"headId\":\"\"}]}");
		DocumentMemberfileActivity a = Robolectric.buildActivity(DocumentMemberfileActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.doc_child_list);
		// The tap on this title switches to the member list, which loads objectList.
		a.findViewById(R.id.title_memberfile_tv).performClick();
		Doc.until(() -> lv.getAdapter() != null);
		AppServer.reset();
		AppServer.answer("UserRecordSearchService", "objectList", "{\"result\":\"1\"}");
		((TextView) a.findViewById(R.id.query)).setText("王");
		((TextView) a.findViewById(R.id.query)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Doc.sent("UserRecordSearchService", "objectList");
		assertEquals(1, Doc.rows(lv).getCount());
	}

	@Test
	public void movePickerSearchThenMorePagesMovesToTheTappedFolder() throws Exception {
		// Reports 25 items in all but returns only two folders; page 2 is served the same with ids
		// 11 and 12 instead of 9 and 10.
		String page = "{\"result\":\"0\",\"myfileListCount\":\"25\",\"myfileList\":{\"fileListCount\":\"23\",\"fileList\":[],\"fileFolderListCount\":\"2\",\"fileFolderList\":[{\"fileFolderId\":\"9\",\"fileFolderName\":\"项目\",\"createTime\":\"2026-03-01 09:00:00\"},{\"fileFolderId\":\"10\",\"fileFolderName\":\"合同\",\"createTime\":\"2026-03-05 09:00:00\"}]}}";
		AppServer.answer("CFileSearchService", "myfileList", page);
		DocumentFolderSelectActivity a = Robolectric.buildActivity(DocumentFolderSelectActivity.class, new Intent().putExtra("fileId", "77").putExtra("fileFolderId", "")).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.doc_child_list);
		Doc.until(() -> a.adapter != null);
		((TextView) a.findViewById(R.id.query)).setText("项目");
		AppServer.reset();
		AppServer.answer("CFileSearchService", "myfileList", page.replace("\"9\"", "\"11\"").replace("\"10\"", "\"12\""));
		((AbsListView.OnScrollListener) ReflectionHelpers.getField(lv, "mOnScrollListener")).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Doc.sent("CFileSearchService", "myfileList");
		// The folder id is read from whatever row sits at position 1 after the filter and page
		// load, and moveFile must send that same id.
		String shown = ((DocumentFolder) lv.getItemAtPosition(1)).getFileFolderId();
		lv.performItemClick(null, 1, 1);
		Doc.sent("CFileService", "moveFile");
		assertEquals(shown, AppServer.sent("CFileService", "moveFile").getString("tofileFolderId"));
	}

	@Test
	public void movePickerRefusedRefreshEndsTheRefresh() throws Exception {
		AppServer.answer("CFileSearchService", "myfileList", LIST);
		DocumentFolderSelectActivity a = Robolectric.buildActivity(DocumentFolderSelectActivity.class, new Intent().putExtra("fileId", "77").putExtra("fileFolderId", "")).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.doc_child_list);
		Doc.until(() -> a.adapter != null);
		AppServer.reset();
		AppServer.answer("CFileSearchService", "myfileList", "{'result':'1'}");
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 900, 0));
		Doc.sent("CFileSearchService", "myfileList");
		assertTrue(((TextView) lv.getChildAt(0)).getText().toString().startsWith("下拉刷新"));
		assertEquals(2, lv.getCount());
	}

	static String sub(String id, String name) {
		return "{\"taskId\":\"" + id + "\",\"createId\":\"10001\",\"createName\":\"张伟\",\"createDept\":\"销售部\",\"headerId\":\"10001\",\"headerName\":\"张伟\",\"headerDept\":\"销售部\",\"taskName\":\""
				+ name + "\",\"subtasks\":\"0\",\"fileListCount\":\"0\",\"createTime\":\"2026-03-01 09:00:00\"}";
	}

	@Test
	public void eachListAsksTheServer() throws Exception {
		// Each entry lists a screen class name under com.synerex.mobile.ui, the Intent to start it
		// with, and the service_Method its first load must send.
		Object[][] screens = {
				{ "DocumentAdminActivity", new Intent().putExtra("adminId", "0"), "myfileList" },
				{ "DocumentAdminActivity", new Intent(), "myfileList" },
				{ "DocumentAdminFolderActivity", new Intent().putExtra("folderid", "9").putExtra("foldername", "公司"), "folderList" },
				{ "DocumentAdminFileActivty", new Intent().putExtra("folderid", "9").putExtra("foldername", "公司"), "folderList" },
				{ "DocumentFolderActivity", new Intent().putExtra("folderid", "9").putExtra("foldername", "项目").putExtra("from", "1"), "folderList" },
				{ "DocumentTrainActivity", new Intent(), "searchFolder" },
				{ "DocumentTaskParentActivity", new Intent(), "taskfileList" },
				{ "DocumentTaskChildActivity", new Intent().putExtra("taskid", "3").putExtra("taskname", "周报"), "cfileList" },
				{ "DocumentTaskFileActivity", new Intent().putExtra("taskid", "3").putExtra("taskname", "周报"), "cfileList" },
				{ "DocumentShareActivity", new Intent(), "sharefileList" },
				{ "DocumentMemberfileActivity", new Intent(), "statistics" },
				{ "OneselffileDetailActivity", new Intent(), "myRecord" },
				{ "DocumentFolderSelectActivity", new Intent().putExtra("fileId", "77").putExtra("fileFolderId", ""), "myfileList" },
				{ "DocumentDepartFolderSelectActivity", new Intent().putExtra("fileId", "77").putExtra("fileFolderId", ""), "searchFolder" },
				{ "SelectDocumentFolderActivity", new Intent().putExtra("folderid", "9").putExtra("foldername", "项目").putExtra("selectfileNumber", "0"), "folderList" },
				{ "SelectDocumentPersonActivity", new Intent().putExtra("selectfileNumber", "0"), "myfileList" } };
		for (Object[] s : screens) {
			// Clears the requests of the previous screen, so posted cannot match a request from an
			// earlier iteration.
			AppServer.reset();
			// Queued again after each reset, in case a screen in the table asks for the task file
			// list.
			AppServer.answer("CFileSearchService", "taskfileList", "{\"result\":\"0\",\"taskfileListCount\":\"0\",\"taskfileList\":[]}");
			Class<? extends Activity> c = Class.forName("com.synerex.mobile.ui." + s[0]).asSubclass(Activity.class);
			Robolectric.buildActivity(c, (Intent) s[1]).setup();
			Doc.until(() -> posted((String) s[2]));
			// The screen name is the failure message, so a failed assertion names the screen that
			// sent nothing.
			assertTrue((String) s[0], posted((String) s[2]));
		}
	}

	/**
	 * Matches on the method name alone, by searching each recorded request body for the exact
	 * "service_Method" JSON fragment; requests without a body are skipped.
	 */
	static boolean posted(String method) {
		for (java.util.Map<String, String> r : AppServer.requests()) if (r.get("body") != null && r.get("body").contains("\"service_Method\":\"" + method + "\"")) return true;
		return false;
	}

	static String row(ListView lv, int i) {
		// Adds the list's header count, so i is the index of a data row, and asserts that the row
		// has an item_name view before reading it.
		TextView t = (TextView) lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv).findViewById(R.id.item_name);
		assertNotNull(t);
		return t.getText().toString();
	}
}
