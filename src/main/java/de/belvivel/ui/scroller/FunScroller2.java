package de.belvivel.ui.scroller;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringSystemListener;

import de.belvivel.log.Ln;
import de.belvivel.ui.Const;

/**
 * A vertical pager that scrolls its content by driving one spring: the spring value is the scroll
 * offset in pixels, and position is that offset divided by the view height, so item n sits at n *
 * getHeight().
 */
public class FunScroller2 extends FrameLayout implements SpringListener, SpringSystemListener {

	private int activePointerId = INVALID_POINTER;
	private static final int INVALID_POINTER = -1;

	private int localScrollX;
	private int localScrollY;

	private boolean isBeingDragged;
	private VelocityTracker velocityTracker;
	private int lastMotionY;
	private int touchSlop;
	private int maxOverScrollDistance;
	private int maximumVelocity;
	private int minimumVelocity;
	private int overscrollDistance;
	private int overflingDistance;
	private SpringSystem springSystem;
	private Spring ySpring;
	private SpringConfig CONVERGING;
	private boolean endValueShouldBeSet;

	public FunScroller2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFS();
	}

	public FunScroller2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFS();
	}

	private void initFS() {

		// Low tension with friction 8 gives a slow, settling motion; this config is built here but
		// no spring in this class is given it.
		CONVERGING = SpringConfig.fromOrigamiTensionAndFriction(0.1d, 8);
		springSystem = SpringSystem.create();
		springSystem.addListener(this);
		ySpring = springSystem.createSpring();

		ySpring.addListener(this);
		// Kept at one fifth of the screen height, for example 384 px on a 1920 px screen.
		maxOverScrollDistance = Math.round(Const.screenHeight * 0.2f);
		setFocusable(true);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		setWillNotDraw(false);
		final ViewConfiguration configuration = ViewConfiguration
				.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
		minimumVelocity = configuration.getScaledMinimumFlingVelocity();
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
		overscrollDistance = configuration.getScaledOverscrollDistance();
		overflingDistance = configuration.getScaledOverflingDistance();
	}

	/**
	 * Subclasses read position in updatePositions; a value of 1.5 means halfway between the second
	 * and third item.
	 */
	public void setPosition(float pos) {
		position = pos;

		updatePositions();

		invalidate();
	}

	protected float position;

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		updatePositions();
	}

	//recalc widget position to fit onscreen
	protected void updatePositions() {
		//for cyclic in sub implementations
	}

	private void initOrResetVelocityTracker() {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		} else {
			velocityTracker.clear();
		}
	}

	private void initVelocityTrackerIfNotExists() {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private int getScrollRange() {
		return computeVerticalScrollRange();
	}

	/**
	 * A child that takes over the gesture must not leave stale samples behind, because a later
	 * fling would be computed from them.
	 */
	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		if (disallowIntercept) {
			recycleVelocityTracker();
		}
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}

	private boolean inChild(int x, int y) {
		return y >= 0 && y < getHeight() && x >= 0
				&& x < getWidth();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		/**
		 * This method JUST determines whether we want to intercept the motion.
		 * If we return true, onMotionEvent will be called and we do the actual
		 * scrolling there.
		 */

		/*
		 * Shortcut the most recurring case: the user is in the dragging state
		 * and he is moving his finger. We want to intercept this motion.
		 */
		final int action = ev.getAction();
		if ((action == MotionEvent.ACTION_MOVE) && (isBeingDragged)) {
			return true;
		}

		// at the top with nothing to scroll down to: never intercept
		if (localScrollY == 0 && !canScrollVertically(1)) return false;

		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_MOVE: {
				/*
				 * isBeingDragged == false, otherwise the shortcut would have
				 * caught it. Check whether the user has moved far enough from
				 * his original down touch.
				 */

				/*
				 * Locally do absolute value. lastMotionY is set to the y value
				 * of the down event.
				 */
				final int activePointerId = this.activePointerId;
				if (activePointerId == INVALID_POINTER) {
					// If we don't have a valid id, the touch down wasn't on
					// content.
					break;
				}

				final int pointerIndex = ev.findPointerIndex(activePointerId);
				if (pointerIndex == -1) {
					Ln.e("Invalid pointerId=" + activePointerId
							+ " in onInterceptTouchEvent");
					break;
				}

				final int y = (int) ev.getY(pointerIndex);
				final int yDiff = Math.abs(y - lastMotionY);
				// Only a move beyond the touch slop counts as a drag, so taps and small jitters
				// still reach the children.
				if (yDiff > touchSlop) {
					isBeingDragged = true;
					lastMotionY = y;
					initVelocityTrackerIfNotExists();
					velocityTracker.addMovement(ev);
					final ViewParent parent = getParent();
					if (parent != null) {
						parent.requestDisallowInterceptTouchEvent(true);
					}
				}
				break;
			}

			case MotionEvent.ACTION_DOWN: {
				/*
				 * Remember location of down touch. ACTION_DOWN always refers to
				 * pointer index 0.
				 */
				final int y = (int) ev.getY();
				if (!inChild((int) ev.getX(), y)) {
					isBeingDragged = false;
					recycleVelocityTracker();
					break;
				}

				// A new touch cancels any running fling animation so it cannot fight the finger.
				if (flingva != null) {
					flingva.cancel();
					flingva = null;
				}
				/*
				 * Remember where the motion event started
				 */
				lastMotionY = y;
				activePointerId = ev.getPointerId(0);

				initOrResetVelocityTracker();
				velocityTracker.addMovement(ev);
				/*
				 * If the spring is still moving and the user touches the screen,
				 * initiate drag; otherwise don't.
				 */
				isBeingDragged = !ySpring.isAtRest();

				break;
			}

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				/* Release the drag */
				isBeingDragged = false;
				activePointerId = INVALID_POINTER;
				recycleVelocityTracker();
				// Releasing outside a drag pins the spring's target to the current offset so it
				// stops where it is instead of sliding back to an old target.
				ySpring.setEndValue(localScrollY);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				onSecondaryPointerUp(ev);
				break;
		}

		/*
		 * The only time we want to intercept motion events is if we are in the
		 * drag mode.
		 */
		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		initVelocityTrackerIfNotExists();
		velocityTracker.addMovement(ev);

		final int action = ev.getAction();

		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				if (getChildCount() == 0) {
					return false;
				}

				// Touching while the spring still moves grabs the content at once with no slop,
				// and the spring is halted so the finger takes over from its current value.
				isBeingDragged = !ySpring.isAtRest();
				if (isBeingDragged) {
					final ViewParent parent = getParent();
					if (parent != null) {
						parent.requestDisallowInterceptTouchEvent(true);
					}
				}

				/*
				 * If the spring is still moving and the user touches, stop it.
				 */
				if (!ySpring.isAtRest()) ySpring.setAtRest();

				// Remember where the motion event started
				lastMotionY = (int) ev.getY();
				activePointerId = ev.getPointerId(0);
				break;
			}
			case MotionEvent.ACTION_MOVE:

				final int activePointerIndex = ev
						.findPointerIndex(activePointerId);
				if (activePointerIndex == -1) {
					Ln.e("Invalid pointerId=" + activePointerId
							+ " in onTouchEvent");
					break;
				}

				final int y = (int) ev.getY(activePointerIndex);
				// Positive deltaY means the finger moved up, so the content scrolls forward.
				int deltaY = lastMotionY - y;
				if (!isBeingDragged && Math.abs(deltaY) > touchSlop) {
					final ViewParent parent = getParent();
					if (parent != null) {
						parent.requestDisallowInterceptTouchEvent(true);
					}
					isBeingDragged = true;
					// The slop distance is taken off the first delta so the content does not jump
					// by the slop when the drag starts; for example a 30 px move with a 24 px slop
					// scrolls 6 px.
					if (deltaY > 0) {
						deltaY -= touchSlop;
					} else {
						deltaY += touchSlop;
					}

					ySpring.setCurrentValue(ySpring.getCurrentValue() - deltaY).setAtRest();
				}
				if (isBeingDragged) {
					// Scroll to follow the motion event
					lastMotionY = y;

					final int oldX = localScrollX;
					final int oldY = localScrollY;
					final int range = getScrollRange();
					final boolean canOverscroll = getOverScrollMode() != OVER_SCROLL_NEVER;
					// The spring's current value is moved directly, and nothing clamps it to the
					// item range while dragging; calcEnd only clamps the rest position.
					ySpring.setCurrentValue(localScrollY + deltaY);
					updatePos();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (isBeingDragged) {

					// Velocity is measured in pixels per second, capped at the platform maximum;
					// the sign is flipped below because moving the finger up must scroll forward.
					velocityTracker
							.computeCurrentVelocity(1000, maximumVelocity);
					int initialVelocity = (int) velocityTracker
							.getYVelocity(activePointerId);

					if (getChildCount() > 0) {
						if (Math.abs(initialVelocity) > minimumVelocity)
							fling(-initialVelocity);
						else
							calcEnd();
					}

					activePointerId = INVALID_POINTER;
					endDrag();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (isBeingDragged && getChildCount() > 0) {
					ySpring.setEndValue(localScrollY);
					activePointerId = INVALID_POINTER;
					endDrag();
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN: {
				final int index = ev.getActionIndex();
				lastMotionY = (int) ev.getY(index);
				activePointerId = ev.getPointerId(index);
				break;
			}
			case MotionEvent.ACTION_POINTER_UP:
				onSecondaryPointerUp(ev);
				// Re-reads the tracked pointer so the next move delta is taken from the finger
				// that is still down, not from the one that was lifted.
				lastMotionY = (int) ev.getY(ev.findPointerIndex(activePointerId));
				break;
		}
		return true;
	}

	/**
	 * Only the active pointer leaving causes a hand-over; when it does, the other of the first two
	 * pointers takes over and the velocity samples are cleared so the switch does not count as a
	 * fling.
	 */
	private void onSecondaryPointerUp(MotionEvent ev) {
		final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		final int pointerId = ev.getPointerId(pointerIndex);
		if (pointerId == activePointerId) {
			// This was our active pointer going up. Choose a new
			// active pointer and adjust accordingly.
			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			lastMotionY = (int) ev.getY(newPointerIndex);
			activePointerId = ev.getPointerId(newPointerIndex);
			if (velocityTracker != null) {
				velocityTracker.clear();
			}
		}
	}

	/**
	 * The fling only gives the spring a tenfold velocity; the snap to an item follows in
	 * onSpringUpdate once the speed drops below 3000.
	 */
	public void fling(int velocityY) {
		Ln.d("FLING " + velocityY);
		if (getChildCount() > 0) {
			final int height = getHeight();
			final int bottom = getScrollRange();
			final int maxY = Math.max(0, bottom - height);

			ySpring.setVelocity(velocityY * 10);

			down = velocityY>0;
			endValueShouldBeSet = true;

			postInvalidateOnAnimation();
		}
	}
	private boolean down = true;

	private void endDrag() {
		isBeingDragged = false;

		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * Each item is one view height tall, so the range is height times count; the default is a
	 * single page.
	 */
	protected int computeVerticalScrollRange() {
		return getHeight() * getItemCount();
	}

	protected int getItemHeight() {
		return getHeight();
	}

	protected int getItemCount() {
		return 1;
	}

	@Override
	public void onSpringAtRest(Spring spring) {
	}

	@Override
	public void onSpringActivate(Spring spring) {
	}

	@Override
	public void onSpringUpdate(Spring s) {
		updatePos();

		// once the fling has slowed down, snap to the nearest item
		if (endValueShouldBeSet && Math.abs(s.getVelocity()) < 3000) {
			calcEnd();
			endValueShouldBeSet = false;
		}
	}

	/**
	 * Snaps to the nearest whole item, clamped to 0 through getItemCount() - 1; for example
	 * position 2.6 with 3 items gives item 2 and an end value of 2 * getHeight().
	 */
	private void calcEnd() {

		Ln.d("VELO " + ySpring.getVelocity());
		float pp = Math.round(position);

		Ln.d("pp " + pp);
		if (pp < 0) pp = 0;
		if (pp > getItemCount() - 1) pp = getItemCount() - 1;

		Ln.d("pp " + pp);
		float yy = pp* getHeight();

		Ln.d("yy " + yy);
		ySpring.setEndValue(yy);
	}

	@Override
	public void onSpringEndStateChange(Spring spring) {
	}

	@Override
	public void onBeforeIntegrate(BaseSpringSystem springSystem) {
	}

	@Override
	public void onAfterIntegrate(BaseSpringSystem springSystem) {
	}

	/**
	 * The scroll offset is the spring value rounded to whole pixels, while position keeps the
	 * fraction; a zero height turns position into infinity or NaN.
	 */
	private void updatePos() {
		float yy = (float) ySpring.getCurrentValue();

		localScrollY = Math.round(yy);

		setPosition( yy /  getHeight());

		invalidate();
	}

	private ValueAnimator flingva;
}
