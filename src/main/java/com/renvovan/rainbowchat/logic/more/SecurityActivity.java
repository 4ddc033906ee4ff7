/*
 * Builds the privacy and security settings screen: a chat-data deletion period kept in local
 * preferences, a file-destroy period read from and written to the server, a screenshot toggle, a
 * keyboard toggle and links to other settings screens. initViews reads the stored preferences and
 * calls getData, which starts DestroySubmitAsyncTask with action "3". The task sends the shared
 * fields verifyBean and ActionId from a worker thread and parses the reply in onPostExecuteImpl,
 * which fills destroyBean and the period label. Each choice in the file-destroy dialog resets
 * those two fields with action "4" before resubmitting. On success, refresh() restarts the
 * activity so the whole read path runs again.
 */
package com.renvovan.rainbowchat.logic.more;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.chenzhou.qx.library.PreferencesUtils;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.SecretOFFActivity;
import com.renvovan.rainbowchat.logic.more.bean.DestroyBean;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.EmptyUtils;
import com.renvovan.rainbowchat.utils.GsonUtlils;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.concurrent.Executors;

/**
 * 密码安全设置 activity.
 */
public class SecurityActivity extends DataLoadableActivity
{
    public static final String GET_TYPE_DATE = "date";
    /**
     * Preference key for the chat deletion period; the dialog stores "1", "3", "7", "30" or
     * "100000" under it.
     */
    public static final String GET_TYPE_CHAT_DATE = "chat_date";
    /**
     * Action ids passed to submitDestroyBeanSendToServer: "3" fetches the current destroy
     * settings, "4" submits a new choice, and onPostExecuteImpl branches on which one was sent.
     */
    public static final String GET_TYPE_ActionId = "3";
    public static final String SEND_TYPE_ActionId = "4";
    private EditText editSendToMail = null;
    private TextView btnSend = null;
    private String sendToMailForInit = null;
    private TextView tvTitle;
    private ImageView ivLeft;
    private TextView content;
    private CheckBox screenShot;
    private TextView delete_time;
    private CheckBox switch_incognio_keyboard;
    /**
     * Last reply with code 1; it stays null until the first successful fetch, and the file-destroy
     * dialog preselects its buttons only when it is set.
     */
    private DestroyBean destroyBean;
    /**
     * verifyBean and ActionId are read by doInBackground on a worker thread, so both must be
     * assigned before sendDestroy() is called.
     */
    private DestroyBean.DataDTO verifyBean;
    private String ActionId = GET_TYPE_ActionId;
    /**
     * Holds the opposite of the checkbox: true means the box is unchecked and the next click will
     * check it.
     */
    private boolean isScreenShot;
    /**
     * Starts true to match the switch being unchecked in initViews; like isScreenShot, it holds
     * the opposite of the switch.
     */
    private boolean isKeyboard = true;
    /**
     * Kept in fields so the checkbox listeners and the task's success path can dismiss the open
     * dialog.
     */
    private AlertDialog alertDialog;
    private AlertDialog dayDialog;

