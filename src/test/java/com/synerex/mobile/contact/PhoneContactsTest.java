/*
 * Tests the phone-contact screens, reading contacts from PhoneBook, a content provider registered
 * under the contacts authority, and answers from AppServer. Covered are the pinyin-sorted
 * invitation list and its friend and company modes, the single pick that needs a mobile number,
 * the invitation record, and the no-checkbox colleague picker. The last one lists the colleagues
 * that Contacts.signIn saved. Each test queues server answers before the action that requests
 * them.
 */
package com.synerex.mobile.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactBean;
import com.synerex.mobile.ui.ContactDetailActivity;
import com.synerex.mobile.ui.InvitedPersonActivity;
import com.synerex.mobile.ui.LocalContactActivity;
import com.synerex.mobile.ui.PickContactNoCheckboxActivity;
import com.synerex.mobile.ui.SelectLocalContactActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** The phone's contacts, by pinyin; inviting some of them; picking one; the invitation record. */
@RunWith(RobolectricTestRunner.class)
public class PhoneContactsTest extends AppTest {
	/** The phone book: id, name, number. */
	public static class PhoneBook extends ContentProvider {
		/**
		 * The rows are mutable and static, so a test that changes one must restore it. The third
		 * number has a landline form.
		 */
		static final Object[][] ROWS = { { 1, "张三", "13800000011" }, { 2, "Alice", "13900000022" }, { 3, "李四", "021-5550123" } };

		public boolean onCreate() {
			return true;
		}

		/**
		 * Every query returns all rows whatever the uri, selection or sort. The seven values are
		 * placed by position, so the projection must have exactly seven columns or
		 * MatrixCursor.addRow throws.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			for (Object[] r : ROWS)
				c.addRow(new Object[] { r[0], r[1], r[2], r[1], r[0], 0L, "k" + r[0] });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		Contacts.signIn("2");
		// Registering under the contacts authority routes the app's contact queries to PhoneBook.
		Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
	}

	/**
	 * The list is filled asynchronously, so callers get it only after its adapter is set.
	 */
	private static ListView rows(Activity a) throws Exception {
		ListView lv = (ListView) a.findViewById(R.id.lvContact);
		Contacts.until(() -> lv.getAdapter() != null);
		return lv;
	}

	/**
	 * Builds a fresh view for the position, and its click toggles that contact in the adapter.
	 */
	private static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	@Test
	public void invitesChosenPhoneContacts() throws Exception {
		AppServer.answer("InviteApi", "inviteMobile", "{'result':'0','num':'2','mobilePhoneNum':''}");
		LocalContactActivity a = Robolectric.buildActivity(LocalContactActivity.class).setup().get();
		ListView lv = rows(a);
		// The rows sort by initial: the Latin name first, then the L row (the landline), then the
		// Z row.
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("Alice", ((TextView) row(lv, 0).findViewById(R.id.name)).getText().toString());
		assertEquals("L", ((TextView) row(lv, 1).findViewById(R.id.catalog)).getText().toString());
		assertEquals("张三", ((TextView) row(lv, 2).findViewById(R.id.name)).getText().toString());
		// All three rows are clicked, but the landline row is left out of the request; each sent
		// entry is number#name, and entries are joined by commas.
		row(lv, 0).performClick();
		row(lv, 2).performClick();
		row(lv, 1).performClick();
		a.findViewById(R.id.baseright_title_tv).performClick();
		Contacts.sent("InviteApi", "inviteMobile");
		JSONObject j = AppServer.sent("InviteApi", "inviteMobile");
		assertEquals("13900000022#Alice,13800000011#张三", j.getString("mobilePhoneNum"));
		assertEquals("10001", j.getString("id"));
		// The success toast counts the invitations with the server's num, 2.
		assertEquals("发送2个邀请成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void contactWithoutAName() throws Exception {
		// A blank name must still be listed, in both the invite list and the single picker. The
		// finally block restores the shared row for the other tests.
		Object[] alice = PhoneBook.ROWS[1];
		PhoneBook.ROWS[1] = new Object[] { 2, "", "13900000022" };
		try {
			assertEquals(3, rows(Robolectric.buildActivity(LocalContactActivity.class).setup().get()).getAdapter().getCount());
			assertEquals(3, rows(Robolectric.buildActivity(SelectLocalContactActivity.class).setup().get()).getAdapter().getCount());
		} finally {
			PhoneBook.ROWS[1] = alice;
		}
	}

	@Test
	public void inviteRefusals() throws Exception {
		// isCompanyRec sends the invitation to CompanyService instead of InviteApi.
		LocalContactActivity a = Robolectric.buildActivity(LocalContactActivity.class, new Intent().putExtra("isCompanyRec", true)).setup().get();
		ListView lv = rows(a);
		a.findViewById(R.id.baseright_title_tv).performClick();
		// Confirming with nothing selected only shows a toast.
		assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());
		AppServer.answer("CompanyService", "inviteMobile", "{'result':'3'}");
		row(lv, 2).performClick();
		a.findViewById(R.id.baseright_title_tv).performClick();
		Contacts.sent("CompanyService", "inviteMobile");
		// The request carries the region set by Contacts.signIn.
		assertEquals("310000", AppServer.sent("CompanyService", "inviteMobile").getString("regionId"));
		// A non-zero result is shown with its code appended, and the screen stays open.
		assertEquals("发送邀请失败3", ShadowToast.getTextOfLatestToast());
		assertTrue(!a.isFinishing());
	}

