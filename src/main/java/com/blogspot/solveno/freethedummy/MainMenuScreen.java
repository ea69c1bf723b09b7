/*
 * Shows the main menu: a background image, three stacked menu items (levels, info, exit) and a
 * music toggle on a scene2d stage, plus a yes/no dialog drawn over a darkened backdrop. The
 * constructor loads the localized string bundle into Globales. show() builds the camera and
 * generates the shared fonts into Globales, and only then creates the inner BuildMainMenu, which
 * reads all three; it also registers message handlers on the shared dispatcher. Each render()
 * hands drawing to BuildMainMenu and switches to a new levels screen once a touch has set its
 * flag. The showingExitDialog flag is shared by the dialog callbacks and render(), which darkens
 * the screen while it is true, and input moves to the dialog's stage and goes back to the saved
 * processor when the dialog is answered or cancelled.
 */
package com.blogspot.solveno.freethedummy;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.ai.msg.MessageDispatcher;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.ai.msg.Telegraph;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.Locale;

/**
 * Pantalla del menú principal del juego.
 *
 */
public class MainMenuScreen extends ScreenAdapter {
    /**
     * Camera for the fixed 640x480 world; BuildMainMenu copies its combined matrix into the sprite
     * batch once, when the menu is built.
     */
    private OrthographicCamera camera;
    /**
     * Created by the BuildMainMenu constructor, so it stays null until show() has run; resize()
     * and the dialog methods all depend on it.
     */
    private Stage stage;
    /**
     * Static so getTelegraph() can hand the handler to other classes; setupMessages() replaces it
     * each time show() runs.
     */
    private static Telegraph telegraph;
    private Dialog dialog;
    private BuildMainMenu mainMenu;
    private Main mainScreen;
    private Viewport viewport;
    /**
     * Processor that was active before a dialog took input; a dialog's answer or cancel() puts it
     * back, and every new dialog call overwrites it.
     */
    private InputProcessor lastInputProcessor;
    /**
     * True while a dialog is on screen; render() dims the background while it is set, and the show
     * methods refuse to show a second dialog.
     */
    private boolean showingExitDialog;
    private ShapeRenderer shapeRenderer;

    public MainMenuScreen(Main ms) {
        mainScreen = ms;

        // Leo el archivo de strings según el lenguaje del sistema.
        FileHandle baseFileHandle = Gdx.files.internal("strings/strings");
        Locale locale = new Locale(Locale.getDefault().toString());
        // The bundle files are decoded as ISO-8859-1, and the result is shared through
        // Globales.strings for every screen's labels.
        Globales.strings = I18NBundle.createBundle(baseFileHandle,
                locale,
                "ISO-8859-1");
        // Used only for the translucent overlay drawn while a dialog is up; released in dispose().
        shapeRenderer = new ShapeRenderer();
    }

    @Override
    public void show() {
        camera = new OrthographicCamera();
        // The camera is y-up and 640x480; the FitViewport keeps that aspect ratio, while the stage
        // uses its own StretchViewport of the same size.
        camera.setToOrtho(false, 640.0F, 480.0F);
        viewport = new FitViewport(640.0F, 480.0F, camera);

        // Genero las fuentes
        FileHandle blackwolf = Gdx.files.internal("fonts/blackwolf.ttf");
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(blackwolf);
        FreeTypeFontGenerator.FreeTypeFontParameter fontParameters =
                new FreeTypeFontGenerator.FreeTypeFontParameter();
        fontParameters.size = 20;
        fontParameters.color = Color.WHITE;
        fontParameters.borderWidth = 1;
        fontParameters.shadowOffsetX = 1;
        fontParameters.shadowOffsetY = 1;
        generator.scaleForPixelHeight(fontParameters.size);
        // 20 px white font with a 1 px border and a 1 px shadow, used for the menu labels, dialog
        // titles and buttons.
        Globales.fontBig = generator.generateFont(fontParameters);
        fontParameters.size = 16;
        fontParameters.color = Color.YELLOW;
        // fontSmall is libGDX's built-in default font rather than one generated from the TTF.
        Globales.fontSmall = new BitmapFont();
        fontParameters.size = 28;
        fontParameters.color = Color.YELLOW;
        // Reuses the border and shadow settings from above, now at 28 px in yellow.
        Globales.fontMoreBig = generator.generateFont(fontParameters);
        // Disposing the generator is done after the last generateFont call; the fonts already
        // generated are separate objects.
        generator.dispose();

        // Must come after the camera and fonts exist, because the BuildMainMenu constructor reads
        // camera.combined and Globales.fontBig.
        mainMenu = new BuildMainMenu();
        setupMessages();
    }

