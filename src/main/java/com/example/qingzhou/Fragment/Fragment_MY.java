/*
 * Builds the "mine" tab: onCreateView loads the stored user and server config through AppData,
 * then calls init_view, ReadShareImage and UpLoadingUser in that order. init_view looks up the
 * views and shows or hides them by the audit flag. It also defers building the horizontal VIP
 * option list until the strip has been measured, so each item can take a quarter of its width.
 * ReadShareImage takes the share bitmap from local storage, or downloads it on a background
 * thread. UpLoadingUser picks the menu list from the config by login state, audit flag and level,
 * then fills in the profile and VIP texts.
 */
package com.example.qingzhou.Fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson2.JSON;
import com.example.qingzhou.Activity.Activity_UserMeans;
import com.example.qingzhou.Activity.Activity_VIP;
import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.Custom_View.Function_Sele_View;
import com.example.qingzhou.Data_Model.Function_Sele;
import com.example.qingzhou.Data_Model.SerVer_Ini_Data;
import com.example.qingzhou.Data_Model.UserMessage;
import com.example.qingzhou.Data_Model.VIP_Sele;
import com.example.qingzhou.R;
import com.example.qingzhou.Tool.AppData;
import com.example.qingzhou.Tool.BufferHandle;
import com.example.qingzhou.Tool.Function_Gather;
import com.example.qingzhou.Tool.Image_Handle;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener so the edit button and the avatar share one handler, onClick.
 */
public class Fragment_MY extends Fragment implements View.OnClickListener { //我的


    private RelativeLayout relayout_audit; //审核
    private ImageView img_head, img_vip_ico, img_vip_lv;//头像，VIP图标
    private TextView tv_qianming, tv_user_id, tv_name, tv_vip_finish_time, tv_is_vip, bt_open_vip;//签名，ID，昵称
    private Button bt_edit_data;//编辑资料
    private UserMessage userMsg; //用户数据
    private Function_Sele_View function_view; //九宫格用户操作
    private LinearLayout layout_open_vip; //部分会员界面
    /**
     * Set inside the post callback in init_view before the adapter is created, so onBindViewHolder
     * sees the measured width and not the initial 0.
     */
    private int view_width = 0;//VIP选项宽度

    private SerVer_Ini_Data serVer_ini_data; //接口数据
    private Context mContext;
    /**
     * Stays null until a local read or a download succeeds; only the download path also copies it
     * to MyAppliction.ShareImage.
     */
    private Bitmap ShareImage = null; //分享图片


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my, null);

        mContext = view.getContext();

