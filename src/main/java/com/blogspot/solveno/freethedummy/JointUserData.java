/*
 * Holds one joint's settings as a mutable record, attached to a Box2D joint as user data;
 * JointBuilder.drawJoint reads its line colors and thicknesses from there. Fields are grouped by
 * joint type, and most groups mirror the parameters of the matching JointBuilder build method. No
 * method checks or links fields to each other; each setter stores its argument as given. Vector2,
 * Color and Joint values are stored and returned by reference, so they stay shared with whoever
 * passed them in or read them out.
 */
package com.blogspot.solveno.freethedummy;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Joint;

/**
 * Has only the implicit no-argument constructor, so every field starts at the initializer written
 * beside it or at Java's default for its type.
 */
public class JointUserData {
	/**
	 * The three names start as empty strings rather than null.
	 */
	private String name = "";
	private String bodyAName = "";
	private String bodyBName = "";
	/**
	 * Has no initializer, so getType returns null until setType is called, unlike the empty-string
	 * names above it.
	 */
	private String type;
	/**
	 * Each instance gets its own zero vectors. The setters replace the reference rather than
	 * copying, so a vector passed in stays shared with the caller. JointBuilder copies the values
	 * into the joint definition, so later changes here do not reach a joint already built.
	 */
	private Vector2 localAnchorA = new Vector2(0.0f, 0.0f);
	private Vector2 localAnchorB = new Vector2(0.0f, 0.0f);
	/**
	 * This boxed Boolean starts at false, but a setter can store null. Passing null on to a
	 * JointBuilder method throws NullPointerException when it is unboxed into the definition's
	 * field. The same holds for every Boolean field below.
	 */
	private Boolean collideConnected = false;
	// ChainSegment
	private String chainSegmentTextureName = "";
	private float chainSegmentWidth = 0.0f;
	private float chainSegmentHeight = 0.0f;
	private int chainSegmentMaxSegments = 0;
	// Revolute
	private Boolean revoluteEnableLimit = false;
	private Boolean revoluteEnableMotor = false;
	private float revoluteLowerAngle = 0.0f;
	private float revoluteUpperAngle = 0.0f;
	private float revoluteMaxMotorTorque = 0.0f;
	private float revoluteMotorSpeed = 0.0f;
	private String revoluteOnLowerAngle = "";
	private String revoluteOnUpperAngle = "";
	// Rope
	private float ropeMaxLength = 0.0f;
	/**
	 * The default of 1.0 is the exact value drawSegment treats as a hairline. Any other thickness
	 * draws a filled strip thickness / 16 wide, so 4 gives 0.25.
	 */
	private float ropeLineThickness = 1.0f;
	/**
	 * Defaults to the library's shared Color.RED instance, not a copy. Changing the color returned
	 * by the getter in place alters that shared constant and every other default that uses it.
	 */
	private Color ropeLineColor = Color.RED;
	// Distance
	private float distanceLength;
	private float distanceLineThickness = 1.0f;
	private Color distanceLineColor = Color.RED;
	/**
	 * If passed to buildDistanceJoint, the default of zero gives a rigid link rather than a
	 * spring.
	 */
	private float distanceFrequencyHz = 0.0f;
	private float distanceDampingRatio = 0.0f;
	// Pulley
	private float pulleyLineThickness = 1.0f;
	private Color pulleyLineColor = Color.RED;
	/**
	 * Both ground anchors have no initializer and stay null until set. buildPulleyJoint calls set
	 * on them, so each must be assigned before it is passed there.
	 */
	private Vector2 pulleyGroundAnchorA;
	private Vector2 pulleyGroundAnchorB;
	/**
	 * With a ratio of 1, Box2D keeps lengthA + lengthB constant, so both sides of a pulley move by
	 * equal amounts.
	 */
	private float pulleyRatio = 1.0f;
	// Gear
	private Joint gearJoint1 = null;
	private Joint gearJoint2 = null;
	private float gearRatio = 1.0f;
	// Prismatic
	private Vector2 prismaticLocalAxisA = new Vector2(0.0f, 0.0f);
	private Boolean prismaticEnableLimit = false;
	private float prismaticLowerTranslation = 0.0f;
	private float prismaticUpperTranslation = 0.0f;
	private Boolean prismaticEnableMotor = false;
	private float prismaticMotorSpeed = 0.0f;
	private float prismaticMaxMotorForce = 0.0f;
	private float prismaticReferenceAngle = 0.0f;
	private String prismaticOnLowerTranslation = "";
	private String prismaticOnUpperTranslation = "";
	private int prismaticLastTranslationState = 0;
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getBodyAName() {
		return bodyAName;
	}
	
