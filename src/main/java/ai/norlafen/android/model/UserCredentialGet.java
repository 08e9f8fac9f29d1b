package ai.norlafen.android.model;

import java.util.List;

/**
 * A list of stored credentials. Entries fetched one by one also carry the username and password
 * in their object; list responses may leave it out. Entries are also saved through Gson and
 * read back, so every field here round-trips.
 */
public class UserCredentialGet extends JsonBase {

    private Boolean success;
    private List<Datum> data;

    public Boolean getSuccess() {
        return success;
    }

    public List<Datum> getData() {
        return data;
    }

    /**
     * One credential. disable and weak_or_strong are null when the response leaves them out.
     */
    public static class Datum {

        private String id;
        private String url;
        private String username;
        private Boolean disable;
        private Boolean weak_or_strong;
        private Object object;

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public String getUsername() {
            return username;
        }

        public Boolean getDisable() {
            return disable;
        }

        public Boolean getWeak_or_strong() {
            return weak_or_strong;
        }

        public Object getObject() {
            return object;
        }

        /**
         * The secret part of a credential. The password arrives encrypted with the user's public
         * key and is replaced by its decryption before callers see it.
         */
        public static class Object {

            private String username;
            private String password;

            public String getUsername() {
                return username;
            }

            public String getPassword() {
                return password;
            }

            public void setPassword(String password) {
                this.password = password;
            }
        }
    }
}
