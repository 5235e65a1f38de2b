/*
 * Starts the game in a 480 by 800 desktop window. It hands MainGame the desktop dialog handler and
 * gives the window a DesktopDeviceInput as its input.
 */
package the.floor.escape.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;

import the.floor.escape.lib.MainGame;

public class DesktopLauncher {
	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Escape");
		// Matches the 480x800 layout that the entrance doors in Common fill.
		config.setWindowedMode(480, 800);
		new Lwjgl3Application(new MainGame(new DesktopDialogHandler()), config) {
			@Override
			public Lwjgl3Input createInput(Lwjgl3Window window) {
				return new DesktopDeviceInput(window);
			}
		};
	}
}
