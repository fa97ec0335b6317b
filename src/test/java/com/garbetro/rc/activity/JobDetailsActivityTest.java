/*
 * Robolectric tests of JobDetailsActivity against the site that SiteTest starts. Each test opens
 * the screen with an id, an item type and a path, then drives the WebView's clients, clicks and
 * page actions. It checks the loaded URL, headers, cookies, icons, toasts, stored member data and
 * started activities. Network results are awaited on the main looper. login rewrites both the
 * xUtils cookie store and the app database, so login has to come before open for the screen to
 * pick up that member.
 */
package com.garbetro.rc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbetro.rc.MainActivity;
import com.garbetro.rc.MyApp;
import com.garbetro.rc.R;
import com.garbetro.rc.SiteTest;
import com.garbetro.rc.beans.TUser;
import com.garbetro.rc.utils.DBHelper;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.xutils.http.cookie.DbCookieStore;

import stubsite.RecruitSite;

public class JobDetailsActivityTest extends SiteTest {

    /**
     * Builds the screen as the app would start it. The loaded URL is the site root plus second_url
     * plus id, so id "7" ends in show&id=7. setup carries the activity through to resumed.
     */
    private JobDetailsActivity open(String id, String itType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobDetailsActivity.class)
                .putExtra("id", id).putExtra("it_type", itType).putExtra("second_url", "index.php?m=Mobile&a=show&id=");
        return Robolectric.buildActivity(JobDetailsActivity.class, intent).setup().get();
    }

    /**
     * Robolectric shadow of the details WebView; it records the last URL and headers loaded and
     * exposes the clients the activity installed.
     */
    private static ShadowWebView web(JobDetailsActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.wv_job_details));
    }

    /**
     * Acts as if the page navigated to the app's bridge URL with the JSON, URI-encoded, in its
     * data parameter. Returns whether the client took over that load.
     */
    private static boolean pageAction(JobDetailsActivity activity, String data) {
        WebView webView = activity.findViewById(R.id.wv_job_details);
        return web(activity).getWebViewClient().shouldOverrideUrlLoading(webView,
                "https://www.recruit.example/74cms_imzwf?data=" + Uri.encode(data));
    }

    /**
     * Resource id that the favourite ImageView's drawable was created from, or 0 when it has none,
     * so icon states can be compared with the two mipmap ids.
     */
    private static int icon(JobDetailsActivity activity) {
        ImageView phone = activity.findViewById(R.id.tv_phone);
        return phone.getDrawable() == null ? 0 : shadowOf(phone.getDrawable()).getCreatedFromResId();
    }

    /**
     * First load of a notice page for a personal member (utype 2).
     */
    @Test
    public void showsThePageWithTheAppHeadersCookiesTitleAndProgress() throws Exception {
        String token = login(2);
        JobDetailsActivity activity = open("7", "notice");
        ShadowWebView web = web(activity);
        assertEquals("https://www.recruit.example/index.php?m=Mobile&a=show&id=7", web.getLastLoadedUrl());
        // The token that login stored reaches the WebView as a single AUTH=token cookie for the
        // loaded URL.
        assertEquals(RecruitSite.AUTH + "=" + token, CookieManager.getInstance().getCookie(web.getLastLoadedUrl()));
        Map<String, String> headers = web.getLastAdditionalHttpHeaders();
        assertEquals("App", headers.get("74cmsSource"));
        // The subsite header carries the site host with its trailing slash.
        assertEquals("www.recruit.example/", headers.get("74CMSSUBSITE"));
        // On a notice page the favourite icon is removed from the layout, while share is only
        // hidden and keeps its space.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_phone).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_more).getVisibility());

        WebView webView = activity.findViewById(R.id.wv_job_details);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        // Page start shows a progress dialog. The received title then goes into tv_domy, and page
        // finish dismisses the dialog.
        web.getWebViewClient().onPageStarted(webView, web.getLastLoadedUrl(), null);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        web.getWebChromeClient().onReceivedTitle(webView, "通知公告");
        web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
        assertFalse(progress.isShowing());
        assertEquals("通知公告", ((TextView) activity.findViewById(R.id.tv_domy)).getText().toString());
    }

    /**
     * Needs no login. A resume page removes only the favourite and keeps share visible. An SSL
     * error must call cancel on the handler; the anonymous handler records that call, and the
     * SslError argument is null.
     */
    @Test
    public void tlsErrorCancelsTheLoadAndResumeHidesOnlyTheFavourite() {
        JobDetailsActivity activity = open("5", "resume");
        assertEquals(View.GONE, activity.findViewById(R.id.tv_phone).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_more).getVisibility());
        final boolean[] cancelled = {false};
        web(activity).getWebViewClient().onReceivedSslError(activity.findViewById(R.id.wv_job_details),
                new SslErrorHandler() {
                    @Override
                    public void cancel() {
                        cancelled[0] = true;
                    }
                }, null);
        assertTrue(cancelled[0]);
    }

    /**
     * Share works only after setApp_power(true).
     */
    @Test
    public void sharesTheSiteShareUrlOnceThePermissionIsGranted() throws Exception {
        ((MyApp) RuntimeEnvironment.getApplication()).setApp_power(true);
        JobDetailsActivity activity = open("7", "job");
        final Intent[] chooser = {null};
        // The click sits inside the wait, so every retry shares again. The test passes once the
        // chooser's wrapped send intent ends with the mobile URL of job 7. SiteTest.click keeps
        // retries at least 310 ms apart.
        await(() -> {
            click(activity.findViewById(R.id.tv_more));
            chooser[0] = shadowOf(activity).getNextStartedActivity();
            return chooser[0].<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT)
                    .endsWith("https://www.recruit.example/mobile/job/7");
        });
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
    }

    /**
     * With the flag at its default of false, a share click only toasts the no-permission text and
     * starts nothing.
     */
    @Test
    public void shareWithoutThePermissionAnswersNoPermission() {
        JobDetailsActivity activity = open("7", "job");
        click(activity.findViewById(R.id.tv_more));
        assertEquals("没有权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void showsWhetherTheJobIsFavouritedAndTheCompanyFollowed() throws Exception {
        // The mark job:7 makes the site report job 7 as favourited; company 3 has no mark.
        login(2, "job:7");
        JobDetailsActivity job = open("7", "job");
        JobDetailsActivity company = open("3", "company");
        // Both states arrive asynchronously, so the icons are awaited: selected for the job, plain
        // for the company.
        await(() -> icon(job) == R.mipmap.shoucangselected && icon(company) == R.mipmap.shoucang);
    }

    /**
     * Favouriting needs the matching member type: utype 2 for jobs and utype 1 for resumes.
     */
    @Test
    public void favouriteTogglesWithTheSiteAndWrongMemberTypeIsToldToSwitch() throws Exception {
        login(2);
        JobDetailsActivity job = open("9", "job");
        click(job.findViewById(R.id.tv_phone));
        await(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()) && icon(job) == R.mipmap.shoucangselected);
        // A second click on the same job undoes the favourite and restores the plain icon.
        click(job.findViewById(R.id.tv_phone));
        await(() -> "取消收藏成功！".equals(ShadowToast.getTextOfLatestToast()) && icon(job) == R.mipmap.shoucang);

        login(1);
        // A wrong member type is refused at once with a synchronous toast asking the user to
        // switch; nothing is awaited.
        click(open("9", "job").findViewById(R.id.tv_phone));
        assertEquals("请切换个人会员", ShadowToast.getTextOfLatestToast());
        JobDetailsActivity resume = open("5", "resume");
        click(resume.findViewById(R.id.tv_phone));
        await(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));

        // login(2) switches the member back, so the resume favourite is now refused the other way
        // round.
        login(2);
        click(open("5", "resume").findViewById(R.id.tv_phone));
        assertEquals("请切换企业会员", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Covers URL routing, back-key history and the back button.
     */
    @Test
    public void backGoesThroughTheHistoryThenClosesAndOtherSitesOpenInTheBrowser() {
        JobDetailsActivity activity = open("7", "job");
        WebView webView = activity.findViewById(R.id.wv_job_details);
        // A host other than the site's is taken over and handed to the browser with ACTION_VIEW,
        // leaving the WebView on its first page.
        assertTrue(web(activity).getWebViewClient().shouldOverrideUrlLoading(webView, "https://other.example/a"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/a", browser.getDataString());
        assertEquals("https://www.recruit.example/index.php?m=Mobile&a=show&id=7", web(activity).getLastLoadedUrl());
        // A URL on the site's host is also taken over, but it is loaded in the WebView itself,
        // again with the source header.
        assertTrue(web(activity).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.recruit.example/company/3"));
        assertEquals("https://www.recruit.example/company/3", web(activity).getLastLoadedUrl());
        assertEquals("App", web(activity).getLastAdditionalHttpHeaders().get("74cmsSource"));
        // Two history entries give the WebView a page to go back to.
        web(activity).pushEntryToHistory("https://www.recruit.example/index.php?m=Mobile&a=show&id=7");
        web(activity).pushEntryToHistory("https://www.recruit.example/company/3");
        // Back takes both a down and an up event. With history present it goes back exactly once
        // and does not finish.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web(activity).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // The iv_back button finishes the screen even while history remains.
        click(activity.findViewById(R.id.iv_back));
        assertTrue(activity.isFinishing());
    }

    /**
     * The switch_utype page action swaps the stored member and its cookie.
     */
    @Test
    public void switchUtypeReplacesTheStoredMemberAndCookiesThenBackOpensHome() throws Exception {
        String token = login(2);
        JobDetailsActivity activity = open("7", "job");
        assertTrue(pageAction(activity, "{\"action\":\"switch_utype\"}"));
        // Success shows a toast, reloads the WebView once and rewrites the database; all three are
        // awaited together.
        await(() -> "切换成功".equals(ShadowToast.getTextOfLatestToast()) && web(activity).getReloadInvocations() == 1);
        DBHelper db = DBHelper.getInstance();
        // Utype 2 becomes 1. The single cookie row keeps the AUTH name but holds a token different
        // from the old one.
        assertEquals("1", db.getLuser().getUtype());
        List<TUser> cookies = db.getAppCookies();
        assertEquals(1, cookies.size());
        assertEquals(RecruitSite.AUTH, cookies.get(0).getName());
        assertFalse(token.equals(cookies.get(0).getRole()));

        // After a switch, back finishes the screen and opens MainActivity.
        click(activity.findViewById(R.id.iv_back));
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchUtypeWithoutAMemberShowsTheSiteMessage() throws Exception {
        login(2);
        // Clearing both the app's cookie rows and the xUtils cookie store leaves the request
        // without a member.
        DBHelper.getInstance().delCookies();
        DbCookieStore.INSTANCE.removeAll();
        JobDetailsActivity activity = open("7", "notice");
        pageAction(activity, "{\"action\":\"switch_utype\"}");
        await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // A refused switch leaves the stored utype at 2.
        assertEquals("2", DBHelper.getInstance().getLuser().getUtype());
    }

    /**
     * Each JSON action from the page maps to a started activity or to finishing the screen.
     */
    @Test
    public void pageActionsOpenTheirScreens() {
        JobDetailsActivity activity = open("7", "job");
        // Without CALL_PHONE, the call action asks for the permission, which Robolectric records
        // as a request-permissions activity. After the permission is granted, the same action
        // dials tel: plus the number.
        pageAction(activity, "{\"action\":\"call\",\"params\":{\"phone_number\":\"01012345678\"}}");
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        pageAction(activity, "{\"action\":\"call\",\"params\":{\"phone_number\":\"01012345678\"}}");
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01012345678", call.getDataString());

        // im passes uid, passes the page's username as the nickname extra, and sets fromDetail to
        // true.
        pageAction(activity, "{\"action\":\"im\",\"params\":{\"uid\":\"12\",\"username\":\"张三\"}}");
        Intent im = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), im.getComponent().getClassName());
        assertEquals("12", im.getStringExtra("uid"));
        assertEquals("张三", im.getStringExtra("nickname"));
        assertTrue(im.getBooleanExtra("fromDetail", false));

        // service_pay opens the order detail screen with order_id as its id extra.
        pageAction(activity, "{\"action\":\"service_pay\",\"params\":{\"order_id\":\"88\"}}");
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComOdDetailActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("88", pay.getStringExtra("id"));

        // While the WebView is on the site, history opens MainActivity and setmeal_add opens
        // SetMealTwoActivity; neither finishes the screen.
        pageAction(activity, "{\"action\":\"history\"}");
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        pageAction(activity, "{\"action\":\"setmeal_add\"}");
        assertEquals(SetMealTwoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        assertFalse(activity.isFinishing());
        ((WebView) activity.findViewById(R.id.wv_job_details)).loadUrl("https://other.example/"); // the site redirected there
        // Once the WebView has moved to another host, history starts nothing.
        pageAction(activity, "{\"action\":\"history\"}");
        assertNull(shadowOf(activity).getNextStartedActivity());
        web(activity).pushEntryToHistory("https://www.recruit.example/company/3");
        // go_top_page finishes the screen, here with one entry pushed to history.
        pageAction(activity, "{\"action\":\"go_top_page\"}");
        assertTrue(activity.isFinishing());
    }
}
