/*
 * Lets the user pick photos from a device album grid, or take a new one with the camera, and hands
 * the chosen paths back to the caller as the "image_path_array" extra. Setup runs from onCreate
 * through a storage permission check to initData, which loads the images, and then initView, which
 * builds the grid. The grid adapter shares chooseList and messageHandler with this screen, so
 * selections and camera requests come back through handler messages. A camera capture writes to a
 * numbered file in the cache directory; dispatchTakePhoto later finds it by counting that
 * directory again, then returns the result.
 */
package com.evvenix.module.sns.topic.activity;

import android.Manifest;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.evvenix.AppConfig;
import com.evvenix.UmengHelper;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.tim.Activity.ChatNewActivity;
import com.evvenix.module.sns.topic.widget.ToolBarLayout;
import com.evvenix.permission.PermissionHelper;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.lib.album.AlbumHelper;
import com.evvenix.support.lib.album.ImageBucket;
import com.evvenix.support.lib.album.ImageGridAdapter;
import com.evvenix.support.lib.album.ImageItem;
import com.evvenix.ui.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;

public class PhotoChooseActivity extends BaseActivity {

    /**
     * Request code that onPermissionsResult matches to know the storage check from onCreate has
     * finished.
     */
    private static final int REQUST_LOCAL_ALBUM_PERMESSION = 0x04;

    /**
     * Intent extra for the picture limit; when it is absent, onCreate falls back to
     * MAX_PIC_COMMENT (3).
     */
    public static final String EXTRA_MAX_PIC = "max_pic";
    /**
     * 拍照
     */
    public static final int REQUEST_CODE_TAKE_PHOTO = 0xC9;
    public static final String TAG = PhotoChooseActivity.class
            .getSimpleName();
    private TextView countView;
    private List<ImageBucket> bucketList;
    /**
     * Compared in onActivityResult against the result code, not the request code, to detect a
     * reply from the album list screen.
     */
    public static final int REQUEST_CODE_PIC_LIST = 19999;

    private List<ImageItem> imageList;
    private GridView gridView;
    private ImageGridAdapter adapter;
    private AlbumHelper helper;
    /**
     * Upper bound on selected pictures, used by the limit toasts, the counter text and the
     * adapter.
     */
    private int mMaxPic = 3;
    public static final int MAX_PIC_COMMENT = 3;
    public static final int MAX_PIC_FEEDS = 9;

    /**
     * Paths chosen so far, seeded from the "urls" extra and passed to the adapter as the same
     * list; it may hold ToolBarLayout.MORE_SIGN entries, which are not counted as pictures.
     */
    private ArrayList<String> chooseList = new ArrayList<>();
    /**
     * Index of the album bucket to show; -1 means every image from the helper rather than one
     * bucket.
     */
    private int mPos = -1;

