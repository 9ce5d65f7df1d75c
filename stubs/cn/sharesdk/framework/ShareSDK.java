// Stand-in for the ShareSDK share and sign-in service (replacement): the platforms, and the accounts tests set.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> platforms = new LinkedHashMap<>();
    private static final Map<String, Account> accounts = new HashMap<>();
    private static Platform.ShareParams lastShare;

    /**
     * The body is empty in this stub, so no app key or configuration is read, unlike ShareSDK's
     * initSDK.
     */
    public static void initSDK(Context context) {
    }

    public static synchronized Platform getPlatform(String name) {
        if (platforms.isEmpty()) {
            for (Platform p : new Platform[]{new QQ(), new Wechat(), new SinaWeibo()}) {
                platforms.put(p.getName(), p);
            }
        }
        return platforms.get(name);
    }

    public static Platform getPlatform(Context context, String name) {
        return getPlatform(name);
    }

    /**
     * Only QQ, WeChat and Sina Weibo exist in this stub; ShareSDK lists every platform its
     * configuration enables.
     */
    public static List<Platform> getPlatformList() {
        getPlatform(QQ.NAME);
        return new ArrayList<>(platforms.values());
    }

    /** Test hook: sign-ins and shares on this platform complete as this account (userInfo = the user fields). */
    public static synchronized void setTestAccount(String platformName, String userId, HashMap<String, Object> userInfo) {
        clearTestAccounts();
        accounts.put(platformName, new Account(userId, userInfo));
    }

    /** Test hook: no account, so every sign-in and share is cancelled. */
    public static synchronized void clearTestAccounts() {
        accounts.clear();
        platforms.clear();
        lastShare = null;
    }

    /** Test hook: what the last completed share carried. */
    public static Platform.ShareParams getLastShare() {
        return lastShare;
    }

    static synchronized Account accountOf(String platformName) {
        return accounts.get(platformName);
    }

    static void shared(Platform.ShareParams params) {
        lastShare = params;
    }

    static class Account {
        final String userId;
        final HashMap<String, Object> userInfo;

        Account(String userId, HashMap<String, Object> userInfo) {
            this.userId = userId;
            this.userInfo = userInfo == null ? new HashMap<String, Object>() : userInfo;
        }
    }
}
