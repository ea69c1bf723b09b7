/*
 * Creates Box2D bodies that each have one fixture, stores the creation parameters in a
 * BodyUserData attached to the body, and draws the bodies' sprites each frame. The shape builders
 * are the base that the chain builders call for every segment and end body. buildChainAndBodyEnds
 * builds the two end bodies, then buildChain links segments between them with revolute joints from
 * JointBuilder. addSpriteToBody must run after a body's BodyUserData holds its texture name, shape
 * type and size, because it reads them to create the sprite it stores back in that user data. The
 * draw methods then place that sprite at the body's position and angle, and removeAllWorldbodies
 * destroys every body with its joints.
 */
package com.blogspot.solveno.freethedummy;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonRegion;
import com.badlogic.gdx.graphics.g2d.PolygonSprite;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ShortArray;

/**
 * Has no fields. The instance methods use this only to call each other, and every method used
 * while rendering or clearing the world is static.
 */
public class BodyBuilder {

	// the edge is built horizontally around its midpoint and then rotated to match the two end points
	public Body buildEdgeBody( World world, BodyDef.BodyType bodyType, float x1, float y1, float x2, float y2, float density, float restitution, float friction, Boolean isSensor) {
							
	    BodyDef bd = new BodyDef();
	    bd.type = bodyType;
	    float px = (x1 + x2)/2f;
	    float py = (y1 + y2)/2f;
	    // Distance between the end points. For example, (0,0) to (3,4) gives 5, so the edge spans
	    // -2.5 to 2.5 on the local x axis around the body position (1.5, 2).
	    float bodyLength = (float)Math.sqrt( (x1-x2) * (x1-x2) + (y1-y2) * (y1-y2));
	    bd.position.set(px,py);
	    bd.angle = 0;
	    Body body = world.createBody(bd);

	    FixtureDef fixtureDef = new FixtureDef();
	    fixtureDef.density = density;
	    fixtureDef.restitution = restitution;
	    fixtureDef.friction = friction;
	    		
	    EdgeShape es = new EdgeShape();
		es.set(-bodyLength/2f, 0f, bodyLength/2f, 0f);
	    fixtureDef.shape = es;
	    fixtureDef.isSensor = isSensor;
		body.createFixture(fixtureDef);
		// The fixture keeps its own copy of the shape, so the native shape can be freed right
		// after createFixture.
		fixtureDef.shape.dispose();

		// Turns the horizontal edge onto the segment. For (0,0) to (3,4) the angle is atan2(4,3),
		// about 0.93 rad, which brings the local ends back onto the given points.
		body.setTransform(px, py, MathUtils.atan2(y2-y1, x2-x1));

		// The user data keeps the midpoint but no length or angle, so the end points cannot be
		// rebuilt from it alone.
		BodyUserData bodyUserData = new BodyUserData();
		bodyUserData.setBodyType(bodyType);
		bodyUserData.setShapeType("edge");
		bodyUserData.setX(px);
		bodyUserData.setY(py);
		bodyUserData.setDensity(density);
		bodyUserData.setRestitution(restitution);
		bodyUserData.setFriction(friction);
		bodyUserData.setIsSensor(isSensor);

		body.setUserData( bodyUserData );

		return body; 
	}

	/**
	 * Treats (x, y) as the lower-left corner of an axis-aligned box of width by height, sets no
	 * collision filter, and returns the body centred on that box.
	 */
	public Body buildRectangleBody( World world, BodyDef.BodyType bodyType, float x, float y, float width, float height, float density, float restitution, float friction, Boolean isSensor) {

		// create body definition
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = bodyType;
		
		// set body position
		bodyDef.position.set(x, y);

		// create body
		Body body = world.createBody(bodyDef);
				
		// create fixture (with height & density)
	    FixtureDef fixtureDef = new FixtureDef();
	    fixtureDef.density = density;
	    fixtureDef.restitution = restitution;
	    fixtureDef.friction = friction;
	    PolygonShape shape = new PolygonShape();
		// setAsBox takes half extents, so the box spans the full width and height around the body
		// origin.
		shape.setAsBox(width/2f, height/2f);
		fixtureDef.shape = shape;
		fixtureDef.isSensor = isSensor;
	    body.createFixture( fixtureDef );

    	// Moves the body from the corner to the box centre. For example, x=2, y=3, width 4, height
    	// 2 puts the body at (4, 4), with the box spanning 2..6 by 3..5. Without this step the
    	// body origin would sit on the corner and the box would overhang it by half its size.
    	body.setTransform(new Vector2(x + width/2, y + height/2), 0);

	    // dispose shape
		shape.dispose();

	    BodyUserData bodyUserData = new BodyUserData();
	    bodyUserData.setBodyType(bodyType);
	    bodyUserData.setShapeType("rectangle");
	    // Stores the corner the caller gave, not the centre the body now sits at.
	    bodyUserData.setX(x);
	    bodyUserData.setY(y);
	    bodyUserData.setWidth(width);
	    bodyUserData.setHeight(height);
	    bodyUserData.setDensity(density);
	    bodyUserData.setRestitution(restitution);
	    bodyUserData.setFriction(friction);
	    bodyUserData.setIsSensor(isSensor);

	    body.setUserData(bodyUserData );

		return body; 
	}

