/*
 * Asks for a login name and password, checks them against the backend and reports the result to
 * listeners. Login data are kept globally through Alternate. checkLoginData either accepts data
 * already marked verified or starts an AuthTask, which shows a progress dialog and calls Auth off
 * the UI thread. On success the data are marked verified, the login name is saved under
 * user_email, the OnLoggedInListener is told and the dialog dismisses. A false result clears the
 * data and shows an alert, while an exception cancels the task and passes a fresh AuthTask to the
 * owning activity. Listeners must be set before show, since an already verified login finishes as
 * soon as the dialog appears.
 */
package de.fenmelix.alternate.window;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.fenmelix.alternate.Alternate;
import de.fenmelix.alternate.R;
import de.fenmelix.alternate.bean.LoginData;
import de.fenmelix.alternate.constants.Dialogs;
import de.fenmelix.alternate.control.UserPreferences;
import de.fenmelix.alternate.control.loader.Auth;
import de.fenmelix.alternate.view.DialogTitleView;

/**
 * This class offers user data input and user authentication. On failure, an
 * <code>AlertDialog</code> will be shown. On success, the login name will be
 * saved and a success message will be shown.
 */
public class LoginDialog extends AlternateDialog {

    @Override
    protected int getDialogId() {
        return Dialogs.LOGIN;
    }

    private EditText loginInput;
    private EditText passwordInput;
    private TextView loginButton;
    private TextView registerButton;
    private DialogTitleView dialogTitle;
    /**
     * A separate type from Dialog's own OnDismissListener; dismiss() calls it before closing,
     * including after a successful login and when switching to registration.
     */
    private OnLoginDismissListener onDismissListener;

    public static interface OnLoggedInListener {
        public void onLoggedIn(Context context);
    }

    /**
     * listener to call when the user is authenticated
     */
    private OnLoggedInListener onLoggedInListener;

    public static interface OnLogInCancelledListener {
        public void onLogInCancelled(Context context);
    }

    /**
     * listener for a cancelled login
     */
    private OnLogInCancelledListener onLogInCancelledListener;

