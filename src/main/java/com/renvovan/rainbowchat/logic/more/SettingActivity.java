/*
 * Settings screen that sets up a title bar with two back controls, sends several rows either to a
 * not-yet toast or to the language screen, and runs a text-size dialog whose four checkboxes store
 * one choice through PreferencesUtils. onCreate runs initViews, initListeners and initDatas in
 * that order, because the listeners need the views that initViews looks up after setContentView.
 * The dialog's checkboxes and the four public key constants share state only through stored
 * preferences. The keys are public static, so other classes can read the chosen size by them.
 */
package com.renvovan.rainbowchat.logic.more;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chenzhou.qx.library.PreferencesUtils;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.alert.AlertDialog;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.language.LanguageSettingActivity;
import com.renvovan.rainbowchat.utils.IntentFactory;

public class SettingActivity extends ActivityRoot {
    private TextView tvTitle;
    private ImageView backBtn;
    private ImageView ivLeft;
    private LinearLayout ll_all = null;
    public static final String defualt = "defualt";

    /**
     * Preference keys for the text-size options. In onClickTextSize cb_images maps to small_DATA,
     * cb_sound to normal_DATA, cb_video to large_DATA and cb_audio to extra_DATA. Checking any one
     * of those boxes writes true for its key and false for the other three.
     */
    public static final String large_DATA = "arrays__large";
    public static final String normal_DATA = "arrays__normal";
    public static final String extra_DATA = "arrays__extra_large";
    public static final String small_DATA = "arrays__small";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first: it calls setContentView and fills tvTitle, ivLeft and backBtn,
        // which initListeners dereferences at once.
        initViews();
        initListeners();

