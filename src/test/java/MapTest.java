/*
 * The tests drive a running game through GameDriver and check TileMapManager's shared state and
 * its events list. The first test checks that loading ended at full progress, the map's width and
 * two grid cells, and a camera that ends at 160 after a shake. The second saves the map state,
 * disturbs the camera and events, loads the bytes back, and checks that the saved values return.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The story scene loads map 7000 with the progress bar, scrolls the camera as its script says and
 * plays a map event; a map's saved state loads back.
 */
public class MapTest {
	private static ObjectList events() {
		// The list is fetched again on every call, so each wait condition sees whatever list the
		// manager holds at that moment.
		return (ObjectList) GameDriver.get(TileMapManager.instance, "events");
	}

	@Test
	public void storyLoadsScrollsAndShakesTheMap() throws Exception {
		GameDriver.startToTitle(false);
		GameDriver.newGameToStory();
		GameDriver.waitFor("map 7000", () -> TileMapManager.state.loadedId == 7000);
		// percent is read on the class with get(null), which works only because it is a static
		// field.
		java.lang.reflect.Field percent = LoadingScreen.class.getDeclaredField("percent");
		percent.setAccessible(true);
		assertEquals(100, percent.get(null));
		assertEquals(640, TileMapManager.state.pixelWidth);
		assertEquals(1, TileGrid.instance.cellAt(new Point(20, 10)));
		assertEquals(0, TileGrid.instance.cellAt(new Point(10, 10)));

		GameDriver.waitFor("the camera at 160", () -> TileMapManager.state.viewX == 160);
		GameDriver.waitFor("the shake", () -> events().size() == 1 && ((MapEvent) events().getAt(0)).type == 0);
		GameDriver.waitFor("the shake to end", () -> events().size() == 0);
		assertEquals(160, TileMapManager.state.viewX);
	}

	@Test
	public void savedMapStateLoadsBack() {
		GameDriver.startToTitle(false);
		GameDriver.newGameToStory();
		GameDriver.waitFor("the shake", () -> TileMapManager.state.viewX == 160 && events().size() == 1);
		GameDriver.waitFor("the shake to end", () -> events().size() == 0);
		// Saving, the two changes and loading all sit in one synchronized block on the canvas, so
		// no code that locks the same object can run between them.
		synchronized (GameCanvas.instance) {
			TileMapManager.instance.addEvent(9, 0x7800, 30);
			ByteWriter out = new ByteWriter();
			out.allocate(2048);
			TileMapManager.instance.saveState(out);
			TileMapManager.instance.setCameraPosition(32, 16);
			TileMapManager.instance.addEvent(4, 0, 0);
			ByteReader in = new ByteReader();
			in.data = out.data;
			// length is the written position, not the 2048 allocated, so the reader stops at the
			// saved bytes.
			in.length = out.position;
			TileMapManager.instance.loadState(in);
		}
		assertEquals(160, TileMapManager.state.viewX);
		assertEquals(0, TileMapManager.state.viewY);
		assertEquals("边境", TileMapManager.state.mapName);
		MapEvent fade = (MapEvent) events().getAt(0);
		assertTrue(events().size() == 1 && fade.type == 9 && fade.param == 0x7800);
		// The fade was added with 30 and may have counted down since, but must not be above 30.
		assertFalse(fade.value > 30);
		// A camera past the right edge stops where the view meets it.
		TileMapManager.instance.setCameraPosition(600, 0);
		assertEquals(640 - TileMapManager.state.viewWidth, TileMapManager.state.viewX);
	}
}
