/*
 * Login state is derived, not stored: a user counts as logged in while GBAppUser holds a customer.
 */
package com.obvizo.v2.core.users.data;

public class GBApiUserManager {
    private static final GBApiUserManager sInstance = new GBApiUserManager();

    public static GBApiUserManager instance() {
        return sInstance;
    }

    public boolean isLoggedIn() {
        return GBAppUser.instance().customer != null;
    }
}
