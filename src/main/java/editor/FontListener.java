package editor;

public interface FontListener {
    /** fontPath is the font's path below the assets folder. */
    void onFontChange(String fontPath);
}
