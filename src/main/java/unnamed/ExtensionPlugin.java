/*
 * Base type for optional plugins that PluginManager loads by class name: init decides whether an
 * instance is kept, and the other methods receive the lifecycle, tag, alias, notification-count
 * and debug calls PluginManager forwards to kept plugins.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.HashMap;

public abstract class ExtensionPlugin {
    /**
     * Does nothing unless overridden; PluginManager calls it only when UPH.xml gives a package
     * name.
     */
    public void setPackageName(String packageName) {}

    public abstract boolean init(Application application);

    public abstract void applicationOnCreate(Application application);

    public abstract void onCreate(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void setDisplayNotificationNumber(int num);

    public abstract void addTag(HashMap<String, String> tagMap);

    public abstract void removeTag(HashMap<String, String> tagMap);

    public abstract void resetTag();

    public abstract void addAlias(String alias, int type);

    public abstract void setDebugMode(boolean bDebug);
}
