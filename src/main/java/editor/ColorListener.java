/*
 * Receives the ARGB colour chosen by a swatch tap.
 */
package editor;

public interface ColorListener {
    void onColorChange(int colorCode);
}