	/**
	 * Uses the same corner convention as the other overload, and adds a rotation in radians plus
	 * the collision filter bits.
	 */
	public Body buildRectangleBody( World world, BodyDef.BodyType bodyType, float x, float y, float width, float height, float rotacion, float density, float restitution, float friction, short categoryBits, short maskBits, short groupIndex, Boolean isSensor) {

		// create body definition
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = bodyType;
		
		// set body position
		bodyDef.position.set(x, y);

		// create body
		Body body = world.createBody(bodyDef);
				
		// create fixture (with height & density)
	    FixtureDef fixtureDef = new FixtureDef();
	    fixtureDef.density = density;
	    fixtureDef.restitution = restitution;
	    fixtureDef.friction = friction;
	    fixtureDef.filter.categoryBits = categoryBits;
	    fixtureDef.filter.maskBits = maskBits;
	    fixtureDef.filter.groupIndex = groupIndex;
	    fixtureDef.isSensor = isSensor;
	    PolygonShape shape = new PolygonShape();
		shape.setAsBox(width/2f, height/2f);
		fixtureDef.shape = shape;
		body.createFixture( fixtureDef );

    	// The rotation is applied about the box centre, so the corner passed in is where the
    	// unrotated box would start.
    	body.setTransform(new Vector2(x + width/2, y + height/2), rotacion);

	    // dispose shape
		shape.dispose();

	    BodyUserData bodyUserData = new BodyUserData();
	    bodyUserData.setBodyType(bodyType);
	    bodyUserData.setShapeType("rectangle");
	    bodyUserData.setX(x);
	    bodyUserData.setY(y);
	    bodyUserData.setWidth(width);
	    bodyUserData.setHeight(height);
	    bodyUserData.setDensity(density);
	    bodyUserData.setRestitution(restitution);
	    bodyUserData.setFriction(friction);
	    bodyUserData.setCategoryBits(categoryBits);
	    bodyUserData.setMaskBits(maskBits);
	    bodyUserData.setGroupIndex(groupIndex);
	    bodyUserData.setIsSensor(isSensor);

	    body.setUserData(bodyUserData );

		return body; 
	}

	/**
	 * Vertices are a flat x, y array in body-local coordinates. No position is set, so the body
	 * sits at the world origin and the vertices also match world coordinates until the body moves.
	 */
	public Body buildPolygonBody( World world, BodyDef.BodyType bodyType, float vertices[], float density, float restitution, float friction, Boolean isSensor) {

		BodyDef bodyDef = new BodyDef();
	    bodyDef.type = bodyType;
	    
	    // create shape
	    PolygonShape polygonShape = new PolygonShape();
		// The shape is filled before the body exists; it only has to be valid when createFixture
		// copies it.
		polygonShape.set( vertices );

	    // create body 
	    Body body = world.createBody(bodyDef);
	    
	    // create fixture
	    FixtureDef fixtureDef = new FixtureDef();
	    fixtureDef.shape = polygonShape;
	    fixtureDef.density = density;
	    fixtureDef.restitution = restitution;
	    fixtureDef.friction = friction;
	    fixtureDef.isSensor = isSensor;
		
	    body.createFixture( fixtureDef );

		// dispose shape
		polygonShape.dispose();
		
	    // Records no position or size, because the vertices alone define the shape;
	    // addSpriteToBody reads them back from the fixture.
	    BodyUserData bodyUserData = new BodyUserData();
	    bodyUserData.setBodyType(bodyType);
	    bodyUserData.setShapeType("polygon");
	    bodyUserData.setDensity(density);
	    bodyUserData.setRestitution(restitution);
	    bodyUserData.setFriction(friction);
	    bodyUserData.setIsSensor(isSensor);
			    
	    body.setUserData(bodyUserData );
	    
		return body; 
	}

	/**
	 * Builds the same polygon as the previous overload, with a collision filter on the fixture.
	 */
	public Body buildPolygonBody( World world, BodyDef.BodyType bodyType, float vertices[], float density, float restitution, float friction, short categoryBits, short maskBits, short groupIndex, Boolean isSensor ) {

		BodyDef bodyDef = new BodyDef();
	    bodyDef.type = bodyType;
	    
	    // create shape
	    PolygonShape polygonShape = new PolygonShape();
		polygonShape.set( vertices );

	    // create body 
	    Body body = world.createBody(bodyDef);
	    
	    // create fixture
	    FixtureDef fixtureDef = new FixtureDef();
	    fixtureDef.shape = polygonShape;
	    fixtureDef.density = density;
	    fixtureDef.restitution = restitution;
	    fixtureDef.friction = friction;
	    fixtureDef.filter.categoryBits = categoryBits;
	    fixtureDef.filter.maskBits = maskBits;
	    fixtureDef.filter.groupIndex = groupIndex;
	    fixtureDef.isSensor = isSensor;
	    
		
	    body.createFixture( fixtureDef );

		// dispose shape
		polygonShape.dispose();
		
	    BodyUserData bodyUserData = new BodyUserData();
	    bodyUserData.setBodyType(bodyType);
	    bodyUserData.setShapeType("polygon");
	    bodyUserData.setDensity(density);
	    bodyUserData.setRestitution(restitution);
	    bodyUserData.setFriction(friction);
	    bodyUserData.setCategoryBits(categoryBits);
	    bodyUserData.setMaskBits(maskBits);
	    bodyUserData.setGroupIndex(groupIndex);
	    bodyUserData.setIsSensor(isSensor);
			    
	    body.setUserData(bodyUserData);
	    
		return body;
	}

