package com.blogspot.solveno.freethedummy;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Ragdoll of 14 Box2D bodies joined by 13 revolute joints. Sizes and offsets are in pixels and go
 * through ptm, so dummyScale sets the size in world units. Mass is split by fixed percentages of
 * dummyWeight: head 7.3, each torso block 17, upper arm 2.7, lower arm 1.6, upper leg 9, lower leg
 * 4.5, foot 1.45. That adds up to 96.8 percent.
 */
public class Dummy {
	
	private static final String DUMMY_GROUP_NAME = "dummy";
	
	private World world;
	private float xDummy, yDummy;
	private float dummyScale;
	private float dummyWeight;
	private ObjectMap<String, Body> bodies;
	
	// Box2D data
	private BodyType bodyType;
	private float totalDummyDensity, friction, restitution, dummyHeight;
	private short categoryBits, maskBits, groupIndex;
	private String groupName = DUMMY_GROUP_NAME;
	
	
	/*
	 * Codigo de la parte diagnostica
	 */
	public void mostrarPosicionActual() {
		// Prints the spawn point and each part's current centre in world units, in map order.
		System.out.println("xDummy=" + xDummy + " yDummy=" + yDummy);
		ObjectMap.Entries<String, Body> it = bodies.iterator();
		while (it.hasNext()) {
			ObjectMap.Entry<String, Body> item = it.next();
			Body currentBody = bodies.get(item.key);
			System.out.println(item.key + " x=" + currentBody.getPosition().x + " y=" + currentBody.getPosition().y);
		}
		
	}

	/**
	 * Filter values, friction and group name are read while the parts are built. Their setters
	 * must therefore be called before buildDummy to affect any fixture.
	 */
	public Dummy(World world, float xDummy, float yDummy, float dummyScale, float dummyWeight) {
		super();
		this.world = world;
		this.xDummy = xDummy;
		this.yDummy = yDummy;
		this.dummyScale = dummyScale;
		this.dummyWeight = dummyWeight;
		
		this.bodyType = BodyType.DynamicBody;
		this.totalDummyDensity = 0.0f;
		this.friction = 0.0f;
		// Restitution 1 makes every contact fully elastic, and with zero friction the parts slide
		// freely unless setFriction is called first.
		this.restitution = 1.0f;
		this.bodies = new ObjectMap<String, Body>();
		this.dummyHeight = 0.0f;
		
		this.categoryBits = 0x0001;
		// As a short, -1 is 0xFFFF, so the parts collide with every category.
		this.maskBits = -1;
		// Group 0 leaves collisions to category and mask bits alone. A shared negative group would
		// keep the parts from colliding with each other, and a shared positive one would make them
		// always collide.
		this.groupIndex = 0;
		this.groupName = DUMMY_GROUP_NAME;
	}
	
	public void setGroupIndex(short groupIndex) {
		this.groupIndex = groupIndex;
	}

