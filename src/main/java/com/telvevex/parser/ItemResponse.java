/*
 * Holds a single IntRange in item; there is no parsing method, so callers set the field directly.
 */
package com.telvevex.parser;

import com.telvevex.object.IntRange;

public class ItemResponse {
    public IntRange item;
}
