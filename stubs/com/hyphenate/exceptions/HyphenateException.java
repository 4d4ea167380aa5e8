/* Stand-in for the Hyphenate IM SDK: the SDK's checked exception. */
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
    public HyphenateException(String message) {
        super(message);
    }
}
