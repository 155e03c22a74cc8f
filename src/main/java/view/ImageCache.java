package view;

import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Image;

import game.GameMap;

/**
 * Shared state of the running game: loaded pictures, the camera and the map in use.
 */
public final class ImageCache {

    // Camera top-left in pixels
    public static int scrollX;
    public static int scrollY;

    // Camera top-left in tiles
    public static int tileX;
    public static int tileY;

    // The map in use
    public static GameMap map;

    private static Hashtable images = new Hashtable();

    private static Random random = new Random();

    /**
     * Picture /NAME.png, loaded once and kept.
     *
     * @return the picture, or null when it cannot be read
     */
    public static final Image getImage(String name) {
        // Only loaded pictures are stored, so a name that fails is tried again, and reported
        // again, on every call.
        Image image = (Image) images.get(name);
        if (image == null) {
            try {
                image = Image.createImage("/" + name + ".png");
                images.put(name, image);
            } catch (Exception e) {
                System.out.println("no image: " + name);
            }
        }
        return image;
    }

    /**
     * @return a random number from min up to, not including, max
     */
    public static final int randomInt(int min, int max) {
        // max must exceed min, or the modulo divides by zero. Example: randomInt(3, 7) gives 3, 4,
        // 5 or 6.
        return min + Math.abs(random.nextInt()) % (max - min);
    }
}
