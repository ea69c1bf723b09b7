/*
 * Shows a paged grid of level buttons over a background image and, once an open level is chosen,
 * loads that level's tiled map and switches to the game screen. show must run first: it builds the
 * camera and viewport, then the inner BuildLevelsMenu, whose constructor reads the camera and
 * creates the stage that resize and render use. A release on an open level button parses the level
 * number from the button's name, loads "levels/levelNN.tmx" synchronously and raises levelLoaded.
 * The next render sees the flag and hands the level to a new GameScreen. Whether a level is open,
 * and how many stars it shows, comes from the saved scores in LibApp.
 */
package com.blogspot.solveno.freethedummy;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

public class LevelsMenuScreen extends ScreenAdapter {	

	private Stage stage;
	private OrthographicCamera camera;
	private Viewport viewport;
	private BuildLevelsMenu levelsMenu;
	
	private Main mainScreen;
	/**
	 * Set from the chosen button's name before the switch, so GameScreen receives the level the
	 * player picked.
	 */
	private int level;
	/**
	 * Raised only after the map has finished loading, and polled every frame by render.
	 */
	private Boolean levelLoaded;
	
	public LevelsMenuScreen(Main mainScreen) {
		this.mainScreen = mainScreen;
		levelLoaded = false;
		level = 1;
	}
	
	@Override
	public void show() {
		camera = new OrthographicCamera();
		camera.setToOrtho(false, 640, 480);
		viewport = new FitViewport(640, 480, this.camera);		
		
		// Must come after the camera is set up, because the menu's constructor copies
		// camera.combined into its batch and also creates the stage.
		levelsMenu = new BuildLevelsMenu();		
	}
	
	@Override
	public void resize(int width, int height) {
		viewport.update(width, height);
		// The true argument recentres the stage camera on each resize.
		stage.getViewport().update(width, height, true);
	}
	
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        
        levelsMenu.render();
        
