package ru.zentedex.mobcatalog;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AdScreen;
import unnamed.AdService;
import unnamed.AdFormScreen;
import unnamed.AdSearchScreen;
import unnamed.AdListScreen;
import unnamed.AboutScreen;
import unnamed.BackgroundTask;
import unnamed.CatalogRenderer;
import unnamed.CatalogStore;
import unnamed.CategoryScreen;
import unnamed.DetailScreen;
import unnamed.ReplyParser;
import unnamed.ImageViewer;
import unnamed.KeepAliveThread;
import unnamed.ListScreen;
import unnamed.VacancyListScreen;
import unnamed.LocationScreen;
import unnamed.MainMenu;
import unnamed.NewsScreen;
import unnamed.Navigator;
import unnamed.SearchForm;
import unnamed.SplashScreen;
import unnamed.SubcategoryScreen;
import unnamed.TextInputBox;

public class MobileCatalog extends MIDlet {
	
	/** reference to the application instance **/
	public static MobileCatalog inst;
	/** reference to the application renderer **/
    private Navigator canvas;
    /** reference to some global asynchronous actions **/
    private BackgroundTask backgroundTask;
    /** reference to the application settings **/
    private AppPrefs appPrefs;
    /** reference to another asynchronous action **/
    private KeepAliveThread keepAliveTask;
    /** set by the first startApp; a resume after pauseApp calls startApp again **/
    private boolean started = false;

	/**
	 * Sets the static instance first, so constructors and code that reach the application through
	 * MobileCatalog.inst can already find it.
	 */
	public MobileCatalog() {
		inst = this;
		// Settings are created before any screen but are only read from storage in startApp, so
		// screens must not rely on stored values while they are being built.
		appPrefs = new AppPrefs(this);
        // These constructors run only for their side effects and their results are dropped, so the
        // order in which the screens are built is kept as written.
        new CatalogRenderer();
        new AdService();
        new NewsScreen();
        new MainMenu();
        new CategoryScreen();
        new SubcategoryScreen();
        new ListScreen();
        new VacancyListScreen();
        new DetailScreen();
        new ImageViewer();
        new SearchForm();
        new AdSearchScreen();
        new AdFormScreen();
        new AdScreen();
        new AdListScreen();
        new CatalogStore();
        new LocationScreen();
        new AboutScreen();
        new ReplyParser();
        new TextInputBox();
        backgroundTask = new BackgroundTask();
        keepAliveTask = new KeepAliveThread();
        canvas = new Navigator();        
        // Only the news screen is chosen here; the canvas is not put on the display until
        // set_screancanvas is called.
        canvas.show(NewsScreen.instance);
	}

    public void set_screancanvas(){
    	Display.getDisplay(this).setCurrent(canvas);
		// Full screen mode is set both before and after showing the current screen.
		CatalogRenderer.setFullScreen(canvas, true);
		canvas.show(canvas.currentScreen);
		CatalogRenderer.setFullScreen(canvas, true);
    }

	/* (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#startApp()
	 */
	
	public void startApp() {
		// On a resume the display keeps its screen and the threads still run, so only the first
		// call shows the splash, loads the settings and starts them.
		if (started) {
			return;
		}
		started = true;
		// The splash screen is on the display while settings load and the threads start.
		Display.getDisplay(this).setCurrent(new SplashScreen());
		appPrefs.load();
		SplashScreen.instance.start(1);
		(new Thread(backgroundTask)).start();
		(new Thread(keepAliveTask)).start();
		
	}

	/* (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#pauseApp()
	 */
	public void pauseApp() {
	}

	/* (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
	 */
	public void destroyApp(boolean unconditional) {
	}
	
	/**
	 * Calling this will quit the application
	 */
	public static void quitApp() {
		// Settings are saved before the application is destroyed, so they are kept on exit.
		AppPrefs.instance.save();
		inst.destroyApp(true);
		inst.notifyDestroyed();
		/**
		 * Set as null to ensure that the JVM will collect me
		 */
		inst = null;
	}
}
