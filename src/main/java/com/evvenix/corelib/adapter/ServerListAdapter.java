/*
 * Lists server entries, showing each one's name and nickname. The adapter is fixed to the list
 * passed to the constructor and has no setter, so a change means a new adapter. `getItem`
 * delegates to `getServer`. Row views are inflated once and recycled, and child views are found
 * through `ViewFinder.getCachedView`.
 */
package com.evvenix.corelib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvenix.ViewFinder;
import com.evvenix.bean.ServerBean;
import com.evvenix.corelib.R;

import java.util.List;

public class ServerListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<ServerBean.ServerListBean.ServerMasterBean> servers;
    private Context context;

    @Override
    public Object getItem( int position ) {
        return this.getServer( position );
    }

    /**
     * The raw `List` is stored as a list of `ServerMasterBean`, unchecked. Each element must
     * really be that type, or the read in `getView` fails with a `ClassCastException`. The list
     * must be non-null, because `getCount` calls `size` on it.
     */
    public ServerListAdapter( Context context, List servers ) {
        this.context = context;
        this.servers = servers;
        this.inflater = LayoutInflater.from( context );
    }

    @Override
    public int getCount() {
        return this.servers.size();
    }

    public ServerBean.ServerListBean.ServerMasterBean getServer( int position ) {
        // Out-of-range positions throw, as `List.get` does.
        return this.servers.get( position );
    }

    @Override
    public long getItemId( int position ) {
        return (long)position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        if ( convertView == null ) {
            // Inflates against `parent` with attach set to false. The row gets the parent's layout
            // params but is not added to it, which the adapter contract requires.
            convertView = inflater.inflate( R.layout.server_list_item, parent, false );
        }

        ServerBean.ServerListBean.ServerMasterBean server = this.servers.get( position );
        // Each view is looked up through `ViewFinder`, so a recycled row reuses its lookups
        // instead of searching the tree again.
        TextView serverNameText = (TextView)ViewFinder.getCachedView( convertView, R.id.server_name );
        TextView serverNicknameText = (TextView)ViewFinder.getCachedView( convertView, R.id.server_nickname );
        serverNameText.setText( server.getServer_name() );
        serverNicknameText.setText( server.getServer_nickname() );
        return convertView;
    }



}
