/*
 * Handles the IM SDK's delivery-guarantee outcomes. A batch of messages given up as undeliverable
 * is passed to both the one-to-one and the group-chat handlers in MessageQoSHelper. A delivery
 * acknowledgement, identified by a message fingerprint, is offered to the one-to-one handler first
 * and to the group handler only if the first did not claim it; if neither claims it, it is logged
 * and ignored.
 */
package com.renvovan.rainbowchat.network.im;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import net.renvovan.mobileimsdk.android.event.MessageQoSEvent;
import net.renvovan.mobileimsdk.server.protocal.Protocal;

public class MessageQoSListener
        implements MessageQoSEvent
{
    private static final String TAG = MessageQoSListener.class.getSimpleName();

    private Context context = null;

    public MessageQoSListener(Context _context)
    {
        this.context = _context;
    }

    @Override
    public void messagesLost(ArrayList<Protocal> lostMessages)
    {
        Log.d(TAG, "【QoS丢包通知】收到系统的未实时送达消息通知，当前共有"
                +lostMessages.size()+"个包QoS保证机制结束，判定为【无法实时送达】！");

        if(lostMessages != null)
        {
            // 【出错消息通知处理1/2】：来自于一对一聊天
            if(lostMessages.size() > 0)
                MessageQoSHelper.processMessagesLost_forLoverChat(this.context, lostMessages);

            // 【出错消息通知处理2/2】：来自于群聊
            if(lostMessages.size() > 0)
                MessageQoSHelper.processMessagesLost_forGroupChat(this.context, lostMessages);
        }
    }

    @Override
    public void messagesBeReceived(String theFingerPrint)
    {
        if(theFingerPrint != null)
        {
            // 【消息应答通知处理1/2】：来自于一对一聊天
            boolean beProcessed = MessageQoSHelper.processMessagesBeReceived_forLoverChat(this.context, theFingerPrint);

            // 【消息应答通知处理2/2】：来自于群聊
            if(beProcessed == false)
                beProcessed = MessageQoSHelper.processMessagesBeReceived_forGroupChat(this.context, theFingerPrint);

            if(beProcessed == false)
                Log.d(TAG, "【QoS】指纹是"+theFingerPrint+"的应答包没有找到匹配目标，意味着目前应用层不用理会此类应答包，忽略之...");
        }
    }
}
