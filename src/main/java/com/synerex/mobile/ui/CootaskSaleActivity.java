/*
 * Runs the sales branch of the helper menu: seven text entries for sales-related screens plus a
 * back button in the title bar. Every tap builds a UserLog from the login id and username stored
 * in cta.sharedPreferences and the current time. It saves the log through userLogDao before
 * starting the target activity or finishing. The activity itself is the click listener for all
 * seven entries, and onClick routes them by view id.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;

public class CootaskSaleActivity extends WrapActivity implements View.OnClickListener {
	private TextView customTitle;
	private TextView helper_sales,helper_goout,helper_legwork,helper_client,helper_chance,helper_money,helper_contract;
	UserLogDao userLogDao;
	/**
	 * Reassigned on every click or back press; it only ever holds the log entry just saved.
	 */
	UserLog userLog = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cootask_helper_sale);
		initComponents();
		// initComponents has already attached the listeners, but they read cta and userLogDao only
		// when clicked, so setting both here afterwards is enough.
		cta = (AppContext) getApplicationContext();
		userLogDao = cta.getUserLogDao(this);
	}
	
	@Override
	protected void initTopMenu() {
		// The base class's title-bar children are removed so that this screen's own back button
		// and title replace them.
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		customTitle = (TextView)findViewById(R.id.title_maintitle);
		customTitle.setText("库塔思小助手");
				
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The back press gets its own log code and is saved before finish(). Absent
				// preferences fall back to empty strings.
				userLog = new UserLog("211016", "返回上一级列表", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
						DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),
						"1",null,null,"4");
				userLogDao.saveUserLog(userLog);
				finish();
			}
		});
	}
	
	/**
	 * Returns a back button whose image keeps the drawable's original size. It is added to
	 * leftTitle, which initTopMenu has just emptied.
	 */
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector,
				leftTitle);
		// The left inset is 10 dp converted by DimenUtil.dip. The remaining insets are raw pixel
		// counts, so they do not scale with screen density.
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}

	/**
	 * Each TextView must exist in cootask_helper_sale, since setOnClickListener is called straight
	 * on the findViewById result.
	 */
	private void initComponents() {
		helper_sales=(TextView)findViewById(R.id.helper_sales);
		helper_goout=(TextView)findViewById(R.id.helper_goout);
		helper_legwork=(TextView)findViewById(R.id.helper_legwork);
		helper_client=(TextView)findViewById(R.id.helper_client);
		helper_chance=(TextView)findViewById(R.id.helper_chance);
		helper_money=(TextView)findViewById(R.id.helper_money);
		helper_contract=(TextView)findViewById(R.id.helper_contract);

		helper_sales.setOnClickListener(this);
		helper_goout.setOnClickListener(this);
		helper_legwork.setOnClickListener(this);
		helper_client.setOnClickListener(this);
		helper_chance.setOnClickListener(this);
		helper_money.setOnClickListener(this);
		helper_contract.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent_go;
		// Every case follows the same order: build the log, save it, then start the screen. Ids
		// that match no case are ignored.
		switch (v.getId()) {
		//销售业绩
		case R.id.helper_sales:
			userLog = new UserLog("211009", "销售业绩", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
					cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
					DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),
					"1",null,null,"4");
			userLogDao.saveUserLog(userLog);
			intent_go = new Intent(this, SalebarActivity.class);
			startActivity(intent_go);
			break;
		//外出登记
		case R.id.helper_goout:
			userLog = new UserLog("211010", "外出登记", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
					cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
					DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),
					"1",null,null,"4");
			userLogDao.saveUserLog(userLog);
			intent_go = new Intent(this, NewGoOutRegActivity.class);
			// The go-out, chance, money and contract entries pass a jumplist extra. The sales,
			// legwork and client entries start their screens with no extras.
			intent_go.putExtra("jumplist", "jumplist");
			startActivity(intent_go);
			break;
		//外勤
		case R.id.helper_legwork:
			userLog = new UserLog("211011", "外勤", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
					cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
					DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),
					"1",null,null,"4");
			userLogDao.saveUserLog(userLog);
			intent_go = new Intent(this, LegworkPathActivity.class);
			startActivity(intent_go);
			break;
		//客户池
		case R.id.helper_client:
			userLog = new UserLog("211012", "客户池", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
					cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
					DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),
					"1",null,null,"4");
			userLogDao.saveUserLog(userLog);
			intent_go = new Intent(this, CustomListActivity.class);
			startActivity(intent_go);
			break;
		//销售机会
		case R.id.helper_chance:
			userLog = new UserLog("211013", "销售机会", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
					cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
					DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),
					"1",null,null,"4");
			userLogDao.saveUserLog(userLog);
			intent_go = new Intent(this, ChanceAddActivity.class);
			intent_go.putExtra("jumplist", "jumplist");
			startActivity(intent_go);
			break;
		//收款
		case R.id.helper_money:
			userLog = new UserLog("211014", "收款", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
					cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
					DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),
					"1",null,null,"4");
			userLogDao.saveUserLog(userLog);
			intent_go = new Intent(this, NewGatheringmoneyActivity.class);
			intent_go.putExtra("jumplist", "jumplist");
			startActivity(intent_go);
			break;
		//合同
		case R.id.helper_contract:
			userLog = new UserLog("211015", "合同", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
					cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
					DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),
					"1",null,null,"4");
			userLogDao.saveUserLog(userLog);
			intent_go = new Intent(this, AddContractActivity.class);
			intent_go.putExtra("jumplist", "jumplist");
			startActivity(intent_go);
			break;
		}
		
	}

	

}