	/**
	 * Centres the circle at (x, y), unlike the rectangle builders, which take a corner. It stores
	 * the diameter as both width and height, so radius 0.5 gives width and height 1.
	 */
	public Body buildCircleBody( World world, BodyDef.BodyType bodyType, float x, float y, float radius, float density, float restitution, float friction, Boolean isSensor) {
	    
	    BodyUserData bodyUserData = new BodyUserData();
	    bodyUserData.setBodyType(bodyType);
	    bodyUserData.setShapeType("circle");
	    bodyUserData.setX(x);
	    bodyUserData.setY(y);
	    bodyUserData.setWidth(2f*radius);
	    bodyUserData.setHeight(2f*radius);
	    bodyUserData.setDensity(density);
	    bodyUserData.setRestitution(restitution);
	    bodyUserData.setFriction(friction);
	    bodyUserData.setIsSensor(isSensor);
				    
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = bodyType;
		bodyDef.position.set( x, y );
		
	    Body body = world.createBody(bodyDef);
			    	    
	    FixtureDef fixtureDef = new FixtureDef();
	    fixtureDef.density = density;
	    fixtureDef.restitution = restitution;
	    fixtureDef.friction = friction;
	    fixtureDef.isSensor = isSensor;
	    
		CircleShape shape = new CircleShape();
		shape.setRadius( radius );	
	
		fixtureDef.shape = shape;
		body.createFixture( fixtureDef );

		body.setUserData( bodyUserData );
				
		shape.dispose();
			    
		return body;
	}

	/**
	 * Builds the same circle as the previous overload, with a collision filter on its fixture.
	 */
	public Body buildCircleBody( World world, BodyDef.BodyType bodyType, float x, float y, float radius, float density, float restitution, float friction, short categoryBits, short maskBits, short groupIndex, Boolean isSensor) {
	    
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = bodyType;
		bodyDef.position.set( x, y );
		Body body = world.createBody(bodyDef);
			    	    
	    FixtureDef fixtureDef = new FixtureDef();
	    fixtureDef.density = density;
	    fixtureDef.restitution = restitution;
	    fixtureDef.friction = friction;
	    
		CircleShape shape = new CircleShape();
		shape.setRadius( radius );	
	
		fixtureDef.shape = shape;
	    fixtureDef.filter.categoryBits = categoryBits;
	    fixtureDef.filter.maskBits = maskBits;
	    fixtureDef.filter.groupIndex = groupIndex;
	    fixtureDef.isSensor = isSensor;
		body.createFixture( fixtureDef );
				
		shape.dispose();

		BodyUserData bodyUserData = new BodyUserData();
	    bodyUserData.setBodyType( bodyType );
	    bodyUserData.setShapeType( "circle" );
	    bodyUserData.setX( x );
	    bodyUserData.setY( y );
	    bodyUserData.setWidth( 2f*radius );
	    bodyUserData.setHeight( 2f*radius );
	    bodyUserData.setDensity( density );
	    bodyUserData.setRestitution( restitution );
	    bodyUserData.setFriction( friction );
	    bodyUserData.setCategoryBits( categoryBits );
	    bodyUserData.setMaskBits( maskBits );
	    bodyUserData.setGroupIndex( groupIndex );
	    bodyUserData.setIsSensor(isSensor);

		body.setUserData( bodyUserData );

	    return body;
	}

	/**
	 * Builds an open chain through the flat x, y vertex list, in body-local coordinates, on a body
	 * at the world origin. createChain, unlike createLoop, does not join the last vertex back to
	 * the first.
	 */
	public Body buildPolylineBody( World world, BodyDef.BodyType bodyType, float vertices[], float density, float restitution, float friction, short categoryBits, short maskBits, short groupIndex, Boolean isSensor) {

		BodyDef bodyDef = new BodyDef();
	    bodyDef.type = bodyType;
	    
	    // create shape
	    ChainShape chainShape = new ChainShape();
	    chainShape.createChain( vertices );
		
	    // create body 
	    Body body = world.createBody(bodyDef);
	    
	    // create fixture
	    FixtureDef fixtureDef = new FixtureDef();
	    fixtureDef.shape = chainShape;
	    fixtureDef.density = density;
	    fixtureDef.restitution = restitution;
	    fixtureDef.friction = friction;
	    fixtureDef.filter.categoryBits = categoryBits;
	    fixtureDef.filter.maskBits = maskBits;
	    fixtureDef.filter.groupIndex = groupIndex;
	    fixtureDef.isSensor = isSensor;
		
	    body.createFixture( fixtureDef );

		// dispose shape
	    chainShape.dispose();
	    
	    // Records only the shape type and the material values; the vertices and filter bits are
	    // not kept in the user data.
	    BodyUserData bodyUserData = new BodyUserData();
	    bodyUserData.setBodyType(bodyType);
	    bodyUserData.setShapeType("polyline");
	    bodyUserData.setDensity(density);
	    bodyUserData.setRestitution(restitution);
	    bodyUserData.setFriction(friction);
	    bodyUserData.setIsSensor(isSensor);

	    body.setUserData( bodyUserData );

		return body;
	}
	
