// Stand-in for the SlidingMenu library's SlidingMenu, written from the app's calls: a FrameLayout
// that takes over the activity's content and holds a left and a right (secondary) menu. An open
// menu is shown at its edge, as wide as the screen less the behind offset, and the content is
// moved aside by that width; a touch on the content closes it. No dragging and no animation.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_CONTENT = 1;

	private View content;
	private View menu;
	private View secondaryMenu;
	/** The open menu, or null while the content shows. */
	private View openMenu;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadow;
	private Drawable secondaryShadow;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** Both menus are always available. */
	public void setMode(int mode) {
	}

	/** Menus open only through the calls below, never by dragging. */
	public void setTouchModeAbove(int touchMode) {
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadow = getContext().getDrawable(resId);
	}

	public void setSecondaryShadowDrawable(int resId) {
		secondaryShadow = getContext().getDrawable(resId);
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
	}

	/** Moves the activity's content view into this layout and this layout into its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup frame = (ViewGroup) activity.findViewById(android.R.id.content);
		content = frame.getChildAt(0);
		frame.removeView(content);
		addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		frame.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		menu = replaceMenu(menu, view, Gravity.LEFT);
	}

	public void setSecondaryMenu(View view) {
		secondaryMenu = replaceMenu(secondaryMenu, view, Gravity.RIGHT);
	}

	private View replaceMenu(View old, View view, int gravity) {
		if (old != null) {
			removeView(old);
		}
		view.setVisibility(GONE);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				gravity));
		return view;
	}

	/** Closes the open menu, or opens the left one when none is open. */
	public void toggle() {
		if (openMenu != null) {
			showContent();
		} else {
			open(menu);
		}
	}

	public boolean isSecondaryMenuShowing() {
		return openMenu != null && openMenu == secondaryMenu;
	}

	public void showSecondaryMenu() {
		open(secondaryMenu);
	}

	public void showContent() {
		if (openMenu != null) {
			openMenu.setVisibility(GONE);
			openMenu = null;
		}
		if (content != null) {
			content.setTranslationX(0);
		}
		invalidate();
	}

	/** Shown at once either way. */
	public void showContent(boolean animate) {
		showContent();
	}

	private void open(View view) {
		showContent();
		if (view == null) {
			return;
		}
		int width = (getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels)
				- behindOffset;
		view.getLayoutParams().width = width;
		view.setVisibility(VISIBLE);
		openMenu = view;
		if (content != null) {
			content.setTranslationX(view == menu ? width : -width);
		}
		requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (openMenu != null && ev.getAction() == MotionEvent.ACTION_DOWN
				&& (ev.getX() < openMenu.getLeft() || ev.getX() >= openMenu.getRight())) {
			showContent();
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/** Draws the shadow on the menu side of the moved content's edge. */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		Drawable d = openMenu == menu ? shadow : secondaryShadow;
		if (openMenu == null || content == null || d == null) {
			return;
		}
		int left = (int) (openMenu == menu ? content.getLeft() + content.getTranslationX()
				- shadowWidth : content.getRight() + content.getTranslationX());
		d.setBounds(left, 0, left + shadowWidth, getHeight());
		d.draw(canvas);
	}
}
