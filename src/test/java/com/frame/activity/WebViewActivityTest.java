/*
 * Starts WebViewActivity under Robolectric with a title and a URL in the intent, and checks that
 * the title view shows that title and that the web view's last loaded URL is exactly the one
 * passed.
 */
package com.frame.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.rensaren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    @Test
    public void showsTitleAndLoadsUrl() {
        // The URL is the server_url resource with a relative page appended, so the check holds
        // whatever server the build points at.
        String url = RuntimeEnvironment.getApplication().getString(R.string.server_url) + "public/syyc_privacy_protocol.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("TITLE_DATA", "隐私协议").putExtra("URL_DATA", url);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("隐私协议", ((TextView) activity.findViewById(R.id.webTitleView)).getText().toString());
        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