	public void setFriction(float friction) {
		this.friction = friction;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	
	/**
	 * Returns the live map, not a copy, so changes by the caller affect joints, drawing and
	 * layDownDummy.
	 */
	public ObjectMap<String, Body> getBodies() {
		return bodies;
	}

	public void buildDummy() {
		// Only dummyHeight is reset here. totalDummyDensity keeps adding up across calls.
		this.dummyHeight = 0.0f;
		
		// These keys are also looked up by createJoints, by layDownDummy, and as atlas region
		// names in buildSprites, so renaming one means changing all of them.
		bodies.put("head", buildHead());
		bodies.put("torso1", buildTorso1());
		bodies.put("torso2", buildTorso2());
		bodies.put("torso3", buildTorso3());
		bodies.put("upperLeftArm", buildUpperLeftArm());
		bodies.put("upperRightArm", buildUpperRightArm());
		bodies.put("lowerLeftArm", buildLowerLeftArm());
		bodies.put("lowerRightArm", buildLowerRightArm());
		bodies.put("upperLeftLeg", buildUpperLeftLeg());
		bodies.put("upperRightLeg", buildUpperRightLeg());
		bodies.put("lowerLeftLeg", buildLowerLeftLeg());
		bodies.put("lowerRightLeg", buildLowerRightLeg());
		bodies.put("leftFoot", buildLeftFoot());
		bodies.put("rightFoot", buildRightFoot());
		
		// Completa cada objeto con su identificador (nombre)
		ObjectMap.Entries<String, Body> it = bodies.iterator();
		// Builders create user data without a name, so the map key is copied in as the part's
		// name. The cast holds because every builder sets a BodyUserData.
		while (it.hasNext()) {
			ObjectMap.Entry<String, Body> item = it.next();
			Body b2d = bodies.get(item.key);
			BodyUserData userData = (BodyUserData) b2d.getUserData();
			userData.setName(item.key);
			b2d.setUserData(userData);
		}
		
		// Joints look parts up by map key, so every part must be in the map first; a missing key
		// gives null to initialize.
		createJoints();
	}
	
	private Body buildHead() {
		float weight = 7.3f * dummyWeight / 100.0f;
		float radius = ptm(12.0f);
		
		// Define the body
		BodyDef bodyDef = new BodyDef();
        bodyDef.type = this.bodyType;
        // Positions are measured down from yDummy, since Box2D's y axis points up; the head centre
        // sits 3 px below yDummy.
        bodyDef.position.set(this.xDummy, this.yDummy - ptm(3));
        
     // Create our body in the world using our body definition
        Body b2d = world.createBody(bodyDef);

        // Create a circle shape with the head radius
        CircleShape circle = new CircleShape();
        circle.setRadius(radius);

        // Create a fixture definition to apply our shape to
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = circle;
        fixtureDef.density = getDensity(weight, getCircleArea(radius));
        
        // This adds densities, not masses. The total is a sum of the 14 per-part densities and
        // depends on dummyScale through the areas.
        this.totalDummyDensity += fixtureDef.density;
        fixtureDef.friction = this.friction;
        fixtureDef.restitution = this.restitution;
        fixtureDef.filter.groupIndex = this.groupIndex;
        fixtureDef.filter.categoryBits = this.categoryBits;
		fixtureDef.filter.maskBits = this.maskBits;
        
        // Create our fixture and attach it to the body
        b2d.createFixture(fixtureDef);
		
        // Remember to dispose of any shapes after you're done with them!
        // BodyDef and FixtureDef don't need disposing, but shapes do.
        circle.dispose();

        // Setea user data
        BodyUserData userData = new BodyUserData();
        userData.setShapeType("circle");
        userData.setWidth(2 * radius);
        userData.setHeight(2 * radius);
        userData.setGroupName(this.groupName);
        
        // dummyHeight adds the head diameter, the three torso heights and only the left leg, lower
        // leg and foot, so the right leg is not counted twice. That is 24 + 60 + 44 + 40 + 5 = 173
        // px, or 5.40625 at scale 32. It is a sum of part heights, not the real extent:
        // overlapping torsos make the upright pose span 155.5 px, from head top at +9 to foot
        // bottom at -146.5.
        this.dummyHeight += 2 * radius;
        
        b2d.setUserData(userData);
        return b2d;
	}
	
	private Body buildTorso1() {
		float weight = 17.0f * this.dummyWeight / 100.0f;
		float width = ptm(30.0f);
		float height = ptm(20.0f);
		
		// Define the body
		BodyDef bodyDef = new BodyDef();
        bodyDef.type = this.bodyType;
        // Torso blocks are 20 px tall at centres -25, -43 and -58, so neighbouring blocks overlap
        // by 2 and 5 px. Joined bodies do not collide by default, so the overlap does not push
        // them apart.
        bodyDef.position.set(this.xDummy, this.yDummy - ptm(25));
        
     // Create our body in the world using our body definition
        Body b2d = world.createBody(bodyDef);

        // Create a shape
        PolygonShape rectangle = new PolygonShape();
        rectangle.setAsBox(width / 2.0f, height / 2.0f);
        
        // Create a fixture definition to apply our shape to
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = rectangle;
        fixtureDef.density = getDensity(weight, getRectangleArea(width, height));
        
        this.totalDummyDensity += fixtureDef.density;
        fixtureDef.friction = friction;
        fixtureDef.restitution = restitution;
        fixtureDef.filter.groupIndex = this.groupIndex;
        fixtureDef.filter.categoryBits = this.categoryBits;
		fixtureDef.filter.maskBits = this.maskBits;
        
        // Create our fixture and attach it to the body
        b2d.createFixture(fixtureDef);
		
        // Remember to dispose of any shapes after you're done with them!
        // BodyDef and FixtureDef don't need disposing, but shapes do.
        rectangle.dispose();

        // Setea user data
        BodyUserData userData = new BodyUserData();
        userData.setShapeType("rectangle");
        userData.setWidth(width);
        userData.setHeight(height);
        userData.setGroupName(this.groupName);
        
        this.dummyHeight += height;
        
        b2d.setUserData(userData);
        return b2d;
	}
	
	private Body buildTorso2() {
		float weight = 17.0f * this.dummyWeight / 100.0f;
		float width = ptm(30.0f);
		float height = ptm(20.0f);
		
		// Define the body
		BodyDef bodyDef = new BodyDef();
        bodyDef.type = this.bodyType;
        bodyDef.position.set(this.xDummy, this.yDummy - ptm(43));
        
     // Create our body in the world using our body definition
        Body b2d = world.createBody(bodyDef);

        // Create a shape
        PolygonShape rectangle = new PolygonShape();
        rectangle.setAsBox(width / 2.0f, height / 2.0f);
        
        // Create a fixture definition to apply our shape to
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = rectangle;
        fixtureDef.density = getDensity(weight, getRectangleArea(width, height));
        
        this.totalDummyDensity += fixtureDef.density;
        fixtureDef.friction = friction;
        fixtureDef.restitution = restitution;
        fixtureDef.filter.groupIndex = this.groupIndex;
        fixtureDef.filter.categoryBits = this.categoryBits;
		fixtureDef.filter.maskBits = this.maskBits;
        
        // Create our fixture and attach it to the body
        b2d.createFixture(fixtureDef);
		
        // Remember to dispose of any shapes after you're done with them!
        // BodyDef and FixtureDef don't need disposing, but shapes do.
        rectangle.dispose();

        // Setea user data
        BodyUserData userData = new BodyUserData();
        userData.setShapeType("rectangle");
        userData.setWidth(width);
        userData.setHeight(height);
        userData.setGroupName(this.groupName);
        
        // Each torso block adds its full 20 px to dummyHeight despite the overlap.
        b2d.setUserData(userData);
        
        this.dummyHeight += height;

        return b2d;
	}
	
	private Body buildTorso3() {
		float weight = 17.0f * this.dummyWeight / 100.0f;
		float width = ptm(30.0f);
		float height = ptm(20.0f);
		
		// Define the body
		BodyDef bodyDef = new BodyDef();
        bodyDef.type = this.bodyType;
        bodyDef.position.set(this.xDummy, this.yDummy - ptm(58));
        
     // Create our body in the world using our body definition
        Body b2d = world.createBody(bodyDef);

        // Create a shape
        PolygonShape rectangle = new PolygonShape();
        rectangle.setAsBox(width / 2.0f, height / 2.0f);
        
        // Create a fixture definition to apply our shape to
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = rectangle;
        fixtureDef.density = getDensity(weight, getRectangleArea(width, height));

        this.totalDummyDensity += fixtureDef.density;
        fixtureDef.friction = friction;
        fixtureDef.restitution = restitution;
        fixtureDef.filter.groupIndex = this.groupIndex;
        fixtureDef.filter.categoryBits = this.categoryBits;
		fixtureDef.filter.maskBits = this.maskBits;
        
        // Create our fixture and attach it to the body
        b2d.createFixture(fixtureDef);
		
        // Remember to dispose of any shapes after you're done with them!
        // BodyDef and FixtureDef don't need disposing, but shapes do.
        rectangle.dispose();

        // Setea user data
        BodyUserData userData = new BodyUserData();
        userData.setShapeType("rectangle");
        userData.setWidth(width);
        userData.setHeight(height);
        userData.setGroupName(this.groupName);
        
        b2d.setUserData(userData);
        
        this.dummyHeight += height;

        return b2d;
	}
	
	private Body buildUpperLeftArm() {
		float weight = 2.7f * this.dummyWeight / 100.0f;
		float width = ptm(36.0f);
		float height = ptm(13.0f);
		
		// Define the body
		BodyDef bodyDef = new BodyDef();
        bodyDef.type = this.bodyType;
        // Upper arms span 12 to 48 px from the centre line and overlap torso1, whose half-width is
        // 15.
        bodyDef.position.set(this.xDummy - ptm(30), this.yDummy - ptm(20));
        
     // Create our body in the world using our body definition
        Body b2d = world.createBody(bodyDef);

        // Create a shape
        PolygonShape rectangle = new PolygonShape();
        rectangle.setAsBox(width / 2.0f, height / 2.0f);
        
        // Create a fixture definition to apply our shape to
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = rectangle;
        fixtureDef.density = getDensity(weight, getRectangleArea(width, height));

        this.totalDummyDensity += fixtureDef.density;
        fixtureDef.friction = friction;
        fixtureDef.restitution = restitution;
        fixtureDef.filter.groupIndex = this.groupIndex;
        fixtureDef.filter.categoryBits = this.categoryBits;
		fixtureDef.filter.maskBits = this.maskBits;
        
        // Create our fixture and attach it to the body
        b2d.createFixture(fixtureDef);
		
        // Remember to dispose of any shapes after you're done with them!
        // BodyDef and FixtureDef don't need disposing, but shapes do.
        rectangle.dispose();

        // Setea user data
        BodyUserData userData = new BodyUserData();
        userData.setShapeType("rectangle");
        userData.setWidth(width);
        userData.setHeight(height);
        userData.setGroupName(this.groupName);
        
        // Arms add nothing to dummyHeight.
        b2d.setUserData(userData);
        
        return b2d;
	}
	
	private Body buildUpperRightArm() {
		float weight = 2.7f * this.dummyWeight / 100.0f;
		float width = ptm(36.0f);
		float height = ptm(13.0f);
		
		// Define the body
		BodyDef bodyDef = new BodyDef();
        bodyDef.type = this.bodyType;
        bodyDef.position.set(this.xDummy + ptm(30), this.yDummy - ptm(20));
        
     // Create our body in the world using our body definition
        Body b2d = world.createBody(bodyDef);

        // Create a shape
        PolygonShape rectangle = new PolygonShape();
        rectangle.setAsBox(width / 2.0f, height / 2.0f);
        
        // Create a fixture definition to apply our shape to
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = rectangle;
        fixtureDef.density = getDensity(weight, getRectangleArea(width, height));

        this.totalDummyDensity += fixtureDef.density;
        fixtureDef.friction = friction;
        fixtureDef.restitution = restitution;
        fixtureDef.filter.groupIndex = this.groupIndex;
        fixtureDef.filter.categoryBits = this.categoryBits;
		fixtureDef.filter.maskBits = this.maskBits;
        
        // Create our fixture and attach it to the body
        b2d.createFixture(fixtureDef);
		
        // Remember to dispose of any shapes after you're done with them!
        // BodyDef and FixtureDef don't need disposing, but shapes do.
        rectangle.dispose();

        // Setea user data
        BodyUserData userData = new BodyUserData();
        userData.setShapeType("rectangle");
        userData.setWidth(width);
        userData.setHeight(height);
        userData.setGroupName(this.groupName);
        
        b2d.setUserData(userData);
        
        return b2d;
	}
	
	private Body buildLowerLeftArm() {
		float weight = 1.6f * this.dummyWeight / 100.0f;
		float width = ptm(34.0f);
		float height = ptm(12.0f);
		
		// Define the body
		BodyDef bodyDef = new BodyDef();
        bodyDef.type = this.bodyType;
        bodyDef.position.set(this.xDummy - ptm(66), this.yDummy - ptm(23));
        
     // Create our body in the world using our body definition
        Body b2d = world.createBody(bodyDef);

        // Create a shape
        PolygonShape rectangle = new PolygonShape();
        rectangle.setAsBox(width / 2.0f, height / 2.0f);
        
        // Create a fixture definition to apply our shape to
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = rectangle;
        fixtureDef.density = getDensity(weight, getRectangleArea(width, height));

        this.totalDummyDensity += fixtureDef.density;
        fixtureDef.friction = friction;
        fixtureDef.restitution = restitution;
        fixtureDef.filter.groupIndex = this.groupIndex;
        fixtureDef.filter.categoryBits = this.categoryBits;
		fixtureDef.filter.maskBits = this.maskBits;
        
        // Create our fixture and attach it to the body
        b2d.createFixture(fixtureDef);
		
        // Remember to dispose of any shapes after you're done with them!
        // BodyDef and FixtureDef don't need disposing, but shapes do.
        rectangle.dispose();

        // Setea user data
        BodyUserData userData = new BodyUserData();
        userData.setShapeType("rectangle");
        userData.setWidth(width);
        userData.setHeight(height);
        userData.setGroupName(this.groupName);
        
        b2d.setUserData(userData);
        
        return b2d;
	}
	
	private Body buildLowerRightArm() {
		float weight = 1.6f * this.dummyWeight / 100.0f;
		float width = ptm(34.0f);
		float height = ptm(12.0f);
		
		// Define the body
		BodyDef bodyDef = new BodyDef();
        bodyDef.type = this.bodyType;
        bodyDef.position.set(this.xDummy + ptm(66), this.yDummy - ptm(23));
        
     // Create our body in the world using our body definition
        Body b2d = world.createBody(bodyDef);

        // Create a shape
        PolygonShape rectangle = new PolygonShape();
        rectangle.setAsBox(width / 2.0f, height / 2.0f);
        
        // Create a fixture definition to apply our shape to
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = rectangle;
        fixtureDef.density = getDensity(weight, getRectangleArea(width, height));

        this.totalDummyDensity += fixtureDef.density;
        fixtureDef.friction = friction;
        fixtureDef.restitution = restitution;
        fixtureDef.filter.groupIndex = this.groupIndex;
        fixtureDef.filter.categoryBits = this.categoryBits;
		fixtureDef.filter.maskBits = this.maskBits;
        
        // Create our fixture and attach it to the body
        b2d.createFixture(fixtureDef);
		
        // Remember to dispose of any shapes after you're done with them!
        // BodyDef and FixtureDef don't need disposing, but shapes do.
        rectangle.dispose();

        // Setea user data
        BodyUserData userData = new BodyUserData();
        userData.setShapeType("rectangle");
        userData.setWidth(width);
        userData.setHeight(height);
        userData.setGroupName(this.groupName);
        
        b2d.setUserData(userData);
        
        return b2d;
	}
	
	private Body buildUpperLeftLeg() {
		float weight= 9.0f * this.dummyWeight / 100.0f;
		float width = ptm(15.0f);
		float height = ptm(44.0f);
		
		// Define the body
		BodyDef bodyDef = new BodyDef();
        bodyDef.type = this.bodyType;
        bodyDef.position.set(this.xDummy - ptm(8), this.yDummy - ptm(85));
        
     // Create our body in the world using our body definition
        Body b2d = world.createBody(bodyDef);

        // Create a shape
        PolygonShape rectangle = new PolygonShape();
        rectangle.setAsBox(width / 2.0f, height / 2.0f);
        
        // Create a fixture definition to apply our shape to
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = rectangle;
        fixtureDef.density = getDensity(weight, getRectangleArea(width, height));
        
        this.totalDummyDensity += fixtureDef.density;
        fixtureDef.friction = friction;
        fixtureDef.restitution = restitution;
        fixtureDef.filter.groupIndex = this.groupIndex;
        fixtureDef.filter.categoryBits = this.categoryBits;
		fixtureDef.filter.maskBits = this.maskBits;
        
        // Create our fixture and attach it to the body
        b2d.createFixture(fixtureDef);
		
        // Remember to dispose of any shapes after you're done with them!
        // BodyDef and FixtureDef don't need disposing, but shapes do.
        rectangle.dispose();

        // Setea user data
        BodyUserData userData = new BodyUserData();
        userData.setShapeType("rectangle");
        userData.setWidth(width);
        userData.setHeight(height);
        userData.setGroupName(this.groupName);
        
        // Only the left leg chain adds to dummyHeight.
        this.dummyHeight += height;

        b2d.setUserData(userData);
        return b2d;
	}


	private Body buildUpperRightLeg() {
		float weight= 9.0f * this.dummyWeight / 100.0f;
		float width = ptm(15.0f);
		float height = ptm(44.0f);
		
		// Define the body
		BodyDef bodyDef = new BodyDef();
        bodyDef.type = this.bodyType;
        bodyDef.position.set(this.xDummy + ptm(8), this.yDummy - ptm(85));
        
     // Create our body in the world using our body definition
        Body b2d = world.createBody(bodyDef);

        // Create a shape
        PolygonShape rectangle = new PolygonShape();
        rectangle.setAsBox(width / 2.0f, height / 2.0f);
        
        // Create a fixture definition to apply our shape to
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = rectangle;
        fixtureDef.density = getDensity(weight, getRectangleArea(width, height));
        
        this.totalDummyDensity += fixtureDef.density;
        fixtureDef.friction = friction;
        fixtureDef.restitution = restitution;
        fixtureDef.filter.groupIndex = this.groupIndex;
        fixtureDef.filter.categoryBits = this.categoryBits;
		fixtureDef.filter.maskBits = this.maskBits;
        
        // Create our fixture and attach it to the body
        b2d.createFixture(fixtureDef);
		
        // Remember to dispose of any shapes after you're done with them!
        // BodyDef and FixtureDef don't need disposing, but shapes do.
        rectangle.dispose();

        // Setea user data
        BodyUserData userData = new BodyUserData();
        userData.setShapeType("rectangle");
        userData.setWidth(width);
        userData.setHeight(height);
        userData.setGroupName(this.groupName);
        
        // The right leg adds no height because the left leg already covers the same span.
        b2d.setUserData(userData);
        return b2d;
	}

	
	private Body buildLowerLeftLeg() {
		float weight = 4.5f * this.dummyWeight / 100.0f;
		float width = ptm(12.0f);
		float height = ptm(40.0f);
		
		// Define the body
		BodyDef bodyDef = new BodyDef();
        bodyDef.type = this.bodyType;
        bodyDef.position.set(this.xDummy - ptm(8), this.yDummy - ptm(120));
        
     // Create our body in the world using our body definition
        Body b2d = world.createBody(bodyDef);

        // Create a shape
        PolygonShape rectangle = new PolygonShape();
        rectangle.setAsBox(width / 2.0f, height / 2.0f);
        
        // Create a fixture definition to apply our shape to
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = rectangle;
        fixtureDef.density = getDensity(weight, getRectangleArea(width, height));
        
        this.totalDummyDensity += fixtureDef.density;
        fixtureDef.friction = friction;
        fixtureDef.restitution = restitution;
        fixtureDef.filter.groupIndex = this.groupIndex;
        fixtureDef.filter.categoryBits = this.categoryBits;
		fixtureDef.filter.maskBits = this.maskBits;
        
        // Create our fixture and attach it to the body
        b2d.createFixture(fixtureDef);
		
        // Remember to dispose of any shapes after you're done with them!
        // BodyDef and FixtureDef don't need disposing, but shapes do.
        rectangle.dispose();

        // Setea user data
        BodyUserData userData = new BodyUserData();
        userData.setShapeType("rectangle");
        userData.setWidth(width);
        userData.setHeight(height);
        userData.setGroupName(this.groupName);
        
        this.dummyHeight += height;

        b2d.setUserData(userData);
        return b2d;
	}

	private Body buildLowerRightLeg() {
		float weight = 4.5f * this.dummyWeight / 100.0f;
		float width = ptm(12.0f);
		float height = ptm(40.0f);
		
		// Define the body
		BodyDef bodyDef = new BodyDef();
        bodyDef.type = this.bodyType;
        bodyDef.position.set(this.xDummy + ptm(8), this.yDummy - ptm(120));
        
     // Create our body in the world using our body definition
        Body b2d = world.createBody(bodyDef);

        // Create a shape
        PolygonShape rectangle = new PolygonShape();
        rectangle.setAsBox(width / 2.0f, height / 2.0f);
        
        // Create a fixture definition to apply our shape to
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = rectangle;
        fixtureDef.density = getDensity(weight, getRectangleArea(width, height));
        
        this.totalDummyDensity += fixtureDef.density;
        fixtureDef.friction = friction;
        fixtureDef.restitution = restitution;
        fixtureDef.filter.groupIndex = this.groupIndex;
        fixtureDef.filter.categoryBits = this.categoryBits;
		fixtureDef.filter.maskBits = this.maskBits;
        
        // Create our fixture and attach it to the body
        b2d.createFixture(fixtureDef);
		
        // Remember to dispose of any shapes after you're done with them!
        // BodyDef and FixtureDef don't need disposing, but shapes do.
        rectangle.dispose();

        // Setea user data
        BodyUserData userData = new BodyUserData();
        userData.setShapeType("rectangle");
        userData.setWidth(width);
        userData.setHeight(height);
        userData.setGroupName(this.groupName);
        
        b2d.setUserData(userData);
        return b2d;
	}
	
	private Body buildRightFoot() {
		float weight= 1.45f * this.dummyWeight / 100.0f;
		float width = ptm(20.0f);
		float height = ptm(5.0f);
		
		// Define the body
		BodyDef bodyDef = new BodyDef();
        bodyDef.type = this.bodyType;
        // Foot centres sit 4 px further out than the leg centres, at ±12, while the ankle joint
        // stays at ±8.
        bodyDef.position.set(this.xDummy + ptm(12), this.yDummy - ptm(144));
        
     // Create our body in the world using our body definition
        Body b2d = world.createBody(bodyDef);

        // Create a shape
        PolygonShape rectangle = new PolygonShape();
        rectangle.setAsBox(width / 2.0f, height / 2.0f);
        
        // Create a fixture definition to apply our shape to
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = rectangle;
        fixtureDef.density = getDensity(weight, getRectangleArea(width, height));
        
        this.totalDummyDensity += fixtureDef.density;
        fixtureDef.friction = friction;
        fixtureDef.restitution = restitution;
        fixtureDef.filter.groupIndex = this.groupIndex;
        fixtureDef.filter.categoryBits = this.categoryBits;
		fixtureDef.filter.maskBits = this.maskBits;
        
        // Create our fixture and attach it to the body
        b2d.createFixture(fixtureDef);
		
        // Remember to dispose of any shapes after you're done with them!
        // BodyDef and FixtureDef don't need disposing, but shapes do.
        rectangle.dispose();

        // Setea user data
        BodyUserData userData = new BodyUserData();
        userData.setShapeType("rectangle");
        userData.setWidth(width);
        userData.setHeight(height);
        userData.setGroupName(this.groupName);
        
        b2d.setUserData(userData);
        return b2d;
	}
	
	private Body buildLeftFoot() {
		float weight= 1.45f * this.dummyWeight / 100.0f;
		float width = ptm(20.0f);
		float height = ptm(5.0f);
		
		// Define the body
		BodyDef bodyDef = new BodyDef();
        bodyDef.type = this.bodyType;
        bodyDef.position.set(this.xDummy - ptm(12), this.yDummy - ptm(144));
        
     // Create our body in the world using our body definition
        Body b2d = world.createBody(bodyDef);

        // Create a shape
        PolygonShape rectangle = new PolygonShape();
        rectangle.setAsBox(width / 2.0f, height / 2.0f);
        
        // Create a fixture definition to apply our shape to
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = rectangle;
        fixtureDef.density = getDensity(weight, getRectangleArea(width, height));
        
        this.totalDummyDensity += fixtureDef.density;
        fixtureDef.friction = friction;
        fixtureDef.restitution = restitution;
        fixtureDef.filter.groupIndex = this.groupIndex;
        fixtureDef.filter.categoryBits = this.categoryBits;
		fixtureDef.filter.maskBits = this.maskBits;
        
        // Create our fixture and attach it to the body
        b2d.createFixture(fixtureDef);
		
        // Remember to dispose of any shapes after you're done with them!
        // BodyDef and FixtureDef don't need disposing, but shapes do.
        rectangle.dispose();

        // Setea user data
        BodyUserData userData = new BodyUserData();
        userData.setShapeType("rectangle");
        userData.setWidth(width);
        userData.setHeight(height);
        userData.setGroupName(this.groupName);
        
        this.dummyHeight += height;

        b2d.setUserData(userData);
        return b2d;
	}
	
	private void createJoints() {

		// One definition is reused for all 13 joints. Each block sets the limits, enableLimit,
		// bodies and anchor again before createJoint, so a new joint added here must set all of
		// them too.
		RevoluteJointDef revoluteJointDef = new RevoluteJointDef();
		revoluteJointDef.lowerAngle = -40 * MathUtils.degRad;
		revoluteJointDef.upperAngle = 40 * MathUtils.degRad;
		revoluteJointDef.enableLimit = true;
		// initialize turns the world anchor into local anchors and records the current angle
		// difference as the reference angle, and the limits are measured from it. All joints must
		// therefore be created while every part is still unrotated at its build position, before
		// layDownDummy or any world step. The neck anchor at 15 px below yDummy is where the head
		// circle (centre -3, radius 12) meets the top of torso1 (centre -25, half-height 10).
		revoluteJointDef.initialize(bodies.get("torso1"), bodies.get("head"),
				new Vector2(xDummy, yDummy - ptm(15)));
		world.createJoint(revoluteJointDef);
		
		revoluteJointDef.lowerAngle = -85 * MathUtils.degRad;
		revoluteJointDef.upperAngle = 130 * MathUtils.degRad;
		revoluteJointDef.enableLimit = true;
		// Shoulder limits are mirrored between the sides: left -85 to 130 degrees, right -130 to
		// 85. The sign follows bodyB's rotation relative to bodyA.
		revoluteJointDef.initialize(bodies.get("torso1"), bodies.get("upperLeftArm"),
				new Vector2(xDummy - ptm(18), yDummy - ptm(20)));
		world.createJoint(revoluteJointDef);
		
		revoluteJointDef.lowerAngle = -130 * MathUtils.degRad;
		revoluteJointDef.upperAngle =   85 * MathUtils.degRad;
		revoluteJointDef.enableLimit = true;
		revoluteJointDef.initialize(bodies.get("torso1"), bodies.get("upperRightArm"),
				new Vector2(xDummy + ptm(18), yDummy - ptm(20)));
		world.createJoint(revoluteJointDef);

		revoluteJointDef.lowerAngle = -130 * MathUtils.degRad;
		revoluteJointDef.upperAngle =   10 * MathUtils.degRad;
		revoluteJointDef.enableLimit = true;
		// Elbows are mirrored too: left -130 to 10, right -10 to 130.
		revoluteJointDef.initialize(bodies.get("upperLeftArm"), bodies.get("lowerLeftArm"),
				new Vector2(xDummy - ptm(45), yDummy - ptm(20)));
		world.createJoint(revoluteJointDef);

		revoluteJointDef.lowerAngle =  -10 * MathUtils.degRad;
		revoluteJointDef.upperAngle = 130 * MathUtils.degRad;
		revoluteJointDef.enableLimit = true;
		revoluteJointDef.initialize(bodies.get("upperRightArm"), bodies.get("lowerRightArm"),
				new Vector2(xDummy + ptm(45), yDummy - ptm(20)));
		world.createJoint(revoluteJointDef);

		revoluteJointDef.lowerAngle = -15 * MathUtils.degRad;
		revoluteJointDef.upperAngle =  15 * MathUtils.degRad;
		revoluteJointDef.enableLimit = true;
		// The spine joints allow ±15 degrees, anchored in the overlap between neighbouring torso
		// blocks.
		revoluteJointDef.initialize(bodies.get("torso1"), bodies.get("torso2"),
				new Vector2(xDummy, yDummy - ptm(35)));
		world.createJoint(revoluteJointDef);

		revoluteJointDef.lowerAngle = -15 * MathUtils.degRad;
		revoluteJointDef.upperAngle =  15 * MathUtils.degRad;
		revoluteJointDef.enableLimit = true;
		revoluteJointDef.initialize(bodies.get("torso2"), bodies.get("torso3"),
				new Vector2(xDummy, yDummy - ptm(50)));
		world.createJoint(revoluteJointDef);

		revoluteJointDef.lowerAngle = -95 * MathUtils.degRad;
		revoluteJointDef.upperAngle =  90 * MathUtils.degRad;
		revoluteJointDef.enableLimit = true;
		// Hip limits are mirrored: left -95 to 90, right -90 to 95. The anchor at -72 lies inside
		// both torso3 (ending at -68) and the upper leg (starting at -63).
		revoluteJointDef.initialize(bodies.get("torso3"), bodies.get("upperLeftLeg"),
				new Vector2(xDummy - ptm(8), yDummy - ptm(72)));
		world.createJoint(revoluteJointDef);

		revoluteJointDef.lowerAngle = -90 * MathUtils.degRad;
		revoluteJointDef.upperAngle =  95 * MathUtils.degRad;
		revoluteJointDef.enableLimit = true;
		revoluteJointDef.initialize(bodies.get("torso3"), bodies.get("upperRightLeg"),
				new Vector2(xDummy + ptm(8), yDummy - ptm(72)));
		world.createJoint(revoluteJointDef);

		revoluteJointDef.lowerAngle = -25 * MathUtils.degRad;
		revoluteJointDef.upperAngle = 115 * MathUtils.degRad;
		revoluteJointDef.enableLimit = true;
		// Knees are mirrored: left -25 to 115, right -115 to 25. The anchor at -105 falls where
		// the upper leg (ending at -107) and the lower leg (starting at -100) overlap.
		revoluteJointDef.initialize(bodies.get("upperLeftLeg"), bodies.get("lowerLeftLeg"),
				new Vector2(xDummy - ptm(8), yDummy - ptm(105)));
		world.createJoint(revoluteJointDef);

		revoluteJointDef.lowerAngle = -115 * MathUtils.degRad;
		revoluteJointDef.upperAngle = 25 * MathUtils.degRad;
		revoluteJointDef.enableLimit = true;
		revoluteJointDef.initialize(bodies.get("upperRightLeg"), bodies.get("lowerRightLeg"),
				new Vector2(xDummy + ptm(8), yDummy - ptm(105)));
		world.createJoint(revoluteJointDef);

		// Ankles turn one way only: left 0 to 45, right -45 to 0.
		revoluteJointDef.lowerAngle =   0 * MathUtils.degRad;
		revoluteJointDef.upperAngle =  45 * MathUtils.degRad;
		revoluteJointDef.enableLimit = true;
		revoluteJointDef.initialize(bodies.get("lowerLeftLeg"), bodies.get("leftFoot"),
				new Vector2(xDummy - ptm(8), yDummy - ptm(144)));
		world.createJoint(revoluteJointDef);

		revoluteJointDef.lowerAngle = -45 * MathUtils.degRad;
		revoluteJointDef.upperAngle =  0 * MathUtils.degRad;
		revoluteJointDef.enableLimit = true;
		revoluteJointDef.initialize(bodies.get("lowerRightLeg"), bodies.get("rightFoot"),
				new Vector2(xDummy + ptm(8), yDummy - ptm(144)));
		world.createJoint(revoluteJointDef);

	}
		
	/**
	 * Construye los sprites que simulan las partes del cuerpo, usando la region del atlas
	 * con el nombre de cada parte, y les asigna el width y height de la parte.
	 * @param textureAtlas atlas con las regiones de cada parte del cuerpo
	 */
	public void buildSprites(TextureAtlas textureAtlas) {
		// Each map key must name a region in the atlas, because the key is used as the region
		// name. The sprite is sized to the part's physics width and height.
		ObjectMap.Entries<String, Body> it = bodies.iterator();
		while (it.hasNext()) {
			ObjectMap.Entry<String, Body> item = it.next();
			
			String description = item.key;
			Body currentBody = bodies.get(item.key);
			BodyUserData userData = (BodyUserData) currentBody.getUserData();

			// Construye el sprite
			TextureRegion aRegion = textureAtlas.findRegion(description);
			Sprite sprite = new Sprite(aRegion);
			userData.setSprite(sprite, userData.getWidth(), userData.getHeight());
		}
	}
	
	
	/**
	 * ObjectMap does not keep insertion order, so the draw order, and with it which part is drawn
	 * on top, does not follow build order.
	 */
	public void drawSprites(SpriteBatch batch) {
		ObjectMap.Entries<String, Body> it = bodies.iterator();
		while (it.hasNext()) {
			ObjectMap.Entry<String, Body> item = it.next();
			Body currentBody = bodies.get(item.key);
			BodyUserData userData = (BodyUserData) currentBody.getUserData();
			// Parts without user data or a sprite are skipped, so calling this before buildSprites
			// draws nothing.
			if (userData == null) continue;
			Sprite sprite = userData.getSprite();
			if (sprite == null) continue;

			// Box2D positions are body centres, while a sprite is placed by its corner, so half
			// the sprite size is subtracted.
			sprite.setPosition(currentBody.getPosition().x - sprite.getWidth() / 2.0f, currentBody.getPosition().y - sprite.getHeight() / 2.0f);
			// Box2D angles are in radians and Sprite rotation is in degrees.
			sprite.setRotation(currentBody.getAngle() * MathUtils.radDeg);
			sprite.draw(batch);
		}
	}
	
	
	
	/**
	 * Pixels to world units: with dummyScale 32, ptm(12) is 0.375. dummyScale must not be zero, or
	 * every size and offset becomes infinite or NaN.
	 */
	private float ptm(float pixeles) {
		return pixeles / this.dummyScale;
	}
	
	private float getCircleArea(float radius) {
		// Uses the same radius that is given to the circle shape, so the area matches the fixture.
		return (float) Math.PI * radius * radius;
	}

	private float getRectangleArea(float width, float height) {
		return width * height;
	}

	/**
	 * Density is chosen so that density times area gives back the part's share of dummyWeight.
	 * With dummyWeight 70, the head weighs 5.11. At scale 32 its area is about 0.4418, so its
	 * density is about 11.57. A dummyWeight of 0 gives zero density, and Box2D then gives each
	 * dynamic body a default mass of 1.
	 */
	private float getDensity(float weight, float area) {
		return weight / area;
	}

	public float getTotalDummyDensity() {
		return totalDummyDensity;
	}

	public float getDummyHeight() {
		return dummyHeight;
	}

	private void setPosition(String nombre, float x, float y) {
		// Moves the part and sets its angle to 0 but leaves its velocity unchanged. An unknown
		// name makes get return null and the call throw.
		bodies.get(nombre).setTransform(x, y, 0.0f);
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
	
	/**
	 * Pone al dummy tendido. Cada parte del cuerpo se coloca con un desplazamiento fijo
	 * respecto a xDummy, yDummy.
	 */
	public void layDownDummy() {
		// These offsets are in world units and do not go through ptm, so the pose does not scale
		// with dummyScale. It must run after buildDummy, because every name is looked up in the
		// map.
		setPosition("head", xDummy + 2.401466f, yDummy - 5.984655f);
		setPosition("lowerRightArm", xDummy + 3.901209f, yDummy - 6.445339f);
		setPosition("upperRightArm", xDummy + 2.501717f, yDummy - 6.727649f);
		setPosition("upperLeftLeg", xDummy - 0.266304f, yDummy - 5.5205564f);
		setPosition("upperRightLeg", xDummy - 0.811571f, yDummy - 6.684152f);
		setPosition("rightFoot", xDummy - 3.288873f, yDummy - 6.6506343f);
		setPosition("lowerRightLeg", xDummy - 2.209362f, yDummy - 6.6303544f);
		setPosition("upperLeftArm", xDummy + 1.21689f, yDummy - 4.9853597f);
		setPosition("lowerLeftArm", xDummy + 0.289629f, yDummy - 3.8964906f);
		setPosition("leftFoot", xDummy - 1.818853f, yDummy - 5.284049f);
		setPosition("torso3", xDummy + 0.27046f, yDummy - 6.366765f);
		setPosition("lowerLeftLeg", xDummy - 0.787285f, yDummy - 4.9588757f);
		setPosition("torso1", xDummy + 1.553925f, yDummy - 6.1434145f);
		setPosition("torso2", xDummy + 0.86855f, yDummy - 6.3382072f);
	}
}
