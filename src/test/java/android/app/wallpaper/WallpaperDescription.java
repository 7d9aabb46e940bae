package android.app.wallpaper;

/**
 * Test host support: Robolectric 4.18.1's wallpaper shadow names this Android 16 class, which the
 * SDK 35 android-all jar lacks, so WallpaperManager cannot load without it. Nothing uses it.
 */
public final class WallpaperDescription {
}
