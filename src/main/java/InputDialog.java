/*
 * Collects one line of text in a TextBox through OK and Cancel commands. OK stores the trimmed
 * non-blank text and sets accepted, Cancel sets cancelled, and either one switches the display
 * back to GameMidlet.mainScreen. A dialog created with startEditing false ignores the first OK or
 * Cancel except to start editing. textBox must be assigned before OK is handled.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

final class InputDialog
  implements CommandListener
{
  String inputText = null;
  Command okCommand;
  Command cancelCommand;
  TextBox textBox;
  boolean accepted;
  boolean cancelled;
  private boolean editing;
  
  InputDialog()
  {
    this("OK", "Cancel", true);
  }
  
  InputDialog(String okLabel, String cancelLabel, boolean startEditing)
  {
    this.okCommand = new Command(okLabel, Command.OK, 1);
    this.cancelCommand = new Command(cancelLabel, Command.CANCEL, 2);
    this.accepted = false;
    this.cancelled = false;
    this.editing=startEditing;
  }
  
  public final void commandAction(Command command, Displayable displayable)
  {
    if (command == this.okCommand)
    {

           if(editing)
           {
              String str;
              // trim never returns null, so blank input keeps the dialog open without setting
              // accepted.
              if( ( str = this.textBox.getString().trim() ) != null && str.length() > 0)
              {
                this.inputText = str;
                this.accepted = true;

                Display.getDisplay( GameMidlet.instance ).setCurrent( GameMidlet.mainScreen);
              }
           }else
           {
               editing=true;
           }

    }
    if (command == this.cancelCommand)
    {
        if(editing)
        {
            this.cancelled = true;
            Display.getDisplay( GameMidlet.instance ).setCurrent( GameMidlet.mainScreen);
        }else
        {
             editing=true;
        }
    }
  }
}
