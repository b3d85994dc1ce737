package com.pelnonor.pandateacher.holder;

/**
 * 用于占位用的 Object 对象，用于占位
 */
public class Placeholder {
}
