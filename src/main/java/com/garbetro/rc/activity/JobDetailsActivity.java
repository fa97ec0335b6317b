/*
 * Shows one detail page (job, company, resume, notice or interview, chosen by the "it_type" extra)
 * in a WebView and adds native controls around it. onCreate reads the stored app cookies and the
 * logged-in user from DBHelper, then bindViews asks the server for a share URL and, for jobs and
 * companies, whether the item is already favourited, before loading the page with extra headers.
 * The page triggers native actions by navigating to marked URLs whose "data" query parameter is
 * JSON with an "action" field, dispatched in shouldOverrideUrlLoading. Every network reply arrives
 * on a Handler as msg.what 1 with a JSON body whose "status" of 1 means success. After a
 * successful user type switch, click_switch makes back navigation restart MainActivity instead of
 * only leaving this screen.
 */
package com.garbetro.rc.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garbetro.rc.MainActivity;
import com.garbetro.rc.MyApp;
import com.garbetro.rc.R;
import com.garbetro.rc.beans.LUser;
import com.garbetro.rc.beans.TUser;
import com.garbetro.rc.utils.ActivityCollectorUtil;
import com.garbetro.rc.utils.ConfigUtil;
import com.garbetro.rc.utils.DBHelper;
import com.garbetro.rc.utils.HttpUtil;
import com.garbetro.rc.utils.LogUtils;
import com.garbetro.rc.utils.NetParams;
import com.garbetro.rc.utils.SPUtils;
import com.garbetro.rc.utils.ShareUtils;
import com.garbetro.rc.utils.WebCookieUtil;
import com.garbetro.rc.webdao.MyJavascriptInterface;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.socialize.UMShareAPI;

