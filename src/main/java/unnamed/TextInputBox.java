/*
 * Collects free text in a full-screen MIDP TextBox of up to 500 characters and writes the trimmed
 * result into a field of the screen that opened it. open records the owner and a field name,
 * clears the box and makes it current on the application's display. commandAction, on OK, picks
 * the destination by comparing the owner with known screen instances and, for AdFormScreen, by
 * fieldName. It then sets the owner as the current screen and switches back to the canvas. open
 * must run before OK is handled, because commandAction reads owner.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import ru.zentedex.mobcatalog.MobileCatalog;

/**
 * A reusable text input box (MIDP TextBox subclass) for entering
 * text for search, ad fields, or other input.
 */
public final class TextInputBox extends TextBox implements CommandListener {
    /**
     * Set by the constructor; screens reach the box through this handle to call open.
     */
    static TextInputBox instance = null;
    private Screen owner;
    private Command okCommand;
    /**
     * null for the search screens; for AdFormScreen one of the tags matched in commandAction.
     */
    private String fieldName;

    public TextInputBox() {
        super("Введите текст", null, 500, TextField.ANY);
        instance = this;
        this.okCommand = new Command("OK", Command.OK, 1);
        this.addCommand(this.okCommand);
        this.setCommandListener(this);
    }

    /**
     * Opens the text input box.
     * @param owner the screen that triggered the input
     * @param title the dialog title
     * @param fieldName identifies the target field, or null for generic search
     */
    public final void open(Screen owner, String title, String fieldName) {
        this.owner = owner;
        this.setTitle(title);
        this.fieldName = fieldName;
        // Each open starts with an empty box, so the previous entry is not shown again.
        this.setString("");
        Display.getDisplay(MobileCatalog.inst).setCurrent(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command.equals(this.okCommand)) {
            // An owner that matches none of the known screens stores nothing but is still returned
            // to below.
            if (this.owner.equals(SearchForm.instance)) {
                SearchForm.instance.searchText = this.getString().trim();
            } else if (this.owner.equals(AdSearchScreen.instance)) {
                AdSearchScreen.instance.searchText = this.getString().trim();
            } else if (this.owner.equals(AdFormScreen.instance)) {
                // fieldName must be non-null when the owner is AdFormScreen; a name matching no
                // tag stores nothing.
                if (this.fieldName.equals("adres")) {
                    AdFormScreen.instance.address = this.getString().trim();
                } else if (this.fieldName.equals("phone")) {
                    AdFormScreen.instance.phone = this.getString().trim();
                } else if (this.fieldName.equals("cost")) {
                    AdFormScreen.instance.price = this.getString().trim();
                } else if (this.fieldName.equals("shorttext")) {
                    AdFormScreen.instance.caption = this.getString().trim();
                } else if (this.fieldName.equals("fulltext")) {
                    AdFormScreen.instance.text = this.getString().trim();
                } else if (this.fieldName.equals("captcha")) {
                    AdFormScreen.instance.captchaAnswer = this.getString().trim();
                }
            }
            // Setting currentScreen before set_screancanvas makes navigation resume at the owner
            // once the display returns to the canvas.
            Navigator.instance.currentScreen = this.owner;
            MobileCatalog.inst.set_screancanvas();
        }
    }
}
