// Stand-in for the Umeng push service (not served, push is not rebuilt): one push message.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public String custom;
    public String title;
    public String text;
    public String ticker;
    public String activity;
    public int builder_id;
    public Map<String, String> extra = new HashMap<String, String>();
}
