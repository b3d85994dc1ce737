/*
 * Declares an empty public class with no members or behavior.
 */
package com.pelnonor.uploadstaff2.placeholder;

public class Placeholder {
}
