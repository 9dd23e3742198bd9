package tormeren.auth;

public class JWT {
    /**
     * May be null or blank; JWTManager rejects such a token with an IOException.
     */
    final String token;

    public JWT(String token) {
        this.token = token;
    }

    /** Obtains a new token (login). */
    public interface OnAuth {
        JWT auth() throws Exception;
    }
}
