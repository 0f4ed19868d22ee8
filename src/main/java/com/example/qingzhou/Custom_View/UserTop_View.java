/*
 * Shows the signed-in user's header strip: avatar, name coloured by VIP level, numeric id and
 * signature. Only the (Context, AttributeSet) constructor stores the context and inflates the
 * layout. RefreshData must be called afterwards to fill the views from a UserMessage.
 */
package com.example.qingzhou.Custom_View;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qingzhou.Data_Model.SerVer_Ini_Data;
import com.example.qingzhou.Data_Model.UserMessage;
import com.example.qingzhou.R;
import com.example.qingzhou.Tool.AppData;
import com.example.qingzhou.Tool.Image_Handle;

public class UserTop_View extends LinearLayout {

    private Context context;
    private CircleImageView img_UserHend;
    private TextView tv_user_id,tv_UserName,tv_UserQM;
    private ImageView img_vip_lv;

    public UserTop_View(Context context) {
        super(context);
    }

    public UserTop_View(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        InitView();
    }

    public UserTop_View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void InitView(){

        View view = LayoutInflater.from(context).inflate(R.layout.usertop_view,this);

        img_UserHend = view.findViewById(R.id.img_UserHend);
        tv_user_id = view.findViewById(R.id.tv_user_id);
        tv_UserName = view.findViewById(R.id.tv_UserName);
        tv_UserQM = view.findViewById(R.id.tv_UserQM);
        img_vip_lv = view.findViewById(R.id.img_vip_lv);

    }

    public void RefreshData(UserMessage user_message){

        Image_Handle image_handle = new Image_Handle();

        // Server settings are re-read on every refresh; the avatar URL is their save site followed
        // directly by the user's head path.
        SerVer_Ini_Data serVer_ini_data = AppData.Read_Server_Ini(context);
        String url = serVer_ini_data.getSaveSite()+user_message.getHead_uri();
        image_handle.getBitmapFromURL(context,url,img_UserHend);

        tv_UserName.setText(user_message.getName());
        // VIP level 0 keeps the name white and hides the badge; any other level turns the name red
        // and shows the badge.
        tv_UserName.setTextColor(Color.parseColor(user_message.getVip_Lv()==0 ? "#FFFFFF" : "#FF0000"));
        img_vip_lv.setVisibility(user_message.getVip_Lv()==0 ? GONE : VISIBLE);
        tv_user_id.setText("轻舟ID："+user_message.getId());

        // Only an exact empty string gets the placeholder text; the signature must not be null,
        // because equals is called on it.
        if(user_message.getQianming().equals("")){
            tv_UserQM.setText("这家伙很懒，什么也没留下...");
        }
        else{
            tv_UserQM.setText(user_message.getQianming());
        }

    }


}
