/*
 * Runs a Bukkit plugin that keeps custom items, vanilla item overrides, GUIs, emotes and their
 * scripts, and serves them to a remote panel through handlers stored in ConnectionClientHandler's
 * shared maps. onLoad registers the addon name and the script functions. onEnable sets the static
 * keys and loads each store. It then registers request listeners that answer with info packets,
 * and info listeners that apply edits, save them and send the new state back. A one-tick repeating
 * task runs the scripts of items in tracked players' inventories, and onDisable unregisters the
 * recipes of every custom and vanilla item.
 */
package com.meltador.crashitem;

import com.meltador.crashcore.editor.EditorFile;
import com.meltador.crashcore.editor.EditorFile2;
import com.meltador.crashcore.net.ConnectionClientHandler;
import com.meltador.crashcore.net.InfoPacketListener;
import com.meltador.crashcore.net.RequestPacketListener;
import com.meltador.crashcore.script.CustomNodes;
import com.meltador.crashcore.utilities.ColorUtils;
import com.meltador.crashcore.utilities.VersionChecker;
import com.meltador.crashitem.data.CompiledScript;
import com.meltador.crashitem.data.FurnaceRecipe;
import com.meltador.crashitem.data.IRecipe;
import com.meltador.crashitem.data.Item;
import com.meltador.crashitem.data.Items;
import com.meltador.crashitem.data.Recipe;
import com.meltador.crashitem.data.ScriptFunctions;
import com.meltador.crashitem.data.Scripts;
import com.meltador.crashitem.data.StonecutterRecipe;
import com.meltador.crashitem.data.emote.ColorUtilsEmote;
import com.meltador.crashitem.data.emote.Emote;
import com.meltador.crashitem.data.emote.Emotes;
import com.meltador.crashitem.data.gui.Gui;
import com.meltador.crashitem.data.gui.GuiListener;
import com.meltador.crashitem.data.gui.Guis;
import com.meltador.crashitem.data.loottable.LootTables;
import com.meltador.crashitem.data.vanilla.VanillaItem;
import com.meltador.crashitem.data.vanilla.VanillaItems;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.netty.channel.ChannelHandlerContext;

import java.io.File;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.BlastingRecipe;
import org.bukkit.inventory.CampfireRecipe;
import org.bukkit.inventory.CookingRecipe;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.SmokingRecipe;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin main class. Its published state is all static, so other classes reach the plugin and its
 * keys through Main.INSTANCE and these fields once onEnable has run.
 */
public class Main extends JavaPlugin {

    /**
     * Set at the start of onEnable. The information handlers read it for getDataFolder when they
     * add up item and script file sizes.
     */
    public static Main INSTANCE;
    /**
     * Namespaced under this plugin. A stack whose persistent data holds a string under this key
     * carries the UUID of its script, which the tick task and the startup scan parse with
     * UUID.fromString.
     */
    public static NamespacedKey SCRIPT_KEY;
    /**
     * This key and the keys below it are namespaced under the core plugin's instance, not this
     * one, so they share that plugin's namespace.
     */
    public static NamespacedKey TAG_KEY;
    public static NamespacedKey DIG_SPEED_KEY;
    public static NamespacedKey HELMET_BEHAVIOR_KEY;
    public static NamespacedKey PLACE_CUSTOM_MODEL_KEY;
    public static NamespacedKey CRASHITEMS_KEY;

    @Override
    public void onLoad() {
        // Adds this addon's name to the shared addons set during load, before any plugin is
        // enabled. The property handler below checks the same set for "crashblock" to decide
        // whether to offer the block fields.
        ConnectionClientHandler.addons.add("crashitems");

        // Runs in onLoad, so the script functions are in place before onEnable calls Scripts.load.
        ScriptFunctions.load();

        // Created in onLoad and namespaced under this plugin, unlike the keys set in onEnable.
        ScriptFunctions.CUSTOMDURABILITY = new NamespacedKey(this, "customdurability");
    }

