/*
 * Robolectric tests, against the site that SiteTest starts, of the HttpUtil request helpers,
 * NetParams headers, the EjectUtil popups, the captcha loader and NoticeDialogger. Replies reach
 * the test through a main-looper Handler whose messages are kept as text. Each request's outcome
 * is checked by its message code and body, in the order the replies arrived.
 */
package com.garbetro.rc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garbetro.rc.MainActivity;
import com.garbetro.rc.R;
import com.garbetro.rc.SiteTest;
import com.garbetro.rc.beans.JobCat;
import com.garbetro.rc.beans.Need;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

public class UtilsTest extends SiteTest {
    private static final String SITE = "https://www.recruit.example/";
    /**
     * Built for each test instance, so popups and dialogs have a live window to attach to.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final List<String> replies = new ArrayList<>();
    /**
     * Each message becomes "what obj": code 1 with a JSON body gives "1 {...}", and failure code
     * -1 with no body gives "-1 null".
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> replies.add(msg.what + " " + msg.obj));

    /**
     * Waits until at least i+1 replies have arrived, then returns the one at index i.
     */
    private String reply(int i) throws InterruptedException {
        await(() -> replies.size() > i);
        return replies.get(i);
    }

    private static String subsite(RequestParams params) {
        // Value of the subsite header; get throws when the params carry no such header.
        return params.getHeaders().stream().filter(h -> h.key.equals("74CMSSUBSITE")).findFirst().get().getValueStrOrNull();
    }

    @Test
    public void getAndPostDeliverTheDecodedBodyOrFail() throws Exception {
        // With the cookie store empty the site refuses, but its JSON still arrives under success
        // code 1. The fourth and fifth arguments are the success and failure codes.
        DbCookieStore.INSTANCE.removeAll();
        HttpUtil.TqGetX(handler, new NetParams(SITE + "index.php?m=Appapi&c=Personal&a=check_favor&jobs_id=1"), "UTF-8", 1, -1);
        assertEquals("1 {\"msg\":\"请先登录\",\"status\":0}", reply(0));

        login(2);
        RequestParams post = new RequestParams(SITE + "index.php?m=Appapi&c=Members&a=switch_utype");
        post.addBodyParameter("utype", "1");
        HttpUtil.HttpsPostX(handler, post, "UTF-8", 2, -2);
        assertEquals("2 {\"msg\":\"切换成功\",\"status\":1}", reply(1));

        // Unreachable addresses deliver the failure code with a null body.
        HttpUtil.TqGetX(handler, new RequestParams("https://www.recruit.example:1/"), "UTF-8", 1, -1);
        assertEquals("-1 null", reply(2));
        HttpUtil.HttpsPostX(handler, new RequestParams("https://nowhere.recruit.example/"), "UTF-8", 2, -2);
        assertEquals("-2 null", reply(3));
    }

    @Test
    public void cachedGetAnswersFromTheCacheWithinItsMaxAgeOrFails() throws Exception {
        String favourite = SITE + "Appapi/AjaxPersonal/jobs_favorites?jid=40";
        login(2);
        String mobile = SITE + "Appapi/AjaxCommon/url_change_mobile?id=40&type=job";
        HttpUtil.CacheGetX(handler, new RequestParams(mobile), mobile, 1, -1); // xUtils makes its cache table
        reply(0);
        // Favouriting toggles on the site, so two identical success replies show the second came
        // from the cache. check_favor then reports job 40 as favoured (data 1), which would not
        // hold had both requests reached the site.
        for (int i = 1; i < 3; i++) {
            HttpUtil.CacheGetX(handler, new RequestParams(favourite), favourite, 1, -1);
            assertEquals("1 {\"msg\":\"收藏成功！\",\"status\":1}", reply(i));
        }
        HttpUtil.TqGetX(handler, new RequestParams(SITE + "index.php?m=Appapi&c=Personal&a=check_favor&jobs_id=40"), "UTF-8", 1, -1);
        assertEquals("1 {\"msg\":\"\",\"data\":1,\"status\":1}", reply(3));
        // A path the site does not serve gives failure code -1.
        HttpUtil.CacheGetX(handler, new RequestParams(SITE + "Appapi/none"), SITE + "Appapi/none", 1, -1);
        assertEquals("-1 null", reply(4));
    }

