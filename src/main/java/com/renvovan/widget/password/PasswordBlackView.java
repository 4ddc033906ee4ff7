/*
 * A password box that shows one ImageView per position from layout_secret_psw. initView collects
 * the ImageView children of ly_container in order and makes every child visible. setPassword then
 * switches each slot between two drawables by comparing its index with the entered length, so the
 * characters themselves are never shown.
 */
package com.renvovan.widget.password;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gxapp.hello.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义密码框
 */
public class PasswordBlackView extends FrameLayout {


    List<ImageView> pswViewList = new ArrayList<>();
    private String password = "";
    Context mContext;
    LinearLayout mView;

    public PasswordBlackView(Context context) {
        this(context, null);
    }

    public PasswordBlackView(Context context,
                             AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        mView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_secret_psw, null);
        LinearLayout mContainer = mView.findViewById(R.id.ly_container);
        // Children that are not ImageViews are made visible but left out of pswViewList, so slot
        // indexes count only ImageViews.
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View mImageView = mContainer.getChildAt(i);
            mImageView.setVisibility(VISIBLE);
            if (mImageView instanceof ImageView) {
                pswViewList.add((ImageView) mImageView);
            }
        }
        addView(mView);
    }


    public void setPassword(String str) {
        for (int i = 0; i < pswViewList.size(); i++) {
            ImageView digit = pswViewList.get(i);
            // str must not be null. With six slots and "123", indexes 0 to 2 get img_psw_bg and 3
            // to 5 get img_psw_bg_p.
            if (i >= str.length()) {
                digit.setImageResource(R.drawable.img_psw_bg_p);
            } else {
                digit.setImageResource(R.drawable.img_psw_bg);
            }
        }
    }
}
