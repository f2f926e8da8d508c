/*
 * Robolectric tests for the contract screens. ContractActivity lists the contracts from
 * ContractSearchService objectList in a pull-to-refresh list; a tap opens the detail, and a long
 * press after filtering deletes the matching contract. AddContractActivity gets a customer and a
 * local file back as activity results, saves the contract, uploads the file and attaches its id.
 * SelectContractActivity returns a chosen contract or shows a load-failure toast.
 */
package com.synerex.mobile.sale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContractBean;
import com.synerex.mobile.entity.Customer;
import com.synerex.mobile.ui.AddContractActivity;
import com.synerex.mobile.ui.ContractActivity;
import com.synerex.mobile.ui.ContractDetailActivity;
import com.synerex.mobile.ui.SelectContractActivity;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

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

/** The contract list and choosing a contract. */
@RunWith(RobolectricTestRunner.class)
public class ContractsTest extends AppTest {
	@Before
	public void setUp() throws Exception {
		Sale.signIn();
	}

	@Test
	public void listOpensDetail() throws Exception {
		AppServer.answer("ContractSearchService", "objectList", "{\"result\":\"0\",\"objectList\":[{\"objectId\":\"k1\",\"name\":\"年度合同\",\"createTime\":\"2026-01-02 09:00:00\",\"describe\":\"\",\"remark\":\"\",\"customerName\":\"华远\",\"fileId\":\"\",\"userId\":\"10001\",\"username\":\"张伟\",\"headId\":\"\",\"num\":\"10000\",\"shnum\":\"0\",\"leftnum\":\"10000\"}]}");
		ContractActivity a = Robolectric.buildActivity(ContractActivity.class).setup().get();
		Sale.settle("ContractSearchService", "objectList");
		// Position 1 is the first data row, because the pull-to-refresh header takes position 0.
		Sale.click(((PullToRefreshListView) a.findViewById(R.id.customs_lv)).getRefreshableView(), 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ContractDetailActivity.class.getName(), next.getComponent().getClassName());
		// The detail screen gets the whole ContractBean under the Contract key.
		assertEquals("k1", ((ContractBean) next.getSerializableExtra("Contract")).getObjectId());
	}

	@Test
	public void longPressInSearchDeletesTheFoundContract() throws Exception {
		String k1 = "{\"objectId\":\"k1\",\"name\":\"年度合同\",\"createTime\":\"2026-01-02 09:00:00\",\"describe\":\"\",\"remark\":\"\",\"customerName\":\"华远\",\"fileId\":\"\",\"userId\":\"10001\",\"username\":\"张伟\",\"headId\":\"\",\"num\":\"10000\",\"shnum\":\"0\",\"leftnum\":\"10000\"}";
		// The second contract is a copy of k1 with id k2 and a different customer name, so the
		// search text matches only k2.
		AppServer.answer("ContractSearchService", "objectList", "{\"result\":\"0\",\"objectList\":[" + k1 + "," + k1.replace("k1", "k2").replace("华远", "远大") + "]}");
		ContractActivity a = Robolectric.buildActivity(ContractActivity.class).setup().get();
		Sale.settle("ContractSearchService", "objectList");
		((EditText) a.findViewById(R.id.query)).setText("远大");
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.customs_lv)).getRefreshableView();
		// After the query filters the list, position 1 refers to the first filtered row, which is
		// why the delete confirmed next must name k2 and not k1.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
		Sale.settle("ContractService", "delete");
		assertEquals("k2", AppServer.sent("ContractService", "delete").getString("objectId"));
	}

	@Test
	public void newContractUploadsAndAttachesItsFile() throws Exception {
		// Saving answers with objectId k9, which the later cfileAdd post must reuse.
		AppServer.answer("ContractService", "edit", "{\"result\":\"0\",\"objectId\":\"k9\"}");
		AddContractActivity a = Robolectric.buildActivity(AddContractActivity.class).setup().get();
		((EditText) a.findViewById(R.id.contractname_et)).setText("年度合同");
		((EditText) a.findViewById(R.id.contract_account_et)).setText("100");
		((TextView) a.findViewById(R.id.contract_signtime_tv)).setText("2026-01-02");
		a.findViewById(R.id.customer_tv).performClick();
		Customer c = new Customer();
		c.setId("c1");
		// The customer comes back as the activity result under CUSTOMER.
		Sale.answerNext(a, new Intent().putExtra("CUSTOMER", c));
		View localFile = new View(a);
		localFile.setId(R.id.localFile_tv);
		// A bare View with the localFile_tv id is passed straight to onClick; the handler sees
		// only the id, so this starts the file picker without touching the layout's own view.
		a.onClick(localFile);
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "条款.txt");
		// A real file is written into the cache directory so that the upload has content to send.
		Files.write(f.toPath(), "付款条款".getBytes("UTF-8"));
		// The picked file's path comes back under filename.
		Sale.answerNext(a, new Intent().putExtra("filename", f.getPath()));
		a.findViewById(R.id.baseright_title_tv).performClick();
		// The test waits until the cfileAdd attach post appears, which comes after the save and
		// the upload.
		Sale.until(() -> AppServer.sent("ContractService", "cfileAdd") != null);
		JSONObject sent = AppServer.sent("ContractService", "cfileAdd");
		assertEquals("k9", sent.getString("objectId"));
		String uploaded = null;
		// The last recorded request with a file entry is the upload, and its value has to be the
		// fileId sent to cfileAdd.
		for (Map<String, String> r : AppServer.requests()) if (r.containsKey("file")) uploaded = r.get("file");
		assertEquals(uploaded, sent.getString("fileId"));
	}

	@Test
	public void choosesContract() throws Exception {
		// This list uses its own row fields (title, code, status, fileNum).
		AppServer.answer("ContractSearchService", "objectList", "{\"result\":\"0\",\"objectList\":[{\"objectId\":\"k1\",\"title\":\"年度合同\",\"username\":\"张伟\",\"code\":\"HT-1\",\"status\":\"2\",\"fileNum\":\"0\",\"createTime\":\"2026-01-02 09:00:00\"}]}");
		SelectContractActivity a = Robolectric.buildActivity(SelectContractActivity.class).setup().get();
		Sale.settle("ContractSearchService", "objectList");
		ListView lv = (ListView) a.findViewById(R.id.listview);
		// SelectContractActivity uses a plain ListView with no header, so the single contract is
		// at index 0.
		assertEquals(1, lv.getAdapter().getCount());
		Sale.click(lv, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The chosen contract comes back with RESULT_OK under CONTRACT.
		assertEquals("k1", ((ContractBean) shadowOf(a).getResultIntent().getSerializableExtra("CONTRACT")).getObjectId());
	}

	@Test
	public void serverErrorShowsFailure() throws Exception {
		// A result of 7 fails the list load and shows the load-failure toast.
		AppServer.answer("ContractSearchService", "objectList", "{\"result\":\"7\"}");
		Robolectric.buildActivity(SelectContractActivity.class).setup();
		Sale.settle("ContractSearchService", "objectList");
		assertEquals("加载数据失败", ShadowToast.getTextOfLatestToast());
	}
}
