/*
 * Caches Java-serialized objects as files in the app's private storage. saveObject writes an
 * object under a file name, readObject checks isExistDataCache and then deserializes it, and
 * getLocalObject and deleteLocalObject report the file's size or remove it. Every method resolves
 * the name through the same Context.
 */
package com.synerex.mobile.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Map;

/**
 * 网络请求类
 */
public class WebUtil {
	private final String TAG = "WebUtils";
	
	private int timeoutConnection = 5000;	// 连接超时
	private int timeoutSocket = 10000;		// 读取超时
	private int sum = 0;
	private Map<String, String> cookies;
	private Context context;
	
	SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
	
	private Object fileObject = new Object();
	
	public WebUtil(Context context) {
		this.context = context;
	}
	
	/**
	 * 判断缓存数据是否存在
	 * 
	 * @param cachefile
	 */
	public synchronized boolean isExistDataCache(String cachefile) {
		boolean exist = false;
		// getFileStreamPath resolves the name in the same private directory that openFileOutput
		// and openFileInput use.
		File data = context.getFileStreamPath(cachefile);
		if (data.exists())
			exist = true;
		return exist;
	}
	
	/**
	 * 保存对象
	 * 
	 * @param obj
	 * @param file
	 */
	public synchronized boolean saveObject(Object obj, String file) {
		boolean saved = false;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE replaces any existing file; obj must be serializable, otherwise
			// writeObject throws and false is returned.
			fos = context.openFileOutput(file, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(obj);
			oos.flush();
			saved = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each close has its own try, so a null or failing stream does not stop the other from
			// closing; the object stream closes first.
			try {
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
		return saved;
	}
	
	/**
	 * 从缓存文件中读取对象
	 * 
	 * @param file
	 * @return
	 */
	public Object readObject(String file) {
		if (!isExistDataCache(file))
			return null;
		Object readObject = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = context.openFileInput(file);
			ois = new ObjectInputStream(fis);
			readObject = ois.readObject();
		} catch (FileNotFoundException e) {
			// The file can vanish between the existence check and opening it; null is returned and
			// the finally block still runs.
			return readObject;
		} catch (Exception e) {
			e.printStackTrace();
			// Stored data that no longer matches its class cannot be read, so the file is deleted
			// and later reads return null at the existence check; other errors leave the file in
			// place.
			if (e instanceof InvalidClassException) {
				File data = context.getFileStreamPath(file);
				data.delete();
			}
		} finally {
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return readObject;
	}
	
	/**
	 * 获取Data数据缓存文件长度
	 * 
	 * @param file
	 * @return
	 */
	public synchronized long getLocalObject(String file) {
		File data = context.getFileStreamPath(file);
		// File.length gives 0 when the file does not exist.
		return data.length();
	}
	
	/**
	 * 删除缓存数据
	 * 
	 * @param file
	 */
	public synchronized void deleteLocalObject(String file) {
		File data = context.getFileStreamPath(file);
		data.delete();
	}
}
