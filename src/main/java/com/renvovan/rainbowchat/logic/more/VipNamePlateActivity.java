/*
 * Shows the VIP nameplate screen. initViews inflates the layout, binds a NamePlateAdapter built
 * with the single-item layout to the RecyclerView, and sets the title. The back arrow finishes the
 * activity. queryData returns null and refreshToView is empty, so the list depends only on what
 * the adapter provides.
 */
package com.renvovan.rainbowchat.logic.more;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.more.adapter.NamePlateAdapter;

public class VipNamePlateActivity extends DataLoadableActivity {
    private NamePlateAdapter adapter;
    private ImageView ivLeft;
    private TextView tvTitle;
     private RecyclerView pitch_rl;
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_vip_nameplate);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        ivLeft = findViewById(R.id.ivLeft);
        // The returned local user record is not kept or used by this screen.
        MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
       pitch_rl =  findViewById(R.id.pitch_rl);
        // The adapter is given the activity and the item_nameplate layout used for each row.
        adapter = new NamePlateAdapter(this,R.layout.item_nameplate);
        pitch_rl.setAdapter(adapter);
        tvTitle.setText(getString(R.string.vip));
        // Listeners are wired only after ivLeft has been looked up above.
        initListeners();
    }

    @Override
    protected void initListeners() {
        ivLeft.setOnClickListener(v -> finish());
    }
    @Override
    protected DataFromServer queryData(String... extra) {
        return null;
    }

    @Override
    protected void refreshToView(Object result) {

    }
}