    /**
     * Handles messages posted by whoever holds this handler, such as the grid adapter: what 0
     * shows the limit toast, what 1 refreshes the counter, and what 2 asks for the camera.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(getApplicationContext(), "最多只能选择" + mMaxPic + "张图片");
                    break;
                case 1:
                    // arg1 is the count reported by the sender, reduced by one for each MORE_SIGN
                    // entry; for example, arg1 = 4 with one MORE_SIGN in the list shows "3/3".
                    int count = msg.arg1;
                    for (String str : chooseList) {
                        if (str.equals(ToolBarLayout.MORE_SIGN)) {
                            count--;
                        }
                    }
                    countView.setText(count + "/" + mMaxPic);
                    break;
                case 2:
                    // 拍照
                    int picCount = 0;
                    for (String str : chooseList) {
                        if (!str.equals(ToolBarLayout.MORE_SIGN)) {
                            picCount++;
                        }
                    }
                    // Only real pictures count toward the limit, so with mMaxPic = 3 and two
                    // photos plus a MORE_SIGN entry, the camera is still allowed.
                    if (picCount >= mMaxPic) {
                        ToastUtil.showToast(getApplicationContext(), "最多只能选择" + mMaxPic + "张图片");
                    } else {
                        // The camera needs both the camera and storage permissions because the
                        // photo is written to external storage.
                        PermissionHelper.requestCameraAndStoragePermissions(getCurrentActivity(), new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                                takePhoto();
                            }

                            @Override
                            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                ToastUtil.showToast(getCurrentActivity(), "未授权拍照或者存储权限，无法使用该功能");
                            }
                        });
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_photo_choose);
        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        setActionBar();
        mActionBar.setTitle(getString(R.string.album));
        if (getIntent() != null) {
            // Without the extra, the limit is the comment limit of 3 rather than the feeds limit
            // of 9.
            mMaxPic = getIntent().getIntExtra(EXTRA_MAX_PIC, MAX_PIC_COMMENT);
            mPos = getIntent().getIntExtra("pos", -1);
            ArrayList<String> list = getIntent().getStringArrayListExtra("urls");
            if (list != null) {
                chooseList.addAll(list);
            }
        }
        // The grid is not built here; onPermissionsResult builds it once the READ_EXTERNAL_STORAGE
        // check returns.
        checkPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUST_LOCAL_ALBUM_PERMESSION);

    }

    @Override
    public void onPermissionsResult(int requestCode, List<String> grantList, List<String> deniedList) {
        switch (requestCode) {
            case REQUST_LOCAL_ALBUM_PERMESSION:
                // Denial only shows a toast; the data and the grid are still loaded below.
                if (!deniedList.isEmpty()) {
                    ToastUtil.showToast(getApplicationContext(), "无法获取访问权限");
                }

                initData();
                initView();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_menu_cancel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The home button opens the album list for a result; its reply comes back through the
            // REQUEST_CODE_PIC_LIST branch of onActivityResult.
            ActivityLauncher.startActivityForResult(this, AlbumActivity.class, 1001);
            return true;

        } else if (id == R.id.menu_cancel) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 点击返回按钮事件返回选择图片
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back always returns RESULT_OK with the current list, even an empty one, whereas
            // returnLocalImages cancels when the list is empty.
            case KeyEvent.KEYCODE_BACK:
                Intent data = new Intent();
                data.putStringArrayListExtra("image_path_array", chooseList);
                setResult(RESULT_OK, data);
                finish();
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengHelper.onContextPageEnd(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengHelper.onContextPageStart(this);
    }

    /**
     * 准备数据
     */
    private void initData() {
        bucketList = helper.getImageBuckets(false);
        // mPos must be a valid index into the bucket list here, or get throws.
        if (mPos != -1) {
            imageList = bucketList.get(mPos).imageList;
        } else {
            imageList = helper.getImageItems(true);
        }
    }

