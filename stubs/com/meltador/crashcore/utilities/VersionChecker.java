// Working replacement of the core library's version check, written from the plug-in's callers: it only
// logs the name and version and calls no network.
package com.meltador.crashcore.utilities;

import com.meltador.crashcore.Main;

public class VersionChecker {

    public static void checkVersion(String name, String id, String version) {
        Main.INSTANCE.getLogger().info(name + " version " + version + " (no update check)");
    }
}
