package com.dradeno.cs.practiceprogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import view.MainActivity;
import view.WelcomeActivity;

public class StartTest extends AppRunner {

    private static Activity afterSplash() throws Exception {
        final SplashActivity splash = open(launcher());
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(splash.isFinishing());
        return next(splash);
    }

    @Test
    public void firstStartShowsWelcomeThenMainAndStoresTheAd() throws Exception {
        Activity welcome = afterSplash();
        assertTrue(welcome instanceof WelcomeActivity);
        String ad = JSON.parseObject(call("wcm/cbgc/gotAd.json", "")).getJSONObject("datas").getString("image");
        assertEquals(ad, prefs().getString("img_url", ""));

        ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewpager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        settle(100);
        tap(welcome, "立即体验");
        assertTrue(prefs().getBoolean("isFirstIn", false));
        assertTrue(next(welcome) instanceof MainActivity);
    }

    @Test
    public void laterStartGoesStraightToMain() throws Exception {
        prefs().edit().putBoolean("isFirstIn", true).commit();
        assertTrue(afterSplash() instanceof MainActivity);
    }

    @Test
    public void failedAdRequestOrLeftSplashOpensNoFurtherScreen() throws Exception {
        // the ad request fails before the 3 s timer: Main opens, and only Main
        offline(() -> {
            SplashActivity splash = open(launcher());
            waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
            assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            settle(3200);
            assertNull(shadowOf(splash).getNextStartedActivity());
            return null;
        });

        // the user leaves the splash screen with back before 3 s
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        settle(3200);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }
}
