package com.dalbevel.app.actionscontentview;

import android.view.animation.Animation;

/**
 * Contains methods for controlling an ActionsContentView container.
 */
public interface ContainerController {
	/**
	 * @return an array of all supported {@link EffectsController.Effect Effects}.
	 */
	EffectsController.Effect[] getEffects();
	/**
	 * @return true if the ActionsContentView is currently ignoring touch events.
	 */
	boolean isIgnoringTouchEvents();
	/**
	 * Sets effect for toggling content visibility by index of an effect.
	 * 
	 * @param effect {@link EffectsController.Effect}'s index in internal array.
	 */
	void setEffects(int effect);
	/**
	 * Sets the effect from an animation rather than by an index into getEffects().
	 */
	void setEffects(Animation animIn);
	
	/**
	 * Sets whether or not the container should ignore touch events.
	 */
	void setIgnoreTouchEvents(boolean ignore);
}
