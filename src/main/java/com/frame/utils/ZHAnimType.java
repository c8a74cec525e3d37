/*
 * Property names for property animations; each constant holds a name string spelled the same as
 * the constant.
 */
package com.frame.utils;

/**
 * 属性动画的属性名
 */
public enum ZHAnimType {
    alpha("alpha"), rotation("rotation"), scaleX("scaleX"), scaleY("scaleY"), translationX("translationX"), translationY("translationY");

    public final String name;

    ZHAnimType(String name) {
        this.name = name;
    }
}
