/*
 * Holds a user's name, photo and isOpenRoom value as Strings that start as "", so unset fields
 * read empty rather than null; setters store values unchecked.
 */
package com.fenlalix.boluoyouji.model;

public class User {
    private String userName = "";
    private String photo = "";
    private String isOpenRoom = "";

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setIsOpenRoom(String isOpenRoom) {
        this.isOpenRoom = isOpenRoom;
    }
    public String getUserName() {
        return userName;
    }
    public String getPhoto() {
        return photo;
    }
    public String getIsOpenRoom() {
        return isOpenRoom;
    }
}
