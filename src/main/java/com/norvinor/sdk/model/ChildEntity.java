/*
 * Plain mutable holder for a sub-account's id and name as strings; both stay null until set, and
 * no setter checks its value.
 */
package com.norvinor.sdk.model;

/**
 * 小号
 */
public class ChildEntity {
    private String accountId;
    private String accountName;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }
}
