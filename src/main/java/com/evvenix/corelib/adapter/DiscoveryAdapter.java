/*
 * Shows one banner image per `DiscoveryBean` in a list. The row image height is worked out once
 * from the screen width at a 260:750 ratio and applied to each newly inflated row. Rows are
 * recycled through a `ViewHolder` stored in the view tag. The constructor casts the context to
 * `Activity`, so it must be given one.
 */
package com.evvenix.corelib.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evvenix.corelib.R;
import com.evvenix.corelib.bean.DiscoveryBean;
import com.evvenix.support.component.util.DensityUtils;

import java.util.List;

public class DiscoveryAdapter extends BaseAdapter {

    private Context context;
    private List<DiscoveryBean> items;
    /**
     * Shared by every row, so all banners keep the same height.
     */
    private int  imageHeight;

    public  DiscoveryAdapter( Context context ) {
        this.context = context;
        // Integer arithmetic: a 1080 px wide screen gives 1080*260/750 = 280800/750 = 374.
        imageHeight=DensityUtils.getScreenWidth( (Activity)this.context )*260/750;
    }

    /**
     * Does not refresh the list itself, so callers call `notifyDataSetChanged` afterwards.
     */
    public void setItems( List<DiscoveryBean> items ) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list shows zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem( int position ) {
        return items != null && position < items.size() ? items.get( position ) : null;
    }

    @Override
    public long getItemId( int position ) {
        return position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        ViewHolder viewHolder = null;
        if ( convertView == null ) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from( context ).inflate( R.layout.listview_item_discovery, null, false );
            viewHolder.imageView = (ImageView)convertView.findViewById( R.id.image );
            viewHolder.imageView.getLayoutParams().height = imageHeight;
            convertView.setTag( viewHolder );
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        DiscoveryBean bean = (DiscoveryBean)getItem( position );
        // The image is set only for a positive resource id. Otherwise a recycled row keeps
        // whatever image it showed before.
        if ( bean != null && bean.getImgResId() > 0 ) {
            viewHolder.imageView.setImageResource( bean.getImgResId() );
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView imageView;
    }

}
