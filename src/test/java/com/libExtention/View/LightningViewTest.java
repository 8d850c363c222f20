/*
 * Checks that the view moves its translation and invalidates on every frame while attached, and
 * freezes once removed. The choreographer is paused so frames come only as the test moves the
 * looper clock forward in 20 ms steps.
 */
package com.libExtention.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class LightningViewTest {

    @Test
    public void theLightSweepsUntilTheViewIsDetached() {
        // Frames only as the looper's clock moves (Robolectric otherwise runs them ahead).
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        LightningView view = new LightningView(activity);
        root.addView(view, new FrameLayout.LayoutParams(200, 100));
        activity.setContentView(root);
        // One step first, so the view is laid out at 200x100 and animating before sampling begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));

        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = 0;
        // 110 frames of 20 ms cover 2.2 s, enough for the sweep to reach both ends; each frame
        // must have invalidated the view.
        for (int frame = 0; frame < 110; frame++) {
            shadowOf(view).clearWasInvalidated();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            minX = Math.min(minX, view.mTranslateX);
            maxX = Math.max(maxX, view.mTranslateX);
            maxY = Math.max(maxY, view.mTranslateY);
            assertTrue(shadowOf(view).wasInvalidated());
        }
        // X must span about -400 to 400 and Y must reach about the view's 100 px height; the
        // tolerances absorb the frame step.
        assertEquals(-400, minX, 20);
        assertEquals(400, maxX, 20);
        assertEquals(100, maxY, 5);

        root.removeView(view);
        float stopped = view.mTranslateX;
        // After detaching, half a second of frames must leave the translation exactly where it
        // stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(stopped, view.mTranslateX, 0);
    }
}
