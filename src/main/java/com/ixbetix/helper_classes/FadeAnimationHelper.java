package com.ixbetix.helper_classes;

import android.view.View;
import android.view.animation.AlphaAnimation;

public class FadeAnimationHelper {

    /**
     * The view takes its new visibility at once (VISIBLE to fade in, INVISIBLE to fade out), so
     * callers checking the visibility start no second fade; the alpha animation runs after it.
     */
    public static void fadeView(View view, boolean fadeIn) {
        AlphaAnimation animation = fadeIn ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        animation.setDuration(view.getResources().getInteger(android.R.integer.config_shortAnimTime));
        view.startAnimation(animation);
        view.setVisibility(fadeIn ? View.VISIBLE : View.INVISIBLE);
    }
}
