// Stand-in for Google Sign-In's GoogleSignInAccount (real getter names) of one device account:
// id = a stable number from the account name, display name = the account name, email = the name
// when it holds '@'.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String name;

    GoogleSignInAccount(String accountName) {
        name = accountName;
    }

    public String getId() {
        return Long.toString(name.hashCode() & 0xffffffffL);
    }

    public String getDisplayName() {
        return name;
    }

    public String getEmail() {
        return name.contains("@") ? name : null;
    }
}
