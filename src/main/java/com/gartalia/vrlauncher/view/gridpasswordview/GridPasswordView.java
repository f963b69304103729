package com.gartalia.vrlauncher.view.gridpasswordview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * PIN input as a row of cells: a hidden number field takes the keys, each filled cell shows a dot.
 * The listener hears every change and, once every cell is filled, the whole PIN.
 */
public class GridPasswordView extends FrameLayout {

    public interface PasswordInputListener {
        void onChanged(String psw);

        void onComplete(String psw);
    }

    private static final int PASSWORD_LENGTH = 6;

    private final EditText input;
    private final TextView[] cells = new TextView[PASSWORD_LENGTH];
    private PasswordInputListener listener;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        input = new EditText(context);
        // Brings up a numeric keyboard; the password variation keeps the digits out of
        // suggestions.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The field is capped at PASSWORD_LENGTH, so the text never runs past the last cell.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        // The transparent text, cursor and background keep the field in place under the cells,
        // where it takes keys and taps while only the dots show.
        input.setTextColor(Color.TRANSPARENT);
        input.setCursorVisible(false);
        input.setBackgroundColor(Color.TRANSPARENT);
        // The input is added before the row, so the cells draw above it.
        addView(input, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            cells[i] = new TextView(context);
            cells[i].setGravity(Gravity.CENTER);
            cells[i].setBackgroundResource(android.R.drawable.edit_text);
            // Zero width with weight 1 splits the row into equal cells, each 44 dp high.
            row.addView(cells[i], new LinearLayout.LayoutParams(0, Util.dp2px(context, 44), 1));
        }
        // Taps fall through the cells to the input field.
        row.setClickable(false);
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String psw = s.toString();
                for (int i = 0; i < PASSWORD_LENGTH; i++) {
                    // Cells past the text length are cleared, so deleting a digit empties the
                    // trailing cell.
                    cells[i].setText(i < psw.length() ? "\u25CF" : "");
                }
                // onChanged fires on every edit, including the empty text from clearPassword.
                // onComplete follows it whenever the text is exactly six digits long.
                if (listener != null) {
                    listener.onChanged(psw);
                    if (psw.length() == PASSWORD_LENGTH) {
                        listener.onComplete(psw);
                    }
                }
            }
        });
    }

    public void setPasswordListener(PasswordInputListener listener) {
        this.listener = listener;
    }

    public void clearPassword() {
        // Through the watcher, this clears every cell and reports "" to onChanged.
        input.setText("");
    }

    /** Focuses the input field and shows the soft keyboard. */
    public void requestInputFocus() {
        // The field takes focus first because the keyboard is shown for the focused view.
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null.
        if (imm != null) {
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
