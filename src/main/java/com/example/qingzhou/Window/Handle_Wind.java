/*
 * Shows a full-screen PopupWindow holding a list of options from show_data, with the list placed
 * at a given point, and reports the tapped index and text through call_back. pop_wind inflates the
 * layout and defers list positioning and adapter setup with post until layout is done. It then
 * sizes the popup to the screen and shows it. The inner Adapter reads show_data, hint_img_sjx,
 * call_back and popupWindow from the outer instance, so those fields need to be set before
 * pop_wind is called.
 */
package com.example.qingzhou.Window;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.qingzhou.R;
import com.example.qingzhou.Tool.Call_Back;
import com.example.qingzhou.Tool.NoScrollLayoutManager;

/*
            更多选项的弹窗
 */
public class Handle_Wind {


    public Call_Back call_back;//回调方法
    /**
     * While this array is empty, the list becomes visible but no adapter is attached, so no rows
     * appear.
     */
    public String[] show_data = new String[0];//用于显示的数组
    public PopupWindow popupWindow = null;
    /**
     * When true, the triangle on the first row is hidden as well, so no row shows one.
     */
    public boolean hint_img_sjx = false;//隐藏三角形提示
    public int width = 0;

    public void pop_wind(Context context, float x, float y){


        LayoutInflater layoutInflater
                = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.wind_handle, null, false);

//        点击屏幕空白区域隐藏弹框
        RelativeLayout layout_back = view.findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popupWindow is assigned later in this method, before the popup is shown, so it
                // is set by the time a tap can happen.
                popupWindow.dismiss();
            }
        });


        RecyclerView list_view = view.findViewById(R.id.list_view);
        list_view.post(new Runnable() {
            @Override
            public void run() {

                // post runs after layout, so getWidth is already measured and the list is centred
                // on x; for example, x=500 with a width of 300 gives setX(350), and the top edge
                // sits at y.
                list_view.setX(x-list_view.getWidth()/2);
                list_view.setY(y);

                list_view.setVisibility(View.VISIBLE);
                if (show_data.length > 0){

                    Adapter adapter = new Adapter();
                    NoScrollLayoutManager linearLayoutManager = new NoScrollLayoutManager(context);
                    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    list_view.setLayoutManager(linearLayoutManager);
                    list_view.setAdapter(adapter);

                }
            }
        });




//        获取弹窗大小
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
//        屏幕宽度
        int width = metrics.widthPixels;
//        屏幕高度
        int height = metrics.heightPixels;

        Log.d("屏幕宽高：",width+" - "+height);

        // The popup spans the full screen size so the background layout can catch taps outside the
        // list; the focusable flag lets it take touch and key input.
        popupWindow = new PopupWindow(view,width,height,true);
//        设置外部可触摸
        popupWindow.setOutsideTouchable(true);

//        显示弹框
        popupWindow.showAsDropDown(view);

    }


    public class Adapter extends RecyclerView.Adapter{

        class ViewHolder extends RecyclerView.ViewHolder{
            View fruitView;
            TextView bt_title;
            ImageView img_sjx;
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                fruitView = itemView;
//            显示项
                bt_title = fruitView.findViewById(R.id.bt_title);
//            三角形
                img_sjx = fruitView.findViewById(R.id.img_sjx);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_handle_wind,parent,false);
            final ViewHolder holder = new ViewHolder(view);
            holder.fruitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens rather than captured at bind
                    // time, so it matches the row's current place in the adapter.
                    int position = holder.getAdapterPosition();
                    if (call_back != null){
                        position = holder.getAdapterPosition();
                        call_back.onSuccess(position,show_data[position]);
                        // Dismissal happens only when call_back is set; without one, taps on rows
                        // leave the popup open.
                        popupWindow.dismiss();
                    }
                }
            });

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ViewHolder h = (ViewHolder) holder;

            Log.d("显示数据",show_data[position]+" - "+show_data.length);
            h.bt_title.setText(show_data[position]);

//            只有第一项显示三角形，hint_img_sjx为true时全部隐藏
            h.img_sjx.setVisibility((position > 0 || hint_img_sjx)?View.GONE:View.VISIBLE);

        }

        @Override
        public int getItemCount() {
            // The adapter is created once per pop_wind call, so changing show_data afterwards does
            // not refresh the list.
            return show_data.length;
        }
    }


}
