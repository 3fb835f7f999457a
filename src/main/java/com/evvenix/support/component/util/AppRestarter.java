package com.evvenix.support.component.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvenix.AppConfig;
import com.evvenix.EnvConfig;
import com.evvenix.base.ApiConfig;
import com.evvenix.base.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 应用级的文件与重启操作：缓存大小与清理、文件复制、保存图片到相册、切换环境后的重启、
 * 视频地址解析和解析日志。
 * <p>
 * 相对路径（AppConfig 的目录在 SD_ROOT_PATH 为空时就是相对路径）按应用缓存目录、文件目录、
 * 数据库目录的顺序查找。
 */
public class AppRestarter {

    private static final String TAG = "AppRestarter";
    private static final String PARSER_LOG_FILE = "parser.log";
    private static final long PARSER_LOG_MAX_SIZE = 512 * 1024;

    /**
     * 把 assets 里的 assetName 复制到 destPath，返回是否成功。
     */
    public static boolean copyAssetToFile(Context context, String assetName, String destPath) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            return writeStream(in, new File(destPath));
        } catch (IOException e) {
            Log.e(TAG, "copy asset " + assetName, e);
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    public static boolean copyFile(String srcPath, String destPath) {
        InputStream in = null;
        try {
            in = new FileInputStream(srcPath);
            return writeStream(in, new File(destPath));
        } catch (IOException e) {
            Log.e(TAG, "copy " + srcPath, e);
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * 目录里所有文件的总字节数；目录不存在时为 0。
     */
    public static long getDirSize(String path) {
        return sizeOf(resolve(path));
    }

    public static long getFileSize(String path) {
        File file = resolve(path);
        return file != null && file.isFile() ? file.length() : 0;
    }

    /**
     * 0 显示为 "0"，其他按 B/K/M/G 显示，如 "512B"、"1.5K"、"12.3M"。
     */
    public static String formatSize(long size) {
        if (size <= 0) {
            return "0";
        }
        if (size < 1024) {
            return size + "B";
        }
        double kb = size / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.US, "%.1fK", kb);
        }
        double mb = kb / 1024.0;
        if (mb < 1024) {
            return String.format(Locale.US, "%.1fM", mb);
        }
        return String.format(Locale.US, "%.1fG", mb / 1024.0);
    }

    /**
     * 清除缓存：应用的缓存目录，以及图片、网络、数据和临时文件目录里的内容。
     */
    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
        String[] dirs = {AppConfig.IMAGE_DIR, AppConfig.CACHE_DIR + "/volley", AppConfig.JSON_DIR, AppConfig.TEMP_DIR};
        for (String dir : dirs) {
            deleteContents(resolve(dir));
        }
    }

    /**
     * 把图片复制到系统相册（Pictures 目录下的 AppConfig.BASE_PATH_PREFIX 子目录）并通知媒体库；
     * 返回保存后的文件。图片不存在或存储不可用时抛出 IOException。
     */
    public static File saveImageToGallery(Context context, File image, boolean isGif) throws IOException {
        if (image == null || !image.isFile()) {
            throw new IOException("no image file");
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                AppConfig.BASE_PATH_PREFIX == null ? "" : AppConfig.BASE_PATH_PREFIX);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File target = new File(dir, "IMG_" + System.currentTimeMillis() + (isGif ? ".gif" : ".jpg"));
        InputStream in = new FileInputStream(image);
        try {
            if (!writeStream(in, target)) {
                throw new IOException("cannot write " + target);
            }
        } finally {
            closeQuietly(in);
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
        return target;
    }

    /**
     * 切换接口环境后重启：按保存的环境重新指向服务器，然后清掉当前页面栈，从启动页重新进入应用。
     */
    public static void restart(Activity activity) {
        int type;
        try {
            type = Integer.parseInt(EnvConfig.getApiType());
        } catch (NumberFormatException e) {
            type = Integer.parseInt(EnvConfig.DEFAULT_API_TYPE);
        }
        if (type >= 0 && type < ApiConfig.SERVERS.length) {
            ApiConfig.setServer(ApiConfig.SERVERS[type]);
        }
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        activity.finish();
    }

    /**
     * 从多段 mp4 地址表里取出可播放的地址。表是服务器给的 JSON：地址数组（字符串或带 url 的
     * 对象，取第一段），或按清晰度（sd/hd/shd）分组的对象；本身就是地址时原样返回。
     * 取不到时返回 null。
     */
    public static String parseUrl(String multiMp4, String quality) {
        if (TextUtils.isEmpty(multiMp4)) {
            return null;
        }
        String text = multiMp4.trim();
        try {
            if (text.startsWith("[")) {
                return firstUrl(JSON.parseArray(text));
            }
            if (text.startsWith("{")) {
                JSONObject object = JSON.parseObject(text);
                Object group = quality == null ? null : object.get(quality);
                if (group instanceof JSONArray) {
                    return firstUrl((JSONArray) group);
                }
                if (group instanceof String) {
                    return (String) group;
                }
                return object.getString("url");
            }
        } catch (Exception e) {
            Log.e(TAG, "bad address list " + multiMp4, e);
            return null;
        }
        return text;
    }

    /**
     * 记录一条视频解析日志（logcat 和文件目录下的 parser.log，文件超过 512K 时重新开始）。
     */
    public static void writeLog(String message, String id) {
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())
                + " [" + id + "] " + message;
        Log.d(TAG, line);
        Context context = AppContext.getInstance().getContext();
        if (context == null) {
            return;
        }
        File file = new File(context.getFilesDir(), PARSER_LOG_FILE);
        FileWriter writer = null;
        try {
            boolean append = !file.exists() || file.length() < PARSER_LOG_MAX_SIZE;
            writer = new FileWriter(file, append);
            writer.write(line);
            writer.write('\n');
        } catch (IOException e) {
            Log.e(TAG, "write parser log", e);
        } finally {
            closeQuietly(writer);
        }
    }

    private static String firstUrl(JSONArray array) {
        if (array == null || array.isEmpty()) {
            return null;
        }
        Object first = array.get(0);
        if (first instanceof JSONObject) {
            return ((JSONObject) first).getString("url");
        }
        return first == null ? null : first.toString();
    }

    private static File resolve(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (file.isAbsolute()) {
            return file;
        }
        Context context = AppContext.getInstance().getContext();
        if (context == null) {
            return null;
        }
        File[] candidates = {new File(context.getCacheDir(), path), new File(context.getFilesDir(), path),
                new File(context.getDatabasePath("x").getParentFile(), path)};
        for (File candidate : candidates) {
            if (candidate.exists()) {
                return candidate;
            }
        }
        return candidates[0];
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }

    private static boolean writeStream(InputStream in, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return true;
        } finally {
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
