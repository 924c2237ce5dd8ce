package me.welretor.model;

/**
 * The type of a list, stored by ordinal in list.type.
 */
public enum ListType {
    ITEMS,
    AGENDA,
    SPEAKERS,
    EXHIBITORS
}
