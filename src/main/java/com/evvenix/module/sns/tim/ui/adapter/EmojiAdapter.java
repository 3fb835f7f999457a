/*
 * Shows a grid of emoji images from a list of names, mapping each name to a drawable through
 * EmojiManager's emojiMap, with one special name drawn as a delete key.
 */
package com.evvenix.module.sns.tim.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.tim.message.EmojiManager;

import java.util.List;

public class EmojiAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Fixed at construction from the list size, so later changes to the list do not change
     * getCount.
     */
    private int count = 0;
    private List<String> faces;

    public EmojiAdapter(Context context, List<String> list) {
        inflater = LayoutInflater.from(context);
        faces = list;
        count = faces.size();

    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return faces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String faceName = faces.get(position);
        EmojiViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new EmojiViewHolder();
            convertView = inflater.inflate(R.layout.item_emoji, null);
            viewHolder.faceImage = (ImageView) convertView.findViewById(R.id.item_iv_face);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EmojiViewHolder) convertView.getTag();
        }


        // The literal string "EMOJI_DELETE_NAME" marks the delete cell.
        if (faceName.equals("EMOJI_DELETE_NAME")) {
            viewHolder.faceImage.setImageResource(R.drawable.qb_tenpay_del);
        } else {
            // An empty name clears the image, so a recycled cell shows nothing.
            if (!TextUtils.isEmpty(faceName)) {
                viewHolder.faceImage.setTag(faceName);
                // The name must be a key in emojiMap, because the resource id is unboxed. The name
                // is also kept as the view tag.
                viewHolder.faceImage.setImageResource(EmojiManager.getInstance().emojiMap.get(faceName));
            } else {
                viewHolder.faceImage.setImageDrawable(null);
            }
        }
        return convertView;
    }

    class EmojiViewHolder {
        public ImageView faceImage;
    }

}
