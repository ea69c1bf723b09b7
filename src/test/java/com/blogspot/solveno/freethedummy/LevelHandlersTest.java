/*
 * Plays single levels through GameScreen and checks what each one does after taps, drags and
 * frames. Bodies and joints are looked up by their map names in the screen's TiledMapBuilder. Each
 * test calls open first. open starts the game, forces the serialized score, opens the level from
 * the levels menu, and lets it settle. won then resets the score string and plays until the level
 * is won or the seconds run out. A body counts as removed once its user data is null.
 */
package com.blogspot.solveno.freethedummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;

import org.junit.Test;

/**
 * The code that GameScreen runs for some levels alone, each level opened from the levels menu.
 */
public class LevelHandlersTest extends GameTestSupport {
	/**
	 * Set by open and read by every helper, so open must run before body, joint, touch or won.
	 */
	private Main main;
	private GameScreen screen;

	/**
	 * The sleep and the 60 frames let bodies fall into place before the test acts. The forced
	 * score comes before openLevel because the levels menu only gives a listener to levels that
	 * have an earlier score.
	 */
	private void open(int level) throws InterruptedException {
		main = startGame();
		Settings.forceSerializedScore();
		screen = openLevel(main, level);
		Thread.sleep(600); // full gravity after half a second
		frames(main, 60);
	}

	/**
	 * Reads the builder afresh on each call, so the lookup still works after the level rebuilds
	 * its bodies.
	 */
	private Body body(String name) {
		TiledMapBuilder builder = field(screen, "tiledMapBuilder");
		return builder.getBodies().get(name);
	}

	private RevoluteJoint joint(String name) {
		TiledMapBuilder builder = field(screen, "tiledMapBuilder");
		return (RevoluteJoint) builder.getJoints().get(name);
	}

	/**
	 * The Body object stays reachable after removal, so body(name) keeps working and only its user
	 * data tells whether it is gone.
	 */
	private boolean gone(String name) {
		return body(name).getUserData() == null;
	}

	/**
	 * Taps at the body's current world position, so a body that has moved is hit where it is now.
	 */
	private void touch(String name) {
		touchWorld(body(name).getPosition().x, body(name).getPosition().y);
	}

	/**
	 * The score string is reset on every call, so won can be called twice in one test, as level 13
	 * does.
	 */
	private boolean won(int level, float seconds) {
		Globales.serialScore = LibApp.resetSerializedScore();
		return playUntilWon(main, level, seconds);
	}

	@Test
	public void lyingDummyIsHeldUntilItsBombGoes() throws InterruptedException {
		open(13);
		// Two seconds without touching the bomb must not free the dummy.
		assertFalse(won(13, 2));
		touch("bomb1");
		assertTrue(won(13, 10));
	}

	@Test
	public void dummyOfGroupMinus2PassesThroughTheWallToTheLeft() throws InterruptedException {
		open(19);
		touch("bomb1");
		assertTrue(won(19, 10));
		Dummy dummy = field(screen, "dummy1");
		// An x below 0 means the head passed the left wall, beyond the world origin.
		assertTrue(dummy.getBodies().get("head").getPosition().x < 0);
	}

	@Test
	public void arrowsTurnThePropellerAndItPopsTheBalloon() throws InterruptedException {
		open(18);
		RevoluteJoint propeller = joint("heliceJoint");
		// The propeller already spins before any arrow is touched. Each arrow then sets the motor
		// to that magnitude with its own sign: clockwise negative, counter-clockwise positive.
		float speed = Math.abs(body("helice").getAngularVelocity());
		assertTrue(speed > 1);
		touch("arrow_cw1");
		assertEquals(-speed, propeller.getMotorSpeed(), 1e-4f);
		frames(main, 10);
		// Read again after 10 frames, because the motor may have changed the blade's speed in the
		// meantime.
		speed = Math.abs(body("helice").getAngularVelocity());
		touch("arrow_ccw1");
		assertEquals(speed, propeller.getMotorSpeed(), 1e-4f);

		Body blade = body("helice");
		// Puts the balloon on the blade's centre, so the pop does not wait for the two to meet.
		body("balloon").setTransform(blade.getWorldCenter(), 0);
		frames(main, 5);
		assertTrue(gone("balloon"));
	}

