/*
 * Pages one of three notice feeds from the server into a RecyclerView. number picks the endpoint:
 * 0 for notices, 1 for informs, anything else for payment messages. The constructor starts the
 * first request. After that, the next page is requested, with the current count as offset,
 * whenever the last row is bound while no request runs and more data is expected. Tapping a row
 * that carries a theme id marks it read and opens the theme, at most once per second.
 */
package com.example.qingzhou.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson2.JSON;
import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.Data_Model.Notice_MSG;
import com.example.qingzhou.Data_Model.UserMessage;
import com.example.qingzhou.R;
import com.example.qingzhou.Tool.ApiClient;
import com.example.qingzhou.Tool.Function_Gather;
import com.example.qingzhou.Tool.ResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Adapter_Notice extends RecyclerView.Adapter{
    private Context context;

    private List<Notice_MSG> noticeMessages =new ArrayList<>();//消息对象列表

    /**
     * IfData stays true until a page returns fewer than 20 items or a request fails. Uploding is
     * true while a request runs, and it blocks further page loads.
     */
    private boolean IfData = true,  Uploding = true;  //判断参数：Uploding 是否在上传数据
    private int number = 0; //判断参数：number 通知类型
    private long lastTimec = 0; //判断参数：lastTimec 上次点击时间

    class ViewHolder extends RecyclerView.ViewHolder {
        View fruitView;
        TextView tv_Notice_Title,
                tv_Notice_Text,
                tv_time,
                tv_Hint;

        public ViewHolder(View view) {

            super(view);
            fruitView = view;
            tv_Notice_Title = view.findViewById(R.id.tv_Notice_Title);
            tv_Notice_Text = view.findViewById(R.id.tv_Notice_Text);
            tv_time = view.findViewById(R.id.tv_time);
            tv_Hint = view.findViewById(R.id.tv_Hint);

        }

        public TextView getTv_Hint() {
            return tv_Hint;
        }

        public TextView getTv_time() {
            return tv_time;
        }

        public TextView getTv_Notice_Text() {
            return tv_Notice_Text;
        }

        public TextView getTv_Notice_Title() {
            return tv_Notice_Title;
        }

        public View getFruitView() {
            return fruitView;
        }
    }

    public Adapter_Notice(Context context, int number) {
        this.context = context;
        this.number =number;
        GetNoticeMessage();
    }

    public void GetNoticeMessage() {
        UserMessage userMsg = MyAppliction.user_msg;
        String uri = "";
        Uploding =true;
        IfData = true;
        if (number == 0) {
            uri = MyAppliction.appUri.getNotice;
        } else if(number == 1) {
            uri = MyAppliction.appUri.getinform;
        }else {
            uri = MyAppliction.appUri.get_pay_msg;  //获取支付信息
        }
        Log.d("获取通知", uri);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("number", 2018);
        // NoticeSize and Size both send the number of rows already loaded, so each request
        // continues from where the list ends.
        map.put("NoticeSize", noticeMessages.size());
        map.put("userID", userMsg.getId());
        map.put("Socket", userMsg.getSocket());
        map.put("Size", noticeMessages.size());
        // A response for a list that RefreshData has since replaced is dropped.
        final List<Notice_MSG> requested = noticeMessages;
        new ApiClient().requestNetHandle(context, uri, map, new ResultListener() {
            @Override
            public void onSuccess(Object obj, String result) {
                if (requested != noticeMessages) return;
                Log.d("获取通知", obj.toString());
               List<Notice_MSG> noticeMessages2 =JSON.parseArray(obj.toString(), Notice_MSG.class);
               // Fewer than 20 rows marks the end. With 45 notices, pages of 20, 20 and 5 arrive,
               // and the third one clears IfData.
               if (noticeMessages2.size() < 20)IfData = false;   //数据少于20条时没有更多数据
                noticeMessages.addAll(noticeMessages2);
                Uploding = false;
                notifyDataSetChanged();
            }
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (requested != noticeMessages) return;
                // A failure also clears IfData, so paging stops and the end hint shows on the last
                // row; there is no retry.
                Uploding =false;
                IfData = false;
                notifyDataSetChanged();
                Log.d("获取通知2", errorMsg);
            }
        });
    }


    public void RefreshData() {
        IfData = true;
        // A new list is swapped in and the view told at once, so no row of the old list is bound
        // while the response is pending.
        noticeMessages = new ArrayList<>();
        notifyDataSetChanged();
        GetNoticeMessage();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_notice, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.fruitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                Notice_MSG message = noticeMessages.get(position);
                // The read state is set locally on every tap, but the list is redrawn only when a
                // theme is opened.
                message.setState(1);
                String theme_id =  message.getThemeID();  //获取主题ID
                if (!theme_id.equals("")){  //点击展开主题
                    // Taps within 1000 ms of the last opened theme are ignored, so a double tap
                    // opens it only once.
                    if(System.currentTimeMillis() - lastTimec <  1000)return;
                    lastTimec = System.currentTimeMillis();
                    Function_Gather.openTheme(context, theme_id);
                    notifyDataSetChanged();
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        long timec = noticeMessages.get(position).getTitmeC();  //通知时间
        Log.d("通知时间",timec + " - " + number);
        // Only feed 0 shows getTitmeC; the other feeds show getCreateTime.
        if (number > 0)
            timec = noticeMessages.get(position).getCreateTime();  //变更时间
        viewHolder.getTv_Notice_Title().setText(noticeMessages.get(position).getTitle());
        viewHolder.getTv_time().setText( Function_Gather.stringForTime(timec));
        viewHolder.getTv_Notice_Text().setText(noticeMessages.get(position).getContent());
        viewHolder.getTv_Hint().setVisibility(View.GONE);
        // Binding the last row drives paging. With 20 rows loaded, binding position 19 while idle
        // with IfData true requests the next page at offset 20. While a request runs, neither
        // branch fires and the hint stays hidden.
        if (position == noticeMessages.size() -1 && !Uploding && IfData ){
            GetNoticeMessage();//   加载数据
        }else if(position == noticeMessages.size() -1 && !IfData  ){
            viewHolder.getTv_Hint().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return noticeMessages.size();
    }
}
