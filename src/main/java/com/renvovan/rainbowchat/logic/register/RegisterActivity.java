/*
 * Registration form that reads the account name, mode and area code passed from the previous
 * screen. It checks nickname, password, confirmation and agreement, then submits a UserRegisterDTO
 * in the background. The intent extras are read once in initViews, then used by getFormData on
 * submit and by the login step afterwards. fireSave runs the checks in order and starts
 * RegisterSubmitAsyncTask only when all pass. The task's result either shows a dialog or logs in
 * with the registered name through LoginHelper.
 */
package com.renvovan.rainbowchat.logic.register;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.launch.loginimpl.LoginHelper;
import com.renvovan.rainbowchat.logic.register.bean.UserRegisterDTO;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.LaguageHelper;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;

/**
 * 注册页面（包括填写昵称、密码、邮箱等注册信息的页面）.
 */
public class RegisterActivity extends DataLoadableActivity {
    private TextView txtNickname = null;
    private TextView txtEmail = null;
    private TextView txtPassword = null;
    private TextView txtConformPassword = null;
    private RadioButton cbMan = null;
    private RadioButton cbWomen = null;
    private CheckBox cbAgreeLisence = null;
    private Button btnLookCaluse = null;
    private Button btnSubmit = null;
    private Button btnCancel = null;
    private ImageView ivLeft;
    private TextView tvTitle;

    /**
     * Mode from the type extra. Only "1" files userName as a phone number in getFormData; any
     * other value files it as an email. It is also passed to the login step.
     */
    private String logintype = "1";
    private String userName;
    /**
     * Area code label text from the previous screen under the "area=" key, e.g. "+86"; stays empty
     * if that extra is absent.
     */
    private String area = "";
    /**
     * Same key value "userName" that PhoneCodeActivity writes as a literal.
     */
    public static final String INTENT_KEY_UserName = "userName";

