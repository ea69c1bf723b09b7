/*
 * Builds Box2D bodies and joints from the objects of named Tiled map layers, keeps them by name,
 * draws them, and flips joint motors each frame. buildBodies reads each object's properties into a
 * BodyUserData and creates a rectangle, polygon, polyline or circle body through BodyBuilder. It
 * registers the body in a name map and in a list sorted by zIndex. buildJoints must run after
 * buildBodies, because joint ends and anchors are looked up by body name; it uses two passes so
 * gear joints can refer to joints made in the first. render draws bodies in zIndex order, then
 * joint lines, then reverses the motors of revolute and prismatic joints marked "pingpong".
 */
package com.blogspot.solveno.freethedummy;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.PolygonSprite;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.maps.objects.CircleMapObject;
import com.badlogic.gdx.maps.objects.EllipseMapObject;
import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.maps.objects.PolylineMapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.JointEdge;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.DistanceJoint;
import com.badlogic.gdx.physics.box2d.joints.GearJoint;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJoint;
import com.badlogic.gdx.physics.box2d.joints.PulleyJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RopeJoint;
import com.badlogic.gdx.physics.box2d.joints.WeldJoint;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import java.security.InvalidParameterException;
import java.util.Comparator;
import java.util.Iterator;

/**
 * One instance serves one map: the body and joint maps filled here are shared by the build
 * methods, the removal methods and render, so every body or joint reached by name must have been
 * built through this same instance.
 */
public class TiledMapBuilder {
	
	// Tiled Map Body Propperties 
	private static final String PROP_BODY_X = "x";
	/**
	 * These are the custom property keys read from each Tiled object. x, y, width, height, type
	 * and rotation are read with their exact key, while every other key is found through
	 * getPropName, which ignores case.
	 */
	private static final String PROP_BODY_Y = "y";
	private static final String PROP_BODY_HEIGHT = "height";
	private static final String PROP_BODY_WIDTH = "width";
	/**
	 * The value is compared, ignoring case, against dynamicbody, staticbody and kinematicbody; any
	 * other text keeps the StaticBody default chosen in buildBodies.
	 */
	private static final String PROP_BODY_TYPE = "type";
	private static final String PROP_BODY_ACTIVE = "active";
	/**
	 * Read in degrees and stored in radians as 2π minus the angle, so the sign convention differs
	 * from the map's.
	 */
	private static final String PROP_BODY_ROTATION = "rotation";
	private static final String PROP_BODY_GROUP_NAME = "groupName";
	private static final String PROP_BODY_IS_SENSOR = "isSensor";
	private static final String PROP_BODY_GRAVITY_SCALE = "gravityScale";
	/**
	 * Sets drawing order only: higher values are drawn later, on top of lower ones.
	 */
	private static final String PROP_BODY_Z_INDEX = "zIndex";
	private static final String PROP_BODY_BULLET = "bullet";
	private static final String PROP_BODY_ANGULAR_VELOCITY = "angularVelocity";
	private static final String PROP_BODY_TEXTURE_NAME = "textureName";
	private static final String PROP_BODY_TEXTURE_FLIP_X = "textureFlipX";
	private static final String PROP_BODY_TEXTURE_FLIP_Y = "textureFlipY";
	private static final String PROP_BODY_DENSITY = "density";
	private static final String PROP_BODY_RESTITUTION = "restitution";
	private static final String PROP_BODY_FRICTION = "friction";
	/**
	 * categoryBits, maskBits and groupIndex are parsed as short after every character except
	 * digits and minus is stripped, so values must fit in -32768..32767 or parsing throws.
	 */
	private static final String PROP_BODY_CATEGORY_BITS = "categoryBits";
	private static final String PROP_BODY_MASK_BITS = "maskBits";
	private static final String PROP_BODY_GROUP_INDEX = "groupIndex";
	/**
	 * Color text must be 8 hex digits in AARRGGBB order, with an optional 0x prefix;
	 * colorFromHexString throws on any other length.
	 */
	private static final String PROP_BODY_POLYLINE_COLOR = "polylineColor";
	private static final String PROP_BODY_POLYLINE_THICKNESS = "polylineThickness";
	private static final String PROP_BODY_ENABLED = "enabled";
	
	// Tiled Map Animated Bodies Properies
	private static final String PROP_BODY_IS_ANIMATED = "isAnimated";
	/**
	 * These animation keys write into the SpriteAnimated that buildBodies creates only when
	 * isAnimated is true on the same object.
	 */
	private static final String PROP_BODY_ANIMATION_FRAME_DURATION = "animation.frameDuration";
	private static final String PROP_BODY_ANIMATION_ENABLE_ON_OFF_PERIODS = "animation.enableOnOffPeriods";
	private static final String PROP_BODY_ANIMATION_MIN_ON_PERIOD = "animation.minOnPeriod";
	private static final String PROP_BODY_ANIMATION_MAX_ON_PERIOD = "animation.maxOnPeriod";
	private static final String PROP_BODY_ANIMATION_MIN_OFF_PERIOD = "animation.minOffPeriod";
	private static final String PROP_BODY_ANIMATION_MAX_OFF_PERIOD = "animation.maxOffPeriod";
	private static final String PROP_BODY_ANIMATION_FRAMES_COUNT = "animation.framesCount";
	private static final String PROP_BODY_ANIMATION_PLAY_MODE = "animation.playMode";
	
	// Tiled Map Joint Properties
	private static final String PROP_JOINT_TYPE ="type";
	
	// common properties
	private static final String PROP_JOINT_ENABLED = "enabled";
	/**
	 * bodyA and bodyB must name bodies already built; the local anchors accept "(x,y)" or a
	 * bracketed cardinal code that decodeAnchor resolves against that body's size.
	 */
	private static final String PROP_JOINT_BODY_A = "bodyA";
	private static final String PROP_JOINT_BODY_B = "bodyB";
	private static final String PROP_JOINT_LOCAL_ANCHOR_A = "localAnchorA";
	private static final String PROP_JOINT_LOCAL_ANCHOR_B = "localAnchorB";
	private static final String PROP_JOINT_COLLIDE_CONNECTED = "collideConnected";

	// specific properties for each joint
	private static final String PROP_JOINT_ROPE = "RopeJoint";
	/**
	 * A negative or absent maxLength makes buildRopeJoint use the distance between the two anchor
	 * points instead.
	 */
	private static final String PROP_JOINT_ROPE_MAXLENGTH = "rope.maxLength";
	private static final String PROP_JOINT_ROPE_LINE_COLOR = "rope.lineColor";
	private static final String PROP_JOINT_ROPE_LINE_THICKNESS = "rope.lineThickness";
	/**
	 * A ChainJoint adds no entry to the joints map: it only builds segment bodies between bodyA
	 * and bodyB and registers them as bodies.
	 */
	private static final String PROP_JOINT_CHAIN = "ChainJoint";
	private static final String PROP_JOINT_CHAIN_SEGM_TEXTURE_NAME = "chainSegment.textureName";
	private static final String PROP_JOINT_CHAIN_SEGM_WIDTH = "chainSegment.width";
	private static final String PROP_JOINT_CHAIN_SEGM_HEIGHT = "chainSegment.height";
	/**
	 * When maxSegments is absent or not an integer, the count is estimated from anchor distance
	 * and segment height in buildChainJoint.
	 */
	private static final String PROP_JOINT_CHAIN_SEGM_MAX_SEGM = "chainSegment.maxSegments";

	private static final String PROP_JOINT_REVOLUTE = "RevoluteJoint";
	private static final String PROP_JOINT_REVOLUTE_ENABLE_LIMIT = "revolute.enableLimit";
	private static final String PROP_JOINT_REVOLUTE_ENABLE_MOTOR = "revolute.enableMotor";
	private static final String PROP_JOINT_REVOLUTE_LOWER_ANGLE = "revolute.lowerAngle";
	private static final String PROP_JOINT_REVOLUTE_UPPER_ANGLE = "revolute.upperAngle";
	private static final String PROP_JOINT_REVOLUTE_MAX_MOTOR_TORQUE = "revolute.maxMotorTorque";
	private static final String PROP_JOINT_REVOLUTE_MOTOR_SPEED = "revolute.motorSpeed";
	private static final String PROP_JOINT_REVOLUTE_ON_LOWER_ANGLE = "revolute.onLowerAngle";
	private static final String PROP_JOINT_REVOLUTE_ON_UPPER_ANGLE = "revolute.onUpperAngle";
	/**
	 * Value of onLowerAngle or onUpperAngle that makes render reverse the revolute motor at that
	 * limit; compared ignoring case.
	 */
	private static final String PROP_JOINT_REVOLUTE_ANGLE_PINGPONG = "pingpong";
	
	private static final String PROP_JOINT_WELD = "WeldJoint";
	private static final String PROP_JOINT_DISTANCE = "DistanceJoint";
	/**
	 * As with the rope, a negative or absent length is replaced by the distance between the anchor
	 * points.
	 */
	private static final String PROP_JOINT_DISTANCE_LENGTH = "distance.length";
	private static final String PROP_JOINT_DISTANCE_LINE_COLOR = "distance.lineColor";
	private static final String PROP_JOINT_DISTANCE_LINE_THICKNESS = "distance.lineThickness";
	private static final String PROP_JOINT_DISTANCE_FREQUENCY_HZ = "distance.frequencyHz";
	private static final String PROP_JOINT_DISTANCE_DAMPING_RATIO = "distance.dampingRatio";

	private static final String PROP_JOINT_PULLEY = "PulleyJoint";
	/**
	 * Ground anchors are written as "(x,y)" and used as world coordinates without pixelsPerTile
	 * scaling.
	 */
	private static final String PROP_JOINT_PULLEY_GROUND_ANCHOR_A = "pulley.groundAnchorA";
	private static final String PROP_JOINT_PULLEY_GROUND_ANCHOR_B = "pulley.groundAnchorB";
	private static final String PROP_JOINT_PULLEY_LINE_COLOR = "pulley.lineColor";
	private static final String PROP_JOINT_PULLEY_LINE_THICKNESS = "pulley.lineThickness";
	private static final String PROP_JOINT_PULLEY_RATIO = "pulley.ratio";
	
	private static final String PROP_JOINT_GEAR = "GearJoint";
	private static final String PROP_JOINT_GEAR_RATIO = "gear.ratio";
	/**
	 * Names of two joints built from the same layer; they are resolved in the second pass of
	 * buildJoints.
	 */
	private static final String PROP_JOINT_GEAR_JOINT1 = "gear.joint1";
	private static final String PROP_JOINT_GEAR_JOINT2 = "gear.joint2";

	private static final String PROP_JOINT_PRISMATIC = "PrismaticJoint";
	/**
	 * Written as "(x,y)"; the bracket characters are cut off and the rest is split on the comma.
	 */
	private static final String PROP_JOINT_PRISMATIC_LOCAL_AXIS_A = "prismatic.localAxisA"; 
	private static final String PROP_JOINT_PRISMATIC_ENABLE_LIMIT = "prismatic.enableLimit"; 
	private static final String PROP_JOINT_PRISMATIC_LOWER_TRANSLATION = "prismatic.lowerTranslation"; 
	private static final String PROP_JOINT_PRISMATIC_UPPER_TRANSLATION = "prismatic.upperTranslation"; 
	private static final String PROP_JOINT_PRISMATIC_REFERENCE_ANGLE = "prismatic.referenceAngle";
	private static final String PROP_JOINT_PRISMATIC_ENABLE_MOTOR = "prismatic.enableMotor";
	private static final String PROP_JOINT_PRISMATIC_MOTOR_SPEED = "prismatic.motorSpeed";
	private static final String PROP_JOINT_PRISMATIC_MAX_MOTOR_FORCE = "prismatic.maxMotorForce";
	private static final String PROP_JOINT_PRISMATIC_ON_LOWER_TRANSLATION = "prismatic.onLowerTranslation";
	private static final String PROP_JOINT_PRISMATIC_ON_UPPER_TRANSLATION = "prismatic.onUpperTranslation";
	/**
	 * Same "pingpong" value, used by render for onLowerTranslation and onUpperTranslation of
	 * prismatic joints.
	 */
	private static final String PROP_JOINT_PRISMATIC_TRANSLATION_PING_PONG = "pingpong";
	
