/*
 * Empty class with no fields or methods; only its type carries meaning.
 */
package com.jaltatia.ecobici.events;


public class ChangeToLogout {
}