    @Override
    public void resize(int width, int height) {
        viewport.update(width, height);
        // The stage has its own viewport, so both are updated; passing true recentres the stage
        // camera.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void render(float delta) {
        // Lanzo la creación de todo el menú principal
        mainMenu.render();

        // Si se clickó el botón de niveles se pasa al menú de niveles.
        if (mainMenu.isLevelsButtonClicked()) {
            // A fresh LevelsMenuScreen is created each time the flag is seen set.
            mainScreen.setScreen(new LevelsMenuScreen(mainScreen));
        }
    }

    @Override
    public void hide() {
        // A new screen is built for every visit, so this one is not shown again.
        dispose();
    }

    @Override
    public void dispose() {
        // The inner menu releases its texture, sprite batch, stage and skin; the shape renderer is
        // owned by this screen.
        mainMenu.dispose();
        shapeRenderer.dispose();
    }

    /**
     * Routes input to the given stage and opens a yes/no dialog. A new atlas, skin and dialog are
     * built on every call; the atlas is disposed when the dialog is answered no.
     */
    public void showExitDialog(Stage stage) {
        // Saved before the switch so result() and cancel() can hand input back.
        lastInputProcessor = Gdx.input.getInputProcessor();
        Gdx.input.setInputProcessor(stage);

        // A new atlas is loaded on every call; it is local and captured by the dialog below.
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
        Label label = new Label(Globales.strings.get("exit_quest"), labelStyle);
        label.setAlignment(Align.center);

        dialog = new Dialog("", windowStyle) {
            @Override
            protected void result(Object object) {
                Gdx.input.setInputProcessor(lastInputProcessor);
                // The object is the value given to button() below: true for the yes button, false
                // for no.
                boolean exit = (Boolean) object;

                if (exit) {
                    // Playback is stopped before the player is released and the app exits.
                    if (Globales.midiPlayer.isPlaying()) {
                        Globales.midiPlayer.stop();
                    }
                    Globales.midiPlayer.release();
                    Gdx.app.exit();
                } else {
                    // Calling cancel() inside result() stops the Dialog from running its own hide
                    // after result() returns; the override also clears the flag and restores
                    // input, and remove() takes the dialog off the stage at once.
                    dialog.cancel();
                    dialog.remove();
                    // This call's atlas is freed only on a no answer; on yes the app exits.
                    atlas.dispose();
                }
                showingExitDialog = false;
            }

            @Override
            public Dialog show(Stage stage) {
                // Setting the flag here makes render() start dimming as soon as the dialog is
                // shown.
                showingExitDialog = true;
                return super.show(stage);
            }

            @Override
            public void cancel() {
                showingExitDialog = false;
                Gdx.input.setInputProcessor(lastInputProcessor);
                super.cancel();
            }

            @Override
            public float getPrefHeight() {
                // Fixed preferred height of 200 units, whatever the content needs.
                return 200;
            }

        };
        // The true and false values set here are what result() receives.
        dialog.button(Globales.strings.get("dialog_yes"), true, style);
        dialog.button(Globales.strings.get("dialog_no"), false, style);
        dialog.getContentTable().add(label);

        // The flag keeps a second dialog from stacking on top of one already showing; in that case
        // the dialog just built is not shown.
        if (!showingExitDialog) {
            showingExitDialog = true;
            dialog.show(stage);
        }
    }

    /**
     * Builds the same dialog as showExitDialog, with the same question and buttons, but its yes
     * answer exits without touching the MIDI player.
     */
    public void showInfoMenu(Stage stage) {
        lastInputProcessor = Gdx.input.getInputProcessor();
        Gdx.input.setInputProcessor(stage);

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
        Label label = new Label(Globales.strings.get("exit_quest"), labelStyle);
        label.setAlignment(Align.center);

        dialog = new Dialog("", windowStyle) {
            @Override
            protected void result(Object object) {
                Gdx.input.setInputProcessor(lastInputProcessor);
                boolean exit = (Boolean) object;

                if (exit) {
                    // Unlike the exit dialog, the MIDI player is neither stopped nor released
                    // before exiting.
                    Gdx.app.exit();
                } else {
                    dialog.cancel();
                    dialog.remove();
                    atlas.dispose();
                }
                showingExitDialog = false;
            }

            @Override
            public Dialog show(Stage stage) {
                showingExitDialog = true;
                return super.show(stage);
            }

            @Override
            public void cancel() {
                showingExitDialog = false;
                Gdx.input.setInputProcessor(lastInputProcessor);
                super.cancel();
            }

            @Override
            public float getPrefHeight() {
                return 200;
            }

        };
        dialog.button(Globales.strings.get("dialog_yes"), true, style);
        dialog.button(Globales.strings.get("dialog_no"), false, style);
        dialog.getContentTable().add(label);

        if (!showingExitDialog) {
            showingExitDialog = true;
            dialog.show(stage);
        }
    }

