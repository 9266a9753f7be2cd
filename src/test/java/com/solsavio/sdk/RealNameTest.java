/*
 * Tests real-name verification in two ways. The first is the form that opens right after login for
 * an account added with the flag set to true. The second is the form reached from the account
 * center for other accounts. Checks cover the validation toasts, the truename and idcard values
 * sent to setFcm, and the status text shown in the account center. They also check that a later
 * account's form is filled from the last verification.
 */
package com.solsavio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;

import java.util.Map;

/** Job 18: real-name verification after login (check_verified) and from the account center. */
public class RealNameTest extends AppTestCase {

    /**
     * Eighteen characters, the length the form requires. substring(1) leaves 17, which triggers
     * the length toast.
     */
    static final String ID_CARD = "110101199001011234";

    private Dialog accountCenter() {
        GrAPI.getInstance().grShowAccountDialog(main);
        return waitForDialogWith("gr_personal_center_fcm_status");
    }

    @Test
    public void checkVerifiedLoginAsksForRealNameAndVerifies() {
        // The true flag makes login open the real-name form at once.
        backend.addAccount("alice01", "secret1", true);
        loginAs("alice01", "secret1");

        Dialog form = waitForDialogWith("gr_addiction_check_realname_edit");
        // The confirm button is visible and cancel is GONE, so the form offers no way to dismiss
        // it.
        assertEquals(View.VISIBLE, view(form, "gr_addiction_check_confirm").getVisibility());
        assertEquals(View.GONE, view(form, "gr_addiction_check_cancel_btn").getVisibility());
        type(form, "gr_addiction_check_realname_edit", "张三");
        type(form, "gr_addiction_check_id_card", ID_CARD);
        click(form, "gr_addiction_check_confirm");
        // The form closes only after the verification is accepted.
        waitUntil("the form closes", () -> !form.isShowing());

        Map<String, String> sent = backend.received("setFcm").get(0);
        assertEquals("张三", sent.get("truename"));
        assertEquals(ID_CARD, sent.get("idcard"));
        assertEquals("已认证", text(accountCenter(), "gr_personal_center_fcm_status"));
    }

    @Test
    public void formChecksEmptyNameAndShortIdCardAndCannotBeClosed() {
        backend.addAccount("alice01", "secret1", true);
        loginAs("alice01", "secret1");
        Dialog form = waitForDialogWith("gr_addiction_check_realname_edit");

        // An empty name is refused first. Then a name with a 17-character number is refused.
        // Neither sends a setFcm request.
        click(form, "gr_addiction_check_confirm");
        assertEquals(string("gr_real_name_not_null"), toast());
        type(form, "gr_addiction_check_realname_edit", "张三");
        type(form, "gr_addiction_check_id_card", ID_CARD.substring(1));
        click(form, "gr_addiction_check_confirm");
        assertEquals(string("gr_please_input_eighteen_idcard"), toast());
        // Back press does not close the form; it only asks the player to verify now.
        form.onBackPressed();
        idle();
        assertEquals(string("gr_please_certification_now"), toast());
        assertTrue(form.isShowing());
        assertTrue(backend.received("setFcm").isEmpty());
    }

    @Test
    public void withoutCheckVerifiedAccountCenterVerifiesAndNextFormIsPrefilled() {
        backend.addAccount("bob0001", "secret2", false);
        backend.addAccount("carol01", "secret3", false);
        loginAs("bob0001", "secret2");
        // With the flag false, login shows no form.
        assertNull(showingDialogWith("gr_addiction_check_realname_edit"));

        Dialog center = accountCenter();
        assertEquals("未认证", text(center, "gr_personal_center_fcm_status"));
        click(center, "gr_personal_center_fcm_layout");
        Dialog form = waitForDialogWith("gr_fcm_confirm_btn");
        click(form, "gr_fcm_confirm_btn");
        assertEquals(string("gr_real_name_not_null"), toast());
        type(form, "gr_realname_edit", "李四");
        type(form, "gr_idCard", ID_CARD);
        click(form, "gr_fcm_confirm_btn");
        waitUntil("verified", () -> "实名认证成功".equals(toast()));
        assertEquals("已认证", text(accountCenter(), "gr_personal_center_fcm_status"));

        // switch to another account: its form is filled from the last verification
        logIn(logoutToLoginDialog(), "carol01", "secret3");
        click(accountCenter(), "gr_personal_center_fcm_layout");
        form = waitForDialogWith("gr_fcm_confirm_btn");
        assertEquals("李四", text(form, "gr_realname_edit"));
        assertEquals("110101**********34", text(form, "gr_idCard"));
        click(form, "gr_fcm_confirm_btn");
        waitUntil("second verification", () -> backend.received("setFcm").size() == 2);
        assertEquals(ID_CARD, backend.received("setFcm").get(1).get("idcard"));
    }
}
