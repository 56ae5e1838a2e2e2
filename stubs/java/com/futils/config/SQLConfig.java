/* Stand-in for the private com.futils library: names the table an SQLStored works on. */
package com.futils.config;

public class SQLConfig {

    private final String name;

    public SQLConfig(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
