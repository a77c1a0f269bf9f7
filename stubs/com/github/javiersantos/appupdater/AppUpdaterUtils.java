// Stand-in for AppUpdater's AppUpdaterUtils, written only from how this project calls it.
// No app store is reachable here: the store's answer is read from the URL named by the system
// property "appupdater.url" (unset: no store, onFailed). The answer is a small JSON:
// {"latestVersion":"1.2","latestVersionCode":3,"releaseNotes":"...","url":"http://..."}
package com.github.javiersantos.appupdater;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.github.javiersantos.appupdater.objects.Update;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

public class AppUpdaterUtils {

    private static final String TAG = "AppUpdaterUtils";
    // System property naming the store's answer.
    private static final String URL_PROPERTY = "appupdater.url";
    private static final int TIMEOUT_MS = 10000;

    /**
     * Told the result of a check, on the main thread.
     */
    public interface UpdateListener {
        void onSuccess(Update update, Boolean isUpdateAvailable);

        void onFailed(AppUpdaterError error);
    }

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private UpdateFrom mUpdateFrom = UpdateFrom.GOOGLE_PLAY;
    private UpdateListener mListener;
    private volatile boolean mCancelled;
    private Thread mThread;

    public AppUpdaterUtils(Context context) {
        mContext = context;
    }

    /**
     * The source given here is stored but never read, so every check in this stub fetches the URL
     * named by the system property whatever source is chosen, unlike AppUpdater, which looks the
     * version up in the store that setUpdateFrom names.
     */
    public AppUpdaterUtils setUpdateFrom(UpdateFrom updateFrom) {
        mUpdateFrom = updateFrom;
        return this;
    }

    public AppUpdaterUtils withListener(UpdateListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Reads the store's answer on a background thread.
     */
    public void start() {
        mCancelled = false;
        final String storeUrl = System.getProperty(URL_PROPERTY);
        final String installed = getInstalledVersion();
        mThread = new Thread(() -> check(storeUrl, installed), TAG);
        mThread.start();
    }

    /**
     * Cancels the check: the listener hears nothing more.
     */
    public void stop() {
        mCancelled = true;
        if (mThread != null) mThread.interrupt();
    }

    private void check(String storeUrl, String installed) {
        if (storeUrl == null || storeUrl.isEmpty()) {
            Log.d(TAG, "no store named by " + URL_PROPERTY);
            fail(AppUpdaterError.NETWORK_NOT_AVAILABLE);
            return;
        }
        String body;
        try {
            body = read(storeUrl);
        } catch (IOException e) {
            Log.d(TAG, "store not reachable: " + e);
            fail(AppUpdaterError.NETWORK_NOT_AVAILABLE);
            return;
        }
        final Update update;
        try {
            JSONObject json = new JSONObject(body);
            String latest = json.getString("latestVersion");
            Integer code = json.has("latestVersionCode") ? json.getInt("latestVersionCode") : null;
            String notes = json.optString("releaseNotes", "");
            URL url = null;
            String link = json.optString("url", "");
            if (!link.isEmpty()) {
                try {
                    url = new URL(link);
                } catch (MalformedURLException e) {
                    Log.d(TAG, "bad download url: " + link);
                }
            }
            update = new Update(latest, code, notes, url);
        } catch (JSONException e) {
            Log.d(TAG, "bad store answer: " + e);
            fail(AppUpdaterError.JSON_ERROR);
            return;
        }
        final boolean available = compareVersions(update.getLatestVersion(), installed) > 0;
        mMainHandler.post(() -> {
            if (!mCancelled && mListener != null) mListener.onSuccess(update, available);
        });
    }

    private void fail(AppUpdaterError error) {
        mMainHandler.post(() -> {
            if (!mCancelled && mListener != null) mListener.onFailed(error);
        });
    }

    private static String read(String storeUrl) throws IOException {
        URLConnection connection = new URL(storeUrl).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    private String getInstalledVersion() {
        try {
            String name = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Compares dotted versions part by part as numbers ("1.10" is newer than "1.9"); a part without
     * digits counts as 0.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long va = i < pa.length ? leadingNumber(pa[i]) : 0;
            long vb = i < pb.length ? leadingNumber(pb[i]) : 0;
            if (va != vb) return va > vb ? 1 : -1;
        }
        return 0;
    }

    private static long leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) end++;
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }
}
