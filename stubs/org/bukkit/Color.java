// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit;

/**
 * An RGB colour (leather armour dye).
 */
public final class Color {

    private final int red;
    private final int green;
    private final int blue;

    /**
     * Real Bukkit also exposes these range checks through a public fromRGB(red, green, blue); in
     * this stub they are reached only through fromRGB(int).
     */
    private Color(int red, int green, int blue) {
        if (red < 0 || red > 255) {
            throw new IllegalArgumentException("Red is not between 0-255: " + red);
        }
        if (green < 0 || green > 255) {
            throw new IllegalArgumentException("Green is not between 0-255: " + green);
        }
        if (blue < 0 || blue > 255) {
            throw new IllegalArgumentException("Blue is not between 0-255: " + blue);
        }
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /**
     * From 0xRRGGBB; anything outside 0 to 0xFFFFFF throws IllegalArgumentException.
     */
    public static Color fromRGB(int rgb) {
        if ((rgb >> 24) != 0) {
            throw new IllegalArgumentException("Extraneous data in: " + rgb);
        }
        return new Color(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF);
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    public int asRGB() {
        return red << 16 | green << 8 | blue;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Color)) {
            return false;
        }
        return asRGB() == ((Color) o).asRGB();
    }

    @Override
    public int hashCode() {
        return asRGB() ^ Color.class.hashCode();
    }

    @Override
    public String toString() {
        return "Color:[rgb0x" + Integer.toHexString(asRGB()).toUpperCase() + "]";
    }
}
