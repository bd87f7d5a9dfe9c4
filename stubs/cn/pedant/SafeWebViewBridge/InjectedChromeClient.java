// Stand-in for cn.pedant.SafeWebViewBridge.InjectedChromeClient (not served; working): gives the page a JS object
// that calls the host class's public static methods through prompt().
package cn.pedant.SafeWebViewBridge;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The page gets a JavaScript object named injectedName whose functions call the public static methods (first
 * parameter a WebView) of the host class. Each call travels through prompt() as JSON {bridge, method, types, args};
 * the answer is JSON {code, result} (200 ok, 500 no such method or the method threw).
 */
public class InjectedChromeClient extends WebChromeClient {

    private final String injectedName;
    private final List<Method> methods = new ArrayList<>();
    private final String script;
    private boolean injected;

    public InjectedChromeClient(String injectedName, Class injectedCls) {
        this.injectedName = injectedName;
        Set<String> names = new LinkedHashSet<>();
        for (Method m : injectedCls.getMethods()) {
            Class<?>[] p = m.getParameterTypes();
            if (Modifier.isStatic(m.getModifiers()) && p.length > 0 && p[0] == WebView.class) {
                methods.add(m);
                names.add(m.getName());
            }
        }
        StringBuilder js = new StringBuilder("(function(){if(window.").append(injectedName)
                .append(")return;var b={};function call(n,a){var t=[];a=Array.prototype.slice.call(a);")
                .append("for(var i=0;i<a.length;i++){t.push(a[i]===null?'null':typeof a[i]);}")
                .append("var r=JSON.parse(prompt(JSON.stringify({bridge:'").append(injectedName)
                .append("',method:n,types:t,args:a})));if(r.code!=200)throw new Error(r.result);return r.result;}");
        for (String n : names) {
            js.append("b.").append(n).append("=function(){return call('").append(n).append("',arguments);};");
        }
        script = js.append("window.").append(injectedName).append("=b;})()").toString();
    }

    /** The script is run once per page, when loading has got far enough for the page to have a window. */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress <= 25) {
            injected = false;
        } else if (!injected) {
            view.loadUrl("javascript:" + script);
            injected = true;
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        JSONObject call;
        try {
            call = new JSONObject(message);
        } catch (JSONException e) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        if (!injectedName.equals(call.optString("bridge"))) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        result.confirm(answer(view, call));
        return true;
    }

    /** Runs one call from the page and returns the JSON answer. */
    String answer(WebView view, JSONObject call) {
        JSONObject out = new JSONObject();
        try {
            String name = call.getString("method");
            JSONArray types = call.optJSONArray("types");
            JSONArray args = call.optJSONArray("args");
            int n = args == null ? 0 : args.length();
            Method found = null;
            for (Method m : methods) {
                if (m.getName().equals(name) && fits(m.getParameterTypes(), types, n)) {
                    found = m;
                    break;
                }
            }
            if (found == null) {
                out.put("code", 500).put("result", "no method " + name + " with " + n + " arguments");
                return out.toString();
            }
            Class<?>[] p = found.getParameterTypes();
            Object[] values = new Object[p.length];
            values[0] = view;
            for (int i = 1; i < p.length; i++) {
                values[i] = convert(p[i], args.isNull(i - 1) ? null : args.get(i - 1));
            }
            Object r = found.invoke(null, values);
            out.put("code", 200).put("result", r == null ? JSONObject.NULL : r);
        } catch (InvocationTargetException e) {
            putError(out, e.getCause());
        } catch (Exception e) {
            putError(out, e);
        }
        return out.toString();
    }

    private static void putError(JSONObject out, Throwable e) {
        try {
            out.put("code", 500).put("result", String.valueOf(e));
        } catch (JSONException ignored) {
        }
    }

    private static boolean fits(Class<?>[] p, JSONArray types, int n) {
        if (p.length != n + 1) return false;
        for (int i = 1; i < p.length; i++) {
            String t = types == null ? "undefined" : types.optString(i - 1);
            Class<?> c = p[i];
            boolean ok;
            if ("null".equals(t) || "undefined".equals(t)) {
                ok = !c.isPrimitive();
            } else if ("string".equals(t)) {
                ok = c == String.class;
            } else if ("number".equals(t)) {
                ok = c == int.class || c == long.class || c == float.class || c == double.class
                        || Number.class.isAssignableFrom(c);
            } else if ("boolean".equals(t)) {
                ok = c == boolean.class || c == Boolean.class;
            } else {
                ok = c == JSONObject.class || c == JSONArray.class || c == Object.class;
            }
            if (!ok) return false;
        }
        return true;
    }

    private static Object convert(Class<?> c, Object v) {
        if (v instanceof Number) {
            Number num = (Number) v;
            if (c == int.class || c == Integer.class) return num.intValue();
            if (c == long.class || c == Long.class) return num.longValue();
            if (c == float.class || c == Float.class) return num.floatValue();
            if (c == double.class || c == Double.class) return num.doubleValue();
        }
        return v;
    }
}
