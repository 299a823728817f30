package base;

import android.app.Application;

/**
 * Root of the app's Application classes.
 */
public abstract class CoreApplication extends Application {
}
