/*
 * Holds proxy settings: a required server URL, plus optional server names and a credential id and
 * password. Api passes these on to MSocketConnection. Values left out by the shorter constructors
 * stay null, so readers of the getters must handle null.
 */
package beta.framework.android.apirestjson;

public class MProxySettings {

    /**
     * The only field every constructor sets; getServer returns it.
     */
    private final String url;
    private String[] serverNames;
    private String id;
    private String password;

    public MProxySettings(String url) {
        this.url = url;
    }

    public MProxySettings(String url, String[] serverNames) {
        this(url);
        this.serverNames = serverNames;
    }

    public MProxySettings(String url, String[] serverNames, String id, String password) {
        this(url, serverNames);
        this.id = id;
        this.password = password;
    }

    public String getServer() {
        return url;
    }

    public String[] getServerNames(){
        return serverNames;
    }

    public String getCredentialId() {
        return id;
    }

    public String getCredentialPassword() {
        return password;
    }
}
