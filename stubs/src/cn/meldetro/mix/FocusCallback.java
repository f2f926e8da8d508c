// Stand-in for the card SDK's focus callback.
package cn.meldetro.mix;

public interface FocusCallback {
	void onFocused(boolean success);
}