	@Test
	public void dynamiteBurnsTheCandleUnderTheDummyAndACandlePopsTheBalloon() throws InterruptedException {
		open(21);
		touch("bomb1");
		assertTrue(won(21, 10));
		// 120 more frames let the fire spread after the win. candle2 must still stand at the end.
		frames(main, 120);
		assertTrue(gone("dynamite1"));
		assertTrue(gone("candle1"));
		assertTrue(gone("balloon1"));
		assertFalse(gone("candle2"));
	}

	@Test
	public void eachBombFreesItsTwoBalls() throws InterruptedException {
		open(22);
		touch("bomb2");
		// Removal takes effect on the next frame. Only bomb2's two balls, ball3 and ball4, lose
		// their joints, while ball1 and ball5 keep one each.
		frames(main, 1);
		assertTrue(gone("bomb2"));
		assertEquals(0, body("ball3").getJointList().size);
		assertEquals(0, body("ball4").getJointList().size);
		assertEquals(1, body("ball1").getJointList().size);
		assertEquals(1, body("ball5").getJointList().size);
		assertTrue(won(22, 10));
	}

	@Test
	public void ballsSpinTheWheelsOfTheirGroup() throws InterruptedException {
		open(23);
		touch("bomb1");
		frames(main, 60);
		// bomb1 drives wheels rueda0 to rueda4. rueda5 stays still until bomb2 goes.
		for (int n = 0; n <= 4; n++) {
			assertTrue(body("rueda" + n).getAngularVelocity() > 1);
		}
		assertEquals(0, body("rueda5").getAngularVelocity(), 1e-3f);
		touch("bomb2");
		frames(main, 60);
		assertTrue(body("rueda5").getAngularVelocity() > 1);
		assertTrue(body("rueda6").getAngularVelocity() > 1);
		assertTrue(won(23, 10));
	}

	@Test
	public void touchKeepsTheBalloonsAndCandlesPopThem() throws InterruptedException {
		open(24);
		// In this level a touch does not pop a balloon; only the candles do.
		touch("balloon1");
		frames(main, 1);
		assertFalse(gone("balloon1"));
		touch("bomb1");
		assertTrue(won(24, 10));
		assertTrue(gone("balloon1"));
		assertTrue(gone("balloon2"));
	}

	@Test
	public void cannonTurnsByDragFiresFiveBombsThatPopBalloons() throws InterruptedException {
		open(27);
		RevoluteJoint revo1 = joint("Revo1");
		float before = revo1.getLowerLimit();
		Body cannon = body("cannon");
		// Converts world units to screen pixels at 16 pixels a unit, with y flipped on a 480-pixel
		// screen. x is one unit left of the cannon's centre. A cannon at (10, 5) gives the pixel
		// (144, 400).
		int x = (int) ((cannon.getPosition().x - 1) * 16);
		int y = (int) (480 - cannon.getPosition().y * 16);
		input().touchDown(x, y, 0, 0);
		// Two drag steps of 4 pixels each, upward on the screen.
		input().touchDragged(x, y - 4, 0);
		input().touchDragged(x, y - 8, 0);
		input().touchUp(x, y - 8, 0, 0);
		// the breach dragged up lowers the muzzle, two degrees a step
		assertEquals(before - 4 * MathUtils.degreesToRadians, revo1.getLowerLimit(), 1e-4f);
		// Equal limits hold the cannon at its new angle.
		assertEquals(revo1.getLowerLimit(), revo1.getUpperLimit(), 0);

		touch("balloon1");
		frames(main, 1);
		assertFalse(gone("balloon1"));

		touch("button_fire");
		Body bomb = body("ready_bomb1");
		assertTrue(bomb.getLinearVelocity().x > 0 && bomb.getLinearVelocity().y > 0);
		// The fired bomb appears 2 units from the cannon's centre, along the cannon's angle.
		assertEquals(cannon.getPosition().x + 2 * MathUtils.cos(cannon.getAngle()), bomb.getPosition().x, 1e-3f);

		Body balloon = body("balloon2");
		// Starts ready_bomb2 1.2 units below balloon2, moving up at 20 units a second, so the two
		// meet within 10 frames.
		body("ready_bomb2").setTransform(balloon.getPosition().x, balloon.getPosition().y - 1.2f, 0);
		body("ready_bomb2").setLinearVelocity(0, 20);
		frames(main, 10);
		assertTrue(gone("balloon2"));
		assertTrue(gone("ready_bomb2"));

		// Five more presses make six shots in all, yet bombCount must read 5 afterwards.
		for (int shot = 2; shot <= 6; shot++) {
			touch("button_fire");
		}
		assertEquals(5, (int) (Integer) field(screen, "bombCount"));
	}

