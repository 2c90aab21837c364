/*
 * Shows ChannelDataManager's cards in a two-column RefreshRecyclerView, with the first few also
 * shown as ViewPager banner images. Scrolling to the end asks for the next page. Each result,
 * first page or later, refreshes the grid and rebuilds the banner. A failure ends the loading
 * footer and shows the retry view only while no card is loaded.
 */
package com.lanlevan.vrcamera.ui.find;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.ui.FragmentBase;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

import space.sye.z.library.RefreshRecyclerView;

/**
 * 发现页: the channel cards two to a row under a banner of the first ones; when the list cannot
 * be had, a button to try again.
 */
@EFragment(R.layout.fragment_find)
public class FragmentFind extends FragmentBase implements ChannelDataManager.ChannelListener {
    /**
     * At most this many cards go in the banner; fewer when fewer are loaded.
     */
    private static final int BANNER_SIZE = 3;

    @ViewById(R.id.ll_refush)
    View refreshLayout;
    @ViewById(R.id.recyclerView)
    RefreshRecyclerView refreshRecyclerView;

    private final ChannelDataManager channels = new ChannelDataManager();
    private ChannelCardAdapter adapter;

    @Override
    protected void initViews() {
        // FragmentFind_ sets the page up through setupViews
    }

    void setupViews() {
        // The adapter wraps the manager's live list, so notifyDataSetChanged is enough after each
        // load.
        adapter = new ChannelCardAdapter(channels.getItems());
        refreshRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        refreshRecyclerView.setAdapter(adapter);
        refreshRecyclerView.setOnLoadMoreListener(new RefreshRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                channels.loadMore(FragmentFind.this);
            }
        });
        refresh();
    }

    @Click(R.id.iv_refush)
    void refresh() {
        // The retry view stays hidden while the request runs; onChannelsFailed shows it again if
        // still nothing is loaded.
        refreshLayout.setVisibility(View.GONE);
        channels.reload(this);
    }

    @Override
    public void onChannelsLoaded() {
        // The reply can arrive after the fragment's view is gone, and the views must not be
        // touched then.
        if (getView() == null) {
            return;
        }
        refreshRecyclerView.loadMoreComplete();
        adapter.notifyDataSetChanged();
        List<ImageView> banner = new ArrayList<>();
        // The subList is read at once here, so later loads don't change the images already built.
        for (ChannelDataManager.ChannelCardItem item : channels.getItems().subList(0, Math.min(BANNER_SIZE, channels.getItems().size()))) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(this).load(item.getUrlImageThumb()).placeholder(R.drawable.thumb_temp).into(image);
            banner.add(image);
        }
        ((ViewPager) findViewById(R.id.vp_banner)).setAdapter(new PagerImageAdapter(banner));
    }

    @Override
    public void onChannelsFailed() {
        if (getView() == null) {
            return;
        }
        refreshRecyclerView.loadMoreComplete();
        if (channels.getItems().isEmpty()) {
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }
}
