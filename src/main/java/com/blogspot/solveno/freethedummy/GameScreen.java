/*
 * Runs one level of a physics puzzle in which a ragdoll dummy must be moved into a target region.
 * show builds a Box2D world and loads the level's tiled map. It places the dummy, builds bodies
 * and joints from the map layers, and wires touch input and a contact listener. Each render frame
 * draws the scene, checks one save region, then applies queued body and joint removals before
 * stepping the world. Touch and contact handlers act per level by matching body names or group
 * names, and they only queue removals, because Box2D forbids destroying bodies during a step or
 * query. Level changes, resets and returns to the menu arrive as messages through the shared
 * MessageDispatcher.
 */
package com.blogspot.solveno.freethedummy;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.ai.msg.MessageDispatcher;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.ai.msg.Telegraph;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.JointEdge;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;

public class GameScreen extends ScreenAdapter implements InputProcessor {
	private Main mainScreen;
	/**
	 * Level number from 1 to 30; it selects the map file, the dummy placement and every
	 * level-specific branch below.
	 */
	private int level;
	private float xTouched = 0;
	private float yTouched = 0;
	
	/**
	 * Camera size in world units; with 16 map pixels per unit, the 40 by 30 view shows 640 by 480
	 * map pixels.
	 */
	private int VIEWPORT_HEIGHT = 30;

	private int VIEWPORT_WIDTH = 40;

	/**
	 * The number of map pixels per world unit.
	 */
	private final float PIXELS_TO_METERS = 16f;
	private OrthographicCamera camera;

    Hud hud;
	
	private World world;

	private OrthogonalTiledMapRenderer orthogonalTiledMapRenderer;
	private OrthogonalTiledMapRenderer orthogonalBackgroundMapRenderer;
	private SpriteBatch spriteBatch;
	private ShapeRenderer shapeRenderer;
	private InputMultiplexer inputMultiplexer;
	private PolygonSpriteBatch polygonSpriteBatch;

	private Box2DDebugRenderer debugRenderer;
	private Matrix4 debugMatrix;
	/**
	 * Set by message 1 once the next map has been loaded; render then replaces this screen. It is
	 * only read after show assigns it, so it is never unboxed while null.
	 */
	private Boolean loadingLevel;

	private TextureAtlas textureAtlas;
	private TextureAtlas dummyTextureAtlas;
	private TiledMap tiledMap;

	private Dummy dummy1;

	/**
	 * Target regions in world units; checkLevel tests one of them per frame, cycling through the
	 * list with saveDummyBoxListCurrIndex.
	 */
	private Array<saveDummyBox> saveDummyBoxList;
	private int saveDummyBoxListCurrIndex;
	/**
	 * Becomes true when the dummy is detected in a save region or message -1 arrives; it stops the
	 * win from being awarded again on later frames.
	 */
	private Boolean freedDummy;

	/**
	 * Static so code outside this screen can play them; dispose releases them on every reset.
	 */
	public static Sound winSound;
	public static Sound applauseSound;
	private Sound bombSound;
	private Sound dynamiteSound;
	private Sound balloonSound;
	
	private TiledMapBuilder tiledMapBuilder;
	private QueryCallback touchDownCallback;
	private QueryCallback touchUpCallback;
	
	private ParticleEffect particleEffect;

	private boolean isTouching;

	Vector3 touchPoint;
	Vector3 dragPoint;
	UseMouseJoint useMouseJoint;
	
	BitmapFont font12;

	/**
	 * Only assigned on levels 27 and 28; every read is guarded by a level check first, so the null
	 * value on other levels is never unboxed.
	 */
	Boolean touchingCannon;
	
	//level27
	int bombCount;	
	/**
	 * Bomb counter and limit for the cannon levels; bombCount also picks which pre-built bomb body
	 * fires next (ready_bomb1, ready_bomb2, ...).
	 */
	int maxBombs;
    float xCannon, yCannon, x0, y0, x1, y1;
    
    Boolean fluidos=false;
    
    //level30
    int ballCount;
    /**
     * Level 30 ball counter and limit; ballCount is the suffix of the most recently activated ball
     * body.
     */
    int maxBalls;

    /**
     * Shared vector: show creates it with weak gravity and the delayed timer task overwrites it
     * with full gravity.
     */
    private Vector2 gravity;

	/**
	 * Static so getTelegraph can hand it to other classes; each call to show replaces it with a
	 * listener bound to the current screen.
	 */
	private static Telegraph telegraph;

	Preferences prefs;
	
    boolean stopRender=false;
	
	public GameScreen(Main mainScreen,int level) {
		this.mainScreen = mainScreen;
		this.level=level;
	}
    
