/*
 * Reports the bottom view's end state to the helper's bottom callback when a snap animation ends:
 * translationY 0 means expanded, any other value collapsed, including a view stopped partway by a
 * cancel.
 */
package com.evvenix.module.sns.calendar;

import android.animation.Animator;

class BottomSlideAnimationListener extends ScrollSlideHelper.NoOpAnimatorListener {
    final ScrollSlideHelper slideHelper;

    BottomSlideAnimationListener(ScrollSlideHelper helper) {
        // The no-op base is an inner class of ScrollSlideHelper, so it needs this qualified super
        // call.
        helper.super();
        slideHelper = helper;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (slideHelper.bottomView.getTranslationY() == 0.0F) {
            slideHelper.bottomCallback.onExpanded();
        } else {
            slideHelper.bottomCallback.onCollapsed();
        }

    }
}
