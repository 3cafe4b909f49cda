/*
 * Concrete not-recognized-bike screen with no behaviour beyond its parent's.
 */
package com.jaltatia.ecobici.fragment.incidence;

public class InNotRecBikeFragment extends InNotRecBikeFragmentMain {


    public InNotRecBikeFragment() {
        super();

    }


}
