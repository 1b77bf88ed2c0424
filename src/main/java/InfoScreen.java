// ScreenRenderer's name for HelpScreen
final class InfoScreen extends HelpScreen {}
