/*
 * Default GRPay plugin that passes every payment straight to the SolsavioSDK singleton and reports
 * every method name as supported.
 */
package com.solsavio.sdk.imp;

import com.gr.sdk.control.SolsavioSDK;
import com.solsavio.sdk.bean.GrPayParams;
import com.solsavio.sdk.pluginInterface.GRPay;

public class GrSimpleDefaultPay implements GRPay
{

    @Override
    public void pay(GrPayParams grPayParams)
    {
        SolsavioSDK.getInstance().paySDK(grPayParams);
    }

    @Override
    public boolean isSupportMethod(String methodName)
    {
        return true;
    }
}
