/*
 * Declares an empty class, marked deprecated, with no members.
 */
package com.jaltatia.ecobici.util.oauth;

@Deprecated
public class OAuth {

}
