/*
 * Adds spacing around list items, with separate values that replace the top offset of the first
 * item and the bottom offset of the last. When the list is an XRecyclerView, positions are shifted
 * past its header views.
 */
package iot.moershu.com.commonlib.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.xb.viewlib.xrecycler.XRecyclerView;

public class LineSpacingDecoration extends RecyclerView.ItemDecoration
{

    private int spacing;
    private boolean includeEdge;
    private int topSpacing;
    private int bottomSpacing;

    public LineSpacingDecoration(int spacing, boolean includeEdge, int topSpacing, int bottomSpacing)
    {
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.topSpacing = topSpacing;
        this.bottomSpacing = bottomSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        int position = parent.getChildAdapterPosition(view); // item position
        // 如果使用了header则需要修正position
        if(parent instanceof XRecyclerView)
        {
            int headerCount = ((XRecyclerView) parent).getHeaderCount();
            // Subtracting the header count gives header views negative positions, so they fall
            // into the position < 1 cases below. With one header, the header gets -1 and therefore
            // topSpacing.
            position = position - headerCount;
        }
        if (includeEdge)
        {
            outRect.left = spacing;
            outRect.right = spacing;
            // Only the first item gets a top offset here. Gaps between later items come from the
            // previous item's bottom, so each gap is one spacing, not two.
            if (position < 1)
            {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        }
        else
        {
            outRect.left = 0;
            outRect.right = 0;
            // Without edges, gaps come from a top offset on every item after the first, and there
            // is no side padding.
            if (position >= 1)
            {
                outRect.top = spacing;
            }
        }
        // This runs after both branches, so topSpacing replaces any top value set above for the
        // first item.
        if (position < 1)
        {
            outRect.top = topSpacing;
        }
        // True for the last position: with 10 items the test is position > 8, so only position 9
        // gets bottomSpacing.
        if (position > parent.getAdapter().getItemCount() - 1 - 1)
        {
            outRect.bottom = bottomSpacing;
        }
    }

}