        initDatas();
    }

    private void initViews() {
        customeTitleBarResId = R.id.main_about_titleBar;
        setContentView(R.layout.activity_general_settings);
        // These ids must exist in R.layout.activity_general_settings; otherwise findViewById
        // returns null, and the setText below or initListeners fails with a NullPointerException.
        this.tvTitle = (TextView) findViewById(R.id.tvTitle);
        this.ivLeft = (ImageView) findViewById(R.id.ivLeft);
        this.backBtn = (ImageView) findViewById(R.id.backBtn);
        tvTitle.setText(getString(R.string.setting));
    }

    private void initListeners() {
        // Both the back button and the left icon only close the screen; neither saves anything,
        // because each setting here is written at the moment it changes.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shared feedback for rows that have no behaviour yet: onClickEarPiece, onClickShowCallRecord,
     * onClickHistorySync and onClickDebugMode all end here.
     */
    private void showToast() {
        Toast.makeText(SettingActivity.this, getString(R.string.not_yet),
                Toast.LENGTH_SHORT).show();
    }

    View.OnClickListener shareOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Opens the common web screen; title, URL and the share-menu flag pass unchanged to
     * IntentFactory, which builds the Intent.
     */
    private void startWebAcvitity(String webTitle, String webURL,
                                  boolean showShareMenuItem) {
        startActivity(IntentFactory.createCommonWebActivity2Intent(this, webTitle, webURL,
                showShareMenuItem));
    }

    public void click(View view) {

    }

    /**
     * Public with a single View parameter, the signature Android requires for a method bound
     * through a layout's android:onClick attribute. The Save button only dismisses the dialog,
     * because each checkbox listener has already stored its change.
     */
    public void onClickTextSize(View view) {
        // The dialog content is inflated with data_storage_LL as its parent, and the title and all
        // four checkboxes are then looked up in the view this returns.
        View view1 = getLayoutInflater().inflate(R.layout.chat_text_size_dalog,
                (LinearLayout) findViewById(R.id.data_storage_LL));
        TextView title = view1.findViewById(R.id.tv_title);
        title.setText(R.string.setting_use_mobile_str);
        CheckBox cb_images = view1.findViewById(R.id.cb_images);
        CheckBox cb_sound = view1.findViewById(R.id.cb_sound);
        CheckBox cb_video = view1.findViewById(R.id.cb_video);
        CheckBox cb_audio = view1.findViewById(R.id.cb_audio);

        // Initial checked states come from the stored keys and are set before any listener is
        // attached, so opening the dialog writes nothing to preferences.
        if (PreferencesUtils.getBoolean(this, small_DATA)) {
            cb_images.setChecked(true);
        } else {
            cb_images.setChecked(false);
        }

        if (PreferencesUtils.getBoolean(this, normal_DATA)) {
            cb_sound.setChecked(true);
        } else {
            cb_sound.setChecked(false);
        }

        if (PreferencesUtils.getBoolean(this, large_DATA)) {
            cb_video.setChecked(true);
        } else {
            cb_video.setChecked(false);
        }

        if (PreferencesUtils.getBoolean(this, extra_DATA)) {
            cb_audio.setChecked(true);
        } else {
            cb_audio.setChecked(false);
        }

        // Together the four listeners make the boxes act like a radio group that also allows none.
        // Checking a box stores true for its key and false for the others, then unchecks the other
        // boxes. Example: with cb_sound on, checking cb_video stores large_DATA true and the rest
        // false; cb_sound.setChecked(false) then fires cb_sound's own listener, which writes
        // normal_DATA false again, a value it already holds. Unchecking a box clears only its own
        // key.
        cb_images.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferencesUtils.putBoolean(SettingActivity.this, small_DATA, true);

                    PreferencesUtils.putBoolean(SettingActivity.this, normal_DATA, false);
                    PreferencesUtils.putBoolean(SettingActivity.this, large_DATA, false);
                    PreferencesUtils.putBoolean(SettingActivity.this, extra_DATA, false);
                    cb_sound.setChecked(false);
                    cb_video.setChecked(false);
                    cb_audio.setChecked(false);
                } else {
                    PreferencesUtils.putBoolean(SettingActivity.this, small_DATA, false);
                }
            }
        });
        cb_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferencesUtils.putBoolean(SettingActivity.this, normal_DATA, true);
                    PreferencesUtils.putBoolean(SettingActivity.this, small_DATA, false);
                    PreferencesUtils.putBoolean(SettingActivity.this, large_DATA, false);
                    PreferencesUtils.putBoolean(SettingActivity.this, extra_DATA, false);
                    cb_video.setChecked(false);
                    cb_audio.setChecked(false);
                    cb_images.setChecked(false);
                } else {
                    PreferencesUtils.putBoolean(SettingActivity.this, normal_DATA, false);
                }
            }
        });
        cb_video.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferencesUtils.putBoolean(SettingActivity.this, large_DATA, true);
                    PreferencesUtils.putBoolean(SettingActivity.this, normal_DATA, false);
                    PreferencesUtils.putBoolean(SettingActivity.this, small_DATA, false);
                    PreferencesUtils.putBoolean(SettingActivity.this, extra_DATA, false);
                    cb_sound.setChecked(false);
                    cb_audio.setChecked(false);
                    cb_images.setChecked(false);
                } else {
                    PreferencesUtils.putBoolean(SettingActivity.this, large_DATA, false);
                }
            }
        });
        cb_audio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferencesUtils.putBoolean(SettingActivity.this, extra_DATA, true);
                    PreferencesUtils.putBoolean(SettingActivity.this, large_DATA, false);
                    PreferencesUtils.putBoolean(SettingActivity.this, normal_DATA, false);
                    PreferencesUtils.putBoolean(SettingActivity.this, small_DATA, false);
                    cb_video.setChecked(false);
                    cb_sound.setChecked(false);
                    cb_images.setChecked(false);
                } else {
                    PreferencesUtils.putBoolean(SettingActivity.this, extra_DATA, false);
                }
            }
        });
        // Neither button's handler writes or restores preferences, so after either one the stored
        // choice is whatever the checkboxes last set.
        new AlertDialog.Builder(this)
                .setView(view1)
                .setPositiveButton($$(R.string.general_save),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                            }
                        })
                .setNegativeButton($$(R.string.general_cancel), null).show();

    }

    public void showDataStorage() {
        boolean small = PreferencesUtils.getBoolean(this, small_DATA);
        boolean normal = PreferencesUtils.getBoolean(this, normal_DATA);
        boolean large = PreferencesUtils.getBoolean(this, large_DATA);
        boolean extra = PreferencesUtils.getBoolean(this, extra_DATA);
    }

    public void onClickEarPiece(View view) {
        showToast();
    }

    public void onClickShowCallRecord(View view) {
        showToast();
    }

    public void onClickHistorySync(View view) {
        showToast();
    }

    public void onClickDebugMode(View view) {
        showToast();
    }

    /**
     * Navigation to the language screen is handed to LanguageSettingActivity.launch, with this
     * activity as its context.
     */
    public void onClicklanguage(View view) {
        LanguageSettingActivity.launch(this);
    }

    private void initDatas() {
    }
}
