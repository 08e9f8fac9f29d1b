package ai.norlafen.android.model;

/**
 * Login and registration response: a success flag and, on success, the user's id and token.
 * The whole response is also kept encrypted on the device, and the id and token are read back
 * from it for later requests.
 */
public class UserLoginGet extends JsonBase {

    private Boolean success;
    private Data data;

    public Boolean getSuccess() {
        return success;
    }

    public Data getData() {
        return data;
    }

    /**
     * The signed-in user. The id is numeric in the JSON; callers turn it into text with
     * toString().
     */
    public static class Data {

        private Long id;
        private String token;

        public Long getId() {
            return id;
        }

        public String getToken() {
            return token;
        }
    }
}
