/*
 * Generic holder that nests one payload under a single public data field.
 */
package com.ixlevik.network.data;

public class DataWrapper<T> {
    public T data;

    public DataWrapper(T data) {
        this.data = data;
    }
}