    @Override
    protected void initDataFromIntent()
    {
        this.sendToMailForInit = IntentFactory.parseInviteFriendIntent(getIntent());
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        this.customeTitleBarResId = R.id.sns_invite_friend_form_titleBar;
        this.setContentView(R.layout.activity_security_settings);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.scan));
        ivLeft = findViewById(R.id.ivLeft);
        content = findViewById(R.id.content);
        delete_time = findViewById(R.id.delete_time);
        screenShot = findViewById(R.id.switch_screenCapture);
        switch_incognio_keyboard = findViewById(R.id.switch_incognio_keyboard);
        switch_incognio_keyboard.setChecked(false);
        tvTitle.setText(R.string.my_priavt);

        // The base class's queryData returns null here, so loading on create is turned off and the
        // data comes from getData() at the end of this method.
        this.setLoadDataOnCreate(false);

        if(sendToMailForInit != null && editSendToMail != null) {
            this.editSendToMail.setText(sendToMailForInit);
        }

        // Shows the stored period, such as "7", as the label text; a missing value or "100000"
        // leaves the layout's default text.
        if (PreferencesUtils.getString(this, GET_TYPE_CHAT_DATE) != null && !PreferencesUtils.getString(this, GET_TYPE_CHAT_DATE).equals("100000")){
            delete_time.setText(PreferencesUtils.getString(this, GET_TYPE_CHAT_DATE));
        }
        // A stored true checks the box and sets isScreenShot to false, so the next click on the
        // row unchecks it.
        if (PreferencesUtils.getBoolean(this, "screenShot")){
            isScreenShot = false;
            screenShot.setChecked(true);
        }else {
            isScreenShot = true;
            screenShot.setChecked(false);
        }
        // Starts the server fetch that fills destroyBean and the "content" label.
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 获取数据
     */
    private void getData() {
        // A fetch sends action "3" with all seven flags empty; only the user id in the payload
        // matters.
        ActionId = GET_TYPE_ActionId;
        verifyBean = getDestroyData("", "", "", "", "", "", "");
        sendDestroy();
    }

    @Override
    protected void initListeners()
    {
        // The slide animation is set right after finish() so it applies to this closing
        // transition.
        ivLeft.setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        });
    }

    /**
     * Sends an invite using the typed address and the local user's nickname, mail and uid, then
     * shows a success dialog.
     */
    private class SendInviteMail extends DataLoadingAsyncTask<String, Integer, DataFromServer>
    {
        public SendInviteMail()
        {
            super(SecurityActivity.this, $$(R.string.general_loading));
        }

        @Override
        protected DataFromServer doInBackground(String... params)
        {
            return HttpRestHelper.submitInviteFriendToServer(
                    String.valueOf(editSendToMail.getText()).trim()
                    ,MyApplication.getInstance(SecurityActivity.this).getIMClientManager().getLocalUserInfo().getNickname()
                    ,MyApplication.getInstance(SecurityActivity.this).getIMClientManager().getLocalUserInfo().getUser_mail()
                    ,MyApplication.getInstance(SecurityActivity.this).getIMClientManager().getLocalUserInfo().getUser_uid()
                    );
        }

        @Override
        protected void onPostExecuteImpl(Object result)
        {
            // 提交结成功后的显示
            if (SecurityActivity.this != null && !SecurityActivity.this.isFinishing())
            {
                new AlertDialog.Builder(SecurityActivity.this)
                        .setTitle(R.string.general_tip)
                        .setMessage(R.string.sns_invite_friend_form_send_invite_success_message)
                        .setNegativeButton(R.string.general_ok, null)
                        .show();
            }
        }
    }

    /**
     * Neither base-class hook does any work; all loading and display go through
     * DestroySubmitAsyncTask.
     */
    @Override
    protected DataFromServer queryData(String... params) {
        return null;
    }

    @Override
    protected void refreshToView(Object result) {

    }

    /**
     * Shown by onClickRelayCall and onClickReset in place of a settings screen.
     */
    private void showToast(){
        Toast.makeText(this,getString(R.string.not_yet),Toast.LENGTH_SHORT).show();
    }
    //添加方式设置
    public void onClickAddWaySettings(View v){
        Intent intent=new Intent(this, FriendVerifyActivity.class);
        startActivity(intent);
    }
    //黑名单
    public void onClickBlackList(View v){
        Intent intent=new Intent(this, BlockListActivity.class);
        startActivity(intent);
    }
    //密码设置
    public void onClickPasscode(View v){
        Intent intent=new Intent(this, SecretOFFActivity.class);
        startActivity(intent);
    }
    //聊天数据删除时间
    public void onClickTwoStepVerify(View v){
        View vs = getLayoutInflater().inflate(R.layout.chat_del_data_dalog, (LinearLayout) findViewById(R.id.data_storage_LL));
        TextView tvTitle = vs.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.destruction_time);
        CheckBox images = vs.findViewById(R.id.cb_images);
        CheckBox sound = vs.findViewById(R.id.cb_sound);
        CheckBox video = vs.findViewById(R.id.cb_video);
        CheckBox audio = vs.findViewById(R.id.cb_audio);
        CheckBox day = vs.findViewById(R.id.cancel_day);
        // Each box is checked only when the stored value matches its period: "1" images, "3"
        // sound, "7" video, "30" audio, "100000" day; with no stored value every box keeps its
        // layout state.
        Log.e("TAG", "onClickMobileNet:AUDIO_DATA " + PreferencesUtils.getString(this, GET_TYPE_CHAT_DATE));
        if (PreferencesUtils.getString(this, GET_TYPE_CHAT_DATE) != null){
            if (PreferencesUtils.getString(this, GET_TYPE_CHAT_DATE).equals("1")){
                images.setChecked(true);
            }else{
                images.setChecked(false);
            }
            if (PreferencesUtils.getString(this, GET_TYPE_CHAT_DATE).equals("3")){
                sound.setChecked(true);
            }else{
                sound.setChecked(false);
            }
            if (PreferencesUtils.getString(this, GET_TYPE_CHAT_DATE).equals("7")){
                video.setChecked(true);
            }else{
                video.setChecked(false);
            }
            if (PreferencesUtils.getString(this, GET_TYPE_CHAT_DATE).equals("30")){
                audio.setChecked(true);
            }else{
                audio.setChecked(false);
            }
            if (PreferencesUtils.getString(this, GET_TYPE_CHAT_DATE).equals("100000")){
                day.setChecked(true);
            }else{
                day.setChecked(false);
            }
        }
        // Checking a box closes the dialog and restarts the activity, so the label is read again
        // from the "chat_date" preference. The boxes it unchecks do nothing more.
        day.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked){
                PreferencesUtils.putString(this, GET_TYPE_CHAT_DATE, "100000");
                sound.setChecked(false);
                video.setChecked(false);
                audio.setChecked(false);
                dayDialog.dismiss();
                refresh();
            }
        });
        // Unchecking the other boxes fires their listeners again, but they act only on isChecked
        // true, so nothing else is saved. dayDialog is assigned below, before the user can tap, so
        // it is set when these run.
        images.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked){
                PreferencesUtils.putString(this, GET_TYPE_CHAT_DATE, "1");
                sound.setChecked(false);
                video.setChecked(false);
                audio.setChecked(false);
                dayDialog.dismiss();
                refresh();
            }
        });
        sound.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked){
                PreferencesUtils.putString(this, GET_TYPE_CHAT_DATE, "3");
                video.setChecked(false);
                audio.setChecked(false);
                images.setChecked(false);
                dayDialog.dismiss();
                refresh();
            }
        });
        video.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked){
                PreferencesUtils.putString(this, GET_TYPE_CHAT_DATE, "7");
                sound.setChecked(false);
                audio.setChecked(false);
                images.setChecked(false);
                dayDialog.dismiss();
                refresh();
            }
        });
        audio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked){
                PreferencesUtils.putString(this, GET_TYPE_CHAT_DATE, "30");
                video.setChecked(false);
                sound.setChecked(false);
                images.setChecked(false);
                dayDialog.dismiss();
                refresh();
            }
        });
        // Choices are saved the moment a box is checked, so the save button only closes the
        // dialog.
        dayDialog = new AlertDialog.Builder(this).setView(vs)
                .setPositiveButton($$(R.string.general_save),new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton($$(R.string.general_cancel), null).show();
    }
    //文件 销毁
    public void onClickFileDestroy(View v){

        // Radio buttons for the server-side file-destroy period, preset from the flags in the last
        // fetched reply.
        View vs = getLayoutInflater().inflate(R.layout.profile_destroy_time_layout, (LinearLayout) findViewById(R.id.data_storage_LL));
        RadioButton oneHour= vs.findViewById(R.id.rb_one_hour);
        RadioButton twelveHour= vs.findViewById(R.id.rb_twelve_hour);
        RadioButton oneDay= vs.findViewById(R.id.rb_one_day);
        RadioButton sevenDays= vs.findViewById(R.id.rb_seven_days);
        RadioButton fifteenDays= vs.findViewById(R.id.rb_fifteen_days);
        RadioButton amonth= vs.findViewById(R.id.rb_one_month);
        RadioButton sixMonth= vs.findViewById(R.id.rb_six_months);
        // A flag equal to "1" checks its button; before any successful fetch all buttons keep
        // their layout state.
        if(destroyBean!=null){
            if(destroyBean.getData().getTwelveHours().equals("1")){
                twelveHour.setChecked(true);
            }else {
                twelveHour.setChecked(false);
            }
            if(destroyBean.getData().getOneday().equals("1")){
                oneDay.setChecked(true);
            }else {
                oneDay.setChecked(false);
            }
            if(destroyBean.getData().getOneHour().equals("1")){
                oneHour.setChecked(true);
            }else {
                oneHour.setChecked(false);
            }
            if(destroyBean.getData().getSevendays().equals("1")){
                sevenDays.setChecked(true);
            }else {
                sevenDays.setChecked(false);
            }
            if(destroyBean.getData().getFifteendays().equals("1")){
                fifteenDays.setChecked(true);
            }else {
                fifteenDays.setChecked(false);
            }
            if(destroyBean.getData().getAmonth().equals("1")){
                amonth.setChecked(true);
            }else {
                amonth.setChecked(false);
            }
            if(destroyBean.getData().getSixmonths().equals("1")){
                sixMonth.setChecked(true);
            }else {
                sixMonth.setChecked(false);
            }
        }
        // This fires for both the newly checked and the newly unchecked button. Only the checked
        // one replaces verifyBean and submits it with action "4".
        oneHour.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                // The flag order follows getDestroyData's parameters, not the button order, which
                // is why sevenDays puts its "1" last and sixMonth puts it third.
                verifyBean=getDestroyData("1","0","0","0","0","0","0");
                ActionId = SEND_TYPE_ActionId;
                sendDestroy();
            }
        });
        twelveHour.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                verifyBean=getDestroyData("0","1","0","0","0","0","0");
                ActionId = SEND_TYPE_ActionId;
                sendDestroy();
            }
        });
        oneDay.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                verifyBean=getDestroyData("0","0","0","1","0","0","0");
                ActionId = SEND_TYPE_ActionId;
                sendDestroy();
            }
        });
        sevenDays.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){

                verifyBean=getDestroyData("0","0","0","0","0","0","1");
                ActionId = SEND_TYPE_ActionId;
                sendDestroy();
            }
        });
        fifteenDays.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                verifyBean=getDestroyData("0","0","0","0","1","0","0");
                ActionId = SEND_TYPE_ActionId;
                sendDestroy();
            }
        });
        amonth.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                verifyBean=getDestroyData("0","0","0","0","0","1","0");
                ActionId = SEND_TYPE_ActionId;
                sendDestroy();
            }
        });
        sixMonth.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                verifyBean=getDestroyData("0","0","1","0","0","0","0");
                ActionId = SEND_TYPE_ActionId;
                sendDestroy();
            }
        });

        // The save button does nothing itself; the task's success path dismisses this dialog and
        // restarts the screen.
        alertDialog = new AlertDialog.Builder(this).setView(vs)
                .setPositiveButton($$(R.string.general_save),new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {


                    }
                })
                .setNegativeButton($$(R.string.general_cancel), null).show();
    }
    /**
     * Builds a request payload with the local user's uid and seven string flags in the parameter
     * order oneHour, twelveHour, sixMonth, oneDay, fifteenDays, amonth, sevenDays. For example
     * ("0","0","1","0","0","0","0") sets only the six-month flag.
     */
    public DestroyBean.DataDTO getDestroyData(String oneHour,String twelveHour,String sixMonth,String oneDay,String fifteenDays,String amonth,String sevenDays){
        DestroyBean.DataDTO dataDTO =new DestroyBean.DataDTO();
        dataDTO.setUser_id(MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo().getUser_uid());
        dataDTO.setOneHour(oneHour);
        dataDTO.setTwelveHours(twelveHour);
        dataDTO.setSixmonths(sixMonth);
        dataDTO.setOneday(oneDay);
        dataDTO.setFifteendays(fifteenDays);
        dataDTO.setAmonth(amonth);
        dataDTO.setSevendays(sevenDays);
        return dataDTO;
    }
    //中继通话
    public void onClickRelayCall(View v){
        showToast();
    }
    /**
     * Each call creates a new cached thread pool and runs the task with no parameters, because the
     * request data comes from the verifyBean and ActionId fields.
     */
    private void sendDestroy(){
        new DestroySubmitAsyncTask().executeOnExecutor(Executors
                        .newCachedThreadPool(),
                new String[]{});
    }
    /**
     *   提交清除时间类
     */
    protected class DestroySubmitAsyncTask extends DataLoadingAsyncTask<String, Integer, DataFromServer>
    {
        public DestroySubmitAsyncTask()
        {
            super(SecurityActivity.this, $$(R.string.general_submitting));
        }
        @Override
        protected void onPreExecute()
        {
            // Any exception from the base pre-execute step is dropped so the background request
            // still runs.
            try{
                super.onPreExecute();
            }catch (Exception e){

            }

        }

        @Override
        protected DataFromServer doInBackground(String... params)
        {
            // Uses whatever verifyBean and ActionId hold when the worker thread reaches this line.
            return HttpRestHelper.submitDestroyBeanSendToServer(verifyBean,ActionId);
        }

        @Override
        protected void onPostExecute(DataFromServer result)
        {
            try {
                // Exceptions from the base post-execute step are logged instead of rethrown.
                super.onPostExecute(result);
            }catch (Exception e){
                Log.e("TAG", "onPostExecute: "+e.getMessage());
            }

        }

        @Override
        protected void onPostExecuteImpl(Object result__)
        {
            // The result is treated as a JSON string. Code -1 shows the server message as an
            // error, 1 is success, and -3 shows it as a failure. A null result, an empty parse or
            // any other code falls through to the generic error dialog at the end.
            if(result__ != null) {
                String json = (String)result__;
                DestroyBean dataFromServer = GsonUtlils.jsonToBean(HttpRestHelper.parseVCFromServer(json), DestroyBean.class);
                HttpRestHelper.parseVCFromServer(json);
                if (!EmptyUtils.isEmpty(dataFromServer)) {
                    if (dataFromServer.getCode().intValue() == -1) {
                        new AlertDialog.Builder(SecurityActivity.this)
                                .setTitle(R.string.form_error_message)
                                .setMessage(dataFromServer.getMsg())
                                .setPositiveButton(R.string.general_ok, null)
                                .setNegativeButton(R.string.general_cancel, null)
                                .show();
                        return;
                    } else if(dataFromServer.getCode().intValue() == 1) {
                        destroyBean = dataFromServer;
                        // After a submit ("4") the dialog is closed and the screen restarts, and
                        // the new instance fetches again with "3" to show the saved choice.
                        if(ActionId.equals(SEND_TYPE_ActionId)){
                            alertDialog.dismiss();
                            refresh();
                        }else{
                            // The checks run in a fixed order and each match overwrites the label.
                            // If both oneHour and sixmonths were "1", the six-month text would
                            // win; if no flag is "1", the layout text stays.
                            if(destroyBean.getData().getOneday().equals("1")){
                                content.setText(R.string.day1);
                            }
                            if(destroyBean.getData().getOneHour().equals("1")){
                                content.setText(R.string.hour1);
                            }
                            if(destroyBean.getData().getSevendays().equals("1")){
                                content.setText(R.string.day2);
                            }
                            if(destroyBean.getData().getTwelveHours().equals("1")){
                                content.setText(R.string.hour2);
                            }
                            if(destroyBean.getData().getFifteendays().equals("1")){
                                content.setText(R.string.day3);
                            }
                            if(destroyBean.getData().getAmonth().equals("1")){
                                content.setText(R.string.month_a);
                            }
                            if(destroyBean.getData().getSixmonths().equals("1")){
                                content.setText(R.string.month_g);
                            }
                        }

                        return;
                    } else if(dataFromServer.getCode().intValue() == -3){
                        new AlertDialog.Builder(SecurityActivity.this)
                                .setTitle(R.string.general_faild)
                                .setMessage(dataFromServer.getMsg())
                                .setPositiveButton(R.string.general_ok, null)
                                .show();
                        return;
                    }
                }
            }

            // 正常结束了，但返回了错误的消息
            new AlertDialog.Builder(SecurityActivity.this)
                    .setTitle(R.string.general_error)
                    .setMessage(R.string.form_error_message)
                    .setPositiveButton(R.string.general_ok, null)
                    .setNegativeButton(R.string.general_cancel, null)
                    .show();
        }
        // end--> onPostExecuteImpl
    }
    // 刷新界面
    private void refresh(){
    // Starting a new instance before finishing this one makes initViews run again, so preferences
    // are re-read and the server data is fetched anew.
    Intent intent =new Intent(this,SecurityActivity.class);
        startActivity(intent);
        finish();
    }
    //截屏设置
    public void onClickScreenshots(View v){
        // The field, the checkbox and the "screenShot" preference change together. From
        // isScreenShot true, a click checks the box, stores true and sets the field to false.
        if (isScreenShot){
            isScreenShot = false;
            screenShot.setChecked(true);
            PreferencesUtils.putBoolean(this, "screenShot", true);
        }else{
            isScreenShot = true;
            screenShot.setChecked(false);
            PreferencesUtils.putBoolean(this, "screenShot", false);
        }
    }
    //隐身键盘
    public void onClickIncognioKeyboard(View v){
        // This toggle changes only isKeyboard and the switch; nothing is stored, so a new instance
        // starts unchecked again.
        if (isKeyboard){
            isKeyboard = false;
            switch_incognio_keyboard.setChecked(true);
        }else {
            isKeyboard = true;
            switch_incognio_keyboard.setChecked(false);
        }
    }
    //隐私检查和重置
    public void onClickReset(View v){
        showToast();
    }
}
