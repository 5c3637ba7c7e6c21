/*
 * Builds view animations: an endless small bounce for a single view, and paired slide transitions
 * for a ViewFlipper. Each public call creates new Animation objects, so no two views share an
 * instance. The right variant slides the incoming view in from the right while the outgoing one
 * leaves to the left, and the left variant mirrors it. The flipper methods only set the in and out
 * animations; the slide plays whenever the flipper next changes its view.
 */
package com.qualavo.ui;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

public class AnimationHelper {

	private static Animation translateAnimation() {
		// Absolute pixels: moves the view from 0 to 3 pixels down with a bounce over 1000 ms, then
		// restarts from 0 without end.
		Animation translateAnimation = new TranslateAnimation(0, 0, 0, 3);
		translateAnimation.setInterpolator(new BounceInterpolator());
		translateAnimation.setRepeatCount(Animation.INFINITE); // REPEAT INFINITELY
		translateAnimation.setRepeatMode(Animation.RESTART);
		translateAnimation.setDuration(1000);
		translateAnimation.setFillAfter(true);
		return translateAnimation;
	}

	private static Animation inFromRightAnimation() {
		// Fractions of the parent's width: starts one full parent width to the right (+1.0) and
		// ends in its laid-out place (0.0) over 500 ms, speeding up as it goes.
		Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
				+1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	private static Animation outToLeftAnimation() {
		// Ends one parent width to the left (-1.0), so the outgoing view leaves as the incoming
		// one arrives from the right.
		Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	private static Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
				-1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(500);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	private static Animation outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(500);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	public static void startTranslateAnimation(View vw) {
		// Stops any running animation so a repeated call starts the bounce from the beginning.
		vw.clearAnimation();
		vw.startAnimation(AnimationHelper.translateAnimation());
	}

	public static void clearTranslateAnimation(View vw) {
		vw.clearAnimation();
	}

	public static void startRightViewFlipperAnimation(ViewFlipper flipper) {
		flipper.setInAnimation(AnimationHelper.inFromRightAnimation());
		flipper.setOutAnimation(AnimationHelper.outToLeftAnimation());
	}

	public static void startLeftViewFlipperAnimation(ViewFlipper flipper) {
		flipper.setInAnimation(AnimationHelper.inFromLeftAnimation());
		flipper.setOutAnimation(AnimationHelper.outToRightAnimation());
	}
}
