/*
 * Lists the contact numbers of one theme message in a RecyclerView, and optionally a final
 * private-message row. Numbers stay masked until the user is logged in and either posted the
 * message or has a purchase record stored for it. Tapping a masked number asks the server to
 * charge for it, records the purchase, opens the call dialog and rebinds the list. Each row's
 * touch listener chooses between the chat, charge and dial paths. The adapter's context field is
 * set only when a ViewHolder is built, so the click and charge paths depend on onCreateViewHolder
 * having run.
 */
package com.example.qingzhou.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.qingzhou.Activity.Activity_Chat;
import com.example.qingzhou.Activity.Activity_VIP;
import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.Data_Model.Chat_Obj;
import com.example.qingzhou.Data_Model.SerVer_Ini_Data;
import com.example.qingzhou.Data_Model.Theme_Msg;
import com.example.qingzhou.Data_Model.UserMessage;
import com.example.qingzhou.R;
import com.example.qingzhou.Tool.ApiClient;
import com.example.qingzhou.Tool.AppData;
import com.example.qingzhou.Tool.BufferHandle;
import com.example.qingzhou.Tool.Call_Back;
import com.example.qingzhou.Tool.Function_Gather;
import com.example.qingzhou.Tool.ResultListener;
import com.example.qingzhou.Window.CustomDialog;
import com.example.qingzhou.Window.Pop_Hint_Wind;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Adapter_Show_Phone extends RecyclerView.Adapter {
   private List<String> phone;
    /**
     * True while the list ends with the private-message row; every position check treats the last
     * index as that row only when this is set.
     */
    private boolean show_sx =true;
    /**
     * Charge amount sent as Gold; each isToll call resets it to 1, so it is 1 by the time sendToll
     * reads it.
     */
    private int TollCount =0;
   /**
    * Assigned from the item view in the ViewHolder constructor, not in this adapter's constructor,
    * which uses its own parameter instead.
    */
   private Context context;
   private Theme_Msg theme;
   private Chat_Obj chat_obj;
   private String theme_ID;

    public Adapter_Show_Phone(Context context, Chat_Obj chat_obj, Theme_Msg theme_Msg) {

        this.chat_obj =chat_obj;
        // If no number is extracted from the raw phone text and that text is longer than 8
        // characters, the whole raw text becomes the single entry, so the masking in
        // onBindViewHolder has enough characters to cut.
        phone  =  Function_Gather.suitedPhone(theme_Msg.getPhone());
        if (phone.size()== 0&&theme_Msg.getPhone().length()>8){
            phone.add(theme_Msg.getPhone());
        }


        this.theme = theme_Msg;
        UserMessage user =  AppData.getUser(context);
        SerVer_Ini_Data data = AppData.Read_Server_Ini(context);
        // Hides the private-message row when the poster is the current user, has an ID below
        // 10000, server settings turn private messages off, or the app is in audit mode; parseInt
        // throws if the poster ID is not numeric.
        if(theme_Msg.getUserID().equals(""+user.getId())||Integer.parseInt(theme_Msg.getUserID())<10000||!data.isOpen_SX()||MyAppliction.serVer_ini_data.isAudit()){
            //当信息是同一个用户的将不显示私信（审核模式同样不追加私信入口）
            show_sx =false;
        }
        // If show_sx survived the check above, the ID is at least 10000, so this appends the row
        // exactly when show_sx is true, keeping it as the last item.
        if (show_sx&&Integer.parseInt(theme_Msg.getUserID())>7000&&!MyAppliction.serVer_ini_data.isAudit()){
            //非官方用户的信息追加私信入口
            phone.add("私信联系");
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_show_phone, parent, false);
        final Adapter_Show_Phone.ViewHolder holder = new Adapter_Show_Phone.ViewHolder(view);
        // Returning true consumes every touch, so ACTION_UP is the only place a tap is acted on;
        // DOWN turns the text red, while MOVE and UP set it back to blue.
        holder.fruitView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // v 即 当前事件的View对象
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        holder.tv_Phone.setTextColor(Color.parseColor("#FF0000"));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        holder.tv_Phone.setTextColor(Color.parseColor("#0024ff"));
                        break;
                    case MotionEvent.ACTION_UP:

                        // Read at release time so the row's current position is used even after
                        // the list was rebound.
                        int position = holder.getAdapterPosition();
                        UserMessage user =  AppData.getUser(context);
                        Log.d("点击电话",position+" - "+phone.size()+" - "+theme.getUserID()+" - "+user.getId());
                        // The last row with show_sx set is the chat entry: after the login check
                        // the chat target is saved and then Activity_Chat is started; any other
                        // row goes through the charge-or-dial path.
                        if (position >=phone.size()-1
                                &&show_sx){
                            //最后一项为私信入口
                            boolean Login_Msg = Function_Gather.User_if_Login(context,"请您先登录...");
                            if (Login_Msg){
                                Chat_Obj.save_chat_objc(context,chat_obj);
                                Intent myIntent1 = new Intent(context, Activity_Chat.class);
                                context.startActivity(myIntent1);
                            }
                        }else {
                            clickPhone(position);
                        }

                        holder.tv_Phone.setTextColor(Color.parseColor("#0024ff"));
                        break;
                }
                return true;
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Adapter_Show_Phone.ViewHolder viewHolder = (Adapter_Show_Phone.ViewHolder) holder;
        viewHolder.getTv_Phone().setText(phone.get(position));

        String phoneNum =phone.get(position);
        UserMessage user_msg = MyAppliction.user_msg;
        if (position >=phone.size()-1
                &&show_sx){
            // 私信入口显示信息按钮
            viewHolder.getImg_ico().setImageResource(R.drawable.ico_chat);
        }else {
            // Shows the full number only for a logged-in user (ID not 0) who owes no charge;
            // otherwise the number is masked and the hint is shown.
            if (user_msg.getId() != 0&&!isToll()){

                viewHolder.getTv_Hint().setVisibility(View.GONE);
                viewHolder.getImg_ico().setImageResource(R.drawable.ico_phone);

            }else {

                Log.d("联系方式",phoneNum);
                // Keeps characters 0 to 3 and everything from index 8, e.g. 13812345678 becomes
                // 1381****5678; a string shorter than 8 characters makes substring throw.
                phoneNum =phoneNum.substring(0,4)+"****"+phoneNum.substring(8,phoneNum.length());
                viewHolder.getTv_Hint().setVisibility(View.VISIBLE);
                viewHolder.getImg_ico().setImageResource(R.drawable.ico_phone);
            }
        }

        viewHolder.getTv_Phone().setText(Html.fromHtml(phoneNum));

    }

    /**
     * Returns true when nothing is stored under Buy_<themeID> and the poster is not the current
     * user; TollCount is set to 1 first, so that condition always holds here.
     */
    public boolean isToll() {
        String data = AppData.ReadData(context,"Buy_"+theme.getThemeID());
        TollCount = 1;
        UserMessage user_msg = MyAppliction.user_msg;
        if (Function_Gather.isEmpty(data)&&TollCount>0&&!theme.getUserID().equals(""+user_msg.getId())){
            return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {

        return phone.size();
    }


   class  ViewHolder extends RecyclerView.ViewHolder{

       View fruitView;
       ImageView img_ico;
       TextView tv_Phone,tv_Hint;
       public ViewHolder(View view) {
           super(view);
           // Gives the adapter the context that its touch, charge and dialog code uses.
           context =view.getContext();
           fruitView = view;

           tv_Phone = view.findViewById(R.id.tv_Phone);
           tv_Hint = fruitView.findViewById(R.id.tv_Hint);
           img_ico = fruitView.findViewById(R.id.img_ico);

           // setFlags replaces all paint flags with underline alone, which drops anti-aliasing, so
           // the next line turns it back on.
           tv_Phone.getPaint().setFlags(Paint. UNDERLINE_TEXT_FLAG ); //下划线
           tv_Phone.getPaint().setAntiAlias(true);//抗锯齿
       }
       public ImageView getImg_ico(){
           return img_ico;
       }
       public TextView getTv_Phone(){
            return tv_Phone;
       }

       public TextView getTv_Hint() {
           return tv_Hint;
       }
   }

    /**
     * Requires login; a chargeable number goes through sendToll first, otherwise the call dialog
     * for that number opens directly.
     */
    public void clickPhone(int position) {
        Log.d("点击电话","拨号");

        boolean Login_Msg = Function_Gather.User_if_Login(context,"请您先登录...");
        if (Login_Msg){
            Log.d("点击电话","弹出拨号提示");
            if (isToll()){
                Log.d("点击电话","服务器请求扣费");
                sendToll(position);
            }else {
                Log.d("点击电话","弹出拨号提示");
                //跳出拨号提示
                new CustomDialog.CallPhone(context,theme,phone.get(position)).create();
            }
        }
    }



    /**
     * Sends the user's credentials, TollCount as Gold and the theme ID to the LookPhone endpoint;
     * position is kept for the dialog shown on success.
     */
    public void  sendToll(int position){
        UserMessage user_msg = MyAppliction.user_msg;
        Map<String, Object> map = new HashMap<>();
        map.put("number", 4006);
        map.put("Phone", user_msg.getPhone());
        map.put("Password", user_msg.getVerificationEdit());
        map.put("Gold",TollCount);
        map.put("UserID", user_msg.getId());
        map.put("user_id", user_msg.getId());
        map.put("Socket", user_msg.getSocket());
        map.put("ThemeID", theme.getThemeID());

        new ApiClient().requestNetHandle(context, MyAppliction.appUri.LookPhone, map, new ResultListener() {
            @Override
            public void onSuccess(Object data, String msg) {
                Log.d("查看联系方式",msg);
                // 扣费成功，记录已购买
                //  写入
                BufferHandle.saveData(context,"Buy_"+theme.getThemeID(),"OK");
                //跳出拨号提示
                new CustomDialog.CallPhone(context,theme,phone.get(position)).create();
                // Rebinds every row so each number is shown according to the updated purchase
                // state.
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String msg) {
                // Code -2 opens a popup with cancel and open-VIP choices and makes its ad button
                // visible; any other failure shows the server message in a single-button dialog.
                if (code ==-2){
                    Pop_Hint_Wind  pop_window = new Pop_Hint_Wind(context);
                    pop_window.create();
                    pop_window.set_msg("提示", msg,new String[] {"取消","开启VIP"});
                    pop_window.bt_look_AD.setVisibility(View.VISIBLE);
                    pop_window.call_back = new Call_Back() {
                        @Override
                        public void onSuccess(int num, Object obj) {
                            // Callback value 1 opens the VIP screen; value 2 broadcasts on
                            // THEME_HANDL with number 50 and this theme's ID.
                            if (num==1){
                                Intent myIntent = new Intent(context, Activity_VIP.class);
                                context.startActivity(myIntent);
                            }else if (num ==2){

                                Intent intent = new Intent(MyAppliction.THEME_HANDL);
                                intent.putExtra("number",50);
                                intent.putExtra("theme_id", theme.getThemeID());
                                context.sendBroadcast(intent);

                            }
                        }
                    };
                }else {
                    Function_Gather.PopupDownLoad(context,"提示",msg,"确定");
                }
            }
        });
    }
}
