/*
 * Drives the anti-addiction timers by advancing the main looper's clock with passTime after
 * logging in through the AppTestCase helpers, then checks when the limit-tips dialog appears.
 * assertLimitAfter checks both sides of a limit. verify fills the real-name form that some
 * accounts are shown after login; the account added with false never gets that form.
 */
package com.solsavio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.gr.sdk.addictioncheck.popupwindow.GrAgeWarnView;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * Job 19: anti-addiction timing after login (GrAddictionCheckTask driven by the looper's clock) and
 * the age-warning view on the login screen.
 */
public class AddictionCheckTest extends AppTestCase {

    /**
     * One minute in milliseconds, the unit passTime takes in these tests.
     */
    static final long MINUTE = 60_000L;
    /**
     * Id name of a view in the limit-tips dialog; a showing dialog that holds it counts as the
     * limit tips.
     */
    static final String LIMIT_TIPS = "gr_fcm_limt_confirm_btn";

    /**
     * Plays on: no limit tips 5 minutes before the given play time, the tips with the message once
     * it is reached (minutes, so that the few ms the looper's clock moves while dialogs show don't count).
     */
    private void assertLimitAfter(long minutes, String message) {
        // E.g. 90 minutes: 85 pass here, then 5 minutes and 10 s more, so the tips are checked at
        // 90 minutes 10 seconds, just past the limit.
        passTime((minutes - 5) * MINUTE);
        assertNull(showingDialogWith(LIMIT_TIPS));
        passTime(5 * MINUTE + 10_000);
        assertEquals(message, text(waitForDialogWith(LIMIT_TIPS), "gr_fcm_limt_tips_msg"));
    }

    /**
     * Waits for the real-name form, fills the name and the card number, and confirms. It returns
     * only once the form has closed, so time passed afterwards counts as play after verification.
     */
    private void verify(String idCard) {
        Dialog form = waitForDialogWith("gr_addiction_check_realname_edit");
        type(form, "gr_addiction_check_realname_edit", "张三");
        type(form, "gr_addiction_check_id_card", idCard);
        click(form, "gr_addiction_check_confirm");
        waitUntil("the form closes", () -> !form.isShowing());
    }

    @Test
    public void ageWarningOnLoginScreenThenForcedFormAndLimitAfterNinetyMinutes() {
        backend.addAccount("alice01", "secret1", true);
        Dialog login = startToLoginDialog();
        // While the login dialog shows, the age warning's content view holds the gr_txt_age_warn
        // text; after logging in it is no longer showing.
        assertTrue(GrAgeWarnView.getInstance().isShowing());
        assertEquals(string("gr_txt_age_warn"), ((TextView) GrAgeWarnView.getInstance().getContentView()).getText().toString());

        logIn(login, "alice01", "secret1");
        assertFalse(GrAgeWarnView.getInstance().isShowing());
        waitForDialogWith("gr_addiction_check_realname_edit");
        // The form is left unfilled, yet the limit still comes at 90 minutes, shown as 1.5 hours
        // in the formatted message.
        assertLimitAfter(90, String.format(string("gr_fcm_tips_hours_limt"), "1.5"));
    }

    @Test
    public void minorIsStoppedAfterOneHourOfPlayCountedFromLogin() {
        backend.addAccount("alice01", "secret1", true);
        loginAs("alice01", "secret1");
        passTime(10 * MINUTE);
        // The birth date exactly ten years ago in yyyyMMdd form goes between a six-digit prefix
        // and four more digits, giving an 18-character card number.
        String birth = LocalDate.now().minusYears(10).format(DateTimeFormatter.BASIC_ISO_DATE);
        verify("110101" + birth + "1234");
        // Ten minutes passed before verifying, so tips due 50 minutes later mark one hour from
        // login, not from verification.
        assertLimitAfter(50, string("gr_fcm_tips_0_17_years_limt"));
    }

    @Test
    public void verifiedAdultAndUncheckedAccountPlayWithoutLimit() {
        backend.addAccount("bob0001", "secret2", false);
        backend.addAccount("alice01", "secret1", true);
        loginAs("bob0001", "secret2");
        passTime(4 * 60 * MINUTE);
        assertNull(showingDialogWith("gr_addiction_check_realname_edit"));
        assertNull(showingDialogWith(LIMIT_TIPS));

        Dialog login = logoutToLoginDialog();
        assertTrue("age warning back on the login screen", GrAgeWarnView.getInstance().isShowing());
        logIn(login, "alice01", "secret1");
        verify(RealNameTest.ID_CARD);
        passTime(4 * 60 * MINUTE);
        assertNull(showingDialogWith(LIMIT_TIPS));
    }
}
