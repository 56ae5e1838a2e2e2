package com.jalnodor.www.util;

/**
 * Thrown by JsonUtils when a reply is null, empty or not the JSON the bean expects.
 */
public class JsonException extends Exception {
    public JsonException(String message, Throwable cause) {
        super(message, cause);
    }
}
