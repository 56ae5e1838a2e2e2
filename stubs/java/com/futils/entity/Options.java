/* Stand-in for the private com.futils library: one entry of OptionsPickerView. */
package com.futils.entity;

public class Options extends Bean {

    private String name;
    private String code;

    public Options() {
    }

    public Options(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
