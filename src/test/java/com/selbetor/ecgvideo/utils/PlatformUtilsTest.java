/*
 * Checks that the HarmonyOS detection reports false on Robolectric's Android runtime.
 */
package com.selbetor.ecgvideo.utils;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlatformUtilsTest {

    @Test
    public void thisHostIsNotHarmonyOs() {
        // The Robolectric application serves as the context the check reads.
        assertFalse(PlatformUtilsKt.isHarmonyOs(RuntimeEnvironment.getApplication()));
    }
}
