/*
 * Shows a paged feed of community topic posts and keeps it in step with broadcasts sent elsewhere
 * in the app. The shared list theme_msg is the only data source. The adapter renders it, each page
 * request appends to it, pull-to-refresh swaps in an empty list, and the receiver edits it by
 * theme ID before notifying the adapter. The adapter always shows one extra footer row after the
 * posts. Binding that row starts the next request when no load is running, finished or failed, so
 * reaching the end of the list drives paging. The three-flag array data_start carries that load
 * state between the request callbacks and the footer view.
 */
package com.example.qingzhou.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson2.JSON;
import com.example.qingzhou.Activity.Activity_Comment;
import com.example.qingzhou.Activity.Activity_GdMap;
import com.example.qingzhou.Activity.Activity_Issue_SQ;
import com.example.qingzhou.Activity.Activity_User_Theme;
import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.BuildConfig;
import com.example.qingzhou.Custom_View.Image_List_View;
import com.example.qingzhou.Custom_View.NoData_Hint_View;
import com.example.qingzhou.Custom_View.Video_View;
import com.example.qingzhou.Data_Model.Location_Msg;
import com.example.qingzhou.Data_Model.SerVer_Ini_Data;
import com.example.qingzhou.Data_Model.Theme_Msg;
import com.example.qingzhou.R;
import com.example.qingzhou.Tool.ApiClient;
import com.example.qingzhou.Tool.Call_Back;
import com.example.qingzhou.Tool.Function_Gather;
import com.example.qingzhou.Tool.Image_Handle;
import com.example.qingzhou.Tool.ResultListener;
import com.example.qingzhou.Window.Handle_Wind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//论题发现界面

public class Fragment_Find extends Fragment {
    /**
     * Set from the inflated view in onCreateView and reused by every click handler, request and
     * image load, so none of them may run before the view exists.
     */
    private Context context;//上下文环境
    private SerVer_Ini_Data serVer_ini_data = MyAppliction.serVer_ini_data;//服务器配置文件获取对象

    private Adapter adapter;//适配器
    /**
     * All loaded posts in display order; its size doubles as the offset sent as ThemeCount, so the
     * next page starts right after the last post held.
     */
    public List<Theme_Msg> theme_msg = new ArrayList<>();
    /**
     * The spinner is stopped when a response arrives while the list is empty, which is the first
     * page after a refresh, and on any failed request.
     */
    private SwipeRefreshLayout Srl_view;//刷新布局
    private THEME_HANDL theme_handl;//论题广播，视图销毁时注销

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root is not attached to the container here and the
        // fragment manager adds it later.
        View view = inflater.inflate(R.layout.fragment_find,null);
        context = view.getContext();

        //下拉刷新
        Srl_view = (SwipeRefreshLayout)view.findViewById(R.id.Srl_view);

        //论题列表布局
        LinearLayoutManager layout_manager = new LinearLayoutManager(getContext());
        layout_manager.setOrientation(RecyclerView.VERTICAL);//设置垂直显示 默认也是垂直
        RecyclerView recycler_view = (RecyclerView)view.findViewById(R.id.list_view);
        recycler_view.setLayoutManager(layout_manager);
        // The adapter field is assigned here, and both the refresh listener and the receiver use
        // it, so they depend on this line having run.
        recycler_view.setAdapter(adapter = new Adapter());

