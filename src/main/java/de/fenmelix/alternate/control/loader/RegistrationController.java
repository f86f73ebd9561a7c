/*
 * Sends the registration bean to the secure endpoint and maps "message" and "result" into a
 * CheckResult. A null reply or a missing field falls back to a shared negative result.
 */
package de.fenmelix.alternate.control.loader;

import android.util.Log;

import de.fenmelix.alternate.Alternate;
import de.fenmelix.alternate.R;
import de.fenmelix.alternate.bean.CheckResult;
import de.fenmelix.alternate.bean.RegistrationBean;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationController extends JSONLoader {

	/**
	 * A single shared instance. Its message is looked up from string resources on each call, and
	 * isResult is fixed to false.
	 */
	private static final CheckResult DEFAULT_NEGATIVE_RESULT = new CheckResult() {

		public String getMessage() {
			return Alternate.getContext().getString(R.string.register_grave_error);
		}

		public boolean isResult() {
			return false;
		}

	};

	public CheckResult register(RegistrationBean bean) throws BackendUnavailableException {
		JSONObject jsonRoot = loadFromSecureURL("/rest/registration/register", bean);
		CheckResult result;
		if (jsonRoot != null) {
			try {
				result = new CheckResult();
				result.setMessage(jsonRoot.getString("message"));
				result.setResult(jsonRoot.getBoolean("result"));
				return result;
			} catch (JSONException e) {
				Log.w(Alternate.LOG_TAG, e);
			}
		}

		return DEFAULT_NEGATIVE_RESULT;
	}

}