	// variables
	private Boolean verbose = false;
	/**
	 * Starts true and this class never changes it, so the one-argument verboseOut always throws
	 * InvalidParameterException.
	 */
	private Boolean throwExceptions = true;  
	
	private World world;
	private TiledMap tiledMap;
	private TextureAtlas textureAtlas;
	/**
	 * Divisor that turns map pixel sizes and positions into world units: 64 pixels with a value of
	 * 32 becomes 2 units.
	 */
	private float pixelsPerTile;
	private SpriteBatch	spriteBatch;
	private PolygonSpriteBatch	polygonSpriteBatch;
	private ShapeRenderer shapeRenderer;
	/**
	 * Only named bodies are kept here; bodySortedList below also holds unnamed ones, so the two
	 * can differ in size.
	 */
	private ObjectMap<String, Body> bodies;
	private ObjectMap<String, Joint> joints;	
	/**
	 * Drawing list; it is sorted by zIndex once, at the end of buildBodies.
	 */
	private Array<Body> bodySortedList;
	private ZIndexComparator comparator;
	/**
	 * Queues filled by addBodyToRemoveList and addJointToRemoveJointList and emptied by the
	 * matching remove methods, so destruction can wait until the world is not stepping.
	 */
	private Array<Body> bodyListToRemove = null;
	private Array<Joint> jointListToRemove = null;
	
	// special list of joints for animated rendering
	private Array<String> prismaticJointNamesToRender = null;
	/**
	 * Together with the prismatic list above, it holds the names of joints that render checks each
	 * frame for limit-based motor reversal.
	 */
	private Array<String> revoluteJointNamesToRender = null;
	
	
	/**
	 * Only stores references and creates empty collections; nothing is built until buildBodies and
	 * then buildJoints are called.
	 */
	public TiledMapBuilder(	World world, 
							TiledMap tiledMap, 
							TextureAtlas textureAtlas,
							float pixelsPerTile,
							SpriteBatch spriteBatch,
							PolygonSpriteBatch polygonSpriteBatch,
							ShapeRenderer shapeRenderer
							) {
		this.world = world;
		this.tiledMap = tiledMap;
		this.textureAtlas = textureAtlas;
		this.pixelsPerTile = pixelsPerTile;
		this.spriteBatch = spriteBatch;
		this.polygonSpriteBatch = polygonSpriteBatch;
		this.shapeRenderer = shapeRenderer;
		
		this.bodies = new ObjectMap<String, Body>();
		this.joints = new ObjectMap<String, Joint>();
		
		this.bodySortedList = new Array<Body>();
		this.comparator = new ZIndexComparator();
		
		this.bodyListToRemove = new Array<Body>();
		this.jointListToRemove = new Array<Joint>();
		
		this.prismaticJointNamesToRender = new Array<String>();
		this.revoluteJointNamesToRender = new Array<String>();
	}

	
	
 
	/**
	 * 
	 * @return lista de bodies creados
	 */
	public ObjectMap<String, Body> getBodies(){
		// Returns the live map, so changes made by a caller affect later joint building and
		// removal.
		return this.bodies;
	}

	/**
	 * Adds body with name
	 * @param bodyName
	 * @param body
	 */
	public void addBody(String bodyName, Body body){
		// An empty name keeps the body out of the name map, but it is still appended to the
		// drawing list below, so unnamed bodies are drawn but cannot be joint ends.
		if(bodyName.length()>0){
			this.bodies.put(bodyName, body);
		}
		// Bodies added after buildBodies has sorted, such as chain segments from buildChainJoint,
		// are appended at the end and drawn after the sorted ones whatever their zIndex.
		this.bodySortedList.add(body);
	}
	
	
	/**
	 * Sets the map and list to null, so addBody, drawAll and buildJoints cannot be used afterwards
	 * on this instance.
	 */
	public void clearBodies() {
		this.bodies.clear();
		this.bodies = null;
		this.bodySortedList.clear();
		this.bodySortedList = null;
	}
 
	
/**
 * cleans all tiled map objects created
 */
	public void clearTiledMapBuilder() {
		// Empties and nulls the body map, joint map, drawing list and both removal queues; the
		// Box2D objects themselves stay in the world.
		this.bodies.clear();
		this.bodies = null;
			
		this.joints.clear();
		this.joints = null;
			
		this.bodySortedList.clear();
		this.bodySortedList = null;

		this.bodyListToRemove.clear();
		this.bodyListToRemove = null;

		this.jointListToRemove.clear();
		this.jointListToRemove = null;
	}

	/**
	* replacement of MapProperties.containsKey() 
	* because with this version we can search in a case-insensitive way
	* @param mapObject
	* @param propName
	* @return property name found or null when not found
	*/
 	private String getPropName(MapObject mapObject, String propName) {
		// Scans every key of the object's properties and compares it lowercased with the wanted
		// name, stopping at the first match. It returns the key as spelled in the map, so a later
		// exact lookup with it succeeds: "Density" is returned for "density".
		boolean found = false;
		String key = "";
		Iterator<String> propKeysIterator = mapObject.getProperties().getKeys();
		while (!found && propKeysIterator.hasNext()) {
			key = propKeysIterator.next();
			found = propName.toLowerCase().equals(key.toLowerCase());
		}
		// Reaching the end without a match leaves key holding the last key scanned, so it is reset
		// here to signal absence.
		if (!found) {
			key = null;
		}
		return key;
	}
 	
 	/**
 	 * extracts a string value from a tiled map object
 	 * @param mapObject 
 	 * @param propName  
 	 * @return string value of the property
 	 */
 	private String getPropStringValue(MapObject mapObject, String propName) {
 		// Reads the value as a String and calls toString on it, so the caller must first confirm
 		// the key exists.
 		return mapObject.getProperties().get(propName, String.class).toString();
 	}
 	
 	/**
 	 * extracts a boolean value of a property from a tiled map object
 	 * @param mapObject 
 	 * @param propName  
 	 * @return true when the value is 'true' (case-insensitive), otherwise false
 	 */
 	private Boolean getPropBooleanValue(MapObject mapObject, String propName) {
 		String strValue;
 		strValue = getPropStringValue(mapObject, propName);
 		// Anything other than "true", ignoring case, yields false, including malformed text such
 		// as "yes".
 		Boolean retVal = false;
 		if (strValue.toLowerCase().equals("true")) {
 			retVal = true;
 		} else
 			if (strValue.toLowerCase().equals("false")) {
 				retVal = false;
 			}
 		return retVal;
 	}
 	
 	/**
 	 * extracts a float value of a property from a tiled map object
 	 * @param mapObject 
 	 * @param propName  
 	 * @return float value of the property
 	 */
 	private float getPropFloatValue(MapObject mapObject, String propName) {
 		// Every character except digits, minus and dot is removed before parsing, so "1.5f" parses
 		// as 1.5 and "-2px" as -2.
 		return Float.parseFloat(getPropStringValue(mapObject, propName).replaceAll("[^0-9-.]",""));
 	}
 
 	/**
 	 * extracts an integer value of a property from a tiled map object
 	 * @param mapObject 
 	 * @param propName  
 	 * @return int value of the property
 	 */
 	private int getPropIntValue(MapObject mapObject, String propName) {
 		// Every character except digits and minus is removed before parsing, so "12px" becomes 12
 		// and "-3" stays -3.
 		return Integer.parseInt(getPropStringValue(mapObject, propName).replaceAll("[^0-9-]",""));
 	}
 	
 	/**
 	 * extracts a short value of a property from a tiled map object
 	 * @param mapObject 
 	 * @param propName  
 	 * @return short value of the property
 	 */
 	private short getPropShortValue(MapObject mapObject, String propName) {
 		// Uses the same stripping as getPropIntValue, then parses as a short.
 		return Short.parseShort(getPropStringValue(mapObject, propName).replaceAll("[^0-9-]",""));
 	}
	
	/**
	 * goes through each object of a group in search of registered properties
	 * then creates the objects with their corresponding characteristics
	 * like surfaces, edges, chains and animations
	 * @param layerName Name of tile map layer. example: collisionObject
	 * For each of the objects, an object UserData is created, and the body is saved in a list
	 */
	
