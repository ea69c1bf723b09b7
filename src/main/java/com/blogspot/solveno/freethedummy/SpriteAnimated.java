/*
 * The full constructor cuts the region into frames, and update then advances a clock and picks the
 * key frame. frameDuration, framesCount and playMode are baked into the animation by that
 * constructor, so changing them later leaves it as built. The on/off settings, by contrast, are
 * read live by update. The clock, the on flag and the time left in the current period are the
 * state that changes while the sprite plays.
 */
package com.blogspot.solveno.freethedummy;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

/**
 * A sprite that plays the frames of one atlas region, laid side by side. Built empty, it only holds
 * the animation.* settings read from the map; BodyBuilder.addSpriteToBody then builds the real one.
 * With on/off periods it plays for a random on-period, then rests on its first frame for a random
 * off-period.
 */
public class SpriteAnimated extends Sprite {
	private float frameDuration = 0.1f;
	private Boolean enableOnOffPeriods = false;
	private float minOnPeriod = 0.0f;
	private float maxOnPeriod = 0.0f;
	private float minOffPeriod = 0.0f;
	private float maxOffPeriod = 0.0f;
	private int framesCount = 1;
	private Animation.PlayMode playMode = Animation.PlayMode.NORMAL;

	private Animation<TextureRegion> animation;
	private float stateTime = 0.0f;
	private boolean on = true;
	private float periodLeft = 0.0f;

	public SpriteAnimated() {
	}

	public SpriteAnimated(TextureAtlas textureAtlas, String textureName, float frameDuration,
			Boolean enableOnOffPeriods, float minOnPeriod, float maxOnPeriod, float minOffPeriod,
			float maxOffPeriod, int framesCount, float scaleX, float scaleY,
			Animation.PlayMode playMode, float pixelsPerTile) {
		this.frameDuration = frameDuration;
		this.enableOnOffPeriods = enableOnOffPeriods;
		this.minOnPeriod = minOnPeriod;
		this.maxOnPeriod = maxOnPeriod;
		this.minOffPeriod = minOffPeriod;
		this.maxOffPeriod = maxOffPeriod;
		this.framesCount = framesCount;
		this.playMode = playMode;

		TextureRegion region = textureAtlas.findRegion(textureName);
		// Integer division: a 130-pixel region with 4 frames gives 32-pixel frames, and the last 2
		// pixels fall outside every frame.
		int frameWidth = region.getRegionWidth() / framesCount;
		// split cuts the region into a grid, and its single row [0] holds the frames from left to
		// right.
		TextureRegion[] frames = region.split(frameWidth, region.getRegionHeight())[0];
		animation = new Animation<TextureRegion>(frameDuration, frames);
		animation.setPlayMode(playMode);

		setRegion(frames[0]);
		// The size is in world units: a 32x48-pixel frame at 16 pixels per tile and scale 1
		// becomes 2 x 3 units.
		setSize(frameWidth / pixelsPerTile * scaleX, region.getRegionHeight() / pixelsPerTile * scaleY);
		// The sprite starts on with its first on-period drawn now, though the period only counts
		// down when periods are enabled.
		periodLeft = MathUtils.random(minOnPeriod, maxOnPeriod);
	}

	public void update(float delta) {
		if (enableOnOffPeriods) {
			periodLeft -= delta;
			// Using <= also catches a zero-length period, which then flips again on the next
			// update.
			if (periodLeft <= 0) {
				on = !on;
				// Resetting the clock starts each on-period from time 0. It also holds the key
				// frame at time 0 for the whole off-period, since the clock does not advance while
				// off.
				stateTime = 0;
				periodLeft = on ? MathUtils.random(minOnPeriod, maxOnPeriod)
						: MathUtils.random(minOffPeriod, maxOffPeriod);
			}
		}
		if (on) {
			stateTime += delta;
		}
		setRegion(animation.getKeyFrame(stateTime));
	}

	/**
	 * x and y are the body's centre: the sprite is drawn centred there.
	 */
	@Override
	public void setX(float x) {
		// Callers pass the body's centre, while the sprite's own x is its left edge, hence the
		// half-width offset; the width must already be set.
		super.setX(x - getWidth() / 2);
	}

	@Override
	public void setY(float y) {
		super.setY(y - getHeight() / 2);
	}

	public float getFrameDuration() {
		return frameDuration;
	}

	public void setFrameDuration(float frameDuration) {
		this.frameDuration = frameDuration;
	}

	public Boolean getEnableOnOffPeriods() {
		return enableOnOffPeriods;
	}

	public void setEnableOnOffPeriods(Boolean enableOnOffPeriods) {
		this.enableOnOffPeriods = enableOnOffPeriods;
	}

	public float getMinOnPeriod() {
		return minOnPeriod;
	}

	public void setMinOnPeriod(float minOnPeriod) {
		this.minOnPeriod = minOnPeriod;
	}

	public float getMaxOnPeriod() {
		return maxOnPeriod;
	}

	public void setMaxOnPeriod(float maxOnPeriod) {
		this.maxOnPeriod = maxOnPeriod;
	}

	public float getMinOffPeriod() {
		return minOffPeriod;
	}

	public void setMinOffPeriod(float minOffPeriod) {
		this.minOffPeriod = minOffPeriod;
	}

	public float getMaxOffPeriod() {
		return maxOffPeriod;
	}

	public void setMaxOffPeriod(float maxOffPeriod) {
		this.maxOffPeriod = maxOffPeriod;
	}

	public int getFramesCount() {
		return framesCount;
	}

	public void setFramesCount(int framesCount) {
		this.framesCount = framesCount;
	}

	public Animation.PlayMode getPlayMode() {
		return playMode;
	}

	public void setPlayMode(Animation.PlayMode playMode) {
		this.playMode = playMode;
	}
}
