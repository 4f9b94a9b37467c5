// Working replacement of the core library's model registry, written from the plug-in's callers.
package com.meltador.crashcore.model;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.NamespacedKey;

public class ModelEditor {

    public static HashMap<UUID, CustomModel> models = new HashMap<>();

    /**
     * Placed model entities by their own UUID, the value of the MODEL tag on their world entity.
     */
    public static HashMap<UUID, ModelEntity> entities = new HashMap<>();

    public static NamespacedKey MODEL = new NamespacedKey("crashcore", "model");
}
