// Stand-in for the card SDK's light sensor listener.
package cn.meldetro.mix;

public interface LightSensorListener {
	void onLowLight();
}
