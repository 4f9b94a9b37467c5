/*
 * Wraps one EmoteData2 record and stores it as emotes/<id>.dat under the plugin data folder. The
 * id constructor fills defaults for a brand-new emote, while the data constructor wraps a record
 * already read from disk by Emotes.load.
 */
package com.meltador.crashitem.data.emote;

import com.meltador.crashcore.storage.SLAPI;
import com.meltador.crashitem.Main;

import java.io.File;
import java.time.Instant;
import java.util.UUID;

public class Emote {

	public EmoteData2 data;

	public Emote(int id, UUID createdBy) {
		data = new EmoteData2();
		data.id = id;
		// New emotes are named after their id, so id 7 gets "emote7"; width and height start at 0.
		data.name = "emote" + id;
		data.width = 0;
		data.height = 0;
		data.createdBy = createdBy;
		data.createdOn = Instant.now().getEpochSecond();
		data.modifiedBy = createdBy;
		data.modifiedOn = Instant.now().getEpochSecond();
	}

	public Emote(EmoteData2 data) {
		this.data = data;
	}

	public void save() {
		File folder = new File(Main.INSTANCE.getDataFolder(), "emotes");
		if (!folder.exists())
			folder.mkdirs();
		try {
			// Save failures are printed, not thrown, so callers cannot tell whether the file was
			// written.
			SLAPI.save(data, new File(folder, data.id + ".dat"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void remove() {
		File folder = new File(Main.INSTANCE.getDataFolder(), "emotes");
		try {
			new File(folder, data.id + ".dat").delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
