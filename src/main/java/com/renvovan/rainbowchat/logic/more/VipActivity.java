/*
 * VIP settings screen: two switches store chat-read and VPN flags through PreferencesUtils, two
 * placeholder switches refuse to stay on, and several controls open VipContentActivity. initViews
 * restores both stored flags and the visibility of fl_svip before it calls initListeners, so
 * restoring state fires no listener and writes nothing. The VPN flag drives fl_svip both at start
 * and on each toggle, keeping panel visibility and stored value in step.
 */
package com.renvovan.rainbowchat.logic.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chenzhou.qx.library.PreferencesUtils;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.framework.dto.DataFromServer;
import com.v2ray.ang.ui.VpnActivity;
import com.renvovan.rainbowchat.R;

public class VipActivity extends DataLoadableActivity implements View.OnClickListener {
    private TextView tvTitle;
    private TextView tvRightTitle;
    private ImageView ivLeft;
    private ImageView ivRight;
    private LinearLayout ll_vip;
    private FrameLayout fl_svip;
    /**
     * Public preference keys; the booleans stored under them outlive this screen and are read back
     * in initViews.
     */
    public static final String CHAT_READ_SWICHT = "chat_read";
    public static final String CHAT_VPN_SWICHT = "vpn";
    private CheckBox settings_item_read_checkBox;
    private CheckBox swicth_vpn;
    private CheckBox offline_sms;
    private CheckBox manual_customer_service;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_vip);
        this.tvTitle = (TextView) findViewById(R.id.tvTitle);
        this.ivLeft = findViewById(R.id.ivLeft);
        this.ivRight = findViewById(R.id.ivRight);
        this.tvRightTitle = findViewById(R.id.tvRightTitle);
        this.settings_item_read_checkBox = findViewById(R.id.settings_item_read_checkBox);
        this.swicth_vpn = findViewById(R.id.swicth_vpn);
        this.fl_svip = findViewById(R.id.fl_svip);
        this.offline_sms = findViewById(R.id.offline_sms);
        this.manual_customer_service = findViewById(R.id.manual_customer_service);


        this.ll_vip = findViewById(R.id.ll_vip);
        tvTitle.setText(getString(R.string.vip));
        tvRightTitle.setText(R.string.my_vip);
        tvRightTitle.setVisibility(View.VISIBLE);
        // Checked states are restored before any listener is attached, so these calls cannot echo
        // back into putBoolean.
        settings_item_read_checkBox.setChecked(PreferencesUtils.getBoolean(this, CHAT_READ_SWICHT));
        swicth_vpn.setChecked(PreferencesUtils.getBoolean(this, CHAT_VPN_SWICHT));
        if (PreferencesUtils.getBoolean(this, CHAT_VPN_SWICHT)) {
            fl_svip.setVisibility(View.VISIBLE);
        } else {
            fl_svip.setVisibility(View.GONE);
        }

        initListeners();
    }

    @Override
    protected void initListeners() {
        ll_vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(VipActivity.this, VipContentActivity.class));
            }
        });

        // Placeholder option: any change forces the box back to unchecked and shows the not-yet
        // toast, so it does not stay on.
        offline_sms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                offline_sms.setChecked(false);
                Toast.makeText(VipActivity.this, getString(R.string.not_yet), Toast.LENGTH_SHORT).show();
            }
        });

        // This uses a click listener, not a change listener. CompoundButton toggles the box before
        // the click handler runs, and this handler then resets it to unchecked.
        manual_customer_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                manual_customer_service.setChecked(false);
                Toast.makeText(VipActivity.this, getString(R.string.not_yet), Toast.LENGTH_SHORT).show();
            }
        });

        tvRightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(VipActivity.this, VipContentActivity.class));
            }
        });
        // Stores the new state as it arrives, so after each change made here the key matches the
        // box.
        settings_item_read_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    PreferencesUtils.putBoolean(VipActivity.this, CHAT_READ_SWICHT, true);
                } else {
                    PreferencesUtils.putBoolean(VipActivity.this, CHAT_READ_SWICHT, false);
                }
            }
        });

        // Visibility of fl_svip and the stored flag change together, matching the setup done in
        // initViews.
        swicth_vpn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    fl_svip.setVisibility(View.VISIBLE);
                    PreferencesUtils.putBoolean(VipActivity.this, CHAT_VPN_SWICHT, true);
                } else {
                    fl_svip.setVisibility(View.GONE);
                    PreferencesUtils.putBoolean(VipActivity.this, CHAT_VPN_SWICHT, false);
                }
            }
        });

        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * DataLoadableActivity hooks; this screen loads nothing from the server and has nothing to
     * refresh.
     */
    @Override
    protected DataFromServer queryData(String... dataParams) {
        return null;
    }

    @Override
    protected void refreshToView(Object data) {

    }

    /**
     * Handles views that use this activity as their click listener: ll_vip opens
     * VipContentActivity and check_vpn_list opens VpnActivity. Any other id matches no case and
     * does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_vip:
                startActivity(new Intent(this, VipContentActivity.class));
                break;
            case R.id.check_vpn_list:
                startActivity(new Intent(this, VpnActivity.class));
                break;
        }
    }
}