	public void buildBodies(String layerName){
		
		// A missing layer goes to the one-argument verboseOut, which throws
		// InvalidParameterException with this message before the layer is used.
		if (tiledMap.getLayers().get(layerName) == null) {
			verboseOut("El layer '" + layerName + "' no fue encontrado!");
		}
		MapObjects objects = tiledMap.getLayers().get(layerName).getObjects();
		String prop;
		for (MapObject object : objects) {
			
			// propiedad 'enabled'. Si se indica, la misma acotara la creacion o no del body
			prop = getPropName(object, PROP_BODY_ENABLED);
			// enabled=false skips the whole object before any property is read or any body is
			// created.
			if (prop != null) {
				boolean enabled = getPropBooleanValue(object, prop);
				if (!enabled) {
					continue;		// no creo este 'body' al leer 'enabled'=false
				}
			}
			
			Body body = null;
			BodyUserData bodyUserData = new BodyUserData();
			
			Boolean bodyIsActive = true;
			Boolean bodyIsBullet = false;
			// A name already in the map is reported through verboseOut, which throws; only a new
			// name is stored on the user data.
			if (object.getName()!=null){
				if (!bodies.containsKey(object.getName())){
					bodyUserData.setName(object.getName());
				} else {
					verboseOut("buidBodies() layer='" +layerName + "'=> Body con nombre='" + object.getName() +"' ya existente!");
				}
			} else {
				// An unnamed object gets an empty name; the call passes true, so it only prints
				// and never throws.
				bodyUserData.setName("");
				verboseOut("buidBodies() layer='" +layerName + "'=> Body sin nombre!", true);
			}
			
			// propiedad 'width'
			bodyUserData.setWidth(object.getProperties().get(PROP_BODY_WIDTH, Float.class) / pixelsPerTile);
			// propiedad 'height'
			bodyUserData.setHeight(object.getProperties().get(PROP_BODY_HEIGHT, Float.class) / pixelsPerTile);
			// propiedad 'x'
			bodyUserData.setX(object.getProperties().get(PROP_BODY_X, Float.class) / pixelsPerTile);
			// propiedad 'y'
			bodyUserData.setY(object.getProperties().get(PROP_BODY_Y, Float.class) / pixelsPerTile);
			// Size and position above are divided by pixelsPerTile. With 32 pixels per tile, a
			// 64×32 pixel object at (96,64) becomes 2×1 at (3,2). A zero width or height is only
			// printed, never thrown.
			if ((bodyUserData.getWidth()==0)||(bodyUserData.getHeight()==0)) {
				verboseOut("buidBodies() layer='" +layerName + "' body='"+bodyUserData.getName() + "' con width=0 o height=0!", true);
			}
			
			// Static is the default when type is missing or matches none of the three names.
			BodyDef.BodyType bodyType = BodyDef.BodyType.StaticBody;
			// propiedad 'type'
			if (object.getProperties().get(PROP_BODY_TYPE)!=null){
				if (getPropStringValue(object, PROP_BODY_TYPE).toLowerCase().equals("dynamicbody")){
					bodyUserData.setBodyType(BodyDef.BodyType.DynamicBody);
					bodyType = BodyDef.BodyType.DynamicBody;
				}
				if (getPropStringValue(object, PROP_BODY_TYPE).toLowerCase().equals("staticbody")){
					bodyUserData.setBodyType(BodyDef.BodyType.StaticBody);
					bodyType = BodyDef.BodyType.StaticBody;
				}
				if (getPropStringValue(object, PROP_BODY_TYPE).toLowerCase().equals("kinematicbody")){
					bodyUserData.setBodyType(BodyDef.BodyType.KinematicBody);
					bodyType = BodyDef.BodyType.KinematicBody;
				}
			}
			
			// propiedad 'active'
			prop = getPropName(object, PROP_BODY_ACTIVE); 
			if (prop!=null){
				bodyIsActive = getPropBooleanValue(object, prop);
			}
			
			// propiedad 'bullet'
			prop = getPropName(object, PROP_BODY_BULLET);
			if (prop!=null){
				bodyIsBullet = getPropBooleanValue(object, prop);
			}
			
			// propiedad 'rotation'
			if (object.getProperties().get(PROP_BODY_ROTATION)!=null){
				// Converts degrees to radians and subtracts from 2π: a rotation of 90 gives 2π −
				// π/2 ≈ 4.712.
				bodyUserData.setRotation(MathUtils.PI2 - (object.getProperties().get(PROP_BODY_ROTATION, Float.class) * MathUtils.degreesToRadians));
			}
			
			// propiedad 'groupName'
			prop = getPropName(object, PROP_BODY_GROUP_NAME); 
			if (prop!=null){
				bodyUserData.setGroupName(getPropStringValue(object, prop));
			} 
			
			// propiedad 'textureName' 
			prop = getPropName(object,PROP_BODY_TEXTURE_NAME); 
			if (prop!=null){
				bodyUserData.setTextureName(getPropStringValue(object, prop));
			}
			
			// propiedad 'textureFlipX'
			prop = getPropName(object, PROP_BODY_TEXTURE_FLIP_X); 
			if (prop!=null){
				bodyUserData.setTextureFlipX(getPropBooleanValue(object, prop));
			}
			
			// propiedad 'textureFlipY'
			prop = getPropName(object, PROP_BODY_TEXTURE_FLIP_Y); 
			if (prop!=null){
				bodyUserData.setTextureFlipY(getPropBooleanValue(object, prop));
			}
			
			// propiedad 'restitution'
			prop = getPropName(object, PROP_BODY_RESTITUTION);
			if (prop!=null){
				bodyUserData.setRestitution(getPropFloatValue(object, prop));
			}
			
			// propiedad 'density'
			prop = getPropName(object, PROP_BODY_DENSITY);
			if (prop!=null) {
				bodyUserData.setDensity(getPropFloatValue(object, prop));
			}
				
			// propiedad 'friction'
			prop = getPropName(object, PROP_BODY_FRICTION);
			if (prop!=null) {
				bodyUserData.setFriction(getPropFloatValue(object, prop));
			}
			
			// propiedad 'isSensor'
			prop = getPropName(object, PROP_BODY_IS_SENSOR); 
			if (prop!=null) {
				bodyUserData.setIsSensor(getPropBooleanValue(object, prop));
			}
			
			// propiedad 'gravityScale'
			prop = getPropName(object, PROP_BODY_GRAVITY_SCALE);
			if (prop!=null){
				bodyUserData.setGravityScale(getPropFloatValue(object, prop));
			}
			
			// propiedad 'zIndex'
			prop = getPropName(object, PROP_BODY_Z_INDEX);
			if (prop!=null) {
				bodyUserData.setzIndex(getPropIntValue(object, prop));
			}
				
			// propiedad 'angularVelocity'
			prop = getPropName(object, PROP_BODY_ANGULAR_VELOCITY);
			if (prop!=null){
				bodyUserData.setAngularVelocity(getPropFloatValue(object, prop));
			}
			
			// propiedad 'categoryBits'
			prop = getPropName(object, PROP_BODY_CATEGORY_BITS);
			if (prop!=null) {
				bodyUserData.setCategoryBits(getPropShortValue(object, prop));
			}
			
			// propiedad 'maskBits'
			prop = getPropName(object, PROP_BODY_MASK_BITS);
			if (prop!=null) {
				bodyUserData.setMaskBits(getPropShortValue(object, prop));
			}
			
			// propiedad 'groupIndex'
			prop = getPropName(object, PROP_BODY_GROUP_INDEX);
			if (prop!=null) {
				bodyUserData.setGroupIndex(getPropShortValue(object, prop));
			}
			
			// propiedad 'polylineThickness'
			prop = getPropName(object, PROP_BODY_POLYLINE_THICKNESS);
			if (prop!=null) {
				bodyUserData.setPolylineThickness(getPropFloatValue(object, prop));
			}

			// propiedad 'polylineColor'
			prop = getPropName(object, PROP_BODY_POLYLINE_COLOR);
			if (prop!=null) {
				// A color that is not eight hex digits after an optional 0x throws
				// IllegalArgumentException from colorFromHexString.
				bodyUserData.setPolylineColor(colorFromHexString(getPropStringValue(object, prop)));
			}
			
			// propiedad 'isAnimated' // isAnimated
			prop = getPropName(object, PROP_BODY_IS_ANIMATED);
			if (prop!=null) {
				bodyUserData.setIsAnimated(getPropBooleanValue(object, prop));
				// The SpriteAnimated exists only when isAnimated is true, and the animation keys
				// below write into it, so they rely on isAnimated=true on the same object.
				if (bodyUserData.getIsAnimated()) {
					SpriteAnimated spriteAnimated = new SpriteAnimated();
					bodyUserData.setSpriteAnimated(spriteAnimated);
				}
			}

			// propiedad 'animation.frameDuration'
			prop = getPropName(object, PROP_BODY_ANIMATION_FRAME_DURATION);
			if (prop!=null) {
				// Like the other animation keys, this one sets a value on the SpriteAnimated made
				// just above.
				bodyUserData.getSpriteAnimated().setFrameDuration(getPropFloatValue(object, prop));
			}
			
			// propiedad 'animation.enableOnOffPeriods'
			prop = getPropName(object, PROP_BODY_ANIMATION_ENABLE_ON_OFF_PERIODS);
			if (prop!=null) {
				bodyUserData.getSpriteAnimated().setEnableOnOffPeriods(getPropBooleanValue(object, prop));
			}

			// propiedad 'animation.minOnPeriod'
			prop = getPropName(object, PROP_BODY_ANIMATION_MIN_ON_PERIOD);
			if (prop!=null) {
				bodyUserData.getSpriteAnimated().setMinOnPeriod(getPropFloatValue(object, prop));
			}
			
			// propiedad 'animation.maxOnPeriod'
			prop = getPropName(object, PROP_BODY_ANIMATION_MAX_ON_PERIOD);
			if (prop!=null) {
				bodyUserData.getSpriteAnimated().setMaxOnPeriod(getPropFloatValue(object, prop));
			}
			
			// propiedad 'animation.minOffPeriod'
			prop = getPropName(object, PROP_BODY_ANIMATION_MIN_OFF_PERIOD);
			if (prop!=null) {
				bodyUserData.getSpriteAnimated().setMinOffPeriod(getPropFloatValue(object, prop));
			}
			
			// propiedad 'animation.maxOffPeriod'
			prop = getPropName(object, PROP_BODY_ANIMATION_MAX_OFF_PERIOD);
			if (prop!=null) {
				bodyUserData.getSpriteAnimated().setMaxOffPeriod(getPropFloatValue(object, prop));
			}
			
			// propiedad 'animation.framesCount'
			prop = getPropName(object, PROP_BODY_ANIMATION_FRAMES_COUNT);
			if (prop!=null) {
				bodyUserData.getSpriteAnimated().setFramesCount(getPropIntValue(object, prop));
			}
			
			// propiedad 'animation.playMode' 
			prop = getPropName(object, PROP_BODY_ANIMATION_PLAY_MODE);
			if (prop!=null) {
				// playModeFromString converts the text to a PlayMode; unknown text becomes NORMAL.
				bodyUserData.getSpriteAnimated().setPlayMode(playModeFromString(getPropStringValue(object, prop)));
			}
			
			// SHAPES
			
			if (object instanceof RectangleMapObject) {
				// A rectangle uses the scaled x, y, width, height and rotation read above,
				// together with the fixture settings.
				bodyUserData.setShapeType("rectangle");
				body = new BodyBuilder().buildRectangleBody(
						world, 
						bodyType, 
						bodyUserData.getX(), 
						bodyUserData.getY(),  
						bodyUserData.getWidth(), 
						bodyUserData.getHeight(), 
						bodyUserData.getRotation(),
						bodyUserData.getDensity(),
						bodyUserData.getRestitution(),
						bodyUserData.getFriction(),
						bodyUserData.getCategoryBits(),
						bodyUserData.getMaskBits(),
						bodyUserData.getGroupIndex(),
						bodyUserData.getIsSensor());
			
			} else if (object instanceof PolygonMapObject) {
				bodyUserData.setShapeType("polygon");
				// Transformed vertices already include the polygon's position, so scaling them is
				// enough to place the shape in world units.
				float[] verticesRead = ((PolygonMapObject)object).getPolygon().getTransformedVertices();
				float[] vertices = new float[verticesRead.length];
				for (int x = 0; x < vertices.length; x++) {
					vertices[x] = verticesRead[x] / pixelsPerTile;
				}
				body = new BodyBuilder().buildPolygonBody(
						world, 
						bodyType, 
						vertices,
						bodyUserData.getDensity(),
						bodyUserData.getRestitution(),
						bodyUserData.getFriction(),
						bodyUserData.getCategoryBits(),
						bodyUserData.getMaskBits(),
						bodyUserData.getGroupIndex(),
						bodyUserData.getIsSensor());
				
			} else if (object instanceof PolylineMapObject) {
				bodyUserData.setShapeType("polyline");
				float[] verticesRead = ((PolylineMapObject)object).getPolyline().getTransformedVertices();
				float[] vertices = new float[verticesRead.length];
				for (int t = 0; t < vertices.length; t++) {
					vertices[t] = verticesRead[t] / pixelsPerTile;
				}
				// The flat x,y array becomes points: 6 floats give 3 points, which drawAll later
				// joins with 2 segments.
				Vector2[] verticesV2 = new Vector2[vertices.length / 2];
				int v = 0;
				for (int t = 0; t < vertices.length; t+=2) {
					verticesV2[v] = new Vector2(vertices[t], vertices[t+1]);
					v++;
				}
				bodyUserData.setVertices(verticesV2);
				body = new BodyBuilder().buildPolylineBody(
						world, 
						bodyType, 
						vertices,
						bodyUserData.getDensity(),
						bodyUserData.getRestitution(),
						bodyUserData.getFriction(),
						bodyUserData.getCategoryBits(),
						bodyUserData.getMaskBits(),
						bodyUserData.getGroupIndex(),
						bodyUserData.getIsSensor());
				 
			} else if (object instanceof EllipseMapObject || object instanceof CircleMapObject) {
				bodyUserData.setShapeType("ellipse");
				// The map gives the ellipse's bottom-left corner, so half the size is added to
				// reach its center: x=2, y=1, width=2 gives center (3,2).
				bodyUserData.setX(bodyUserData.getX() + (bodyUserData.getWidth() / 2));
				bodyUserData.setY(bodyUserData.getY() + (bodyUserData.getHeight() / 2));
				// The radius is half the width; the height affects only the center, so a
				// non-circular ellipse becomes a circle.
				body = new BodyBuilder().buildCircleBody(
						world, 
						bodyType, 
						bodyUserData.getX(), 
						bodyUserData.getY(),  
						bodyUserData.getWidth() /2,
						bodyUserData.getDensity(),
						bodyUserData.getRestitution(),
						bodyUserData.getFriction(),
						bodyUserData.getCategoryBits(),
						bodyUserData.getMaskBits(),
						bodyUserData.getGroupIndex(),
						bodyUserData.getIsSensor());
			}
			

			// body stays null when the object is none of the four handled shape types; that case
			// reaches the one-argument verboseOut below and throws.
			if (body != null) {
				body.setActive(bodyIsActive);
				body.setBullet(bodyIsBullet);
				body.setGravityScale(bodyUserData.getGravityScale());
				// angularVelocity is written in degrees per second and converted: 90 becomes about
				// 1.5708 radians per second.
				body.setAngularVelocity((float)Math.toRadians(bodyUserData.getAngularVelocity()));
				body.setUserData(bodyUserData);
				// setUserData runs first so the body already carries its BodyUserData when it is
				// registered and passed to addSpriteToBody.
				addBody(bodyUserData.getName(), body);
				
				//
				// addSprite if necessary
				//
				
				BodyBuilder.addSpriteToBody(world, textureAtlas, body, pixelsPerTile);
			
			} else {
				verboseOut("buidBodies() layer='" +layerName + "' body=null");
			}
			
		}
	    // so now we have the array list sorted ascending by userData.getzIndex()
		bodySortedList.sort(comparator);
		
	}
	
