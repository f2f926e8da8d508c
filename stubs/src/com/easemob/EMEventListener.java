// Stand-in for the chat service SDK: listener of chat events.
package com.easemob;

public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
