/*
 * Pairs an id copied from the static counter with an empty list.
 */
package com.sydarex.bendthelight.grid;

import java.util.ArrayList;

public class Sequenced {
	static int counter = 0;
	public int id;
	public ArrayList items;

	public Sequenced() {
		id = counter;
		items = new ArrayList();
	}
}
