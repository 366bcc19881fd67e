/*
 * Java bean for a group header, read and written by the Kotlin adapters through its getters and
 * setters. title and itemSize feed the short-video header, id goes to onGroupTitleCheck, and check
 * backs the header check box.
 */
package com.elmemex.cleaning.bean;

import android.graphics.drawable.Drawable;

/**
 * 分组标题：标题、说明、选中状态、分组 id、组内项数和大小。
 */
public class TitleBean_Group {
    private String title;
    private String describe;
    /**
     * This field is public, but Kotlin code reaches it as the property isCheck through isCheck()
     * and setCheck().
     */
    public boolean check;
    private int id;
    private int itemCount;
    /**
     * Stored as a long and shown through getSizeString in ShortVideoAdapter.
     */
    private long itemSize;
    private Drawable iconD;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public long getItemSize() {
        return itemSize;
    }

    public void setItemSize(long itemSize) {
        this.itemSize = itemSize;
    }

    public Drawable getIconD() {
        return iconD;
    }

    public void setIconD(Drawable iconD) {
        this.iconD = iconD;
    }
}
