/*
 * Drives the main and levels menus by tapping actors on the stage that is the current input
 * processor. Before startGame, tests swap in a RecordingMidiPlayer for Globales.midiPlayer. Some
 * tests stub AndroidInterface, or use a Mockito spy on Gdx.app, to watch what the menu buttons and
 * dialogs ask for. Changing screen empties the stage left behind, and the tests check this by
 * counting its actors.
 */
package com.blogspot.solveno.freethedummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.doNothing;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MenusTest extends GameTestSupport {

	@Test
	public void firstStartShowsTheMainMenuAndPlaysTheMusic() {
		RecordingMidiPlayer music = new RecordingMidiPlayer();
		Globales.midiPlayer = music;
		Main main = startGame();
		frames(main, 1);
		Stage stage = (Stage) input();
		for (String entry : new String[] {"levelsButton", "infoButton", "exitButton", "musicButton"}) {
			assertNotNull(entry, stage.getRoot().findActor(entry));
		}
		// The menu opens this MIDI file and starts it on the first frame.
		assertEquals("sounds/tekwrld.mid", music.opened);
		assertTrue(music.playing);
	}

	@Test
	public void musicButtonPausesTheMusicAndTheChoiceOutlivesARestart() {
		RecordingMidiPlayer music = new RecordingMidiPlayer();
		Globales.midiPlayer = music;
		Main main = startGame();
		frames(main, 1);
		Stage stage = (Stage) input();
		ImageButton button = stage.getRoot().findActor("musicButton");
		Object iconOn = button.getStyle().up;
		tap(stage, button);
		assertFalse(music.playing);
		// The up drawable is compared by reference, to show that the button's icon changed when
		// the music went off.
		assertFalse(iconOn == button.getStyle().up);

		RecordingMidiPlayer next = new RecordingMidiPlayer();
		Globales.midiPlayer = next;
		// A second start reads musicOn as false from the saved settings, so the new player stays
		// paused until the button is tapped again.
		startGame();
		assertFalse(Globales.musicOn);
		assertFalse(next.playing);
		tap((Stage) input(), "musicButton");
		assertTrue(next.playing);
	}

	@Test
	public void levelsMenuOpensLevelsByScoreAndPagesByDrag() {
		Main main = startGame();
		// Level 1 gets score 850 before the levels menu opens. level01 then holds four images,
		// level02 gets a listener, and level03 has none.
		LibApp.updateSerializedScore(1, 850);
		frames(main, 1);
		Stage menu = (Stage) input();
		tap(menu, "levelsButton");
		frames(main, 2);
		assertEquals(0, menu.getActors().size); // the main menu left is disposed
		Stage stage = (Stage) input();
		for (int level = 1; level <= 30; level++) {
			assertNotNull(stage.getRoot().findActor(String.format("level%02d", level)));
		}
		Actor level1 = stage.getRoot().findActor("level01");
		assertEquals(1 + 3, imagesIn(level1).size());
		assertEquals(1, stage.getRoot().findActor("level02").getListeners().size);
		assertEquals(0, stage.getRoot().findActor("level03").getListeners().size);

		// Three parents above a level button is the scroll pane that holds the pages.
		PagedScrollPane pages = (PagedScrollPane) level1.getParent().getParent().getParent();
		Vector2 start = level1.localToScreenCoordinates(new Vector2(40, 50));
		input().touchDown((int) start.x, (int) start.y, 0, 0);
		// Releasing at y 470, off the button, must not open the level.
		input().touchUp((int) start.x, 470, 0, 0); // released off the button
		frames(main, 2);
		assertTrue(main.getScreen() instanceof LevelsMenuScreen);
		input().touchDown((int) start.x, (int) start.y, 0, 0);
		// Drags left in 20-pixel steps for 400 pixels, one frame each. The 120 frames after
		// release let the pane settle on a page.
		for (int x = (int) start.x - 20; x >= start.x - 400; x -= 20) {
			input().touchDragged(x, 400, 0);
			frames(main, 1);
		}
		input().touchUp((int) start.x - 400, (int) start.y, 0, 0);
		frames(main, 120);
		assertTrue(main.getScreen() instanceof LevelsMenuScreen);
		Actor page2 = pages.getActor() instanceof Group ? ((Group) pages.getActor()).getChildren().get(1) : null;
		// The pane settles with page 2 centred: scrollX equals page x plus half the page width
		// minus half the pane width. A page at x 800 and 800 wide, in an 800-wide pane, gives 800,
		// within one pixel.
		assertEquals(page2.getX() + page2.getWidth() / 2 - pages.getWidth() / 2, pages.getScrollX(), 1f);

		tap(stage, "mainMenuButton");
		frames(main, 1);
		assertTrue(main.getScreen() instanceof MainMenuScreen);
		assertEquals(0, stage.getActors().size); // the levels menu left is disposed
	}

	@Test
	public void aboutDialogReachesTheStorePagesAndCloses() {
		List<String> asked = new ArrayList<String>();
		Globales.androidInterface = new AndroidInterface() {
			public void openAppInGooglePlay() { asked.add("app"); }
			public void openDeveloperAppsInGooglePlay(String autor) { asked.add("apps of " + autor); }
			public void showInterstitialAd() { }
		};
		Main main = startGame();
		frames(main, 1);
		Stage stage = (Stage) input();
		tap(stage, "infoButton");
		frames(main, 30);
		Dialog about = dialogOn(stage);
		tap(stage, button(about, Globales.strings.get("about_rate")));
		tap(stage, button(about, Globales.strings.get("about_more")));
		assertEquals("[app, apps of " + Globales.autor + "]", asked.toString());
		assertSame(about, dialogOn(stage));
		tap(stage, button(about, Globales.strings.get("about_close")));
		frames(main, 60);
		assertNull(dialogOn(stage));
	}

	@Test
	public void exitDialogNoKeepsTheGameAndYesReleasesTheMusicAndExits() {
		RecordingMidiPlayer music = new RecordingMidiPlayer();
		Globales.midiPlayer = music;
		Application app = Gdx.app;
		Gdx.app = spy(app);
		try {
			// Stubbing exit keeps the test process alive. The finally block restores Gdx.app for
			// the tests that follow.
			doNothing().when(Gdx.app).exit();
			Main main = startGame();
			frames(main, 1);
			Stage stage = (Stage) input();
			tap(stage, "exitButton");
			frames(main, 30);
			tap(stage, button(dialogOn(stage), Globales.strings.get("dialog_no")));
			frames(main, 60);
			assertNull(dialogOn(stage));
			verify(Gdx.app, never()).exit();
			assertTrue(music.playing);

			tap(stage, "exitButton");
			frames(main, 30);
			tap(stage, button(dialogOn(stage), Globales.strings.get("dialog_yes")));
			assertFalse(music.playing);
			// Yes stops the music and releases the player before it calls exit.
			assertTrue(music.released);
			verify(Gdx.app).exit();
		} finally {
			Gdx.app = app;
		}
	}

	/**
	 * Collects Image actors depth-first, the actor itself included. Any actor that is neither an
	 * Image nor a Group adds nothing.
	 */
	private static List<Image> imagesIn(Actor actor) {
		List<Image> images = new ArrayList<Image>();
		if (actor instanceof Image) {
			images.add((Image) actor);
		} else if (actor instanceof Group) {
			for (Actor child : ((Group) actor).getChildren()) {
				images.addAll(imagesIn(child));
			}
		}
		return images;
	}
}
