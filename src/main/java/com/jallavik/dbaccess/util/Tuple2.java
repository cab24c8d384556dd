/*
 * Holds two values in public final fields and prints them as (first,second) with no space.
 */
package com.jallavik.dbaccess.util;

public class Tuple2<T1, T2> {
    public final T1 _1;
    public final T2 _2;

    public Tuple2(T1 _1, T2 _2) {
        this._1 = _1;
        this._2 = _2;
    }

    @Override
    public String toString() {
        return "(" + _1 + "," + _2 + ")";
    }
}
