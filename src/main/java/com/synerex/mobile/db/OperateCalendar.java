/*
 * Copies a Remindar's title and time into a ContentValues row keyed "title" and "time".
 */
package com.synerex.mobile.db;

import android.content.ContentValues;

import com.synerex.mobile.entity.Remindar;

public class OperateCalendar {
	
	private DbOpenHelper openHelper;
	
	public void add(Remindar remindar){
		ContentValues cv = new ContentValues();
		cv.put("title", remindar.getTile());
		cv.put("time", remindar.getTime());
	}

}
