package com.mirono;

import android.content.Context;

import com.evvenix.bean.VideoQualityModel;
import com.evvenix.corelib.ui.MainActivity;
import com.evvenix.parser.video.VideoData;
import com.evvenix.parser.video.VideoParserManager;
import com.evvenix.parser.video.VideoParserStatusListener;
import com.evvenix.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;

/**
 * Job V3: at start the app takes a newer Lua video parser the server offers; a video page is then
 * parsed by that script through luaj, and the parse is reported to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoParserManageTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start();
        backend.releaseParser("8");
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void newerParserIsTakenAndParsesAVideoPageWithAReport() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // the application unpacks its own parser first
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LuaFileUtils.readFile("main.lua", app).contains("The app's default video parser");
            }
        });

        Robolectric.buildActivity(MainActivity.class).setup();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LuaFileUtils.readFile("main.lua", app).contains("the server's video parser");
            }
        });
        // The version recorded after the swap must equal the one released in startBackend.
        assertEquals("8", VideoParserManage.getInstance().getLuaVer());

        final VideoData[] parsed = new VideoData[1];
        VideoParserManager.getInstance().parser(backend.url() + "files/video-4", "0", new VideoParserStatusListener() {
            @Override
            public void parserVideoData(VideoData videoData) {
                parsed[0] = videoData;
            }

            @Override
            public void error(int errorCode, String error) {
                throw new AssertionError(error);
            }
        });
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return parsed[0] != null && backend.hits("video.report") == 1;
            }
        });
        StringBuilder streams = new StringBuilder();
        // Each quality gives one line, its name and the URL of its first line, so the expected
        // string also fixes the order sd, hd, shd.
        for (VideoQualityModel quality : parsed[0].getList()) {
            streams.append(quality.getQuality()).append(' ').append(quality.getVideoLineUrls().get(0).getUrl()).append('\n');
        }
        assertEquals("sd " + backend.url() + "files/video-4-sd\n"
                + "hd " + backend.url() + "files/video-4-hd\n"
                + "shd " + backend.url() + "files/video-4-shd\n", streams.toString());
    }
}
