package com.quanevo.bfg.placeholder;

import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSmokeTest {
    @Test
    public void appStarts() {
        assertSame(RuntimeEnvironment.getApplication(), App.getApp());
    }
}
