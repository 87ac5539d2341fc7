// Stand-in for the PersistentCookieJar library (not served by any registry here).
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

public interface ClearableCookieJar extends CookieJar {
}
