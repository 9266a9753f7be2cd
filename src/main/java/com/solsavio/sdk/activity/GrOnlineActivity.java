/*
 * Reuses the customer-service page but takes its address from the intent instead of saved
 * settings.
 */
package com.solsavio.sdk.activity;

/**
 * Online service opened by the H5 page: extra "qqUrl" hands the QQ chat address to the system
 * (QQ) and closes; extra "53Url" loads the 53 web chat like the customer-service page.
 */
public class GrOnlineActivity extends GrOnlineServiceActivity {

    @Override
    protected String getUrl() {
        String qqUrl = getIntent().getStringExtra("qqUrl");
        // qqUrl wins when both are set; with neither, null makes the parent finish.
        return qqUrl != null ? qqUrl : getIntent().getStringExtra("53Url");
    }
}
