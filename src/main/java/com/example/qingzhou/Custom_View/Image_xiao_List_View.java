/*
 * Shows a horizontal strip of thumbnails, either local media files or server images. initView
 * inflates the layout and posts creation of the Adapter until after layout. The Adapter reads
 * arr_Media and image_uri whenever it counts or binds. A non-empty arr_Media switches the whole
 * strip to local files; otherwise each image_uri entry is prefixed with the server save site.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.Data_Model.Camere_Media_Msg;
import com.example.qingzhou.R;
import com.example.qingzhou.Tool.Image_Handle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Image_xiao_List_View extends RelativeLayout {
    private Context context;
    private View view;
    private RecyclerView list_view;
    public Adapter adapter;
    /**
     * Local media; when it is non-empty it takes precedence over image_uri for both count and
     * binding.
     */
    public List<Camere_Media_Msg> arr_Media = new ArrayList<>();
    /**
     * Paths relative to the server save site, used only while arr_Media is empty.
     */
    public  String[] image_uri=new String[]{};
    /**
     * Constructor used by layout inflation; it keeps the context and builds the view.
     */
    public Image_xiao_List_View(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initView();
    }
    public Image_xiao_List_View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        initView();
    }
    private void initView(){
        view = LayoutInflater.from(context).inflate(R.layout.custom_xiao_img, this);
        list_view = view.findViewById(R.id.list_view);
        // Posted so the adapter is attached after the view's first layout; whatever the arrays
        // hold when the strip first binds is what it shows.
        view.post(new Runnable() {
            @Override
            public void run() {
                Log.d("显示图片3",""+image_uri.length);

                adapter=new Adapter(view.getContext());
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                list_view.setLayoutManager(layoutManager);
                list_view.setAdapter(adapter);
            }
        });
    }


    public class Adapter extends RecyclerView.Adapter{
        private Context context;
        public Adapter(Context context) {
            this.context = context;
        }
        @Override

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View item_View = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_image_xiao_view, parent, false);
            final ViewHolder holder = new ViewHolder(item_View);
            holder.fruitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
            ViewHolder holder=(ViewHolder)holder1;
            Log.d("刷新图片2",""+arr_Media.size());
            // An empty arr_Media selects server mode, matching getItemCount, so the position
            // indexes image_uri.
            if(arr_Media.size()==0){
                String url = MyAppliction.serVer_ini_data.getSaveSite() + image_uri[position];
                Image_Handle image_handle = new Image_Handle();
                image_handle.getBitmapFromURL(context, url,holder.img_view);
            }else{
                show_phone_img(position, holder);
            }

        }
        /**
         * Loads the local file through Glide, with a fallback drawable if loading fails.
         */
        public void show_phone_img(int position,ViewHolder holder){
            Camere_Media_Msg media_msg = arr_Media.get(position);

            File file = new File(media_msg.getPath());
            Glide.with(context)
                    .load(file)
                    .error(R.drawable.moren_head)
                    .into(holder.img_view);
        }
        @Override
        public int getItemCount() {
            // The same rule as binding: local media count when present, otherwise the number of
            // server paths.
            if(arr_Media.size()>0){
                return arr_Media.size();
            }else{
                return image_uri.length;
            }
        }
        /**
         * Holds the single thumbnail view of each cell.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            View fruitView;
            ImageView img_view;
            public ViewHolder(View view) {
                super(view);
                fruitView = view;
                img_view= view.findViewById(R.id.img_view);

            }
        }
    }
}
