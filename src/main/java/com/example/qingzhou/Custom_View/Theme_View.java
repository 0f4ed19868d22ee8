/*
 * Renders one post (a Theme_Msg) as a list card and routes taps on it to the detail, profile,
 * comment, share, report and owner-management actions. Only the (Context, AttributeSet)
 * constructor stores the context, reads the server settings and inflates the layout, so the card
 * works only when built that way. setTheme must run before any tap. It stores the post, reloads
 * the current user and calls showThemeData, which fills every child view. The click handlers then
 * read those same theme and user_msg fields. Changes to a post are handed to Theme_Msg methods
 * such as Praise, theme_handle, stick_theme and Report.
 */
package com.example.qingzhou.Custom_View;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson2.JSON;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.example.qingzhou.Activity.Activity_Comment;
import com.example.qingzhou.Activity.Activity_ThemeMinute;
import com.example.qingzhou.Activity.Activity_User_Theme;
import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.Data_Model.Location_Msg;
import com.example.qingzhou.Data_Model.SerVer_Ini_Data;
import com.example.qingzhou.Data_Model.Theme_Msg;
import com.example.qingzhou.Data_Model.UserMessage;
import com.example.qingzhou.R;
import com.example.qingzhou.Tool.AppData;
import com.example.qingzhou.Tool.Call_Back;
import com.example.qingzhou.Tool.Function_Gather;
import com.example.qingzhou.Tool.Image_Handle;
import com.example.qingzhou.Window.CustomDialog;
import com.example.qingzhou.Window.Handle_Wind;
import com.tencent.cos.xml.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class Theme_View extends RelativeLayout implements View.OnClickListener{

    /**
     * Set only by the two-argument constructor; every inflate, intent, stored value and dialog in
     * the card uses it.
     */
    private Context context;

    /**
     * The post currently bound, replaced on each setTheme call, so a reused card always acts on
     * the latest post.
     */
    public Theme_Msg theme;
    private TextView tv_ListTheme_Title,tv_ListTheme_UserName,tv_ListTheme_Time,tv_ListTheme_Content
    ,tv_ListTheme_FirmName,tv_ListTheme_Price,tv_ListTheme_Distance,tv_ListTheme_Look,tv_Msg_Type,tv_Stick
    ,tv_PraiCount,tv_Conmment_Count,tv_exposure;
    private Button bt_handle;
    /**
     * Read once at construction; supplies the image base address for avatars and the list of
     * report reasons.
     */
    private SerVer_Ini_Data serVer_ini_data;
    /**
     * Snapshot of the signed-in user, re-read on every setTheme and before a like; it decides
     * owner rights and supplies the id passed to Praise.
     */
    private UserMessage user_msg;
    private RelativeLayout layout_hu;
    private ImageView theme_Report,img_vip_lv,img_comment;
    private ImageView Image_ListTheme_UserHead,ywz,ytp;
    private ImageView Img_DZ,Img_FenXiang;
    private LinearLayout Layout_DZ,Layout_PL;

    public Theme_View(Context context) {
        super(context);

    }

    public Theme_View(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Read before InitView so that showThemeData can later build the avatar URL from its save
        // site.
        serVer_ini_data= AppData.Read_Server_Ini(context);
        InitView();
    }

    public Theme_View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void InitView(){

        // Inflating with this card as root attaches the layout's children directly under it.
        View view = LayoutInflater.from(context).inflate(R.layout.theme_view,this);

        ytp = view.findViewById(R.id.ytp);
        tv_exposure = view.findViewById(R.id.tv_exposure);
        tv_ListTheme_Title = view.findViewById(R.id.tv_ListTheme_Title);
        tv_ListTheme_UserName = view.findViewById(R.id.tv_ListTheme_UserName);
        tv_ListTheme_Time = view.findViewById(R.id.tv_ListTheme_Time);
        tv_ListTheme_Content = view.findViewById(R.id.tv_ListTheme_Content);
        tv_ListTheme_FirmName = view.findViewById(R.id.tv_ListTheme_FirmName);
        tv_ListTheme_Price = view.findViewById(R.id.tv_ListTheme_Price);
        bt_handle = view.findViewById(R.id.bt_handle);
        theme_Report = view.findViewById(R.id.theme_Report);
        img_vip_lv = view.findViewById(R.id.img_vip_lv);
        img_comment = view.findViewById(R.id.img_comment);
        Image_ListTheme_UserHead = view.findViewById(R.id.Image_ListTheme_Head);
        layout_hu = view.findViewById(R.id.layout_hu);
        tv_ListTheme_Distance = view.findViewById(R.id.tv_ListTheme_Distance);
        tv_ListTheme_Look = view.findViewById(R.id.tv_ListTheme_Look);
        ywz = view.findViewById(R.id.ywz);
        Img_FenXiang = view.findViewById(R.id.Img_FenXiang);
        Layout_DZ = view.findViewById(R.id.Layout_DZ);
        Layout_PL = view.findViewById(R.id.Layout_PL);
        tv_PraiCount = view.findViewById(R.id.tv_PraiCount);
        Img_DZ = view.findViewById(R.id.Img_DZ);
        tv_Msg_Type = view.findViewById(R.id.tv_Msg_Type);
        tv_Stick = view.findViewById(R.id.tv_Stick);
        tv_Conmment_Count = view.findViewById(R.id.tv_Conmment_Count);

        ViewClick(view);
    }


    public void ViewClick(View view){

        // A tap anywhere on the card that no child consumes opens the post; the children
        // registered below go through onClick instead.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                OpenTheme();
            }
        });

        Image_ListTheme_UserHead.setOnClickListener(this);
        Layout_DZ.setOnClickListener(this);
        Img_FenXiang.setOnClickListener(this);
        Layout_PL.setOnClickListener(this);
        theme_Report.setOnClickListener(this);
        bt_handle.setOnClickListener(this);


    }

    /**
     * Time of the last accepted open, in milliseconds; it starts at 0 so the first tap always
     * passes the check.
     */
    private long lastTimec=0;
    public void OpenTheme(){

        // Debounce example: a tap at 5000 ms opens the post, one at 5800 ms (difference 800) is
        // dropped, and one at 6100 ms (difference 1100) opens it again.
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - lastTimec;
        if(timeDiff>1000){
            lastTimec = currentTime;

            Intent intent = new Intent(context,  Activity_ThemeMinute.class);

            intent.putExtra("XianQing",0);
            // The whole post travels to the detail screen as a fastjson string, not just its id.
            intent.putExtra("Theme_Msg", JSON.toJSONString(theme));
            context.startActivity(intent);

            // Pinned posts (Audit 2) and the 黑厂曝光 form are not marked as read; for the rest, the
            // Look_<ThemeID> key written here is what showThemeData checks to show the read
            // marker.
            if((theme.getAudit()!=2) && !theme.getMessageForm().equals("黑厂曝光")){

                AppData.SaveData(context,"Look_"+theme.getThemeID(),"OK");
                tv_ListTheme_Look.setVisibility(VISIBLE);
            }

            // This sits inside the debounce check, so it runs only for a tap that opens the post,
            // with false as the second argument, whereas the like button passes true.
            theme.Praise(context,false,user_msg.getId());
        }

    }

    @Override
    public void onClick(View view) {

        // Every case relies on theme and user_msg having been set by setTheme.
        switch (view.getId()){

            case R.id.Image_ListTheme_Head:

                Intent intent = new Intent(context, Activity_User_Theme.class);
                intent.putExtra("UserName",theme.getUser_neat_Name());
                intent.putExtra("UserID",theme.getUserID());
                intent.putExtra("vip_lv", theme.getVip_lv());
                context.startActivity(intent);
                break;

            case R.id.Img_FenXiang:
                SharTheme();
                break;

            case R.id.Layout_DZ:


                // The handler stops here when User_if_Login returns false; the string is the
                // prompt passed to it.
                if(!Function_Gather.User_if_Login(context,"登录后才能点赞哦...")){return;}
                // re-read: a guest who logged in from this prompt still has the guest snapshot
                user_msg = AppData.getUser(context);
                theme.Praise(context,true,user_msg.getId());

                break;
            case R.id.Layout_PL:


                if(!Function_Gather.User_if_Login(context,"请您先登录哦...")){return;}

                Log.d("帖子用户ID",theme.getUserID()+" - 22");
                Intent intentc = new Intent(context, Activity_Comment.class);
                // Integer.parseInt requires the post's user id string to be numeric; a non-numeric
                // value throws NumberFormatException before the comment screen opens.
                intentc.putExtra("theme_user_id",Integer.parseInt(theme.getUserID()));
                intentc.putExtra("comment_count",theme.getCommentCount());
                intentc.putExtra("theme_ID",theme.getThemeID());
                intentc.putExtra("close_comment",theme.isClose_comment());
                context.startActivity(intentc);
                break;

            case R.id.bt_handle:
                theme_handle();
                break;

            case R.id.theme_Report:
                theme_Report();
                break;

        }
    }

    public void setTheme(Theme_Msg theme) {

        this.theme = theme;
        user_msg = AppData.getUser(context);
        showThemeData();
    }

    /**
     * Each visibility is set explicitly in both directions, so reusing the card for another post
     * carries over no state from the previous one.
     */
    public void showThemeData(){

        tv_ListTheme_UserName.setText(theme.getUser_neat_Name());
        tv_ListTheme_UserName.setTextColor(Color.parseColor(theme.getVip_lv()==0 ? "#707070" : "#FF0000"));
        img_vip_lv.setVisibility(theme.getVip_lv()>0 ? View.VISIBLE : View.GONE);

        // Joins city, district and firm with dots and skips empty parts. For example, city A with
        // an empty district and firm F gives A.F, while an empty city with district D gives .D.
        String theme_place = ""+(StringUtils.isEmpty(theme.getCity()) ? "" : theme.getCity())
                +(StringUtils.isEmpty(theme.getDistrict()) ? "" : "."+theme.getDistrict())+(StringUtils.isEmpty(theme.getFirmName()) ? "" : "."+theme.getFirmName());
        tv_ListTheme_Title.setText(theme.getTitle());
        tv_ListTheme_Content.setText(theme.getContent());
        tv_ListTheme_FirmName.setText(theme_place);
        tv_ListTheme_Price.setText(theme.getPay());
        Log.d("用户头像", theme.getUserName()+" - "+theme.getHead_uri());
        // The avatar URL is the server save site with the post's head path appended, with no
        // separator added.
        String url = serVer_ini_data.getSaveSite()+theme.getHead_uri();
        new Image_Handle().getBitmapFromURL(context,url,Image_ListTheme_UserHead);

        // Written by OpenTheme; any non-empty value shows the read marker below, except on pinned
        // posts.
        String look = AppData.ReadData(context,"Look_"+theme.getThemeID());
        int Audit = theme.getAudit();//2置顶

        tv_Stick.setVisibility(Audit==2 ? View.VISIBLE : View.INVISIBLE);
        tv_ListTheme_Title.setTextColor(Color.parseColor(Audit==2 ? "#FF0000" : "#000000"));
        tv_ListTheme_Look.setVisibility(!look.equals("") && Audit!=2 ? View.VISIBLE : View.INVISIBLE);
        ywz.setVisibility(theme.getIsLocation()==0 ? View.GONE : View.VISIBLE);
        ytp.setVisibility(theme.getImageCount()==0 ? View.GONE : View.VISIBLE);
        Location_Msg myLocation = AppData.read_Location_msg(context);
        // The distance shows only when both stored own coordinates are positive and the post has
        // IsLocation 1. Zero or negative coordinates count as absent, and the text is then empty.
        tv_ListTheme_Distance.setText(myLocation.getLat()>0 && myLocation.getLon()>0 && theme.getIsLocation()==1 ? "约:"+ GetDistance(theme,myLocation) : "");

        // IsPraise is compared with the string 1; any other value, including 0, shows the unliked
        // icon.
        Img_DZ.setImageResource(theme.getIsPraise().equals("1") ? R.drawable.relerase_shoucang_h : R.drawable.relerase_shoucang);

        // Owner rights mean the post's user id string equals the current user's id, or the user's
        // Jibie is the string 10. This gates the manage button and the pin expiry text.
        boolean user_power = theme.getUserID().equals(""+user_msg.getId()) || user_msg.getJibie().equals("10") ? true : false;

        bt_handle.setVisibility(user_power ? VISIBLE : View.GONE);

        showThemeForm();

        // The server's handling note is shown when present; for pinned posts seen with owner
        // rights, it is replaced by the pin expiry below.
        boolean empty = Function_Gather.isEmpty(theme.getHandleMsg());
        tv_exposure.setVisibility(empty ? GONE : VISIBLE);
        tv_exposure.setText(theme.getHandleMsg());

        if(Audit==2 & user_power){

            Log.d("信息置顶",theme.getEndTimeC()+" - "+theme.getEndTitmeC());
            tv_exposure.setText("置顶到期时间："+Function_Gather.timeCtoTime(theme.getEndTitmeC()));
            tv_exposure.setVisibility(VISIBLE);
        }

        // A user never gets the report icon on their own post.
        theme_Report.setVisibility(theme.getUserID().equals(""+user_msg.getId()) ? View.GONE : View.VISIBLE);
        tv_PraiCount.setText(""+theme.getPraiseCount());
        tv_Conmment_Count.setText(""+theme.getCommentCount());
        tv_ListTheme_Time.setText(Function_Gather.stringForTime(theme.getTitmeC()));

        // Read from the application-wide static settings, not from the copy loaded in the
        // constructor. When isAudit is true, layout_hu is hidden and the content may run to 9
        // lines instead of 3.
        boolean sh = MyAppliction.serVer_ini_data.isAudit();
        layout_hu.setVisibility(sh ? View.GONE : View.VISIBLE);
        tv_ListTheme_Content.setMaxLines(sh ? 9 : 3);

        Log.d("允许评论",theme.isClose_comment()+" - "+theme.getTitle());
        img_comment.setImageResource(theme.isClose_comment() ? R.drawable.no_comment : R.drawable.relerase_xiaoxi);
    }

    /**
     * Builds the manage-menu labels from the post's Audit value and shows them in a popup near
     * bt_handle. Audit 300, 10, 3 or 5 each get their own set; every other value gets the default
     * set, which adds 删评 only when Jibie is 10.
     */
    public void theme_handle(){

        List<String> data_list = new ArrayList<>();

        if(theme.getAudit()==300){

            data_list.add("通过");
            data_list.add("删除");
            data_list.add("拉黑");
            data_list.add("拨号");
        }else if(theme.getAudit()==10){

            data_list.add("删除");

        }else if(theme.getAudit()==3 || theme.getAudit()==5){

            data_list.add("重发");
            data_list.add("删除");

        }else {
            data_list.add("刷新");
            data_list.add("取消");
            data_list.add("删除");
            data_list.add("置顶");

            if(user_msg.getJibie().equals("10")){

                data_list.add("删评");
            }
        }

        // Copies the list into the array form Handle_Wind takes; the order here is the order
        // shown.
        String[] show_data = new String[data_list.size()];
        for (int i = 0; i < data_list.size(); i++) {

            show_data[i]=data_list.get(i);
        }

        int[] location = new int[2];
        // Gives the button's top-left in screen pixels; the popup is placed 70 to the left of and
        // 30 above that point.
        bt_handle.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];

        Log.d("控件位置",x+" - "+y);

        Handle_Wind handle_wind = new Handle_Wind();
        handle_wind.show_data = show_data;
        handle_wind.pop_wind(context,x-70,y-30);
        handle_wind.call_back = new Call_Back() {
            @Override
            public void onSuccess(int i, Object o) {
                String handle = (String) o;

                Log.d("帖子操作",i+" - "+handle);

                // Dispatch is by label text, so these strings must match the labels added above
                // exactly. Only these five labels reach a Theme_Msg call; choosing any other label
                // makes no call in this callback.
                switch (handle){

                    case "刷新":
                        theme.theme_handle(context,1);
                        break;

                    case "取消":
                        theme.theme_handle(context,2);
                        break;

                    case "删除":
                        theme.theme_handle(context,4);
                        break;

                    case "重发":
                        theme.theme_handle(context,3);
                        break;

                    case "置顶":
                        theme.stick_theme(context);
                        break;

                }

            }
        };

    }

    /**
     * Maps the post's form name to a short tag and hides the tag for unrecognised forms.
     * Visibility is reset to VISIBLE first, so a tag hidden for an earlier post shows again;
     * getMessageForm must not be null.
     */
    public void showThemeForm(){
        tv_Msg_Type.setVisibility(View.VISIBLE);
        if(theme.getMessageForm().equals("人才自荐")){

            tv_Msg_Type.setText("求职");
        }else if(theme.getMessageForm().equals("业务合作")){

            tv_Msg_Type.setText("合作");
        }else if(theme.getMessageForm().equals("设备转让")){

            tv_Msg_Type.setText("设备");
        }else if(theme.getMessageForm().equals("场地转让")){

            tv_Msg_Type.setText("场地");
        }else if(theme.getMessageForm().equals("库存处理")){

            tv_Msg_Type.setText("库存");
        }else if(theme.getMessageForm().equals("材料供应")){

            tv_Msg_Type.setText("材料");
        }else if(theme.getMessageForm().equals("黑厂曝光")){

            tv_Msg_Type.setText("曝光");
        }
        else
        {
            tv_Msg_Type.setVisibility(View.GONE);
        }
    }


    /*
    计算两点地址距离
     */
    public String GetDistance(Theme_Msg theme,Location_Msg my_address){

        // Returns 0m when the post's own latitude or longitude is not positive. Otherwise the AMap
        // straight-line distance in metres is formatted: 1530.7 becomes 1.5307, rounds to 15 and
        // gives 1.5km, while 734.9 truncates to 734m.
        String size = "0m";
        if(theme.getLat()>0 && theme.getLon()>0){

            LatLng b =new LatLng(theme.getLat(),theme.getLon());
            float distance= AMapUtils.calculateLineDistance(new LatLng(my_address.getLat(),my_address.getLon()),b);

            if(distance>=1000){

                distance=distance/1000;
                size = (double) Math.round(distance * 10) / 10 + "km";
            }else {

                size = (int)distance+"m";
            }

        }
        return size;
    }

    public void theme_Report(){

        // Needs a login. It then offers the server-supplied report reasons under a 举报 title, and
        // an empty choice sends no report.
        if(!Function_Gather.User_if_Login(context,"请先登录...")){return;}

        String[] sourc = serVer_ini_data.getReport();
        CustomDialog.Sele_Behavior sele_behavior = new CustomDialog.Sele_Behavior(context,sourc,"举报");
        sele_behavior.create();
        sele_behavior.setClickOK(new CustomDialog.ClickOK() {
            @Override
            public void clickOK(String content) {

                Log.d("举报",content);
                if(!Function_Gather.isEmpty(content)){
                    theme.Report(context,content);
                }
            }
        });
    }

    /*
    分享
     */
    public void SharTheme(){
        // The share dialog is filled only from the bound post: its title, content and contact
        // number.
        CustomDialog.VX_Share vx_share = new CustomDialog.VX_Share(context);
        vx_share.setTitle(theme.getTitle());
        vx_share.setThemeContent(theme.getContent());
        vx_share.setPhone(theme.getMobile());
        vx_share.create().show();
    }



}
