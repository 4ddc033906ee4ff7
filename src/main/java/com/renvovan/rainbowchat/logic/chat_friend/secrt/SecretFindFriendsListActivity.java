/*
 * Shows the local user's friend list and lets the user either open a secret chat with one friend
 * or forward the messages passed in the intent to friends. The intent's type extra picks the mode:
 * secret mode hides the multiple button and draws a fixed secret image over cached avatars, while
 * any other value titles the screen as forward. queryData reads the roster from the friends-list
 * provider, refreshToView hands that list to the inner adapter, and the adapter's
 * notifyDataSetChanged also toggles the empty-list prompt and the online/total counter. In forward
 * mode the first tap on the title button turns on multiple choice, row taps then toggle checks,
 * and the second tap sends every message to every checked friend and closes the screen.
 */
package com.renvovan.rainbowchat.logic.chat_friend.secrt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.AListAdapter2;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.customer.CustomerServicrRecycleActivity;
import com.renvovan.rainbowchat.logic.chat_friend.utils.ChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.chat_friend.utils.ReSendHelper;
import com.renvovan.rainbowchat.logic.chat_root.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.meta.MessageExt;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.logic.more.avatar.ShowUserAvatar;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;
import com.renvovan.rainbowchat.utils.GsonUtlils;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.NewMsgType;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.text.MessageFormat;
import java.util.ArrayList;

import net.renvovan.mobileimsdk.server.protocal.Protocal;

/**
 * queryData and refreshToView override DataLoadableActivity: queryData builds the roster result
 * and refreshToView applies it to the adapter.
 */
public class SecretFindFriendsListActivity extends DataLoadableActivity{

    private static final String TAG = SecretFindFriendsListActivity.class.getSimpleName();
    /**
     * Intent extra keys. The values of INTENT_KEY_IS_SECRET and INTENT_KEY_IS_FRIEND are also
     * compared with type, so passing "secret_chat" as the type extra selects secret mode.
     */
    public static final  String INTENT_KEY_FRIEND_ID = "friend_id";
    public static final  String INTENT_KEY_IS_SECRET = "secret_chat";
    public static final  String INTENT_KEY_IS_FRIEND = "friend_chat";
    /**
     * Carries the serialized ArrayList<Message> to forward, read in initViews.
     */
    public static final  String INTENT_KEY_IS_FRIEND_CHATDATA = "chat_data";
    public static final  String INTENT_KEY_IS_TYPE = "key_is_type";

    private RosterListAdapter rosterListAdapter;
    private ListView rosterListView;
    /**
     * Messages to forward. The list stays empty when the intent has no chat_data, and then the
     * send loop sends nothing.
     */
    private ArrayList<Message> chatData = new ArrayList<>();
    /**
     * Defaults to secret mode whenever the intent carries no type extra.
     */
    private String type = INTENT_KEY_IS_SECRET;
    private  Button more;
    private ViewGroup contentMainFL = null;
    private ViewGroup addFriendLL = null;
    /** Shows the online / total friends count */
    private TextView viewLoversCount = null;

    private ImageView btnMore = null;
    private Button btnPackage = null;
    private ImageView headIcon = null;

