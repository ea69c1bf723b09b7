/*
 * Plays level 1 and its HUD from the main menu. It checks that touch removes bombs and balloons
 * and that the score counts. It checks that a win saves the score, asks the ad interface for one
 * ad and shows a dialog whose buttons change screens. The restart, menu and skip buttons are found
 * by their localized text among the children of the first actor on the HUD stage. Each test starts
 * its own game.
 */
package com.blogspot.solveno.freethedummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LevelPlayTest extends GameTestSupport {
	/**
	 * World position of bomb1 in level 1, tapped with touchWorld.
	 */
	private static final float BOMB1_X = 10, BOMB1_Y = 23.6f;

	private static Body body(GameScreen screen, String name) {
		TiledMapBuilder builder = field(screen, "tiledMapBuilder");
		return builder.getBodies().get(name);
	}

	private static Stage hudStage(GameScreen screen) {
		return screen.hud.getStage();
	}

	private static Dialog winDialog(GameScreen screen) {
		return dialogOn(hudStage(screen));
	}

	/**
	 * The button text is trimmed before it is compared with the string for key. An AssertionError
	 * is thrown when no button matches, so a renamed string fails the test at once.
	 */
	private static void tapHud(GameScreen screen, String key) {
		for (Actor actor : ((Group) hudStage(screen).getActors().first()).getChildren()) {
			if (actor instanceof TextButton
					&& ((TextButton) actor).getText().toString().trim().equals(Globales.strings.get(key))) {
				tap(hudStage(screen), actor);
				return;
			}
		}
		throw new AssertionError("no HUD button " + key);
	}

	@Test
	public void levelOneOpensFromTheMenuWithTheDummyAndACountingScore() {
		Main main = startGame();
		GameScreen screen = openLevel(main, 1);
		Dummy dummy = field(screen, "dummy1");
		assertNotNull(((BodyUserData) dummy.getBodies().get("head").getUserData()).getSprite());
		assertNotNull(((BodyUserData) body(screen, "bomb1").getUserData()).getSprite());
		// After 150 frames the score reads 980. The HUD shows it in the label after the level
		// label.
		frames(main, 150);
		assertEquals(980, Globales.currScore);
		List<String> texts = new ArrayList<String>();
		for (Actor actor : ((Group) hudStage(screen).getActors().first()).getChildren()) {
			if (actor instanceof Label) {
				texts.add(((Label) actor).getText().toString());
			}
		}
		assertEquals("[Level 1, Score 980]", texts.toString());
	}

	@Test
	public void touchingABombRemovesItAndTouchingABalloonPopsIt() {
		Main main = startGame();
		GameScreen screen = openLevel(main, 1);
		frames(main, 30);
		Body bomb = body(screen, "bomb1");
		touchWorld(BOMB1_X, BOMB1_Y);
		frames(main, 1);
		assertNull(bomb.getUserData());
		// The first emitter is not yet complete, which shows that the explosion effect started
		// with the bomb's removal.
		assertTrue(((ParticleEffect) field(screen, "particleEffect")).getEmitters().first().getPercentComplete() < 1);

		Body balloon = body(screen, "balloon1");
		touchWorld(balloon.getPosition().x, balloon.getPosition().y);
		frames(main, 1);
		assertNull(balloon.getUserData());
	}

	@Test
	public void freeingTheDummySavesTheScoreOpensTheNextLevelAndShowsAnAd() throws InterruptedException {
		List<String> ads = new ArrayList<String>();
		// Records each ad request and ignores the two store calls.
		Globales.androidInterface = new AndroidInterface() {
			public void openAppInGooglePlay() { }
			public void openDeveloperAppsInGooglePlay(String autor) { }
			public void showInterstitialAd() { ads.add("ad"); }
		};
		Main main = startGame();
		// Set before the win, so the later reload shows that winning level 1 left the highest
		// level at 5.
		Globales.highestLevel = 5; // as saved by a player who reached level 5
		GameScreen screen = openLevel(main, 1);
		Thread.sleep(600); // full gravity after half a second
		frames(main, 60);
		assertEquals(0, LibApp.getLevelScore(1));
		touchWorld(BOMB1_X, BOMB1_Y);
		assertTrue(playUntilWon(main, 1, 10));
		int score = LibApp.getLevelScore(1);
		assertTrue(score > 900);
		assertNotNull(winDialog(screen));
		assertEquals("[ad]", ads.toString());

		// Clears the score held in memory, so the reload must bring it back from preferences.
		Globales.serialScore = "";
		Settings.loadSettings();
		assertEquals(score, LibApp.getLevelScore(1));
		assertEquals(5, Globales.highestLevel);
		tap(hudStage(screen), button(winDialog(screen), Globales.strings.get("win_menu")));
		frames(main, 1);
		tap((Stage) input(), "levelsButton");
		frames(main, 2);
		Stage levels = (Stage) input();
		// One listener on level02 means the saved score for level 1 made level 2 playable.
		assertEquals(1, levels.getRoot().findActor("level02").getListeners().size);
	}

	@Test
	public void winDialogButtonsGoToTheNextLevelReplayOrTheMenu() {
		Main main = startGame();
		GameScreen screen = openLevel(main, 1);
		// hud_skip brings up the win dialog without any play.
		tapHud(screen, "hud_skip");
		tap(hudStage(screen), button(winDialog(screen), Globales.strings.get("win_next")));
		frames(main, 1);
		GameScreen next = (GameScreen) main.getScreen();
		assertEquals(2, (int) (Integer) field(next, "level"));

		tapHud(next, "hud_skip");
		tap(hudStage(next), button(winDialog(next), Globales.strings.get("win_again")));
		GameScreen again = (GameScreen) main.getScreen();
		// win_again builds a new screen for the same level rather than reusing the old one.
		assertNotSame(next, again);
		assertEquals(2, (int) (Integer) field(again, "level"));

		tapHud(again, "hud_skip");
		tap(hudStage(again), button(winDialog(again), Globales.strings.get("win_menu")));
		assertTrue(main.getScreen() instanceof MainMenuScreen);
	}

	@Test
	public void hudRestartsTheLevelGoesToTheMenuAndSkipsWithoutSaving() {
		Main main = startGame();
		GameScreen screen = openLevel(main, 1);
		touchWorld(BOMB1_X, BOMB1_Y);
		frames(main, 1);
		assertNull(body(screen, "bomb1").getUserData());
		tapHud(screen, "hud_restart");
		frames(main, 1);
		// Restart rebuilds the level, so bomb1 has its user data again.
		assertNotNull(body(screen, "bomb1").getUserData());

		tapHud(screen, "hud_menu");
		assertTrue(main.getScreen() instanceof MainMenuScreen);

		screen = openLevel(main, 1);
		tapHud(screen, "hud_skip");
		assertNotNull(winDialog(screen));
		// Skipping wins at score 0, and 600 frames later level 1 still has no saved score.
		assertEquals(0, Globales.currScore);
		frames(main, 600);
		assertEquals(0, LibApp.getLevelScore(1));
	}
}
