/*
 * Shows a scrolling list of barrage messages for one match, which the host feeds through
 * addBarrage, addSystemMessage and addHint. newInstance puts the match id and game into the
 * arguments and keeps the touch listener in a field. onCreateView copies those arguments into
 * fields and builds the RecyclerView with a BarrageAdapter. Each feed method, and setPaused, does
 * nothing until the fragment is added, so calls made before that are dropped.
 */
package com.evvenix.module.sns.esports.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.esports.adapter.BarrageAdapter;
import com.evvenix.module.sns.esports.bean.BarrageNotifyBean;

import java.util.ArrayList;
import java.util.List;

public class BarrageFragment extends Fragment {
    public static final String TAG = "BarrageFragment";
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private BarrageAdapter adapter;
    /**
     * The touch listener is not stored in the arguments. It must be set before onCreateView for
     * initViews to attach it, and it is not restored if the fragment is recreated.
     */
    private View.OnTouchListener touchListener = null;
    private String matchId = "";
    private String extGame = "";
    /**
     * Only system messages and hints are recorded here; barrages passed to addBarrage go only to
     * the adapter.
     */
    List<BarrageNotifyBean> barrageList = new ArrayList<>();

    public static BarrageFragment newInstance(String matchId, String extGame, View.OnTouchListener listener) {
        Bundle args = new Bundle();
        args.putString("match_id", matchId);
        args.putString("ext_game", extGame);
        BarrageFragment fragment = new BarrageFragment();
        fragment.setArguments(args);
        fragment.setOnTouchListener(listener);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing keys fall back to "" so matchId and extGame are never null after this.
        if (getArguments() != null) {
            extGame = getArguments().getString("ext_game");
            if (extGame == null) {
                extGame = "";
            }
            matchId = getArguments().getString("match_id");
            if (matchId == null) {
                matchId = "";
            }
        }

        View view = inflater.inflate(R.layout.fragment_barrages_list, container, false);
        initViews(view);

        return view;
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new BarrageAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        if (touchListener != null) {
            recyclerView.setOnTouchListener(touchListener);
        }
    }

    public void setPaused(boolean pause) {
        if (isAdded()) {
            // The flag is inverted: pause true makes the adapter inactive, false makes it active
            // again.
            adapter.setActive(!pause);
        }
    }

    public void addSystemMessage(String message) {
        if (isAdded()) {
            BarrageNotifyBean data = new BarrageNotifyBean();
            data.setUserId("system");
            data.setContent(message);
            // Hints and system messages are kept in barrageList, and each new one is added to
            // the adapter after the barrage rows it already holds.
            barrageList.add(data);
            adapter.addItem(data);
        }
    }

    public void addHint() {
        if (isAdded()) {
            BarrageNotifyBean data = new BarrageNotifyBean();
            data.setUserId("system_hint");
            // getString needs an attached fragment, which the isAdded check above ensures.
            data.setContent(getString(R.string.barrage_hint));
            barrageList.add(data);
            adapter.addItem(data);
        }
    }

    public void addBarrage(BarrageNotifyBean barrage) {
        if (isAdded()) {
            adapter.addItem(barrage);
            // The scroll is posted so it runs after the RecyclerView has taken in the new item.
            // With 5 items, position 4 is scrolled to offset 0, the top of the list.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    int position = adapter.getItemCount() - 1;
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
            });
        }
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
        touchListener = listener;
    }
}
