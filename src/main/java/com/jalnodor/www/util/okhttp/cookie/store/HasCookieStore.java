/*
 * Lets an object expose the CookieStore that holds its cookies.
 */
package com.jalnodor.www.util.okhttp.cookie.store;

public interface HasCookieStore
{
    public CookieStore getCookieStore();
}
