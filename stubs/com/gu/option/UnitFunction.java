/*
 * Stand-in for com.gu:option, which the dirchooser library needs at run time and no registry here
 * serves: a function that takes one value and returns nothing.
 */
package com.gu.option;

public interface UnitFunction<T> {
    void apply(T value);
}
