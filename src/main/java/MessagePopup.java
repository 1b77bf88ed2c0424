// GameLoop's name for MenuLayout
final class MessagePopup extends MenuLayout {}
