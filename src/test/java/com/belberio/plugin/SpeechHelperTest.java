/*
 * Calls SpeechHelper's static methods the way the game's script bridge does and reads back from
 * the log what reached the engine. Dictation pauses and resumes background music and hands the
 * result and the volume levels to registered handles. A cancel, silence or a destroyed activity
 * gives no result, and a played voice file pauses music until it ends. Each check first waits for
 * the GL thread to drain, because the engine's messages are posted there.
 */
package com.belberio.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belberio.dragon.Dragon;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Plays the game's Lua side: it calls SpeechHelper's static methods as the Lua bridge does. */
@RunWith(RobolectricTestRunner.class)
public class SpeechHelperTest {
    /**
     * Gives each test its own input files, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ActivityController<Dragon> dragon;

    @Before
    public void startDragon() {
        // A fresh Dragon for each test. Its start creates the SpeechHelper instance that the
        // static calls rely on.
        dragon = Robolectric.buildActivity(Dragon.class).setup();
    }

    /** What the user says into the speech service stand-in's microphone. */
    private void say(String words) throws Exception {
        // Each call makes a new file, so a later say replaces the input without a trace of the
        // earlier words.
        File input = folder.newFile();
        Files.write(input.toPath(), words.getBytes("UTF-8"));
        System.setProperty("speech.input", input.getPath());
    }

    private void action(int action) {
        // Idling after each action lets whatever the action posted to the main thread run before
        // the next step.
        SpeechHelper.setSpeachAction(action);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the engine stand-in was told under the tag, once its GL thread has run all it was given. */
    private List<String> told(String tag) throws Exception {
        // This task is queued behind everything already posted to the GL thread, so once it runs
        // all earlier messages are logged. Five seconds is the limit before the test fails.
        CountDownLatch done = new CountDownLatch(1);
        dragon.get().runOnGLThread(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void dictatesToTheResultHandle() throws Exception {
        say("ni hao");
        SpeechHelper.setResultFunc(7);
        // The second result handle replaces the first: the bridge log shows 7 released and only 8
        // receiving the result.
        SpeechHelper.setResultFunc(8);
        SpeechHelper.setVolumeFunc(9);
        // Action 1 starts dictation and pauses the music at once.
        action(1);
        assertEquals(Arrays.asList("pauseBackgroundMusic"), told("Cocos2dxHelper"));
        // Action 2 ends dictation. The volume calls, the result and the music's resume follow from
        // it.
        action(2);

        assertEquals(Arrays.asList("releaseLuaFunction 7", "callLuaFunctionWithString 9 6", "callLuaFunctionWithString 9 9",
                "callLuaFunctionWithString 8 nihao"), told("Cocos2dxLuaJavaBridge"));
        assertEquals(Arrays.asList("pauseBackgroundMusic", "resumeBackgroundMusic"), told("Cocos2dxHelper"));
        // The recognised text is kept for the script to read, with the space removed, and the
        // captured audio file holds exactly the input bytes.
        assertEquals("nihao", SpeechHelper.getResultText());
        assertEquals("ni hao", new String(Files.readAllBytes(new File(SpeechHelper.getAudioPath()).toPath()), "UTF-8"));
    }

    @Test
    public void cancelSilenceAndDestroyGiveNoResult() throws Exception {
        // Handle 5 is set first here, so any result would appear as a call to 5.
        SpeechHelper.setResultFunc(5);
        say("ni hao");
        action(1);
        // Action 3 comes before 2, so this round is cancelled and gives no result.
        action(3);
        action(2);
        // An empty input leaves the second round nothing to hear. It is reported as error code
        // 10118 rather than a result.
        say("");
        action(1);
        action(2);
        for (String message : told("Cocos2dxLuaJavaBridge")) {
            assertFalse(message, message.startsWith("callLuaFunctionWithString 5"));
        }
        assertTrue(told("SpeechHelper").contains("No speech was heard (error code 10118)"));

        // Dragon's end destroys the recognizer: it starts no more.
        dragon.pause().stop().destroy();
        // After the destroy, a new start fails, and the last SpeechHelper log is the failure
        // message, checked by its opening characters.
        say("ni hao");
        action(1);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SpeechHelper");
        assertTrue(logs.get(logs.size() - 1).msg.startsWith("听写失败"));
    }

    @Test
    public void playsTheCapturedVoice() throws Exception {
        String path = SpeechHelper.getAudioPath();
        // As a device's decoder would, the player learns the file's length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Playback pauses the music at once. Two seconds of main-looper time passes the file's
        // 1000 ms, and completion then resumes the music.
        SpeechHelper.playVoice(path);
        assertEquals(Arrays.asList("pauseBackgroundMusic"), told("Cocos2dxHelper"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("pauseBackgroundMusic", "resumeBackgroundMusic"), told("Cocos2dxHelper"));

        // A path with no media info gives no player. This is logged, and the music is neither
        // paused nor resumed again, so the helper log still holds only two messages.
        SpeechHelper.playVoice(path + ".missing");
        assertTrue(told("SpeechHelper").contains("voice media player is null"));
        assertEquals(2, told("Cocos2dxHelper").size());
    }
}
