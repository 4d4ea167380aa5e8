/*
 * Each send gets a fresh serial; a new thread runs the HTTP POST and posts the outcome back to the
 * main looper, where deliver drops it if a later send or a cancel has bumped the serial since. The
 * cache is one string per cacheName, the save time in milliseconds, a newline, then the reply
 * body. It is read on the calling thread before the thread starts and written on the main thread
 * when a fresh reply succeeds. The url, cache flag and cache settings should be set before post,
 * because send reads them at that moment.
 */
package com.hk1949.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hk1949.anycare.base.BaseApplication;
import com.hk1949.anycare.utils.CacheUtil;
import com.hk1949.anycare.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * POSTs to one URL on a worker thread and calls its listener back on the main thread: a reply
 * goes to onResponseSuccess and then onResult, a failure to onResponseError. With the cache on, a
 * stored reply younger than the cache time goes to onResponseLocal first, and every success reply
 * is stored. A cancelled (or superseded) request delivers nothing.
 */
public class JsonRequestProxy {

    public interface JsonResponseListener {
        void onResponseSuccess(String json);

        void onResponseError(String errMsg);

        void onResult(String json);

        void onResponseLocal(String json);
    }

    private final Context context;
    private String url;
    private JsonResponseListener listener;
    private boolean cache;
    private String cacheName;
    private int cacheTime;
    /**
     * The serial of the newest send. Every posted callback compares its own captured id with it,
     * so only the last request's callbacks reach the listener.
     */
    private int serial;

    public JsonRequestProxy(String url) {
        this(null, url);
    }

    public JsonRequestProxy(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public void setJsonResponseListener(JsonResponseListener listener) {
        this.listener = listener;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    public void setCacheName(String cacheName) {
        this.cacheName = cacheName;
    }

    public void setCacheTime(int ms) {
        this.cacheTime = ms;
    }

    /**
     * Bumping the serial makes every pending callback's id stale, so neither the cached nor the
     * network reply is delivered.
     */
    public void cancel() {
        serial++;
    }

    public void post(JSONObject json) {
        send(json.toString(), "application/json");
    }

    public void post(String json) {
        send(json, "application/json");
    }

    public void post() {
        send("", null);
    }

    public void post(Map<String, String> params) {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Keys and values are URL-encoded in the map's iteration order, for example {a="x
                // y", b="1"} gives "a=x+y&b=1", with a '&' before every pair but the first.
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            // UTF-8 is always supported, so this only wraps the checked exception.
            throw new IllegalStateException(e);
        }
        send(form.toString(), "application/x-www-form-urlencoded");
    }

    private void send(final String body, final String type) {
        final int id = ++serial;
        // The url is captured now, so a later setURL does not redirect a request already under
        // way.
        final String address = url;
        final Handler main = new Handler(Looper.getMainLooper());
        final String local = cache ? readCache() : null;
        if (local != null) {
            // This is posted before the worker thread exists, so on the main queue the cached
            // reply comes ahead of the network one.
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (id == serial && listener != null) listener.onResponseLocal(local);
                }
            });
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply = null;
                try {
                    // Any failure, including a non-2xx status or a timeout, leaves reply null,
                    // which deliver turns into onResponseError.
                    reply = request(address, body, type);
                } catch (Exception e) {
                    Logger.e("JsonRequestProxy", address + " : " + e);
                }
                final String answer = reply;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(id, answer);
                    }
                });
            }
        }).start();
    }

    private void deliver(int id, String reply) {
        // A stale id means a newer send or a cancel has happened, and the reply is dropped
        // silently.
        if (id != serial || listener == null) return;
        if (reply == null) {
            listener.onResponseError("网络异常，请检查网络后重试");
            return;
        }
        if (cache && isSuccess(reply)) {
            // Only replies whose "result" is "success" are stored. A refusal or non-JSON reply is
            // still delivered but never overwrites the cache.
            CacheUtil.getInstance(context()).saveObject(System.currentTimeMillis() + "\n" + reply, cacheName);
        }
        listener.onResponseSuccess(reply);
        listener.onResult(reply);
    }

    private static boolean isSuccess(String reply) {
        try {
            // A body that is not a JSON object counts as not successful rather than throwing.
            return "success".equals(new JSONObject(reply).optString("result"));
        } catch (JSONException e) {
            return false;
        }
    }

    private String readCache() {
        Object stored = CacheUtil.getInstance(context()).readObject(cacheName);
        if (!(stored instanceof String)) return null;
        String s = (String) stored;
        int cut = s.indexOf('\n');
        // Stored at 1000 ms and read at 4000 ms with cacheTime 5000, the age 3000 is fresh. With
        // the default cacheTime of 0 no entry is ever fresh, since the age is never below 0.
        boolean fresh = System.currentTimeMillis() - Long.parseLong(s.substring(0, cut)) < cacheTime;
        return fresh ? s.substring(cut + 1) : null;
    }

    private Context context() {
        // Without a Context from the constructor, the cache uses the application instance.
        return context != null ? context : BaseApplication.getInstance();
    }

    private static String request(String address, String body, String type) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
        try {
            c.setConnectTimeout(10000);
            c.setReadTimeout(20000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            // The no-argument post passes a null type, so it sends an empty body with no
            // Content-Type header.
            if (type != null) c.setRequestProperty("Content-Type", type + "; charset=UTF-8");
            OutputStream out = c.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Only 2xx statuses are read. Anything else becomes an IOException and so an error
            // callback.
            if (c.getResponseCode() / 100 != 2) throw new IOException("HTTP " + c.getResponseCode());
            InputStream in = c.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            return buf.toString("UTF-8");
        } finally {
            c.disconnect();
        }
    }
}
