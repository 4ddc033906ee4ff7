package com.selsatec.android;

import android.app.Application;

/**
 * The root of the app's Application class (MyApplication extends it).
 */
public class ApplicationRoot extends Application
{
}
