package com.synerex.mobile.entity;

import android.graphics.Bitmap;

/** A compressed local picture: its bitmap and the path of the compressed file. */
public class NativeImage {

	/**
	 * Both fields are null until set, and nothing here checks that the bitmap matches the file.
	 */
	private Bitmap bitmap;
	private String filepath;

	public Bitmap getBitmap() { return bitmap; }
	public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
	public String getFilepath() { return filepath; }
	public void setFilepath(String filepath) { this.filepath = filepath; }
}
