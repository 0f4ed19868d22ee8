/*
 * Shows a vertical list of function entries, each with a title and an icon loaded from a URL, and
 * runs the entry's own handler when it is tapped. The list starts empty. set_function_data swaps
 * in the caller's list and refreshes the adapter, which reads function_seles afresh on every bind
 * and click. Icon URLs are built by prefixing each entry's icon path with getSaveSite() from
 * MyAppliction.serVer_ini_data.
 */
package com.example.qingzhou.Custom_View;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.Data_Model.Function_Sele;
import com.example.qingzhou.Data_Model.UserMessage;
import com.example.qingzhou.R;
import com.example.qingzhou.Tool.Image_Handle;

import java.util.ArrayList;
import java.util.List;

public class Function_Sele_View extends RelativeLayout {

    /**
     * Field initializers run before the constructor body, so the adapter already exists when
     * initView attaches it.
     */
    Adapter adapter = new Adapter();

    private View view;
    private Context context;
    private RecyclerView list_view;
    /**
     * Starting with an empty list makes getItemCount return 0 until data is set.
     */
    private List<Function_Sele> function_seles = new ArrayList<>();
    private UserMessage userMessage;

    /**
     * Both constructors store the context, inflate the layout and attach the list.
     */
    public Function_Sele_View(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public Function_Sele_View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        view = LayoutInflater.from(context).inflate(R.layout.custom_function_sele_view, this);

        list_view = view.findViewById(R.id.list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list_view.setLayoutManager(layoutManager);
        list_view.setAdapter(adapter);
    }

    public void set_function_data(List<Function_Sele> function_seles, UserMessage userMessage) {
        // The caller's list is kept by reference, not copied. Later changes the caller makes to
        // that list appear only after another notify. notifyDataSetChanged rebinds every row.
        this.function_seles = function_seles;
        this.userMessage = userMessage;
        adapter.notifyDataSetChanged();
    }

/**
 * An inner adapter that reads the outer function_seles on each call, so replacing the list takes
 * effect without creating a new adapter.
 */
public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

    class ViewHolder extends RecyclerView.ViewHolder {
        View        fruitView;
        ImageView   img_view;
        TextView    tv_ListSelectForm,tv_inform_count;

        public ViewHolder(@NonNull View  fruitView) {
            super(fruitView);
            this.fruitView       = fruitView;
            img_view             = fruitView.findViewById(R.id.img_view);
            tv_ListSelectForm    = fruitView.findViewById(R.id.tv_ListSelectForm);
            tv_inform_count      = fruitView.findViewById(R.id.tv_inform_count);
        }
    }

    @NonNull
    @Override
    public Adapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        View view;
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_function_sele, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        holder.fruitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // A tap between a data change and the next layout has no position and is ignored.
                if (position == RecyclerView.NO_POSITION) return;
                // Each entry decides its own action through function_handle, which receives the
                // view's context.
                function_seles.get(position).function_handle(context);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Adapter.ViewHolder holder, int position) {
        //隐藏通知数
        holder.tv_inform_count.setVisibility(View.GONE);

        //获取功能标题
        String title = function_seles.get(position).getTitle();
        holder.tv_ListSelectForm.setText(title);
        //获取网络图片
        String url = MyAppliction.serVer_ini_data.getSaveSite() + function_seles.get(position).getIco();
        Image_Handle image_handle = new Image_Handle();
        // A new Image_Handle is created for each bind, and it loads the image into this row's
        // img_view.
        image_handle.getBitmapFromURL(context, url,holder.img_view);
        Log.d("功能选择：",function_seles.get(position).getIco());
    }

    @Override
    public int getItemCount() {
        return function_seles.size();
    }

}
}
