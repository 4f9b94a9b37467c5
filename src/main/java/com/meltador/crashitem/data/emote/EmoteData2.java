/*
 * Serializable emote record as Emote.save writes it; it adds height to the fields of EmoteData.
 */
package com.meltador.crashitem.data.emote;

import java.io.Serializable;
import java.util.UUID;

public class EmoteData2 implements Serializable {

	private static final long serialVersionUID = 1;

	public int id;
	public String name;
	public int width, height;
	public long createdOn;
	public UUID createdBy;
	public long modifiedOn;
	public UUID modifiedBy;
}
