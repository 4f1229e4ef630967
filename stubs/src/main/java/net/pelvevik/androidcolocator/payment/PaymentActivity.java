// Stand-in for the payment (billing) service, which can't be had: it answers unpaid; only a test's own call to setPaid makes it answer paid.
package net.pelvevik.androidcolocator.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    public static final String EXTRA_ORDER_ID = "net.pelvevik.androidcolocator.payment.ORDER_ID";
    public static final String EXTRA_AMOUNT = "net.pelvevik.androidcolocator.payment.AMOUNT";
    public static final String EXTRA_PAID = "net.pelvevik.androidcolocator.payment.PAID";
    public static final String EXTRA_TOKEN = "net.pelvevik.androidcolocator.payment.TOKEN";

    private static boolean paid;

    public static void setPaid(boolean paid) {
        PaymentActivity.paid = paid;
    }

    /** The answer the service gives for this order. */
    public static Intent answer(String orderId) {
        Intent data = new Intent().putExtra(EXTRA_PAID, paid);
        if (paid) {
            data.putExtra(EXTRA_TOKEN, "paid-" + orderId);
        }
        return data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, answer(getIntent().getStringExtra(EXTRA_ORDER_ID)));
        finish();
    }
}
