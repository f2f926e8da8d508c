/*
 * Builds ConfirmDialog on a started Activity and checks its content text, that each button reaches
 * its own listener method, and that a null cancel text hides the cancel button.
 */
package com.synerex.mobile.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest extends AppTest {

	@Test
	public void buttonsShowTheirTextsAndCallBack() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The callbacks append to one builder, so the expected "confirm;cancel;" shows both which
		// methods ran and their order.
		final StringBuilder calls = new StringBuilder();
		ConfirmDialog dialog = new ConfirmDialog(activity, "提示", "确定要删除吗", "确认", "取消");
		dialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
			public void doConfirm() {
				calls.append("confirm;");
			}

			public void doCancel() {
				calls.append("cancel;");
			}
		});
		dialog.show();
		assertEquals("确定要删除吗", ((TextView) dialog.findViewById(R.id.confirm_content)).getText().toString());
		dialog.findViewById(R.id.confirm_ok).performClick();
		// Cancel still calls back after confirm was pressed on the same dialog.
		dialog.findViewById(R.id.confirm_cancel).performClick();
		assertEquals("confirm;cancel;", calls.toString());
	}

	@Test
	public void noCancelTextHidesTheCancelButton() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The cancel button is already GONE before show() is called.
		ConfirmDialog dialog = new ConfirmDialog(activity, "提示", "转存成功", "确定", null);
		assertEquals(View.GONE, dialog.findViewById(R.id.confirm_cancel).getVisibility());
	}
}
