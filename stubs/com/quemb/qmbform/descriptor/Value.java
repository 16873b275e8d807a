// Stand-in for QMBForm's Value: the serializable holder of a row's value.
package com.quemb.qmbform.descriptor;

import java.io.Serializable;

public class Value<T> implements Serializable {

    private T mValue;

    public Value(T value) {
        mValue = value;
    }

    public T getValue() {
        return mValue;
    }

    public void setValue(T value) {
        mValue = value;
    }
}
