/*
 * Returns no raw values, so every attribute comes from MediaAttrParser's path-based defaults.
 */
package com.dorrorex.storage.parser;

public class DefaultAttrParser extends MediaAttrParser{

    @Override
    protected Object getRawValue(String name) {
        return null;
    }
}
