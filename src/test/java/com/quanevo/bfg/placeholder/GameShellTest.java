package com.quanevo.bfg.placeholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.quanevo.bfg.placeholder.PlayAssetDelivery.PlayAssetDeliveryUI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameShellTest {
    @Before
    public void newProcess() throws Exception {
        Shell.newProcess();
    }

    @Test
    public void startWithPacksPresentReachesResourcesReady() {
        Shell.installPacks();
        GameActivity activity = Shell.launch();

        assertTrue(activity.mView.m_bResourcesReady);
        assertEquals(View.VISIBLE, activity.mView.getVisibility());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        System.out.println(Shell.events() + " " + Shell.messages(activity));
    }
}
