/*
 * Hands out a bearer token. It reads the token from the session file first and logs in through
 * OnAuth only when the file is missing or blank. A new token is saved to the file for later calls.
 */
package tormeren.auth;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Keeps the token in a session file; asks OnAuth for one only while the file holds none.
 */
public class JWTManager {
    private final File sessionFile;
    private final JWT.OnAuth onAuth;

    public JWTManager(File sessionFile, JWT.OnAuth onAuth) {
        this.sessionFile = sessionFile;
        this.onAuth = onAuth;
    }

    /**
     * synchronized, so parallel requests wait for one login instead of each calling onAuth.
     */
    synchronized String token() throws Exception {
        if (sessionFile.isFile()) {
            String token = new String(Files.readAllBytes(sessionFile.toPath()), StandardCharsets.UTF_8).trim();
            if (!token.isEmpty()) return token;
        }
        JWT jwt = onAuth.auth();
        // A missing or blank token fails here; saving it would leave an empty file and force a
        // login on every call.
        if (jwt == null || jwt.token == null || jwt.token.trim().isEmpty()) {
            throw new IOException("Login returned no token");
        }
        String token = jwt.token.trim();
        File dir = sessionFile.getParentFile();
        // Creates any missing parent directories before the write.
        if (dir != null) dir.mkdirs();
        Files.write(sessionFile.toPath(), token.getBytes(StandardCharsets.UTF_8));
        return token;
    }
}
