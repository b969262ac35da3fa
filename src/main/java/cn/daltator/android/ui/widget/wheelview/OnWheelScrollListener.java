package cn.daltator.android.ui.widget.wheelview;

/**
 * Wheel scrolling listener interface.
 * <p>
 * The onScrollingStarted method is called when the wheel starts its scrolling.
 * The onScrollingFinished method is called when the wheel stops its scrolling.
 * This event can be caused by scrolling thread or by touch gesture.
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed.
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Callback method to be invoked when scrolling ended.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed.
	 */
	void onScrollingFinished(WheelView wheel);
}
