/*
 * Stand-in for the outside network stack's HTTP header: one name and value.
 */
package gsdk.wrapper_net;

public class NetHeader {
    private final String name;
    private final String value;

    public NetHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
