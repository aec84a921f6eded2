package g.main;

import android.opengl.GLES20;

/**
 * GPM's GPU figures from the current GL context: "" on a thread without one.
 */
public class GpuInfo {
    public static String getModel() {
        return glString(GLES20.GL_RENDERER);
    }

    public static String getGlVersion() {
        return glString(GLES20.GL_VERSION);
    }

    private static String glString(int name) {
        // glGetString returns null on a thread with no current GL context.
        String value = GLES20.glGetString(name);
        return value == null ? "" : value;
    }
}
