/*
 * Lets the logged-in user pick a vip duration and pay for it, then updates the local vip state
 * when payment succeeds. The duration options, prices and day counts come from the server settings
 * held in MyAppliction, and a horizontal RecyclerView lists them. Tapping an option stores its
 * index in sele_item and updates the pay button text and money. The pay button hands money and the
 * chosen duration to a TogUP_Wind dialog. A receiver for PAY_NOTICE, registered in onCreate and
 * removed in onDestroy, extends the expiry, broadcasts LOG_IN_OK and redraws the vip header
 * through refresh_vip.
 */
package com.example.qingzhou.Activity;

import android.app.Activity;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.qingzhou.Data_Model.UserMessage;
import com.example.qingzhou.Data_Model.VIP_Sele;
import com.example.qingzhou.R;
import com.example.qingzhou.Tool.AppData;
import com.example.qingzhou.Tool.Function_Gather;
import com.example.qingzhou.Tool.Image_Handle;
import com.example.qingzhou.Window.TogUP_Wind;

public class Activity_VIP extends AppCompatActivity {

    private Pay_NOTE handle_note;
    /**
     * The amount handed to TogUP_Wind; it keeps this default until sele_open_time runs with a
     * valid selection.
     */
    public String money = "20.00";
    private Button bt_open_vip;
    /**
     * Read when the activity instance is constructed, so the server settings must already be
     * loaded in MyAppliction by then.
     */
    private VIP_Sele vip_sele =   MyAppliction.serVer_ini_data.getVip_sele();
    private ImageView img_exit;
    /**
     * Index shared by the time_str, price and month_count arrays; -1 means nothing is selected.
     */
    private int sele_item = -1;
    private TextView tv_name ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        Function_Gather.SetZhangTai(  this );
        sele_item = vip_sele.getSele_item();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction( MyAppliction.PAY_NOTICE );
        handle_note = new Pay_NOTE();
        // The receiver is not exported, so only broadcasts from within the app reach it.
        ContextCompat.registerReceiver( this, handle_note, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED );
        // init_view must run first, because refresh_vip uses tv_name, which is assigned there.
        init_view();
        refresh_vip();
    }

    private void init_view() {
        RecyclerView  list_view = findViewById(R.id.list_view);

        Adapter adapter = new Adapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        list_view.setLayoutManager(layoutManager);
        list_view.setAdapter(adapter);
        UserMessage user_msg = MyAppliction.user_msg;



        ImageView img_head = findViewById(R.id.img_head);
        // The head image URL is the server's save-site prefix followed by the user's head uri.
        new Image_Handle().getBitmapFromURL( this, MyAppliction.serVer_ini_data.getSaveSite()+ user_msg.getHead_uri() ,img_head );

        tv_name             =findViewById( R.id.tv_name );
        tv_name.setText( user_msg.getName() );


        TextView tv_vip_js      = findViewById( R.id.tv_vip_js );
        tv_vip_js.setText( vip_sele.getHint_msg() );

        bt_open_vip = findViewById( R.id.bt_open_vip );

        sele_open_time();

         final Activity Activity_vip = this;
        bt_open_vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a chosen duration there is nothing to pay for (and the receiver would
                // index month_count[-1]).
                if( sele_item < 0 ){ Function_Gather.Toast( Activity_vip, "请选择开通时长" ); return; }
                TogUP_Wind togUP_wind = new TogUP_Wind();
                togUP_wind.money    =  money;
                togUP_wind.open_vip = 1;
                // Durations are sent one-based, so item 0 becomes 1.
                togUP_wind.vip_time = sele_item+1;
                togUP_wind.activity = Activity_vip;
                togUP_wind.show(  getSupportFragmentManager(),"" );
            }
        });

        img_exit = findViewById( R.id.img_exit );
        img_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                     finish();
            }
        });
    }


    //刷新当前vip等级及到期时间显示
    private void refresh_vip( ){

        UserMessage user_msg = MyAppliction.user_msg;
         tv_name.setTextColor( Color.parseColor( user_msg.getVip_Lv() == 0 ? "#FFFFFF":"#FF0000"  ) );
            ImageView img_vip_lv = findViewById( R.id.img_vip_lv );
            img_vip_lv.setVisibility(  user_msg.getVip_Lv() == 0 ? View.INVISIBLE : View.VISIBLE );

        if(  user_msg.getVip_Lv() > 0 ){
            TextView tv_vip_time      = findViewById( R.id.tv_vip_time );
            Log.d("VIP到期时间" ,""+user_msg.getFinish_time() );
            // The finish time is kept in seconds (see the receiver below), so it is multiplied by
            // 1000L to get milliseconds before formatting.
            tv_vip_time.setText( "VIP到期时间:"+ Function_Gather.timeCtoTime( user_msg.getFinish_time()*1000L) );
        }
    }

    //设置选择的支付时间
    private void  sele_open_time(){
        if( sele_item > -1) {
            // Example: a price of 30 at the selected index gives the label "支付：30.00 开通会员" and
            // sets money to "30.00".
            bt_open_vip.setText( "支付："+vip_sele.getPrice()[sele_item] + ".00 开通会员" );
            money = vip_sele.getPrice()[sele_item] + ".00";
        }
    }

    //支付成功处理
    class   Pay_NOTE extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only number 1 is handled; any other value leaves the vip state unchanged.
            int number = intent.getIntExtra("number", 0);
            if( number == 1  ){
                MyAppliction.user_msg.setVip_Lv( 1 );
                long cur_time = System.currentTimeMillis()/1000;
                // The new days are added to whichever is later, the current expiry or now, so an
                // active membership is extended rather than restarted. Example: an expired
                // membership with a month_count entry of 30 ends at now plus 2,592,000 seconds.
                long finish_time = MyAppliction.user_msg.getFinish_time() > cur_time ? MyAppliction.user_msg.getFinish_time():cur_time ;
                //在现有基础上加上开通的天数
                finish_time+= (  vip_sele.getMonth_count()[sele_item] * 24*60*60 );
                MyAppliction.user_msg.setFinish_time( finish_time  );
                // Stored, so the tab bar's next start (which re-reads the stored user) keeps them.
                AppData.save_user_data( context );

                // Listeners for LOG_IN_OK receive number 3; the second broadcast also carries a
                // success text under "msg".
                Intent intent1 = new Intent( MyAppliction.LOG_IN_OK );
                intent1.putExtra("number", 3 );
                context.sendBroadcast( intent1  );
                Log.d("微信支付-开通会员","成功 - "+finish_time );

                Intent intent2 = new Intent( MyAppliction.LOG_IN_OK );
                intent2.putExtra("number", 3 );
                intent2.putExtra("msg", "开通会员成功" );
                context.sendBroadcast( intent2  );

                // A receiver registered without a handler runs on the main thread, so it can
                // update views directly.
                refresh_vip();
            }
        }
    }

    public class Adapter extends RecyclerView.Adapter {

        public int  width;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_vip_sele, parent, false);

            final ViewHolder holder = new ViewHolder(view);

            holder.fruitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The tapped row's adapter position becomes the selection.
                    // notifyDataSetChanged then rebinds every row, so only the new selection keeps
                    // the highlighted background.
                    sele_item = holder.getAdapterPosition();
                    Adapter.this.notifyDataSetChanged();
                    sele_open_time();
                }
            });

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            ViewHolder holder = (ViewHolder) viewHolder;

            // The highlight is chosen by comparing the row index with sele_item.
            holder.layout_back.setBackgroundResource(   sele_item == i ? R.drawable.bg_vip_sele:R.drawable.bg_back_34  );
            holder.tv_time.setText( vip_sele.getTime_str()[i]  );
            holder.tv_money.setText( "" + vip_sele.getPrice()[i] );

        }

        @Override
        public int getItemCount() {
            // The row count follows time_str, so price and month_count need at least as many
            // entries or indexing them throws.
            return vip_sele.getTime_str().length;
        }


        class ViewHolder extends RecyclerView.ViewHolder {

            View fruitView;

            ImageView img_ico;
            TextView  tv_time;
            TextView  tv_money;
            LinearLayout layout_back;

            public ViewHolder(View view) {
                super(view);
                fruitView = view;
                tv_time = (TextView)view.findViewById(R.id.tv_time);
                tv_money = (TextView)view.findViewById(R.id.tv_money);
                layout_back = view.findViewById(R.id.layout_back);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver( handle_note );
    }
}
