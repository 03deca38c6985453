package com.zalralix.util;

/**
 * A weak reference; get() is none once the referent is collected.
 */
public interface MiWeakReference<T> {

	MiOpt<T> get();
}
