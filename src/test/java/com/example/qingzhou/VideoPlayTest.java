/*
 * Checks under Robolectric that Function_Gather.playVideo, called from the home activity with a
 * video URL, starts Activity_VideoPlay, and that the player built from that very intent loads the
 * URL and plays it. The test then drives the activity through pause/stop and restart/start/resume
 * to see playback pause and resume. Finally it taps the exit button. TestSupport.freshApp runs
 * before the test.
 */
package com.example.qingzhou;

import static com.example.qingzhou.PostDetailTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.example.qingzhou.Activity.Activity_VideoPlay;
import com.example.qingzhou.Tool.Function_Gather;
import com.pili.pldroid.player.PlayerState;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    @Test
    public void playVideoOpensThePlayerOnTheGivenPathAndPausesWhileAway() {
        String url = PostDetailTest.SITE + "QingZhou/ChatVideo/clip.mp4";
        Activity from = TestSupport.home();
        Function_Gather.playVideo(from, url, "");
        // getNextStartedActivity removes the intent from the queue as it returns it. That intent
        // is the one the player is built from below, so the player receives exactly what playVideo
        // put in it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(Activity_VideoPlay.class.getName(), intent.getComponent().getClassName());

        ActivityController<Activity_VideoPlay> controller = Robolectric.buildActivity(Activity_VideoPlay.class, intent).setup();
        Activity_VideoPlay player = controller.get();
        PLVideoTextureView view = player.findViewById(R.id.video_play_view);
        idle();
        // The path is read from the view's videoPath field by reflection, so the check is on what
        // the view was actually given.
        assertEquals(url, ReflectionHelpers.getField(view, "videoPath"));
        assertEquals(PlayerState.PLAYING, view.getPlayerState());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.progressBar).getVisibility());

        // Pause then stop is the order Android uses when an activity goes to the background.
        // Playback must be PAUSED after it.
        controller.pause().stop();
        assertEquals(PlayerState.PAUSED, view.getPlayerState());
        // Restart, start, resume is the return order after a stop, and it must bring playback back
        // to PLAYING.
        controller.restart().start().resume();
        assertEquals(PlayerState.PLAYING, view.getPlayerState());

        player.findViewById(R.id.bt_exit).performClick();
        assertTrue(player.isFinishing());
    }
}