	public void setBodyAName(String bodyAName) {
		this.bodyAName = bodyAName;
	}
	
	public String getBodyBName() {
		return bodyBName;
	}
	
	public void setBodyBName(String bodyBName) {
		this.bodyBName = bodyBName;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getChainSegmentTextureName() {
		return chainSegmentTextureName;
	}
	
	public void setChainSegmentTextureName(String chainSegmentTextureName) {
		this.chainSegmentTextureName = chainSegmentTextureName;
	}
	
	public float getChainSegmentWidth() {
		return chainSegmentWidth;
	}
	
	public void setChainSegmentWidth(float chainSegmentWidth) {
		this.chainSegmentWidth = chainSegmentWidth;
	}
	
	public float getChainSegmentHeight() {
		return chainSegmentHeight;
	}
	
	public void setChainSegmentHeight(float chainSegmentHeight) {
		this.chainSegmentHeight = chainSegmentHeight;
	}
	
	public int getChainSegmentMaxSegments() {
		return chainSegmentMaxSegments;
	}
	
	public void setChainSegmentMaxSegments(int chainSegmentMaxSegments) {
		this.chainSegmentMaxSegments = chainSegmentMaxSegments;
	}
	
	/**
	 * Returns the boxed value, which is null if null was set.
	 */
	public Boolean getRevoluteEnableLimit() {
		return revoluteEnableLimit;
	}
	
	public void setRevoluteEnableLimit(Boolean revoluteEnableLimit) {
		this.revoluteEnableLimit = revoluteEnableLimit;
	}
	
	public Boolean getRevoluteEnableMotor() {
		return revoluteEnableMotor;
	}
	
	public void setRevoluteEnableMotor(Boolean revoluteEnableMotor) {
		this.revoluteEnableMotor = revoluteEnableMotor;
	}
	
	public float getRevoluteLowerAngle() {
		return revoluteLowerAngle;
	}
	
	public void setRevoluteLowerAngle(float revoluteLowerAngle) {
		this.revoluteLowerAngle = revoluteLowerAngle;
	}
	
	public float getRevoluteUpperAngle() {
		return revoluteUpperAngle;
	}
	
	public void setRevoluteUpperAngle(float revoluteUpperAngle) {
		this.revoluteUpperAngle = revoluteUpperAngle;
	}
	
	public float getRevoluteMaxMotorTorque() {
		return revoluteMaxMotorTorque;
	}
	
	public void setRevoluteMaxMotorTorque(float revoluteMaxMotorTorque) {
		this.revoluteMaxMotorTorque = revoluteMaxMotorTorque;
	}
	
	public float getRevoluteMotorSpeed() {
		return revoluteMotorSpeed;
	}
	
	public void setRevoluteMotorSpeed(float revoluteMotorSpeed) {
		this.revoluteMotorSpeed = revoluteMotorSpeed;
	}
	
	public String getRevoluteOnLowerAngle() {
		return revoluteOnLowerAngle;
	}
	
	public void setRevoluteOnLowerAngle(String revoluteOnLowerAngle) {
		this.revoluteOnLowerAngle = revoluteOnLowerAngle;
	}
	
	public String getRevoluteOnUpperAngle() {
		return revoluteOnUpperAngle;
	}
	
	public void setRevoluteOnUpperAngle(String revoluteOnUpperAngle) {
		this.revoluteOnUpperAngle = revoluteOnUpperAngle;
	}
	
	public float getRopeMaxLength() {
		return ropeMaxLength;
	}
	
	public void setRopeMaxLength(float ropeMaxLength) {
		this.ropeMaxLength = ropeMaxLength;
	}
	
	public float getRopeLineThickness() {
		return ropeLineThickness;
	}
	
	public void setRopeLineThickness(float ropeLineThickness) {
		this.ropeLineThickness = ropeLineThickness;
	}
	
	/**
	 * Returns the stored Color object itself, not a copy.
	 */
	public Color getRopeLineColor() {
		return ropeLineColor;
	}
	
	public void setRopeLineColor(Color ropeLineColor) {
		this.ropeLineColor = ropeLineColor;
	}
	
	/**
	 * Returns the stored vector itself, so modifying it changes this record.
	 */
	public Vector2 getLocalAnchorA() {
		return localAnchorA;
	}
	
	/**
	 * Keeps the caller's vector rather than copying its values.
	 */
	public void setLocalAnchorA(Vector2 localAnchorA) {
		this.localAnchorA = localAnchorA;
	}
	
	public Vector2 getLocalAnchorB() {
		return localAnchorB;
	}
	
	public void setLocalAnchorB(Vector2 localAnchorB) {
		this.localAnchorB = localAnchorB;
	}
	
	public Boolean getCollideConnected() {
		return collideConnected;
	}
	
	public void setCollideConnected(Boolean collideConnected) {
		this.collideConnected = collideConnected;
	}
	
	public float getDistanceLength() {
		return distanceLength;
	}
	
	public void setDistanceLength(float distanceLength) {
		this.distanceLength = distanceLength;
	}
	
	public float getDistanceLineThickness() {
		return distanceLineThickness;
	}
	
	public void setDistanceLineThickness(float distanceLineThickness) {
		this.distanceLineThickness = distanceLineThickness;
	}
	
	public Color getDistanceLineColor() {
		return distanceLineColor;
	}
	
	public void setDistanceLineColor(Color distanceLineColor) {
		this.distanceLineColor = distanceLineColor;
	}
	
	public float getDistanceFrequencyHz() {
		return distanceFrequencyHz;
	}
	
	public void setDistanceFrequencyHz(float distanceFrequencyHz) {
		this.distanceFrequencyHz = distanceFrequencyHz;
	}
	
	public float getDistanceDampingRatio() {
		return distanceDampingRatio;
	}
	
	public void setDistanceDampingRatio(float distanceDampingRatio) {
		this.distanceDampingRatio = distanceDampingRatio;
	}
	
	public float getPulleyLineThickness() {
		return pulleyLineThickness;
	}
	
	public void setPulleyLineThickness(float pulleyLineThickness) {
		this.pulleyLineThickness = pulleyLineThickness;
	}
	
	public Color getPulleyLineColor() {
		return pulleyLineColor;
	}
	
	public void setPulleyLineColor(Color pulleyLineColor) {
		this.pulleyLineColor = pulleyLineColor;
	}

	/**
	 * Returns null until setPulleyGroundAnchorA has been called.
	 */
	public Vector2 getPulleyGroundAnchorA() {
		return pulleyGroundAnchorA;
	}
	
	public void setPulleyGroundAnchorA(Vector2 pulleyGroundAnchorA) {
		this.pulleyGroundAnchorA = pulleyGroundAnchorA;
	}
	
	public Vector2 getPulleyGroundAnchorB() {
		return pulleyGroundAnchorB;
	}
	
	public void setPulleyGroundAnchorB(Vector2 pulleyGroundAnchorB) {
		this.pulleyGroundAnchorB = pulleyGroundAnchorB;
	}
	
	public float getPulleyRatio() {
		return pulleyRatio;
	}
	
	public void setPulleyRatio(float pulleyRatio) {
		this.pulleyRatio = pulleyRatio;
	}
	
	/**
	 * Returns null until setGearJoint1 has been called.
	 */
	public Joint getGearJoint1() {
		return gearJoint1;
	}
	
	public void setGearJoint1(Joint gearJoint1) {
		this.gearJoint1 = gearJoint1;
	}
	
	public Joint getGearJoint2() {
		return gearJoint2;
	}
	
	public void setGearJoint2(Joint gearJoint2) {
		this.gearJoint2 = gearJoint2;
	}
	
	public float getGearRatio() {
		return gearRatio;
	}
	
	public void setGearRatio(float gearRatio) {
		this.gearRatio = gearRatio;
	}

	public Vector2 getPrismaticLocalAxisA() {
		return prismaticLocalAxisA;
	}
	
	/**
	 * Stores the reference, so later changes to the caller's vector show up here.
	 */
	public void setPrismaticLocalAxisA(Vector2 prismaticLocalAxisA) {
		this.prismaticLocalAxisA = prismaticLocalAxisA;
	}
	
	public Boolean getPrismaticEnableLimit() {
		return prismaticEnableLimit;
	}
	
	public void setPrismaticEnableLimit(Boolean prismaticEnableLimit) {
		this.prismaticEnableLimit = prismaticEnableLimit;
	}
	
	public float getPrismaticLowerTranslation() {
		return prismaticLowerTranslation;
	}
	
	public void setPrismaticLowerTranslation(float prismaticLowerTranslation) {
		this.prismaticLowerTranslation = prismaticLowerTranslation;
	}
	
	public float getPrismaticUpperTranslation() {
		return prismaticUpperTranslation;
	}
	
	public void setPrismaticUpperTranslation(float prismaticUpperTranslation) {
		this.prismaticUpperTranslation = prismaticUpperTranslation;
	}
	
	public Boolean getPrismaticEnableMotor() {
		return prismaticEnableMotor;
	}
	
	public void setPrismaticEnableMotor(Boolean prismaticEnableMotor) {
		this.prismaticEnableMotor = prismaticEnableMotor;
	}
	
	public float getPrismaticMotorSpeed() {
		return prismaticMotorSpeed;
	}

	public void setPrismaticMotorSpeed(float prismaticMotorSpeed) {
		this.prismaticMotorSpeed = prismaticMotorSpeed;
	}
	
	public float getPrismaticMaxMotorForce() {
		return prismaticMaxMotorForce;
	}
	
	public void setPrismaticMaxMotorForce(float prismaticMaxMotorForce) {
		this.prismaticMaxMotorForce = prismaticMaxMotorForce;
	}
	
	public float getPrismaticReferenceAngle() {
		return prismaticReferenceAngle;
	}
	
	public void setPrismaticReferenceAngle(float prismaticReferenceAngle) {
		this.prismaticReferenceAngle = prismaticReferenceAngle;
	}
	
	public String getPrismaticOnLowerTranslation() {
		return prismaticOnLowerTranslation;
	}
	
	public void setPrismaticOnLowerTranslation(String prismaticOnLowerTranslation) {
		this.prismaticOnLowerTranslation = prismaticOnLowerTranslation;
	}
	
	public String getPrismaticOnUpperTranslation() {
		return prismaticOnUpperTranslation;
	}
	
	public void setPrismaticOnUpperTranslation(String prismaticOnUpperTranslation) {
		this.prismaticOnUpperTranslation = prismaticOnUpperTranslation;
	}
	
	public int getPrismaticLastTranslationState() {
		return prismaticLastTranslationState;
	}
	
	/**
	 * Accepts any int, since no range is enforced here.
	 */
	public void setPrismaticLastTranslationState(int prismaticLastTranslationState) {
		this.prismaticLastTranslationState = prismaticLastTranslationState;
	}
}
