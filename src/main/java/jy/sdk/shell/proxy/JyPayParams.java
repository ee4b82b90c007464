/*
 * Payment request from the game. The product fields are fixed at construction, and the order is
 * the only mutable part, null until set.
 */
package jy.sdk.shell.proxy;

/**
 * 游戏的支付参数；jyOrder 由 AbsChannelSdk.pay 在服务端下单后填入
 */
public class JyPayParams {
    private final String productId;
    private final String productName;
    private final int totalPrice;
    private final int buyNum;
    /**
     * Null until a successful /order reply; SdkApi.pay reads its msg as the order id.
     */
    private JyOrder jyOrder;

    /**
     * @param totalPrice 总价，单位分
     */
    public JyPayParams(String productId, String productName, int totalPrice, int buyNum) {
        this.productId = productId;
        this.productName = productName;
        // Kept in fen: 600 means 6.00, which JyTest expects the trackers to report as CNY 6.0.
        this.totalPrice = totalPrice;
        this.buyNum = buyNum;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public JyOrder getJyOrder() {
        return jyOrder;
    }

    public void setJyOrder(JyOrder jyOrder) {
        this.jyOrder = jyOrder;
    }

    /**
     * 服务端下单结果，msg 为订单号
     */
    public static class JyOrder {
        /**
         * Holds the server's msg field exactly as received.
         */
        private final String msg;

        public JyOrder(String msg) {
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }
    }
}
