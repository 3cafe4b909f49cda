/*
 * Empty event type that FavoriteStationsFragment subscribes to, there with an empty handler.
 */
package com.jaltatia.ecobici.events;


public class FavoriteEvent {
}
