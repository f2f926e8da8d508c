/*
 * Drives the vote screens under Robolectric against canned server replies. The open helper queues
 * a vote detail of a given type and waits until its title shows. The check helper ticks a row's
 * box through the list adapter. Each voting test then clicks submit and reads the request recorded
 * for VoteService.apply. Type "1" tests expect only the last ticked choice to be sent and type "2"
 * tests expect both, while empty or refused votes send nothing or show the failure toast. The last
 * tests cover the voter list's head image on a reused row, and the publish screen's retry and
 * participant removal.
 */
package com.synerex.mobile.dyn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.Vote;
import com.synerex.mobile.ui.VoteActivity;
import com.synerex.mobile.ui.VotePersonAvtivity;
import com.synerex.mobile.ui.VoteReleaseActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** Vote single or multiple in a vote. */
@RunWith(RobolectricTestRunner.class)
public class VoteTest extends AppTest {

	/**
	 * Every test starts signed in, so each screen opens as a known user.
	 */
	@Before
	public void setUp() throws Exception {
		Dyn.signIn();
	}

	/**
	 * The detail reply is queued before the activity is built because the screen asks for it
	 * during setup. The type argument is spliced into the JSON and selects single or multiple
	 * voting. The title assertion proves the reply was applied before any test starts ticking
	 * rows.
	 */
	private VoteActivity open(String type) throws Exception {
		AppServer.answer("VoteSearchService", "voteDetail", "{\"result\":\"0\",\"title\":\"团建去哪\",\"name\":\"李娜\",\"userId\":\"2\",\"content\":\"选一个\",\"startDate\":\"2024-05-01 09:00:00\",\"endDate\":\"2049-05-01 09:00:00\",\"votenum\":\"0\",\"type\":\"" + type + "\",\"status\":\"2\",\"flag\":\"0\",\"deviceType\":\"4\",\"voteListCount\":\"2\",\"isshow\":\"1\",\"voteList\":[{\"levels\":\"1\",\"describe\":\"爬山\",\"voteItemId\":\"i1\",\"num\":\"0\"},{\"levels\":\"2\",\"describe\":\"露营\",\"voteItemId\":\"i2\",\"num\":\"0\"}],\"fileList\":[]}");
		VoteActivity a = Robolectric.buildActivity(VoteActivity.class, new Intent().putExtra("message_vote", "v1")).setup().get();
		Dyn.settle("VoteSearchService", "voteDetail");
		assertEquals("团建去哪", ((TextView) a.findViewById(R.id.vote_name)).getText().toString());
		return a;
	}

	/**
	 * Builds row pos with a null convertView and ticks its box. The tests rely on that tick
	 * reaching the activity's selection, as their assertions on voteItemIds show.
	 */
	private static CheckBox check(VoteActivity a, int pos) {
		ListView lv = (ListView) a.findViewById(R.id.vote_listview);
		CheckBox box = (CheckBox) lv.getAdapter().getView(pos, null, lv).findViewById(R.id.vote_item_check);
		box.setChecked(true);
		return box;
	}

	@Test
	public void voteSingle() throws Exception {
		VoteActivity a = open("1");
		AppServer.answer("VoteService", "apply", "{\"result\":\"0\"}");
		check(a, 0);
		check(a, 1);
		// In single mode both rows are ticked, yet only "i2", the last tick, must be sent.
		a.findViewById(R.id.vote_go_tv).performClick();
		Dyn.settle("VoteService", "apply");
		assertEquals("i2", AppServer.sent("VoteService", "apply").getString("voteItemIds"));
	}

	@Test
	public void voteMultiple() throws Exception {
		VoteActivity a = open("2");
		check(a, 0);
		check(a, 1);
		a.findViewById(R.id.vote_go_tv).performClick();
		Dyn.settle("VoteService", "apply");
		String ids = AppServer.sent("VoteService", "apply").getString("voteItemIds");
		// Multiple mode sends both ids joined by a comma. The test does not fix their order, so
		// either order passes.
		assertTrue(ids, ids.equals("i1,i2") || ids.equals("i2,i1"));
	}

