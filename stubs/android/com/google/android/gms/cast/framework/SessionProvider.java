// Stand-in for the Google Cast framework (not served here): a provider of another kind of session.
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
    public abstract String getCategory();
}
