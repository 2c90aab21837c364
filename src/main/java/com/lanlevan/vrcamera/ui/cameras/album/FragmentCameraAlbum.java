/*
 * Keeps one list of the album's files and shows it as two grids, photos and videos, on the pages
 * of a view pager, with an edit bar for picking and deleting files. setCameraView must run before
 * anything else: it builds the grids, the pager adapter and the edit bar, and the click handlers,
 * showItems and the action callbacks all use these. Every change to the list goes through
 * updateItems, addItems or removeItems, and each one rebuilds both grids by media type. gridView
 * follows the visible page, so select-all, inverse and delete act only on the tab on show.
 */
package com.lanlevan.vrcamera.ui.cameras.album;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.hardware.camera.ICamera;
import com.lanlevan.vrcamera.ui.cameras.FragmentBaseCamera;
import com.lanlevan.vrcamera.ui.connect.NetControl;
import com.lanlevan.vrcamera.ui.fetch.ActivityDownload_;
import com.lanlevan.vrcamera.ui.widget.Indicator.ViewPagerIndicator;
import com.lanlevan.vrcamera.ui.widget.dialog.DTTipDialog;
import com.lanlevan.vrcamera.ui.widget.menu.ActionMode;
import com.lanlevan.vrcamera.ui.widget.viewpager.DTViewPager;

import org.androidannotations.annotations.EFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * A camera's album: the files in a photo tab and a video tab, newest first, each tab a grid under
 * date headers; the empty view when there are none. A long press starts the edit bar: its left
 * action deletes the checked files (after a yes), its right action is the model's import.
 * Subclasses list the files, bind thumbnails, open a file and delete; the generated subclass runs
 * finishLoading in the background and the list changes on the main thread.
 */
@EFragment
public abstract class FragmentCameraAlbum<T extends AlbumItem> extends FragmentBaseCamera implements ActionMode.ActionModeListener {

    public enum Source {
        LocalAlbum, CloudAlbum, CameraAlbum
    }

    /** The pager's tabs, in order. */
    public enum TabPos {
        PHOTO, VIDEO
    }

    DTViewPager viewPager;
    ViewPagerIndicator indicator;
    FrameLayout emptyContainer;
    TextView downloadInfoView;

    /**
     * Read once, when the fragment object is built, so this instance keeps the camera that was
     * connected at that moment.
     */
    protected ICamera camera = NetControl.getInstance().getCamera();
    /** The grid of the tab on show; the edit bar acts on its items. */
    protected CameraGridView<T> gridView;
    protected ActionMode editBar;
    private Source source;
    /**
     * Holds every file of both kinds. The grids get filtered copies built by showItems, so a
     * change made through getItems' returned list reaches the screen only at the next showItems.
     */
    private final List<T> items = new ArrayList<>();
    /**
     * An EnumMap iterates in enum order, PHOTO then VIDEO. Pager position i therefore matches
     * TabPos.values()[i], and the page count is 2.
     */
    protected final Map<TabPos, CameraGridView<T>> grids = new EnumMap<>(TabPos.class);

