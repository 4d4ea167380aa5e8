package com.hk1949.anycare.im.data.model;

/** The envelope of an app chat message: {"type":0,"data":...}; type 4 is a URL message. */
public class ChatMessage<T> {
    private int type;
    private T data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
