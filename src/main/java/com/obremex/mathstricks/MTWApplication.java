/*
 * Initialises AppUtils with the application when the process starts, before any activity is
 * created.
 */
package com.obremex.mathstricks;

import android.app.Application;

import common.AppUtils;

public class MTWApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.init(this);
    }
}
