/*
 * Shows the saved search history for one search type and lets the user clear the typed text, run a
 * new search, reuse a past entry or wipe the history. The type and status extras read in initData
 * choose which history rows GoodsSearchHisDAO loads, inserts and deletes, each time on an
 * AsyncTask. A new search or a tapped entry then either goes back to the caller with RESULT_OK
 * when type is below 3, or opens SearchResultActivity with the text and status, and the screen
 * finishes.
 */
package com.b2b.activity.home.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.b2b.R;
import com.b2b.activity.base.BaseActivity;
import com.b2b.db.GoodsSearchHisDAO;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private EditText mEtSearch;
    private Button mBtnClear;
    private ListView mListView;

    private GoodsSearchHisDAO dao;
    private ArrayAdapter<String> mAdapter;
    private List<String> mDatas = new ArrayList<String>();
    /**
     * Text of the current search, set just before insert() or a row tap, and read by the
     * background task and by the result intent.
     */
    private String mSearchContent = "";

    /**
     * History category from the type extra, 0 when absent; it also picks the result path: below 3
     * the text goes back to the caller, 3 and above it opens SearchResultActivity.
     */
    private int type;
    /**
     * Passed on unchanged to SearchResultActivity; getStringExtra gives null when the extra is
     * missing.
     */
    private String mStatus = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_history);

        initView();
        // initView runs first so that mListView exists when the task started by selectAll attaches
        // the adapter.
        initData();
    }

    private void initData(){
        dao = new GoodsSearchHisDAO(this);

        type = getIntent().getIntExtra("type", 0);
        mStatus = getIntent().getStringExtra("status");
        selectAll();
    }

    private void initView() {
        setBack(R.id.iv_search_history_back);
        mEtSearch = (EditText) findViewById(R.id.et_search_history_search);

        // Focuses the field and toggles the soft keyboard so it shows when the screen opens.
        mEtSearch.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) mEtSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        findViewById(R.id.iv_search_history_clear).setOnClickListener(this);
        findViewById(R.id.tv_search_goods_search).setOnClickListener(this);
        mBtnClear = (Button) findViewById(R.id.btn_search_history_clear);
        mBtnClear.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.lv_search_history);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_search_history_clear://清除文字
                mSearchContent = mEtSearch.getText().toString();
                if(!TextUtils.isEmpty(mSearchContent)) {
                    mEtSearch.setText("");
                }
                break;
            case R.id.tv_search_goods_search://搜索
                // Trimmed before storing, so "  abc " is saved and returned as "abc"; blank input
                // is not saved but still closes the screen with an empty text.
                mSearchContent = mEtSearch.getText().toString().trim();
                insert();
                break;
            case R.id.btn_search_history_clear://清空历史记录
                clear();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Picking a past entry does not write it to the history again.
        mSearchContent = mDatas.get(position);
        if(type<3){
            Intent intent = new Intent();
            intent.putExtra("SEARCH_CONTENT",mSearchContent);
            setResult(Activity.RESULT_OK, intent);
        }else {
            Intent intent = new Intent(SearchHistoryActivity.this, SearchResultActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("SEARCH_CONTENT", mSearchContent);
            bundle.putString("status", mStatus);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        finish();
    }

    private void selectAll(){
        new AsyncTask(){

            @Override
            protected String doInBackground(Object[] params) {
                // Replaces mDatas with the list the DAO returns; onPostExecute wraps that same
                // list in the ArrayAdapter, which is why clear() can empty mDatas and just notify.
                mDatas = dao.getAll(type);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                mAdapter = new ArrayAdapter<String>(SearchHistoryActivity.this, R.layout.list_item_search_history, mDatas);
                mListView.setAdapter(mAdapter);
                // Row taps are wired only once the data has been attached.
                mListView.setOnItemClickListener(SearchHistoryActivity.this);
            }
        }.execute();

    }

    private void insert(){

        new AsyncTask(){

            @Override
            protected String doInBackground(Object[] params) {
                if (!TextUtils.isEmpty(mSearchContent)) {
                    dao.insert(mSearchContent,type);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // Runs after the insert has finished, so the entry is stored before the screen
                // closes.
                if(type<3){
                    Intent intent = new Intent();
                    intent.putExtra("SEARCH_CONTENT",mSearchContent);
                    setResult(Activity.RESULT_OK, intent);
                }else {
                    Intent intent = new Intent(SearchHistoryActivity.this, SearchResultActivity.class);
                    intent.putExtra("SEARCH_CONTENT", mSearchContent);
                    intent.putExtra("status", mStatus);
                    startActivity(intent);
                }
                finish();
            }
        }.execute();

    }

    private void clear(){
       new AsyncTask(){

           @Override
           protected String doInBackground(Object[] params) {
               // Only rows of the current type are deleted.
               dao.deleteAll(type);
               return null;
           }

           @Override
           protected void onPostExecute(Object o) {
               // the shown list changes on the main thread only, with its notification
               mDatas.clear();
               mAdapter.notifyDataSetChanged();
           }
       }.execute();

    }
}