    @Test
    public void netParamsSendsTheSubsiteAndFollowsRedirects() throws Exception {
        // Without the s_domain preference the subsite header has a default value; writing s_domain
        // to the share_data file replaces it.
        assertEquals("www.jobsite.example", subsite(new NetParams(SITE)));
        SharedPreferences sp = x.app().getSharedPreferences(SPUtils.FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putString("s_domain", "bj.recruit.example").commit();
        assertEquals("bj.recruit.example", subsite(new NetParams(SITE)));
        // Removed again, so later NetParams see the default.
        sp.edit().remove("s_domain").commit();

        // Even with a doubled slash after the host, the reply still arrives with code 1 and the
        // company 8 mobile URL as data.
        NetParams moved = new NetParams(SITE + "/Appapi/AjaxCommon/url_change_mobile");
        moved.addParameter("id", "8");
        moved.addParameter("type", "company");
        HttpUtil.TqGetX(handler, moved, "UTF-8", 1, -1);
        assertEquals("1 {\"msg\":\"\",\"data\":\"https://www.recruit.example/mobile/company/8\",\"status\":1}", reply(0));
    }

    /**
     * A company member (utype 1) works through the job popup's rows on job 31.
     */
    @Test
    public void jobPopupClosesDeletesAndDisplaysTheJob() throws Exception {
        login(1);
        site.addJob("31");
        ArrayList<Need> needs = new ArrayList<>(List.of(new Need(0, "职位管理"), new Need(1, "关闭职位"),
                new Need(2, "删除职位"), new Need(3, "显示职位")));
        // Expected site state after clicking rows 1, 2 and 3: closed, deleted (null) and display.
        // Index 0 is the title row and is never clicked.
        String[] states = {null, "closed", null, "display"};
        for (int row = 1; row <= 3; row++) {
            // Row 2 deleted job 31, so it is added again before the display action.
            if (row == 3) site.addJob("31");
            EjectUtil.initPopWindow(activity.getWindow().getDecorView(), R.layout.pop_list, activity, 600, needs, SITE, "31", handler);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // Opening the popup dims the window to alpha 0.5; closing it restores alpha 1.
            assertEquals(0.5f, activity.getWindow().getAttributes().alpha, 0);
            ListView list = popup.getContentView().findViewById(R.id.listview);
            TextView title = list.getAdapter().getView(0, null, list).findViewById(R.id.name);
            assertEquals("职位管理", title.getText().toString());
            // The title row is 20sp, measured as its pixel size divided by scaledDensity.
            assertEquals(20f, title.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01);
            list.performItemClick(null, row, row);
            assertFalse(popup.isShowing());
            assertEquals(1f, activity.getWindow().getAttributes().alpha, 0);
            // Reply row-1 belongs to this click: row 2 expects the delete message, rows 1 and 3
            // the set message.
            assertTrue(reply(row - 1).startsWith("1 {\"msg\":\"" + (row == 2 ? "删除" : "设置") + "成功\""));
            assertEquals(states[row], site.jobState("31"));
        }
    }

    @Test
    public void dropDownPutsTheChosenNameInTheTitleAndSendsItsId() throws Exception {
        // Marking job 12 lets the chosen id be confirmed through check_favor.
        login(2, "job:12");
        TextView title = new TextView(activity);
        EjectUtil.tqPop(activity.getWindow().getDecorView(), R.layout.pop_list, activity,
                new ArrayList<>(List.of(new JobCat("11", "会计"), new JobCat("12", "出纳"))),
                SITE + "index.php?m=Appapi&c=Personal&a=check_favor", "jobs_id", handler, title, null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.listview);
        // Picking row 1 writes its name into the title view, closes the popup and sends
        // jobs_id=12, which the site answers with data 1.
        list.performItemClick(null, 1, 1);
        assertEquals("出纳", title.getText().toString());
        assertFalse(popup.isShowing());
        assertEquals("1 {\"msg\":\"\",\"data\":1,\"status\":1}", reply(0));
    }

    @Test
    public void captchaImageComesFromTheSite() throws Exception {
        ImageView image = new ImageView(activity);
        // Loads the captcha from the site root asynchronously; the site's image is 76 pixels wide.
        new ImageViewAsyncTask().getImageCode(SITE, image);
        await(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(76, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void noticeDialogShowsItsTextsAndCallsItsListeners() {
        List<String> clicked = new ArrayList<>();
        // The builder sets the title, the message and three click listeners. The joining text
        // between the two agreement labels is never set here, yet the test expects it.
        NoticeDialogger dialog = NoticeDialogger.Builder(activity).setTitle("温馨提示").setMessage("请阅读")
                .setOnConfirmClickListener("同意", v -> clicked.add("confirm"))
                .setOnAgreeClickListener("《用户协议》", v -> clicked.add("agree"))
                .setOnPrivacyClickListener("《隐私政策》", v -> clicked.add("privacy"))
                .build().shown();
        assertTrue(dialog.isShowing());
        int[] ids = {R.id.tv_title, R.id.tv_message, R.id.tv_agree, R.id.tv_link, R.id.tv_privacy, R.id.btn_confirm};
        String[] texts = {"温馨提示", "请阅读", "《用户协议》", "和", "《隐私政策》", "同意"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(texts[i], ((TextView) dialog.findViewById(ids[i])).getText().toString());
        }
        // Clicks are recorded in order: confirm, agree, privacy.
        dialog.findViewById(R.id.btn_confirm).performClick();
        dialog.findViewById(R.id.tv_agree).performClick();
        dialog.findViewById(R.id.tv_privacy).performClick();
        assertEquals(List.of("confirm", "agree", "privacy"), clicked);
        // btn_cancel has no listener, so its click throws a NullPointerException carrying this
        // message.
        try {
            dialog.findViewById(R.id.btn_cancel).performClick();
            throw new AssertionError("a button with no listener throws");
        } catch (NullPointerException e) {
            assertEquals("clicklistener is not null", e.getMessage());
        }
    }
}
