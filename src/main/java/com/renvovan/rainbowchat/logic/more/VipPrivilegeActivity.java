/*
 * Shows a VIP privilege screen on the VIP introduction layout, setting only the title and a back
 * arrow that finishes the activity. It also holds a popup builder whose horizontal list lives in a
 * fixed-size dialog. queryData returns null and refreshToView is empty, so nothing is loaded from
 * the server.
 */
package com.renvovan.rainbowchat.logic.more;

import android.app.Dialog;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.more.adapter.PopAdapter;

public class VipPrivilegeActivity extends DataLoadableActivity {
    PopAdapter mAdapter;
    private TextView vip_privilege;
    private TextView nickName;
    private TextView userId;
    private ImageView ivLeft;
    private ImageView vip_head_icon;
    private TextView tvTitle;
    @Override
    protected void initViews(Bundle savedInstanceState) {
        // This reuses activity_vip_introduction, so it shares view ids with the introduction
        // screen, but the nickname and user id fields are never filled in here.
        setContentView(R.layout.activity_vip_introduction);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        ivLeft = findViewById(R.id.ivLeft);
        vip_head_icon = findViewById(R.id.vip_head_icon);
        vip_privilege = findViewById(R.id.vip_privilege);
        // The local user record is fetched, but its value is discarded.
        MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
        tvTitle.setText(getString(R.string.vip));
        initListeners();
    }

    @Override
    protected void initListeners() {
        ivLeft.setOnClickListener(v -> finish());
    }
    /**
     * Creates a dialog in dialogStyle with the pop layout and takes its RecyclerView from the
     * dialog's content.
     */
    private   void showDialog() {
        mAdapter = new PopAdapter(this,R.layout.layout_vip_by_pop);
        Dialog mcameraDialog = new Dialog(VipPrivilegeActivity.this, R.style.dialogStyle);
         mcameraDialog.setContentView(R.layout.layout_vip_by_pop);
        RecyclerView mRecyclerView = (RecyclerView) (Object) mcameraDialog.findViewById(R.id.pitch_rl);
        LinearLayoutManager ms = new LinearLayoutManager(this);
        // An orientation of 0 is LinearLayoutManager.HORIZONTAL.
        ms.setOrientation(0);
        mRecyclerView.setLayoutManager(ms);
        WindowManager.LayoutParams lp = mcameraDialog.getWindow().getAttributes();
        // The size is changed on the attributes after show and takes effect through setAttributes,
        // at 1200 by 800 pixels.
        mcameraDialog.show();
        lp.width = (int) 1200;
        lp.height = (int) 800;
        mcameraDialog.getWindow().setAttributes(lp);
    }
    @Override
    protected DataFromServer queryData(String... extra) {
        return null;
    }

    @Override
    protected void refreshToView(Object result) {

    }
}