	//builds a closed ring of circular segments joined by revolute joints
	public Array<Body> buildChainRing( World world, TextureAtlas textureAtlas, float pivot1X, float pivot1Y, float pivot2X, float pivot2Y, BodyUserData segmentBodyUserData, float maxSegments, float pixelsPerTile, boolean verticalLink ){
		
		// The returned array holds only the segments made in the loop. The first segment, segm0,
		// is created and jointed but not added, so maxSegments 5 yields five bodies and an array
		// of four.
		Array<Body> chainRing = new Array<Body>();
		Body segm0Body = null;
		
		// Every segment starts at this same point; only the joints set their positions relative to
		// each other.
		float x = pivot1X;
		float y = pivot1Y;
		
		// A fresh user data holding only name, texture, shape and size replaces the one that
		// buildCircleBody attached, so the template's material values remain only in the fixture.
		BodyUserData segm0BodyUserData = new BodyUserData();
		segm0BodyUserData.setName("chainRingSegm0");
		segm0BodyUserData.setTextureName(segmentBodyUserData.getTextureName());
		segm0BodyUserData.setShapeType("circle");
		segm0BodyUserData.setWidth(segmentBodyUserData.getWidth());
		segm0BodyUserData.setHeight(segmentBodyUserData.getHeight());

		// The template's width is the circle's diameter, so half of it is passed as the radius.
		segm0Body = this.buildCircleBody(world, BodyDef.BodyType.DynamicBody, x, y, segmentBodyUserData.getWidth()/2f, segmentBodyUserData.getDensity(), segmentBodyUserData.getRestitution(), segmentBodyUserData.getFriction(), false);
		segm0Body.setUserData(segm0BodyUserData);

		// Must follow setUserData, because addSpriteToBody reads the texture name, shape type and
		// size from the user data now on the body.
		this.addSpriteToBody(world, textureAtlas, segm0Body, pixelsPerTile);

		//pan alineado verticalmente;
		//cada segmento tiene dos "patas" verticales o ejes para rotar sobre ellos
		//a partir de esa nueva pata (nuevo eje para rotar)
		//se construye el nuevo eslabon de la cadena 
		//si la rotacion se produce en el eje X
		//la nueva pata del nuevo segmento se construye en el eje Y

		Body link = segm0Body;

		// Anchor on the previous link that the next segment attaches to. It always sits on the
		// side opposite the segment's own stored anchor.
		Vector2 prevLocalAnchor;
				
		// With vertical links, each segment's own anchor is its top at (0, +r) and the next
		// segment attaches to its bottom at (0, -r), where r is half the width. Horizontal links
		// use left (-r, 0) and right (+r, 0), so width 1 gives anchors at ±0.5.
		if (verticalLink){
			segm0BodyUserData.setLocalAnchor(0, +segm0BodyUserData.getWidth()/2f);
			prevLocalAnchor = new Vector2(0, -segm0BodyUserData.getWidth()/2f);			
		}else{
			segm0BodyUserData.setLocalAnchor( -segm0BodyUserData.getWidth()/2f, 0);
			prevLocalAnchor = new Vector2( segm0BodyUserData.getWidth()/2f, 0);			
		}
		
		// Runs for i = 1 while i < maxSegments, so a fractional count rounds up. A maxSegments of
		// 1 or less creates only segm0, adds no joints and returns an empty array.
		for( int i = 1; i < maxSegments; i++ ){
			
			BodyUserData segmBodyUserData = new BodyUserData();
			segmBodyUserData.setName("chainRingSegm" + i);
			segmBodyUserData.setTextureName(segmentBodyUserData.getTextureName());
			segmBodyUserData.setShapeType("circle");
			segmBodyUserData.setWidth(segmentBodyUserData.getWidth());
			segmBodyUserData.setHeight(segmentBodyUserData.getHeight());
			
			Body segmentBody = this.buildCircleBody(world, BodyDef.BodyType.DynamicBody, x, y, segmentBodyUserData.getWidth()/2f, segmentBodyUserData.getDensity(), segmentBodyUserData.getRestitution(), segmentBodyUserData.getFriction(), false);

			if (verticalLink){
				segmBodyUserData.setLocalAnchor(0, + segmentBodyUserData.getWidth()/2f);								
			}else{
				segmBodyUserData.setLocalAnchor( - segmentBodyUserData.getWidth()/2f, 0);
			}
			
			segmentBody.setUserData(segmBodyUserData);
						
			this.addSpriteToBody(world, textureAtlas, segmentBody, pixelsPerTile);

			// Joins the new segment to the previous link, using prevLocalAnchor and the segment's
			// own stored anchor, with every remaining flag false and every remaining value zero.
			new JointBuilder().buildRevoluteJoint( world, segmentBody, link, prevLocalAnchor, segmBodyUserData.getLocalAnchor(), false, 0f, false, 0f, 0, false, 0, 0);

            chainRing.add( segmentBody );

            link = segmentBody;                
            
			// Resets the anchor for the next segment. Because all segments share the template
			// width, this is the same value it already holds.
			if (verticalLink){
				prevLocalAnchor.set( 0, - segmentBodyUserData.getWidth()/2f);												
			}else{
				prevLocalAnchor.set( segmentBodyUserData.getWidth()/2f, 0);									
			}
	          
			// close the ring by joining the last segment with the first one
			if( i+1 >= maxSegments ){
				 new JointBuilder().buildRevoluteJoint( world, segmentBody, segm0Body, prevLocalAnchor, segm0BodyUserData.getLocalAnchor(), false, 0f, false, 0f, 0, false, 0, 0);        
			}
		}
		
		return chainRing;
	}

