// ScreenRenderer's name for MenuLayout
final class MessageBox extends MenuLayout {}
