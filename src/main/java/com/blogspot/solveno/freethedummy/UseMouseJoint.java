package com.blogspot.solveno.freethedummy;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.physics.box2d.World;

/**
 * Keeps the world and the camera that mouse joints are made in and touches are unprojected with.
 */
public class UseMouseJoint {
	private World world;
	private OrthographicCamera camera;

	public UseMouseJoint(World world, OrthographicCamera camera) {
		this.world = world;
		this.camera = camera;
	}
}