    /**
     * Passed as the last argument when building the forwarded voice and short video entities.
     */
    private String isSecret = "0";
    /**
     * Created empty in initViews if null and replaced in refreshToView. The adapter's
     * createListData reads its list from here, so this must be non-null before the adapter asks
     * for data.
     */
    private ArrayListObservable<RosterElementEntity> staticListData = null;
    /** Whether multiple selection (forward to several friends) is active */
    private boolean isChek = false;
    /**
     * Holds the uid of the recipient currently being sent to inside the forward loop, overwritten
     * for each checked friend.
     */
    private String friendUIDForInit = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the inherited go-home-on-back flag for this screen.
        this.goHomeOnBackPressed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // rosterListAdapter and btnMore are set in initViews and must be non-null here. This call
        // also refreshes the empty prompt and the friends counter.
        rosterListAdapter.notifyDataSetChanged();
        btnMore.setImageResource(R.mipmap.btn_black_more);
        initMyInfoToUI();
        RosterElementEntity re = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
        if(re != null) {
            // Loads the local user's cached avatar at 120x120. avatarUpdate rounds the bitmap with
            // ToolKits.toRound before showing it, and skips it when there is no target view.
            new ShowUserAvatar(SecretFindFriendsListActivity.this, re.getUser_uid(),headIcon, true,120,120) {
                @Override
                protected void avatarUpdate(Bitmap result) {
                    if(this.viewAvatar != null)
                        this.viewAvatar.setImageBitmap(ToolKits.toRound(SecretFindFriendsListActivity.this,result));
                }
            }.showCahedAvatar();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        this.customeTitleBarResId = R.id.roster_list_view_titleBar;
        this.setContentView(R.layout.activity_secret_find_friends);
        this.getCustomeTitleBar().setLeftBackButtonVisible(false);
        this.getCustomeTitleBar().setRightGeneralVisible(true);
        // The right general button is hidden here and kept as more. Its final visibility is
        // decided by the type check at the end of this method.
        getCustomeTitleBar().getRightGeneralButton().setVisibility(View.GONE);
        this.getCustomeTitleBar().getRightGeneralButton().setText(getString(R.string.multiple));
        more = this.getCustomeTitleBar().getRightGeneralButton();
        this.getCustomeTitleBar().getRightGeneralButton().setBackgroundResource(R.color.trans);

        this.getCustomeTitleBar().getLeftGeneralButton().setVisibility(View.GONE);
        this.getCustomeTitleBar().getLeftGeneralButton().setText("");
        this.getCustomeTitleBar().getLeftGeneralButton().setBackgroundResource(R.drawable.roster_list_view_package_btn);
        this.getCustomeTitleBar().setLeftBackButtonVisible(true);

        this.btnMore = this.getCustomeTitleBar().getwidget_title_right_addBtn();
        this.btnMore.setVisibility(View.GONE);
        this.btnPackage = this.getCustomeTitleBar().getLeftGeneralButton();

        this.addFriendLL =(ViewGroup)this.findViewById(R.id.roster_list_view_addFriendLL);
        this.headIcon = (ImageView)this.findViewById(R.id.roster_list_view_myInfoLL_headIconView);
        this.contentMainFL =(ViewGroup)this.findViewById(R.id.roster_list_listView_contentMainFL);
        this.viewLoversCount = (TextView)this.findViewById(R.id.roster_list_localinfo_loversCountView);
        this.rosterListView = (ListView)this.findViewById(R.id.roster_list_listView);

        // createListData returns staticListData.getDataList(), so this list has to exist before
        // the adapter is built on the next line.
        if (this.staticListData == null)
            this.staticListData = new ArrayListObservable<RosterElementEntity>();

        this.rosterListAdapter = new RosterListAdapter(this,this.rosterListView);
        this.rosterListView.setAdapter(this.rosterListAdapter);
        // Fixes the list height to the summed height of the rows present at this moment; see the
        // adapter method for the arithmetic.
        this.rosterListAdapter.setListViewHeightBasedOnChildren(this.rosterListView);

        // The type is replaced only when the extra is present, so the secret default survives an
        // intent without it.
        if(getIntent().getStringExtra(SecretFindFriendsListActivity.INTENT_KEY_IS_TYPE) != null){
            type = getIntent().getStringExtra(SecretFindFriendsListActivity.INTENT_KEY_IS_TYPE);
        }
        // Unchecked cast: the serializable extra is trusted to be an ArrayList<Message>.
        if(getIntent().getSerializableExtra(SecretFindFriendsListActivity.INTENT_KEY_IS_FRIEND_CHATDATA) != null){
            chatData = (ArrayList<Message>) getIntent().getSerializableExtra(SecretFindFriendsListActivity.INTENT_KEY_IS_FRIEND_CHATDATA);
        }
        // Any type other than secret_chat, friend_chat included, gets the forward title and a
        // visible multiple button.
        if(type.equals(INTENT_KEY_IS_SECRET)){
            setTitle(R.string.secret_chatting);
            more.setVisibility(View.GONE);
        }else {
            setTitle(R.string.forward);
            more.setVisibility(View.VISIBLE);
        }
    }

