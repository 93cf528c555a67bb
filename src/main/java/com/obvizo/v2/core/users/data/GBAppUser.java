package com.obvizo.v2.core.users.data;

// The signed-in user; sign-in itself is a service not rebuilt here, so customer stays null until one is set.
public class GBAppUser {
    private static final GBAppUser sInstance = new GBAppUser();

    /**
     * null means nobody is signed in.
     */
    public GBCustomer customer;

    public static GBAppUser instance() {
        return sInstance;
    }
}
