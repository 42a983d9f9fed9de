/*
 * Holds a level z and two coordinate lists; the list getters hand out the live lists for adding
 * points, while getXs and getYs return fresh int array copies.
 */
package uk.me.jstott.contour.consumer;

import java.util.ArrayList;

public class Contour {
	public int z;
	private ArrayList<Integer> xs = new ArrayList<Integer>();
	private ArrayList<Integer> ys = new ArrayList<Integer>();
	
	public Contour(int z) {
		this.z = z;
	}
	
	/**
	 * Returns the stored list itself, so callers' additions change this contour.
	 */
	public ArrayList<Integer> getXsArrayList() {
		return xs;
	}
	
	public ArrayList<Integer> getYsArrayList() {
		return ys;
	}
	
	public int[] getXs() {
		return toIntArray(xs);
	}
	
	public int[] getYs() {
		return toIntArray(ys);
	}
	
	/**
	 * Unboxes elements in list order; a null element throws NullPointerException.
	 */
	private int[] toIntArray(ArrayList<Integer> list) {
		int[] result = new int[list.size()];
		for (int index=0; index<list.size(); index++)
			result[index] = list.get(index);
		return result;
	}

}
