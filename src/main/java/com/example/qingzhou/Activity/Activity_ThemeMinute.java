/*
 * Detail page for one published post. onCreate parses the post from the "Theme_Msg" extra and
 * reads the preview flag. InitTextView then fills in the title, content, poster, contact row,
 * location, images or video, and the action icons. onClick handles exit, comment, like, share,
 * report and opening the map. A broadcast receiver for MyAppliction.THEME_HANDL lives from
 * onCreate to onDestroy; it refreshes the like icon and, when the post id matches, loads a
 * rewarded video ad. When the reward arrives, refresh_phone saves a per-post "Buy_" flag and
 * redraws the contact view.
 */
package com.example.qingzhou.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson2.JSON;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.example.qingzhou.Custom_View.Image_List_View;
import com.example.qingzhou.Custom_View.ShowPhone_View;
import com.example.qingzhou.Custom_View.Video_View;
import com.example.qingzhou.Data_Model.Chat_Obj;
import com.example.qingzhou.Data_Model.Location_Msg;
import com.example.qingzhou.Data_Model.Theme_Msg;
import com.example.qingzhou.Data_Model.UserMessage;
import com.example.qingzhou.R;
import com.example.qingzhou.Tool.AppData;
import com.example.qingzhou.Tool.Function_Gather;
import com.example.qingzhou.Tool.Image_Handle;
import com.example.qingzhou.Window.CustomDialog;
import com.example.qingzhou.csj.TTAdManagerHolder;

