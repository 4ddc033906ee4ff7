/*
 * Shows privacy switches for how other users may find or add the current user, loads their state
 * from the server and uploads each change. initViews and onResume call fireSave, which runs
 * VCodeSubmitAsyncTask to fetch the settings by user id and ActionId and then sets the switches
 * from the reply. The first reply with code 1 clears isFirst. After that, each switch listener
 * builds a one-item VerifyBean.DataDTO into verifyBean and calls sendVerify, which starts
 * VCodeVerifySubmitAsyncTask to upload that bean. The listeners and both tasks share the string
 * fields, ActionId and isFirst, and the master switch cascades its state to the item switches.
 */
package com.renvovan.rainbowchat.logic.more;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.chenzhou.qx.library.PreferencesUtils;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.android.widget.countypicker.countrypicker.Country;
import com.selsatec.android.widget.countypicker.countrypicker.Language;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.more.bean.VerifyBean;
import com.renvovan.rainbowchat.logic.register.bean.VerificationCodePostBean;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.EmptyUtils;
import com.renvovan.rainbowchat.utils.GsonUtlils;

import java.io.IOException;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class FriendVerifyActivity extends DataLoadableActivity {

    private TextView tvTitle;
    private ImageView ivLeft;
    /**
     * Each holds "0" for off or "1" for on, as set by its switch listener, and stays null until
     * that switch first changes; the setVerify*Data methods copy these values into the outgoing
     * bean.
     */
    private String all = null, mail = null, phone = null, qrcode = null, card = null, group,
            username = null, communication;
    /**
     * Compared with the server's strings in VCodeSubmitAsyncTask: all_refuse equal to
     * VerifyStatusOff turns everything off, and each other item is on only when it equals
     * VerifyStatusOpen.
     */
    private final String VerifyStatusOff = "0", VerifyStatusOpen = "1";
    private CheckBox switch_add_me_way, switch_ant_number, switch_ant_username, switch_name_card, switch_qrcode, switch_group, switch_mail;
    /**
     * Holds the last one-item bean built by a switch listener; each VCodeVerifySubmitAsyncTask
     * copies it when constructed.
     */
    private VerifyBean.DataDTO verifyBean = null;
    /**
     * ActionId goes with both requests; it starts at "1" and every switch listener sets it to "2",
     * so a fetch started after any toggle sends "2". type records the calling screen and defaults
     * to "1".
     */
    private String ActionId = "1", type = "1";
    Country country;
    /**
     * Blocks uploads from the listeners until the first fetch with code 1 has set the switches, so
     * those programmatic setChecked calls are not sent back to the server. If every fetch fails it
     * stays true and toggles are never sent.
     */
    private boolean isFirst =true;
    /**
     * Only counts sendVerify calls for its log line.
     */
    int i = 0;

    /**
     * Preferences key under which the QR switch state is also stored as a boolean, so it can be
     * read locally without a request.
     */
    public final static String QR_KEY_TYPE = "qr_for_friend";
    /** Intent传入参数key：标识用户是从哪个界面来的 */
    public final static String INTENT_KEY_TYPE = "tpye";
    /**
     * Only LOGIN and REGISTER change the title in initViews; RETRIEVE or any other value keeps the
     * layout's title.
     */
    public final static String INTENT_KEY_TYPE_LOGIN = "1";
    public final static String INTENT_KEY_TYPE_REGISTER = "2";
    public final static String INTENT_KEY_TYPE_RETRIEVE = "3";

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_friend_verify);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        ivLeft  = (ImageView) findViewById(R.id.ivLeft);
        switch_add_me_way = (CheckBox) findViewById(R.id.switch_add_me_way);
        switch_ant_number= (CheckBox) findViewById(R.id.switch_ant_number);
        switch_ant_username= (CheckBox) findViewById(R.id.switch_ant_username);
        switch_name_card= (CheckBox) findViewById(R.id.switch_name_card);
        switch_qrcode= (CheckBox) findViewById(R.id.switch_qrcode);
        switch_group= (CheckBox) findViewById(R.id.switch_group);
        switch_mail= (CheckBox) findViewById(R.id.switch_mail);
        // Settings are loaded by fireSave below rather than by the base class, which is why
        // queryData and refreshToView do nothing.
        setLoadDataOnCreate(false);
        // With no extra, type keeps its default "1" and takes the same path as
        // INTENT_KEY_TYPE_LOGIN.
        if (getIntent().getStringExtra(INTENT_KEY_TYPE) != null){
            type = getIntent().getStringExtra(INTENT_KEY_TYPE);
        }
        /* 隐私设置*/
        if (type.equals(INTENT_KEY_TYPE_LOGIN)){
            tvTitle.setText(R.string.my_priavt);
            // Both branches leave ActionId at "1", so the first fetch sends "1" whichever screen
            // opened this one.
            ActionId = String.valueOf(1);
        }/*手机注册界面*/
        else if (type.equals(INTENT_KEY_TYPE_REGISTER)){
            tvTitle.setText(R.string.phone_register);
            ActionId = String.valueOf(1);
        }

        // Failures are only printed and the screen carries on.
        try {
            Country.load(this, Language.ENGLISH);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The fetch runs in the background, and its result is applied on the main thread after
        // initListeners has attached the listeners, so the switch updates it makes pass through
        // them; isFirst keeps those updates from being uploaded.
        fireSave();

        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the settings on every resume. By then isFirst may be false, so any switch the
        // refresh flips also sends its own update.
        fireSave();
    }

    @Override
    public void initListeners(){
        switch_add_me_way.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ActionId = "2";
                // Cascades to the six item switches: off unchecks and locks them, on checks and
                // unlocks them. Each setChecked that changes a state runs that switch's listener
                // at once, so with isFirst false, turning this off while five listened items are
                // on first sends five one-item updates and then this listener's all_refuse "0"
                // update. switch_group has no listener here and sends nothing.
                if (!isChecked) {
                    switch_ant_number.setChecked(false);
                    switch_ant_username.setChecked(false);
                    switch_name_card.setChecked(false);
                    switch_qrcode.setChecked(false);
                    switch_group.setChecked(false);
                    switch_mail.setChecked(false);
                    switch_ant_number.setClickable(false);
                    switch_ant_username.setClickable(false);
                    switch_name_card.setClickable(false);
                    switch_qrcode.setClickable(false);
                    switch_group.setClickable(false);
                    switch_mail.setClickable(false);
                    all = "0";
                } else {
                    all = "1";
                    switch_ant_number.setChecked(true);
                    switch_ant_username.setChecked(true);
                    switch_name_card.setChecked(true);
                    switch_qrcode.setChecked(true);
                    switch_group.setChecked(true);
                    switch_mail.setChecked(true);
                    switch_ant_number.setClickable(true);
                    switch_ant_username.setClickable(true);
                    switch_name_card.setClickable(true);
                    switch_qrcode.setClickable(true);
                    switch_group.setClickable(true);
                    switch_mail.setClickable(true);
                }
                // Built after the cascade, so it replaces whatever bean the item listeners left in
                // verifyBean.
                verifyBean = setVerifyAllData();

                if (!isFirst){
                    Log.e("TAG", "onCheckedChanged: 点击All开关");
                    sendVerify();
                }
                if (!buttonView.isPressed()){


                }

            }
        });

        // Every item listener follows the same steps: set ActionId to "2", store "0" or "1", build
        // a bean with only that item and the user id, and upload it unless isFirst is set.
        switch_mail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ActionId = "2";
                if (!isChecked){
                    mail ="0";
                }else {
                    mail ="1";
                }
                verifyBean = setVerifyMailData();

                if (!isFirst){
                    sendVerify();
                    Log.e("TAG", "onCheckedChanged: switch_mail" );
                }

            }
        });

        switch_ant_number.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ActionId = "2";
                    Log.e("TAG", "onCheckedChanged: switch_ant_number"+isChecked);

                if (!isChecked){
                    phone ="0";
                }else {
                    phone ="1";
                }
                verifyBean = setVerifyPhoneData();

                if (!isFirst){
                    sendVerify();

                }
            }
        });

        switch_ant_username.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ActionId = "2";
                if (!isChecked){
                    username ="0";
                }else {
                    username ="1";
                }
                verifyBean = setVerifyusernameData();

                if (!isFirst){
                    sendVerify();
                    Log.e("TAG", "onCheckedChanged: switch_ant_username" );
                }


            }
        });

        switch_name_card.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ActionId = "2";
                if (!isChecked){
                    card ="0";
                }else {
                    card ="1";
                }
                verifyBean = setVerifyCardData();

                if (!isFirst){
                    sendVerify();
                    Log.e("TAG", "onCheckedChanged: switch_name_card" );
                }

            }
        });

        switch_qrcode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ActionId = "2";
                if (!isChecked){
                    // The boolean is written even while isFirst blocks the upload, so the
                    // preference follows the server's value after each fetch and the user's choice
                    // after each tap.
                    PreferencesUtils.putBoolean(FriendVerifyActivity.this, QR_KEY_TYPE, false);
                    qrcode ="0";
                }else {
                    PreferencesUtils.putBoolean(FriendVerifyActivity.this, QR_KEY_TYPE, true);
                    qrcode ="1";
                }
                verifyBean = setVerifyQRcodeData();

                if (!isFirst){
                    sendVerify();
                    Log.e("TAG", "onCheckedChanged: switch_qrcode" );
                }


            }
        });
        // Back arrow closes the screen without any further request.
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendVerifyActivity.this.finish();
            }
        });
    }

    public void click(View v) {

    }

    @Override
    protected void onDestroy() {
        // Pairs with Country.load in initViews.
        Country.destroy();
        super.onDestroy();
    }



    @Override
    protected void refreshToView(Object dataObj) {

    }

    @Override
    protected DataFromServer queryData(String... params) {
        // Returns null because loading goes through the two task classes, not this hook.
        return null;
    }
    /**
     * 设置all_refuse
     */
    public VerifyBean.DataDTO setVerifyAllData(){
        // Only the user id and all_refuse are set; other fields stay as the DataDTO constructor
        // leaves them, so each request carries one change. The five item builders below work the
        // same way.
        VerifyBean.DataDTO dataDTO=new VerifyBean.DataDTO();

        dataDTO.setUser_id(MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo().getUser_uid());

        dataDTO.setAll_refuse(all);

        return dataDTO;
    }
    /**
     * 设置名片
     */
    public VerifyBean.DataDTO setVerifyCardData(){
        VerifyBean.DataDTO dataDTO=new VerifyBean.DataDTO();

        dataDTO.setUser_id(MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo().getUser_uid());

        dataDTO.setCard(card);
        return dataDTO;
    }
    /**
     * 设置手机号
     */
    public VerifyBean.DataDTO setVerifyPhoneData(){
        VerifyBean.DataDTO dataDTO=new VerifyBean.DataDTO();
        dataDTO.setPhone(phone);
        dataDTO.setUser_id(MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo().getUser_uid());
        return dataDTO;
    }
    /**
     * 设置邮箱
     */
    public VerifyBean.DataDTO setVerifyMailData(){
        VerifyBean.DataDTO dataDTO=new VerifyBean.DataDTO();
        dataDTO.setMail(mail);
        dataDTO.setUser_id(MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo().getUser_uid());
        return dataDTO;
    }
    /**
     * 设置二维码
     */
    public VerifyBean.DataDTO setVerifyQRcodeData(){
        VerifyBean.DataDTO dataDTO=new VerifyBean.DataDTO();
        dataDTO.setQrcode(qrcode);
        dataDTO.setUser_id(MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo().getUser_uid());
        return dataDTO;
    }
    /**
     * 设置用户名
     */
    public VerifyBean.DataDTO setVerifyusernameData(){
        VerifyBean.DataDTO dataDTO=new VerifyBean.DataDTO();
        // The username switch is sent in the nickname field.
        dataDTO.setNickname(username);
        dataDTO.setUser_id(MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo().getUser_uid());

        return dataDTO;
    }

    /**
     * 获取表单中各开关的数据，并生成{@link VerifyBean.DataDTO}对象返回。
     *
     * @return {@link VerifyBean.DataDTO}对象
     */
    public VerifyBean.DataDTO getVerifyData(){
        // Puts every stored item value in one bean; items whose switches have not changed since
        // the screen opened are still null here.
        VerifyBean.DataDTO dataDTO=new VerifyBean.DataDTO();

        dataDTO.setUser_id(MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo().getUser_uid());

        dataDTO.setAll_refuse(all);
        dataDTO.setCard(card);
        dataDTO.setPhone(phone);
        dataDTO.setMail(mail);
        dataDTO.setQrcode(qrcode);
        dataDTO.setNickname(username);
        return dataDTO;
    }
    /**
     * 生成只含当前用户id的{@link VerificationCodePostBean}对象返回。
     *
     * @return {@link VerificationCodePostBean}对象
     */
    public VerificationCodePostBean getFormData(){
        // The fetch request needs only the user id; the server's reply supplies the switch values.
        VerificationCodePostBean postBean = null;
        postBean = new VerificationCodePostBean();
        postBean.setUser_id(MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo().getUser_uid());
        return postBean;
    }

    /**
     * Fetches the current settings and applies them to the switches; started by fireSave.
     */
    protected class VCodeSubmitAsyncTask extends DataLoadingAsyncTask<String, Integer, DataFromServer>{
        private VerificationCodePostBean vcData = null;
        public VCodeSubmitAsyncTask(){
            super(FriendVerifyActivity.this, FriendVerifyActivity.this.$$(R.string.general_submitting));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected DataFromServer doInBackground(String... params) {
            // Built on the background thread, and ActionId is read now rather than when the task
            // was created.
            vcData = getFormData();
            Log.e("TAG", "获取: "+vcData.getUser_id());
            // 联网获得服务器返回的最新数据
            return HttpRestHelper.submitVerifyToServer(vcData,ActionId);
        }

        @Override
        protected void onPostExecute(DataFromServer result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPostExecuteImpl(Object result) {
            if(result != null){
                String result1 = (String) result;
                // The reply string goes through parseVCFromServer before Gson maps it to
                // VerifyBean; a null or empty bean falls through to the generic error dialog.
                VerifyBean bean = GsonUtlils.jsonToBean(HttpRestHelper.parseVCFromServer(result1),VerifyBean.class);

                HttpRestHelper.parseVCFromServer(result1);

                if(!EmptyUtils.isEmpty(bean)) {
                    // Code -1 shows the server's message under a form-error title, 1 applies the
                    // settings, -3 shows the server's message as a failure, and any other code
                    // shows a generic error; only code 1 touches the switches or isFirst.
                    if (bean.getCode() == -1) {
                        new AlertDialog.Builder(FriendVerifyActivity.this).setTitle(R.string.form_error_message)
                                .setMessage(bean.getMsg())
                                .setPositiveButton(R.string.general_ok, null).setNegativeButton(R.string.general_cancel, null)
                                .show();
                    } else if(bean.getCode() == 1) {
                        if (bean.getData().getAll_refuse().equals(VerifyStatusOff)){
                            // 全拒绝：将下面6个开关都关闭且不可点击
                            switch_add_me_way.setChecked(false);
                            switch_ant_number.setChecked(false);
                            switch_ant_username.setChecked(false);
                            switch_name_card.setChecked(false);
                            switch_qrcode.setChecked(false);
                            switch_group.setChecked(false);
                            switch_mail.setChecked(false);
                            switch_ant_number.setClickable(false);
                            switch_ant_username.setClickable(false);
                            switch_name_card.setClickable(false);
                            switch_qrcode.setClickable(false);
                            switch_group.setClickable(false);
                            switch_mail.setClickable(false);
                        }else {
                            // Unlocks the items before checking the master switch. If the master
                            // was off, checking it runs its listener, which turns every item on;
                            // the per-item settings below come afterwards and overwrite that with
                            // the server's values.
                            switch_ant_number.setClickable(true);
                            switch_ant_username.setClickable(true);
                            switch_name_card.setClickable(true);
                            switch_qrcode.setClickable(true);
                            switch_group.setClickable(true);
                            switch_mail.setClickable(true);
                            switch_add_me_way.setChecked(true);

                            // Any value other than "1", such as "0", leaves the switch off.
                            if (bean.getData().getPhone().equals(VerifyStatusOpen)){
                                switch_ant_number.setChecked(true);
                            }else {
                                switch_ant_number.setChecked(false);
                            }

                            if (bean.getData().getMail().equals(VerifyStatusOpen)){
                                switch_mail.setChecked(true);
                            }else {
                                switch_mail.setChecked(false);
                            }

                            if (bean.getData().getNickname().equals(VerifyStatusOpen)){
                                switch_ant_username.setChecked(true);
                            }else {
                                switch_ant_username.setChecked(false);
                            }

                            if (bean.getData().getQrcode().equals(VerifyStatusOpen)){
                                switch_qrcode.setChecked(true);
                            }else {
                                switch_qrcode.setChecked(false);
                            }

                            if (bean.getData().getCard().equals(VerifyStatusOpen)){
                                switch_name_card.setChecked(true);
                            }else {
                                switch_name_card.setChecked(false);
                            }


                        }
                        // Cleared only here, after the switches match the server, so later changes
                        // are uploaded.
                        isFirst=false;

                    } else if (bean.getCode() == -3) {
                        new AlertDialog.Builder(FriendVerifyActivity.this).setTitle(R.string.general_faild)
                                .setMessage(bean.getMsg())
                                .setPositiveButton(R.string.general_ok, null)
                                .show();
                    } else {
                        new AlertDialog.Builder(FriendVerifyActivity.this).setTitle(R.string.general_error)
                                .setMessage(R.string.form_error_message)
                                .setPositiveButton(R.string.general_ok, null).setNegativeButton(R.string.general_cancel, null)
                                .show();
                    }
                } else {
                    new AlertDialog.Builder(FriendVerifyActivity.this).setTitle(R.string.general_error)
                            .setMessage(R.string.form_error_message)
                            .setPositiveButton(R.string.general_ok, null).setNegativeButton(R.string.general_cancel, null)
                            .show();
                }
            } else {
                // A null result gets the same generic error dialog.
                new AlertDialog.Builder(FriendVerifyActivity.this).setTitle(R.string.general_error)
                        .setMessage(R.string.form_error_message)
                        .setPositiveButton(R.string.general_ok, null).setNegativeButton(R.string.general_cancel, null)
                        .show();
            }
        }
    }
    /**
     * Pushes the verifyBean held when the task is created, with ActionId. ActionId is read when
     * doInBackground runs.
     */
    protected class VCodeVerifySubmitAsyncTask extends DataLoadingAsyncTask<String, Integer, DataFromServer>{
        /**
         * Set during construction and final, so when the master switch cascades, each of its item
         * updates sends its own item rather than whichever bean was built last.
         */
        private final VerifyBean.DataDTO sendBean = verifyBean;

        public VCodeVerifySubmitAsyncTask(){
            super(FriendVerifyActivity.this, FriendVerifyActivity.this.$$(R.string.general_submitting));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected DataFromServer doInBackground(String... params) {
            // These logs read the shared verifyBean field, which may already hold a newer bean
            // than sendBean.
            Log.e("TAG", "提交名片: "+verifyBean.getCard());
            Log.e("TAG", "提交二维码: "+verifyBean.getQrcode());
            Log.e("TAG", "提交用户名: "+verifyBean.getNickname());
            Log.e("TAG", "提交所有: "+verifyBean.getAll_refuse());
            // 联网提交变更后的设置
            return HttpRestHelper.submitVerifySendToServer(sendBean,ActionId);
        }

        @Override
        protected void onPostExecute(DataFromServer result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPostExecuteImpl(Object result) {
            if(result != null){
                String result1 = (String) result;
                VerifyBean bean = GsonUtlils.jsonToBean(HttpRestHelper.parseVCFromServer(result1),VerifyBean.class);

                HttpRestHelper.parseVCFromServer(result1);

                // Code 1 changes nothing, and no error branch reverts the switches, so the screen
                // keeps the user's choice until the next fetch replaces it.
                if(!EmptyUtils.isEmpty(bean)) {
                    if (bean.getCode() == -1) {
                        new AlertDialog.Builder(FriendVerifyActivity.this).setTitle(R.string.form_error_message)
                                .setMessage(bean.getMsg())
                                .setPositiveButton(R.string.general_ok, null).setNegativeButton(R.string.general_cancel, null)
                                .show();
                    }

                    else if(bean.getCode() == 1) {
                        // 提交成功，无需处理
                    } else if (bean.getCode() == -3) {
                        new AlertDialog.Builder(FriendVerifyActivity.this).setTitle(R.string.general_faild)
                                .setMessage(bean.getMsg())
                                .setPositiveButton(R.string.general_ok, null)
                                .show();
                    } else {
                        new AlertDialog.Builder(FriendVerifyActivity.this).setTitle(R.string.general_error)
                                .setMessage(R.string.form_error_message)
                                .setPositiveButton(R.string.general_ok, null).setNegativeButton(R.string.general_cancel, null)
                                .show();
                    }
                } else {
                    new AlertDialog.Builder(FriendVerifyActivity.this).setTitle(R.string.general_error)
                            .setMessage(R.string.form_error_message)
                            .setPositiveButton(R.string.general_ok, null).setNegativeButton(R.string.general_cancel, null)
                            .show();
                }
            } else {
                new AlertDialog.Builder(FriendVerifyActivity.this).setTitle(R.string.general_error)
                        .setMessage(R.string.form_error_message)
                        .setPositiveButton(R.string.general_ok, null).setNegativeButton(R.string.general_cancel, null)
                        .show();
            }
        }
    }
    Runnable  runnable;
    Handler handler = new Handler();
    /**
     * Each call makes a new cached thread pool to run one fetch task; fetches from initViews and
     * onResume can overlap, and each one re-applies the switches when its result arrives.
     */
    private  void  fireSave() {
        VCodeSubmitAsyncTask task = new VCodeSubmitAsyncTask();
        task.executeOnExecutor(Executors.newCachedThreadPool());


    }

    /**
     * 表单改变数据提交请求
     */
    private void sendVerify() {

        Log.e("TAG", "onCheckedChanged: 开始提交"+ i++);
        // The task copies verifyBean when it is constructed, so each listener builds verifyBean
        // before calling this method.
        VCodeVerifySubmitAsyncTask task = new VCodeVerifySubmitAsyncTask();
        task.executeOnExecutor(Executors.newCachedThreadPool());

    }



}
