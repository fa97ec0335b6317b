/*
 * Application object that passes itself to x.Ext.init after the platform's own onCreate. It also
 * holds a share-permission flag, which any component can read and set through the Application
 * instance.
 */
package com.garbetro.rc;

import android.app.Application;

import org.xutils.x;

public class MyApp extends Application {
    private String token;
    private String access_token;
    private boolean app_power = false; // 分享权限，授予前为false

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
    }

    public String getToken() {
        return token;
    }

    public String getAccess_token() {
        return access_token;
    }

    public boolean getApp_power() {
        return app_power;
    }

    public void setApp_power(boolean app_power) {
        this.app_power = app_power;
    }
}
