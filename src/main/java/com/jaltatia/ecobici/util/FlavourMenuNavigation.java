package com.jaltatia.ecobici.util;

/**
 * Adds nothing to MenuNavigation; displayFragment is inherited.
 */
public class FlavourMenuNavigation extends MenuNavigation {
}
