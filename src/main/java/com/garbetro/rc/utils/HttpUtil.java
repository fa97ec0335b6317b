/*
 * Wraps xUtils GET and POST calls so that each reply becomes a Message on a caller's Handler. On
 * success the body goes as a String in obj, with what set to the caller's success code; on failure
 * an empty message carries the failure code. HttpsPostX and TqGetX decode raw bytes with a given
 * charset. CacheGetX lets xUtils serve a cached String for up to a minute and posts it only once
 * the request has finished.
 */
package com.garbetro.rc.utils;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpUtil {
    /**
     * POSTs params. The callbacks run later, so the method returns before any message is sent.
     */
    public static void HttpsPostX(final Handler mHandler,RequestParams params, final String charsetName,final int mWhat,final int fail) {
        x.http().post(params, new Callback.CommonCallback<byte[]>() {
            @Override
            public void onCancelled(CancelledException cex) {
                // A cancelled request only prints its stack trace and sends nothing to mHandler.
                cex.printStackTrace();
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                mHandler.sendEmptyMessage(fail);
            }
            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(byte[] result) {
                // If charsetName is unsupported, res stays empty and an empty string is still sent
                // with mWhat.
                String res = "";
                try {
                    res = new String(result, charsetName);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Message msg = mHandler.obtainMessage();
                msg.obj = res;
                msg.what = mWhat;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Same as HttpsPostX, but sends a GET. The callers in this code pass what 1 and fail -1.
     */
    public static void TqGetX(final Handler mHandler,RequestParams params, final String charsetName,final int mWhat,final int fail) {
        x.http().get(params, new Callback.CommonCallback<byte[]>() {
            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                mHandler.sendEmptyMessage(fail);
            }
            @Override
            public void onFinished() {
            }
            @Override
            public void onSuccess(byte[] result) {
                String res = "";
                try {
                    res = new String(result, charsetName);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Message msg = mHandler.obtainMessage();
                msg.obj = res;
                msg.what = mWhat;
                mHandler.sendMessage(msg);
            }
        });
    }
    public static void CacheGetX(final Handler mHandler, RequestParams params,final String cacheKey,final int mWhat,final int fail) {
        // 1000 * 60 ms is 60 000 ms, so a cached reply older than one minute is not offered to
        // onCache.
        params.setCacheMaxAge(1000 * 60);
        x.http().get(params, new org.xutils.common.Callback.CacheCallback<String>() {

            // Shared across the callbacks: onCache or onSuccess store result, onError sets
            // hasError, and onFinished reads both to decide whether to post.
            private boolean hasError = false;
            private String result = null;

            @Override
            public boolean onCache(String result) {
                // 得到缓存数据, 缓存过期后不会进入这个方法.
                this.result = result;
                LogUtils.LOGI("CacheGetX","onCache");
                LogUtils.LOGI("CacheGetX",result);
                // true: 信任缓存数据, 不在发起网络请求; false不信任缓存数据.
                return true;
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.LOGI("CacheGetX", "开始请求");
                // A null body keeps any value stored earlier.
                if(result != null){
                    this.result = result;
                    LogUtils.LOGI("CacheGetX","onSuccess");
                    LogUtils.LOGI("CacheGetX", result);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                // Shows the error text as a long toast using the application context, then reports
                // failure to the handler.
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                // 网络请求错误和其他错误都通知失败
                mHandler.sendEmptyMessage(fail);

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Posts only when no error happened and some result was kept. A cancelled request
                // with nothing cached therefore sends no message at all.
                if (!hasError && result != null) {
                    Message msg = mHandler.obtainMessage();
                    msg.obj = result;
                    msg.what = mWhat;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

}
