// Stand-in for the ShareSDK share and sign-in service (replacement): a sign-in or share completes only for a test's account, else it is cancelled.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    private final String name;
    private final String displayName;
    private final PlatformDb db = new PlatformDb();
    private boolean authValid;
    private PlatformActionListener listener;

    protected Platform(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return authValid;
    }

    /**
     * removeCookie is ignored in this stub; ShareSDK also clears the platform's web cookies when
     * it is true.
     */
    public void removeAccount(boolean removeCookie) {
        authValid = false;
        db.setUserId(null);
    }

    /** SSO or web authorization: both end the same way here. */
    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Signs in and reports the account's user info. */
    public void showUser(String account) {
        final ShareSDK.Account a = ShareSDK.accountOf(name);
        if (a != null) {
            authValid = true;
            db.setUserId(a.userId);
        }
        deliver(ACTION_USER_INFOR, a == null ? null : new HashMap<String, Object>(a.userInfo));
    }

    public void share(ShareParams params) {
        if (ShareSDK.accountOf(name) != null) {
            ShareSDK.shared(params);
            deliver(ACTION_SHARE, new HashMap<String, Object>());
        } else {
            deliver(ACTION_SHARE, null);
        }
    }

    private void deliver(final int action, final HashMap<String, Object> res) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (res != null) {
                    l.onComplete(Platform.this, action, res);
                } else {
                    l.onCancel(Platform.this, action);
                }
            }
        });
    }

    /** What is shared, under the keys title, titleUrl, text, imageUrl, imagePath, url, comment, site, siteUrl. */
    public static class ShareParams {
        private final HashMap<String, Object> params;

        public ShareParams(HashMap<String, Object> params) {
            this.params = new HashMap<>(params);
        }

        public String get(String key) {
            Object v = params.get(key);
            return v == null ? null : v.toString();
        }
    }
}
