/*
 * Keeps the list of group ids whose messages should not raise a notification. Both methods use the
 * same cache key, so a list saved here is what HXNotifier reads back.
 */
package com.synerex.mobile;

import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.Util;

import java.util.List;

/**
 * 环信设置：消息免打扰的群组，存于与群详情页相同的缓存
 */
public class DemoHXSDKModel {

	@SuppressWarnings("unchecked")
	public List<String> getDisabledGroups() {
		return (List<String>) Util.webUtil.readObject(CommonData.SAVE_HUANXIN_INTERRUPT_DATA);
	}

	public void setDisabledGroups(List<String> groups) {
		Util.webUtil.saveObject(groups, CommonData.SAVE_HUANXIN_INTERRUPT_DATA);
	}
}
