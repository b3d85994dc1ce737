/*
 * Declares an empty interface that nests an empty Item class.
 */
package com.pelnonor.uploadstaff2.placeholder;

public interface Holder {

    class Item {
    }

}
