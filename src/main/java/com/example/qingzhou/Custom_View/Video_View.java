/*
 * Shows a video thumbnail and opens the player screen with the stored address when tapped.
 * set_video_msg supplies the address and loads the thumbnail; until it is called, a tap starts the
 * player with a null video_uri.
 */
package com.example.qingzhou.Custom_View;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.qingzhou.Activity.Activity_VideoPlay;
import com.example.qingzhou.R;
import com.example.qingzhou.Tool.VideoBitmap;

public class Video_View extends RelativeLayout {

    private View view;
    private ImageView img_view;
    private Context context;
    private String video_uri;

    /**
     * Only this constructor stores the context and inflates the layout; the three-argument one
     * leaves both unset.
     */
    public Video_View(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public Video_View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initView(){

        view = LayoutInflater.from(context).inflate(R.layout.custom_video_view,this);

        img_view = view.findViewById(R.id.img_view);

        // The listener reads video_uri at tap time, so a later set_video_msg call changes what
        // opens without registering the listener again.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, Activity_VideoPlay.class);
                intent.putExtra("video_uri",video_uri);
                context.startActivity(intent);

            }
        });
    }

    public void set_video_msg(String video_uri){

        Log.d("视频地址",video_uri);
        this.video_uri = video_uri;
        VideoBitmap.getNetVideoBitmap(context,video_uri,img_view);

    }


}
