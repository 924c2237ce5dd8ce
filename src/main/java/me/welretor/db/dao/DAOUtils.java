package me.welretor.db.dao;

import org.apache.commons.lang3.StringUtils;

public class DAOUtils {

    /**
     * The projection as a column list for raw SQL; no projection selects every column.
     */
    public static String getColumsfromProj(String[] projection) {
        return projection == null ? "*" : StringUtils.join(projection, ",");
    }

    /**
     * "?,?,?" for 3.
     */
    public static String makePlaceholders(int count) {
        StringBuilder placeholders = new StringBuilder("?");
        for (int i = 1; i < count; i++) {
            placeholders.append(",?");
        }
        return placeholders.toString();
    }
}
