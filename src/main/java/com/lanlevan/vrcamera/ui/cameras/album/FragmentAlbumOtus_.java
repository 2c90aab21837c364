/*
 * Subclass of the Otus album that binds views and routes work to threads. Its notifier is swapped
 * in during onCreate so the fragment registers itself. onViewCreated then fires onViewChanged,
 * which assigns the view fields and calls afterViews. updateItems, addItems and removeItems are
 * posted to the main looper, finishLoading runs on a background executor, and Builder always
 * creates this subclass with the given arguments.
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

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.ui.widget.Indicator.ViewPagerIndicator;
import com.lanlevan.vrcamera.ui.widget.viewpager.DTViewPager;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds the layout's views and moves list updates onto the main thread; create it
 * through builder().
 */
public final class FragmentAlbumOtus_ extends FragmentAlbumOtus implements HasViews, OnViewChangedListener {

    /**
     * Set in onCreateView and cleared in onDestroyView; findViewById searches nothing else.
     */
    private View rootView;
    /**
     * This instance's own notifier, which records the fragment as a listener and fires
     * onViewChanged once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is current, init_ registers with it. The notifier that was current
        // before is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        this.init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Searches only the view from onCreateView, and returns null before that view exists or after
     * onDestroyView.
     */
    public View findViewById(int id) {
        return this.rootView == null ? null : this.rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            // Falls back to the album layout when the parent gives no view. attachToRoot is false
            // because the fragment's container adds the view itself.
            rootView = inflater.inflate(R.layout.fragment_camera_album, container, false);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared first so that later lookups return null instead of a stale view.
        rootView = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // Goes to the notifier that onCreate made current, so the fragment later receives
        // onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root view was stored in onCreateView before this point, so onViewChanged's lookups
        // search the inflated layout.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Callers use builder().build() to get an instance with its arguments set.
     */
    public static FragmentAlbumOtus_.Builder builder() {
        return new FragmentAlbumOtus_.Builder();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null. The click listener is set only when
        // tv_downLoadInfo exists.
        viewPager = ((DTViewPager) (hasViews.findViewById(R.id.vp)));
        indicator = ((ViewPagerIndicator) (hasViews.findViewById(R.id.indicator)));
        downloadInfoView = ((TextView) (hasViews.findViewById(R.id.tv_downLoadInfo)));
        emptyContainer = ((FrameLayout) (hasViews.findViewById(R.id.fl_empty_container)));
        // Kept as a plain View; no cast is applied.
        cameraView = hasViews.findViewById(R.id.camera_view);

        if (downloadInfoView != null) {
            downloadInfoView.setOnClickListener(new View.OnClickListener() {
                 public void onClick(View view) {
                     onDownloadInfoClicked();
                 }
            });
        }
        // Runs only after every field above is bound.
        afterViews();
    }

    /**
     * Built with the fragment and tied to the main looper, so every post below runs on the main
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void updateItems(final List<FragmentAlbumSphere800.SphereItem> items) {
        // Posted to the main looper even when called on the main thread, so the list changes only
        // after this method returns.
        handler.post(new Runnable(){
            @Override
            public void run() {
                FragmentAlbumOtus_.super.updateItems(items);
            }
        });
    }

    @Override
    public void removeItems(final List<FragmentAlbumSphere800.SphereItem> items) {
        // Posted like updateItems. Posts keep their call order, so earlier additions or updates
        // are applied before this removal.
        handler.post(new Runnable(){
            @Override
            public void run() {
                FragmentAlbumOtus_.super.removeItems(items);
            }
        });
    }

    @Override
    public void addItems(final List<FragmentAlbumSphere800.SphereItem> items) {
        // Runs on the main looper after every update or removal posted before it.
        handler.post(new Runnable(){
            @Override
            public void run() {
                FragmentAlbumOtus_.super.addItems(items);
            }
        });
    }

    @Override
    public void finishLoading(final List<FragmentAlbumSphere800.SphereItem> items) {
        // Runs on AndroidAnnotations' background executor with zero delay. FragmentAlbumOtus's
        // onSuccess calls this and then hideLoading without waiting for it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    FragmentAlbumOtus_.super.finishLoading(items);
                } catch (Throwable e) {
                    // Any throwable from finishLoading is passed to the default uncaught handler
                    // rather than lost.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * FragmentBuilder gathers the arguments in args, and build passes them to the new fragment.
     */
    public static class Builder extends FragmentBuilder<Builder, FragmentAlbumOtus> {

        /**
         * Always builds the underscore subclass, so the bindings and main-thread posting above
         * apply.
         */
        public FragmentAlbumOtus build() {
            FragmentAlbumOtus_ fragment = new FragmentAlbumOtus_();
            // The arguments are attached before the fragment is returned, so they are present when
            // it is added.
            fragment.setArguments(args);
            return fragment;
        }
    }
}