	/**
	 * This orders bodies by ascending zIndex, so drawAll paints lower zIndex first and higher
	 * values on top. Equal zIndex values compare as 0, so they keep the map's order.
	 */
	private class ZIndexComparator implements Comparator<Body> {
		@Override
		public int compare(Body x, Body y){
			// Both bodies must carry a BodyUserData, since the comparator reads zIndex from it
			// without a null check.
			BodyUserData bud0 = (BodyUserData)x.getUserData();
			BodyUserData bud1 = (BodyUserData)y.getUserData();
			// For example, x.zIndex=1 and y.zIndex=3 give -1, so x sorts before y.
			return Integer.compare(bud0.getzIndex(), bud1.getzIndex());
		}
	}

	
	/**
	 * draw all bodies. Each one  with his own type of rendering
	 * @param spriteBatch
	 * @param polygonSpriteBatch
	 * @param shapeRenderer
	 */
	public void drawAll(SpriteBatch spriteBatch,
					PolygonSpriteBatch polygonSpriteBatch,
					ShapeRenderer shapeRenderer, float delta) {
		
		
				
		// Walking the sorted list draws lower zIndex bodies first; each branch opens and closes
		// its own batch or renderer so different draw paths still keep that order.
		for (Body body:bodySortedList){
			
			BodyUserData bud = (BodyUserData) body.getUserData();
			if (bud != null) {
				// The branch is chosen by shape type first, then by sprite kind; inactive bodies
				// are skipped in every branch.
				if (bud.getShapeType().equals("polygon") && body.isActive()) {
					PolygonSprite polygonSprite = bud.getPolygonSprite();
					if (polygonSprite!=null) {
						polygonSpriteBatch.begin();
						polygonSprite.setPosition(body.getPosition().x, body.getPosition().y);
						// With origin (0,0), the polygon sprite rotates around the body position
						// set just above.
						polygonSprite.setOrigin(0, 0);
						polygonSprite.setRotation(body.getAngle() * MathUtils.radiansToDegrees);
						polygonSprite.draw(polygonSpriteBatch);
						polygonSpriteBatch.end();
					}
				} else 
					if (bud.getShapeType().equals("polyline") && body.isActive()) {
						Vector2[] verticesV2 = bud.getVertices();
						// Auto shape type lets begin() run without a shape type, which drawSegment
						// may need when it switches shape types.
						shapeRenderer.setAutoShapeType(true);
						shapeRenderer.begin();
						// Draws one segment between each pair of consecutive points, so n points
						// give n−1 segments and a single point draws nothing.
						for( int x = 0; x < verticesV2.length-1; x++) {
							BodyBuilder.drawSegment(shapeRenderer, verticesV2[x], verticesV2[x+1], bud.getPolylineColor(), bud.getPolylineThickness());
						}
						shapeRenderer.end();
					} else 
						if (bud.getSprite()!=null && !bud.getIsAnimated() && body.isActive()) { // render un sprite NO animado
							spriteBatch.begin();
							Sprite sprite = bud.getSprite();
							// Subtracting half the sprite size centers it on the body: a 2×1
							// sprite on a body at (5,5) is placed at (4,4.5).
							sprite.setPosition(body.getPosition().x - sprite.getWidth()/2, body.getPosition().y - sprite.getHeight()/2);
			                sprite.setRotation(body.getAngle() * MathUtils.radiansToDegrees);
							sprite.draw(spriteBatch);
			                spriteBatch.end();
						} else if (
								bud.getSpriteAnimated()!=null 
								&& bud.getIsAnimated() 
								&& body.isActive()) {		// render sprite animado
							spriteBatch.begin();
			                SpriteAnimated spriteAnimated = bud.getSpriteAnimated();
			                spriteAnimated.setX(body.getPosition().x);
			                spriteAnimated.setY(body.getPosition().y);
			                // The origin at half the sprite size makes rotation turn it around its
			                // own center.
			                spriteAnimated.setOrigin(spriteAnimated.getWidth() / 2, spriteAnimated.getHeight() / 2);
			                spriteAnimated.setRotation(body.getAngle() * MathUtils.radiansToDegrees);
			                spriteAnimated.draw(spriteBatch);
			                // update advances the animation by delta after drawing, so the frame
			                // drawn now was chosen on the previous call.
			                spriteAnimated.update(delta);
			                spriteBatch.end();
						}
			}
		}			
	}
	
	
	public void drawJointLines(ShapeRenderer shapeRenderer) {
		// Joints are read from the world, not from the joints map, so joints not kept in the map
		// are drawn too; the caller must have the ShapeRenderer begun, as render does.
		Array<Joint> joints = new Array<Joint>();
		world.getJoints(joints);
		Iterator<Joint> iter = joints.iterator();
		while (iter.hasNext()) {
			Joint joint = iter.next();
			JointBuilder.drawJoint(shapeRenderer, joint);
		}
	}
	
	public ObjectMap<String, Joint> getJoints(){
		return this.joints;
	}
	
	private void addJoint(String jointName, Joint joint) {
		// Joints with an empty name are built but not kept in the map, so they cannot be found by
		// getJointByName.
		if (jointName.length()>0) {
			this.joints.put(jointName, joint);
		}
	}
	
	private String getAvailableJointName() {
		// Tries "joint0", "joint1" and so on until a name is free: with joint0 and joint1 taken,
		// it returns "joint2".
		boolean found = true;
		int n = 0;
		String key = "joint" + n;
		while (found) {
			found = joints.containsKey(key);
			if (found) {
				n++;
				key = "joint" + n;
			} 
		}
		return key;
	}
	