	@Test
	public void picksOnePhoneContactWithAMobile() throws Exception {
		SelectLocalContactActivity a = Robolectric.buildActivity(SelectLocalContactActivity.class).setup().get();
		ListView lv = rows(a);
		// Position 1 is the landline contact, so confirming is refused; picking position 0 instead
		// returns that contact's mobile number as a ContactBean.
		row(lv, 1).performClick();
		a.findViewById(R.id.baseright_title_tv).performClick();
		assertEquals("请选择具手机号的联系人!", ShadowToast.getTextOfLatestToast());
		row(lv, 0).performClick();
		a.findViewById(R.id.baseright_title_tv).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("13900000022", ((ContactBean) shadowOf(a).getResultIntent().getSerializableExtra("Contact")).getPhoneNum());
	}

	@Test
	public void invitationRecord() throws Exception {
		// Record type '2' is shown as a phone source, and the creation time is shown without
		// seconds.
		AppServer.answer("InviteApiSearchService", "friendUserList", "{'result':'0','searchUserList':[{'userId':'10002','headId':'1','gender':'1','username':'李娜','createTime':'2024-05-06 09:30:00','type':'2'}]}");
		InvitedPersonActivity a = Robolectric.buildActivity(InvitedPersonActivity.class).setup().get();
		Contacts.sent("InviteApiSearchService", "friendUserList");
		ListView lv = (ListView) a.findViewById(R.id.new_lvContacts);
		View r = row(lv, 0);
		assertEquals("2024-05-06 09:30", ((TextView) r.findViewById(R.id.time_tv)).getText().toString());
		assertEquals("手机", ((TextView) r.findViewById(R.id.from_tv)).getText().toString());
		shadowOf(lv).performItemClick(0);
		Intent i = Contacts.next();
		assertEquals(ContactDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("10002", ((com.synerex.mobile.entity.ContactPeople) i.getSerializableExtra("contact")).getUserId());
	}

	@Test
	public void invitationRecordEmptyOrFailed() throws Exception {
		// An empty company list shows the blank-state icon, and the company mode changes the
		// title.
		AppServer.answer("CompanySearchService", "searchUserList", "{'result':'0','searchUserList':[]}");
		InvitedPersonActivity a = Robolectric.buildActivity(InvitedPersonActivity.class, new Intent().putExtra("isCompanyRec", true)).setup().get();
		Contacts.sent("CompanySearchService", "searchUserList");
		assertEquals(View.VISIBLE, a.findViewById(R.id.blank_prom_icon_rl).getVisibility());
		assertEquals("邀请记录(同事)", ((TextView) a.findViewById(R.id.title_maintitle)).getText().toString());
		// A failed friend-list load shows a toast with the result code appended.
		AppServer.answer("InviteApiSearchService", "friendUserList", "{'result':'1'}");
		Robolectric.buildActivity(InvitedPersonActivity.class).setup();
		Contacts.sent("InviteApiSearchService", "friendUserList");
		assertEquals("加载失败1", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void picksAColleagueWithoutCheckbox() throws Exception {
		PickContactNoCheckboxActivity a = Robolectric.buildActivity(PickContactNoCheckboxActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.list);
		// The list has only the two colleagues saved by signIn, with no header row, so position 1
		// is the second colleague.
		assertEquals(2, lv.getAdapter().getCount());
		shadowOf(lv).performItemClick(1);
		assertEquals("王强", shadowOf(a).getResultIntent().getStringExtra("username"));
		assertTrue(a.isFinishing());
	}
}
