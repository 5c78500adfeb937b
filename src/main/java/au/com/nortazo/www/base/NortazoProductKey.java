/*
 * Declares an empty class with no fields, methods or constructors.
 */
package au.com.nortazo.www.base;

public class NortazoProductKey {
}
