/*
 * Runs the checkout screen. It loads the current checkout from the server, then renders its
 * products, VAT lines, sums, addresses and remarks, and lets the user change shipping, pickup
 * time, payment, delivery address and remarks before committing the order. Each change is an
 * AsyncTask that calls a CheckoutController method behind the one shared progress dialog. On
 * success every change task starts LoadCheckoutTask, whose onPostExecute calls update() to redraw
 * the whole screen from currentCheckout. On a BackendUnavailableException a task hands backendGone
 * a fresh task of its own kind with the same arguments, because an AsyncTask instance can execute
 * only once.
 */
package de.fenmelix.alternate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import de.fenmelix.alternate.bean.CheckoutAddress;
import de.fenmelix.alternate.bean.CheckoutBean;
import de.fenmelix.alternate.bean.CheckoutPaymentType;
import de.fenmelix.alternate.bean.CheckoutPickupTime;
import de.fenmelix.alternate.bean.CheckoutProduct;
import de.fenmelix.alternate.bean.CheckoutResult;
import de.fenmelix.alternate.bean.CheckoutShippingType;
import de.fenmelix.alternate.bean.CheckoutVat;
import de.fenmelix.alternate.bean.ListingProduct;
import de.fenmelix.alternate.bean.ShippingAddressBean;
import de.fenmelix.alternate.control.CartController;
import de.fenmelix.alternate.control.CheckoutController;
import de.fenmelix.alternate.control.PriceFormatter;
import de.fenmelix.alternate.control.adapter.SelectItemAdapter;
import de.fenmelix.alternate.control.cache.ListingProductCache;
import de.fenmelix.alternate.control.loader.BackendUnavailableException;
import de.fenmelix.alternate.control.validation.CityValidator;
import de.fenmelix.alternate.control.validation.FirstnameValidator;
import de.fenmelix.alternate.control.validation.LastnameValidator;
import de.fenmelix.alternate.control.validation.StreetNoValidator;
import de.fenmelix.alternate.control.validation.StreetValidator;
import de.fenmelix.alternate.control.validation.Validator;
import de.fenmelix.alternate.control.validation.ZipValidator;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Activity holding the loaded checkout in currentCheckout and the widgets that show it. All
 * dialogs and tasks read and write this activity's fields on the UI thread, except
 * LoadCheckoutTask, which assigns currentCheckout from its background thread.
 */
public class Checkout extends AlternateActivity {

