/*
 * Incoming-message listener that receives each arrival as a batch list.
 */
package com.lannezo.imlib.inf;

import com.lannezo.imlib.MsgBean;

import java.util.List;

/**
 * Hears the messages that arrive for the signed-in user, on the main thread.
 */
public interface MsgListener {
    void onMessageReceived(List<MsgBean> messages);
}
