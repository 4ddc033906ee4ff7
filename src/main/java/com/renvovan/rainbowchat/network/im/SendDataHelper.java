/*
 * Encrypts outgoing text with RSAEncrypt's client method and hands the ciphertext to the SDK's
 * LocalDataSender singleton, returning that sender's result code. The short overload only adds
 * fingerprint generation and then calls the full one.
 */
package com.renvovan.rainbowchat.network.im;

import RSA.RSAEncrypt;

import android.content.Context;
import android.util.Log;

import net.renvovan.mobileimsdk.android.core.LocalDataSender;
import net.renvovan.mobileimsdk.server.protocal.Protocal;

public class SendDataHelper {
    private static final String TAG = SendDataHelper.class.getSimpleName();

    /**
     * 加密并发送消息（需要QoS时自动生成指纹）
     *
     * @param context
     * @param toUserId 发送到的目标userId.
     * @param msg      消息内容.
     * @param typeu    消息的类型
     * @return 0表示数据成功发出去了，否则是错误码
     */
    public static int sendMessageImpl(Context context,
                                      String toUserId, String msg, boolean QoS, int typeu) {
        // With QoS on, a fresh fingerprint is generated so the delivery acknowledgement for this
        // message has a key to match on; with QoS off, it passes null and asks for no
        // acknowledgement.
        return sendMessageImpl(context, toUserId, msg, QoS
                , QoS ? Protocal.genFingerPrint() : null, typeu);
    }

    /**
     * 加密并发送消息
     *
     * @param context
     * @param toUserId    发送到的目标userId.
     * @param msg         消息内容.
     * @param typeu       消息的类型
     * @param fingerPrint 消息的指纹
     * @return 0表示数据成功发出去了，否则是错误码
     */
    public static int sendMessageImpl(Context context,
                                      String toUserId, String msg, boolean QoS, String fingerPrint, int typeu) {
        int code = 0;

        if(msg != null && msg.length()>0) {
            Log.d(TAG, "sendMessageImpl: msg消息长度"+msg.length());
            // Only the ciphertext is sent; the plain msg never reaches LocalDataSender.
            String cipherTextOfClient = RSAEncrypt.getClientDestMessage(msg);
            LocalDataSender sender = LocalDataSender.getInstance();
            if(sender != null)
                code = sender.sendCommonData(cipherTextOfClient, toUserId, QoS, fingerPrint,typeu);
            Log.e(TAG, "sendMessageImpl: --上传参数--"+cipherTextOfClient+"---"+toUserId+"---"+QoS+"---"+fingerPrint+"---"+typeu );
        } else {
            Log.w(TAG, "message为null或length<=0，请检查参数.");
        }

        return code;
    }

}
