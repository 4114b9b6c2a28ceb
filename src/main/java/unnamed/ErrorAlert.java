/*
 * Shows an error message in an alert that gives back and main-menu commands. After either command
 * the application's set_screancanvas call runs, and the main-menu command first shows MainMenu.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import ru.zentedex.mobcatalog.MobileCatalog;

//Уведомление
public final class ErrorAlert extends Alert implements CommandListener {
  //Комманда
    private Command backCommand;
    private Command mainMenuCommand;

    /**
     * The alert stays until a command is chosen.
     */
    public ErrorAlert(String errorText) {
        super("Ошибка", errorText, null, AlertType.ERROR);
        try {
            backCommand = new Command("Назад", Command.CANCEL, 1);
            mainMenuCommand = new Command("Гл.меню", Command.OK, 1);
            addCommand(backCommand);
            addCommand(mainMenuCommand);
            setTimeout(Alert.FOREVER);
            setCommandListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command.equals(mainMenuCommand))
        {
            Navigator.instance.show(MainMenu.instance);
        }
        // Runs for both commands, so the back command does only this step.
        MobileCatalog.inst.set_screancanvas();
    }
}
