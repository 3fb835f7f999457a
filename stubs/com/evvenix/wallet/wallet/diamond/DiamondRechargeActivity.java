/*
 * Stand-in for the wallet module's diamond recharge screen (billing service): see RechargeActivity;
 * it always answers unpaid.
 */
package com.evvenix.wallet.wallet.diamond;

import com.evvenix.wallet.wallet.RechargeActivity;

public class DiamondRechargeActivity extends RechargeActivity {

    @Override
    protected String currency() {
        return "钻石";
    }
}