	public void buildJoints(String layerName) {
		// Runs two passes over the layer: the first builds every joint type except GearJoint and
		// stores a placeholder for each gear, and the second replaces the placeholders once all
		// the joints they refer to exist.
		MapObjects objects = tiledMap.getLayers().get(layerName).getObjects();
		String prop;
		// the GearJoint placeholders, in the order of their objects
		Array<Joint> gearJoints = new Array<Joint>();
		
		for (MapObject object:objects) {
			prop = getPropName(object, PROP_JOINT_ENABLED);
			if (prop!=null) {
				boolean enabled = getPropBooleanValue(object, prop);
				if (!enabled) {
					continue;		// no creo este 'joint' al leer 'enabled'=false
				}
			}
			JointUserData jointUserData = new JointUserData();
			// joint name
			if (object.getName()!=null){
				// A duplicate joint name is only printed (true skips the exception), and the name
				// on the user data is not set.
				if (!joints.containsKey(object.getName())){
					jointUserData.setName(object.getName());
				} else {
					verboseOut("buidJoints() layer='" +layerName + "'=> joint con nombre='" + object.getName() +"' ya existente!", true);
				}
			} else {
				// Unnamed joints get the first free "jointN" name, so they are still stored in the
				// map.
				jointUserData.setName(getAvailableJointName());				
			}
			// joint type : DistanceJoint - RopeJoint - etc
			if (object.getProperties().get(PROP_JOINT_TYPE)!=null) { 
				jointUserData.setType(getPropStringValue(object, PROP_JOINT_TYPE));
			} else {
				// A missing type goes to the one-argument verboseOut and throws, so getType below
				// is never reached without a type.
				verboseOut("buildJoints() => joint '" + jointUserData.getName() + "' type sin definir!");
			}
			// bodyA
			prop = getPropName(object, PROP_JOINT_BODY_A);
			if (prop!=null) { 
				jointUserData.setBodyAName(getPropStringValue(object, prop));
				// An unknown body name throws here, so the joint builders below can look the body
				// up without a null check.
				if (bodies.get(jointUserData.getBodyAName())==null) {
					verboseOut("buildJoints() => joint '" + jointUserData.getName() + "' con bodyA='"+jointUserData.getBodyAName()+"' inexistente!");
				}
			} else {
				verboseOut("buildJoints() => joint '" + jointUserData.getName() + "' bodyA sin definir!");
			}
			// bodyB
			prop = getPropName(object, PROP_JOINT_BODY_B);
			if (prop!=null) {
				jointUserData.setBodyBName(getPropStringValue(object, prop));
				if (bodies.get(jointUserData.getBodyBName())==null) {
					verboseOut("buildJoints() => joint '" + jointUserData.getName() + "' con bodyB='"+jointUserData.getBodyBName()+"' inexistente!");
				}
			} else {
				verboseOut("buildJoints() => joint '" + jointUserData.getName() + "' bodyB sin definir!");
			}
			// localAnchorA
			prop = getPropName(object, PROP_JOINT_LOCAL_ANCHOR_A);
			if (prop!=null) {
				// decodeAnchor needs the body name read above, so bodyA and bodyB must be read
				// before the anchors.
				jointUserData.setLocalAnchorA(decodeAnchor(getPropStringValue(object, prop), jointUserData.getBodyAName()));
			} 
			// localAnchorB
			prop = getPropName(object, PROP_JOINT_LOCAL_ANCHOR_B);
			if (prop!=null) {
				jointUserData.setLocalAnchorB(decodeAnchor(getPropStringValue(object, prop), jointUserData.getBodyBName()));
			} 
			// collideConnected
			prop = getPropName(object, PROP_JOINT_COLLIDE_CONNECTED);
			if (prop!=null) {
				jointUserData.setCollideConnected(getPropBooleanValue(object, prop));
			}
			//
			// algunas especificas para cada tipo de joint
			//
			// ChainJoint
			if (jointUserData.getType().toLowerCase().equals(PROP_JOINT_CHAIN.toLowerCase())) {
				// Chain objects produce segment bodies only, so nothing is passed to addJoint for
				// them.
				buildChainJoint(object, textureAtlas, jointUserData);
			}
			// RopeJoint
			if (jointUserData.getType().toLowerCase().equals(PROP_JOINT_ROPE.toLowerCase())) {
				addJoint(jointUserData.getName(), buildRopeJoint(object, textureAtlas, jointUserData));
			}
			// DistanceJoint
			if (jointUserData.getType().toLowerCase().equals(PROP_JOINT_DISTANCE.toLowerCase())) {
				addJoint(jointUserData.getName(), buildDistanceJoint(object, textureAtlas, jointUserData));
			}
			// RevoluteJoint
			if (jointUserData.getType().toLowerCase().equals(PROP_JOINT_REVOLUTE.toLowerCase())) {
				addJoint(jointUserData.getName(), buildRevoluteJoint(object, textureAtlas, jointUserData));
				// The name is recorded so render can check this joint's limits and reverse its
				// motor each frame.
				revoluteJointNamesToRender.add(jointUserData.getName());
			}
			// WeldJoint
			if (jointUserData.getType().toLowerCase().equals(PROP_JOINT_WELD.toLowerCase())) {
				addJoint(jointUserData.getName(), buildWeldJoint(object, textureAtlas, jointUserData));
			}
			// PulleyJoint
			if (jointUserData.getType().toLowerCase().equals(PROP_JOINT_PULLEY.toLowerCase())) {
				addJoint(jointUserData.getName(), buildPulleyJoint(object, textureAtlas, jointUserData));
			}
			// PrismaticJoint
			if (jointUserData.getType().toLowerCase().equals(PROP_JOINT_PRISMATIC.toLowerCase())) {
				addJoint(jointUserData.getName(), buildPrismaticJoint(object, textureAtlas, jointUserData));
				prismaticJointNamesToRender.add(jointUserData.getName());
			}
			// GearJoint
			if (jointUserData.getType().toLowerCase().equals(PROP_JOINT_GEAR.toLowerCase())) {
				// create a temporary GearJoint just with JointUserData. buildGearJoint() requires
				// all previous joints to be created, so it runs in a second pass
				Joint tmpJoint = new GearJoint(world, 0, null, null);
				// The placeholder is a GearJoint object built directly, not through the world; it
				// only carries the JointUserData and reserves the name in the map so
				// getAvailableJointName cannot hand it out again.
				tmpJoint.setUserData(jointUserData);
				addJoint(jointUserData.getName(), tmpJoint);
				// Placeholders are queued in layer order; the second pass takes them from the
				// front in that same order.
				gearJoints.add(tmpJoint);
			}
		}
		// now we build GearJoints, which requires all previous joints have been created
		for (MapObject object:objects) {
			// The enabled filter is applied again so disabled gear objects do not take a
			// placeholder meant for the next gear.
			prop = getPropName(object, PROP_JOINT_ENABLED);
			if (prop!=null) {
				boolean enabled = getPropBooleanValue(object, prop);
				if (!enabled) {
					continue;		// no creo este 'joint' al leer 'enabled'=false
				}
			}
			// Objects without a type already threw in the first pass, so the type is known to
			// exist here.
			if (getPropStringValue(object, PROP_JOINT_TYPE).toLowerCase().equals(PROP_JOINT_GEAR.toLowerCase())) {
				Joint tmpJoint = gearJoints.removeIndex(0);
				JointUserData jointUserData = (JointUserData)tmpJoint.getUserData();
				// put replaces the placeholder under the same name with the real gear joint.
				addJoint(jointUserData.getName(), buildGearJoint(object, textureAtlas, jointUserData));
			}
		}
		
	}

	// decodifica un localAnchor indicado como (x,y) o (c|n|ne|o|e|so|s|se) devolviendo el vector
	public Vector2 decodeAnchor(String strAnchor, String bodyName) {
		
		// Returns a body-local offset: either the literal "(x,y)" values, or the cardinal code's
		// offset scaled by half the body's width and height. It returns null when the text matches
		// neither form.
		boolean ok = true;
		float x = 0f;
		float y = 0f;
		// Codes and offsets share positions: "no" is (-1,1), "c" is (0,0), "se" is (1,-1), and so
		// on along each row.
		String[] cardinals = {"no", "n", "ne", "o", "c", "e", "so", "s", "se"};
		Integer offsMtx[][] = {	{-1, 1}, {0, 1}, {1,1},
								{-1,0}, {0,0}, {1,0},
								{-1,-1}, {0,-1}, {1,-1}
							};
		Vector2 result  = null;
		Body body = bodies.get(bodyName);
		BodyUserData bud = (BodyUserData)body.getUserData();
		// The first and last characters are cut off as brackets, so "(1.5,2)" becomes "1.5,2" and
		// "(NE)" becomes "ne".
		String s = strAnchor.trim().substring(1,strAnchor.length()-1).toLowerCase();
		
		// A comma selects the numeric form; both parts must parse as floats or the result is null.
		if (s.indexOf(",")>=0) {
			String[] xy  = s.split(",");
			if (isFloat(xy[0])) {
				x = Float.parseFloat(xy[0]);
				if (isFloat(xy[1])) {
					y = Float.parseFloat(xy[1]);
				} else {
					ok = false;
				}
			} else {
				ok = false;
			}
		} else {
			int p = getValueIndexInArray(cardinals, s);
			if (p>=0) {
				Integer[] offs = offsMtx[p];
				// For "ne" on a 2×1 body, the offset (1,1) gives x = 1·2/2 = 1 and y = 1·1/2 =
				// 0.5.
				x	= ((offs[0]* bud.getWidth()/2));
				y	= ((offs[1]* bud.getHeight()/2));
			} else {
				ok = false;
			}
		}
		
		if (ok) {
			result = new Vector2(x, y);
		}
		return result;
	}
	
	// *
	// * Devuelve el indice de un valor especificado, buscado en una lista.
	// * Los strings son todos trabajados en minuscula
	// * 
	// * @param {String[]} array Lista de valores donde hacer la busqueda
	// * @param {String} value Cadena a buscar dentro de la lista
	// * @return Indice de la posicion donde se encontro, o -1 si no lo encontro
	// * 
	
	private int getValueIndexInArray(String[] array, String value) {
		// Linear search that ignores case: "NE" in the cardinal list returns 2, and a missing
		// value returns -1.
		boolean found = false;
		int i = 0;
		String s = value.toLowerCase();
		while (!found && (i < array.length)) {
			found = array[i].toLowerCase().equals(s);
			if (!found) {
				i++;
			}
		}
		if (!found) {
			i = -1;
		}
		return i;
	}
	
	private void listarJoints() {
		// Prints every world joint with its name, its type and the names of its two bodies,
		// reading names from BodyUserData when present.
		Array<Joint> joints = new Array<Joint>();
		world.getJoints(joints);
		for (int i=0; i < joints.size; i++) {
			System.out.println("joint " + i + ":");
			JointUserData bdu = (JointUserData)joints.get(i).getUserData();
			if (bdu!=null) {
				Body bodyA = joints.get(i).getBodyA();
				BodyUserData bduA = (BodyUserData)bodyA.getUserData();
				Body bodyB = joints.get(i).getBodyB();
				BodyUserData bduB = (BodyUserData)bodyB.getUserData();
				System.out.println("i " + i + " " + bdu.getName() + " " + bdu.getType());
				if (bduA!=null) {
					System.out.println("bodyAName=" + bduA.getName());
				} else {
					System.out.println("bduA=null");
				}
				if (bduB!=null) {
					System.out.println("bodyBName=" + bduB.getName());
				} else {
					System.out.println("bduB=null");
				}
			} else {
				System.out.println("JointUserData = null joint");
				Body bodyA = joints.get(i).getBodyA();
				BodyUserData bduA = (BodyUserData)bodyA.getUserData();
				Body bodyB = joints.get(i).getBodyB();
				BodyUserData bduB = (BodyUserData)bodyB.getUserData();
				System.out.println("i " + i + " " + bduA.getName() + " " + bduB.getName());
			}
			System.out.println("");
		}
	}
	
	private RopeJoint buildRopeJoint (	MapObject object, 	
										TextureAtlas textureAtlas,
										JointUserData jointUserData) {
		
		// Both bodies exist, because buildJoints already threw for unknown body names.
		Body bodyA = bodies.get(jointUserData.getBodyAName());					
		Body bodyB = bodies.get(jointUserData.getBodyBName());
		// Anchor points are the body position plus the local anchor, without body rotation: body
		// (2,3) with anchor (0.5,0) gives (2.5,3).
		Vector2 locationA = new Vector2(	bodyA.getPosition().x + jointUserData.getLocalAnchorA().x, 
				bodyA.getPosition().y + jointUserData.getLocalAnchorA().y);
		Vector2 locationB = new Vector2(	bodyB.getPosition().x + jointUserData.getLocalAnchorB().x, 
				bodyB.getPosition().y + jointUserData.getLocalAnchorB().y);
		
		float maxLength;
		// ROPE MAX LENGTH
		String prop = getPropName(object, PROP_JOINT_ROPE_MAXLENGTH);
		if (prop!=null) {
			maxLength = getPropFloatValue(object, prop);
			// Actualizo maxLength para que sea igual a la distancia entre los anchors.
			if (maxLength < 0) {
				// With anchor points (2.5,3) and (2,0), a negative maxLength becomes √(0.25+9) ≈
				// 3.04.
				maxLength = locationA.dst(locationB);
			}
		} else {
			// 100% automatico, el largo de la cuerda es la distancia entre los anchors
			maxLength = locationA.dst(locationB);
		}
		jointUserData.setRopeMaxLength(maxLength);
		// ROPE LINE THICKNESS
		prop = getPropName(object, PROP_JOINT_ROPE_LINE_THICKNESS);
		if (prop!=null) {
			jointUserData.setRopeLineThickness(getPropFloatValue(object, prop));
		}
		// ROPE LINE COLOR
		prop = getPropName(object, PROP_JOINT_ROPE_LINE_COLOR);
		if (prop!=null) {
			jointUserData.setRopeLineColor(colorFromHexString(getPropStringValue(object, prop)));
		}
		
		// rope joint
		RopeJoint ropeJoint = new JointBuilder().buildRopeJoint(world, bodyA, bodyB, 
				jointUserData.getLocalAnchorA(), 
				jointUserData.getLocalAnchorB(), 
				jointUserData.getCollideConnected(),
				maxLength
		);
		// Attaching the user data lets render and the joint drawing find this joint's settings.
		ropeJoint.setUserData(jointUserData);
		return ropeJoint;		
	
	}
	
