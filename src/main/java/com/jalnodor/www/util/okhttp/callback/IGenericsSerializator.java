package com.jalnodor.www.util.okhttp.callback;

/**
 * Pluggable parser that turns a response string into an object of the given class.
 */
public interface IGenericsSerializator
{
    /**
     * transform the return to clazz
     */
    public <T> T transform(String response, Class<T> classOfT);
}
