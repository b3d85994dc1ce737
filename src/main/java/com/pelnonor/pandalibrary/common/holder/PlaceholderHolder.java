package com.pelnonor.pandalibrary.common.holder;

/**
 * Has no members and holds no state or behaviour.
 */
public class PlaceholderHolder {



}