    @Override
    public void onEnable() {
        // Passes this plugin's name and version strings to the core version check before anything
        // else is set up.
        VersionChecker.checkVersion("CrashItems", "5", "0.4.7 BETA");

        // Assigned before the stores load and before any handler is registered, because the
        // handlers read Main.INSTANCE for the data folder.
        Main.INSTANCE = this;
        Main.SCRIPT_KEY = new NamespacedKey(this, "script");
        Main.TAG_KEY = new NamespacedKey(com.meltador.crashcore.Main.INSTANCE, "crashtag");
        Main.DIG_SPEED_KEY = new NamespacedKey(com.meltador.crashcore.Main.INSTANCE, "crashdigspeed");
        Main.HELMET_BEHAVIOR_KEY = new NamespacedKey(com.meltador.crashcore.Main.INSTANCE, "helmetbehavior");
        Main.PLACE_CUSTOM_MODEL_KEY = new NamespacedKey(com.meltador.crashcore.Main.INSTANCE, "placecustommodel");
        Main.CRASHITEMS_KEY = new NamespacedKey(com.meltador.crashcore.Main.INSTANCE, "crashitems");

        // The stores load before the packet listeners are registered and before the tick task is
        // scheduled; each run of that task calls Scripts.getCompiledScript.
        Items.load();
        Scripts.load();
        // The GUI package has its own Scripts store, separate from the item Scripts loaded on the
        // line before. The editorguis handlers use this store and the editoritems handlers use the
        // other one.
        com.meltador.crashitem.data.gui.Scripts.load();
        Guis.load();
        VanillaItems.load();
        Emotes.load();
        LootTables.load();

        // Answers the panel's custom item list request with one page of matching items. Each
        // element holds an icon, the name, the numeric id and a link to the item's information
        // page.
        ConnectionClientHandler.requestPacketListeners.put("customitemslist", new RequestPacketListener("customitemslist") {
            @Override
            public void onPacket(ChannelHandlerContext ctx, JsonObject packet) {
                // The request fields sit under "info": a numeric "sessionid" that is echoed back
                // in the reply, and a "text" search filter.
                JsonObject data = packet.get("info").getAsJsonObject();

                JsonObject json = new JsonObject();
                // Page and max page are fixed at 1, so every matching item goes out in a single
                // reply.
                json.addProperty("page", 1);
                json.addProperty("maxpage", 1);

                json.addProperty("sessionid", data.get("sessionid").getAsInt());
                // The create link ends with the current Items.idCounter, not with the id of an
                // existing item.
                json.addProperty("createlink", "/crashpanel/network/" + ConnectionClientHandler.networkID + "/serverdata/" + ConnectionClientHandler.serverID + "/iteminformation/" + Items.idCounter);

                JsonArray elements = new JsonArray();
                String name = data.get("text").getAsString();
                List<Item> list = new ArrayList<>(Items.items.values());
                // Sorts by id, highest first: ids 3, 7 and 5 come out as 7, 5, 3. Integer.compare
                // avoids the overflow that subtracting the ids could hit.
                list.sort((o1, o2) -> {
                    return Integer.compare(o2.data.id, o1.data.id);
                });
                for (Item item : list) {
                    // Case-insensitive substring match on the item name. Text "SW" matches an item
                    // named "Fire_Sword" because "fire_sword" contains "sw". An empty text matches
                    // every item, since every string contains the empty string.
                    if (item.data.name.toLowerCase().contains(name.toLowerCase())) {
                        JsonObject element = new JsonObject();

                        // Icon choice. A PLAYER_HEAD with a "customskull" attribute shows the
                        // skull. textureType 0 shows the stock image of the base material and 3
                        // its model. Any other value, such as 1 or 2 set by the "image" handler,
                        // shows the uploaded texture named by item id, e.g.
                        // ".../textures/item/12.png".
                        String minecrafthead = item.data.attributes.get("customskull");
                        if (item.data.type == Material.PLAYER_HEAD && minecrafthead != null) {
                            element.addProperty("modeltype", "minecrafthead:" + minecrafthead);
                        } else if (item.data.textureType == 0) {
                            element.addProperty("image", "/images/invsee/items/" + item.data.type.toString().toLowerCase() + ".png");
                        } else if(item.data.textureType == 3) {
                            element.addProperty("modeltype", "minecraft:" + item.data.type.toString().toLowerCase());
                        } else {
                            element.addProperty("image", "/serverdata/" + ConnectionClientHandler.serverID + "/resourcepack/assets/crashplugin/textures/item/" + item.data.id + ".png");
                        }
                        element.addProperty("name", item.data.name);
                        element.addProperty("id", item.data.id);
                        element.addProperty("link", "/crashpanel/network/" + ConnectionClientHandler.networkID + "/serverdata/" + ConnectionClientHandler.serverID + "/iteminformation/" + item.data.id);

                        elements.add(element);
                    }
                }
                json.add("elements", elements);

                // The reply goes out under the same name as the request.
                ConnectionClientHandler.sendInfoPacket("customitemslist", json);
            }
        });

        // Lists GUIs the same way as items. GUIs have no stored name, so the name that is shown
        // and searched is built as "Gui N." followed by the id.
        ConnectionClientHandler.requestPacketListeners.put("customguislist", new RequestPacketListener("customguislist") {
            @Override
            public void onPacket(ChannelHandlerContext ctx, JsonObject packet) {
                JsonObject data = packet.get("info").getAsJsonObject();

                JsonObject json = new JsonObject();
                json.addProperty("page", 1);
                json.addProperty("maxpage", 1);

                json.addProperty("sessionid", data.get("sessionid").getAsInt());
                json.addProperty("createlink", "/crashpanel/network/" + ConnectionClientHandler.networkID + "/serverdata/" + ConnectionClientHandler.serverID + "/guiinformation/" + Guis.idCounter);

                JsonArray elements = new JsonArray();
                String name = data.get("text").getAsString();
                List<Gui> list = new ArrayList<>(Guis.guis.values());
                list.sort((o1, o2) -> {
                    return Integer.compare(o2.data.id, o1.data.id);
                });
                for (Gui gui : list) {
                    // The search runs over the built name. Text "n.1" matches ids 1, 10 and 12
                    // alike, and "gui" matches every GUI.
                    if (("Gui N." + gui.data.id).toLowerCase().contains(name.toLowerCase())) {
                        JsonObject element = new JsonObject();

                        // Each GUI shows its uploaded texture, named by its id. There is no
                        // texture-type choice here as there is for items.
                        element.addProperty("image", "/serverdata/" + ConnectionClientHandler.serverID + "/resourcepack/assets/crashplugin/textures/gui/" + gui.data.id + ".png");
                        element.addProperty("name", "Gui N." + gui.data.id);
                        element.addProperty("id", gui.data.id);
                        element.addProperty("link", "/crashpanel/network/" + ConnectionClientHandler.networkID + "/serverdata/" + ConnectionClientHandler.serverID + "/guiinformation/" + gui.data.id);

                        elements.add(element);
                    }
                }
                json.add("elements", elements);

                ConnectionClientHandler.sendInfoPacket("customguislist", json);
            }
        });

        // Lists vanilla item overrides, which are keyed by Material. The list is not sorted, so
        // its order follows the iteration of VanillaItems.items. Matching runs on the lowercased
        // material name.
        ConnectionClientHandler.requestPacketListeners.put("customvanillaitemslist", new RequestPacketListener("customvanillaitemslist") {
            @Override
            public void onPacket(ChannelHandlerContext ctx, JsonObject packet) {
                JsonObject data = packet.get("info").getAsJsonObject();

                JsonObject json = new JsonObject();
                json.addProperty("page", 1);
                json.addProperty("maxpage", 1);

                json.addProperty("sessionid", data.get("sessionid").getAsInt());
                // Asks the panel for an item type when creating. The create link ends in a slash
                // with no id, because a vanilla entry is named by its material.
                json.addProperty("createtype", "Item Type");
                json.addProperty("createlink", "/crashpanel/network/" + ConnectionClientHandler.networkID + "/serverdata/" + ConnectionClientHandler.serverID + "/vanillaiteminformation/");

                JsonArray elements = new JsonArray();
                String name = data.get("text").getAsString();
                for (VanillaItem item : VanillaItems.items.values()) {
                    if (item.data.type.toString().toLowerCase().contains(name.toLowerCase())) {
                        JsonObject element = new JsonObject();

                        // Same texture choice as for custom items, without the skull case. The
                        // uploaded texture uses the enum name as it stands, e.g.
                        // "item/DIAMOND_SWORD.png", while the stock image path lowercases it.
                        if (item.data.textureType == 0) {
                            element.addProperty("image", "/images/invsee/items/" + item.data.type.toString().toLowerCase() + ".png");
                        } else if(item.data.textureType == 3) {
                            element.addProperty("modeltype", "minecraft:" + item.data.type.toString().toLowerCase());
                        } else {
                            element.addProperty("image", "/serverdata/" + ConnectionClientHandler.serverID + "/resourcepack/assets/crashplugin/textures/item/" + item.data.type + ".png");
                        }

                        element.addProperty("name", item.data.type.toString());
                        // Name, id and link all use the enum name. That is the key the
                        // vanillaiteminformation handlers parse back with Material.matchMaterial.
                        element.addProperty("id", item.data.type.toString());
                        element.addProperty("link", "/crashpanel/network/" + ConnectionClientHandler.networkID + "/serverdata/" + ConnectionClientHandler.serverID + "/vanillaiteminformation/" + item.data.type);

                        elements.add(element);
                    }
                }
                json.add("elements", elements);

                ConnectionClientHandler.sendInfoPacket("customvanillaitemslist", json);
            }
        });

        // Lists emotes highest id first, filtered by a case-insensitive match on the name. Each
        // element shows the emote's font texture, named by its id.
        ConnectionClientHandler.requestPacketListeners.put("customemoteslist", new RequestPacketListener("customemoteslist") {
            @Override
            public void onPacket(ChannelHandlerContext ctx, JsonObject packet) {
                JsonObject data = packet.get("info").getAsJsonObject();

                JsonObject json = new JsonObject();
                json.addProperty("page", 1);
                json.addProperty("maxpage", 1);

                json.addProperty("sessionid", data.get("sessionid").getAsInt());
                json.addProperty("createlink", "/crashpanel/network/" + ConnectionClientHandler.networkID + "/serverdata/" + ConnectionClientHandler.serverID + "/emoteinformation/" + Emotes.idCounter);

                JsonArray elements = new JsonArray();
                String name = data.get("text").getAsString();
                List<Emote> list = new ArrayList<>(Emotes.emotes.values());
                list.sort((o1, o2) -> {
                    return Integer.compare(o2.data.id, o1.data.id);
                });
                for (Emote emote : list) {
                    // As with items, an empty search text keeps every emote.
                    if (emote.data.name.toLowerCase().contains(name.toLowerCase())) {
                        JsonObject element = new JsonObject();

                        element.addProperty("image", "/serverdata/" + ConnectionClientHandler.serverID + "/resourcepack/assets/crashplugin/textures/font/" + emote.data.id + ".png");
                        element.addProperty("name", emote.data.name);
                        element.addProperty("id", emote.data.id);
                        element.addProperty("link", "/crashpanel/network/" + ConnectionClientHandler.networkID + "/serverdata/" + ConnectionClientHandler.serverID + "/emoteinformation/" + emote.data.id);

                        elements.add(element);
                    }
                }
                json.add("elements", elements);

                ConnectionClientHandler.sendInfoPacket("customemoteslist", json);
            }
        });

        // Answers a detail request for one custom item. Both the numeric id and the requester's
        // UUID must parse; Items.getItem(id, uuid) then decides, and a null result sends nothing.
        ConnectionClientHandler.requestPacketListeners.put("iteminformation", new RequestPacketListener("iteminformation") {
            @Override
            public void onPacket(ChannelHandlerContext ctx, JsonObject packet) {
                JsonObject data = packet.get("info").getAsJsonObject();

                int id;
                UUID uuid;
                // The NumberFormatException from parseInt and the exception from UUID.fromString
                // are both IllegalArgumentException, so one catch drops the request when either
                // field is bad.
                try {
                    id = Integer.parseInt(data.get("id").getAsString());
                    uuid = UUID.fromString(data.get("uuid").getAsString());
                } catch (IllegalArgumentException ex) {
                    return;
                }
                Item item = Items.getItem(id, uuid);

                if (item != null) {
                    JsonObject json = new JsonObject();
                    json.addProperty("type", "update");

                    json.addProperty("name", item.data.name);
                    // Both "key" and "id" carry the numeric item id.
                    json.addProperty("key", item.data.id);
                    json.addProperty("id", item.data.id);

                    String minecrafthead = item.data.attributes.get("customskull");
                    if (item.data.type == Material.PLAYER_HEAD && minecrafthead != null) {
                        json.addProperty("modeltype", "minecrafthead:" + minecrafthead);
                    } else if (item.data.textureType == 0) {
                        json.addProperty("image", "/images/invsee/items/" + item.data.type.toString().toLowerCase() + ".png");
                    } else if(item.data.textureType == 3) {
                        json.addProperty("modeltype", "minecraft:" + item.data.type.toString().toLowerCase());
                    } else {
                        json.addProperty("image", "/serverdata/" + ConnectionClientHandler.serverID + "/resourcepack/assets/crashplugin/textures/item/" + item.data.id + ".png");
                    }

                    json.addProperty("createdon", item.data.createdOn);
                    json.addProperty("createdby", item.data.createdBy.toString());
                    json.addProperty("modifiedon", item.data.modifiedOn);
                    json.addProperty("modifiedby", item.data.modifiedBy.toString());
                    // File size is the item's data file plus its first script file. File.length
                    // gives 0 for a missing file, so a 300-byte .dat with no script file reports
                    // 300.
                    json.addProperty("filesize", new File(Main.INSTANCE.getDataFolder(), "items/" + item.data.id + ".dat").length() + new File(Main.INSTANCE.getDataFolder(), "scripts/" + item.data.scripts.get(0).toString()).length());
                    // The edit link is the first script's UUID, the same id the editoritems
                    // handlers take.
                    json.addProperty("editlink", item.data.scripts.get(0).toString());

                    ConnectionClientHandler.sendInfoPacket("iteminformation", json);
                }
            }
        });

        // Applies panel edits to a custom item, chosen by "type": "delete", "removetexture" or
        // "image"; other types are ignored. A changed item is saved, and its new state is pushed
        // back as "iteminformation" packets.
        ConnectionClientHandler.infoPacketListeners.put("iteminformation", new InfoPacketListener("iteminformation") {
            @Override
            public void onPacket(ChannelHandlerContext ctx, JsonObject packet) {
                JsonObject data = packet.get("info").getAsJsonObject();

                // The type is read before the id is parsed. A bad id returns with nothing changed.
                String type = data.get("type").getAsString();
                int id;
                try {
                    id = Integer.parseInt(data.get("id").getAsString());
                } catch (IllegalArgumentException ex) {
                    return;
                }

                if (type.equals("delete")) {
                    // The item is removed from the map first, so lookups stop finding it. The
                    // delete notice then goes out with the lowercased base material and the
                    // request token, and only after that is item.remove() called.
                    Item item = Items.items.remove(id);
                    if (item != null) {
                        JsonObject json = new JsonObject();
                        json.addProperty("type", "delete");
                        json.addProperty("key", item.data.id);
                        json.addProperty("itemtype", item.data.type.toString().toLowerCase());
                        json.addProperty("token", data.get("token").getAsString());

                        ConnectionClientHandler.sendInfoPacket("iteminformation", json);

                        item.remove();
                    }
                } else if (type.equals("removetexture")) {
                    Item item = Items.items.get(id);
                    if (item != null) {
                        // Stamps the editor's UUID and the current epoch second before any packet
                        // goes out, so the update below carries them.
                        item.data.modifiedBy = UUID.fromString(data.get("uuid").getAsString());
                        item.data.modifiedOn = Instant.now().getEpochSecond();
                        // Texture type 0 makes the update below show the stock image of the base
                        // material, unless the item is a player head with a custom skull, which
                        // takes the first branch.
                        item.data.textureType = 0;

                        {
                            // The removetexture notice goes out before the save, and the full
                            // update after it.
                            JsonObject json = new JsonObject();
                            json.addProperty("type", "removetexture");
                            json.addProperty("key", item.data.id);
                            json.addProperty("itemtype", item.data.type.toString().toLowerCase());
                            json.addProperty("token", data.get("token").getAsString());

                            ConnectionClientHandler.sendInfoPacket("iteminformation", json);
                        }
                        // Saved before the update is built, so the update's file size is read
                        // after the save.
                        item.save();
                        {
                            JsonObject json = new JsonObject();
                            json.addProperty("type", "update");

                            json.addProperty("name", item.data.name);
                            json.addProperty("key", item.data.id);
                            json.addProperty("id", item.data.id);

                            String minecrafthead = item.data.attributes.get("customskull");
                            if (item.data.type == Material.PLAYER_HEAD && minecrafthead != null) {
                                json.addProperty("modeltype", "minecrafthead:" + minecrafthead);
                            } else if (item.data.textureType == 0) {
                                json.addProperty("image", "/images/invsee/items/" + item.data.type.toString().toLowerCase() + ".png");
                            } else if(item.data.textureType == 3) {
                                json.addProperty("modeltype", "minecraft:" + item.data.type.toString().toLowerCase());
                            } else {
                                json.addProperty("image", "/serverdata/" + ConnectionClientHandler.serverID + "/resourcepack/assets/crashplugin/textures/item/" + item.data.id + ".png");
                            }

                            json.addProperty("createdon", item.data.createdOn);
                            json.addProperty("createdby", item.data.createdBy.toString());
                            json.addProperty("modifiedon", item.data.modifiedOn);
                            json.addProperty("modifiedby", item.data.modifiedBy.toString());
                            json.addProperty("filesize", new File(Main.INSTANCE.getDataFolder(), "items/" + item.data.id + ".dat").length() + new File(Main.INSTANCE.getDataFolder(), "scripts/" + item.data.scripts.get(0).toString()).length());
                            json.addProperty("editlink", item.data.scripts.get(0).toString());

                            ConnectionClientHandler.sendInfoPacket("iteminformation", json);
                        }
                    }
                } else if (type.equals("image")) {
                    Item item = Items.items.get(id);
                    if (item != null) {
                        item.data.modifiedBy = UUID.fromString(data.get("uuid").getAsString());
                        item.data.modifiedOn = Instant.now().getEpochSecond();

                        {
                            JsonObject json = new JsonObject();
                            json.addProperty("type", "setimage");
                            json.addProperty("key", item.data.id);
                            json.addProperty("itemtype", item.data.type.toString().toLowerCase());

                            // Model choice. The default is the flat generated model with texture
                            // type 1. "custom" points at the item's own model,
                            // crashplugin:item/<id>/model, with type 3. "tool" uses the handheld
                            // model with type 2. Any other value keeps the default. For id 12 and
                            // model "custom", base is "crashplugin:item/12/model".
                            String model = "minecraft:item/generated";
                            item.data.textureType = 1;
                            switch(data.get("model").getAsString()) {
                                case "custom":
                                    model = "crashplugin:item/" + item.data.id + "/model";
                                    item.data.textureType = 3;
                                    break;
                                case "tool":
                                    model = "minecraft:item/handheld";
                                    item.data.textureType = 2;
                                    break;
                            }

                            // Saved before the setimage reply and the update, so both reflect the
                            // new texture type.
                            item.save();
                            json.addProperty("base", model);
                            json.addProperty("token", data.get("token").getAsString());

                            ConnectionClientHandler.sendInfoPacket("iteminformation", json);
                        }
                        {
                            JsonObject json = new JsonObject();
                            json.addProperty("type", "update");

                            json.addProperty("name", item.data.name);
                            json.addProperty("key", item.data.id);
                            json.addProperty("id", item.data.id);

                            String minecrafthead = item.data.attributes.get("customskull");
                            if (item.data.type == Material.PLAYER_HEAD && minecrafthead != null) {
                                json.addProperty("modeltype", "minecrafthead:" + minecrafthead);
                            } else if (item.data.textureType == 0) {
                                json.addProperty("image", "/images/invsee/items/" + item.data.type.toString().toLowerCase() + ".png");
                            } else if(item.data.textureType == 3) {
                                json.addProperty("modeltype", "minecraft:" + item.data.type.toString().toLowerCase());
                            } else {
                                json.addProperty("image", "/serverdata/" + ConnectionClientHandler.serverID + "/resourcepack/assets/crashplugin/textures/item/" + item.data.id + ".png");
                            }

                            json.addProperty("createdon", item.data.createdOn);
                            json.addProperty("createdby", item.data.createdBy.toString());
                            json.addProperty("modifiedon", item.data.modifiedOn);
                            json.addProperty("modifiedby", item.data.modifiedBy.toString());
                            json.addProperty("filesize", new File(Main.INSTANCE.getDataFolder(), "items/" + item.data.id + ".dat").length() + new File(Main.INSTANCE.getDataFolder(), "scripts/" + item.data.scripts.get(0).toString()).length());
                            json.addProperty("editlink", item.data.scripts.get(0).toString());

                            ConnectionClientHandler.sendInfoPacket("iteminformation", json);

                            // A helmet-behavior item gets a setpaperdefault packet with set true
                            // after every image change. This matches what the property handler
                            // sends when the behavior is turned on.
                            if (item.data.properties.contains("helmetbehavior")) {
                                JsonObject json3 = new JsonObject();
                                json3.addProperty("type", "setpaperdefault");
                                json3.addProperty("set", true);
                                json3.addProperty("key", item.data.id);

                                ConnectionClientHandler.sendInfoPacket("iteminformation", json3);
                            }
                        }
                    }
                }
            }
        });

        // Detail request for a vanilla override. The id is a material name parsed by
        // Material.matchMaterial; it goes to VanillaItems.getItem together with the requester's
        // UUID.
        ConnectionClientHandler.requestPacketListeners.put("vanillaiteminformation", new RequestPacketListener("vanillaiteminformation") {
            @Override
            public void onPacket(ChannelHandlerContext ctx, JsonObject packet) {
                JsonObject data = packet.get("info").getAsJsonObject();

                Material type;
                UUID uuid;
                try {
                    type = Material.matchMaterial(data.get("id").getAsString());
                    uuid = UUID.fromString(data.get("uuid").getAsString());
                } catch (IllegalArgumentException ex) {
                    return;
                }

                VanillaItem item = VanillaItems.getItem(type, uuid);

                if (item != null) {
                    JsonObject json = new JsonObject();
                    json.addProperty("type", "update");

                    // Name, key and id are all the material's enum name.
                    json.addProperty("name", type.toString());
                    json.addProperty("key", type.toString());
                    json.addProperty("id", type.toString());

                    if (item.data.textureType == 0) {
                        json.addProperty("image", "/images/invsee/items/" + item.data.type.toString().toLowerCase() + ".png");
                    } else if(item.data.textureType == 3) {
                        json.addProperty("modeltype", "minecraft:" + item.data.type.toString().toLowerCase());
                    } else {
                        json.addProperty("image", "/serverdata/" + ConnectionClientHandler.serverID + "/resourcepack/assets/crashplugin/textures/item/" + item.data.type + ".png");
                    }

                    json.addProperty("createdon", item.data.createdOn);
                    json.addProperty("createdby", item.data.createdBy.toString());
                    json.addProperty("modifiedon", item.data.modifiedOn);
                    json.addProperty("modifiedby", item.data.modifiedBy.toString());
                    // Vanilla data files are named by the material's enum name, e.g.
                    // "vanillaitems/DIAMOND_SWORD.dat".
                    json.addProperty("filesize", new File(Main.INSTANCE.getDataFolder(), "vanillaitems/" + item.data.type + ".dat").length() + new File(Main.INSTANCE.getDataFolder(), "scripts/" + item.data.scripts.get(0).toString()).length());
                    json.addProperty("editlink", item.data.scripts.get(0).toString());

                    ConnectionClientHandler.sendInfoPacket("vanillaiteminformation", json);
                }
            }
        });

        // Same edit flow as the custom item info handler, but entries are keyed by Material and
        // every path and model uses the enum name. With model "custom" on DIAMOND_SWORD, the base
        // becomes "crashplugin:item/DIAMOND_SWORD/model".
        ConnectionClientHandler.infoPacketListeners.put("vanillaiteminformation", new InfoPacketListener("vanillaiteminformation") {
            @Override
            public void onPacket(ChannelHandlerContext ctx, JsonObject packet) {
                JsonObject data = packet.get("info").getAsJsonObject();

                String type = data.get("type").getAsString();
                Material mat;
                try {
                    mat = Material.matchMaterial(data.get("id").getAsString());
                } catch (IllegalArgumentException ex) {
                    return;
                }

                if (type.equals("delete")) {
                    // As for custom items, the entry leaves the map before the reply is sent and
                    // before item.remove() is called.
                    VanillaItem item = VanillaItems.items.remove(mat);
                    if (item != null) {
                        JsonObject json = new JsonObject();
                        json.addProperty("type", "delete");
                        json.addProperty("key", item.data.type.toString());
                        json.addProperty("itemtype", item.data.type.toString().toLowerCase());
                        json.addProperty("token", data.get("token").getAsString());

                        ConnectionClientHandler.sendInfoPacket("vanillaiteminformation", json);

                        item.remove();
                    }
                } else if (type.equals("removetexture")) {
                    VanillaItem item = VanillaItems.items.get(mat);
                    if (item != null) {
                        item.data.modifiedBy = UUID.fromString(data.get("uuid").getAsString());
                        item.data.modifiedOn = Instant.now().getEpochSecond();
                        item.data.textureType = 0;

                        {
                            JsonObject json = new JsonObject();
                            json.addProperty("type", "removetexture");
                            json.addProperty("key", mat.toString());
                            json.addProperty("itemtype", mat.toString().toLowerCase());
                            json.addProperty("token", data.get("token").getAsString());

                            ConnectionClientHandler.sendInfoPacket("vanillaiteminformation", json);
                        }
                        // Saved between the removetexture notice and the update, as for custom
                        // items.
                        item.save();
                        {
                            JsonObject json = new JsonObject();
                            json.addProperty("type", "update");

                            json.addProperty("name", item.data.type.toString());
                            json.addProperty("key", item.data.type.toString());
                            json.addProperty("id", item.data.type.toString());

                            if (item.data.textureType == 0) {
                                json.addProperty("image", "/images/invsee/items/" + item.data.type.toString().toLowerCase() + ".png");
                            } else if(item.data.textureType == 3) {
                                json.addProperty("modeltype", "minecraft:" + item.data.type.toString().toLowerCase());
                            } else {
                                json.addProperty("image", "/serverdata/" + ConnectionClientHandler.serverID + "/resourcepack/assets/crashplugin/textures/item/" + item.data.type + ".png");
                            }

                            json.addProperty("createdon", item.data.createdOn);
                            json.addProperty("createdby", item.data.createdBy.toString());
                            json.addProperty("modifiedon", item.data.modifiedOn);
                            json.addProperty("modifiedby", item.data.modifiedBy.toString());
                            json.addProperty("filesize", new File(Main.INSTANCE.getDataFolder(), "vanillaitems/" + item.data.type + ".dat").length() + new File(Main.INSTANCE.getDataFolder(), "scripts/" + item.data.scripts.get(0).toString()).length());
                            json.addProperty("editlink", item.data.scripts.get(0).toString());

                            ConnectionClientHandler.sendInfoPacket("vanillaiteminformation", json);
                        }
                    }
                } else if (type.equals("image")) {
                    VanillaItem item = VanillaItems.items.get(mat);
                    if (item != null) {
                        item.data.modifiedBy = UUID.fromString(data.get("uuid").getAsString());
                        item.data.modifiedOn = Instant.now().getEpochSecond();

                        {
                            JsonObject json = new JsonObject();
                            json.addProperty("type", "setimage");
                            json.addProperty("key", mat.toString());
                            json.addProperty("itemtype", item.data.type.toString().toLowerCase());

                            // Model and texture type follow the custom item rules. Only the custom
                            // model path differs, using the enum name instead of a numeric id.
                            String model = "minecraft:item/generated";
                            item.data.textureType = 1;
                            switch(data.get("model").getAsString()) {
                                case "custom":
                                    model = "crashplugin:item/" + item.data.type + "/model";
                                    item.data.textureType = 3;
                                    break;
                                case "tool":
                                    model = "minecraft:item/handheld";
                                    item.data.textureType = 2;
                                    break;
                            }

                            item.save();
                            json.addProperty("base", model);
                            json.addProperty("token", data.get("token").getAsString());

                            ConnectionClientHandler.sendInfoPacket("vanillaiteminformation", json);
                        }
                        {
                            JsonObject json = new JsonObject();
                            json.addProperty("type", "update");

                            json.addProperty("name", item.data.type.toString());
                            json.addProperty("key", item.data.type.toString());
                            json.addProperty("id", item.data.type.toString());

                            if (item.data.textureType == 0) {
                                json.addProperty("image", "/images/invsee/items/" + item.data.type.toString().toLowerCase() + ".png");
                            } else if(item.data.textureType == 3) {
                                json.addProperty("modeltype", "minecraft:" + item.data.type.toString().toLowerCase());
                            } else {
                                json.addProperty("image", "/serverdata/" + ConnectionClientHandler.serverID + "/resourcepack/assets/crashplugin/textures/item/" + item.data.type + ".png");
                            }

                            json.addProperty("createdon", item.data.createdOn);
                            json.addProperty("createdby", item.data.createdBy.toString());
                            json.addProperty("modifiedon", item.data.modifiedOn);
                            json.addProperty("modifiedby", item.data.modifiedBy.toString());
                            json.addProperty("filesize", new File(Main.INSTANCE.getDataFolder(), "vanillaitems/" + item.data.type + ".dat").length() + new File(Main.INSTANCE.getDataFolder(), "scripts/" + item.data.scripts.get(0).toString()).length());
                            json.addProperty("editlink", item.data.scripts.get(0).toString());

                            ConnectionClientHandler.sendInfoPacket("vanillaiteminformation", json);
                        }
                    }
                }
            }
        });

        // Answers a GUI detail request with its size, its texture, the first script's UUID as edit
        // link, and the element list from gui.getJsonElements().
        ConnectionClientHandler.requestPacketListeners.put("guiinformation", new RequestPacketListener("guiinformation") {
            @Override
            public void onPacket(ChannelHandlerContext ctx, JsonObject packet) {
                JsonObject data = packet.get("info").getAsJsonObject();

                int id = Integer.parseInt(data.get("id").getAsString());

                Gui gui = Guis.getGui(id);

                if (gui != null) {
                    JsonObject json = new JsonObject();
                    json.addProperty("type", "update");

                    json.addProperty("key", gui.data.id);
                    json.addProperty("id", gui.data.id);
                    json.addProperty("size", gui.data.size);

                    json.addProperty("image", "/serverdata/" + ConnectionClientHandler.serverID + "/resourcepack/assets/crashplugin/textures/gui/" + gui.data.id + ".png");

                    json.addProperty("editlink", gui.data.scripts.get(0).toString());

                    // The elements come from the GUI object. The "elements" info update feeds the
                    // same form back through setJsonElements.
                    json.add("elements", gui.getJsonElements());

                    ConnectionClientHandler.sendInfoPacket("guiinformation", json);
                }
            }
        });

        // Applies GUI edits by type: "delete", "size", "elements" or "disabletexture". Unlike
        // items, only "size" sends an update back.
        ConnectionClientHandler.infoPacketListeners.put("guiinformation", new InfoPacketListener("guiinformation") {
            @Override
            public void onPacket(ChannelHandlerContext ctx, JsonObject packet) {
                JsonObject data = packet.get("info").getAsJsonObject();

                String type = data.get("type").getAsString();
                int id;
                try {
                    id = Integer.parseInt(data.get("id").getAsString());
                } catch (IllegalArgumentException ex) {
                    return;
                }

                if (type.equals("delete")) {
                    // Delete takes the GUI out of the map before calling gui.remove() and sends no
                    // reply.
                    Gui gui = Guis.guis.remove(id);
                    if (gui != null) {
                        gui.remove();
                    }
                } else if (type.equals("size")) {
                    Gui gui = Guis.guis.get(id);
                    if (gui != null) {
                        // The size is stored as the int sent. The update that follows carries size
                        // and texture but no edit link or elements.
                        gui.data.size = data.get("size").getAsInt();
                        gui.save();

                        JsonObject json = new JsonObject();
                        json.addProperty("type", "update");

                        json.addProperty("key", gui.data.id);
                        json.addProperty("id", gui.data.id);
                        json.addProperty("size", gui.data.size);

                        json.addProperty("image", "/serverdata/" + ConnectionClientHandler.serverID + "/resourcepack/assets/crashplugin/textures/gui/" + gui.data.id + ".png");

                        ConnectionClientHandler.sendInfoPacket("guiinformation", json);
                    }
                } else if (type.equals("elements")) {
                    Gui gui = Guis.guis.get(id);
                    if (gui != null) {

                        // "elements" arrives as a JSON string, not an array. It is parsed with the
                        // shared Gson instance before being handed to the GUI and saved.
                        JsonArray array = ConnectionClientHandler.gson.fromJson(data.get("elements").getAsString(), JsonArray.class);

                        gui.setJsonElements(array);
                        gui.save();
                    }
                } else if (type.equals("disabletexture")) {
                    Gui gui = Guis.guis.get(id);
                    if(gui != null) {
                        // Stores the flag and saves. No packet is sent back.
                        gui.data.disabletexture = data.get("value").getAsBoolean();
                        gui.save();
                    }
                }
            }
        });


        // Opens a GUI script in the editor. "id" is the script UUID, looked up in the GUI Scripts
        // store. The owning GUI is then found by a linear scan for the first GUI whose scripts
        // list holds that UUID. Nothing is sent if either lookup fails.
        ConnectionClientHandler.requestPacketListeners.put("editorguis", new RequestPacketListener("editorguis") {
            @Override
            public void onPacket(ChannelHandlerContext ctx, JsonObject packet) {
                String key = packet.get("info").getAsJsonObject().get("id").getAsString();
                UUID uuid;
                try {
                    uuid = UUID.fromString(key);
                } catch(IllegalArgumentException ex) {
                    return;
                }

                EditorFile file = com.meltador.crashitem.data.gui.Scripts.scripts.get(uuid);
                if (file != null) {
                    Gui gui = null;
                    for (Gui g : Guis.guis.values()) {
                        if (g.data.scripts.contains(uuid)) {
                            gui = g;
                            break;
                        }
                    }
                    if (gui != null) {
                        // The serialized script gets the script key, plus the GUI id as both file
                        // name and info id. It then passes through CustomNodes.addCustomNodes
                        // before it is sent.
                        JsonObject json = file.serialize();
                        json.addProperty("key", key);
                        json.addProperty("filename", gui.data.id);
                        json.addProperty("infoid", gui.data.id);

                        CustomNodes.addCustomNodes(json);

                        ConnectionClientHandler.sendInfoPacket("editorguis", json);
                    }
                }
            }
        });

        // Saves an edited GUI script. Only a UUID already in the GUI Scripts store is accepted.
        // The packet is rebuilt with EditorFile2.deserialize, saved under the same UUID, and
        // acknowledged; no GUI's modification stamp is touched.
        ConnectionClientHandler.infoPacketListeners.put("editorguis", new InfoPacketListener("editorguis") {
            @Override
            public void onPacket(ChannelHandlerContext ctx, JsonObject packet) {
                JsonObject data = packet.get("info").getAsJsonObject();
                String key = data.get("id").getAsString();
                UUID uuid;
                try {
                    uuid = UUID.fromString(key);
                } catch(IllegalArgumentException ex) {
                    return;
                }

                EditorFile file = com.meltador.crashitem.data.gui.Scripts.scripts.get(uuid);
                if (file != null) {

                    com.meltador.crashitem.data.gui.Scripts.save(uuid, EditorFile2.deserialize(data));

                    EditorFile2.sendSavedSuccess("editorguis", key);
                }
            }
        });

        // Answers an emote detail request. Emotes.getEmote(id, uuid) decides, and only a non-null
        // result is sent, with name, size, stamps and font texture.
        ConnectionClientHandler.requestPacketListeners.put("emoteinformation", new RequestPacketListener("emoteinformation") {
            @Override
            public void onPacket(ChannelHandlerContext ctx, JsonObject packet) {
                JsonObject data = packet.get("info").getAsJsonObject();

                int id = Integer.parseInt(data.get("id").getAsString());
                UUID uuid;
                try {
                    uuid = UUID.fromString(data.get("uuid").getAsString());
                } catch(IllegalArgumentException ex) {
                    return;
                }
                Emote emote = Emotes.getEmote(id, uuid);

                if (emote != null) {
                    JsonObject json = new JsonObject();
                    json.addProperty("type", "update");

                    json.addProperty("key", emote.data.id);
                    json.addProperty("id", emote.data.id);

                    json.addProperty("name", emote.data.name);
                    json.addProperty("width", emote.data.width);
                    json.addProperty("height", emote.data.height);

                    json.addProperty("createdon", emote.data.createdOn);
                    json.addProperty("createdby", emote.data.createdBy.toString());
                    json.addProperty("modifiedon", emote.data.modifiedOn);
                    json.addProperty("modifiedby", emote.data.modifiedBy.toString());

                    json.addProperty("image", "/serverdata/" + ConnectionClientHandler.serverID + "/resourcepack/assets/crashplugin/textures/font/" + emote.data.id + ".png");

                    ConnectionClientHandler.sendInfoPacket("emoteinformation", json);
                }
            }
        });

        // Handles emote edits. "delete" removes the emote from the map and then calls
        // emote.remove() with no reply. "edit" updates the name and size, saves, and sends an
        // update.
        ConnectionClientHandler.infoPacketListeners.put("emoteinformation", new InfoPacketListener("emoteinformation") {
            @Override
            public void onPacket(ChannelHandlerContext ctx, JsonObject packet) {
                JsonObject data = packet.get("info").getAsJsonObject();

                String type = data.get("type").getAsString();
                int id;
                try {
                    id = Integer.parseInt(data.get("id").getAsString());
                } catch (IllegalArgumentException ex) {
                    return;
                }

                if (type.equals("delete")) {
                    Emote emote = Emotes.emotes.remove(id);
                    if (emote != null) {
                        emote.remove();
                    }
                } else if (type.equals("edit")) {
                    // The name is taken as sent. Width and height are parsed separately, and a
                    // non-number keeps the old value: width "abc" with height "16" keeps the width
                    // and sets the height to 16.
                    Emote emote = Emotes.emotes.get(id);
                    if (emote != null) {
                        emote.data.modifiedBy = UUID.fromString(data.get("uuid").getAsString());
                        emote.data.modifiedOn = Instant.now().getEpochSecond();
                        emote.data.name = data.get("name").getAsString();
                        String width = data.get("width").getAsString();
                        try {
                            emote.data.width = Integer.parseInt(width);
                        } catch (NumberFormatException ex) {
                        }
                        String height = data.get("height").getAsString();
                        try {
                            emote.data.height = Integer.parseInt(height);
                        } catch (NumberFormatException ex) {
                        }

                        // Saved before the update is built, so the reply matches what was stored.
                        emote.save();

                        JsonObject json = new JsonObject();
                        json.addProperty("type", "update");

                        json.addProperty("key", emote.data.id);
                        json.addProperty("id", emote.data.id);

                        json.addProperty("name", emote.data.name);
                        json.addProperty("width", emote.data.width);
                        json.addProperty("height", emote.data.height);

                        json.addProperty("createdon", emote.data.createdOn);
                        json.addProperty("createdby", emote.data.createdBy.toString());
                        json.addProperty("modifiedon", emote.data.modifiedOn);
                        json.addProperty("modifiedby", emote.data.modifiedBy.toString());

                        json.addProperty("image", "/serverdata/" + ConnectionClientHandler.serverID + "/resourcepack/assets/crashplugin/textures/font/" + emote.data.id + ".png");

                        ConnectionClientHandler.sendInfoPacket("emoteinformation", json);
                    }
                }
            }
        });


        // Opens an item script in the editor. Custom items are searched first, and vanilla items
        // only if no custom item owns the script, so a UUID listed by both opens under the custom
        // item. The file name is the item name for a custom item and the enum name for a vanilla
        // one.
        ConnectionClientHandler.requestPacketListeners.put("editoritems", new RequestPacketListener("editoritems") {
            @Override
            public void onPacket(ChannelHandlerContext ctx, JsonObject packet) {
                String key = packet.get("info").getAsJsonObject().get("id").getAsString();
                UUID uuid;
                try {
                    uuid = UUID.fromString(key);
                } catch(IllegalArgumentException ex) {
                    return;
                }

                EditorFile file = Scripts.scripts.get(uuid);
                if (file != null) {
                    Item item = null;
                    for (Item i : Items.items.values()) {
                        if (i.data.scripts.contains(uuid)) {
                            item = i;
                            break;
                        }

                    }

                    if (item != null) {
                        JsonObject json = file.serialize();
                        json.addProperty("key", key);
                        json.addProperty("filename", item.data.name);
                        json.addProperty("infoid", item.data.id);

                        CustomNodes.addCustomNodes(json);

                        ConnectionClientHandler.sendInfoPacket("editoritems", json);
                    } else {
                        VanillaItem vanillaItem = null;
                        for (VanillaItem i : VanillaItems.items.values()) {
                            if (i.data.scripts.contains(uuid)) {
                                vanillaItem = i;
                                break;
                            }

                        }

                        if (vanillaItem != null) {
                            JsonObject json = file.serialize();
                            json.addProperty("key", key);
                            json.addProperty("filename", vanillaItem.data.type.toString());
                            json.addProperty("infoid", vanillaItem.data.type.toString());

                            CustomNodes.addCustomNodes(json);

                            ConnectionClientHandler.sendInfoPacket("editoritems", json);
                        }
                    }
                }
            }
        });
        // Saves an edited item script whose UUID is already in the item Scripts store. Before
        // saving, it stamps the editor and time on the owners of the script.
        ConnectionClientHandler.infoPacketListeners.put("editoritems", new InfoPacketListener("editoritems") {
            @Override
            public void onPacket(ChannelHandlerContext ctx, JsonObject packet) {
                JsonObject data = packet.get("info").getAsJsonObject();
                String key = data.get("id").getAsString();
                UUID uuid;
                try {
                    uuid = UUID.fromString(key);
                } catch(IllegalArgumentException ex) {
                    return;
                }

                EditorFile file = Scripts.scripts.get(uuid);
                if (file != null) {

                    // The two loops run one after the other with no else. A script shared by a
                    // custom and a vanilla item therefore stamps the first owner found in each
                    // map.
                    for (Item i : Items.items.values()) {
                        if (i.data.scripts.contains(uuid)) {
                            i.data.modifiedBy = UUID.fromString(data.get("uuid").getAsString());
                            i.data.modifiedOn = Instant.now().getEpochSecond();
                            break;
                        }

                    }
                    for (VanillaItem i : VanillaItems.items.values()) {
                        if (i.data.scripts.contains(uuid)) {
                            i.data.modifiedBy = UUID.fromString(data.get("uuid").getAsString());
                            i.data.modifiedOn = Instant.now().getEpochSecond();
                            break;
                        }

                    }

                    // The script is replaced with the deserialized packet under the same UUID, and
                    // then the editor is told it saved.
                    Scripts.save(uuid, EditorFile2.deserialize(data));

                    EditorFile2.sendSavedSuccess("editoritems", key);
                }
            }
        });


        // Builds the property sheet for one custom item, whose id arrives as a string in "data".
        // Each entry from getField carries a key, a label, a numeric field type the panel reads,
        // and a string value. Flags are sent as "true" or "false" from membership in properties;
        // attributes come from getAttribute.
        ConnectionClientHandler.requestPacketListeners.put("itemdataproperties", new RequestPacketListener("itemdataproperties") {
            @Override
            public void onPacket(ChannelHandlerContext ctx, JsonObject packet) {
                JsonObject info = packet.get("info").getAsJsonObject();

                int id;
                try {
                    id = Integer.parseInt(info.get("data").getAsString());
                } catch(IllegalArgumentException ex) {
                    return;
                }
                Item item = Items.items.get(id);
                if (item != null) {
                    JsonObject json = new JsonObject();
                    // The key is the id as text, which the matching info handler parses back from
                    // "key".
                    json.addProperty("key", "" + id);

                    JsonArray datas = new JsonArray();
                    datas.add(getField("name", "Name", 1, item.data.name));
                    datas.add(getField("displayname", "Display Name", 1, item.data.displayName));
                    datas.add(getField("type", "Type", 4, item.data.type.toString()));
                    datas.add(getField("unbreakable", "Unbreakable", 0, "" + item.data.properties.contains("unbreakable")));
                    datas.add(getField("lore", "Lore", 3, item.data.lore));
                    datas.add(getField("customarmor", "Custom Armor ID", 7, "" + item.data.getAttribute("customarmor")));
                    datas.add(getField("customskull", "Custom Skull URL", 1, "" + item.data.getAttribute("customskull")));
                    datas.add(getField("hideenchants", "Hide Enchants", 0, "" + item.data.properties.contains("hideenchants")));
                    datas.add(getField("hideattributes", "Hide Attributes", 0, "" + item.data.properties.contains("hideattributes")));
                    datas.add(getField("hideunbreakable", "Hide Unbreakable", 0, "" + item.data.properties.contains("hideunbreakable")));
                    datas.add(getField("hidedestroys", "Hide Destroys", 0, "" + item.data.properties.contains("hidedestroys")));
                    datas.add(getField("hideplacedon", "Hide Placed On", 0, "" + item.data.properties.contains("hideplacedon")));
                    datas.add(getField("hidepotioneffects", "Hide Potion Effects", 0, "" + item.data.properties.contains("hidepotioneffects")));
                    datas.add(getField("hidedye", "Hide Dye", 0, "" + item.data.properties.contains("hidedye")));
                    datas.add(getField("enchantments", "Enchantments", 3, item.data.enchantments));

                    // The block fields appear only when "crashblock" is in the shared addons set,
                    // the same set this plugin adds "crashitems" to in onLoad.
                    if(ConnectionClientHandler.addons.contains("crashblock")) {
                        datas.add(getField("seeincustomblocks", "See in /crashblock", 0, "" + item.data.properties.contains("seeincustomblocks")));
                        datas.add(getField("placecustomblock", "Place Custom Block", 8, "" + item.data.getAttribute("placecustomblock")));
                    }

                    datas.add(getField("placecustommodel", "Place Custom Model", 9, "" + item.data.getAttribute("placecustommodel")));

                    datas.add(getField("genericmaxhealth", "Max Health Attribute", 1, "" + item.data.getAttribute("genericmaxhealth")));

                    datas.add(getField("placecustommodellikeablock", "Place Custom Model Like A Block", 0, "" + item.data.properties.contains("placecustommodellikeablock")));

                    datas.add(getField("genericknockbackresistance", "Knockback Resistance Attribute", 1, "" + item.data.getAttribute("genericknockbackresistance")));
                    datas.add(getField("genericmovementspeed", "Movement Speed Attribute", 1, "" + item.data.getAttribute("genericmovementspeed")));
                    datas.add(getField("genericflyingspeed", "Flying Speed Attribute", 1, "" + item.data.getAttribute("genericflyingspeed")));
                    datas.add(getField("genericattackdamage", "Attack Damage Attribute", 1, "" + item.data.getAttribute("genericattackdamage")));
                    datas.add(getField("genericattackknockback", "Attack Knockback Attribute", 1, "" + item.data.getAttribute("genericattackknockback")));
                    datas.add(getField("genericattackspeed", "Attack Speed Attribute", 1, "" + item.data.getAttribute("genericattackspeed")));
                    datas.add(getField("genericarmor", "Armor Attribute", 1, "" + item.data.getAttribute("genericarmor")));
                    datas.add(getField("genericarmortoughness", "Armor Toughness Attribute", 1, "" + item.data.getAttribute("genericarmortoughness")));
                    datas.add(getField("genericluck", "Luck Attribute", 1, "" + item.data.getAttribute("genericluck")));
                    datas.add(getField("digspeed", "Dig Speed", 1, "" + item.data.getAttribute("digspeed")));
                    datas.add(getField("crashtags", "Crash Tags", 3, "" + item.data.getAttribute("crashtags")));
                    datas.add(getField("helmetbehavior", "Helmet Behavior", 0, "" + item.data.properties.contains("helmetbehavior")));

                    json.add("data", datas);
                    ConnectionClientHandler.sendInfoPacket("itemdataproperties", json);
                }
            }

            // Builds one field descriptor. The order of the add calls above is the order in which
            // the panel receives the fields.
            public JsonObject getField(String key, String name, int type, String value) {
                JsonObject p = new JsonObject();
                p.addProperty("key", key);
                p.addProperty("name", name);
                p.addProperty("type", type);
                p.addProperty("value", value);
                return p;
            }
        });

        // Applies a property sheet edit. info.data is a JSON string holding "key", the item id,
        // and "data", an array of "key:value" strings applied in order. Null entries are skipped,
        // and unknown keys fall through the switch untouched. Recipes are then reloaded and the
        // item saved, and update, changetype and setpaperdefault packets follow as needed.
        ConnectionClientHandler.infoPacketListeners.put("itemdataproperties", new InfoPacketListener("itemdataproperties") {
            @Override
            public void onPacket(ChannelHandlerContext ctx, JsonObject packet) {
                JsonObject json = ConnectionClientHandler.gson.fromJson(packet.get("info").getAsJsonObject().get("data").getAsString(), JsonObject.class);

                int id;
                try {
                    id = Integer.parseInt(json.get("key").getAsString());
                } catch(IllegalArgumentException ex) {
                    return;
                }
                Item item = Items.items.get(id);
                if (item != null) {
                    // The editor and time are stamped even when no entry changes anything.
                    item.data.modifiedBy = UUID.fromString(packet.get("info").getAsJsonObject().get("uuid").getAsString());
                    item.data.modifiedOn = Instant.now().getEpochSecond();
                    // oldMat stays null unless the type case changes the material. The two flags
                    // track whether helmet behavior flipped and to which state.
                    Material oldMat = null;
                    boolean setpaperdefault_activate = false;
                    boolean setpaperdefault = false;

                    for (JsonElement el : json.get("data").getAsJsonArray()) {
                        if (el.isJsonNull()) {
                            continue;
                        }
                        String e = el.getAsString();
                        // Splits at the first colon only, so the value keeps any later colons:
                        // "lore:line:two" gives key "lore" and value "line:two".
                        int symb = e.indexOf(':');
                        String key = e.substring(0, symb);
                        String value = e.substring(symb + 1, e.length());
                        switch (key) {
                            case "name":
                                // Spaces become underscores: "Fire Sword" is stored as
                                // "Fire_Sword".
                                item.data.name = value.replace(" ", "_");
                                break;
                            case "displayname":
                                item.data.displayName = value;
                                break;
                            case "lore":
                                item.data.lore = value;
                                break;
                            case "type":
                                // An unknown material leaves the type as it is. While the item has
                                // helmet behavior, a non-helmet choice is forced to
                                // LEATHER_HELMET: "diamond_sword" stores LEATHER_HELMET, while
                                // "iron_helmet" is kept. The check reads the properties as they
                                // stand at this point in the array, so an earlier helmetbehavior
                                // entry in the same edit already counts.
                                Material mat = Material.matchMaterial(value);
                                if (mat != null && item.data.properties.contains("helmetbehavior") && !mat.toString().contains("HELMET")) {
                                    mat = Material.LEATHER_HELMET;
                                }
                                // The old type is recorded for the changetype packet only when
                                // this case actually changes the material.
                                if (mat != null && mat != item.data.type) {
                                    oldMat = item.data.type;
                                    item.data.type = mat;
                                }
                                break;
                            case "unbreakable":
                            case "hideenchants":
                            case "hideattributes":
                            case "hideunbreakable":
                            case "hidedestroys":
                            case "hideplacedon":
                            case "hidepotioneffects":
                            case "hidedye":
                            case "seeincustomblocks":
                            case "placecustommodellikeablock":
                                // A flag is added when the value is "true" in any letter case, and
                                // removed for anything else, including an empty value.
                                if (value.equalsIgnoreCase("true")) {
                                    item.data.properties.add(key);
                                } else {
                                    item.data.properties.remove(key);
                                }
                                break;
                            case "enchantments":
                                item.data.enchantments = value;
                                break;
                            case "helmetbehavior":
                                // Turning helmet behavior on forces a non-helmet type to
                                // LEATHER_HELMET. The activate flag is set only when the property
                                // actually flips, and setpaperdefault records the new state. Off
                                // to on sends set true, on to off sends set false, and on to on
                                // sends nothing.
                                if (value.equalsIgnoreCase("true")) {
                                    if (!item.data.type.toString().contains("HELMET")) {
                                        item.data.type = Material.LEATHER_HELMET;
                                    }
                                    if (!item.data.properties.contains("helmetbehavior")) {
                                        setpaperdefault_activate = true;
                                    }
                                    item.data.properties.add(key);
                                    setpaperdefault = true;
                                } else {
                                    if (item.data.properties.contains("helmetbehavior")) {
                                        setpaperdefault_activate = true;
                                    }
                                    item.data.properties.remove(key);
                                }
                                break;
                            case "customarmor":
                            case "customskull":
                            case "placecustomblock":
                            case "placecustommodel":
                            case "genericmaxhealth":
                            case "genericknockbackresistance":
                            case "genericmovementspeed":
                            case "genericflyingspeed":
                            case "genericattackdamage":
                            case "genericattackknockback":
                            case "genericattackspeed":
                            case "genericarmor":
                            case "genericarmortoughness":
                            case "genericluck":
                            case "digspeed":
                            case "crashtags":
                                // A blank value, empty or whitespace only, deletes the attribute;
                                // any other value is stored as sent. "digspeed:   " removes
                                // digspeed, and "digspeed:2.5" stores "2.5".
                                if (value.isBlank()) {
                                    item.data.attributes.remove(key);
                                } else {
                                    item.data.attributes.put(key, value);
                                }
                                break;
                        }
                    }
                    // Runs once, after every entry has been applied, and before the item is saved.
                    item.reloadRecipe();
                    item.save();

                    {
                        JsonObject json2 = new JsonObject();
                        json2.addProperty("type", "update");

                        json2.addProperty("name", item.data.name);
                        json2.addProperty("key", item.data.id);
                        json2.addProperty("id", item.data.id);

                        String minecrafthead = item.data.attributes.get("customskull");
                        if (item.data.type == Material.PLAYER_HEAD && minecrafthead != null) {
                            json2.addProperty("modeltype", "minecrafthead:" + minecrafthead);
                        } else if (item.data.textureType == 0) {
                            json2.addProperty("image", "/images/invsee/items/" + item.data.type.toString().toLowerCase() + ".png");
                        } else if(item.data.textureType == 3) {
                            json2.addProperty("modeltype", "minecraft:" + item.data.type.toString().toLowerCase());
                        } else {
                            json2.addProperty("image", "/serverdata/" + ConnectionClientHandler.serverID + "/resourcepack/assets/crashplugin/textures/item/" + item.data.id + ".png");
                        }

                        json2.addProperty("createdon", item.data.createdOn);
                        json2.addProperty("createdby", item.data.createdBy.toString());
                        json2.addProperty("modifiedon", item.data.modifiedOn);
                        json2.addProperty("modifiedby", item.data.modifiedBy.toString());
                        json2.addProperty("filesize", new File(Main.INSTANCE.getDataFolder(), "items/" + item.data.id + ".dat").length() + new File(Main.INSTANCE.getDataFolder(), "scripts/" + item.data.scripts.get(0).toString()).length());
                        json2.addProperty("editlink", item.data.scripts.get(0).toString());

                        ConnectionClientHandler.sendInfoPacket("iteminformation", json2);
                    }
                    // Sent only when the type case changed the material, with both the old and the
                    // new names lowercased.
                    if (oldMat != null) {
                        JsonObject json3 = new JsonObject();
                        json3.addProperty("type", "changetype");
                        json3.addProperty("key", item.data.id);
                        json3.addProperty("olditemtype", oldMat.toString().toLowerCase());
                        json3.addProperty("itemtype", item.data.type.toString().toLowerCase());

                        ConnectionClientHandler.sendInfoPacket("iteminformation", json3);
                    }
                    // Sent only when helmet behavior flipped, carrying its new state.
                    if (setpaperdefault_activate) {
                        JsonObject json4 = new JsonObject();
                        json4.addProperty("type", "setpaperdefault");
                        json4.addProperty("set", setpaperdefault);
                        json4.addProperty("key", item.data.id);

                        ConnectionClientHandler.sendInfoPacket("iteminformation", json4);
                    }
                }
            }
        });


        // Lists a custom item's recipes. Each entry of item.data.recipes becomes one object whose
        // "type" is crafting, cooking or stonecutter. Entries of any other IRecipe kind are left
        // out.
        ConnectionClientHandler.requestPacketListeners.put("itemrecipe", new RequestPacketListener("itemrecipe") {
            @Override
            public void onPacket(ChannelHandlerContext ctx, JsonObject packet) {
                JsonObject info = packet.get("info").getAsJsonObject();

                int id;
                try {
                    id = Integer.parseInt(info.get("data").getAsString());
                } catch(IllegalArgumentException ex) {
                    return;
                }
                Item item = Items.items.get(id);
                if (item != null) {
                    JsonObject json = new JsonObject();
                    json.addProperty("key", "" + id);

                    JsonArray arr = new JsonArray();

                    for (Map.Entry<UUID, IRecipe> entry : item.data.recipes.entrySet()) {
                        IRecipe ir = entry.getValue();
                        if (ir instanceof Recipe) {
                            JsonObject obj = new JsonObject();
                            Recipe recipe = (Recipe) ir;
                            obj.addProperty("type", "crafting");
                            // The map key, not a position, identifies the recipe. The info handler
                            // takes it back as "id" to find the entry to edit.
                            obj.addProperty("index", entry.getKey().toString());
                            for (int i = 0; i < 9; i++) {
                                // Outgoing slot keys are one-based: slot i is sent as "item" + (i
                                // + 1), so slot 0 leaves as "item1" and slot 8 as "item9", the
                                // keys the matching info handler reads.
                                obj.addProperty("item" + (i + 1), recipe.items[i]);
                            }
                            obj.addProperty("active", recipe.active);
                            obj.addProperty("shapeless", recipe.shapeless);
                            obj.addProperty("amount", recipe.amount);
                            obj.addProperty("unlocks", recipe.unlocks);
                            arr.add(obj);
                        } else if (ir instanceof FurnaceRecipe) {
                            JsonObject obj = new JsonObject();
                            FurnaceRecipe recipe = (FurnaceRecipe) ir;
                            // A cooking recipe carries its four station flags, time and experience
                            // together. The info handler reads the same field names back.
                            obj.addProperty("type", "cooking");
                            obj.addProperty("index", entry.getKey().toString());
                            obj.addProperty("input", recipe.input);
                            obj.addProperty("active", recipe.active);
                            obj.addProperty("amount", recipe.amount);
                            obj.addProperty("time", recipe.time);
                            obj.addProperty("experience", recipe.experience);
                            obj.addProperty("smoker", recipe.smoker);
                            obj.addProperty("blasting", recipe.blasting);
                            obj.addProperty("campfire", recipe.campfire);
                            obj.addProperty("furnace", recipe.furnace);
                            obj.addProperty("unlocks", recipe.unlocks);
                            arr.add(obj);
                        } else if (ir instanceof StonecutterRecipe) {
                            JsonObject obj = new JsonObject();
                            StonecutterRecipe recipe = (StonecutterRecipe) ir;
                            // Stonecutter entries have no unlocks field, and the info handler sets
                            // none for them.
                            obj.addProperty("type", "stonecutter");
                            obj.addProperty("index", entry.getKey().toString());
                            obj.addProperty("input", recipe.input);
                            obj.addProperty("active", recipe.active);
                            obj.addProperty("amount", recipe.amount);
                            arr.add(obj);
                        }
                    }

                    json.add("data", arr);
                    ConnectionClientHandler.sendInfoPacket("itemrecipe", json);
                }
            }
        });

        // Edits one recipe of a custom item. info.data is a JSON string holding the recipe's UUID
        // as "id", its "type" and its fields, while info.id holds the item id. Recipes are
        // unloaded before the map is touched and loaded again afterwards, and then the item is
        // saved.
        ConnectionClientHandler.infoPacketListeners.put("itemrecipe", new InfoPacketListener("itemrecipe") {
            @Override
            public void onPacket(ChannelHandlerContext ctx, JsonObject packet) {
                JsonObject data = ConnectionClientHandler.gson.fromJson(packet.get("info").getAsJsonObject().get("data").getAsString(), JsonObject.class);

                int id;
                try {
                    id = Integer.parseInt(packet.get("info").getAsJsonObject().get("id").getAsString());
                } catch(IllegalArgumentException ex) {
                    return;
                }

                Item item = Items.items.get(id);
                if (item != null) {
                    item.data.modifiedBy = UUID.fromString(packet.get("info").getAsJsonObject().get("uuid").getAsString());
                    item.data.modifiedOn = Instant.now().getEpochSecond();

                    // Unloading first lets loadRecipe below register the map as it stands after
                    // the change. This happens even for an unknown type, which leaves the map as
                    // it was.
                    item.unloadRecipe();
                    UUID uuid = UUID.fromString(data.get("id").getAsString());
                    String type = data.get("type").getAsString();
                    if (type.equals("crafting")) {
                        IRecipe ir = item.data.recipes.get(uuid);
                        // A missing entry, or one of another kind, is replaced by a fresh Recipe
                        // under the same UUID. Editing a stored stonecutter entry as crafting
                        // therefore drops its old fields.
                        if (ir == null || !(ir instanceof Recipe)) {
                            ir = new Recipe();
                            item.data.recipes.put(uuid, ir);
                        }
                        Recipe recipe = (Recipe) ir;

                        for (int i = 0; i < 9; i++) {
                            // Incoming grid keys are one-based, "item1" to "item9", as the
                            // "itemrecipe" request handler sends them: slot 0 is read from
                            // "item1". Each value drops every "minecraft:" and every space, so
                            // "minecraft:oak planks" is stored as "oakplanks" and
                            // "minecraft:iron_ingot" as "iron_ingot".
                            recipe.items[i] = data.get("item" + (i + 1)).getAsString().replace("minecraft:", "").replace(" ", "");
                        }
                        recipe.active = data.get("active").getAsBoolean();
                        recipe.shapeless = data.get("shapeless").getAsBoolean();
                        // Amount arrives as a string and is parsed as an int. Time is handled the
                        // same way, and experience is parsed as a float.
                        recipe.amount = Integer.parseInt(data.get("amount").getAsString());
                        recipe.unlocks = data.get("unlocks").getAsBoolean();
                    } else if (type.equals("cooking")) {
                        IRecipe ir = item.data.recipes.get(uuid);
                        if (ir == null || !(ir instanceof FurnaceRecipe)) {
                            ir = new FurnaceRecipe();
                            item.data.recipes.put(uuid, ir);
                        }
                        FurnaceRecipe recipe = (FurnaceRecipe) ir;
                        // The input drops "minecraft:" and spaces, as the grid slots do:
                        // "minecraft:cobble stone" becomes "cobblestone".
                        recipe.input = data.get("input").getAsString().replace("minecraft:", "").replace(" ", "");
                        recipe.time = Integer.parseInt(data.get("time").getAsString());
                        recipe.experience = Float.parseFloat(data.get("experience").getAsString());
                        recipe.active = data.get("active").getAsBoolean();
                        recipe.smoker = data.get("smoker").getAsBoolean();
                        recipe.blasting = data.get("blasting").getAsBoolean();
                        recipe.campfire = data.get("campfire").getAsBoolean();
                        recipe.furnace = data.get("furnace").getAsBoolean();
                        recipe.amount = Integer.parseInt(data.get("amount").getAsString());
                        recipe.unlocks = data.get("unlocks").getAsBoolean();
                    } else if (type.equals("stonecutter")) {
                        IRecipe ir = item.data.recipes.get(uuid);
                        if (ir == null || !(ir instanceof StonecutterRecipe)) {
                            ir = new StonecutterRecipe();
                            item.data.recipes.put(uuid, ir);
                        }
                        StonecutterRecipe recipe = (StonecutterRecipe) ir;
                        recipe.input = data.get("input").getAsString().replace("minecraft:", "").replace(" ", "");
                        recipe.active = data.get("active").getAsBoolean();
                        recipe.amount = Integer.parseInt(data.get("amount").getAsString());
                    } else if (type.equals("remove")) {
                        // Removal needs only the UUID; no other field is read.
                        item.data.recipes.remove(uuid);
                    }
                    item.loadRecipe();
                    item.save();
                }
            }
        });


        // Lists a vanilla item's recipes. Its own recipes come first, as for custom items. Then
        // come the recipes Bukkit reports for the material, as read-only "default" entries keyed
        // by namespaced key. Blocked defaults follow, with active false.
        ConnectionClientHandler.requestPacketListeners.put("vanillaitemrecipe", new RequestPacketListener("vanillaitemrecipe") {
            @Override
            public void onPacket(ChannelHandlerContext ctx, JsonObject packet) {
                JsonObject info = packet.get("info").getAsJsonObject();

                Material id;
                try {
                    id = Material.matchMaterial(info.get("data").getAsString());
                } catch(IllegalArgumentException ex) {
                    return;
                }
                VanillaItem item = VanillaItems.items.get(id);
                if (item != null) {
                    JsonObject json = new JsonObject();
                    // The key is the material's enum name, which the info handler matches back
                    // with Material.matchMaterial.
                    json.addProperty("key", "" + id);

                    JsonArray arr = new JsonArray();

                    for (Map.Entry<UUID, IRecipe> entry : item.data.recipes.entrySet()) {
                        IRecipe ir = entry.getValue();
                        if (ir instanceof Recipe) {
                            JsonObject obj = new JsonObject();
                            Recipe recipe = (Recipe) ir;
                            obj.addProperty("type", "crafting");
                            obj.addProperty("index", entry.getKey().toString());
                            for (int i = 0; i < 9; i++) {
                                // Sent one-based as "item1" to "item9", as the vanilla info
                                // handler reads them.
                                obj.addProperty("item" + (i + 1), recipe.items[i]);
                            }
                            obj.addProperty("active", recipe.active);
                            obj.addProperty("shapeless", recipe.shapeless);
                            obj.addProperty("amount", recipe.amount);
                            obj.addProperty("unlocks", recipe.unlocks);
                            arr.add(obj);
                        } else if (ir instanceof FurnaceRecipe) {
                            JsonObject obj = new JsonObject();
                            FurnaceRecipe recipe = (FurnaceRecipe) ir;
                            obj.addProperty("type", "cooking");
                            obj.addProperty("index", entry.getKey().toString());
                            obj.addProperty("input", recipe.input);
                            obj.addProperty("active", recipe.active);
                            obj.addProperty("amount", recipe.amount);
                            obj.addProperty("time", recipe.time);
                            obj.addProperty("experience", recipe.experience);
                            obj.addProperty("smoker", recipe.smoker);
                            obj.addProperty("blasting", recipe.blasting);
                            obj.addProperty("campfire", recipe.campfire);
                            obj.addProperty("furnace", recipe.furnace);
                            obj.addProperty("unlocks", recipe.unlocks);
                            arr.add(obj);
                        } else if (ir instanceof StonecutterRecipe) {
                            JsonObject obj = new JsonObject();
                            StonecutterRecipe recipe = (StonecutterRecipe) ir;
                            obj.addProperty("type", "stonecutter");
                            obj.addProperty("index", entry.getKey().toString());
                            obj.addProperty("input", recipe.input);
                            obj.addProperty("active", recipe.active);
                            obj.addProperty("amount", recipe.amount);
                            arr.add(obj);
                        }
                    }

                    // getRecipesFor takes a one-item stack of the base material and returns the
                    // recipes whose result is that material.
                    for (org.bukkit.inventory.Recipe r : Bukkit.getRecipesFor(new ItemStack(item.data.type))) {
                        if (r instanceof ShapedRecipe) {
                            ShapedRecipe recipe = (ShapedRecipe) r;

                            JsonObject obj = new JsonObject();
                            obj.addProperty("type", "default");
                            obj.addProperty("index", recipe.getKey().toString());

                            StringBuilder data = new StringBuilder("Shaped Recipe: ");
                            for (int i = 0; i < recipe.getShape().length; i++) {
                                String[] el = recipe.getShape()[i].split("");
                                for (int j = 0; j < el.length; j++) {
                                    RecipeChoice choice = recipe.getChoiceMap().get((el[j]).charAt(0));
                                    if (choice != null) {
                                        if (choice instanceof RecipeChoice.MaterialChoice) {
                                            data.append(((RecipeChoice.MaterialChoice) choice).getItemStack().getType().toString().toLowerCase());
                                        } else if (choice instanceof RecipeChoice.ExactChoice) {
                                            data.append(((RecipeChoice.ExactChoice) choice).getItemStack().getType().toString().toLowerCase());
                                        } else {
                                            data.append("???");
                                        }
                                    } else {
                                        data.append("Air");
                                    }
                                    data.append(" ");
                                }
                                data.append("| ");
                            }

                            obj.addProperty("data", data.toString());
                            obj.addProperty("active", true);
                            arr.add(obj);
                        } else if (r instanceof ShapelessRecipe) {
                            ShapelessRecipe recipe = (ShapelessRecipe) r;

                            JsonObject obj = new JsonObject();
                            obj.addProperty("type", "default");
                            obj.addProperty("index", recipe.getKey().toString());

                            // The shapeless text lists the choices in order, each followed by a
                            // space.
                            StringBuilder data = new StringBuilder("Shapeless Recipe: ");
                            for (RecipeChoice choice : recipe.getChoiceList()) {
                                if (choice instanceof RecipeChoice.MaterialChoice) {
                                    data.append(((RecipeChoice.MaterialChoice) choice).getItemStack().getType().toString().toLowerCase());
                                } else if (choice instanceof RecipeChoice.ExactChoice) {
                                    data.append(((RecipeChoice.ExactChoice) choice).getItemStack().getType().toString().toLowerCase());
                                } else {
                                    data.append("???");
                                }
                                data.append(" ");
                            }

                            obj.addProperty("data", data.toString());
                            obj.addProperty("active", true);
                            arr.add(obj);
                        } else if (r instanceof org.bukkit.inventory.FurnaceRecipe || r instanceof CampfireRecipe || r instanceof BlastingRecipe || r instanceof SmokingRecipe) {
                            CookingRecipe<?> recipe = (CookingRecipe<?>) r;

                            JsonObject obj = new JsonObject();
                            obj.addProperty("type", "default");
                            obj.addProperty("index", recipe.getKey().toString());

                            // The cooking text starts with the full name of the recipe object's
                            // runtime class, followed by its input choice.
                            StringBuilder data = new StringBuilder(r.getClass().getName() + " Recipe: ");
                            RecipeChoice choice = recipe.getInputChoice();
                            if (choice instanceof RecipeChoice.MaterialChoice) {
                                data.append(((RecipeChoice.MaterialChoice) choice).getItemStack().getType().toString().toLowerCase());
                            } else if (choice instanceof RecipeChoice.ExactChoice) {
                                data.append(((RecipeChoice.ExactChoice) choice).getItemStack().getType().toString().toLowerCase());
                            } else {
                                data.append("???");
                            }

                            obj.addProperty("data", data.toString());
                            obj.addProperty("active", true);
                            arr.add(obj);
                        }
                    }

                    // Blocked defaults are listed from blockedRecipe with active false. Their text
                    // tells the user that a reload or restart is needed to bring the recipe back.
                    for (String blocked : item.data.blockedRecipe) {
                        JsonObject obj = new JsonObject();
                        obj.addProperty("type", "default");
                        obj.addProperty("index", blocked);
                        obj.addProperty("data", "Default recipe: " + blocked + " (You need to do /reload or restart the server to re-enable the recipe.)");
                        obj.addProperty("active", false);
                        arr.add(obj);

                    }

                    json.add("data", arr);
                    ConnectionClientHandler.sendInfoPacket("vanillaitemrecipe", json);
                }
            }
        });

        // Same edit flow as the custom recipe handler, keyed by Material. It adds a "default" type
        // that toggles a Bukkit recipe's namespaced key in blockedRecipe.
        ConnectionClientHandler.infoPacketListeners.put("vanillaitemrecipe", new InfoPacketListener("vanillaitemrecipe") {
            @Override
            public void onPacket(ChannelHandlerContext ctx, JsonObject packet) {
                JsonObject data = ConnectionClientHandler.gson.fromJson(packet.get("info").getAsJsonObject().get("data").getAsString(), JsonObject.class);

                Material id;
                try {
                    id = Material.matchMaterial(packet.get("info").getAsJsonObject().get("id").getAsString());
                } catch(IllegalArgumentException ex) {
                    return;
                }
                VanillaItem item = VanillaItems.items.get(id);
                if (item != null) {
                    item.data.modifiedBy = UUID.fromString(packet.get("info").getAsJsonObject().get("uuid").getAsString());
                    item.data.modifiedOn = Instant.now().getEpochSecond();

                    item.unloadRecipe();
                    UUID uuid = UUID.fromString(data.get("id").getAsString());
                    String type = data.get("type").getAsString();
                    if (type.equals("crafting")) {
                        IRecipe ir = item.data.recipes.get(uuid);
                        if (ir == null || !(ir instanceof Recipe)) {
                            ir = new Recipe();
                            item.data.recipes.put(uuid, ir);
                        }
                        Recipe recipe = (Recipe) ir;

                        for (int i = 0; i < 9; i++) {
                            // Read one-based, "item1" to "item9", as the vanilla request
                            // handler sends them. Each value drops "minecraft:" and all spaces,
                            // e.g. "minecraft:oak planks" becomes "oakplanks".
                            recipe.items[i] = data.get("item" + (i + 1)).getAsString().replace("minecraft:", "").replace(" ", "");
                        }
                        recipe.active = data.get("active").getAsBoolean();
                        recipe.shapeless = data.get("shapeless").getAsBoolean();
                        recipe.amount = Integer.parseInt(data.get("amount").getAsString());
                        recipe.unlocks = data.get("unlocks").getAsBoolean();
                    } else if (type.equals("cooking")) {
                        IRecipe ir = item.data.recipes.get(uuid);
                        if (ir == null || !(ir instanceof FurnaceRecipe)) {
                            ir = new FurnaceRecipe();
                            item.data.recipes.put(uuid, ir);
                        }
                        FurnaceRecipe recipe = (FurnaceRecipe) ir;
                        recipe.input = data.get("input").getAsString().replace("minecraft:", "").replace(" ", "");
                        recipe.time = Integer.parseInt(data.get("time").getAsString());
                        recipe.experience = Float.parseFloat(data.get("experience").getAsString());
                        recipe.active = data.get("active").getAsBoolean();
                        recipe.smoker = data.get("smoker").getAsBoolean();
                        recipe.blasting = data.get("blasting").getAsBoolean();
                        recipe.campfire = data.get("campfire").getAsBoolean();
                        recipe.furnace = data.get("furnace").getAsBoolean();
                        recipe.amount = Integer.parseInt(data.get("amount").getAsString());
                        recipe.unlocks = data.get("unlocks").getAsBoolean();
                    } else if (type.equals("stonecutter")) {
                        IRecipe ir = item.data.recipes.get(uuid);
                        if (ir == null || !(ir instanceof StonecutterRecipe)) {
                            ir = new StonecutterRecipe();
                            item.data.recipes.put(uuid, ir);
                        }
                        StonecutterRecipe recipe = (StonecutterRecipe) ir;
                        recipe.input = data.get("input").getAsString().replace("minecraft:", "").replace(" ", "");
                        recipe.active = data.get("active").getAsBoolean();
                        recipe.amount = Integer.parseInt(data.get("amount").getAsString());
                    } else if (type.equals("default")) {
                        String index = data.get("index").getAsString();
                        // active true takes the key out of blockedRecipe, and false adds it.
                        // Neither branch touches item.data.recipes; loadRecipe below runs with the
                        // updated blocked list.
                        if (data.get("active").getAsBoolean()) {
                            item.data.blockedRecipe.remove(index);
                        } else {
                            item.data.blockedRecipe.add(index);
                        }
                    } else if (type.equals("remove")) {
                        item.data.recipes.remove(uuid);
                    }
                    item.loadRecipe();
                    item.save();
                }
            }
        });
        // Starts after 40 ticks and repeats every tick on the main thread. timer counts runs from
        // 0 and is passed both to hasTick and to each script's tick.
        Bukkit.getScheduler().runTaskTimer(this, new Runnable() {
            int timer = 0;

            @Override
            public void run() {
                for (Map.Entry<UUID, HashSet<UUID>> entry : ItemListener.players.entrySet()) {
                    // A player is scanned only if at least one of their tracked scripts reports
                    // ticks at this timer. Then every scripted stack in the whole inventory is
                    // ticked, and each CompiledScript.tick acts on the timer itself.
                    if (hasTick(entry.getValue(), timer)) {
                        Player p = Bukkit.getPlayer(entry.getKey());
                        if (p != null && p.isOnline()) {
                            PlayerInventory inventory = p.getInventory();
                            for (int i = 0; i < inventory.getSize(); i++) {
                                ItemStack itemstack = inventory.getItem(i);
                                if (itemstack != null && itemstack.hasItemMeta() && itemstack.getItemMeta().getPersistentDataContainer().has(Main.SCRIPT_KEY, PersistentDataType.STRING)) {
                                    // The stored string is the script UUID, the same value that
                                    // the startup scan below puts into ItemListener.players.
                                    UUID uuid = UUID.fromString(itemstack.getItemMeta().getPersistentDataContainer().get(Main.SCRIPT_KEY, PersistentDataType.STRING));
                                    // The slot index is passed to the script as a double, so slot
                                    // 36 arrives as 36.0.
                                    Scripts.getCompiledScript(uuid).tick(timer, p, itemstack, (double) i);
                                }
                            }
                        }
                    }
                }
                // Incremented after all players are handled, so every script in one run sees the
                // same timer.
                timer++;
            }
        }, 40, 1);

        // Seeds ItemListener.players with the players already online when the plugin enables,
        // mapping each player's UUID to the script UUIDs found in their inventory. The HashSet
        // holds a script once, however many stacks carry it, and a player with no scripted stacks
        // gets no entry.
        for (Player p : Bukkit.getOnlinePlayers()) {
            UUID puuid = p.getUniqueId();
            PlayerInventory inventory = p.getInventory();
            for (int i = 0; i < inventory.getSize(); i++) {
                ItemStack itemstack = inventory.getItem(i);
                if (itemstack != null && itemstack.hasItemMeta() && itemstack.getItemMeta().getPersistentDataContainer().has(Main.SCRIPT_KEY, PersistentDataType.STRING)) {
                    UUID uuid = UUID.fromString(itemstack.getItemMeta().getPersistentDataContainer().get(Main.SCRIPT_KEY, PersistentDataType.STRING));
                    HashSet<UUID> set = ItemListener.players.get(puuid);
                    if (set == null) {
                        set = new HashSet<>();
                        ItemListener.players.put(puuid, set);
                    }
                    set.add(uuid);
                }
            }
        }

        // Registers the emote handler with the core color utilities.
        ColorUtils.add(new ColorUtilsEmote());

        Bukkit.getPluginManager().registerEvents(new ItemListener(), this);
        Bukkit.getPluginManager().registerEvents(new GuiListener(), this);

        // The executor and the tab completer are two separate CrashItemCommand instances.
        this.getCommand("crashitem").setExecutor(new CrashItemCommand());
        this.getCommand("crashitem").setTabCompleter(new CrashItemCommand());
    }

    @Override
    public void onDisable() {
        // Unregisters the recipes of every custom item and every vanilla override through the
        // Bukkit-thread variant.
        for (Item item : Items.items.values()) {
            item.unloadRecipeInBukkitThread();
        }
        for (VanillaItem item : VanillaItems.items.values()) {
            item.unloadRecipeInBukkitThread();
        }
    }

    /**
     * Returns true at the first script in the set whose hasTicks(timer) holds. An empty set
     * returns false, so the tick task skips that player.
     */
    private static boolean hasTick(HashSet<UUID> uuids, int timer) {
        for (UUID uuid : uuids) {
            CompiledScript script = Scripts.getCompiledScript(uuid);
            if (script.hasTicks(timer)) {
                return true;
            }
        }
        return false;
    }
}
