package com.jalnodor.www.util.okhttp.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * A cookie store.
 *
 */
public interface CookieStore {
    /**
     * Add cookies to store, for a specific url.
     *
     * @param uri         the uri this cookie associated to.
     * @param cookie the cookie to be added.
     */
    public void add(HttpUrl uri, List<Cookie> cookie);


    /**
     * Get cookies associated with given URI.
     */
    public List<Cookie> get(HttpUrl uri);


    /**
     * Get all cookies in cookie store.
     */
    public List<Cookie> getCookies();


    /**
     * Remove a cookie from store.
     *
     * @param uri    the uri this cookie associated to.
     * @param cookie the cookie to be removed.
     * @return true if this store contained the specified cookie.
     */
    boolean remove(HttpUrl uri, Cookie cookie);

    /**
     * Remove all cookies in this store.
     *
     * @return true if this store changed as a result of the call
     */
    public boolean removeAll();
}
