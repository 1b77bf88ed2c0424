/*
 * Handles the MIDlet lifecycle around the game. startApp shows a start ad through the manager
 * built from configHashTable until that manager's startMainApp flag is set. After that, each
 * startApp call goes to startMainApp, which builds the menu and game view on the first call and
 * resumes the game on later ones. pauseApp pauses the game only once the main app has started, and
 * destroyApp releases the shared sound player before requesting an end ad once.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet {
    public static GameLoop gameView;
    public static GameMenu mainScreen;
    public static GameMidlet instance;
    public static String appVersion;
    public static boolean isReady = false;// Индикатор запуска
    public static boolean cheatMode = false;
    static Class appClass;
    private static boolean isFirstLaunch = true;// Флаг первого запуска
    
    
    public GameMidlet() {
    	
    }
    
    //Обработчик события о получении фокуса (перевод игры на передний план)
    protected void startApp() {
    	if(VservManager.startMainApp){
    		startMainApp();
         }else{
            // A static guard, so a repeated startApp call before the main app starts does not
            // build a second start-ad request.
            if(isStartInstanceRunning) return;
               isStartInstanceRunning = true;
            configHashTable = new Hashtable();
            configHashTable.put("staticAdOnlyOnFailure", "false");
            configHashTable.put("staticAdTemplate", "staticAd_start.txt");
            configHashTable.put("zoneId", 22330+""); 
            configHashTable.put("viewMandatory", "true");
            configHashTable.put("staticAdPosition", "0");
            configHashTable.put("staticAdResource", "Your_Resource_Name.Extention"); 
            configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90"); 
            configHashTable.put("showAds", "true");
            new VservManager(this, configHashTable).showAtStart();
    	}
    }

    static boolean isStartInstanceRunning;
    static boolean isEndInstanceRunning;
    
    //Обработчик события о потере фокуса (нажата пауза)
    public final void pauseApp() {
    	// While only the start ad is up, pausing does nothing, so GameLoop.pauseGame is not
    	// reached before the game exists.
    	if(!VservManager.startMainApp) return;
    	pauseMainApp();
    }

    //Обработчик события о завершении приложения
    public final void destroyApp(boolean arg0) {
        // Stops and releases the shared player before the end ad, then clears the reference even
        // when it was already null.
        if(GameLoop.soundPlayer != null) {
            GameLoop.soundPlayer.stop();
            GameLoop.soundPlayer.release();//Освобождаем ресурсы
        }
        GameLoop.soundPlayer = null;
        System.gc();//Убираем за собой мусор
        vservMidlet = this;
        
        // Only a destroyApp call made while this guard is clear requests the end ad; the sound
        // cleanup above runs on every call.
        if(isEndInstanceRunning) return;
           isEndInstanceRunning = true;
    	
        configHashTable = new java.util.Hashtable();
        configHashTable.put("staticAdOnlyOnFailure", "false");
        configHashTable.put("zoneId", 22330+"");
        configHashTable.put("viewMandatory", "true");
        configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
        configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90"); // Sort multiple using | pattern
        configHashTable.put("staticAdPosition", "0");
        configHashTable.put("staticAdTemplate", "staticAd_end.txt"); // Enter the end add template
        configHashTable.put("showAds", "true");
        new VservManager(vservMidlet, configHashTable).showAtEnd();   // Shows the End Ad
    }
    
    static Hashtable configHashTable;
    static MIDlet vservMidlet;

    public final void startMainApp(){
    	// isFirstLaunch separates one-time setup from a return to the foreground. It is cleared
    	// only after the menu is on screen, so an exception during setup leaves it true.
    	if(isFirstLaunch)
        {
            /* Первый запуск приложения - инициализируем
               глобальные переменные */
            instance = this;
            mainScreen = new GameMenu();
            gameView = new GameLoop();
            appVersion = getAppProperty("MIDlet-Version");
            // getAppProperty returns null when the MIDlet-Version attribute is absent, so the
            // version falls back to "1.0".
            if(appVersion == null)appVersion = "1.0";
            appClass = this.getClass();
            // The menu is made current first; the game view is created here but not shown.
            Display.getDisplay(instance).setCurrent(mainScreen);
            isFirstLaunch = false;
         }else
         {
            /* Это просто возврат на передний план
               нужно только вывести игровой экран */
           gameView.resumeGame();
         }
    }
    
    public void constructorMainApp()
    {
    }

    //Ставим игру на паузу
    public final void pauseMainApp()
    {
        // The game is paused before notifyPaused tells the application manager that the MIDlet has
        // entered the paused state.
        GameLoop.pauseGame();
        this.notifyPaused();//Ставим игру на паузу
    }

}
