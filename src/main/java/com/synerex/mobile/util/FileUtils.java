/*
 * Resolves paths under the external storage root held in sdpath and offers helpers to check the
 * card, create directories and files, and copy a stream into a file. writeSDFileInput ties them
 * together: it builds the directory chain with createSDDir, creates the file with createSDFile,
 * then copies the stream in 4 KB chunks.
 */
package com.synerex.mobile.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件处理操作工具类
 */
public class FileUtils {

	/**
	 * Ends with a separator, so callers pass relative paths without a leading one.
	 */
	public static final String sdpath = Environment.getExternalStorageDirectory() + File.separator;

	/*** 判断SD卡是否存在 ***/
	public static boolean isSDCardExist() {
		return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}

	/*** 创建文件 ***/
	public static File createSDFile(String filePathName) throws IOException {
		File file = new File(sdpath + filePathName);
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}

	/*** 创建目录 ***/
	public static File createSDDir(String dirPathName) {
		File dir = new File(sdpath + dirPathName);
		if (!dir.exists()) {
			// Directories are made one level at a time: for "a/b" the loop creates sdpath+"a",
			// then sdpath+"a/b", skipping any that already exist.
			String[] dirNames = dirPathName.split(File.separator);
			if (dirNames.length > 0) {
				String tmpPath = "";
				for (int i = 0; i < dirNames.length; i++) {
					tmpPath += dirNames[i];
					dir = new File(sdpath + tmpPath);
					if (!dir.exists()) {
						dir.mkdir();
					}
					tmpPath += File.separator;
				}
			}
		}
		return dir;
	}

	/*** 判断文件是否存在 ***/
	public static boolean isFileExist(String fileName) {
		File file = new File(sdpath + fileName);
		return file.exists();
	}

	/*** 将一个InputStream里面的数据写入到SD卡中 ***/
	public static File writeSDFileInput(String path, String fileName, InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			FileUtils.createSDDir(path);
			// path must end with a separator because it is joined directly to fileName; path
			// "a/b/" and fileName "x.jpg" give sdpath+"a/b/x.jpg". The input stream is left open
			// for the caller.
			file = createSDFile(path + fileName);
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4 * 1024];// 每次存4K

			int temp;// 每次存取的个数

			// read returns -1 at end of stream, and only the first temp bytes of the buffer are
			// written because the last chunk may be shorter than 4 KB.
			while ((temp = input.read(buffer)) != -1) {
				output.write(buffer, 0, temp);
			}

			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
			file = null;
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				file = null;
			}
		}
		// On an IOException null is returned instead of a possibly empty or partly written file.
		return file;
	}
}
