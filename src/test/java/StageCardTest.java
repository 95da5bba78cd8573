/*
 * The test plays the story to its choice, takes the first answer, and waits until the stage card
 * no longer needs init before reading its fields by reflection. The first fire shows both
 * objective rows while the card stays current; the second fire leaves it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Before the first stage its title card shows; fire shows all rows at once, a second press goes on. */
public class StageCardTest {
	@Test
	public void cardShowsTheStageAndTwoPressesGoOn() {
		GameDriver.startToTitle(false);
		GameDriver.newGameToStory();
		GameDriver.waitFor("the choice", () -> GameState.current instanceof Dialog);
		GameDriver.key(GameDriver.FIRE);
		// Waiting for needsInit to be false ensures the stage number, name and rows are filled in
		// before they are read.
		GameDriver.waitFor("the stage card", () -> GameState.current instanceof StageCardScreen && !GameState.current.needsInit);
		GameState card = GameState.current;
		assertEquals(0, Script.instance.get(1));
		assertEquals(1, GameDriver.get(card, "stageNumber"));
		assertEquals("边境之战", ((StringBuf) GameDriver.get(card, "stageName")).text);
		StringBuf[] rows = (StringBuf[]) GameDriver.get(card, "objectiveTexts");
		assertEquals("击败所有敌人", rows[0].text);
		assertEquals("保护队长", rows[1].text);
		GameDriver.key(GameDriver.FIRE);
		assertEquals(2, GameDriver.get(card, "visibleRows"));
		assertTrue(GameState.current == card);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the story to go on", () -> GameState.current != card);
	}
}
