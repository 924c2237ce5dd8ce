/*
 * Holds what is needed to open one grid's screen: the grid, a title, whether the target is a
 * fragment or an activity, the class to open, and a bundle of arguments filled through the
 * addArgument overloads.
 */
package me.welretor.ui;

import android.os.Bundle;

import java.io.Serializable;

import me.welretor.model.Grid;

/**
 * A grid's screen: the class to open, whether it is a fragment or an activity, and the arguments
 * (fragment arguments or intent extras) it is opened with.
 */
public class MicroApp {

    public enum TYPE {
        FRAGMENT,
        ACTIVITY
    }

    private final Grid mGrid;
    private final String mTitle;
    private TYPE mType;
    /**
     * Null until setMicroAppClass is called.
     */
    private Class<?> mMicroAppClass;
    private final Bundle mArguments = new Bundle();

    public MicroApp(Grid grid, String name, String title, TYPE type) {
        mGrid = grid;
        mTitle = title;
        mType = type;
    }

    public void addArgument(String key, String value) {
        mArguments.putString(key, value);
    }

    public void addArgument(String key, boolean value) {
        mArguments.putBoolean(key, value);
    }

    public void addArgument(String key, int value) {
        mArguments.putInt(key, value);
    }

    /**
     * A boxed Integer or Boolean lands here rather than in the int or boolean overload, since Java
     * picks an overload that fits without unboxing first; a repeated key replaces the earlier
     * value.
     */
    public void addArgument(String key, Serializable value) {
        mArguments.putSerializable(key, value);
    }

    public Grid getGrid() {
        return mGrid;
    }

    public String getTitle() {
        return mTitle;
    }

    public TYPE getType() {
        return mType;
    }

    public void setType(TYPE type) {
        mType = type;
    }

    public Class<?> getMicroAppClass() {
        return mMicroAppClass;
    }

    public void setMicroAppClass(Class<?> microAppClass) {
        mMicroAppClass = microAppClass;
    }

    /**
     * Returns the bundle itself, so a caller's changes show up in later reads.
     */
    public Bundle getArguments() {
        return mArguments;
    }
}
