/*
 * Lays out search-history entries as a flow. Children go left to right with a fixed horizontal gap
 * and wrap onto a new row when the next one would pass the width; at most maxRows rows are
 * measured and placed. setHistory inflates one item per string and adds it through addItemView,
 * which records it in items and attaches it with one shared LayoutParams object; clearHistory
 * empties both. onMeasure and onLayout apply the same fit test, so the measured size matches where
 * the children end up. Taps on an item's text go to the registered OnHotkeyClickListener with tag
 * -1.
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
import java.util.List;

public class SearchHistoryFlowLayout extends ViewGroup {
    /**
     * Fill paint set up in init and given its colour on each onDraw.
     */
    private Paint paint;
    private Context context;
    /**
     * Receives taps on history items; while it is null, taps are ignored.
     */
    private SearchHotkeyLayout.OnHotkeyClickListener hotkeyClickListener;

    public SearchHistoryFlowLayout(Context context) {
        super(context);
        init(context);
    }

    public SearchHistoryFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchHistoryFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(getContext().getResources().getColor(R.color.default_circle_indicator_fill_color));
        // Fills a circle of radius 100 centred on the view's top-left corner.
        canvas.drawCircle(0, 0, 100, paint);
    }

    /**
     * Mirrors the children added through addItemView; measuring and layout here read the
     * ViewGroup's children directly, not this list.
     */
    ArrayList<RelativeLayout> items;
    /**
     * Rows beyond this count are neither included in the measured height nor laid out.
     */
    private int maxRows = 3;
    /**
     * Gaps in pixels, scaled from 9 and 15 by DisplayUtil.density.
     */
    int horizontalSpacing = (int) (9 * DisplayUtil.density);
    int verticalSpacing = (int) (15 * DisplayUtil.density);
    /**
     * One LayoutParams instance is shared by every item, so a margin set on it applies to all
     * items at once. It is a MarginLayoutParams, which the casts in onMeasure and onLayout rely
     * on.
     */
    RelativeLayout.LayoutParams itemLayoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // allLines and lineHeights are parallel: entry i holds the views of row i and that row's
        // tallest child height plus margins.
        List<List<View>> allLines = new ArrayList<List<View>>();
        List<Integer> lineHeights = new ArrayList<Integer>();

        int width = getWidth();

        int lineWidth = getPaddingLeft();
        int lineHeight = 0;

        List<View> lineViews = new ArrayList<View>();
        int cCount = getChildCount();

        // Split the children into lines that fit the available width
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // A child starts a new line when it would cross the width, counting its margins, one
            // spacing and the padding at both ends. Example: width 300, padding 10, spacing 9,
            // one 100px item on the line gives lineWidth 119; a 170px child needs 170+119+9+10=308
            // > 300, so it wraps.
            if (childWidth + lineWidth + lp.leftMargin + lp.rightMargin + horizontalSpacing + getPaddingRight() > width) {
                lineHeights.add(lineHeight);
                allLines.add(lineViews);
                lineHeight = childHeight + lp.topMargin + lp.bottomMargin;
                lineWidth = getPaddingLeft();
                lineViews = new ArrayList<View>();
            }
            lineWidth += childWidth + lp.leftMargin + lp.rightMargin + horizontalSpacing;
            lineHeight = Math.max(lineHeight, childHeight + lp.topMargin + lp.bottomMargin);
            lineViews.add(child);
        }
        // The loop only closes a line when a later child wraps, so the last open line is stored
        // here.
        lineHeights.add(lineHeight);
        allLines.add(lineViews);

        int left = 0;
        int top = 0;
        int lineNum = allLines.size();
        // Only the first maxRows lines are placed
        for (int i = 0; i < Math.min(maxRows, lineNum); i++) {
            lineViews = allLines.get(i);
			lineHeight = lineHeights.get(i);

			// Each line starts at the left padding, matching the value lineWidth starts from
			// above.
			left = getPaddingLeft();
			for (int j = 0; j < lineViews.size(); j++) {
				View child = lineViews.get(j);
                // A GONE child still took up width in the split above but is not positioned here.
                if (child.getVisibility() == View.GONE) {
                    continue;
                }

                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();
                child.layout(lc, tc, rc, bc);
                left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin + horizontalSpacing;
            }
            // Rows are stacked from the top edge without top padding, each placed one line height
            // plus verticalSpacing below the previous one.
            top += lineHeight + verticalSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int bWidth = 0;
        int bHeight = 0;

        // bWidth tracks the widest finished row including right padding; bHeight sums the finished
        // rows, each followed by verticalSpacing.
        int lineWidth = getPaddingLeft();
        int lineHeight = 0;
        int lineNum = 1;
        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
			View child = getChildAt(i);

            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The same fit check as onLayout's, spacing and padding included.
            if (lineWidth + childWidth + horizontalSpacing + getPaddingRight() > width) {
                ++lineNum;

                bWidth = Math.max(bWidth, lineWidth + getPaddingRight());
                bHeight += lineHeight + verticalSpacing;

                lineWidth = getPaddingLeft() + childWidth + horizontalSpacing;
                lineHeight = childHeight;
            } else {
                lineWidth += childWidth + horizontalSpacing;
                lineHeight = Math.max(lineHeight, childHeight);
            }

            // Once a row past maxRows begins, the loop stops before that row is added to bHeight,
            // so only maxRows rows are counted.
            if (lineNum > maxRows) {
                break;
            }

            // The last child closes its own row here because no later child will wrap it.
            if (i == cCount - 1) {
                bWidth = Math.max(bWidth, lineWidth + getPaddingRight());
                bHeight += lineHeight + verticalSpacing;
            }
        }

        // Drop the spacing added after the last line
        if (bHeight > verticalSpacing) {
            bHeight -= verticalSpacing;
        }

        // The spec size is used only in EXACTLY mode; otherwise the computed size is used, even
        // above an AT_MOST limit. Example: width 300, padding 10, spacing 9 and 15, three 100x40
        // items: rows end at 228 and 119, so bWidth is 238 and bHeight is 40+15+40+15-15 = 95.
        setMeasuredDimension((widthMode == MeasureSpec.EXACTLY) ? width : bWidth,
                (heightMode == MeasureSpec.EXACTLY) ? height : bHeight);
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
     * Appends one item per string to those already shown; call clearHistory first to replace the
     * list.
     */
    public void setHistory(ArrayList<String> hotkeys) {
        for (String key : hotkeys) {
            // Inflated with no parent, so the layout's own root params are dropped and addItemView
            // supplies itemLayoutParams instead.
            RelativeLayout item = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.search_history_list_item, null);
            TextView tv = (TextView) item.findViewById(R.id.search_history_list_item_text_tv);
            tv.setText(key);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView textView = (TextView)v;
                    if (hotkeyClickListener != null) {
                        // Appending "" turns the CharSequence into a String; -1 is the tag sent
                        // for history taps.
                        hotkeyClickListener.onHotkeyClick(textView.getText() + "", -1);
                    }
                }
            });
            addItemView(item);
        }
        invalidate();
    }

    public void setOnHotkeyClickListener(SearchHotkeyLayout.OnHotkeyClickListener listener) {
        hotkeyClickListener = listener;
    }

    /**
     * Empties items and the child views together so the two stay in step.
     */
    public void clearHistory() {
        items.clear();
        removeAllViews();
    }

}
