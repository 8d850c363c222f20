/*
 * A minimal activity that passes its create, resume, pause and destroy callbacks to the loader,
 * each after the framework's super call, so tests drive the loader through a real activity
 * lifecycle.
 */
package com.game;

import android.app.Activity;
import android.os.Bundle;

import com.libVigame.VigameLoader;

/** A game's main activity, joined to the SDK as the README shows. */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VigameLoader.activityOnCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        VigameLoader.activityOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        VigameLoader.activityOnPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VigameLoader.activityOnDestroy(this);
    }
}
