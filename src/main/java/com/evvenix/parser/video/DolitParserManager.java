/*
 * Holds one static parser Module and prepares it from a script file. The no-argument
 * initParseModule copies script.spp from the app assets into the files directory, then initialises
 * the module from that path. The copy only happens when the file is missing or a forced update is
 * set. The overload that takes a path is also called with a downloaded script. uninit releases the
 * module so it can be initialised again with another file.
 */
package com.evvenix.parser.video;

import android.content.Context;

import com.evvenix.base.PreferenceManager;
import com.evvenix.support.component.util.Logger;
import com.evvenix.ui.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DolitParserManager {


    private static DolitParserManager parserManager;
    private static Context mContext = BaseApplication.getAppContext();
    /**
     * Created when the class loads; getParseModule only builds a new one if this field is null.
     */
    private static cn.dolit.siteparser.Module parseModule = new cn.dolit.siteparser.Module();
    public static final String strDolitParseKey1 = "YOUR_DOLIT_PARSE_KEY_1";
    public static final String strDolitParseKey2 = "YOUR_DOLIT_PARSE_KEY_2";

    public DolitParserManager() {
    }

    /**
     * Creating the instance also calls getParseModule, so the shared Module exists before any init
     * call.
     */
    public static DolitParserManager getInstance() {
        if (parserManager == null) {
            synchronized (DolitParserManager.class) {
                parserManager = new DolitParserManager();
                getParseModule();
            }
        }
        return parserManager;
    }

    public static cn.dolit.siteparser.Module getParseModule() {
        if (parseModule == null) {
            parseModule = new cn.dolit.siteparser.Module();
        }
        return parseModule;
    }

    public void initParseModule() {
        // The same path that copyScriptFromAssert fills and the overload below reads.
        String parserPath = BaseApplication.getAppContext().getFilesDir() + "/script.spp";
        copyScriptFromAssert(parserPath);
        initParseModule(parserPath);
    }

    // 初始化点量sdk
    public int initParseModule(String parserPath) {

        // Returns -1 without touching the module when no script is present, for example after a
        // failed asset copy has deleted it.
        if (!new File(parserPath).exists()) {
            return -1;
        }

        // Zero means success; any other code is logged and passed back, so callers can fall back
        // to another script.
        int iRet = parseModule.init(parserPath, "YOUR_DOLIT_LICENSE_KEY", BaseApplication.getAppContext());
        if (iRet != 0) {
            Logger.log("dolit_init", "初始化失败，返回值：" + iRet);
            return iRet;
        }

        return iRet;
    }

    // 刷新点量解析脚本
    public void copyScriptFromAssert(String parserPath) {
        File fileCheck = new File(parserPath);
        // An existing copy is kept unless the forced-update preference is set; a missing file is
        // always copied.
        if ((!PreferenceManager.getInstance().isForceUpdate()) && fileCheck.exists()) {
            return;
        }

        File parserFile = new File(parserPath);
        if (parserFile.exists()) {
            parserFile.delete();
        }

        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = mContext.getResources().getAssets().open("script.spp");
            fos = new FileOutputStream(new File(parserPath));
            byte[] buffer = new byte[1024];
            int length = 0;
            // Copies in 1 KB chunks until read returns -1 at the end of the asset.
            while ((length = is.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
            }
            fos.close();
            is.close();
        } catch (Exception e) {

            // Removes a partial copy on any failure, so a later init finds no file and returns -1
            // instead of loading a truncated script.
            File fileCurrent = new File(parserPath);
            if (fileCurrent != null) {
                fileCurrent.delete();
            }
        } finally {
            try {
                // Closing here covers the exception path; on success the streams were already
                // closed in the try block.
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 卸载点量模块
    public void uninit() {
        if (parseModule != null) {
            parseModule.uninit();
        }
    }


}
