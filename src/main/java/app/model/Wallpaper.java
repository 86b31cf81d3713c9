package app.model;

/**
 * One wallpaper of the server's catalogue: the download names its files by id.
 */
public class Wallpaper {
    public int id;
    public String thumbUrl;
    public int isPremium;
    public String categoryName;
    public String videoUrl;
}
