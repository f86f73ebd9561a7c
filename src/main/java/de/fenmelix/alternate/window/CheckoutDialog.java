/*
 * Loads the user's current order from the backend once login is done, shows it, and lets the user
 * change the shipping type, pickup time, payment type, delivery address and remarks before placing
 * the order. Each change is an AsyncTask that skips itself in onPreExecute when nothing differs
 * from currentCheckout. Otherwise it sends the change through CheckoutController in the background
 * and then starts LoadCheckoutTask, which fetches the checkout again and calls update() to redraw
 * everything. All tasks share one progress dialog, pd, and the one alert field, which also serves
 * as the failure flag for address validation. When the backend is unavailable, a task cancels
 * itself and hands a fresh copy of itself to backendGone. Submitting either finishes at once or
 * opens a PayPalDialog, whose success ends the checkout and whose cancel reloads it.
 */
package de.fenmelix.alternate.window;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.Spanned;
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

import de.fenmelix.alternate.Alternate;
import de.fenmelix.alternate.AlternateActivity;
import de.fenmelix.alternate.R;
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
import de.fenmelix.alternate.constants.Dialogs;
import de.fenmelix.alternate.control.CartController;
import de.fenmelix.alternate.control.CheckoutController;
import de.fenmelix.alternate.control.HTMLContentHelper;
import de.fenmelix.alternate.control.PriceFormatter;
import de.fenmelix.alternate.control.StaticContentLinkSpan;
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
import de.fenmelix.alternate.view.DialogTitleView;

import java.text.NumberFormat;
import java.util.Locale;

public class CheckoutDialog extends AlternateDialog {
	/**
	 * Formats VAT percentages with German separators, e.g. 19.0 becomes "19" and 7.5 becomes
	 * "7,5". It is only used inside update(), which runs on the UI thread.
	 */
	private static final NumberFormat NUMBER_FORMAT = NumberFormat.getNumberInstance(Locale.GERMANY);

	/**
	 * Holds the checkout last fetched by LoadCheckoutTask and stays null until then. The change
	 * tasks' onPreExecute methods and both show listeners dereference it without a null check, so
	 * they rely on a load having finished first.
	 */
	private CheckoutBean currentCheckout;
	/**
	 * Product rows are built only on the first update that gets through its product loop. A later
	 * reload does not rebuild them. If the loop aborts on a backend error, this stays false and
	 * the next update clears and rebuilds the list.
	 */
	private boolean productsLoaded = false;

	/**
	 * Loading indicator and main content, toggled against each other. The constructor hides the
	 * content with GONE, LoadCheckoutTask hides it with INVISIBLE so its space is kept, and
	 * update() shows it.
	 */
	private View spinner;
	private View container;
	private DialogTitleView dialogTitle;
	private LinearLayout productList;
	private Spinner shippingSelect;
	/**
	 * The three select adapters are replaced with new ones on every update(), built from the lists
	 * in currentCheckout.
	 */
	private SelectItemAdapter<CheckoutShippingType> shippingItemAdapter;
	private Spinner pickupTimeSelect;	
	private SelectItemAdapter<CheckoutPickupTime> pickupTimeItemAdapter;
	private Spinner paymentSelect;
	private SelectItemAdapter<CheckoutPaymentType> paymentItemAdapter;

	/**
	 * Both sub-dialogs are created once in the constructor and reused. Their show listeners refill
	 * the inputs from currentCheckout each time they open.
	 */
	private Dialog shippingAddressDlg;
	private Dialog remarksDlg;

	private Context context;
	/**
	 * One progress dialog shared by every task. It is not cancelable, so the user cannot dismiss
	 * it while a request runs. Each task sets its own message before showing it.
	 */
	private ProgressDialog pd;

	/**
	 * The alert shown most recently, whether from validation, a failed field check or a cancelled
	 * payment. Code that checks alert.isShowing() uses it so that only one alert is open at a time
	 * and no address is saved while one is open.
	 */
	private AlertDialog alert;

	// shipping address
	private EditText streetInput;
	private EditText streetNoInput;
	private EditText streetAddOnInput;
	private EditText cityInput;
	private EditText zipInput;
	private EditText firstnameInput;
	private EditText lastnameInput;

	// gender
	private RadioGroup genderRadios;

