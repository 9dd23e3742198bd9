package tormeren.auth;

import tormeren.HttpRequest;
import tormeren.Interceptor;

/**
 * Sends "Authorization: Bearer <token>" with the token held by the JWTManager.
 */
public class AuthTokenInterceptor implements Interceptor {
    private final JWTManager manager;

    public AuthTokenInterceptor(JWTManager manager) {
        this.manager = manager;
    }

    @Override public void intercept(HttpRequest request) throws Exception {
        // The manager is asked on every request and may log in first. The header is appended, so
        // any Authorization header already present stays.
        request.addHeader("Authorization", "Bearer " + manager.token());
    }
}
