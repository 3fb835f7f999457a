package com.evvenix.support.lib.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 下拉刷新控件的基类。
 * <p>
 * A vertical LinearLayout holding a header {@link LoadingLayout}, the refreshable view (inside a
 * FrameLayout so subclasses can lay an empty view over it) and a footer LoadingLayout. When the
 * refreshable view sits at its start (or end) and the user drags further, the header (or footer)
 * grows with the drag. Releasing after it has grown past its content height starts a refresh and
 * calls the refresh listener; {@link #onRefreshComplete()} collapses it again. Every state change
 * is reported to the {@link OnPullEventListener}.
 *
 * @param <T> 可刷新的视图类型
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Drag distance is divided by this, so the header follows the finger at half speed.
     */
    private static final float FRICTION = 2.0f;

    /**
     * 可以拉动的方向
     */
    public enum Mode {
        /**
         * 不能拉动刷新
         */
        DISABLED,
        /**
         * 从顶部下拉刷新
         */
        PULL_FROM_START,
        /**
         * 从底部上拉刷新
         */
        PULL_FROM_END;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END;
        }
    }

    /**
     * 刷新状态
     */
    public enum State {
        /**
         * 初始状态，头部收起
         */
        RESET,
        /**
         * 正在拉动，未到释放刷新的距离
         */
        PULL_TO_REFRESH,
        /**
         * 已超过刷新距离，松手即刷新
         */
        RELEASE_TO_REFRESH,
        /**
         * 用户拉动触发的刷新中
         */
        REFRESHING,
        /**
         * 代码调用 setRefreshing 触发的刷新中
         */
        MANUAL_REFRESHING
    }

    /**
     * 刷新回调（不区分方向）
     */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * 刷新回调（区分下拉、上拉）
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * 状态变化回调
     */
    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    /**
     * 列表滚动到最后一项时的回调
     */
    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /**
     * 滚动到底部自动加载更多的回调。Fired once per load; the list waits for the load to finish
     * (its footer to be hidden again) before firing again.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private Mode mMode = Mode.PULL_FROM_START;
    private State mState = State.RESET;
    /**
     * The direction of the current pull or refresh.
     */
    private Mode mCurrentMode = Mode.PULL_FROM_START;

    protected T mRefreshableView;
    private FrameLayout mRefreshableViewWrapper;
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;

    private final int mTouchSlop;
    private float mInitialMotionX;
    private float mInitialMotionY;
    private float mLastMotionY;
    private boolean mIsBeingDragged = false;

    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private OnPullEventListener<T> mOnPullEventListener;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mHeaderLayout = new LoadingLayout(context);
        super.addView(mHeaderLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutParams wrapperParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        wrapperParams.weight = 1f;
        super.addView(mRefreshableViewWrapper, -1, wrapperParams);

        mFooterLayout = new LoadingLayout(context);
        super.addView(mFooterLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /**
     * 创建可刷新的视图
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Whether the refreshable view shows its first content at the top, so a downward drag pulls
     * the header.
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * Whether the refreshable view is scrolled to its end, so an upward drag pulls the footer.
     */
    protected abstract boolean isReadyForPullEnd();

    /**
     * Children declared in XML go into the refreshable view's wrapper, over the refreshable view.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mRefreshableViewWrapper == null) {
            super.addView(child, index, params);
        } else {
            mRefreshableViewWrapper.addView(child, new FrameLayout.LayoutParams(params));
        }
    }

    /**
     * 获取可刷新的视图
     */
    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /**
     * The FrameLayout around the refreshable view, where overlays such as an empty view go.
     */
    protected FrameLayout getRefreshableViewWrapper() {
        return mRefreshableViewWrapper;
    }

    /**
     * 头部视图，用于修改提示文字、图标和上次刷新时间
     */
    public LoadingLayout getLoadingLayoutProxy() {
        return mHeaderLayout;
    }

    public final Mode getMode() {
        return mMode;
    }

    /**
     * 设置可以拉动的方向。A refresh in progress is not interrupted.
     */
    public final void setMode(Mode mode) {
        if (mode != null && mode != mMode) {
            mMode = mode;
            if (!isRefreshing()) {
                mCurrentMode = mode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
            }
        }
    }

    public final State getState() {
        return mState;
    }

    public final boolean isRefreshing() {
        return mState == State.REFRESHING || mState == State.MANUAL_REFRESHING;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        mOnPullEventListener = listener;
    }

    /**
     * 代码触发刷新：状态变为 MANUAL_REFRESHING，并立即回调刷新监听。
     *
     * @param showHeader true 时展开头部显示"正在刷新"，false 时只回调不展开
     */
    public final void setRefreshing(boolean showHeader) {
        if (isRefreshing()) {
            return;
        }
        mCurrentMode = mMode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
        setState(State.MANUAL_REFRESHING, showHeader);
    }

    /**
     * 刷新结束，收起头部。Does nothing when no refresh is running.
     */
    public final void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET, false);
        }
    }

    /**
     * Re-applies the theme to the header and footer after a theme switch.
     */
    public void onThemeChange() {
        mHeaderLayout.applyTheme();
        mFooterLayout.applyTheme();
    }

    private LoadingLayout currentLoadingLayout() {
        return mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
    }

    private void setState(State state, boolean showLoadingLayout) {
        mState = state;
        LoadingLayout layout = currentLoadingLayout();
        switch (state) {
            case RESET:
                mIsBeingDragged = false;
                mHeaderLayout.reset();
                mFooterLayout.reset();
                setLoadingLayoutSize(mHeaderLayout, 0);
                setLoadingLayoutSize(mFooterLayout, 0);
                break;
            case PULL_TO_REFRESH:
                layout.pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                layout.releaseToRefresh();
                break;
            case REFRESHING:
            case MANUAL_REFRESHING:
                layout.refreshing();
                if (showLoadingLayout) {
                    setLoadingLayoutSize(layout, layout.getContentSize());
                } else {
                    setLoadingLayoutSize(layout, 0);
                }
                break;
        }
        if (mOnPullEventListener != null) {
            mOnPullEventListener.onPullEvent(this, mState, mCurrentMode);
        }
        if (state == State.REFRESHING || state == State.MANUAL_REFRESHING) {
            callRefreshListener();
        }
    }

    private void callRefreshListener() {
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (mCurrentMode == Mode.PULL_FROM_END) {
                mOnRefreshListener2.onPullUpToRefresh(this);
            } else {
                mOnRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    private void setLoadingLayoutSize(LoadingLayout layout, int size) {
        LayoutParams params = (LayoutParams) layout.getLayoutParams();
        if (params.height != size) {
            params.height = size;
            layout.setLayoutParams(params);
        }
    }

    private boolean isReadyForPull() {
        if (mMode.permitsPullFromStart()) {
            return isReadyForPullStart();
        } else if (mMode.permitsPullFromEnd()) {
            return isReadyForPullEnd();
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = mInitialMotionY = event.getY();
                mInitialMotionX = event.getX();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(event);
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    /**
     * Starts a pull once the finger has moved vertically past the touch slop in a direction the
     * mode permits and the refreshable view is at that edge. While refreshing the list scrolls
     * normally.
     */
    private void startDragIfPulled(MotionEvent event) {
        if (isRefreshing() || !isReadyForPull()) {
            return;
        }
        float y = event.getY();
        float dy = y - mLastMotionY;
        float dx = event.getX() - mInitialMotionX;
        if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
            if (mMode.permitsPullFromStart() && dy >= 1f && isReadyForPullStart()) {
                mLastMotionY = mInitialMotionY = y;
                mIsBeingDragged = true;
                mCurrentMode = Mode.PULL_FROM_START;
            } else if (mMode.permitsPullFromEnd() && dy <= -1f && isReadyForPullEnd()) {
                mLastMotionY = mInitialMotionY = y;
                mIsBeingDragged = true;
                mCurrentMode = Mode.PULL_FROM_END;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch, e.g. over an empty list.
                mLastMotionY = mInitialMotionY = event.getY();
                mInitialMotionX = event.getX();
                mIsBeingDragged = false;
                return isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    startDragIfPulled(event);
                }
                if (mIsBeingDragged) {
                    mLastMotionY = event.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (mState == State.RELEASE_TO_REFRESH) {
                        setState(State.REFRESHING, true);
                    } else {
                        setState(State.RESET, false);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Grows the header or footer with the drag and switches between pull and release states.
     */
    private void pullEvent() {
        float distance;
        if (mCurrentMode == Mode.PULL_FROM_END) {
            distance = Math.max(0f, mInitialMotionY - mLastMotionY);
        } else {
            distance = Math.max(0f, mLastMotionY - mInitialMotionY);
        }
        LoadingLayout layout = currentLoadingLayout();
        int size = Math.round(distance / FRICTION);
        int maxSize = layout.getContentSize() * 3;
        setLoadingLayoutSize(layout, Math.min(size, maxSize));
        if (size == 0) {
            return;
        }
        if (size < layout.getContentSize()) {
            if (mState != State.PULL_TO_REFRESH) {
                setState(State.PULL_TO_REFRESH, false);
            }
        } else if (mState != State.RELEASE_TO_REFRESH) {
            setState(State.RELEASE_TO_REFRESH, false);
        }
    }
}