	@Test
	public void failedVoteShowsError() throws Exception {
		VoteActivity a = open("1");
		a.findViewById(R.id.vote_go_tv).performClick();
		// With nothing ticked the click must not send any request.
		assertNull(AppServer.sent("VoteService", "apply"));
		AppServer.answer("VoteService", "apply", "{\"result\":\"1\"}");
		check(a, 0);
		a.findViewById(R.id.vote_go_tv).performClick();
		Dyn.settle("VoteService", "apply");
		// A reply with result "1" must end in the vote-failure toast.
		assertEquals("投票失败!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uncheckedChoiceIsNotSent() throws Exception {
		VoteActivity a = open("1");
		// Ticking and then unticking row 0 leaves no choice, so no apply request may be recorded.
		check(a, 0).setChecked(false);
		a.findViewById(R.id.vote_go_tv).performClick();
		Dyn.settle("VoteService", "apply");
		assertNull(AppServer.sent("VoteService", "apply"));
	}

	@Test
	public void voterWithoutHeadShowsNoFormerHead() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The 33 by 33 PNG served as head "h1" gives the wait below a width it can recognise.
		Bitmap.createBitmap(33, 33, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		AppServer.file("h1", png.toByteArray());
		AppServer.answer("VoteSearchService", "voteItemUser", "{\"result\":\"0\",\"userListCount\":\"2\",\"userList\":[{\"userId\":\"2\",\"username\":\"李娜\",\"headId\":\"h1\"},{\"userId\":\"3\",\"username\":\"王强\",\"headId\":\"\"}]}");
		Vote v = new Vote();
		v.setDescribe("爬山");
		VotePersonAvtivity a = Robolectric.buildActivity(VotePersonAvtivity.class, new Intent().putExtra("vote_person", v)).setup().get();
		Dyn.settle("VoteSearchService", "voteItemUser");
		ListView lv = (ListView) a.findViewById(R.id.vote_listview);
		View row = lv.getAdapter().getView(0, null, lv);
		ImageView head = (ImageView) row.findViewById(R.id.vote_person_head);
		// Waits until row 0's head shows the served bitmap, recognised by its width of 33.
		Dyn.until(() -> head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 33);
		Drawable photo = head.getDrawable();
		// Rebinds the same row view to the second voter, whose headId is empty. The drawable must
		// change, so the first voter's photo does not linger on a recycled row.
		lv.getAdapter().getView(1, row, lv);
		assertNotSame(photo, head.getDrawable());
	}

	/** The publish screen with a subject and two choices filled in. */
	private static VoteReleaseActivity release(Intent i) {
		// setup() runs the full lifecycle, so the form views exist before the fields are filled.
		VoteReleaseActivity a = Robolectric.buildActivity(VoteReleaseActivity.class, i).setup().get();
		((EditText) a.findViewById(R.id.vote_release_name_et)).setText("团建去哪");
		((EditText) a.findViewById(R.id.vote_text1_et)).setText("爬山");
		// The add-choice click creates list row 0, which then receives the second choice.
		a.findViewById(R.id.vote_addtext_tv).performClick();
		((EditText) Dyn.row((ListView) a.findViewById(R.id.vote_release_listview), 0).findViewById(R.id.vote_release_edit)).setText("露营");
		return a;
	}

	@Test
	public void publishRetriedSendsChoicesAndPhotoOnce() throws Exception {
		VoteReleaseActivity a = release(new Intent());
		// Opens the attachment popup and picks its item 0. That starts an activity, and its result
		// is answered with Dyn.picked() as the chosen photo.
		a.findViewById(R.id.add_attach_iv).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview)).performItemClick(null, 0, 0);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, Dyn.picked());
		// The first publish gets the reply "down", so it fails and the second click becomes a
		// retry.
		AppServer.answer("VoteService", "vote", "down");
		Dyn.right(a).performClick();
		// Confirms the first attempt reached the server before the successful reply is queued.
		Dyn.sent("VoteService", "vote");
		AppServer.answer("VoteService", "vote", "{\"result\":\"0\",\"voteId\":\"v9\"}");
		Dyn.right(a).performClick();
		// Waits for exactly two publish requests, the failed one and the retry.
		Dyn.until(() -> Dyn.count("VoteService", "vote") == 2);
		// The retry still reports two choices.
		assertEquals("2", AppServer.sent("VoteService", "vote").getString("voteListCount"));
		// The result lists one attachment id, so the photo appears once across both attempts.
		assertEquals(1, ((List<?>) shadowOf(a).getResultIntent().getSerializableExtra("attachIdList")).size());
	}

	@Test
	public void removedParticipantIsNotPassedOn() throws Exception {
		// Two participants with empty headIds are passed in through the cp_parts extra.
		ArrayList<ContactPeople> parts = new ArrayList<ContactPeople>();
		for (String id : new String[] { "20002", "30003" }) {
			ContactPeople cp = new ContactPeople();
			cp.setUserId(id);
			cp.setHeadId("");
			parts.add(cp);
		}
		VoteReleaseActivity a = release(new Intent().putExtra("cp_parts", parts));
		// The remove button followed by a tap on grid item 0 drops participant 20002. The result's
		// ids must therefore hold only 30003.
		a.findViewById(R.id.vote_release_yaoqing_sub_iv).performClick();
		((GridView) a.findViewById(R.id.vote_select_gridview)).performItemClick(null, 0, 0);
		AppServer.answer("VoteService", "vote", "{\"result\":\"0\",\"voteId\":\"v9\"}");
		Dyn.right(a).performClick();
		Dyn.settle("VoteService", "vote");
		assertEquals("30003", shadowOf(a).getResultIntent().getStringExtra("ids"));
	}
}
