/**
 * A modal scene wrapping a Menu built for an actor id and placed at the canvas focus point. Each
 * drawContent clips to a 56-pixel band centred on the menu's y, renders the menu, then advances
 * it. It finishes only once ready is set and the menu reports done.
 */
public final class Window extends Scene {
  private Menu menu;

  boolean ready;

  Window(int actorId) {
    enabled = false;
    if (this.menu != null) {
      this.menu.release();
    }
    this.menu = null;
    this.menu = new Menu();
    menu.setOption(5912, true);
    menu.setPosition(MainCanvas.focusX, MainCanvas.focusY);
    ready = false;
    this.menu.setIndex(actorId);
  }

  final void release() {
    if (this.menu != null) {
      this.menu.release();
    }
    this.menu = null;
  }

  final boolean isModal() {
    return true;
  }

  final boolean isFinished() {
    return ready && menu.isDone();
  }

  final void drawContent() {

    Display.setDrawMode(0);
    Display.clipRect(0, menu.posY - 28, MainCanvas.screenWidth, 56);
    menu.render();
    menu.advance();
  }
}
