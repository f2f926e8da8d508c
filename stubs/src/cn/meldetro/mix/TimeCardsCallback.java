// Stand-in for the card SDK's card-by-time query callback.
package cn.meldetro.mix;

import cn.meldetro.uploadSdk.MkxBackCards;
import cn.meldetro.uploadSdk.MkxServer;

public class TimeCardsCallback extends UuidCardsCallback {
	public TimeCardsCallback(MkxServer server, MkxBackCards back) {
		super(server, back);
	}
}
