// Stand-in for Android's hidden com.android.internal.util.Predicate (Fresco 0.9.0 needs it; android-all lacks it).
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
