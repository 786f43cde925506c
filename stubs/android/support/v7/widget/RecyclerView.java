// Stand-in for recyclerview-v7's RecyclerView: shows every row of its adapter, placed by its layout manager.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates and binds one holder per adapter position, once, and keeps them all as children in
 * position order. The layout manager places them in content coordinates; a vertical drag scrolls
 * the content. Item-touch listeners see each touch first, as their contract says.
 */
public class RecyclerView extends ViewGroup {

    public static final int NO_POSITION = -1;

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    private Adapter adapter;
    private LayoutManager layoutManager;
    private final List<OnScrollListener> scrollListeners = new ArrayList<OnScrollListener>();
    private final List<OnItemTouchListener> itemTouchListeners = new ArrayList<OnItemTouchListener>();
    private OnItemTouchListener activeItemTouchListener;

    private int scrollState = SCROLL_STATE_IDLE;
    private int contentHeight;
    private final int touchSlop;
    private float downY;
    private float lastY;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        requestLayout();
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        if (adapter != null) {
            // Every position is created and bound here, once, when the adapter is set. The library
            // creates and binds only the rows its layout needs and rebinds holders as they scroll.
            // This stub never rebinds, and its Adapter has no change notifications.
            for (int position = 0; position < adapter.getItemCount(); position++) {
                ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(position));
                adapter.onBindViewHolder(holder, position);
                addView(holder.itemView);
            }
        }
        scrollTo(0, 0);
        requestLayout();
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        itemTouchListeners.add(listener);
    }

    /**
     * x and y are in this view's coordinates, as a MotionEvent it receives gives them.
     */
    public View findChildViewUnder(float x, float y) {
        float contentX = x + getScrollX();
        float contentY = y + getScrollY();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (contentX >= child.getLeft() && contentX < child.getRight()
                    && contentY >= child.getTop() && contentY < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    /**
     * Children stay in adapter order, so a child's index is its position.
     */
    public int getChildAdapterPosition(View child) {
        // The library returns the position the child's holder was bound to. Here the child's index
        // stands for that position, which holds only because every row stays a child in adapter
        // order.
        return child == null ? NO_POSITION : indexOfChild(child);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        contentHeight = layoutManager == null ? 0 : layoutManager.layoutChildren(this, r - l);
        scrollTo(0, clampScroll(getScrollY()));
    }

    private int clampScroll(int y) {
        return Math.max(0, Math.min(y, contentHeight - getHeight()));
    }

    private void setScrollState(int state) {
        if (state == scrollState) {
            return;
        }
        scrollState = state;
        for (OnScrollListener listener : new ArrayList<OnScrollListener>(scrollListeners)) {
            listener.onScrollStateChanged(this, state);
        }
    }

    /**
     * Offers the event to the item-touch listeners until one claims the gesture.
     */
    private boolean offerToItemTouchListeners(MotionEvent e) {
        for (OnItemTouchListener listener : new ArrayList<OnItemTouchListener>(itemTouchListeners)) {
            if (listener.onInterceptTouchEvent(this, e) && e.getAction() != MotionEvent.ACTION_CANCEL) {
                activeItemTouchListener = listener;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            activeItemTouchListener = null;
        }
        if (offerToItemTouchListeners(e)) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = e.getY();
                setScrollState(SCROLL_STATE_IDLE);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(e.getY() - downY) > touchSlop) {
                    lastY = e.getY();
                    setScrollState(SCROLL_STATE_DRAGGING);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        // The down event already went to the listeners in onInterceptTouchEvent; later events
        // reach them here when no child took the gesture.
        if (activeItemTouchListener != null) {
            activeItemTouchListener.onTouchEvent(this, e);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                activeItemTouchListener = null;
            }
            return true;
        }
        if (action != MotionEvent.ACTION_DOWN && offerToItemTouchListeners(e)) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (scrollState != SCROLL_STATE_DRAGGING && Math.abs(e.getY() - downY) > touchSlop) {
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                if (scrollState == SCROLL_STATE_DRAGGING) {
                    scrollTo(0, clampScroll(getScrollY() + (int) (lastY - e.getY())));
                    lastY = e.getY();
                }
                break;
            // On release the scroll simply stops. The library can fling here and report
            // SCROLL_STATE_SETTLING, a state this stub does not define.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setScrollState(SCROLL_STATE_IDLE);
                break;
            default:
                break;
        }
        return true;
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    /**
     * The stand-in's own contract: place every child of the parent (index = adapter position).
     */
    public abstract static class LayoutManager {

        /**
         * Measures and lays out all children of the parent in content coordinates for the given
         * width, and returns the height of the content.
         */
        public abstract int layoutChildren(RecyclerView parent, int width);
    }

    /**
     * The library's listener also has onScrolled, which this stub lacks, so only scroll-state
     * changes reach listeners here.
     */
    public abstract static class OnScrollListener {

        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    }

    public interface OnItemTouchListener {

        boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e);

        void onTouchEvent(RecyclerView view, MotionEvent e);
    }
}