	// builds the chain segments between bodyA and bodyB and registers them as bodies
	private void buildChainJoint (	MapObject object, 	
									TextureAtlas textureAtlas,
									JointUserData jointUserData) {
		
		// Reads the segment texture, size and count, then asks BodyBuilder for the chain between
		// the two anchors and registers each returned segment as a body.
		String prop;
		
		// propiedad 'chainSegment.textureName'
		prop = getPropName(object, PROP_JOINT_CHAIN_SEGM_TEXTURE_NAME); 
		if (prop!=null) {
			jointUserData.setChainSegmentTextureName(getPropStringValue(object, prop));
		} else {
			verboseOut("buildJoints() => ChainJoint '" + jointUserData.getName() + "' chainSegment.textureName sin definir!");
		}
		// propiedad 'chainSegment.width'
		prop = getPropName(object, PROP_JOINT_CHAIN_SEGM_WIDTH);
		if (prop!=null) {
			jointUserData.setChainSegmentWidth(getPropFloatValue(object, prop));
		} else {
			verboseOut("buildJoints() => ChainJoint '" + jointUserData.getName() + "' chainSegment.width sin definir!");
		}
		// propiedad 'chainSegment.height'
		prop = getPropName(object, PROP_JOINT_CHAIN_SEGM_HEIGHT);
		if (prop!=null) {
			jointUserData.setChainSegmentHeight(getPropFloatValue(object, prop));
		} else {
			verboseOut("buildJoints() => ChainJoint '" + jointUserData.getName() + "' chainSegment.height sin definir!");
		}
		// propiedad 'chainSegment.maxSegments'
		prop = getPropName(object, PROP_JOINT_CHAIN_SEGM_MAX_SEGM);
		// Without a valid integer, the count is the world distance between anchors divided by half
		// the segment height: a distance of 3 with height 0.5 gives 3/0.25 = 12 segments.
		if ( (prop!=null)
			&& isInteger(getPropStringValue(object, prop))) { 
			jointUserData.setChainSegmentMaxSegments(getPropIntValue(object, prop));
		} else {
			// se estima a partir de la distancia entre los anchors y la mitad del alto del segmento
			jointUserData.setChainSegmentMaxSegments(
					(int)((bodies.get(jointUserData.getBodyAName()).getWorldPoint(jointUserData.getLocalAnchorA()).dst(bodies.get(jointUserData.getBodyBName()).getWorldPoint(jointUserData.getLocalAnchorB())))/(jointUserData.getChainSegmentHeight()/2))
					);
			verboseOut("buildJoints() => ChainJoint '" + jointUserData.getName() + "' chainSegment.maxSegments sin definir, se asumen " + jointUserData.getChainSegmentMaxSegments(), true);
		}

		
		//build chain parts
		Body bodyA = bodies.get(jointUserData.getBodyAName());
		Body bodyB = bodies.get(jointUserData.getBodyBName());
		// This user data is a template for every segment: dynamic, density 1, with the chain's
		// texture and size.
		BodyUserData segmentBodyUserData = new BodyUserData();
		segmentBodyUserData.setBodyType(BodyDef.BodyType.DynamicBody);
		segmentBodyUserData.setWidth(jointUserData.getChainSegmentWidth());
		segmentBodyUserData.setHeight(jointUserData.getChainSegmentHeight());
		segmentBodyUserData.setDensity(1f);
		segmentBodyUserData.setTextureName(jointUserData.getChainSegmentTextureName());
		
		// Segment size is taken as given, not divided by pixelsPerTile; pixelsPerTile is passed on
		// to buildChain.
		Array<Body> result = new BodyBuilder().buildChain(	world,
															textureAtlas,
															bodyA, 
															jointUserData.getLocalAnchorA(), 
															bodyB,
															jointUserData.getLocalAnchorB(), 
															segmentBodyUserData, 
															jointUserData.getChainSegmentMaxSegments(),
															pixelsPerTile);

		
		// add new parts Bodies in our body-hash array 
		for(int i=0; i<result.size;i++) {
			// Segments are registered by the name in their own user data, so segments with an
			// empty name only join the drawing list.
			BodyUserData bud = (BodyUserData)(result.get(i).getUserData());
			addBody(bud.getName(), result.get(i));
		}
	}
	
	private RevoluteJoint buildRevoluteJoint (	MapObject object, 	
												TextureAtlas textureAtlas,
												JointUserData jointUserData) {
		
		// Angles and motor speed are read in degrees and stored in radians; limit and motor flags
		// stay at the JointUserData defaults when absent.
		Body bodyA = bodies.get(jointUserData.getBodyAName());					
		Body bodyB = bodies.get(jointUserData.getBodyBName());
		
		// PROP_JOINT_REVOLUTE_ENABLE_LIMIT
		String prop = getPropName(object, PROP_JOINT_REVOLUTE_ENABLE_LIMIT);
		if (prop!=null) {
			jointUserData.setRevoluteEnableLimit(getPropBooleanValue(object, prop));
		}

		// PROP_JOINT_REVOLUTE_ENABLE_MOTOR
		prop = getPropName(object, PROP_JOINT_REVOLUTE_ENABLE_MOTOR);
		if (prop!=null) {
			jointUserData.setRevoluteEnableMotor(getPropBooleanValue(object, prop));
		}
		
		// PROP_JOINT_REVOLUTE_LOWER_ANGLE
		prop = getPropName(object, PROP_JOINT_REVOLUTE_LOWER_ANGLE);
		if (prop!=null) {
			// Degrees to radians, so 90 gives about 1.5708.
			jointUserData.setRevoluteLowerAngle(MathUtils.degreesToRadians * getPropFloatValue(object, prop));
		}
		
		// PROP_JOINT_REVOLUTE_UPPER_ANGLE
		prop = getPropName(object, PROP_JOINT_REVOLUTE_UPPER_ANGLE);
		if (prop!=null) {
			jointUserData.setRevoluteUpperAngle(MathUtils.degreesToRadians * getPropFloatValue(object, prop));
		}
		
		// PROP_JOINT_REVOLUTE_MAX_MOTOR_TORQUE
		prop = getPropName(object, PROP_JOINT_REVOLUTE_MAX_MOTOR_TORQUE);
		if (prop!=null) {
			jointUserData.setRevoluteMaxMotorTorque(getPropFloatValue(object, prop));
		}
		
		// PROP_JOINT_REVOLUTE_MOTOR_SPEED
		prop = getPropName(object, PROP_JOINT_REVOLUTE_MOTOR_SPEED);
		if (prop!=null) {
			// Motor speed is converted too: 180 degrees per second becomes about 3.1416 radians
			// per second.
			jointUserData.setRevoluteMotorSpeed(MathUtils.degreesToRadians * getPropFloatValue(object, prop));
		}
		
		// PROP_JOINT_REVOLUTE_ON_LOWER_ANGLE
		prop = getPropName(object, PROP_JOINT_REVOLUTE_ON_LOWER_ANGLE);
		if (prop!=null) {
			// The onLowerAngle and onUpperAngle texts are only stored here; render compares them
			// with "pingpong" each frame.
			jointUserData.setRevoluteOnLowerAngle(getPropStringValue(object, prop));
		}
		
		
		// PROP_JOINT_REVOLUTE_ON_UPPER_ANGLE
		prop = getPropName(object, PROP_JOINT_REVOLUTE_ON_UPPER_ANGLE);
		if (prop!=null) {
			jointUserData.setRevoluteOnUpperAngle(getPropStringValue(object, prop));
		}

		// revoluteJoint
		RevoluteJoint revoluteJoint = new JointBuilder().buildRevoluteJoint(
				world, 
				bodyA, 
				bodyB, 
				jointUserData.getLocalAnchorA(), 
				jointUserData.getLocalAnchorB(), 
				jointUserData.getCollideConnected(),
				0,			// reference angle
				jointUserData.getRevoluteEnableLimit(), 
				jointUserData.getRevoluteLowerAngle(), 
				jointUserData.getRevoluteUpperAngle(), 
				jointUserData.getRevoluteEnableMotor(), 
				jointUserData.getRevoluteMaxMotorTorque(), 
				jointUserData.getRevoluteMotorSpeed()
		);
		// render later casts the map entry to RevoluteJoint and reads this user data, so both must
		// be set.
		revoluteJoint.setUserData(jointUserData);
		return revoluteJoint;		
	}


	private WeldJoint buildWeldJoint (MapObject object, 	
									TextureAtlas textureAtlas,
									JointUserData jointUserData) {
		
		// A weld uses only the two bodies, their anchors and collideConnected; no other property
		// is read.
		Body bodyA = bodies.get(jointUserData.getBodyAName());					
		Body bodyB = bodies.get(jointUserData.getBodyBName());
	
		// weldJoint
		WeldJoint weldJoint = new JointBuilder().buildWeldJoint(world, bodyA, bodyB, 
				jointUserData.getLocalAnchorA(), 
				jointUserData.getLocalAnchorB(), 
				jointUserData.getCollideConnected()
		);
		weldJoint.setUserData(jointUserData);
		return weldJoint;		
		
	}
	
