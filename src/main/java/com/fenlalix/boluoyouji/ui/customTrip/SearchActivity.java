/*
 * Runs a destination search whose mode and scope (country or city) come from the launching intent
 * extras. Every text change sends a new query, and the keyword field records the newest key so
 * that a response arriving after a later keystroke is ignored and the list follows the latest
 * input. Picking a row returns it to the caller with RESULT_OK. Picking the add row goes through
 * AddSpotActivity first and returns the DestinationInfo it sends back. The list is owned here and
 * shared with the adapter, so it is cleared and refilled in place.
 */
package com.fenlalix.boluoyouji.ui.customTrip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.common.ui.AcWithHeader;
import com.fenlalix.boluoyouji.model.DestinationInfo;
import com.fenlalix.boluoyouji.net.MyStringCallBack;
import com.fenlalix.boluoyouji.net.NetWorks;
import com.fenlalix.boluoyouji.net.ParseJsonToClass;
import com.fenlalix.boluoyouji.ui.adapter.AdapterSearchResult;
import com.fenlalix.boluoyouji.utils.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 目的地搜索：searchType "1" 国家，"2" 国家内的城市，"3" 城市内的景点(末行可添加自定义景点)；
 * 选中后以 "search_result" 返回 DestinationInfo
 */
public class SearchActivity extends AcWithHeader implements AdapterSearchResult.OnListItemClickListener {
    /**
     * Request code that onActivityResult matches to the reply from AddSpotActivity.
     */
    private static final int ADD_SPOT = 1;
    private Context context;
    private EditText searchEdit;
    private RecyclerView recyclerView;
    private AdapterSearchResult adapter;
    private List<DestinationInfo> list = new ArrayList<>();
    /**
     * These defaults apply when the launcher passes no extras: country mode, with no country or
     * city scope.
     */
    private String searchType = "1";
    private String countryId = "";
    private String cityId = "";
    /**
     * The most recent key sent by destinationSearch. Each callback compares against it to drop
     * stale responses, and it is reused as the text handed to AddSpotActivity.
     */
    private String keyword = "";
    private NetWorks netWorks;

    @Override
    protected void initView() {
        context = this;
        netWorks = new NetWorks(context);
        if (getIntent().getExtras() != null) {
            searchType = getIntent().getExtras().getString("searchType", "1");
            countryId = getIntent().getExtras().getString("countryId", "");
            cityId = getIntent().getExtras().getString("cityId", "");
        }
        // Any searchType other than "1" or "2", including an unexpected value, gets the spot
        // title.
        String title = searchType.equals("1") ? "搜索国家" : searchType.equals("2") ? "搜索城市" : "搜索景点";
        setFrameView(R.layout.activity_search, R.mipmap.ic_arrow_left_white, -1, title, null);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        recyclerView = (RecyclerView) findViewById(R.id.search_result_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new AdapterSearchResult(list, context, searchType);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every edit, so typing "ab" sends a query for "a" and then one for "ab".
                // Trimming means an added trailing space sends the same key again rather than a
                // different one.
                destinationSearch(s.toString().trim());
            }
        });
        // The first query uses an empty keyword, so the list is filled before the user types
        // anything.
        destinationSearch("");
    }

    private void destinationSearch(final String key) {
        // This must be set before the request goes out, so the callback can compare its captured
        // key with the newest one.
        keyword = key;
        MyStringCallBack callBack = new MyStringCallBack(context) {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                MyToast.showToast("搜索失败", context);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // 只显示最后输入的关键字的结果
                if (!key.equals(keyword)) {
                    return;
                }
                ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
                // The list is cleared even when the status is not "00", so a failed or empty
                // search shows no stale rows. An onError, by contrast, leaves the old rows in
                // place.
                list.clear();
                if (parseJsonToClass.getStatus().equals("00")) {
                    list.addAll((List<DestinationInfo>) parseJsonToClass.getMessage());
                }
                // 景点搜索的末行为"添加目的地"
                if (searchType.equals("3")) {
                    // In spot mode this row is appended even when the query returned nothing or
                    // the key is empty, so the list is never empty in that mode. Only its name is
                    // set, to the captured key.
                    DestinationInfo add = new DestinationInfo();
                    add.setName(key);
                    list.add(add);
                }
                adapter.notifyDataSetChanged();
            }
        };
        try {
            JSONObject param = new JSONObject();
            param.put("searchType", searchType);
            param.put("keyword", key);
            // countryId and cityId are always sent, as empty strings when the launcher supplied
            // none.
            param.put("countryId", countryId);
            param.put("cityId", cityId);
            netWorks.destinationSearch(callBack, param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(int view, int position) {
        // -1 is treated as the add-spot row rather than as an index into list. In that case the
        // current keyword string is passed under "search_result".
        if (position == -1) {
            Intent intent = new Intent();
            intent.putExtra("search_result", keyword);
            intent.setClass(context, AddSpotActivity.class);
            startActivityForResult(intent, ADD_SPOT);
        } else {
            returnResult(list.get(position));
        }
    }

    private void returnResult(DestinationInfo info) {
        Intent intent = new Intent();
        intent.putExtra("search_result", info);
        setResult(RESULT_OK, intent);
        // Finishing right after setResult delivers the choice to the caller's onActivityResult.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The spot comes back under "userPoi" and is forwarded under "search_result", so the
        // caller receives it like any other choice. A cancelled add keeps this search screen open.
        if (requestCode == ADD_SPOT && resultCode == RESULT_OK && data != null) {
            returnResult((DestinationInfo) data.getSerializableExtra("userPoi"));
        }
    }
}
