/*
 * Orders the tutorial steps by integer id and advances through them, with FINISH as the terminal
 * step.
 */
package jp.valrevio.mirror.tutorial;

public enum Tutorial {
	ONE(0),
	TWO(1),
	FINISH(2)
	;
	
	private int id;
	
	private Tutorial(int id) {
		this.id = id;
	}
	
	public int getId() {
		return this.id;
	}

	public static Tutorial idOf(int id) {
		for (Tutorial t : Tutorial.values()) {
			if (t.getId() == id) {
				return t;
			}
		}
		// Returns null for an id that matches no step, such as 5.
		return null;
	}
	
	public Tutorial next() {
		if (this != Tutorial.FINISH) {
			return Tutorial.idOf(id + 1);
		} else {
			return this;
		}
	}
}
