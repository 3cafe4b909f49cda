package com.jaltatia.ecobici.model;

/**
 * Answer of the version check: the action to take, the text to show and the server's
 * "dynamic_contents" value. TaskCheckAppVersion sets all three, "" when the answer is unusable.
 */
public class VersionCheck {

    private String action;
    private String text;
    private String dynamicContents;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setDynamicContents(String dynamicContents) {
        this.dynamicContents = dynamicContents;
    }
}
