/*
 * One row of a money record list: a numeric amount, plus the record name, time and payment type
 * kept as display text.
 */
package com.norvinor.sdk.model;

/**
 * 爱心明细或充值记录中的一条
 */
public class MoneyLogEntity {
    private double amount;
    private String recordName;
    /**
     * Stored as ready-made text rather than a timestamp, so nothing here can compare or sort
     * entries by time.
     */
    private String timeText;
    private String payType;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getRecordName() {
        return recordName;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public String getTimeText() {
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }
}
