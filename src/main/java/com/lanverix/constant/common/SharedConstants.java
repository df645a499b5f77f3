package com.lanverix.constant.common;

/**
 * Settings shared by the modules of the product.
 */
public final class SharedConstants {

    /**
     * Date folders under AGGREGATED_SYSLOG are named in this format, e.g. 2020-01-02.
     */
    public static final String DATE_FOLDER_FORMAT = "yyyy-MM-dd";

    /**
     * Holds only constants and is never instantiated.
     */
    private SharedConstants() {}

}
