/*
 * Subclass of FragmentAlbumTwinsAmba that binds its views and moves its work between threads.
 * onCreate registers it with a view-changed notifier, onViewCreated fires that notifier, and
 * onViewChanged then looks up the views by id, wires the download-info click and calls afterViews.
 * List changes are posted to the main looper, while buildItems and finishLoading run as
 * BackgroundExecutor tasks. builder creates instances of this subclass with the given arguments.
 */
package com.lanlevan.vrcamera.ui.cameras.album;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanlevan.ambarella.enitity.AResMediaInfo;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.ui.widget.Indicator.ViewPagerIndicator;
import com.lanlevan.vrcamera.ui.widget.viewpager.DTViewPager;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FragmentAlbumTwinsAmba_ extends FragmentAlbumTwinsAmba implements HasViews, OnViewChangedListener {


    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper whichever thread creates the fragment, so posted list updates
     * always reach the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the registration in init_ lands there,
        // then restores the previous one after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, because rootView is only set
        // between them.
        return (rootView == null) ? null : rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // The layout is inflated here only when the superclass returns no view.
            rootView = inflater.inflate(R.layout.fragment_camera_album, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the superclass call, so lookups made during teardown get null instead of
        // a detached view.
        rootView = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged once the view exists, which binds the fields before afterViews runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AlbumFragmentBuilder builder() {
        return new AlbumFragmentBuilder();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts fail with ClassCastException if the layout's view types differ. An id missing
        // from the layout leaves its field null.
        viewPager = (DTViewPager) hasViews.findViewById(R.id.vp);
        downloadInfoView = (TextView) hasViews.findViewById(R.id.tv_downLoadInfo);
        indicator = (ViewPagerIndicator) hasViews.findViewById(R.id.indicator);
        emptyContainer = (FrameLayout) hasViews.findViewById(R.id.fl_empty_container);
        cameraView = hasViews.findViewById(R.id.camera_view);
        // The click listener is attached only when the download-info view exists in the layout.
        if (downloadInfoView != null) {
            downloadInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentAlbumTwinsAmba_.this.onDownloadInfoClicked();
                }
            });
        }
        // Called only after every field above is assigned, so afterViews can rely on them.
        afterViews();
    }

    @Override
    public void updateItems(final List<FragmentAlbumTwinsAmba.AmbaAlbumItem> items) {
        // Posted to the main looper, so callers on background threads such as finishLoading can update
        // the list.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FragmentAlbumTwinsAmba_.super.updateItems(items);
            }
        });
    }

    @Override
    public void addItems(final List<FragmentAlbumTwinsAmba.AmbaAlbumItem> items) {
        // Like updateItems, this runs later on the main thread, not during the call.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FragmentAlbumTwinsAmba_.super.addItems(items);
            }
        });
    }

    @Override
    public void removeItems(final List<FragmentAlbumTwinsAmba.AmbaAlbumItem> items) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FragmentAlbumTwinsAmba_.super.removeItems(items);
            }
        });
    }

    @Override
    public void finishLoading(final List<FragmentAlbumTwinsAmba.AmbaAlbumItem> items) {
        // finishLoading and buildItems run on BackgroundExecutor. Any exception goes to the default
        // uncaught handler rather than being dropped on the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    FragmentAlbumTwinsAmba_.super.finishLoading(items);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    public void buildItems(final List<AResMediaInfo> infos) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    // The superclass buildItems ends by calling finishLoading, which dispatches
                    // back to the override above and so queues a second background task.
                    FragmentAlbumTwinsAmba_.super.buildItems(infos);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    public static class AlbumFragmentBuilder extends FragmentBuilder<AlbumFragmentBuilder, FragmentAlbumTwinsAmba> {

        public FragmentAlbumTwinsAmba build() {
            // The builder's arguments are set on the new fragment before it is returned.
            FragmentAlbumTwinsAmba_ fragment_ = new FragmentAlbumTwinsAmba_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
