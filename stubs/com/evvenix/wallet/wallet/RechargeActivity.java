/*
 * Stand-in for the wallet module's recharge screens and the billing service behind them, which
 * can't be had. The screen offers a recharge of one currency; paying always answers "unpaid" (no
 * billing service is reachable and nothing is charged or credited), and the screen closes with
 * RESULT_CANCELED and the extra "paid" = false.
 */
package com.evvenix.wallet.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public abstract class RechargeActivity extends Activity {

    public static final String EXTRA_PAID = "paid";

    /** The currency recharged here, e.g. "钻石". */
    protected abstract String currency();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView title = new TextView(this);
        title.setText(currency() + "充值");
        layout.addView(title);
        Button pay = new Button(this);
        pay.setId(android.R.id.button1);
        pay.setText("立即支付");
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(RechargeActivity.this, "支付未完成", Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_PAID, false));
                finish();
            }
        });
        layout.addView(pay);
        setContentView(layout);
    }
}