import io.reactivex.functions.Consumer;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.http.cookie.DbCookieStore;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_job_details)
public class JobDetailsActivity extends BaseActivity {
    private long exitTime = 0;
    private Context mContext;
    private MyApp app;
    private DBHelper dbHelper;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.wv_job_details)
    private WebView wv_job_details;
    @ViewInject(R.id.tv_domy)
    private TextView tv_domy;
    @ViewInject(R.id.tv_more)
    private ImageView tv_more;
    @ViewInject(R.id.tv_phone)
    private ImageView tv_phone;
    private String h5_url;
    private String total_url;
    private String total_title;
    private String tqid;
    private String it_type;
    private LUser luser;
    /**
     * Set to true only after a user type switch has updated the database and stored new cookies;
     * the back button and onBackPressed both read it.
     */
    private Boolean click_switch = false;
    /**
     * Each TUser holds one cookie, with the name in getName and the value in getRole; every entry
     * becomes its own "Cookie" header on native requests.
     */
    private List<TUser> appCookies;
    /**
     * Sent with page loads so the server can tell requests made from the app.
     */
    private String webViewHeaderKey = "74cmsSource";
    private String webViewHeaderValue = "App";
    /**
     * Stays empty until shareUrlHandler stores the server's answer, so sharing before that reply
     * arrives passes an empty URL.
     */
    private String ShareUrl = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before bindViews, which uses the injected WebView and image views.
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        // Base for every request and page URL; its host also decides which pages may trigger
        // native actions.
        h5_url = "https://www.recruit.example/";
        mContext = this;
        app = (MyApp) getApplicationContext();
        dbHelper = DBHelper.getInstance();
        // Cookies and user are read once here for bindViews and the WebView actions; the favourite
        // button reads them again from the database on each click.
        appCookies = dbHelper.getAppCookies();
        luser = dbHelper.getLuser();
        bindViews();
    }

    /**
     * 检测是否已收藏职位或关注企业
     */

    private Handler checkFavorHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A reply with status 1 and data 1 shows the selected favourite icon, and any other
            // data value shows the plain one; a failed status is only logged and leaves the icon
            // unchanged.
            if (msg.what == 1) {
                int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                if (status == 1) {
                    LogUtils.LOGI("JobDetailsActivity", msg.obj.toString());
                    int data = JSON.parseObject(msg.obj.toString()).getIntValue("data");
                    tv_phone.setImageResource(data == 1 ? R.mipmap.shoucangselected : R.mipmap.shoucang);
                } else {
                    LogUtils.LOGI("JobDetailsActivity", msg.obj.toString());
                }
            }
            return false;
        }
    });
    private Handler shareUrlHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                if (status == 1) {
                    LogUtils.LOGI("JobDetailsActivity", msg.obj.toString());
                    // A failed status leaves ShareUrl at its previous value, which is empty on
                    // first load.
                    ShareUrl = JSON.parseObject(msg.obj.toString()).getString("data");
                } else {
                    LogUtils.LOGI("JobDetailsActivity", msg.obj.toString());
                }
            }
            return false;
        }
    });

    /**
     * Reads the item id and type from the intent, starts the share URL and favourite state
     * requests, then configures the WebView and loads total_url.
     */
    private void bindViews() {
        Intent intent = getIntent();
        tqid = intent.getStringExtra("id");
        it_type = intent.getStringExtra("it_type");

        NetParams shareUrlParams = new NetParams(h5_url + "/Appapi/AjaxCommon/url_change_mobile");
        shareUrlParams.addParameter("id", tqid);
        shareUrlParams.addParameter("type", it_type);
        HttpUtil.TqGetX(shareUrlHandler, shareUrlParams, "UTF-8", 1, -1);

        // Notice and interview pages hide the favourite button and make share invisible, which
        // keeps its layout space; resume pages hide only the favourite button.
        switch (it_type) {
            case "notice":
            case "interview":
                tv_phone.setVisibility(View.GONE);
                tv_more.setVisibility(View.INVISIBLE);
                break;
            case "resume":
                tv_phone.setVisibility(View.GONE);
                break;
        }

        // Only jobs and companies query an existing favourite; both replies go to
        // checkFavorHandler and differ only in endpoint and parameter name.
        switch (it_type) {
            case "job":
                LogUtils.LOGI("JobDetailsActivity", "job");
                NetParams params2 = new NetParams(h5_url + "index.php?m=Appapi&c=Personal&a=check_favor");
                // Each stored cookie is added as a separate header; with no stored cookies the
                // request goes out without any.
                if (appCookies != null && appCookies.size() > 0) {
                    for (TUser user : appCookies) {
                        params2.addHeader("Cookie", user.getName() + "=" + user.getRole());
                    }
                }
                params2.addParameter("jobs_id", tqid);
                HttpUtil.TqGetX(checkFavorHandler, params2, "UTF-8", 1, -1);
                break;
            case "company":
                LogUtils.LOGI("JobDetailsActivity", "company");
                NetParams params3 = new NetParams(h5_url + "index.php?m=Appapi&c=Personal&a=check_focus");
                if (appCookies != null && appCookies.size() > 0) {
                    for (TUser user : appCookies) {
                        params3.addHeader("Cookie", user.getName() + "=" + user.getRole());
                    }
                }
                params3.addParameter("id", tqid);
                HttpUtil.TqGetX(checkFavorHandler, params3, "UTF-8", 1, -1);
                break;
        }
        String second_url = intent.getStringExtra("second_url");
        // Plain concatenation with no separator added, so second_url "a/" and tqid "7" give the
        // base followed by "a/7".
        total_url = h5_url + second_url + tqid;
        WebSettings settings = wv_job_details.getSettings();
        settings.setJavaScriptEnabled(true);
        // The check is strictly greater, so the never-allow mixed content mode is set from API 22
        // upward.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setBlockNetworkImage(false);
        // Copies the app cookies into the WebView cookie store for this URL before loading, so the
        // first page request carries the login.
        WebCookieUtil.syncCookie(mContext, total_url);
        // Page scripts reach MyJavascriptInterface under the name "android".
        wv_job_details.addJavascriptInterface(new MyJavascriptInterface(this, wv_job_details), "android");
        if (!TextUtils.isEmpty(webViewHeaderValue)) {
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put(webViewHeaderKey, webViewHeaderValue);
            extraHeaders.put("74CMSSUBSITE", (String) SPUtils.get(mContext,
                    "s_domain", h5_url.substring(8)));
            // Only this first load sends the subsite header; later loads in
            // shouldOverrideUrlLoading send only the source header.
            wv_job_details.loadUrl(total_url, extraHeaders);
        } else {
            wv_job_details.loadUrl(total_url);
        }

        wv_job_details.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page title is kept as the share title, so sharing before a title arrives
                // passes null.
                total_title = title;
                tv_domy.setText(title);
            }
        });
        wv_job_details.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.LOGI("setWebViewClient", url);
                Uri uri = Uri.parse(url);
                String siteHost = Uri.parse(h5_url).getHost();
                // 只执行本站页面发出的动作
                if (url.contains("74cms_imzwf") && siteHost.equals(Uri.parse(String.valueOf(view.getUrl())).getHost())) {
                    // The "data" JSON carries "action" and, for some actions, a nested JSON string
                    // in "params" that each case parses again.
                    String param = uri.getQueryParameter("data");
                    LogUtils.LOGI("setWebViewClient", param);
                    final JSONObject data = JSON.parseObject(param);
                    switch (data.getString("action")) {
                        case "go_top_page":
                            // 返回上一个页面
                            if (wv_job_details.canGoBack()) {
                                wv_job_details.goBack();
                            } else {
                                finish();
                            }
                            break;
                        case "call":
                            // CALL_PHONE is requested at runtime; when it is denied nothing
                            // happens, and when granted ACTION_CALL dials the page's phone_number
                            // directly.
                            RxPermissions rxPermissions = new RxPermissions(JobDetailsActivity.this);
                            rxPermissions.request(Manifest.permission.CALL_PHONE)
                                    .subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean granted) throws Exception {
                                            if (granted) {
                                                JSONObject params = JSON.parseObject(data.getString("params"));
                                                Intent intent = new Intent();
                                                intent.setAction(Intent.ACTION_CALL);
                                                intent.setData(Uri.parse("tel:" + params.getString("phone_number")));   //设置数据
                                                startActivity(intent);
                                            }
                                        }
                                    });
                            break;
                        case "im":
                            // Opens the native chat with the app tokens from MyApp and the peer
                            // uid and username from the page, with fromDetail set to true.
                            JSONObject params = JSON.parseObject(data.getString("params"));
                            Intent intent = new Intent(JobDetailsActivity.this, ChatActivity.class);
                            intent.putExtra("token", app.getToken());
                            intent.putExtra("access_token", app.getAccess_token());
                            intent.putExtra("fromDetail", true);
                            intent.putExtra("uid", params.getString("uid"));
                            intent.putExtra("nickname", params.getString("username"));
                            startActivity(intent);
                            break;
                        case "switch_utype":
                            NetParams params2 = new NetParams(h5_url + "index.php?m=Appapi&c=Members&a=switch_utype");
                            if (appCookies != null && appCookies.size() > 0) {
                                for (TUser user : appCookies) {
                                    params2.addHeader("Cookie", user.getName() + "=" + user.getRole());
                                }
                            }
                            // Requests the opposite user type: a stored utype of "1" sends "2",
                            // and any other value sends "1".
                            params2.addParameter("utype", Integer.parseInt(luser.getUtype()) == 1 ? "2" : "1");
                            HttpUtil.TqGetX(switchUtypeHandler, params2, "UTF-8", 1, -1);
                            break;
                        case "service_pay":
                            JSONObject params1 = JSON.parseObject(data.getString("params"));
                            // Opens the native order detail screen for the order_id sent by the
                            // page.
                            Intent intent1 = new Intent(mContext, ComOdDetailActivity.class);
                            intent1.putExtra("id", params1.getString("order_id"));
                            startActivity(intent1);
                            break;
                        case "history":
                            Intent intent2 = new Intent(mContext, MainActivity.class);
                            startActivity(intent2);
                            break;
                        case "setmeal_add":
                            Intent intent3 = new Intent(mContext, SetMealTwoActivity.class);
                            startActivity(intent3);
                            break;
                    }
                } else if (url.startsWith("http") && !siteHost.equals(uri.getHost())) {
                    // 其他站点的页面用浏览器打开, 不在带 JS 接口的 WebView 中打开
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } else {
                    // Same-site and non-http URLs load in this WebView and keep the source header.
                    if (webViewHeaderValue != "") {
                        Map<String, String> extraHeaders = new HashMap<>();
                        extraHeaders.put(webViewHeaderKey, webViewHeaderValue);
                        view.loadUrl(url, extraHeaders);
                    } else {
                        view.loadUrl(url);
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Pairs with removeProgress in onPageFinished, so the loading indicator covers
                // each page load.
                showProgress("页面加载中");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                removeProgress();
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // 证书校验失败时停止加载
                sslErrorHandler.cancel();
            }
        });
    }

    /**
     * On success, clears the WebView cookies, flips the stored user type, replaces the stored
     * cookies with those now in the xUtils cookie store, reloads the page and sets click_switch; a
     * failed status only shows the server message.
     */
    private Handler switchUtypeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                LogUtils.LOGI("JobDetails", msg.obj.toString());
                int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                String resultMsg = JSON.parseObject(msg.obj.toString()).getString("msg");

                if (status == 1) {
                    ConfigUtil.showToast(x.app(), resultMsg);
                    clearWebViewCache();
                    // Derived from the same luser value as the request, so the stored type matches
                    // the one sent; luser itself is not re-read here.
                    String utype = Integer.parseInt(luser.getUtype()) == 1 ? "2" : "1";
                    //1.更新用户表usertype2.删除老用户cookie3.存储新cookie
                    Boolean isUp = dbHelper.updateUser(utype);
                    Boolean isDel = dbHelper.delCookies();
                    // New cookies are stored only when both the type update and the old cookie
                    // delete succeed; otherwise the handler stops after the toast.
                    if (isUp && isDel) {
                        clearWebViewCache();
                        List<HttpCookie> cookies = DbCookieStore.INSTANCE.getCookies();
                        LogUtils.LOGI("PhoneLoginFragment-HttpCookie", cookies.toString());
                        List<TUser> list = new ArrayList<>();
                        // PHPSESSID is skipped, and ids come from the position in the full list,
                        // so a skipped entry leaves a gap: cookies [PHPSESSID, a, b] are stored
                        // with ids 2 and 3.
                        for (int i = 0; i < cookies.size(); i++) {
                            if (!TextUtils.equals(cookies.get(i).getName(), "PHPSESSID")) {
                                list.add(new TUser(i + 1, cookies.get(i).getName(),
                                        cookies.get(i).getValue()));
                                LogUtils.LOGI("PhoneLoginFragment-HttpCookie", cookies.get(i).toString());
                            }
                        }
                        Boolean setCookies = dbHelper.setLoginInfo(list);
                        if (setCookies) {
                            wv_job_details.reload();
                            // Pushes the newly stored cookies into the WebView cookie store for
                            // total_url.
                            WebCookieUtil.syncCookie(mContext, total_url);
                            click_switch = true;
                        }
                    }
                } else {
                    ConfigUtil.showToast(x.app(), resultMsg);
                }
            }
            return false;
        }
    });

    /**
     * xUtils binds the clicks of these three views to this method during x.view().inject.
     */
    @Event(value = {R.id.iv_back, R.id.tv_more, R.id.tv_phone})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // After a type switch, the back button asks ActivityCollectorUtil to finish the
                // registered activities and opens MainActivity again.
                if (click_switch) {
                    ActivityCollectorUtil.finishAllActivity();
                    startActivity(new Intent(getApplication(), MainActivity.class));
                } else {
                    // 返回上一个页面
                    if (wv_job_details.canGoBack()) {
                        wv_job_details.goBack();
                    } else {
                        finish();
                    }
                }
                break;
            case R.id.tv_more:
                // Sharing needs the app power flag from MyApp; it shares ShareUrl with the page
                // title and the app name.
                if (app.getApp_power()) {
                    ShareUtils.shareWebWithDialog(this, ShareUrl, total_title, getResources().getString(R.string.app_name), "",
                            R.mipmap.ic_launcher);
                } else {
                    ConfigUtil.showToast(mContext, "没有权限");
                }
                break;
            case R.id.tv_phone:
                // Reads cookies and user type from the database again rather than using the
                // fields, so values stored by a type switch are picked up.
                DBHelper dbHelper = DBHelper.getInstance();
                List<TUser> appCookies = dbHelper.getAppCookies();
                int utype = Integer.parseInt(dbHelper.getLuser().getUtype());
                // 判断会员类型是否匹配
                if ("job".equals(it_type) && utype == 2) {
                    NetParams params = new NetParams(h5_url + "Appapi/AjaxPersonal/jobs_favorites");
                    for (TUser user : appCookies) {
                        params.addHeader("Cookie", user.getName() + "=" + user.getRole());
                    }
                    params.addParameter("jid", tqid);
                    HttpUtil.TqGetX(favorHandler, params, "UTF-8", 1, -1);
                } else if ("company".equals(it_type) && utype == 2) {
                    NetParams params = new NetParams(h5_url + "Appapi/AjaxPersonal/company_focus");
                    for (TUser user : appCookies) {
                        params.addHeader("Cookie", user.getName() + "=" + user.getRole());
                    }
                    params.addParameter("company_id", tqid);
                    HttpUtil.TqGetX(favorHandler, params, "UTF-8", 1, -1);
                } else if ("resume".equals(it_type) && utype == 1) {
                    NetParams params = new NetParams(h5_url + "Appapi/AjaxCompany/resume_favor");
                    for (TUser user : appCookies) {
                        params.addHeader("Cookie", user.getName() + "=" + user.getRole());
                    }
                    params.addParameter("rid", tqid);
                    HttpUtil.TqGetX(favorHandler, params, "UTF-8", 1, -1);
                } else {
                    // The toast asks for the other member type: utype 1 gets the first message,
                    // any other utype the second.
                    ConfigUtil.showToast(mContext, utype == 1 ? "请切换个人会员" : "请切换企业会员");
                }
                break;
        }
    }

    /**
     * The icon is chosen by the exact success message: "收藏成功！" shows the selected icon and any
     * other successful message shows the plain one; a failed status shows no toast and leaves the
     * icon unchanged.
     */
    private Handler favorHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                if (status == 1) {
                    LogUtils.LOGI("JobDetailsActivity", msg.obj.toString());
                    String resultMsg = JSON.parseObject(msg.obj.toString()).getString("msg");
                    ConfigUtil.showToast(x.app(), resultMsg);
                    if (TextUtils.equals(resultMsg, "收藏成功！")) {
                        tv_phone.setImageResource(R.mipmap.shoucangselected);
                    } else {
                        tv_phone.setImageResource(R.mipmap.shoucang);
                    }
                }
            }
            return false;
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the share SDK so it can finish a share started from this screen.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        LogUtils.LOGI("JobDetailsActivity", "onActivityResult: " + requestCode + "\n" + resultCode + "\n" + data);
    }

    @Override
    public void onBackPressed() {
        if (click_switch) {
            ActivityCollectorUtil.finishAllActivity();
            startActivity(new Intent(getApplication(), MainActivity.class));
        } else {
            if (wv_job_details.canGoBack()) {
                wv_job_details.goBack();
            } else {
                finish();
            }
        }
    }

    /**
     * 清除WebView中的Cookie
     */
    public void clearWebViewCache() {
        CookieSyncManager.createInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from ActivityCollectorUtil and releases the share SDK for this
        // activity.
        ActivityCollectorUtil.removeActivity(this);
        UMShareAPI.get(this).release();
    }
}
