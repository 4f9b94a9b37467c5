/*
 * Holds every loaded loot table in a static map keyed by id and serves them to the panel over
 * ConnectionClientHandler. load reads each LootTableData file from the "loottables" data folder,
 * then registers a list request, an information request, and an information listener that edits or
 * deletes tables. New tables come from newLootTableID: the list hands it out in its create link,
 * and the first getLootTable call for it builds, stores and saves a table, then draws a fresh id
 * for the next creation.
 */
package com.meltador.crashitem.data.loottable;

import com.meltador.crashcore.net.ConnectionClientHandler;
import com.meltador.crashcore.net.InfoPacketListener;
import com.meltador.crashcore.net.RequestPacketListener;
import com.meltador.crashcore.storage.SLAPI;
import com.meltador.crashitem.Main;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.netty.channel.ChannelHandlerContext;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

public class LootTables {

	/**
	 * Pending id for the next new table, replaced with a fresh random one each time it is used to
	 * create a table.
	 */
	public static UUID newLootTableID = UUID.randomUUID();
	
	public static HashMap<UUID, LootTable> lootTables = new HashMap<UUID, LootTable>();
	
	public static void load() {
		File file = new File(Main.INSTANCE.getDataFolder(), "loottables");
		if (!file.exists()) {
			file.mkdirs();
		}
		for ( File f : file.listFiles() ) {
			try {
				Object data = SLAPI.load(f);
				// Files holding any other type are ignored, and a table is keyed by the id stored
				// inside it, not by its file name.
				if ( data instanceof LootTableData ) {
					LootTableData lootTableData = (LootTableData) data;
					lootTables.put(lootTableData.id, new LootTable(lootTableData));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		ConnectionClientHandler.requestPacketListeners.put("customloottableslist", new RequestPacketListener("customloottableslist") {

			@Override
			public void onPacket(ChannelHandlerContext ctx, JsonObject data) {
				JsonObject info = data.get("info").getAsJsonObject();
				JsonObject result = new JsonObject();
				// Results come as a single page holding every match, and the session id from the
				// request is echoed back.
				result.addProperty("page", 1);
				result.addProperty("maxpage", 1);
				result.addProperty("sessionid", info.get("sessionid").getAsInt());
				result.addProperty("createlink", "/crashpanel/network/" + ConnectionClientHandler.networkID + "/serverdata/" + ConnectionClientHandler.serverID + "/loottableinformation/" + newLootTableID.toString());
				JsonArray items = new JsonArray();
				String searchQuery = info.get("text").getAsString();
				for ( LootTable lootTable : lootTables.values() ) {
					// Search is a case-insensitive substring test on the name, so an empty text
					// matches every table.
					if ( lootTable.data.name.toLowerCase().contains(searchQuery.toLowerCase()) ) {
						JsonObject element = new JsonObject();
						element.addProperty("image", "/images/invsee/items/chest.png");
						element.addProperty("name", lootTable.data.name);
						element.addProperty("id", lootTable.data.id.toString());
						element.addProperty("link", "/crashpanel/network/" + ConnectionClientHandler.networkID + "/serverdata/" + ConnectionClientHandler.serverID + "/loottableinformation/" + lootTable.data.id.toString());
						items.add(element);
					}
				}
				result.add("elements", items);
				ConnectionClientHandler.sendInfoPacket("customloottableslist", result);
			}
			
		});
		
		ConnectionClientHandler.requestPacketListeners.put("loottableinformation", new RequestPacketListener("loottableinformation") {

			@Override
			public void onPacket(ChannelHandlerContext ctx, JsonObject data) {
				JsonObject info = data.get("info").getAsJsonObject();
				UUID lootTableId;
				try {
					// An id that isn't a UUID string ends the request with no reply.
					lootTableId = UUID.fromString(info.get("id").getAsString());
				} catch ( IllegalArgumentException e ) {
					return;
				}
				// Going through getLootTable means that asking for newLootTableID creates the
				// table on first view.
				LootTable lootTable = getLootTable(lootTableId);
				if ( lootTable != null ) {
					JsonObject result = new JsonObject();
					result.addProperty("type", "update");
					result.addProperty("key", lootTable.data.id.toString());
					result.addProperty("id", lootTable.data.id.toString());
					result.addProperty("name", lootTable.data.name);
					result.add("pools", lootTable.getPools(true));
					ConnectionClientHandler.sendInfoPacket("loottableinformation", result);
				}
			}
			
		});
		
		ConnectionClientHandler.infoPacketListeners.put("loottableinformation", new InfoPacketListener("loottableinformation") {

			@Override
			public void onPacket(ChannelHandlerContext ctx, JsonObject data) {
				JsonObject info = data.get("info").getAsJsonObject();
				String type = info.get("type").getAsString();
				UUID lootTableId;
				try {
					lootTableId = UUID.fromString(info.get("id").getAsString());
				} catch ( IllegalArgumentException e ) {
					return;
				}
				if ( type.equals("delete") ) {
					// The table leaves the map before its file is deleted; an unknown id does
					// nothing.
					LootTable lootTable = lootTables.remove(lootTableId);
					if ( lootTable != null ) {
						lootTable.remove();
					}
				} else if ( type.equals("edit") ) {
					LootTable lootTable = lootTables.get(lootTableId);
					if ( lootTable != null ) {
						// Name and pools are replaced from the sent data and saved, and the result
						// is sent back in the same form as an information reply.
						lootTable.data.name = info.get("data").getAsJsonObject().get("name").getAsString();
						lootTable.setPools(info.get("data").getAsJsonObject().get("pools").getAsJsonArray());
						lootTable.save();
						JsonObject result = new JsonObject();
						result.addProperty("type", "update");
						result.addProperty("key", lootTable.data.id.toString());
						result.addProperty("id", lootTable.data.id.toString());
						result.addProperty("name", lootTable.data.name);
						result.add("pools", lootTable.getPools(true));
						ConnectionClientHandler.sendInfoPacket("loottableinformation", result);
					}
				}
			}
			
		});
	}
	
	public static LootTable getLootTable( UUID id ) {
		if ( id.equals(newLootTableID) ) {
			// Creation is refused, returning null, when com.meltador.crashcore.Main.upgrade is
			// null and 12 or more tables already exist; the pending id then stays the same.
			if ( com.meltador.crashcore.Main.upgrade == null && lootTables.size() >= 12 ) {
				return null;
			}
			LootTable lootTable = new LootTable(id);
			lootTables.put(id, lootTable);
			lootTable.save();
			newLootTableID = UUID.randomUUID();
			return lootTable;
		}
		return lootTables.get(id);
	}
	
}
