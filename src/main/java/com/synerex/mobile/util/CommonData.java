/*
 * Cache keys passed to webUtil's isExistDataCache and readObject; each key names one saved object,
 * such as the login user or the colleague list.
 */
package com.synerex.mobile.util;

/** 缓存文件名 */
public class CommonData {
	public static final String SAVE_LOGIN_USER_DATA = "login_user_data";
	public static final String SAVE_COMM_CONTACTS = "comm_contacts_data";
	public static final String SAVE_HELP_MESSAGE = "help_message_data";
	public static final String SAVE_NEW_DYNAMIC = "new_dynamic_data";
	public static final String SAVE_HUANXIN_INTERRUPT_DATA = "huanxin_interrupt_data";
	public static final String SAVE_DYNAMICS_LASTDATE = "dynamics_lastdate_data";
}
