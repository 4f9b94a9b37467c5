/*
 * Older stored emote record, with no height field; Emotes.load reads files of this form and
 * converts them with toEmoteData2, which copies every field here and leaves height at its default
 * 0.
 */
package com.meltador.crashitem.data.emote;

import java.io.Serializable;
import java.util.UUID;

public class EmoteData implements Serializable {

	private static final long serialVersionUID = 1;

	public int id;
	public String name;
	public int width;
	public long createdOn;
	public UUID createdBy;
	public long modifiedOn;
	public UUID modifiedBy;
	
	public EmoteData2 toEmoteData2() {
		EmoteData2 data = new EmoteData2();
		data.id = id;
		data.name = name;
		data.width = width;
		data.createdOn = createdOn;
		data.createdBy = createdBy;
		data.modifiedOn = modifiedOn;
		data.modifiedBy = modifiedBy;
		return data;
	}
	
}
