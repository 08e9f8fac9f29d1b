/*
 * Holds one saved credential's name, username, password and URL, set once in the constructor and
 * read through getters; with no setters, an instance cannot change after creation.
 */
package ai.norlafen.android.model;

public class CredentialModel {

    private String strname;
    private String strusername;
    private String strpswd;
    private String strurl;

    public CredentialModel(String name, String username, String pswd, String url) {
        this.strname = name;
        this.strusername = username;
        this.strpswd = pswd;
        this.strurl = url;
    }

    public String getStrname() {
        return strname;
    }

    public String getStrusername() {
        return strusername;
    }

    public String getStrpswd() {
        return strpswd;
    }

    public String getStrurl() {
        return strurl;
    }
}
