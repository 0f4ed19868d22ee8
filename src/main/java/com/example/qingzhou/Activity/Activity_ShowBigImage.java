/*
 * Full-screen, swipeable image viewer. onCreate reads a JSON array of image paths from the "image"
 * extra and a start index from "sele", then fills a ViewPager with one page per path through the
 * inner adapter. The two init overloads are the launch side: they write the same extras and start
 * this activity, so their extra names must match what onCreate reads. The exit button finishes the
 * activity.
 */
package com.example.qingzhou.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson2.JSON;
import com.example.qingzhou.Custom_View.EasePhotoView;
import com.example.qingzhou.R;
import com.example.qingzhou.Tool.Function_Gather;
import com.example.qingzhou.Tool.Image_Handle;

import java.util.ArrayList;
import java.util.List;

public class Activity_ShowBigImage extends AppCompatActivity implements View.OnClickListener {
    private Context context;
    /**
     * The list parsed in onCreate replaces this empty list. The adapter reads this field for both
     * the page count and each page's path.
     */
    private List<String> imagePath = new ArrayList<>(); //发布照片的位置
    private static final String TAG = "ShowBigImage";
    private ImageView bt_Exit;
    private EasePhotoView image;//放大缩小图片控件
    private Bitmap bitmap;//传过来的Bitmap
    private ProgressBar pb_load_local;
    private ProgressDialog pd;
    private boolean isDownloaded;
    private ViewPager viewPager;
    private int sele = 0;//照片选择的索引

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_big_image);
        Function_Gather.SetZhangTai(this);
        context = this;
        bt_Exit = findViewById(R.id.bt_Exit);
        bt_Exit.setOnClickListener(this);
        Intent intent = getIntent();
        String Image_ASSs = intent.getStringExtra("image");
        imagePath = JSON.parseArray(Image_ASSs, String.class);
        sele = intent.getIntExtra("sele", 0);
        viewPager = findViewById(R.id.viewPager);
        Adapter_ImageBrowse adapter = new Adapter_ImageBrowse();
        viewPager.setAdapter(adapter);
        // This is called after setAdapter so the index applies to a filled pager. ViewPager clamps
        // an index past the end to the last page.
        viewPager.setCurrentItem(sele);
    }

    /**
     * 拉出图片浏览页面
     *
     * @param imagePath 图片路径
     * @param sele      当前图片索引
     */
    public void init(Context context, List<String> imagePath, int sele) {
        // An empty list returns without starting anything. A null list would throw here on size().
        if (imagePath.size() == 0) {
            return;
        }
        this.sele = sele;
        this.imagePath = imagePath;
        Intent intent = new Intent(context, Activity_ShowBigImage.class);
        // The list travels as JSON and is parsed by the newly started instance. The fields set
        // above only change the instance init was called on.
        intent.putExtra("image", JSON.toJSONString(this.imagePath));
        intent.putExtra("sele", sele);
        context.startActivity(intent);
    }

    /**
     * This appends to this object's own list, so repeated calls on one instance resend the earlier
     * paths too. No "sele" extra is written, so onCreate opens page 0.
     */
    public void init(Context context, String imagePath) {
        if (imagePath == null) {
            return;
        }
        this.imagePath.add(imagePath);
        Intent intent = new Intent(context, Activity_ShowBigImage.class);
        intent.putExtra("image", JSON.toJSONString(this.imagePath));
        context.startActivity(intent);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_Exit:
                finish();
                break;
        }
    }


    /**
     * Each page is a freshly inflated view that instantiateItem adds and destroyItem removes. The
     * view itself is the page key, so isViewFromObject compares identity.
     */
    public class Adapter_ImageBrowse extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(context, R.layout.image_browse, null);
            EasePhotoView image_View = view.findViewById(R.id.image_View);
            TextView tv_ImgCount = view.findViewById(R.id.tv_ImgCount);
            new Image_Handle().getBitmapFromURL(context, imagePath.get(position), image_View);
            // The counter is evaluated left to right: position 0 of 3 gives 0 + 1 = 1 first, then
            // "1/3".
            tv_ImgCount.setText(position + 1 + "/" + imagePath.size());
            container.addView(view);
            Log.d("图片浏览", imagePath.get(position));
            return view;
        }

        @Override
        public int getCount() {
            return imagePath.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
