package cn.pedant.SafeWebViewBridge;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InjectedChromeClientTest {

    public static class Scope {
        public static String setCloseable(WebView view, String canClose) {
            return "s:" + canClose;
        }

        public static String setCloseable(WebView view, boolean canClose) {
            return "b:" + canClose;
        }
    }

    @Test
    public void pageCallRunsTheMatchingStaticMethod() throws Exception {
        InjectedChromeClient client = new InjectedChromeClient("android_hostsdk", Scope.class);
        WebView view = new WebView(RuntimeEnvironment.getApplication());
        JSONObject ok = new JSONObject(client.answer(view, new JSONObject(
                "{\"bridge\":\"android_hostsdk\",\"method\":\"setCloseable\",\"types\":[\"boolean\"],\"args\":[true]}")));
        assertEquals(200, ok.getInt("code"));
        assertEquals("b:true", ok.getString("result"));
        JSONObject missing = new JSONObject(client.answer(view, new JSONObject(
                "{\"bridge\":\"android_hostsdk\",\"method\":\"exit\",\"types\":[],\"args\":[]}")));
        assertEquals(500, missing.getInt("code"));
    }
}
