/*
 * Creates Box2D joints in a libGDX World and draws the line-like ones. Each build method copies
 * its arguments into a fresh joint definition, passes it to world.createJoint and casts the
 * result, so the returned joint is already live in the world. drawJoint reads a joint's
 * world-space anchors and its JointUserData styles, then sends each segment to drawSegment, which
 * picks a hairline or a filled strip from the thickness. The caller must begin the ShapeRenderer
 * first, because drawSegment only switches its shape type.
 */
package com.blogspot.solveno.freethedummy;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.JointDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.DistanceJoint;
import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;
import com.badlogic.gdx.physics.box2d.joints.GearJoint;
import com.badlogic.gdx.physics.box2d.joints.GearJointDef;
import com.badlogic.gdx.physics.box2d.joints.MouseJoint;
import com.badlogic.gdx.physics.box2d.joints.MouseJointDef;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJoint;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;
import com.badlogic.gdx.physics.box2d.joints.PulleyJoint;
import com.badlogic.gdx.physics.box2d.joints.PulleyJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.physics.box2d.joints.RopeJoint;
import com.badlogic.gdx.physics.box2d.joints.RopeJointDef;
import com.badlogic.gdx.physics.box2d.joints.WeldJoint;
import com.badlogic.gdx.physics.box2d.joints.WeldJointDef;

/**
 * Holds no state. The build methods need an instance, while the drawing methods are static.
 */
public class JointBuilder {

	/**
	 * Caps the distance between the anchors at maxLength without resisting shorter distances.
	 * Anchors are copied with set into the definition's own vectors. collideConnected is unboxed
	 * into a primitive field, so a null Boolean throws NullPointerException here and in every
	 * other builder.
	 */
	public RopeJoint buildRopeJoint(World world, Body bodyA, Body bodyB, Vector2 localAnchorA, Vector2 localAnchorB, Boolean collideConnected, float maxLength) {
		RopeJointDef jointDef = new RopeJointDef();
		jointDef.bodyA = bodyA;
		jointDef.bodyB = bodyB;
		jointDef.localAnchorA.set(localAnchorA);
		jointDef.localAnchorB.set(localAnchorB);
		jointDef.collideConnected = collideConnected;
		jointDef.maxLength = maxLength;
		return (RopeJoint)world.createJoint(jointDef);
	}
	
	/**
	 * When enableLimit is true, the angle of bodyB relative to bodyA, offset by referenceAngle,
	 * stays between lowerAngle and upperAngle in radians. When enableMotor is true, the motor
	 * drives toward motorSpeed using at most maxMotorTorque.
	 */
	public RevoluteJoint buildRevoluteJoint(World world, Body bodyA, Body bodyB, Vector2 localAnchorA, Vector2 localAnchorB, Boolean collideConnected,
											float referenceAngle, Boolean enableLimit, float lowerAngle, float upperAngle, 
											Boolean enableMotor, float maxMotorTorque, float motorSpeed) {
		RevoluteJointDef jointDef = new RevoluteJointDef();
		jointDef.bodyA = bodyA;
		jointDef.bodyB = bodyB;
		jointDef.localAnchorA.set(localAnchorA);
		jointDef.localAnchorB.set(localAnchorB);
		jointDef.collideConnected = collideConnected;
		jointDef.referenceAngle = referenceAngle;
		jointDef.enableLimit = enableLimit;
		jointDef.lowerAngle = lowerAngle;
		jointDef.upperAngle = upperAngle;
		jointDef.enableMotor = enableMotor;
		jointDef.maxMotorTorque = maxMotorTorque;
		jointDef.motorSpeed = motorSpeed;
		return (RevoluteJoint)world.createJoint(jointDef);
	}
	
	/**
	 * Only the anchors and collideConnected are set, so the weld's reference angle keeps the
	 * definition's default.
	 */
	public WeldJoint buildWeldJoint(World world, Body bodyA, Body bodyB, Vector2 localAnchorA, Vector2 localAnchorB, Boolean collideConnected) {
		WeldJointDef jointDef = new WeldJointDef();
		jointDef.bodyA = bodyA;
		jointDef.bodyB = bodyB;
		jointDef.localAnchorA.set(localAnchorA);
		jointDef.localAnchorB.set(localAnchorB);
		jointDef.collideConnected = collideConnected;
		return (WeldJoint)world.createJoint(jointDef);
	}
	
