/**
 * The marker over the unit whose turn it is, drawn by an Indicator with the stage's cursor
 * sprite: icon 1 over a cell its attack reaches, 3 elsewhere.
 */
final class MapCursor {
	static MapCursor instance = new MapCursor();
	private Indicator indicator = new Indicator();

	final void follow(Unit unit) {
		this.indicator.tileX = unit.position.x;
		this.indicator.tileY = unit.position.y;
		this.indicator.selected = true;
	}

	final void setCursor(int icon) {
		this.indicator.mode = icon == 1 ? 1 : 0;
		this.indicator.setActive(true);
	}

	final void draw() {
		Unit unit = GameStateBattle.selection.getUnit();
		this.follow(unit);
		this.indicator.render();
	}

	/** Plays the cursor animation on. */
	final void pause() {
		Theme.cursorView.update();
	}
}
