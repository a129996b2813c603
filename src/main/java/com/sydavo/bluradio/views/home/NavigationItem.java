package com.sydavo.bluradio.views.home;

/**
 * One drawer row: its label.
 */
public class NavigationItem {
    private String text;

    public NavigationItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
