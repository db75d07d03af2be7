package com.zyao89.view.zloading;

/** Replacement for ZLoading's animation types (not served): the one type the app asks for. */
public enum Z_TYPE {
    CHART_RECT
}
