/*
 * Accumulates paged records into one list. The page index and total are plain fields that the
 * caller sets, and nothing here links them to the list size.
 */
package com.norvinor.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页加载的记录：已加载的条目、最后加载的页码和总页数
 */
public class MoneyLogList {
    private List<MoneyLogEntity> moneyList = new ArrayList<>();
    private int mPageIndex;
    private int mTotalSize;

    public List<MoneyLogEntity> getMoneyList() {
        return moneyList;
    }

    public void setMoneyList(List<MoneyLogEntity> moneyList) {
        this.moneyList = moneyList;
    }

    /**
     * Appends in arrival order with no duplicate check, so adding the same page twice repeats its
     * entries; the list is the one from the initializer or the last setMoneyList call.
     */
    public void addMoneyList(List<MoneyLogEntity> list) {
        moneyList.addAll(list);
    }

    public int getmPageIndex() {
        return mPageIndex;
    }

    public void setmPageIndex(int mPageIndex) {
        this.mPageIndex = mPageIndex;
    }

    public int getmTotalSize() {
        return mTotalSize;
    }

    public void setmTotalSize(int mTotalSize) {
        this.mTotalSize = mTotalSize;
    }
}
