package cn.meldetro.uploadSdk;

import java.io.File;

/** Answer to MkxServer.getCardImage: the card's photo, or null. */
public interface MkxBackPicture {
	/**
	 * Receives the card's photo file; check for null before reading it.
	 */
	void onBack(File file);
}
