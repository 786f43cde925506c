/*
 * Holds one category read from JSON: its id, its display name and the ordered ids of its themes.
 */
package jp.valrevio.mirror.model;

import java.util.List;

public class KisekaeCategory {
	private int id;
	private List<Integer> themes;
	private String name;
	
	public int getId() {
		return id;
	}
	
	public List<Integer> getThemes() {
		return themes;
	}
	
	public String getName() {
		return name;
	}
	
}
