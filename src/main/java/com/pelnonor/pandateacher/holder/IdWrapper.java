package com.pelnonor.pandateacher.holder;

public class IdWrapper {
    private int value;

    public IdWrapper(int data) {
        value = data;
    }

    public int getValue() {
        return value;
    }

}
