package me.welretor.api.impl.base;

/**
 * A v2 API answer: its HTTP code and the data it carried.
 */
public class ApiResponse<T> {

    private final int mCode;
    private final T mData;

    public ApiResponse(int code, T data) {
        mCode = code;
        mData = data;
    }

    public int getCode() {
        return mCode;
    }

    public T getData() {
        return mData;
    }
}
