/*
 * A placeholder panel that inflates its own layout and shows either a loading view or an empty tip
 * with an image, a login button and an optional retry link. setState switches between the two or
 * hides the panel; the setters return this so calls can be chained.
 */
package com.gartalia.vrlauncher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrador.vrstore.R;

public class EmptyView extends RelativeLayout {
    private View contentView;
    private View emptyLayout;
    private View loadingView;
    private TextView emptyTipText;
    private ImageView emptyTipImage;
    private TextView loadingText;
    private Button loginButton;
    private TextView retryText;

    /**
     * Gone hides the whole panel; Loading and Empty each show one child and make the other
     * invisible.
     */
    public enum ViewState {
        Loading, Empty, Gone,
    }

    public EmptyView(Context context) {
        super(context);
        initViews(context);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);

    }

    public EmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        // With a non-null root, inflate attaches the layout to this view and returns the root, so
        // contentView is this EmptyView itself.
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_empty_view, this);

        emptyLayout = contentView.findViewById(R.id.empty_relativelayout);
        loadingView = contentView.findViewById(R.id.loading_view);
        emptyTipText = (TextView) contentView.findViewById(R.id.tv_empty_tip);
        emptyTipImage = (ImageView) contentView.findViewById(R.id.iv_empty_tip);
        loadingText = (TextView) contentView.findViewById(R.id.tv_loadingtip);
        loginButton = (Button) contentView.findViewById(R.id.btn_empty_login);
        retryText = (TextView) contentView.findViewById(R.id.tv_retry_tip);
    }

    /**
     * Only the button is exposed; this class neither sets a click listener on it nor changes its
     * visibility.
     */
    public Button getLoginButton() {
        return loginButton;
    }

    public EmptyView setState(ViewState state) {
        if (state == ViewState.Gone) {
            this.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
        } else {
            this.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the hidden child's space in the layout, so switching between Loading
            // and Empty does not reflow the panel.
            loadingView.setVisibility(state == ViewState.Loading ? View.VISIBLE : View.INVISIBLE);
            emptyLayout.setVisibility(state == ViewState.Empty ? View.VISIBLE : View.INVISIBLE);
        }
        return this;
    }

    public EmptyView setEmptyText(int resid) {
        emptyTipText.setText(resid);
        return this;
    }

    /**
     * Sets only a top padding on the image and clears the text's padding; context is used just for
     * the screen density.
     */
    public EmptyView setEmptyPadding(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels, rounding to nearest: 10 dp at density 1.5 gives 15.5, truncated
        // to 15.
        int pxMargin = (int) (dp * scale + 0.5f);
        emptyTipImage.setPadding(0, pxMargin, 0, 0);
        emptyTipText.setPadding(0, 0, 0, 0);
        return this;
    }

    public EmptyView setEmptyImage(int resid) {
        emptyTipImage.setImageResource(resid);
        return this;
    }

    public EmptyView setEmptyImageVisibility(int visibility) {
        emptyTipImage.setVisibility(visibility);
        return this;
    }

    public interface RetryListener {
        void onRetry();
    }

    private RetryListener retryListener;

    /**
     * Shows the retry text even if the listener is null; the click handler checks the field at
     * click time, so a null listener makes clicks do nothing.
     */
    public void setRetryListener(RetryListener retryListener) {
        this.retryListener = retryListener;
        retryText.setVisibility(View.VISIBLE);
        retryText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (EmptyView.this.retryListener != null)
                    EmptyView.this.retryListener.onRetry();
            }
        });
    }

    public void showNetworkError(RetryListener retryListener) {
        // The text changes but not the state; setState(Empty) is still needed for the tip to show.
        emptyTipText.setText(R.string.no_network_movie);
        // The click reads the current field, so a later call replaces the earlier listener.
        setRetryListener(retryListener);
    }

}
