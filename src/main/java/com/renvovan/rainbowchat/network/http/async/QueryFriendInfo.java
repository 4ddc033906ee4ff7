/*
 * Runs a friend-info lookup in the background and then opens the friend-info screen for the user
 * that was found. If the lookup fails, it shows a not-found message instead. The four execute
 * parameters are saved into fields before the request is sent, and the result handler later reads
 * the mail flag and mail address from them. An empty result string produces a toast; any other
 * result is parsed into a RosterElementEntity.
 */
package com.renvovan.rainbowchat.network.http.async;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;

public class QueryFriendInfo extends DataLoadingAsyncTask<Object, Integer, DataFromServer> {
    /**
     * The fields are set in doInBackground and read later on the UI thread by onPostExecuteImpl
     * and by the invite listener.
     */
    private boolean useMail = false;
    private String mailOfFriend = null;
    private String uidOfFriend = null;
    private String inquiryMode = null;
    public QueryFriendInfo(Activity context) {
        super(context, context.getString(R.string.general_loading));
    }

    @Override
    protected DataFromServer doInBackground(Object... params) {
        useMail = (Boolean) params[0];
        mailOfFriend = (String) params[1];
        uidOfFriend = (String) params[2];
        inquiryMode = (String) params[3];

        return HttpRestHelper.submitGetFriendInfoToServer(useMail, mailOfFriend, uidOfFriend,inquiryMode);
    }

    @Override
    protected void onPostExecuteImpl(Object returnValue) {
        Log.e("TAG", "onPostExecuteImpl: "+returnValue );
        // Only an empty string triggers the toast. A null result goes on to the else branch, where
        // retUser stays null and a not-found dialog is shown.
        if("".equals(returnValue)){
            Toast.makeText(context,R.string.find_friend_hit,Toast.LENGTH_SHORT).show();
        }else {

            // 解析返回的Json对象
            RosterElementEntity retUser = returnValue != null ? HttpRestHelper.parseGetFriendInfoFromServer((String) returnValue) : null;

            // Unlike the chatting variant, any user that parses successfully opens the friend-info
            // screen; no "code" field is checked.
            if (retUser != null) {
                ((Activity) context).startActivity(IntentFactory.createFriendInfoIntent((Activity) context, retUser));
            } else {
                // A mail lookup offers to invite mailOfFriend. A uid lookup shows a tip whose only
                // button just closes it.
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
                            .setNegativeButton(R.string.general_ok, null).show();
                }
            }


        }
    }
}