	/**
	 * Formats VAT percentages with German separators. The default number instance drops trailing
	 * zeros, so 19.0 becomes "19" and 7.5 becomes "7,5".
	 */
	private static final NumberFormat NUMBER_FORMAT = NumberFormat.getNumberInstance(Locale.GERMANY);
	/**
	 * Most recent alert dialog. While it is showing, it blocks further validation alerts and
	 * blocks sending the shipping address, so at most one such alert is up at a time.
	 */
	private AlertDialog alert;
	private EditText cityInput;
	private View container;
	/**
	 * Null until the first load finishes. A null result makes update() close the screen, so code
	 * that runs only from listeners set in update() may assume it is non-null.
	 */
	private CheckoutBean currentCheckout;
	private EditText firstnameInput;
	private RadioGroup genderRadios;
	private EditText lastnameInput;
	private SelectItemAdapter<CheckoutPaymentType> paymentItemAdapter;
	private Spinner paymentSelect;
	/**
	 * Single progress dialog shared by every task. Whichever task shows it also dismisses it, and
	 * orientation changes are blocked while it is visible.
	 */
	private ProgressDialog pd;
	private SelectItemAdapter<CheckoutPickupTime> pickupTimeItemAdapter;
	private Spinner pickupTimeSelect;
	private LinearLayout productList;
	private Dialog remarksDlg;
	private Dialog shippingAddressDlg;
	private SelectItemAdapter<CheckoutShippingType> shippingItemAdapter;
	private Spinner shippingSelect;
	/**
	 * Loading indicator shown instead of container while LoadCheckoutTask runs. update() swaps
	 * them back.
	 */
	private View spinner;
	private EditText streetAddOnInput;
	private EditText streetInput;
	private EditText streetNoInput;
	private EditText zipInput;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_checkout);
		loginRequired = true;

		init();

		// Starts in the loading state. The content stays hidden until update() has filled it.
		spinner = findViewById(R.id.checkout_spinner);
		spinner.setVisibility(View.VISIBLE);
		container = findViewById(R.id.checkout_container);
		container.setVisibility(View.GONE);

		productList = (LinearLayout) findViewById(R.id.checkout_list);

		shippingSelect = (Spinner) findViewById(R.id.checkout_shipping_select);
		shippingSelect.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int selected, long id) {
				// Setting the adapter and selection in update() can fire this listener for the
				// already chosen entry. ChangeShippingTask cancels itself when the id equals the
				// current selection, so this does not start an endless reload loop.
				CheckoutShippingType entry = (CheckoutShippingType) adapterView.getAdapter().getItem(selected);
				new ChangeShippingTask((int) entry.getId()).execute();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		pickupTimeSelect = (Spinner) findViewById(R.id.checkout_pickupTime_select);
		// Hidden until update() finds shipping type id 3 together with at least one pickup time.
		pickupTimeSelect.setVisibility(View.GONE);
		pickupTimeSelect.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int selected, long id) {
				CheckoutPickupTime entry = (CheckoutPickupTime) adapterView.getAdapter().getItem(selected);
				// Pickup time ids are passed as long, while the shipping and payment ids are cast
				// to int for their tasks.
				new ChangePickupTimeTask(entry.getId()).execute();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		paymentSelect = (Spinner) findViewById(R.id.checkout_payment_select);
		paymentSelect.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int selected, long id) {
				CheckoutPaymentType entry = (CheckoutPaymentType) adapterView.getAdapter().getItem(selected);
				new ChangePaymentTask((int) entry.getId()).execute();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		initShippingAddressDlg();
		initRemarksDlg();

		TextView gtcHint = (TextView) findViewById(R.id.checkout_gtcHint);
		// The string resource text is parsed as HTML so that its links render. LinkMovementMethod
		// then makes them tappable.
		gtcHint.setText(Html.fromHtml(gtcHint.getText().toString()));
		gtcHint.setClickable(true);
		gtcHint.setMovementMethod(LinkMovementMethod.getInstance());

		findViewById(R.id.checkout_btnSubmit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No local validation happens here. The submit button is enabled only when
				// update() found currentCheckout.isValid() true.
				new CompleteCheckoutTask().execute();
			}

		});

		pd = new ProgressDialog(this);
		// Not cancelable, so the user cannot dismiss it while a request is running. Each task
		// dismisses it itself in onPostExecute or onCancelled.
		pd.setCancelable(false);
		pd.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				disableOrientationChange();
			}

		});
		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				enableOrientationChange();
			}

		});

		// The first load is handed to doAfterLogin rather than executed directly. Every later load
		// is started by the tasks below.
		doAfterLogin(new LoadCheckoutTask());
	}

	/**
	 * Builds the delivery address dialog once and attaches a validator to each required field.
	 * streetAddOnInput gets no validator and is therefore optional.
	 */
	private void initShippingAddressDlg() {
		shippingAddressDlg = new Dialog(this);
		shippingAddressDlg.setContentView(R.layout.dlg_checkout_shipping_address);
		shippingAddressDlg.setTitle(R.string.checkout_dlg_shipping_address_title);

		firstnameInput = (EditText) shippingAddressDlg.findViewById(R.id.checkout_dlg_shipping_address_firstname);
		lastnameInput = (EditText) shippingAddressDlg.findViewById(R.id.checkout_dlg_shipping_address_lastname);
		streetInput = (EditText) shippingAddressDlg.findViewById(R.id.checkout_dlg_shipping_address_street);
		streetNoInput = (EditText) shippingAddressDlg.findViewById(R.id.checkout_dlg_shipping_address_streetNo);
		streetAddOnInput = (EditText) shippingAddressDlg.findViewById(R.id.checkout_dlg_shipping_address_streetAddOn);
		zipInput = (EditText) shippingAddressDlg.findViewById(R.id.checkout_dlg_shipping_address_zip);
		cityInput = (EditText) shippingAddressDlg.findViewById(R.id.checkout_dlg_shipping_address_city);
		genderRadios = (RadioGroup) shippingAddressDlg.findViewById(R.id.checkout_dlg_shipping_address_genderRadios);

		registerCheck(firstnameInput, new FirstnameValidator());
		registerCheck(lastnameInput, new LastnameValidator());
		registerCheck(streetInput, new StreetValidator());
		registerCheck(streetNoInput, new StreetNoValidator());
		registerCheck(zipInput, new ZipValidator());
		registerCheck(cityInput, new CityValidator());

		shippingAddressDlg.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// Refills the form from the server state each time the dialog opens, so earlier
				// edits that were never sent are discarded. With no delivery address, the form is
				// cleared.
				CheckoutAddress shippingAddress = currentCheckout.getDeliveryAddress();

				if (shippingAddress == null) {
					genderRadios.clearCheck();
					firstnameInput.setText(null);
					lastnameInput.setText(null);
					streetInput.setText(null);
					streetNoInput.setText(null);
					streetAddOnInput.setText(null);
					zipInput.setText(null);
					cityInput.setText(null);
				} else {
					// Only a salutation equal to the "mr" string selects male. Any other value
					// selects female.
					if (shippingAddress.getSalutation().equals(getResources().getString(R.string.mr))) {
						genderRadios.check(R.id.checkout_dlg_shipping_address_male);
					} else {
						genderRadios.check(R.id.checkout_dlg_shipping_address_female);
					}
					firstnameInput.setText(shippingAddress.getFirstname());
					lastnameInput.setText(shippingAddress.getLastname());
					streetInput.setText(shippingAddress.getStreet());
					streetNoInput.setText(shippingAddress.getStreetNo());
					streetAddOnInput.setText(shippingAddress.getAddOn());
					zipInput.setText(shippingAddress.getZip());
					cityInput.setText(shippingAddress.getCity());
				}
			}

		});

		shippingAddressDlg.findViewById(R.id.dlg_checkout_shipping_address_btnOK).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				validateShippingAddress();
			}

		});

		shippingAddressDlg.findViewById(R.id.dlg_checkout_shipping_address_btnRemove).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends null to remove the delivery address. The task cancels itself when there is
				// none to remove.
				new ChangeShippingAddressTask(null).execute();
				shippingAddressDlg.dismiss();
			}

		});
	}

	/**
	 * Checks the form in order: salutation first, then each required field, stopping at the first
	 * failure that raises an alert. The address is sent and the dialog closed only if no alert
	 * ended up showing. An alert still open from earlier also prevents sending.
	 */
	private void validateShippingAddress() {
		if (alert == null || !alert.isShowing()) {
			// A RadioGroup with nothing checked reports -1, so this catches a missing salutation.
			if (genderRadios.getCheckedRadioButtonId() == -1) {
				alert = new AlertDialog.Builder(ctx).setTitle(R.string.checkout_dlg_shipping_address_alert_title).setMessage(R.string.validate_salutation_bad)
						.setNeutralButton(R.string.checkout_dlg_shipping_address_alert_btn, null).show();
			}
		}

		validateShippingAddressField(firstnameInput);
		validateShippingAddressField(lastnameInput);
		validateShippingAddressField(streetInput);
		validateShippingAddressField(streetNoInput);
		validateShippingAddressField(zipInput);
		validateShippingAddressField(cityInput);

		if (alert == null || !alert.isShowing()) {
			ShippingAddressBean bean = new ShippingAddressBean();

			// The earlier check ensures a button is checked, so anything other than female maps to
			// the "mr" string.
			if (genderRadios.getCheckedRadioButtonId() == R.id.checkout_dlg_shipping_address_female) {
				bean.setSalutation(getResources().getString(R.string.mrs));
			} else {
				bean.setSalutation(getResources().getString(R.string.mr));
			}

			bean.setFirstName(firstnameInput.getText().toString());
			bean.setLastName(lastnameInput.getText().toString());
			bean.setStreet(streetInput.getText().toString());
			bean.setStreetNo(streetNoInput.getText().toString());
			bean.setAddressAddOn(streetAddOnInput.getText().toString());
			bean.setZip(zipInput.getText().toString());
			bean.setCity(cityInput.getText().toString());

			new ChangeShippingAddressTask(bean).execute();
			shippingAddressDlg.dismiss();
		}
	}

	/**
	 * Runs the check that registerCheck attached, by faking a focus loss. The view must have been
	 * registered first, or getOnFocusChangeListener() has nothing to call. For that reason
	 * streetAddOnInput is never passed here.
	 */
	private void validateShippingAddressField(View v) {
		// Once an alert is showing, later fields are not checked, so their backgrounds keep
		// whatever state they had before.
		if (alert == null || !alert.isShowing()) {
			v.getOnFocusChangeListener().onFocusChange(v, false);
		}
	}

	/**
	 * Validates the field when it loses focus. A valid value restores the normal background, and
	 * an invalid one sets the error background and shows the validator's message, unless another
	 * alert is already up.
	 */
	private void registerCheck(final EditText editor, final Validator val) {
		editor.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus does nothing. Only focus loss, real or simulated by
				// validateShippingAddressField, runs the check.
				if (!hasFocus) {
					if (val.validate(editor.getText().toString())) {
						v.setBackgroundResource(R.drawable.edit_text);
					} else {
						v.setBackgroundResource(R.drawable.edit_text_error);

						if (alert == null || !alert.isShowing()) {
							alert = new AlertDialog.Builder(ctx).setTitle(R.string.checkout_dlg_shipping_address_alert_title).setMessage(val.getValidateErrorMessage())
									.setNeutralButton(R.string.checkout_dlg_shipping_address_alert_btn, null).show();
						}
					}
				}
			}

		});
	}

	/**
	 * Builds the remarks dialog once. OK, the keyboard's Done action and Remove all close the
	 * dialog before starting ChangeRemarksTask, and Remove passes null to clear the remarks.
	 */
	private void initRemarksDlg() {
		remarksDlg = new Dialog(this);
		remarksDlg.setContentView(R.layout.dlg_checkout_remarks);
		remarksDlg.setTitle(R.string.checkout_dlg_remarks_title);

		final EditText remarksInput = (EditText) remarksDlg.findViewById(R.id.dlg_checkout_remarks_text);

		remarksDlg.findViewById(R.id.dlg_checkout_remarks_btnOK).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (remarksDlg.isShowing()) {
					remarksDlg.dismiss();
				}

				new ChangeRemarksTask(remarksInput.getText().toString()).execute();
			}

		});

		remarksDlg.findViewById(R.id.dlg_checkout_remarks_btnRemove).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (remarksDlg.isShowing()) {
					remarksDlg.dismiss();
				}

				new ChangeRemarksTask(null).execute();
			}

		});

		remarksDlg.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// Shows the stored comment each time the dialog opens, replacing any unsent text.
				remarksInput.setText(currentCheckout.getComment());
			}

		});

		remarksInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returns true only for IME_ACTION_DONE, so other editor actions keep their
				// default handling.
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (remarksDlg.isShowing()) {
						remarksDlg.dismiss();
					}

					new ChangeRemarksTask(remarksInput.getText().toString()).execute();

					handled = true;
				}
				return handled;
			}

		});
	}

	/**
	 * Redraws the whole screen from currentCheckout, called by LoadCheckoutTask once the checkout
	 * has loaded. Lists and adapters are rebuilt from scratch, and the click listeners are set
	 * again on every call.
	 */
	public void update() {
		spinner.setVisibility(View.GONE);

		if (currentCheckout == null) {
			// A null checkout ends the activity instead of showing an empty form.
			finish();
		} else {
			findViewById(R.id.checkout_btnSubmit).setEnabled(currentCheckout.isValid());

			container.setVisibility(View.VISIBLE);
			// Removes the rows from the previous update so that reloads do not stack duplicate
			// rows.
			productList.removeAllViews();

			for (CheckoutProduct cp : currentCheckout.getProducts()) {
				View itemView = getLayoutInflater().inflate(R.layout.item_checkout, null);

				// look up the cached product for price and text info,
				// products without one are not shown
				ListingProduct lp;
				// A backend failure during this lookup leaves update() at once and offers to load the
				// checkout again. Rows added so far stay until then.
				try {
					lp = ListingProductCache.findByProductId(cp.getKid());
				} catch (BackendUnavailableException e) {
					backendGone(new LoadCheckoutTask());
					return;
				}
				if (lp != null) {
					((TextView) itemView.findViewById(R.id.checkout_item_manufacturer)).setText(lp.getManufacturer());
					((TextView) itemView.findViewById(R.id.checkout_item_name)).setText(lp.getName());
					((TextView) itemView.findViewById(R.id.checkout_item_subtitle)).setText(lp.getNameAddOn());

					((TextView) itemView.findViewById(R.id.checkout_item_count)).setText("" + cp.getAmount());
					((TextView) itemView.findViewById(R.id.checkout_item_singlePrice)).setText(PriceFormatter.format(cp.getPrice()));
					((TextView) itemView.findViewById(R.id.checkout_item_totalPrice)).setText(PriceFormatter.format(cp.getPrice() * cp.getAmount()));

					Bitmap bmp = lp.getBitmap();
					ImageView imageView = ((ImageView) itemView.findViewById(R.id.checkout_item_image));
					// The placeholder image is used when the cached product has no bitmap.
					if (bmp == null) {
						imageView.setImageResource(R.drawable.no_pic_small);
					} else {
						imageView.setImageBitmap(lp.getBitmap());
					}

					View outletBadge = itemView.findViewById(R.id.checkout_item_outlet_badge);
					if (lp.isOutlet()) {
						outletBadge.setVisibility(View.VISIBLE);
					} else {
						outletBadge.setVisibility(View.GONE);
					}

					TextView stockStatusText = (TextView) itemView.findViewById(R.id.checkout_item_availability);
					stockStatusText.setText(lp.getStockStatus());
					// getStockStatusColor must return a string that Color.parseColor accepts, such
					// as "#RRGGBB", otherwise parseColor throws.
					stockStatusText.setTextColor(Color.parseColor(lp.getStockStatusColor()));

					// anzeigen von "liefern bis"
					TextView deliveryUntilText = (TextView) itemView.findViewById(R.id.checkout_item_deliveryUntil);
					String deliveryUntil = lp.getDeliveryUntil();
					deliveryUntilText.setText(deliveryUntil);
					// A null or empty value hides the view, so no blank line is left in the row.
					if (deliveryUntil != null && deliveryUntil.length() > 0) {
						deliveryUntilText.setVisibility(View.VISIBLE);
					} else {
						deliveryUntilText.setVisibility(View.GONE);
					}
					productList.addView(itemView);
				}
			}

			ViewGroup vatContainer = (ViewGroup) findViewById(R.id.checkout_vatContainer);
			vatContainer.removeAllViews();

			for (CheckoutVat cv : currentCheckout.getVats()) {
				View itemView = getLayoutInflater().inflate(R.layout.item_checkout_vat, null);
				TextView textView = (TextView) itemView.findViewById(R.id.checkout_vatitem_text);
				// Each VAT row fills the template with the German-formatted percentage. For
				// example, a rate of 19.0 is inserted as "19".
				textView.setText(String.format(getResources().getString(R.string.checkout_vat_text_template), NUMBER_FORMAT.format(cv.getVatPercentage())));
				((TextView) itemView.findViewById(R.id.checkout_vatitem_price)).setText(PriceFormatter.format(cv.getVatAmount()));

				vatContainer.addView(itemView);
			}

			// New adapters are built from the freshly loaded lists, and each adapter's
			// getSelectedPosition picks the row to select.
			shippingItemAdapter = new SelectItemAdapter<CheckoutShippingType>(ctx, currentCheckout.getShippingTypes());
			shippingSelect.setAdapter(shippingItemAdapter);
			shippingSelect.setSelection(shippingItemAdapter.getSelectedPosition());

			pickupTimeItemAdapter = new SelectItemAdapter<CheckoutPickupTime>(ctx, currentCheckout.getPickupTimes());
			pickupTimeSelect.setAdapter(pickupTimeItemAdapter);

			// Only shipping type id 3 with a non-empty pickup time list shows the pickup selector.
			// Any other shipping, no selected shipping, or an empty list hides it.
			if (currentCheckout.getSelectedShipping() != null && currentCheckout.getSelectedShipping().getId() == 3L
					&& !pickupTimeItemAdapter.isEmpty()) {
				pickupTimeSelect.setVisibility(View.VISIBLE);
				pickupTimeSelect.setSelection(pickupTimeItemAdapter.getSelectedPosition());
			} else {
				pickupTimeSelect.setVisibility(View.GONE);
			}


			paymentItemAdapter = new SelectItemAdapter<CheckoutPaymentType>(ctx, currentCheckout.getPaymentTypes());
			paymentSelect.setAdapter(paymentItemAdapter);
			// The selection is set only when payment types exist.
			if (paymentItemAdapter.getCount() > 0) {
				paymentSelect.setSelection(paymentItemAdapter.getSelectedPosition());
			}

			((TextView) findViewById(R.id.checkout_wareSum)).setText(PriceFormatter.format(currentCheckout.getWaresSum()));
			((TextView) findViewById(R.id.checkout_shippingSum)).setText(PriceFormatter.format(currentCheckout.getShippingCosts()));

            View codCostsContainer = findViewById(R.id.checkout_cod_costs_container);
            // Cash-on-delivery costs are shown only when greater than zero. Zero or a negative
            // value hides the row.
            if (currentCheckout.getCodCosts() > 0) {
                ((TextView) findViewById(R.id.checkout_cod_costs)).setText(PriceFormatter.format(currentCheckout.getCodCosts()));
                codCostsContainer.setVisibility(View.VISIBLE);
            } else {
                codCostsContainer.setVisibility(View.GONE);
            }

            View handlingFeeContainer = findViewById(R.id.checkout_handling_fee_container);
            // The handling fee follows the same rule: shown only when above zero.
            if (currentCheckout.getHandlingFee() > 0) {
                ((TextView) findViewById(R.id.checkout_handling_fee)).setText(PriceFormatter.format(currentCheckout.getHandlingFee()));
                handlingFeeContainer.setVisibility(View.VISIBLE);
            } else {
                handlingFeeContainer.setVisibility(View.GONE);
            }

			((TextView) findViewById(R.id.checkout_totalSum)).setText(PriceFormatter.format(currentCheckout.getTotalSum()));

			// The invoice address is always rendered and must be non-null, because setAddressData
			// dereferences it.
			setAddressData(findViewById(R.id.checkout_address_billing_container), currentCheckout.getInvoiceAddress());

			final CheckoutAddress shippingAddress = currentCheckout.getDeliveryAddress();
			if (shippingAddress == null) {
				findViewById(R.id.checkout_address_shipping_not_given).setVisibility(View.VISIBLE);
				findViewById(R.id.checkout_address_shipping_given).setVisibility(View.GONE);
			} else {
				findViewById(R.id.checkout_address_shipping_not_given).setVisibility(View.GONE);
				findViewById(R.id.checkout_address_shipping_given).setVisibility(View.VISIBLE);

				setAddressData(findViewById(R.id.checkout_address_shipping_given), shippingAddress);
			}

			// Safe to use currentCheckout inside the dialog, because this listener exists only
			// after an update() with a non-null checkout, and the container is hidden while a
			// reload runs.
			findViewById(R.id.checkout_address_shipping_container).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shippingAddressDlg.show();
				}

			});

			TextView remarks = ((TextView) findViewById(R.id.checkout_remarks));
			// Null or empty comments show a grey placeholder text instead of the comment in black.
			if (currentCheckout.getComment() != null && currentCheckout.getComment().length() > 0) {
				remarks.setText(currentCheckout.getComment());
				remarks.setTextColor(getResources().getColor(android.R.color.black));
			} else {
				remarks.setText(R.string.checkout_no_remarks);
				remarks.setTextColor(getResources().getColor(R.color.TextGrey));
			}

			findViewById(R.id.checkout_remarks_container).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					remarksDlg.show();
				}

			});

			// Server messages are joined one per line, so "A" and "B" become "A\nB\n". The dialog
			// can only be closed with its OK button.
			if (currentCheckout.getMessages().size() > 0) {
				StringBuilder sb = new StringBuilder();
				for (String msg : currentCheckout.getMessages()) {
					sb.append(msg);
					sb.append("\n");
				}

				final AlertDialog messagesDlg = new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.checkout_alert_message_title)
						.setMessage(sb.toString()).create();
				messagesDlg.setButton(AlertDialog.BUTTON_POSITIVE, ctx.getString(R.string.checkout_alert_message_ok_btn), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				});
				messagesDlg.show();
			}
		}
	}

	/**
	 * Copies one address into the address_* TextViews inside group. Both group and address must be
	 * non-null, and group must contain all eight views.
	 */
	private void setAddressData(View group, CheckoutAddress address) {
		((TextView) group.findViewById(R.id.address_salutation)).setText(address.getSalutation());
		((TextView) group.findViewById(R.id.address_firstname)).setText(address.getFirstname());
		((TextView) group.findViewById(R.id.address_lastname)).setText(address.getLastname());
		((TextView) group.findViewById(R.id.address_street)).setText(address.getStreet());
		((TextView) group.findViewById(R.id.address_streetNo)).setText(address.getStreetNo());
		((TextView) group.findViewById(R.id.address_addOn)).setText(address.getAddOn());
		((TextView) group.findViewById(R.id.address_zip)).setText(address.getZip());
		((TextView) group.findViewById(R.id.address_city)).setText(address.getCity());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// CompleteCheckoutTask opens the payment page with PAYPAL_REQUEST_CODE. Other codes go to
		// the superclass.
		if (requestCode == PAYPAL_REQUEST_CODE) {
			// Only RESULT_OK completes the order. Other result codes besides RESULT_CANCELED do
			// nothing here.
			if (resultCode == RESULT_OK) {
				checkoutDone();
			}

			if (resultCode == RESULT_CANCELED) {
				// Reloads the checkout after a cancelled payment so that the screen matches the
				// server state, and tells the user the payment was cancelled.
				new LoadCheckoutTask().execute();
				alert = new AlertDialog.Builder(ctx).setTitle(R.string.checkout_alert_payment_cancel_title).setMessage(R.string.checkout_alert_payment_cancel_text)
						.setNeutralButton(R.string.checkout_alert_payment_cancel_btn, null).show();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Empties the local cart and shows a confirmation. Its button closes the activity.
	 */
	private void checkoutDone() {
		CartController.clear();
		new AlertDialog.Builder(this).setTitle(R.string.checkout_complete_checkout_ok_alert_title).setMessage(R.string.checkout_complete_checkout_ok_alert_text)
				.setNeutralButton(R.string.checkout_complete_checkout_ok_alert_btn, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}

				}).show();
	}

	/**
	 * Commits the order. Unlike the change tasks, it never cancels itself beforehand, so every
	 * press of the submit button sends the order.
	 */
	private class CompleteCheckoutTask extends AsyncTask<Void, Void, CheckoutResult> {

		@Override
		protected void onPreExecute() {
			pd.setMessage(ctx.getResources().getString(R.string.checkout_complete_checkout_progress));
			pd.show();
		}

		@Override
		protected CheckoutResult doInBackground(Void... params) {
			CheckoutResult result;

			try {
				result = new CheckoutController().commitOrder();
			} catch (BackendUnavailableException e) {
				// Cancelling makes AsyncTask call onCancelled instead of onPostExecute, which
				// triggers the retry.
				cancel(true);
				result = null;
			}

			return result;
		}

		@Override
		protected void onCancelled() {
			if (pd.isShowing()) {
				try {
					// A failing dismiss throws IllegalArgumentException, which is ignored here and
					// in every task below.
					pd.dismiss();
				} catch (IllegalArgumentException e) {
				}
			}

			// No exception check is needed here, because the backend failure is the only place
			// this task is cancelled. backendGone gets a new task since this one cannot run again.
			backendGone(new CompleteCheckoutTask());
		}

		@Override
		protected void onPostExecute(CheckoutResult result) {
			if (isCancelled()) {
				onCancelled();
			} else {
				if (pd.isShowing()) {
					try {
						pd.dismiss();
					} catch (IllegalArgumentException e) {
					}
				}

				// A null result from a run that was not cancelled ends with the progress dialog
				// closed and nothing else shown.
				if (result != null) {
					if (result.isResult()) {
						// A redirection URL means the payment must finish in PaymentPaypal. The
						// outcome comes back through onActivityResult with PAYPAL_REQUEST_CODE, and only
						// RESULT_OK ends the checkout there.
						if (result.getRedirection() == null) {
							checkoutDone();
						} else {
							Intent i = new Intent(ctx, PaymentPaypal.class);
							i.putExtra("url", result.getRedirection());
							startActivityForResult(i, PAYPAL_REQUEST_CODE);
						}
					} else {
						AlertDialog dlg = new AlertDialog.Builder(ctx).setTitle(R.string.checkout_complete_checkout_error_alert_title)
								.setNeutralButton(R.string.checkout_complete_checkout_error_alert_btn, null).create();

						// The server message is shown only when it has non-whitespace content.
						// Otherwise the generic error text is used.
						if (result.getMessage() != null && result.getMessage().trim().length() > 0) {
							dlg.setMessage(result.getMessage());
						} else {
							dlg.setMessage(ctx.getResources().getString(R.string.checkout_complete_checkout_error_alert_text));
						}

						dlg.show();
					}
				}
			}
		}

	}

	/**
	 * Sends a new delivery address, or null to remove it, then reloads the checkout.
	 */
	private class ChangeShippingAddressTask extends AsyncTask<Void, Void, Void> {

		private Exception ex;
		private ShippingAddressBean shippingAddress;

		public ChangeShippingAddressTask(ShippingAddressBean shippingAddress) {
			this.shippingAddress = shippingAddress;
		}

		@Override
		protected void onPreExecute() {
			CheckoutAddress currentShippingAddress = currentCheckout.getDeliveryAddress();

			// Skips the request only when removing an address that does not exist. Any non-null
			// bean is sent, even if it matches the stored address.
			if (currentShippingAddress == null && shippingAddress == null) {
				cancel(true);
			} else {
				pd.setMessage(ctx.getResources().getString(R.string.checkout_change_shipping_address_progress));
				pd.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				CheckoutController.changeShippingAddress(shippingAddress);
			} catch (BackendUnavailableException e) {
				// Recording the exception distinguishes a backend failure from the cancel in
				// onPreExecute, which leaves ex null.
				ex = e;
				cancel(true);
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			if (pd.isShowing()) {
				try {
					pd.dismiss();
				} catch (IllegalArgumentException e) {
				}
			}

			// With ex null, the cancel came from onPreExecute because no change was needed, so no
			// retry is offered.
			if (ex != null) {
				backendGone(new ChangeShippingAddressTask(shippingAddress));
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			if (isCancelled()) {
				onCancelled();
			} else {
				if (pd.isShowing()) {
					try {
						pd.dismiss();
					} catch (IllegalArgumentException e) {
					}
				}

				// Reloads so that update() shows the address and any prices the server
				// recalculated.
				new LoadCheckoutTask().execute();
			}
		}

	}

	/**
	 * Sends the remarks text, with null or blank meaning none, then reloads the checkout.
	 */
	private class ChangeRemarksTask extends AsyncTask<Void, Void, Void> {

		private Exception ex;
		private String remarks;

		public ChangeRemarksTask(String remarks) {
			this.remarks = remarks;
		}

		@Override
		protected void onPreExecute() {
			String currentRemarks = currentCheckout.getComment();

			// Null and blank remarks on both sides are normalised to "" before comparing. For
			// example, a stored null and a new "  " count as equal and send nothing. Non-blank
			// text is not trimmed, so "abc " and "abc" differ and are sent.
			if (remarks == null || remarks.trim().length() <= 0) {
				remarks = "";
			}

			if (currentRemarks == null || currentRemarks.trim().length() <= 0) {
				currentRemarks = "";
			}

			// Equal remarks cancel the task, so pressing OK without editing makes no request.
			if (currentRemarks.equals(remarks)) {
				cancel(true);
			} else {
				pd.setMessage(ctx.getResources().getString(R.string.checkout_change_remarks_progress));
				pd.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Blank input reaches the controller as "".
				CheckoutController.changeRemarks(remarks);
			} catch (BackendUnavailableException e) {
				ex = e;
				cancel(true);
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			if (pd.isShowing()) {
				try {
					pd.dismiss();
				} catch (IllegalArgumentException e) {
				}
			}

			// A retry is offered only for a backend failure, not for the no-change cancel.
			if (ex != null) {
				backendGone(new ChangeRemarksTask(remarks));
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			if (isCancelled()) {
				onCancelled();
			} else {
				if (pd.isShowing()) {
					try {
						pd.dismiss();
					} catch (IllegalArgumentException e) {
					}
				}

				new LoadCheckoutTask().execute();
			}
		}

	}

	/**
	 * Sends the chosen payment type id, then reloads the checkout.
	 */
	private class ChangePaymentTask extends AsyncTask<Void, Void, Void> {

		private Exception ex;
		private int selectedPayment;

		public ChangePaymentTask(int selectedPayment) {
			this.selectedPayment = selectedPayment;
		}

		@Override
		protected void onPreExecute() {
			CheckoutPaymentType currentPayment = currentCheckout.getSelectedPayment();

			// An unchanged payment skips the request. This also absorbs the listener firing after
			// update() selects the current entry. With no current payment, the request is always
			// sent.
			if (currentPayment != null && selectedPayment == currentPayment.getId()) {
				cancel(true);
			} else {
				pd.setMessage(ctx.getResources().getString(R.string.checkout_change_paymenttype_progress));
				pd.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				CheckoutController.changePaymentType(selectedPayment);
			} catch (BackendUnavailableException e) {
				ex = e;
				cancel(true);
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			if (pd.isShowing()) {
				try {
					pd.dismiss();
				} catch (IllegalArgumentException e) {
				}
			}

			// ex is set only by a backend failure, so only that case offers a retry with the same
			// id.
			if (ex != null) {
				backendGone(new ChangePaymentTask(selectedPayment));
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			if (isCancelled()) {
				onCancelled();
			} else {
				if (pd.isShowing()) {
					try {
						pd.dismiss();
					} catch (IllegalArgumentException e) {
					}
				}

				// Reloads because payment can change the totals, for example the cash-on-delivery
				// costs shown by update().
				new LoadCheckoutTask().execute();
			}
		}

	}

	/**
	 * Sends the chosen pickup time id, then reloads the checkout.
	 */
	private class ChangePickupTimeTask extends AsyncTask<Void, Void, Void> {

		private Exception ex;
		private long selectedTimestamp;

		public ChangePickupTimeTask(long selectedTimestamp) {
			this.selectedTimestamp = selectedTimestamp;
		}

		@Override
		protected void onPreExecute() {
			CheckoutPickupTime currentPickupTime = currentCheckout.getSelectedPickupTime();

			// Matching the current pickup time cancels the request. With none selected yet, any id
			// is sent.
			if (currentPickupTime != null && selectedTimestamp == currentPickupTime.getId()) {
				cancel(true);
			} else {
				pd.setMessage(ctx.getResources().getString(R.string.checkout_change_pickuptime_progress));
				pd.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				CheckoutController.changePickupTime(selectedTimestamp);
			} catch (BackendUnavailableException e) {
				ex = e;
				cancel(true);
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			if (pd.isShowing()) {
				try {
					pd.dismiss();
				} catch (IllegalArgumentException e) {
				}
			}

			// A retry with the same id is offered only after a backend failure.
			if (ex != null) {
				backendGone(new ChangePickupTimeTask(selectedTimestamp));
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			if (isCancelled()) {
				onCancelled();
			} else {
				if (pd.isShowing()) {
					try {
						pd.dismiss();
					} catch (IllegalArgumentException e) {
					}
				}

				new LoadCheckoutTask().execute();
			}
		}
	}

	/**
	 * Sends the chosen shipping type id, then reloads the checkout.
	 */
	private class ChangeShippingTask extends AsyncTask<Void, Void, Void> {

		private Exception ex;
		private int selectedShipment;

		public ChangeShippingTask(int selectedShipment) {
			this.selectedShipment = selectedShipment;
		}

		@Override
		protected void onPreExecute() {
			CheckoutShippingType currentShipping = currentCheckout.getSelectedShipping();

			// An unchanged shipping type cancels the task. This stops the selection made by
			// update() from triggering another change and reload.
			if (currentShipping != null && selectedShipment == currentShipping.getId()) {
				cancel(true);
			} else {
				pd.setMessage(ctx.getResources().getString(R.string.checkout_change_shipping_progress));
				pd.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				CheckoutController.changeShippingType(selectedShipment);
			} catch (BackendUnavailableException e) {
				ex = e;
				cancel(true);
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			if (pd.isShowing()) {
				try {
					pd.dismiss();
				} catch (IllegalArgumentException e) {
				}
			}

			// A retry with the same id is offered only after a backend failure.
			if (ex != null) {
				backendGone(new ChangeShippingTask(selectedShipment));
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			if (isCancelled()) {
				onCancelled();
			} else {
				if (pd.isShowing()) {
					try {
						pd.dismiss();
					} catch (IllegalArgumentException e) {
					}
				}

				// The reload also decides whether the pickup time selector appears, since that
				// depends on the selected shipping type.
				new LoadCheckoutTask().execute();
			}
		}

	}

	/**
	 * Fetches the checkout and looks up each of its products in ListingProductCache, then lets
	 * update() draw the screen.
	 */
	private class LoadCheckoutTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Hides the content during loading, which also stops taps on the address and remarks
			// rows while currentCheckout is being replaced.
			spinner.setVisibility(View.VISIBLE);
			container.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Assigned on the background thread and read by update() in onPostExecute. A
				// failure in the loop below may leave the new checkout assigned while the screen
				// still shows the old one.
				currentCheckout = CheckoutController.getCheckout();

				if (currentCheckout != null) {
					for (CheckoutProduct cp : currentCheckout.getProducts()) {
						// The results are discarded. update() repeats the same lookups on the UI
						// thread while building the rows.
						ListingProductCache.findByProductId(cp.getKid());
					}
				}
			} catch (BackendUnavailableException e) {
				cancel(true);
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			// Always offers a retry, because a backend failure is the only thing that cancels this
			// task.
			backendGone(new LoadCheckoutTask());
		}

		@Override
		protected void onPostExecute(Void result) {
			if (isCancelled()) {
				onCancelled();
			} else {
				update();
			}
		}

	}
}
