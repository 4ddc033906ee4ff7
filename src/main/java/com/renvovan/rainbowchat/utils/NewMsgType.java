/*
 * Integer codes for chat message kinds, added to those inherited from MsgType.
 */
package com.renvovan.rainbowchat.utils;

import com.renvovan.rainbowchat.im.dto.MsgType;

public interface NewMsgType extends MsgType {

    /**
     * Codes are not contiguous: 0 to 10 cover content kinds, 66/68 and 77/78 pair each call type
     * with its success code, and 90 marks system information, so any new code must avoid all of
     * these.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_IMAGE= 1;
    public static final int TYPE_VOICE= 2;
    public static final int TYPE_GIFT$SEND = 3;
    public static final int TYPE_GIFT$GET = 4;
    public static final int TYPE_FILE = 5;
    public static final int TYPE_SHORTVIDEO = 6;
    public static final int TYPE_CONTACT = 7;
    public static final int TYPE_LOCATION = 8;
    public static final int TYPE_REAL_VOICE = 66;
    public static final int TYPE_REAL_VOICE_SUCCESS = 68;
    public static final int TYPE_RELAY = 10;
    public static final int TYPE_REAL_VIDEO = 77;
    public static final int TYPE_REAL_VIDEO_SUCCESS  = 78;
    public static final int TYPE_Screenshot = 9;
    public static final int TYPE_SYSTEAM$INFO = 90;

}
