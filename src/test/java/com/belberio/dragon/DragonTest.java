/*
 * Starts Dragon through Robolectric's full setup and checks what the start leaves behind: the
 * engine's instance, SpeechHelper, one bound service, the push key and the push database. It then
 * checks that only Back finishes the activity, and that destroying it clears the instance and
 * unbinds the service.
 */
package com.belberio.dragon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.belberio.plugin.SpeechHelper;
import com.igexin.push.core.CoreState;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The start: Dragon's whole lifecycle, as the README's start command runs it. */
@RunWith(RobolectricTestRunner.class)
public class DragonTest {

    @Test
    public void startsAndFinishesOnBack() {
        ActivityController<Dragon> controller = Robolectric.buildActivity(Dragon.class).setup();
        Dragon dragon = controller.get();

        // Dragon's start makes it the engine's static instance.
        assertSame(dragon, Cocos2dxActivity.getInstance());
        assertNotNull(SpeechHelper.getInstance());
        assertEquals(1, shadowOf(dragon.getApplication()).getBoundServiceConnections().size());
        // The first log under the engine's tag shows the SDK was initialised during onCreate.
        assertEquals("onCreate isSdkInited=true", ShadowLog.getLogsForTag("Cocos2dxActivity").get(0).msg);
        assertNotNull(CoreState.cryptKey);
        assertTrue(dragon.getDatabasePath("push.db").exists());

        // Menu is not handled, so it returns false and the activity keeps running. Back returns
        // true and starts finishing it.
        assertFalse(dragon.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertFalse(dragon.isFinishing());
        assertTrue(dragon.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(dragon.isFinishing());

        // Destroying the activity clears the static instance, and the single connection recorded
        // above shows as unbound.
        controller.pause().stop().destroy();
        assertNull(Cocos2dxActivity.getInstance());
        assertEquals(1, shadowOf(dragon.getApplication()).getUnboundServiceConnections().size());
    }
}
