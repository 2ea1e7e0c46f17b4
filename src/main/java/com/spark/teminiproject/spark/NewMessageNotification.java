package com.spark.teminiproject.spark;

/**
 * Created by chatList for new-message notices; chatList only constructs it.
 */
public class NewMessageNotification {
}
