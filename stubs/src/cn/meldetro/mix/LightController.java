// Stand-in for the card SDK's light control (the light sensor and torch are not modelled): keeps what it is told.
package cn.meldetro.mix;

public class LightController {
	public final LightSensorListener listener;
	public final int mode;
	public boolean enabled;
	public int state;
	public boolean on;

	public LightController(LightSensorListener listener, int mode) {
		this.listener = listener;
		this.mode = mode;
	}

	public void setEnabled(boolean b) { enabled = b; }

	public void setState(int s, boolean b) {
		state = s;
		on = b;
	}
}
