package com.evvenix.module.sns.topic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evvenix.module.sns.R;
import com.evvenix.support.lib.album.AlbumHelper;
import com.evvenix.support.lib.album.ImageBucket;
import com.evvenix.support.lib.album.ImageItem;
import com.evvenix.ui.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册列表：设备上的图片按目录分组，第一行是"所有图片"。
 * <p>
 * Opened by the photo picker (PhotoChooseActivity, request 1001). A tapped album answers with
 * result code PhotoChooseActivity.REQUEST_CODE_PIC_LIST and the extra "pos": the album's index
 * in AlbumHelper.getImageBuckets, or -1 for all images; the picker then shows that album. Back
 * answers RESULT_CANCELED and the picker stays as it was.
 */
public class AlbumActivity extends BaseActivity {

    private final List<ImageBucket> mBuckets = new ArrayList<ImageBucket>();
    private List<ImageItem> mAllImages = new ArrayList<ImageItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        setActionBar();
        if (mActionBar != null) {
            mActionBar.setTitle(getString(R.string.album_buckets_title));
        }

        AlbumHelper helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        // The picker reads the same lists without refreshing, so the indexes stay valid.
        mBuckets.addAll(helper.getImageBuckets(false));
        mAllImages = helper.getImageItems(false);

        ListView listView = (ListView) findViewById(R.id.album_bucket_list);
        listView.setAdapter(new BucketAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // Row 0 is every image; row n is album n - 1.
                data.putExtra("pos", position - 1);
                setResult(PhotoChooseActivity.REQUEST_CODE_PIC_LIST, data);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
        }
        return super.onKeyDown(keyCode, event);
    }

    private class BucketAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mBuckets.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? null : mBuckets.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(AlbumActivity.this).inflate(R.layout.item_album_bucket, parent, false);
            }
            ImageView cover = (ImageView) convertView.findViewById(R.id.album_bucket_cover);
            TextView name = (TextView) convertView.findViewById(R.id.album_bucket_name);
            TextView count = (TextView) convertView.findViewById(R.id.album_bucket_count);
            List<ImageItem> images;
            if (position == 0) {
                name.setText(R.string.album_buckets_all);
                images = mAllImages;
            } else {
                ImageBucket bucket = mBuckets.get(position - 1);
                name.setText(bucket.bucketName);
                images = bucket.imageList;
            }
            int size = images != null ? images.size() : 0;
            count.setText(String.format(getString(R.string.album_buckets_count), size));
            if (size > 0 && images.get(0).imagePath != null) {
                Glide.with(AlbumActivity.this).load(new File(images.get(0).imagePath)).centerCrop().into(cover);
            } else {
                cover.setImageDrawable(null);
            }
            return convertView;
        }
    }
}