	//builds a chain of rectangular segments hanging from the first body
	public Array<Body> buildChain( World world, TextureAtlas textureAtlas, Body firstBody, Vector2 firstBodyAnchor, Body lastBody, Vector2 lastBodyAnchor, BodyUserData segmentBodyUserData, float maxLength, float pixelsPerTile ){
		
		// Stays null when firstBody is null, so callers get null rather than an empty array in
		// that case.
		Array<Body> segments = null;
		Vector2 localAnchorSegmentB;
		Vector2 localAnchorSegmentA;
		
		if( firstBody != null ){
			
			segments = new Array<Body>();

			// Both end bodies must carry BodyUserData with x, y and a local anchor set. The start
			// point and the measured length come from that data, not from the bodies' current
			// positions.
			BodyUserData firstBodyUserData = (BodyUserData)firstBody.getUserData();
			BodyUserData lastBodyUserData = lastBody != null ? (BodyUserData)lastBody.getUserData() : null;
			
			// A negative maxLength together with a last body means the length is measured as the
			// distance between the two anchor points. For example, anchors at (0,5) and (3,9) give
			// 5.
			if( lastBody != null && maxLength < 0 ){
				
				maxLength = new Vector2(firstBodyUserData.getX() + firstBodyUserData.getLocalAnchor().x, firstBodyUserData.getY() + firstBodyUserData.getLocalAnchor().y  ).dst( new Vector2(lastBodyUserData.getX() + lastBodyUserData.getLocalAnchor().x, lastBodyUserData.getY() + lastBodyUserData.getLocalAnchor().y)  );					
			}
			
			Body segmentBody;
			Body link = firstBody;
		
			// A link wider than tall is horizontal and jointed a quarter width each side of its
			// centre; otherwise it is vertical and jointed a quarter height above and below. Width
			// 2 with height 0.5 gives anchors at (-0.5, 0) and (+0.5, 0).
			if( segmentBodyUserData.getWidth() > segmentBodyUserData.getHeight() ){
				localAnchorSegmentA = new Vector2( -segmentBodyUserData.getWidth()/4f, 0 );				
				// Copied because localAnchorSegmentB is overwritten with set() after the first
				// joint, which would otherwise change the caller's firstBodyAnchor.
				localAnchorSegmentB = new Vector2( firstBodyAnchor );								
			}else{
				localAnchorSegmentA = new Vector2 ( 0, segmentBodyUserData.getHeight()/4f );
				localAnchorSegmentB = new Vector2( firstBodyAnchor );
			}

			// Every segment is placed with its lower-left corner at the first body's anchor point;
			// the joints alone spread the segments out.
			float x = firstBodyUserData.getX() + firstBodyUserData.getLocalAnchor().x;
			float y = firstBodyUserData.getY() + firstBodyUserData.getLocalAnchor().y;
			
			// Adds one segment per pass whatever the segment size, so maxLength acts as a count
			// rounded up: 5 gives five segments, 3.2 gives four, and zero or less gives none.
			for( int i = 0; i < maxLength; i++ ){
				
				BodyUserData segmBodyUserData = new BodyUserData();
				segmBodyUserData.setName("segm" + i);
				segmBodyUserData.setTextureName(segmentBodyUserData.getTextureName());
				segmBodyUserData.setShapeType("rectangle");
				segmBodyUserData.setWidth(segmentBodyUserData.getWidth());
				segmBodyUserData.setHeight(segmentBodyUserData.getHeight());
				
				segmentBody = this.buildRectangleBody(world, BodyDef.BodyType.DynamicBody, x, y, segmentBodyUserData.getWidth(), segmentBodyUserData.getHeight(), segmentBodyUserData.getDensity(), segmentBodyUserData.getRestitution(), segmentBodyUserData.getFriction(), false);
				// Replaces the user data that buildRectangleBody attached. It must come before
				// addSpriteToBody, which reads texture, shape and size from it.
				segmentBody.setUserData(segmBodyUserData);
				
				this.addSpriteToBody(world, textureAtlas, segmentBody, pixelsPerTile);

				// The first pass joins the segment to firstBody at the copied firstBodyAnchor;
				// later passes join it to the previous segment's far anchor.
				new JointBuilder().buildRevoluteJoint( world, segmentBody, link, localAnchorSegmentA, localAnchorSegmentB, false, 0f, false, 0f, 0, false, 0, 0);
										
	            segments.add( segmentBody );
	
	            if( segmentBodyUserData.getWidth() > segmentBodyUserData.getHeight() ){
	            	localAnchorSegmentB.set( +segmentBodyUserData.getWidth()/4f, 0 );					
	            }else{
	            	localAnchorSegmentB.set( 0, -segmentBodyUserData.getHeight()/4f );
	            }
	            
	            link = segmentBody;                
	        }
		
			// connect the last segment with the last body            
			if( lastBody != null ){
				// If the loop made no segments, link is still firstBody and localAnchorSegmentB is
				// still firstBodyAnchor, so the two end bodies are joined directly.
				new JointBuilder().buildRevoluteJoint( world, link, lastBody, localAnchorSegmentB, lastBodyAnchor, false, 0f, false, 0f, 0, false, 0, 0);
			}
			
		}
		
        return segments;
	}

