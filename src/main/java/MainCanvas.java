// ScreenRenderer's name for GameScreen
final class MainCanvas extends GameScreen {}
