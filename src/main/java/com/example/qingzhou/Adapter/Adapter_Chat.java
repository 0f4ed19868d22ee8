/*
 * Binds one conversation's messages to a RecyclerView, choosing a layout from each message's
 * sender side and type. refresh_msg reloads all_msg from DB_Handle for the current Chat_Obj.
 * getItemViewType encodes sender and type as one number, get_view_holder inflates the matching
 * layout, and onBindViewHolder fills it through show_msg. Clicks play voice and video, open images
 * and maps, and show user pages. The voice player, the last played message id and its animation
 * are shared by click_msg, PlayVoice, stop_play_voice and show_voice_msg, so that only one voice
 * bubble animates even when views are recycled.
 */
package com.example.qingzhou.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson2.JSON;
import com.bumptech.glide.Glide;
import com.example.qingzhou.Activity.Activity_GdMap;
import com.example.qingzhou.Activity.Activity_ShowBigImage;
import com.example.qingzhou.Activity.Activity_User_Theme;
import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.Custom_View.Chat_Input_View;
import com.example.qingzhou.Data_Model.Chat_Obj;
import com.example.qingzhou.Data_Model.Location_Msg;
import com.example.qingzhou.Data_Model.MqMessage;
import com.example.qingzhou.Data_Model.SerVer_Ini_Data;
import com.example.qingzhou.R;
import com.example.qingzhou.Tool.AppData;
import com.example.qingzhou.Tool.BufferHandle;
import com.example.qingzhou.Tool.Chat_Msg_Call;
import com.example.qingzhou.Tool.DB_Handle;
import com.example.qingzhou.Tool.Function_Gather;
import com.example.qingzhou.Tool.Image_Handle;
import com.tencent.cos.xml.transfer.TransferManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Adapter_Chat extends RecyclerView.Adapter {
    /**
     * Adapter positions index this list directly. refresh_msg replaces the whole list, while
     * add_msg and up_msg change it in place.
     */
    public List<MqMessage> all_msg = new ArrayList<>();
    private Context context;
    /**
     * Shared by PlayVoice and stop_play_voice. PlayVoice releases the old instance and swaps in a
     * new one on each play, so stop_play_voice always acts on the latest one.
     */
    private MediaPlayer mediaPlayer;
    private TextView tv_no_msg;
    /**
     * Fixed at construction, so the adapter stays tied to one conversation. refresh_msg and the
     * service notice check both read its user id.
     */
    private Chat_Obj chat_obj;//当前的聊天对象
    /**
     * This and the other public fields (transferManager, chat_msg) are read by click handlers and
     * downloads, so the owner must assign them before the list can be touched.
     */
    public Chat_Input_View chat_input_view;
    public TransferManager transferManager;
    /**
     * Together with animationDrawable and last_play_voice this records the voice bubble now
     * playing. An empty last_play_voice means nothing is playing.
     */
    private ImageView last_img_voice;//上一个点击的播放图片
    private AnimationDrawable animationDrawable = new AnimationDrawable();//上一个点击的播放对象
    private String last_play_voice = "";
    public Chat_Msg_Call chat_msg;
    private SerVer_Ini_Data serVer_ini_data;//初始化数据

    public Adapter_Chat(Context context) {
        this.context = context;
        // Both the chat object and the server init data must be ready before refresh_msg runs,
        // since it reads both of them.
        chat_obj = Chat_Obj.get(context);
        mediaPlayer = new MediaPlayer();
        serVer_ini_data = AppData.Read_Server_Ini(context);
        refresh_msg();
    }

    public void refresh_msg() {
        // The old size is taken before reloading, so the service notice can be told apart from a
        // first load (old size 0) and a later refresh.
        int msg_size = all_msg.size();
        all_msg = DB_Handle.get(context).read_user_chat_msg(chat_obj.getUser_id());
        Log.d("刷新新信息", " - " + all_msg.size());
        if (msg_size == 0) {
            // The notice is added only when the current chat partner's id equals the service
            // account id in the server init data.
            if (chat_obj.getUser_id().equals(serVer_ini_data.getService_msg().getChat_obj().getUser_id())) {
                Chat_Obj chat_obj = serVer_ini_data.getService_msg().getChat_obj();
                MqMessage mqMessage = MqMessage.creatorTextMsg(this.chat_obj, chat_obj.getService_notice());
                // Type 9 makes the notice a hint row. With source 0 its view type becomes 9, which
                // falls to the default hint layout in get_view_holder.
                mqMessage.setMsgType(9);
                all_msg.add(mqMessage);
            }
        }
        // A full refresh is needed because the whole list object was replaced, not just changed.
        notifyDataSetChanged();
    }

    //更新消息的状态
    public void up_msg(MqMessage mqMessage) {
        //更新数据
        for (int i = 0; i < all_msg.size(); i++) {
            // Only the first message with the same id is updated, and only its state. A message id
            // not in the list changes nothing.
            if (all_msg.get(i).getMsg_id().equals(mqMessage.getMsg_id())) {
                all_msg.get(i).setState(mqMessage.getState());
                notifyItemChanged(i);
                break;
            }
        }
    }

    //添加新消息
    public void add_msg(MqMessage mqMessage) {
        // No notify call is made here, so the new row appears only after the caller notifies the
        // adapter or refreshes.
        all_msg.add(mqMessage);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //通过不同的视图来加载
        View fruitView = get_view_holder(parent, viewType);
        ViewHolder holder = new ViewHolder(fruitView);
        // Hint layouts may lack this background view. Rows built from them then get no click,
        // long-click or avatar handlers.
        if (holder.layout_msg_bck != null) {
            holder.layout_msg_bck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("聊天信息", "点击信息");
                    // The position is read at click time, not bind time, so it stays correct after
                    // items are inserted or moved.
                    click_msg(holder.getAdapterPosition(), holder);
                }
            });
            //长按消息
            holder.layout_msg_bck.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    // Long press is passed on to the chat_msg callback together with the message,
                    // so chat_msg must be set before any long press happens.
                    chat_msg.long_click(view, all_msg.get(holder.getAdapterPosition()));
                    return true;
                }
            });
            holder.img_user_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only messages from the other party (source 1) open a profile. Tapping your
                    // own avatar does nothing.
                    MqMessage mqMessage = all_msg.get(holder.getAdapterPosition());
                    //查看别人的主题
                    if (mqMessage.getSource() == 1) {
                        //查看别人的主页
                        Intent intent = new Intent(context, Activity_User_Theme.class);
                        intent.putExtra("UserName", mqMessage.getFrom_name());
                        intent.putExtra("UserID", mqMessage.getFrom_id());
                        context.startActivity(intent);
                    }
                }
            });
        }
        //点击聊天框
        holder.fruitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping anywhere on a row closes the emoji and media panels and the keyboard.
                // The cast below requires the adapter's context to be an Activity.
                chat_input_view.recyc_Emoji.setVisibility(View.GONE);
                chat_input_view.recyc_Media.setVisibility(View.GONE);
                chat_input_view.hideInput((Activity) context);
            }
        });
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        MqMessage mqMessage = all_msg.get(position);
        // Sender side times 100 plus type. For example, source 1 with type 2 gives 102, which is
        // the incoming image layout. Source 0 with type 4 gives 4, your own location layout.
        int v_type = mqMessage.getSource() * 100;
        v_type += mqMessage.getMsgType();
        Log.d("显示信息", "控件样式" + v_type);
        return v_type;
    }

    //不同的数据显示对应显示的视图
    public View get_view_holder(ViewGroup parent, int viewType) {
        View fruitView;
        // Each case must match a value produced by getItemViewType. Any other combination,
        // including type 9, gets the hint layout.
        switch (viewType) {
            case 0:
                fruitView = LayoutInflater.from(context).inflate(R.layout.chat_my_text, parent, false);
                break;
            case 1:
                fruitView = LayoutInflater.from(context).inflate(R.layout.chat_my_voice, parent, false);
                break;
            case 2:
                fruitView = LayoutInflater.from(context).inflate(R.layout.chat_my_img, parent, false);
                break;
            case 3:
                fruitView = LayoutInflater.from(context).inflate(R.layout.chat_my_video, parent, false);
                break;
            case 4:
                fruitView = LayoutInflater.from(context).inflate(R.layout.chat_my_location, parent, false);
                break;
            case 100:
                fruitView = LayoutInflater.from(context).inflate(R.layout.chat_to_text, parent, false);
                break;
            case 101:
                fruitView = LayoutInflater.from(context).inflate(R.layout.chat_to_voice, parent, false);
                break;
            case 102:
                fruitView = LayoutInflater.from(context).inflate(R.layout.chat_to_img, parent, false);
                break;
            case 103:
                fruitView = LayoutInflater.from(context).inflate(R.layout.chat_to_video, parent, false);
                break;
            case 104:
                fruitView = LayoutInflater.from(context).inflate(R.layout.chat_to_location, parent, false);
                break;
            // The hint layout is also used for the type 9 notices from refresh_msg, not only for
            // unknown types.
            default:
                //默认显示提示
                fruitView = LayoutInflater.from(context).inflate(R.layout.chat_hint, parent, false);
                Log.d("加载信息", "无法识别");
                break;
        }
        return fruitView;
    }

    //点击信息
    public void click_msg(int position, ViewHolder holder) {
        // Only types 1 to 4 react to a tap. Text and hint rows fall through the switch unchanged.
        MqMessage mqMessage = all_msg.get(position);
        switch (mqMessage.getMsgType()) {
            case 1: //播放语音

                // Tapping the bubble that is already playing stops it, so the same tap works as a
                // toggle.
                if (last_play_voice.equals(mqMessage.getMsg_id())) {
                    stop_play_voice();
                } else {
                    // Any earlier playback and its animation are stopped first, so only one voice
                    // plays at a time.
                    stop_play_voice();
                    PlayVoice(mqMessage);

                    last_img_voice = holder.img_voice;
                    last_play_voice = mqMessage.getMsg_id();

                    // The voice icon's background must be an AnimationDrawable for this cast to
                    // work. It is kept so it can be stopped later from another row.
                    animationDrawable = (AnimationDrawable) holder.img_voice.getBackground();
                    animationDrawable.start();
                }

                break;
            case 2: //查看大图
                List<String> list = new ArrayList<>();
                // A local path is preferred when set. show_img_msg clears it to null when the
                // local file is missing, which makes this fall back to the network URL.
                if (mqMessage.getImage_bd_url() == null) {
                    list.add(mqMessage.getImage_url());
                } else {
                    list.add(mqMessage.getImage_bd_url());
                }
                // The viewer opens with a one-item list starting at index 0.
                Activity_ShowBigImage showBigImage = new Activity_ShowBigImage();
                showBigImage.init(context, list, 0);
                break;
            case 3://播放视频
                play_video(mqMessage);
                break;
            case 4://定位
                //打开定位地址
                Location_Msg location_msg = new Location_Msg();
                // The coordinates and name are packed into a Location_Msg and passed to the map
                // screen as a JSON string extra.
                location_msg.setLon(mqMessage.getLongitude());
                location_msg.setLat(mqMessage.getLatitude());
                location_msg.setName(mqMessage.getLocation_name());
                //打开显示
                Intent intent = new Intent(context, Activity_GdMap.class);
                intent.putExtra("Location_Msg", JSON.toJSONString(location_msg));
                context.startActivity(intent);
                break;
        }
    }

    public void play_video(MqMessage mqMessage) {
        BufferHandle bufferHandle = new BufferHandle();
        // Incoming videos are cached under the message id plus ".mp4", for example "m1.mp4" for id
        // "m1".
        String video_name = mqMessage.getMsg_id() + ".mp4";
        boolean exist_file = false;
        String file_url = "";
        // Your own videos are checked at their stored local path. Others' videos are checked in
        // the app cache by generated name.
        if (mqMessage.getSource() == 0) {
            //判断是否存在
            exist_file = bufferHandle.fileIsExists(mqMessage.getVideo_bd_path());
        } else {
            //判断是否存在
            exist_file = bufferHandle.fileIsExists(context, video_name);
        }
        //视频路径
        if (exist_file) {
            // This cache path is used for incoming videos. For your own messages it is replaced
            // just below by the local path.
            file_url = MyAppliction.CachePath + "/" + video_name;
        } else {
            file_url = mqMessage.getVideo_path();
        }

        // Result: an existing own file plays from its local path, an existing incoming file plays
        // from the cache, and anything else streams from getVideo_path.
        if (mqMessage.getSource() == 0) {
            if (exist_file) {
                file_url = mqMessage.getVideo_bd_path();
            }
        }

        if (!exist_file) {
            Log.d("聊天信息", "下载视频：" + file_url);
        }
        Log.d("聊天信息", "视频地址：" + file_url);
        // The non-existing case only logs here. No download is started in this method.
        Function_Gather.playVideo(context, file_url, "");
    }

    //停止播放声音
    public void stop_play_voice() {
        // The animation is reset to frame 0 so a stopped bubble shows its resting icon, and the id
        // is cleared so the next tap is treated as a new play. reset, unlike stop, is allowed in
        // every state, including the idle player from the constructor and one still preparing.
        mediaPlayer.reset();
        animationDrawable.stop();
        last_play_voice = "";
        animationDrawable.selectDrawable(0);
    }

    //播放语音
    private void PlayVoice(MqMessage mqMessage) {
        // A new player is made each time because the data source can only be set once per player;
        // the previous one is released first, so its native resources are freed.
        mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        String Voice_name = mqMessage.getMsg_id() + ".aac";
        //判断语音是否存在
        BufferHandle bufferHandle = new BufferHandle();
        // Voice files are cached as message id plus ".aac", for example "m7.aac".
        boolean exist_file = bufferHandle.fileIsExists(context, Voice_name);
        //获取语音路径
        String data_url = mqMessage.getVoice_path();
        // The cached file is used when present. Otherwise this plays from the remote path and also
        // downloads it, so later plays can use the cache.
        if (exist_file) {
            data_url = MyAppliction.CachePath + "/" + Voice_name;
        } else {
            DownloadVieco(mqMessage.getVoice_path(), Voice_name);
        }
        try {

            // prepareAsync keeps the UI thread free, and playback begins only in onPrepared.
            mediaPlayer.setDataSource(context, Uri.parse(data_url));
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();

                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    Log.d("聊天信息", "语音播放完成");
                    // When playback ends, the bubble animation is reset and the playing id is
                    // cleared.
                    stop_play_voice();
                }
            });


        } catch (IOException e) {
            e.printStackTrace();
            Function_Gather.Toast(context, "播放语音文件失败 - 2");
        }
    }

    //下载语音
    public void DownloadVieco(String url, final String Voice_name) {
        //文件信息
        File file = new File(url);
        // Only the last path segment of the URL is used to build the storage key.
        String vieco_name = file.getName();
        //下载文件
        StringBuilder str_key = new StringBuilder();
        // The extension is swapped for ".aac". For example, ".../a1.m4a" gives key
        // "QingZhou/Chat/voice/a1.aac". A name without a dot makes substring throw.
        String file_name = vieco_name.substring(0, vieco_name.lastIndexOf("."));
        file_name += ".aac";
        str_key.append("QingZhou/Chat/voice/");
        str_key.append(file_name);
        //下载地址
        String bucket = MyAppliction.serVer_ini_data.getCos_bucket();
        String cos_path = str_key.toString();
        String path = MyAppliction.CachePath;
        String fileName = Voice_name;
        Context context_t = context.getApplicationContext();
        // transferManager must be assigned before any voice is played from the network.
        transferManager.download(context_t, bucket, cos_path, path, fileName);


    }

    //下载视频
    public void DownloadVideo(String url, final String video_path) {

        //下载文件
        StringBuilder str_key = new StringBuilder();
        // Here the key is the given file name appended as is. Unlike voice downloads, the
        // extension is not rewritten.
        str_key.append("QingZhou/Chat/video/");
        str_key.append(video_path);
        //下载地址
        String bucket = "example-bucket-1250000000";
        String cos_path = str_key.toString();
        String path = MyAppliction.CachePath;
        String fileName = video_path;
        Context context_t = context.getApplicationContext();
        // Saved to the cache folder under video_path, which matches the cache name play_video
        // checks when that name is the message id plus ".mp4".
        transferManager.download(context_t, bucket, cos_path, path, fileName);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //实现赋值
        ViewHolder viewHolder = (ViewHolder) holder;
        MqMessage mqMessage = all_msg.get(position);
        // A name color of "#000000" is shown as grey "#757575". Any other color string is used as
        // given and must be parseable by Color.parseColor.
        String color = "#757575";
        if (!mqMessage.getName_Color().equals("#000000")) {
            color = mqMessage.getName_Color();
        }
        viewHolder.tv_name.setTextColor(Color.parseColor(color));
        viewHolder.tv_name.setText(mqMessage.getFrom_name());
        Image_Handle image_handle = new Image_Handle();
        image_handle.getBitmapFromURL(context, mqMessage.getFrom_avatar(), viewHolder.img_user_head);
        //显示时间
        if (position == 0) {
            // The first row always shows its timestamp.
            viewHolder.tv_time.setText(Function_Gather.stringForTime_2(mqMessage.getCreateTime()));
            viewHolder.tv_time.setVisibility(View.VISIBLE);
        } else {
            if (position > 0) {
                MqMessage last_mqMessage = all_msg.get(position - 1);
                // A later row shows its time only when it is more than 120000 after the row above.
                // For example, times 0 and 130000 show a time, but 0 and 60000 hide it.
                if (mqMessage.getCreateTime() - last_mqMessage.getCreateTime() > 120000) {
                    viewHolder.tv_time.setText(Function_Gather.stringForTime_2(mqMessage.getCreateTime()));
                    viewHolder.tv_time.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tv_time.setVisibility(View.GONE);

                }
            }

        }
        // The type-specific fill runs after the time is set, so type 9 and unknown types can reuse
        // tv_time for their own text.
        show_msg(viewHolder, mqMessage);
        //信息来自于自己
        if(mqMessage.getSource()==0 && mqMessage.getMsgType()!=9){
            // Own messages show a progress bar while the state is 2 and a failure icon when it is
            // 4. Incoming rows and type 9 hints skip this.
            viewHolder.progress.setVisibility(mqMessage.getState()==2?View.VISIBLE:View.INVISIBLE);
            viewHolder.img_send_failing.setVisibility(mqMessage.getState()==4?View.VISIBLE:View.INVISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return all_msg.size();
    }

    //按照所传入的数据显示
    private void show_msg(ViewHolder viewHolder, MqMessage mqMessage) {
        // Each case uses only the views its layout is expected to have. Many ViewHolder fields are
        // null for the other types.
        switch (mqMessage.getMsgType()) {

            case 0://文字
                show_text_msg(viewHolder, mqMessage);
                break;
            case 1://声音
                show_voice_msg(viewHolder, mqMessage);
                break;
            case 2://图片
                show_img_msg(viewHolder, mqMessage);
                break;
            case 3://视频
                show_video_msg(viewHolder, mqMessage);
                break;
            case 4: //定位
                show_location_msg(viewHolder, mqMessage);
                Log.d("展示信息", "位置信息" + mqMessage.getLocation_name());
                break;
            case 9: //提示信息可能来自于系统提示
                //显示时间
                viewHolder.tv_time.setVisibility(View.VISIBLE);
                // Hint text is shown in the time view, overriding the timestamp set in
                // onBindViewHolder.
                viewHolder.tv_time.setText(mqMessage.getContent());
                break;
            default:
                Log.d("加载信息", "无法识别----");
                viewHolder.tv_time.setVisibility(View.VISIBLE);
                viewHolder.tv_time.setText("无法识别的信息");
                break;
        }
    }

    //显示文字消息
    private void show_text_msg(ViewHolder viewHolder, MqMessage mqMessage) {
        //显示在界面
        Function_Gather.HandlerEmoji(context, mqMessage.getContent(), viewHolder.tv_Content);
    }

    //显示语音消息
    private void show_voice_msg(ViewHolder viewHolder, MqMessage mqMessage) {
        // A recycled view that held the playing bubble but now shows another message has its
        // animation stopped and reset. If this row is the playing message, its animation keeps
        // running.
        if (viewHolder.img_voice == last_img_voice && !mqMessage.getMsg_id().equals(last_play_voice)) {
            animationDrawable.stop();
            animationDrawable.selectDrawable(0);
        } else if (mqMessage.getMsg_id().equals(last_play_voice)) {
            //当前正在播放
            animationDrawable.start();
        }


        //如果是当前控件
        if (viewHolder.img_voice != last_img_voice) {
            //停止之前的播放动画
            if (mqMessage.getMsg_id().equals(last_play_voice)) {
                //正在播放的控件现在绑定到其他控件
                animationDrawable.stop();
                // When the playing message is bound to a different view than before, the animation
                // moves to the new view's background, so the right bubble keeps moving after
                // scrolling.
                animationDrawable.selectDrawable(0);
                last_img_voice = viewHolder.img_voice;
                animationDrawable = (AnimationDrawable) viewHolder.img_voice.getBackground();
                animationDrawable.start();
            }
        }
        //获取录音时间
        int vieco_leng = mqMessage.getVoice_leng();
        //设置宽度
        int vieco_size = vieco_leng;
        // The voice length sets the bubble width as a count of spaces, clamped to 10–40. For
        // example, 5 gives 10 spaces, 25 gives 25 and 60 gives 40.
        if (vieco_size < 10) {
            vieco_size = 10;
        } else if (vieco_size > 40) {
            vieco_size = 40;
        }
        String result = "";
        // The spaces pad the bubble so longer clips show a wider bubble.
        for (int i = 0; i < vieco_size; i++) {
            result += " ";
        }
        // The length label is placed on the outer side. Incoming rows show "5''" before the
        // padding and your own rows show it after.
        if (mqMessage.getSource() == 1) {
            result = mqMessage.getVoice_leng() + "''" + result;
        } else {
            result = result + mqMessage.getVoice_leng() + "''";
        }
        viewHolder.tv_Content.setText(result);
    }


    /**
     * Used both as the default height when size data is missing and as the maximum height for
     * image and video thumbnails.
     */
    private int max_hight = 600;

    //显示图片信息
    private void show_img_msg(ViewHolder viewHolder, MqMessage mqMessage) {

        //获取网络图片
        if (mqMessage.getSource() == 0 && mqMessage.getImage_bd_url() != null && new BufferHandle().fileIsExists(mqMessage.getImage_bd_url())) {
            // Used only when your own image still exists at its local path. The local file is also
            // passed to Image_Handle.
            Glide.with(context).load(mqMessage.getImage_bd_url()).error(R.drawable.ico256).into(viewHolder.img_view);
            Image_Handle image_handle = new Image_Handle();
            image_handle.getBitmapFromURL(context, mqMessage.getImage_bd_url(), viewHolder.img_view);
        } else {
            //清空本地图片信息
            Image_Handle image_handle = new Image_Handle();
            // Used when the local copy is missing or the message is from the other party, with the
            // network URL.
            image_handle.getBitmapFromURL(context, mqMessage.getImage_url(), viewHolder.img_view);
            // The local path is cleared so later taps in click_msg open the network URL.
            mqMessage.setImage_bd_url(null);
        }
        // Starts at 600 when the width or height is 0 or missing.
        int height = max_hight;
        //显示def
        if (mqMessage.getImg_height() > 0 && mqMessage.getImg_width() > 0) {
            // Height scales the aspect ratio to a width of 450. For example, 600 high by 800 wide
            // gives 337. 1200 high by 400 wide gives 1350, which is then capped to 600.
            height = (int) (((double) mqMessage.getImg_height() / (double) mqMessage.getImg_width()) * 450);
        }
        //阻止图片过度的高
        if (height > max_hight) {
            // The cap keeps tall images from filling the screen.
            height = max_hight;
        }
        //修改高度
        Function_Gather.SetViewHight(viewHolder.img_view, height);
        Log.d("图片信息", "宽高：" + mqMessage.getImg_width() + " - " + mqMessage.getImg_height());
    }

    //显示视频信息
    private void show_video_msg(ViewHolder viewHolder, MqMessage mqMessage) {
        // A video message with no remote path is left unfilled, keeping whatever the recycled view
        // showed before.
        if (Function_Gather.isEmpty(mqMessage.getVideo_path())) {
            return;
        }
        //设置显示高度
        int height = max_hight;
        //显示def
        if (mqMessage.getImg_height() > 0 && mqMessage.getImg_width() > 0) {
            // Same sizing as images: the ratio times 450, with a cap of 600.
            height = (int) (((double) mqMessage.getImg_height() / (double) mqMessage.getImg_width()) * 450);
        }
        //阻止图片过度的高
        if (height > max_hight) {
            height = max_hight;
        }
        //修改视频高度
        Function_Gather.SetViewHight(viewHolder.img_view, height);

        //获取网络图片
        if (mqMessage.getSource() == 0 && mqMessage.getVideo_bd_path() != null && new BufferHandle().fileIsExists(mqMessage.getVideo_bd_path())) {
            // Your own video with a surviving local file gets its thumbnail from that file through
            // Glide.
            File imgFile = new File(mqMessage.getVideo_bd_path());
            Glide.with(context).load(imgFile).into(viewHolder.img_view);
            Log.d("显示视频信息", "状态：" + mqMessage.getState() + " - ");
        } else {
            Image_Handle image_handle = new Image_Handle();
            // Otherwise a frame is fetched from the remote video path.
            image_handle.getNetVideoBitmap(context, mqMessage.getVideo_path(), viewHolder.img_view);
        }

    }

    //显示位置信息
    private void show_location_msg(ViewHolder viewHolder, MqMessage mqMessage) {
        //定位名称
        viewHolder.tv_Content.setText(mqMessage.getLocation_name());
        //具体的地址
        viewHolder.tv_location.setText(mqMessage.getLocation_adds());
    }

    /**
     * Holds every view any chat layout might have. findViewById gives null for views a layout
     * lacks, so each field is non-null only for the layouts that contain it.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img_user_head;//用户头像
        TextView tv_name;//用户名称
        TextView tv_time;//显示时间
        TextView tv_Content;//内容
        ImageView img_send_failing;//发送失败图标
        ImageView img_view;//图片和视频的缩图
        ImageView img_voice;//信息的控制图标：声音图标等
        TextView tv_location;//地址信息
        RelativeLayout layout_msg_bck;//信息背景
        ProgressBar progress; //发送中的进度条
        View fruitView;

        public ViewHolder(View fruitView) {
            super(fruitView);
            this.fruitView = fruitView;
            img_user_head = (ImageView) fruitView.findViewById(R.id.img_user_head);
            tv_name = (TextView) fruitView.findViewById(R.id.tv_name);
            tv_time = (TextView) fruitView.findViewById(R.id.tv_time);
            tv_Content = (TextView) fruitView.findViewById(R.id.tv_Content);
            img_view = (ImageView) fruitView.findViewById(R.id.img_view);
            img_voice = (ImageView) fruitView.findViewById(R.id.img_voice);
            tv_location = (TextView) fruitView.findViewById(R.id.tv_location);

            // layout_msg_bck being null is how onCreateViewHolder detects layouts that should not
            // get message click handlers.
            layout_msg_bck = (RelativeLayout) fruitView.findViewById(R.id.layout_msg_bck);
            img_send_failing = fruitView.findViewById(R.id.img_send_failing);
            progress = (ProgressBar) fruitView.findViewById(R.id.progress);

        }
    }
}