	public Array<Body> buildChainAndBodyEnds( World world, TextureAtlas textureAtlas, BodyUserData firstBodyUserData, Vector2 firstBodyAnchor, BodyUserData lastBodyUserData, Vector2 lastBodyAnchor, BodyUserData segmentBodyUserData, float maxLength, float pixelsPerTile ){
				
		// Returns null when lastBodyUserData is null and maxLength is negative. It also returns
		// null when the first shape type is not rectangle, circle or ellipse, since buildChain
		// then receives a null first body.
		Array<Body> segments = null;
		
		if( lastBodyUserData == null && maxLength < 0 ){
			System.out.println("buildChain => debe indicar un maxLength>0 si lastBodyUserData=null!");
			
		}else{
			
			Body firstBody = null;
			Body lastBody = null;
			
			// End bodies are built from their data's position, size and material, and never as
			// sensors. An ellipse becomes a circle whose radius is half its width.
			if( firstBodyUserData.getShapeType().equals("rectangle") )				
				firstBody = this.buildRectangleBody(world, firstBodyUserData.getBodyType(), firstBodyUserData.getX(), firstBodyUserData.getY(), firstBodyUserData.getWidth(), firstBodyUserData.getHeight(), firstBodyUserData.getDensity(), firstBodyUserData.getRestitution(), firstBodyUserData.getFriction(), false );

			if( firstBodyUserData.getShapeType().equals("circle") || firstBodyUserData.getShapeType().equals("ellipse") )
				firstBody = this.buildCircleBody(world, firstBodyUserData.getBodyType(), firstBodyUserData.getX(), firstBodyUserData.getY(), firstBodyUserData.getWidth()/2f, firstBodyUserData.getDensity(), firstBodyUserData.getRestitution(), firstBodyUserData.getFriction(), false);
				
			if( lastBodyUserData != null && lastBodyUserData.getShapeType().equals("rectangle") )
				lastBody = this.buildRectangleBody(world, lastBodyUserData.getBodyType(), lastBodyUserData.getX(), lastBodyUserData.getY(), lastBodyUserData.getWidth(), lastBodyUserData.getHeight(), lastBodyUserData.getDensity(), lastBodyUserData.getRestitution(), lastBodyUserData.getFriction(), false);			

			if( lastBodyUserData != null &&  (lastBodyUserData.getShapeType().equals("circle") || lastBodyUserData.getShapeType().equals("ellipse") ))
				lastBody = this.buildCircleBody(world, lastBodyUserData.getBodyType(), lastBodyUserData.getX(), lastBodyUserData.getY(), lastBodyUserData.getWidth()/2f, lastBodyUserData.getDensity(), lastBodyUserData.getRestitution(), lastBodyUserData.getFriction(), false);
				
			// Attaches the caller's own data objects in place of the ones the builders made, so
			// the local anchors set on them reach buildChain. No sprite is added to the end bodies
			// here.
			if( firstBody != null )
				firstBody.setUserData(firstBodyUserData);
			
			if( lastBody != null )
				lastBody.setUserData(lastBodyUserData);
						
			segments = this.buildChain(world, textureAtlas, firstBody, firstBodyAnchor, lastBody, lastBodyAnchor, segmentBodyUserData, maxLength, pixelsPerTile);			
		}
		
		return segments;
	}
	
