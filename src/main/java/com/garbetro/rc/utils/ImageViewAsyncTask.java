/*
 * Fetches a captcha image from url plus a fixed Captcha path, with cookies enabled, and shows the
 * decoded bitmap in the given ImageView.
 */
package com.garbetro.rc.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import org.xutils.common.Callback;
import org.xutils.x;

public class ImageViewAsyncTask {

    public void getImageCode(String url, final ImageView imageView) {
        NetParams params = new NetParams(url + "index.php?m=Appapi&c=Captcha&a=index");
        params.setUseCookie(true);

        //图片验证码获取
        x.http().get(params, new Callback.CommonCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] result) {
                // An empty body leaves the image unchanged. A body BitmapFactory cannot decode
                // yields null, which clears the ImageView.
                if(result.length != 0) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
                    imageView.setImageBitmap(bitmap);
                }

            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }
            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }
            @Override
            public void onFinished() {
            }
        });

    }


}
