/*
 * Mutable holder wrapping a single string value.
 */
package com.telvevex.object;

public class StringValue {
    public String value;
}
