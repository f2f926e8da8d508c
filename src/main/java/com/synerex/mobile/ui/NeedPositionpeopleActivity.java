/*
 * Shows a list of PositionUser entries handed over by the launching screen and returns to that
 * screen on back. onCreate inflates the layout and builds the list adapter through findView, then
 * copies the serialized "puList" extra into that adapter. The title-bar back button and the
 * hardware back key both hand the launching intent back with RESULT_OK and close the screen.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.adapter.NeedPositionpeopleAdapter;
import com.synerex.mobile.entity.PositionUser;

import java.util.List;

public class NeedPositionpeopleActivity extends WrapActivity {

	private NeedPositionpeopleAdapter positionpeopleAdapter;
	private ListView lookpeople_lv;
	private List<PositionUser> puList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.look_position);
		// Must run before the list is filled, because it creates positionpeopleAdapter and the
		// fill below is skipped while the adapter is null.
		findView();


		// Without a "puList" extra, puList stays null and the list is left empty.
		if (getIntent().getSerializableExtra("puList") != null) {
			puList = (List<PositionUser>) getIntent().getSerializableExtra("puList");
		}
		
		if (positionpeopleAdapter != null && puList != null) {
			for (PositionUser pu : puList) {
				positionpeopleAdapter.add(pu);
			}

			// The list is refreshed once after all items are added, not once per item.
			positionpeopleAdapter.notifyDataSetChanged();
		}

	};

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();

		TextView tv_title = (TextView) findViewById(R.id.title_maintitle);
		tv_title.setText("需要我的位置人员");

		// 右边为空白
		Button btn = addLeftButton();
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns the same intent that started this screen, so the caller gets RESULT_OK
				// along with its own extras.
				Intent intent = getIntent();
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

	}
	
	private AdapterView.OnItemClickListener clickItem_record = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		

		}
	};



	@Override
	@SuppressLint("ResourceAsColor")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}



	private void findView() {
		lookpeople_lv = (ListView) this.findViewById(R.id.lookpeople_lv);

		positionpeopleAdapter = new NeedPositionpeopleAdapter(this,R.layout.needposition_people_item);

		lookpeople_lv.setAdapter(positionpeopleAdapter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Does the same as the title-bar back button. Returning true consumes the key, so the
		// default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = getIntent();
			setResult(Activity.RESULT_OK, intent);
			finish();

			return true;
		} else
			return super.onKeyDown(keyCode, event);

	}

}
