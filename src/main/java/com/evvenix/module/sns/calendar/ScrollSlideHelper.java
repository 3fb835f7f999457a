/*
 * Moves a list (top) and a second view (bottom) together by translationY, between 0, reported as
 * expanded, and minus each view's max offset, reported as collapsed. The host forwards touch
 * events to onTouchEvent along with the current max offsets. Finger moves shift both views in
 * steps, and on release settle snaps any view left between the ends with an ObjectAnimator. State
 * reaches SlideCallback during drags through notifySlideState and at animation end through the
 * listeners attached by the setters. onTouchEvent's return value tells the host whether the event
 * was consumed.
 */
package com.evvenix.module.sns.calendar;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

public class ScrollSlideHelper {
    /**
     * Drag distance in pixels, from the touch-down translation, that decides the snap direction in
     * settle.
     */
    private float SNAP_THRESHOLD = 50F;
    private float touchDownY;
    /**
     * Animation duration in ms is the remaining distance divided by this, so 300 px takes 150 ms.
     */
    private float durationDivisor = 2.0F;
    private float lastY;
    /**
     * Margin in pixels near either end: moveViews pins a view to the end inside it and ignores
     * steps no larger than it, and settle leaves such a view unanimated.
     */
    private float touchSlop = 5F;
    private boolean dragging;
    /**
     * Package-private so the animation end listeners can read the translations and callbacks.
     */
    AbsListView topView;
    View bottomView;
    private ObjectAnimator topAnimator;
    private ObjectAnimator bottomAnimator;
    private float maxOffsetTop;
    private float maxOffsetBottom;
    private float initialTranslationTop;
    private float initialTranslationBottom;
    SlideCallback topCallback;
    SlideCallback bottomCallback;

    /**
     * onSliding gets true when the view's translation is more negative than it was at touch down,
     * false otherwise.
     */
    interface SlideCallback {
        void onSliding(boolean expanding);

        void onExpanded();

        void onCollapsed();
    }

    public ScrollSlideHelper(AbsListView topView, View bottomView) {
        this.topView = topView;
        this.bottomView = bottomView;
        initAnimators();
    }

    public void setTopCallback(SlideCallback callback) {
        // Each call attaches one more end listener, so calling it twice reports every animation
        // end twice.
        topCallback = callback;
        topAnimator.addListener(new TopSlideAnimationListener(this));
    }

    public void setBottomCallback(SlideCallback callback) {
        bottomCallback = callback;
        bottomAnimator.addListener(new BottomSlideAnimationListener(this));
    }

    private void initAnimators() {
        topAnimator = new ObjectAnimator();
        topAnimator.setTarget(topView);
        topAnimator.setPropertyName("translationY");
        // A null interpolator makes the animators run linearly.
        topAnimator.setInterpolator(null);
        bottomAnimator = new ObjectAnimator();
        bottomAnimator.setTarget(bottomView);
        bottomAnimator.setPropertyName("translationY");
        bottomAnimator.setInterpolator(null);
    }

    private void notifySlideState(View slideView, float initialTranslation, float maxOffset, SlideCallback callback) {
        if (callback != null) {
            float translationY = slideView.getTranslationY();
            // Exact equality with 0 and -maxOffset works because moveViews pins views to those
            // values; anything in between counts as sliding.
            if (translationY == 0.0F) {
                callback.onExpanded();
            } else {
                if (-translationY == maxOffset) {
                    callback.onCollapsed();
                } else {
                    if (initialTranslation > translationY) {
                        callback.onSliding(true);
                    } else {
                        callback.onSliding(false);
                    }

                }
            }
        }
    }

    public boolean onTouchEvent(MotionEvent event, float maxOffsetTop, float maxOffsetBottom) {
        // Stored on every event because moveViews, settle and the snap animations read these
        // fields.
        this.maxOffsetTop = maxOffsetTop;
        this.maxOffsetBottom = maxOffsetBottom;
        boolean isListening = true;

        switch (event.getAction()) {
            // ACTION_DOWN records the finger position and both starting translations, used later
            // by settle and for the sliding direction.
            case 0:
                touchDownY = event.getY();
                lastY = event.getY();
                initialTranslationTop = topView.getTranslationY();
                initialTranslationBottom = bottomView.getTranslationY();
                break;
            // ACTION_UP and ACTION_CANCEL settle and consume only a gesture that actually moved
            // the views.
            case 1:
            case 3:
                if (dragging) {
                    isListening = settle(initialTranslationTop, initialTranslationBottom);
                    dragging = false;
                } else {
                    isListening = false;
                }
                break;
            case 2:
                // ACTION_MOVE is left to the list when the top view is fully collapsed and the
                // finger is above its down point, fully expanded and the finger is below it, or
                // collapsed while the list is scrolled; lastY still updates so a later drag counts
                // only movement from here.
                if (-topView.getTranslationY() == maxOffsetTop && touchDownY > event.getY()) {
                    lastY = event.getY();
                    isListening = false;
                } else if (-topView.getTranslationY() == 0.0F && touchDownY < event.getY()) {
                    lastY = event.getY();
                    isListening = false;
                } else if (-topView.getTranslationY() == maxOffsetTop && !isListAtTop(topView)) {
                    lastY = event.getY();
                    isListening = false;
                } else {
                    // Views move only after the finger travels more than 50 px from lastY, and the
                    // event is consumed either way: from lastY 400, y 430 does nothing and y 460
                    // moves both views 60 px toward 0.
                    if (Math.abs(event.getY() - lastY) > 50.0F) {
                        moveViews(event.getY(), lastY);
                        lastY = event.getY();
                        dragging = true;
                        notifySlideState(topView, initialTranslationTop, maxOffsetTop, topCallback);
                        notifySlideState(bottomView, initialTranslationBottom, maxOffsetBottom, bottomCallback);
                    }
                }
                break;
            default:
                isListening = false;
        }

        return isListening;
    }