	@Test
	public void eachBallThatHitsTheDummyFreesOnePivot() throws InterruptedException {
		open(28);
		Dummy dummy = field(screen, "dummy1");
		Body torso = dummy.getBodies().get("torso2");
		// ready_bomb1 hits twice, and its second hit frees no further pivot. held sums the joints
		// left on pivot2 to pivot4, so it goes 2, 2, 1, 0.
		String[] balls = {"ready_bomb1", "ready_bomb1", "ready_bomb2", "ready_bomb3"};
		int[] heldAfter = {2, 2, 1, 0};
		for (int i = 0; i < balls.length; i++) {
			Body ball = body(balls[i]);
			// Each ball starts 2 units left of torso2 and moves right at 30 units a second, so 20
			// frames cover the hit.
			ball.setTransform(torso.getPosition().x - 2, torso.getPosition().y, 0);
			ball.setLinearVelocity(30, 0);
			frames(main, 20);
			int held = 0;
			for (int pivot = 2; pivot <= 4; pivot++) {
				held += body("pivot" + pivot).getJointList().size;
			}
			assertEquals(heldAfter[i], held);
		}
		assertEquals(0, body("pivot4").getJointList().size);
	}

	@Test
	public void cuerpoSpinsWhenItMeetsPiso() throws InterruptedException {
		open(29);
		// cuerpo does not turn until it reaches piso.
		assertEquals(0, body("cuerpo").getAngularVelocity(), 1e-3f);
		touch("bomb1");
		frames(main, 90);
		assertTrue(Math.abs(body("cuerpo").getAngularVelocity()) > 1);
		assertTrue(won(29, 10));
	}

	@Test
	public void fireButtonWakesBallsAndTheFlipperSendsThemToTheLever() throws InterruptedException {
		open(30);
		// The balls start inactive, and each press on the fire button wakes the next one.
		assertFalse(body("ball1").isActive());
		touch("fire_button");
		assertTrue(body("ball1").isActive());
		assertFalse(body("ball2").isActive());
		frames(main, 150);

		RevoluteJoint flipper = joint("revo9");
		Body button = body("flipper_button");
		// The same 16-pixels-a-unit conversion with y flipped, aimed at the flipper button's
		// centre.
		int x = (int) (button.getPosition().x * 16), y = (int) (480 - button.getPosition().y * 16);
		input().touchDown(x, y, 0, 0);
		// Holding the button drives the flipper motor at 2000. Releasing it sets both speed and
		// maximum torque to 0, which leaves the flipper unpowered.
		assertEquals(2000, flipper.getMotorSpeed(), 0);
		frames(main, 30);
		input().touchUp(x, y, 0, 0);
		assertEquals(0, flipper.getMotorSpeed(), 0);
		assertEquals(0, flipper.getMaxMotorTorque(), 0);
		assertTrue(won(30, 10));
		// Passes null when balloon1 has no joints left, and a named message otherwise, so a
		// failure says which case occurred.
		assertNull(body("balloon1").getJointList().size > 0 ? "balloon1 still tied" : null);

		// Seven more presses wake the balls up to ball8, and after that the fire button itself is
		// inactive.
		for (int n = 2; n <= 8; n++) {
			touch("fire_button");
		}
		assertTrue(body("ball8").isActive());
		assertFalse(body("fire_button").isActive());
		assertNotNull(body("ball8").getUserData());
	}
}
