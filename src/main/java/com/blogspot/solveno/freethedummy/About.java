/*
 * Builds and shows the main menu's about dialog on the given stage, fresh on every call: its own
 * atlas and skin, a wood nine-patch window, a centred red label and three buttons. Each button
 * carries an int that Dialog hands to result. A positive one goes to the main menu's telegraph and
 * keeps the dialog up, while zero lets it close.
 */
package com.blogspot.solveno.freethedummy;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.msg.MessageDispatcher;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;

/**
 * The main menu's information dialog: version and author, the game's store page (message 5), the
 * author's other games (message 6), and close.
 */
public class About {

    public static void showAbout(Stage stage) {
        // The skin below looks up regions in this atlas by name: dialog_wood, button and
        // button_pressed.
        TextureAtlas atlas = new TextureAtlas(
                Gdx.files.internal("dialogs/DialogTextures.pack"));
        Skin skin = new Skin();
        skin.addRegions(atlas);

        Window.WindowStyle windowStyle = new Window.WindowStyle();
        windowStyle.titleFont = Globales.fontBig;
        windowStyle.titleFontColor = Color.RED;
        NinePatch background = skin.getPatch("dialog_wood");
        windowStyle.background = new NinePatchDrawable(background);

        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = skin.getDrawable("button");
        style.down = skin.getDrawable("button_pressed");
        style.font = Globales.fontBig;

        Label.LabelStyle labelStyle = new Label.LabelStyle(Globales.fontBig, Color.RED);
        // The about_text pattern gets the version as its first argument and the author as its
        // second.
        Label label = new Label(Globales.strings.format("about_text", Globales.version, Globales.autor), labelStyle);
        label.setAlignment(Align.center);

        Dialog dialog = new Dialog("", windowStyle) {
            @Override
            protected void result(Object object) {
                // Every button here was given an Integer (5, 6 or 0), so the cast holds.
                int message = (Integer) object;
                if (message > 0) {
                    // The dialog stays open while the store is shown.
                    MessageDispatcher.getInstance().dispatchMessage(MainMenuScreen.getTelegraph(), message);
                    // Without cancel, Dialog hides itself once result returns, and the close
                    // button's 0 takes that path.
                    cancel();
                }
            }
        };
        dialog.getContentTable().pad(15).add(label);
        // Padding of 15 on the sides and bottom and none on top, with 5 between the buttons.
        dialog.getButtonTable().pad(0, 15, 15, 15).defaults().space(5);
        dialog.button(Globales.strings.get("about_rate"), 5, style);
        dialog.button(Globales.strings.get("about_more"), 6, style);
        dialog.button(Globales.strings.get("about_close"), 0, style);
        dialog.show(stage);
    }
}
