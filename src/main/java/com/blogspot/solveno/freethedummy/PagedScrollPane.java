/*
 * Extends ScrollPane with a table of pages laid out in one row and snaps to a page once motion
 * ends. On each act it compares this frame's motion with the previous frame's, and on the frame
 * motion stops it centres the nearest page.
 */
package com.blogspot.solveno.freethedummy;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * A horizontal scroll pane of pages. After a drag or a fling it settles on the page nearest to
 * the middle of the view.
 */
public class PagedScrollPane extends ScrollPane {
	private Table content;
	private boolean wasMoving = false;

	public PagedScrollPane() {
		// Built with no actor; the content table is set right after.
		super(null);
		content = new Table();
		setActor(content);
	}

	public void addPage(Actor page) {
		content.add(page).expandY().fillY();
	}

	public void setPageSpacing(float pageSpacing) {
		content.defaults().space(pageSpacing);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		boolean moving = isPanning() || isDragging() || isFlinging();
		// True once, on the frame when panning, dragging and flinging have all just ended.
		if (wasMoving && !moving) {
			scrollToNearestPage();
		}
		wasMoving = moving;
	}

	private void scrollToNearestPage() {
		float middle = getScrollX() + getWidth() / 2;
		Actor nearest = null;
		for (Actor page : content.getChildren()) {
			float pageMiddle = page.getX() + page.getWidth() / 2;
			if (nearest == null || Math.abs(pageMiddle - middle) < Math.abs(nearest.getX() + nearest.getWidth() / 2 - middle)) {
				nearest = page;
			}
		}
		if (nearest != null) {
			// Scrolls so that the page's middle sits at the view's middle.
			setScrollX(nearest.getX() + nearest.getWidth() / 2 - getWidth() / 2);
		}
	}
}
