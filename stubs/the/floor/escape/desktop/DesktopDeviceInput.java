/*
 * Stand-in for the phone's sensors and keys on the desktop: the arrow keys tilt the device
 * (accelerometer, 10 on an axis while held) and Esc is the BACK key.
 */
package the.floor.escape.desktop;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;

public class DesktopDeviceInput extends DefaultLwjgl3Input {

	public DesktopDeviceInput(Lwjgl3Window window) {
		super(window);
	}

	@Override
	public int getGdxKeyCode(int lwjglKeyCode) {
		int key = super.getGdxKeyCode(lwjglKeyCode);
		return key == Keys.ESCAPE ? Keys.BACK : key;
	}

	private float asse(int positivo, int negativo) {
		return (isKeyPressed(positivo) ? 10 : 0) - (isKeyPressed(negativo) ? 10 : 0);
	}

	// tilting left gives a positive x, as on a phone held upright
	@Override
	public float getAccelerometerX() {
		return asse(Keys.LEFT, Keys.RIGHT);
	}

	@Override
	public float getAccelerometerY() {
		return asse(Keys.UP, Keys.DOWN);
	}

	@Override
	public float getAccelerometerZ() {
		return isKeyPressed(Keys.LEFT) || isKeyPressed(Keys.RIGHT) || isKeyPressed(Keys.UP) || isKeyPressed(Keys.DOWN) ? 0 : 10;
	}
}
