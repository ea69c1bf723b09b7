/*
 * Holds the values a Box2D body was described with and the objects that draw it: shape, type,
 * placement, fixture and filter settings, and texture. Nearly every member is a plain getter or
 * setter. The sprite, polygon sprite and anchor setters are the ones with side effects. The body
 * builders attach an instance as a body's user data, and callers fetch it back with a cast.
 */
package com.blogspot.solveno.freethedummy;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSprite;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;

/**
 * What a body carries as its user data: the settings it was built with, its name and group, and
 * what draws it. Defaults are Box2D's own; strings start empty, since callers read them unchecked.
 */
public class BodyUserData {
	private String name = "";
	private String groupName = "";
	private String shapeType = "";
	/**
	 * A static body never moves under gravity, so a description left at this default stays put.
	 */
	private BodyDef.BodyType bodyType = BodyDef.BodyType.StaticBody;
	private float x = 0.0f;
	private float y = 0.0f;
	private float width = 0.0f;
	private float height = 0.0f;
	private float rotation = 0.0f;
	/**
	 * With zero density a dynamic body gets Box2D's fallback mass of one rather than a mass
	 * computed from its shape.
	 */
	private float density = 0.0f;
	private float restitution = 0.0f;
	private float friction = 0.2f;
	/**
	 * Category 1 with an all-ones mask (-1 as a short) puts the fixture in the first category and
	 * lets it collide with every category.
	 */
	private short categoryBits = 0x0001;
	private short maskBits = -1;
	/**
	 * Group 0 leaves collisions to the category and mask bits alone. A shared negative group never
	 * collides, and a shared positive one always does.
	 */
	private short groupIndex = 0;
	private Boolean isSensor = false;
	/**
	 * 1 applies the world's full gravity, and 0 would let the body float.
	 */
	private float gravityScale = 1.0f;
	private int zIndex = 0;
	private float angularVelocity = 0.0f;
	private String textureName = "";
	private Boolean textureFlipX = false;
	private Boolean textureFlipY = false;
	private Boolean isAnimated = false;
	/**
	 * The drawing objects start null and nothing here creates them, so readers check before use.
	 */
	private SpriteAnimated spriteAnimated = null;
	private Sprite sprite = null;
	private PolygonSprite polygonSprite = null;
	/**
	 * Null until setVertices; the array is kept as passed, not copied.
	 */
	private Vector2[] vertices = null;
	/**
	 * Holds the Color.RED object itself, not a copy.
	 */
	private Color polylineColor = Color.RED;
	private float polylineThickness = 1.0f;
	/**
	 * One Vector2 for the object's whole life: setLocalAnchor writes into it, so a vector taken
	 * from getLocalAnchor follows later changes.
	 */
	private Vector2 localAnchor = new Vector2(0.0f, 0.0f);

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getShapeType() {
		return shapeType;
	}

	public void setShapeType(String shapeType) {
		this.shapeType = shapeType;
	}

	public BodyDef.BodyType getBodyType() {
		return bodyType;
	}

	public void setBodyType(BodyDef.BodyType bodyType) {
		this.bodyType = bodyType;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public float getDensity() {
		return density;
	}

	public void setDensity(float density) {
		this.density = density;
	}

	public float getRestitution() {
		return restitution;
	}

	public void setRestitution(float restitution) {
		this.restitution = restitution;
	}

	public float getFriction() {
		return friction;
	}

	public void setFriction(float friction) {
		this.friction = friction;
	}

	public short getCategoryBits() {
		return categoryBits;
	}

	public void setCategoryBits(short categoryBits) {
		this.categoryBits = categoryBits;
	}

	public short getMaskBits() {
		return maskBits;
	}

	public void setMaskBits(short maskBits) {
		this.maskBits = maskBits;
	}

	public short getGroupIndex() {
		return groupIndex;
	}

	public void setGroupIndex(short groupIndex) {
		this.groupIndex = groupIndex;
	}

	public Boolean getIsSensor() {
		return isSensor;
	}

	public void setIsSensor(Boolean isSensor) {
		this.isSensor = isSensor;
	}

	public float getGravityScale() {
		return gravityScale;
	}

	public void setGravityScale(float gravityScale) {
		this.gravityScale = gravityScale;
	}

	public int getzIndex() {
		return zIndex;
	}

	public void setzIndex(int zIndex) {
		this.zIndex = zIndex;
	}

	public float getAngularVelocity() {
		return angularVelocity;
	}

	public void setAngularVelocity(float angularVelocity) {
		this.angularVelocity = angularVelocity;
	}

	public String getTextureName() {
		return textureName;
	}

	public void setTextureName(String textureName) {
		this.textureName = textureName;
	}

	public Boolean getTextureFlipX() {
		return textureFlipX;
	}

	public void setTextureFlipX(Boolean textureFlipX) {
		this.textureFlipX = textureFlipX;
	}

	public Boolean getTextureFlipY() {
		return textureFlipY;
	}

	public void setTextureFlipY(Boolean textureFlipY) {
		this.textureFlipY = textureFlipY;
	}

	public Boolean getIsAnimated() {
		return isAnimated;
	}

	public void setIsAnimated(Boolean isAnimated) {
		this.isAnimated = isAnimated;
	}

	public SpriteAnimated getSpriteAnimated() {
		return spriteAnimated;
	}

	public void setSpriteAnimated(SpriteAnimated spriteAnimated) {
		this.spriteAnimated = spriteAnimated;
	}

	public Sprite getSprite() {
		return sprite;
	}

	public PolygonSprite getPolygonSprite() {
		return polygonSprite;
	}

	public Vector2[] getVertices() {
		return vertices;
	}

	public void setVertices(Vector2[] vertices) {
		this.vertices = vertices;
	}

	public Color getPolylineColor() {
		return polylineColor;
	}

	public void setPolylineColor(Color polylineColor) {
		this.polylineColor = polylineColor;
	}

	public float getPolylineThickness() {
		return polylineThickness;
	}

	public void setPolylineThickness(float polylineThickness) {
		this.polylineThickness = polylineThickness;
	}

	public Vector2 getLocalAnchor() {
		return localAnchor;
	}

	/**
	 * The sprite is sized to width x height with its origin at its centre; null drops it.
	 */
	public void setSprite(Sprite sprite, float width, float height) {
		this.sprite = sprite;
		if (sprite != null) {
			// The Sprite passed in is resized itself, so any other holder of it sees the new size.
			sprite.setSize(width, height);
			// A centred origin makes rotation and scaling turn about the sprite's middle.
			sprite.setOriginCenter();
		}
	}

	/**
	 * Null is not accepted here, because the polygon sprite is positioned at (x, y) right away.
	 */
	public void setPolygonSprite(PolygonSprite polygonSprite, float x, float y) {
		this.polygonSprite = polygonSprite;
		polygonSprite.setPosition(x, y);
	}

	public void setLocalAnchor(float x, float y) {
		// Writes into the existing vector rather than replacing it.
		this.localAnchor.set(x, y);
	}
}
