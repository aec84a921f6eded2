package gpm.main;

/**
 * Hears the scenes that GPM's native side starts and ends.
 */
public interface SceneCallback {
    /**
     * Both arguments come as native passes them; nothing here checks for null or empty.
     */
    void onSceneStart(String type, String value);

    void onSceneEnd(String type, String value);
}
