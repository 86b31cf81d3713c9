package app.model;

/**
 * A downloaded wallpaper: its thumbnail and its encrypted video on the device.
 */
public class DownloadedWallpaper {
    public String thumbPath;
    public String videoPath;
}
