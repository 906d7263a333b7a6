/*
 * Plain pair of int bounds with no parsing or checks.
 */
package com.telvevex.object;

public class IntRange {
	public int start;
	public int end;
}