    private void initMyInfoToUI() {
        RosterElementEntity localUserInfo = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
        if(localUserInfo != null) {
            ((TextView) this.findViewById(R.id.chatting_list_myinfo_myNickNameView)).setText(localUserInfo.getNickname());
            ((TextView) this.findViewById(R.id.chatting_list_myinfo_myMailView)).setText(CommonUtils.isStringEmpty(localUserInfo.getWhatsUp())?localUserInfo.getUser_mail():localUserInfo.getWhatsUp());
        }
    }

    @Override
    protected void initListeners() {
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First tap only enters multiple selection. Sending happens on the next tap, after
                // rows have been checked.
                if(!isChek){
                    isChek = true;
                    // Multiple choice mode is what lets isItemChecked and setItemChecked in
                    // getCheckItem and setSelected track several rows.
                    rosterListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                    rosterListAdapter.showCheckBox();

                } else{
                    // Recipients are the rows checked at this tap. When none are checked the inner
                    // loop runs zero times and the screen just closes.
                    ArrayList<RosterElementEntity> list = getCheckItem();

                    // forward every message to every checked friend
                    for (int i = 0; i < chatData.size(); i++) {
                        Message message = chatData.get(i);

                        for (int j = 0; j < getCheckItem().size(); j++) {
                            // A fresh fingerprint is made for each message and recipient pair. It
                            // serves as both ids of the stored outgoing entity and as the send id,
                            // which ties the local row to the send. For example, 2 messages to 3
                            // friends produce 6 fingerprints.
                            String uuid = Protocal.genFingerPrint();
                            friendUIDForInit = list.get(j).getUser_uid();
                            if (message.getMsgType() == NewMsgType.TYPE_TEXT) {
                                // Text is only sent here; no outgoing row is stored by this
                                // branch.
                                MessageHelper.sendPlainTextMessageAsync(SecretFindFriendsListActivity.this, friendUIDForInit, chatData.get(i).getText(),null);
                            }else if(message.getMsgType() == NewMsgType.TYPE_IMAGE ||message.getMsgType() == NewMsgType.TYPE_VOICE){
                                if(message.getMsgType() == NewMsgType.TYPE_IMAGE) {
                                    // For images the outgoing row is stored first, then the send
                                    // uses the same uuid. The last entity argument here is "0"
                                    // rather than isSecret.
                                    ChatDataHelper.addChatMessageData_outgoing(SecretFindFriendsListActivity.this, friendUIDForInit, MessageExt.createForwardChatMsgEntity_OUTGO_IMAGE(message.getText(), uuid,uuid,"0"));
                                    MessageHelper.sendImageMessageAsync(SecretFindFriendsListActivity.this, friendUIDForInit, message.getText(), uuid,null);
                                }else if(message.getMsgType() == NewMsgType.TYPE_VOICE) {
                                    Log.e(TAG, "initDataFromIntent: " + message.getText() );
                                    ChatDataHelper.addChatMessageData_outgoing(SecretFindFriendsListActivity.this, friendUIDForInit, MessageExt.createForwardChatMsgEntity_OUTGO_VOICE(message.getText(), uuid,uuid,isSecret));
                                    MessageHelper.sendVoiceMessageAsync(SecretFindFriendsListActivity.this, friendUIDForInit, message.getText(), uuid,null);
                                }
                            }else if(message.getMsgType() == NewMsgType.TYPE_SHORTVIDEO){
                                // The message text holds FileMeta JSON. It is parsed to build the
                                // local entity, while the raw JSON text is what gets sent.
                                FileMeta fileMeta = (FileMeta) GsonUtlils.json2b(message.getText(), FileMeta.class);
                                ChatDataHelper.addChatMessageData_outgoing(SecretFindFriendsListActivity.this, friendUIDForInit, MessageExt.createForwardChatMsgEntity_OUTGO_SHORTVIDEO(fileMeta, uuid,uuid,isSecret));
                                MessageHelper.sendForwardShortVideoMessageAsync(SecretFindFriendsListActivity.this, friendUIDForInit, message.getText(),uuid,null);
                            } else{
                                // other message types are sent again as they are
                                ReSendHelper.reSend(SecretFindFriendsListActivity.this,chatData.get(i),friendUIDForInit);
                            }
                        }
                        // Pauses the thread running this click handler for 50 ms after each
                        // message has gone to all recipients, so 4 messages add 200 ms before the
                        // screen closes.
                        SystemClock.sleep(50);
                    }
                    // Unchecks every row before the activity finishes.
                    rosterListView.clearChoices();
                    finish();

                }
            }
        });

        View.OnClickListener tel_num_viewListener = new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                showGiftsToolsPopupWindow();
            }
        };
        this.btnPackage.setOnClickListener(tel_num_viewListener);

        // The add-friend prompt, shown when the roster is empty, opens the find-friend screen.
        this.findViewById(R.id.roster_list_view_addFriendLL).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) { startActivity(IntentFactory.createFindFriendIntent(SecretFindFriendsListActivity.this)); }
        });

        this.headIcon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void showGiftsToolsPopupWindow() {
    }

    @Override
    protected DataFromServer queryData(String... arg0) {
        DataFromServer dfs = new DataFromServer();
        // Always reports success. The return value is the provider's roster data fetched with the
        // flag false, and refreshToView casts it to ArrayListObservable.
        dfs.setSuccess(true);
        dfs.setReturnValue(MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getRosterData(this,false));
        return  dfs;
    }
    public void updataRosterListAdapter(){
        this.rosterListAdapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void refreshToView(Object obj) {
        // Replaces the observable and gives its list to the adapter, then refreshes the rows, the
        // empty prompt and the counter.
        this.staticListData = ((ArrayListObservable<RosterElementEntity>) obj);
        this.rosterListAdapter.setListData(this.staticListData.getDataList());
        this.rosterListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    public void click(View v){
        int id = v.getId();
    }

    /**
     * Walks every adapter position and collects the checked rows in list order. This depends on
     * the list being in multiple choice mode, and it returns an empty list when nothing is
     * checked.
     */
    public ArrayList<RosterElementEntity> getCheckItem(){
        ArrayList<RosterElementEntity> list = new ArrayList<>();
        for (int i = 0; i < rosterListAdapter.getCount(); i++) {
            if (rosterListView.isItemChecked(i))
                list.add(rosterListAdapter.getItem(i));
        }
        return list;
    }

    public void ToCustomerService() {
        Intent intent = new Intent(SecretFindFriendsListActivity.this, CustomerServicrRecycleActivity.class);
        startActivity(intent);
    }
    private void showToast(){
        Toast.makeText(this,getString(R.string.not_yet),Toast.LENGTH_SHORT).show();
    }
    /**
     * Marks every row as checked, in the same way setSelected marks one row.
     */
    private void getAll() {
        for (int i = 0; i < rosterListAdapter.getCount(); i++) {
            rosterListView.setItemChecked(i, true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown for this activity.
        return false;
    }

    /**
     * Binds roster entries to friends_list_item rows, and keeps the row listeners and check state
     * in step with the list view's choices.
     */
    private class RosterListAdapter extends AListAdapter2<RosterElementEntity> {
        /**
         * Avatar loader rooted at the user-avatar directory with a trailing slash, used by getView
         * to fetch and cache avatars.
         */
        private AsyncBitmapLoader asyncLoader = null;
        private boolean isShowMultipleCheckBox = false;
        protected ListView theListView = null;
        /**
         * Hold the views of the most recently bound row only, so setCheckbox affects just that
         * last row.
         */
        CheckBox checkbox;
        TextView catalog;
        /**
         * This constructor leaves theListView null, so getView will not sync the checkboxes with
         * the list's checked state.
         */
        public RosterListAdapter(Activity context) {
            super(context,R.layout.friends_list_item);
            this.asyncLoader = new AsyncBitmapLoader(AvatarHelper.getUserAvatarSavedDir(context)+"/");
        }

        public RosterListAdapter(Activity context, ListView theListView) {
            super(context, R.layout.friends_list_item);

            this.asyncLoader = new AsyncBitmapLoader(AvatarHelper.getUserAvatarSavedDir(context)+"/");
            this.theListView = theListView;
        }

        @Override
        protected ArrayList<RosterElementEntity> createListData() {
            return SecretFindFriendsListActivity.this.staticListData.getDataList();
        }

        public void setListViewHeightBasedOnChildren(ListView listView) {
            RosterListAdapter listAdapter = (RosterListAdapter) listView.getAdapter();
            if (listAdapter == null) {
                return;
            }
            int totalHeight = 0;
            for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
                // Builds a fresh view for each row just to measure it. measure(0,0) passes
                // UNSPECIFIED specs, so each row reports its natural height.
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Adds one divider between each pair of rows. For example, 3 rows of 60 px with a 1 px
            // divider give 180 + 2 = 182 px.
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        }

        @Override
        public View getView( int position, View convertView, ViewGroup viewGroup) {
            boolean isInflateNew = false;
            if (convertView == null) {
                isInflateNew = true;
            }

            final RosterElementEntity tmp = this.listData.get(position);
            if(isInflateNew) {
                convertView = this.layoutInflater.inflate(this.itemResId,
                        null);
            }

            ViewGroup gotoChatLayout = (ViewGroup)convertView.findViewById(R.id.roster_list_gotochatFL);
            TextView nicknameView = (TextView)convertView.findViewById(R.id.roster_list_nicknameView);

            ImageView avatarView = (ImageView)convertView.findViewById(R.id.roster_list_avatarView);
            TextView mailView = (TextView)convertView.findViewById(R.id.roster_list_mailView);
            TextView onlineStatusView = (TextView)convertView.findViewById(R.id.roster_list_statusOnlineFlagView);
            TextView offlineStatusView = (TextView)convertView.findViewById(R.id.roster_list_statusOfflineFlagView);

            ImageView view_vip = (ImageView)convertView.findViewById(R.id.vip_icon);
            checkbox = (CheckBox)convertView.findViewById(R.id.checkbox);
            catalog = (TextView) convertView.findViewById(R.id.catalog);
            catalog.setVisibility(View.GONE);
            TextView flagNumView = (TextView)convertView.findViewById(R.id.roster_list_flagNumView);
            flagNumView.setVisibility(View.GONE);
            ViewGroup deleteLL = (ViewGroup)convertView.findViewById(R.id.roster_list_deleteLL);
            deleteLL.setVisibility(View.GONE);

            // User_vip "1" shows the VIP icon and "2" the SVIP icon, both with a red nickname. Any
            // other value hides the icon and uses gray. The field must be non-null.
            if(tmp.getUser_vip().equals("1")){
                nicknameView.setTextColor(getResources().getColor(R.color.VIP_Red));
                view_vip.setVisibility(View.VISIBLE);
                view_vip.setImageDrawable(getResources().getDrawable(R.drawable.ic_icon_vip));
            }
            else if(tmp.getUser_vip().equals("2")){
                nicknameView.setTextColor(getResources().getColor(R.color.VIP_Red));
                view_vip.setVisibility(View.VISIBLE);
                view_vip.setImageDrawable(getResources().getDrawable(R.drawable.ic_icon_svip));
            }
            else {
                 view_vip.setVisibility(View.GONE);
                 nicknameView.setTextColor(getResources().getColor(R.color.gray_dark_for_title));
            }

            if(isInflateNew){
                ContentOnClickListener cocl =  new ContentOnClickListener();
                gotoChatLayout.setOnClickListener(cocl);
                gotoChatLayout.setTag(cocl);

                HeadIconOnClickListener hiocl =  new HeadIconOnClickListener();
                avatarView.setOnClickListener(hiocl);
                avatarView.setTag(hiocl);
            }

            // A non-null remark wins over the nickname.
            nicknameView.setText(tmp.getRemarks()!=null?tmp.getRemarks() : tmp.getNickname());
            // Shows the status text, or "Chat ID: " plus the uid when the status is empty or
            // blank.
            mailView.setText(!CommonUtils.isStringEmpty(tmp.getWhatsUp(), true)?tmp.getWhatsUp():"Chat ID: "+tmp.getUser_uid());

            // 0 shows offline and 1 shows online. Any other value leaves the flags as the recycled
            // row had them.
            if(tmp.getLiveStatus() == 0)
            {
                onlineStatusView.setVisibility(View.GONE);
                offlineStatusView.setVisibility(View.VISIBLE);
            }
            else if(1 == tmp.getLiveStatus())
            {
                onlineStatusView.setVisibility(View.VISIBLE);
                offlineStatusView.setVisibility(View.GONE);
            }

            if (this.theListView != null) {
                // Mirrors the list view's checked state, so checks survive scrolling and row
                // recycling.
                checkbox.setChecked(theListView.isItemChecked(position));
            }
            if (isShowMultipleCheckBox) {
                checkbox.setVisibility(View.VISIBLE);
            } else {
                checkbox.setVisibility(View.GONE);
            }

            // default avatar until the real one is loaded
            avatarView.setImageResource(R.drawable.default_avatar_yuan_50_3x);
            // Loads an avatar only when the entry has a non-empty avatar file name.
            if(!CommonUtils.isStringEmpty(tmp.getUserAvatarFileName(), true)) {
                // Returns the bitmap at once when it is already cached, otherwise null. The
                // callback later sets the loaded 197x197 bitmap and rebinds the list.
                Bitmap cacheBitmap = this.asyncLoader.loadBitmap(avatarView,
                        AvatarHelper.getUserAvatarDownloadURL(this.context, tmp.getUser_uid())
                        , tmp.getUserAvatarFileName()
                        , new AsyncBitmapLoader.ImageCallBack() {
                    @Override
                    public void imageLoad(ImageView imageView, Bitmap bitmap) {
                        imageView.setImageBitmap(bitmap);
                        RosterListAdapter.this.notifyDataSetChanged();
                    }
                }, 197, 197);
                // secret chat hides the real avatar
                if (cacheBitmap != null) {
                    // A cached avatar appears only outside secret mode. Secret mode shows the
                    // fixed secret head image instead.
                    if(type.equals(INTENT_KEY_IS_SECRET)){
                        avatarView.setImageResource(R.drawable.secert_head);
                    }else {
                        avatarView.setImageBitmap(cacheBitmap);
                    }
                }
            }
            ContentOnClickListener cd = (ContentOnClickListener)gotoChatLayout.getTag();
            cd.setContentData(tmp);
            cd.setPosition(position);
            return convertView;
        }

        public void setCheckbox() {
            // Changes only the checkbox field, which holds the last row bound.
            checkbox.setVisibility(View.VISIBLE);
        }
        /**
         * Flips the row's checked state and relabels the title button. Unchecking shows the
         * forward label and checking shows the send label, so the label reflects only the latest
         * tap.
         */
        public void setSelected(int position) {
            Log.e(TAG, "setSelected: " + theListView.isItemChecked(position) );
            if (theListView.isItemChecked(position)){
                rosterListView.setItemChecked(position, false);
                more.setText(R.string.forward);
            }else {
                rosterListView.setItemChecked(position, true);
                more.setText(R.string.sns_friend_info_form_info_say_hi_send);
            }
        }
        /**
         * Turns on checkbox visibility for every row through a rebind.
         */
        public void showCheckBox(){
            this.isShowMultipleCheckBox = true;
            this.notifyDataSetChanged();
        }

        public void hidCheckBox(){
            this.isShowMultipleCheckBox =false;
            this.notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetChanged() {
            // Beyond the base refresh, an empty list shows the add-friend prompt in place of the
            // list view.
            super.notifyDataSetChanged();
            if (this.getListData().size()>0) {
                addFriendLL.setVisibility(View.GONE);
                rosterListView.setVisibility(View.VISIBLE);
            }else {
                addFriendLL.setVisibility(View.VISIBLE);
                rosterListView.setVisibility(View.GONE);
            }
            // The counter inserts "online/total" into the format string, for example "3/10" for 3
            // online of 10 listed. Without a provider it shows "0/0".
            if(((MyApplication)MyApplication.getInstance(SecretFindFriendsListActivity.this)).getIMClientManager().getFriendsListProvider() != null)
            {
                SecretFindFriendsListActivity.this.viewLoversCount.setText(
                        MessageFormat.format(SecretFindFriendsListActivity.this.$$(R
                                        .string.roster_list_view_myfriend_count)
                                , ((MyApplication)MyApplication.getInstance(SecretFindFriendsListActivity.this)).getIMClientManager().getFriendsListProvider().onlineCount()+"/"+this.getListData().size()));
            }else{
                SecretFindFriendsListActivity.this.viewLoversCount.setText(
                        MessageFormat.format(SecretFindFriendsListActivity.this.$$(R
                                        .string.roster_list_view_myfriend_count)
                                ,"0/0" ));
            }
        }

        /**
         * On click, asks for the friend's info by uid, but only when an entry with a non-null uid
         * has been set.
         */
        private class HeadIconOnClickListener implements View.OnClickListener
        {
            private RosterElementEntity contentData = null;

            public void setContentData(RosterElementEntity contentData)
            {
                this.contentData =  contentData;
            }

            @Override
            public void onClick(View v) {
                if(this.contentData != null && this.contentData.getUser_uid() != null){
                    new QueryFriendInfo((Activity) context).execute(false, null, this.contentData.getUser_uid());
                }

            }
        }

        /**
         * Row-body click handler. It is reused across recycled rows, and getView refreshes its
         * entry and position on each bind.
         */
        private class ContentOnClickListener implements View.OnClickListener{

            private  int position;
            private RosterElementEntity contentData = null;

            public void setContentData(RosterElementEntity contentData) {
                this.contentData = contentData;
            }

            public void setPosition(int pos) {
                position = pos;
            }

            @Override
            public void onClick(View v) {
                // Outside multiple selection a tap opens a chat. Secret mode opens a secret chat,
                // and forward mode opens a forward chat that carries chatData.
                if (!isChek) {
                    if (this.contentData != null) {
                        if (type.equals(INTENT_KEY_IS_SECRET)) {
                            context.startActivity(IntentFactory.createSecretChatIntent(SecretFindFriendsListActivity.this, this.contentData.getUser_uid()));
                        } else {
                            context.startActivity(IntentFactory.createForwardChatIntent(SecretFindFriendsListActivity.this, this.contentData.getUser_uid(), chatData));
                        }
                    }
                } else {
                    // in multiple selection mode a click toggles the item
                    RosterListAdapter.this.setSelected(position);
                    // Rebinds the rows so the toggled checkbox is redrawn.
                    RosterListAdapter.this.notifyDataSetChanged();
                }
            }
        }
    }
}
