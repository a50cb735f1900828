/*
 * Keeps three named entrance animations and a current pick, which apply plays on the view it is
 * given. The list holds "none" and the platform fade-in and slide-in-left animations. "none" has a
 * null animation, so apply does nothing. setEffect picks by index or wraps a caller's animation as
 * a "custom" entry that stays outside the list.
 */
package com.dalbevel.app.actionscontentview;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Keeps the effect a container plays on its actions view when they are shown.
 */
public class EffectsController {

	/**
	 * A named animation. A null animation plays nothing.
	 */
	public static class Effect {
		public final String name;
		public final Animation animation;

		public Effect(String name, Animation animation) {
			this.name = name;
			this.animation = animation;
		}
	}

	private final Effect[] mEffects;
	private Effect mEffect;

	public EffectsController(Context context) {
		mEffects = new Effect[] {
				new Effect("none", null),
				new Effect("fade", AnimationUtils.loadAnimation(context, android.R.anim.fade_in)),
				new Effect("slide", AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left)) };
		mEffect = mEffects[0];
	}

	public Effect[] getEffects() {
		return mEffects;
	}

	/**
	 * Valid indexes are 0 to 2; any other index throws ArrayIndexOutOfBoundsException and keeps
	 * the current pick.
	 */
	public void setEffect(int index) {
		mEffect = mEffects[index];
	}

	public void setEffect(Animation animation) {
		mEffect = new Effect("custom", animation);
	}

	public void apply(View view) {
		if (mEffect.animation != null) {
			view.startAnimation(mEffect.animation);
		}
	}
}