	/**
	 * A frequencyHz of zero makes the link rigid at length. A positive value turns it into a
	 * spring, damped by dampingRatio, where 1 is critical damping.
	 */
	public DistanceJoint buildDistanceJoint(World world, Body bodyA, Body bodyB, Vector2 localAnchorA, Vector2 localAnchorB, Boolean collideConnected, float length, float frequencyHz, float dampingRatio) {
		DistanceJointDef jointDef = new DistanceJointDef();
		jointDef.bodyA = bodyA;
		jointDef.bodyB = bodyB;
		jointDef.localAnchorA.set(localAnchorA);
		jointDef.localAnchorB.set(localAnchorB);
		jointDef.collideConnected = collideConnected;
		jointDef.length = length;
		jointDef.frequencyHz = frequencyHz;
		jointDef.dampingRatio = dampingRatio;
		return (DistanceJoint)world.createJoint(jointDef);
	}
	
	/**
	 * Box2D keeps lengthA + ratio * lengthB constant. With ratio 2, shortening bodyB's side by 1
	 * lengthens bodyA's side by 2. The ground anchors are in world coordinates.
	 */
	public PulleyJoint buildPulleyJoint(World world, Body bodyA, Body bodyB, Vector2 localAnchorA, Vector2 localAnchorB, Vector2 groundAnchorA, Vector2 groundAnchorB, float lengthA, float lengthB, float ratio, Boolean collideConnected) {
		PulleyJointDef jointDef = new PulleyJointDef();
		jointDef.bodyA = bodyA;
		jointDef.bodyB = bodyB;
		jointDef.ratio = ratio;
		jointDef.localAnchorA.set(localAnchorA);
		jointDef.localAnchorB.set(localAnchorB);
		jointDef.groundAnchorA.set(groundAnchorA);
		jointDef.groundAnchorB.set(groundAnchorB);
		jointDef.lengthA = lengthA;
		jointDef.lengthB = lengthB;
		jointDef.collideConnected = collideConnected;
		return (PulleyJoint)world.createJoint(jointDef);
	}
	
	/**
	 * joint1 and joint2 must already exist in this world and be revolute or prismatic joints, and
	 * Box2D keeps coordinate1 + ratio * coordinate2 constant. bodyA and bodyB come from the
	 * arguments, not from the coupled joints.
	 */
	public GearJoint buildGearJoint(World world, Body bodyA, Body bodyB, Joint joint1, Joint joint2, float ratio, Boolean collideConnected) {
		GearJointDef jointDef = new GearJointDef();
		jointDef.bodyA = bodyA;
		jointDef.bodyB = bodyB;
		jointDef.collideConnected = collideConnected;
		jointDef.joint1 = joint1;
		jointDef.joint2 = joint2;
		jointDef.ratio = ratio;
		return (GearJoint)world.createJoint(jointDef);
	}
	
	/**
	 * groundBody fills bodyA, and the joint pulls body toward the world point (targetX, targetY)
	 * with at most maxForce.
	 */
	public MouseJoint buildMouseJoint(World world, Body groundBody, Body body, float maxForce, float targetX, float targetY, Boolean collideConnected) {
		MouseJointDef jointDef = new MouseJointDef();
		jointDef.bodyA = groundBody;
		jointDef.bodyB = body;
		jointDef.maxForce = maxForce;
		jointDef.target.set(targetX, targetY);
		jointDef.collideConnected = collideConnected;
		return (MouseJoint)world.createJoint(jointDef);
	}
	
