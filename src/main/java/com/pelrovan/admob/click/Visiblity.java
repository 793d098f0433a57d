/*
 * Provides a clear() that does nothing, so callers can clear click visibility before a splash ad
 * without any state to reset.
 */
package com.pelrovan.admob.click;

/**
 * Click visibility of the banner ads. Nothing in this SDK records any, so there is nothing to
 * clear before a splash ad shows.
 */
public class Visiblity {

    public static void clear() {
    }
}