    public void setSource(Source source) {
        this.source = source;
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Builds one grid per tab in the pager; the edit bar covers the tab titles and the given view.
     */
    protected void setCameraView(View cameraView) {
        // Each grid's listeners capture their own tab and grid, so a callback always acts on the
        // grid that raised it, whatever page is on show.
        for (final TabPos tab : TabPos.values()) {
            final CameraGridView<T> grid = new CameraGridView<>(getActivity(), null);
            grid.setNumColumns(3);
            grid.setOnBindViewListener(new CameraGridView.OnBindViewListener<T>() {
                @Override
                public void onBindView(long position, T item, CameraGridView.ItemViewHolder holder) {
                    loadThumbnail(tab, position, item, holder);
                }
            });
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    T item = grid.getItem(position);
                    // While the edit bar is up, a tap flips the item's check. The count shown is
                    // then read back from this grid alone.
                    if (editBar.isShowing()) {
                        item.toggle();
                        grid.setCheckVisibility(view, item.isChecked());
                        editBar.updateSelectCount(grid.getCheckedCount());
                    } else {
                        onItemClicked(tab, grid, view, position, item);
                    }
                }
            });
            grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // A long press opens edit mode only when it is not already open. Returning
                    // true consumes the press, so no click follows it.
                    if (!editBar.isShowing()) {
                        editBar.startActionMode(ActionMode.Mode.DOWNLOAD);
                        grid.getItem(position).setChecked(true);
                        grid.setCheckVisibility(view, true);
                        editBar.updateSelectCount(1);
                    }
                    return true;
                }
            });
            grids.put(tab, grid);
        }
        // Matches pager position 0, which is on show before any page change arrives.
        gridView = grids.get(TabPos.PHOTO);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return grids.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The grid view itself is returned as the page key, so isViewFromObject compares
                // by identity.
                View grid = grids.get(TabPos.values()[position]);
                container.addView(grid);
                return grid;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only the view is detached. The grid stays in the map with its items, so the page
                // comes back unchanged when it is instantiated again.
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Without this, the edit actions would keep acting on the tab shown first.
                gridView = grids.get(TabPos.values()[position]);
            }
        });
        indicator.setViewPager(viewPager, R.string.album_tab_photo, R.string.album_tab_video);
        editBar = new ActionMode(indicator, cameraView);
        // This fragment receives the bar's actions through the ActionModeListener methods below.
        editBar.setActionModeListener(this);
    }

    protected abstract void loadThumbnail(TabPos tab, long position, T item, CameraGridView.ItemViewHolder holder);

    protected abstract void onItemClicked(TabPos tab, CameraGridView<T> grid, View view, int position, T item);

    /**
     * Deletes the files from the camera and takes them off the grid.
     */
    protected abstract void deleteItems(List<T> items);

    /**
     * Shows the listed files, newest first, in place of the ones shown.
     */
    public void finishLoading(List<T> list) {
        // Sorts a copy, so the caller's list keeps its order.
        List<T> sorted = new ArrayList<>(list);
        Collections.sort(sorted, new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                // b before a gives descending times: creation times 100 and 200 come out as 200,
                // then 100. Long.compare avoids the overflow that subtracting the two longs could
                // cause.
                return Long.compare(b.getCreateTime(), a.getCreateTime());
            }
        });
        updateItems(sorted);
    }

    public void addItems(List<T> list) {
        // Duplicates are not checked, so an item added twice shows twice.
        items.addAll(list);
        showItems();
    }

    public void updateItems(List<T> list) {
        items.clear();
        addItems(list);
    }

    public void removeItems(List<T> list) {
        // removeAll matches by equals and drops every equal entry.
        items.removeAll(list);
        showItems();
    }

    public void removeItem(T item) {
        removeItems(Collections.singletonList(item));
    }

    private void showItems() {
        for (Map.Entry<TabPos, CameraGridView<T>> tab : grids.entrySet()) {
            // Only VIDEO items go to the video tab. An item of any other type appears in neither
            // grid, yet it still keeps the empty view hidden.
            CameraGridView.MediaType type = tab.getKey() == TabPos.PHOTO ? CameraGridView.MediaType.PIC : CameraGridView.MediaType.VIDEO;
            List<T> shown = new ArrayList<>();
            for (T item : items) {
                if (item.getMediaType() == type) {
                    shown.add(item);
                }
            }
            tab.getValue().setItems(shown);
        }
        // Decided on the whole list, so one tab can be blank while the empty view stays hidden.
        emptyContainer.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void showLoading() {
        showProgressDialog();
    }

    public void hideLoading() {
        dismissProgressDialog();
    }

    public void showToast(int resId) {
        showShortToast(resId);
    }

    public void showToast(String message) {
        showShortToast(message);
    }

    /**
     * The info line opens the import list.
     */
    protected void onDownloadInfoClicked() {
        ActivityDownload_.intentBuilder(this).start();
    }

    @Override
    public void onActionRightClicked() {
    }

    @Override
    public void onActionLeftClicked() {
        // Only the visible tab's checked files count. With none checked, no dialog appears.
        final List<T> checked = gridView.getCheckedItems();
        if (checked.isEmpty()) {
            return;
        }
        final DTTipDialog dialog = new DTTipDialog(getActivity());
        dialog.updataMessage(getString(R.string.album_delete_confirm, checked.size()));
        dialog.setOnNegativeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The bar is closed before deleting. deleteItems gets the list captured when the
                // dialog was built, even if the checks changed while the dialog was open.
                editBar.hide();
                deleteItems(checked);
            }
        });
        dialog.show();
    }

    @Override
    public void onPrepareActionMode() {
    }

    @Override
    public void onDestroyActionMode() {
        // Both grids are reset, because a selection may have been made on either tab.
        for (CameraGridView<T> grid : grids.values()) {
            grid.setEditMode(false);
        }
    }

    @Override
    public void onInverse() {
        // Only the visible grid is touched, and the shown count drops to 0.
        gridView.setEditMode(false);
        editBar.updateSelectCount(0);
    }

    @Override
    public void onCheckAll() {
        gridView.setEditMode(true);
        // The count is read back from the grid after the mode change rather than computed here.
        editBar.updateSelectCount(gridView.getCheckedCount());
    }

    @Override
    public void onCancel() {
    }
}
