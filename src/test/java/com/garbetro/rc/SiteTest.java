package com.garbetro.rc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.garbetro.rc.beans.LUser;
import com.garbetro.rc.beans.TUser;
import com.garbetro.rc.utils.DBHelper;

import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.DbManager;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

import stubsite.RecruitSite;

/** Runs the app under Robolectric against the stand-in site of stubs/. */
@RunWith(RobolectricTestRunner.class)
public abstract class SiteTest {
    /**
     * One site per test class, started before the first test and stopped after the last.
     */
    protected static RecruitSite site;

    @BeforeClass
    public static void startSite() throws Exception {
        site = new RecruitSite();
        site.start();
    }

    @AfterClass
    public static void stopSite() throws Exception {
        site.stop();
    }

    /** A member signed in on the site, as the login screen leaves it: in xUtils' cookie store and the app's database. */
    protected static String login(int utype, String... marks) throws Exception {
        // Returns the member's auth token. marks preset site state, e.g. "job:7" makes job 7 a
        // favourite.
        String token = site.addMember(utype, marks);
        HttpCookie cookie = new HttpCookie(RecruitSite.AUTH, token);
        cookie.setDomain(RecruitSite.HOST);
        cookie.setPath("/");
        // Version 0 gives a plain name=value cookie with no attribute quoting.
        cookie.setVersion(0);
        // Clear the store first, so requests carry only this member's cookie.
        DbCookieStore.INSTANCE.removeAll();
        DbCookieStore.INSTANCE.add(URI.create("https://" + RecruitSite.HOST + "/"), cookie);
        DBHelper db = DBHelper.getInstance();
        // updateUser only changes existing rows, so a first LUser row has to be inserted.
        if (db.getLuser() == null) {
            x.getDb(new DbManager.DaoConfig().setDbName("garbetro.db").setDbVersion(1)).save(new LUser());
        }
        db.updateUser(String.valueOf(utype));
        // Delete before saving, because saveOrUpdate would keep another id's older cookie.
        db.delCookies();
        db.setLoginInfo(new ArrayList<>(List.of(new TUser(1, RecruitSite.AUTH, token))));
        return token;
    }

    private static long lastClick;

    /** A person's click: xUtils drops a click that comes within 300 ms of the one before. */
    protected static void click(View view) {
        // Waits until 310 ms have passed since the last click. That clears the 300 ms window with
        // 10 ms to spare.
        while (System.currentTimeMillis() < lastClick + 310) {
            LockSupport.parkNanos(10_000_000);
        }
        lastClick = System.currentTimeMillis();
        view.performClick();
    }

    /** Lets xUtils' background work deliver to the main looper until done, for ten seconds at most. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // 400 rounds of 25 ms give the ten-second limit.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            // Run the main-looper work that xUtils posted, which is where its results arrive.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Check once more so a timeout fails the test instead of passing silently.
        assertTrue(done.getAsBoolean());
    }
}
