/*
 * EventBus payload that pairs a string code with a data value of any type;
 * BaseActivity.onMessageEvent receives it.
 */
package com.frame.entity;

/**
 * EventBus消息
 */
public class MessageEvent<T> {
    public String codeStr;
    public T data;

    public MessageEvent(String codeStr, T data) {
        this.codeStr = codeStr;
        this.data = data;
    }

    public String getCodeStr() {
        return codeStr;
    }
}
