/*
 * Checks that invoke hands the object name, method and argument to Unity; they show up as the
 * first Unity-tagged log entry in the form UnitySendMessage Object.Method(arg).
 */
package com.mt.jumpext;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class JumpUnityCallbackTest {

    @Test
    public void invokeSendsMessageToUnity() {
        new JumpUnityCallback("GameManager", "OnShared").invoke("ok");
        assertEquals("UnitySendMessage GameManager.OnShared(ok)",
                ShadowLog.getLogsForTag("Unity").get(0).msg);
    }
}
