/*
 * Holds one static method whose body is empty; calling it does nothing.
 */
package app.util;

final public class Placeholder {
    public static void noOp(){

    }
}
