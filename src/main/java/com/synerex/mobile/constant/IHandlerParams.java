/*
 * Holds the app's folders under external storage. Each path ends in a slash, so a file name can be
 * appended directly, and each is computed once when the interface is first used.
 */
package com.synerex.mobile.constant;

import android.os.Environment;

/** 本地存储目录 */
public interface IHandlerParams {
	String PHOTO_PATH = Environment.getExternalStorageDirectory().getPath() + "/cootask/images/";
	String FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/cootask/files/";
	String WAV_AUDIO_PATH = Environment.getExternalStorageDirectory().getPath() + "/cootask/audio/";
	String IMG_CACHE_FILE = Environment.getExternalStorageDirectory().getPath() + "/cootask/imgcache/";
}
