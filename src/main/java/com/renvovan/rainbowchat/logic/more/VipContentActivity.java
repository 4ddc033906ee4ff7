/*
 * VIP profile screen that fills the header with the local user's id, nickname, circular avatar and
 * a VIP-level badge, and links to VipPrivilegeActivity. initViews reads everything once from the
 * IM client manager's local user info, then wires the listeners. showDialog builds a separately
 * styled popup with a horizontal list.
 */
package com.renvovan.rainbowchat.logic.more;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.framewok.ImageManager;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.more.adapter.PopAdapter;

public class VipContentActivity extends DataLoadableActivity {
    private TextView tvTitle;
    private ImageView ivLeft;
    private ImageView vip_head_icon;
    private TextView nickName;
    private TextView userId;
    private TextView vip_privilege;
    private ImageView btn_govip;


    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_vip_content);
        this.tvTitle = (TextView) findViewById(R.id.tvTitle);
        this.ivLeft = (ImageView) findViewById(R.id.ivLeft);
        this.vip_head_icon = (ImageView) findViewById(R.id.vip_head_icon);
        this.nickName = (TextView) findViewById(R.id.nickName);
        this.userId = (TextView) findViewById(R.id.userId);
        this.vip_privilege = (TextView) findViewById(R.id.vip_privilege);
        this.btn_govip = (ImageView) findViewById(R.id.btn_govip);

        // getLocalUserInfo and its getUser_vip value must be non-null, since both are dereferenced
        // directly below.
        RosterElementEntity localUserInfo = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
        userId.setText(this.getString(R.string.userid) + ":" + localUserInfo.getUser_uid());
        // "1" shows the VIP badge and "2" the SVIP badge; any other level leaves btn_govip with
        // the image the layout gives it.
        if (localUserInfo.getUser_vip().equals("1")) {
            btn_govip.setImageDrawable(getResources().getDrawable(R.drawable.ic_icon_vip));
        } else if (localUserInfo.getUser_vip().equals("2")) {
            btn_govip.setImageDrawable(getResources().getDrawable(R.drawable.ic_icon_svip));
        }
        nickName.setText(localUserInfo.getNickname());
        // The avatar file name is passed to ImageManager, which loads it into vip_head_icon as a
        // circle.
        ImageManager.getManager(this).loadCircleImage(localUserInfo.getUserAvatarFileName(), vip_head_icon);
        tvTitle.setText(getString(R.string.vip));

        initListeners();
    }

    @Override
    protected void initListeners() {
        // The privilege row opens VipPrivilegeActivity, and the left icon closes this screen.
        vip_privilege.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VipContentActivity.this, VipPrivilegeActivity.class));
            }
        });
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    PopAdapter mAdapter;

    /**
     * Builds the popup from R.layout.layout_vip_by_pop and lays its RecyclerView out horizontally.
     * The window attributes are read before show() but changed after it, and setAttributes then
     * applies a fixed 1200 by 800 size to the visible window. These values are raw pixels, so how
     * much of the screen the popup covers depends on screen density.
     */
    private void showDialog() {
        mAdapter = new PopAdapter(this, R.layout.layout_vip_by_pop);
        Dialog dialog = new Dialog(this, R.style.dialogStyle);
        dialog.setContentView(R.layout.layout_vip_by_pop);

        RecyclerView pitch_rl = dialog.findViewById(R.id.pitch_rl);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        pitch_rl.setLayoutManager(layoutManager);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        dialog.show();
        layoutParams.width = 1200;
        layoutParams.height = 800;
        dialog.getWindow().setAttributes(layoutParams);

    }

    /**
     * DataLoadableActivity hooks; all data on this screen comes from local user info, so nothing
     * is queried or refreshed.
     */
    @Override
    protected DataFromServer queryData(String... dataParams) {
        return null;
    }

    @Override
    protected void refreshToView(Object data) {

    }
}
