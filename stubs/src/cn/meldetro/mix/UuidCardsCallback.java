// Stand-in for the card SDK's card query callback: code 0 with the cards found, else 1.
package cn.meldetro.mix;

import cn.meldetro.uploadSdk.MkxBackCards;
import cn.meldetro.uploadSdk.MkxCard;
import cn.meldetro.uploadSdk.MkxServer;

public class UuidCardsCallback {
	private final MkxBackCards back;

	public UuidCardsCallback(MkxServer server, MkxBackCards back) {
		this.back = back;
	}

	void onCards(MkxCard[] cards) {
		back.onBack(cards.length > 0 ? 0 : 1, cards.length > 0 ? "" : "no card", cards);
	}
}
