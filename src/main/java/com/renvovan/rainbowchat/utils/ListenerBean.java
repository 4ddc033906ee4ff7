/*
 * Pairs a display label with the click listener to run for it.
 */
package com.renvovan.rainbowchat.utils;

import android.view.View;

public class ListenerBean {
    CharSequence name;
    View.OnClickListener listener;

    ListenerBean(CharSequence name, View.OnClickListener listener) {
        this.name = name;
        this.listener = listener;
    }
}
