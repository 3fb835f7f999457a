package com.evvenix.module.sns.tim.Activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.tim.ui.adapter.ChatMsgListAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows a local image file full screen: the first path of the "iamge_data" list extra. A tap
 * closes it. When the path is ChatMsgListAdapter.FAILED_MARK (the download failed), missing or
 * not an image, it says there is no image and closes.
 */
public class DisplayLocalImage extends Activity {

    /**
     * The key the chat and feedback lists put the path list under.
     */
    public static final String EXTRA_IMAGE_DATA = "iamge_data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_local_image);
        ImageView imageView = (ImageView) findViewById(R.id.iv_display_image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String path = null;
        ArrayList<String> paths = getIntent().getStringArrayListExtra(EXTRA_IMAGE_DATA);
        if (paths != null && !paths.isEmpty()) {
            path = paths.get(0);
        }
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(path) && !ChatMsgListAdapter.FAILED_MARK.equals(path) && new File(path).isFile()) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            bitmap = decodeSampledBitmap(path, metrics.widthPixels, metrics.heightPixels);
        }
        if (bitmap == null) {
            Toast.makeText(this, R.string.image_urls_not_found, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Decodes the file at a power-of-two reduction that still covers the given size, so a large
     * photo does not take its full size in memory. For example a 4000x3000 photo for 1080x1440 is
     * read at half size, 2000x1500 (a quarter, 1000x750, would no longer cover it). Null when the
     * file is not an image.
     */
    private static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
