package app.model;

/**
 * A banner that the server lists above the latest wallpapers; a tap opens its link.
 */
public class Banner {
    public String image;
    public String link;
    public String title;
}
