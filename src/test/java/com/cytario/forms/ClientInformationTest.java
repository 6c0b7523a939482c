/*
 * Checks that ClientInformation gives Base64 credentials only while its user has both a name and a
 * token, and that its device id is the app id.
 */
package com.cytario.forms;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.cytario.prontoforms.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClientInformationTest {

  @Test
  public void encodesCredentialsOnlyWithUserAndToken() {
    ClientInformation info = new ClientInformation();
    // With no user, the encoded credentials are the empty string.
    assertEquals("", info.getEncodedCredentials());

    info.setUser(new User("anna", "t0k"));
    String plain = new String(Base64.decode(info.getEncodedCredentials(), Base64.NO_WRAP));
    // Decoded, the credentials are CLIENT, an empty field, the user name, the app id and the
    // token, joined by colons.
    assertEquals("CLIENT::anna:" + Constants.getAppId() + ":t0k", plain);
    assertEquals(Constants.getAppId(), info.getDeviceID());

    // An empty token turns the credentials back into the empty string.
    info.setUser(new User("anna", ""));
    assertEquals("", info.getEncodedCredentials());
  }
}
