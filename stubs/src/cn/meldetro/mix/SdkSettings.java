// Stand-in for the card SDK's settings.
package cn.meldetro.mix;

public class SdkSettings {
	public String token, password, user, organization, sdcardPath;
	public boolean prohibited;
}
