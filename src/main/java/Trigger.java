/**
 * A battle trigger (script command 104): the phase it waits for (condition), its id (param1),
 * the three values the event must carry (param2-param4, -1 for any) and what it does (action:
 * 0 run method methodId of script fileId, 1 the stage is lost, 2 the stage is won).
 */
final class Trigger {
	int condition;
	int param1;
	int param2;
	int param3;
	int param4;
	int param5;
	int action;
	int fileId;
	int classId;
	int methodId;

	final boolean matches(int phase, int id, int code, int value) {
		return this.condition == phase && (this.param2 == -1 || this.param2 == id) && (this.param3 == -1 || this.param3 == code)
				&& (this.param4 == -1 || this.param4 == value);
	}
}
