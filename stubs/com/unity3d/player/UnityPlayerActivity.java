// Stand-in for the Unity engine's UnityPlayerActivity: not the engine, only the start the plug-ins need.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

   protected UnityPlayer mUnityPlayer;

   /** Hook for subclasses to change the engine's command line; cmdLine may be null or empty. */
   protected String updateUnityCommandLineArguments(String cmdLine) {
      return cmdLine;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
      getIntent().putExtra("unity", cmdLine);
      mUnityPlayer = new UnityPlayer(this);
   }
}
