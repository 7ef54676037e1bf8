/*
 * An empty final class: no fields, no methods, no behavior.
 */
package com.sydarex.bendthelight;

public final class Placeholder {
}