    private void moveViews(float currentY, float lastY) {
        // delta is positive when the finger moves up, pushing translations toward -maxOffset.
        float delta = lastY - currentY;
        float viewTransY = topView.getTranslationY();
        float weekTransY = bottomView.getTranslationY();
        // A step that would land within touchSlop of an end pins the view there: maxOffsetTop 600,
        // translation -580 and delta 60 give 640 > 595, so -600.
        if (-viewTransY + delta > maxOffsetTop - touchSlop) {
            topView.setTranslationY(-maxOffsetTop);
        } else if (-viewTransY + delta < touchSlop) {
            topView.setTranslationY(0.0F);
        } else if (Math.abs(delta) > touchSlop) {
            topView.setTranslationY(viewTransY + -delta);
        }

        if (-weekTransY + delta > maxOffsetBottom - touchSlop) {
            bottomView.setTranslationY(-maxOffsetBottom);
        } else if (-weekTransY + delta < touchSlop) {
            // The bottom view's reset to 0 is posted 20 ms later rather than applied at once.
            bottomView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomView.setTranslationY(0.0F);
                }
            }, 20L);
        } else if (Math.abs(delta) > touchSlop) {
            bottomView.setTranslationY(-delta + weekTransY);
        }

    }

    private boolean settle(float initialTranslationTop, float initialTranslationBottom) {
        boolean isListening = false;
        boolean canTopSwitch = true;
        boolean canBottomSwitch = true;
        float transTop = topView.getTranslationY();
        // dragDist is positive when the top view moved toward collapsed since touch down.
        float dragDist = initialTranslationTop - transTop;
        // Only views resting between both ends get snapped
        if (-transTop > maxOffsetTop - touchSlop) {
            canTopSwitch = false;
        } else if (-transTop < touchSlop) {
            canTopSwitch = false;
        }

        if (canTopSwitch) {
            // Moves under SNAP_THRESHOLD snap against the drag and longer ones snap with it:
            // dragDist -40 collapses, -80 expands, 30 expands, 80 collapses.
            if (dragDist < 0.0F) {
                if (-dragDist < SNAP_THRESHOLD) {
                    collapseTop();
                } else {
                    expandTop();
                }
            } else if (dragDist > SNAP_THRESHOLD) {
                collapseTop();
            } else {
                expandTop();
            }
        }

        float transBottom = bottomView.getTranslationY();
        if (-transBottom > maxOffsetBottom - touchSlop) {
            canBottomSwitch = false;
        } else if (-transBottom < touchSlop) {
            canBottomSwitch = false;
        }

        // The bottom view is judged by the top view's dragDist, not its own movement.
        if (canBottomSwitch) {
            if (dragDist < 0.0F) {
                if (-dragDist < SNAP_THRESHOLD) {
                    collapseBottom();
                } else {
                    expandBottom();
                }
            } else if (dragDist > SNAP_THRESHOLD) {
                collapseBottom();
            } else {
                expandBottom();
            }
        }

        // Consumed only when at least one view is animated.
        if (canBottomSwitch || canTopSwitch) {
            isListening = true;
        }

        return isListening;
    }

    private void collapseBottom() {
        bottomAnimator.setFloatValues(new float[]{bottomView.getTranslationY(), -maxOffsetBottom});
        // Duration covers the distance still to travel: maxOffset 600 and translation -200 leave
        // 400 px, so 200 ms.
        bottomAnimator.setDuration((long) ((maxOffsetBottom + bottomView.getTranslationY()) / durationDivisor));
        bottomAnimator.start();
    }

    private void collapseTop() {
        topAnimator.setFloatValues(new float[]{topView.getTranslationY(), -maxOffsetTop});
        topAnimator.setDuration((long) ((maxOffsetTop + topView.getTranslationY()) / durationDivisor));
        topAnimator.start();
    }

    private void expandBottom() {
        bottomAnimator.setFloatValues(new float[]{bottomView.getTranslationY(), 0.0F});
        // A translation of -200 leaves 200 px to 0, so 100 ms.
        bottomAnimator.setDuration((long) (-bottomView.getTranslationY() / durationDivisor));
        bottomAnimator.start();
    }

    private void expandTop() {
        topAnimator.setFloatValues(new float[]{topView.getTranslationY(), 0.0F});
        topAnimator.setDuration((long) (-topView.getTranslationY() / durationDivisor));
        topAnimator.start();
    }

    /**
     * At top means the first item is the first visible one and its top edge sits at the list's
     * top; a list with no children counts as at top.
     */
    public boolean isListAtTop(AbsListView listView) {
        if (listView.getFirstVisiblePosition() == 0) {
            View topChildView = listView.getChildAt(0);
            return topChildView != null ? topChildView.getTop() == 0 : true;
        } else {
            return false;
        }
    }

    /**
     * Non-static, so each instance belongs to a helper and subclasses must call helper.super().
     */
    class NoOpAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
