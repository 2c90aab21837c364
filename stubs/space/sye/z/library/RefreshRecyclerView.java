package space.sye.z.library;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Stand-in for the RefreshRecyclerView library (no registry serves it): a RecyclerView that asks
 * its listener for more once the last item has scrolled into view, until told that the page is in.
 */
public class RefreshRecyclerView extends RecyclerView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener loadMoreListener;
    private boolean loadingMore;

    public RefreshRecyclerView(Context context) {
        this(context, null);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                LayoutManager manager = getLayoutManager();
                if (loadMoreListener != null && !loadingMore && dy > 0 && manager instanceof LinearLayoutManager
                        && ((LinearLayoutManager) manager).findLastVisibleItemPosition() == getAdapter().getItemCount() - 1) {
                    loadingMore = true;
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** The page asked for is in (or failed): the next scroll to the end asks again. */
    public void loadMoreComplete() {
        loadingMore = false;
    }
}
