/*
 * Starts the game by registering a TMX loader on the shared AssetManager, loading settings and
 * starting the looping background MIDI when a player exists. It then shows the main menu. Other
 * screens load level maps through getAssetManager.
 */
package com.blogspot.solveno.freethedummy;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;

public class Main extends Game {

	// Libgdx assets
	private final AssetManager assetManager = new AssetManager();
	
	@Override
	public void create() {
		// initialize assets loads
		assetManager.setLoader(TiledMap.class, new TmxMapLoader(new InternalFileHandleResolver()));
		
		// Set Globales
		Globales.adInterstictalCount = 0;
		
		// load settings
		Settings.loadSettings();
		
		// Play background music
		if ((Globales.midiPlayer != null) && (!Globales.midiPlayer.isPlaying())) {
			// The track is opened only when a player exists and is not already playing.
			Globales.midiPlayer.open("sounds/tekwrld.mid");			
			Globales.midiPlayer.setLooping(true);
			Globales.midiPlayer.setVolume(0.5f);			
		}	
		
		if (Globales.musicOn && Globales.midiPlayer != null) { // Play Midi if necessary
			Globales.midiPlayer.play();
		}

		// show the main menu
		setScreen(new MainMenuScreen(this));
	}

	@Override
	public void render(){
		super.render();
	}

	@Override
	public void dispose(){
		super.dispose();
		// The asset manager is disposed after the current screen has been handled by
		// super.dispose().
		assetManager.dispose();
	}
	
	public AssetManager getAssetManager() {
		return assetManager;
	}
}
