package com.synerex.mobile.ui;

/** 销售机会列表：即活动记录里的销售机会一览 */
public class ChanceActivity extends ActivityRecordChanceActivity {
}
