/*
 * Wraps two device checks around a Context: network reachability, delegated to the easemob
 * NetUtils helper, and SIM readiness, read from the TelephonyManager fetched once in the
 * constructor.
 */
package com.synerex.mobile.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.easemob.util.NetUtils;

/**
 * 获取手机状态类
 */
public class PhoneState 
{	
	/** 限界对象 **/
	private Context context;
	
	/** 手机状态获取对象 **/
	private TelephonyManager simcardState;
	
	/**
	 * 构造方法
	 * 
	 * @param context 限界对象
	 */
	public PhoneState(Context context)
	{
		this.context = context;
		simcardState = (TelephonyManager)context.getSystemService
				(Context.TELEPHONY_SERVICE); 
	}
	
	/**
	 * 判断当前网络是可连接广域网/互联网
	 * 
	 * @return 是否可用
	 */
	public boolean isConnectedToInternet()
	{
		return NetUtils.hasNetwork(context);
	}
	
	/**
     * 判断手机SIM卡状态是否OK
     * 
     * @return 是否可用
     */
    public boolean simCardAvailable()
    {
    	// Only SIM_STATE_READY counts; absent, locked or unknown states all return false.
    	if(simcardState.getSimState() == TelephonyManager.SIM_STATE_READY)
    	{
    		return true;
    	}else
    	{
    		return false;
    	}
    }
}
