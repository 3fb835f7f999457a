package com.evvenix.advert.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evvenix.base.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The advert images kept on disk, one file per image address (in the cache folder
 * "advert_pics"). cacheImages downloads an advert's images in the background; once all are there
 * the advert itself is kept (AdvertCache) under its place, so it is only ever shown with its
 * material at hand.
 */
public class AdvertPicCache {

    private static final String TAG = "AdvertPicCache";
    private static final String DIR = "advert_pics";
    private static final int TIMEOUT_MS = 10000;

    private static final ExecutorService downloader = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Downloads the images at urls (those not on disk yet), then keeps the advert: group is its
     * place, response the advert server's reply as JSON and advert its material block as JSON
     * (AdvertCache.saveAdvert). When an image can't be had the advert is not kept.
     */
    public static void cacheImages(final List<String> urls, final String group, final String response,
                                   final String advert) {
        final List<String> pending = new ArrayList<String>(urls);
        downloader.execute(new Runnable() {
            @Override
            public void run() {
                for (String url : pending) {
                    if (!download(url)) {
                        return;
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AdvertCache.saveAdvertAsync(group, response, advert);
                    }
                });
            }
        });
    }

    /**
     * The file the image at url is kept in (it may not exist yet).
     */
    public static String getCachedPicPath(String url) {
        return new File(dir(), md5(url)).getPath();
    }

    public static void clearCachedPic(String url) {
        File file = new File(getCachedPicPath(url));
        if (file.exists() && !file.delete()) {
            Log.w(TAG, "can't delete " + file);
        }
    }

    private static File dir() {
        Context context = AppContext.getInstance().getContext();
        File dir = new File(context.getCacheDir(), DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w(TAG, "can't create " + dir);
        }
        return dir;
    }

    private static boolean download(String url) {
        File target = new File(getCachedPicPath(url));
        if (target.exists()) {
            return true;
        }
        File part = new File(target.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
            return part.renameTo(target);
        } catch (Exception e) {
            Log.w(TAG, "can't download " + url + ": " + e);
            part.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return String.valueOf(String.valueOf(text).hashCode());
        }
    }
}
