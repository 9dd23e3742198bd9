package juno;

/** The runtime the code runs on: Android (also under Robolectric) or a desktop JVM. */
public abstract class Platform {

    private static Platform current;

    /**
     * Detected once and cached; synchronized so all threads get the same instance.
     */
    public static synchronized Platform get() {
        if (current == null) {
            current = detect();
        }
        return current;
    }

    private static Platform detect() {
        try {
            // Looper loads only where Android classes are present; LinkageError covers classes
            // that exist but fail to load.
            Class.forName("android.os.Looper");
            return new Android();
        } catch (ClassNotFoundException | LinkageError e) {
            return new JavaSwing();
        }
    }

    public static class Android extends Platform {
    }

    public static class JavaSwing extends Platform {
    }
}
