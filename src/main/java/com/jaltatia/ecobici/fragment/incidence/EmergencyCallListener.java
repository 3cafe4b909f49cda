/*
 * Click handler that asks the host MainActivity to start an emergency call; the given fragment
 * must be attached to a MainActivity or the cast fails.
 */
package com.jaltatia.ecobici.fragment.incidence;

import android.view.View;

import com.jaltatia.ecobici.MainActivity;

class EmergencyCallListener implements View.OnClickListener {
    final IncidenceMainFragment fragment;
    EmergencyCallListener(IncidenceMainFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        ((MainActivity) fragment.getContext()).emergencyCall();
    }
}