    @Override

    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.register_form);
        // Reuses PhoneCodeActivity's status bar setup so this screen also draws under a
        // transparent status bar.
        PhoneCodeActivity.fullScreen(RegisterActivity.this);
        // 注册表格填写界面，不需要页面一创建就发起异步加载数据时，这里特意禁用即可
        setLoadDataOnCreate(false);
        txtNickname = (TextView) findViewById(R.id.resigter_form_nicknameEdit);
        txtEmail = (TextView) findViewById(R.id.register_form_emailEdit);
        txtPassword = (TextView) findViewById(R.id.register_form_passwordEdit);
        txtConformPassword = (TextView) findViewById(R.id.register_form_conformPswEdit);
        cbMan = (RadioButton) findViewById(R.id.register_form_manCb);
        cbWomen = (RadioButton) findViewById(R.id.register_form_womanCb);
        cbAgreeLisence = (CheckBox) findViewById(R.id.register_form_agreeLisenseCb);
        btnLookCaluse = (Button) findViewById(R.id.register_form_to_clause);
        btnSubmit = (Button) findViewById(R.id.register_form_submitBtn);
        btnCancel = (Button) findViewById(R.id.register_form_cancelBtn);
        ivLeft = findViewById(R.id.ivLeft);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.register_form_title));

        if (getIntent().getStringExtra(INTENT_KEY_UserName) != null) {
            userName = getIntent().getStringExtra(INTENT_KEY_UserName);
        }
        if (getIntent().getStringExtra(PhoneCodeActivity.INTENT_KEY_TYPE) != null) {
            logintype = getIntent().getStringExtra(PhoneCodeActivity.INTENT_KEY_TYPE);
        }
        if (getIntent().getStringExtra("area=") != null) {
            area = getIntent().getStringExtra("area=");
        }

        // 本页面不需要加载基本数据
    }

    @Override
    protected void initListeners() {
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.this.finish();
            }
        });
        // "注册协议"按钮
        btnLookCaluse.setOnClickListener(new View.OnClickListener() {
            // Opens the agreement page in the web screen. It picks the Chinese URL when the device
            // language is Simplified Chinese and the English one otherwise.
            @Override
            public void onClick(View v) {
                // 打开协议页面
                startActivity(IntentFactory.createCommonWebActivity2Intent(RegisterActivity.this,
                        LaguageHelper.isChinese_SimplifiedChinese() ? MyApplication.RBCHAT_REGISTER_AGREEMENT_CN_URL : MyApplication.RBCHAT_REGISTER_AGREEMENT_EN_URL, $$(R.string.register_form_view_look_caluse_simple), true));
            }
        });
        //注册
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fireSave();
            }
        });
        //取消
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RegisterActivity.this.finish();
            }
        });
    }

    /**
     * 数据组装
     * 通过UI组件值构建一个注册对象
     * @return
     */
    public UserRegisterDTO getFormData() {
        UserRegisterDTO u = new UserRegisterDTO();
        u.setNickname(String.valueOf(txtNickname.getText()));
        u.setArea(area);
        // Only the exact value "1" stores userName as a phone; any other mode, such as "2", stores
        // it as an email.
        if (logintype.equals("1")) {
            u.setUser_phone(userName);
        } else {

            u.setUser_mail(userName);
        }
        u.setUser_psw(String.valueOf(txtPassword.getText()));
        // Sex is "1" only when the man button is checked, so a form with neither button checked
        // sends "0".
        u.setUser_sex(cbMan.isChecked() == true ? "1" : "0");

        return u;
    }

    /**
     * 用户提交保存.
     */
    private void fireSave() {
        // 昵称不能为空
        final String nickName = String.valueOf(txtNickname.getText()).trim();
        // Checks run in this order. The first one that fails sets an error on its field and
        // returns, so only one error shows per tap.
        if (nickName.length() <= 0) {
            txtNickname.setError($$(R.string.register_form_valid_nick_name));
            return;
        }
        // 密码不能为空
        final String psw = String.valueOf(txtPassword.getText()).trim();
        if (psw.length() <= 0) {
            txtPassword.setError($$(R.string.register_form_valid_psw));
            return;
        }
        // 确认密码和密码应是一致的
        String conformPsw = String.valueOf(txtPassword.getText());
        // Compares the untrimmed password with the confirmation text exactly. So "abc " against
        // "abc" fails, even though the trimmed password passed the empty check.
        if (conformPsw != null && !conformPsw.equals(String.valueOf(txtConformPassword.getText()))) {
            txtConformPassword.setError($$(R.string.register_form_valid_psw_not_same));
            return;
        }
        // 是否同意"注册协议"
        if (!cbAgreeLisence.isChecked()) {
            cbAgreeLisence.setError($$(R.string.register_form_valid_agree_role));
            return;
        }
        // 通过合法输入校验后的实际处理逻辑
        new RegisterSubmitAsyncTask().executeOnExecutor(Executors.newCachedThreadPool());
    }


    protected class RegisterSubmitAsyncTask extends DataLoadingAsyncTask<String, Integer, DataFromServer> {
        private UserRegisterDTO registerData = null;

        public RegisterSubmitAsyncTask() {
            super(RegisterActivity.this, $$(R.string.general_submitting));
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Disabled during the request to block duplicate submissions; onPostExecute enables it
            // again.
            btnSubmit.setEnabled(false);
        }

        @Override
        protected DataFromServer doInBackground(String... params) {
            // 网络请求上传服务端保存
            registerData = getFormData();
            DataFromServer returnValue = HttpRestHelper.submitRegisterToServer(registerData);
            return returnValue;
        }

        @Override
        protected void onPostExecute(DataFromServer dataFromServer) {
            super.onPostExecute(dataFromServer);
            btnSubmit.setEnabled(true);
        }

        @Override
        protected void onPostExecuteImpl(Object dataFromServer) {
            // A reply of "0" shows a dialog and keeps the user here. Any other non-empty reply
            // starts a login with the stored userName, an empty password and logintype, and the
            // observer runs the post-login step when notified. A null reply or an empty result
            // falls through to the error dialog.
            if (dataFromServer != null) {
                String returnValue = (String) dataFromServer;
                String result = HttpRestHelper.parseRegisterFromServer(returnValue);
                // 服务端保存且通信都成功！
                if (!CommonUtils.isStringEmpty(result)) {
                    if (result.equals("0")) {
                        new AlertDialog.Builder(RegisterActivity.this)
                                .setTitle(R.string.hint)
                                .setMessage(R.string.register_success_title)
                                .setPositiveButton(R.string.general_ok, null)
                                .setNegativeButton(R.string.general_cancel, null)
                                .show();
                        return;
                    } else {
                        // local登录
                        Observer loginObserver = new Observer() {
                            @Override
                            public void update(Observable o, Object arg) {
                                // Runs when the login task notifies this observer, handing control
                                // to the shared post-login handling.
                                LoginHelper.afterLoginIMServerSucess(RegisterActivity.this);
                            }
                        };
                        new LoginHelper.Login$CheckUpdateAsyc(RegisterActivity.this, LoginHelper.constructLoginInfo
                                (RegisterActivity.this, userName, "", logintype), null, loginObserver).execute();
                        return;
                    }
                }
            }
            // 显示服务端保存失败的原因
            new AlertDialog.Builder(RegisterActivity.this)
                    .setTitle(R.string.general_error)
                    .setMessage(R.string.register_form_error_message)
                    .setPositiveButton(R.string.general_ok, null)
                    .setNegativeButton(R.string.general_cancel, null)
                    .show();
        }
    }
    @Override
    protected DataFromServer queryData(String... params) {
        return null;
    }

    @Override
    protected void refreshToView(Object dataFromServer) {
    }

}
