package com.evvenix.scratch;

import android.app.Application;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    static int counter;
    @Test
    public void a() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("SCRATCH counter=" + (counter++) + " loader=" + ScratchTest.class.getClassLoader());
        System.out.println("SCRATCH ext=" + Environment.getExternalStorageDirectory() + " state=" + Environment.getExternalStorageState());
        System.out.println("SCRATCH dirs=" + Arrays.toString(app.getExternalFilesDirs(null)));
        File f = ShadowEnvironment.addExternalDir("sdcard1");
        System.out.println("SCRATCH added=" + f + " dirs=" + Arrays.toString(app.getExternalFilesDirs(null)));
        System.out.println("SCRATCH files=" + app.getFilesDir() + " data=" + Environment.getDataDirectory());
        System.out.println("SCRATCH statfs=" + new android.os.StatFs(app.getFilesDir().getPath()).getAvailableBytes());
    }
    @Test
    public void b() {
        System.out.println("SCRATCH counter=" + (counter++) + " loader=" + ScratchTest.class.getClassLoader() + " vdm=" + com.evvenix.AppConfig.VIDEO_DIR);
        com.evvenix.AppConfig.VIDEO_DIR = "changed";
    }
}
