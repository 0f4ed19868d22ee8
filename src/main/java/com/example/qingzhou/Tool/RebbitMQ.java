/*
 * Chat transport over RabbitMQ (amqp-client). Every logged-in user owns one durable queue named
 * "user_<id>". When the settings' rabbit_send_ask is non-empty it names a durable direct exchange;
 * each user queue is bound to it with its own name as routing key, and messages are published to
 * it with the peer's queue name as routing key. Empty rabbit_send_ask uses the default exchange,
 * which routes by queue name, so both ways reach the same queue. A message is the fastjson2 JSON of
 * MqMessage.
 *
 * init connects for the logged-in user and consumes that queue; calling it again closes the
 * previous connection first. Sending saves through DB_Handle, publishes on a background thread
 * (media are uploaded to COS first, their remote URL is saveSite + key), then on the main thread
 * sets the state on the same message object (3 sent, 4 failed with send_fail_msg), updates
 * DB_Handle and broadcasts REFRESH_CHAT with number 1. A received message is saved as source 1 with
 * the sender as chat_obj, then COMMUNICATION number 1 is broadcast, and REFRESH_CHAT number 0 with
 * the message when that sender's chat is the one open.
 */
package com.example.qingzhou.Tool;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson2.JSON;
import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.Data_Model.Camere_Media_Msg;
import com.example.qingzhou.Data_Model.Chat_Obj;
import com.example.qingzhou.Data_Model.MqMessage;
import com.example.qingzhou.Data_Model.RabbitMQ_Ini_Msg;
import com.example.qingzhou.Data_Model.UserMessage;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.BuiltinExchangeType;
import com.rabbitmq.client.CancelCallback;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DeliverCallback;
import com.rabbitmq.client.Delivery;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RebbitMQ {

    private static final String TAG = "RebbitMQ";
    private static final int STATE_UNREAD = 0;     // 收到的未读信息
    private static final int STATE_SENT = 3;       // 已发送
    private static final int STATE_FAIL = 4;       // 发送失败

    /**
     * One thread does all connecting and publishing, so a send queued after init waits for the
     * connection, and the publish channel is never used by two threads at once.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "RebbitMQ");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static Handler main_handler;
    private static Context app_context;

    private static Connection connection;
    private static Channel send_channel;
    private static Channel receive_channel;
    private static String exchange = "";
    private static volatile int user_id = 0;

    //连接消息服务器并接收当前用户的信息
    public void init(Context context) {
        remember(context);
        UserMessage user = MyAppliction.user_msg;
        final int id = user == null ? 0 : user.getId();
        user_id = id;
        if (id > 0) {
            // DB_Handle fixes its table names at its first use; a login after that moves it to the
            // tables of the user now logged in.
            DB_Handle db_handle = DB_Handle.get(app_context);
            if (db_handle.userID != id) db_handle.init();
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                close();
                if (id <= 0) return;
                try {
                    connect();
                    Log.d(TAG, "已连接, 接收队列 " + queue_name(id + ""));
                } catch (Exception e) {
                    Log.d(TAG, "连接消息服务器失败：" + e);
                    close();
                }
            }
        });
    }

    //保存信息
    public static void sava_msg(Context context, MqMessage msg) {
        remember(context);
        DB_Handle.get(app_context).save_msg(msg);
    }

    //发送信息 (信息需要已经保存)
    public static void send_msg(Context context, MqMessage msg) {
        remember(context);
        final String json = JSON.toJSONString(msg);
        final String peer_id = msg.getChat_obj() == null ? "" : msg.getChat_obj().getUser_id();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    publish(json, peer_id);
                } catch (Exception e) {
                    Log.d(TAG, "发送信息失败：" + e);
                    error = "发送失败：" + (e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage());
                }
                final String fail = error;
                main().post(new Runnable() {
                    @Override
                    public void run() {
                        send_end(msg, fail);
                    }
                });
            }
        });
    }

    //发送语音信息
    public static void send_voice_msg(Context context, TransferManager transferManager, MqMessage msg) {
        remember(context);
        String local = msg.getVoice_path();
        if (empty(local) || !new File(local).isFile()) {
            local = new BufferHandle().getCachePath(context) + "/" + msg.getMsg_id() + ".aac";
            msg.setVoice_path(local);
        }
        sava_msg(context, msg);
        String key = "QingZhou/Chat/voice/" + msg.getMsg_id() + ".aac";
        upload_send(transferManager, msg, local, key, new Url_Set() {
            @Override
            public void set(String url) {
                msg.setVoice_path(url);
            }
        });
    }

    //发送图片信息 (相册选择)
    public static void send_img_msg(Context context, TransferManager transferManager, MqMessage msg, Camere_Media_Msg media) {
        send_img_msg(context, transferManager, msg, media == null ? null : media.getPath());
    }

    //发送图片信息 (本地路径)
    public static void send_img_msg(Context context, TransferManager transferManager, MqMessage msg, String path) {
        remember(context);
        if (empty(msg.getImage_bd_url())) msg.setImage_bd_url(path);
        sava_msg(context, msg);
        String key = "QingZhou/Chat/image/" + msg.getMsg_id() + "." + extension(path, "jpg");
        upload_send(transferManager, msg, path, key, new Url_Set() {
            @Override
            public void set(String url) {
                msg.setImage_url(url);
            }
        });
    }

    //发送视频信息
    public static void send_video_msg(Context context, TransferManager transferManager, MqMessage msg, Camere_Media_Msg media) {
        remember(context);
        String path = media == null ? msg.getVideo_bd_path() : media.getPath();
        if (empty(msg.getVideo_bd_path())) msg.setVideo_bd_path(path);
        sava_msg(context, msg);
        // Named after the message id, like the "<msg_id>.mp4" cache name Adapter_Chat looks for.
        String key = "QingZhou/Chat/video/" + msg.getMsg_id() + ".mp4";
        upload_send(transferManager, msg, path, key, new Url_Set() {
            @Override
            public void set(String url) {
                msg.setVideo_path(url);
            }
        });
    }

    private interface Url_Set {
        void set(String url);
    }

    // Uploads the file; on success the remote URL goes into the message and it is published.
    private static void upload_send(TransferManager transferManager, MqMessage msg, String local, String key, Url_Set url_set) {
        if (transferManager == null) {
            send_end(msg, "发送失败：文件服务不可用");
            return;
        }
        if (empty(local) || !new File(local).isFile()) {
            send_end(msg, "发送失败：文件不存在");
            return;
        }
        COSXMLUploadTask task;
        try {
            task = transferManager.upload(MyAppliction.serVer_ini_data.getCos_bucket(), key, local, null);
        } catch (Exception e) {
            send_end(msg, "发送失败：文件上传失败");
            return;
        }
        task.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                main().post(new Runnable() {
                    @Override
                    public void run() {
                        String site = MyAppliction.serVer_ini_data.getSaveSite();
                        url_set.set((site == null ? "" : site) + key);
                        send_msg(app_context, msg);
                    }
                });
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                Log.d(TAG, "上传文件失败：" + key + " - " + (exception != null ? exception : serviceException));
                main().post(new Runnable() {
                    @Override
                    public void run() {
                        send_end(msg, "发送失败：文件上传失败");
                    }
                });
            }
        });
    }

    // Main thread: records the outcome on the same message object and tells the open chat.
    private static void send_end(MqMessage msg, String fail) {
        if (fail == null) {
            msg.setState(STATE_SENT);
            msg.setSend_fail_msg("");
        } else {
            msg.setState(STATE_FAIL);
            msg.setSend_fail_msg(fail);
        }
        if (app_context == null) return;
        try {
            DB_Handle.get(app_context).up_msg(msg);
        } catch (Exception e) {
            Log.d(TAG, "更新信息状态失败：" + e);
        }
        Intent intent = new Intent(MyAppliction.NOTICE_REFRESH_CHAT);
        intent.setPackage(app_context.getPackageName());
        intent.putExtra("mq_msg", JSON.toJSONString(msg));
        intent.putExtra("number", 1);
        app_context.sendBroadcast(intent);
    }

    // Consumer thread: a message from the peer.
    private static void on_receive(String body) {
        MqMessage msg;
        try {
            msg = JSON.parseObject(body, MqMessage.class);
        } catch (Exception e) {
            Log.d(TAG, "无法解析的信息：" + body);
            return;
        }
        if (msg == null || empty(msg.getMsg_id())) return;
        msg.setSource(1);
        msg.setState(STATE_UNREAD);
        msg.setNewMsgCount(0);
        msg.setSend_fail_msg("");
        // The sender's local files do not exist here.
        msg.setImage_bd_url(null);
        msg.setVideo_bd_path(null);
        if (msg.getCreateTime() <= 0) msg.setCreateTime(System.currentTimeMillis());
        if (msg.getFrom_id() == null) msg.setFrom_id("");
        if (msg.getFrom_name() == null) msg.setFrom_name("");
        if (msg.getFrom_avatar() == null) msg.setFrom_avatar("");
        if (msg.getContent() == null) msg.setContent("");
        if (msg.getName_Color() == null || !msg.getName_Color().startsWith("#")) msg.setName_Color("#000000");
        Chat_Obj sender = new Chat_Obj();
        sender.user_id = msg.getFrom_id();
        sender.user_name = msg.getFrom_name();
        sender.user_head = msg.getFrom_avatar();
        sender.name_Color = msg.getName_Color();
        msg.setChat_obj(sender);
        main().post(new Runnable() {
            @Override
            public void run() {
                Context context = app_context;
                if (context == null) return;
                DB_Handle.get(context).save_msg(msg);

                Intent communication = new Intent(MyAppliction.BROADCAST_Communication);
                communication.setPackage(context.getPackageName());
                communication.putExtra("number", 1);
                context.sendBroadcast(communication);

                // Activity_Chat appends whatever arrives, so only the open conversation is told.
                Chat_Obj open = Chat_Obj.chat_obj;
                if (open != null && sender.user_id.equals(open.user_id)) {
                    Intent refresh = new Intent(MyAppliction.NOTICE_REFRESH_CHAT);
                    refresh.setPackage(context.getPackageName());
                    refresh.putExtra("mq_msg", JSON.toJSONString(msg));
                    refresh.putExtra("number", 0);
                    context.sendBroadcast(refresh);
                }
            }
        });
    }

    // Worker thread only.
    private static void publish(String json, String peer_id) throws Exception {
        if (empty(peer_id)) throw new IOException("聊天对象无效");
        Channel channel = get_send_channel();
        String queue = declare_queue(channel, peer_id);
        AMQP.BasicProperties props = new AMQP.BasicProperties.Builder()
                .contentType("application/json")
                .contentEncoding("UTF-8")
                .deliveryMode(2)
                .build();
        channel.basicPublish(exchange, queue, props, json.getBytes(StandardCharsets.UTF_8));
        channel.waitForConfirmsOrDie(5000);
    }

    private static synchronized Channel get_send_channel() throws Exception {
        if (connection == null || !connection.isOpen()) {
            close();
            connect();
        }
        if (send_channel == null || !send_channel.isOpen()) {
            send_channel = connection.createChannel();
            send_channel.confirmSelect();
        }
        if (user_id > 0 && (receive_channel == null || !receive_channel.isOpen())) {
            try {
                start_receive();
            } catch (IOException e) {
                Log.d(TAG, "接收队列失败：" + e);
            }
        }
        return send_channel;
    }

    private static synchronized void connect() throws Exception {
        RabbitMQ_Ini_Msg ini = MyAppliction.serVer_ini_data == null ? null : MyAppliction.serVer_ini_data.getRabbitMQ_ini_msg();
        if (ini == null || empty(ini.getRabbitMQ_site())) throw new IOException("未获取到消息服务器配置");
        ConnectionFactory factory = new ConnectionFactory();
        if (ini.getRabbitMQ_site().contains("://")) {
            factory.setUri(ini.getRabbitMQ_site());
        } else {
            factory.setHost(ini.getRabbitMQ_site());
        }
        if (ini.getRabbitMQ_port() > 0) factory.setPort(ini.getRabbitMQ_port());
        if (!empty(ini.getRabbit_user_name())) factory.setUsername(ini.getRabbit_user_name());
        if (!empty(ini.getRabbit_MQ_password())) factory.setPassword(ini.getRabbit_MQ_password());
        factory.setConnectionTimeout(5000);
        factory.setAutomaticRecoveryEnabled(true);
        exchange = ini.getRabbit_send_ask() == null ? "" : ini.getRabbit_send_ask().trim();
        connection = factory.newConnection("qingzhou_user_" + user_id);
        send_channel = connection.createChannel();
        send_channel.confirmSelect();
        if (user_id > 0) start_receive();
    }

    private static synchronized void start_receive() throws IOException {
        receive_channel = connection.createChannel();
        String queue = declare_queue(receive_channel, user_id + "");
        receive_channel.basicConsume(queue, true, new DeliverCallback() {
            @Override
            public void handle(String consumerTag, Delivery delivery) {
                on_receive(new String(delivery.getBody(), StandardCharsets.UTF_8));
            }
        }, new CancelCallback() {
            @Override
            public void handle(String consumerTag) {
                Log.d(TAG, "接收已取消 " + consumerTag);
            }
        });
    }

    // The queue survives restarts and absent receivers, so messages wait for an offline user.
    private static String declare_queue(Channel channel, String id) throws IOException {
        String queue = queue_name(id);
        channel.queueDeclare(queue, true, false, false, null);
        if (!exchange.isEmpty()) {
            // "amq." exchanges exist already and may not be declared.
            if (!exchange.startsWith("amq.")) {
                channel.exchangeDeclare(exchange, BuiltinExchangeType.DIRECT, true);
            }
            channel.queueBind(queue, exchange, queue);
        }
        return queue;
    }

    private static String queue_name(String id) {
        return "user_" + id;
    }

    private static synchronized void close() {
        if (connection != null) {
            try {
                connection.close(2000);
            } catch (Exception e) {
                Log.d(TAG, "关闭连接：" + e);
            }
        }
        connection = null;
        send_channel = null;
        receive_channel = null;
    }

    private static void remember(Context context) {
        if (context == null) return;
        Context application = context.getApplicationContext();
        app_context = application != null ? application : context;
    }

    private static synchronized Handler main() {
        if (main_handler == null) main_handler = new Handler(Looper.getMainLooper());
        return main_handler;
    }

    // Example: "/a/b.PNG" gives "png"; a path without a usable extension gives def.
    private static String extension(String path, String def) {
        if (path == null) return def;
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1 || name.length() - dot > 6) return def;
        return name.substring(dot + 1).toLowerCase();
    }

    private static boolean empty(String str) {
        return str == null || str.trim().isEmpty();
    }
}
