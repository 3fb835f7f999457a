/*
 * An Android screen that loads one image, lets the user rotate, zoom and drag it under a fixed
 * rectangular or circular frame, and saves the framed part as a JPEG whose path is returned to the
 * caller. onCreate builds the buttons, then initCropView: parseIntent sets the source path, frame
 * size, optional min/max output size and mask type; a CropImageView is added whose touches go to a
 * CropGestureHandler; loadImage decodes the file in the background. CropImageView computes
 * clipRect in onLayout, and the gesture handler and cropBitmap share it. The "use" button runs
 * saveCroppedBitmap off the main thread and finishes with RESULT_OK and the "crop_output_path"
 * extra.
 */
package com.evvenix.support.component.imagecrop;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvenix.base.UriPathResolver;
import com.evvenix.module.user.R;
import com.evvenix.support.component.cache.DiskCache;
import com.evvenix.support.component.cache.ErrorReporter;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.DensityUtils;
import com.evvenix.support.component.util.LoadingDialog;
import com.evvenix.support.component.util.Logger;
import com.evvenix.support.component.util.SystemInfo;
import com.evvenix.ui.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * 描述:图片加载后进行的图片裁切功能的控制和操作
 */

public class PhotoCropActivity extends BaseActivity {
    /**
     * Intent extra keys that the static start helpers write and that onCreate and parseIntent
     * read. The string values are what callers actually put in the Intent.
     */
    public static final String EXTRA_FROM_WHERE = "FROM_WHERE";
    public static final String EXTRA_IMAGE_URL = "CROP_IMAGE_URL";
    public static final String EXTRA_UPLOAD_RSP_DATA = "upload_rsp_data";
    public static final String EXTRA_CROP_WIDTH = "CROP_IMAGE_WIDTH";
    public static final String EXTRA_CROP_HEIGHT = "CROP_IMAGE_HEIGHT";
    public static final String EXTRA_MIN_SIZE = "CROP_IMAGE_MIN_SIZE";
    public static final String EXTRA_MAX_SIZE = "CROP_IMAGE_MAX_SIZE";
    public static final String EXTRA_MASK_HORIZONTAL_PADDING = "CLIP_MASK_HORIZATAL_PADDING";
    public static final String EXTRA_MASK_VERTICAL_PADDING = "CLIP_MASK_VERTICAL_PADDING";

