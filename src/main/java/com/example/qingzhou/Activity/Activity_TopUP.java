/*
 * Shows the wallet screen: it fetches the user's gold balance from the server and lists top-up
 * packages in a two-column grid. The package list and each item's selection flag live in the
 * shared MyAppliction.serVer_ini_data, so the adapter and its click handler both read and write
 * that list directly. The pay button opens a TogUP_Wind dialog. A receiver for
 * MyAppliction.PAY_NOTICE is registered in onCreate and unregistered in onDestroy; a notice
 * carrying number 1 shows a toast and re-fetches the balance.
 */
package com.example.qingzhou.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.qingzhou.Data_Model.Gold_up_msg;
import com.example.qingzhou.R;
import com.example.qingzhou.Tool.ApiClient;
import com.example.qingzhou.Tool.Function_Gather;
import com.example.qingzhou.Tool.ResultListener;
import com.example.qingzhou.Window.TogUP_Wind;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_TopUP extends AppCompatActivity {

    private RecyclerView list_view ;
    private Adapter adapter ;
    private TextView tv_gold,tv_money,tv_hint ;
    private Button bt_pay ;
    private Context context = this ;
    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private Pay_NOTE handle_note ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_up);
        Function_Gather.SetZhangTai(this);
        Function_Gather.Set_Title(this,"钱包");
        // Views are bound before the first balance request, so the request's success callback
        // always finds tv_gold and tv_money set.
        init_view();
        get_user_gold();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyAppliction.PAY_NOTICE);
        handle_note = new Pay_NOTE();
        context.registerReceiver(handle_note, intentFilter);
    }

    class Pay_NOTE extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The default of 0 means a broadcast without a "number" extra is ignored; only the
            // value 1 triggers the toast and the refresh.
            int num = intent.getIntExtra("number",0);
            if (num==1){
                Toast.makeText(context,"支付成功" , Toast.LENGTH_LONG).show();
                // Re-fetches the balance so the label reflects the completed payment instead of
                // the value cached before paying.
                get_user_gold();
            }
        }
    }

    private void init_view(){
        adapter = new Adapter();
        list_view = findViewById(R.id.list_view);
        bt_pay = findViewById(R.id.bt_pay);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        list_view.setLayoutManager(layoutManager);
        list_view.setAdapter(adapter);

        tv_money = findViewById(R.id.tv_money);
        tv_gold = findViewById(R.id.tv_gold);

        tv_hint = findViewById(R.id.tv_hint);
        // The hint comes from the server ini data, so MyAppliction.serVer_ini_data must already be
        // loaded when this screen opens.
        tv_hint.setText(MyAppliction.serVer_ini_data.getTopupHint());
        Activity activity = this ;
        bt_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TogUP_Wind togUP_wind = new TogUP_Wind() ;
                // The dialog receives this activity through a public field, which is set before
                // show.
                togUP_wind.activity = activity ;
                togUP_wind.show(getSupportFragmentManager(),"");
            }
        });
    }

    /**
     * 获取用户的高级币数量
     */
    private void get_user_gold(){
        Map<String,Object> map = new HashMap<>();
        // The request identifies the user by id and socket, both taken from the shared
        // MyAppliction.user_msg.
        map.put("UserID", MyAppliction.user_msg.getId());
        map.put("Socket", MyAppliction.user_msg.getSocket());
        ApiClient apiClient = new ApiClient();
        apiClient.requestNetHandle(context, MyAppliction.appUri.get_user_gold, map, new ResultListener() {
            @Override
            public void onSuccess(Object obj, String msg) {
                try {
                    JSONObject jsonObject = new JSONObject(obj.toString());
                    // If "UserGold" is missing or is not an int, a JSONException is thrown and
                    // caught below, and the labels and cached gold keep their old values.
                    int gold = jsonObject.getInt("UserGold");
                    // The balance is cached on the shared user object so that other screens
                    // reading user_msg see the new value.
                    MyAppliction.user_msg.setGold(gold);
                    tv_money.setText("0.00");
                    tv_gold.setText(""+gold);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                Function_Gather.Toast(context,msg);
            }
        });
    }

    /**
     * The adapter keeps no list of its own; the item count and each row are read from
     * serVer_ini_data.getGold_up_msg() on every call.
     */
    class Adapter extends RecyclerView.Adapter{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_gold_up,parent,false);
            ViewHolder holder = new ViewHolder(view);
            holder.fruitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Single selection: every flag is cleared before the tapped one is set. For
                    // example, tapping the third of four packages leaves the flags at 0,0,1,0.
                    for (Gold_up_msg msg : MyAppliction.serVer_ini_data.getGold_up_msg()){
                        msg.setSele(0);
                    }
                    // The position is read when the click happens, not when the holder is created,
                    // because a holder is reused for different rows as the list scrolls.
                    int pos = holder.getAdapterPosition();
                    MyAppliction.serVer_ini_data.getGold_up_msg().get(pos).setSele(1);
                    // A full refresh is needed so the row that was selected before also redraws
                    // with the unselected background.
                    adapter.notifyDataSetChanged();
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder mholder = (ViewHolder) holder;
            Gold_up_msg msg = MyAppliction.serVer_ini_data.getGold_up_msg().get(position);
           // A flag of 1 gives bg_back_32; any other value gives bg_back_31.
           mholder.layout_back.setBackgroundResource(msg.getSele()==1?R.drawable.bg_back_32:R.drawable.bg_back_31);
           mholder.tv_hint.setText(msg.getHint_msg());
            mholder.tv_money.setText("￥ "+msg.getMoney()+"元");
        }

        @Override
        public int getItemCount() {
            return MyAppliction.serVer_ini_data.getGold_up_msg().size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            View fruitView;
            RelativeLayout layout_back ;
            TextView tv_money,tv_hint ;

            public ViewHolder(View view) {
                super(view);
                fruitView = view;
                layout_back = view.findViewById(R.id.layout_back);
                tv_money = view.findViewById(R.id.tv_money);
                tv_hint = view.findViewById(R.id.tv_hint);
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the receiver registered in onCreate would keep referring to the destroyed
        // activity.
        unregisterReceiver(handle_note);
    }
}
