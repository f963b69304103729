/*
 * Builds a row of text-only radio buttons from a list of category names, optionally preceded by a
 * title label and an "all" entry, and forwards check changes to one listener. The public fields
 * are read while addFilterRow builds the row, so set them before that call. addFilterRow creates
 * the RadioGroup that selectFirst, setTag and onCheckedChanged act on, and it finds the divider
 * that setDividerVisibility uses. Each button's tag holds its position in the list, so a listener
 * can map a checked button back to a category.
 */
package com.gartalia.vrlauncher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gartalia.common.util.DisplayUtil;
import com.valrador.vrstore.R;

import java.util.List;

/**
 * 每一个分类都是一个CategoryView，显示1级分类或者2级分类的一行数据
 * Shows the items on the RadioGroup,
 * Contains sub RadioButton.
 * <p/>
 * <RadioGroup>
 * <RadioButton/>
 * <RadioButton/>
 * <RadioButton/>
 * <RadioButton/>
 * </RadioGroup>
 */
public class CategoryView extends LinearLayout implements RadioGroup.OnCheckedChangeListener {

    private LayoutInflater inflater;

    public int textColorResId;
    /**
     * When true, addFilterRow puts an "all" button first with tag 0 and shifts every category's
     * tag up by one.
     */
    public boolean hasAllOption = true;// 是否需要加上“全部”选项
    public int textSize;
    public String title;
    /**
     * labelSpacing and itemSpacing are in dp and are turned into pixels through DisplayUtil when
     * the label and buttons are built.
     */
    public int labelSpacing;// 标题和第一个分类item之间的间距
    public int itemSpacing;// 每个item的间距

    private DisplayUtil displayUtil;

    private RadioGroup radioGroup;

    private View divider;

    /**
     * check also fires onCheckedChanged when the checked id changes, so the listener hears about
     * this initial choice.
     */
    public void selectFirst() {
        if (radioGroup.getChildAt(0) != null) {
            RadioButton radioButton = ((RadioButton) radioGroup.getChildAt(0));
            radioButton.setSelected(true);
            radioGroup.check(radioButton.getId());
        }
    }

    /**
     * The tag goes on the inner RadioGroup rather than this view, so a listener, which is handed
     * that group, can read it back with getTag.
     */
    @Override
    public void setTag(Object object) {
        radioGroup.setTag(object);
    }

    public CategoryView(Context context) {
        this(context, null);
    }

    public CategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        displayUtil = new DisplayUtil(context);
    }

    /**
     * An empty list adds nothing and leaves radioGroup and divider unset. Each non-empty call adds
     * another inflated row and repoints radioGroup and divider at the newest one.
     */
    public void addFilterRow(List<String> subTypes) {
        if (subTypes.size() > 0) {

            ViewGroup filtergrp = (ViewGroup) inflater.inflate(
                    R.layout.item_movie_catalogfilter, null);

            ViewGroup tabcontainer = (ViewGroup) filtergrp
                    .findViewById(R.id.item_moviecatalog_tabview);

            if (title != null) {
                TextView titleView = new TextView(filtergrp.getContext());

                LinearLayout.LayoutParams titleLP = new RadioGroup.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);

                titleLP.leftMargin = 0;
                titleLP.rightMargin = displayUtil.dpToPx(labelSpacing);
                titleView.setLayoutParams(titleLP);
                titleView.setTextSize(textSize);
                titleView.setText(title + ":");
                // Index 0 keeps the label ahead of everything already in the tab container.
                tabcontainer.addView(titleView,0);
            }

            // divider
            divider = filtergrp.findViewById(R.id.item_catalogfilter_divier);

            addView(filtergrp);

            radioGroup = (RadioGroup) filtergrp
                    .findViewById(R.id.container);

            if (hasAllOption) {
                RadioButton rbAll = createButton("全部");
                rbAll.setTag(0);
                rbAll.setTextSize(textSize);
                radioGroup.addView(rbAll);
            }

            // Example: ["Action","Drama"] with hasAllOption gives tags 0 for "all", then 1 and 2;
            // without it the tags are 0 and 1.
            for (int i = 0; i < subTypes.size(); i++) {
                RadioButton rb = createButton(subTypes.get(i));
                rb.setTextSize(textSize);
                if (hasAllOption) {
                    rb.setTag(i + 1);
                } else {
                    rb.setTag(i);
                }
                radioGroup.addView(rb);
            }
            radioGroup.setOnCheckedChangeListener(this);
        }
    }

    private RadioButton createButton(String item) {
        RadioButton rb = new RadioButton(getContext());

        LinearLayout.LayoutParams lp = new RadioGroup.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        lp.leftMargin = 0;
        lp.rightMargin = displayUtil.dpToPx(itemSpacing);
        rb.setLayoutParams(lp);

        // A transparent button drawable hides the radio circle, leaving only text whose color
        // follows the checked state through the color state list.
        rb.setButtonDrawable(android.R.color.transparent);
        rb.setTextColor(getResources().getColorStateList(textColorResId));
        rb.setText(item);
        return rb;
    }

    public void setDividerVisibility(int visibility) {
        divider.setVisibility(visibility);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (listener != null) {
            listener.onItemChecked(group, checkedId);
        }
    }

    public interface OnItemCheckedListener {
        void onItemChecked(RadioGroup radioGroup, int checkedId);
    }

    private OnItemCheckedListener listener;

    public void setOnItemCheckedListener(OnItemCheckedListener listener) {
        this.listener = listener;
    }

}
