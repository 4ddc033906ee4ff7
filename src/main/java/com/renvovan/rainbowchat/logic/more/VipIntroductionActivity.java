/*
 * Shows the local user's VIP introduction screen. initViews inflates the layout, looks up the
 * header and profile views, fills in the user id and nickname from the IM client's local user
 * record, sets the title, and then wires the listeners. The back arrow closes the screen.
 * showDialog builds a sized popup holding a horizontal list. queryData and refreshToView do
 * nothing, so no server data is loaded or shown.
 */
package com.renvovan.rainbowchat.logic.more;

import android.app.Dialog;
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
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.more.adapter.PopAdapter;

public class VipIntroductionActivity extends DataLoadableActivity {
    PopAdapter mAdapter;
    private TextView vip_privilege;
    private TextView nickName;
    private TextView userId;
    private ImageView ivLeft;
    private ImageView vip_head_icon;
    private TextView tvTitle;
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_vip_introduction);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        ivLeft = findViewById(R.id.ivLeft);
        vip_head_icon = findViewById(R.id.vip_head_icon);
        nickName = findViewById(R.id.nickName);
        userId = findViewById(R.id.userId);
        vip_privilege = findViewById(R.id.vip_privilege);
        // The local user record must be non-null at this point, because item is dereferenced on
        // the next two lines.
        RosterElementEntity item = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
        // The text is built as the localized label, then a colon, then the uid, for example label
        // + ":" + "10001".
        userId.setText(getString(R.string.userid)+":"+item.getUser_uid());
        nickName.setText(item.getNickname());
        tvTitle.setText(getString(R.string.vip));
        // This runs after every findViewById above, so the listeners are attached to views that
        // already exist.
        initListeners();
    }

    @Override
    protected void initListeners() {
        vip_privilege.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ivLeft.setOnClickListener(v -> finish());
    }
    /**
     * Builds a Dialog in dialogStyle from the pop layout and finds its RecyclerView inside the
     * dialog's own content, not the activity's.
     */
    private   void showDialog() {
        mAdapter = new PopAdapter(this,R.layout.layout_vip_by_pop);
        Dialog mcameraDialog = new Dialog(VipIntroductionActivity.this, R.style.dialogStyle);
         mcameraDialog.setContentView(R.layout.layout_vip_by_pop);
        RecyclerView mRecyclerView = (RecyclerView) (Object) mcameraDialog.findViewById(R.id.pitch_rl);
        LinearLayoutManager ms = new LinearLayoutManager(this);
        // An orientation of 0 is LinearLayoutManager.HORIZONTAL, so the items scroll sideways.
        ms.setOrientation(0);
        mRecyclerView.setLayoutManager(ms);
        WindowManager.LayoutParams lp = mcameraDialog.getWindow().getAttributes();
        // The attributes are read before show, changed to a fixed 1200 by 800 pixels after show,
        // and then pushed back with setAttributes.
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
