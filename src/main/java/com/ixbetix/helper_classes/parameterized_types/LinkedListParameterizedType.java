package com.ixbetix.helper_classes.parameterized_types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedList;

/**
 * LinkedList<elementClass> as a Type, for parsing a JSON array into a typed list with Gson.
 */
public class LinkedListParameterizedType implements ParameterizedType {

    private final Class<?> mElementClass;

    public LinkedListParameterizedType(Class<?> elementClass) {
        mElementClass = elementClass;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return new Type[] {mElementClass};
    }

    @Override
    public Type getRawType() {
        return LinkedList.class;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }
}
