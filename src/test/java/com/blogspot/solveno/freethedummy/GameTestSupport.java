package com.blogspot.solveno.freethedummy;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.nio.IntBuffer;

import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Runs the game without a display: libGDX's headless backend, a GL that accepts every shader, a
 * 640x480 screen and an input that keeps its processor, so tests touch what a player touches.
 */
public abstract class GameTestSupport {
	static final float FRAME = 1 / 60f;
	private static InputProcessor processor;

	@BeforeClass
	public static void startHeadless() {
		if (Gdx.app != null) {
			return;
		}
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		config.preferencesDirectory = ".prefs-tests/";
		new HeadlessApplication(new ApplicationAdapter() {
		}, config);

		GL20 gl = mock(GL20.class);
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		doAnswer(inv -> writeStatus(inv.getArgument(1), inv.getArgument(2), GL20.GL_COMPILE_STATUS))
				.when(gl).glGetShaderiv(anyInt(), anyInt(), any(IntBuffer.class));
		doAnswer(inv -> writeStatus(inv.getArgument(1), inv.getArgument(2), GL20.GL_LINK_STATUS))
				.when(gl).glGetProgramiv(anyInt(), anyInt(), any(IntBuffer.class));
		Gdx.gl = Gdx.gl20 = gl;

		Graphics graphics = spy(Gdx.graphics);
		doReturn(640).when(graphics).getWidth();
		doReturn(480).when(graphics).getHeight();
		doReturn(640).when(graphics).getBackBufferWidth();
		doReturn(480).when(graphics).getBackBufferHeight();
		doReturn(gl).when(graphics).getGL20();
		Gdx.graphics = graphics;

		Input input = mock(Input.class);
		doAnswer(inv -> processor = inv.getArgument(0)).when(input).setInputProcessor(any());
		when(input.getInputProcessor()).thenAnswer(inv -> processor);
		Gdx.input = input;
	}

	private static Object writeStatus(int pname, IntBuffer params, int wanted) {
		params.put(0, pname == wanted ? 1 : 0);
		return null;
	}

	@Before
	public void freshPreferences() {
		Settings.removeSettings();
		Globales.midiPlayer = null;
		Globales.androidInterface = null;
	}

	/** Starts the game as the launcher does: Main on a 640x480 screen. */
	static Main startGame() {
		Main main = new Main();
		main.create();
		main.resize(640, 480);
		return main;
	}

	static InputProcessor input() {
		return Gdx.input.getInputProcessor();
	}

	/** Renders the current screen for the given number of frames. */
	static void frames(Main main, int count) {
		for (int i = 0; i < count; i++) {
			main.getScreen().render(FRAME);
		}
	}

	/** Presses and releases the pointer on the middle of the named actor of the stage. */
	static void tap(Stage stage, String name) {
		tap(stage, (Actor) stage.getRoot().findActor(name));
	}

	static void tap(Stage stage, Actor actor) {
		Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		if (stage.hit(p.x, p.y, true) == null && actor instanceof Group) {
			// A table takes touches on its children only, as the menu entries' labels.
			Actor child = ((Group) actor).getChildren().first();
			p = child.localToStageCoordinates(new Vector2(child.getWidth() / 2, child.getHeight() / 2));
		}
		stage.stageToScreenCoordinates(p);
		InputProcessor in = input();
		in.touchDown((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
		in.touchUp((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
	}

	/** From the main menu through the levels menu into the level, as a player opens it. */
	static GameScreen openLevel(Main main, int level) {
		frames(main, 1);
		tap((Stage) input(), "levelsButton");
		frames(main, 2);
		Stage stage = (Stage) input();
		Actor button = stage.getRoot().findActor(String.format("level%02d", level));
		// the button's page is turned to as a drag would
		Actor page = button.getParent();
		PagedScrollPane pages = (PagedScrollPane) page.getParent().getParent();
		pages.setScrollX(page.getX());
		pages.updateVisualScroll();
		frames(main, 1);
		tap(stage, button);
		frames(main, 1);
		return (GameScreen) main.getScreen();
	}

	/** Touches the world at (x, y), in the level's units: 40 x 30 over the 640 x 480 screen. */
	static void touchWorld(float x, float y) {
		int sx = (int) (x * 16);
		int sy = (int) (480 - y * 16);
		input().touchDown(sx, sy, 0, Input.Buttons.LEFT);
		input().touchUp(sx, sy, 0, Input.Buttons.LEFT);
	}

	/** Plays until the level's score is saved, at most the given seconds; true when it was won. */
	static boolean playUntilWon(Main main, int level, float seconds) {
		for (int i = 0; i < seconds * 60; i++) {
			frames(main, 1);
			if (LibApp.getLevelScore(level) > 0) {
				return true;
			}
		}
		return false;
	}

	/** A private field of the game, read as the screen sees it. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		try {
			java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static Dialog dialogOn(Stage stage) {
		for (Actor actor : stage.getActors()) {
			if (actor instanceof Dialog) {
				return (Dialog) actor;
			}
		}
		return null;
	}

	static TextButton button(Dialog dialog, String text) {
		for (Actor actor : dialog.getButtonTable().getChildren()) {
			if (((TextButton) actor).getText().toString().trim().equals(text)) {
				return (TextButton) actor;
			}
		}
		throw new AssertionError("no button " + text);
	}
}
