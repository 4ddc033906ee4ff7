/*
 * A payment password box that shows one ImageView per position from layout_pay_psw. initView
 * gathers the ImageView children of ly_container in layout order and makes every child visible.
 * setPassword marks each slot with one of two drawables depending on whether its index falls
 * inside the entered length, and only the length of the string is used.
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
public class PasswordWhiteView extends FrameLayout {


    List<ImageView> pswViewList = new ArrayList<>();
    private String password = "";
    Context mContext;
    LinearLayout mView;

    public PasswordWhiteView(Context context) {
        this(context, null);
    }

    public PasswordWhiteView(Context context,
                             AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        mView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_pay_psw, null);
        LinearLayout mContainer = mView.findViewById(R.id.ly_container);
        // Non-ImageView children become visible but are not slots, so pswViewList indexes count
        // ImageViews only.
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
            // str must not be null. With four slots and a 2-character string, slots 0 and 1 get
            // the _00001 drawable and slots 2 and 3 get _00002; every slot stays visible.
            if (i >= str.length()) {
                digit.setVisibility(VISIBLE);
                digit.setImageResource(R.drawable.abc_btn_switch_to_on_mtrl_00002);
            } else {
                digit.setImageResource(R.drawable.abc_btn_switch_to_on_mtrl_00001);
                digit.setVisibility(VISIBLE);
            }
        }
    }
}
