/*
 * Holds four strings that have setters and no getters; ExamMonitorTest reads the same four names
 * back as JSON keys in the message sent to the page.
 */
package com.ixvavia.cf.bean;

public class CfBean {
    private String sctime;
    private String decibel;
    private String token;
    private String ks0202id;

    public void setSctime(String sctime) {
        this.sctime = sctime;
    }

    public void setDecibel(String decibel) {
        this.decibel = decibel;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setKs0202id(String ks0202id) {
        this.ks0202id = ks0202id;
    }
}
