// ScreenRenderer's name for GameMidlet
final class MainApp extends GameMidlet {}
