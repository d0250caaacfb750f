// Stand-in for the Facebook SDK's AccessToken.
// A token stands for one device Facebook account (see login.LoginManager): user id = a stable number
// from the account name, name = the account name, email = the name when it holds '@'.
// Test use: setCurrentAccessToken(null) signs out.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {
    private static volatile AccessToken current;
    final String userId, name, email;
    private final Set<String> permissions;
    private final long expires = System.currentTimeMillis() + 60L * 24 * 3600 * 1000;

    public AccessToken(String accountName, Collection<String> permissions) {
        userId = Long.toString(accountName.hashCode() & 0xffffffffL);
        name = accountName;
        email = accountName.contains("@") ? accountName : null;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() > expires;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Set<String> getDeclinedPermissions() {
        return Collections.emptySet();
    }

    public String getUserId() {
        return userId;
    }
}
