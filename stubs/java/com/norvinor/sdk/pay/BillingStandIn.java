package com.norvinor.sdk.pay;

/**
 * STAND-IN for the payment service, which is billing and not rebuilt here. It takes no money and
 * always answers that the order was not paid.
 */
public class BillingStandIn {

    /**
     * @param money 应付金额，单位为元
     * @return 是否已付款
     */
    public static boolean pay(double money) {
        return false;
    }
}
