/*
 * Holds one image as a path, a decoded bitmap and raw bytes. The bitmap is transient, so only the
 * path and bytes survive Java serialization.
 */
package com.synerex.mobile.view;

import android.graphics.Bitmap;

import java.io.Serializable;

public class DemonImage implements Serializable {

	/**
	 * A fixed id keeps serialized forms readable after recompiling, provided the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -1379403230986660334L;
	
	String path;
	/**
	 * This field is null after deserialization and must be rebuilt from imageByte or path.
	 */
	transient Bitmap mBitmap;
	private byte[] imageByte;
 
	 public byte[] getImageByte(){
		 return imageByte;
	 }
	 
	 public void setImageByte(byte[] imageByte){
		this.imageByte = imageByte;
	 } 
	
	 public Bitmap getmBitmap() {
		 return mBitmap;
	 }

	 public void setmBitmap(Bitmap mBitmap) {
		 this.mBitmap = mBitmap;
	 }
 
	 public void setPath(String path) {
		 this.path = path;
	 }
 
	 public String getPath() {
		 return this.path;
	 }
  
	 public DemonImage(){
		 
	 }
 
	 public DemonImage(String path,Bitmap bitmap) {
		 this.path = path;
		 this.mBitmap = bitmap;
	 }
	 
	 public DemonImage(String path,Bitmap bitmap,byte[] imgByte) {
		 this.path = path;
		 this.mBitmap = bitmap;
		 this.imageByte = imgByte;
	 }
}
