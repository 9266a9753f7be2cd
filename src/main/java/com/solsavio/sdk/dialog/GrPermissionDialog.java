/*
 * Asks the user to accept the user and privacy agreements before continuing. The dialog cannot be
 * cancelled, and its agreement text carries two tappable spans that each open
 * GrRegisterAgreementDialog. Its two buttons either end the process, or dismiss the dialog and
 * report acceptance through the ApiCallBack given to the constructor.
 */
package com.solsavio.sdk.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.interfaces.ApiCallBack;

public class GrPermissionDialog extends GrSmallDialog {

	private TextView title;
	private ImageView backBtn;
	private ApiCallBack<String> apiCallBack;

	public GrPermissionDialog(Activity activity, ApiCallBack<String> apiCallBack) {
		super(activity, GrR.style.gr_LoginDialog_red);
		this.apiCallBack = apiCallBack;
	}

	@Override
	public View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
		return inflater.inflate(GrR.layout.gr_permission_dialog, null);
	}
    
    private TextView loginAgreement;

	private void  setLoginAgreementText(){

		// The spans index into this fixed sentence. Characters 8 to 11 are the user-agreement
		// words and 13 to 16 the privacy-agreement words, since setSpan's end index is exclusive.
		// Changing the sentence means moving both ranges.
		SpannableStringBuilder spannableString =  new SpannableStringBuilder();

		spannableString.append("您可以阅读完整版用户协议和隐私协议");

		// Each span drops the underline and uses red #C81E28. Tapping opens
		// GrRegisterAgreementDialog with 1 for the user agreement or 2 for privacy.
		ClickableSpan userAgreementClick = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				new GrRegisterAgreementDialog(getActivity(),1,null).show();;
			}

			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
				ds.setColor(Color.parseColor("#C81E28"));
			};
		};


		spannableString.setSpan(userAgreementClick, 8, 12, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		ClickableSpan privacyClick = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				new GrRegisterAgreementDialog(getActivity(),2,null).show();;
			}

			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
				ds.setColor(Color.parseColor("#C81E28"));
			};

		};

		spannableString.setSpan(privacyClick, 13, 17, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		loginAgreement.setText(spannableString);
		// Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
		loginAgreement.setMovementMethod(LinkMovementMethod.getInstance());

	}

	@Override
	protected void initView(View view) {
		backBtn = view.findViewById(GrR.id.gr_dialog_title_bar_button_left);
		backBtn.setVisibility(View.GONE);
		loginAgreement = view.findViewById(GrR.id.gr_tv_login_agreement);
		loginAgreement.setOnClickListener(this);
		title = view.findViewById(GrR.id.gr_dialog_title_bar);
		title.setText("用户协议和隐私协议");
		// Must run after loginAgreement is looked up, since setLoginAgreementText writes into it.
		setLoginAgreementText();
	}

	@Override
	protected void update(View view) {
		// The back key cannot dismiss the dialog, so the user has to pick one of the two buttons.
		setCancelable(false);
		Button cancel = view.findViewById(GrR.id.gr_permission_cancel);
		Button ok = view.findViewById(GrR.id.gr_permission_ok);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GrPermissionDialog.this.dismiss();
				// Refusing terminates the whole process rather than only closing the dialog.
				System.exit(0);
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GrPermissionDialog.this.dismiss();
				// Acceptance is reported with code 100001 and an empty string after the dialog
				// closes.
				apiCallBack.onFinished(100001,"");
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		onStart(0.45, 0.9).setOnOutSideListener();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
