/*
 * Shows hotkeys in a single row. Each item is measured at its own size, then placed left to right
 * with horizontalSpacing before it, and layout stops at the first item that would pass the right
 * edge. Only views added through addItemView, which records them in items, are measured and
 * placed, because onMeasure and onLayout walk items rather than the child list. setHotkeys
 * inflates one item per string and makes each tap report its text together with the tag given for
 * the whole row.
 */
package com.gartalia.vrlauncher.view.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartalia.common.util.DisplayUtil;
import com.valrador.vrstore.R;

import java.util.ArrayList;

public class SearchHotkeyLayout extends ViewGroup {
    private Paint paint;
    private Context context;
    /**
     * Null until setOnHotkeyClickListener is called; taps are dropped while it is null.
     */
    private OnHotkeyClickListener clickListener;

    public SearchHotkeyLayout(Context context) {
        super(context);
        init(context);
    }

    public SearchHotkeyLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchHotkeyLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(getContext().getResources().getColor(R.color.default_circle_indicator_fill_color));
        canvas.drawCircle(0, 0, 100, paint);
    }

    ArrayList<RelativeLayout> items;
    int horizontalSpacing = (int) (9 * DisplayUtil.density);
    RelativeLayout.LayoutParams itemLayoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// Each item is preceded by one spacing. Example: spacing 9, widths 100 and 120 give
		// 9..109 and 118..238.
		int left = 0;
		// Single row; items that no longer fit are not laid out
		for (View v: items) {
			left = left + horizontalSpacing;
			int right = left + v.getMeasuredWidth();
			// Layout stops at the first item past the width. Later items are skipped even if they
			// are narrower.
			if (right > r - l) break;
			// Each item is stretched to the full height of this view, from 0 to b - t, whatever
			// its measured height.
			v.layout(left, 0, right, b - t);
			left = right;
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Every item is measured at its own wrapped size within this view's specs.
		for (View v: items) {
			measureChild(v, widthMeasureSpec, heightMeasureSpec);
		}
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}
	
	/**
	 * Reads measured widths, so it must follow the measureChild loop. It takes the spec size when
	 * EXACTLY or when there are no items. Otherwise it is the padding plus each item's width and
	 * one spacing, capped by the limit under AT_MOST. Example: no padding, spacing 9, widths 100
	 * and 120 give 229; AT_MOST 200 gives 200.
	 */
	private int measureWidth(int widthMeasureSpec) {
		int width = 0;
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		if (widthMode == MeasureSpec.EXACTLY || items.size() == 0) {
			width = widthSize;
		} else {
			width = this.getPaddingLeft() + this.getPaddingRight();
			for (RelativeLayout v: items) {
				width = width + v.getMeasuredWidth() + horizontalSpacing;
			}
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}
		return width;
	}

	/**
	 * Ignores the spec entirely: the height is the first item's measured height, or 0 with no
	 * items.
	 */
	private int measureHeight(int heightMeasureSpec) {
		int height = 0;
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		if (items.size() > 0) {
			height = items.get(0).getMeasuredHeight();
		}
		return height;
	}

    private void init(Context context) {
        items = new ArrayList<RelativeLayout>();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        this.context = context;
    }

    public void addItemView(RelativeLayout item) {
        items.add(item);
        addView(item, itemLayoutParams);
    }

    /**
     * Appends items inflated with this view's stored context. tag is final so the click handler
     * can pass it back with the tapped text.
     */
    public void setHotkeys(Context context, ArrayList<String> hotkeys, final int tag) {
        for (String key : hotkeys) {
            RelativeLayout item = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.search_history_list_item, null);
            TextView tv = (TextView) item.findViewById(R.id.search_history_list_item_text_tv);
            tv.setText(key);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView textView = (TextView)v;
                    if (clickListener != null) {
                        clickListener.onHotkeyClick(textView.getText() + "", tag);
                    }
                }
            });
            addItemView(item);
        }
        invalidate();
    }

    public void setOnHotkeyClickListener(OnHotkeyClickListener listener) {
        clickListener = listener;
    }

    /**
     * Callback for a tapped hotkey, giving the text shown and the tag of the row it came from.
     */
    public interface OnHotkeyClickListener {
        public void onHotkeyClick(String hotkey, int tag);
    }

}
