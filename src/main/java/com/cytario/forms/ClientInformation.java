/*
 * Collects fixed device and client details once, in the constructor, from Android Build fields and
 * the http.agent system property, and holds mutable session state that callers set later: base
 * URL, user and push flag. The credential methods join the user's username and token with the app
 * id into a Base64 string. When the credentials are incomplete they return an empty string
 * instead.
 */
package com.cytario.forms;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.cytario.prontoforms.Constants;

/**
 * A collection of information relating to this device as well as the user using
 * the device.
 * 
 */
public final class ClientInformation {

	/**
	 * Read once when the object is built; getEncodedCredentials calls Constants.getAppId() again
	 * rather than using this field.
	 */
	private final String deviceId = Constants.getAppId();

	private final String clientVersion;

	private final String userAgent;

	private final String deviceType;

	private final String oem;

	private final String type;

	private final String os;

	private final String osVersion;

	private final String model;

	private final String modelNumber;

	private final String installable;

	private final String formSolution;

	private String mBaseUrl;

	private User user;

	private boolean pushEnabled;

	public ClientInformation() {
		clientVersion = "12.5.0";

		// System.getProperty returns null when the property is not set, so getUserAgent can return
		// null.
		userAgent = System.getProperty("http.agent");

		deviceType = "Android";

		String versionName = Build.VERSION.RELEASE;
		String make = Build.MANUFACTURER;
		String product = Build.PRODUCT;
		// With RELEASE "13", MANUFACTURER "maker" and PRODUCT "x1" this yields "Android 13 (maker
		// x1)".
		oem = "Android " + versionName + " (" + make + ' ' + product + ')';

		type = "Android";

		os = "Android";

		osVersion = Build.VERSION.RELEASE;

		model = Build.MANUFACTURER;

		modelNumber = Build.PRODUCT;

		formSolution = "ProntoForms";

		// Built from formSolution after it is assigned, so the order of these two assignments
		// matters.
		installable = formSolution + " - " + "Android";
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getDeviceID() {
		return deviceId;
	}

	public String getBaseURL() {
		return mBaseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.mBaseUrl = baseUrl;
	}

	public String getOEM() {
		return oem;
	}

	public String getOS() {
		return os;
	}

	public String getOSVersion() {
		return osVersion;
	}

	public String getType() {
		return type;
	}

	public String getDeviceModel() {
		return model;
	}

	public String getDeviceModelNumber() {
		return modelNumber;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public boolean hasCredentials() {
		// TextUtils.isEmpty treats null as empty, so a user with a null or empty username or token
		// counts as having no credentials.
		return user != null && !TextUtils.isEmpty(user.username) && !TextUtils.isEmpty(user.token);
	}

	public String getEncodedCredentials() {
		if (hasCredentials()) {
			StringBuilder buf = new StringBuilder("CLIENT::").append(user.username).append(':')
					.append(Constants.getAppId()).append(':').append(user.token);

			// The payload is "CLIENT::" + username + ':' + appId + ':' + token, encoded with the
			// platform default charset; NO_WRAP keeps the result on one line with no trailing
			// newline.
			return Base64.encodeToString(buf.toString().getBytes(), Base64.NO_WRAP);
		} else {
			return "";
		}
	}

	public String getInstallable() {
		return installable;
	}

	public String getFormSolution() {
		return formSolution;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public boolean isPushEnabled() {
		return pushEnabled;
	}

	public void setPushEnabled(boolean pushEnabled) {
		this.pushEnabled = pushEnabled;
	}
}
