package com.quavazo.mynews360.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.quavazo.mynews360.MyNewsApp;
import com.quavazo.mynews360.SignInActivity;

/**
 * Static helpers: logging, string handling, resource lookup and the sign-in prompt.
 */
public class Utils {

    private static Context _context;

    public interface iUserAuthenticationCallback {
        void onAuthenticationComplete(boolean success);
    }

    /** The application Context, set by Device.initialize / DiscCacherBase.initialize. */
    public static Context getContext() {
        return _context;
    }

    static void setContext(Context context) {
        // The application Context is kept rather than the caller's, so this static field holds no
        // Activity.
        _context = context.getApplicationContext();
    }

    // debugOnly: log only when the app runs in debug mode.
    public static void log_e(String tag, String msg, boolean debugOnly) {
        if (!debugOnly || MyNewsApp.DEBUG) Log.e(tag, msg);
    }

    public static void log_e(String tag, String msg, Throwable t, boolean debugOnly) {
        if (!debugOnly || MyNewsApp.DEBUG) Log.e(tag, msg, t);
    }

    public static void log_i(String tag, String msg, boolean debugOnly) {
        if (!debugOnly || MyNewsApp.DEBUG) Log.i(tag, msg);
    }

    public static void log_d(String tag, String msg, boolean debugOnly) {
        if (!debugOnly || MyNewsApp.DEBUG) Log.d(tag, msg);
    }

    /** Null, Empty or Whitespace. */
    public static boolean isNEW(String s) {
        // trim only removes characters up to U+0020, so a non-breaking space does not count as
        // blank here.
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNullEmptyOrWhiteSpace(String s) {
        return isNEW(s);
    }

    public static String decodeAndUnescape(String s) {
        return decodeAndUnescape(s, false);
    }

    /**
     * Decodes HTML (entities are resolved, markup becomes plain text), so "&lt;b&gt;A&amp;B&lt;/b&gt;"
     * gives "<b>A&B</b>" and that in turn gives "A&B". keepLineBreaks keeps the text's own line breaks,
     * which HTML would otherwise fold into spaces. Null gives "".
     */
    public static String decodeAndUnescape(String s, boolean keepLineBreaks) {
        if (s == null) return "";
        // "\r\n" is first turned into "\n", so no stray '\r' is left in front of a <br>.
        if (keepLineBreaks) s = s.replace("\r\n", "\n").replace("\n", "<br>");
        // fromHtml leaves U+FFFC in place of images; it is dropped along with any surrounding
        // blanks.
        return Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY).toString().replace("\uFFFC", "").trim();
    }

    /** A configured url as a base address: "http://" added when it has no scheme, and a trailing '/'. */
    public static String formatUrl(String url) {
        if (url == null) return null;
        String ret = url.trim();
        // A blank url stays empty instead of becoming a bare scheme with a slash.
        if (ret.isEmpty()) return ret;
        if (!ret.contains("://")) ret = "http://" + ret;
        return ret.endsWith("/") ? ret : ret + "/";
    }

    /** The id of the drawable with that name, or -1 if there is none. */
    public static int getDrawableId(String name) {
        if (isNEW(name)) return -1;
        // This needs setContext to have run first; until then _context is null.
        int id = _context.getResources().getIdentifier(name, "drawable", _context.getPackageName());
        // getIdentifier returns 0 when no resource matches, and that is mapped to -1.
        return id == 0 ? -1 : id;
    }

    public static void removeGlobalListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /** Joins the parts with one '/' between each; the result starts with '/' only if leadingSlash. */
    public static String combinePaths(boolean leadingSlash, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (p == null || p.isEmpty()) continue;
            if (sb.length() == 0) {
                // The first part is kept as given; its leading slashes are stripped at the end.
                sb.append(p);
                continue;
            }
            while (sb.length() > 0 && sb.charAt(sb.length() - 1) == '/') sb.setLength(sb.length() - 1);
            int i = 0;
            while (i < p.length() && p.charAt(i) == '/') i++;
            sb.append('/').append(p, i, p.length());
        }
        int start = 0;
        while (start < sb.length() && sb.charAt(start) == '/') start++;
        return (leadingSlash ? "/" : "") + sb.substring(start);
    }

    public static void promptToSignIn(Activity activity, final iUserAuthenticationCallback callback) {
        // This adapts the callback to SignInActivity.OnComplete; both receive the same success
        // flag.
        promptToSignIn(activity, (SignInActivity.OnComplete) callback::onAuthenticationComplete);
    }

    /** Calls back true at once when already signed in; otherwise opens SignInActivity, which calls back. */
    public static void promptToSignIn(Activity activity, SignInActivity.OnComplete callback) {
        if (User.isSignedIn()) {
            callback.done(true);
            return;
        }
        // The callback is stored before startActivity, so it is already in place when
        // SignInActivity opens.
        SignInActivity.setPendingCallback(callback);
        activity.startActivity(new Intent(activity, SignInActivity.class));
    }

    /** The ordinal suffix of a number: "1" gives "st", "2" "nd", "3" "rd", "11" "th"; "" if not a number. */
    public static String getOrdinalSuffix(String s) {
        int n;
        try {
            // abs gives negatives the same suffix, so "-2" gives "nd". The catch also turns a null
            // or non-numeric string into "".
            n = Math.abs(Integer.parseInt(s.trim()));
        } catch (Exception e) {
            return "";
        }
        // Endings 11 to 13 take "th" despite their last digit: 112 gives "th", while 121 gives
        // "st".
        if (n % 100 >= 11 && n % 100 <= 13) return "th";
        switch (n % 10) {
            case 1: return "st";
            case 2: return "nd";
            case 3: return "rd";
            default: return "th";
        }
    }
}
