/*
 * Collects a free-text note and returns it to the caller under the key bikou when the header's 完成
 * button is pressed.
 */
package com.fenlalix.boluoyouji.ui.customTrip;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.common.ui.AcWithHeader;
import com.fenlalix.boluoyouji.utils.CodeSegment;

public class AddSpotInfo extends AcWithHeader {

    private EditText bikou;
    private TextView bikouNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        setFrameView(R.layout.activity_add_spot_info, R.mipmap.ic_arrow_left_white, -1, "添加详情", "完成");
        bikou = (EditText) findViewById(R.id.add_spot_info_bikou);
        bikouNum = (TextView) findViewById(R.id.add_spot_info_bikou_num);
        // Attaches a watcher from CodeSegment with the counter view and a value of 500.
        bikou.addTextChangedListener(CodeSegment.getTextWatcher(bikou, bikouNum, 500, null));
    }

    @Override
    protected void clickProcess(int id) {
        switch (id) {
            case R.id.bt_header_right:
                // Returns the text, possibly empty, with RESULT_OK; AddSpotActivity reads it under
                // request code 87.
                Intent intent = new Intent();
                intent.putExtra("bikou", bikou.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
        super.clickProcess(id);
    }
}
