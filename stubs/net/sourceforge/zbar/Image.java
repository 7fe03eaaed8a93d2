// Stand-in for ZBar, which is not served here (its decoder is Android-native code): a camera frame; only Y800/GREY greyscale (one byte a pixel, row by row) is read.
package net.sourceforge.zbar;

public class Image {

    final int width;
    final int height;
    byte[] data;

    public Image(int width, int height, String format) {
        if (!"Y800".equals(format) && !"GREY".equals(format)) {
            throw new IllegalArgumentException("Unsupported image format " + format);
        }
        this.width = width;
        this.height = height;
    }

    /** The first width*height bytes are the greyscale pixels; any bytes after them are ignored. */
    public void setData(byte[] data) {
        this.data = data;
    }
}