	@Override
	public void show() {

	    // Keeps level 1 unlocked even when no progress has been stored yet.
	    Globales.highestLevel = Math.max(1, Globales.highestLevel);
	    
		
		// The level starts with gravity of only -1 so bodies settle gently; the timer scheduled
		// below raises it to -10 half a second later.
		gravity = new Vector2(0, -1);
		camera = new OrthographicCamera();
		camera.setToOrtho(false, VIEWPORT_WIDTH, VIEWPORT_HEIGHT);
		camera.update();
		
		loadingLevel=false;
		
		world = new World(gravity, true);
		
	    debugRenderer = new Box2DDebugRenderer();
	    
		spriteBatch = new SpriteBatch();
	    shapeRenderer = new ShapeRenderer ();
		polygonSpriteBatch = new PolygonSpriteBatch();
		polygonSpriteBatch.setProjectionMatrix(camera.combined);

		bombSound = Gdx.audio.newSound(Gdx.files.internal("sounds/explosion.mp3"));
		dynamiteSound= Gdx.audio.newSound(Gdx.files.internal("sounds/dynamite.mp3"));
		balloonSound= Gdx.audio.newSound(Gdx.files.internal("sounds/Balloon.mp3"));
		winSound = Gdx.audio.newSound(Gdx.files.internal("sounds/win.mp3"));
		applauseSound = Gdx.audio.newSound(Gdx.files.internal("sounds/Applause.mp3"));

		// The map must already be loaded in the asset manager. The level number is zero-padded, so
		// level 7 reads levels/level07.tmx.
		tiledMap = mainScreen.getAssetManager().get("levels/level" + String.format("%02d", level) + ".tmx");
		textureAtlas = new TextureAtlas("sprites/SpriteTextures.pack");
		// A unit scale of 1/16 turns each 16-pixel tile into one world unit, matching
		// PIXELS_TO_METERS. The view is set once because the camera never moves.
		orthogonalTiledMapRenderer = new OrthogonalTiledMapRenderer(tiledMap, 1 / PIXELS_TO_METERS);
		orthogonalTiledMapRenderer.setView(camera);

		dummyTextureAtlas = new TextureAtlas("dummy/DummySet2.pack");

		saveDummyBoxList = new Array<saveDummyBox>();
		saveDummyBoxListCurrIndex=0;
        freedDummy=false;

		inputMultiplexer = new InputMultiplexer();

		// Builds the dummy, the save regions and every map body and joint. It must run after the
		// world, atlases and map exist and before the callbacks and the collision listener refer
		// to tiledMapBuilder.
		playLevel(level);

	    touchPoint = new Vector3();
	    dragPoint = new Vector3();
		
		// Called for each fixture overlapping the small box around a touch. Returning true keeps
		// the query going, so a body with several fixtures is handled once per fixture.
		touchDownCallback = new QueryCallback() {
			@Override
			public boolean reportFixture(Fixture fixture) {
				Body body = fixture.getBody();
				BodyUserData bud = (BodyUserData) body.getUserData();

				// Any body whose name starts with bomb explodes when touched. On level 22, bombN
				// also queues the joints of ballN*2-1 and ballN*2 for release; for example bomb3
				// frees ball5 and ball6.
				if (bud.getName().startsWith("bomb")) {
					bombExplode(body, bud);
					if (level==22) {
						if(bud.getName().equals("bomb1")){
							tiledMapBuilder.addJointToRemoveJointList(tiledMapBuilder.getBodies().get("ball1"));
							tiledMapBuilder.addJointToRemoveJointList(tiledMapBuilder.getBodies().get("ball2"));
						}
						if(bud.getName().equals("bomb2")){
							tiledMapBuilder.addJointToRemoveJointList(tiledMapBuilder.getBodies().get("ball3"));
							tiledMapBuilder.addJointToRemoveJointList(tiledMapBuilder.getBodies().get("ball4"));
						}
						if(bud.getName().equals("bomb3")){
							tiledMapBuilder.addJointToRemoveJointList(tiledMapBuilder.getBodies().get("ball5"));
							tiledMapBuilder.addJointToRemoveJointList(tiledMapBuilder.getBodies().get("ball6"));
						}
						if(bud.getName().equals("bomb4")){
							tiledMapBuilder.addJointToRemoveJointList(tiledMapBuilder.getBodies().get("ball7"));
							tiledMapBuilder.addJointToRemoveJointList(tiledMapBuilder.getBodies().get("ball8"));
						}
					}
					
				}
				if (bud.getName().startsWith("balloon")) {
					// On levels 24, 27 and 30 balloons cannot be popped by touch. The callback
					// returns early and keeps the query running for other fixtures.
					if (level==24 || level==27 || level==30)
						return true;
					balloonBlast(body);
				} else {
					if (level==18) {
						// Level 18: a touched arrow sets the propeller motor to its current spin
						// rate. arrow_cw gives it a negative speed and arrow_ccw a positive one,
						// so the propeller reverses or keeps its direction at the same speed. It
						// assumes the propeller's first joint is a RevoluteJoint.
						float heliceVel= Math.abs(tiledMapBuilder.getBodies().get("helice").getAngularVelocity()); 
						JointEdge jointEdge = tiledMapBuilder.getBodies().get("helice").getJointList().get(0);
						RevoluteJoint joint = (RevoluteJoint) jointEdge.joint;
					   if (bud.getName().startsWith("arrow_cw")) 
							joint.setMotorSpeed(-heliceVel);
					   if (bud.getName().startsWith("arrow_ccw")) 
							joint.setMotorSpeed(heliceVel);
					} 
				
					if (level==27) {
						// Touching the cannon enables rotation by dragging, and touchUp disables
						// it. The fire button launches at strength 50 on level 27 and only 5 on
						// level 28.
						if(bud.getName().equals("cannon"))
							touchingCannon=true;
						
						if(bud.getName().equals("button_fire"))
							cannonFire_level27(50);
					}
					if (level==28) {
						if(bud.getName().equals("cannon")) 
							touchingCannon=true;
						if(bud.getName().equals("button_fire")) 
							cannonFire_level27(5);
					}
					
					// Level 30: the fire button releases the next ball, and the flipper button
					// drives the flipper until touchUp releases it.
					if (level==30) {
						if(bud.getName().equals("fire_button"))
				            nextBall_level30();
						
						if(bud.getName().equals("flipper_button"))
				            flipperButtonPressed_level30();
					}
					
				}
					
				return true;
			}

		};

		// Used with a zero-size box at the release point; only level 30 reacts, by releasing the
		// flipper button.
		touchUpCallback = new QueryCallback() {
			@Override
			public boolean reportFixture(Fixture fixture) {
				Body body = fixture.getBody();
				BodyUserData bud = (BodyUserData) body.getUserData();

				if (level==30) {
					if(bud.getName().equals("flipper_button")) 
						flipperButtonReleased_level30();
				}
				
				return true;
			}

		};

		
		
		particleEffect = new ParticleEffect();
		particleEffect.load(Gdx.files.internal("sounds/explosion.p"), Gdx.files.internal("sounds/"));
		// The explosion effect is authored in pixel-like units and is shrunk by ten to fit the
		// world scale.
		particleEffect.scaleEffect(1/10f);

	    useMouseJoint=new UseMouseJoint(world, camera);
	    
	    // This screen gets input before the HUD stage. touchDown, touchDragged and touchUp return
	    // false, so those events also reach the stage, but keyUp returns true and stops key
	    // releases here.
	    inputMultiplexer.addProcessor(this);
	    hud = new Hud(level, inputMultiplexer);
	    inputMultiplexer.addProcessor(hud.getStage());
	    
		Gdx.input.setInputProcessor(inputMultiplexer);		
		
		// The contact listener is set here; its beginContact runs during world.step, which is why
		// it only queues removals.
		createCollisionListener(world);

		// switch to full gravity after a short delay (in seconds)
		Timer.schedule(new Timer.Task() {
			
	        @Override
	        public void run() {
	        	gravity.set(0,-10);
	        	world.setGravity(gravity);
            }

		}, .5f);
		// Per-level counters are reset here so that resetLevel, which calls show again, starts
		// them from zero. Level 28 can break three pivots and forgets which balls already hit the
		// dummy.
		if (level==27) {
			touchingCannon=false;
			bombCount=0;
			maxBombs=5;
		}
		if (level==28) {         
			touchingCannon=false;
			bombCount=0;
			maxBombs=10;
			jointsToRemove=3;
			ballsCollidedWithDummy.clear();
		}
		if (level==30) {
			ballCount=0;
			maxBalls=8;
		}
		// Called last so the message listeners point at this fully built screen.
		setupMessages();
   	}

   
	
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		spriteBatch.setProjectionMatrix(camera.combined);
		polygonSpriteBatch.setProjectionMatrix(camera.combined);
		shapeRenderer.setProjectionMatrix(camera.combined);
		
