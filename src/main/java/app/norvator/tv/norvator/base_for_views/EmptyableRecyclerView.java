/*
 * Keeps a RecyclerView's "empty" state in step with its adapter and reports it to a parent
 * EmptyLayout, which also receives the empty-state text. A ViewRefresher observer is registered on
 * the adapter when the view is attached or given an adapter, and removed on detach or adapter
 * swap. Each change it sees re-counts the items and calls setEmpty only when emptiness flips. With
 * a GridLayoutManager, the span count is recomputed on every measure from the measured width and
 * the poster parameters, and span sizes are taken from a GridSpanAdapter. Layout animations get
 * grid cells that are counted back from the last child.
 */
package app.norvator.tv.norvator.base_for_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.GridLayoutAnimationController;

import androidx.annotation.Dimension;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.norvator.tv.norvator.banner.GridSpanAdapter;
import app.norvator.tv.norvator.common.ui.DisplayUtils;
import app.norvator.tv.norvator.poster.layout.GridLayout;

import tv.norvator.norvator_components.EmptyLayout;

public class EmptyableRecyclerView extends RecyclerView {
    /**
     * Starts false, so a first count of zero is a change and makes the parent show its empty
     * state.
     */
    private boolean isEmpty;
    /**
     * Stays 0, with posterType null, until setPosterParams is called; both feed
     * DisplayUtils.spanCount on every measure.
     */
    private int recommendedWidth;
    @Nullable
    private GridLayout posterType;

    public EmptyableRecyclerView(Context context) {
        super(context);
    }

    public EmptyableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyableRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Full changes, range changes, insertions and removals re-evaluate the empty state; the
     * observer holds the view so it can reach the parent EmptyLayout.
     */
    private static class ViewRefresher extends AdapterDataObserver {
        private final EmptyableRecyclerView view;

        ViewRefresher(EmptyableRecyclerView emptyableRecyclerView) {
            view = emptyableRecyclerView;
        }

        public void onChanged() {
            view.updateEmptyState();
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
            view.updateEmptyState();
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
            view.updateEmptyState();
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
            view.updateEmptyState();
        }
    }

    /**
     * Non-null only while registered, so the null check in registerViewRefresher skips a second
     * registration, for example when setAdapter ran before the view was attached.
     */
    private AdapterDataObserver viewRefresher;

    private void registerViewRefresher(Adapter adapter) {
        if (adapter != null && viewRefresher == null) {
            viewRefresher = new ViewRefresher(this);
            adapter.registerAdapterDataObserver(viewRefresher);
        }
    }

    private void unregisterViewRefresher(Adapter adapter) {
        // Unregistering is skipped when the adapter reports no observers, and the field is then
        // left as it is.
        if (adapter != null && adapter.hasObservers() && viewRefresher != null) {
            adapter.unregisterAdapterDataObserver(viewRefresher);
            viewRefresher = null;
        }
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerViewRefresher(getAdapter());
    }