	public static void addSpriteToBody(World world, TextureAtlas textureAtlas, Body body, float pixelsPerTile){

		// Does nothing for bodies without user data or with an empty texture name. Otherwise it
		// picks the kind of sprite from the shape type and stores it in the same user data.
		BodyUserData bodyUserData = (BodyUserData)body.getUserData();
		if( bodyUserData != null ){

			String textureName = bodyUserData.getTextureName();

			if (textureName.length() > 0 ){
				
				// A copy of the atlas region, since TextureRegion.flip toggles the current flip state
				// and the atlas region is shared by every body with this texture name.
				TextureRegion textureRegion = new TextureRegion( textureAtlas.findRegion( textureName ) );
				textureRegion.flip(bodyUserData.getTextureFlipX(), bodyUserData.getTextureFlipY());

				// A polygon body gets a PolygonSprite whose outline is its first fixture's
				// vertices in body-local coordinates, so the sprite rotates with the body around
				// the body origin.
				if( bodyUserData.getShapeType().equals("polygon") ){
					
					Vector2 tmp = new Vector2();
					
					Fixture f = body.getFixtureList().get(0);
					PolygonShape shape = (PolygonShape)f.getShape();
					float[] vertices = new float[shape.getVertexCount() * 2];

					int vcount = 0;
					for( int v = 0; v < shape.getVertexCount(); v++ ){
						shape.getVertex(v, tmp);
						vertices[vcount] = tmp.x;
						vertices[vcount+1] = tmp.y;
						vcount += 2;
					}

					// Ear clipping returns index triples into the vertex list; for example, a
					// four-vertex square gives two triangles, or six indices.
					EarClippingTriangulator triangulator = new EarClippingTriangulator();
					ShortArray triangleIndices = triangulator.computeTriangles(vertices);																											

				      //create the polygon from the textureRegion
				      PolygonRegion polyReg = new PolygonRegion(textureRegion, vertices, triangleIndices.toArray());

				      //Create a sprite
				      PolygonSprite polygonSprite = new PolygonSprite(polyReg);

				      bodyUserData.setPolygonSprite(polygonSprite, 0, 0 );
				    
				}else{

					// Polyline bodies get no sprite here.
					if( ! bodyUserData.getShapeType().equals("polyline") ){
						
						// An animated body needs a SpriteAnimated already on its user data as a
						// template. Its frame timing, on/off periods, frame count and play mode
						// are copied into a new one, scaled to the body size.
						if( bodyUserData.getIsAnimated() ){
						
							// Region width divided by frame count and pixelsPerTile gives one frame's
							// width in world units, and the scale fits it to the body width. For
							// example, a 256 px region with 4 frames and pixelsPerTile 32 gives a frame 2
							// units wide, so a body 1 unit wide gets scaleX 0.5.
							float scaleX = bodyUserData.getWidth() /(textureAtlas.findRegion( textureName ).getRegionWidth() / bodyUserData.getSpriteAnimated().getFramesCount() / pixelsPerTile);
							float scaleY = bodyUserData.getHeight() /(textureAtlas.findRegion( textureName ).getRegionHeight() / pixelsPerTile);
		
							SpriteAnimated sp = new SpriteAnimated( textureAtlas,
																	textureName,
																	bodyUserData.getSpriteAnimated().getFrameDuration(),
																	bodyUserData.getSpriteAnimated().getEnableOnOffPeriods(),
																	bodyUserData.getSpriteAnimated().getMinOnPeriod(),
																	bodyUserData.getSpriteAnimated().getMaxOnPeriod(),						
																	bodyUserData.getSpriteAnimated().getMinOffPeriod(),
																	bodyUserData.getSpriteAnimated().getMaxOffPeriod(),
																	bodyUserData.getSpriteAnimated().getFramesCount(),
																	scaleX,
																	scaleY,
																	bodyUserData.getSpriteAnimated().getPlayMode(),
																	pixelsPerTile);	
							
							bodyUserData.setSpriteAnimated(sp);
							body.setUserData(bodyUserData);
							
						}else{
						
							// Builds a static sprite from the flipped copy; setSprite is given the
							// body's width and height.
							Sprite s = new Sprite( textureRegion );
							bodyUserData.setSprite(s, bodyUserData.getWidth(), bodyUserData.getHeight());								
						}
						
					}

				}
				
				body.setUserData(bodyUserData);
			}
		}
	}
	
	public static void drawBodySprite( World world, SpriteBatch spriteBatch, Body body ) {

		BodyUserData bodyUserData = (BodyUserData)body.getUserData();
		if( bodyUserData != null ){

			Sprite sprite = bodyUserData.getSprite();

			if( sprite != null ){

				// Centres the sprite on the body position by subtracting half its size, and
				// converts Box2D's radians to the degrees that Sprite expects.
				sprite.setPosition( 
						body.getPosition().x - sprite.getWidth()/2f, 
						body.getPosition().y - sprite.getHeight()/2f);
				sprite.setRotation( MathUtils.radiansToDegrees * body.getAngle() );
				sprite.draw( spriteBatch );
			}
		}
		
	}

	public static void drawBodySprite( World world, PolygonSpriteBatch polygonSpriteBatch, Body body ) {

		BodyUserData bodyUserData = (BodyUserData)body.getUserData();
		if( bodyUserData != null ){

			PolygonSprite polygonSprite = bodyUserData.getPolygonSprite();

			if( polygonSprite != null ){

				polygonSprite.setPosition( body.getPosition().x, body.getPosition().y);
				// Origin 0,0 is the body origin, the point the polygon vertices are relative to,
				// so the sprite rotates exactly like the fixture.
				polygonSprite.setOrigin( 0, 0);
				polygonSprite.setRotation( MathUtils.radiansToDegrees * body.getAngle() );
				polygonSprite.draw( polygonSpriteBatch );
			}
		}
		
	}
	
