/*
 * Base screen for the shop's activities: init wires the top bar (logo, popup indicator, cart and
 * search buttons) and builds the popup menu, whose entries open the main screens and static pages
 * or log the user in and out. The popup is kept in pw and rebuilt on every resume, so its login or
 * logout label follows Alternate.getLoginData. Actions that need a verified user go through
 * doAfterLogin, which either runs an AsyncTask at once or starts Login for a result and runs the
 * task from onActivityResult. Subclasses must call init after setting a layout that contains the
 * top bar views.
 */
package de.fenmelix.alternate;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import de.fenmelix.alternate.bean.LoginData;
import de.fenmelix.alternate.control.CartController;
import de.fenmelix.alternate.control.HTMLContentHelper;
import de.fenmelix.alternate.control.PDFTools;
import de.fenmelix.alternate.control.RemarketingPingTask;
import de.fenmelix.alternate.window.CartDialog;

public abstract class AlternateActivity extends BackendDependendActivity {
	private PopupWindow pw = null;
	/**
	 * The task is kept between doAfterLogin and onActivityResult. It is only executed while still
	 * PENDING, since an AsyncTask can run only once.
	 */
	private AsyncTask<Void, ?, ?> taskToDoAfterLogin = null;
	/**
	 * When true, logging out from the popup or leaving Login without RESULT_OK finishes this
	 * activity.
	 */
	protected boolean loginRequired = false;
	
	/**
	 * Request codes for startActivityForResult; distinct values let onActivityResult tell the
	 * returning screens apart.
	 */
	public static final int LOGIN_REQUEST_CODE = 100001;
	public static final int ADD_TO_WISHLIST_REQUEST_CODE = 100002;
	public static final int PAYPAL_REQUEST_CODE = 100003;
	public static final int VIEW_PDF_REQUEST_CODE = 100004;

