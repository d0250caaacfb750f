package com.weltario.play.support;

import android.view.View;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;

public class SpringAnimator {

    private static SpringAnimator instance;
    SpringSystem springSystem;
    Spring spring;

    public static SpringAnimator getInstance() {
        if (instance == null) {
            instance = new SpringAnimator();
        }
        return instance;
    }

    public SpringAnimator() {
        springSystem = SpringSystem.c();
    }

    public void slideIn(final View view) {
        spring = springSystem.b();
        spring.a(new com.facebook.rebound.g() {

            @Override
            public void a(Spring spring) {
                float cur = (float) spring.b();
                float tx = (float) SpringUtil.mapValueFromRangeToRange(cur, 0, 1, 500, 1);
                view.setTranslationX(tx);
            }

            @Override
            public void b(Spring spring) {

            }

            @Override
            public void c(Spring spring) {

            }

            @Override
            public void d(Spring spring) {

            }
        });
        spring.b(1);
    }

    public void popIn(final View view) {
        spring = springSystem.b();
        spring.a(new com.facebook.rebound.g() {

            @Override
            public void a(Spring spring) {
                float cur = (float) spring.b();

                float tx = (float) SpringUtil.mapValueFromRangeToRange(cur, 0, 1, 0, 2);
                view.setScaleX(tx);
                view.setScaleY(tx);
            }

            @Override
            public void b(Spring spring) {

            }

            @Override
            public void c(Spring spring) {

            }

            @Override
            public void d(Spring spring) {

            }
        });
        spring.b(1);
    }
}
