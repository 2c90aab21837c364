/*
 * Puts a title bar over every screen's content. Each setContentView form passes the content
 * through wrap, which inflates the bar, arranges it with the content, binds the back, prior-right
 * and right items to their click hooks, and then calls initTitleBar. initTitleBar asks the
 * overridable hooks what to show. The layout choice, fullscreen mode and item content all come
 * from protected methods that return defaults here. The item fields are null until the first
 * setContentView and are replaced on each later call, and back presses pass through visible
 * ModuleFragments first.
 */
package com.lanlevan.module.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevan.module.widget.DTMenuItem;
import com.lanlevan.vrcamera.R;

/**
 * An activity whose content sits under a title bar: back item, title, and two menu items on the
 * right (the prior-right one and the right one). Subclasses fill the items through the hooks
 * below; an item whose hooks all return false stays hidden.
 */
public class ActivityWithTitleBar extends FragmentActivity {

    /**
     * How initTitleBar places the title: centred, or left-aligned just to the right of the back
     * item.
     */
    public enum TitlePosition {
        CENTER, BACK_ARROW_RIGHT
    }

    private View titleBar;
    private TextView titleView;
    private DTMenuItem backItem, priorRightItem, rightItem;
    private TitlePosition titlePosition = TitlePosition.CENTER;
    private boolean backEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isFullScreen() || isFullscreenEnabled()) {
            // The flag is set before super.onCreate, and so before a subclass sets any content
            // view.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Not generic, so that the generated subclasses' HasViews.findViewById is implemented.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with no parent drops the layout params of the layout's root; wrap supplies the
        // params the content is laid out with.
        super.setContentView(wrap(getLayoutInflater().inflate(layoutResID, null, false)));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(wrap(view));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        view.setLayoutParams(params);
        super.setContentView(wrap(view));
    }

    private View wrap(View content) {
        ViewGroup root;
        // A new bar is inflated on every call, so items obtained before a later setContentView
        // belong to a bar that is no longer shown.
        titleBar = getLayoutInflater().inflate(R.layout.module_title_bar, null, false);
        // For an overlay or hideable bar, a FrameLayout lets the content fill the window while the
        // bar, added second, is drawn over its top. Otherwise a vertical column puts the bar
        // first, and the content takes the remaining height through weight 1 with height 0.
        if (isTitleBarOverlay() || !isTitleBarAlwaysVisible()) {
            root = new FrameLayout(this);
            root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            root.addView(titleBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            LinearLayout column = new LinearLayout(this);
            column.setOrientation(LinearLayout.VERTICAL);
            column.addView(titleBar);
            column.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            root = column;
        }
        // The layout must hold a TextView tv_title and three DTMenuItem views with these ids, or
        // the casts fail.
        titleView = (TextView) titleBar.findViewById(R.id.tv_title);
        backItem = (DTMenuItem) titleBar.findViewById(R.id.dtmi_back);
        priorRightItem = (DTMenuItem) titleBar.findViewById(R.id.dtmi_prior_right);
        rightItem = (DTMenuItem) titleBar.findViewById(R.id.dtmi_right);
        backItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        priorRightItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both hooks run on every tap, in this order.
                onPriorRightItemClick(priorRightItem);
                onRightMenuClicked(priorRightItem);
            }
        });
        rightItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onMenuSelected gets the tap first; returning true stops the three other hooks,
                // which otherwise all run in this order.
                if (!onMenuSelected(rightItem)) {
                    onRightItemClick(rightItem);
                    showTopMenu(rightItem);
                    onSettingsClick(rightItem);
                }
            }
        });
        // Runs only once every field above is bound, since it reads all four views.
        initTitleBar();
        return root;
    }

    /**
     * Asks the hooks again which items to show and with which icons.
     */
    protected void initTitleBar() {
        // Before the first setContentView there is no bar to fill, so setTitlePosition and other
        // early calls only store their state.
        if (titleBar == null) {
            return;
        }
        titleView.setText(getTitle());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        if (titlePosition == TitlePosition.BACK_ARROW_RIGHT) {
            // Passing 0 removes the centring rule, leaving only the vertical centring and the
            // placement beside the back item.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.RIGHT_OF, R.id.dtmi_back);
            titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
        titleView.setLayoutParams(params);
        backItem.setVisibility(setBackIcon(backItem) ? View.VISIBLE : View.GONE);
        // The single | runs every hook even after one returns true, so each hook can still set the
        // item's icon.
        boolean prior = onCreatePriorRightItem(priorRightItem) | setupTitleMenu(priorRightItem);
        priorRightItem.setVisibility(prior ? View.VISIBLE : View.GONE);
        // The right item follows the same rule with its three hooks.
        boolean right = onCreateRightItem(rightItem) | setupMoreMenuIcon(rightItem) | showSettingsIcon(rightItem);
        rightItem.setVisibility(right ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Keeps the shown title in step with setTitle; before the bar exists, initTitleBar picks
        // the title up later.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void onBackPressed() {
        // With back disabled, the press is swallowed entirely, including taps on the back item,
        // which call this method.
        if (!isBackEnabled()) {
            return;
        }
        // Only visible ModuleFragments are asked, in the manager's order, and the first that
        // returns true ends the press; null entries fail instanceof and are passed over.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ModuleFragment && fragment.isVisible() && ((ModuleFragment) fragment).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    public void setTitleText(String title) {
        // Goes through setTitle, so onTitleChanged updates the bar.
        setTitle(title);
    }

    public void setPlayerTitle(String title) {
        setTitle(title);
    }

    public void setTitlePosition(TitlePosition position) {
        titlePosition = position;
        initTitleBar();
    }

    public View getTitleBar() {
        return titleBar;
    }

    public void setTitleBarVisible(boolean visible) {
        if (titleBar != null) {
            // In the column layout, the content takes the height of a hidden bar.
            titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setTitleBarEnabled(boolean enabled) {
        // Same as setTitleBarVisible.
        setTitleBarVisible(enabled);
    }

    public void setBackVisible(boolean visible) {
        // The next initTitleBar recomputes this visibility from the hooks and overrides it.
        if (backItem != null) {
            backItem.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setMenuVisible(boolean visible) {
        // Also overridden by the next initTitleBar.
        if (rightItem != null) {
            rightItem.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setBackEnabled(boolean enabled) {
        // The flag also governs onBackPressed, so the system back key is blocked as well.
        backEnabled = enabled;
        if (backItem != null) {
            backItem.setEnabled(enabled);
        }
    }

    public boolean isBackEnabled() {
        return backEnabled;
    }

    public DTMenuItem getPriorRightItem() {
        return priorRightItem;
    }

    /**
     * Alias of getPriorRightItem; like the other item getters, it returns null before the first
     * setContentView.
     */
    public DTMenuItem getPriorRightMenuItem() {
        return priorRightItem;
    }

    public DTMenuItem getRightItem() {
        return rightItem;
    }

    /**
     * Alias of getRightItem.
     */
    public DTMenuItem getMoreMenuItem() {
        return rightItem;
    }

    /**
     * If either this or isFullscreenEnabled returns true, onCreate sets the fullscreen flag.
     */
    protected boolean isFullScreen() {
        return false;
    }

    protected boolean isFullscreenEnabled() {
        return false;
    }

    /**
     * Returning true here, or false from isTitleBarAlwaysVisible, makes wrap lay the bar over the
     * content.
     */
    protected boolean isTitleBarOverlay() {
        return false;
    }

    protected boolean isTitleBarAlwaysVisible() {
        return true;
    }

    protected boolean setBackIcon(DTMenuItem menuItem) {
        // By default a back item is shown; an override that returns false hides it.
        menuItem.setIcon(R.drawable.back, R.string.title_back);
        return true;
    }

    protected boolean onCreatePriorRightItem(DTMenuItem item) {
        return false;
    }

    protected boolean setupTitleMenu(DTMenuItem item) {
        return false;
    }

    protected boolean onCreateRightItem(DTMenuItem item) {
        return false;
    }

    protected boolean setupMoreMenuIcon(DTMenuItem item) {
        return false;
    }

    protected boolean showSettingsIcon(DTMenuItem item) {
        return false;
    }

    /**
     * Returning true takes over the right item's tap from the other click hooks.
     */
    protected boolean onMenuSelected(DTMenuItem item) {
        return false;
    }

    /**
     * Click hooks, empty here, for subclasses to override.
     */
    protected void onPriorRightItemClick(DTMenuItem item) {
    }

    protected void onRightMenuClicked(DTMenuItem item) {
    }

    protected void onRightItemClick(DTMenuItem item) {
    }

    protected void showTopMenu(DTMenuItem item) {
    }

    protected void onSettingsClick(DTMenuItem item) {
    }
}
