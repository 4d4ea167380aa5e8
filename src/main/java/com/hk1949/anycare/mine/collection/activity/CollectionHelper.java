package com.hk1949.anycare.mine.collection.activity;

/**
 * Kinds of favourite and the type number the server gives each.
 */
public class CollectionHelper {

    public enum CollectEnum {Doctor}

    public static int getEnumValue(CollectEnum collectEnum) {
        return collectEnum.ordinal() + 1;
    }
}