    // Se definen los mensajes para recibir eventos que se reenvían a la
    // interfaz de Android, si está disponible.
    private void setupMessages() {
        telegraph = new Telegraph() {
            @Override
            public boolean handleMessage(Telegram msg) {
                // Message codes 5 and 6 each forward to an Android interface call, and only when
                // Globales.androidInterface is set.
                if (msg.message == 5) {
                    if (Globales.androidInterface != null) {
                        Globales.androidInterface.openAppInGooglePlay();
                    }
                }
                if (msg.message == 6) {
                    if (Globales.androidInterface != null) {
                        Globales.androidInterface.openDeveloperAppsInGooglePlay(Globales.autor);
                    }
                }
                // Returns false for every message, including the two it handles.
                return false;
            }
        };

        MessageDispatcher md = MessageDispatcher.getInstance();
        // clearListeners drops every listener on the shared singleton dispatcher, including any
        // registered elsewhere, before this handler is added for codes 5 and 6.
        md.clearListeners();
        md.addListener(telegraph, 5);
        md.addListener(telegraph, 6);
    }

    /**
     * Returns null until show() has run setupMessages() for the first time.
     */
    public static Telegraph getTelegraph() {
        return telegraph;
    }

    // La clase que construye el menú principal
    private class BuildMainMenu {
        private Texture backgroundTexture;
        private SpriteBatch spriteBatch;
        private ClickListener clickListener;
        private InputListener inputListener;
        /**
         * Starts as false in the constructor, because render() unboxes it on the first frame and a
         * null would throw.
         */
        private Boolean levelsButtonClicked;
        private ImageButton musicButton;
        private ImageButton.ImageButtonStyle musicButtonStyle;
        private Skin skin;
        private TextureAtlas atlas;

        public BuildMainMenu() {
            clickListener = new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (event.getListenerActor().getName().equals("exitButton")) {
                        Gdx.app.exit();
                    }
                    levelsButtonClicked = event.getListenerActor().getName().equals("levelsButton");
                }
            };
            inputListener = new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    Actor actor = event.getListenerActor();

                    // The music item toggles as soon as it is pressed; the other items are only
                    // dimmed to half opacity as press feedback.
                    if (event.getListenerActor().getName().equals("musicButton")) {
                        Globales.musicOn = !Globales.musicOn;
                        toggleMusicIcon();
                    } else {
                        actor.setColor(1, 1, 1, 0.5f);
                    }
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    super.touchUp(event, x, y, pointer, button);
                    // Restores full opacity after the half-transparent press feedback.
                    event.getListenerActor().setColor(1, 1, 1, 1);

                    if (event.getListenerActor().getName().equals("exitButton")) {
                        showExitDialog(stage);
                    }
                    // Every release on any of the listened actors rewrites the flag: releasing the
                    // levels item sets it true, and any other item sets it false.
                    levelsButtonClicked = event.getListenerActor().getName().equals("levelsButton");

