/*
 * Shows a VIP nickname color screen that reuses the nameplate layout. It looks up the title, back
 * arrow and list, and sets only the title text. initListeners registers nothing, and queryData
 * returns null, so the screen shows static content.
 */
package com.renvovan.rainbowchat.logic.more;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;

public class VipNickNameCorlorActivity extends DataLoadableActivity {
    private ImageView ivLeft;
    private TextView tvTitle;
     private RecyclerView pitch_rl;
    @Override
    protected void initViews(Bundle savedInstanceState) {
        // This screen inflates the same activity_vip_nameplate layout as the nameplate screen, so
        // the view ids below resolve against that layout.
        setContentView(R.layout.activity_vip_nameplate);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        ivLeft = findViewById(R.id.ivLeft);
       pitch_rl =  findViewById(R.id.pitch_rl);
        tvTitle.setText(getString(R.string.vip));
        initListeners();
    }

    @Override
    protected void initListeners() {
    }
    @Override
    protected DataFromServer queryData(String... extra) {
        return null;
    }

    @Override
    protected void refreshToView(Object result) {

    }
}