	@Override
	protected void init() {
		super.init();
		// set listeners for elements in the top bar
		for(int id : new int[] {
				R.id.part_top_logo,
				R.id.part_top_popup_open_indicator
		}) {
			// Both the logo and the indicator open the popup through the overridden
			// openOptionsMenu.
			findViewById(id).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openOptionsMenu();
				}
			});
		}
		findViewById(R.id.part_top_btn_cart).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Inside the Cart screen the button does nothing, so no second Cart is stacked on
				// top of it.
				if (!(AlternateActivity.this instanceof Cart)) {
					Intent i = new Intent(Alternate.getContext(), Cart.class);
					startActivity(i);
				}
			}
		});
		findViewById(R.id.part_top_btn_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateToSearch();
			}
		});
		// The popup must exist before openOptionsMenu, updatePopupIndicator or onBackPressed use
		// pw.
		initPopupWindow();
	}
	
	private void initPopupWindow() {
		// init custom popupwindow
		final View contentView = getLayoutInflater().inflate(R.layout.popup, null);
		
		final ListView entries = (ListView) contentView.findViewById(R.id.popup_list);
		String[] entriesArray = getResources().getStringArray(R.array.popup_entries);
		// Index 10 is the login entry handled by case 10 below; for a verified user its label
		// becomes logout.
		if (Alternate.getLoginData().isVerified()) {
			entriesArray[10] = getResources().getString(R.string.popup_entry_logout);
		}
		entries.setAdapter(new ArrayAdapter<String>(this, R.layout.item_popup, entriesArray));
		
		entries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> list, View v, int position, long id) {
				Intent i; 
				// Positions follow the order of R.array.popup_entries: 0 to 3 open the main
				// screens, 4 to 9 open StaticWeb with a page id, and 10 logs in or out. A screen
				// that is already showing is not started again.
				switch(position) {
					case 0:
						startActivity(new Intent(getApplicationContext(), Home.class));
						break;
					case 1:
						if (!(AlternateActivity.this instanceof Search)) {
							startActivity(new Intent(getApplicationContext(), Search.class));
						}
						break;
					case 2:
						if (!(AlternateActivity.this instanceof Cart)) {
							startActivity(new Intent(getApplicationContext(), Cart.class));
						}
						break;
					case 3:
						if (!(AlternateActivity.this instanceof Wishlist)) {
							startActivity(new Intent(getApplicationContext(), Wishlist.class));
						}
						break;
					case 4:
						i = new Intent(getApplicationContext(), StaticWeb.class);
						i.putExtra("pageid", HTMLContentHelper.IMPRINT_ID);
						startActivity(i);
						break;
					case 5:
						i = new Intent(getApplicationContext(), StaticWeb.class);
						i.putExtra("pageid", HTMLContentHelper.AGB_ID);
						startActivity(i);
						break;
					case 6:
						i = new Intent(getApplicationContext(), StaticWeb.class);
						i.putExtra("pageid", HTMLContentHelper.RIGHT_OF_WITHDRAWAL_ID);
						startActivity(i);
						break;
					case 7:
						i = new Intent(getApplicationContext(), StaticWeb.class);
						i.putExtra("pageid", HTMLContentHelper.PRIVACY_ID);
						startActivity(i);
						break;
					case 8:
						i = new Intent(getApplicationContext(), StaticWeb.class);
						i.putExtra("pageid", HTMLContentHelper.SHIPPING_ID);
						startActivity(i);
						break;
					case 9:
						i = new Intent(getApplicationContext(), StaticWeb.class);
						i.putExtra("pageid", HTMLContentHelper.HELP_ID);
						startActivity(i);
						break;
					case 10:
						if (Alternate.getLoginData().isVerified()) {
							// Clearing the login data logs the user out; the next
							// Alternate.getLoginData call creates a fresh, unverified LoginData.
							Alternate.setLoginData(null);
							pw.dismiss();
							if (loginRequired) {
								// Returning here skips the dismiss and the indicator update below,
								// as the activity is closing.
								finish();
								return;
							}
							else initPopupWindow();
						} else {
							i = new Intent(getApplicationContext(), Login.class);		
							startActivity(i);
						}
						break;
				}
				// An entry that started another screen leaves the popup open until it is closed
				// here.
				if (pw.isShowing()) pw.dismiss();
				updatePopupIndicator();
			}
		});
			
		// A popup still open from before is closed, so no window is left without its owner.
		if (pw != null && pw.isShowing()) pw.dismiss();
		pw = new PopupWindow(this);
		pw.setContentView(contentView);
		pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// Touches outside close the popup, and focus lets the list receive input, so it behaves
		// like a menu.
		pw.setOutsideTouchable(true);
		pw.setFocusable(true);
		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// However the popup is closed, the indicator icon is reset.
				updatePopupIndicator();
			}
		});
	}
	
	private void navigateToSearch() {
		if (!(this instanceof Search)) {
			Intent i = new Intent(Alternate.getContext(), Search.class);
			startActivity(i);
		}
	}
	
	@Override
	public void openOptionsMenu() {
		// Drops the popup below the logo, 5 pixels lower.
		pw.showAsDropDown(this.findViewById(R.id.part_top_logo), 0, 5);
		updatePopupIndicator();
	}
	
	@Override
	public boolean onSearchRequested() {
		navigateToSearch();
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
    	boolean handled = true;
		// The hardware menu key opens the custom popup instead of the system options menu.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			openOptionsMenu();
			handled = true;	
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
    	return handled;
	}
	
	public void navigateToProductDetails(int product_id) {
		Intent i = new Intent(Alternate.getContext(), Detail.class);
		i.putExtra("ID", product_id);
		startActivity(i);
	}
	
	@Override
	public void onBackPressed() {
		// While the popup is open, back only closes it.
		if (pw != null && pw.isShowing())
			pw.dismiss();
		else
			super.onBackPressed();
	}
	
	/**
	 * Sets the icon from the popup's current state.
	 */
	private void updatePopupIndicator() {
		ImageView indicator = (ImageView) findViewById(R.id.part_top_popup_open_indicator);
		if (pw.isShowing())
			indicator.setImageResource(R.drawable.ic_popup_close);
		else
			indicator.setImageResource(R.drawable.ic_popup_open);
	}
	
	/**
	 * triggers a login and then performs a given AsyncTask
	 * 
	 * if an already verified user is logged in, the task starts immediately
	 * 
	 * @param taskToDoAfterLogin
	 */
	protected void doAfterLogin(AsyncTask<Void, ?, ?> taskToDoAfterLogin) {
		this.taskToDoAfterLogin = taskToDoAfterLogin;
		// getLoginData also unverifies a user who has been idle for more than five hours and
		// otherwise refreshes the last activity time, so this check can start Login even after an
		// earlier login.
		LoginData loginData = Alternate.getLoginData();
		if (!loginData.isVerified()) {
			Intent loginIntent = new Intent(this, Login.class);
			// The task then waits in taskToDoAfterLogin until onActivityResult receives
			// LOGIN_REQUEST_CODE.
			startActivityForResult(loginIntent, LOGIN_REQUEST_CODE);
		} else {
			if (taskToDoAfterLogin != null && taskToDoAfterLogin.getStatus() == AsyncTask.Status.PENDING) {
	         	taskToDoAfterLogin.execute((Void) null);
	        }
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == LOGIN_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				if (taskToDoAfterLogin != null && taskToDoAfterLogin.getStatus() == AsyncTask.Status.PENDING) {
		         	taskToDoAfterLogin.execute((Void) null);
		        }
			} else if (loginRequired) {
				// Login was cancelled or failed, and this screen cannot be used without it, so it
				// closes.
				finish(); // finish the current activity
			}
		} else if (requestCode == VIEW_PDF_REQUEST_CODE){
			// Returning from the PDF viewer lets PDFTools remove its cached PDF.
			PDFTools.removeFromCache();
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		RemarketingPingTask.ping(this);
		// Rebuilding on each resume picks up a login or logout done on another screen, such as
		// Login.
		initPopupWindow();
		updateCartPatch();
	}
	
	/**
	 * updates the cart patch
	 */
	public void updateCartPatch() {
		TextView patch = (TextView) findViewById(R.id.part_top_cart_patch);
		int size = CartController.getProductCount();
		// The patch shows the product count, capped in its text: 3 shows "3", 12 shows "9+", and 0
		// hides the patch.
		if (size > 0) {
			if (size > 9) {
				patch.setText("9+");
			} else {
				patch.setText(String.valueOf(size));
			}
			patch.setVisibility(View.VISIBLE);
		} else {
			patch.setVisibility(View.GONE);
		}
	}
	
	public TopBar getTopBar() {
		// Each call returns a new TopBar bound to this activity.
		return new TopBar();
	}
	
	/**
	 * actions of the top bar that views inside the activity may start
	 */
	public class TopBar {
		public void openCartDialog() {
			new CartDialog(AlternateActivity.this).show();
		}
	}
	
	protected void enableOrientationChange() {
		// SENSOR lets the device rotation choose the orientation; NOSENSOR ignores the sensor.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
	
	protected void disableOrientationChange() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
	}
}
