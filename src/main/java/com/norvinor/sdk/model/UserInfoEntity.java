/*
 * Mutable holder for account name, nickname, full name, ID card number, phone number and balance.
 * All of them are strings, kept exactly as set.
 */
package com.norvinor.sdk.model;

/**
 * 用户信息
 */
public class UserInfoEntity {
    private String account;
    private String nickName;
    private String fullName;
    private String idCard;
    private String phoneNum;
    /**
     * The balance is text, so any arithmetic on it needs parsing first; it is null until set.
     */
    private String money;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
