/*
 * Checks a remote config for a newer parse script, downloads it as a zip and swaps it into the
 * parser module. checkUpdate first initialises the module from the script in the files directory.
 * If the switch config equals "1", it reads the target version and URL through getUcmVersion. A
 * background thread then compares that version with the stored one, clears old files and calls
 * download. When the download completes, the zip is unpacked and handScript tries the new script.
 * It keeps the script and records the version only if the module accepts it, and otherwise reloads
 * the previous script.
 */
package com.evvenix.parser.video;

import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvenix.base.PreferenceManager;
import com.evvenix.base.VersionEnum;
import com.evvenix.support.component.util.AppRestarter;
import com.evvenix.support.component.util.Logger;
import com.evvenix.support.component.util.ZipUtils;
import com.evvenix.support.lib.ucm.UcmManager;
import com.evvenix.ui.BaseApplication;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

public class DolitScriptManager {

    public static final String UCM_DOLIT_SWITCH = "f_switch_dolit_script";
    public static final String UCM_VIDEO_KEY = "f_config_video_parser";
    public static final String UCM_DOLIT_SWITCH_ON = "1";
    private static DolitScriptManager dolitScriptManager;
    /**
     * Working directory for the downloaded zip and its unpacked script.spp; checkUpdate deletes
     * both before each new download.
     */
    public static String DOLIT_SCRIPT_DIRECT = BaseApplication.getAppContext().getFilesDir() + "/temp";
    public static String DOLIT_SCRIPT_PATH = DOLIT_SCRIPT_DIRECT + "/script.zip";

    /**
     * Set by getUcmVersion and read later by the worker thread, download and handScript, so
     * getUcmVersion has to run before them.
     */
    private String downloadUrl;
    private int ucmVersion;

    public DolitScriptManager() {
    }

    public static DolitScriptManager getInstance() {
        if (dolitScriptManager == null) {
            synchronized (DolitParserManager.class) {
                dolitScriptManager = new DolitScriptManager();
            }
        }
        return dolitScriptManager;
    }

    public void checkUpdate() {

        Logger.log("开始检测脚本更新 checkUpdate");
        // Initialises from the files-directory script before any check, so parsing works even when
        // the switch is off or the update fails.
        DolitParserManager.getInstance().initParseModule();
        String dolitSwitch = UcmManager.getInstance().getConfig(UCM_DOLIT_SWITCH);
        if (!UCM_DOLIT_SWITCH_ON.equals(dolitSwitch)) {
            return;
        }
        // Read on the calling thread; this call also fills downloadUrl for the worker thread.
        final int ucmVer = getUcmVersion();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String strVersion = PreferenceManager.getInstance().getVersion(VersionEnum.DOLIT_SCRIPT_VERSION);
                // A missing or non-numeric stored version counts as 0, so any positive config
                // version leads to a download.
                int currentVersion = 0;
                try {
                    currentVersion = Integer.valueOf(strVersion);
                } catch (Exception e) {

                }
                // Nothing is fetched when the stored version is equal or newer, for example stored
                // 5 against config 5.
                if (currentVersion >= ucmVer) {
                    return;
                }
                if (TextUtils.isEmpty(downloadUrl)) {
                    return;
                }

                String scriptPath;
                scriptPath = DOLIT_SCRIPT_DIRECT + "/script.spp";
                File file = new File(scriptPath);
                if (file.exists()) {
                    file.delete();
                }
                scriptPath = DOLIT_SCRIPT_DIRECT + "/script.zip";
                File file2 = new File(scriptPath);
                if (file2.exists()) {
                    file2.delete();
                }
                // The download writes into this directory, so it has to exist before download
                // starts.
                File taskdownloadDirectory = new File(DOLIT_SCRIPT_DIRECT);
                if (taskdownloadDirectory != null) {
                    taskdownloadDirectory.mkdirs();
                }
                download();
            }
        }).start();

    }

    /**
     * Tests the unpacked script by initialising the module with it. On success it copies the
     * script over the files-directory script and saves ucmVersion. The default init then loads the
     * new script, and checkUpdate does not fetch the same version again.
     */
    private void handScript() {
        try {
            String scriptPath = DOLIT_SCRIPT_DIRECT + "/script.spp";
            File file = new File(scriptPath);
            if (null != file && file.exists()) {
                DolitParserManager.getInstance().uninit();
                int iRet = DolitParserManager.getInstance().initParseModule(scriptPath);
                if (iRet == 0) {
                    AppRestarter.copyFile(scriptPath, BaseApplication.getAppContext().getFilesDir() + "/script.spp");
                    PreferenceManager.getInstance().setVersion(VersionEnum.DOLIT_SCRIPT_VERSION, "" + ucmVersion);
                } else {
                    // A rejected script leaves the module without a script, so it is reloaded from
                    // the previous files-directory copy and the stored version stays unchanged.
                    DolitParserManager.getInstance().initParseModule();
                }
            }
        } catch (Exception e) {
            DolitParserManager.getInstance().initParseModule();
            Logger.log("点量脚本校验更新失败");
        }

    }

    /**
     * Deletes children depth-first before their directory, because a directory cannot be deleted
     * while it still holds files; any exception is swallowed.
     */
    public void recursionDeleteFile(File f) {
        try {
            if (f.isFile()) {
                f.delete();
            } else if (f.isDirectory()) {
                File[] files = f.listFiles();
                if (files == null || files.length == 0) {
                    f.delete();
                } else {
                    for (File file : files) {
                        recursionDeleteFile(file);
                    }
                    f.delete();
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Reads the dolit_script object from the video config JSON. If the config is missing or
     * malformed, both fields keep their previous values, so the version stays 0 until a parse
     * succeeds.
     */
    public int getUcmVersion() {


        try {
            String ucmvideo = UcmManager.getInstance().getConfig(UCM_VIDEO_KEY);
            JSONObject ucm_video = JSON.parseObject(ucmvideo);
            JSONObject dolit = ucm_video.getJSONObject("dolit_script");
            ucmVersion = dolit.getIntValue("version");
            downloadUrl = dolit.getString("url");
        } catch (Exception e) {
        }
        return ucmVersion;
    }


    public void download() {
        // Writes to the fixed zip path; only completed does any work, so a failed download leaves
        // the module as it was.
        BaseDownloadTask task = FileDownloader.getImpl().create(downloadUrl).setPath(DOLIT_SCRIPT_PATH);

        task.setListener(new FileDownloadListener() {

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void completed(BaseDownloadTask task) {


                String srcPath = DOLIT_SCRIPT_PATH;
                String destPath = DOLIT_SCRIPT_DIRECT + "/";
                int ret = 0;
                try {
                    // Unpacking into the temp directory is what produces script.spp for
                    // handScript; a failed unzip skips the swap.
                    ZipUtils.unzip(srcPath, destPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    ret = -1;
                }
                if (ret == 0) {
                    // handScript calls uninit, so it waits while a parse is running. It checks up
                    // to twice, 3 s apart. If parsing is still running after the second check,
                    // this update is dropped until a later checkUpdate.
                    if (VideoParserManager.getInstance().isParsing()) {

                        // new Handler() binds to the looper of the current thread, so the thread
                        // that delivers completed needs one.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!VideoParserManager.getInstance().isParsing()) {
                                    handScript();
                                } else {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!VideoParserManager.getInstance().isParsing()) {
                                                handScript();
                                            }
                                        }
                                    }, 3000);
                                }
                            }
                        }, 3000);
                    } else {
                        handScript();
                    }
                }
                Logger.log("点量脚本下载完成");

            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {

            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }
        });
        task.start();
    }
}
