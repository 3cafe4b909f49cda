/*
 * Application subclass that adds nothing to SmartbikeApplication's behavior.
 */
package com.jaltatia.ecobici;

public class FlavourApplication extends SmartbikeApplication {

}
