/*
 * Immutable result of a token request: a token string, its expiration timestamp and a response
 * code, with value-based equals, hashCode and toString. In all three, a responseCode of 0 is
 * handled apart from the other codes.
 */
package unnamed;

public final class TokenResult {
    public final String token;
    public final long tokenExpirationTimestamp;
    public final int responseCode;

    /**
     * Constructor parameter order differs from field order: expiration, code, then token.
     */
    public TokenResult(long tokenExpirationTimestamp, int responseCode, String token) {
        this.token = token;
        this.tokenExpirationTimestamp = tokenExpirationTimestamp;
        this.responseCode = responseCode;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof TokenResult) {
            TokenResult tokenResult = (TokenResult) obj;
            String token = this.token;
            String otherToken = tokenResult.token;
            // Token comparison is null-safe; two null tokens match.
            if ((token == null ? otherToken == null : token.equals(otherToken)) && this.tokenExpirationTimestamp == tokenResult.tokenExpirationTimestamp) {
                int code = this.responseCode;
                int otherCode = tokenResult.responseCode;
                // Zero matches only zero; other codes are compared through Util.sameValue.
                if (code == 0 ? otherCode == 0 : Util.sameValue(code, otherCode)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        String token = this.token;
        // Uses the multiply-by-1000003 and xor scheme over the token, the expiration folded from
        // 64 to 32 bits, and the code. A null token starts from (0 ^ 1000003) * 1000003.
        int hashCode = ((token == null ? 0 : token.hashCode()) ^ 1000003) * 1000003;
        long expiration = this.tokenExpirationTimestamp;
        int hash = (hashCode ^ ((int) (expiration ^ (expiration >>> 32)))) * 1000003;
        int code = this.responseCode;
        return hash ^ (code != 0 ? Util.hashOf(code) : 0);
    }

    @Override
    public final String toString() {
        String str;
        StringBuilder builder = new StringBuilder("TokenResult{token=");
        builder.append(this.token);
        builder.append(", tokenExpirationTimestamp=");
        builder.append(this.tokenExpirationTimestamp);
        builder.append(", responseCode=");
        int code = this.responseCode;
        // Codes 1, 2 and 3 print as OK, BAD_CONFIG and AUTH_ERROR; any other code, including 0,
        // prints "null".
        if (code == 1) {
            str = "OK";
        } else if (code == 2) {
            str = "BAD_CONFIG";
        } else {
            str = code != 3 ? "null" : "AUTH_ERROR";
        }
        builder.append(str);
        builder.append("}");
        return builder.toString();
    }
}
