/*
 * A search screen that filters either the current alarm (conversation) entries or the roster
 * friends by the typed text, depending on a string extra in the launching intent. Matches are
 * copied into AlarmDto rows in searchList, and that same list object is handed to the inner
 * adapter, so the click handler and the adapter index one shared list. Tapping a type 4 row opens
 * a friend or temporary chat, while other rows with a data id start FriendChattingQueryFriendInfo.
 * initViews must run initView before initListeners, because the listeners are attached to the
 * views that initView looks up.
 */
package com.renvovan.rainbowchat.logic.chat_friend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.ToolKits;
import com.selsatec.android.widget.AListAdapter2;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.alarm.meta.AlarmDto;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.logic.sns_group.GroupsActivity;
import com.renvovan.rainbowchat.network.http.async.FriendChattingQueryFriendInfo;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;

public class SearchActivity extends DataLoadableActivity {

    /**
     * INTENT_KEY_IS_TYPE is the extra's key. INTENT_KEY_IS_FRIEND and INTENT_KEY_IS_ALARMS are the
     * values compared against it to choose which source the search reads.
     */
    public static final String INTENT_KEY_IS_FRIEND = "friend";
    public static final String INTENT_KEY_IS_ALARMS = "alarms";
    public static final String INTENT_KEY_IS_TYPE= "key_is_type";
    private String friendUid;
    ListView listview;
    AlarmsListAdapter listAdapter;
    /**
     * Defaults to an empty string so the equals checks in the search handler never see null. When
     * the extra is absent, neither search branch matches.
     */
    private String type = "";
    private EditText head_action_input;
    private ImageView head_action_btn_search;
    private ImageView head_action_backimage;
    private TextView hint;
    private ArrayList<AlarmDto> searchList;
    /**
     * Row most recently tapped, read back from searchList by list position.
     */
    AlarmDto searchAlarm;
    String search = "";
    /**
     * The search runs locally in the editor action handler, so these data-loading hooks return
     * nothing and do nothing.
     */
    @Override
    protected DataFromServer queryData(String... params) {
        return null;
    }
    @Override
    protected void refreshToView(Object result) {
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_info);
        // The list is created only once, so a repeated initViews keeps the same object that the
        // adapter already references.
        if(searchList == null){
            searchList = new ArrayList<AlarmDto>();}
        initView();
        initListeners();

    }
    private void initView() {
        // type stays "" unless the intent carries the key.
        if(getIntent().getStringExtra(INTENT_KEY_IS_TYPE) != null) {
        type = getIntent().getStringExtra(INTENT_KEY_IS_TYPE);
        }
        head_action_backimage = (ImageView)findViewById(R.id.head_action_backimage);
        head_action_btn_search = (ImageView)findViewById(R.id.head_action_btn_search);
        head_action_input = (EditText)findViewById(R.id.head_action_input);
        hint = (TextView)findViewById(R.id.hint);
        listview = (ListView)findViewById(R.id.listview);
        listAdapter = new AlarmsListAdapter(this);
        listview.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
    }
    @Override
    protected void initListeners() {
        head_action_backimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The clear button (head_action_btn_search) and the cursor are shown only while the field
        // has text. Clearing the field through that button lands back here and hides the button
        // again.
        head_action_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if(head_action_input.getText().toString().equals("")){
                    head_action_btn_search.setVisibility(View.GONE);
                    head_action_input.setCursorVisible(false);
                }else{
                    head_action_btn_search.setVisibility(View.VISIBLE);
                    head_action_input.setCursorVisible(true);
                }
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes searchList directly, which lines up with the adapter because
                // setNewData stores this same list.
                searchAlarm = searchList.get(position);
                listAdapter.setSelectedListViewIndex(position);
                // Only type 4 rows open a chat directly. Anything else with a data id, including
                // type 15 friend rows, runs FriendChattingQueryFriendInfo for the id.
                if (searchAlarm.getAlarmType() == 4) {
                    friendUid = searchAlarm.getDataId();
                    String chatFriendName = searchAlarm.getTitle();
                    if (friendUid != null) {
                        //** 如果好友列表里存在，则使用好友聊天界面 */
                        if (MyApplication.getInstance(SearchActivity.this).getIMClientManager().getFriendsListProvider().isUserInRoster(friendUid)) {
                            Intent intent = IntentFactory.createChatIntent(SearchActivity.this, friendUid);
                            startActivity(intent);
                        }
                        //** 否则使用临时会话聊天界面 */
                        else {
                            Intent intent = IntentFactory.createTempChatIntent(SearchActivity.this, friendUid, chatFriendName);
                            startActivity(intent);
                        }
                    }
                }else{
                    if (searchAlarm.getDataId() != null) {
                        FriendChattingQueryFriendInfo aTask = new FriendChattingQueryFriendInfo(SearchActivity.this);
                        aTask.executeOnExecutor(Executors.newCachedThreadPool(), false, null, searchAlarm.getDataId(), "-1");
                    }
                }
            }
        });
        head_action_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard is hidden for every editor action, but only IME_ACTION_SEARCH runs
                // a search and returns true to consume the event. Other actions return false so
                // default handling continues.
                ToolKits.hideInputMethod(SearchActivity.this, head_action_input);
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String g_name = head_action_input.getText().toString().trim();
                    String name = head_action_input.getText().toString();
                    // Clearing also empties the adapter's data, since both share this list. An
                    // empty query matches every item, because indexOf("") returns 0.
                    searchList.clear();
                    if(type.equals(INTENT_KEY_IS_ALARMS)){
                        hint.setText(getString(R.string.information));
                        // An alarm matches if its data id, content or title contains the untrimmed
                        // text. Every copy is forced to type 4, so tapping any alarm result opens
                        // a chat rather than the query task.
                        for(AlarmDto item : MyApplication.getInstance(SearchActivity.this).getIMClientManager().getAlarmsProvider().getAlarmsData().getDataList()){
                            if(item.getDataId().indexOf(name) != -1 ||
                                    item.getAlarmContent().indexOf(name) != -1 ||
                                    item.getTitle().indexOf(name) != -1){
                                // Copy the matching alarm so the provider's own data stays untouched
                                AlarmDto alarm = new AlarmDto();
                                alarm.setDataId(item.getDataId());
                                alarm.setTitle(item.getTitle());
                                alarm.setAlarmContent(item.getAlarmContent());
                                alarm.setAlarmType(4);
                                searchList.add(alarm);
                            }
                        }
                        listAdapter.setNewData(searchList);
                    }else if(type.equals(INTENT_KEY_IS_FRIEND)){
                        hint.setText(getString(R.string.portal_activity_partner));
                        // A friend matches on uid, nickname or remarks. The title prefers
                        // non-empty remarks, so remarks "Bob" with nickname "bobby" is shown as
                        // "Bob". The row is typed 15 and its content is the user description.
                        for(RosterElementEntity item : MyApplication.getInstance(SearchActivity.this).getIMClientManager().getFriendsListProvider().getRosterData(SearchActivity.this, true).getDataList()){
                            if(item.getUser_uid().indexOf(name) != -1||
                                    item.getNickname().indexOf(name) != -1 ||
                                    item.getRemarks().indexOf(name) != -1){
                                AlarmDto alarm = new AlarmDto();
                                alarm.setDataId(item.getUser_uid());
                                String chatFriendName = null;
                                if (item.getRemarks() != null && !item.getRemarks().equals("")) {
                                    chatFriendName = item.getRemarks();
                                } else {
                                    chatFriendName = item.getNickname();
                                }
                                alarm.setTitle(chatFriendName);
                                alarm.setAlarmContent(item.getUserDesc());
                                alarm.setAlarmType(15);
                                searchList.add(alarm);
                            }
                        }
                        listAdapter.setNewData(searchList);
                    }

                    return true;
                }

                return false;

            }

        });
        // Despite its name, this button clears the input text rather than running a search.
        head_action_btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                head_action_input.setText("");
                ToolKits.hideInputMethod(SearchActivity.this, head_action_input);
            }
        });
    }

    /**
     * Renders AlarmDto rows and chooses the icon by alarm type. Avatars load through one
     * AsyncBitmapLoader rooted at the user avatar save directory, and each load callback refreshes
     * the list.
     */
    private class AlarmsListAdapter extends AListAdapter2<AlarmDto> {
        /**
         * -1 means no row selected. The click handler sets it to the tapped position.
         */
        protected int selectedListViewIndex = -1;
        private AsyncBitmapLoader asyncLoader = null;
        public AlarmsListAdapter(Activity context) {
            super(context, R.layout.main_alarms_list_item2);
            asyncLoader = new AsyncBitmapLoader(AvatarHelper.getUserAvatarSavedDirHasSlash(context));
        }

        /**
         * A null argument becomes an empty list. Otherwise the caller's list is kept by reference,
         * not copied, so later changes to it show up after the next notify.
         */
        public void setNewData(ArrayList<AlarmDto> data) {
            if(data == null)
                listData = new ArrayList<AlarmDto>();
            else
                listData = data;
            notifyDataSetChanged();
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final boolean reuse = convertView != null;
            final AlarmDto rowData = listData.get(position);
            // A recycled row is reused as is, so every view whose state varies is set explicitly
            // below.
            View rowView = reuse ? convertView : layoutInflater.inflate(itemResId, null);
            final TextView          titleView = (TextView)rowView.findViewById(R.id.main_alarms_list_item_titleView);
            final TextView          msgView = (TextView)rowView.findViewById(R.id.main_alarms_list_item_msgView);
            final TextView          dateView = (TextView)rowView.findViewById(R.id.main_alarms_list_item_dateView);
            final TextView          flagNumView = (TextView)rowView.findViewById(R.id.main_alarms_list_item_flagNumView);
            ImageView iconView = (ImageView)rowView.findViewById(R.id.main_alarms_list_item_iconView);
            ImageView silentIconView = (ImageView)rowView.findViewById(R.id.main_alarms_list_item_silentIconView);
            final ImageView alwayTopIconView = (ImageView)rowView.findViewById(R.id.main_alarms_list_item_alwayTopIconView);
            TextView        titleLeftFlagView = (TextView)rowView.findViewById(R.id.main_alarms_list_item_titleLeftFlagView);
            titleView.setText(rowData.getTitle());
            msgView.setText(rowData.getAlarmContent());
            if(rowData.getDate() == 0)
                dateView.setVisibility(View.GONE);
            else {
                dateView.setText(rowData.getDateHuman());
            }

            // The badge is shown only for a positive numeric flag: "3" shows "3", while null, ""
            // or "0" hide it.
            if(rowData.getFlagNum() == null || rowData.getFlagNum().length() <= 0 || Integer.parseInt(rowData.getFlagNum()) <= 0){
                flagNumView.setVisibility(View.GONE);
            }
            else{
                flagNumView.setVisibility(View.VISIBLE);
                flagNumView.setText(rowData.getFlagNum());
            }
            alwayTopIconView.setVisibility(rowData.isAlwaysTop()?View.VISIBLE:View.GONE);
            titleLeftFlagView.setVisibility(View.GONE);
            boolean showRoundAvatar = false;
            String avatarDownloadURL = null;
            String localAvatarFileName = null;
            Observer avatarLoadSucessObserver = null;
            silentIconView.setVisibility(View.GONE);
            // For chat and friend rows, the avatar file name comes from the roster entry when the
            // uid is a friend, and otherwise from extraString1. The round avatar loads only when
            // CommonUtils.isStringEmpty reports that name as non-empty.
            if(rowData.getAlarmType() == 4 || rowData.getAlarmType() == 15){

                iconView.setImageResource(R.drawable.main_alarms_chat_message_icon);

                String uidInAlarm = rowData.getDataId();
                if (uidInAlarm != null) {
                    try {
                        RosterElementEntity fi = MyApplication.getInstance(SearchActivity.this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(uidInAlarm);
                        if (fi != null) {
                            localAvatarFileName = fi.getUserAvatarFileName();
                        }
                    } catch (Exception eee) {
                        Log.w("报错原因", eee);
                    }
                    if (localAvatarFileName == null) {
                        localAvatarFileName = rowData.getExtraString1();
                    }
                    showRoundAvatar = !CommonUtils.isStringEmpty(localAvatarFileName, true);
                    avatarDownloadURL = AvatarHelper.getUserAvatarDownloadURL(context, uidInAlarm);
                }
            }
            else if(rowData.getAlarmType() == 8){

                // Guest rows get a flag label and always request the round avatar when a uid
                // exists, even if extraString1 is null.
                titleLeftFlagView.setVisibility(View.VISIBLE);
                titleLeftFlagView.setText(SearchActivity.this.$$(R.string.main_alarms_list_view_item_title_flag_guest));
                titleLeftFlagView.setBackgroundResource(R.drawable.main_alarms_item_flag_guest_bg_ico);
                iconView.setImageResource(R.drawable.main_alarms_tenpchat_message_icon);

                String uidInAlarm = rowData.getDataId();
                if (uidInAlarm != null) {
                    localAvatarFileName = rowData.getExtraString1();
                    showRoundAvatar = true;
                    avatarDownloadURL = AvatarHelper.getUserAvatarDownloadURL(context, uidInAlarm);

                    // Once an avatar is loaded, this stores the loaded file name in the row's
                    // extraString1, so later renders of this row pass it to loadBitmap.
                    avatarLoadSucessObserver = new Observer() {

                        @Override
                        public void update(Observable observable, Object data) {

                            String loadedAvatarFileName = (String) data;
                            if (loadedAvatarFileName != null) {
                                rowData.setExtraString1(loadedAvatarFileName);
                            }
                        }
                    };
                }
            }
            else if(rowData.getAlarmType() == 9){
                String groupId = rowData.getDataId();
                iconView.setImageResource(R.drawable.groupchat_groups_icon_default);

                if (groupId != null) {

                    // The silent icon appears when the group's message tone is off.
                    if (PreferencesToolkits.isGroupMsgToneOpen(SearchActivity.this, groupId)) {
                        silentIconView.setVisibility(View.GONE);
                    } else {
                        silentIconView.setVisibility(View.VISIBLE);
                    }

                    avatarDownloadURL = GroupsActivity.getGroupAvatarDownloadURL(SearchActivity.this, groupId);

                    // Group avatars are loaded here with no local file name. showRoundAvatar stays
                    // false for groups, so the shared avatar block below is skipped. A non-null
                    // return is applied at once, and the callback sets the bitmap when it arrives.
                    Bitmap b = asyncLoader.loadBitmap(iconView, avatarDownloadURL, null, new AsyncBitmapLoader.ImageCallBack() {
                        @Override
                        public void imageLoad(ImageView iv, Bitmap bitmap) {
                            iv.setImageBitmap(bitmap);
                            notifyDataSetChanged();
                        }
                    }, null, 100, 100, true);
                    if (b != null) {
                        iconView.setImageBitmap(b);
                    }
                }
            }
            else if(rowData.getAlarmType() == 1){
                iconView.setImageResource(R.drawable.main_alarms_sns_addfriendrequest_message_icon);
            }else if(rowData.getAlarmType() == 6){
                iconView.setImageResource(R.drawable.icon_news_batser);
            }else if(rowData.getAlarmType() == 7){
                iconView.setImageResource(R.drawable.ic_system_notice);
            }else{
                iconView.setImageResource(R.drawable.main_alarms_system_message_icon);
            }
            // Runs only for the user and guest branches that set both a file name flag and a URL.
            // The callback sets the bitmap and redraws the list, and avatarLoadSucessObserver is
            // non-null only for guest rows.
            if(showRoundAvatar && avatarDownloadURL != null){

                Bitmap b = asyncLoader.loadBitmap(iconView, avatarDownloadURL, localAvatarFileName, new AsyncBitmapLoader.ImageCallBack() {
                    @Override
                    public void imageLoad(ImageView iv, Bitmap bitmap) {
                        iv.setImageBitmap(bitmap);
                        notifyDataSetChanged();
                    }
                }, avatarLoadSucessObserver, 100, 100, false);
                if (b != null) {
                    iconView.setImageBitmap(b);
                }
            }
            return rowView;
        }
        public int getSelectedListViewIndex() {
            return selectedListViewIndex;
        }

        public void setSelectedListViewIndex(int selectedListViewIndex) {
            this.selectedListViewIndex = selectedListViewIndex;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Drops the loader's cached entry for this group's avatar URL, which is built the same way
         * as in getView.
         */
        public void clearGroupAvatarCache(String groupId) {
            String avatarDownloadURL = GroupsActivity.getGroupAvatarDownloadURL(SearchActivity.this, groupId);
            this.asyncLoader.clearCache(avatarDownloadURL);
        }
    }
}
