/*
 * Wraps a weak reference and reports a cleared referent as none. It does this by passing the
 * referent through McOpt.opt on every get().
 */
package com.zalralix.util;

import java.lang.ref.WeakReference;

/**
 * MiWeakReference backed by a java.lang.ref.WeakReference.
 */
public class McWeakReference<T> implements MiWeakReference<T> {
	/**
	 * Holds a null referent, so get() is none. create(null) behaves the same way.
	 */
	private static final MiWeakReference<Object> NULL = new McWeakReference<Object>(null);
	private final WeakReference<T> ref;

	private McWeakReference(final T referent) {
		this.ref = new WeakReference<T>(referent);
	}

	public static <T> MiWeakReference<T> create(final T referent) {
		return new McWeakReference<T>(referent);
	}

	/** The empty reference; get() is always none. */
	@SuppressWarnings("unchecked")
	public static <T> MiWeakReference<T> NULL() {
		return (MiWeakReference<T>)NULL;
	}

	@Override
	public MiOpt<T> get() {
		// Reads the referent once, so a value seen as defined stays strongly held by the returned
		// option.
		return McOpt.opt(ref.get());
	}
}
