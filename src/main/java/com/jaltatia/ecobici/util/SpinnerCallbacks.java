package com.jaltatia.ecobici.util;

// Create an interface for showing and hiding spinner
public interface SpinnerCallbacks {
    void showSpinner();

    void hideSpinner();
}
