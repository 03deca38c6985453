/*
 * Wraps a possibly-null value; null means none, and the single shared NONE instance is what
 * opt(null) returns. get() throws McError when no value is held, so callers check isDefined() or
 * use getElse/mapElse. Equality and hashing follow the held value.
 */
package com.zalralix.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import com.zalralix.util.errorhandling.McError;

/**
 * Factories of MiOpt values. Options compare by value.
 */
public final class McOpt<T> implements MiOpt<T> {
	@SuppressWarnings("rawtypes")
	private static final MiOpt NONE = new McOpt<Object>(null);
	private final T value;

	private McOpt(final T value) {
		this.value = value;
	}

	/** The empty option. Raw on purpose: it fits any MiOpt type. */
	@SuppressWarnings("rawtypes")
	public static MiOpt none() {
		return NONE;
	}

	/** Defined when value is not null, else none. */
	@SuppressWarnings("unchecked")
	public static <T> MiOpt<T> opt(final T value) {
		// Example: opt("a") twice gives two distinct objects that are equal.
		return value == null ? NONE : new McOpt<T>(value);
	}

	/** An array, typed like template, of the defined values of opts. */
	@SafeVarargs
	@SuppressWarnings("unchecked")
	public static <T> T[] stripArray(final T[] template, final MiOpt<? extends T>... opts) {
		final List<T> values = new ArrayList<T>();
		for (final MiOpt<? extends T> o : opts) {
			if (o.isDefined()) {
				values.add(o.get());
			}
		}
		// template only supplies the component type. Example: stripArray(new String[0], opt("a"),
		// none(), opt("b")) returns a String[] of length 2 holding "a" and "b".
		return values.toArray((T[])Array.newInstance(template.getClass().getComponentType(), values.size()));
	}

	@Override
	public T get() {
		if (value == null) {
			throw McError.create("get() called on an undefined option");
		}
		return value;
	}

	@Override
	public boolean isDefined() {
		return value != null;
	}

	@Override
	public boolean isNone() {
		return value == null;
	}

	@Override
	public T getElse(final T other) {
		return value != null ? value : other;
	}

	@Override
	public <R> R mapElse(final Function<? super T, ? extends R> f, final R other) {
		// f runs only when a value is held; otherwise other is returned unchanged.
		return value != null ? f.apply(value) : other;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof McOpt && Objects.equals(value, ((McOpt<?>)obj).value);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(value);
	}

	@Override
	public String toString() {
		return value == null ? "none" : "opt(" + value + ")";
	}
}
