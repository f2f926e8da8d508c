// Stand-in for the card service's record of where and when a card was photographed.
package cn.meldetro.ctrl.module;

public class RqUploadLocation {
	public String carduuid;
	public long time;
}
