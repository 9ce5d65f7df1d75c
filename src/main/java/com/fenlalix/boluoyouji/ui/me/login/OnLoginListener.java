/*
 * Callback pair that reports a login, by type with its data, and a registration.
 */
package com.fenlalix.boluoyouji.ui.me.login;

import java.util.HashMap;

public interface OnLoginListener {
    boolean onLogin(String type, HashMap<String, Object> data);

    boolean onRegister(UserInfo userinfo);
}
