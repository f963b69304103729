package com.gartalia.vrlauncher.action.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gartalia.vrlauncher.BaseActionBarActivity;
import com.gartalia.vrlauncher.manager.MessageDispatcher;
import com.gartalia.vrlauncher.model.VOSearch;
import com.gartalia.vrlauncher.util.MessageHandler;
import com.valrador.vrstore.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The search screen: a search box over either the history and hot words (SearchShowupFragment) or
 * the results in four tabs (SearchResultFragment). Both pages are added once and shown or hidden.
 */
public class SearchActivity extends BaseActionBarActivity implements MessageHandler.HandlerCallback {
    /**
     * Intent extra for the tab the screen was opened from; when it is missing, tab 0 is used.
     */
    public static final String CURRENT_TAB_KEY = "current_tab_key";

    private EditText searchEdit;
    private SearchShowupFragment showupFragment;
    private SearchResultFragment resultFragment;
    private MessageHandler handler;
    /** The main tab the screen was opened from (0 panorama, 1 movie, 2 game, 3 gallery). */
    private int currentTab;
    /** The result tab of the next search; -1 (history) means the tab the screen was opened from. */
    private int lastPage = -1;
    private String searchWord;
    private int searchPage;
    /**
     * Time the latest search started, handed to the result page with its answer.
     */
    private long searchTime;

    /** Opens the search screen; params carry current_tab_key. */
    public static void start(Context context, HashMap<String, Integer> params) {
        Intent intent = new Intent(context, SearchActivity.class);
        if (params != null) {
            for (Map.Entry<String, Integer> entry : params.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        currentTab = getIntent().getIntExtra(CURRENT_TAB_KEY, 0);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(searchEdit.getText().toString());
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(searchEdit.getText().toString());
            }
        });

        handler = new MessageHandler(this);
        // Receives the dispatcher's messages, including search results; it is removed in
        // onDestroy.
        MessageDispatcher.getInstance().addHandler(handler);

        FragmentManager fm = getSupportFragmentManager();
        // After recreation both pages are restored by tag. They were added in one transaction, so
        // a missing showup page means neither exists.
        showupFragment = (SearchShowupFragment) fm.findFragmentByTag("showup");
        resultFragment = (SearchResultFragment) fm.findFragmentByTag("result");
        if (showupFragment == null) {
            showupFragment = new SearchShowupFragment();
            resultFragment = new SearchResultFragment();
            // The result page is created hidden, so its views exist when the first result arrives.
            fm.beginTransaction()
                    .add(R.id.search_content, showupFragment, "showup")
                    .add(R.id.search_content, resultFragment, "result")
                    .hide(resultFragment)
                    .commitNow();
        }
        // Hot words are requested on every create, including after recreation.
        MessageDispatcher.getInstance().requestHotWords();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageDispatcher.getInstance().removeHandler(handler);
    }

    /** The result tab the next search opens: -1 from history, 0..3 from the hot-word rows. */
    public void setLastPage(int page) {
        lastPage = page;
    }

    /** Puts the word into the search box and searches it. */
    public void setEditText(String word) {
        searchEdit.setText(word);
        searchEdit.setSelection(searchEdit.getText().length());
        search(word);
    }

    private void search(String word) {
        // A blank or all-space word starts no search.
        word = word.trim();
        if (TextUtils.isEmpty(word)) {
            return;
        }
        searchWord = word;
        // Example: opened from the movie tab (1). A history search opens result tab 1; a hot word
        // from row 2 opens tab 2. lastPage then resets, so the next typed search uses tab 1 again.
        searchPage = lastPage < 0 ? currentTab : lastPage;
        lastPage = -1;
        searchTime = System.currentTimeMillis();
        // Results are shown at once, before the answer arrives.
        showResult(true);
        MessageDispatcher.getInstance().requestSearch(word);
    }

    private void showResult(boolean show) {
        FragmentManager fm = getSupportFragmentManager();
        if (show) {
            // commitNow applies the change at once, so isVisible in onBackPressed sees the current
            // page.
            fm.beginTransaction().hide(showupFragment).show(resultFragment).commitNow();
        } else {
            fm.beginTransaction().hide(resultFragment).show(showupFragment).commitNow();
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the results returns to history first; only from history does it leave the
        // screen.
        if (resultFragment.isVisible()) {
            showResult(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Ignores other messages, and search answers that arrive before this screen has searched
        // anything.
        if (msg.what != MessageDispatcher.MSG_SEARCH || searchWord == null) {
            return;
        }
        if (msg.obj instanceof VOSearch) {
            // History is saved only when a result came back; a failure only shows a toast.
            showupFragment.saveHistory(searchWord);
            resultFragment.handleSearchResult(msg, searchWord, searchTime, searchPage);
        } else {
            Toast.makeText(this, R.string.no_network_toast, Toast.LENGTH_SHORT).show();
        }
    }
}