        //设置下拉刷新
        Srl_view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Replacing the list resets its size to 0, so the next request sends ThemeCount 0
                // and the success handler stops the spinner; the adapter reads the field on every
                // call and is told at once, so no row is left pointing past the empty list.
                theme_msg = new ArrayList<>();
                adapter.notifyDataSetChanged();
                // Get_Theme_Msg sets the loading flag first, so a footer bind during this request
                // does not start a second one.
                adapter.Get_Theme_Msg();
            }
        });

        //广播意图
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyAppliction.THEME_HANDL);
        // Registers on the view's context each time the view is created and is released in
        // onDestroyView; only broadcasts inside this app with the THEME_HANDL action reach it.
        ContextCompat.registerReceiver(context, theme_handl = new THEME_HANDL(), intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        //发布消息
        Button bt_issue = (Button)view.findViewById(R.id.bt_issue);
        bt_issue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early, with the given text passed as the prompt, when User_if_Login
                // reports that no one is logged in.
                if(!Function_Gather.User_if_Login(context,"登录后才能发布信息哦")) return;

                Intent intent = new Intent(context, Activity_Issue_SQ.class);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        context.unregisterReceiver(theme_handl);//注销广播
    }

    /**
     * Dispatches on the int extra "number", where an absent extra reads as 0 and matches no
     * branch. 2 updates one post's praise state, 4 inserts a newly published post and 14 removes a
     * post by ID. Fragment_Home registers for the same action and handles 1 and 3.
     */
    class THEME_HANDL extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int data_type = intent.getIntExtra("number",0);

            if(data_type == 2){
                String isPraise = intent.getStringExtra("IsPraise");
                String theme_id = intent.getStringExtra("theme_id");
                // Matches on the theme ID string and stops at the first hit. If no post matches,
                // the list is unchanged but the adapter is still notified.
                for(Theme_Msg the_msg:theme_msg){
                    //更新点赞信息
                    if(the_msg.getThemeID().equals(theme_id)){
                        the_msg.setIsPraise(isPraise);
                        break;
                    }
                }

                //刷新列表

                adapter.notifyDataSetChanged();
            }else if(data_type == 4){
                //添加发布信息
                String msg_json = intent.getStringExtra("theme_msg");
                // The local theme_msg shadows the list field; the JSON text of the extra is parsed
                // with fastjson2 into a single post.
                Theme_Msg theme_msg = JSON.parseObject(msg_json,Theme_Msg.class);
                issue_add_theme(theme_msg);

            }else if(data_type == 14){
                String theme_id = intent.getStringExtra("theme_id");
                delete_theme(theme_id);
            }
        }
    }

    //发布新消息，添加到布局里 - 置顶按刷新添加到第一个，否则，添加到置顶后面
    private void issue_add_theme(Theme_Msg new_msg){
        //添加到集合里
        int data_start = 0;
        // A stick value above 0 puts the post at index 0. Otherwise it goes before the first post
        // whose stick is 0, which places it after all pinned posts. For example, with sticks
        // [3,1,0,0] the counter reaches 2 and the new post lands at index 2; with no such post
        // (an empty feed, or only pinned posts) it goes at the end.
        if(new_msg.getStick() <= 0){
            for(Theme_Msg theme_msg:theme_msg){
                //找出第一个非置顶的信息
                if(theme_msg.getStick() == 0){
                    // The break right after the insert stops the for-each, so the iterator never
                    // advances over the changed list.
                    this.theme_msg.add(data_start,new_msg);
                    break;
                }
                // Counts the posts passed over, so it always equals the index of the current post.
                data_start += 1;
            }
            if(data_start == this.theme_msg.size()) this.theme_msg.add(new_msg);
        }else{
            this.theme_msg.add(0,new_msg);
        }

        //刷新适配器
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes by index and breaks at once, so only the first post with that ID goes and the shift
     * of later indexes does not matter; the adapter is notified even when nothing matched.
     */
    private void delete_theme(String theme_id){//删除论题
        for(int i = 0;i < theme_msg.size();i++){
            if(theme_msg.get(i).getThemeID().equals(theme_id)){
                theme_msg.remove(i);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }


    //适配器
    public class Adapter extends RecyclerView.Adapter{//项目适配器
        //加载数据情况标记
        private boolean[] data_start = {false,false,false};//数据加载是否加载完成（否终点，是否失败，是否加载中）

        /**
         * Asks the server for the page that follows the posts already held and appends it in
         * onSuccess. The flags are reset to not finished, not failed and loading, which keeps
         * footer binds from firing more requests while this one is running.
         */
        public void Get_Theme_Msg(){////获取论题信息
            //加载数据 - 加载中
            data_start[0] = false;
            data_start[1] = false;
            data_start[2] = true;

            Map<String,Object> params = new HashMap<>();
            int theme_count = theme_msg.size();//论题数量
            params.put("number",2008);//当前请求编号
            // Sends the current count as the first index; after two full pages of 10 it is 20.
            params.put("ThemeCount",theme_count-0);//首个序号
            params.put("MessageForm","社区");
            params.put("UserID",MyAppliction.user_msg.getId());//当前用户ID
            params.put("Version", BuildConfig.VERSION_CODE);//安卓用户

            String postUrl = MyAppliction.appUri.gettheme;//提交到服务器网址
            ApiClient client = new ApiClient();
            client.requestNetHandle(context, postUrl, params, new ResultListener() {
                @Override
                public void onSuccess(Object successMsg, String success_type) {
                    try {
                        // Checked before the new posts are added, so an empty list here means this
                        // response is the first page.
                        if(theme_msg.size() == 0){
                            Srl_view.setRefreshing(false);
                        }
                        JSONObject jsonObject = new JSONObject(successMsg.toString());
                        // The response is read as an object whose "json" key holds the array of
                        // posts.
                        String data_json = jsonObject.get("json").toString();

                        List<Theme_Msg> new_msg = JSON.parseArray(data_json,Theme_Msg.class);
                        theme_msg.addAll(new_msg);
                        //数据加载完成 - 正常加载完成
                        data_start[2] = false;//正在加载设置未假
                        // Fewer than 10 posts marks the feed finished. If 7 come back, the footer
                        // shows the end and never requests again. If exactly 10 come back, the
                        // next footer bind asks for more.
                        data_start[0] = (new_msg.size() < 10);//新获取信息没超过10条，代表加载完成
                        Log.d("获取帖子信息",theme_msg.size()+"");
                        notifyDataSetChanged();//通知列表数量改变
                    } catch (JSONException e) {
                        e.printStackTrace();
                        data_start[1] = true;//数据有误 - 按失败处理
                        notifyDataSetChanged();
                    }
                }
                @Override
                public void onFailure(int code, String errorMsg) {
                    Log.d("获取帖子信息 - 失败",code+" - "+errorMsg);
                    Srl_view.setRefreshing(false);
                    //数据加载完成 - 失败
                    data_start[1] = true;//标记加载状态，由于是异步请求，添加后，需通知RecyclerView刷新
                    notifyDataSetChanged();//通知列表数量改变
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // viewType 1 is the footer row at position size; every other row uses the post layout.
            if(viewType == 1){//无更多数据时显示的布局
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_no_data_handle,parent,false);
            }else{
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_sq_theme,parent,false);
            }

            ViewHolder holder = new ViewHolder(view);
            // Listeners are attached once per post holder and read the position at click time with
            // getAdapterPosition, so they act on the right post after the holder is recycled.
            // Footer holders get none.
            if(viewType == 0){//给项目某些视图添加点击事件
                holder.Layout_DZ.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!Function_Gather.User_if_Login(context,"请您先登录哦...")) return;

                        int position = holder.getAdapterPosition();//获取当前位置
                        // Passes the praise request, flagged true with the current user ID, to the
                        // post object itself.
                        theme_msg.get(position).Praise(context,true,MyAppliction.user_msg.getId());
                    }
                });

                holder.bt_handle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.getAdapterPosition();//获取当前位置
                        Theme_Msg theme = theme_msg.get(position);

                        int[] location = new int[2];
                        holder.bt_handle.getLocationOnScreen(location);//获取控件所在位置坐标
                        int x = location[0];
                        int y = location[1];
                        Log.d("控件位置",x+" - "+y);

                        Handle_Wind handle_wind = new Handle_Wind();//操作窗口
                        // The popup opens at the button's screen position shifted by -55 and -30.
                        // Its callback ignores which option was picked and always calls
                        // theme_handle with 4 on the post captured at click time.
                        handle_wind.show_data = new String[]{"删除","删除"};
                        handle_wind.pop_wind(context, x-55, y-30);
                        handle_wind.call_back = new Call_Back() {
                            @Override
                            public void onSuccess(int flag, Object result_data) {
                                Log.d("帖子操作",flag+" - "+((String) result_data));
                                //处理帖子
                                theme.theme_handle(context,4);
                            }
                        };
                    }
                });

                holder.Layout_PL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!Function_Gather.User_if_Login(context,"请您先登录哦...")) return;

                        int position = holder.getAdapterPosition();//获取当前位置
                        Theme_Msg theme_msg = Fragment_Find.this.theme_msg.get(position);

                        Intent intent = new Intent(context, Activity_Comment.class);
                        // The author ID is stored as a string and parsed to int for the comment
                        // screen, so it must be numeric text.
                        intent.putExtra("theme_user_id",Integer.parseInt(theme_msg.getUserID()));
                        intent.putExtra("comment_count",theme_msg.getCommentCount());
                        intent.putExtra("theme_ID",theme_msg.getThemeID());
                        intent.putExtra("close_comment",theme_msg.isClose_comment());

                        context.startActivity(intent);
                    }
                });

                holder.tv_location.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.getAdapterPosition();//获取当前位置
                        Theme_Msg theme_msg = Fragment_Find.this.theme_msg.get(position);

                        Location_Msg location_msg = new Location_Msg();
                        location_msg.setLon(theme_msg.getLon());
                        location_msg.setLat(theme_msg.getLat());
                        location_msg.setName(theme_msg.getLocationName());

                        Intent intent = new Intent(context, Activity_GdMap.class);
                        // The location is passed as the JSON text of a Location_Msg under the key
                        // "Location_Msg".
                        intent.putExtra("Location_Msg", JSON.toJSONString(location_msg));
                        context.startActivity(intent);
                    }
                });

                holder.img_head.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.getAdapterPosition();//获取当前位置
                        Theme_Msg theme_msg = Fragment_Find.this.theme_msg.get(position);

                        Intent intent = new Intent(context, Activity_User_Theme.class);
                        intent.putExtra("UserName",theme_msg.getUser_neat_Name());
                        intent.putExtra("UserID",theme_msg.getUserID());
                        // Unlike the comment screen, this one gets UserID as the raw string.
                        intent.putExtra("vip_lv",theme_msg.getVip_lv());

                        context.startActivity(intent);
                    }
                });
            }

            return holder;
        }

        @Override
        public int getItemViewType(int position){//判断当前项目显示为何种布局
            // Since getItemCount is size plus one, the position equal to size is always the last
            // row, the footer.
            return position == theme_msg.size()?1:0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder)holder;
            if(position<theme_msg.size()){//只处理非数据加载提示视图
                show_msg(viewHolder,position);//展示信息
            }else{
                // The footer gets the flag array itself, not a copy of its values, so it sees the
                // load state current at each bind.
                viewHolder.no_data_view.set_data_start(data_start);//设置信息
                // Loads only when idle and neither finished nor failed. With an empty list the
                // footer sits at position 0, so binding it starts the first page, and each later
                // scroll to the end starts the next.
                if(!data_start[0] && !data_start[1] && !data_start[2]){
                    Get_Theme_Msg();//获取信息
                }
            }
        }
        private void show_msg(ViewHolder holder,int position){//展示信息
            Theme_Msg theme = theme_msg.get(position);

            holder.tv_name.setText(theme.getUser_neat_Name());
            // Any non-zero VIP level turns the name red and shows the badge; level 0 gives black
            // text and no badge.
            holder.tv_name.setTextColor(Color.parseColor(theme.getVip_lv()==0?"#000000":"#ff0000"));
            holder.img_vip_lv.setVisibility((theme.getVip_lv()==0?View.GONE:View.VISIBLE));

            // The avatar URL is the server save-site prefix followed by the post's relative head
            // path.
            String url = serVer_ini_data.getSaveSite() + theme.getHead_uri();
            new Image_Handle().getBitmapFromURL(context, url, holder.img_head);

            holder.tv_content.setText(theme.getContent());
            holder.tv_location.setVisibility((theme.getIsLocation() == 0?View.GONE:View.VISIBLE));
            holder.tv_location.setText(theme.getCity()+"."+theme.getLocationName());
            holder.tv_time.setText(Function_Gather.stringForTime(theme.getTitmeC()));

            holder.tv_PraiCount.setText(theme.getPraiseCount()+"");
            holder.tv_Conmment_Count.setText(theme.getCommentCount()+"");
            // The filled icon shows only when IsPraise is exactly the string "1".
            holder.Img_DZ.setImageResource((theme.getIsPraise().equals("1")?R.drawable.relerase_shoucang_h:R.drawable.relerase_shoucang));

            // When ImageCount is above 0, IsVideo 1 shows the video view and IsVideo 0 shows the
            // image grid; with no images both stay hidden. Both are set on every bind so a
            // recycled holder keeps no old media.
            holder.video_view.setVisibility((theme.getImageCount()>0&&theme.getIsVideo() == 1?View.VISIBLE:View.GONE));
            holder.img_list_view.setVisibility((theme.getImageCount()>0&&theme.getIsVideo() == 0?View.VISIBLE:View.GONE));

            // The handle button appears for the post's author, compared as ID strings, or when the
            // current user's Jibie is "10".
            boolean can_handle = (theme.getUserID().equals(MyAppliction.user_msg.getId()+"") || MyAppliction.user_msg.getJibie().equals("10"));//可以处理帖子
            holder.bt_handle.setVisibility(can_handle?View.VISIBLE:View.GONE);

            if(theme.getImageCount()>0 && theme.getIsVideo() == 0){
                holder.img_list_view.setVisibility(View.VISIBLE);//显示九宫图
                holder.img_list_view.image_uri = new String[theme.getImageCount()];
                for(int i = 0;i < holder.img_list_view.image_uri.length;i++){
                    // Paths are built from the theme ID and index; 3 images on theme "42" give
                    // "QingZhou/ThemeImage/42_0.jpg" through "42_2.jpg".
                    holder.img_list_view.image_uri[i] = "QingZhou/ThemeImage/"+theme.getThemeID()+"_"+i+".jpg";
                }
                // With show_all false the grid may shorten the set it shows rather than show every
                // image.
                holder.img_list_view.show_all = false;//是否显示所有图片（不进行精简）
                holder.img_list_view.refresh_data();//更新数据
            }else if(theme.getImageCount()>0 && theme.getIsVideo() == 1){
                holder.video_view.setVisibility(View.VISIBLE);//显示视频
                holder.video_view.set_video_msg(theme.getVideoPath());
            }
        }
        @Override
        public int getItemCount() {
            // The extra row is the footer, so even an empty list has one row, and binding it
            // starts loading.
            return theme_msg.size()+1;
        }
        /**
         * One holder class serves both layouts; lookups for views absent from the inflated layout
         * leave those fields empty.
         */
        class ViewHolder extends RecyclerView.ViewHolder{//项目视图
            View fruitView;
            NoData_Hint_View no_data_view;
            ImageView img_head;
            TextView tv_name;
            TextView tv_content;
            TextView tv_location;
            Image_List_View img_list_view;
            Video_View video_view;
            LinearLayout Layout_DZ;
            TextView tv_PraiCount;
            TextView tv_Conmment_Count;
            TextView tv_time;
            ImageView Img_DZ;
            LinearLayout Layout_PL;
            Button bt_handle;
            ImageView img_vip_lv;
            public ViewHolder(View view){
                super(view);
                fruitView = view;
                no_data_view = view.findViewById(R.id.no_data_view);
                img_head = view.findViewById(R.id.img_head);
                tv_name = view.findViewById(R.id.tv_name);
                tv_content = view.findViewById(R.id.tv_content);
                tv_location = view.findViewById(R.id.tv_location);
                img_list_view = view.findViewById(R.id.img_list_view);
                video_view = view.findViewById(R.id.video_view);
                Layout_DZ = view.findViewById(R.id.Layout_DZ);
                tv_PraiCount = view.findViewById(R.id.tv_PraiCount);
                tv_Conmment_Count = view.findViewById(R.id.tv_Conmment_Count);
                tv_time = view.findViewById(R.id.tv_time);
                Img_DZ = view.findViewById(R.id.Img_DZ);
                Layout_PL = view.findViewById(R.id.Layout_PL);
                bt_handle = view.findViewById(R.id.bt_handle);
                img_vip_lv = view.findViewById(R.id.img_vip_lv);
            }
        }
    }

}
