package com.xuexiang.xupdate.entity;

/** Replacement for XUpdate's prompt style (not served): keeps the prompt's two colours. */
public class PromptEntity {
    private int themeColor;
    private int buttonTextColor;

    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    public void setButtonTextColor(int buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
    }
}
