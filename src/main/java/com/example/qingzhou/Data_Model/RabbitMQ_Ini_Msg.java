/*
 * Carries RabbitMQ connection settings (host, port, credentials, rabbit_send_ask); an unset port
 * stays zero.
 */
package com.example.qingzhou.Data_Model;

import lombok.Data;

@Data
public class RabbitMQ_Ini_Msg {
    private String rabbit_send_ask="";
    private String rabbitMQ_site="";
    private int rabbitMQ_port;
    private String rabbit_user_name="";
    private String rabbit_MQ_password="";
}
