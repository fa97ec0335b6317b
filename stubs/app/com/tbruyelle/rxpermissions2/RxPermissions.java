// Stand-in for the RxPermissions library (no registry here serves it): asks the activity for the
// permissions it lacks and emits whether all of them are granted now.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(String... permissions) {
        List<String> lacking = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                lacking.add(permission);
            }
        }
        if (!lacking.isEmpty()) {
            activity.requestPermissions(lacking.toArray(new String[0]), 0);
        }
        // Emits at once, before any answer, unlike RxPermissions, which waits for the user's
        // answer.
        return Observable.just(lacking.isEmpty());
    }
}