	/**
	 * localAxisA is given in bodyA's frame. The argument order differs from buildRevoluteJoint:
	 * motorSpeed comes before the force limit, and referenceAngle and collideConnected come last.
	 */
	public PrismaticJoint buildPrismaticJoint(World world, Body bodyA, Body bodyB, Vector2 localAnchorA, Vector2 localAnchorB, Vector2 localAxisA, Boolean enableLimit, float lowerTranslation, float upperTranslation, Boolean enableMotor, float motorSpeed, float maxMotorForce, float referenceAngle, Boolean collideConnected) {
		PrismaticJointDef jointDef = new PrismaticJointDef();
		jointDef.bodyA = bodyA;
		jointDef.bodyB = bodyB;
		jointDef.localAnchorA.set(localAnchorA);
		jointDef.localAnchorB.set(localAnchorB);
		jointDef.localAxisA.set(localAxisA);
		jointDef.collideConnected = collideConnected;
		jointDef.enableLimit = enableLimit;
		jointDef.enableMotor = enableMotor;
		jointDef.lowerTranslation = lowerTranslation;
		jointDef.upperTranslation = upperTranslation;
		jointDef.motorSpeed = motorSpeed;
		jointDef.maxMotorForce = maxMotorForce;
		jointDef.referenceAngle = referenceAngle;
		return (PrismaticJoint)world.createJoint(jointDef);
	}
	
	/**
	 * Draws nothing when the joint has no user data, and user data of another class makes the cast
	 * throw ClassCastException. Revolute, weld, gear, prismatic and any other types fall through
	 * every branch and draw nothing.
	 */
	public static void drawJoint(ShapeRenderer shapeRenderer, Joint joint) {
		Vector2 p1 = joint.getAnchorA();
		Vector2 p2 = joint.getAnchorB();
		JointUserData jointUserData = (JointUserData)joint.getUserData();
		if (jointUserData != null) {
			if (joint.getType() == JointDef.JointType.DistanceJoint) {
				drawSegment(shapeRenderer, p1, p2, jointUserData.getDistanceLineColor(), jointUserData.getDistanceLineThickness());
			} else {
				if (joint.getType() == JointDef.JointType.PulleyJoint) {
					PulleyJoint pulley = (PulleyJoint)joint;
					Vector2 s1 = pulley.getGroundAnchorA();
					Vector2 s2 = pulley.getGroundAnchorB();
					// Draws two hanging lines from the ground anchors, then the bar joining the
					// two ground anchors.
					drawSegment(shapeRenderer, s1, p1, jointUserData.getPulleyLineColor(), jointUserData.getPulleyLineThickness());
					drawSegment(shapeRenderer, s2, p2, jointUserData.getPulleyLineColor(), jointUserData.getPulleyLineThickness());
					drawSegment(shapeRenderer, s1, s2, jointUserData.getPulleyLineColor(), jointUserData.getPulleyLineThickness());
				} else if (joint.getType() == JointDef.JointType.MouseJoint) {
					// Ignores the user data's styles, and the thickness of 1.0 sends it down the
					// hairline path.
					drawSegment(shapeRenderer, joint.getAnchorA(), joint.getAnchorB(), Color.RED, 1.0f);
				} else if (joint.getType() == JointDef.JointType.RopeJoint) {
					drawSegment(shapeRenderer, p1, p2, jointUserData.getRopeLineColor(), jointUserData.getRopeLineThickness());
				}
			}	
		}	
	}
	
	/**
	 * A thickness of exactly 1.0 draws a hairline. Any other value draws a filled strip thickness
	 * / 16 wide in the renderer's units, so a thickness of 8 gives 0.5. The comparison is exact,
	 * so 1.0001 takes the filled path.
	 */
	private static void drawSegment(ShapeRenderer shapeRenderer, Vector2 x1, Vector2 x2, Color color, float thickness) {
		shapeRenderer.setColor(color);
		if (thickness == 1.0f) {
			shapeRenderer.set(ShapeRenderer.ShapeType.Line);
			shapeRenderer.line(x1.x, x1.y, x2.x, x2.y);
		} else {
			shapeRenderer.set(ShapeRenderer.ShapeType.Filled);
			shapeRenderer.rectLine(x1.x, x1.y, x2.x, x2.y, thickness / 16.0f);
		}	
	}
}
