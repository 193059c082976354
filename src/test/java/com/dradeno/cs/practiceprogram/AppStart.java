package com.dradeno.cs.practiceprogram;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import org.junit.Test;

import view.WelcomeActivity;

/**
 * Starts the app as Android would, from the manifest's launcher intent, and follows each screen
 * that it opens: prints the screen's name and visible texts and saves a picture of it under
 * target/screens. A first start, then a second one with what the first stored. Not a test of its
 * own: the README's start command runs it.
 */
public class AppStart extends AppRunner {

    @Test
    public void start() throws Exception {
        launch("first");
        launch("again");
    }

    static void launch(String run) throws Exception {
        Activity activity = open(launcher());
        for (int step = 1; activity != null; step++) {
            final Activity screen = activity;
            if (screen instanceof SplashActivity) {
                // The splash opens the next screen from its own 3 s timer.
                waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
            } else {
                settle(1500);
            }
            String name = run + "-" + step + "-" + screen.getClass().getSimpleName();
            System.out.println(name + ": " + texts(screen.getWindow().getDecorView()) + " -> "
                    + screenshot(screen, name));
            if (screen instanceof WelcomeActivity) {
                // The user leaves the slides from the last one.
                ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
                pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
                settle(100);
                tap(screen, "立即体验");
            }
            activity = next(screen);
        }
    }
}