	public static void drawBodySpriteAnimated ( World world, SpriteBatch spriteBatch, Body body, float delta ) {

		BodyUserData bodyUserData = (BodyUserData)body.getUserData();

		if( bodyUserData != null ){

			SpriteAnimated spriteAnimated = bodyUserData.getSpriteAnimated();

			if( spriteAnimated != null ){

				// Unlike drawBodySprite, the body position is passed without subtracting half the
				// size, and the rotation origin is the sprite's centre.
				spriteAnimated.setX( body.getPosition().x );
				spriteAnimated.setY( body.getPosition().y );
			    spriteAnimated.setOrigin(spriteAnimated.getWidth() / 2f, spriteAnimated.getHeight() / 2f); 								
				
				spriteAnimated.setRotation( MathUtils.radiansToDegrees * body.getAngle() );
				spriteAnimated.draw( spriteBatch );
				// Advances the animation after drawing, so each call shows the frame reached by
				// the previous call's delta.
				spriteAnimated.update( delta );
			}
		}
	}

	
	/**
	 * Collects every body into a fresh array on each call and chooses the animated or static path
	 * from the user data's flag. Bodies without user data are skipped.
	 */
	public static void drawAllBodiesSprites( World world, SpriteBatch spriteBatch, float delta ){

		Array<Body> bodies = new Array<Body>();
		world.getBodies( bodies );
		
		for( int i = 0; i < bodies.size; i++ ){
			
			BodyUserData bodyUserData = (BodyUserData)bodies.get( i ).getUserData();

			if( bodyUserData != null ){
				
				if( bodyUserData.getIsAnimated() ){
					drawBodySpriteAnimated ( world, spriteBatch, bodies.get(i), delta );

				}else{
					drawBodySprite( world, spriteBatch, bodies.get(i) );					
				}
			}
		}
	}

	/**
	 * Draws only polygon sprites. Bodies without user data or without a PolygonSprite are skipped
	 * inside drawBodySprite.
	 */
	public static void drawAllBodiesSprites( World world, PolygonSpriteBatch polygonSpriteBatch, float delta ){

		Array<Body> bodies = new Array<Body>();
		world.getBodies( bodies );
		
		for( int i = 0; i < bodies.size; i++ ){
			drawBodySprite( world, polygonSpriteBatch, bodies.get(i) );
		}
	}
	public static void drawAllPolylines( World world, ShapeRenderer shapeRenderer ) {
		
		Array<Body> bodies = new Array<Body>();
		world.getBodies( bodies );
		
		for( int i = 0; i < bodies.size; i++ ){
			
			BodyUserData bodyUserData = (BodyUserData)bodies.get(i).getUserData();
			
			if( bodyUserData != null ){
				
				// Draws each consecutive pair of vertices as a segment and leaves the shape open:
				// n vertices give n-1 segments, and fewer than two vertices draw nothing.
				if( bodyUserData.getVertices() != null ){
					
					Vector2[] verticesV2 = bodyUserData.getVertices();
					
					for( int v = 0; v < verticesV2.length - 1; v++ ){
						
						drawSegment( shapeRenderer, verticesV2[v], verticesV2[v+1], bodyUserData.getPolylineColor(), bodyUserData.getPolylineThickness() );
					}
				}
			}
		}
	}
	
	public static void drawSegment( ShapeRenderer shapeRenderer, Vector2 x1, Vector2 x2, Color color, float thickness ){
		
		shapeRenderer.setColor(color);

		// A thickness of exactly 1 draws a plain line. Any other value draws a filled band
		// thickness/16 wide, so 8 gives 0.5 units.
		if( thickness == 1 ){
		
			// ShapeRenderer.set throws unless begin was called, and, when the type changes, unless
			// auto shape type is enabled; with it enabled, set ends the batch and begins it again.
			shapeRenderer.set( ShapeRenderer.ShapeType.Line );													
			shapeRenderer.line(x1.x, x1.y, x2.x, x2.y);

		}else{
			
			shapeRenderer.set( ShapeRenderer.ShapeType.Filled );
			shapeRenderer.rectLine( x1.x, x1.y, x2.x, x2.y, thickness/16f); 
			shapeRenderer.setColor(color);
		}
		
	}
	
	public static void removeAllWorldbodies( World world ){

		Array<Body> bodies = new Array<Body>();
		world.getBodies( bodies );
				
		for( int i = 0; i < bodies.size; i++ ){

			Body body = bodies.get(i);		

			// Expects every body to carry BodyUserData, and clears its sprite before the body is
			// destroyed.
			BodyUserData bud = (BodyUserData)body.getUserData();
			if (bud.getSprite() != null)
				bud.setSprite( null, 0, 0 );

			//remove all joints
			for (int j = 0; j < body.getJointList().size; j++){

				Joint joint = body.getJointList().get(j).joint;					
				world.destroyJoint(joint);					
			}
			
			world.destroyBody( body );
			body.setUserData( null );
		}
	}
	

}
