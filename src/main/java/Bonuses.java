// ScreenRenderer's name for BonusManager
final class Bonuses extends BonusManager {}
