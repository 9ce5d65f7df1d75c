/*
 * Shows a three-column grid of countries, fetched through the destination search with an empty
 * keyword, and hands the chosen country to CustomCityActivity. A country can come from tapping a
 * grid cell or from SearchActivity opened in country mode, whose reply arrives in
 * onActivityResult. Both paths end in startCustomCity, which passes the DestinationInfo under
 * "search_result" and then closes this screen. countryList is shared by reference with the
 * adapter, so it is changed in place and the adapter is notified rather than replaced.
 */
package com.fenlalix.boluoyouji.ui.customTrip;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.common.ui.AcWithHeader;
import com.fenlalix.boluoyouji.model.DestinationInfo;
import com.fenlalix.boluoyouji.net.MyStringCallBack;
import com.fenlalix.boluoyouji.net.NetWorks;
import com.fenlalix.boluoyouji.net.ParseJsonToClass;
import com.fenlalix.boluoyouji.ui.adapter.AdapterSearchHot;
import com.fenlalix.boluoyouji.utils.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 制作路线：选择国家，再到 CustomCityActivity 安排城市
 */
public class CustomTripActivity extends AcWithHeader implements AdapterSearchHot.OnListItemClickListener {
    /**
     * Request code that lets onActivityResult recognise the reply from SearchActivity.
     */
    private static final int SEARCH_COUNTRY = 1;
    private Context context;
    private RecyclerView recyclerView;
    private AdapterSearchHot adapter;
    /**
     * This is the same list instance handed to AdapterSearchHot; assigning a new list here instead
     * of clearing and refilling it would leave the adapter showing the old data.
     */
    private List<DestinationInfo> countryList = new ArrayList<>();

    @Override
    protected void initView() {
        context = this;
        setFrameView(R.layout.activity_custom_trip, R.mipmap.ic_arrow_left_white, -1, "选择国家", null);
        findViewById(R.id.custom_trip_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // "1" opens SearchActivity in country mode, matching the searchType that
                // getCountries sends.
                intent.putExtra("searchType", "1");
                intent.setClass(context, SearchActivity.class);
                startActivityForResult(intent, SEARCH_COUNTRY);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.custom_trip_hot);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        adapter = new AdapterSearchHot(countryList, context);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // Runs after the adapter is attached, so the response has an adapter to refresh.
        getCountries();
    }

    private void getCountries() {
        MyStringCallBack callBack = new MyStringCallBack(context) {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                MyToast.showToast("获取国家失败", context);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
                // Only a "00" status replaces the list; any other status leaves the grid as it was
                // and shows no message.
                if (parseJsonToClass.getStatus().equals("00")) {
                    countryList.clear();
                    countryList.addAll((List<DestinationInfo>) parseJsonToClass.getMessage());
                    adapter.notifyDataSetChanged();
                }
            }
        };
        try {
            JSONObject param = new JSONObject();
            param.put("searchType", "1");
            // An empty keyword requests the whole country set rather than a filtered one.
            param.put("keyword", "");
            new NetWorks(context).destinationSearch(callBack, param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(int view, int position) {
        // position indexes countryList directly, so this relies on the adapter showing exactly
        // that list in the same order.
        startCustomCity(countryList.get(position));
    }

    private void startCustomCity(DestinationInfo country) {
        Intent intent = new Intent();
        intent.putExtra("search_result", country);
        intent.setClass(context, CustomCityActivity.class);
        startActivity(intent);
        // Because this screen finishes here, Back from CustomCityActivity does not return to the
        // country picker.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search (not RESULT_OK) or a null intent leaves this screen open with nothing
        // chosen.
        if (requestCode == SEARCH_COUNTRY && resultCode == RESULT_OK && data != null) {
            startCustomCity((DestinationInfo) data.getSerializableExtra("search_result"));
        }
    }
}
