/*
 * Immutable pair of strings, fixed at construction and exposed only through getters.
 */
package com.norvinor.sdk.model;

/**
 * 名称和值，如VIP等级和价格
 */
public class ValueNameDomain {
    private final String name;
    private final String value;

    public ValueNameDomain(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
