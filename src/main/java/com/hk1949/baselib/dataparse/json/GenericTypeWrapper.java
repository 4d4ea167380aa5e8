package com.hk1949.baselib.dataparse.json;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures a generic type: {@code new GenericTypeWrapper<List<Foo>>(){}.getType()}.
 */
public class GenericTypeWrapper<T> {

    public Type getType() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
