package com.garbetro.rc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.garbetro.rc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JobDetailsActivityTest {

    private JobDetailsActivity open(String id, String itType, String secondUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobDetailsActivity.class)
                .putExtra("id", id).putExtra("it_type", itType).putExtra("second_url", secondUrl);
        return Robolectric.buildActivity(JobDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void showsThePageWithTheAppHeadersAndHidesButtonsForANotice() {
        JobDetailsActivity activity = open("7", "notice", "index.php?m=Mobile&c=Notice&a=show&id=");
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.wv_job_details));
        assertEquals("https://www.recruit.example/index.php?m=Mobile&c=Notice&a=show&id=7", web.getLastLoadedUrl());
        Map<String, String> headers = web.getLastAdditionalHttpHeaders();
        assertEquals("App", headers.get("74cmsSource"));
        assertEquals("www.recruit.example/", headers.get("74CMSSUBSITE"));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_phone).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_more).getVisibility());
    }
}
