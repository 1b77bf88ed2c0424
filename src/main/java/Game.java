// ScreenRenderer's name for GameLoop
final class Game extends GameLoop {}
