// Stand-in for ZBar, which is not served here: scanner configuration keys.
package net.sourceforge.zbar;

public final class Config {

    public static final int X_DENSITY = 256;
    public static final int Y_DENSITY = 257;

    private Config() {
    }
}
