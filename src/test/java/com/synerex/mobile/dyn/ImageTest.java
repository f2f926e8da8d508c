/*
 * Checks that tapping an image, either in a post's detail or in a post being written, starts the
 * full-size viewer with the image list and the tapped position. Each test signs in through
 * Dyn.signIn, builds an activity with Robolectric and reads the intent that activity started. The
 * first test also builds the viewer from that intent and checks its page counter while paging.
 */
package com.synerex.mobile.dyn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.Circletopic;
import com.synerex.mobile.entity.ImageEntity;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.ui.CircletopicdetailActivity;
import com.synerex.mobile.ui.ImageDetailsActivity;
import com.synerex.mobile.ui.MessageReleaseActivtity;
import com.synerex.mobile.view.ViewPagerFixed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

/** A post's images open full size, paged from the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class ImageTest extends AppTest {

	@Before
	public void setUp() throws Exception {
		Dyn.signIn();
	}

	/**
	 * Builds a MessageFile from one id: the file name is the id plus .jpg (f1 gives f1.jpg) and
	 * the size string is fixed at 12.
	 */
	private static MessageFile image(String id) {
		MessageFile mf = new MessageFile();
		mf.setFileId(id);
		mf.setFilename(id + ".jpg");
		mf.setSizeNum("12");
		return mf;
	}

	@Test
	public void tappedImageOpensInPager() throws Exception {
		// The detail screen requests its reply list when it starts, so an empty list is answered
		// before the screen is built.
		AppServer.answer("CircleService", "replayListByDynamicId", "{\"result\":\"0\",\"dynamic\":{\"replayList\":[]}}");
		Circletopic t = new Circletopic();
		t.setDynamicId("d1");
		List<MessageFile> files = new ArrayList<MessageFile>();
		files.add(image("f1"));
		files.add(image("f2"));
		t.setFileList(files);
		CircletopicdetailActivity a = Robolectric.buildActivity(CircletopicdetailActivity.class, new Intent().putExtra("circletopic", t)).setup().get();
		Dyn.settle("CircleService", "replayListByDynamicId");
		GridView grid = (GridView) a.findViewById(R.id.msg_user_release_photo);
		assertEquals(2, grid.getAdapter().getCount());
		// Position 1 is the second image, so the intent must carry image_position 1, and entry 1
		// of the list must have id f2.
		grid.performItemClick(null, 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("image_position", -1));
		List<ImageEntity> list = (List<ImageEntity>) next.getSerializableExtra("imageEntityList");
		assertEquals("f2", list.get(1).getFileId());
		ImageDetailsActivity d = Robolectric.buildActivity(ImageDetailsActivity.class, next).setup().get();
		// The counter is one-based: index 1 of 2 shows 2/2, and paging to index 0 shows 1/2.
		assertEquals("2/2", ((TextView) d.findViewById(R.id.page_text)).getText().toString());
		((ViewPagerFixed) d.findViewById(R.id.view_pager)).setCurrentItem(0);
		assertEquals("1/2", ((TextView) d.findViewById(R.id.page_text)).getText().toString());
	}

	@Test
	public void pickedImageOpensFromItsFile() throws Exception {
		MessageReleaseActivtity a = Robolectric.buildActivity(MessageReleaseActivtity.class).setup().get();
		a.findViewById(R.id.rele_camera_iv).performClick();
		// The camera button starts an activity, and its result is fed back with Dyn.picked(),
		// which the grid tap below expects at position 0.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, Dyn.picked());
		((GridView) a.findViewById(R.id.message_release_photo)).performItemClick(null, 0, 0);
		List<ImageEntity> list = (List<ImageEntity>) shadowOf(a).getNextStartedActivity().getSerializableExtra("imageEntityList");
		assertNotNull(list.get(0).getFilePath());
		// The entity for a picked image must carry a local path, and a file must exist at that
		// path.
		assertTrue(new File(list.get(0).getFilePath()).exists());
	}
}
