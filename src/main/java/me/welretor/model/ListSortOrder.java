package me.welretor.model;

/**
 * The order of a list's items, stored by ordinal in list.sort.
 */
public enum ListSortOrder {
    ALPHABETICAL,
    CHRONOLOGICAL,
    DISPLAYORDER
}
