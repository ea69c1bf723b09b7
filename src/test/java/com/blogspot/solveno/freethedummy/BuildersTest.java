/*
 * Exercises the body, chain and joint builders against a real Box2D world, with each test getting
 * a fresh world with gravity -10 and the sprite atlas, both disposed afterwards. The headless
 * setup inherited from GameTestSupport is what lets the atlas load. Chain tests count segments and
 * joints and step the world to see a chain hold. The joint test checks that each builder returns
 * the joint type it names, then lets a spring pull a body.
 */
package com.blogspot.solveno.freethedummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.JointDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BuildersTest extends GameTestSupport {
	private World world;
	private TextureAtlas atlas;
	private BodyBuilder builder = new BodyBuilder();

	@Before
	public void makeWorld() {
		world = new World(new Vector2(0, -10), true);
		atlas = new TextureAtlas("sprites/SpriteTextures.pack");
	}

	@After
	public void disposeWorld() {
		world.dispose();
		atlas.dispose();
	}

	/**
	 * Template for chain segments and chain ends, where only the size varies between uses.
	 */
	private BodyUserData segment(float width, float height) {
		BodyUserData segment = new BodyUserData();
		segment.setWidth(width);
		segment.setHeight(height);
		segment.setDensity(1f);
		segment.setTextureName("wood");
		return segment;
	}

	@Test
	public void chainHangsOneTexturedSegmentPerUnitAndHoldsTheLastBody() {
		Body first = builder.buildRectangleBody(world, BodyDef.BodyType.StaticBody, 0, 10, 1, 1, 0, 0.3f, 0.2f, false);
		Body last = builder.buildCircleBody(world, BodyDef.BodyType.DynamicBody, 0, 5, 0.5f, 1, 0, 0.2f, false);
		Array<Body> chain = builder.buildChain(world, atlas, first, new Vector2(0, -0.5f), last, new Vector2(0, 0.5f), segment(0.2f, 1f), 3.2f, 16);
		// A length of 3.2 gives four segments.
		assertEquals(4, chain.size);
		assertTrue(((BodyUserData) chain.get(0).getUserData()).getSprite() != null);
		// Four segments need three joints between them plus one to each end body, which makes 5.
		assertEquals(5, world.getJointCount());
		// 120 steps of 1/60 s are two simulated seconds.
		for (int i = 0; i < 120; i++) {
			world.step(1 / 60f, 6, 2);
		}
		// The hanging end, starting at y = 5, must stay within 1 unit of x = 0 and above y = 3.
		assertEquals(0, last.getPosition().x, 1f);
		assertTrue(last.getPosition().y > 3);

		// With no end bodies the builder returns null.
		assertNull(builder.buildChain(world, atlas, null, new Vector2(), null, new Vector2(), segment(1, 0.2f), 2, 16));
	}

	@Test
	public void bodiesOfOneFlippedTextureAllGetFlippedSpritesAndAnEdgeKeepsItsSensorFlag() {
		// Two bodies share the same flipped texture, and each must come out flipped.
		for (int i = 0; i < 2; i++) {
			Body body = builder.buildRectangleBody(world, BodyDef.BodyType.StaticBody, i, 0, 1, 1, 0, 0, 0.2f, false);
			BodyUserData data = (BodyUserData) body.getUserData();
			data.setTextureName("wood");
			data.setTextureFlipX(true);
			BodyBuilder.addSpriteToBody(world, atlas, body, 16);
			assertTrue(data.getSprite().isFlipX());
		}
		assertTrue(builder.buildEdgeBody(world, BodyDef.BodyType.StaticBody, 0, 0, 3, 4, 0, 0, 0.2f, true).getFixtureList().first().isSensor());
	}

	@Test
	public void chainRingClosesOnItsFirstSegment() {
		Array<Body> ring = builder.buildChainRing(world, atlas, 5, 5, 6, 5, segment(0.5f, 0.5f), 6, 16, false);
		assertEquals(5, ring.size);
		assertEquals(6, world.getJointCount());
	}

	@Test
	public void chainWithBodyEndsBuildsBothEndsAndNeedsALengthWithoutALastBody() {
		BodyUserData first = segment(1, 1);
		first.setShapeType("rectangle");
		first.setX(2);
		first.setY(8);
		BodyUserData last = segment(1, 1);
		last.setShapeType("ellipse");
		last.setBodyType(BodyDef.BodyType.DynamicBody);
		last.setX(2);
		last.setY(4);
		// A length of -1 with a last body given yields four segments between the rectangle at (2,
		// 8) and the ellipse at (2, 4).
		Array<Body> chain = builder.buildChainAndBodyEnds(world, atlas, first, new Vector2(), last, new Vector2(), segment(0.2f, 1f), -1, 16);
		assertEquals(4, chain.size);
		// The two end bodies plus the four segments.
		assertEquals(2 + 4, world.getBodyCount());
		// Without a last body, a length of -1 leaves nothing to build, so null comes back.
		assertNull(builder.buildChainAndBodyEnds(world, atlas, first, new Vector2(), null, new Vector2(), segment(0.2f, 1f), -1, 16));
	}

	@Test
	public void jointBuilderMakesEveryKindOfJointAndASpringPullsItsBodies() {
		JointBuilder joints = new JointBuilder();
		Body ground = builder.buildRectangleBody(world, BodyDef.BodyType.StaticBody, 0, 0, 40, 1, 0, 0, 0.2f, false);
		Body a = builder.buildCircleBody(world, BodyDef.BodyType.DynamicBody, 5, 5, 0.5f, 1, 0, 0.2f, false);
		Body b = builder.buildCircleBody(world, BodyDef.BodyType.DynamicBody, 8, 5, 0.5f, 1, 0, 0.2f, false);
		Vector2 zero = new Vector2();
		Joint revolute = joints.buildRevoluteJoint(world, ground, a, new Vector2(5, 5), zero, false, 0, true, -1, 1, true, 10, 1);
		Joint prismatic = joints.buildPrismaticJoint(world, ground, b, new Vector2(8, 5), zero, new Vector2(1, 0), true, -1, 1, false, 0, 0, 0, false);
		// The gear joint links the revolute and prismatic joints made above, so those must exist
		// first.
		Joint[] made = {revolute, prismatic,
				joints.buildRopeJoint(world, a, b, zero, zero, false, 4),
				joints.buildWeldJoint(world, a, b, zero, zero, false),
				joints.buildDistanceJoint(world, a, b, zero, zero, false, 3, 0, 0),
				joints.buildPulleyJoint(world, a, b, zero, zero, new Vector2(5, 10), new Vector2(8, 10), 5, 5, 1, false),
				joints.buildGearJoint(world, a, b, revolute, prismatic, 1, false),
				joints.buildMouseJoint(world, ground, a, 100, 6, 6, false)};
		JointDef.JointType[] kinds = {JointDef.JointType.RevoluteJoint, JointDef.JointType.PrismaticJoint,
				JointDef.JointType.RopeJoint, JointDef.JointType.WeldJoint, JointDef.JointType.DistanceJoint,
				JointDef.JointType.PulleyJoint, JointDef.JointType.GearJoint, JointDef.JointType.MouseJoint};
		// made and kinds pair up by index.
		for (int i = 0; i < made.length; i++) {
			assertEquals(kinds[i], made[i].getType());
		}

		Body top = builder.buildRectangleBody(world, BodyDef.BodyType.StaticBody, 20, 20, 2, 1, 0, 0, 0.2f, false);
		Body bottom = builder.buildRectangleBody(world, BodyDef.BodyType.DynamicBody, 20, 10, 2, 1, 1, 0, 0.2f, false);
		Spring spring = new Spring(world, 20, 11, 1, 1, top, 2, 1, bottom, 2, 1, 0, 4, 0.5f, atlas, "wood", true);
		// 300 steps are five simulated seconds, for the spring to lift the lower box from y = 10.
		for (int i = 0; i < 300; i++) {
			world.step(1 / 60f, 6, 2);
		}
		assertTrue(bottom.getPosition().y > 10.5f);
		spring.dispose();
		// Three bodies remain after dispose, and ground, a and b were the first three built here.
		assertEquals(3, world.getBodyCount());
	}
}