public class Activity_ThemeMinute extends AppCompatActivity implements View.OnClickListener {
    /**
     * A value of 1 means preview. Only the comment and like branches of onClick check it.
     */
    private int preview = 0;//是否预览模式
    private Theme_Msg themeMessage;
    private TextView
            tv_ThemeMinute_Title, tv_ThemeMinute_Countent,
            tv_ThemeMinute_UserName, tv_ThemeMinute_EnterpriseName,
            tv_ThemeMinute_Price;
    private ImageView img_vip_lv;//vip标志
    private Button bt_ThemeMinute_exit;
    private LinearLayout Layout_Minute_Top;//顶部的退出栏
    private LinearLayout layout_hu;//用户信息
    private Context context;
    private ImageView Image_Theme_UserHead;//用户头像
    private ImageView
            Img_DZ,
            Img_Report,
            Img_Comment;//点赞、举报、评论
    private Video_View video_view;//视频
    private Image_List_View img_list_view;//图像多宫格
    private ScrollView scrollview;//滚动布局
    /**
     * This is assigned in InitTextView. refresh_phone later redraws its adapter after an ad
     * reward.
     */
    ShowPhone_View showphone_View;//联系反馈布局
    private ImageView Img_Share;//分享
    private UserMessage userMessage;
    private THEME_HANDL theme_handl;//信息操作广播

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_minute);
        Function_Gather.SetZhangTai(this);
        userMessage = AppData.getUser(this);
        context = this;
        // InitializeView must run before InitTextView, because InitTextView uses img_vip_lv, which
        // is looked up here.
        InitializeView();
        Intent intent = getIntent();
        // A missing "XianQing" extra defaults to 0, which is normal, non-preview mode.
        preview = intent.getIntExtra("XianQing", 0);//是否预览
        //获取发布的信息
        String theme_json = intent.getStringExtra("Theme_Msg");
        // InitTextView dereferences themeMessage at once, so the "Theme_Msg" extra must hold a
        // parsable post.
        themeMessage = JSON.parseObject(theme_json, Theme_Msg.class);
        InitTextView();//赋值

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyAppliction.THEME_HANDL);
        theme_handl = new THEME_HANDL();
        // The receiver is registered on this activity and unregistered in onDestroy, so broadcasts
        // only reach it while the page exists.
        context.registerReceiver(theme_handl, intentFilter);//启用广播

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(theme_handl);//注销广播
    }

    public void InitializeView() {
        img_vip_lv = (ImageView) findViewById(R.id.img_vip_lv);
        Layout_Minute_Top = (LinearLayout) findViewById(R.id.Layout_Minute_Top);
        video_view = (Video_View) findViewById(R.id.video_view);
        layout_hu = (LinearLayout) findViewById(R.id.layout_hu);
        bt_ThemeMinute_exit = (Button) findViewById(R.id.bt_ThemeMinute_exit);
        scrollview = (ScrollView) findViewById(R.id.scrollview);
        bt_ThemeMinute_exit.setOnClickListener(this);
        scrollview.smoothScrollTo(0, 0);
        //审核模式下隐藏
        boolean is_fs = MyAppliction.serVer_ini_data.isAudit();
        int visibility = is_fs ? View.GONE : View.VISIBLE;
        layout_hu.setVisibility(visibility);
        Layout_Minute_Top.setVisibility(visibility);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_ThemeMinute_exit://退出页面
                finish();
                break;
            case R.id.Img_Comment://评论
                // Preview mode is checked before login, so a preview never shows the login prompt.
                if (preview == 1) {
                    Function_Gather.Toast(this, "预览模式不能评论");
                    return;
                } else if (!Function_Gather.User_if_Login(context, "请您先登录哦...")) {
                    return;
                }//判断是否登录
                Intent intent = new Intent(context, Activity_Comment.class);
                // The poster id is stored as a string and parsed to int here, so it must be
                // numeric or parseInt throws.
                intent.putExtra("theme_user_id", Integer.parseInt(themeMessage.getUserID()));//帖子发布人的ID
                intent.putExtra("comment_count", themeMessage.getCommentCount());//评论数量
                intent.putExtra("theme_ID", themeMessage.getThemeID());//主题ID
                intent.putExtra("close_comment", themeMessage.isClose_comment());//是否开启评论
                context.startActivity(intent);
                break;
            case R.id.Img_DZ://点赞
                if (preview == 1) {
                    Function_Gather.Toast(this, "预览模式不能点赞");
                    break;
                }
                // The like is sent only for a logged-in user, with the current user's id and true.
                if (Function_Gather.User_if_Login(context, "请先登录")) {
                    themeMessage.Praise(context, true, userMessage.getId());
                }
                break;
            case R.id.Img_Share:
                SharTheme();//分享
                break;
            case R.id.Img_Report:
                 //未登录提示登录
                Function_Gather.User_if_Login(context, "请先登录");
                // The login result above is not used here. theme_Report repeats the check and
                // returns when the user is not logged in.
                theme_Report();//举报
                break;
            case R.id.tv_Location://定位
                // The post's coordinates and place name go to the map page as JSON under
                // "Location_Msg".
                Location_Msg location_msg = new Location_Msg();
                location_msg.setLon(themeMessage.getLon());
                location_msg.setLat(themeMessage.getLat());
                location_msg.setName(themeMessage.getLocationName());
                Intent intent_Ma = new Intent(context, Activity_GdMap.class);
                intent_Ma.putExtra("Location_Msg", JSON.toJSONString(location_msg));
                startActivity(intent_Ma);
                break;
        }
    }

    public void SharTheme() {
        CustomDialog.VX_Share vx_share = new CustomDialog.VX_Share(context);
        vx_share.setTitle(themeMessage.getTitle());
        vx_share.setThemeContent(themeMessage.getContent());
        vx_share.setPhone(themeMessage.getMobile());
        vx_share.create().show();
    }


    public void theme_Report() {
        if (!Function_Gather.User_if_Login(context, "请先登录...")) {
            return;
        }
        // The report reasons come from the server settings. The callback only submits a report
        // when the chosen content is not empty.
        String[] report = AppData.Read_Server_Ini(context).getReport();
        CustomDialog.Sele_Behavior sele_behavior = new CustomDialog.Sele_Behavior(context, report, "举报");
        sele_behavior.create();
        sele_behavior.setClickOK(new CustomDialog.ClickOK() {
            @Override
            public void clickOK(String content) {
                Log.d("举报", content);
                if (!Function_Gather.isEmpty(content)) {
                    themeMessage.Report(context, content);
                }
            }
        });


    }

    /**
     * 渲染布局
     */
    public void InitTextView() {
        img_list_view = (Image_List_View) findViewById(R.id.img_list_view);
        tv_ThemeMinute_Title = (TextView) findViewById(R.id.tv_ThemeMinute_Title);
        tv_ThemeMinute_Title.setText(themeMessage.getTitle());
        // A post with audit status 2 gets a red title; every other status is black.
        tv_ThemeMinute_Title.setTextColor(Color.parseColor(themeMessage.getAudit() == 2 ? "#FF0000" : "#000000"));
        tv_ThemeMinute_Countent = (TextView) findViewById(R.id.tv_ThemeMinute_Countent);
        tv_ThemeMinute_Countent.setText(themeMessage.getContent() + themeMessage.getPublicity());
        tv_ThemeMinute_UserName = (TextView) findViewById(R.id.tv_ThemeMinute_UserName);
        tv_ThemeMinute_UserName.setText(themeMessage.getUser_neat_Name());
        tv_ThemeMinute_UserName.setTextColor(Color.parseColor(themeMessage.getVip_lv() == 0 ? "#000000" : "#FF0000"));
        img_vip_lv.setVisibility(themeMessage.getVip_lv() == 0 ? View.GONE : View.VISIBLE);
        tv_ThemeMinute_EnterpriseName = (TextView) findViewById(R.id.tv_ThemeMinute_EnterpriseName);
        tv_ThemeMinute_EnterpriseName.setText(themeMessage.getFirmName());
        tv_ThemeMinute_Price = (TextView) findViewById(R.id.tv_ThemeMinute_Price);
        tv_ThemeMinute_Price.setText(themeMessage.getPay());
        TextView tv_ContactName = findViewById(R.id.tv_ContactName);
        tv_ContactName.setText(themeMessage.getLinkman());
        // Only an empty contact name hides the contact row. A null name leaves the row visible.
        if (themeMessage.getLinkman() != null && themeMessage.getLinkman().length() == 0) {
            LinearLayout Layout_lxr = findViewById(R.id.Layout_lxr);
            Layout_lxr.setVisibility(View.GONE);
        }
        //电话控件
        showphone_View = (ShowPhone_View) findViewById(R.id.showphone_View);
        Chat_Obj userTochat = new Chat_Obj();
        userTochat.user_id = themeMessage.getUserID();
        // This strips bracketed tags made of letters, digits, underscores, dots or asterisks, so
        // "Tom[emoji_vip]" becomes "Tom". The original name is kept for get_name_Color.
        userTochat.user_name = themeMessage.getUserName().replaceAll("\\[([emoji_.*\\w])+\\]", "");
        userTochat.user_head = themeMessage.getHead_uri();
        userTochat.name_Color = get_name_Color(userTochat.user_name, themeMessage.getUserName());
        showphone_View.setPhone(userTochat, themeMessage);
        //是否展示地址
        if (themeMessage.getIsLocation() == 1) {
            TextView tv_Location = (TextView) findViewById(R.id.tv_Location);
            tv_Location.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
            tv_Location.getPaint().setAntiAlias(true);//抗锯齿
            String location = themeMessage.getDistrict() + " . " + themeMessage.getLocationName();
            tv_Location.setText(Html.fromHtml(location));
            tv_Location.setOnClickListener(this);
        } else {
            LinearLayout Layout_Location = (LinearLayout) findViewById(R.id.Layout_Location);
            Layout_Location.setVisibility(View.GONE);
        }
        Image_Theme_UserHead = (ImageView) findViewById(R.id.Image_Theme_UserHead);
        Image_Theme_UserHead.setOnClickListener(this);
        // The stored head path is relative and is prefixed with the save site from the server
        // settings.
        String head_uri = AppData.Read_Server_Ini(this).getSaveSite() + themeMessage.getHead_uri();
        new Image_Handle().getBitmapFromURL(context, head_uri, Image_Theme_UserHead);
        // Images and video are exclusive through isVideo, and both need imageCount > 0. For
        // example, post 57 with two images gives paths "QingZhou/ThemeImage/57_0.jpg" and
        // "QingZhou/ThemeImage/57_1.jpg".
        if (themeMessage.getImageCount() > 0 && themeMessage.getIsVideo() == 0) {
            img_list_view.setVisibility(View.VISIBLE);
            img_list_view.image_uri = new String[themeMessage.getImageCount()];
            for (int i = 0; i < img_list_view.image_uri.length; i++) {
                img_list_view.image_uri[i] = "QingZhou/ThemeImage/" + themeMessage.getThemeID() + "_" + i + ".jpg";
            }
            img_list_view.refresh_data();
        }
        if (themeMessage.getImageCount() > 0 && themeMessage.getIsVideo() == 1) {
            video_view.setVisibility(View.VISIBLE);
            video_view.set_video_msg(themeMessage.getVideoPath());
        }
        //点赞评论等控件
        Img_Comment = (ImageView) findViewById(R.id.Img_Comment);
        Img_Report = (ImageView) findViewById(R.id.Img_Report);
        Img_Report.setOnClickListener(this);
        Img_Comment.setOnClickListener(this);
        Img_DZ = (ImageView) findViewById(R.id.Img_DZ);
        // The liked icon is set only when isPraise is the string "1". Otherwise the layout's
        // default icon stays.
        if (themeMessage.getIsPraise().equals("1")) {
            Img_DZ.setImageResource(R.drawable.relerase_shoucang_h);
        }
        Img_DZ.setOnClickListener(this);
        Img_Share = (ImageView) findViewById(R.id.Img_Share);
        Img_Share.setOnClickListener(this);

    }


    /**
     * Removes every occurrence of the stripped name from the full name and colors by the leftover
     * tag. For example, "Tom" and "Tom[emoji_vip]" leave "[emoji_vip]", which gives "#FF0000".
     * "[emoji_gly]" gives "#ff6600". An identical name or any other leftover gives black.
     */
    private String get_name_Color(String name, String chat_user_name) {
        if (name.equals(chat_user_name)) {
            return "#000000";
        }
        String substring = chat_user_name.replace(name, "");
        if (substring.equals("[emoji_gly]")) {
            return "#ff6600";
        } else if (substring.equals("[emoji_vip]")) {
            return "#FF0000";
        }
        return "#000000";


    }

    /**
     * 显示广告
     */
    public void show_ad() {
        // The ad is loaded with the slot id from the server settings. Playback only starts from
        // onRewardVideoCached, once the video is cached; a load error only shows a toast.
        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(getApplicationContext());
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(MyAppliction.serVer_ini_data.getCsj_ad_id())
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();
        //创建广告
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.d("穿山甲", "失败：" + i + " - " + s);
                Function_Gather.Toast(context, "加载广告失败：" + s);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {

            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
                Log.d("穿山甲", "成功：开始展示广告");
                show_add(ttRewardVideoAd);
            }

            @Override
            public void onRewardVideoCached() {

            }
        });

    }

    /**
     * Set when show_add starts the ad. onAdClose uses it to measure how many milliseconds passed.
     */
    private long show_ad_time = 0;

    public void show_add(TTRewardVideoAd ttRewardVideoAd) {
        show_ad_time = System.currentTimeMillis();
        ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                Log.d("穿山甲 - 看广告完成", "广告开始展示");
            }

            @Override
            public void onAdVideoBarClick() {
                Log.d("穿山甲 - 看广告完成", "");
            }

            @Override
            public void onAdClose() {
                Log.d("穿山甲 - 看广告完成", "广告关闭的回调 - " + (System.currentTimeMillis() - show_ad_time));
                // Closing only unlocks the contact if more than 10000000 ms have passed since
                // show_add. Otherwise the unlock relies on onVideoComplete or onRewardArrived.
                if (System.currentTimeMillis() - show_ad_time > 10000000) {
                    refresh_phone();
                }

            }

            // Both this callback and onRewardArrived call refresh_phone, so it can run twice. Each
            // run writes the same key and value.
            @Override
            public void onVideoComplete() {
                //刷新视图代码
                refresh_phone();
                Log.d("穿山甲 - 看广告完成", "视频播放完毕的回调");
            }

            @Override
            public void onVideoError() {
                Log.d("穿山甲 - 看广告完成", "视频播放失败的回调");
            }

            @Override
            public void onRewardVerify(boolean b, int i, String s, int i1, String s1) {

            }

            @Override
            public void onRewardArrived(boolean b, int i, Bundle bundle) {
                Log.d("穿山甲 - 看广告完成", b + " - " + i + " - " + bundle);
                Function_Gather.Toast(context, "广告播放完成 - 获得一次免费查看联系方式");
                refresh_phone();
            }

            @Override
            public void onSkippedVideo() {
                Log.d("穿山甲 - 看广告完成", "");
            }
        });
        ttRewardVideoAd.showRewardVideoAd(Activity_ThemeMinute.this);
    }

    private void refresh_phone() {
        // The flag key is per post; post 57 writes "Buy_57" = "OK". The contact view's list is
        // then redrawn.
        AppData.SaveData(context, "Buy_" + themeMessage.getThemeID(), "OK");
        showphone_View.adapter.notifyDataSetChanged();
    }


    /**
     * The "number" extra picks the action, and any value other than 2 or 50 is ignored. 2 redraws
     * the like icon from themeMessage's current isPraise. 50 loads an ad only when the "theme_id"
     * extra equals this post's id, so that extra must be present.
     */
    class THEME_HANDL extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int number = intent.getIntExtra("number", 0);
            switch (number) {
                case 2:
                    Img_DZ.setImageResource(themeMessage.getIsPraise().equals("1") ? R.drawable.relerase_shoucang_h : R.drawable.relerase_shoucang);
                    break;
                case 50:
                    String theme_id = intent.getStringExtra("theme_id");
                    if (theme_id.equals(themeMessage.getThemeID())) {
                        show_ad();
                    }
                    break;
            }

        }
    }
}
