/*
 * Shows a vertically scrolling, paged list of theme posts, either from a general filtered feed or
 * for one user's posts under a profile header. Theme_LIst_View owns the shared list theme_msg, the
 * filter themeScreen and the paging flags in data_start, and its inner Adapter reads and appends
 * to them. A broadcast receiver registered in the two-argument constructor edits theme_msg in
 * place when other screens send THEME_HANDL intents. Callers must first call start_get_data or
 * start_user_data, because getItemCount stays 0 until start_refresh_data is set. After that,
 * binding the footer row fetches the next page.
 */
package com.example.qingzhou.List_View;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson2.JSON;
import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.BuildConfig;
import com.example.qingzhou.Custom_View.NoData_Hint_View;
import com.example.qingzhou.Custom_View.Theme_View;
import com.example.qingzhou.Custom_View.UserTop_View;
import com.example.qingzhou.Data_Model.ThemeScreen;
import com.example.qingzhou.Data_Model.Theme_Msg;
import com.example.qingzhou.R;
import com.example.qingzhou.Tool.ApiClient;
import com.example.qingzhou.Tool.Call_Back;
import com.example.qingzhou.Tool.Function_Gather;
import com.example.qingzhou.Tool.ResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Theme_LIst_View extends RelativeLayout {
    public  Adapter adapter;
    private Context context;
    public RecyclerView recyc_view;
    /**
     * Gates getItemCount; while false the list shows no rows at all, not even the footer.
     */
    private boolean start_refresh_data = false;
    /**
     * Set only by start_user_data; switches the adapter to user mode, which adds a header row at
     * position 0, shifts every other position by one and changes which request loads pages.
     */
    private boolean get_user_msg = false;

    /**
     * Shared by the receiver, the paging requests and the adapter; new pages are appended, so its
     * size doubles as the ThemeCount offset sent with each request.
     */
    public List<Theme_Msg> theme_msg = new ArrayList<>();
    /**
     * Supplies the filter fields for TrimAskData and, in user mode, the profiled user shown in the
     * header and sent as LookUserID.
     */
    public ThemeScreen themeScreen = new ThemeScreen();
    /**
     * Registered in the two-argument constructor and released when the view leaves its window,
     * which happens when its screen or fragment view goes.
     */
    private THEME_HANDL theme_handl;

    /**
     * Paging state read by the footer: index 2 is true while a request is in flight, index 1 after
     * a failure, index 0 once a page came back with fewer than 10 items. The footer loads more
     * only when all three are false.
     */
    private boolean[] data_start = {false,false,false};

    /**
     * Applies list edits sent as THEME_HANDL broadcasts, choosing the action by the integer extra
     * "number"; unknown numbers and a missing number (default 0) do nothing.
     */
    class THEME_HANDL extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int number = intent.getIntExtra("number",0);
            if(number == 2){
                String IsPraise = intent.getStringExtra("IsPraise");
                String theme_id = intent.getStringExtra("theme_id");
                // Updates only the first post whose id matches; the adapter is refreshed even when
                // nothing matched.
                for (Theme_Msg themeMsg : theme_msg) {
                    if (themeMsg.getThemeID().equals(theme_id)) {
                        themeMsg.setIsPraise(IsPraise);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }
            else if(number == 4){
                Theme_Msg theme_msg1 = JSON.parseObject(intent.getStringExtra("theme_msg"),Theme_Msg.class);
                if(theme_msg1.getAudit() == 2){
                    // Sets the end time to now plus stick days in milliseconds; for example, stick
                    // 3 adds 3 × 86,400,000 = 259,200,000 ms.
                    theme_msg1.setEndTitmeC(System.currentTimeMillis() + theme_msg1.getStick() * 24L * 60 * 60 * 1000);
                }
                issue_add_theme(theme_msg1);
            }
            else if(number == 11){
                String theme_id = intent.getStringExtra("theme_id");
                // A result of -1 means the id is not in the loaded list, and then the broadcast is
                // ignored.
                int num = get_theme_num(theme_id);
                if(num > -1){
                    Theme_Msg themeMsg = theme_msg.get(num);
                    theme_msg.remove(num);
                    theme_msg.add(0,themeMsg);
                    adapter.notifyDataSetChanged();
                }
            }
            else if(number == 12 || number == 14){
                String theme_id = intent.getStringExtra("theme_id");
                // In user mode number 12 keeps the post visible but marks it with audit 3 and a
                // fixed handle message; number 14, or 12 in feed mode, removes it from the list.
                if(get_user_msg && number == 12){
                    int num = get_theme_num(theme_id);
                    if(num > -1){
                        theme_msg.get(num).setHandleMsg("信息已取消发布，不会展示给其他用户");
                        theme_msg.get(num).setAudit(3);
                        adapter.notifyDataSetChanged();
                    }
                }
                else{
                    delete_theme(theme_id);
                }
            }
            else if(number == 13 && get_user_msg){
                String theme_id = intent.getStringExtra("theme_id");
                int num = get_theme_num(theme_id);
                if(num > -1){
                    long timec = System.currentTimeMillis();
                    long end_time = theme_msg.get(num).getEndTitmeC();
                    theme_msg.get(num).setHandleMsg("");
                    // Chooses audit 1 if the stored end time has already passed and 2 if it is
                    // still in the future.
                    theme_msg.get(num).setAudit(end_time <= timec ?  1 : 2);
                    adapter.notifyDataSetChanged();
                }
            }
            else if(number == 20){
                String theme_id = intent.getStringExtra("theme_id");
                int num = get_theme_num(theme_id);
                if(num > -1){
                    theme_msg.get(num).setAudit(2);
                    // Moves the post to the top unless it is already at index 0.
                    if(num > 0){
                        Theme_Msg themeMsg = theme_msg.get(num);
                        theme_msg.remove(num);
                        theme_msg.add(0,themeMsg);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
            else if(number == 30){
                String theme_id = intent.getStringExtra("theme_id");
                int num = get_theme_num(theme_id);
                if(num > -1){
                    boolean close_comment = intent.getBooleanExtra("close_comment",false);
                    theme_msg.get(num).setClose_comment(close_comment);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
    /**
     * Only this constructor inflates the layout and registers the receiver, so layout inflation
     * from XML with attributes is the path that gives a working list.
     */
    public Theme_LIst_View(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init_view();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyAppliction.THEME_HANDL);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, such as those sent by
        // Theme_Handle_Notice.
        ContextCompat.registerReceiver(context, theme_handl = new THEME_HANDL(), intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(theme_handl != null){
            context.unregisterReceiver(theme_handl);
            theme_handl = null;
        }
    }

    public Theme_LIst_View(Context context) {
        super(context);
    }

    public Theme_LIst_View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init_view(){
        LayoutInflater.from(context).inflate(R.layout.list_theme_view,this);
        recyc_view = findViewById(R.id.recyc_view);
        adapter = new Adapter();
        LinearLayoutManager lin_layout = new LinearLayoutManager(context);
        lin_layout.setOrientation(RecyclerView.VERTICAL);
        recyc_view.setLayoutManager(lin_layout);
        recyc_view.setAdapter(adapter);
    }
    /**
     * Makes rows countable and requests the first feed page; the empty list gives ThemeCount 0.
     * Callers that swapped in an empty list rely on the adapter being told here.
     */
    public void start_get_data(){
        this.start_refresh_data = true;
        adapter.Get_Theme_Msg();
        adapter.notifyDataSetChanged();
    }
    /**
     * Fetches the profiled user's details first and starts paging that user's posts only after
     * they arrive, so the header has data before any rows appear.
     */
    public void start_user_data(int user_id){
        this.get_user_msg = true;
        Map<String, Object> map = new HashMap<>();
        map.put("number",4004);
        map.put("userID",user_id);
        ApiClient apiClient = new ApiClient();
        apiClient.requestNetHandle(context, MyAppliction.appUri.get_ass_user, map, new ResultListener() {
            @Override
            public void onSuccess(Object result,String from) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    Log.d("用户信息",result.toString());
                    // A response without "Brief" is treated as no user; rows then stay hidden
                    // because start_refresh_data is not set here.
                    if(jsonObject.has("Brief")){
                        themeScreen = new ThemeScreen();
                        themeScreen.getUserMessage().setId(user_id);
                        themeScreen.getUserMessage().setQianming(jsonObject.getString("Brief"));
                        themeScreen.getUserMessage().setHead_uri(jsonObject.getString("head_uri"));
                        themeScreen.getUserMessage().setJibie(jsonObject.getString("user_jibie"));
                        themeScreen.getUserMessage().setName(jsonObject.getString("Name"));
                        themeScreen.getUserMessage().setName(jsonObject.getString("Name"));
                        themeScreen.getUserMessage().setVip_Lv(jsonObject.getInt("vip_lv"));
                        // Set before the fetch so that notifyDataSetChanged on success shows the
                        // header, the posts and the footer.
                        start_refresh_data = true;
                        adapter.Get_User_ThemeMessage();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int errorCode, String from) {
                Function_Gather.Toast(context,"获取数据失败:" + from);
            }
        });
    }
    /**
     * Sends a broadcast carrying only "number"; each registered THEME_HANDL receiver, including
     * this view's own, receives it.
     */
    public void Theme_Handle_Notice(int number){
        Intent intent = new Intent(MyAppliction.THEME_HANDL);
        intent.putExtra("number",number);
        context.sendBroadcast(intent);
    }
    /**
     * Inserts a new post according to its stick value: a stuck post goes to the top, otherwise it
     * goes just before the first post with stick 0. For example, with sticks [2,1,0,0] it lands at
     * index 2. If no loaded post has stick 0, including when the list is empty, it goes at the
     * end.
     */
    private void issue_add_theme(Theme_Msg theme_msg1){
        if(theme_msg1.getStick() <= 0){
            int num = 0;
            for (Theme_Msg themeMsg : theme_msg) {
                if(themeMsg.getStick() == 0){
                    theme_msg.add(num,theme_msg1);
                    break;
                }
                num++;
            }
            if(num == theme_msg.size()) theme_msg.add(theme_msg1);
        }
        else{
            theme_msg.add(0,theme_msg1);
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * Moves the matching post to index 0 by removing it and inserting it again.
     */
    private void refresh_theme(String theme_id){
        Theme_Msg theme_msg1 = null;
        for(int i = 0;i < theme_msg.size(); i++){
            if(theme_msg.get(i).getThemeID().equals(theme_id)){
                theme_msg1 = theme_msg.get(i);
                theme_msg.remove(i);
                break;
            }
        }
        theme_msg.add(0,theme_msg1);
        adapter.notifyDataSetChanged();
    }
    /**
     * Removes only the first post whose id matches and then refreshes the whole list.
     */
    private void delete_theme(String theme_id){
        for(int i = 0;i < theme_msg.size(); i++){
            if(theme_msg.get(i).getThemeID().equals(theme_id)){
                theme_msg.remove(i);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * Linear search by theme id that returns the first matching index, or -1 when the id is not
     * loaded.
     */
    private int get_theme_num(String theme_id){
        int num = -1;
        for(int i = 0;i < theme_msg.size(); i++){
            if(theme_msg.get(i).getThemeID().equals(theme_id)){
                num = i;
                break;
            }
        }
        return num;
    }
    public  class Adapter  extends RecyclerView.Adapter {

        /**
         * Loads the next feed page: it marks loading, sends the current list size as the offset
         * and appends the results to theme_msg.
         */
        public void Get_Theme_Msg(){
            data_start[0] = false;
            data_start[1] = false;
            data_start[2] = true;
            Map<String, Object> map = TrimAskData();
            ApiClient apiClient = new ApiClient();
            apiClient.requestNetHandle(context, MyAppliction.appUri.gettheme, map, new ResultListener() {
                @Override
                public void onSuccess(Object result,String from) {
                    try {
                        // Sends number 1 when this is the first page; the receiver here does not
                        // handle that number.
                        if(theme_msg.size() == 0){
                            Theme_Handle_Notice(1);
                        }
                        JSONObject jsonObject = new JSONObject(result.toString());
                        List<Theme_Msg> Msg = JSON.parseArray(jsonObject.get("json").toString(),Theme_Msg.class);
                        theme_msg.addAll(Msg);
                        data_start[2] = false;
                        // A page of fewer than 10 items marks the end of the data. A full page of
                        // 10 leaves index 0 false, so binding the footer fetches again.
                        data_start[0] = !(Msg.size() >= 10);
                        Log.d("获取帖子信息", theme_msg.size() + "");
                        notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        data_start[1] = true;
                        notifyDataSetChanged();
                    }
                }
                @Override
                public void onFailure(int errorCode, String from) {
                    Log.d("获取帖子信息 - 失败", errorCode + " - " + from);
                    Theme_Handle_Notice(1);
                    data_start[1] = true;
                    notifyDataSetChanged();
                }
            });
        }
        /**
         * Same paging cycle as Get_Theme_Msg, but it asks for the profiled user's posts. Unlike
         * the feed request, a malformed response is not caught here.
         */
        public void Get_User_ThemeMessage(){
            data_start[0] = false;
            data_start[1] = false;
            data_start[2] = true;
            Map<String,Object> map = new HashMap<>();
            map.put("number", 2009);
            // Offset paging: the server is told how many posts are already held, so a reload after
            // a failure asks for the same page again.
            map.put("ThemeCount", theme_msg.size());               //已显示的帖子数量
            map.put("UserID", MyAppliction.user_msg.getId());             //用户ID
            map.put("SqMessage",0);
            map.put("LookUserID", themeScreen.getUserMessage().getId());       //查看的用户ID
            map.put("close_invite", MyAppliction.serVer_ini_data.isClose_invite());        //是否开启邀请功能。
            ApiClient apiClient = new ApiClient();
            apiClient.requestNetHandle(context, MyAppliction.appUri.get_ass_user_theme, map, new ResultListener() {
                @Override
                public void onSuccess(Object result,String from) {
                    Log.d("帖子信息", result.toString());
                    List<Theme_Msg> Msg = JSON.parseArray(result.toString(),Theme_Msg.class);
                    theme_msg.addAll(Msg);
                    data_start[2] = false;
                    data_start[0] = !(Msg.size() >= 10);
                    Log.d("获取帖子信息", theme_msg.size() + "");
                    notifyDataSetChanged();
                }
                @Override
                public void onFailure(int errorCode, String from) {
                    Log.d("获取帖子信息 - 失败", errorCode + " - " + from);
                    data_start[1] = true;
                    notifyDataSetChanged();
                }
            });
        }
        /**
         * Builds the feed request from themeScreen's filters and server settings; location and
         * distance are always sent as zero.
         */
        public Map<String, Object> TrimAskData(){
            Map<String, Object> map = new HashMap<>();
            int size = theme_msg.size();

            map.put("number", 2008);
            map.put("ThemeCount", size);               //已显示的帖子数量
            map.put("City", themeScreen.getLocation_msg().getSele_city());       //选择的城市
            map.put("City_d", themeScreen.getLocation_msg().getCity());     //当前所在的城市
            map.put("MessageForm", themeScreen.getForm());      //帖子发布的渠道
            map.put("Industry", themeScreen.getIndustry());       //筛选的行业
            map.put("Search", themeScreen.getSeek());
            map.put("lon", 0.0);          //当前位置-经度
            map.put("lat", 0.0);         //当前位置-纬度
            map.put("UserID", MyAppliction.user_msg.getId());             //用户ID
            map.put("Version", BuildConfig.VERSION_CODE);           //APP的版本
            map.put("Distance", 0);          //帖子的显示距离。
            map.put("close_invite", MyAppliction.serVer_ini_data.isClose_invite());        //是否开启邀请功能。
            map.put("audit", MyAppliction.serVer_ini_data.isAudit());
            return map;
        }

        /**
         * Row layout: in user mode position 0 is type 2, the header. The row after the last post
         * is type 1, the footer, and all others are type 0, posts.
         */
        @Override
        public int getItemViewType(int position) {
            if(get_user_msg){
                if(position == 0){
                    return 2;
                }
                position --;
            }
            // Example in user mode with 5 posts: position 6 becomes 5 after the shift, which
            // equals the size, so it is the footer.
            return position == theme_msg.size() ? 1 : 0;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view ;
            if(viewType == 1){
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_no_data_handle,parent,false);
            }
            else if(viewType == 2){
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_usertheme,parent,false);
            }
            else{
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_theme_view,parent,false);
            }
            ViewHolder holder = new ViewHolder(view);
            // Only footer rows get the retry callback. It re-requests the page the list shows:
            // the user's posts in user mode, otherwise the feed.
            if(viewType == 1)
            holder.no_data_view.call_back = new Call_Back() {
                @Override
                public void onSuccess(int number, Object data) {
                    if(get_user_msg){
                        Get_User_ThemeMessage();
                    }
                    else {
                        Get_Theme_Msg();
                    }
                    // Passes the shared flag array, which the request has just set to loading,
                    // so the footer can show that state.
                    holder.no_data_view.set_data_start(data_start);
                }
            };
            return holder;
        }
        /**
         * Binds the header from themeScreen, a post from theme_msg, or the footer. Binding the
         * footer is what triggers the next page load when no request is running, no error occurred
         * and more data may remain.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder1, int p) {
            ViewHolder holder = (ViewHolder) holder1;
            if(get_user_msg){
                if(p == 0){
                    holder.userTop_view.RefreshData(themeScreen.getUserMessage());
                    return;
                }
                p--;
            }
            Log.d("刷新帖子数据",p + " _ " + theme_msg.size());
            // The bounds check sends any position outside the posts, which is the footer, to the
            // footer branch.
            if(p > -1  && p < theme_msg.size()){
                holder.theme_view.setTheme(theme_msg.get(p));
            }
            else{
                holder.no_data_view.set_data_start(data_start);
                // The loading flag stops repeated binds of the footer from starting duplicate
                // requests; after a failure or the last page, only the footer's callback can load
                // again.
                if(!data_start[0] && !data_start[1] && !data_start[2]){
                    if(get_user_msg){
                        Get_User_ThemeMessage();
                    }
                    else {
                        Get_Theme_Msg();
                    }
                }
            }
        }
        /**
         * Example: 5 posts give 6 rows in feed mode (posts plus footer) and 7 in user mode
         * (header, posts, footer).
         */
        @Override
        public int getItemCount() {
            if(start_refresh_data){
                return get_user_msg ? theme_msg.size() + 2 : theme_msg.size() + 1;
            }
            return 0;
        }
        /**
         * One holder type serves all three layouts. The lookups that are absent from an inflated
         * layout are null, so each holder is used only through the field that matches its view
         * type.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            View fruitView;
            Theme_View theme_view;
            NoData_Hint_View no_data_view;
            UserTop_View userTop_view;
            public ViewHolder(View view){
                super(view);
                fruitView = view;
                theme_view = view.findViewById(R.id.theme_view);
                no_data_view = view.findViewById(R.id.no_data_view);
                userTop_view = view.findViewById(R.id.Top_User_View);
            }
        }
    }
}
