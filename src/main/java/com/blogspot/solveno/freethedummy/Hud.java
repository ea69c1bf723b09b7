/*
 * Draws the in-level overlay on its own 640x480 stage and turns its buttons into telegraph
 * messages for GameScreen. The constructor resets the shared score and lays out one row along the
 * top. Each render advances the clock, recomputes Globales.currScore and redraws, until counting
 * stops. Counting stops on skip or when showWinDialog runs, and after that the score stays frozen
 * while each dialog button sends its own message.
 */
package com.blogspot.solveno.freethedummy;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.ai.msg.MessageDispatcher;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

/**
 * GameScreen's overlay: the level, the running score (1000 at the start, 10 less each second,
 * never below 1) and the restart (4), menu (3) and skip (-1) buttons; at the end, the win dialog.
 */
public class Hud {
	private Stage stage;
	private TextureAtlas atlas;
	private Skin skin;
	private Label scoreLabel;
	private TextButton.TextButtonStyle buttonStyle;
	private float playTime = 0;
	private boolean counting = true;

	public Hud(int level, InputMultiplexer inputMultiplexer) {
		// The stretch viewport keeps a 640x480 layout whatever the window size, scaling it to fill
		// the screen.
		stage = new Stage(new StretchViewport(640, 480));
		atlas = new TextureAtlas("dialogs/DialogTextures.pack");
		skin = new Skin(atlas);
		// Each new Hud restarts the shared score at 1000 before the label first shows it.
		Globales.currScore = 1000;

		buttonStyle = new TextButton.TextButtonStyle();
		buttonStyle.up = skin.getDrawable("button");
		buttonStyle.down = skin.getDrawable("button_pressed");
		buttonStyle.font = Globales.fontBig;

		Label.LabelStyle labelStyle = new Label.LabelStyle(Globales.fontBig, Color.YELLOW);
		scoreLabel = new Label("", labelStyle);
		// Sets the label's first text, and render keeps it current from then on.
		updateScoreLabel();

		Table table = new Table();
		table.setFillParent(true);
		table.top().pad(5);
		table.add(new Label(Globales.strings.format("hud_level", Integer.toString(level)), labelStyle)).left().padRight(20);
		// expandX takes the spare width, pushing the three buttons to the right edge.
		table.add(scoreLabel).expandX().left();
		table.add(messageButton("hud_restart", 4)).padLeft(5);
		table.add(messageButton("hud_menu", 3)).padLeft(5);
		table.add(messageButton("hud_skip", -1)).padLeft(5);
		stage.addActor(table);
	}

	/**
	 * A button that sends the message to GameScreen's telegraph when clicked.
	 */
	private TextButton messageButton(String key, final int message) {
		TextButton button = new TextButton(" " + Globales.strings.get(key) + " ", buttonStyle);
		button.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (message == -1) {
					// Skipping scores nothing.
					counting = false;
					// Zeroed before the message is sent, so whatever handles -1 already sees a
					// score of 0.
					Globales.currScore = 0;
				}
				MessageDispatcher.getInstance().dispatchMessage(GameScreen.getTelegraph(), message);
			}
		});
		return button;
	}

	private void updateScoreLabel() {
		scoreLabel.setText(Globales.strings.format("hud_score", Integer.toString(Globales.currScore)));
	}

	public Stage getStage() {
		return stage;
	}

	public void render(float delta) {
		if (counting) {
			playTime += delta;
			// The score drops 10 per whole second. At 12.7 s, (int) gives 12 and 1000 - 120 = 880.
			// At 99 s it is 10, and from 100 s on the max holds it at 1.
			Globales.currScore = Math.max(1, 1000 - 10 * (int) playTime);
			updateScoreLabel();
		}
		stage.act(delta);
		stage.draw();
	}

	/**
	 * Stops the count and shows this run's score with its stars, the previous best, and the next
	 * level (1), play again (2) and main menu (3) buttons.
	 */
	public void showWinDialog(int lastScore) {
		// Stopping the count first keeps render from changing the score shown in the dialog.
		counting = false;
		updateScoreLabel();
		if (Globales.soundEnabled) {
			GameScreen.winSound.play();
			GameScreen.applauseSound.play();
		}

		Window.WindowStyle windowStyle = new Window.WindowStyle();
		windowStyle.titleFont = Globales.fontBig;
		windowStyle.titleFontColor = Color.RED;
		windowStyle.background = new NinePatchDrawable(skin.getPatch("dialog_wood"));
		Label.LabelStyle labelStyle = new Label.LabelStyle(Globales.fontBig, Color.RED);

		Dialog dialog = new Dialog("", windowStyle) {
			@Override
			protected void result(Object object) {
				// Passes on the button's value, 1, 2 or 3, unchanged, and the dialog then hides
				// itself.
				MessageDispatcher.getInstance().dispatchMessage(GameScreen.getTelegraph(), (Integer) object);
			}
		};
		Table content = dialog.getContentTable();
		content.add(new Label(Globales.strings.get("win_title"), labelStyle)).colspan(3);
		content.row();
		content.add(new Label(Globales.strings.format("win_score", Integer.toString(Globales.currScore)), labelStyle)).colspan(3);
		content.row();
		int stars = getStarsCount(Globales.currScore);
		// There are always three cells, with missing stars left as empty 30x30 cells so the row
		// keeps its width; a score of 750 gives two stars and one blank.
		for (int star = 0; star < 3; star++) {
			if (star < stars) {
				content.add(new Image(skin.getDrawable("star"))).width(30).height(30).pad(5);
			} else {
				content.add().width(30).height(30).pad(5);
			}
		}
		content.row();
		content.add(new Label(Globales.strings.format("win_best", Integer.toString(lastScore)), labelStyle)).colspan(3);
		dialog.button(" " + Globales.strings.get("win_next") + " ", 1, buttonStyle);
		dialog.button(" " + Globales.strings.get("win_again") + " ", 2, buttonStyle);
		dialog.button(" " + Globales.strings.get("win_menu") + " ", 3, buttonStyle);
		dialog.show(stage);
	}

	/**
	 * The levels menu's thresholds: over 800 three stars, over 700 two, over 600 one.
	 */
	private int getStarsCount(int score) {
		// The thresholds are strict: exactly 800 gives two stars, 601 gives one and 600 gives
		// none.
		if (score > 800) {
			return 3;
		}
		if (score > 700) {
			return 2;
		}
		return score > 600 ? 1 : 0;
	}

	public void dispose() {
		stage.dispose();
		atlas.dispose();
	}
}
