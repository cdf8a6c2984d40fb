// Stand-in for the option library that the directory chooser library calls, which no registry
// serves: a function that returns nothing.
package com.gu.option;

public interface UnitFunction<T> {
    void apply(T value);
}
