package com.fenlalix.boluoyouji.ui.me.login;

/**
 * The user handed to OnLoginListener.onRegister. Nothing reads its fields yet.
 */
public class UserInfo {
}
