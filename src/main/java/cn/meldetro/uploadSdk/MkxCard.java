package cn.meldetro.uploadSdk;

/** A recognised business card. */
public class MkxCard {
	/**
	 * Both mobile numbers start empty, not null; the other fields start null.
	 */
	public String name, cname, duty, mobile1 = "", mobile2 = "", address, website;
}
