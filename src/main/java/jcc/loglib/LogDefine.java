/*
 * Declares an empty public class with no fields or methods.
 */
package jcc.loglib;

public class LogDefine {
}
