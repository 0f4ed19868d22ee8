/*
 * Shows a grid of images in one of four modes held in img_form: server images relative to a
 * save-site prefix, local album media picked by tapping, full image addresses, or a publish grid
 * of picked files that ends with an add tile. Callers fill arr_Media or image_uri, set the mode
 * fields, then call refresh_data. refresh_data waits for layout, builds a fresh Adapter sized to
 * the list width and attaches it with a staggered grid. The Adapter reads the outer view's public
 * fields on every count, bind and tap, so those fields are the shared state. In album mode, taps
 * update the selection counters and each item's selected flag in place.
 */
package com.example.qingzhou.Custom_View;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.fastjson2.JSON;
import com.bumptech.glide.Glide;
import com.example.qingzhou.Activity.Activity_Sele_Pic;
import com.example.qingzhou.Activity.Activity_ShowBigImage;
import com.example.qingzhou.Activity.Activity_VideoPlay;
import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.Data_Model.Camere_Media_Msg;
import com.example.qingzhou.R;
import com.example.qingzhou.Tool.Call_Back;
import com.example.qingzhou.Tool.Function_Gather;
import com.example.qingzhou.Tool.Image_Handle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Image_List_View extends RelativeLayout {
    private Context context;
    private View view;
    private RecyclerView list_view;
    public Adapter adapter;
    /**
     * Local media items, read in album mode (1) and publish mode (3); in album mode taps toggle
     * each item's selected flag in place.
     */
    public List<Camere_Media_Msg> arr_Media = new ArrayList<>();
    public int img_form=0; /**0互助模式,1相册,2网络地址,3发布*/
    public int sele_form=-1; /**选择类型,0图片,1视频*/
    public int sele_count=0; /**已选中数量*/
    public int max_sele_count=9;/**最大可以选择的数量*/
    public int sele_num=-1; /**选中序号*/
    public boolean is_yx_sele=false; /**是否为单选*/
    /**
     * Told of single-pick taps as onSuccess(0, sele_num); sele_num is -1 when the tap cleared the
     * choice.
     */
    public Call_Back call_back;
    /**
     * Paths read in modes 0 and 2: relative to the server save site in mode 0, used as given in
     * mode 2.
     */
    public  String[] image_uri=new String[]{};
    public boolean show_all=true; /**是否显示全部*/

    /**
     * Constructor used by layout inflation; it keeps the context that initView inflates with.
     */
    public Image_List_View(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initView();
    }
    public Image_List_View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    private void initView(){
        view = LayoutInflater.from(context).inflate(R.layout.custom_img_list, this);
        list_view = view.findViewById(R.id.list_view);
    }

    /** 按列表宽度重新创建适配器并刷新图片 */
    public void refresh_data(){
        Log.d("刷新帖子信息","刷新图片 - 0000---");
        // Posted so the list has been measured before its width is read.
        view.post(new Runnable() {
            @Override
            public void run() {
                int width_view=list_view.getWidth();
                Log.d("刷新图片信息","刷新图片 - "+width_view);
                // A zero width means layout has not run, so nothing is built and any earlier
                // adapter stays attached.
                if(width_view>0) {
                    int lie=3;  /**宫格显示列数*/
                    if(img_form==3){
                        lie=4;
                    }
                    adapter=new Adapter(view.getContext());
                    // Set before the adapter is attached, because each ViewHolder sizes its square
                    // from this value when it is created; e.g. a 900 px list gives 300 px cells,
                    // or 225 px in publish mode with 4 columns.
                    adapter.width=width_view/lie;
                    StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(lie, StaggeredGridLayoutManager.VERTICAL);
                    list_view.setLayoutManager(layoutManager);
                    list_view.setAdapter(adapter);
                }
            }
        });
    }
    /**
     * Binds cells by img_form and handles taps; its counts and positions follow the outer view's
     * fields at the moment of each call.
     */
    public class Adapter extends RecyclerView.Adapter{
        private Context context;
        public int width;
        public Camere_Media_Msg last_media_msg=null; /**上次选择的信息*/
        public Adapter(Context context) {
            this.context = context;
        }
        @Override

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View item_View = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_image_view, parent, false);
            final ViewHolder holder = new ViewHolder(item_View);

            // The play button opens the video player with the path of the item at the holder's
            // current position.
            holder.img_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String video = arr_Media.get(holder.getAdapterPosition()).getPath();
                    Intent intent = new Intent(context, Activity_VideoPlay.class);
                    intent.putExtra("video_uri", video);
                    context.startActivity(intent);
                }
            });
            holder.fruitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(img_form==3){
                        // The add tile sits one past the last media item, because getItemCount
                        // adds one in this mode; taps on picked files do nothing here.
                        if(holder.getAdapterPosition()== arr_Media.size()){
                            // The picker is started for a result with request code 10, so the
                            // context must be the hosting Activity.
                            Intent fb = new Intent(context, Activity_Sele_Pic.class);
                            fb.putExtra("resultCode", 1);
                            ((Activity)context).startActivityForResult(fb,10);
                        }
                    }else{
                        if(is_yx_sele) { //如果为单独选择
                            // Tapping the chosen cell again clears the choice and any other cell
                            // takes it, so at most one cell shows tv_sele.
                            if(sele_num==holder.getAdapterPosition()){
                                sele_num=-1;
                            }else {
                                sele_num=holder.getAdapterPosition();
                            }
                            // Every cell is rebound because the previous choice's mark must also
                            // disappear.
                            Adapter.this.notifyDataSetChanged();
                            if(call_back!=null){
                                call_back.onSuccess(0,sele_num);
                            }
                        }else{
                            if(img_form==0){
                                // Every path gets the save-site prefix, so the viewer opens at the
                                // tapped index within the full list, not only the three visible
                                // cells.
                                List<String> images = new ArrayList<>();
                                for (String url: image_uri){
                                    images.add(MyAppliction.serVer_ini_data.getSaveSite()+url);
                                }
                                Intent intent = new Intent(context, Activity_ShowBigImage.class);
                                intent.putExtra("image", JSON.toJSONString(images));
                                intent.putExtra("sele", holder.getAdapterPosition());
                                context.startActivity(intent);
                            }else{
                                Camere_Media_Msg media_msg = arr_Media.get(holder.getAdapterPosition());
                                // The limit check is skipped when max_sele_count is 1 and for
                                // items already selected, so tapping a selected item to clear it
                                // is not blocked here; with 9 picked, a tenth unselected tap is
                                // refused.
                                if(sele_count>=max_sele_count&&max_sele_count>1&&media_msg.getIsSelected()==0) { /**达到最大数量后提示*/
                                    Function_Gather.Toast(context,"最多只能选择"+max_sele_count+"张图片！");
                                    return;
                                }

                                if(sele_form!=-1&&media_msg.getIsVideo()!=sele_form) {/**不能混选视频和图片*/
                                    Function_Gather.Toast(context,"不能同时选择视频和图片");
                                    return;
                                }else {
                                    // When a video is picked or only one pick is allowed, the
                                    // earlier tapped item is unmarked first and the counter
                                    // emptied, so a new tap replaces it rather than adding to it.
                                    if((sele_form==1||max_sele_count==1)&&last_media_msg!=null&&last_media_msg!=media_msg){
                                        last_media_msg.setIsSelected(0);
                                        sele_count=0;
                                    }
                                    sele_form = media_msg.getIsVideo();
                                }
                                // The counter follows the flag before it is flipped below: an
                                // unselected item adds one and a selected one subtracts one.
                                sele_count=media_msg.getIsSelected()==0? sele_count +1: sele_count -1;
                                // When nothing remains selected, the type lock is released so the
                                // next tap may pick either kind.
                                if(sele_count==0) {
                                    sele_form=-1;
                                }
                                last_media_msg=media_msg;
                                media_msg.setIsSelected(media_msg.getIsSelected()==0?1:0);
                                Adapter.this.notifyDataSetChanged();
                            }
                        }
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
            ViewHolder holder=(ViewHolder)holder1;
            // The tick shows only in single-pick mode, on the cell whose position equals sele_num.
            holder.tv_sele.setVisibility(is_yx_sele?sele_num==position?View.VISIBLE:View.INVISIBLE:View.INVISIBLE);
            if (img_form==0) {
                String url = MyAppliction.serVer_ini_data.getSaveSite() + image_uri[position];
                Image_Handle image_handle = new Image_Handle();
                image_handle.getBitmapFromURL(context, url,holder.img_view);
                // When the grid is cut to three cells, the third cell shows the remainder; e.g. 5
                // paths give three cells, the last labelled +2, while 3 paths hide nothing and
                // show no label.
                holder.tv_count.setVisibility((show_all||position<2||image_uri.length<=3) ? View.INVISIBLE : View.VISIBLE);
                holder.tv_count.setText("+" + (image_uri.length - 3));
            }else if(img_form==2){
                Image_Handle image_handle = new Image_Handle();
                image_handle.getBitmapFromURL(context, image_uri[position],holder.img_view);
            }else if(img_form==3){
                // Position arr_Media.size() is the add tile.
                if(position>= arr_Media.size()){
                    holder.img_view.setImageResource(R.drawable.add_img);
                }else{
                    Camere_Media_Msg media_msg = arr_Media.get(position);
                    File file = new File(media_msg.getPath());
                    Glide.with(context)
                            .load(file)
                            .error(R.drawable.moren_head)
                            .into(holder.img_view);
                }
            }else {
                show_phone_img(position, holder);
            }
        }
        /**
         * Album cells: the selection circle follows the item's flag, and the play button and
         * duration appear only for videos.
         */
        public void show_phone_img(int position,ViewHolder holder){
            Camere_Media_Msg media_msg = arr_Media.get(position);
            holder.img_sele.setVisibility(View.VISIBLE);
            holder.img_play.setVisibility(media_msg.getIsVideo()==1?View.VISIBLE:View.INVISIBLE);
            holder.tv_time.setVisibility(media_msg.getIsVideo()==1?View.VISIBLE:View.INVISIBLE);
            holder.img_sele.setBackgroundResource(media_msg.getIsSelected()==1?R.drawable.yuan_sele_yes:R.drawable.yuan_sele_no);
            File file = new File(media_msg.getPath());
            Glide.with(context)
                    .load(file)
                    .error(R.drawable.moren_head)
                    .into(holder.img_view);
            if(media_msg.getIsVideo()==1) {
                // Duration is in milliseconds; 125000 gives 125 s, shown as 2:5.
                long all_second = media_msg.getDuration() / 1000;
                long min = all_second / 60;
                long second = all_second % 60;
                holder.tv_time.setText(min + ":" + second);
            }
        }
        @Override
        public int getItemCount() {
            Log.d("显示图片信息",image_uri.length+" - "+img_form);
            // Album mode counts every media item regardless of show_all; the other modes are cut
            // to three only when show_all is false and image_uri has more than three entries.
            if(img_form==1){
                return arr_Media.size();
            }else {
                if(show_all||image_uri.length<=3){ /**未显示全部且超过3张时只显示3张*/
                    if(img_form==3){
                        return arr_Media.size()+1;
                    }else{
                        return image_uri.length;
                    }
                }else{
                    return 3;
                }
            }
        }
        /**
         * Cells are made square from the adapter's width at creation time, so a width change needs
         * a new adapter from refresh_data.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            View fruitView;
            ImageView img_view,img_play,img_sele;
            TextView tv_count,tv_time,tv_sele;
            RelativeLayout layout_img;
            public ViewHolder(View view) {
                super(view);
                fruitView = view;
                img_play= view.findViewById(R.id.img_play);
                img_view= view.findViewById(R.id.img_view);
                tv_count= view.findViewById(R.id.tv_count);
                tv_time= view.findViewById(R.id.tv_time);
                layout_img= view.findViewById(R.id.layout_img);
                img_sele= view.findViewById(R.id.img_sele);
                tv_sele= view.findViewById(R.id.tv_sele);
                layout_img.getLayoutParams().height=width;
                layout_img.getLayoutParams().width=width;

            }
        }
    }
}
