/*
 * Looks up one user's profile on a background thread and then, on the UI thread, either opens the
 * chatting friend-info screen or tells the user the lookup failed. doInBackground saves the four
 * execute parameters into fields and sends them to the friend-info request. onPostExecuteImpl
 * parses the result string twice: once as raw JSON to test for a "code" field, and once into a
 * RosterElementEntity. An empty result gives a toast. A missing user, or a response that carries a
 * code, gives a dialog that depends on whether the lookup was by mail or by uid.
 */
package com.renvovan.rainbowchat.network.http.async;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;

public class FriendChattingQueryFriendInfo extends DataLoadingAsyncTask<Object, Integer, DataFromServer> {
    private static final String TAG = FriendChattingQueryFriendInfo.class.getSimpleName();

    /**
     * The seven INQUIRYMODE strings are only passed as the fourth execute parameter and forwarded
     * unchanged to the request; this class never branches on them.
     */
    public static final String INQUIRYMODE_SEARCH = "0";
    public static final String INQUIRYMODE_CARD = "1";
    public static final String INQUIRYMODE_QR = "2";
    public static final String INQUIRYMODE_GROUP = "3";
    public static final String INQUIRYMODE_Address = "4";
    public static final String INQUIRYMODE_MAIL = "5";
    public static final String INQUIRYMODE_GENERAL = "-1";

    /**
     * These fields are written in doInBackground so that onPostExecuteImpl and the invite button's
     * click listener, which run later, can still see the lookup kind and the mail to invite.
     */
    private boolean useMail = false;
    private String mailOfFriend = null;
    private String uidOfFriend = null;
    private String inquiryMode = null;


    public FriendChattingQueryFriendInfo(Activity context) {
        super(context, context.getString(R.string.general_loading));
    }

    @Override
    protected DataFromServer doInBackground(Object... params) {
        // Callers must pass exactly this order and these types: a Boolean mail flag, the mail
        // string, the uid string and the inquiry mode string; any other type throws
        // ClassCastException here.
        useMail = (Boolean) params[0];
        mailOfFriend = (String) params[1];
        uidOfFriend = (String) params[2];
        inquiryMode = (String) params[3];


        Log.e(TAG, "doInBackground: "+inquiryMode );

        return HttpRestHelper.submitGetFriendInfoToServer(useMail, mailOfFriend, uidOfFriend,inquiryMode);
    }

    @Override
    protected void onPostExecuteImpl(Object returnValue) {
        // When the result is null, the method shows nothing at all, neither a toast nor a dialog.
        if(returnValue != null) {
            String result = (String) returnValue;


            // The raw string is parsed once up front so that the code field can be checked after
            // the friend entity has been built from the same text.
            JSONObject jsonObject = JSONObject.parseObject(result);


            // An empty result means no match and produces only a short toast, not a dialog.
            if(returnValue.equals("")){
                Toast.makeText(context,R.string.find_friend_hit,Toast.LENGTH_SHORT).show();
            }else {
                // 解析返回的Json对象
                RosterElementEntity retUser = returnValue != null ? HttpRestHelper.parseGetFriendInfoFromServer(result) : null;

                if (retUser != null) {
                    // A parsed user opens the chatting friend-info screen only when the response
                    // has no "code" field; a response that carries a code falls through to the
                    // same not-found dialogs as a null user.
                    if (jsonObject.getString("code")==null)
                        ((Activity) context).startActivity(IntentFactory.createChattingFriendInfoIntent((Activity) context, retUser));
                    else {

                        // Mail lookups offer an invite button that opens the invite screen for
                        // mailOfFriend, plus a back button; uid lookups show a tip with only an OK
                        // button.
                        if (useMail) {
                            new AlertDialog.Builder((Activity) context)
                                    .setTitle(R.string.sns_find_firend_form_mail_not_exist)
                                    .setMessage(R.string.sns_find_firend_form_mail_not_exist_tip)
                                    .setPositiveButton(R.string.sns_find_firend_form_invite_uid, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ((Activity) context).startActivity(IntentFactory.createInviteFriendIntent((Activity) context, mailOfFriend));
                                        }
                                    })
                                    .setNegativeButton(R.string.general_back, null).show();
                        } else {
                            new AlertDialog.Builder(context)
                                    .setTitle(R.string.general_tip)
                                    .setMessage(R.string.sns_find_firend_form_uid_not_exist_tip)
                                    .setPositiveButton(R.string.general_ok, null).show();
                        }
                    }
                } else {
                    // These are the same two dialogs as above, used here when the response could
                    // not be turned into a user.
                    if (useMail) {
                        new AlertDialog.Builder((Activity) context)
                                .setTitle(R.string.sns_find_firend_form_mail_not_exist)
                                .setMessage(R.string.sns_find_firend_form_mail_not_exist_tip)
                                .setPositiveButton(R.string.sns_find_firend_form_invite_uid, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ((Activity) context).startActivity(IntentFactory.createInviteFriendIntent((Activity) context, mailOfFriend));
                                    }
                                })
                                .setNegativeButton(R.string.general_back, null).show();
                    } else {
                        new AlertDialog.Builder(context)
                                .setTitle(R.string.general_tip)
                                .setMessage(R.string.sns_find_firend_form_uid_not_exist_tip)
                                .setPositiveButton(R.string.general_ok, null).show();
                    }
                }
            }
        }
    }
}
