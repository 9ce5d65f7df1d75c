// Stand-in for the ShareSDK share and sign-in service (replacement): the signed-in account of one platform.
package cn.sharesdk.framework;

/**
 * This stub keeps only the user id; ShareSDK's PlatformDb also holds the token and profile fields.
 */
public class PlatformDb {
    private String userId;

    public String getUserId() {
        return userId;
    }

    void setUserId(String userId) {
        this.userId = userId;
    }
}
