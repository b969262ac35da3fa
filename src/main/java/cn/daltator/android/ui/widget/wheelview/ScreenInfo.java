package cn.daltator.android.ui.widget.wheelview;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Display size of an activity's screen.
 */
public class ScreenInfo {

    private DisplayMetrics metrics = new DisplayMetrics();

    public ScreenInfo(Activity activity) {
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    /** @return the display height in px */
    public int getHeight() {
        return metrics.heightPixels;
    }
}
