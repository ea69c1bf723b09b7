package com.blogspot.solveno.freethedummy.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.blogspot.solveno.freethedummy.Globales;
import com.blogspot.solveno.freethedummy.Main;

/**
 * The desktop start: a 640x480 window with the MIDI player of the JDK.
 */
public class DesktopLauncher {
	public static void main(String[] arg) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("freethedummy");
		config.setWindowedMode(640, 480);
		Globales.midiPlayer = new DesktopMidiPlayer();
		new Lwjgl3Application(new Main(), config);
	}
}