    /**
     * Starting value of clipWidth and clipHeight only; parseIntent always overwrites both before
     * any layout happens.
     */
    public static final int DEFAULT_CLIP_SIZE = 240;
    public static final String EXTRA_MASK_TYPE = "clip_mask_type";
    /**
     * parseIntent maps these to MaskType; any other value leaves maskType at RECT.
     */
    public static final int MASK_TYPE_RECT = 1;
    public static final int MASK_TYPE_CIRCLE = 2;
    private static final String TAG = "PhotoCropActivity";
    /**
     * Raw pixels that lift the frame above the view's vertical centre. onLayout and the
     * view-capture path of cropBitmap both subtract it, so the saved region matches the drawn
     * frame.
     */
    private static final int CLIP_OFFSET_Y = 36;
    /**
     * Bound to the main looper so dismissDialog can be called from the background save task as
     * well as from lifecycle callbacks.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {};
    protected LoadingDialog loadingDialog;
    protected String outputPath;
    CropImageView cropView;
    /**
     * Receives every touch on cropView and is given clipRect on each layout pass.
     */
    private CropGestureHandler cropHelper;
    private String imagePath;
    private MaskType maskType = MaskType.RECT;
    private int clipWidth = DEFAULT_CLIP_SIZE;
    private int clipHeight = DEFAULT_CLIP_SIZE;
    /**
     * minSize and maxSize can only become non-zero when no positive crop width is passed. In that
     * case the frame is square, and any non-zero value switches cropBitmap to its image-pixel
     * path.
     */
    private int minSize = 0;
    private int maxSize = 0;
    /**
     * True only while cropBitmap runs inside saveCroppedBitmap; onDestroy skips recycling
     * sourceBitmap during that window.
     */
    private boolean saving = false;
    Bitmap sourceBitmap;
    /**
     * Net rotation from the rotate buttons, kept in the range 0 to 270 in steps of 90. Only the
     * image-pixel path of cropBitmap reads it.
     */
    int rotationDegrees = 0;
    protected int fromWhere = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView adds content, so this
        // call stays first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_crop);
        fromWhere = getIntent().getIntExtra(EXTRA_FROM_WHERE, 0);
        initToolButtons();
        initCropView();
        Logger.debug(TAG, "onCreatePhotoCropActivity");
    }


    @Override
    protected void onStop() {
        super.onStop();
        // dismissDialog captures the dialog it is passed, so setting the field to null right after
        // does not cancel the posted dismiss.
        dismissDialog(loadingDialog);
        loadingDialog = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // While a crop is still running on the background thread, recycling is skipped.
        if (!saving && sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
    }

    /**
     * Wires the banner first, then the rotate and zoom buttons. Each click is wrapped in
     * enter/exit tracing calls, and each action does nothing until cropView has a drawable.
     */
    private void initToolButtons() {
        ExtendImageView rightButton;

        initBanner();

        rightButton = (ExtendImageView) findViewById(R.id.rotateBtnRight);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                rotateRight();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        rightButton.setMaskDrawable(R.drawable.selector_crop_btn_mask);

        ExtendImageView zoomInButton = (ExtendImageView) findViewById(R.id.zoominButton);
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                zoomIn();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        zoomInButton.setMaskDrawable(R.drawable.selector_crop_btn_mask);

        ExtendImageView zoomOutButton = (ExtendImageView) findViewById(R.id.zoomoutButton);
        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                zoomOut();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        zoomOutButton.setMaskDrawable(R.drawable.selector_crop_btn_mask);
    }

    /**
     * Decodes and EXIF-rotates the file on a worker thread, then on the main thread either shows
     * the bitmap or closes the screen. The result is null when decoding yields nothing or runs out
     * of memory.
     */
    public void loadImage(final String imagePath) {
        AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bitmap = null;
                try {
                    bitmap = BitmapUtil.computeCorpAutoScaleBitmap(imagePath);
                    // The EXIF rotation is applied to the decoded bitmap, so the rotate buttons
                    // and cropBitmap start from the image's upright angle with rotationDegrees
                    // at 0.
                    int orientation = readExifOrientation(imagePath);
                    if (orientation != 0) {
                        bitmap = BitmapUtil.rotateBitmap(bitmap, orientation);
                    }
                } catch (OutOfMemoryError e) {
                    // Only OutOfMemoryError is caught here. If the rotate step is what runs out of
                    // memory, bitmap keeps the decoded but unrotated image, because the assignment
                    // never happens.
                    ErrorReporter.getInstance().report(e);
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                // The toast uses the application context because the activity is finishing at this
                // point.
                if (result == null) {
                    finish();
                    Toast.makeText(getApplicationContext(), "找不到来源图片", Toast.LENGTH_SHORT).show();
                } else {
                    cropView.setImageBitmap(result);
                }
            }
        };
        NBSAsyncTaskInstrumentation.execute(task);
    }

    /**
     * Returns clockwise degrees: 90, 180 or 270 for the matching EXIF tags. It returns 0 for a
     * null path, SDK below 5, an unreadable file, a missing tag, or any other orientation value
     * such as the mirrored ones.
     */
    public static int readExifOrientation(String pathName) {
        int degree = 0;
        ExifInterface exif = null;

        if (pathName == null) {
            return degree;
        }

        if (SystemInfo.getSdkVersion() < 5) { // 5中以机器不支持
            return degree;
        }

        try {
            // Any Throwable from parsing is caught and leaves exif null, so an unreadable file
            // simply yields 0.
            exif = new ExifInterface(pathName);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        }
        return degree;
    }

    /**
     * 初始化Banner
     */
    private void initBanner() {
        // Back finishes without setResult, so the caller gets the default cancelled result. The
        // operate button starts the save.
        final TextView bannerTitle = (TextView) findViewById(R.id.banner_title);
        bannerTitle.setText("编辑图片");
        findViewById(R.id.banner_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        Button bannerOperate = (Button) findViewById(R.id.operate);
        bannerOperate.setText("使用");
        bannerOperate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Kept in the field so onStop can dismiss it if the activity stops while the save
                // is still running.
                loadingDialog = new LoadingDialog(PhotoCropActivity.this);
                loadingDialog.show();
                AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

                    @Override
                    protected Boolean doInBackground(Void... param) {
                        // Runs the crop, file creation and JPEG encoding off the main thread.
                        return saveCroppedBitmap();
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        // The dismiss is posted to the main looper.
                        dismissDialog(loadingDialog);
                        // saveCroppedBitmap returns a primitive boolean, so unboxing here cannot
                        // hit null. outputPath was set by that same call before it returned true.
                        if (result) {
                            Intent intent = new Intent();
                            intent.putExtra("crop_output_path", outputPath);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Toast.makeText(PhotoCropActivity.this, "处理图片过程出错", Toast.LENGTH_SHORT).show();

                        }
                    }
                };
                NBSAsyncTaskInstrumentation.execute(task);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

    }

    /**
     * parseIntent must run first because maskType, minSize, maxSize and the clip sizes it sets are
     * read just below and later by onLayout and cropBitmap.
     */
    public void initCropView() {
        parseIntent();
        cropHelper = new CropGestureHandler(this, 2);
        FrameLayout root = (FrameLayout) findViewById(R.id.rootLayout);
        RelativeLayout mCtrBar = (RelativeLayout) findViewById(R.id.btn_layout);
        cropView = new CropImageView(this);
        // Index 0 puts the image view under the other children of rootLayout, so the buttons stay
        // on top of it.
        root.addView(cropView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        cropView.setTransformEnabled(true);
        cropView.maskType = maskType;
        // The custom initial matrix is installed only when both limits are positive; otherwise
        // TransformImageView uses its own default placement.
        if (minSize != 0 && maxSize != 0) {
            cropView.setMatrixProvider(new InitialMatrixProvider());
        }
        // Called after cropView exists because the task's onPostExecute calls
        // cropView.setImageBitmap.
        loadImage(imagePath);
        cropView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return cropHelper.handleTouch((TransformImageView) v, event);
            }
        });
    }

    /**
     * A data URI takes precedence over the EXTRA_IMAGE_URL string; if neither is present,
     * imagePath stays null.
     */
    private void parseIntent() {
        Uri imageUri = getIntent().getData();
        Bundle bundle = getIntent().getExtras();
        if (imageUri != null) { // image uri
            imagePath = UriPathResolver.getPath(this, imageUri);

        } else if (bundle != null) {
            imagePath = bundle.getString(EXTRA_IMAGE_URL);
        }

        // rect type clip rect size should smaller than screen
        final int screenWidth = getResources().getDisplayMetrics().widthPixels;
        final int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Usable area is the screen minus the padding extras, which default to 20dp. For example,
        // a 1080×1920 screen with 60 px of padding each way gives 1020×1860.
        final int screenW = screenWidth - getIntent().getIntExtra(EXTRA_MASK_HORIZONTAL_PADDING, DensityUtils.dip2px(20, this));
        final int screenH = screenHeight - getIntent().getIntExtra(EXTRA_MASK_VERTICAL_PADDING, DensityUtils.dip2px(20, this));
        clipWidth = getIntent().getIntExtra(EXTRA_CROP_WIDTH, 0);
        clipHeight = getIntent().getIntExtra(EXTRA_CROP_HEIGHT, 0);
        // With no positive width, the frame is a square of the smaller usable side, 1020×1020 in
        // the example above, and negative min/max values are clamped to 0.
        if (clipWidth <= 0) {
            clipWidth = Math.min(screenW, screenH);
            clipHeight = clipWidth;
            minSize = getIntent().getIntExtra(EXTRA_MIN_SIZE, 0);
            minSize = Math.max(0, minSize);
            maxSize = getIntent().getIntExtra(EXTRA_MAX_SIZE, 0);
            maxSize = Math.max(0, maxSize);
        } else {
            // Only the width is capped to the smaller usable side. For example, width 2000 and
            // height 500 in a 1020×1860 area give a 1020×500 frame; a height of 0 or less copies
            // the width.
            clipWidth = Math.min(clipWidth, Math.min(screenW, screenH));
			/*
             * if picture display first time, clip type is a square clip
			 * mClipHeight = mClipWidth, otherwise than clip type is rect
			 */
            if (clipHeight <= 0) {
                clipHeight = clipWidth;
            }
        }

        // Unknown values fall to default and leave maskType as RECT.
        int clipMaskType = getIntent().getIntExtra(EXTRA_MASK_TYPE, MASK_TYPE_RECT);
        switch (clipMaskType) {
            case MASK_TYPE_RECT:
                maskType = MaskType.RECT;
                break;
            case MASK_TYPE_CIRCLE:
                maskType = MaskType.CIRCLE;
                break;
            default:
                break;
        }
    }

    /**
     * 保存被裁切的bitmap对象
     */
    public boolean saveCroppedBitmap() {
        Bitmap temp = null;
        FileOutputStream fos = null;
        // The flag brackets only the crop step, the only part that reads the view's bitmap.
        saving = true;
        try {
            temp = cropView.cropBitmap();
        } catch (OutOfMemoryError e) {
            ErrorReporter.getInstance().report(e);
            Logger.error(TAG, e.getMessage());
        }

        saving = false;
        if (temp == null) {
            return false;
        }
        // A random UUID name gives every save a new file, so repeated saves never overwrite each
        // other.
        File targetFile = DiskCache.from(getApplicationContext()).getFile(UUID.randomUUID().toString(), true);

        if (targetFile != null) {
            outputPath = targetFile.getPath();
        } else {
            return false;
        }

        try {
            fos = new FileOutputStream(targetFile);
            boolean saved = temp.compress(Bitmap.CompressFormat.JPEG, 95, fos);
            // The cropped copy is recycled once encoded; the view keeps its own bitmap.
            temp.recycle();
            return saved;
        } catch (FileNotFoundException e) {
            Logger.debug(TAG, e.getMessage());
        } catch (OutOfMemoryError e) {
            ErrorReporter.getInstance().report(e);
            Logger.debug(TAG, e.getMessage());
        } finally {
            // The stream is closed on every exit path, and an IOException from close is ignored.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }

        return false;
    }

    /**
     * Zoom buttons are ignored until loadImage has handed a bitmap to cropView.
     */
    private void zoomIn() {
        if (cropView != null && cropView.getDrawable() != null) {
            cropView.zoomIn();
        }
    }

    private void zoomOut() {
        if (cropView != null && cropView.getDrawable() != null) {
            cropView.zoomOut();
        }
    }

    /**
     * Wraps at a full turn: 270 plus 90 becomes 0, keeping rotationDegrees in sync with the view's
     * rotation.
     */
    private void rotateRight() {
        if (cropView != null && cropView.getDrawable() != null) {
            cropView.rotateBy(90);
            rotationDegrees += 90;
            if (rotationDegrees == 360) {
                rotationDegrees = 0;
            }
        }
    }

    /**
     * Wraps below zero: 0 minus 90 becomes 270.
     */
    private void rotateLeft() {
        if (cropView != null && cropView.getDrawable() != null) {
            cropView.rotateBy(-90);
            rotationDegrees -= 90;
            if (rotationDegrees < 0) {
                rotationDegrees += 360;
            }
        }
    }

    /**
     * Rotates the canvas about the centre of a w×h area, then shifts back. For odd multiples of 90
     * it shifts by the swapped halves so the turned content starts at the origin. In this file it
     * is called only with equal sides, so both branches shift by the same amount.
     */
    private static void rotateCanvas(Canvas canvas, int w, int h, int degrees) {
        canvas.translate(w / 2, h / 2);
        canvas.rotate(degrees);
        if (((degrees / 90) & 1) == 0) {
            canvas.translate(-w / 2, -h / 2);
        } else {
            canvas.translate(-h / 2, -w / 2);
        }
    }

    private enum MaskType {
        RECT, CIRCLE
    }

    /**
     * Declared as an inner class so it can read the activity's clip sizes, min/max,
     * rotationDegrees and cropHelper directly.
     */
    class CropImageView extends TransformImageView {
        /**
         * Frame position in view coordinates, recomputed on every layout and shared with the
         * gesture handler.
         */
        final Rect clipRect = new Rect();
        final Paint maskPaint = new Paint();

        /**
         * Cleared while cropBitmap renders the view so the dim overlay and outline are not baked
         * into the output.
         */
        boolean drawMask = true;
        MaskType maskType = MaskType.RECT;

        public CropImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @SuppressLint("NewApi")
        public CropImageView(Context context, AttributeSet attrs,
                             int defStyle) {
            super(context, attrs, defStyle);
        }

        public CropImageView(Context context) {
            this(context, null);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right,
                                int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            Logger.debug(TAG, "WIDTH1: " + getWidth() + " getHeight()" + getHeight());
            Logger.debug(TAG, "mClipWidth: " + clipWidth + " mClipHeight" + clipHeight);
            // Centres the frame and lifts it by CLIP_OFFSET_Y. For example, a 1080×1700 view with
            // a 1020×1020 frame gives left 30, right 1050, top 304, bottom 1324.
            clipRect.left = (getWidth() - clipWidth) / 2;
            clipRect.right = (getWidth() + clipWidth) / 2;
            clipRect.top = (getHeight() - clipHeight) / 2 - CLIP_OFFSET_Y;
            clipRect.bottom = (getHeight() + clipHeight) / 2 - CLIP_OFFSET_Y;
            cropHelper.setClipRect(clipRect);
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (!drawMask) {
                return;
            }
            // Outline paint: a 1dp anti-aliased stroke in translucent white, reconfigured on every
            // draw.
            maskPaint.setStyle(Paint.Style.STROKE);
            maskPaint.setAntiAlias(true);
            maskPaint.setStrokeWidth(DensityUtils.dip2px(1, getContext()));
            maskPaint.setColor(0x66FFFFFF);
            switch (maskType) {
                case CIRCLE: {
                    // Clips away the oval so the dim fill covers only the outside. If clipPath
                    // throws, the view switches to a software layer and retries; failing that, it
                    // dims only outside the oval's bounding rectangle.
                    int n = canvas.save();
                    Path path = new Path();
                    path.addOval(new RectF(clipRect), Path.Direction.CCW);
                    try {
                        canvas.clipPath(path, Region.Op.DIFFERENCE);
                    } catch (Exception e) {
                        if (Build.VERSION.SDK_INT >= 11) {
                            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                            try {
                                canvas.clipPath(path, Region.Op.DIFFERENCE);
                            } catch (Exception e2) {
                                canvas.clipRect(clipRect, Region.Op.DIFFERENCE);
                            }
                        } else {
                            canvas.clipRect(clipRect, Region.Op.DIFFERENCE);
                        }
                    }
                    canvas.drawColor(0x66000000);
                    // Restored before the outline is drawn so the stroke itself is not clipped
                    // out.
                    canvas.restoreToCount(n);
                    canvas.drawOval(new RectF(clipRect), maskPaint);
                    break;
                }
                case RECT: {
                    int saveCount = canvas.save();
                    // Same idea for the rectangle. The outline's right edge is drawn one pixel in
                    // from clipRect.right.
                    canvas.clipRect(clipRect, Region.Op.DIFFERENCE);
                    canvas.drawColor(0x66000000);
                    canvas.restoreToCount(saveCount);
                    canvas.drawRect(clipRect.left, clipRect.top,
                            clipRect.right - 1, clipRect.bottom, maskPaint);
                }
            }
        }

        /**
         * Two modes. With no min/max, it redraws the whole view into a clipWidth×clipHeight bitmap
         * shifted so the frame sits at the origin, capturing exactly what is on screen. Otherwise
         * it maps the frame back into image pixels and scales that region into a square output. It
         * returns null when no drawable or usable bitmap is present.
         */
        public Bitmap cropBitmap() {
            if (getDrawable() == null) {
                return null;
            }
            Bitmap output = null;
            // clip size unchanged
            if (minSize == 0 && maxSize == 0) {
                output = Bitmap.createBitmap(clipWidth, clipHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                Logger.debug(TAG, "WIDTH2: " + getWidth() + " getHeight()" + getHeight());
                // Same formulas as onLayout, so the captured area is the drawn frame.
                final int x = (getWidth() - clipWidth) / 2;
                final int y = (getHeight() - clipHeight) / 2 - CLIP_OFFSET_Y;
                canvas.translate(-x, -y);
                drawMask = false;
                draw(canvas);
                drawMask = true;
                canvas.translate(x, y);
            } else {
                // Calculate the rectangle to draw
                final int w = getDrawable()
                        .getIntrinsicWidth();
                final int h = getDrawable()
                        .getIntrinsicHeight();
                final int size = minSize;
                Rect src = new Rect(0, 0, w, h);
                RectF r = new RectF(clipRect.left, clipRect.top,
                        clipRect.right, clipRect.bottom);
                Matrix matrix = new Matrix();
                // The inverse image matrix turns view coordinates into drawable pixels. For
                // example, an image matrix of scale 2 then translate (30,0) maps the frame
                // (30,304)-(1050,1324) to (0,152)-(510,662), giving a 510 px source width.
                getImageMatrix().invert(matrix);
                matrix.mapRect(r);
                src.set(Math.round(r.left), Math.round(r.top),
                        Math.round(r.right), Math.round(r.bottom));
                // Clamps the source width into the range from minSize to maxSize. For example,
                // with min 200 and max 640, a 150 px wide source gives 200 and a 900 px source
                // gives 640. A maxSize of 0 sets no upper limit. The output is always square.
                int clipsize = Math.max(src.width(), minSize);
                if (maxSize > 0) {
                    clipsize = Math.min(clipsize, maxSize);
                }
                // The destination is square. The source is close to square too, because this mode
                // only occurs when parseIntent made the frame square.
                Rect dst = new Rect(0, 0, clipsize, clipsize);

                // The cast expects the drawable to be a BitmapDrawable; any other drawable type
                // would throw ClassCastException here.
                BitmapDrawable drawable = (BitmapDrawable) getDrawable();
                if (drawable == null) {
                    return null;
                }

                Bitmap origin = drawable.getBitmap();
                if (origin == null || origin.isRecycled()) {
                    return null;
                }

                // RGB_565 has no alpha channel, which is enough because the result is saved as
                // JPEG.
                output = Bitmap.createBitmap(clipsize, clipsize,
                        Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(output);
                // Unlike the capture path, this path draws the untransformed source pixels, so the
                // user's rotation has to be reapplied here.
                final int degrees = rotationDegrees;
                if (((degrees + 360) % 360) != 0) {
                    rotateCanvas(canvas, clipsize, clipsize, rotationDegrees);
                }

                // Filtering and dithering smooth the scale from the source size to clipsize.
                canvas.drawBitmap(origin, src, dst, new Paint(
                        Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
            }
            return output;
        }
    }

    /**
     * Returns silently for a null activity or an empty path, and passes request code 3. These
     * helpers never set the min/max extras, so crops started through them always use the
     * view-capture path; a width of 0 or less selects the screen-fitting square.
     */
    public static void start(Activity context, String imageUrl, int width,
                             int height, int maskType, int fromWhere) {
        if (context == null || TextUtils.isEmpty(imageUrl)) {
            return;
        }
        Intent i = new Intent(context, PhotoCropActivity.class);
        i.putExtra(PhotoCropActivity.EXTRA_IMAGE_URL, imageUrl);
        i.putExtra(PhotoCropActivity.EXTRA_CROP_WIDTH, width);
        i.putExtra(PhotoCropActivity.EXTRA_CROP_HEIGHT, height);
        i.putExtra(PhotoCropActivity.EXTRA_MASK_TYPE, maskType);
        i.putExtra(EXTRA_FROM_WHERE, fromWhere);
        ActivityLauncher.startActivityForResult(context, i, 3);
    }

    /**
     * Rectangular mask with a fromWhere of 0.
     */
    public static void start(Activity context, String imageUrl, int width,
                             int height) {
        PhotoCropActivity.start(context, imageUrl, width, height,
                PhotoCropActivity.MASK_TYPE_RECT, 0);
    }

    /**
     * Square frame of the given size with a rectangular mask.
     */
    public static void start(Activity context, String imageUrl,
                             int sizeForBothWidthAndHeight) {
        PhotoCropActivity.start(context, imageUrl,
                sizeForBothWidthAndHeight, sizeForBothWidthAndHeight,
                PhotoCropActivity.MASK_TYPE_RECT, 0);
    }



    /**
     * Scales by w over the smaller of width and height. It centres horizontally, and centres
     * vertically only when the scaled height fits within h; otherwise it aligns to the top.
     */
    public static class InitialMatrixProvider
            implements
            com.evvenix.support.component
                    .imagecrop.TransformImageView.MatrixProvider {
        public InitialMatrixProvider() {
        }

        @Override
        public Matrix computeMatrix(TransformImageView iv, int width,
                                    int height, int w, int h, Matrix matrix) {
            // For example, width 2000, height 1000, w 1080 and h 1700 give scale 1.08 and a
            // translation of (-540, 310). Width 1000 and height 2000 give 1.08 and (0, 0), because
            // the scaled height of 2160 exceeds 1700.
            iv.setScaleRange(1f, 4f);
            final float max_scale, scale1;
            if (height > width) {
                scale1 = w / (float) width;
            } else {
                scale1 = w / (float) height;
            }
            max_scale = scale1;
            matrix.reset();
            matrix.postScale(max_scale, max_scale);

            if ((max_scale * height) > h) {
                matrix.postTranslate(
                        (w - max_scale * width) / 2, 0);
            } else {
                matrix.postTranslate(
                        (w - max_scale * width) / 2,
                        (h - max_scale * height) / 2);
            }
            return matrix;
        }
    }

    /**
     * Posts the dismiss to the main thread so it is legal from any thread. A null or hidden dialog
     * is skipped, and any exception from dismiss is swallowed.
     */
    protected void dismissDialog(final LoadingDialog dialog) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