                    // Releasing the info item hands the stage to About.showAbout.
                    if (event.getListenerActor().getName().equals("infoButton")) {
                        // Se muestra la ventana de información
                        About.showAbout(stage);
                    }
                }
            };
            levelsButtonClicked = false;

            backgroundTexture =
                    new Texture(Gdx.files.internal("dialogs/background_main.jpg"));
            // Linear filtering, because the image is drawn scaled to 640x480.
            backgroundTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            spriteBatch = new SpriteBatch();
            // The matrix is copied once, so the camera must already exist when the menu is built.
            spriteBatch.setProjectionMatrix(camera.combined);
            atlas = new TextureAtlas("dialogs/DialogTextures.pack");
            skin = new Skin(atlas);
            stage = new Stage(new StretchViewport(640.0F, 480.0F));

            // The table fills the stage, and each row() call stacks the next item below the
            // previous one.
            Table table = new Table();
            table.setFillParent(true);
            musicButtonStyle = new ImageButton.ImageButtonStyle();
            // The starting icon follows the saved music setting.
            if (Globales.musicOn) {
                musicButtonStyle.up = skin.getDrawable("music_on_icon");
            } else {
                musicButtonStyle.up = skin.getDrawable("music_off_icon");
            }

            musicButton = new ImageButton(musicButtonStyle);
            musicButton.setName("musicButton");
            musicButton.addListener(inputListener);
            Label levelsLabel = new Label(" " + Globales.strings.get("main_menu_levels") +
                    " ", new Label.LabelStyle(Globales.fontBig, Color.RED));
            Label infoLabel = new Label(" " + Globales.strings.get("main_menu_info") +
                    " ", new Label.LabelStyle(Globales.fontBig, Color.RED));
            Label exitLabel = new Label(" " + Globales.strings.get("main_menu_exit") +
                    " ", new Label.LabelStyle(Globales.fontBig, Color.RED));
            Table levelsButton = new Table();
            levelsButton.setBackground(skin.getDrawable("menu_item_superior"));
            // The top padding pushes the label down inside the item's background image.
            levelsButton.add(levelsLabel).padTop(45);
            levelsButton.setName("levelsButton");
            levelsButton.addListener(inputListener);
            table.add(levelsButton).padTop(40);
            table.row();
            Table infoButton = new Table();
            infoButton.setBackground(skin.getDrawable("menu_item_medio"));
            infoButton.setName("infoButton");
            infoButton.addListener(inputListener);
            infoButton.add(infoLabel).padTop(20);
            table.add(infoButton);
            table.row();
            Table exitButton = new Table();
            exitButton.setBackground(skin.getDrawable("menu_item_inferior"));
            exitButton.add(exitLabel).padTop(20);
            exitButton.setName("exitButton");
            exitButton.addListener(inputListener);
            table.add(exitButton);
            table.row();
            // Last row: the music button sits bottom-right, and expandX lets its cell take the
            // row's full width.
            table.add(musicButton).bottom().right().expandX();

            stage.addActor(table);
            // The menu stage receives input as soon as it is built; the dialogs later swap this
            // out and back.
            Gdx.input.setInputProcessor(stage);
        }

        public void render() {
            // Dibujo el fondo
            Gdx.gl.glClearColor(0, 0, 0, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            spriteBatch.begin();
            spriteBatch.draw(backgroundTexture, 0, 0, 640.0F, 480.0F);
            spriteBatch.end();

            // Oscurezco la pantalla mientras se muestra el diálogo para salir del juego
            if (showingExitDialog) {
                // Blending must be on for the 0.5 alpha black rectangle to darken, instead of
                // hide, the background.
                Gdx.graphics.getGL20().glEnable(GL20.GL_BLEND);
                Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

                shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
                shapeRenderer.setColor(new Color(0, 0, 0, 0.5f));
                // The rectangle covers the window size in pixels.
                shapeRenderer.rect(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
                shapeRenderer.end();

                Gdx.gl.glDisable(GL20.GL_BLEND);
            }

            // Rendereo el stage
            stage.act();
            stage.draw();
            camera.update();
        }

        public void dispose() {
            backgroundTexture.dispose();
            spriteBatch.dispose();
            stage.dispose();
            skin.dispose();
        }

        public Boolean isLevelsButtonClicked() {
            return levelsButtonClicked;
        }

        /**
         * Swaps the icon and plays or pauses the player when one exists, then persists the new
         * state; Settings.saveSettings clears and rewrites every stored preference.
         */
        private void toggleMusicIcon() {
            if (Globales.musicOn) {
                musicButtonStyle.up = skin.getDrawable("music_on_icon");
                if (Globales.midiPlayer != null) {
                    Globales.midiPlayer.play();
                }
            } else {
                musicButtonStyle.up = skin.getDrawable("music_off_icon");
                if (Globales.midiPlayer != null) {
                    Globales.midiPlayer.pause();
                }
            }
            // setStyle is called again with the changed style so the button picks up the new icon.
            musicButton.setStyle(musicButtonStyle);
            Settings.saveSettings();
        }
    }
}
