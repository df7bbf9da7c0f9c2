package com.app.kolloki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.app.kolloki.activities.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Accounts: launch, intro, sign up, sign in, Facebook, passwords, email, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Test
    public void firstRunReachesIntroSlides() {
        Activity screen = AppHost.launch();
        assertTrue(screen instanceof StartActivity);
        ViewPager slides = screen.findViewById(R.id.start_vp);
        assertTrue(slides.getAdapter().getCount() > 1);
    }
}
