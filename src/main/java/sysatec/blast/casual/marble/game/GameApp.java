/*
 * Ties the shared data provider to the Application as the process starts, so its getters have a
 * context.
 */
package sysatec.blast.casual.marble.game;

import android.app.Application;

public class GameApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CoreDataProvider.getInstance().initialize(this);
    }

}
