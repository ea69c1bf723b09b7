package com.blogspot.solveno.freethedummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Stage;

import org.junit.Test;

public class MenusTest extends GameTestSupport {

	@Test
	public void levelsEntryOpensTheLevelsMenu() {
		Main main = startGame();
		frames(main, 2);
		assertTrue(main.getScreen() instanceof MainMenuScreen);
		tap((Stage) input(), "levelsButton");
		frames(main, 2);
		assertTrue(main.getScreen() instanceof LevelsMenuScreen);
		Stage levels = (Stage) input();
		assertEquals(30, countLevelButtons(levels));
	}

	private int countLevelButtons(Stage stage) {
		int n = 0;
		for (int level = 1; level <= 30; level++) {
			if (stage.getRoot().findActor(String.format("level%02d", level)) != null) {
				n++;
			}
		}
		return n;
	}
}
