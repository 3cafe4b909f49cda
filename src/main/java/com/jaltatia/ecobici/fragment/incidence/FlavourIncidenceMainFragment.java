/*
 * Subclass of IncidenceMainFragment that declares no members of its own.
 */
package com.jaltatia.ecobici.fragment.incidence;

public class FlavourIncidenceMainFragment extends IncidenceMainFragment {

}
