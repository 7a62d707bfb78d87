package com.microsoft.graph.auth.enums;

/**
 * The national clouds that an app can sign in to.
 */
public enum NationalCloud {
    Global, China, Germany, UsGovernment
}
