package com.elmemex.base.baseclass;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of a BaseSectionAdapter2 list: a header (groupData) and its items. A section starts
 * folded. groupPosition is the header's adapter position, kept by the adapter; id is the caller's
 * group key.
 */
public class SectionData<H, I> {
    private H groupData;
    private final List<I> itemData = new ArrayList<>();
    private boolean isFold = true;
    private int groupPosition;
    private int id;

    public H getGroupData() {
        return groupData;
    }

    public void setGroupData(H groupData) {
        this.groupData = groupData;
    }

    public List<I> getItemData() {
        return itemData;
    }

    public void addItem(I item) {
        itemData.add(item);
    }

    public boolean removeItem(I item) {
        return itemData.remove(item);
    }

    public boolean removeAllItem(java.util.Collection<?> items) {
        return itemData.removeAll(items);
    }

    public boolean isFold() {
        return isFold;
    }

    public void setFold(boolean fold) {
        isFold = fold;
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
