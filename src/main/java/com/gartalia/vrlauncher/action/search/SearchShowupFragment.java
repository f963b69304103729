/*
 * Shows the pre-search screen with hot keywords and the local search history. Hot keywords arrive
 * through MessageDispatcher to handleMessage and fill recommendLayout. History is read from the
 * database by loadHistory and shown newest first. Tapping either kind of keyword passes it to
 * SearchActivity. saveHistory stores a keyword and rebuilds the chips, and the clear button
 * deletes every record. The handler is registered in onCreate and removed in onDestroy, so results
 * are delivered only in between.
 */
package com.gartalia.vrlauncher.action.search;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gartalia.common.util.ClassLogger;
import com.gartalia.vrlauncher.BaseFragment;
import com.gartalia.vrlauncher.datadao.DataBaseManager;
import com.gartalia.vrlauncher.datadao.SearchHisRecord;
import com.gartalia.vrlauncher.manager.MessageDispatcher;
import com.gartalia.vrlauncher.model.SearchRecommendList;
import com.gartalia.vrlauncher.util.MessageHandler;
import com.gartalia.vrlauncher.view.search.SearchHistoryFlowLayout;
import com.gartalia.vrlauncher.view.search.SearchHotkeyLayout;
import com.gartalia.vrlauncher.view.search.SearchRecommendLayout;
import com.valrador.vrstore.R;

import java.util.ArrayList;

public class SearchShowupFragment extends BaseFragment implements MessageHandler.HandlerCallback {
    private ClassLogger logger = new ClassLogger(SearchShowupFragment.class);
    private SearchActivity searchActivity;
    private View rootView;
    private SearchRecommendLayout recommendLayout;//热搜
    private LinearLayout historyContainer;//历史搜索
    private SearchHistoryFlowLayout historyLayout;//历史搜索内容
    /**
     * Wraps this fragment as its callback; the same instance is handed to the dispatcher and later
     * removed from it.
     */
    private MessageHandler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new MessageHandler(this);
        searchActivity = (SearchActivity) getActivity();
        // Registered when created so hot-keyword results (MSG_HOT_WORDS) arrive here.
        MessageDispatcher.getInstance().addHandler(handler);
    }

    /**
     * Needs historyLayout and historyContainer, so it runs only after initViews has found them.
     */
    private void loadHistory() {
        // Copied: loadAll answers an empty table with an immutable empty list, not an ArrayList.
        ArrayList<SearchHisRecord> hisRecords = new ArrayList<>(DataBaseManager.getInstance().getSearchHisDao().loadAll());
        ArrayList<String> list = new ArrayList<>();
        //将搜索记录 倒序排列
        for (int i = hisRecords.size() - 1; i >= 0; i--) {
            list.add(hisRecords.get(i).getWords());
        }
        // An empty history hides the whole section, title and clear button included.
        setHistoryVisible(list.size() > 0);
        historyLayout.setHistory(list);
        historyLayout.setOnHotkeyClickListener(hotkeyListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_showup, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        rootView.findViewById(R.id.search_history_clear).setOnClickListener(clearClickListener);
        recommendLayout = (SearchRecommendLayout) rootView.findViewById(R.id.search_recommend_containner_rl);
        historyContainer = (LinearLayout) rootView.findViewById(R.id.search_history_containner_rl);
        historyLayout = (SearchHistoryFlowLayout) rootView.findViewById(R.id.history_layout);
        // Hot and history keywords share one listener, so both act the same when tapped.
        recommendLayout.setOnHotkeyClickListener(hotkeyListener);
        loadHistory();
    }

    public void saveHistory(String str) {
        // The record keeps the keyword with the current time in milliseconds.
        SearchHisRecord record = new SearchHisRecord(str, System.currentTimeMillis());
        long i = DataBaseManager.getInstance().getSearchHisDao().insertOrReplace(record);//插入不会有重复的值
        // Before onCreateView, historyLayout is null, so only the database is written and
        // initViews shows the record later.
        logger.debug("add success:" + str + "  i:" + i);
        // The fragment is shown again rather than re-created, so the chips are rebuilt here.
        if (historyLayout != null) {
            historyLayout.clearHistory();
            loadHistory();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this the dispatcher would keep delivering hot-word messages to a destroyed
        // fragment.
        MessageDispatcher.getInstance().removeHandler(handler);
    }

    private SearchHotkeyLayout.OnHotkeyClickListener hotkeyListener = new SearchHotkeyLayout.OnHotkeyClickListener() {
        @Override
        public void onHotkeyClick(String hotkey, int pageId) {
            // Hands the tapped keyword and its page id to the hosting activity.
            searchActivity.setLastPage(pageId);
            searchActivity.setEditText(hotkey);
        }
    };

    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the clear button id is acted on; any other view using this listener does
            // nothing.
            switch (v.getId()) {
                case R.id.search_history_clear:
                    clearHistory();
                    break;
            }
        }
    };

    private void clearHistory() {
        DataBaseManager.getInstance().getSearchHisDao().deleteAll();
        // Clears the stored records and the chips, and hides the emptied section.
        historyLayout.clearHistory();
        setHistoryVisible(false);
        logger.debug("delete all search history.");
    }

    private void setHistoryVisible(boolean visible) {//历史搜索的数据
        historyContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void handleRecommendData(Message msg) {//热搜数据
        // A null payload is ignored, and an empty list is only logged, so the earlier hot keywords
        // stay on screen.
        SearchRecommendList list = (SearchRecommendList) msg.obj;
        if (list != null) {
            if (list.list != null && list.list.size() > 0) {
                recommendLayout.setSearchKeys(list.list);
            } else {
                logger.debug("handle Recommend Data error:");
            }
        }
    }

    /**
     * handle the Message from MessageDispatcher
     */
    @Override
    public void handleMessage(Message msg) {
        // Message types other than MSG_HOT_WORDS are ignored.
        switch (msg.what) {
            case MessageDispatcher.MSG_HOT_WORDS://热搜结果
                handleRecommendData(msg);//获取热搜词汇
                break;
        }
    }
}
