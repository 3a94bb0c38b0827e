/*
 * Thread that builds the purchase confirmation dialog for the item IapController.instance selects
 * by itemType and itemIndex. Texts come from the item's PurchaseProfile and are overridden first
 * for WAP billing, then for legacy mode. The chosen layout then decides which views are filled,
 * the text width, the line limits and whether a terms button is wired. The dialog replaces
 * IapController.instance.screen, and its listeners each receive this task. If the message or
 * either button text is null, billing launches directly instead.
 */
package com.solsatra.android2d.iap;

import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solsatra.android.ANMP.GloftLBCR.R;
import com.solsatra.android2d.iap.billing.PurchaseProfile;
import com.solsatra.android2d.iap.utils.PurchaseInfo;
import com.solsatra.android2d.iap.utils.ResourceUtils;

final class DialogShowTask extends Thread {
	private int payType;
	private String payParam;
	final long startTime;

	DialogShowTask(int type, String param, long time) {
		super();
		this.payType = type;
		this.payParam = param;
		this.startTime = time;
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void run() {
		// The item is taken from the catalog list for the lowercased itemType, at position
		// itemIndex.
		PurchaseInfo item = (PurchaseInfo) IapController.instance.storeData.catalog
				.getItems(
						IapController.instance.itemType.toLowerCase()).get(
						IapController.instance.itemIndex);

		PurchaseProfile profile = item.getProfile();

		String message = profile.getPurchaseConfirmText();
		String okButtonText = profile.getOkText();
		String cancelButtonText = profile.getLaterText();

		String title = IapController.instance.storeData.catalog
				.getText("tnc_title");

		// For WAP billing the message becomes the payment-selection title, and the buttons use
		// generic OK and cancel strings.
		String paymentType = IapController.getItemCategory(this.payType,
				this.payParam);
		boolean isWapBilling = IapController.isWapBilling(paymentType);
		ResourceUtils.getString(R.string.k_WAPCCBilling);

		if (isWapBilling) {
			message = ResourceUtils.getString(R.string.title_payment_selection);
			okButtonText = ResourceUtils.getString(R.string.btn_ok);
			cancelButtonText = ResourceUtils.getString(R.string.btn_canel);
		}

		// Applied after WAP billing, so the legacy button texts win when both hold.
		if (IapController.legacyMode) {
			profile.getHintWp8Text();
			profile.getSendSmsWp8Text();
			profile.getPhoneAccountNotificationWp8Text();
			okButtonText = profile.getConfirmWp8Text();
			cancelButtonText = profile.getBackWp8Text();
		}

		// replace throws on null, so it runs only on a non-null message. Example: "Buy|\n1 gem" with a
		// literal backslash-n becomes "Buy", a line break, "1 gem".
		if (message != null) {
			message = message.replace("|", "");
			message = message.replace("\\n", System.getProperty("line.separator"));
		}

		// All three texts must be non-null; a single null goes to the final else branch.
		if (message != null && okButtonText != null && cancelButtonText != null) {
			int layoutId = IapController.getConfirmationLayout(item);
			int maxLines;
			// Configuration orientation 1 is portrait, which allows 10 lines; landscape allows 7.
			if (ResourceUtils.getContext().getResources().getConfiguration().orientation == 1) {
				maxLines = 10;
			} else {
				maxLines = 7;
			}
			IapController.instance.screen = null;
			IapController.instance.screen = new javax.microedition.lcdui.n(IapController.instance.activity);
			// Feature 1 is Window.FEATURE_NO_TITLE, which must be requested before setContentView.
			IapController.instance.screen.requestWindowFeature(1);
			IapController.instance.screen.setContentView(layoutId);
			// The two sp layouts get a scrolling detail view instead of the WAP selection swap.
			if (layoutId != R.layout.iap_layout_osconfirmation_sp
					&& layoutId != R.layout.iap_layout_osconfirmation_sp_directiap) {
				if (isWapBilling) {
					// payment method selection replaces the confirmation layout
					IapController.instance.screen.setContentView(R.layout.iap_layout_osselection_cc);
					IapController.instance.screen.findViewById(R.id.RadioGroup1);
					RadioButton creditCardButton = (RadioButton) IapController.instance.screen
							.findViewById(R.id.RadioButton1);
					RadioButton payPalButton = (RadioButton) IapController.instance.screen
							.findViewById(R.id.RadioButton2);
					RadioButton amazonButton = (RadioButton) IapController.instance.screen
							.findViewById(R.id.RadioButton3);
					// Supported methods are labelled and checked in the order PayPal, Amazon,
					// credit card, so credit card is checked last when it is supported.
					// Unsupported ones get visibility 8, View.GONE.
					if (item.supportsPayment(ResourceUtils.getString(R.string.k_WAPPayPalBilling))) {
						payPalButton.setText("PayPal");
						payPalButton.setChecked(true);
					} else {
						payPalButton.setVisibility(8);
					}
					if (item.supportsPayment(ResourceUtils.getString(R.string.k_WAPAmazonBilling))) {
						amazonButton.setText("Amazon");
						amazonButton.setChecked(true);
					} else {
						amazonButton.setVisibility(8);
					}
					if (item.supportsPayment(ResourceUtils.getString(R.string.k_WAPCCBilling))) {
						creditCardButton.setText(ResourceUtils.getString(R.string.credit_card));
						creditCardButton.setChecked(true);
						// Both branches set the selection layout, so the checks below treat the
						// dialog as that layout.
						layoutId = R.layout.iap_layout_osselection_cc;
					} else {
						creditCardButton.setVisibility(8);
						layoutId = R.layout.iap_layout_osselection_cc;
					}
				}
			} else {
				TextView detailView = (TextView) IapController.instance.screen.findViewById(R.id.textView2);
				detailView.setMaxLines(maxLines);
				detailView.setTextSize(16.0F);
				detailView.setMovementMethod(ScrollingMovementMethod.getInstance());
				String detailText = profile.getPurchaseConfirmBelowButtonsText();
				// This text skips the earlier removal of | and conversion of backslash-n.
				message = profile.getPurchaseConfirmAboveButtonsText();
				detailView.setText(detailText);
			}
			// Not cancelable, so back and outside touches do not close it by themselves; keys go
			// to ConfirmKeyListener.
			IapController.instance.screen.setCancelable(false);
			IapController.instance.screen.setTitle(null);
			// In these layouts button1 is cancel and button2 is OK.
			Button cancelButton = (Button) IapController.instance.screen.findViewById(R.id.button1);
			Button okButton = (Button) IapController.instance.screen.findViewById(R.id.button2);
			cancelButton.setTextSize(16.0F);
			okButton.setTextSize(16.0F);
			TextView messageView = (TextView) IapController.instance.screen.findViewById(R.id.textView1);
			LinearLayout textLayout = (LinearLayout) IapController.instance.screen.findViewById(R.id.TextLayout);
			int width = ((WindowManager) ResourceUtils.getContext().getSystemService("window"))
					.getDefaultDisplay().getWidth();
			ViewGroup.LayoutParams layoutParams = textLayout.getLayoutParams();
			// This applies only to screens wider than 700 pixels in landscape. The text area takes
			// 70% of the width, or 90% for the germany and two directiap layouts; for example,
			// 1280 gives 896 or 1152.
			if (width > 700 && ResourceUtils.getContext().getResources().getConfiguration().orientation == 2) {
				if (layoutId != R.layout.iap_osconfirmation_germany
						&& layoutId != R.layout.iap_layout_osconfirmation_directiap
						&& layoutId != R.layout.iap_layout_osconfirmation_sp_directiap) {
					layoutParams.width = width * 70 / 100;
				} else {
					layoutParams.width = width * 90 / 100;
				}
			}
			if (!isWapBilling) {
				String directIapFlag = item.getDirectIapFlag();
				// A flag other than null or "0" swaps in the direct-IAP text, but not in the sp
				// layouts and only if that text is non-empty. Here only | is removed.
				if (directIapFlag != null && !directIapFlag.equals("0")
						&& layoutId != R.layout.iap_layout_osconfirmation_sp_directiap
						&& layoutId != R.layout.iap_layout_osconfirmation_sp) {
					String directIapText = profile.getDirectIapPurchaseConfirmText();
					if (!TextUtils.isEmpty(directIapText)) {
						message = directIapText.replace("|", "");
					}
				}
			}
			// The germany and two directiap layouts cap the message at 5 lines; the others use the
			// orientation limit.
			if (layoutId != R.layout.iap_osconfirmation_germany
					&& layoutId != R.layout.iap_layout_osconfirmation_directiap
					&& layoutId != R.layout.iap_layout_osconfirmation_sp_directiap) {
				messageView.setMaxLines(maxLines);
			} else {
				messageView.setMaxLines(5);
			}
			messageView.setTextSize(16.0F);
			messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
			messageView.setText(message);
			okButton.setText(okButtonText);
			cancelButton.setText(cancelButtonText);
			if (IapController.legacyMode) {
				IapController.prepareLegacyDialog();
			}
			okButton.setOnClickListener(new ConfirmClickListener(this, isWapBilling,
					R.id.RadioButton1, R.id.RadioButton2, R.id.RadioButton3));
			cancelButton.setOnClickListener(new CancelClickListener(this));
			IapController.instance.screen.setOnKeyListener(new ConfirmKeyListener(this));
			if (layoutId == R.layout.iap_osconfirmation_germany
					|| layoutId == R.layout.iap_layout_osconfirmation_directiap
					|| layoutId == R.layout.iap_layout_osconfirmation_sp_directiap) {
				Button termsButton = (Button) IapController.instance.screen.findViewById(R.id.btnTnC);
				String directIapFlag = item.getDirectIapFlag();
				String termsTitle;
				// Short-circuiting fetches direct_iap_tnc_title only when the flag is set. A null
				// or "0" flag, or an empty title, falls back to tnc_title.
				if (directIapFlag == null || directIapFlag.equals("0")
						|| TextUtils.isEmpty(termsTitle = IapController.instance.storeData.catalog
								.getText("direct_iap_tnc_title"))) {
					termsTitle = title;
				}
				termsButton.setText(termsTitle.replace("|", ""));
				IapController.dialogShown = false;
				termsButton.setOnClickListener(new TermsClickListener(this));
			}
		} else {
			// Any null text skips the dialog, and billing starts for the current item with 0 as
			// the last argument.
			IapController.launchBilling(IapController.instance.itemIndex,
					IapController.instance.itemType, 0L);
		}
	}
}
