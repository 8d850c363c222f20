package unnamed;

/**
 * One payment: its price in fen and its result (0 = paid).
 */
public class PayParams {

    /**
     * The price is in fen: 600 is 6 yuan.
     */
    private int payPrice;
    private int payResult;

    public PayParams(int payPrice, int payResult) {
        this.payPrice = payPrice;
        this.payResult = payResult;
    }

    public int getPayPrice() {
        return payPrice;
    }

    public int getPayResult() {
        return payResult;
    }
}
