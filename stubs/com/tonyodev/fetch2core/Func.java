/*
 * Stand-in for the fetch2 library's callback type (fetch2core), which no registry here serves:
 * one call with the result of a download manager request, made on the main thread.
 */
package com.tonyodev.fetch2core;

public interface Func<T> {

    void call(T result);
}