	private DistanceJoint buildDistanceJoint (MapObject object, 	
								TextureAtlas textureAtlas,
								JointUserData jointUserData) {
		
		Body bodyA = bodies.get(jointUserData.getBodyAName());					
		Body bodyB = bodies.get(jointUserData.getBodyBName());
		// Anchor points are computed as in buildRopeJoint, body position plus local anchor without
		// rotation, to size the default length.
		Vector2 locationA = new Vector2(	bodyA.getPosition().x + jointUserData.getLocalAnchorA().x, 
											bodyA.getPosition().y + jointUserData.getLocalAnchorA().y);
		Vector2 locationB = new Vector2(	bodyB.getPosition().x + jointUserData.getLocalAnchorB().x, 
											bodyB.getPosition().y + jointUserData.getLocalAnchorB().y);
		
		float length;
		// PROP_JOINT_DISTANCE_LENGTH
		String prop = getPropName(object, PROP_JOINT_DISTANCE_LENGTH);
		if (prop!=null) {
			length = getPropFloatValue(object, prop);
			// A negative length, like a missing one, means the current distance between anchor
			// points, so the joint starts at rest.
			if (length < 0) {
				length = locationA.dst(locationB);
			}
		} else {
			length = locationA.dst(locationB);
		}
		jointUserData.setDistanceLength(length);

		// PROP_JOINT_DISTANCE_LINE_THICKNESS
		prop = getPropName(object, PROP_JOINT_DISTANCE_LINE_THICKNESS);
		if (prop!=null) {
			jointUserData.setDistanceLineThickness(getPropFloatValue(object, prop));
		}

		// PROP_JOINT_DISTANCE_LINE_COLOR
		prop = getPropName(object, PROP_JOINT_DISTANCE_LINE_COLOR);
		if (prop!=null) {
			jointUserData.setDistanceLineColor(colorFromHexString(getPropStringValue(object, prop)));
		}
						
		// PROP_JOINT_DISTANCE_FREQUENCY_HZ
		prop = getPropName(object, PROP_JOINT_DISTANCE_FREQUENCY_HZ);
		if (prop!=null) {
			jointUserData.setDistanceFrequencyHz(getPropFloatValue(object, prop));
		}
		
		// PROP_JOINT_DISTANCE_DAMPING_RATIO
		prop = getPropName(object, PROP_JOINT_DISTANCE_DAMPING_RATIO);
		if (prop!=null) {
			jointUserData.setDistanceDampingRatio(getPropFloatValue(object, prop));
		}

		// distanceJoint
		DistanceJoint distanceJoint = new JointBuilder().buildDistanceJoint(world, bodyA, bodyB, 
				jointUserData.getLocalAnchorA(), 
				jointUserData.getLocalAnchorB(), 
				jointUserData.getCollideConnected(),
				length,
				jointUserData.getDistanceFrequencyHz(),
				jointUserData.getDistanceDampingRatio()
		);
		distanceJoint.setUserData(jointUserData);
		return distanceJoint;		
	}
	// pulley joint
	private PulleyJoint buildPulleyJoint(MapObject object,
										TextureAtlas textureAtlas,
										JointUserData jointUserData) {
		
		// Ground anchors are parsed from "(x,y)"; a missing one goes to the one-argument
		// verboseOut and throws before it would be used.
		Body bodyA = bodies.get(jointUserData.getBodyAName());					
		Body bodyB = bodies.get(jointUserData.getBodyBName());
		
		// PROP_JOINT_PULLEY_GROUND_ANCHOR_A
		String prop = getPropName(object, PROP_JOINT_PULLEY_GROUND_ANCHOR_A);
		if (prop!=null) {
			String lA = getPropStringValue(object, prop); 
			// Strips the first and last characters and splits on the comma: "(4,10)" gives the
			// point (4,10).
			String[] xy  = (lA.trim().substring(1,lA.length()-1)).split(",");
			jointUserData.setPulleyGroundAnchorA(new Vector2(Float.parseFloat(xy[0]), Float.parseFloat(xy[1])));
		} else {
			verboseOut("buildJoints() => pulleyJoint '" + jointUserData.getName() + "' pulley.groundAnchorA sin definir!");
		}
		
		// PROP_JOINT_PULLEY_GROUND_ANCHOR_B
		prop = getPropName(object, PROP_JOINT_PULLEY_GROUND_ANCHOR_B);
		if (prop!=null) {
			String lB = getPropStringValue(object, prop); 
			lB = lB.trim().substring(1,lB.length()-1);
			String[] xy  = (lB.split(","));
			
			jointUserData.setPulleyGroundAnchorB(new Vector2(Float.parseFloat(xy[0]), Float.parseFloat(xy[1])));			
		} else {
			verboseOut("buildJoints() => pulleyJoint '" + jointUserData.getName() + "' pulley.groundAnchorB sin definir!");
		}
		
		
		Vector2 locationA = new Vector2(	bodyA.getPosition().x + jointUserData.getLocalAnchorA().x, 
											bodyA.getPosition().y + jointUserData.getLocalAnchorA().y);
		Vector2 locationB = new Vector2(	bodyB.getPosition().x + jointUserData.getLocalAnchorB().x, 
											bodyB.getPosition().y + jointUserData.getLocalAnchorB().y);
		
		// Each rope length is the distance from an anchor point to its ground anchor: anchor point
		// (1,2) with ground anchor (1,5) gives lengthA 3.
		float lengthA = locationA.dst(jointUserData.getPulleyGroundAnchorA());
		float lengthB = locationB.dst(jointUserData.getPulleyGroundAnchorB());
		
		// PROP_JOINT_PULLEY_LINE_THICKNESS
		prop = getPropName(object, PROP_JOINT_PULLEY_LINE_THICKNESS);
		if (prop!=null) {
			jointUserData.setPulleyLineThickness(getPropFloatValue(object, prop));
		}
		
		// PROP_JOINT_PULLEY_LINE_COLOR
		prop = getPropName(object, PROP_JOINT_PULLEY_LINE_COLOR);
		if (prop!=null) {
			jointUserData.setPulleyLineColor(colorFromHexString(getPropStringValue(object, prop)));
		}
		
		// PROP_JOINT_PULLEY_RATIO
		prop = getPropName(object, PROP_JOINT_PULLEY_RATIO);
		if (prop!=null) {
			jointUserData.setPulleyRatio(getPropFloatValue(object, prop));
		}

		
		// pulleyJoint
		PulleyJoint pulleyJoint = new JointBuilder().buildPulleyJoint(world, bodyA, bodyB, 
				jointUserData.getLocalAnchorA(), 
				jointUserData.getLocalAnchorB(), 
				jointUserData.getPulleyGroundAnchorA(), 
				jointUserData.getPulleyGroundAnchorB(), 
				lengthA,
				lengthB,
				jointUserData.getPulleyRatio(),
				jointUserData.getCollideConnected()
		);
		pulleyJoint.setUserData(jointUserData);
		return pulleyJoint;
	}
	
	private GearJoint buildGearJoint(MapObject object,
			TextureAtlas textureAtlas,
			JointUserData jointUserData) {
		
		// The ratio and the two joint names are read, and the joints are found in the map filled
		// by the first pass of buildJoints.
		Body bodyA = bodies.get(jointUserData.getBodyAName());					
		Body bodyB = bodies.get(jointUserData.getBodyBName());
		
		// PROP_JOINT_GEAR_RATIO
		String prop = getPropName(object, PROP_JOINT_GEAR_RATIO);
		if (prop!=null) {
			jointUserData.setGearRatio(getPropFloatValue(object,prop));
		}
		
		String jointName1 = ""; 
		// PROP_JOINT_GEAR_JOINT1
		prop = getPropName(object, PROP_JOINT_GEAR_JOINT1);
		if (prop!=null) {
			jointName1 = getPropStringValue(object,prop);
		}
		// An absent or unknown joint name gives null, which goes to the one-argument verboseOut
		// and throws.
		Joint joint1 = getJointByName(jointName1);
		if (joint1==null) verboseOut("buildJoints() => GearJoint '" + jointUserData.getName() + "' tiene el joint1=null!");
		
		String jointName2 = ""; 
		// PROP_JOINT_GEAR_JOINT2
		prop = getPropName(object, PROP_JOINT_GEAR_JOINT2);
		if (prop!=null) {
			jointName2 = getPropStringValue(object,prop);
		}
		Joint joint2 = getJointByName(jointName2);
		if (joint2==null) verboseOut("buildJoints() => GearJoint '" + jointUserData.getName() + "' tiene el joint2=null!");
		
		// joint1 y joint2 ya fueron encontrados y deberian estar asignados al momento de ejecutar
		// buildGearJoint(), porque despues se ejecuta un segundo ciclo de creacion luego de establecer
		// las otras propiedades de cada joint. 
		jointUserData.setGearJoint1(joint1);
		jointUserData.setGearJoint2(joint2);
		
		// gearJoint
		GearJoint gearJoint = new JointBuilder().buildGearJoint(world, bodyA, bodyB, 
				jointUserData.getGearJoint1(),
				jointUserData.getGearJoint2(),
				jointUserData.getGearRatio(),
				jointUserData.getCollideConnected()
		);
		// The returned joint replaces the placeholder under the same name in buildJoints.
		gearJoint.setUserData(jointUserData);
		return gearJoint;
	}


	private PrismaticJoint buildPrismaticJoint(MapObject object,
			TextureAtlas textureAtlas,
			JointUserData jointUserData) {
		
		// Reads the axis, limits, reference angle and motor settings; only the reference angle is
		// converted from degrees to radians.
		Body bodyA = bodies.get(jointUserData.getBodyAName());					
		Body bodyB = bodies.get(jointUserData.getBodyBName());
		
		// PROP_JOINT_PRISMATIC_LOCAL_AXIS_A
		String prop = getPropName(object, PROP_JOINT_PRISMATIC_LOCAL_AXIS_A);
		if (prop!=null) {
			String lA = getPropStringValue(object, prop); 
			// The axis text loses its first and last characters before splitting: "(1,0)" gives
			// the axis (1,0).
			lA = lA.trim().substring(1,lA.length()-1);
			String[] xy  = (lA.split(","));
			jointUserData.setPrismaticLocalAxisA(new Vector2(Float.parseFloat(xy[0]), Float.parseFloat(xy[1])));
		} else {
			verboseOut("buildJoints() => prismaticJoint '" + jointUserData.getName() + "' prismatic.localAxisA sin definir!");
		}
		
		// PROP_JOINT_PRISMATIC_ENABLE_LIMIT
		prop = getPropName(object, PROP_JOINT_PRISMATIC_ENABLE_LIMIT);
		if (prop!=null) {
			jointUserData.setPrismaticEnableLimit(getPropBooleanValue(object, prop));
		}
		
		// PROP_JOINT_PRISMATIC_LOWER_TRANSLATION
		prop = getPropName(object, PROP_JOINT_PRISMATIC_LOWER_TRANSLATION);
		if (prop!=null) {
			jointUserData.setPrismaticLowerTranslation(getPropFloatValue(object, prop));
		}

		// PROP_JOINT_PRISMATIC_UPPER_TRANSLATION
		prop = getPropName(object, PROP_JOINT_PRISMATIC_UPPER_TRANSLATION);
		if (prop!=null) {
			jointUserData.setPrismaticUpperTranslation(getPropFloatValue(object, prop));
		}
		
		// PROP_JOINT_PRISMATIC_REFERENCE_ANGLE
		prop = getPropName(object, PROP_JOINT_PRISMATIC_REFERENCE_ANGLE);
		if (prop!=null) {
			jointUserData.setPrismaticReferenceAngle(MathUtils.degreesToRadians * getPropFloatValue(object, prop));
		}
		
		// PROP_JOINT_PRISMATIC_ENABLE_MOTOR
		prop = getPropName(object, PROP_JOINT_PRISMATIC_ENABLE_MOTOR);
		if (prop!=null) {
			jointUserData.setPrismaticEnableMotor(getPropBooleanValue(object, prop));
		}
		
		// PROP_JOINT_PRISMATIC_MOTOR_SPEED
		prop = getPropName(object, PROP_JOINT_PRISMATIC_MOTOR_SPEED);
		if (prop!=null) {
			// The motor speed is used as written, with no degree conversion.
			jointUserData.setPrismaticMotorSpeed(getPropFloatValue(object, prop));
		}
		
		// PROP_JOINT_PRISMATIC_MAX_MOTOR_FORCE
		prop = getPropName(object, PROP_JOINT_PRISMATIC_MAX_MOTOR_FORCE);
		if (prop!=null) {
			jointUserData.setPrismaticMaxMotorForce(getPropFloatValue(object, prop));
		}

		// PROP_JOINT_PRISMATIC_ON_LOWER_TRANSLATION
		prop = getPropName(object, PROP_JOINT_PRISMATIC_ON_LOWER_TRANSLATION);
		if (prop!=null) {
			jointUserData.setPrismaticOnLowerTranslation(getPropStringValue(object, prop));
		}

		// PROP_JOINT_PRISMATIC_ON_UPPER_TRANSLATION
		prop = getPropName(object, PROP_JOINT_PRISMATIC_ON_UPPER_TRANSLATION);
		if (prop!=null) {
			jointUserData.setPrismaticOnUpperTranslation(getPropStringValue(object, prop));
		}
		
		PrismaticJoint prismaticJoint = new JointBuilder().buildPrismaticJoint(world, bodyA, bodyB, 
				jointUserData.getLocalAnchorA(), 
				jointUserData.getLocalAnchorB(), 
				jointUserData.getPrismaticLocalAxisA(), 
				jointUserData.getPrismaticEnableLimit(), 
				jointUserData.getPrismaticLowerTranslation(), 
				jointUserData.getPrismaticUpperTranslation(), 
				jointUserData.getPrismaticEnableMotor(), 
				jointUserData.getPrismaticMotorSpeed(), 
				jointUserData.getPrismaticMaxMotorForce(), 
				jointUserData.getPrismaticReferenceAngle(),
				jointUserData.getCollideConnected()
		);
		prismaticJoint.setUserData(jointUserData);
		return prismaticJoint;
		
	}
	
	/**
	 * An empty name returns null without touching the map.
	 */
	private Joint getJointByName(String jointName) {
		Joint jointFound = null;
		if (jointName.length()>0) {
			jointFound = joints.get(jointName); 
		}
		return jointFound;
	}
	
