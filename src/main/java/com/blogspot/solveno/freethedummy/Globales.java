package com.blogspot.solveno.freethedummy;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.I18NBundle;

/**
 * State shared by every screen: settings read by Settings, fonts and strings built by the main
 * menu, and the services the host platform hands in.
 */
public class Globales {
	public static String version = "1.0";
	// Developer name, as the store search knows it.
	public static String autor = "solveno";

	// Settings (see Settings.saveSettings)
	public static String serialScore = "";
	public static int highestLevel = 1;
	public static boolean musicOn = true;
	public static boolean showUpdateNews = false;

	// Score of the level being played, kept by the Hud.
	public static int currScore = 0;
	public static boolean soundEnabled = true;
	public static int adInterstictalCount = 0;

	public static I18NBundle strings;
	public static BitmapFont fontBig;
	public static BitmapFont fontSmall;
	public static BitmapFont fontMoreBig;

	// Host services; null where the host has none.
	public static MidiPlayerInterface midiPlayer;
	public static AndroidInterface androidInterface;
}
