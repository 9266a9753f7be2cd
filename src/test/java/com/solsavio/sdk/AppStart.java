/*
 * A runnable entry point rather than a check. It starts the app through AppTestCase.startApp and
 * waits for the login dialog. It then prints the backend's base URL, the activity class, the last
 * URL loaded in the WebView that StartAppTest.webView finds, the recorded game events, and the
 * dialog's visible texts.
 */
package com.solsavio.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

/**
 * README's start command (not part of the test run): the backend stand-in and the app, started
 * from its launcher as a user would, until the first screen settles; prints what it shows.
 */
public class AppStart extends AppTestCase {

    @Test
    public void start() {
        System.out.println("backend stand-in: " + backend.baseUrl());
        startApp();
        Dialog login = waitForDialogWith("gr_account_login_log");
        System.out.println("activity: " + main.getClass().getName());
        System.out.println("page: " + shadowOf(StartAppTest.webView(main)).getLastLoadedUrl());
        System.out.println("game callback: " + game);
        System.out.println("dialog on screen:");
        print(login.getWindow().getDecorView(), "  ");
    }

    /**
     * Walks the view tree depth-first, printing each field as its text, or its hint in parentheses
     * when empty, and each non-empty text, marked as a button when clickable. An invisible or gone
     * view is skipped with its whole subtree. EditText is tested first because it is also a
     * TextView.
     */
    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            System.out.println(indent + "[field] " + (edit.getText().length() > 0 ? edit.getText() : "(" + edit.getHint() + ")"));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + (view.isClickable() ? "[button] " : "") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
