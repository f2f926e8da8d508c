/*
 * Maps a numeric code from 1 to 26 to an ApplicationEntity that describes one app entry: its id,
 * its label, its icon drawable and the simple name of the activity to open. Each call builds a new
 * entity. Any code outside that range matches no case in the switch and yields null.
 */
package com.synerex.mobile.constant;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.ApplicationEntity;

public class ApplicationSource {

	/**
	 * The id string is the decimal form of code, so code 7 gives id "7". The activity is given
	 * only as a string name, not as a class.
	 */
	public static ApplicationEntity matchAppData(int code) {
		// Stays null when no case matches, for example for 0, 27 or a negative code.
		ApplicationEntity app = null;
		switch (code) {
		case 1:
			app = new ApplicationEntity("1", "我的任务", R.drawable.charge_task,
					"TasklistActivity");
			break;

		case 2:
			app = new ApplicationEntity("2", "文档中心", R.drawable.charge_document,
					"DocumentActivity");
			break;

		case 3:
			app = new ApplicationEntity("3", "会议", R.drawable.charge_meeting,
					"MeetingActivity");
			break;

		case 4:
			app = new ApplicationEntity("4", "通知公告", R.drawable.charge_gonggao,
					"AnnouncementActivity");
			break;

		case 5:
			app = new ApplicationEntity("5", "外出登记", R.drawable.charge_goout,
					"GoOutRegisterActivity");
			break;

		case 6:
			app = new ApplicationEntity("6", "流程审批", R.drawable.charge_shenpi,
					"ShenpiActivity");
			break;

		case 7:
			app = new ApplicationEntity("7", "打卡", R.drawable.charge_sign,
					"SignmainActivity");
			break;

		case 8:
			app = new ApplicationEntity("8", "工作报告",
					R.drawable.charge_workreport, "WeekContentActivity");
			break;

		case 9:
			app = new ApplicationEntity("9", "销售业绩", R.drawable.charge_sale,
					"SalebarActivity");
			break;

		case 10:
			app = new ApplicationEntity("10", "位置", R.drawable.charge_position,
					"PositionActivity");
			break;

		case 11:
			app = new ApplicationEntity("11", "外勤", R.drawable.charge_legwork,
					"LegworkPathActivity");
			break;

		case 12:
			app = new ApplicationEntity("12", "企业动态 ",
					R.drawable.charge_dongtai, "DynamicsActivity");
			break;

		case 13:
			app = new ApplicationEntity("13", "活动 ", R.drawable.charge_activity,
					"ActivityListActivity");
			break;

		case 14:
			app = new ApplicationEntity("14", "投票 ", R.drawable.charge_vote,
					"VoteListActivity");
			break;

		case 15:
			app = new ApplicationEntity("15", "在线请假 ",
					R.drawable.charge_online_leave, "MyLeaveActivity");
			break;

		case 16:
			app = new ApplicationEntity("16", "入职离职",
					R.drawable.charge_accession, "AccessionActivity");
			break;

		case 17:
			app = new ApplicationEntity("17", "客户池", R.drawable.charge_customer,
					"CustomListActivity");
			break;

		case 18:
			app = new ApplicationEntity("18", "线索池", R.drawable.charge_clue,
					"ClueActivity");
			break;
		// Each case ends with break, so exactly one entity is built for a matching code.
		case 19:
			app = new ApplicationEntity("19", "销售机会", R.drawable.charge_chance,
					"ChanceActivity");
			break;

		case 20:
			app = new ApplicationEntity("20", "合同", R.drawable.charge_contract,
					"ContractActivity");
			break;

		case 21:
			app = new ApplicationEntity("21", "收款", R.drawable.charge_gathering,
					"GatheringmoneyActivity");
			break;

		case 22:
			app = new ApplicationEntity("22", "记账", R.drawable.charge_account,
					"BillsActivity");
			break;

		case 23:
			app = new ApplicationEntity("23", "活动记录",
					R.drawable.charge_activity_record, "ActivityRecordActivity");
			break;
		case 24:
			app = new ApplicationEntity("24", "离职交接",
					R.drawable.charge_workhandoff, "WorkHandOffActivity");
			break;
		case 25:
			app = new ApplicationEntity("25", "日程",
					R.drawable.charge_mycalendar, "MyCalendarActivity");
			break;
		case 26:
			app = new ApplicationEntity("26", "记事本",
					R.drawable.charge_text, "MemorandumActivity");
			break;
		}
		// Callers must check for null before using the result.
		return app;
	}
}
