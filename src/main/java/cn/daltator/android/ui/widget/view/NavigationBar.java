/*
 * Builds a fixed-colour bar in code: an image button pinned left, a single-line title centred in
 * the whole bar and a text button pinned right, all sized in dp from the display density. Clicks
 * on either button go to the one OnTitleClickListener set through setOnTitleClickLisener; until
 * one is set, clicks do nothing. The setters change only the title text, the left button's
 * background and the right button's visibility, so the right button's text and the colours stay as
 * built here.
 */
package cn.daltator.android.ui.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.daltator.android.utils.FontsUtils;

/**
 * Title bar: a left button, a centred title and a right button ("确定").
 */
public class NavigationBar extends RelativeLayout {

    /**
     * Clicks on the two buttons of the bar.
     */
    public interface OnTitleClickListener {
        void onLeftClickListener();

        void onRightClickListener();
    }

    private ImageButton leftButton;
    private TextView titleText;
    private Button rightButton;
    /**
     * Single receiver for both buttons; setting a new one replaces the old, and null turns the
     * clicks off again.
     */
    private OnTitleClickListener listener;

    public NavigationBar(Context context) {
        this(context, null);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are dp converted to pixels, e.g. density 2 gives 16 px side margins, a 96 px
        // minimum height and a 64 px square left button.
        int pad = (int) (8 * density);
        setBackgroundColor(Color.parseColor("#7e4989"));
        setMinimumHeight((int) (48 * density));

        // The left button gets a transparent background and no image, so it shows nothing until
        // setTitleLeftButtonBackground supplies one.
        leftButton = new ImageButton(context);
        leftButton.setBackgroundColor(Color.TRANSPARENT);
        LayoutParams lp = new LayoutParams((int) (32 * density), (int) (32 * density));
        lp.addRule(ALIGN_PARENT_LEFT);
        lp.addRule(CENTER_VERTICAL);
        lp.leftMargin = pad;
        addView(leftButton, lp);

        titleText = new TextView(context);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleText.setGravity(Gravity.CENTER);
        titleText.setSingleLine(true);
        titleText.setTypeface(FontsUtils.getTypeface(context));
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centred in the whole bar, not between the buttons, so the title's position does not
        // depend on the buttons' widths.
        lp.addRule(CENTER_IN_PARENT);
        addView(titleText, lp);

        // Visible by default; setRightButtonVisible is the only way to hide it.
        rightButton = new Button(context);
        rightButton.setText("确定");
        rightButton.setTextColor(Color.WHITE);
        rightButton.setBackgroundColor(Color.TRANSPARENT);
        rightButton.setTypeface(FontsUtils.getTypeface(context));
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(CENTER_VERTICAL);
        lp.rightMargin = pad;
        addView(rightButton, lp);

        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftClickListener();
                }
            }
        });
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightClickListener();
                }
            }
        });
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    public void setTitleText(int resId) {
        titleText.setText(resId);
    }

    /**
     * Replaces the transparent background set in the constructor, and is the button's only visible
     * content.
     */
    public void setTitleLeftButtonBackground(int resId) {
        leftButton.setBackgroundResource(resId);
    }

    public void setTitleLeftButtonBackground(Drawable drawable) {
        leftButton.setBackgroundDrawable(drawable);
    }

    /**
     * Takes a View visibility constant such as View.GONE; because the title is centred in the
     * parent, hiding the button does not move the title.
     */
    public void setRightButtonVisible(int visibility) {
        rightButton.setVisibility(visibility);
    }

    public void setOnTitleClickLisener(OnTitleClickListener listener) {
        this.listener = listener;
    }
}
