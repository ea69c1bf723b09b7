/*
 * Builds small maps by hand and checks how TiledMapBuilder turns them into Box2D bodies and
 * joints. It covers angular velocity given in degrees a second and drawing order by zIndex. It
 * also covers a motor that reverses at its limits, a gear joint without a name, and a chain
 * without a segment count. makeBuilder makes a new world, atlas, map and builder before each test,
 * and disposeWorld frees the world and atlas after it. Bodies are built before the joints that
 * name them.
 */
package com.blogspot.solveno.freethedummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.JointDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.utils.Array;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Maps made as the Tiled loader makes them (x, y, width and height in pixels, other properties
 * as text), built by TiledMapBuilder at 16 pixels a unit as GameScreen builds its levels.
 */
public class TiledMapBuilderTest extends GameTestSupport {
	private World world;
	private TextureAtlas atlas;
	private TiledMap map;
	private TiledMapBuilder builder;

	@Before
	public void makeBuilder() {
		world = new World(new Vector2(0, -10), true);
		atlas = new TextureAtlas("sprites/SpriteTextures.pack");
		map = new TiledMap();
		builder = new TiledMapBuilder(world, map, atlas, 16, new SpriteBatch(), new PolygonSpriteBatch(), new ShapeRenderer());
	}

	@After
	public void disposeWorld() {
		world.dispose();
		atlas.dispose();
	}

	private MapLayer layer(String name) {
		MapLayer layer = new MapLayer();
		layer.setName(name);
		map.getLayers().add(layer);
		return layer;
	}

	/** A rectangle of w x h units at (x, y) units, with its properties as name, value pairs. */
	private static void body(MapLayer layer, String name, float x, float y, float w, float h, String... properties) {
		RectangleMapObject object = new RectangleMapObject();
		object.setName(name);
		object.getProperties().put("x", x * 16);
		object.getProperties().put("y", y * 16);
		object.getProperties().put("width", w * 16);
		object.getProperties().put("height", h * 16);
		put(object, properties);
		layer.getObjects().add(object);
	}

	private static void joint(MapLayer layer, String name, String... properties) {
		MapObject object = new MapObject();
		object.setName(name);
		put(object, properties);
		layer.getObjects().add(object);
	}

	/**
	 * Reads the properties as name, value pairs. An odd count throws
	 * ArrayIndexOutOfBoundsException at the last name.
	 */
	private static void put(MapObject object, String... properties) {
		for (int i = 0; i < properties.length; i += 2) {
			object.getProperties().put(properties[i], properties[i + 1]);
		}
	}

	@Test
	public void bodiesSpinAtTheirDegreesPerSecondAndAreDrawnByZIndexInMapOrder() {
		MapLayer bodies = layer("bodies");
		body(bodies, "wheel", 5, 5, 2, 2, "type", "dynamicBody", "gravityScale", "0", "angularVelocity", "90");
		for (int i = 0; i < 32; i++) {
			body(bodies, "b" + i, i, 20, 1, 1, "zIndex", Integer.toString(i % 2));
		}
		builder.buildBodies("bodies");
		// 90 degrees a second comes back as π/2 radians a second.
		assertEquals(MathUtils.PI / 2, builder.getBodies().get("wheel").getAngularVelocity(), 1e-4f);

		Array<Body> drawn = field(builder, "bodySortedList");
		String order = "";
		for (Body body : drawn) {
			order += ((BodyUserData) body.getUserData()).getName() + " ";
		}
		String expected = "wheel ";
		// 32 bodies alternate zIndex 0 and 1. The expected order puts wheel first, then the even
		// b's, then the odd b's, each in map order, so sorting by zIndex keeps map order within a
		// zIndex.
		for (int z = 0; z < 2; z++) {
			for (int i = z; i < 32; i += 2) {
				expected += "b" + i + " ";
			}
		}
		assertEquals(expected, order);
	}

