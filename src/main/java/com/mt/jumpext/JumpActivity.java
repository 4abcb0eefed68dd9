package com.mt.jumpext;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's launcher: forces OpenGL ES 3.0 on the devices listed in res/xml/devices.xml.
 */
public class JumpActivity extends UnityPlayerActivity {

    @Override
    protected String updateUnityCommandLineArguments(String cmdLine) {
        if (new DeviceGraphicAPI(this).forceES3()) {
            return cmdLine == null || cmdLine.isEmpty() ? "-force-gles30" : cmdLine + " -force-gles30";
        }
        return cmdLine;
    }
}
