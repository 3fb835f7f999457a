/*
 * Reports the top view's end state to the helper's top callback when a snap animation ends:
 * translationY 0 means expanded, any other value collapsed.
 */
package com.evvenix.module.sns.calendar;

import android.animation.Animator;

class TopSlideAnimationListener extends ScrollSlideHelper.NoOpAnimatorListener {
    final ScrollSlideHelper slideHelper;

    TopSlideAnimationListener(ScrollSlideHelper helper) {
        // The no-op base is an inner class of ScrollSlideHelper, so it needs this qualified super
        // call.
        helper.super();
        slideHelper = helper;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (slideHelper.topView.getTranslationY() == 0.0F) {
            slideHelper.topCallback.onExpanded();
        } else {
            slideHelper.topCallback.onCollapsed();
        }

    }
}