	@Test
	public void pingpongMotorSwingsBetweenTheLimits() {
		MapLayer bodies = layer("bodies");
		body(bodies, "pivot", 10, 10, 1, 1);
		body(bodies, "arm", 8.5f, 10, 4, 1, "type", "dynamicBody", "gravityScale", "0", "density", "1");
		builder.buildBodies("bodies");
		// Limits of ±30 degrees, a motor at 90 degrees a second, and pingpong at both ends.
		joint(layer("joints"), "swing", "type", "RevoluteJoint", "bodyA", "pivot", "bodyB", "arm",
				"localAnchorA", "(c)", "localAnchorB", "(c)", "revolute.enableLimit", "true",
				"revolute.lowerAngle", "-30", "revolute.upperAngle", "30", "revolute.enableMotor", "true",
				"revolute.maxMotorTorque", "1000", "revolute.motorSpeed", "90",
				"revolute.onLowerAngle", "pingpong", "revolute.onUpperAngle", "pingpong");
		builder.buildJoints("joints");
		RevoluteJoint swing = (RevoluteJoint) builder.getJoints().get("swing");

		int turns = 0;
		float speed = swing.getMotorSpeed();
		// 300 steps at FRAME make five seconds. builder.render runs after each step, and a turn is
		// counted whenever the motor speed changes sign. Five seconds at a turn each two thirds of
		// a second is 7.5 turns, so 6 to 8 is allowed.
		for (int i = 0; i < 5 * 60; i++) {
			world.step(FRAME, 6, 2);
			builder.render(FRAME);
			if (Math.signum(swing.getMotorSpeed()) != Math.signum(speed)) {
				turns++;
				speed = swing.getMotorSpeed();
			}
		}
		// 60 degrees at 90 degrees a second: a turn each two thirds of a second
		assertTrue("turns " + turns, turns >= 6 && turns <= 8);
	}

	@Test
	public void unnamedGearJointAndChainWithoutSegmentCountAreBuilt() {
		MapLayer bodies = layer("bodies");
		body(bodies, "ground", 0, 0, 40, 1);
		body(bodies, "wheel1", 5, 5, 2, 2, "type", "dynamicBody");
		body(bodies, "wheel2", 9, 5, 2, 2, "type", "dynamicBody");
		body(bodies, "hook", 20, 20, 1, 1);
		body(bodies, "weight", 20, 10, 1, 1, "type", "dynamicBody");
		builder.buildBodies("bodies");
		MapLayer joints = layer("joints");
		joint(joints, "axle1", "type", "RevoluteJoint", "bodyA", "ground", "bodyB", "wheel1", "localAnchorA", "(-14,5.5)", "localAnchorB", "(c)");
		joint(joints, "axle2", "type", "RevoluteJoint", "bodyA", "ground", "bodyB", "wheel2", "localAnchorA", "(-10,5.5)", "localAnchorB", "(c)");
		// an object without a name, as the Tiled loader leaves it
		joint(joints, "", "type", "GearJoint", "bodyA", "wheel1", "bodyB", "wheel2", "gear.joint1", "axle1", "gear.joint2", "axle2", "gear.ratio", "1");
		joint(joints, "chain", "type", "ChainJoint", "bodyA", "hook", "bodyB", "weight", "localAnchorA", "(c)", "localAnchorB", "(c)",
				"chainSegment.textureName", "wood", "chainSegment.width", "0.2", "chainSegment.height", "1");
		builder.buildJoints("joints");

		// The unnamed gear joint cannot be fetched by name, so gear joints are counted among all
		// joints in the world.
		Array<Joint> built = new Array<Joint>();
		world.getJoints(built);
		int gears = 0;
		for (Joint joint : built) {
			gears += joint.getType() == JointDef.JointType.GearJoint ? 1 : 0;
		}
		assertEquals(1, gears);
		// the anchors are 10 units apart: 20 segments of half a unit each
		assertEquals(5 + 20, world.getBodyCount());
	}
}