    public LoginDialog(Context context) {
        super(context);
        setContentView(R.layout.dlg_login);
        getWindow().getAttributes().windowAnimations = R.style.RisingDialogAnimation;
        loginInput = (EditText) findViewById(R.id.login_inputLoginname);
        passwordInput = (EditText) findViewById(R.id.login_inputPassword);
        loginButton = (TextView) findViewById(R.id.login_btnLogin);
        registerButton = (TextView) findViewById(R.id.login_btnRegister);
        dialogTitle = (DialogTitleView) findViewById(R.id.dlg_login_title);
        dialogTitle.setOnLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginDialog.this.dismiss();
            }
        });

        // check authentication
        if (!Alternate.getLoginData().isVerified()) {
            // fill the login form with the user name from the preferences
            String email = UserPreferences.load("user_email");
            // The login name saved after the last successful check prefills the form.
            if (email != null) {
                loginInput.setText(email);
            }

            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each attempt replaces the global login data with a new object built from the
                    // current field contents, and checkLoginData decides from its verified state.
                    LoginData ld = new LoginData();
                    ld.setLoginname(loginInput.getText().toString());
                    ld.setPassword(passwordInput.getText().toString());
                    Alternate.setLoginData(ld);
                    checkLoginData();
                }
            });

            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This dialog is dismissed first, so its OnLoginDismissListener fires before
                    // the RegisterDialog appears; an outside touch cannot close the new dialog.
                    LoginDialog.this.dismiss();
                    RegisterDialog rd = new RegisterDialog(LoginDialog.this.getContext());
                    rd.setCanceledOnTouchOutside(false);
                    rd.show();
                }
            });
        } else {
            // The data are verified here, so this never starts an AuthTask. It runs once the
            // dialog shows, when the caller has set its listeners.
            setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    checkLoginData();
                }
            });
        }

        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key on the password field starts the same check as the login button;
                // returning false lets the default editor action still run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    LoginData ld = new LoginData();
                    ld.setLoginname(loginInput.getText().toString());
                    ld.setPassword(passwordInput.getText().toString());
                    Alternate.setLoginData(ld);
                    checkLoginData();
                }
                return false;
            }
        });

        // One progress dialog is created here and used by the AuthTasks of this dialog; it is not
        // cancelable, so the user cannot close it while the backend is contacted.
        pd = new ProgressDialog(getContext());
        pd.setCancelable(false);
        pd.setTitle(R.string.login_authProgress_title);
        pd.setMessage(getContext().getResources().getString(R.string.login_authProgress_text));
    }

    public OnLoggedInListener getOnLoggedInListener() {
        return onLoggedInListener;
    }

    public void setOnLoggedInListener(OnLoggedInListener onLoggedInListener) {
        this.onLoggedInListener = onLoggedInListener;
    }

    public OnLogInCancelledListener getOnLogInCancelledListener() {
        return onLogInCancelledListener;
    }

    public void setOnLogInCancelledListener(OnLogInCancelledListener onLogInCancelledListener) {
        this.onLogInCancelledListener = onLogInCancelledListener;
    }

    /**
     * if the login data are already checked and verified, the corresponding
     * status call {@link #loginDataCheckedSuccessfully()}. Otherwise check it
     * now (need to contact the backend) by using {@link AuthTask}.
     */
    private void checkLoginData() {
        if (Alternate.getLoginData().isVerified()) {
            loginDataCheckedSuccessfully();
        } else {
            AuthTask task = new AuthTask();
            task.execute();
        }
    }

    /**
     * shows a little success message and calls the method on the
     * {@link #onLoggedInListener}
     */
    private void loginDataCheckedSuccessfully() {
        // Marks the data verified even when they already were, then saves the login name so the
        // next form is prefilled.
        Alternate.getLoginData().setVerified(true);
        UserPreferences.save("user_email", Alternate.getLoginData().getLoginname());
        Toast.makeText(getContext(), R.string.login_authToast_successMessage, Toast.LENGTH_SHORT)
                .show();
        // The logged-in listener runs before dismiss, so the OnLoginDismissListener fires after
        // it.
        if (onLoggedInListener != null) {
            onLoggedInListener.onLoggedIn(getContext());
        }
        dismiss();
    }

    private class AuthTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean b;
            try {
                // Any exception, not only a backend failure, cancels the task and is reported as
                // false.
                b = new Auth().auth();

            } catch (Exception e) {
                cancel(true);
                b = false;
            }
            return b;
        }

        @Override
        protected void onCancelled() {
            pd.dismiss();
            // A fresh AuthTask is handed to the owning activity, since an AsyncTask instance can
            // be executed only once.
            backendGone(new AuthTask());
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // A cancelled task takes the onCancelled path here as well, closing the progress
            // dialog and handing over a new task.
            if (isCancelled()) {
                onCancelled();
            } else {
                if (pd != null && pd.isShowing()) {
                    try {
                        // An IllegalArgumentException from closing the progress dialog is ignored,
                        // so the result is still handled.
                        pd.cancel();
                    } catch (IllegalArgumentException e) {
                        // ignore
                    }
                }
                if (result) {
                    loginDataCheckedSuccessfully();
                } else {
                    loginDataIncorrect();
                }
            }
        }

        private void loginDataIncorrect() {
            // The rejected data are dropped from the global store before the alert shows, and the
            // dialog stays open for another try.
            Alternate.setLoginData(null);
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.login_authAlert_title)
                    .setMessage(R.string.login_authAlert_text)
                    .setNeutralButton(R.string.login_authAlert_btn, null).show();
        }

    }

    /**
     * Assigned at the end of the constructor; AuthTask relies on it being set before any check
     * runs.
     */
    private ProgressDialog pd;

    /**
     * @return the onDismissListener
     */
    public OnLoginDismissListener getOnDismissListener() {
        return onDismissListener;
    }

    /**
     * @param onDismissListener the onDismissListener to set
     */
    public void setOnDismissListener(OnLoginDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public void dismiss() {
        // Runs whenever dismiss() is called, before the window closes.
        if (onDismissListener != null) {
            onDismissListener.onDismissLogin();
        }
        super.dismiss();
    }

    public static interface OnLoginDismissListener {
        public void onDismissLogin();
    }
}
