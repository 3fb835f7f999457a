/*
 * Stand-in for the wallet module's gold recharge screen (billing service): see RechargeActivity;
 * it always answers unpaid.
 */
package com.evvenix.wallet.wallet.gold;

import com.evvenix.wallet.wallet.RechargeActivity;

public class GoldRechargeActivity extends RechargeActivity {

    @Override
    protected String currency() {
        return "金币";
    }
}
