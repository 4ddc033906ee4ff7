/*
 * Account settings screen that shows the local user's uid, mail and phone, links to the password,
 * email and phone binding screens, and manages account self-destruction through
 * HttpRestHelper.submitDestroyDToServer. A single task class, DestroySubmitAsyncTask, serves three
 * requests chosen by the shared ActionId field, each carrying the shared verifyBean. Opening the
 * screen queries the stored period (35), choosing a period in the dialog sends a time (34), and
 * confirming deletion destroys the account now (33). The task reads both fields in its background
 * step, so callers must set them before sendAccountSelfDestruction. The result handler parses the
 * server JSON, shows the period as a month label, and keeps it in sd2 to pre-check the dialog, or
 * returns to AppStart after a deletion.
 */
package com.renvovan.rainbowchat.logic.more;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.chenzhou.qx.library.PreferencesUtils;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.dto.DestroyDto;
import com.renvovan.rainbowchat.logic.launch.AppStart;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.DateUtils;
import com.renvovan.rainbowchat.utils.EmptyUtils;
import com.renvovan.rainbowchat.utils.GsonUtlils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;

public class AccountSetting extends ActivityRoot {
    private TextView set_password,email_add,myPhoneNum;
    private TextView set_month,content,phoneNum;
    private LinearLayout ll_all = null;
    private TextView tvTitle;
    private Button set_phone;
    /**
     * Sent, as its decimal string, as the destruction time when the one-month option is checked.
     */
    public static final int SEND_TYPE_MONTH_1 =1296000000;
    public static final int SEND_TYPE_MONTH_3 = -406967296;
    public static final int SEND_TYPE_MONTH_6 = -406967296;
    public static final int SEND_TYPE_MONTH_12 = -1627869184;
    /**
     * Action ids, turned into integers with Integer.valueOf before sending: 33 destroys now, 34
     * sets a destruction time, and 35 queries the current setting.
     */
    public static final String SEND_TYPE_ActionId = "33";
    public static final String SEND_TYPE_Time_ActionId = "34";
    public static final String GET_TYPE_ActionId = "35";
   /**
    * Holds the last server response whose code was 1.
    */
   private DestroyDto destroyBean;
    /**
     * Starts as the query action so the first request, made from initDatas, reads the saved
     * setting. Other handlers switch it before each of their requests.
     */
    private String ActionId = GET_TYPE_ActionId;
    private TextView btn_destroy_account;
    private ImageView ivLeft;
     /**
      * Request body for the next task run, holding the user id and the destruction time.
      */
     private DestroyDto.DataDTO verifyBean;
    /**
     * Period dialog, kept so that a successful set-time reply can dismiss it.
     */
    private AlertDialog alertDialog;
    private   RosterElementEntity localUser;
    /**
     * Month of the server's destruction time formatted with pattern M, for example "3". It stays
     * null until a successful reply carries a time, and it is used to pre-check the dialog.
     */
    private   String   sd2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.initViews();
        this.initListeners();
        this.initDatas();
    }
    private void initViews() {
        this.customeTitleBarResId = R.id.main_about_titleBar;
        this.setContentView(R.layout.activity_account_setting);
        tvTitle = findViewById(R.id.tvTitle);
        ivLeft = findViewById(R.id.ivLeft);
        phoneNum = findViewById(R.id.phoneNum);
        email_add = findViewById(R.id.email_add);
        myPhoneNum = findViewById(R.id.myPhoneNum);
        content = findViewById(R.id.content);
        set_month = findViewById(R.id.set_month);
        btn_destroy_account = findViewById(R.id.btn_destroy_account);
        set_phone = findViewById(R.id.set_phone);
        localUser = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
        if (localUser.getUser_mail() == null || localUser.getUser_mail().equals("")){
            set_phone.setText(getString(R.string.bind_phone));
        }else {
            set_phone.setText(getString(R.string.change_phone));
        }
        // This check runs after the mail check and sets the same button again. The final label
        // therefore depends only on the phone: null or empty gives the bind text, anything else
        // the change text.
        if (localUser.getUser_phone() == null || localUser.getUser_phone().equals("")){
            set_phone.setText(getString(R.string.bind_phone));
        }else {
            set_phone.setText(getString(R.string.change_phone));
        }
        if (localUser.getUser_phone()!=null){
            myPhoneNum.setText(localUser.getUser_phone());
        }
        if (localUser.getUser_uid()!=null){
            // The trailing spaces pad the value inside its row.
            phoneNum.setText(localUser.getUser_uid() + "   ");
        }
        if (localUser.getUser_mail()!=null){
            email_add.setText(localUser.getUser_mail() + "   ");
        }
        tvTitle.setText(getString(R.string.account));
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first one after onCreate, so this stored userName
        // value replaces the phone number set in initViews.
        myPhoneNum.setText(PreferencesUtils.getString(AccountSetting.this, "userName"));
    }

    private void initListeners() {
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    View.OnClickListener shareOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {


        }
    };

    private void initDatas() {
        // 打开时向服务端查询已设置的自毁期限（ActionId初始为GET_TYPE_ActionId）
        verifyBean = getDestroyData(null);
        // A null time with the initial action 35 makes this first request a lookup, and its reply
        // fills set_month and sd2.
        sendAccountSelfDestruction();
    }

    /**
     * Single click handler wired from the layout. Rows with nothing behind them show the "not yet"
     * toast.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.account:
                showToast();
                break;
            case R.id.setPassword:
                startActivity(new Intent(AccountSetting.this, SettingPasswordActivity.class));
                break;
            case R.id.email:
                startActivity(new Intent(AccountSetting.this, BindEmailActivity.class));
                break;
            case R.id.set_phone:
                startActivity(new Intent(AccountSetting.this, BindPhoneActivity.class));
                break;
            case R.id.safety:
                showToast();
                break;

            case R.id.account_self_destruction:
                LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.data_storage_LL);
                // When given a root, inflate attaches the new views to it and returns that root,
                // and the radio buttons are looked up from it.
                View view2 = getLayoutInflater().inflate(R.layout.account_destroy_time_layout, linearLayout);
                //一个月
                RadioButton rb_one_month = view2.findViewById(R.id.rb_one_month);
                //三个月
                RadioButton rb_three_months = view2.findViewById(R.id.rb_three_months);
                //六个月
                RadioButton rb_six_months = view2.findViewById(R.id.rb_six_months);
                RadioButton rb_twelve_months = view2.findViewById(R.id.rb_twelve_months);


                // Pre-checks the option matching the saved month; for example, sd2 "6" checks only
                // six months. When sd2 is null, no option is checked.
                if (sd2 != null) {
                    if (sd2.equals("1")) {
                        rb_one_month.setChecked(true);
                    } else {
                        rb_one_month.setChecked(false);
                    }
                    if (sd2.equals("3")) {
                        rb_three_months.setChecked(true);
                    } else {
                        rb_three_months.setChecked(false);
                    }
                    if (sd2.equals("6")) {
                        rb_six_months.setChecked(true);
                    } else {
                        rb_six_months.setChecked(false);
                    }
                    if (sd2.equals("12")) {
                        rb_twelve_months.setChecked(true);
                    } else {
                        rb_twelve_months.setChecked(false);
                    }
                }


                // Listeners are attached only after the pre-checking above, so restoring the saved
                // choice sends no request.
                rb_one_month.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The listener also fires when the button is unchecked. In that case
                        // verifyBean keeps its previous value, but a request with action 34 is
                        // still sent.
                        if (isChecked) {
                            // Sends the fixed constant as a decimal string, while the other three
                            // options send the output of DateUtils.dataOne.
                            verifyBean = getDestroyData(String.valueOf(SEND_TYPE_MONTH_1));
                        }
                        ActionId = SEND_TYPE_Time_ActionId;
                        sendAccountSelfDestruction();
                    }
                });
                //三个月
                rb_three_months.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            verifyBean = getDestroyData(DateUtils.dataOne("3"));
                        }
                        ActionId = SEND_TYPE_Time_ActionId;
                        sendAccountSelfDestruction();
                    }
                });
                //六个月
                rb_six_months.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            verifyBean = getDestroyData(DateUtils.dataOne("6"));
                        }
                        ActionId = SEND_TYPE_Time_ActionId;
                        sendAccountSelfDestruction();
                    }
                });
                rb_twelve_months.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            verifyBean = getDestroyData(DateUtils.dataOne("12"));
                        }
                        ActionId = SEND_TYPE_Time_ActionId;
                        sendAccountSelfDestruction();
                    }
                });
                // Kept in alertDialog so that a successful set-time reply can dismiss it.
                alertDialog = new AlertDialog.Builder(this)
                        .setView(view2).show();
                break;
            case R.id.security:
                showToast();
                break;

        }
    }

    //发送账户自毁
    private void sendAccountSelfDestruction() {
        // Each call creates a new cached thread pool to run one task.
        new DestroySubmitAsyncTask().executeOnExecutor(Executors.newCachedThreadPool());
    }

    public void onClickDestroy(View view) {
        new AlertDialog.Builder(this).setTitle(R.string.account_destroy_title)
                .setMessage(R.string.destruct_delete).setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The action and an empty time are set before the request is sent, because the
                // task reads both in the background.
                ActionId = SEND_TYPE_ActionId;
                verifyBean = getDestroyData("");
                sendAccountSelfDestruction();
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.general_no, null).show();
    }

    /**
     * Builds a request body with the local user's uid and the given time. The time is null for the
     * opening query, empty for destroy, and a value for set-time.
     */
    public DestroyDto.DataDTO getDestroyData(String time) {
        DestroyDto.DataDTO bean = new DestroyDto.DataDTO();
        Log.e("TAG", "getDestroyData: " + time );
        bean.setUser_id(MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo().getUser_uid());
        bean.setDestruction_time(time);
        return bean;
    }

    private void refresh() {
        finish();
        Intent intent = new Intent(this, AccountSetting.class);
        startActivity(intent);
    }

    private void showToast() {
        Toast.makeText(this, getString(R.string.not_yet), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the submitting text while it runs. The background step posts verifyBean with ActionId
     * converted to an int.
     */
    protected  class DestroySubmitAsyncTask extends DataLoadingAsyncTask<String, Integer, DataFromServer> {
        public DestroySubmitAsyncTask() {
            super(AccountSetting.this, AccountSetting.this.$$(R.string.general_submitting));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected  DataFromServer doInBackground(String... strings) {
            Log.e("TAG", "doInBackground: " + ActionId );
            // Integer.valueOf throws NumberFormatException for non-numeric text, and each of the
            // three action constants is numeric.
            return HttpRestHelper.submitDestroyDToServer(verifyBean, Integer.valueOf(ActionId));
        }

        @Override
        protected void onPostExecute(DataFromServer dataFromServer) {
            super.onPostExecute(dataFromServer);
        }

        @Override
        protected void onPostExecuteImpl(Object dataFromServer) {
            if (dataFromServer != null) {
                String result = (String) dataFromServer;
                // The reply is cast to String and passed through HttpRestHelper.parseVCFromServer
                // before Gson maps it to DestroyDto.
                DestroyDto bean = GsonUtlils.jsonToBean(HttpRestHelper.parseVCFromServer(result), DestroyDto.class);
                HttpRestHelper.parseVCFromServer(result);
                if (!EmptyUtils.isEmpty(bean)) {
                    // Code -1 shows the server message as an error, 1 means success, and -3 shows
                    // the message as a failure. Any other code, an empty bean or a null reply
                    // falls through to the generic error dialog at the end.
                    if (bean.getCode() == -1) {
                        new AlertDialog.Builder(AccountSetting.this).setTitle(R.string.form_error_message)
                                .setMessage(bean.getMsg()).setPositiveButton(R.string.general_ok, null)
                                .setNegativeButton(R.string.general_cancel, null).show();
                        return;
                    } else if (bean.getCode() == 1) {
                        destroyBean = bean;
                        // After a destroy, the user is sent to AppStart and this screen closes.
                        if (ActionId.equals(SEND_TYPE_ActionId)) {
                            Intent intent = new Intent(AccountSetting.this, AppStart.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // The time is read as epoch milliseconds, and pattern M gives the
                            // calendar month of that moment without padding: a date in March gives
                            // "3". Only "1", "3", "6" and "12" change the label; other months
                            // leave it as it was.
                            SimpleDateFormat format = new SimpleDateFormat("M");
                            if (bean.getData().getDestruction_time() != null) {
                                sd2 = format.format(new Date(Long.parseLong(String.valueOf(bean.getData().getDestruction_time()))));
                                Log.e("TAG", "onPostExecuteImpl: " + sd2 );
                                if (sd2.equals("1")) {
                                    set_month.setText(R.string.month_a);
                                }
                                if (sd2.equals("3")) {
                                    set_month.setText(R.string.month_c);
                                }
                                if (sd2.equals("6")) {
                                    set_month.setText(R.string.month_g);
                                }
                                if (sd2.equals("12")) {
                                    set_month.setText(R.string.month_l);
                                }
                            }
                            // Only a set-time reply closes the dialog. The opening query (35)
                            // opens no dialog, so alertDialog can still be null at that point.
                            if (ActionId.equals(SEND_TYPE_Time_ActionId)) {
                                alertDialog.dismiss();
                            }
                        }
                        return;
                    } else if (bean.getCode() == -3) {
                        new AlertDialog.Builder(AccountSetting.this).setTitle(R.string.general_faild).setMessage(bean.getMsg())
                                .setPositiveButton(R.string.general_ok, null).show();
                        return;
                    }
                }
            }

            // Reached for a null reply, an empty bean, or any code other than -1, 1 and -3.
            new AlertDialog.Builder(AccountSetting.this).setTitle(R.string.general_error)
                    .setMessage(R.string.form_error_message).setPositiveButton(R.string.general_ok, null)
                    .setNegativeButton(R.string.general_cancel, null).show();
        }
    }
}
