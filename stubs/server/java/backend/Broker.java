/*
 * Stand-in for the backend's notice push: an announcement (chatType 3), or a new system (4) or
 * payment (5) notice, is also sent to the user's app through the chat broker (the local RabbitMQ),
 * as a message from the notice account of that kind, so it shows in the messages list and opens
 * the notices screen.
 * Uses the same exchange and per-user queue as the app's chat (Tool/RebbitMQ). Without a broker
 * the notice is only kept for getinform / get_pay_msg.
 */
package backend;

import com.alibaba.fastjson2.JSONObject;
import com.rabbitmq.client.BuiltinExchangeType;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

final class Broker {

    private static Connection connection;
    private static Channel channel;
    /** Queues a notice went to, deleted again when the server's state is reset. */
    private static final Set<String> queues = new HashSet<>();

    /** The notice accounts' names, by chatType 3, 4 and 5. */
    private static final String[] NAMES = {"官方公告", "系统通知", "支付助手"};

    private Broker() {}

    static synchronized void push(JSONObject rabbit, int userId, int chatType, State.Notice n) {
        String exchange = rabbit.getString("rabbit_send_ask");
        String queue = "user_" + userId;
        try {
            if (channel == null || !channel.isOpen()) {
                ConnectionFactory factory = new ConnectionFactory();
                factory.setHost(rabbit.getString("rabbitMQ_site"));
                factory.setPort(rabbit.getIntValue("rabbitMQ_port"));
                factory.setUsername(rabbit.getString("rabbit_user_name"));
                factory.setPassword(rabbit.getString("rabbit_MQ_password"));
                connection = factory.newConnection("backend");
                channel = connection.createChannel();
            }
            channel.exchangeDeclare(exchange, BuiltinExchangeType.DIRECT, true);
            channel.queueDeclare(queue, true, false, false, null);
            channel.queueBind(queue, exchange, queue);
            queues.add(queue);
            JSONObject msg = JSONObject.of("msg_id", "notice_" + chatType + "_" + n.id, "msgType", 0, "chatType", chatType,
                    "content", n.content, "from_id", String.valueOf(chatType),
                    "from_name", NAMES[chatType - 3], "createTime", n.time);
            channel.basicPublish(exchange, queue, null, msg.toJSONString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            System.out.println("[backend] notice not pushed to " + queue + ": " + e);
        }
    }

    static synchronized void forget() {
        for (String queue : queues) {
            try {
                if (channel != null && channel.isOpen()) channel.queueDelete(queue);
            } catch (Exception e) {
                System.out.println("[backend] queue " + queue + " not deleted: " + e);
            }
        }
        queues.clear();
    }
}
