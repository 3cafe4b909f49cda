/*
 * The same five-page tutorial pager as TutorialSlideFragment, with no behaviour of its own.
 */
package com.jaltatia.ecobici.fragment;

public class TutorialSlideFlavourFragment extends TutorialSlideFragment {

    public TutorialSlideFlavourFragment() {
    }
}
