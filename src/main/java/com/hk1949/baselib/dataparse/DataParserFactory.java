/*
 * Hands every caller the same DataParser, which is created when the class loads.
 */
package com.hk1949.baselib.dataparse;

public class DataParserFactory {
    private static final DataParser PARSER = new DataParser();

    public static DataParser getDataParser() {
        return PARSER;
    }
}
