/*
 * Joins two Box2D bodies with a distance joint that acts as a spring, and draws a stretched sprite
 * for it. The constructor puts the joint anchors at the facing edges of the bodies, sets the rest
 * length to the gap between the anchors plus an extra distance, and sizes the sprite from that
 * gap. Each draw() rereads the distance between the joint's world anchors and resizes the sprite
 * along its axis, while its position stays fixed. The frequency and damping setters keep the
 * fields and the joint in step, and dispose() removes the joint and both bodies from the world.
 */
package com.blogspot.solveno.freethedummy;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.DistanceJoint;

public class Spring {
    private World world;
    /**
     * The defaults are always overwritten by the constructor's arguments.
     */
    private float frequencyHz = 0.56f;
    private float dampingRatio = 0.01f;
    private float springX;
    private float springY;
    private float springWidth;
    private float springHeight;
    private Body bodyA;
    private Body bodyB;
    /**
     * Picks the axis: true anchors the bodies above and below each other, false side by side.
     */
    private Boolean isVertical;
    private Vector2 localAnchorA;
    private Vector2 localAnchorB;
    private DistanceJoint distanceJoint;
    private Sprite sprite;

    public Spring(World world, float springX, float springY,
                  float springWidth, float springHeight, Body bodyA,
                  float bodyAWidth, float bodyAHeight, Body bodyB,
                  float bodyBWidth, float bodyBHeight,
                  float distance,
                  float frequencyHz,
                  float dampingRatio,
                  TextureAtlas textureAtlas,
                  String textureName,
                  Boolean isVertical
    ) {
        // Guardo los datos ingresados por el nivel
        this.world = world;
        this.springX = springX;
        this.springY = springY;
        this.springWidth = springWidth;
        this.springHeight = springHeight;
        this.bodyA = bodyA;
        this.bodyB = bodyB;
        this.frequencyHz = frequencyHz;
        this.dampingRatio = dampingRatio;
        this.isVertical = isVertical;

        // Creo los anchors para el resorte
        if (isVertical) {
            // Vertical: the bottom centre of A and the top centre of B, so A hangs above B; with
            // heights 2 and 1 the anchors are (0,-1) and (0,0.5), 1.5 apart.
            localAnchorA = new Vector2(0, -bodyAHeight / 2);
            this.localAnchorB = new Vector2(0, bodyBHeight / 2);
            // Como es vertical, el alto inicial del sprite es la distancia entre los anchors
            springHeight = localAnchorA.dst(localAnchorB);
        } else {
            // Horizontal: the right edge of A and the left edge of B, so A sits left of B.
            localAnchorA = new Vector2(bodyAWidth / 2, 0);
            this.localAnchorB = new Vector2(-bodyBWidth / 2, 0);
            // Como es horizontal, el ancho inicial del sprite es la distancia entre los anchors
            springWidth = localAnchorA.dst(localAnchorB);
        }

        // Creo las articulaciones
        Boolean collideConnected = false;
        // Rest length is the anchor gap plus the extra distance; for example, a gap of 1.5 and a
        // distance of 0.5 give 2.
        float springLength = this.localAnchorA.dst(this.localAnchorB) + distance;
        JointBuilder jointBuilder = new JointBuilder();
        // collideConnected is false and is passed through to JointBuilder with the anchors,
        // length, frequency and damping.
        distanceJoint = jointBuilder.buildDistanceJoint(world, bodyA, bodyB,
                localAnchorA, localAnchorB, collideConnected, springLength,
                frequencyHz, dampingRatio);

        // Recupero la región de texturas correspondiente al resorte
        TextureRegion textureRegion = textureAtlas.findRegion(textureName);
        sprite = new Sprite(textureRegion);
        // Uses the constructor parameters; the one reassigned above holds the anchor gap, while
        // the field still holds the level's value until draw() overwrites it.
        sprite.setSize(springWidth, springHeight);
        // The origin is set once here and is not moved when draw() resizes the sprite.
        sprite.setOrigin(springWidth / 2, springHeight / 2);
    }

    public void draw(SpriteBatch spriteBatch) {
        // The batch is begun and ended here, so callers must not have it begun already.
        spriteBatch.begin();

        // Recupero la distancia entre los anchors del resorte, esto es su alto o su ancho.
        float newSize = distanceJoint.getAnchorA().dst(distanceJoint.getAnchorB());
        if (isVertical) {
            springHeight = newSize;
            sprite.setSize(springWidth, springHeight);
        } else {
            springWidth = newSize;
            sprite.setSize(springWidth, springHeight);
        }
        // The position is always the level's fixed spot; only the length along the axis changes.
        sprite.setPosition(springX, springY);
        sprite.draw(spriteBatch);

        spriteBatch.end();
    }

    public void setLength(float length){
        distanceJoint.setLength(length);
    }

    public void dispose(){
        // The joint is destroyed first; in Box2D, destroying a body also destroys its joints,
        // which would leave this handle invalid.
        world.destroyJoint(distanceJoint);
        world.destroyBody(bodyA);
        world.destroyBody(bodyB);
    }

    // Getters y setters
    public float getFrequencyHz() {
        return frequencyHz;
    }

    public void setFrequencyHz(float frequencyHz) {
        this.frequencyHz = frequencyHz;
        // The joint receives the new value at once, not only the field.
        distanceJoint.setFrequency(frequencyHz);
    }

    public float getDampingRatio() {
        return dampingRatio;
    }

    public void setDampingRatio(float dampingRatio) {
        this.dampingRatio = dampingRatio;
        distanceJoint.setDampingRatio(dampingRatio);
    }
}
