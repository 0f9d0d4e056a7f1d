/*
 * Adds a splash overlay to activities and later fades it away. showSplash stacks a center-cropped
 * background image and a rotating loading icon in a RelativeLayout added to the given container.
 * hideSplash removes the icon and fades the overlay out before detaching it. The three fields
 * carry the overlay from one call to the other, so hideSplash does something only after
 * showSplash, and a repeated call returns early because loadingView is then null.
 */
package com.kx.restaurant;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

public class BaseActivity extends Activity {

    private ViewGroup viewGroup;
    private RelativeLayout relativeLayout;
    private ImageView loadingView;
    /**
     * Builds and attaches views, so it has to run on the UI thread; the container is remembered so
     * hideSplash can detach the overlay from it later.
     */
    protected void showSplash(final ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
        relativeLayout = new RelativeLayout(viewGroup.getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ImageView backgroundView = new ImageView(viewGroup.getContext());
        backgroundView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dldt));
        relativeLayout.addView(backgroundView);
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        backgroundView.setLayoutParams(params);

        loadingView = new ImageView(viewGroup.getContext());
        loadingView.setScaleType(ImageView.ScaleType.CENTER);
        // MATCH_PARENT with CENTER scaling keeps the rotating icon centred in the overlay at its
        // drawable's own size rather than stretched.
        loadingView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        loadingView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.loading));
        Animation loadingAnim = AnimationUtils.loadAnimation(this, R.anim.rotateanim);
        loadingView.startAnimation(loadingAnim);
        relativeLayout.addView(loadingView);

        relativeLayout.setLayoutParams(params);
        viewGroup.addView(relativeLayout);
    }


    public void hideSplash() {
        if(relativeLayout == null || loadingView == null) {
            return;
        }
        loadingView.clearAnimation();
        relativeLayout.removeView(loadingView);
        // Clearing this before the fade starts makes any further hideSplash call return early
        // instead of starting a second fade on the same overlay.
        loadingView = null;
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.hiddenalpha);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                relativeLayout.clearAnimation();
                viewGroup.removeView(relativeLayout);
                relativeLayout = null;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        relativeLayout.startAnimation(fadeOut);
    }
}
