/*
 * Footer row for a RecyclerView that shows either a loading indicator with a hint or a
 * no-more-data panel, chosen by setState. initView inflates a default layout, keeps its two panels
 * and text view through FooterViewHolder, and loads the three hint strings from resources.
 * setProgressStyle swaps the default spinner for a SimpleViewSwitcher holding a chosen indicator.
 * setCustomView hides the default layout and takes the two panels from a caller's view instead,
 * and setState then toggles whichever pair is current.
 */
package com.xb.viewlib.xrecycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xb.viewlib.R;
import com.xb.viewlib.progressindicator.AVLoadingIndicatorView;
import com.xb.viewlib.progressindicator.SimpleViewSwitcher;

public class LoadingMoreFooter extends LinearLayout {

    public final static int STATE_LOADING = 0;
    public final static int STATE_COMPLETE = 1;
    public final static int STATE_NO_MORE = 2;

    /**
     * Root of the inflated default layout; setCustomView hides it rather than removing it.
     */
    private View containerView;

    /**
     * The panels setState toggles: the default layout's at first, replaced by the first two
     * children of a custom view.
     */
    private View loadMoreContainer;
    private View noMoreContainer;

    /**
     * Hint texts are written into the default text view on each setState call, so a setter takes
     * effect on the next state change.
     */
    private String loadingHint;
    private String noMoreHint;
    private String loadingDoneHint;

    private FooterViewHolder holder;

    public LoadingMoreFooter(Context context) {
        this(context, null);
    }

    public LoadingMoreFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setLoadingHint(String hint) {
        loadingHint = hint;
    }

    public void setNoMoreHint(String hint) {
        noMoreHint = hint;
    }

    public void setLoadingDoneHint(String hint) {
        loadingDoneHint = hint;
    }

    public void initView(Context context) {
        this.setGravity(Gravity.CENTER);

        // RecyclerView.LayoutParams let the footer sit as a list item, with full width and a
        // height from a dimension resource.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, getContext().getResources().getDimensionPixelSize(R.dimen.footer_view_height));
        this.setLayoutParams(params);
        this.setBackgroundColor(getContext().getResources().getColor(R.color.footer_view_bg_color));

        // With a null root the layout's own root parameters are not applied; addView gives the
        // view this layout's defaults.
        containerView = LayoutInflater.from(context).inflate(R.layout.xrecyclerview_loading_more_footer, null);
        holder = new FooterViewHolder(containerView);
        loadMoreContainer = holder.llLoadMoreContainer;
        noMoreContainer = holder.rlNoMoreContainer;
        // The plain ProgressBar is shown until setProgressStyle switches to the view switcher.
        holder.svsLoadingIcon.setVisibility(GONE);
        holder.pbLoadingIcon.setVisibility(VISIBLE);
        addView(containerView);

        loadingHint = (String) getContext().getText(R.string.is_loading);
        noMoreHint = (String) getContext().getText(R.string.loading_footer_no_more);
        loadingDoneHint = (String) getContext().getText(R.string.loading_footer_has_done);

    }

    /**
     * A style of -1 selects the platform's default spinner; any other value is passed to the
     * indicator view as its id.
     */
    public void setProgressStyle(int style) {
        if (style == -1) {
            holder.svsLoadingIcon.setView(new ProgressBar(getContext(), null, android.R.attr.progressBarStyle));
        } else {
            final AVLoadingIndicatorView progressView = new AVLoadingIndicatorView(getContext());
            progressView.setIndicatorColor(0xffB5B5B5);
            progressView.setIndicatorId(style);
            holder.svsLoadingIcon.setView(progressView);
        }
        holder.svsLoadingIcon.setVisibility(VISIBLE);
        holder.pbLoadingIcon.setVisibility(GONE);
    }

    public void setCustomView(ViewGroup view) {
        if (containerView != null)
            containerView.setVisibility(GONE);
        addView(view);

        try {
            loadMoreContainer = view.getChildAt(0);
            noMoreContainer = view.getChildAt(1);
        } catch (IndexOutOfBoundsException ex) {
            throw new IndexOutOfBoundsException("the view should have two children,first use to loading,second use to no more");
        }
    }

    public void setState(int state) {
        // Nothing happens while either panel is null.
        if (loadMoreContainer == null || noMoreContainer == null) {
            return;
        }

        switch (state) {
            case STATE_LOADING:
                // The hint always goes to the default layout's text view, even after setCustomView
                // has hidden that layout.
                holder.tvIsLoadingText.setText(loadingHint);
                loadMoreContainer.setVisibility(View.VISIBLE);
                noMoreContainer.setVisibility(View.GONE);
                setVisibility(View.VISIBLE);
                break;
            // Completion hides the whole footer and leaves both panels as they were; the next
            // loading or no-more state sets them again.
            case STATE_COMPLETE:
                holder.tvIsLoadingText.setText(loadingDoneHint);
                setVisibility(View.GONE);
                break;
            case STATE_NO_MORE:
                holder.tvIsLoadingText.setText(noMoreHint);
                loadMoreContainer.setVisibility(View.GONE);
                noMoreContainer.setVisibility(View.VISIBLE);
                setVisibility(View.VISIBLE);
                break;
            // Any value other than the three state constants changes nothing.
            default:
                break;
        }
    }

    /**
     * Finds the default layout's views by id once, so setState and setProgressStyle reuse them
     * without further lookups.
     */
    class FooterViewHolder {
        private final ProgressBar pbLoadingIcon;
        private final SimpleViewSwitcher svsLoadingIcon;
        private final TextView tvIsLoadingText;
        private final LinearLayout llLoadMoreContainer;
        private final RelativeLayout rlNoMoreContainer;
        private View contentView;

        FooterViewHolder(View contentView) {
            this.contentView = contentView;
            pbLoadingIcon = this.contentView.findViewById(R.id.pb_loading_icon_for_xrecyclerview);
            svsLoadingIcon = this.contentView.findViewById(R.id.svs_loading_icon_for_xrecyclerview);
            tvIsLoadingText = this.contentView.findViewById(R.id.tv_is_loading_more_text_for_xrecyclerview);
            llLoadMoreContainer = this.contentView.findViewById(R.id.ll_load_more_container_for_recyclerview);
            rlNoMoreContainer = this.contentView.findViewById(R.id.rl_no_more_loading_container_for_xrecyclerview);
        }
    }

}
