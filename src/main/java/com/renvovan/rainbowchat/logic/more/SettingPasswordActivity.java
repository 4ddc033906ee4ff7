/*
 * Password-change screen: shows the local user's id, validates the old, new and repeated password
 * fields, and submits the change on a background task. The submit button runs checkPasswordValide
 * and, only if it passes, starts DataAsyncTask. It passes an action code, both passwords and the
 * user id as untyped parameters. The task calls HttpRestHelper off the main thread, then turns the
 * server's string reply into a toast and closes the screen whatever the outcome.
 */
package com.renvovan.rainbowchat.logic.more;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;

public class SettingPasswordActivity extends DataLoadableActivity {
    private TextView tvTitle;
    private ImageView ivLeft;
    private TextView userID;
    private LinearLayout ll_all = null;
    private EditText oldPswView;
    private EditText newPswView;
    private EditText reNewPswView;
    private Button btnLogin;
    /**
     * Action code passed as params[0] to DataAsyncTask. doInBackground treats 0 as a failed no-op
     * and returns null for any other unknown value.
     */
    private static final int IS_CHANGE_PASSWORD = 1;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_set_password);
        this.tvTitle = (TextView) findViewById(R.id.tvTitle);
        this.ivLeft = (ImageView) findViewById(R.id.ivLeft);

        userID = (TextView) findViewById(R.id.userID);//UID
        oldPswView = (EditText) findViewById(R.id.etUsername);
        newPswView = (EditText) findViewById(R.id.etPassword);
        reNewPswView = (EditText) findViewById(R.id.etConfirmPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);

        // getLocalUserInfo must return a non-null user here; it is dereferenced directly when the
        // id label is filled.
        RosterElementEntity localUserInfo = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
        userID.setText(this.getString(R.string.userid) + ":" + localUserInfo.getUser_uid());

        tvTitle.setText(getString(R.string.login_password));

        // initListeners is called from initViews itself, after every view it wires has been found.
        initListeners();
    }

    View.OnClickListener shareOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    @Override
    protected void initListeners() {
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Editable contents go into the task as they are and become Strings only in
                // doInBackground, through String.valueOf. The user id is read from the client
                // manager again at click time.
                if (checkPasswordValide(oldPswView, newPswView, reNewPswView)) {
                    DataAsyncTask dl = new DataAsyncTask();
                    dl.execute(IS_CHANGE_PASSWORD,
                            oldPswView.getText(),
                            newPswView.getText(),
                            MyApplication.getInstance(SettingPasswordActivity.this).getIMClientManager().getLocalUserInfo().getUser_uid());
                }
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only the first broken rule is
     * reported. Each field must be non-empty, the new password must equal the repeat, it must be
     * at least 6 characters, and it must differ from the old one. Example: old abc123 with new and
     * repeat abc12 passes the empty and equality checks, then fails the length check because 5 <
     * 6.
     */
    private boolean checkPasswordValide(TextView oldPswView, TextView newPswView, TextView reNewPswView) {
        String oldPsw = String.valueOf(oldPswView.getText());
        String newPsw = String.valueOf(newPswView.getText());
        String reNewPsw = String.valueOf(reNewPswView.getText());

        if (CommonUtils.isStringEmpty(oldPsw)) {
            oldPswView.setError($$(R.string.user_info_update_user_psw_invalid_hint1));
            return false;
        }
        if (CommonUtils.isStringEmpty(newPsw)) {
            newPswView.setError($$(R.string.user_info_update_user_psw_invalid_hint2));
            return false;
        }
        if (CommonUtils.isStringEmpty(reNewPsw)) {
            reNewPswView.setError($$(R.string.user_info_update_user_psw_invalid_hint3));
            return false;
        }
        // A mismatch marks both new-password fields, since the check cannot tell which of the two
        // entries differs.
        if (!newPsw.equals(reNewPsw)) {
            newPswView.setError($$(R.string.user_info_update_user_psw_new_psw_not_equal));
            reNewPswView.setError($$(R.string.user_info_update_user_psw_new_psw_not_equal));
            return false;
        }

        if (newPsw.length() < 6) {
            newPswView.setError($$(R.string.user_info_update_user_psw_length));
            return false;
        }
        if (oldPsw.equals(newPsw)) {
            newPswView.setError($$(R.string.user_info_update_user_psw_old_equal_new));
            return false;
        }

        return true;
    }

    /**
     * DataLoadableActivity hooks left inert: this screen loads nothing on start and submits only
     * through DataAsyncTask.
     */
    @Override
    protected DataFromServer queryData(String... dataParams) {
        return null;
    }

    @Override
    protected void refreshToView(Object o) {

    }

    /**
     * Keeps the params array and the action code in fields, so onPostExecuteImpl, which receives
     * only the result, can tell which action produced it.
     */
    protected class DataAsyncTask extends DataLoadingAsyncTask<Object, Integer, DataFromServer> {
        private int sysActionConst = 0;
        private Object[] params = null;

        public DataAsyncTask() {
            super(SettingPasswordActivity.this, $$(R.string.general_submitting));
        }

        @Override
        protected DataFromServer doInBackground(Object... params) {
            this.params = params;
            // params[0] must be an Integer; any other type makes this cast throw
            // ClassCastException.
            sysActionConst = (Integer) params[0];

            if (sysActionConst == IS_CHANGE_PASSWORD) {
                Log.e("修改密码：", "doInBackground: " + (String) params[3]);
                return HttpRestHelper.submitUserPasswordModifiyToServer(String.valueOf(params[1]),
                        String.valueOf(params[2]), String.valueOf((String) params[3]));
            } else if (sysActionConst == 0) {
                DataFromServer dfs = new DataFromServer();
                dfs.setSuccess(false);
                return dfs;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecuteImpl(Object result) {
            int resultText;
            // The result is read as a String. "1" means success; "2" during a password change
            // means the old password was wrong. Anything else, including null, gives the generic
            // error text, since equals on a literal is false for null.
            String r = (String) result;
            resultText = "1".equals(r) ? R.string.user_info_update_success : R.string.general_error;
            // 修改密码时的旧密码不正确
            if (sysActionConst == IS_CHANGE_PASSWORD
                    && "2".equals(r)) {
                resultText = R.string.user_info_update_user_psw_old_psw_false;
            }
            Toast.makeText(SettingPasswordActivity.this, resultText, Toast.LENGTH_LONG).show();
            // The screen closes after every outcome, so after a wrong old password the user has to
            // reopen it to try again.
            finish();
        }
    }
}
