// Working replacement of the core library's custom model, written from the plug-in's callers.
package com.meltador.crashcore.model;

import java.util.UUID;

public class CustomModel {

    public Data data = new Data();

    public CustomModel(UUID uuid, String name) {
        data.uuid = uuid;
        data.name = name;
    }

    public static class Data {

        public UUID uuid;
        public String name;
    }
}
