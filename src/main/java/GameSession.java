/** The running game: its difficulty (1 hard), the stage and the turn of the battle. */
final class GameSession {
	int difficulty;
	int stage;
	int turn;
}
