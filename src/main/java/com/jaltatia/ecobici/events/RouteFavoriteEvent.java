/*
 * Empty event type; FavoriteRoutesFragment reloads its favourite routes when one arrives.
 */
package com.jaltatia.ecobici.events;

public class RouteFavoriteEvent {
}
