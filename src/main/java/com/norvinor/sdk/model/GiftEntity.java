/*
 * Mutable holder for one gift pack: numeric game and gift ids, a total and a remaining count, and
 * text fields for name, content, manuals, validity and the gift code. Every field starts at 0 or
 * null until its setter runs, and no setter checks its value or the relation between the two
 * counts.
 */
package com.norvinor.sdk.model;

/**
 * 礼包
 */
public class GiftEntity {
    private int total;
    private int gameId;
    private int giftId;
    private String name;
    private String vContent;
    private String manuals;
    private int surplus;
    /**
     * Kept as the text that was set; nothing here parses or compares it as a date.
     */
    private String validDate;
    /**
     * Null until set; nothing here ties it to the remaining count.
     */
    private String giftCode;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getvContent() {
        return vContent;
    }

    public void setvContent(String vContent) {
        this.vContent = vContent;
    }

    public String getManuals() {
        return manuals;
    }

    public void setManuals(String manuals) {
        this.manuals = manuals;
    }

    public int getSurplus() {
        return surplus;
    }

    public void setSurplus(int surplus) {
        this.surplus = surplus;
    }

    public String getValidDate() {
        return validDate;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public String getGiftCode() {
        return giftCode;
    }

    public void setGiftCode(String giftCode) {
        this.giftCode = giftCode;
    }
}