    /**
     * Removes only the files directly inside MyFolder/Images on external storage; subdirectories
     * stay, and a missing, empty or unreadable folder returns without doing anything.
     */
    public static void deleteCacheFile() {
        File imageCacheFile = new File(Environment.getExternalStorageDirectory().getPath(), "MyFolder/Images");
        if (imageCacheFile.exists()) {
            File[] files = imageCacheFile.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * 准备View
     */
    private void initView() {
        gridView = (GridView) findViewById(R.id.gridview);
        // An empty album only shows a notice; the grid is still built so the screen stays usable.
        if (imageList.size() == 0) {
            ToastUtil.showToast(getCurrentActivity(), "暂无媒体文件");
        }
        // The last adapter flag is false for a single bucket and true for the all-images view.
        if (mPos != -1) {
            adapter = new ImageGridAdapter(this, imageList, messageHandler, chooseList, mMaxPic, false);
        } else {
            adapter = new ImageGridAdapter(this, imageList, messageHandler, chooseList, mMaxPic, true);
        }
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                NBSEventTraceEngine.onItemClickExit();
            }

        });
        countView = (TextView) findViewById(R.id.photo_count);
        // Starts at 0 even when chooseList was seeded from the intent; a what 1 message later
        // updates it.
        countView.setText("0" + "/" + mMaxPic);
        TextView tv = (TextView) findViewById(R.id.photo_finish);
        if (getIntent() != null) {
            String type = getIntent().getStringExtra("type");
            // In group chat, the finish button is relabelled as a send button.
            if (ChatNewActivity.CHAT_TYPE_GROUP.equals(type)) {
                tv.setText(getResources().getString(R.string.send_text));
            }
        }
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // 完成
                returnLocalImages();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        try {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                // The new photo's number is one more than the files already in the cache
                // directory; for example, with 2 files the output name ends in "3.tmp".
                // dispatchTakePhoto rebuilds the same name from the count after the capture.
                int fileCount = 0;
                File cacheFile = new File(Environment
                        .getExternalStorageDirectory()
                        + "/" + AppConfig.CACHE_DIR_ALT);

                if (!cacheFile.exists()) {
                    cacheFile.mkdirs();
                }
                File[] files = cacheFile.listFiles();
                if (files != null) {
                    fileCount = files.length;
                }
                fileCount++;
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(Environment
                                .getExternalStorageDirectory()
                                + "/"
                                + AppConfig.CACHE_DIR_ALT + fileCount
                                + ".tmp")));
                ActivityLauncher.startActivityForResult(getCurrentActivity(), cameraIntent, REQUEST_CODE_TAKE_PHOTO);
            } else {
                ToastUtil.showToast(PhotoChooseActivity.this,
                        "无法保存照片，请检查SD卡是否挂载");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(PhotoChooseActivity.this, "无法启动相机");
        }
    }

    private void readCropImage(Intent data) {
        if (data != null) {
            Uri uri = data.getParcelableExtra("crop_image_uri");
            // The crop result is added only when it has a non-empty uri; the screen returns its
            // result whether or not one was added.
            if (uri != null && !"".equals(uri.toString())) {
                chooseList.add(uri.toString());
            }
            returnLocalImages();
        }
    }

    private Bitmap getBitmapFromUri(Uri uri) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // inSampleSize 4 decodes at a quarter of the width and height, so a 4000x3000 image
            // becomes 1000x750. Any failure is logged and null is returned.
            opts.inSampleSize = 4;
            AssetFileDescriptor assetFileDescriptor = getContentResolver()
                    .openAssetFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = assetFileDescriptor
                    .getFileDescriptor();
            bitmap = NBSBitmapFactoryInstrumentation.decodeFileDescriptor(fileDescriptor, null, opts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 102 is the request code whose reply carries a cropped image in "crop_image_uri".
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
                dispatchTakePhoto();
            } else if (requestCode == 102 && data != null) {
                readCropImage(data);
            }
        } else if (resultCode == REQUEST_CODE_PIC_LIST) {
            // A reply with no data closes this screen as well; otherwise the grid is rebuilt for
            // the bucket index it returns.
            if (data != null) {
                mPos = data.getIntExtra("pos", -1);
                initData();
                initView();
            } else {
                finish();
            }
        }
    }

    /**
     * 拍完照后处理
     */
    private void dispatchTakePhoto() {
        if (Environment.getExternalStorageDirectory() != null) {
            Log.i(TAG, "dispatchTakePhoto");
            File cacheFile = new File(Environment
                    .getExternalStorageDirectory()
                    + "/"
                    + AppConfig.CACHE_DIR_ALT);
            // After the capture, the new photo is in the directory, so the file count equals the
            // number chosen in takePhoto; for example, 3 files lead back to the name ending in
            // "3.tmp".
            File[] files = cacheFile.listFiles();
            int count = 0;
            if (files != null) {
                count = files.length;
            }
            File fileUri = new File(Environment
                    .getExternalStorageDirectory()
                    + "/"
                    + AppConfig.CACHE_DIR_ALT + count + ".tmp");
            Log.i(TAG, "ff:" + fileUri.exists());
            Uri uri = null;
            if (fileUri.exists()) {
                try {
                    uri = Uri.fromFile(fileUri);
                    Log.i(TAG, "dispatchTakePhoto EXTRA_OUTPUT");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.i(TAG, "uri:" + uri);
            // If no file is found, nothing is added and the screen stays open.
            if (uri != null) {
                // Camera photos are stored as plain file paths, while cropped images are stored as
                // full uri strings.
                chooseList.add(uri.getPath());
                returnLocalImages();
            }
        }
    }

    /**
     * 默认返回选择图片
     */
    private void returnLocalImages() {
        if (!chooseList.isEmpty()) {
            Intent data = new Intent();
            data.putStringArrayListExtra("image_path_array", chooseList);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

}
