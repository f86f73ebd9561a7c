/*
 * Collects a login name and password, checks them against the backend and finishes with RESULT_OK
 * once they are verified. If the stored LoginData is already verified, onCreate skips the form and
 * finishes at once. Otherwise the login button stores a new LoginData in Alternate and runs
 * AuthTask, which shows the progress dialog while Auth runs. Wrong credentials are cleared and an
 * alert lets the user retry, while a backend failure hands a fresh AuthTask to backendGone.
 */
package de.fenmelix.alternate;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import de.fenmelix.alternate.bean.LoginData;
import de.fenmelix.alternate.control.UserPreferences;
import de.fenmelix.alternate.control.loader.Auth;
import de.fenmelix.alternate.control.loader.BackendUnavailableException;

/**
 * Login input screen to enter login data. 
 * @see LoginData
 */
public class Login extends BackendDependendActivity {
	EditText loginInput;
	EditText passwordInput;
	Button loginButton;
	Button registerButton;
	ProgressDialog pd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		super.init();
		loginInput = (EditText)findViewById(R.id.login_inputLoginname);
		passwordInput = (EditText)findViewById(R.id.login_inputPassword);
		
		loginButton = (Button)findViewById(R.id.login_btnLogin);
		registerButton = (Button)findViewById(R.id.login_btnRegister);
		
		if(!Alternate.getLoginData().isVerified()) {
			// Prefills the login name saved after the last successful check.
			String email = UserPreferences.load("user_email");
			if(email != null) {
				loginInput.setText(email);
			}
			
			loginButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LoginData ld = new LoginData();
					ld.setLoginname(loginInput.getText().toString());
					ld.setPassword(passwordInput.getText().toString());
					
					Alternate.setLoginData(ld);
					checkLoginData();
				}
			});
			
			findViewById(R.id.login_btnRegister).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Login.this, Registration.class);
					startActivity(i);
					// The login screen finishes so the registration screen takes its place.
					finish();
				}
			});
		}
		else {
			checkLoginData();
		}

		// Built after the listeners are set, yet before any AuthTask can start, since the task
		// only starts from a click; onPreExecute can therefore always show it.
		pd = new ProgressDialog(this);
		pd.setCancelable(false);
		pd.setTitle(R.string.login_authProgress_title);
		pd.setMessage(getResources().getString(R.string.login_authProgress_text));
	}
	
	
	/**
	 * Check auth only for login data verification. In success the activity finish with RESULT_OK. 
	 */
	private void checkLoginData() {
		if(Alternate.getLoginData().isVerified()) {
			loginDataCheckedSuccessfully();
		} 
		else {
			new AuthTask().execute((Void)null);
		}
	}
	
	private class AuthTask extends AsyncTask<Void, Void, Boolean> {
		
		@Override
		protected void onPreExecute() {
			pd.show();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// false is returned if the backend fails, but cancel(true) sends that case to
			// onCancelled instead of onPostExecute.
			Boolean b = false;
			try {
				b = new Auth().auth();
			} catch (BackendUnavailableException e) {
				cancel(true);
			}
			return b;
		}
		
		@Override
		protected void onCancelled() {
			pd.dismiss();
			// An AsyncTask instance executes only once, so a new task is handed over for a retry.
			backendGone(new AuthTask());
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(isCancelled()) { 
				onCancelled();
			} 
			else {
				// The dialog is cancelled only while still showing; an IllegalArgumentException
				// from it is ignored.
				if(pd != null && pd.isShowing())  {
					try {
						pd.cancel();
					} catch(IllegalArgumentException e) {}
				}
				if(result) {
					loginDataCheckedSuccessfully();
				} 
				else {
					// if not correct allow user to enter it again
					loginDataIncorrect();
				}
			}
		}
	}
	

	private void loginDataCheckedSuccessfully() {
		Alternate.getLoginData().setVerified(true);
		// The verified name is saved so onCreate can prefill it next time.
		UserPreferences.save("user_email", Alternate.getLoginData().getLoginname());
		
		Toast.makeText(this, R.string.login_authToast_successMessage, Toast.LENGTH_SHORT).show();
		setResult(RESULT_OK);
		finish();
	}

	private void loginDataIncorrect() {
		// Drops the rejected credentials from Alternate before asking again.
		Alternate.setLoginData(null);
		new AlertDialog.Builder(this)
			.setTitle(R.string.login_authAlert_title)
			.setMessage(R.string.login_authAlert_text)
			.setNeutralButton(R.string.login_authAlert_btn, null)
			.show();
	}
}
