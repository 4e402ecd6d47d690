/*
 * Holds one navigation entry: its display name, link target and nesting level.
 */
package ru.galnerex.potrm_016;

public class NavigationMenuItem {

    public String name;
    public String href;
    public int level;

    public NavigationMenuItem(String name, String href, int level) {
        this.name = name;
        this.href = href;
        this.level = level;
    }
}