		debugMatrix = spriteBatch.getProjectionMatrix();

		// The map tiles are drawn first so that bodies, the dummy and explosions appear on top of
		// them.
		orthogonalTiledMapRenderer.render();

		tiledMapBuilder.render(delta);
		
		
		// Level 30: once joint revo7 reaches its upper angle limit, balloon1's joints are queued
		// for release. The check repeats on each frame while the joint stays at the limit.
		if (level==30) { 
			RevoluteJoint rj = (RevoluteJoint)tiledMapBuilder.getJoints().get("revo7");
			if (rj!=null) {
		        float ang = rj.getJointAngle();
		        float maxAng = rj.getUpperLimit();
				if(ang>=maxAng)
					tiledMapBuilder.addJointToRemoveJointList(tiledMapBuilder.getBodies().get("balloon1"));
			}
		}
		spriteBatch.begin();
			dummy1.drawSprites(spriteBatch);
			particleEffect.draw(spriteBatch);
		spriteBatch.end();
		
		// The effect is updated after drawing, so a reset made during this frame shows its first
		// particles on the next frame.
		particleEffect.update(delta);
		
		camera.update();

	    // After message 1, the next map is already loaded synchronously, so update() returns true
	    // and the no-argument playLevel swaps in a new screen for the new level number.
	    if (loadingLevel){
	      if(mainScreen.getAssetManager().update())
	          playLevel(); 		
	    }
	    hud.render(delta);
	    // Runs before the removals and the step, so a win is judged on the positions from the
	    // previous step.
	    checkLevel();
	    if (!stopRender) {
		    // Removals queued by touches, contacts and explosions are applied here, outside any
		    // Box2D callback and before stepping, where destroying bodies and joints is allowed.
		    tiledMapBuilder.removeBodiesWaitingToRemove(world);
		    tiledMapBuilder.removeJointsWaitingToRemove(world);
		    // Uses 6 velocity and 2 position iterations, with the frame's own delta as the time
		    // step.
		    world.step(delta, 6, 2);
	    }
	}

	@Override
	public void dispose() {
		// Releases everything this screen created. The map is left alone, so resetLevel can call
		// show again and fetch the same map.
		tiledMapBuilder.clearTiledMapBuilder();
		particleEffect.dispose();
		spriteBatch.dispose();
		bombSound.dispose();
		balloonSound.dispose();
		dynamiteSound.dispose();
		winSound.dispose();
		applauseSound.dispose();
		textureAtlas.dispose();
		dummyTextureAtlas.dispose();
		// tiledMap belongs to the asset manager, which disposes it
		polygonSpriteBatch.dispose();
		shapeRenderer.dispose();
		orthogonalTiledMapRenderer.dispose();

		debugRenderer.dispose();
		world.dispose();
		hud.dispose();
	}

	/**
	 * Level-specific collision rules. Every test checks both orders of A and B, because Box2D does
	 * not fix which fixture of a pair comes first.
	 */
	private void createCollisionListener(World world) {

		world.setContactListener(new ContactListener() {
			@Override
			public void beginContact(Contact contact) {
		        Body bodyA = contact.getFixtureA().getBody();
		        Body bodyB = contact.getFixtureB().getBody();

		        BodyUserData budA = (BodyUserData) bodyA.getUserData();
		        BodyUserData budB = (BodyUserData) bodyB.getUserData();
		        
		        // Level 18: a balloon that touches the propeller is popped. The lookup is by the
		        // name balloon, not by the contacting body.
		        if ((level==18) && ((budA.getName().equals("balloon")&&budB.getName().equals("helice")) || (budA.getName().equals("helice") && budB.getName().equals("balloon"))))
		        	balloonBlast(tiledMapBuilder.getBodies().get("balloon"));

				if (level==21) {
			        // Level 21: dynamite that touches a candle removes the candle and explodes; a
			        // balloon that touches a candle pops.
			        if (budA.getGroupName().equals("dynamite") && budB.getGroupName().equals("candle")) {
			        	tiledMapBuilder.addBodyToRemoveList(bodyB);
			        	dynamiteExplode(bodyA, budA);
			        } else if (budA.getGroupName().equals("candle") && budB.getGroupName().equals("dynamite")) {
			        	tiledMapBuilder.addBodyToRemoveList(bodyA);
			        	dynamiteExplode(bodyB, budB);
			        } else if (budA.getGroupName().equals("candle") && budB.getGroupName().equals("balloon")) {
			        	balloonBlast(bodyB);
			        } else if (budA.getGroupName().equals("balloon") && budB.getGroupName().equals("candle")) {
			        	balloonBlast(bodyA);
			        }
					
				}
		        
		   
				  if (level==23) {
					  // Level 23: when a ball hits either wheel group, every wheel in that group
					  // gets the same spin impulse of 3000. Group 1 drives rueda0 to rueda4 and
					  // group 2 drives rueda5 and rueda6.
					  if ((budA.getGroupName().equals("grupoRuedas1") && budB.getGroupName().equals("grupoPelotas")) 
							      || (budA.getGroupName().equals("grupoPelotas") && budB.getGroupName().equals("grupoRuedas1"))) { 
					          tiledMapBuilder.getBodies().get("rueda0").applyAngularImpulse(3000, true);
					          tiledMapBuilder.getBodies().get("rueda1").applyAngularImpulse(3000, true);
					          tiledMapBuilder.getBodies().get("rueda2").applyAngularImpulse(3000, true);
					          tiledMapBuilder.getBodies().get("rueda3").applyAngularImpulse(3000, true);
					          tiledMapBuilder.getBodies().get("rueda4").applyAngularImpulse(3000, true);
				        }
					  if ((budA.getGroupName().equals("grupoRuedas2") && budB.getGroupName().equals("grupoPelotas")) 
								   || (budA.getGroupName().equals("grupoPelotas") && budB.getGroupName().equals("grupoRuedas2"))) { 
					          tiledMapBuilder.getBodies().get("rueda5").applyAngularImpulse(3000, true);
					          tiledMapBuilder.getBodies().get("rueda6").applyAngularImpulse(3000, true);
					    }
				  }					
						  
				  
				
				  if (level==24) {
						if (budA.getGroupName().equals("balloon") && budB.getGroupName().equals("candle")) {
				        	balloonBlast(bodyA);
				        } else 				  
				            if (budA.getGroupName().equals("candle") && budB.getGroupName().equals("balloon")) {
				        	balloonBlast(bodyB);
				              }					 
				  }

			      
			        if (level==27) {
				       // Level 27: a fired bomb that meets a balloon destroys both. The balloon
				       // pops and the bomb explodes in place.
				       if (budA.getGroupName().equals("balloons") && budB.getGroupName().equals("bombs")) {
				          balloonBlast(bodyA);
				          bombExplode(bodyB, budB);
				       }
				       if (budA.getGroupName().equals("bombs") && budB.getGroupName().equals("balloons")) {
					        balloonBlast(bodyB);
				            bombExplode(bodyA, budA);
				       }
				    }
				
				   if (level==29) {
				   if ((budA.getName().equals("cuerpo") && budB.getName().equals("piso")) || (budA.getName().equals("piso") 
					       && budB.getName().equals("cuerpo"))) {
					   // MathUtils.random(0, 1) returns 0 or 1, so the body gets a
					   // random-direction spin of 2000 to 3000 each time it lands on the floor.
					   float sign = (MathUtils.random(0, 1)==0) ? -1:1 ;
			          tiledMapBuilder.getBodies().get("cuerpo").applyAngularImpulse(MathUtils.random(2000, 3000)*sign, true);
				   }
				   }

		        
			        if (level==28) {
				          if (budA.getGroupName().equals("balls") && budB.getGroupName().equals("dummy")) {
				        	  // Level 28: each distinct ball breaks at most one pivot, and the
				        	  // list of names prevents double counting. The pivot index follows
				        	  // the counter: the first new ball frees pivot4 (3+1), then pivot3
				        	  // and pivot2, after which jointsToRemove is 0 and hits are ignored.
				        	  if (jointsToRemove>0 && !ballsCollidedWithDummy.contains(budA.getName(),false)) {
				        		  ballsCollidedWithDummy.add(budA.getName());
							      tiledMapBuilder.addJointToRemoveJointList(tiledMapBuilder.getBodies().get("pivot"+(jointsToRemove+1)));
							      jointsToRemove--;
				        	  }
				          } else if (budA.getGroupName().equals("dummy") && budB.getGroupName().equals("balls")) {
				        	  if (jointsToRemove>0 && !ballsCollidedWithDummy.contains(budB.getName(),false)) {
				        		  ballsCollidedWithDummy.add(budB.getName());
						          tiledMapBuilder.addJointToRemoveJointList(tiledMapBuilder.getBodies().get("pivot"+(jointsToRemove+1)));
					              jointsToRemove--;
					          }
				          }
				      }

				

				
			}
			
			@Override
			public void endContact(Contact contact) {
			}

			@Override
			public void preSolve(Contact contact, Manifold oldManifold) {
			}

			@Override
			public void postSolve(Contact contact, ContactImpulse impulse) {
			}

		});
	}

	/**
	 * Places the dummy and the save regions for the given level, then builds the map layers. Save
	 * regions lie off screen, one to two dummy heights past an edge. For example, level 1 spans x
	 * 12 to 27 just below y=0, and level 4 lies above the top edge at 30. A level without a branch
	 * leaves dummy1 unassigned.
	 */
	private void playLevel(int level) {

		if (level==1) {
			dummy1 = new Dummy(world, 10, 30, 25, 10);
			dummy1.buildDummy();
			saveDummyBoxList.add(new saveDummyBox(12,-2*dummy1.getDummyHeight(),27,-dummy1.getDummyHeight()));	
		}
	
		if (level==2){
			dummy1 = new Dummy(world, VIEWPORT_WIDTH-5, 30, 25, 80);
			dummy1.buildDummy();
			saveDummyBoxList.add(new saveDummyBox(6,-2*dummy1.getDummyHeight(),9,-dummy1.getDummyHeight()));	
		}
		
	    if (level==3 )
		{
			dummy1=new Dummy(world,33,16,25,80);
			dummy1.buildDummy();
			saveDummyBoxList.add(new saveDummyBox(0,-2*dummy1.getDummyHeight(),VIEWPORT_WIDTH,-dummy1.getDummyHeight()));	
		}

		if (level ==4) 
		{
			 dummy1=new Dummy(world,5,11,25,10);
			 dummy1.buildDummy();
			 saveDummyBoxList.add(new saveDummyBox(0,VIEWPORT_HEIGHT+dummy1.getDummyHeight(),VIEWPORT_WIDTH,VIEWPORT_HEIGHT+2*dummy1.getDummyHeight()));	
		}
		
		if (level ==5) 
		{
			 dummy1=new Dummy(world,31,15,25,10);
			 dummy1.buildDummy();
			 saveDummyBoxList.add(new saveDummyBox(33,-2*dummy1.getDummyHeight(),VIEWPORT_WIDTH,-dummy1.getDummyHeight()));	
		}

		if (level ==6) 
		{
			 dummy1=new Dummy(world,21,15,25,10);
			 dummy1.buildDummy();
			 saveDummyBoxList.add(new saveDummyBox(6,-2*dummy1.getDummyHeight(),8,-dummy1.getDummyHeight()));	
		}

		if (level ==7) 
		{
			 dummy1=new Dummy(world,12,13,25,10);
			 dummy1.buildDummy();
			 saveDummyBoxList.add(new saveDummyBox(0,-2*dummy1.getDummyHeight(),VIEWPORT_WIDTH,-dummy1.getDummyHeight()));	
		}

		if (level ==8) 
		{
			 dummy1=new Dummy(world,23,15,25,10);
			 dummy1.buildDummy();
			 // A region left of the screen, from -2h to -h/2 in x, where h is the dummy height,
			 // covering the full height of the view.
			 saveDummyBoxList.add(new saveDummyBox(-2*dummy1.getDummyHeight(),0,-dummy1.getDummyHeight()/2,VIEWPORT_HEIGHT));	
		}

		if (level ==9) 
		{
			 dummy1=new Dummy(world,19,25,25,10);
			 dummy1.buildDummy();
			 saveDummyBoxList.add(new saveDummyBox(-2*dummy1.getDummyHeight(),0,-dummy1.getDummyHeight()/2,VIEWPORT_HEIGHT));	
			 saveDummyBoxList.add(new saveDummyBox(36,-2*dummy1.getDummyHeight(),39,-dummy1.getDummyHeight()));	
		}
		
		if (level ==10) 
		{
			 dummy1=new Dummy(world,19,23,25,10);
			 dummy1.buildDummy();
			 saveDummyBoxList.add(new saveDummyBox(6,-2*dummy1.getDummyHeight(),8,-dummy1.getDummyHeight()));	
		}

		if (level ==11) 
		{
			 dummy1=new Dummy(world,20,8,25,10);
			 dummy1.buildDummy();
			 saveDummyBoxList.add(new saveDummyBox(31,-2*dummy1.getDummyHeight(),35,-dummy1.getDummyHeight()));	
		}

		if (level ==12) 
		{
			 dummy1=new Dummy(world,19,10,25,10);
			 dummy1.buildDummy();
			 saveDummyBoxList.add(new saveDummyBox(3,-2*dummy1.getDummyHeight(),5,-dummy1.getDummyHeight()));	
     	 }

		if (level ==13) 
		{
			 dummy1=new Dummy(world,29,33,25,10);
			 dummy1.buildDummy();
			 saveDummyBoxList.add(new saveDummyBox(34,-2*dummy1.getDummyHeight(),37,-dummy1.getDummyHeight()));
			 // Tilts the dummy after it is built and after its save region is recorded; the region
			 // depends only on the dummy's height.
			 dummy1.layDownDummy();
		}

		if (level ==14) 
		{
			 dummy1=new Dummy(world,21,11,25,10);
			 dummy1.buildDummy();
			 saveDummyBoxList.add(new saveDummyBox(26,-2*dummy1.getDummyHeight(),30,-dummy1.getDummyHeight()));
			 dummy1.layDownDummy();
		}

		if (level ==15) 
		{
			 dummy1=new Dummy(world,26,1,25,10);
			 dummy1.buildDummy();
			 saveDummyBoxList.add(new saveDummyBox(20,VIEWPORT_HEIGHT+dummy1.getDummyHeight(),26,VIEWPORT_HEIGHT+2*dummy1.getDummyHeight()));	
     	 }

		if (level ==16) 
		{
			 dummy1=new Dummy(world,35,23,25,10);
			 dummy1.buildDummy();
			 saveDummyBoxList.add(new saveDummyBox(34,-2*dummy1.getDummyHeight(),VIEWPORT_WIDTH,-dummy1.getDummyHeight()));
 			 dummy1.layDownDummy();
		}

		if (level ==17) 
		{
			 dummy1=new Dummy(world,28,22,25,10);
			 dummy1.buildDummy();
			 saveDummyBoxList.add(new saveDummyBox(0,-2*dummy1.getDummyHeight(),5,-dummy1.getDummyHeight()));	
     	 }

		if (level ==18) 
        {
			 dummy1=new Dummy(world,19,21,25,10);
			 dummy1.buildDummy();
			 saveDummyBoxList.add(new saveDummyBox(8,VIEWPORT_HEIGHT+dummy1.getDummyHeight(),13,VIEWPORT_HEIGHT+2*dummy1.getDummyHeight()));	
     	 }

		if (level ==19) 
		{
			 dummy1=new Dummy(world,10,22,25, 10);
			 // A negative group index sets up a Box2D collision filter group for the dummy;
			 // fixtures that share the same negative group do not collide.
			 dummy1.setGroupIndex((short)-2);
			 dummy1.buildDummy();
			 saveDummyBoxList.add(new saveDummyBox(-2*dummy1.getDummyHeight(),0,-dummy1.getDummyHeight(),VIEWPORT_WIDTH));	
		}

		if (level ==20) 
		{
			 dummy1=new Dummy(world,19,27,25,10);
			 dummy1.buildDummy();
			 saveDummyBoxList.add(new saveDummyBox(17,-2*dummy1.getDummyHeight(),22,-dummy1.getDummyHeight()));	
     	 }

		if (level ==21) 
		{
			 dummy1=new Dummy(world,32,15,25,10);
			 dummy1.buildDummy();
			 dummy1.layDownDummy();
			 saveDummyBoxList.add(new saveDummyBox(34,-2*dummy1.getDummyHeight(),39,-dummy1.getDummyHeight()));	
     	 }

		if (level ==22) 
		{
			 dummy1=new Dummy(world,20,15,25,10);
			 dummy1.buildDummy();
			 saveDummyBoxList.add(new saveDummyBox(34,-2*dummy1.getDummyHeight(),39,-dummy1.getDummyHeight()));	
     	 }

		if (level ==23) 
		{
			 dummy1=new Dummy(world,16,20,25,10);
			 dummy1.setFriction(0.9f);
			 dummy1.buildDummy();
			 saveDummyBoxList.add(new saveDummyBox(0,-2*dummy1.getDummyHeight(),4,-dummy1.getDummyHeight()));	
			 saveDummyBoxList.add(new saveDummyBox(34,-2*dummy1.getDummyHeight(),39,-dummy1.getDummyHeight()));	
     	 }

		if (level ==24) 
		{
			 dummy1=new Dummy(world,20,20,25,10);
			 dummy1.setFriction(0.9f);
			 dummy1.buildDummy();
			 saveDummyBoxList.add(new saveDummyBox(0,-2*dummy1.getDummyHeight(),5,-dummy1.getDummyHeight()));	
			 saveDummyBoxList.add(new saveDummyBox(34,-2*dummy1.getDummyHeight(),39,-dummy1.getDummyHeight()));	
     	 }

		if (level ==25) 
		{
			 dummy1=new Dummy(world,28,26,25,10);
			 dummy1.setFriction(0.9f);
			 dummy1.buildDummy();
			 saveDummyBoxList.add(new saveDummyBox(0,-2*dummy1.getDummyHeight(),5,-dummy1.getDummyHeight()));	
     	 }
		
		if (level ==26) 
		{
			 dummy1=new Dummy(world,31,10,25,10);
			 dummy1.buildDummy();
			 saveDummyBoxList.add(new saveDummyBox(35,-2*dummy1.getDummyHeight(),39,-dummy1.getDummyHeight()));	
     	 }
		
		if (level ==27) 
		{
			 dummy1=new Dummy(world,31,9,25,10);
			 dummy1.buildDummy();
			 saveDummyBoxList.add(new saveDummyBox(35,-2*dummy1.getDummyHeight(),39,-dummy1.getDummyHeight()));	
     	 }

		if (level ==29) 
		{
			 dummy1=new Dummy(world,15,23,25,10);
			 dummy1.buildDummy();
			 dummy1.setFriction(1f);
			 dummy1.layDownDummy();
			 saveDummyBoxList.add(new saveDummyBox(0,-2*dummy1.getDummyHeight(),4,-dummy1.getDummyHeight()));	
     	 }
		
		
		if (level ==28) 
	    {
			 dummy1=new Dummy(world,6,18,25,10);
			 dummy1.buildDummy();
			 saveDummyBoxList.add(new saveDummyBox(0,-2*dummy1.getDummyHeight(),4,-dummy1.getDummyHeight()));	
		}

		if (level ==30) 
		{
			 dummy1=new Dummy(world,37,11,25,10);
			 dummy1.buildDummy();
			 saveDummyBoxList.add(new saveDummyBox(36,-2*dummy1.getDummyHeight(),40,-dummy1.getDummyHeight()));	
     	 }
		
		// Created after the dummy, because the dummy's bodies are registered in this builder
		// below. The layer order decides what exists when the joints are built.
		tiledMapBuilder = new TiledMapBuilder(world, tiledMap, textureAtlas, PIXELS_TO_METERS, spriteBatch, polygonSpriteBatch,
				shapeRenderer);
		tiledMapBuilder.buildBodies("world limits");
		tiledMapBuilder.buildBodies("obstacles tiles");
		tiledMapBuilder.buildBodies("obstacles bodies");
		tiledMapBuilder.buildBodies("sprites bodies");
	    tiledMapBuilder.buildBodies("animated sprites");
		dummy1.buildSprites(dummyTextureAtlas);
		// On these levels the dummy's head is registered in the builder's name table as dummy
		// before buildJoints runs. Levels 24, 27 and 28 register other limbs under their own
		// names.
		if (level==1 || level==2 || level==4 || level==6 || 
			level==10 || level==11 || level==15 || level==17 || 
			level==18 || level==19 || level==20 || level==22 ||
			level==23 || level==25 || level==30)
			tiledMapBuilder.addBody("dummy",dummy1.getBodies().get("head"));
		
		if (level==24) {
			tiledMapBuilder.addBody("dummy1",dummy1.getBodies().get("leftFoot"));
			tiledMapBuilder.addBody("dummy2",dummy1.getBodies().get("rightFoot"));
		}
		if (level==27)
			tiledMapBuilder.addBody("dummy",dummy1.getBodies().get("leftFoot"));
		if (level==28) {
			tiledMapBuilder.addBody("dummy1",dummy1.getBodies().get("lowerLeftArm"));
			tiledMapBuilder.addBody("dummy2",dummy1.getBodies().get("head"));
			tiledMapBuilder.addBody("dummy3",dummy1.getBodies().get("lowerRightArm"));
		}
		
	    // Built last, after every named body, including the dummy's, is in the builder's table.
	    tiledMapBuilder.buildJoints("joints");

	}
	 
	private void checkLevel () {
         
      // Only one save region is tested per frame, in turn. With two regions the index alternates
      // 1, 0, 1 and so on; with one region it stays at 0.
      saveDummyBoxListCurrIndex++;
	  if (saveDummyBoxListCurrIndex>saveDummyBoxList.size-1) 
		  saveDummyBoxListCurrIndex=0;
	  
        world.QueryAABB(new QueryCallback() {
			@Override			
			public boolean reportFixture(Fixture fixture) { // QueryAABB iteration callback
				boolean continueQuerying = true;
				
				Body body = fixture.getBody();
				BodyUserData bodyUserData = ((BodyUserData) body.getUserData());	
				
			    // The first dummy fixture found inside the region awards the win; setting
			    // freedDummy stops later fixtures and frames from awarding it again.
			    if (!freedDummy) {
					if (bodyUserData.getGroupName().equals("dummy")) { // dummy saved
						continueQuerying = false; // ends the query as soon as it detects that the dummy has been saved
						
						int lastScore=updateScore();
					    hud.showWinDialog(lastScore);
						
						System.out.println("DUMMY SALVADO!! level="+level+" score="+Globales.currScore);
						freedDummy=true;
						// The ad call is skipped when no platform interface has been set.
						if( Globales.androidInterface != null) {
		                  Globales.androidInterface.showInterstitialAd();
		                }
					}
				}


				return continueQuerying;
			}
        }, saveDummyBoxList.get(saveDummyBoxListCurrIndex).lowerX, saveDummyBoxList.get(saveDummyBoxListCurrIndex).lowerY, 
        		saveDummyBoxList.get(saveDummyBoxListCurrIndex).upperX, saveDummyBoxList.get(saveDummyBoxListCurrIndex).upperY);	
      
        // if freedDummy, the level has been completed successfully
        
	}
	
	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return true;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		
	      isTouching = true;
		
		touchPoint.set(screenX, screenY, 0);
		// Turns screen pixels, with y pointing down, into world units with y pointing up, so the
		// query and the drag code work in body coordinates.
		camera.unproject(touchPoint);

	    xTouched=touchPoint.x;
	    yTouched=touchPoint.y;
	    
        // Queries a box 0.2 units wide around the touch, which gives fingers some tolerance.
        world.QueryAABB(touchDownCallback, touchPoint.x - 0.1f, touchPoint.y - 0.1f, touchPoint.x + 0.1f,
				touchPoint.y + 0.1f);
        
		return false;
	}

	  
	  @Override
	  public boolean touchDragged(int screenX, int screenY, int pointer) {

		      dragPoint.set(screenX, screenY, 0);
		      camera.unproject(dragPoint);

			  if ((level==27 || level==28) && touchingCannon) {
			      //rotate the cannon
			      Body cannon = tiledMapBuilder.getBodies().get("cannon");

			      // Rotates the cannon 2 degrees per drag event; the direction flips when the
			      // finger is to the right of the cannon, so dragging feels the same on either
			      // side.
			      float dragDir = (touchPoint.y<dragPoint.y) ? -2:2;
			      if (dragPoint.x>cannon.getPosition().x)
			    	  dragDir=-dragDir;
			      RevoluteJoint rj = (RevoluteJoint) tiledMapBuilder.getJoints().get("Revo1");
			      // Both limits are set to the same angle, which pins the joint at that angle;
			      // each event moves it by 2 degrees from the current lower limit, for example 0.5
			      // rad plus 0.0349 rad.
			      rj.setLimits(rj.getLowerLimit()+dragDir*MathUtils.degreesToRadians, 
	            		  rj.getLowerLimit()+dragDir*MathUtils.degreesToRadians);

          }
		      
		      // The reference point follows the finger, so the next drag event compares against
		      // the latest position and not the original touch.
		      touchPoint.x=dragPoint.x;
		      touchPoint.y=dragPoint.y;
		      
		      return false;
	  }
	  
	  @Override
	  public boolean touchUp(int screenX, int screenY, int pointer, int button) {
	      isTouching = false;
	      touchPoint.set(screenX, screenY, 0);
		  camera.unproject(touchPoint);

	      xTouched=touchPoint.x;
	      yTouched=touchPoint.y;

  		  if ((level==27 || level==28) && touchingCannon) {
	    	  touchingCannon=false;
	      }
  		  
	      world.QueryAABB(touchUpCallback, touchPoint.x, touchPoint.y, touchPoint.x, touchPoint.y);
	      
	      return false;
	  }

	  
	  @Override
	  public boolean mouseMoved (int x, int y) {
	    return false;
	  }
	  
	  @Override
	  public boolean scrolled (float amountX, float amountY) {
	    return false;
	  }
		

	/**
	 * Fires the next pre-placed bomb from the cannon's muzzle, which lies half the cannon's width
	 * from its centre along its angle. For example, a cannon at (5,3) with width 4 and angle 0
	 * places the bomb at (7,3). Once bombCount reaches maxBombs, further presses do nothing.
	 */
	private void cannonFire_level27(float strength) {
		if (bombCount<maxBombs) {
			bombCount++;
		      Body cannon = tiledMapBuilder.getBodies().get("cannon");
		      BodyUserData bud=(BodyUserData) cannon.getUserData();
		      xCannon=cannon.getPosition().x+bud.getWidth()*0.5f*MathUtils.cos(cannon.getAngle());
		      yCannon=cannon.getPosition().y+bud.getWidth()*0.5f*MathUtils.sin(cannon.getAngle());
		      tiledMapBuilder.getBodies().get("ready_bomb"+bombCount).setTransform(xCannon, yCannon, cannon.getAngle());
		      float distance=25;
		      float angle=cannon.getAngle();
		      // The absolute values always give a non-negative velocity in x and y. At strength 50
		      // and 45 degrees each component is about 0.707 times 1250, which is about 884 units
		      // per second.
		      float velX=Math.abs(-MathUtils.cos(angle) * strength * distance);
		      float velY=Math.abs(-MathUtils.sin(angle) * strength * distance);

	          tiledMapBuilder.getBodies().get("ready_bomb"+bombCount).setLinearVelocity(velX, velY	);
			      
		      if(Globales.soundEnabled)
		          bombSound.play();

		}
	}
	
  private void bombExplode (Body bombBody, BodyUserData bud) {
	  
	  if(Globales.soundEnabled)
	       bombSound.play();
	  
	    // The single shared effect is moved and restarted, so a new explosion cuts off any
	    // explosion still playing. Its emitter is widened to match the exploding body.
	    particleEffect.getEmitters().get(0).getXScale().setHigh(bud.getWidth());
	    particleEffect.setPosition(bombBody.getPosition().x,bombBody.getPosition().y);
	    particleEffect.setDuration(1);
	    particleEffect.reset();   		
	    
		// Queued rather than destroyed, because this method is also called from beginContact while
		// the world is stepping.
		tiledMapBuilder.addBodyToRemoveList(bombBody);

 }
  
  private void dynamiteExplode (Body dynamiteBody, BodyUserData bud) {
	  
	  if(Globales.soundEnabled)
		  dynamiteSound.play();
	  
	    particleEffect.getEmitters().get(0).getXScale().setHigh(bud.getWidth());
	    particleEffect.setPosition(dynamiteBody.getPosition().x,dynamiteBody.getPosition().y);
	    particleEffect.setDuration(1);
	    particleEffect.reset();   		
	    
		tiledMapBuilder.addBodyToRemoveList(dynamiteBody);

 }
  
  /**
   * Popping is the same removal queue without a particle effect; on levels that pin a body to a
   * balloon by joints, the body is released once the balloon is gone.
   */
  private void balloonBlast (Body body) {

	  if(Globales.soundEnabled)
		  balloonSound.play();
	  
	  tiledMapBuilder.addBodyToRemoveList(body);
  }
  
    
  private void nextBall_level30() {
	  

      // Activates ball1 to ball8 in turn. When the eighth is activated the fire button body is
      // deactivated; inactive bodies leave the broad-phase, so touch queries no longer report it.
      if (ballCount+1<=maxBalls) {
    	  ballCount++;
    	  
	      Body body = tiledMapBuilder.getBodies().get("ball"+ballCount);
	      body.setActive(true);
	    
	      if (ballCount==maxBalls) 
	    	  tiledMapBuilder.getBodies().get("fire_button").setActive(false);
	    }
  }
  
  private void flipperButtonPressed_level30() {
  	  RevoluteJoint rj = (RevoluteJoint) tiledMapBuilder.getJoints().get("revo9");
  	  // A large torque and speed drive the flipper joint hard; the impulse on palanca3 gives the
  	  // lever an immediate kick as well.
  	  rj.setMaxMotorTorque(5000);
  	  rj.setMotorSpeed(2000);
  	  tiledMapBuilder.getBodies().get("palanca3").applyAngularImpulse(5000, true);
	}

  private void flipperButtonReleased_level30() {
  	  RevoluteJoint rj = (RevoluteJoint) tiledMapBuilder.getJoints().get("revo9");
  	  // A maximum torque of zero means the motor no longer drives the flipper, so it swings back
  	  // freely.
  	  rj.setMaxMotorTorque(0);
  	  rj.setMotorSpeed(0);
	}

  

  /**
   * Also reached through message 4. show clears and re-registers the message listeners and resets
   * the per-level counters, so the rebuilt level starts clean.
   */
  public void resetLevel(){  
    // Disposes everything but the map and rebuilds from scratch on the same object. show fetches
    // the same map from the asset manager again.
    dispose();
    show();
  }

  private void loadLevel(int level){
	  // Blocks until the map is loaded, so the render step that follows sees it as ready at once.
	  mainScreen.getAssetManager().load("levels/level"+String.format("%02d", level)+".tmx", TiledMap.class);
	  mainScreen.getAssetManager().finishLoading();
  }	

  private void loadNextLevel(){
      // Past level 30 the level number stays as it is, so the flow in render reloads the current
      // level.
      if (level+1<=30){
          level++;
          loadLevel(level);
      }
  }
  
  
  /**
   * Builds a fresh screen for the current level number, which may already have been advanced by
   * loadNextLevel.
   */
  private void playLevel(){
	  mainScreen.setScreen( new GameScreen( mainScreen, level));
  }

	private int updateScore() {
		// Unlocks the next level. For example, winning level 5 with a highest level of 3 stores 6.
		Globales.highestLevel=Math.max(level+1,Globales.highestLevel);
		
		int levelScore=LibApp.getLevelScore(level);
		
		// Saves the higher of the running score and this level's score, but returns only the
		// level's own score for the win dialog.
		LibApp.updateSerializedScore(level,Math.max(Globales.currScore, levelScore));
	    Settings.saveSettings();
		return levelScore;
	}

	  private void setupMessages() {
		  
		    //---Messaging setup
		    telegraph = new Telegraph() {
		        
		        @Override
		        public boolean handleMessage(Telegram msg) {
		            // Message codes: 1 loads the next level, 2 restarts through a new screen, 3
		            // returns to the main menu, 4 resets in place, and -1 marks the level as won
		            // with a score of 0.
		            if ( msg.message==3) {
		    			mainScreen.setScreen( new MainMenuScreen( mainScreen ) );
		            }
		            
		            if ( msg.message==4) {
		                resetLevel();
		            }
		            
		            if ( msg.message==1) {
		                loadNextLevel();
		                loadingLevel=true;
		            }
		            
		            if ( msg.message==2) {
		                playLevel();
		            }
		            
		            if ( msg.message==-1) {
			            hud.showWinDialog(0);
		            	freedDummy=true;
		            }
		            
		            // Returning false reports the message as unhandled to the dispatcher, whatever
		            // code it carried.
		            return false;
		        }
		    } ;
		    
	        MessageDispatcher md = MessageDispatcher.getInstance();
	        // Clears the listeners of any earlier screen, so only this screen answers the five
	        // codes registered below.
	        md.clearListeners();
		    md.addListener(telegraph, 1);
		    md.addListener(telegraph, 2);
		    md.addListener(telegraph, 3);
		    md.addListener(telegraph, 4);
		    md.addListener(telegraph, -1);
		    
	  }

	  public static Telegraph getTelegraph() {
		    return telegraph;
	  }

      /**
       * Level 28 state: how many pivots can still be broken, and which balls have already broken
       * one.
       */
      int jointsToRemove;
      Array<String> ballsCollidedWithDummy=new Array<String>();
  
      /**
       * An axis-aligned box in world units, given as the lower-left and upper-right corners passed
       * to QueryAABB.
       */
      private class saveDummyBox {
		
		private float lowerX,lowerY,upperX,upperY;
		
		public saveDummyBox (float lowerX,float lowerY,float upperX,float upperY) {
			this.lowerX=lowerX;
			this.lowerY=lowerY;
			this.upperX=upperX;
			this.upperY=upperY;
		}
		
	} 	  
  

	
}
