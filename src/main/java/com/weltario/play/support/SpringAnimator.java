/*
 * Animates views with Rebound springs from a lazily created shared instance whose SpringSystem
 * drives all its springs. Each call creates a fresh spring, maps its value from 0 to 1 onto a view
 * property in onSpringUpdate, starts it by setting the end value to 1, and destroys it when it
 * comes to rest. The spring field holds only the latest spring.
 */
package com.weltario.play.support;

import android.view.View;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;

public class SpringAnimator {

    private static SpringAnimator instance;
    SpringSystem springSystem;
    Spring spring;

    /**
     * Created on first call; the public constructor still allows separate instances, each with its
     * own SpringSystem.
     */
    public static SpringAnimator getInstance() {
        if (instance == null) {
            instance = new SpringAnimator();
        }
        return instance;
    }

    public SpringAnimator() {
        springSystem = SpringSystem.create();
    }

    public void slideIn(final View view) {
        spring = springSystem.createSpring();
        spring.addListener(new SpringListener() {

            @Override
            public void onSpringUpdate(Spring spring) {
                float cur = (float) spring.getCurrentValue();
                // Maps spring value 0 to 500 px and 1 to 1 px. At 0.5 the offset is 500 + 0.5 × (1
                // − 500) = 250.5, and an overshoot to 1.1 gives −48.9, so the view swings slightly
                // past its end position.
                float tx = (float) SpringUtil.mapValueFromRangeToRange(cur, 0, 1, 500, 1);
                view.setTranslationX(tx);
            }

            @Override
            public void onSpringAtRest(Spring spring) {
                spring.destroy();
            }

            @Override
            public void onSpringActivate(Spring spring) {

            }

            @Override
            public void onSpringEndStateChange(Spring spring) {

            }
        });
        spring.setEndValue(1);
    }

    public void popIn(final View view) {
        spring = springSystem.createSpring();
        spring.addListener(new SpringListener() {

            @Override
            public void onSpringUpdate(Spring spring) {
                float cur = (float) spring.getCurrentValue();

                // Identity mapping: the scale equals the spring value, so an overshoot briefly
                // draws the view larger than full size.
                float tx = (float) SpringUtil.mapValueFromRangeToRange(cur, 0, 1, 0, 1);
                view.setScaleX(tx);
                view.setScaleY(tx);
            }

            @Override
            public void onSpringAtRest(Spring spring) {
                spring.destroy();
            }

            @Override
            public void onSpringActivate(Spring spring) {

            }

            @Override
            public void onSpringEndStateChange(Spring spring) {

            }
        });
        spring.setEndValue(1);
    }
}
