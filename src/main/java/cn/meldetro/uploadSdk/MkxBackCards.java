package cn.meldetro.uploadSdk;

/** Answer to a card query: code 0 with the cards found. */
public interface MkxBackCards {
	/**
	 * cards holds the recognised cards only when code is 0.
	 */
	void onBack(int code, String msg, MkxCard[] cards);
}
