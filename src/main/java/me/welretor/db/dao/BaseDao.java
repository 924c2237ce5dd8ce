package me.welretor.db.dao;

import android.content.Context;

import me.welretor.model.BaseModel;

/**
 * Stores one kind of model. type() names the kind, as the data dump names it.
 */
public abstract class BaseDao {

    public abstract String type();

    public abstract void cache(Context context, BaseModel data, Object... parent) throws Exception;
}
