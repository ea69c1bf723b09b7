/*
 * Checks LibApp's serialized score string and how Settings saves it to preferences and loads it
 * back. Before each load the tests clear Globales.serialScore, to prove the value comes from
 * storage and not from memory.
 */
package com.blogspot.solveno.freethedummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import org.junit.Test;

public class ScoresTest extends GameTestSupport {

	@Test
	public void scoresAreThreeDigitsCappedAt999AndLevelsPast30ReadZero() {
		Globales.serialScore = LibApp.resetSerializedScore();
		// 90 characters are three digits for each of 30 levels. The first six characters hold
		// levels 1 and 2, so level 2 at 7 reads "000007" there.
		assertEquals(90, Globales.serialScore.length());
		LibApp.updateSerializedScore(2, 7);
		// 1000 is stored as 999. Level 31 lies beyond the string and reads 0.
		LibApp.updateSerializedScore(30, 1000);
		assertEquals("000007", Globales.serialScore.substring(0, 6));
		assertEquals(7, LibApp.getLevelScore(2));
		assertEquals(999, LibApp.getLevelScore(30));
		assertEquals(0, LibApp.getLevelScore(31));
	}

	@Test
	public void firstStartWritesTheDefaultsAndLaterStartsReadTheSavedValues() {
		Settings.loadSettings();
		Preferences prefs = Gdx.app.getPreferences("freethedummy-preferences");
		assertEquals(LibApp.resetSerializedScore(), prefs.getString("serial_score"));
		assertEquals(Globales.version, prefs.getString("version"));
		assertTrue(prefs.getBoolean("music_on"));

		Globales.musicOn = false;
		LibApp.updateSerializedScore(4, 321);
		Settings.saveSettings();
		Globales.musicOn = true;
		Globales.serialScore = "";
		Settings.loadSettings();
		assertFalse(Globales.musicOn);
		assertEquals(321, LibApp.getLevelScore(4));
	}

	@Test
	public void forcedScoresOpenEveryLevelUntilTheSettingsAreRemoved() {
		Settings.forceSerializedScore();
		// After forcing, level 30 reads 1 on load. removeSettings brings back the defaults, where
		// level 1 reads 0.
		Globales.serialScore = "";
		Settings.loadSettings();
		assertEquals(1, LibApp.getLevelScore(30));
		Settings.removeSettings();
		Settings.loadSettings();
		assertEquals(0, LibApp.getLevelScore(1));
	}
}