    protected void onDetachedFromWindow() {
        // Runs before super so the observer is removed from the adapter that is still set.
        unregisterViewRefresher(getAdapter());
        super.onDetachedFromWindow();
    }

    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        LayoutManager layoutManager = getLayoutManager();
        // This runs after super.onMeasure, so getMeasuredWidth already holds this pass's width and
        // the span count follows size changes.
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanCount(DisplayUtils.spanCount(getContext(), getMeasuredWidth(), recommendedWidth, posterType));
        }
    }

    /**
     * The values are read on the next measure only; nothing here requests a layout. The view is
     * returned so calls can be chained.
     */
    public EmptyableRecyclerView setPosterParams(@Dimension int recommendedWidth, @Nullable GridLayout posterType) {
        this.recommendedWidth = recommendedWidth;
        this.posterType = posterType;
        return this;
    }

    private void updateEmptyState() {
        int itemCount;
        Adapter adapter = getAdapter();
        if (adapter == null) {
            itemCount = 0;
        } else if (adapter instanceof GridSpanAdapter) {
            itemCount = ((GridSpanAdapter) adapter).getContentItemCount();
        } else {
            itemCount = adapter.getItemCount();
        }
        // The parent is told only on a flip. With isEmpty false, counts of 3 and then 5 send
        // nothing, and a count of 0 sends setEmpty(true).
        if ((itemCount <= 0) != isEmpty) {
            isEmpty = itemCount <= 0;
            ViewParent parent = getParent();
            if (parent instanceof EmptyLayout) {
                ((EmptyLayout) parent).setEmpty(isEmpty);
            }
        }
    }

    /**
     * Gives each child a grid cell for GridLayoutAnimationController, counted back from the last
     * child. With count 6 and 3 columns: rowsCount 2, index 0 lands in column 0, row 0, and index
     * 5 in column 2, row 1. A last row that is not full counts as a row: 7 children make 3 rows.
     */
    protected void attachLayoutAnimationParameters(View child, ViewGroup.LayoutParams params, int index, int count) {
        if (getAdapter() != null) {
            int numColumns;
            GridLayoutAnimationController.AnimationParameters animationParams = (GridLayoutAnimationController.AnimationParameters) params.layoutAnimationParameters;
            // Existing parameters on the child are reused, and created only the first time.
            if (animationParams == null) {
                animationParams = new GridLayoutAnimationController.AnimationParameters();
                params.layoutAnimationParameters = animationParams;
            }
            LayoutManager layoutManager = getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                numColumns = ((GridLayoutManager) layoutManager).getSpanCount();
            } else {
                numColumns = 1;
            }
            animationParams.count = count;
            animationParams.index = index;
            animationParams.columnsCount = numColumns;
            animationParams.rowsCount = (count + numColumns - 1) / numColumns;
            int invertedIndex = (count - 1) - index;
            // Counting back puts the last child in the last column of the last row, so a
            // part-filled row ends up first. With 7 children and 3 columns, index 0 has inverted
            // index 6, giving column 2 and row 0.
            animationParams.column = (numColumns - 1) - (invertedIndex % numColumns);
            animationParams.row = (animationParams.rowsCount - 1) - (invertedIndex / numColumns);
            return;
        }
        // Without an adapter the default ViewGroup parameters are used.
        super.attachLayoutAnimationParameters(child, params, index, count);
    }

    public void setAdapter(Adapter adapter) {
        // The old adapter must be read before super.setAdapter replaces it, or the observer would
        // stay on it.
        unregisterViewRefresher(getAdapter());
        super.setAdapter(adapter);
        registerViewRefresher(adapter);
        // The observer reports only later changes, so the new adapter's current count is applied
        // here.
        updateEmptyState();
    }

    public void setEmptyText(@Nullable CharSequence text) {
        // Does nothing unless the parent is an EmptyLayout; the same holds for the resource
        // overload.
        ViewParent parent = getParent();
        if (parent instanceof EmptyLayout) {
            ((EmptyLayout) parent).setEmptyText(text);
        }
    }

    public void setEmptyText(@StringRes int resId) {
        ViewParent parent = getParent();
        if (parent instanceof EmptyLayout) {
            ((EmptyLayout) parent).setEmptyText(resId);
        }
    }

    public void setLayoutManager(@Nullable final LayoutManager layout) {
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layout;
            super.setLayoutManager(layout);
            // The lookup casts getAdapter() to GridSpanAdapter on each call, so with a grid
            // manager the adapter has to be one.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                public int getSpanSize(int position) {
                    return ((GridSpanAdapter) getAdapter()).getSpanSize(position, gridLayoutManager);
                }
            });
            return;
        }
        super.setLayoutManager(layout);
    }

    public void setScrollPosition(int position) {
        LayoutManager manager = getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so both branches make the same call; any
        // other manager is ignored.
        if (manager instanceof GridLayoutManager) {
            manager.scrollToPosition(position);
        } else if (manager instanceof LinearLayoutManager) {
            manager.scrollToPosition(position);
        }
    }

    public int getScrollPosition() {
        LayoutManager manager = getLayoutManager();
        // Returns RecyclerView.NO_POSITION (-1) when no item is visible, and 0 for managers that
        // are not linear.
        if (manager instanceof GridLayoutManager) {
            return ((GridLayoutManager) manager).findFirstVisibleItemPosition();
        }
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
        }
        return 0;
    }
}
