/*
 * Renders text as a square QR code bitmap with ZXing. The UTF-8 character set hint lets non-ASCII
 * text encode. cretaeBitmap sizes the code to two thirds of the screen width.
 */
package com.synerex.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/** 生成二维码 */
public class EncodingHandler {
	public static Bitmap createQRCode(String str, int widthAndHeight) throws WriterException {
		Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
		int w = matrix.getWidth(), h = matrix.getHeight();
		int[] pixels = new int[w * h];
		// Each set module becomes opaque black and every other pixel opaque white, written row by
		// row into one pixel array.
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				pixels[y * w + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** 按屏幕宽度的三分之二生成二维码 */
	public static Bitmap cretaeBitmap(String str, Context context) throws WriterException {
		// A screen 1080 pixels wide gives a 720-pixel code.
		return createQRCode(str, context.getResources().getDisplayMetrics().widthPixels * 2 / 3);
	}
}
