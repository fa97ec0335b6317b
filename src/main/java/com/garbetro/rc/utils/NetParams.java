/*
 * Request parameters that add a subsite header, follow redirects through the Location response
 * header and allow up to five retries.
 */
package com.garbetro.rc.utils;

import android.text.TextUtils;

import org.xutils.http.RequestParams;
import org.xutils.http.app.RedirectHandler;
import org.xutils.http.request.UriRequest;
import org.xutils.x;

/**
 * 网络请求基本参数，用于公共请求头、重定向和重试次数的配置
 */
public class NetParams extends RequestParams {

    public NetParams(String url) {
        super(url);
        //获取共同分站，来代替默认站点
        if (SPUtils.contains(x.app(), "s_domain")) {
            // When the preference key s_domain exists, its stored value is sent as the subsite
            // header; otherwise a fixed default host is sent.
            addHeader("74CMSSUBSITE", (String) SPUtils.get(x.app(), "s_domain", ""));
        } else {
            addHeader("74CMSSUBSITE", "www.jobsite.example");
        }

        setRedirectHandler(
                new RedirectHandler() {  //301 302 自动重定向
                    @Override
                    public RequestParams getRedirectParams(UriRequest request) throws Throwable {
                        RequestParams params = request.getParams();
                        String newUrl = request.getResponseHeader("Location");
                        // Without a Location value, the same params, and so the same URI, are
                        // returned unchanged.
                        if (!TextUtils.isEmpty(newUrl)) {
                            params.setUri(newUrl);
                        }
                        return params;
                    }
                }
        );
        //设置请求重连次数为5次
        setMaxRetryCount(5);  //5次
    }
}
