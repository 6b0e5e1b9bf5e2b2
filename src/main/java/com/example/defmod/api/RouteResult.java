/*
 * Outcomes a NavigationAdapter returns for one movement request.
 */
package com.example.defmod.api;

public enum RouteResult {
    ACCEPTED,
    COMPLETED,
    NOT_HANDLED,
    FAILED,
    UNREACHABLE
}
