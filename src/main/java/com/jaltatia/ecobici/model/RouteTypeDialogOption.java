package com.jaltatia.ecobici.model;

/**
 * One choice of the route type dialog; optionValue is the text its row shows.
 */
public class RouteTypeDialogOption {

    private String optionValue;

    public RouteTypeDialogOption(String optionValue) {
        this.optionValue = optionValue;
    }

    public String getOptionValue() {
        return optionValue;
    }
}
