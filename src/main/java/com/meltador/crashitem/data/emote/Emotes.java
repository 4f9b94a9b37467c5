/*
 * Keeps the in-memory registry of emotes by id, plus the next free id, both backed by files in the
 * plugin data folder. load must run first: it restores the counter from iddataemote.dat and fills
 * the map from the emotes folder, converting older EmoteData records. getEmote either looks up an
 * emote or, when asked for exactly the next id, creates, saves and registers it. The translate
 * methods replace :name: tokens in text with single characters derived from emote ids.
 */
package com.meltador.crashitem.data.emote;

import com.meltador.crashcore.storage.SLAPI;
import com.meltador.crashitem.Main;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.entity.Player;

public class Emotes {

	/**
	 * Next id to hand out; getEmote treats a request for this exact id as a request to create an
	 * emote.
	 */
	public static Integer idCounter = 0;
	public static HashMap<Integer, Emote> emotes = new HashMap<>();

	public static void load() {
		File idDataFile = new File(Main.INSTANCE.getDataFolder(), "iddataemote.dat");
		if (idDataFile.exists()) {
			try {
				idCounter = (Integer) SLAPI.load(idDataFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				// When no counter file exists, the current value (0 on first start) is written so
				// the file exists from then on.
				SLAPI.save(idCounter, idDataFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		File folder = new File(Main.INSTANCE.getDataFolder(), "emotes");
		if (!folder.exists())
			folder.mkdirs();
		for (File file : folder.listFiles()) {
			try {
				Object data = SLAPI.load(file);
				// Both stored forms are accepted; an old record is converted in memory only, so
				// its file keeps the old form until that emote is saved again.
				if (data instanceof EmoteData) {
					EmoteData2 emoteData = ((EmoteData) data).toEmoteData2();
					emotes.put(emoteData.id, new Emote(emoteData));
				} else if (data instanceof EmoteData2) {
					EmoteData2 emoteData = (EmoteData2) data;
					emotes.put(emoteData.id, new Emote(emoteData));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void saveIDCounter() {
		try {
			SLAPI.save(idCounter, new File(Main.INSTANCE.getDataFolder(), "iddataemote.dat"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Emote getEmote(int id, UUID uuid) {
		// A null uuid, or any id other than the counter, is a plain lookup that gives null for
		// unknown ids. Example: with idCounter 4, getEmote(4, uuid) creates emote 4 and moves the
		// counter to 5, while getEmote(3, uuid) only looks up 3.
		if (uuid == null || id != idCounter) {
			return emotes.get(id);
		} else {
			// Creation is refused once six emotes exist while com.meltador.crashcore.Main.upgrade
			// is null.
			if (com.meltador.crashcore.Main.upgrade == null && emotes.size() >= 6)
				return null;
			idCounter++;
			// The raised counter is stored before the emote file is written, so a restart does not
			// hand out this id again.
			saveIDCounter();
			Emote emote = new Emote(id, uuid);
			emote.save();
			emotes.put(id, emote);
			return emote;
		}
	}

	/**
	 * Only emotes the player holds crashitems.emote.* or crashitems.emote.<id> for are replaced; a
	 * matching name without permission is left as typed but still ends the search over emotes for
	 * that token.
	 */
	public static String translate(String mex, Player player) {
		int startEmote = mex.indexOf(':');
		int endEmote = mex.indexOf(':', startEmote + 1);
		while (startEmote != -1 && endEmote != -1) {
			// Names match case-insensitively, so ":Smile:" finds an emote named "smile".
			String emotestr = mex.substring(startEmote + 1, endEmote);
			int next = endEmote;
			for (Emote emote : emotes.values()) {
				if (emote.data.name.equalsIgnoreCase(emotestr)) {
					if (player.hasPermission("crashitems.emote.*")
							|| player.hasPermission("crashitems.emote." + emote.data.id)) {
						// The emote becomes one character whose code is 62698 plus the id, e.g. id
						// 3 gives code 62701; replace swaps every occurrence of the same token at
						// once.
						mex = mex.replace(":" + emotestr + ":", Character.toString(62698 + emote.data.id));
						next = mex.indexOf(':', startEmote);
					}
					break;
				}
			}
			// The closing colon becomes the next opening one, so in "a:b:c:" both "b" and "c" are
			// tried; after a replacement the search goes on from the replaced spot.
			startEmote = next;
			endEmote = mex.indexOf(':', startEmote + 1);
		}
		return mex;
	}

	/**
	 * Same scan as the player overload but with no permission check, so every token naming a known
	 * emote is replaced.
	 */
	public static String translate(String mex) {
		int startEmote = mex.indexOf(':');
		int endEmote = mex.indexOf(':', startEmote + 1);
		while (startEmote != -1 && endEmote != -1) {
			String emotestr = mex.substring(startEmote + 1, endEmote);
			int next = endEmote;
			for (Emote emote : emotes.values()) {
				if (emote.data.name.equalsIgnoreCase(emotestr)) {
					mex = mex.replace(":" + emotestr + ":", Character.toString(62698 + emote.data.id));
					next = mex.indexOf(':', startEmote);
					break;
				}
			}
			startEmote = next;
			endEmote = mex.indexOf(':', startEmote + 1);
		}
		return mex;
	}

}
