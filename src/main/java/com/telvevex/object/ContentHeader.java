/*
 * Empty class with no fields or methods; GoodsList holds one as header.
 */
package com.telvevex.object;

public class ContentHeader {
}