//        用户数据
        userMsg = AppData.getUser(mContext);
        Log.d("用户信息", JSON.toJSONString(userMsg));

        // This copy of the config supplies the menu lists and saveSite to UpLoadingUser, while
        // init_view reads the audit flag from MyAppliction.serVer_ini_data.
        serVer_ini_data = AppData.Read_Server_Ini(mContext);

        init_view(view);
        ReadShareImage();
        // Runs after init_view because it writes into the views that init_view looks up.
        UpLoadingUser();

        return view;
    }

    private void init_view(View view) {
        tv_vip_finish_time = view.findViewById(R.id.tv_vip_finish_time);
        function_view = view.findViewById(R.id.function_view);
        img_head = view.findViewById(R.id.img_head);
        img_vip_ico = view.findViewById(R.id.img_vip_ico);
        tv_qianming = view.findViewById(R.id.tv_qianming);
        tv_user_id = view.findViewById(R.id.tv_user_id);
        tv_name = view.findViewById(R.id.tv_name);
        img_vip_lv = view.findViewById(R.id.img_vip_lv);
        bt_edit_data = view.findViewById(R.id.bt_edit_data);
        bt_open_vip = view.findViewById(R.id.bt_open_vip);
        tv_is_vip = view.findViewById(R.id.tv_is_vip);

        bt_edit_data.setOnClickListener(this);
        img_head.setOnClickListener(this);


//        审核
        boolean audit = MyAppliction.serVer_ini_data.isAudit();
        // In audit mode the VIP icon and VIP strip are hidden and the audit layout is shown;
        // otherwise the reverse. INVISIBLE keeps their space in the layout.
        img_vip_ico.setVisibility(audit ? View.INVISIBLE : View.VISIBLE);
        relayout_audit = view.findViewById(R.id.relayout_audit);
        relayout_audit.setVisibility(audit ? View.VISIBLE : View.INVISIBLE);


        //部分VIP会员信息
        layout_open_vip = view.findViewById(R.id.layout_open_vip);
        layout_open_vip.setVisibility(audit ? View.INVISIBLE : View.VISIBLE);

        layout_open_vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeats the audit check, so the click opens the VIP page only outside audit
                // mode.
                if (!audit) startActivity(new Intent(mContext, Activity_VIP.class));
            }
        });


        // post runs after the layout pass, when getWidth returns the measured width; read directly
        // here it would be 0. For example, a 1080 px strip gives view_width 270, so four options
        // fill the row.
        layout_open_vip.post(new Runnable() {
            @Override
            public void run() {

                Log.d("宽度：", layout_open_vip.getWidth() + "");
                view_width = layout_open_vip.getWidth() / 4;

                RecyclerView rec_sele_vip = view.findViewById(R.id.list_sele_vip); //VIP选择

                Adapter adapter = new Adapter();
                LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                rec_sele_vip.setLayoutManager(layoutManager);
                rec_sele_vip.setAdapter(adapter);

            }
        });
    }


    //    VIP选择列表
    public class Adapter extends RecyclerView.Adapter {

        VIP_Sele vip_sele = MyAppliction.serVer_ini_data.getVip_sele();

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_home_vip_sele, parent, false);
            ViewHolder holder = new ViewHolder(view);
            // Every item opens the same VIP page, whatever its position.
            holder.fruitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(mContext, Activity_VIP.class));
                }
            });

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            ViewHolder viewHolder = (ViewHolder) holder;

            viewHolder.tv_sele_vip.setText(vip_sele.getHead_hint()[position]);

            // Width comes from view_width, which was set before this adapter existed, and height
            // wraps the content; new params are built on every bind, replacing those from the item
            // layout.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(view_width, RelativeLayout.LayoutParams.WRAP_CONTENT);
            viewHolder.layout_back.setLayoutParams(layoutParams);
        }

        @Override
        public int getItemCount() {
            return vip_sele.getHead_hint().length;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView tv_sele_vip;//VIP名称
            View fruitView;
            RelativeLayout layout_back;

            public ViewHolder(View view) {

                super(view);
                fruitView = view;
                tv_sele_vip = view.findViewById(R.id.tv_sele_vip);
                layout_back = view.findViewById(R.id.layout_back);

            }

        }


    }


    @Override
    public void onClick(View view) {

        // Both ids open the same profile page; clicks from any other view do nothing.
        switch (view.getId()) {


            case R.id.bt_edit_data: //编辑资料
            case R.id.img_head://头像

                startActivity(new Intent(getContext(), Activity_UserMeans.class));

                break;
        }

    }

    //    读取分享图片，本地没有则从网络获取
    public void ReadShareImage() {

        // Reads its own copy of the config and takes the share image URL from its Wx_Share part.
        SerVer_Ini_Data serVer_ini_data = AppData.Read_Server_Ini(mContext);

        final String img_uri = serVer_ini_data.getWx_Share().getImg_uri();


        BufferHandle bufferHandle = new BufferHandle(); //本地数据读取
        // The file name derived from the URL is the key used to look up a stored local copy.
        String file_name = Function_Gather.get_uri_file_name(img_uri);

        // A local hit sets ShareImage at once. A miss starts a thread so the network call stays
        // off the main thread, and ShareImage stays null until that thread finishes.
        if (bufferHandle.fileIsExists(mContext, file_name))
            ShareImage = bufferHandle.readData_Bitmap(mContext, file_name);

        else new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    URL url = new URL(img_uri);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream inputStream = connection.getInputStream();
                    // decodeStream returns null when the data can't be decoded as an image, and
                    // that null is then stored in both places.
                    ShareImage = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    connection.disconnect();

                    // Publishes the bitmap application-wide; the local-file branch above does not
                    // do this.
                    MyAppliction.ShareImage = ShareImage;

                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d("获取网络图片-失败", e.getMessage());
                }
            }
        }).start();
    }

    public void UpLoadingUser() {
        // Replaces the user loaded in onCreateView with the one held in MyAppliction.user_msg.
        userMsg = MyAppliction.user_msg;

        List<Function_Sele> list;

        // An id above zero means a registered user, who gets MineItem_OK; otherwise the list is
        // MineItem_NO.
        if (userMsg.getId() > 0) list = serVer_ini_data.getMineItem_OK();
        else list = serVer_ini_data.getMineItem_NO();

        // Audit mode overrides that choice only for registered users; level "10" gets the admin
        // entry only when this branch is not taken.
        if (userMsg.getId() > 0 && serVer_ini_data.isAudit())
            list = serVer_ini_data.getMineItem_Audit();//审核模式

        else if (userMsg.getJibie().equals("10")){
            // A copy, so the admin entry is not added to the settings' own list (the next
            // account logged in would get it too).
            list = new ArrayList<>(list);
            //判断管理员模式，添加管理员选项
            for (Function_Sele item:list) {
                // Removes any existing admin entry first, so repeated calls don't add duplicates.
                // The break leaves the for-each right after the removal, because carrying on after
                // a remove makes standard list iterators throw ConcurrentModificationException.
                if (item.getTitle().equals("管理员")) {
                    list.remove(item);
                    break;
                }
            }

            Function_Sele sele=new Function_Sele();
            // The admin entry gets function number 100 and is appended as the last item.
            sele.setFunction_num(100);
            sele.setTitle("管理员");
            sele.setIco("QingZhou/ico/gly.png");
            list.add(sele);
        }

        function_view.set_function_data(list, userMsg); //菜单设置

        // Users with id 0 or below keep whatever the layout already shows in these views.
        if (userMsg.getId() > 0) {//已注册
            // A VIP level above zero shows the level icon and a red name; zero or below hides the
            // icon and uses black.
            img_vip_lv.setVisibility(userMsg.getVip_Lv() > 0 ? View.VISIBLE : View.INVISIBLE);
            tv_name.setTextColor(Color.parseColor(userMsg.getVip_Lv() > 0 ? "#FF0000" : "#000000"));
            tv_name.setText(userMsg.getName());
            tv_user_id.setText("轻舟ID：" + userMsg.getId());
            tv_qianming.setText(Function_Gather.isEmpty(userMsg.getQianming()) ? "未设置个人介绍信息" : userMsg.getQianming());

            //        头像
            String saveSite = serVer_ini_data.getSaveSite(); //存放数据

            Image_Handle image_handle = new Image_Handle();//图片处理
            // The avatar URL is saveSite joined directly to head_uri, with no separator added
            // between them.
            image_handle.getBitmapFromURL(mContext, saveSite + userMsg.getHead_uri(), img_head);

//            vip到期时间
            tv_vip_finish_time.setText(userMsg.getVip_Lv() > 0 ? "VIP到期时间:" + Function_Gather.timeCtoTime((long) userMsg.getFinish_time() * 1000) : "开通VIP-享受更多特权！");

//            是否VIP判断
            tv_is_vip.setText(userMsg.getVip_Lv() > 0 ? "尊贵会员" : "普通用户");
//            开通还是续费
            bt_open_vip.setText(userMsg.getVip_Lv() > 0 ? "续费VIP" : "开通VIP");

        }

    }


}
