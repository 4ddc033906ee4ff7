/*
 * Two int codes for toast outcome, with a source-only annotation that lets lint limit annotated
 * ints to them.
 */
package com.renvovan.rainbowchat.utils;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ToastMsg {
    @IntDef({SUCCESS, ERRO})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ToastType {
    }

    public static final int SUCCESS = 1;
    public static final int ERRO = 0;
}
