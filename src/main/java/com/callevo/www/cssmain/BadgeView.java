package com.callevo.www.cssmain;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Count badge laid over a target view. The target is moved into a frame that takes its place
 * (same index and layout params) in its parent, and the badge sits on top of it. One badge per
 * target: a new badge on the target, or on its frame, replaces the earlier one.
 */
public class BadgeView extends TextView {
    // positions 1 top left, 2 top right, 3 bottom left, 4 bottom right, 5 center
    private static final int[] intGravity = {Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
            Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT, Gravity.CENTER};

    private static class BadgeFrame extends FrameLayout {
        BadgeFrame(Context context) {
            super(context);
        }
    }

    public BadgeView(Context context, View target) {
        super(context);
        BadgeFrame bfFrame;
        if (target instanceof BadgeFrame) {
            bfFrame = (BadgeFrame) target;
        } else if (target.getParent() instanceof BadgeFrame) {
            bfFrame = (BadgeFrame) target.getParent();
        } else {
            ViewGroup vgParent = (ViewGroup) target.getParent();
            int intIndex = vgParent.indexOfChild(target);
            bfFrame = new BadgeFrame(context);
            vgParent.removeViewAt(intIndex);
            vgParent.addView(bfFrame, intIndex, target.getLayoutParams());
            bfFrame.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        // the target is child 0, an earlier badge child 1
        if (bfFrame.getChildCount() > 1) bfFrame.removeViewAt(1);

        GradientDrawable gdBackground = new GradientDrawable();
        gdBackground.setShape(GradientDrawable.OVAL);
        gdBackground.setColor(Color.RED);
        setBackground(gdBackground);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        setVisibility(View.GONE);
        bfFrame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        setBadgePosition(2);
    }

    public void setBadgePosition(int intPosition) {
        ((FrameLayout.LayoutParams) getLayoutParams()).gravity = intGravity[intPosition - 1];
        requestLayout();
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
