/*
 * Pairs a summary list text with its result text. Both are public strings set by the constructor,
 * with plain getters and setters and no checks.
 */
package com.galvator.bohaverifyapplication;

public class Items_Summary {

    /**
     * Public, so the accessors can be bypassed.
     */
    public String summaryItemList,summaryItemResult;

    public Items_Summary(String summaryItemList, String summaryItemResult) {
        this.summaryItemList = summaryItemList;
        this.summaryItemResult = summaryItemResult;
    }

    public String getSummaryItemList() {
        return summaryItemList;
    }

    public void setSummaryItemList(String summaryItemList) {
        this.summaryItemList = summaryItemList;
    }

    public String getSummaryItemResult() {
        return summaryItemResult;
    }

    public void setSummaryItemResult(String summaryItemResult) {
        this.summaryItemResult = summaryItemResult;
    }
}
