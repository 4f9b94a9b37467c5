// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.permissions;

import org.bukkit.plugin.Plugin;

/**
 * Something that has permissions: operators, plus permissions granted through attachments.
 */
public interface Permissible {

    boolean isOp();

    void setOp(boolean value);

    boolean hasPermission(String name);

    PermissionAttachment addAttachment(Plugin plugin, String name, boolean value);
}
