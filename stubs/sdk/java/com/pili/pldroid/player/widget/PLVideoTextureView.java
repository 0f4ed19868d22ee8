/*
 * Stand-in for the PLDroid player's PLVideoTextureView: a plain FrameLayout that decodes and draws
 * nothing. It keeps the video path and the player state: start() -> PLAYING and posts
 * onInfo(3, 0) (rendering started) to the info listener on the main looper; pause() -> PAUSED;
 * stopPlayback() -> IDLE. Position, duration and buffer are 0. Playback never completes or fails
 * by itself.
 */
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PlayerState;

public class PLVideoTextureView extends FrameLayout {
    private static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String videoPath;
    private PlayerState playerState = PlayerState.IDLE;
    private PLOnInfoListener onInfoListener;
    private PLOnCompletionListener onCompletionListener;
    private PLOnErrorListener onErrorListener;

    public PLVideoTextureView(Context context) {
        super(context);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(String path) {
        this.videoPath = path;
    }

    public void start() {
        playerState = PlayerState.PLAYING;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PLOnInfoListener l = onInfoListener;
                if (l != null && playerState == PlayerState.PLAYING) {
                    l.onInfo(MEDIA_INFO_VIDEO_RENDERING_START, 0);
                }
            }
        });
    }

    public void pause() {
        if (playerState == PlayerState.PLAYING) {
            playerState = PlayerState.PAUSED;
        }
    }

    public void stopPlayback() {
        playerState = PlayerState.IDLE;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public long getCurrentPosition() {
        return 0;
    }

    public long getDuration() {
        return 0;
    }

    public int getBufferPercentage() {
        return 0;
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        this.onInfoListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        this.onErrorListener = listener;
    }
}
