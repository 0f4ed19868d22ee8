/*
 * Plays a single video full-screen with the PLDroid player, taken from the "video_uri" intent
 * extra. Playback starts in init_view. A progress bar stays visible until the player reports that
 * rendering has started, and a play icon appears on completion so the user can restart. Player
 * errors are turned into readable messages and shown with Pop_Hint. onStop pauses a playing video,
 * onResume restarts a paused one, and onDestroy stops playback.
 */
package com.example.qingzhou.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.example.qingzhou.R;
import com.example.qingzhou.Tool.Function_Gather;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PlayerState;
import com.pili.pldroid.player.widget.PLVideoTextureView;

public class Activity_VideoPlay extends AppCompatActivity {


       private  String video_uri;
       private PLVideoTextureView video_play_view;
       private  Button bt_exit;
       private ImageView img_play;
       private  ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        Function_Gather.SetZhangTai(  this );
        Intent intent = getIntent();
          // Passed to setVideoPath unchanged, so it can be any path or URL the player accepts.
          video_uri = intent.getStringExtra("video_uri");
        Log.d("播放视频", video_uri );
        init_view();
        // Sets a black navigation bar to match the player screen.
        getWindow().setNavigationBarColor(Color.parseColor( "#000000"  ));
    }

    private void  init_view(){

         bt_exit = findViewById( R.id.bt_exit );
         bt_exit.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 finish();
             }
         });

         img_play = findViewById( R.id.img_play );
         img_play.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 // Restarts playback after completion; the icon stays hidden until the next
                 // completion shows it again.
                 video_play_view.start();
                 img_play.setVisibility(  View.GONE );
             }
         });
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        video_play_view = (PLVideoTextureView) findViewById(R.id.video_play_view);
        video_play_view.setVideoPath(video_uri );
        // Keeps the screen awake while this view is on screen.
        video_play_view.setKeepScreenOn( true );
        video_play_view.start();
        video_play_view.setOnInfoListener(new PLOnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
                // Only the render-start event (3, per the inline note) changes the UI, by hiding
                // the spinner; every other info code leaves the screen as it is.
                switch (what) {
                        //视频开始渲染
                    case  3:
                       Log.d("播放视频", "开始播放" );
                       progressBar.setVisibility(  View.INVISIBLE );
                        break;

                        //播放进度更新
                    case   10004:
                        long cruent_time = video_play_view.getCurrentPosition()/1000;
                        int  bufferPercentage =  video_play_view.getBufferPercentage();
                        long duration =  video_play_view.getDuration()/1000;
                        break;
                    default:
                        break;
                }
            }
        });

        video_play_view.setOnCompletionListener(new PLOnCompletionListener() {
            @Override
            public void onCompletion() {
                Log.d("七牛播放器回调接口2", "播放结束:");

                      // Shows the play icon so the finished video can be started again.
                      img_play.setVisibility( View.VISIBLE );
            }
        });

        final    Context context = this;
        video_play_view.setOnErrorListener(new PLOnErrorListener() {
            @Override
            public boolean onError(int errorCode) {
                String info ;
                // Each known player error code maps to a specific message; any other code falls
                // through to the generic default.
                switch (errorCode) {
                    case -9527:   //so库版本不匹配，需要升级
                      info = "播放失败--so 库版本不匹配，需要升级";
                        break;
                    case -2:
                        info = "播放失败--播放器打开失败";
                        break;

                    case -4410:
                        info = "播放失败--AudioTrack 初始化失败，可能无法播放音频";
                        break;

                    case -2003:
                        info = "播放失败--硬解失败";
                        break;

                    case -2008:
                        info = "播放失败--播放器已被销毁，需要再次 setVideoURL 或 prepareAsync";
                        break;
                    case -5:
                        info = "播放失败--预加载失败";
                        break;
                    case -4:
                        info = "播放失败--拖动失败";
                        break;
                    case -1:
                        info = "播放失败--未知错误";

                        break;
                    default:
                        info = "播放视频失败 - 未知错误";

                        break;
                }


               // The message is both logged and shown to the user; the activity stays open.
               Log.d("七牛播放器回调接口2", info );
                   Function_Gather.Pop_Hint( context  ,info );
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player when the activity is destroyed.
        video_play_view.stopPlayback();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlayerState playerState =   video_play_view.getPlayerState() ;
        // Only a PAUSED player is restarted, so a video that has ended or failed is not replayed
        // on return. This pairs with the pause in onStop.
        if( playerState == PlayerState.PAUSED ){
             video_play_view.start();
        }
        Log.d( "播放状态",""+playerState );
    }

    @Override
    protected void onStop() {
        super.onStop();
        PlayerState playerState =   video_play_view.getPlayerState() ;
        // Pauses only when the video is actually playing, so a paused state on return always comes
        // from this step.
        if( playerState == PlayerState.PLAYING ){
            video_play_view.pause();
        }
        Log.d( "播放状态",""+playerState );
    }
}
