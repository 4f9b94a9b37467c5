// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.standin.StandInDataContainer;

/**
 * Something in the world at a location, with its own persistent data. Its box (for ray traces
 * and nearby searches) is {@link #getWidth()} wide and {@link #getHeight()} tall, standing on its
 * location.
 */
public class Entity implements CommandSender, PersistentDataHolder {

    private final UUID uniqueId;
    private final EntityType type;
    protected Location location;
    private final StandInDataContainer data = new StandInDataContainer();
    private final List<PermissionAttachment> attachments = new ArrayList<>();
    private boolean op;
    private boolean dead;

    public Entity(EntityType type, Location location) {
        this(UUID.randomUUID(), type, location);
    }

    protected Entity(UUID uniqueId, EntityType type, Location location) {
        this.uniqueId = uniqueId;
        this.type = type;
        this.location = location;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public EntityType getType() {
        return type;
    }

    public Location getLocation() {
        return location.clone();
    }

    /**
     * Turns the entity where it stands.
     */
    public void setRotation(float yaw, float pitch) {
        location = new Location(location.getWorld(), location.getX(), location.getY(), location.getZ(), yaw, pitch);
    }

    public World getWorld() {
        return location.getWorld();
    }

    public double getWidth() {
        return 0.5;
    }

    public double getHeight() {
        return 0.5;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    /**
     * Takes the entity out of the world.
     */
    public void remove() {
        dead = true;
    }

    public boolean isValid() {
        return !dead;
    }

    @Override
    public String getName() {
        return type.name().toLowerCase(Locale.ROOT);
    }

    @Override
    public void sendMessage(String message) {
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void setOp(boolean value) {
        this.op = value;
    }

    /**
     * True for an operator, else as the latest attachment that sets the permission says.
     */
    @Override
    public boolean hasPermission(String name) {
        if (op) {
            return true;
        }
        Boolean value = null;
        for (PermissionAttachment a : attachments) {
            Boolean v = a.getPermissions().get(name.toLowerCase(Locale.ROOT));
            if (v != null) {
                value = v;
            }
        }
        return value != null && value;
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin, String name, boolean value) {
        PermissionAttachment attachment = new PermissionAttachment(plugin, this);
        attachment.setPermission(name, value);
        attachments.add(attachment);
        return attachment;
    }
}