        // update() is called every frame, before the flag is tested; because finishLoading already
        // ran, it returns true on the first frame after a choice.
        if ((mainScreen.getAssetManager().update())&&(levelLoaded)) {
        	mainScreen.setScreen(new GameScreen(mainScreen, this.level));        	
        }
	}
	
	@Override
	public void hide() {
		// A new screen is built for every visit, so this one is not shown again.
		dispose();
	}
	
	@Override
	public void dispose() {
		super.dispose();
		levelsMenu.dispose();
	}
	
	private class BuildLevelsMenu {
		private Skin skin;
		private Skin skin2;		
		private Table container;
		
		private SpriteBatch spriteBatch;
		/**
		 * Loaded when BuildLevelsMenu is constructed, which happens in show.
		 */
		private Texture backgroundTexture = new Texture(Gdx.files.internal("dialogs/background_levels.jpg"));
		
		private ClickListener clickListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				System.out.println("Click: " + event.getListenerActor().getName());
				if (event.getListenerActor().getName().equals("mainMenuButton")) {
					// go Main Menu Dialog
					mainScreen.setScreen(new MainMenuScreen(mainScreen));					
				} else {
					String strLevel = event.getListenerActor().getName();
					level = Integer.parseInt(strLevel.substring(5));
					
					mainScreen.getAssetManager().load("levels/" + event.getListenerActor().getName() + ".tmx", TiledMap.class);
					mainScreen.getAssetManager().finishLoading();	
					
					levelLoaded = true;
			    }
			};
		};
		
		/**
		 * Attached to the menu button and to open level buttons; it dims a button while pressed
		 * and acts on release.
		 */
		private InputListener inputListener = new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Change event.getListenerActor() visual style
				event.getListenerActor().setColor(1.0f, 1.0f, 1.0f, 0.5f);				
				// Returning true claims the touch, which is what makes this listener receive the
				// matching touchUp.
				return true;
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				// Opacity is restored before the checks below, so a cancelled press does not leave
				// the button dimmed.
				event.getListenerActor().setColor(1.0f, 1.0f, 1.0f, 1.0f);
				
				// a drag of the pages, or a release off the button, is no choice
				if (event.isTouchFocusCancel() || event.getListenerActor().hit(x, y, false) == null) {
					return;
				}
				
				if (event.getListenerActor().getName().equals("mainMenuButton")) {
					// go Main Menu Dialog
					mainScreen.setScreen(new MainMenuScreen(mainScreen));
				} else {
					String strLevel = event.getListenerActor().getName();
					// The name "level07" gives substring(5) = "07", which parses to 7.
					level = Integer.parseInt(strLevel.substring(5));
					
					mainScreen.getAssetManager().load("levels/" + event.getListenerActor().getName() + ".tmx", TiledMap.class);
					// finishLoading blocks until the map is in memory, so render can switch
					// screens without waiting.
					mainScreen.getAssetManager().finishLoading();
					
					levelLoaded = true;
				}
			}
		};
		
		TextureAtlas textureAtlas;
		
		public BuildLevelsMenu() {
			backgroundTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			
			spriteBatch = new SpriteBatch();
			// The 640x480 camera makes the background draw fill the whole menu area.
			spriteBatch.setProjectionMatrix(camera.combined);
			
			textureAtlas = new TextureAtlas("dialogs/DialogTextures.pack");
			// The stage has its own stretch viewport, independent of the screen's fit viewport.
			stage = new Stage(new StretchViewport(640, 480));
			
			skin = new Skin(textureAtlas);
			
			// Custom Drawable for buttons
			skin.add("level_open", skin.newDrawable("level_open", Color.WHITE), Drawable.class);
			skin.add("level_closed", skin.newDrawable("level_closed", Color.WHITE), Drawable.class);
			skin.add("star-filled", new Sprite(textureAtlas.findRegion("star")), Sprite.class);
			skin.add("menu", new Sprite(textureAtlas.findRegion("menu_icon")), Sprite.class);
			
			// The stage now receives all touches, which is how the button listeners get their
			// events.
			Gdx.input.setInputProcessor(stage);
			container = new Table();
			stage.addActor(container);
			container.setFillParent(true);
			
			// The menu icon is wrapped in a Table so it can carry the name and listener that the
			// handler checks.
			Table mainMenuButton = new Table();
			mainMenuButton.stack(new Image(skin.getDrawable("menu")));
			
			mainMenuButton.setPosition(100, 100);
			mainMenuButton.setName("mainMenuButton");
			mainMenuButton.addListener(inputListener);	

			container.add(mainMenuButton).width(40).height(40);
			
			container.row().right().align(Align.right);
			
			TextButton.TextButtonStyle tbs = new TextButton.TextButtonStyle();			
			tbs.font = Globales.fontBig;
			
			PagedScrollPane scroll = new PagedScrollPane();
			// Only horizontal scrolling is allowed, so the pages are swiped sideways.
			scroll.setScrollingDisabled(false, true);
			scroll.setFlingTime(0.1f);
			scroll.setPageSpacing(25);

			int l;
			int c = 1, y, x;
			// There are ten pages of three rows by four slots, but c stops at 30, so pages one to
			// three get 12, 12 and 6 buttons. The remaining pages stay empty and are never added.
			for (l = 0; l < 10; l++) {
				
				Table levels = new Table().pad(0, 50, 50, 50);
				levels.defaults().pad(20, 20, 20, 40);
				
				boolean existsButtons = false;
				
				for (y = 0; y < 3; y++) {			
					levels.row();
					for (x = 0; x < 4; x++) {
						
						if (c <= 30) {
							existsButtons = true;
							levels.add(getLevelButton(c)).width(80).height(100);
							c++;
						}
						
					}
				}
				
				if (existsButtons) {
					scroll.addPage(levels);
				}
			}

			container.add(scroll).expand().fill();
		}
		
		/**
		 * The background is drawn with its own batch before the stage, so it sits behind the
		 * buttons.
		 */
		public void render() {
			spriteBatch.begin();
			spriteBatch.draw(backgroundTexture, 0, 0, 640, 480);
			spriteBatch.end();
			
			stage.act(Gdx.graphics.getDeltaTime());
			stage.draw();

			camera.update();
		}
		
		/**
		 * Frees the stage, skin, sprite batch and background texture that this menu created.
		 */
		public void dispose() {
			stage.dispose();
			skin.dispose();
			spriteBatch.dispose();
			backgroundTexture.dispose();
		}
		
		public void resize(int width, int height) {			
		}

		/**
		 * Builds one button. For example, level 5 is open only if level 4's stored score is above
		 * zero, and level 1 is always open.
		 */
		private Table getLevelButton(int level) {
			// A level is open if it is the first one or the previous level has a score > 0
			
			int levelScore = LibApp.getLevelScore(level);
			boolean levelIsOpen = false;
			
			if (level == 1) {
				levelIsOpen = true;
			} else {
				int prevLevelScore = LibApp.getLevelScore(level - 1);
				
				if (prevLevelScore > 0) {
					levelIsOpen = true;
				}
			}
			
			Table button = new Table();
			// The integer is an RGBA8888 value, giving opaque red digits.
			Label label = new Label(Integer.toString(level), new Label.LabelStyle(Globales.fontBig, new Color(0xff0000ff)));
			label.setFontScale(1.5f);
			label.setAlignment(Align.center);
			
			Table tableLabel = new Table();
			tableLabel.add(label).padTop(20);
			
			// Only open levels stack this score label, so closed levels show just their number.
			Label scoreLabel = new Label(Integer.toString(levelScore), new Label.LabelStyle(Globales.fontSmall, Color.YELLOW));
			scoreLabel.setFontScale(1.0f);
			scoreLabel.setAlignment(Align.bottom);
			
			Table tableScoreLabel = new Table();
			// The large top padding pushes the score towards the lower part of the button.
			tableScoreLabel.add(scoreLabel).padTop(70);			
			
			if (levelIsOpen) {
				button.stack(new Image(skin.getDrawable("level_open")), tableLabel, tableScoreLabel).expand().fill();
			} else {
				button.stack(new Image(skin.getDrawable("level_closed")), tableLabel).expand().fill();
			}

			int stars = getStarsCount(levelScore);
			
			Table starTable = new Table();
			starTable.defaults().pad(5);
			
			if (stars >= 0) {
				// Three 20x20 cells are always added. A cell is filled only on an open level and
				// when its index is below the star count, so 2 stars give two filled cells and one
				// empty cell that keeps the row width.
				for (int star = 0; star < 3; star++) {
					if ((levelIsOpen)&&(stars > star)) {
						starTable.add(new Image(skin.getSprite("star-filled"))).width(20).height(20);
					} else {
						starTable.add().width(20).height(20);
					}
				}
			}
			
			button.row();
			button.add(starTable).height(30);
			
			// The two-digit name, such as "level07", is both parsed back to the level number and
			// used as the map file name.
			button.setName("level" + String.format("%02d", level));
			
			if (levelIsOpen) {
				// Closed levels get no listener, so they cannot be chosen.
				button.addListener(inputListener);	
			}
			
			return button;
		}
		
		/**
		 * A score of 801 or more gives 3 stars, 701 to 800 gives 2, 601 to 700 gives 1, and
		 * anything lower gives 0; for example, 750 gives 2.
		 */
		private int getStarsCount(int score) {
			int stars = 0;
			
			if (score > 800) {
				stars = 3;
			} else if (score > 700) {
				stars = 2;
			} else if (score > 600) {
				stars = 1;
			}
			
			return stars;
		}
	}
}
