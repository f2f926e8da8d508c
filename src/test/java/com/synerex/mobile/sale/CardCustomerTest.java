/*
 * Robolectric tests for adding a customer from a scanned business card. setUp signs in and stores
 * one MkxCard under uuid u1 in MkxApp.cards. AddCardcustomerActivity looks the card up by the uuid
 * extra and fills its fields from it, and the submit posts to CustomerService addCustomerUser. The
 * tests cover a missing uuid, an unknown uuid and a server error.
 */
package com.synerex.mobile.sale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.ui.AddCardcustomerActivity;

import cn.meldetro.mix.MkxApp;
import cn.meldetro.uploadSdk.MkxCard;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** A customer from a scanned business card. */
@RunWith(RobolectricTestRunner.class)
public class CardCustomerTest extends AppTest {
	@Before
	public void setUp() throws Exception {
		Sale.signIn();
		MkxCard card = new MkxCard();
		card.name = "李明";
		card.cname = "明达公司";
		card.duty = "经理";
		// The mobile number carries a +86 prefix and a space, and both are expected to be gone
		// from the telephone field.
		card.mobile1 = "+86 13800001111";
		card.address = "深圳南山";
		MkxApp.cards.put("u1", card);
	}

	private String text(AddCardcustomerActivity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	@Test
	public void addsCustomerFromCard() throws Exception {
		AppServer.answer("CustomerService", "addCustomerUser", "{\"result\":\"0\",\"userId\":\"u77\"}");
		AddCardcustomerActivity a = Robolectric.buildActivity(AddCardcustomerActivity.class, new Intent().putExtra("uuid", "u1")).setup().get();
		// The name field holds the card's company, not the person's name.
		assertEquals("明达公司", text(a, R.id.name_et));
		assertEquals("13800001111", text(a, R.id.telephone_et));
		a.findViewById(R.id.baseright_title_tv).performClick();
		Sale.settle("CustomerService", "addCustomerUser");
		JSONObject sent = AppServer.sent("CustomerService", "addCustomerUser");
		assertEquals("明达公司", sent.getString("name"));
		// The person's name goes out as username and the card's duty as pos.
		assertEquals("李明", sent.getString("username"));
		assertEquals("经理", sent.getString("pos"));
		assertEquals("深圳南山", sent.getString("address"));
		assertTrue(a.isFinishing());
		// -1 is Activity.RESULT_OK.
		assertEquals(-1, shadowOf(a).getResultCode());
	}

	@Test
	public void noUuidNoCardAndServerError() throws Exception {
		// Without a uuid extra the screen only shows a toast.
		Robolectric.buildActivity(AddCardcustomerActivity.class).setup();
		assertEquals("没有获取uuid", ShadowToast.getTextOfLatestToast());
		// An unknown uuid finds no card, so the name stays empty and submitting is refused before
		// any post.
		AddCardcustomerActivity a = Robolectric.buildActivity(AddCardcustomerActivity.class, new Intent().putExtra("uuid", "none")).setup().get();
		a.findViewById(R.id.baseright_title_tv).performClick();
		assertEquals("请填写客户名称", ShadowToast.getTextOfLatestToast());
		AppServer.answer("CustomerService", "addCustomerUser", "{\"result\":\"2\"}");
		a = Robolectric.buildActivity(AddCardcustomerActivity.class, new Intent().putExtra("uuid", "u1")).setup().get();
		a.findViewById(R.id.baseright_title_tv).performClick();
		Sale.settle("CustomerService", "addCustomerUser");
		assertFalse(a.isFinishing());
		// The failure toast ends with the server's result code, 2.
		assertEquals("添加客户失败2", ShadowToast.getTextOfLatestToast());
	}
}
