/* Stand-in for the Bugtags SDK: keeps the invocation event the app sets (0 none, 1 shake). */
package com.bugtags.library;

public class Bugtags {
    private static int invocationEvent;

    public static void setInvocationEvent(int event) {
        invocationEvent = event;
    }

    public static int getInvocationEvent() {
        return invocationEvent;
    }
}
