package me.welretor.api.impl.base;

/**
 * A v2 API answer: the data it carried.
 */
public class ApiResponse<T> {

    private final T mData;

    public ApiResponse(T data) {
        mData = data;
    }

    public T getData() {
        return mData;
    }
}
