// Working replacement of the core library's placed model, written from the plug-in's callers.
package com.meltador.crashcore.model;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.persistence.PersistentDataType;

public class ModelEntity {

    public Data data = new Data();

    public ModelEntity(UUID entityUuid, UUID modelUuid) {
        data.uuid = entityUuid;
        data.model = modelUuid;
    }

    /**
     * Puts an armour stand tagged with ModelEditor.MODEL = this model entity's UUID at {@code origin},
     * records the origin and registers this model entity.
     */
    public void spawn(CustomModel model, Location origin) {
        Entity entity = origin.getWorld().spawnEntity(origin, EntityType.ARMOR_STAND);
        entity.getPersistentDataContainer().set(ModelEditor.MODEL, PersistentDataType.STRING, data.uuid.toString());
        data.model = model.data.uuid;
        data.origin = new double[] { origin.getX(), origin.getY(), origin.getZ() };
        ModelEditor.entities.put(data.uuid, this);
    }

    public static class Data {

        public UUID uuid;
        public UUID model;
        public double[] origin = new double[3];
    }
}
