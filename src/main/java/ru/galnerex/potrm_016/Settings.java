/*
 * Plain holder for the display colours and sizes used when styling pages.
 */
package ru.galnerex.potrm_016;

public class Settings {
    public int textColor;
    public int backgroundColor;
    public int textSize;
    public int navigatorSize;

    public Settings() {
    }
}
