// Stand-in for the card SDK's image bytes: decoded by BitmapFactory.
package cn.meldetro.mix;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ByteImageSource {
	private final byte[] data;
	private final int offset, length;

	public ByteImageSource(byte[] data, int offset, int length, byte flags) {
		this.data = data;
		this.offset = offset;
		this.length = length;
	}

	public static Bitmap decode(ByteImageSource s, BitmapFactory.Options o) {
		return BitmapFactory.decodeByteArray(s.data, s.offset, s.length, o);
	}
}
