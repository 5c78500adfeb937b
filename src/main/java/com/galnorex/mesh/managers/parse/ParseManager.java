/*
 * Declares a class with no fields or methods.
 */
package com.galnorex.mesh.managers.parse;

public class ParseManager {
}
