/*
 * Sign-in answer read as one of three outcomes: a token with the claims in user, a status without
 * a token, or an error object. The error has the same ErrorResp.Error type that ErrorResp parses
 * from failed calls. Unlike most answers here it does not extend BaseResp, so it has no state or
 * message.
 */
package com.dalbetia.rkserverapi.resp;

/**
 * Answer of the sign-in calls: a JWT in token, status "INACTIVE" for an open-platform account
 * that still needs a phone, or an error.
 */
public class GetAuthTokenResp {

    private String token;
    /**
     * status is a free string, so a caller testing it should compare with equals and allow for
     * null when the answer carries none.
     */
    private String status;
    /**
     * Reuses ErrorResp.Error, so code and msg here read the same way as an error pulled from a
     * failed response body.
     */
    private ErrorResp.Error error;
    private User user;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ErrorResp.Error getError() {
        return error;
    }

    public void setError(ErrorResp.Error error) {
        this.error = error;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * The claims of the JWT payload.
     */
    public static class User {
        private String sub;
        private String roles;
        private String audience;
        /**
         * As JWT claims, created and exp are normally seconds since the epoch, so a check against
         * System.currentTimeMillis() needs a divide by 1000 first.
         */
        private long created;
        private long exp;

        public String getSub() {
            return sub;
        }

        public void setSub(String sub) {
            this.sub = sub;
        }

        public String getRoles() {
            return roles;
        }

        public void setRoles(String roles) {
            this.roles = roles;
        }

        public String getAudience() {
            return audience;
        }

        public void setAudience(String audience) {
            this.audience = audience;
        }

        public long getCreated() {
            return created;
        }

        public void setCreated(long created) {
            this.created = created;
        }

        public long getExp() {
            return exp;
        }

        public void setExp(long exp) {
            this.exp = exp;
        }
    }
}