	/**
	 * Builds the main view with only the loading indicator visible and wires every listener. The
	 * checkout itself is loaded later, from the login callback.
	 */
	public CheckoutDialog(final Context context) {
		super(context);

		setContentView(R.layout.dlg_checkout);
		this.context = context;

		dialogTitle = (DialogTitleView) findViewById(R.id.dlg_checkout_title);
		spinner = findViewById(R.id.checkout_spinner);
		spinner.setVisibility(View.VISIBLE);
		container = findViewById(R.id.checkout_container);
		container.setVisibility(View.GONE);

		productList = (LinearLayout) findViewById(R.id.checkout_list);
		shippingSelect = (Spinner) findViewById(R.id.checkout_shipping_select);
		// update() sets a new adapter and selection after every reload, and this can fire the
		// listener with the entry that is already selected. ChangeShippingTask cancels itself when
		// the id equals the current shipping, so a reload does not trigger a further change.
		shippingSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int selected, long arg3) {
				CheckoutShippingType entry = (CheckoutShippingType) arg0.getAdapter().getItem(selected);
				new ChangeShippingTask((int) entry.getId()).execute();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		
		// The left title action closes the checkout without sending anything.
		dialogTitle.setOnLeftTitleClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckoutDialog.this.dismiss();
			}
		});
		
		pickupTimeSelect = (Spinner) findViewById(R.id.checkout_pickupTime_select);
		// Hidden until update() finds shipping type 3 selected together with a non-empty pickup
		// list.
		pickupTimeSelect.setVisibility(View.GONE);
		pickupTimeSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int selected, long arg3) {
				CheckoutPickupTime entry = (CheckoutPickupTime) arg0.getAdapter().getItem(selected);
				// Same rule as the shipping listener: ChangePickupTimeTask skips an id equal to
				// the currently selected pickup time.
				new ChangePickupTimeTask(entry.getId()).execute();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		paymentSelect = (Spinner) findViewById(R.id.checkout_payment_select);
		paymentSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int selected, long arg3) {
				CheckoutPaymentType entry = (CheckoutPaymentType) arg0.getAdapter().getItem(selected);
				// Same rule as the shipping listener: ChangePaymentTask skips an id equal to the
				// currently selected payment type.
				new ChangePaymentTask((int) entry.getId()).execute();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// Both sub-dialogs are built before any checkout exists. They read currentCheckout only
		// once they are shown.
		initShippingAddressDlg();
		initRemarksDlg();

		TextView gtcHint = (TextView) findViewById(R.id.checkout_gtcHint);
		// The hint contains link spans. The LinkMovementMethod set below lets those spans react to
		// taps inside the TextView.
		buildCheckoutHint(gtcHint);
		gtcHint.setClickable(true);
		gtcHint.setMovementMethod(LinkMovementMethod.getInstance());

		// The button and the right title action share one listener, and update() enables or
		// disables both from currentCheckout.isValid().
		findViewById(R.id.checkout_btnSubmit).setOnClickListener(this.checkoutSubmitClick);
		// checkoutSubmitClick is a field initializer. It runs before the constructor body, so the
		// listener is already set here even though it is declared further down.
		dialogTitle.setOnRightTitleClickListener(checkoutSubmitClick);

		pd = new ProgressDialog(context);
		pd.setCancelable(false);

		Alternate app = (Alternate) context.getApplicationContext();
		// The first LoadCheckoutTask is started only from this callback. Until it finishes, only
		// the loading indicator is visible.
		app.doAfterLogin(context, new LoginDialog.OnLoggedInListener() {
			@Override
			public void onLoggedIn(Context c) {
				new LoadCheckoutTask().execute();
			}
		});
	}

	@Override
	protected int getDialogId() {
		return Dialogs.CHECKOUT;
	}

	/**
	 * Builds the delivery-address form. Each required field gets a focus-out validator through
	 * registerCheck; the street add-on gets none and so is optional. OK runs
	 * validateShippingAddress, and Remove sends a null address.
	 */
	private void initShippingAddressDlg() {
		shippingAddressDlg = new Dialog(context);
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

		shippingAddressDlg.setOnShowListener(new OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				CheckoutAddress shippingAddress = currentCheckout.getDeliveryAddress();

				// With no delivery address, every input and the gender choice are cleared, so
				// values typed earlier and not saved do not reappear.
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
					// Any salutation other than the R.string.mr text selects the female radio
					// button.
					if (shippingAddress.getSalutation().equals(context.getResources().getString(R.string.mr))) {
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
				// Remove sends null. ChangeShippingAddressTask skips itself when there is no
				// address to remove either.
				new ChangeShippingAddressTask(null).execute();
				shippingAddressDlg.dismiss();
			}
		});
	}

	/**
	 * Uses the alert as a failure flag. The gender is checked first, then each required field in
	 * form order, and a field is checked only while no alert is open. Example: with a gender
	 * picked and a bad zip, the zip listener marks the field and opens an alert, city is skipped,
	 * and the final check finds the alert showing, so nothing is saved and the form stays open.
	 * With no gender picked, the gender alert blocks every field check.
	 */
	private void validateShippingAddress() {
		if (alert == null || !alert.isShowing()) {
			if (genderRadios.getCheckedRadioButtonId() == -1) {
				alert = new AlertDialog.Builder(context).setTitle(R.string.checkout_dlg_shipping_address_alert_title).setMessage(R.string.validate_salutation_bad)
						.setNeutralButton(R.string.checkout_dlg_shipping_address_alert_btn, null).show();
			}
		}

		validateShippingAddressField(firstnameInput);
		validateShippingAddressField(lastnameInput);
		validateShippingAddressField(streetInput);
		validateShippingAddressField(streetNoInput);
		validateShippingAddressField(zipInput);
		validateShippingAddressField(cityInput);

		// Reached with no alert open only when the gender and every required field passed, so the
		// gender radio is never unset here.
		if (alert == null || !alert.isShowing()) {
			ShippingAddressBean bean = new ShippingAddressBean();

			// The female radio maps to the R.string.mrs text and anything else to R.string.mr, the
			// same pair the show listener compares against.
			if (genderRadios.getCheckedRadioButtonId() == R.id.checkout_dlg_shipping_address_female) {
				bean.setSalutation(context.getResources().getString(R.string.mrs));
			} else {
				bean.setSalutation(context.getResources().getString(R.string.mr));
			}
			
			bean.setFirstName(firstnameInput.getText().toString());
			bean.setLastName(lastnameInput.getText().toString());
			bean.setStreet(streetInput.getText().toString());
			bean.setStreetNo(streetNoInput.getText().toString());
			bean.setAddressAddOn(streetAddOnInput.getText().toString());
			bean.setZip(zipInput.getText().toString());
			bean.setCity(cityInput.getText().toString());

			new ChangeShippingAddressTask(bean).execute();
			// The form closes right away. The progress dialog and the reload come from the task.
			shippingAddressDlg.dismiss();
		}
	}

	private void validateShippingAddressField(View v) {
		if (alert == null || !alert.isShowing()) {
			// Runs the field's focus listener by hand, as if focus had just left, so the check and
			// its error alert match what the user sees when leaving the field. The field must have
			// been passed to registerCheck first, or there is no listener to call. Nothing is
			// checked while an alert is showing, so only the first failing field is reported.
			v.getOnFocusChangeListener().onFocusChange(v, false);
		}
	}

	/**
	 * Validates on focus loss and sets the field background to the normal or error drawable. The
	 * error alert opens only if no alert is already showing, so moving through several bad fields
	 * does not stack alerts. validateShippingAddressField calls this same listener directly.
	 */
	private void registerCheck(final EditText editor, final Validator val) {
		editor.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (val.validate(editor.getText().toString())) {
						v.setBackgroundResource(R.drawable.edit_text);
					} else {
						v.setBackgroundResource(R.drawable.edit_text_error);
						if (alert == null || !alert.isShowing()) {
							alert = new AlertDialog.Builder(CheckoutDialog.this.context).setTitle(R.string.checkout_dlg_shipping_address_alert_title)
									.setMessage(val.getValidateErrorMessage()).setNeutralButton(R.string.checkout_dlg_shipping_address_alert_btn, null).show();
						}
					}
				}
			}
		});
	}

	/**
	 * Builds the remarks editor. The OK button, the keyboard's Done action and Remove each close
	 * the dialog before starting ChangeRemarksTask, so the progress dialog appears over the
	 * checkout. Remove sends null, which the task turns into "".
	 */
	private void initRemarksDlg() {
		remarksDlg = new Dialog(context);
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

		remarksDlg.setOnShowListener(new OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// Refilled on each show, so text typed and then abandoned by closing the dialog
				// without OK is discarded.
				remarksInput.setText(currentCheckout.getComment());
			}
		});

		remarksInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action is consumed. Returning false for other actions leaves them
				// to the default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (remarksDlg.isShowing()) {
						remarksDlg.dismiss();
					}
					new ChangeRemarksTask(remarksInput.getText().toString()).execute();
				} else {
					return false;
				}
				return true;
			}
		});
	}
	
	/**
	 * Starts the order submission. There is no same-state check, so each tap sends a new commit.
	 */
	private View.OnClickListener checkoutSubmitClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			new CompleteCheckoutTask().execute();
		}
	};

	/**
	 * Redraws everything from currentCheckout, and a null checkout closes the dialog. Submit, as
	 * button and as title action, is enabled only while the checkout reports itself valid.
	 */
	public void update() {
		// Hidden in every case, including a null checkout, which then closes the dialog below.
		spinner.setVisibility(View.GONE);
		if (currentCheckout != null) {
			findViewById(R.id.checkout_btnSubmit).setEnabled(currentCheckout.isValid());
			dialogTitle.setRightTitleEnabled(currentCheckout.isValid());

			container.setVisibility(View.VISIBLE);

			if (!productsLoaded) {
				productList.removeAllViews();
				// One row is built per checkout product. Any product the cache does not return
				// gets no row and is skipped without notice.
				for (CheckoutProduct cp : currentCheckout.getProducts()) {
					View itemView = this.getLayoutInflater().inflate(R.layout.item_checkout, null);
					ListingProduct lp = null;
					try {
						// This lookup runs on the UI thread. LoadCheckoutTask already looked up
						// each product in the background before calling update(), so this lookup
						// can reuse that work.
						lp = ListingProductCache.findByProductId(cp.getKid());
					}
					catch(BackendUnavailableException ex) {
						// Aborts the whole update. Rows already added stay, productsLoaded stays
						// false, and the VAT, selects, sums, addresses and messages below are not
						// redrawn in this pass.
						return;
					}
					if (lp != null) {
						((TextView) itemView.findViewById(R.id.checkout_item_manufacturer)).setText(lp.getManufacturer());
						((TextView) itemView.findViewById(R.id.checkout_item_name)).setText(lp.getName());
						((TextView) itemView.findViewById(R.id.checkout_item_subtitle)).setText(lp.getNameAddOn());
						((TextView) itemView.findViewById(R.id.checkout_item_count)).setText(cp.getAmount() + "");
						((TextView) itemView.findViewById(R.id.checkout_item_singlePrice)).setText(PriceFormatter.format(cp.getPrice()));
						((TextView) itemView.findViewById(R.id.checkout_item_totalPrice)).setText(PriceFormatter.format(cp.getPrice() * cp.getAmount()));


						Bitmap bmp = lp.getBitmap();
						ImageView imageView = (ImageView) itemView.findViewById(R.id.checkout_item_image);
						// Products without a bitmap show a placeholder image.
						if (bmp == null) {
							imageView.setImageResource(R.drawable.no_pic_small);
						} else {
							imageView.setImageBitmap(lp.getBitmap());
						}

						View outletBadge = itemView.findViewById(R.id.checkout_item_outlet_badge);
						if (lp.isOutlet()) {
							outletBadge.setVisibility(View.VISIBLE);
						}
						else {
							outletBadge.setVisibility(View.GONE);
						}
						
						TextView stockStatusText = (TextView) itemView.findViewById(R.id.checkout_item_availability);
						stockStatusText.setText(lp.getStockStatus());
						// Color.parseColor accepts only values such as "#RRGGBB" or a known color
						// name and throws IllegalArgumentException otherwise. The stock colour
						// string has to be in that form.
						stockStatusText.setTextColor(Color.parseColor(lp.getStockStatusColor()));
						
						TextView deliveryUntilText = (TextView) itemView.findViewById(R.id.checkout_item_deliveryUntil);
						String deliveryUntil = lp.getDeliveryUntil();
						deliveryUntilText.setText(deliveryUntil);
						// The delivery line is shown only for a non-null, non-empty value.
						if(deliveryUntil != null && deliveryUntil.length() > 0)
							deliveryUntilText.setVisibility(View.VISIBLE);
						else
							deliveryUntilText.setVisibility(View.GONE);

						productList.addView(itemView);
					}
				}
				productsLoaded = true;
			}

			ViewGroup vatContainer = (ViewGroup) findViewById(R.id.checkout_vatContainer);
			// Unlike the products, the VAT rows are cleared and rebuilt on every update, since
			// they change with shipping and payment.
			vatContainer.removeAllViews();
			for (CheckoutVat cv : currentCheckout.getVats()) {
				View itemView = this.getLayoutInflater().inflate(R.layout.item_checkout_vat , null);
				TextView textView = (TextView) itemView.findViewById(R.id.checkout_vatitem_text);
				// The percentage goes through NUMBER_FORMAT before filling the template, so 7.5 is
				// inserted as "7,5".
				textView.setText(String.format(context.getResources().getString(R.string.checkout_vat_text_template), NUMBER_FORMAT.format(cv.getVatPercentage())));
				((TextView) itemView.findViewById(R.id.checkout_vatitem_price)).setText(PriceFormatter.format(cv.getVatAmount()));

				vatContainer.addView(itemView);
			}

			shippingItemAdapter = new SelectItemAdapter<CheckoutShippingType>(context, currentCheckout.getShippingTypes());
			shippingSelect.setAdapter(shippingItemAdapter);
			// The selection comes from the new adapter, and setting it can fire the shipping
			// listener; see the same-id skip in ChangeShippingTask.
			shippingSelect.setSelection(shippingItemAdapter.getSelectedPosition());

			pickupTimeItemAdapter = new SelectItemAdapter<CheckoutPickupTime>(context, currentCheckout.getPickupTimes());
			// The pickup adapter is replaced on every update, even while its spinner is hidden.
			// The spinner also stays hidden when the pickup list or the shipping list is empty.
			pickupTimeSelect.setAdapter(pickupTimeItemAdapter);
			// shipping type 3 offers pickup times
			if(currentCheckout.getSelectedShipping() != null && currentCheckout.getSelectedShipping().getId() == 3L && !pickupTimeItemAdapter.isEmpty()) {
				pickupTimeSelect.setVisibility(View.VISIBLE);
				pickupTimeSelect.setSelection(pickupTimeItemAdapter.getSelectedPosition());
			}
			else {
				pickupTimeSelect.setVisibility(View.GONE);
			}

			paymentItemAdapter = new SelectItemAdapter<CheckoutPaymentType>(context, currentCheckout.getPaymentTypes());
			paymentSelect.setAdapter(paymentItemAdapter);
			// Selection is set only when the payment list has entries.
			if (paymentItemAdapter.getCount() > 0) {
				paymentSelect.setSelection(paymentItemAdapter.getSelectedPosition());
			}

			((TextView) findViewById(R.id.checkout_wareSum)).setText(PriceFormatter.format(currentCheckout.getWaresSum()));
			((TextView) findViewById(R.id.checkout_shippingSum)).setText(PriceFormatter.format(currentCheckout.getShippingCosts()));
			
			View codCostsContainer = findViewById(R.id.checkout_cod_costs_container);
			// The cash-on-delivery row appears only for a positive amount. Zero or a negative
			// value hides it.
			if(currentCheckout.getCodCosts() > 0) {
				((TextView) findViewById(R.id.checkout_cod_costs)).setText(PriceFormatter.format(currentCheckout.getCodCosts()));
				codCostsContainer.setVisibility(View.VISIBLE);
			}
			else {
				codCostsContainer.setVisibility(View.GONE);
			}
			
			View handlingFeeContainer = findViewById(R.id.checkout_handling_fee_container);
			// The handling-fee row follows the same rule: shown only when the fee is above zero.
			if(currentCheckout.getHandlingFee() > 0) {
				((TextView) findViewById(R.id.checkout_handling_fee)).setText(PriceFormatter.format(currentCheckout.getHandlingFee()));
				handlingFeeContainer.setVisibility(View.VISIBLE);
			}
			else {
				handlingFeeContainer.setVisibility(View.GONE);
			}
			
			((TextView) findViewById(R.id.checkout_totalSum)).setText(PriceFormatter.format(currentCheckout.getTotalSum()));

			// Invoice address
			setAddressData(findViewById(R.id.checkout_address_billing_container), currentCheckout.getInvoiceAddress());

			// Shipping address
			CheckoutAddress shippingAddress = currentCheckout.getDeliveryAddress();
			// Shows either the "not given" hint or the filled address block, never both.
			if (shippingAddress == null) {
				findViewById(R.id.checkout_address_shipping_not_given).setVisibility(View.VISIBLE);
				findViewById(R.id.checkout_address_shipping_given).setVisibility(View.GONE);
			} else {
				findViewById(R.id.checkout_address_shipping_not_given).setVisibility(View.GONE);
				findViewById(R.id.checkout_address_shipping_given).setVisibility(View.VISIBLE);

				setAddressData(findViewById(R.id.checkout_address_shipping_given), shippingAddress);
			}
			// Re-registered on each update. Only the last listener is kept, and it opens the
			// reused address form.
			findViewById(R.id.checkout_address_shipping_container).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shippingAddressDlg.show();
				}
			});

			TextView remarks = (TextView) findViewById(R.id.checkout_remarks);
			// A null or empty comment shows the grey placeholder text; anything else is shown in
			// black.
			if (currentCheckout.getComment() != null && currentCheckout.getComment().length() > 0) {
				remarks.setText(currentCheckout.getComment());
				remarks.setTextColor(context.getResources().getColor(android.R.color.black));
			} else {
				remarks.setText(R.string.checkout_no_remarks);
				remarks.setTextColor(context.getResources().getColor(R.color.TextGrey));
			}

			findViewById(R.id.checkout_remarks_container).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					remarksDlg.show();
				}
			});

			// The messages are shown on every update that carries them. If the backend keeps
			// returning the same messages, they reappear after every change, because each change
			// ends in a reload.
			if (currentCheckout.getMessages().size() > 0) {
				StringBuilder sb = new StringBuilder();
				for (String msg : currentCheckout.getMessages()) {
					sb.append(msg);
					sb.append("\n");
				}

				// Cannot be cancelled by back or an outside touch. Only the positive button closes
				// it.
				AlertDialog messagesDlg = new AlertDialog.Builder(context).setCancelable(false)
						.setTitle(R.string.checkout_alert_message_title)
						.setMessage(sb.toString()).create();

				messagesDlg.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.checkout_alert_message_ok_btn), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				messagesDlg.show();
			}
		} else {
			// A null checkout closes the whole checkout.
			this.dismiss();
		}
	}


	/**
	 * Fills the address_* views inside the given group. The group must contain those ids. The
	 * address must be non-null, which update() ensures for the delivery address but assumes for
	 * the invoice address.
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

	/**
	 * PayPal success takes the same ending as an order that needs no redirection.
	 */
	private PayPalDialog.PaymentSuccessListener payPalSuccess = new PayPalDialog.PaymentSuccessListener() {

		@Override
		public void onSuccess() {
			checkoutDone();
		}
	};

	private PayPalDialog.PaymentCancelledListener payPalCancel = new PayPalDialog.PaymentCancelledListener() {

		@Override
		public void onCancel() {
			paymentCancelled();
		}
	};

	/**
	 * Backing out of the PayPal dialog counts the same as a cancel reported by the dialog itself.
	 */
	DialogInterface.OnCancelListener payPalDlgCancel = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			payPalCancel.onCancel();
		}
	};

	/**
	 * Fetches the checkout again and shows a notice. The notice is stored in alert, so the address
	 * checks treat it as an open alert while it is showing.
	 */
	private void paymentCancelled() {
		new LoadCheckoutTask().execute();

		alert = new AlertDialog.Builder(this.getContext()).setTitle(R.string.checkout_alert_payment_cancel_title).setMessage(R.string.checkout_alert_payment_cancel_text)
				.setNeutralButton(R.string.checkout_alert_payment_cancel_btn, null).show();
	}

	/**
	 * Clears the local cart and asks the owning activity to refresh its cart display if it is an
	 * AlternateActivity. Any exception from that step is swallowed so the success alert still
	 * appears. The checkout closes only when that alert's button is pressed.
	 */
	private void checkoutDone() {
		CartController.clear();
		try {
			if(getOwnerActivity() != null) {
				if(getOwnerActivity() instanceof AlternateActivity) {
					((AlternateActivity)getOwnerActivity()).updateCartPatch();
				}
			}
		}
		catch(Exception ex) {
		}

		new AlertDialog.Builder(context).setTitle(R.string.checkout_complete_checkout_ok_alert_title).setMessage(R.string.checkout_complete_checkout_ok_alert_text)
				.setNeutralButton(R.string.checkout_complete_checkout_ok_alert_btn, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						CheckoutDialog.this.dismiss();
					}
				}).show();
	}

	/**
	 * Assembles the hint from six string parts: p2 links to the withdrawal text, p4 and p6 link to
	 * the terms, and the rest is plain. A space goes between the parts except between p4 and p5,
	 * which are joined directly.
	 */
	private void buildCheckoutHint(TextView tv) {
		tv.setText(this.getContext().getString(R.string.checkout_gtc_text_p1));
		tv.append(" ");
		tv.append(createWithdrawalLink(this.getContext().getString(R.string.checkout_gtc_text_p2)));
		tv.append(" ");
		tv.append(this.getContext().getString(R.string.checkout_gtc_text_p3));
		tv.append(" ");
		tv.append(createAgbLink(this.getContext().getString(R.string.checkout_gtc_text_p4)));
		tv.append(this.getContext().getString(R.string.checkout_gtc_text_p5));
		tv.append(" ");
		tv.append(createAgbLink(this.getContext().getString(R.string.checkout_gtc_text_p6)));
	}

	private SpannableString createWithdrawalLink(String s) {
		SpannableString span = new SpannableString(s);

		StaticContentLinkSpan link = new StaticContentLinkSpan(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StaticWebDialog swd = new StaticWebDialog(CheckoutDialog.this.getContext(), HTMLContentHelper.RIGHT_OF_WITHDRAWAL_ID, null);
				swd.show();
			}
		});

		// The link span covers the whole string, so the entire part is tappable.
		span.setSpan(link, 0, span.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		return span;
	}

	private SpannableString createAgbLink(String s) {
		SpannableString span = new SpannableString(s);

		StaticContentLinkSpan link = new StaticContentLinkSpan(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StaticWebDialog swd = new StaticWebDialog(CheckoutDialog.this.getContext(), HTMLContentHelper.AGB_ID, null);
				swd.show();
			}
		});

		// Same span as the withdrawal link, but its tap opens the page for
		// HTMLContentHelper.AGB_ID.
		span.setSpan(link, 0, span.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		return span;
	}

	/**
	 * Fetches the checkout again, looks up each of its products in the background, and then
	 * redraws through update(). A backend failure ends in onCancelled, which passes a new instance
	 * to backendGone, because one AsyncTask instance can only be executed once.
	 */
	private class LoadCheckoutTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			spinner.setVisibility(View.VISIBLE);
			container.setVisibility(View.INVISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Written here on the background thread; update() reads it on the UI thread after
				// this returns. A null result makes update() close the checkout.
				currentCheckout = CheckoutController.getCheckout();

				if (currentCheckout != null) {
					// preload the products into the cache
					for (CheckoutProduct cp : currentCheckout.getProducts()) {
						ListingProductCache.findByProductId(cp.getKid());
					}
				}
			}
			catch(BackendUnavailableException ex) {
				// If getCheckout succeeded but a product lookup failed, currentCheckout already
				// holds the new value, yet update() is not called for it.
				this.cancel(true);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			backendGone(new LoadCheckoutTask());
		}

		@Override
		protected void onPostExecute(Void result) {
			if(isCancelled()) {
				onCancelled();
			}
			else {
				update();
			}
		}
	}

	/**
	 * Sends a new shipping type and reloads on success. onPreExecute skips an id equal to the
	 * current selection, and the ex field tells that skip apart from a backend failure when
	 * onCancelled runs.
	 */
	private class ChangeShippingTask extends AsyncTask<Void, Void, Void> {
		private int selectedShipment;
		private Exception ex;

		public ChangeShippingTask(int selectedShipment) {
			this.selectedShipment = selectedShipment;
		}

		@Override
		protected void onPreExecute() {
			CheckoutShippingType currentShipping = currentCheckout.getSelectedShipping();
			// Cancelling here, with ex still null, makes onCancelled only close pd if it is
			// showing, with no retry and no reload.
			if (currentShipping != null && selectedShipment == currentShipping.getId()) {
				this.cancel(true);
			} else {
				pd.setMessage(context.getResources().getString(R.string.checkout_change_shipping_progress));
				pd.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				CheckoutController.changeShippingType(selectedShipment);
			}
			catch(BackendUnavailableException ex) {
				this.ex = ex;
				this.cancel(true);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			if (pd.isShowing()) {
				try {
					// The catch keeps a dismiss failure, such as a window that is already
					// detached, from escaping.
					pd.dismiss();
				} catch (IllegalArgumentException ex) {
				}
			}

			// Only a backend failure sets ex, so only that case is retried, with a new task for
			// the same shipping id.
			if(ex != null) {
				backendGone(new ChangeShippingTask(selectedShipment));
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			if(this.isCancelled()) {
				this.onCancelled();
			}
			else {
				if (pd.isShowing()) {
					try {
						pd.dismiss();
					} catch (IllegalArgumentException ex) {
					}
				}

				// The reload redraws the totals and lists that the new shipping type may have
				// changed.
				new LoadCheckoutTask().execute();
			}
		}
	}

	/**
	 * Same flow as ChangeShippingTask for the pickup time. The id is kept as a long and compared
	 * with the current pickup time's id.
	 */
	private class ChangePickupTimeTask extends AsyncTask<Void, Void, Void> {
		private long selectedTimestamp;
		private Exception ex;

		public ChangePickupTimeTask(long selectedTimestamp) {
			this.selectedTimestamp = selectedTimestamp;
		}

		@Override
		protected void onPreExecute() {
			CheckoutPickupTime currentPickupTime = currentCheckout.getSelectedPickupTime();
			if (currentPickupTime != null && selectedTimestamp == currentPickupTime.getId()) {
				this.cancel(true);
			} else {
				pd.setMessage(context.getResources().getString(R.string.checkout_change_pickuptime_progress));
				pd.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				CheckoutController.changePickupTime(selectedTimestamp);
			}
			catch(BackendUnavailableException ex) {
				this.ex = ex;
				this.cancel(true);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			if (pd.isShowing()) {
				try {
					pd.dismiss();
				} catch (IllegalArgumentException ex) {
				}
			}

			if(ex != null) {
				backendGone(new ChangePickupTimeTask(selectedTimestamp));
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			if(this.isCancelled()) {
				this.onCancelled();
			}
			else {
				if (pd.isShowing()) {
					try {
						pd.dismiss();
					} catch (IllegalArgumentException ex) {
					}
				}

				new LoadCheckoutTask().execute();
			}

		}
	}
	
	/**
	 * Same flow as ChangeShippingTask for the payment type.
	 */
	private class ChangePaymentTask extends AsyncTask<Void, Void, Void> {
		private int selectedPayment;
		private Exception ex;

		public ChangePaymentTask(int selectedPayment) {
			this.selectedPayment = selectedPayment;
		}

		@Override
		protected void onPreExecute() {
			CheckoutPaymentType currentPayment = currentCheckout.getSelectedPayment();
			if (currentPayment != null && selectedPayment == currentPayment.getId()) {
				this.cancel(true);
			} else {
				pd.setMessage(context.getResources().getString(R.string.checkout_change_paymenttype_progress));
				pd.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				CheckoutController.changePaymentType(selectedPayment);
			}
			catch(BackendUnavailableException ex) {
				this.ex = ex;
				this.cancel(true);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			if (pd.isShowing()) {
				try {
					pd.dismiss();
				} catch (IllegalArgumentException ex) {
				}
			}

			if(ex != null) {
				backendGone(new ChangePaymentTask(selectedPayment));
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			if(this.isCancelled()) {
				this.onCancelled();
			}
			else {
				if (pd.isShowing()) {
					try {
						pd.dismiss();
					} catch (IllegalArgumentException ex) {
					}
				}

				new LoadCheckoutTask().execute();
			}
		}
	}

	/**
	 * Sends a new delivery address, or null to remove it, and reloads on success. The task skips
	 * itself only when both the current and the new address are null. Any non-null address is
	 * sent, even one equal to the current address.
	 */
	private class ChangeShippingAddressTask extends AsyncTask<Void, Void, Void> {
		private ShippingAddressBean shippingAddress;
		private Exception ex;

		public ChangeShippingAddressTask(ShippingAddressBean shippingAddress) {
			this.shippingAddress = shippingAddress;
		}

		@Override
		protected void onPreExecute() {
			CheckoutAddress currentShippingAddress = currentCheckout.getDeliveryAddress();
			if (currentShippingAddress == null && shippingAddress == null) {
				this.cancel(true);
			} else {
				pd.setMessage(context.getResources().getString(R.string.checkout_change_shipping_address_progress));
				pd.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				CheckoutController.changeShippingAddress(shippingAddress);
			}
			catch(BackendUnavailableException ex) {
				this.ex = ex;
				this.cancel(true);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			if (pd.isShowing()) {
				try {
					pd.dismiss();
				} catch (IllegalArgumentException ex) {
				}
			}

			if(ex != null) {
				backendGone(new ChangeShippingAddressTask(shippingAddress));
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			if(this.isCancelled()) {
				this.onCancelled();
			}
			else {
				if (pd.isShowing()) {
					try {
						pd.dismiss();
					} catch (IllegalArgumentException ex) {
					}
				}

				new LoadCheckoutTask().execute();
			}
		}
	}

	/**
	 * Sends the remarks and reloads on success. Before comparing, null or blank values on both
	 * sides become "". Example: current null and new "  " both become "", so the task is skipped.
	 * Current "abc" and new "abc " differ, because non-blank text is not trimmed, so "abc " is
	 * sent.
	 */
	private class ChangeRemarksTask extends AsyncTask<Void, Void, Void> {
		private String remarks;
		private Exception ex;

		public ChangeRemarksTask(String remarks) {
			this.remarks = remarks;
		}

		@Override
		protected void onPreExecute() {
			String currentRemarks = currentCheckout.getComment();
			// After this, remarks is never null, so Remove sends "", and a retry through
			// backendGone uses the normalized text.
			if (remarks == null || remarks.trim().length() <= 0) {
				this.remarks = "";
			}
			if (currentRemarks == null || currentRemarks.trim().length() <= 0) {
				currentRemarks = "";
			}
			if (currentRemarks.equals(remarks)) {
				this.cancel(true);
			} else {
				pd.setMessage(context.getResources().getString(R.string.checkout_change_remarks_progress));
				pd.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				CheckoutController.changeRemarks(remarks);
			}
			catch(BackendUnavailableException ex) {
				this.ex = ex;
				this.cancel(true);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			if (pd.isShowing()) {
				try {
					pd.dismiss();
				} catch (IllegalArgumentException ex) {
				}
			}

			if(ex != null) {
				backendGone(new ChangeRemarksTask(remarks));
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			if(this.isCancelled()) {
				this.onCancelled();
			}
			else {
				if (pd.isShowing()) {
					try {
						pd.dismiss();
					} catch (IllegalArgumentException ex) {
					}
				}

				new LoadCheckoutTask().execute();
			}
		}
	}

	/**
	 * Commits the order. There is no same-state skip, and no ex field either, so every
	 * cancellation is handed to backendGone for a retry.
	 */
	private class CompleteCheckoutTask extends AsyncTask<Void, Void, CheckoutResult> {

		@Override
		protected void onPreExecute() {
			pd.setMessage(context.getResources().getString(R.string.checkout_complete_checkout_progress));
			pd.show();
		}

		@Override
		protected CheckoutResult doInBackground(Void... params) {
			CheckoutResult result = null;
			try {
				CheckoutController cc = new CheckoutController();
				// commitOrder is called on a new CheckoutController instance, while the other
				// tasks use its static methods.
				result = cc.commitOrder();
			}
			catch(BackendUnavailableException ex) {
				this.cancel(true);
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			if (pd.isShowing()) {
				try {
					pd.dismiss();
				} catch (IllegalArgumentException ex) {
				}
			}

			backendGone(new CompleteCheckoutTask());
		}

		@Override
		protected void onPostExecute(CheckoutResult result) {
			if(this.isCancelled()) {
				this.onCancelled();
			}
			else {
				if (pd.isShowing()) {
					try {
						pd.dismiss();
					} catch (IllegalArgumentException ex) {
					}
				}

				// A null result, from a commit that returned nothing, only closes pd and shows
				// nothing more.
				if (result != null) {
					if (result.isResult()) {
						// A successful result without a redirection finishes at once. With a
						// redirection, payment continues in PayPalDialog, and its listeners decide
						// between checkoutDone and paymentCancelled.
						if(result.getRedirection() == null) {
							checkoutDone();
						}
						else {
							PayPalDialog ppd = new PayPalDialog(CheckoutDialog.this.getContext(), result.getRedirection());
							// Touching outside the PayPal dialog does not close it. The back key
							// still cancels it, which payPalDlgCancel routes to paymentCancelled.
							ppd.setCanceledOnTouchOutside(false);
							ppd.setOnCancelListener(CheckoutDialog.this.payPalDlgCancel);
							ppd.setOnPaymentCancelledListener(payPalCancel);
							ppd.setOnPaymentSuccessListener(payPalSuccess);
							ppd.show();
						}
					} else {
						AlertDialog dlg = new AlertDialog.Builder(context).setTitle(R.string.checkout_complete_checkout_error_alert_title)
								.setNeutralButton(R.string.checkout_complete_checkout_error_alert_btn, null).create();

						// The backend's message is shown when it has visible text; otherwise a
						// generic error text is used.
						if (result.getMessage() != null && result.getMessage().trim().length() > 0) {
							dlg.setMessage(result.getMessage());
						} else {
							dlg.setMessage(context.getResources().getString(R.string.checkout_complete_checkout_error_alert_text));
						}

						dlg.show();
					}
				}
			}
		}
	}
}