	public void addBodyToRemoveList(Body body) {
		// Only queues the body; it is destroyed when removeBodiesWaitingToRemove runs.
		bodyListToRemove.add(body);
	}
	
	/**
	 * Box2D does not allow bodies to be destroyed while the world is stepping, so bodies are
	 * queued and this method is called between steps. It destroys each body's joints, then the
	 * body, then clears the queue.
	 */
	public void removeBodiesWaitingToRemove(World world) {
		if (	(bodyListToRemove!=null) 
				&& (bodyListToRemove.size>0)) {
				for(int i=0; i<bodyListToRemove.size ; i++) {
						Body body=  bodyListToRemove.get(i);
						if (body.getJointList()!=null) {
							for(int j=0; j<body.getJointList().size; j++) { 
								Joint joint = body.getJointList().get(j).joint;
								world.destroyJoint(joint);
							}
						}
						BodyUserData bud = (BodyUserData)body.getUserData();
						// Only bodies still carrying user data are destroyed, and their user data
						// is set to null afterwards, so a body queued twice is destroyed once.
						if(bud!=null){
							world.destroyBody(body);
							body.setUserData(null);
						}
					}
					bodyListToRemove.clear();
				}
	}

	public void removeAllTiledMapBodies(World world) {
		// Only bodies in the name map are handled, so unnamed bodies, which are only in the
		// drawing list, stay in the world.
		if (bodies != null) {
			for (ObjectMap.Entry<String, Body> entry : bodies) {
		        Body body = bodies.get(entry.key);
		        // The body's joints are destroyed before the body itself.
		        for (int j = 0; j < body.getJointList().size; j++) {
					Joint joint = body.getJointList().get(j).joint;
					world.destroyJoint(joint);
				}
		        world.destroyBody(body);
		        body.setUserData(null);
			}

		}
	}
	
	public void addJointToRemoveJointList(Body body){
		// Queues every joint attached to the body; removeJointsWaitingToRemove destroys them
		// later.
		for(int i=0; i<body.getJointList().size; i++) { 
			Joint joint  = body.getJointList().get(i).joint;
			jointListToRemove.add(joint);
		}
	}

	/**
	 * Destroys each queued joint in order and then empties the queue, so each call handles only
	 * joints queued since the previous one.
	 */
	public void removeJointsWaitingToRemove(World world) {
		if (	(jointListToRemove!=null) 
			&& (jointListToRemove.size>0)) {
			for(int i=0; i<jointListToRemove.size ; i++) {
				world.destroyJoint(jointListToRemove.get(i));
			}
			jointListToRemove.clear();
			}
	}
	
	
	/**
	 * Llamar este metodo para que el TiledMapBuilder dibuje todas las formas vistas en el TiledMap
	 * que se haya creado
	 * @param delta
	 */
	public void render(float delta) {
		// Call once per frame: it draws the bodies, then the joint lines, then adjusts motors from
		// the current joint positions.
		drawAll(spriteBatch, polygonSpriteBatch, shapeRenderer, delta);
		
		shapeRenderer.setAutoShapeType(true);
		// Joint lines share one begin/end pair because drawJointLines expects the renderer to be
		// open.
		shapeRenderer.begin();
		drawJointLines(shapeRenderer);
		shapeRenderer.end();
		
		// Ahora manejo los controles para todos los tipos de joints especiales con flags propios
		// para dar ordenes alternadas de translacion o giro hasta el maximo y el minimo.
		int i;
		// Each prismatic joint named here must still be in the map as a PrismaticJoint, since the
		// entry is cast and its user data read without checks.
		for (i = 0; i < prismaticJointNamesToRender.size; i++) {
		
			String prismaticJointName	= prismaticJointNamesToRender.get(i);
			PrismaticJoint prismaticJoint	= (PrismaticJoint)joints.get(prismaticJointName);
			JointUserData jud 	= (JointUserData)prismaticJoint.getUserData();
			
			// Logica para cambio de direccion del motor de un PrismaticJoint
			
			// Si la translacion me llevo al minimo delimitador solamente doy la orden de invertir velocidad una vez, 
			// pudiendo estar en el 'minimo' mas de un ciclo.
			if ((jud.getPrismaticOnLowerTranslation().length()>0)
					&& (prismaticJoint.getJointTranslation() < prismaticJoint.getLowerLimit())
					&& (jud.getPrismaticOnLowerTranslation().toLowerCase().equals(PROP_JOINT_PRISMATIC_TRANSLATION_PING_PONG))
					&& jud.getPrismaticLastTranslationState()!=-1) {
				// The last-state flag makes the reversal happen once per arrival. With speed 2 and
				// an upper limit of 3, reaching 3 sets state 1 and speed -2. Later frames at 3 do
				// nothing until the lower limit sets state -1 and speed 2.
				jud.setPrismaticLastTranslationState(-1);
				prismaticJoint.setMotorSpeed(-prismaticJoint.getMotorSpeed());
			}
			// Si la translacion me llevo al maximo delimitador solamente doy la orden de invertir velocidad una vez, 
			// pudiendo estar en el 'maximo' mas de un ciclo.
			if ((jud.getPrismaticOnUpperTranslation().length()>0)
					&& (prismaticJoint.getJointTranslation() >= prismaticJoint.getUpperLimit())
					&& (jud.getPrismaticOnUpperTranslation().toLowerCase().equals(PROP_JOINT_PRISMATIC_TRANSLATION_PING_PONG))
					&& jud.getPrismaticLastTranslationState()!=1) {
				// Marks the upper limit as handled, so staying at the limit for more frames does
				// not flip the speed back.
				jud.setPrismaticLastTranslationState(1);
				prismaticJoint.setMotorSpeed(-prismaticJoint.getMotorSpeed());
			}
			
		}
		
		// Revolute joints need no state flag, because the speed sign is forced rather than
		// flipped.
		for (i = 0; i < revoluteJointNamesToRender.size; i++) {
			
			String revoluteJointName	= revoluteJointNamesToRender.get(i);
			RevoluteJoint revoluteJoint = (RevoluteJoint)joints.get(revoluteJointName);
			JointUserData jud 	= (JointUserData)revoluteJoint.getUserData();
			
			// Logica para cambio de direccion del motor de un RevoluteJoint
			// If the angle reached the lower limit, turn the motor towards the upper one, once
			// even when the angle stays at the limit for more than one cycle
			if ((jud.getRevoluteOnLowerAngle().length()>0)
					&& (revoluteJoint.getJointAngle() <= revoluteJoint.getLowerLimit())
					&& (jud.getRevoluteOnLowerAngle().toLowerCase().equals(PROP_JOINT_REVOLUTE_ANGLE_PINGPONG))) {
				// Taking the absolute value makes repeated frames at the limit harmless: a speed
				// of -1.5 becomes 1.5 and stays 1.5.
				revoluteJoint.setMotorSpeed(Math.abs(revoluteJoint.getMotorSpeed()));
			}
			// If the angle reached the upper limit, turn the motor towards the lower one
			if ((jud.getRevoluteOnUpperAngle().length()>0)
					&& (revoluteJoint.getJointAngle() >= revoluteJoint.getUpperLimit())
					&& (jud.getRevoluteOnUpperAngle().toLowerCase().equals(PROP_JOINT_REVOLUTE_ANGLE_PINGPONG))) {
				// Forces a negative speed: 1.5 becomes -1.5, and further frames at the upper limit
				// keep it -1.5.
				revoluteJoint.setMotorSpeed(-Math.abs(revoluteJoint.getMotorSpeed()));
			}
		}
		
	}
	
	/**
	 * True when Float.parseFloat accepts the text; null or malformed text gives false instead of
	 * throwing.
	 */
	public static boolean isFloat(String s) {
		boolean z = false;
		try {
		    Float.parseFloat( s );
		    z = true;
		}
		catch( NumberFormatException nfe ) {}
		catch( NullPointerException npe ) {}
		
		return z;
	}

	/**
	 * True when Integer.parseInt accepts the text, so "12" passes while "12.0", "12px" or null
	 * fail.
	 */
	public static boolean isInteger(String s) {
		boolean z = false;
		
		try {
			Integer.parseInt( s );
		    z = true;
		}
		catch( NumberFormatException nfe ) {}
		catch( NullPointerException npe ) {}
		
		return z;
	}

	
	/**
	 * Splits the AARRGGBB bits and scales each byte to 0..1: 0x80FF0000 gives alpha 128/255 ≈
	 * 0.50, red 1, green 0 and blue 0.
	 */
	private Color colorFromHex(long hex) {
		float a = (hex & 0xFF000000L) >> 24;
		float r = (hex & 0x00FF0000) >> 16;
		float g = (hex & 0x0000FF00) >> 8;
		float b = (hex & 0x000000FF);
		return new Color(r / 255f, g / 255f, b / 255f, a / 255f);
	}

	private Color colorFromHexString(String s)
	{
		// The 0x prefix is optional and removed before the length check.
		if (s.startsWith("0x"))
		s = s.substring(2);
		// Exactly eight hex digits are required, so a six-digit RRGGBB value throws.
		if (s.length() != 8)
		{
		throw new IllegalArgumentException("String must have the form AARRGGBB");
		}
		return colorFromHex(Long.parseLong(s, 16));
	}
	
	/**
	 * Matching ignores case and unknown text gives NORMAL.
	 */
	private Animation.PlayMode playModeFromString(String strPlayMode) {
		// NORMAL is the starting value, so text matching none of the names leaves NORMAL.
		Animation.PlayMode playMode = Animation.PlayMode.NORMAL;
		String s = strPlayMode.toUpperCase();
		if (s.equals("NORMAL")) playMode = Animation.PlayMode.NORMAL;
		if (s.equals("REVERSED")) playMode = Animation.PlayMode.REVERSED;
		if (s.equals("LOOP")) playMode = Animation.PlayMode.LOOP;
		if (s.equals("LOOP_REVERSED")) playMode = Animation.PlayMode.LOOP_REVERSED;
		if (s.equals("LOOP_PINGPONG")) playMode = Animation.PlayMode.LOOP_PINGPONG;
		if (s.equals("LOOP_RANDOM")) playMode = Animation.PlayMode.LOOP_RANDOM;
		return playMode;
	}
	
	/**
	 * Controls only printing; whether verboseOut throws is decided by throwExceptions.
	 */
	public void setVerbose(Boolean verbose) {
		this.verbose = verbose;
	}
	
	/**
	 * Prints when verbose, then throws while throwExceptions is true, so every call with this
	 * overload stops the current build.
	 */
	private void verboseOut(String s) {
		if (verbose) System.out.println(s);
		if (throwExceptions)
			throw new InvalidParameterException(s);
	}

	/**
	 * Passing true for skipException makes the message a warning: it is printed when verbose and
	 * never thrown.
	 */
	private void verboseOut(String s, Boolean skipException) {
		if (verbose) System.out.println(s);
		if (!skipException) {
			if (throwExceptions)
				throw new InvalidParameterException(s);
		}
	}
	
	/**
	 * Prints each map key next to the name in the body's user data; the two can differ.
	 */
	public void listBodies(World world) {
		if (bodies != null) {
			for (ObjectMap.Entry<String, Body> entry : bodies) {
		        Body body = bodies.get(entry.key);
		        BodyUserData bud = (BodyUserData)body.getUserData();
		        System.out.println(entry.key + " - " + bud.getName());
			}
		}
	}

}
