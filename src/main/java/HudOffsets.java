// ScreenRenderer's name for GameInit
final class HudOffsets extends GameInit {}
